/*
 * Drives the money-collecting path end to end: front screen, GetFlagSet, DelList2 in collect mode,
 * then PayView for one customer. Each button is checked against what the week file stores
 * afterwards, the rows in app.m_orders, the HTML payment log and the intents started. Helpers
 * build each screen from the intent the previous one recorded, and answer() plays a numeric input
 * screen and feeds its result code back to the caller. Because the lists and loaders post their
 * work, settle() idles the main looper until a condition holds. Further tests cover PayView's
 * menu, the CollectList totals and their printing, and PaymentList rebuilt after its static state
 * is cleared.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Collect list -> PayView payments, and the collection totals (CollectList). */
public class PaymentsTest extends AppTestBase {
    /**
     * Record numbers of three fixture customers, taken as offsets from CUST_MIN.
     */
    static final int ADAMS = WeekFileFixture.CUST_MIN, BROWN = ADAMS + 1, DAVIS = ADAMS + 3;

    /**
     * Polls up to 200 times, 20 ms apart, idling the main looper each time. It idles once more at
     * the end so work posted by the final step also runs. On timeout it returns quietly and leaves
     * the caller's assertions to fail.
     */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** front -> Collect List -> GetFlagSet (boxes set) -> All -> DelList2 in collect mode. */
    DelList2 collectList(boolean excludePaid, boolean startOfWeek) throws Exception {
        front screen = startFront();
        tapEntry(screen, "Collect List");
        GetFlagSet flags = Robolectric.buildActivity(GetFlagSet.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Both boxes are set before the All button is clicked, so the DelList2 it starts sees
        // them.
        flags.ExcludePaid.setChecked(excludePaid);
        flags.StartofWeek.setChecked(startOfWeek);
        flags.findViewById(R.id.flagall).performClick();
        DelList2 list = Robolectric.buildActivity(DelList2.class, shadowOf(flags).getNextStartedActivity()).setup().get();
        // Waits on DelList2's static adapter, which exists once the rows are built.
        settle(() -> DelList2.m_adapter != null);
        return list;
    }

    static String shown(DelList2 list, int row) {
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        // RecyclerView only binds holders after measure and layout; a 1000 by 3000 frame is large
        // enough for the short fixture lists, so the holder for the asked row exists.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(row);
        // Even rows are customer headers, shown in vh_del01, and odd rows are their money lines in
        // vh_itemline; for example row 2 is BROWN's header and row 3 his line.
        return ((TextView) vh.itemView.findViewById(row % 2 == 0 ? R.id.vh_del01 : R.id.vh_itemline)).getText().toString();
    }

    /** Taps the customer's header in the collect list and starts the PayView it asks for. */
    PayView payView(DelList2 list, int row) {
        // Laying the list out first gives the row a holder whose view can be clicked.
        shown(list, row);
        ((RecyclerView) list.findViewById(R.id.recyclerview1)).findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(PayView.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Answers the Real_Input / Value_Input_Activity that the screen started, and hands back its result. */
    static void answer(Activity screen, String value) throws Exception {
        // The input screen's class is read from the recorded intent, so one helper serves both
        // input activities, which share the EditText02 field and the real_enter button.
        Intent i = shadowOf(screen).getNextStartedActivity();
        Activity input = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
        ((EditText) input.findViewById(R.id.EditText02)).setText(value);
        input.findViewById(R.id.real_enter).performClick();
        // The data intent passed back is null, so only the result code reaches the caller here.
        shadowOf(screen).receiveResult(i, shadowOf(input).getResultCode(), null);
    }

    /** The customer as the week file now holds him. */
    t_customer stored(int custno) {
        // Read_Data reloads into the one customer object of Weekf[0], so the returned reference
        // changes on the next read and is asserted on at once.
        app.Weekf[0].Read_Data(custno);
        return app.Weekf[0].customer;
    }

    String paymentLog() throws Exception {
        // The payment log sits under mysdcard/log, named after the week file with an .html ending.
        return new String(Files.readAllBytes(new File(app.mysdcard + "/log/" + app.week_filename + ".html").toPath()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void collectListShowsWhoOwesWithPaymentLines() throws Exception {
        // All of this week with paid customers excluded gives six rows, a header and a line for
        // each of three customers. BROWN's line at row 3 holds 2.40 arrears, 5.10 for the week and
        // the 7.50 total.
        collectList(true, false);
        assertEquals(6, app.m_orders.size());              // Clark (in credit) is left out
        assertEquals(BROWN, app.m_orders.get(2).Custno);
        assertEquals("\t2.40\t\t\t5.10\t\t\t7.50", app.m_orders.get(3).line[0]);
        assertEquals(DAVIS, app.m_orders.get(4).Custno);

        DelList2 list = collectList(true, true);            // start of week: last week's arrears only
        assertEquals(2, app.m_orders.size());
        assertTrue(shown(list, 0).startsWith("Brown"));
        assertEquals("\t\t2.40", shown(list, 1));
        PayView pay = payView(list, 0);                     // a payment keeps the start-of-week form
        pay.findViewById(R.id.pay_paysome).performClick();
        answer(pay, "2");
        // Paying 2 of the 2.40 arrears leaves 0.40, shown in the shorter start-of-week form.
        assertEquals("\tPaid - Owes 0.40", app.m_orders.get(1).line[0]);
    }

    @Test
    public void payViewButtonsWriteThePaymentLogItAndUpdateTheList() throws Exception {
        DelList2 list = collectList(false, false);
        PayView pay = payView(list, 2);
        assertEquals(" Brown - 2 High Street", pay.getTitle().toString());
        int today = app.GetYwd_date().day;

        // pay_infullx2 pays twice the 7.50 due, which is 15.00, and sets payment flag 'P'. Each
        // later button replaces paid rather than adding to it, as the amounts below show.
        pay.findViewById(R.id.pay_infullx2).performClick();
        assertEquals(15.00, stored(BROWN).c_money.paid, 1e-9);
        assertEquals('P', app.Weekf[0].customer.c_flags.payment);
        pay.findViewById(R.id.pay_arrears).performClick();
        assertEquals(2.40, stored(BROWN).c_money.paid, 1e-9);
        assertEquals("Paid Arrears", app.m_orders.get(3).line[0]);
        app.Weekf[0].customer.c_money.bfwd = -2.40;          // in credit: no arrears to pay
        pay.findViewById(R.id.pay_arrears).performClick();
        assertEquals(2.40, stored(BROWN).c_money.paid, 1e-9);
        pay.findViewById(R.id.pay_paysome).performClick();
        answer(pay, "3");
        assertEquals(3.00, stored(BROWN).c_money.paid, 1e-9);
        // 4.50 is the 7.50 total less the 3.00 just paid.
        assertEquals("\tPaid - Owes 4.50", app.m_orders.get(3).line[0]);
        pay.findViewById(R.id.pay_bycard).performClick();
        assertEquals('C', stored(BROWN).c_flags.payment);
        // The cheque amount is kept in c_cheque, apart from paid; pay_chequevalue overwrites it,
        // 3.00 and then 2.00.
        pay.findViewById(R.id.pay_bycheck).performClick();
        answer(pay, "3");
        assertEquals(3.00, stored(BROWN).c_cheque, 1e-9);
        pay.findViewById(R.id.pay_chequevalue).performClick();
        answer(pay, "2");
        assertEquals(2.00, stored(BROWN).c_cheque, 1e-9);
        // pay_kill brings paid back to zero and marks the record as reset.
        pay.findViewById(R.id.pay_kill).performClick();
        assertEquals(0.0, stored(BROWN).c_money.paid, 1e-9);
        assertTrue(app.Weekf[0].customer.wasPaymentReset());
        pay.findViewById(R.id.pay_infull).performClick();
        t_customer brown = stored(BROWN);
        assertEquals(7.50, brown.c_money.paid, 1e-9);
        assertEquals('F', brown.c_flags.payment);
        assertTrue(brown.wasPaymentChanged());
        // A full payment records the day value of GetYwd_date as the pay day.
        assertEquals(today, brown.d_flags.getPayday());
        // Each button pressed above must leave its own entry in the log, with its amount.
        String log = paymentLog();
        for (String line : new String[]{"F 15.00", "A 2.40", "P 3.00", "### Kill ###", "F 7.50"})
            assertTrue(line, log.contains(line));

        pay.onBackPressed();                                 // paid, so no question
        assertTrue(pay.isFinishing());
        // PayView's return is delivered to DelList2 by hand, which refreshes BROWN's line at row
        // 3.
        shadowOf(list).receiveResult(new Intent(list, PayView.class), Activity.RESULT_CANCELED, null);
        assertEquals("Paid in Full", shown(list, 3));

        pay = payView(list, 2);                              // tokens: Value_Input_Activity stores them
        pay.findViewById(R.id.pay_tokens_weekpay).performClick();
        answer(pay, "2");
        assertEquals(2, stored(BROWN).d_flags.tokens);
        // Two tokens shown as 1.60 means 0.80 each.
        assertEquals("2 T (1.60)", text(pay, R.id.pay_tok2));

        pay = payView(list, 0);                              // a multi-day payer pays into today's slot
        String due = text(pay, R.id.pay_total);
        pay.findViewById(R.id.pay_infull).performClick();
        // The shown total is compared as text with two decimals, so the day slot must round to the
        // same figure.
        assertEquals(due, String.format("%.2f", stored(ADAMS).c_daypay[today - 1]));
        pay.findViewById(R.id.pay_tokens).performClick();
        answer(pay, "2");
        // Tokens are also kept per day, at index today - 1.
        assertEquals(2, stored(ADAMS).c_tokens.tokens[today - 1]);
    }

    @Test
    public void payViewMovesBetweenCustomersWhoOweAndOpensItsScreens() throws Exception {
        DelList2 list = collectList(false, false);
        PayView pay = payView(list, 0);
        int[] buttons = {R.id.pay_edit, R.id.pay_setcan, R.id.pay_details};
        Class<?>[] screens = {WeekView.class, SetCancel.class, New_Cust2.class};
        // Each button's screen is answered with RESULT_CANCELED, and PayView must still show the
        // same customer afterwards.
        for (int b = 0; b < 3; b++) {                         // each opens its screen, and PayView takes it back
            pay.findViewById(buttons[b]).performClick();
            Intent opened = shadowOf(pay).getNextStartedActivity();
            assertEquals(screens[b].getName(), opened.getComponent().getClassName());
            shadowOf(pay).receiveResult(opened, Activity.RESULT_CANCELED, null);
            assertEquals(" Adams - 1 High Street", pay.getTitle().toString());
        }
        pay.findViewById(R.id.del_note).performClick();   // shown to multi-day payers
        Intent note = shadowOf(pay).getNextStartedActivity();
        assertEquals(Printdelnote.class.getName(), note.getComponent().getClassName());
        assertEquals(1, note.getIntExtra("dest", 0));

        pay.findViewById(R.id.pay_next).performClick();      // nothing paid: asks first
        Intent ask = shadowOf(pay).getNextStartedActivity();
        assertEquals("Payment NOT SET!", ask.getStringExtra("Caption"));
        // RESULT_OK on the question confirms the move without a payment.
        shadowOf(pay).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(" Brown - 2 High Street", pay.getTitle().toString());
        pay.findViewById(R.id.pay_next).performClick();
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(" Davis - 4 High Street", pay.getTitle().toString());   // Clark is in credit
        pay.findViewById(R.id.pay_infull).performClick();
        pay.findViewById(R.id.pay_prev).performClick();      // paid: moves at once
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(" Brown - 2 High Street", pay.getTitle().toString());
        // lasttouched ends at 2, the list row of BROWN's header.
        assertEquals(2, app.lasttouched);
    }

    @Test
    public void nextOnTheLastCustomerStaysOnHim() throws Exception {
        // Row 6 is the last header in the unfiltered list (DAVIS), so next with a confirmed
        // question keeps both the customer and lasttouched.
        PayView pay = payView(collectList(false, false), 6);
        pay.findViewById(R.id.pay_next).performClick();
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(6, app.lasttouched);
        assertEquals(" Davis - 4 High Street", pay.getTitle().toString());
    }

    /** A week file without the round's phone (record 501): the reminder gives the other contact details. */
    @Test
    public void reminderWithoutTheRoundPhone() throws Exception {
        // Record 501 is emptied, so the reminder's contact block must fall back to the other
        // details, checked here by its mobile line.
        WeekFileFixture.rewrite(weekFile, records -> records.set(501, new byte[0]));
        PayView pay = payView(collectList(false, false), 2);
        // A PopupMenu gives a Menu that onCreateOptionsMenu can fill and findItem can search by
        // id.
        Menu menu = new PopupMenu(pay, null).getMenu();
        pay.onCreateOptionsMenu(menu);
        pay.onOptionsItemSelected(menu.findItem(0));
        String text = new String(Files.readAllBytes(new File(app.mysdcard + "Milk_SMS/SMS_Text").toPath()));
        assertTrue(text, text.contains("Contact Details:-\r\n    Mob: 07700 900000\r\n"));
    }

    @Test
    public void payViewMenuSendsRemindersCallsAndReceipts() throws Exception {
        // With a device id and printer address set, the prepared menu has six items: 0 the
        // reminder text, 1 mail, 2 a call, and 3 to 5 receipts for dest 1 to 3.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("123456");
        app.bt_add = "00:11:22:33:44:55";
        PayView pay = payView(collectList(false, false), 2);
        pay.findViewById(R.id.pay_infull).performClick();
        Menu menu = new PopupMenu(pay, null).getMenu();
        pay.onCreateOptionsMenu(menu);
        pay.onPrepareOptionsMenu(menu);
        assertEquals(6, menu.size());

        pay.onOptionsItemSelected(menu.findItem(0));
        // The SMS text file starts with a header line of the number and the name between
        // semicolons, then the message.
        assertTrue(new String(Files.readAllBytes(new File(app.mysdcard + "Milk_SMS/SMS_Text").toPath()))
                .startsWith(";07700 900123;Brown\r\nYou were out"));
        Intent sms = shadowOf(pay).getNextStartedActivity();
        assertEquals(SMSW_send_OLD.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getBooleanExtra("Whileyouwereout", false));
        pay.onOptionsItemSelected(menu.findItem(1));
        // The mail intent arrives wrapped in EXTRA_INTENT of the started intent, as a chooser
        // wraps it.
        Intent mail = shadowOf(pay).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("brown@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        pay.onOptionsItemSelected(menu.findItem(2));
        assertEquals(Make_Call.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        for (int dest = 1; dest <= 3; dest++) {
            pay.onOptionsItemSelected(menu.findItem(dest + 2));
            Intent receipt = shadowOf(pay).getNextStartedActivity();
            assertEquals(Printdelnote.class.getName(), receipt.getComponent().getClassName());
            assertEquals(1, receipt.getIntExtra("Receipt_type", 0));
            assertEquals(dest, receipt.getIntExtra("dest", 0));
        }
    }

    @Test
    public void collectionTotalsSinceStartOfWeekAndSinceHotsyncAndPrint() throws Exception {
        // The printer setting is fixed so that the opening escape codes of the print output
        // checked at the end are predictable.
        app.printer = 2;
        front screen = startFront();
        tapEntry(screen, "Collections since Start of Week");
        CollectList start = Robolectric.buildActivity(CollectList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settle(() -> text(start, R.id.textView_coll).length() > 0);
        assertTrue(text(start, R.id.textview_Coll1).contains("     Other      5.00      0.00     0"));
        assertTrue(text(start, R.id.textView_coll).contains("2 Clark"));

        DelList2 list = collectList(false, false);
        PayView pay = payView(list, 2);                       // Brown pays today by card
        pay.findViewById(R.id.pay_infull).performClick();
        pay.findViewById(R.id.pay_bycard).performClick();
        pay.onBackPressed();
        shadowOf(list).receiveResult(new Intent(list, PayView.class), Activity.RESULT_CANCELED, null);
        tapEntry(screen, "Collections since Last Hotsync");
        CollectList sync = Robolectric.buildActivity(CollectList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settle(() -> text(sync, R.id.textView_coll).length() > 0);
        // Day names are indexed from 0 and DAY_OF_WEEK from 1, hence the minus one; the label is
        // right-justified to 10 columns as the totals table prints it.
        String day = Calendar_utils.dayNamesLong[java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1];
        // Since the last hotsync only today's card payment counts, 7.50 in the second money
        // column.
        assertTrue(text(sync, R.id.textview_Coll1).contains(app.Justify('R', day, 10) + "      0.00      7.50     0"));
        assertTrue(text(sync, R.id.textView_coll).contains("1 Brown"));
        assertFalse(text(sync, R.id.textView_coll).contains("Clark"));
        // Collectexit1 hands the totals to BT_Sender, leaving the printed text in app.bt_output.
        sync.findViewById(R.id.Collectexit1).performClick();
        assertEquals(BT_Sender.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.bt_output.startsWith("\033@\033M1") && app.bt_output.contains("1 Brown"));
    }

    /** The other-version PaymentList: made again in a new process it loads its list; its DD entry encodes the address. */
    @Test
    public void paymentListLoadsInANewProcessAndItsDdEntryEncodesTheAddress() throws Exception {
        WeekFileFixture.overwrite(weekFile, "2 High Street", "Shop & Garage");   // Brown's address
        startFront();
        ActivityController<PaymentList> first = Robolectric.buildActivity(PaymentList.class).setup();
        settle(() -> first.get().getListView().getAdapter() != null);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // The field is private, so reflection reaches it; nulling it and m_orders makes the second
        // instance rebuild its list from the saved bundle, as after a process restart.
        java.lang.reflect.Field adapter = PaymentList.class.getDeclaredField("m_adapter");
        adapter.setAccessible(true);                    // a new process: the statics are gone
        adapter.set(null, null);
        app.m_orders = null;
        PaymentList list = Robolectric.buildActivity(PaymentList.class).setup(saved).get();
        settle(() -> list.getListView().getAdapter() != null);
        // Row 2 is BROWN's entry in this list.
        assertEquals("Brown (1 )", app.m_orders.get(2).line[0]);

        GlobalData.lasttouched = 2;
        // Context item 15, with lasttouched on row 2, starts a view of the link for that customer.
        list.onContextItemSelected(new RoboMenuItem(15));
        // The address is escaped inside the parameters, & as %26 and spaces as %20, so it cannot
        // split the query; the whole string then goes through encodeparams.
        String params = "mrsid=MRS0001&prod=Y&ucn=2&email=brown%40example.com&name=Brown&address=Shop%20%26%20Garage"
                + "&max=28&payoff=0.0&paynow=0.0&head1=VGVzdCBEYWlyeQ==&head2=Milk Round 1&tel2=07700 900000"
                + "&vat=VAT No 123 4567 89&tel1=01234 567890";
        assertEquals("https://www.roundpay.example/addcust.php?a=" + app.encodeparams(params),
                shadowOf(list).getNextStartedActivity().getDataString());
    }
}
