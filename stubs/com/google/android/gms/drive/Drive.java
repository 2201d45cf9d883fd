// Stand-in for Google Drive's entry point (Drive service, not served): files go into the local
// folder of the GoogleApiClient stand-in.
package com.google.android.gms.drive;

public class Drive {
    public static final DriveApi DriveApi = new DriveApi();
}
