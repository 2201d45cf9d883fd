package test2.milk.com.myapplication;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DelNoteTest extends AppTestBase {

    /** DelList2's Print Del Note -> Printdelnote (dest 1) -> BT_Sender prints CPCL on the paired Zebra. */
    @Test
    public void delNoteFromTheDeliveryListIsPrintedOnTheZebra() throws Exception {
        BtPrinter.pairAndChoose(1);
        GlobalData.print_min_length = 5;                        // labels at least 5 inches long
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
        payToday(WeekFileFixture.CUST_MIN, 3.0);
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN, "Print Del Note to Zebra");

        Intent note = shadowOf(list).getNextStartedActivity();
        assertEquals(Printdelnote.class.getName(), note.getComponent().getClassName());
        assertEquals(1, note.getIntExtra("dest", 0));
        Printdelnote printing = Robolectric.buildActivity(Printdelnote.class, note).setup().get();
        String printed = BtPrinter.print(shadowOf(printing).getNextStartedActivity());
        assertTrue(printed, printed.startsWith("! 0 200 200 "));
        assertTrue(printed, printed.contains("DELIVERY NOTE\r\n"));
        assertTrue(printed, printed.contains("Adams\r\n"));
        assertTrue(printed, printed.contains("PRINT\r\n"));
        assertTrue(printed, printed.contains("CENTER\r\nCENTER\r\nTEXT 5 1 0 ") && printed.contains("Received 3.00 With Thanks!"));
        // the label is as long as the minimum, and every 42-dot line lies on it
        int height = Integer.parseInt(printed.split("\r\n")[0].split(" ")[4]);
        assertEquals(5 * 203, height);
        Matcher text = Pattern.compile("TEXT \\d+ \\d+ \\d+ (\\d+)").matcher(printed);
        while (text.find()) assertTrue(printed, Integer.parseInt(text.group(1)) + 42 <= height);
    }

    /** Today's payment as PayView keeps it, written back as the list reads it. */
    private void payToday(int custno, double amount) {
        app.Weekf[0].Read_Data(custno);
        app.Weekf[0].customer.c_daypay[app.GetYwd_date().day - 1] = amount;
        app.Weekf[0].replace_customer();
    }

    /** PayView's Print Receipt -> Printdelnote (dest 1, receipt) -> ESC/POS text on printer 2. */
    @Test
    public void receiptFromPayViewIsPrintedAsEscPos() throws Exception {
        BtPrinter.pairAndChoose(2);
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
        payToday(WeekFileFixture.CUST_MIN + 2, 3.0);
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN + 2, "Make Payment");
        PayView pay = Robolectric.buildActivity(PayView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        android.view.Menu menu = new android.widget.PopupMenu(pay, null).getMenu();
        pay.onCreateOptionsMenu(menu);
        pay.onPrepareOptionsMenu(menu);
        pay.onOptionsItemSelected(menu.findItem(3));
        Intent receipt = shadowOf(pay).getNextStartedActivity();
        Printdelnote printing = Robolectric.buildActivity(Printdelnote.class, receipt).setup().get();
        String printed = BtPrinter.print(shadowOf(printing).getNextStartedActivity());
        assertTrue(printed, printed.startsWith("\r\n\u001b!\u0008"));     // ESC ! 8: emphasized header
        assertTrue(printed, printed.contains("R E C E I P T"));
        assertTrue(printed, printed.contains("Received 5.00 With Thanks!"));
        // today's payment is logged once
        String log = new String(Files.readAllBytes(new File(app.mysdcard + "log/" + GlobalData.week_filename + ".html").toPath()));
        assertEquals(log, 1, log.split("Ticket Received With Thanks 3.00", -1).length - 1);
    }

    /** A printer's reply line longer than BT_Sender's 1024-byte buffer leaves the reader running. */
    @Test
    public void longPrinterReplyKeepsTheReaderRunning() throws Exception {
        BtPrinter.pairAndChoose(2);
        GlobalData.bt_output = "TEST";
        ActivityController<BT_Sender> c = Robolectric.buildActivity(BT_Sender.class);
        final BT_Sender sender = c.get();
        Thread printer = new Thread(() -> {
            try {
                for (int i = 0; i < 3000 && sender.mmSocket == null; i++) Thread.sleep(10);
                // a line of 1100 bytes, in two writes that each fit the socket's 1024-byte pipe
                char[] half = new char[550];
                Arrays.fill(half, 'x');
                OutputStream reply = shadowOf(sender.mmSocket).getInputStreamFeeder();
                reply.write(new String(half).getBytes());
                for (int i = 0; i < 500 && sender.mmSocket.getInputStream().available() > 0; i++) Thread.sleep(2);
                reply.write((new String(half) + "\nREADY\n").getBytes());
            } catch (Exception e) {
                // a closed pipe ends the reply
            }
        });
        printer.start();
        c.setup();
        printer.join(30000);
        ShadowLooper.idleMainLooper();
        assertEquals("READY", sender.getTitle().toString());
    }

    /**
     * DelList2's Send Del Note via SMS -> Printdelnote (dest 2) writes SMS_Text -> ScrollPage's
     * preview, whose Send SMS opens SMSW_send in its Send Message mode.
     */
    @Test
    public void delNoteBySmsIsPreviewedAndHandedToSmswSend() throws Exception {
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
        app.Weekf[0].Read_Data(WeekFileFixture.CUST_MIN);       // a mobile number, saved as Get_PN saves it
        app.Weekf[0].customer.c_tele2 = "07700900456";
        app.Weekf[0].replace_customer();
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN, "Send Del Note via SMS");

        Printdelnote note = Robolectric.buildActivity(Printdelnote.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ScrollPage preview = Robolectric.buildActivity(ScrollPage.class, shadowOf(note).getNextStartedActivity()).setup().get();
        String text = ((TextView) preview.findViewById(R.id.textView1)).getText().toString();
        assertTrue(text, text.startsWith(";07700900456;Adams"));
        assertTrue(text, text.contains("DELIVERY NOTE"));

        preview.findViewById(R.id.scrollButton).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(SMSW_send.class.getName(), send.getComponent().getClassName());
        SMSW_send sms = Robolectric.buildActivity(SMSW_send.class, send).setup().get();
        assertEquals("Send SMS Delivery Note", sms.getTitle().toString());
        assertEquals("Send Message", ((Button) sms.findViewById(R.id.sms_Button02)).getText().toString());
    }
}
