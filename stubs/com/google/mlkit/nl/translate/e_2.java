// Stand-in for ML Kit's Translation entry point: a(options) is getClient.
package com.google.mlkit.nl.translate;

public final class e_2 {
    public static f_2 a(g_2 options) {
        return new f_2(options);
    }
}
