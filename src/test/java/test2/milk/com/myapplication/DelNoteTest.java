package test2.milk.com.myapplication;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DelNoteTest extends AppTestBase {

    /** DelList2's Print Del Note -> Printdelnote (dest 1) -> BT_Sender prints CPCL on the paired Zebra. */
    @Test
    public void delNoteFromTheDeliveryListIsPrintedOnTheZebra() throws Exception {
        BtPrinter.pairAndChoose(1);
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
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
    }

    /** PayView's Print Receipt -> Printdelnote (dest 1, receipt) -> ESC/POS text on printer 2. */
    @Test
    public void receiptFromPayViewIsPrintedAsEscPos() throws Exception {
        BtPrinter.pairAndChoose(2);
        front screen = startFront();
        DelList2 list = DelListMenu.open(screen);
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
