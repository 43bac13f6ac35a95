/*
 * Extends nothing; Firebase's PhoneAuthCredential is an AuthCredential.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's phone credential: a verification id paired with a code.
 */
public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
