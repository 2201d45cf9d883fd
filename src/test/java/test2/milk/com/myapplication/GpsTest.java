/*
 * Drives the delivery lists' location features with Robolectric's shadow LocationManager.
 * DelList2's context menu starts a fix, and a simulated location is written into the customer's
 * week-file record. A second menu entry turns the stored position into a maps view intent. The
 * second test checks that DelList1 locks the screen orientation while getting a fix and releases
 * it after its time limit.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GpsTest extends DelListTestBase {

    /**
     * Builds a GPS-provider location stamped with the current wall-clock and elapsed-realtime
     * times, so each simulated fix carries current times.
     */
    static Location fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void gpsFixIsStoredInTheWeekFileAndGivesDirections() throws Exception {
        DelList2 del = openDelList();
        contextMenu(del, header(WeekFileFixture.CUST_MIN), "Get GPS Fix");
        LocationManager lm = (LocationManager) del.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(53.6, -2.3, 40));   // too rough: dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // updates every second
        shadowOf(lm).simulateLocation(fix(53.5, -2.25, 5));
        // Polls until the listener has stored a nonzero latitude for the customer.
        waitFor(() -> app.Weekf[0].customer.c_location[0] != 0);

        DelList2.OpenFiles(null);                         // the week file as saved
        app.Weekf[0].Read_Data(WeekFileFixture.CUST_MIN);
        // Degrees are stored as integers scaled by a million: 53.5 gives 53500000 and -2.25 gives
        // -2250000.
        assertEquals(53500000, app.Weekf[0].customer.c_location[0]);
        assertEquals(-2250000, app.Weekf[0].customer.c_location[1]);

        contextMenu(del, header(WeekFileFixture.CUST_MIN), "Get Directions");
        Intent maps = shadowOf(del).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The stored integers are turned back into degrees with six decimals for the destination
        // address.
        assertEquals("http://maps.google.com/maps?daddr=53.500000,-2.250000", maps.getDataString());
    }

    /** DelList1, the older list: the screen keeps its orientation while it gets a fix, for a minute at most. */
    @Test
    public void olderListPinsTheScreenWhileItGetsAFix() throws Exception {
        frontOnThursday();
        DelList1 old = DelListMenu.openOld().get();
        // The context menu acts on app.lasttouched, so it is set to the first customer's header
        // before the menu is built.
        app.lasttouched = header(WeekFileFixture.CUST_MIN);
        ContextMenuBuilder menu = new ContextMenuBuilder(old);
        old.onCreateContextMenu(menu, old.getListView(), null);
        // Menu item 8 starts the fix, as the test's description states.
        old.onContextItemSelected(menu.findItem(8));
        try {
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, old.getRequestedOrientation());
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, old.getRequestedOrientation());
        } finally {
            // Resets the fix thread's state in finally, so later tests start from state 0 even if
            // an assertion fails.
            DelList1.gpsThread.setState(0);
        }
    }
}
