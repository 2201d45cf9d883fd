/*
 * Keeps the most accurate location fix received so far and drops any fix with no accuracy or with
 * an accuracy radius over 20 metres.
 */
package test2.milk.com.myapplication;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class GpsLocationListener implements LocationListener {
    /**
     * Stays null until the first acceptable fix arrives.
     */
    Location loc=null;

    @Override
    public void onLocationChanged(Location location) {
        if (location.hasAccuracy()) {
            Log.d("Loc Changed", "Error dist = "+Float.toString(location.getAccuracy())+" - "+Float.toString((float)location.getLatitude())+" - "+Float.toString((float)location.getLongitude()));
            // Example: fixes of 25, 15, 8 and 12 metres. The 25 is rejected, 15 is kept, 8
            // replaces it, and 12 is ignored as worse than 8.
            if (location.getAccuracy()>20)
                return; // too inaccurate
            if (loc==null)
                loc = location;
            else
            if (location.getAccuracy()<loc.getAccuracy())
                loc = location;
        }
    }
    /**
     * Can return null when no acceptable fix has arrived.
     */
    public Location getLocation() {return loc;}

    @Override
    public void onProviderDisabled(String arg0) { }

    @Override
    public void onProviderEnabled(String arg0) { }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) { }
}
