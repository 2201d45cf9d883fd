// Stand-in for Google Play services' ResultCallback: called with the result of a Drive call.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
