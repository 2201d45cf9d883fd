/*
 * Exercises Hot Sync end to end against an in-process OfficePC server on the loopback address. The
 * checklist screen collects the address, port and user name through String_input_Activity. Its
 * result makes the front screen start the wifi activity, which swaps the week file with the office
 * copy. A second test follows the checklist's Email Logs entry to the attached log file.
 * waitForText polls the wifi screen because the transfer runs off the main thread.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import office.OfficePC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotSyncTest extends AppTestBase {

    /** Front -> Hot Sync: settings from the menu, tick, Continue; wifi swaps the week file with the office. */
    @Test
    public void hotSyncSendsTheWeekFileAndKeepsTheOfficeCopy() throws Exception {
        byte[] phone = Files.readAllBytes(weekFile.toPath());
        File officeFolder = new File(app.getFilesDir(), "office");
        officeFolder.mkdirs();
        // The office copy differs from the phone's by one letter. ISO-8859-1 maps each byte to one
        // char and back, so the length and every other byte stay the same, and the two copies can
        // be told apart after the swap.
        byte[] office = new String(phone, StandardCharsets.ISO_8859_1).replace("Adams", "Adamz")
                .getBytes(StandardCharsets.ISO_8859_1);
        Files.write(new File(officeFolder, weekFile.getName()).toPath(), office);
        // Listening, but it answers only once wifi's screen is up: the transfer must not hold
        // the main thread.
        OfficePC pc = new OfficePC(officeFolder, 0);
        try {
            front screen = startFront();
            tapEntry(screen, "Hot Sync");
            Intent checklistIntent = shadowOf(screen).getNextStartedActivity();
            Hot_sync_checklist checklist = Robolectric.buildActivity(Hot_sync_checklist.class, checklistIntent).setup().get();
            String here = InetAddress.getLoopbackAddress().getHostAddress();
            // Menu IDs 1, 5 and 2 set the sync address, port and user name, as the preference
            // checks below confirm.
            enter(checklist, 1, here);
            enter(checklist, 5, Integer.toString(pc.getPort()));
            enter(checklist, 2, "Van 1");
            // MR8_Front is clicked before HotSync, and HotSync must finish the checklist. Its
            // result code is then handed to the front screen by receiveResult.
            checklist.MR8_Front.performClick();
            checklist.HotSync.performClick();
            assertTrue(checklist.isFinishing());
            shadowOf(screen).receiveResult(checklistIntent, shadowOf(checklist).getResultCode(), null);

            SharedPreferences prefs = app.getSharedPreferences(app.get_PREF_FILE_NAME(), 0);
            // getPrefs reloads the saved settings into app fields such as syncIP before they are
            // compared.
            app.getPrefs();
            assertEquals(here, app.syncIP);
            assertEquals(pc.getPort(), app.get_hotsync_port());
            // The space in "Van 1" is stored as an underscore.
            assertEquals("Van_1", prefs.getString("User_Name", ""));

            Intent wifiIntent = shadowOf(screen).getNextStartedActivity();
            assertEquals(wifi.class.getName(), wifiIntent.getComponent().getClassName());
            wifi sync = Robolectric.buildActivity(wifi.class, wifiIntent).setup().get();
            pc.start();
            String said = waitForText(sync);
            assertTrue(said, said.contains("Got New File") && !said.contains("Bad"));
            // After the swap, the office's received folder holds the phone's original bytes and
            // the phone's week file holds the office's version.
            assertArrayEquals(phone, Files.readAllBytes(new File(officeFolder, "received/" + weekFile.getName()).toPath()));
            assertArrayEquals(office, Files.readAllBytes(weekFile.toPath()));
        } finally {
            // Closed in finally, so the listening server is shut even when an assertion fails.
            pc.close();
        }
    }

    /** The checklist's Email Logs -> This Week attaches this week's log, where payments are logged. */
    @Test
    public void thisWeeksLogIsEmailed() throws Exception {
        front screen = startFront();
        // Logs a payment line first; it must appear in the attached log.
        app.Log_Payment("Ticket Received With Thanks 5.00");
        app.Weekf[0].c_email_address = "office@example.com";
        tapEntry(screen, "Hot Sync");
        Hot_sync_checklist checklist = Robolectric.buildActivity(Hot_sync_checklist.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Item 3 is Email Logs. The mail intent comes wrapped in a chooser, so it is read from the
        // chooser's EXTRA_INTENT.
        checklist.onOptionsItemSelected(new RoboMenuItem(3));
        Intent chooser = shadowOf(checklist).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is read back from disk through the URI's path.
        String sent = new String(Files.readAllBytes(new File(log.getPath()).toPath()));
        assertTrue(sent, sent.contains("Ticket Received With Thanks 5.00"));
    }

    /** A menu entry of the checklist: String_input_Activity takes the text, the checklist saves it. */
    private void enter(Hot_sync_checklist checklist, int menuId, String text) {
        // The menu item starts String_input_Activity for a result. receiveResult passes only the
        // result code with a null data intent, so the typed text reaches the checklist by a route
        // other than the result data.
        checklist.onOptionsItemSelected(new RoboMenuItem(menuId));
        ShadowActivity.IntentForResult asked = shadowOf(checklist).getNextStartedActivityForResult();
        String_input_Activity input = Robolectric.buildActivity(String_input_Activity.class, asked.intent).setup().get();
        input.Edit.setText(text);
        input.Enter.performClick();
        shadowOf(checklist).receiveResult(asked.intent, shadowOf(input).getResultCode(), null);
    }

    static String waitForText(wifi sync) throws InterruptedException {
        // Polls up to 200 times, 100 ms apart, for about 20 seconds. Each round idles the main
        // looper, so text the sync thread posts gets onto the screen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View v = sync.findViewById(android.R.id.content);
            // The wifi screen counts as done once its content view's first child is a TextView;
            // that text is the sync report.
            if (v instanceof android.view.ViewGroup && ((android.view.ViewGroup) v).getChildCount() > 0
                    && ((android.view.ViewGroup) v).getChildAt(0) instanceof TextView)
                return ((TextView) ((android.view.ViewGroup) v).getChildAt(0)).getText().toString();
            Thread.sleep(100);
        }
        // Returned as the assertion message, so a timeout shows plainly in the failure.
        return "nothing shown";
    }
}
