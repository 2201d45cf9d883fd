package test2.milk.com.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsSendTest extends AppTestBase {

    @Before
    public void smsService() {
        SmsService.install();
    }

    private SMSW_send openFromFront() {
        front screen = startFront();
        tapEntry(screen, "Send SMS");
        Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(SMSW_send.class.getName(), i.getComponent().getClassName());
        assertEquals("Send SMS", i.getStringExtra("Caption"));
        return Robolectric.buildActivity(SMSW_send.class, i).setup().get();
    }

    /**
     * front's Send SMS -> SMSW_send: Send texts each record of Milk_SMS/SMS_Text (as Get List leaves
     * it) but those that the log (here an entry as SMSW_send_OLD writes it) shows as sent, and logs
     * the numbers; SMS Log then shows the log.
     */
    @Test
    public void sendTextsEachRecordAndLogsTheNumbers() throws Exception {
        SmsService.writeList(app, ";07700900001;Adams\r\nYou owe 9.90\r\n;07700900002;Brown\r\nYou owe 2.40\r\n");
        SMSW_send sms = openFromFront();
        assertEquals(View.GONE, sms.SMS_Log.getVisibility());
        try (FileWriter w = new FileWriter(app.mysdcard + "Milk_SMS/SMS_Log.log")) {
            w.write("_261217_101500\nAdams\n07700900001 SMS sent\n\n");
        }
        sms.SMS_Send.performClick();
        Thread.sleep(1000);                 // each send waits 4 s first: nothing has gone yet
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        finishSending(sms);

        ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("07700900002", last.getDestinationAddress());
        assertTrue(String.join("", last.getParts()).contains("You owe 2.40"));
        String log = new String(Files.readAllBytes(new File(app.mysdcard + "Milk_SMS/SMS_Log.log").toPath()));
        assertTrue(log, !log.contains("07700900001 - ;Adams") && log.contains("07700900002 - ;Brown"));

        // Send again: the same message once more, not doubled
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        sms.SMS_Send.performClick();
        finishSending(sms);
        String again = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        assertEquals(again, 1, again.split("You owe 2.40", -1).length - 1);

        assertEquals(View.VISIBLE, sms.SMS_Log.getVisibility());   // the log is SMS_Log.log
        sms.SMS_Log.performClick();
        ScrollPage page = Robolectric.buildActivity(ScrollPage.class, shadowOf(sms).getNextStartedActivity()).setup().get();
        String shown = ((TextView) page.findViewById(R.id.textView1)).getText().toString();
        assertTrue(shown, shown.contains("07700900002 - ;Brown"));
    }

    /** Back while the messages go stops the sending. */
    @Test
    public void backStopsTheSending() throws Exception {
        SmsService.writeList(app, ";07700900001;Adams\r\nYou owe 9.90\r\n;07700900002;Brown\r\nYou owe 2.40\r\n");
        SMSW_send sms = openFromFront();
        sms.SMS_Send.performClick();
        sms.onBackPressed();
        finishSending(sms);
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertTrue(!sms.isFinishing());
    }

    /** Runs the send to its end, cutting its waits short. */
    private static void finishSending(SMSW_send sms) throws InterruptedException {
        for (int n = 0; n < 200 && sms.KeepActivityAlive; n++) {
            for (Thread t : Thread.getAllStackTraces().keySet())   // cut the waits short
                if (t.getClass().getName().startsWith(SMSW_send.class.getName() + "$")) t.interrupt();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The O2 box and the Sync IP menu item save their settings. */
    @Test
    public void o2BoxAndSyncIpAreSaved() {
        SMSW_send sms = openFromFront();
        sms.SMScheckBox.performClick();
        Menu menu = new PopupMenu(sms, null).getMenu();
        sms.onCreateOptionsMenu(menu);
        sms.onOptionsItemSelected(menu.findItem(1));
        Intent ask = shadowOf(sms).getNextStartedActivity();
        String_input_Activity input = Robolectric.buildActivity(String_input_Activity.class, ask).setup().get();
        ((EditText) input.findViewById(R.id.EditText02)).setText("10.0.2.2");
        input.findViewById(R.id.real_enter).performClick();
        shadowOf(sms).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        SharedPreferences prefs = app.getSharedPreferences(app.get_PREF_FILE_NAME(), 0);
        assertTrue(prefs.getBoolean("IsO2", false));
        assertEquals("10.0.2.2", prefs.getString("Sync_IP", ""));
        assertEquals("Sync_IP = 10.0.2.2", sms.IP.getText().toString());
    }

    /**
     * Get List fetches the SMS list from the office PC (the stand-in, on the port that SMSW_send
     * uses, at the Sync_IP setting): Milk_SMS/SMS_Text then holds it and the preview shows it.
     */
    @Test
    public void getListFetchesTheSmsTextFromTheOffice() throws Exception {
        File folder = new File(app.mysdcard, "office");
        folder.mkdirs();
        String list = ";07700900003;Clark\r\nYour milk bill is 4.20\r\n";
        Files.write(new File(folder, "SMS_Text").toPath(), list.getBytes());
        app.getSharedPreferences(app.get_PREF_FILE_NAME(), 0).edit().putString("Sync_IP", "127.0.0.1").commit();
        app.getPrefs();
        office.OfficePC pc = new office.OfficePC(folder, 55155).start();
        try {
            SMSW_send sms = openFromFront();
            sms.SMS_Getlist.performClick();
            Intent preview = null;
            for (int n = 0; n < 250 && preview == null; n++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                preview = shadowOf(sms).getNextStartedActivity();
            }
            assertEquals(ScrollPage.class.getName(), preview.getComponent().getClassName());
            assertEquals(list, new String(Files.readAllBytes(new File(app.mysdcard + "Milk_SMS/SMS_Text").toPath())));
        } finally {
            pc.close();
        }
    }
}
