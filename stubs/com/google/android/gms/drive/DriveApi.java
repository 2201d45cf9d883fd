// Stand-in for Google Drive's DriveApi (Drive service, not served): new contents are held in
// memory until a folder creates a file from them.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveApi {

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        // The status here succeeds exactly when the client is non-null and nothing is contacted,
        // unlike the Drive API, which obtains the contents through Google Play services.
        return new PendingResult<>(new DriveContentsResult(client != null));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(client.driveFolder);
    }

    public static class DriveContents {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public OutputStream getOutputStream() {
            return bytes;
        }
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents contents = new DriveContents();

        DriveContentsResult(boolean ok) {
            status = new Status(ok);
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
