// Stand-in for the Facebook SDK's FacebookCallback (a success, b cancel, c error).
package com.facebook;

public interface h0<T> {
    void a(T result);

    void b();

    void c(j0 error);
}
