package com.google.firebase.platforminfo;

/**
 * One library's name and version, as published by {@link LibraryVersionComponent} and joined by
 * {@link DefaultUserAgentPublisher}.
 */
public class LibraryVersion {

    /**
     * Both fields are final, so an entry never changes after creation; null values are not
     * rejected.
     */
    private final String libraryName;
    private final String version;

    /**
     * Private: instances come only from create().
     */
    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    /**
     * The name of the library.
     */
    public String getLibraryName() {
        return libraryName;
    }

    /**
     * The version of the library.
     */
    public String getVersion() {
        return version;
    }
}
