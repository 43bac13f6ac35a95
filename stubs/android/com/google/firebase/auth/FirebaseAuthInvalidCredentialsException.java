/*
 * Extends FirebaseException directly; Firebase's extends FirebaseAuthException.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase Auth's wrong-code error: the code given is not the one sent.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
