// Stand-in for the Facebook SDK's CallbackManager: hands the login screen's result (FacebookActivity) to the
// LoginManager; the stand-in share dialog answers at once, so no other result is ever pending for it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != FacebookActivity.REQUEST_CODE) {
                        return false;
                    }
                    LoginManager.getInstance().onActivityResult(resultCode, data);
                    return true;
                }
            };
        }
    }
}
