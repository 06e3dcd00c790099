// Stand-in for Account Kit's LoginType.
package com.facebook.accountkit.ui;

public enum k0 {
    PHONE,
    EMAIL
}
