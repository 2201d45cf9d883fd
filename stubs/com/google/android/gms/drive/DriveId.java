// Stand-in for Google Drive's DriveId (Drive service, not served): a folder id.
package com.google.android.gms.drive;

public class DriveId {
}
