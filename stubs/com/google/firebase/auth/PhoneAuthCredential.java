// Stand-in for Firebase Auth (not served): a verification id with its SMS code.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    private final String smsCode;
    // Set only on the credential PhoneAuthProvider issues; null on one built from user input.
    final String phoneNumber;

    PhoneAuthCredential(String verificationId, String smsCode, String phoneNumber) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
        this.phoneNumber = phoneNumber;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
