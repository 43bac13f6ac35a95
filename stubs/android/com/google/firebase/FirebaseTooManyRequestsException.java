package com.google.firebase;

/**
 * Stand-in for Firebase's quota error (Firebase isn't served here).
 */
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
