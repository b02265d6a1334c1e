package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult: the result type of a sign-in (the code reads nothing of it). */
public interface AuthResult {
}
