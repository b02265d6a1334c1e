package com.google.firebase.v;

/**
 * Publishes the joined "name/version" string of the registered libraries (see {@link d_2}).
 */
public interface i {
    String a();
}
