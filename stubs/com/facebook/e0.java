// Stand-in for the Facebook SDK's CallbackManager (e0.b_2.a() is Factory.create()); login outcomes go straight to the registered callbacks, so a() has nothing to hand on.
package com.facebook;

import android.content.Intent;

public class e0 {
    /** onActivityResult */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class b_2 {
        public static e0 a() {
            return new e0();
        }
    }
}
