package com.google.firebase.v;

import java.util.HashSet;
import java.util.Set;

/**
 * The global registrar: one instance for the whole process, holding the {@link g} entries that
 * {@link d_2} appends after those of the container.
 */
public class e_2 {

    private static volatile e_2 instance;

    private final Set<g> infos = new HashSet<>();

    private e_2() {
    }

    public static e_2 a() {
        e_2 localRef = instance;
        if (localRef == null) {
            synchronized (e_2.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new e_2();
                }
            }
        }
        return localRef;
    }

    /**
     * The set of registered entries itself: a library registers by adding its {@link g} to it.
     */
    public Set<g> b() {
        return infos;
    }
}
