package com.google.firebase.platforminfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The global registrar: one instance for the whole process, holding the {@link LibraryVersion}
 * entries that {@link DefaultUserAgentPublisher} appends after those of the container.
 */
public class GlobalLibraryVersionRegistrar {

    /**
     * volatile so that the double-checked lock in getInstance() hands other threads a fully built
     * instance.
     */
    private static volatile GlobalLibraryVersionRegistrar instance;

    private final Set<LibraryVersion> infos = new HashSet<>();

    private GlobalLibraryVersionRegistrar() {
    }

    public static GlobalLibraryVersionRegistrar getInstance() {
        // Copying into localRef means the volatile field is read only once when the instance
        // already exists.
        GlobalLibraryVersionRegistrar localRef = instance;
        if (localRef == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new GlobalLibraryVersionRegistrar();
                }
            }
        }
        return localRef;
    }

    /**
     * The set of registered entries itself: a library registers by adding its
     * {@link LibraryVersion} to it.
     */
    public Set<LibraryVersion> getRegisteredVersions() {
        return infos;
    }
}
