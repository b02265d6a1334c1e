package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games' SnapshotMetadataChange and its Builder: the description given to
 * a snapshot when it is committed (the stand-in does not read it back).
 */
public class SnapshotMetadataChange {

    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public static final class Builder {

        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
