package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for Google Play Games' SnapshotContents: the bytes of an open snapshot. */
public interface SnapshotContents {

    byte[] readFully() throws IOException;

    boolean writeBytes(byte[] content);
}
