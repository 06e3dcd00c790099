// Stand-in for Account Kit's AccountKitCallback (a success, c error).
package com.facebook.f1;

public interface d_2<T> {
    void a(T result);

    void c(e_2 error);
}
