package com.google.firebase.v;

/**
 * One library's name and version, as published by {@link h} and joined by {@link d_2}.
 */
public class g {

    private final String a;
    private final String b;

    private g(String libraryName, String version) {
        this.a = libraryName;
        this.b = version;
    }

    public static g a(String libraryName, String version) {
        return new g(libraryName, version);
    }

    /**
     * The name of the library.
     */
    public String b() {
        return a;
    }

    /**
     * The version of the library.
     */
    public String c() {
        return b;
    }
}
