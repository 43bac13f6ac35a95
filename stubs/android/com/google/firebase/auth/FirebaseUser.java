/*
 * A concrete class holding only a phone number; Firebase's FirebaseUser is abstract.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's signed-in user: the phone number that was verified.
 */
public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
