/*
 * Polls a location listener on its own thread and posts progress to a Handler, so the UI thread
 * gets messages while a fix is awaited. Each pass of run sends one message and sleeps 500 ms. It
 * returns once a message that carries a fix has been sent, when interrupted, or once another
 * thread has called setState(0).
 */
package test2.milk.com.myapplication;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Waits for GpsLocationListener's fix and reports to the handler every half second: the time
 * since start ("elapsedTime", ms), "acquired" and, once acquired, "latitude" and "longitude".
 * setState(0) stops it and removes the location updates.
 */
public class GpsThread extends Thread {
    private final Handler handler;
    private final LocationManager locationManager;
    private final GpsLocationListener listener;
    /**
     * Marked volatile so that a setState(0) call from another thread is seen by the loop in run at
     * its next check.
     */
    private volatile int state = 1;

    public GpsThread(Handler handler, LocationManager locationManager, GpsLocationListener listener) {
        this.handler = handler;
        this.locationManager = locationManager;
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
        if (state == 0) locationManager.removeUpdates(listener);
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // A setState(0) made during the sleep ends the loop only after the current sleep finishes.
        while (state != 0) {
            Location location = listener.getLocation();
            Bundle b = new Bundle();
            b.putInt("elapsedTime", (int) (System.currentTimeMillis() - start));
            b.putBoolean("acquired", location != null);
            if (location != null) {
                b.putDouble("latitude", location.getLatitude());
                b.putDouble("longitude", location.getLongitude());
            }
            Message msg = handler.obtainMessage(0);
            msg.setData(b);
            handler.sendMessage(msg);
            // Ends after sending the first message with a fix; the listener stays registered until
            // setState(0) is called.
            if (location != null) return;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
