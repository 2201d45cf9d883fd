package test2.milk.com.myapplication;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsSendOldTest extends AppTestBase {

    /**
     * DelList2's Enter Phone No. -> Get_PN's card button -> SMSW_send_OLD ("Send Card") opens the
     * preview of the card, and its Send texts the card to the mobile number. The phone has no device
     * id, as at the README start: the card has no Del_Man line.
     */
    @Test
    public void businessCardIsPreviewedAndSent() throws Exception {
        SmsService.install();
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN, "Enter Phone No.");
        Get_PN phone = Robolectric.buildActivity(Get_PN.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) phone.findViewById(R.id.GPNText2)).setText("07700900456");
        phone.findViewById(R.id.GPNTest2).performClick();

        Intent card = shadowOf(phone).getNextStartedActivity();
        assertEquals("Send Card", card.getStringExtra("Caption"));
        SMSW_send_OLD sms = Robolectric.buildActivity(SMSW_send_OLD.class, card).setup().get();
        ScrollPage preview = Robolectric.buildActivity(ScrollPage.class, shadowOf(sms).getNextStartedActivity()).setup().get();
        String text = ((TextView) preview.findViewById(R.id.textView1)).getText().toString();
        assertTrue(text, text.startsWith(";07700900456;Adams VCARD"));
        assertTrue(text, text.contains("From: Test Dairy") && !text.contains("Del_Man"));

        sms.SMS_Send.performClick();
        ShadowSmsManager.TextMultipartParams sent = sentMessage();
        assertEquals("07700900456", sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("From: Test Dairy"));
        // cut short the 37 s pause that follows each message
        endPause();
    }

    /**
     * A line before the first record is no message: the record is sent, with the wake lock held
     * until the sending ends, and the message's receivers go with it.
     */
    @Test
    public void recordAfterALeadingLineIsSentUnderTheWakeLock() throws Exception {
        SmsService.install();
        SmsService.writeList(app, "Invoices week 50\r\n;07700900001;Adams\r\nYou owe 9.90\r\n");
        Intent i = new Intent(app, SMSW_send_OLD.class).putExtra("Caption", "Send SMS");
        SMSW_send_OLD sms = Robolectric.buildActivity(SMSW_send_OLD.class, i).setup().get();
        sms.SMS_Send.performClick();
        ShadowSmsManager.TextMultipartParams sent = sentMessage();
        assertEquals("07700900001", sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        assertTrue(text, text.contains("You owe 9.90") && !text.contains("Invoices week 50"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        endPause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers())
            assertFalse(r.getIntentFilter().hasAction("SMS_SENT") || r.getIntentFilter().hasAction("SMS_DELIVERED"));
    }

    private static void endPause() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(SMSW_send_OLD.class.getName())) {
                t.interrupt();
                t.join(5000);
            }
    }

    /** Waits for the sending thread's message. */
    static ShadowSmsManager.TextMultipartParams sentMessage() throws InterruptedException {
        ShadowSmsManager.TextMultipartParams sent = null;
        for (int n = 0; n < 200 && sent == null; n++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        }
        assertNotNull(sent);
        return sent;
    }
}
