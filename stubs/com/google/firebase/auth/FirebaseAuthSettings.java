// Stand-in for Firebase Auth (not served): the settings object; there is no app check to disable.
package com.google.firebase.auth;

public class FirebaseAuthSettings {

    private boolean appVerificationDisabledForTesting;

    public void setAppVerificationDisabledForTesting(boolean disabled) {
        appVerificationDisabledForTesting = disabled;
    }
}
