// Stand-in for Google Drive's MetadataChangeSet (Drive service, not served): title and MIME type.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    String title;
    String mimeType;

    public static class Builder {
        private final MetadataChangeSet set = new MetadataChangeSet();

        public Builder setMimeType(String mimeType) {
            set.mimeType = mimeType;
            return this;
        }

        public Builder setTitle(String title) {
            set.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return set;
        }
    }
}
