package com.google.firebase;

/**
 * Stand-in for Firebase's base exception (Firebase isn't served here).
 */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
