// Stand-in for the Facebook SDK's CallbackManager; login outcomes go straight to the registered callbacks,
// so onActivityResult has nothing to hand on.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
