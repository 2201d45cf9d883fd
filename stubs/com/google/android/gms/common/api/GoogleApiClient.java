// Stand-in for Google Play services' GoogleApiClient (Google sign-in and Drive, not served): a
// "connection" to a local folder that plays the part of the user's Drive.
package com.google.android.gms.common.api;

import android.content.Context;

import java.io.File;

public class GoogleApiClient {
    public final File driveFolder;

    public GoogleApiClient(Context context) {
        driveFolder = new File(context.getFilesDir(), "Drive");
        driveFolder.mkdirs();
    }
}
