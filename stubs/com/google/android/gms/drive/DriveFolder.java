// Stand-in for Google Drive's DriveFolder (Drive service, not served): a local folder; createFile
// writes the contents there under the title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {
    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    /**
     * Ignores the client and writes at once to a local file named by the title, overwriting any
     * same-titled file, unlike Drive.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet metadata,
                                                      DriveApi.DriveContents contents) {
        boolean ok;
        try (FileOutputStream out = new FileOutputStream(new File(folder, metadata.title))) {
            contents.bytes.writeTo(out);
            ok = true;
        } catch (IOException e) {
            ok = false;
        }
        return new PendingResult<>(new DriveFileResult(ok));
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(boolean ok) {
            status = new Status(ok);
        }

        public Status getStatus() {
            return status;
        }
    }
}
