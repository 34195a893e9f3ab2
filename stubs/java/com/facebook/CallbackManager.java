// Stand-in for the Facebook SDK activity-result router (com.facebook.CallbackManager). The sign-in
// stand-in never starts a Facebook activity, so no result is ever meant for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
