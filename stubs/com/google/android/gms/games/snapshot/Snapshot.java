package com.google.android.gms.games.snapshot;

/** Stand-in for Google Play Games' Snapshot: a saved game opened by SnapshotsClient. */
public interface Snapshot {

    SnapshotContents getSnapshotContents();
}
