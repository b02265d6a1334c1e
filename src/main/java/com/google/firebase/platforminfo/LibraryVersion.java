package com.google.firebase.platforminfo;

/**
 * One library's name and version, as published by {@link LibraryVersionComponent} and joined by
 * {@link DefaultUserAgentPublisher}.
 */
public class LibraryVersion {

    private final String a;
    private final String b;

    private LibraryVersion(String libraryName, String version) {
        this.a = libraryName;
        this.b = version;
    }

    public static LibraryVersion a(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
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
