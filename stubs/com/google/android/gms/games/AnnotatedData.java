package com.google.android.gms.games;

/** Stand-in for Google Play Games' AnnotatedData: the data a client loaded (may be null). */
public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
