package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' SnapshotsClient: saved games kept for the process, by player and
 * name. Opening gives a snapshot holding the bytes last committed under that name (none for a new
 * one); bytes written to it are kept when it is committed. There are never conflicts.
 */
public class SnapshotsClient {

    private static final Map<String, byte[]> saved = new HashMap<>();

    private final Player player;

    SnapshotsClient(Player player) {
        this.player = player;
    }

    /** Stand-in for SnapshotsClient.DataOrConflict: here always the data. */
    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        final String key = player.getPlayerId() + "/" + fileName;
        final byte[] bytes;
        synchronized (saved) {
            bytes = saved.get(key);
        }
        if (bytes == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Snapshot not found: " + fileName)));
        }
        return Tasks.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(key, bytes != null ? bytes.clone() : new byte[0])));
    }

    /**
     * conflictPolicy is ignored, since this stub never has conflicts.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return open(fileName, createIfNotFound);
    }

    /**
     * metadataChange is dropped; only the bytes are kept.
     */
    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        synchronized (saved) {
            saved.put(open.key, open.bytes.clone());
        }
        return Tasks.forResult(null);
    }

    private static final class OpenSnapshot implements Snapshot, SnapshotContents {

        final String key;
        byte[] bytes;

        OpenSnapshot(String key, byte[] bytes) {
            this.key = key;
            this.bytes = bytes;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }
    }
}
