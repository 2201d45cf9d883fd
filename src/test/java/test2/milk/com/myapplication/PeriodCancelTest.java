/*
 * Drives the cancel screens under Robolectric. Each test opens SetCancel for one customer from the
 * delivery list's context menu, sets or resets cancel periods and orders on return through
 * MyCalendar and OrderonReturn, and then reads the customer back from the week file. The tests
 * check the quantities and cancel data written there. Screens are entered and left in pairs of
 * next and back calls, so a test asserts on a screen only after the screen above it has returned.
 * Some tests rewrite week-file records before opening anything, and two call the calendar and
 * cancel-line code directly.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Period cancels and orders on return: DelList2's Cancel -> Period opens SetCancel. */
public class PeriodCancelTest extends WeekEditBase {
    /**
     * Customer numbers, with CLARK two above ADAMS. Week-file records sit at index customer number
     * minus one, as the rewrites below use.
     */
    static final int ADAMS = WeekFileFixture.CUST_MIN, CLARK = ADAMS + 2;

    /**
     * Builds the delivery list only when it is still null, so it is built once per test. It then
     * picks context-menu entry 3 for the customer and returns the SetCancel that the list started.
     */
    SetCancel setCancel(int custno) throws Exception {
        if (list == null) deliveryList();
        contextMenu(custno, 3);
        return next(list, SetCancel.class);
    }

    /**
     * Returns a label's text as a String so the assertions can compare it whole or by prefix.
     */
    String text(SetCancel screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Set Cancel slot from day to day (1..7 of this week) in MyCalendar. */
    void setPeriod(SetCancel screen, int button, int from, int to) {
        // Day numbers run from 1 for Sunday to 7 for Saturday. The first pick is the first date,
        // the second is the last date, and Setcan stores the pair before the calendar's result
        // goes back to the SetCancel screen.
        screen.findViewById(button).performClick();
        MyCalendar calendar = next(screen, MyCalendar.class);
        pickDay(calendar, from);
        pickDay(calendar, to);
        calendar.findViewById(R.id.Setcan).performClick();
        back(screen, calendar);
    }

    @Test
    public void setCancelPeriodIsAppliedOnReturnAndResetClearsIt() throws Exception {
        // Clark starts with slot 1 already set (its button offers ReSet and its text begins NO
        // DEL) and with slot 2 free.
        SetCancel screen = setCancel(CLARK);
        assertEquals("ReSet Cancel 1", text(screen, R.id.can1button));
        assertTrue(text(screen, R.id.can1).startsWith("NO DEL"));
        assertEquals("Set Cancel 2", text(screen, R.id.can2button));

        setPeriod(screen, R.id.can2button, 2, 3);     // Mon to Tue of this week
        assertEquals("ReSet Cancel 2", text(screen, R.id.can2button));
        assertTrue(text(screen, R.id.can2).contains("lastday"));
        screen.findViewById(R.id.canexit).performClick();
        back(list, screen);
        // The period reaches the week data only once the screen is left. Day d maps to quant index
        // d - 1, so days 2 and 3 become indexes 1 and 2, which read cancelled, while index 3 keeps
        // the standing 1.
        short[] eggs = app.Weekf[0].customer.week[1].items[0].quant;
        assertEquals(constants.cancelled(), eggs[1]);
        assertEquals(constants.cancelled(), eggs[2]);
        assertEquals(1, eggs[3]);

        // Resetting asks first; yes answers the dialog and returns its question, so the prompt
        // text is checked as well.
        screen = setCancel(CLARK);
        screen.findViewById(R.id.can2button).performClick();
        assertEquals("Reset Cancel 2 ?", yes(screen));
        assertEquals("Set Cancel 2", text(screen, R.id.can2button));
        screen.findViewById(R.id.can1button).performClick();
        assertEquals("Reset Cancel 1 ?", yes(screen));
        assertEquals("Set Cancel 1", text(screen, R.id.can1button));
        // Reset is written to the file without canexit: both slots are cleared and the days that
        // were cancelled get the standing order back.
        t_customer clark = fromFile(CLARK);
        assertFalse(clark.c_cancel_Data[1].cancel_set);
        assertFalse(clark.c_cancel_Data[2].cancel_set);
        assertEquals(1, clark.week[1].items[0].quant[1]);    // the standing order is back
        assertEquals(1, clark.week[1].items[0].quant[2]);
    }

    @Test
    public void utfnSavesOneDayWithItsReason() throws Exception {
        SetCancel screen = setCancel(ADAMS);
        // Picking one day in slot 3 and pressing Utfn gives a cancel until further notice whose
        // first and last date are the same day, 4.
        screen.findViewById(R.id.can3button).performClick();
        MyCalendar calendar = next(screen, MyCalendar.class);
        pickDay(calendar, 4);
        calendar.findViewById(R.id.Utfn).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioButton) reasons.findViewById(R.id.ReasonButton1)).setChecked(true);
        // Choosing the first reason and confirming shows Holiday on the screen and stores 1 in
        // spare3.
        reasons.findViewById(R.id.ReasonButton).performClick();
        back(screen, calendar);
        assertTrue(text(screen, R.id.can3).endsWith("UTFN ( Holiday )"));
        assertEquals("ReSet Cancel 3", text(screen, R.id.can3button));
        t_cancel_Data utfn = fromFile(ADAMS).c_cancel_Data[3];
        assertEquals(1, utfn.utfn);
        assertEquals(1, utfn.spare3);
        assertEquals(4, utfn.date[0].day);
        assertEquals(4, utfn.date[1].day);
    }

    /** UTFN cancels across the year end: Clark's starts next year, Adams's began late last year. */
    @Test
    public void utfnCancelsAcrossTheYearEnd() throws Exception {
        t_day_week_year now = WeekFileFixture.thisWeek();
        WeekFileFixture.rewrite(weekFile, records -> {
            // c takes only 0 and 2, giving record indexes ADAMS - 1 and ADAMS + 1, which is CLARK
            // - 1.
            for (int c = 0; c < 3; c += 2) {
                WeekFileFixture.Buf b = WeekFileFixture.customer(c);
                b.b(53);
                // With this year Y, Adams gets week 52 of Y - 1, so his cancel has begun, and
                // Clark gets week 1 of Y + 1, so his has not. Both dates in a record are written
                // alike.
                int year = now.year + (c == 0 ? -1 : 1), week = c == 0 ? 52 : 1;
                for (int d = 0; d < 2; d++) {
                    b.b(1);
                    b.b(week);
                    b.b(year);
                }
                b.b(1);                               // cancelled
                b.skip(2);
                b.b(1);                               // until further notice
                b.skip(3);
                records.set(ADAMS + c - 1, WeekFileFixture.record(b));
            }
        });
        // The list is opened after the rewrite, so it starts from the rewritten records.
        deliveryList();
        assertTrue(fromFile(ADAMS).inUTFN);
        assertFalse(fromFile(CLARK).inUTFN);
    }

    /** Day numbers of round weeks (the week starts on Sunday): the year end and summer time. */
    @Test
    public void dayNumbersRunOnAcrossTheYearEndAndSummerTime() throws Exception {
        deliveryList();
        // Sunday of week 1 of 2027 is the day after Saturday of week 52 of 2026, so the two day
        // numbers must differ by exactly 1.
        assertEquals(1, Calendar_utils.day_number_by_week(1, 1, 2027) - Calendar_utils.day_number_by_week(7, 52, 2026));
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The zone is pinned to one with summer time, so the span from 1 January (month 0) to 1
        // July (month 6) crosses a clock change. The difference must still be 31 + 28 + 31 + 30 +
        // 31 + 30 = 181.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/London"));
        try {
            assertEquals(181, Calendar_utils.abs_day_number(1, 6, 2026) - Calendar_utils.abs_day_number(1, 0, 2026));
        } finally {
            // Restored in finally so the changed default zone does not carry into later tests when
            // the assertion fails.
            java.util.TimeZone.setDefault(zone);
        }
    }

    String row(ListView rows, int position) {
        // Renders the row with no view to reuse and returns its orderonxx text, tabs included.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.orderonxx)).getText().toString();
    }

    @Test
    public void orderOnReturnIsMadeEditedAndAppliedWhenTheCancelEnds() throws Exception {
        SetCancel screen = setCancel(ADAMS);
        // The cancel covers days 1 and 2, so the first delivery after it is Tuesday, quant index
        // 2.
        setPeriod(screen, R.id.can3button, 1, 2);     // Sun to Mon: deliveries return on Tue
        assertEquals("Set OoReturn", text(screen, R.id.can3OrdonReturn));
        screen.findViewById(R.id.can3OrdonReturn).performClick();
        OrderonReturn order = next(screen, OrderonReturn.class);
        ListView rows = order.findViewById(R.id.OOrlistView1);
        // The order starts with two item rows at quantity 1 each, followed by a final Add Item
        // row.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("\t1\t\tMilk 1pt", row(rows, 0));
        assertEquals("\t1\t\tSemi 1pt", row(rows, 1));
        assertEquals("\t\tAdd Item", row(rows, 2));

        // Clicking row 1 opens a value input titled with that row's item; entering 4 sets Semi 1pt
        // to 4.
        rows.performItemClick(null, 1, 1);
        Value_Input_Activity input = next(order, Value_Input_Activity.class);
        assertEquals("Order on Return: Semi 1pt", input.getTitle());
        enter(order, input, "4");
        // Row 2 is the Add Item row. Its picker gets index 2, and the new row comes in at quantity
        // 1.
        rows.performItemClick(null, 2, 2);
        addItem(order, 2);                            // 3   Eggs 6
        assertEquals("\t4\t\tSemi 1pt", row(rows, 1));
        assertEquals("\t1\t\tEggs 6", row(rows, 2));
        back(screen, order);                          // left with Back
        // Once an order exists, the button offers View instead of Set.
        assertEquals("View OoReturn", text(screen, R.id.can3OrdonReturn));

        // Leaving applies the cancel and, because the cancel ends on Monday, applies the order on
        // Tuesday.
        screen.findViewById(R.id.canexit).performClick();
        back(list, screen);
        t_week_data week = fromFile(ADAMS).week[1];   // as written to the week file
        assertEquals(constants.cancelled(), week.items[0].quant[1]);
        assertEquals(1, week.items[0].quant[2]);      // Milk 1pt on Tue as ordered on return
        assertEquals(4, week.items[1].quant[2]);      // Semi 1pt: 4 instead of 2
        assertEquals(3, week.getN_items());           // Eggs 6 added, also on Tue
        assertEquals(3, week.items[2].itemno);
        assertEquals(1, week.items[2].quant[2]);
        // The price is a double, so it is compared with a tolerance of 1e-9.
        assertEquals(WeekFileFixture.PRICES[2], week.items[2].price, 1e-9);   // priced when read back

        // Second round: Semi is edited to 5 and the whole order is then deleted, which must
        // discard the edit.
        screen = setCancel(ADAMS);
        screen.findViewById(R.id.can3OrdonReturn).performClick();
        order = next(screen, OrderonReturn.class);
        ((ListView) order.findViewById(R.id.OOrlistView1)).performItemClick(null, 1, 1);
        enter(order, next(order, Value_Input_Activity.class), "5");
        order.findViewById(R.id.OOR_Del1).performClick();
        assertEquals("Delete Order on Return?", yes(order));
        // Once Delete is confirmed, OrderonReturn finishes itself; back hands it to SetCancel,
        // whose button then reads Set again.
        assertTrue(order.isFinishing());
        back(screen, order);
        assertEquals("Set OoReturn", text(screen, R.id.can3OrdonReturn));
        screen.findViewById(R.id.canexit).performClick();
        back(list, screen);
        assertEquals(4, fromFile(ADAMS).week[1].items[1].quant[2]);   // the deleted Semi 5 is not applied
    }

    @Test
    public void anItemAddedToAnOrderOnReturnKeepsTheNextCancelsOrder() throws Exception {
        // Clark's record has room to spare at its end, as one that was written shorter has.
        WeekFileFixture.rewrite(weekFile, records ->
                records.set(CLARK - 1, java.util.Arrays.copyOf(records.get(CLARK - 1), records.get(CLARK - 1).length + 40)));
        // Both of Clark's slots get an order on return. Slot 1's order then grows, and the check
        // is that slot 2's order, stored after it, keeps its own item.
        SetCancel screen = setCancel(CLARK);
        setPeriod(screen, R.id.can2button, 2, 3);
        for (int button : new int[]{R.id.can1OrdonReturn, R.id.can2OrdonReturn}) {
            screen.findViewById(button).performClick();   // each starts with Clark's Eggs 6
            // Opening an OrderonReturn and backing out of it is enough to create that slot's
            // order.
            back(screen, next(screen, OrderonReturn.class));
        }
        screen.findViewById(R.id.can1OrdonReturn).performClick();
        OrderonReturn order = next(screen, OrderonReturn.class);
        ((ListView) order.findViewById(R.id.OOrlistView1)).performItemClick(null, 1, 1);
        addItem(order, 0);                                // 1   Milk 1pt, before cancel 2's order
        back(screen, order);
        t_customer clark = fromFile(CLARK);
        // Expected layout: order 0 holds item 3 and then item 1, and order 1 still holds item 3
        // alone.
        assertEquals(2, clark.n_order_on_return[0]);
        assertEquals(3, clark.c_order_on_return[0][0].item);
        assertEquals(1, clark.c_order_on_return[0][1].item);
        assertEquals(1, clark.n_order_on_return[1]);
        assertEquals(3, clark.c_order_on_return[1][0].item);
    }

    @Test
    public void orderOnReturnWithoutStoragePermissionChangesNothing() throws Exception {
        SetCancel screen = setCancel(CLARK);
        // Permission is denied only after SetCancel is open, so the order-on-return screen meets
        // the refusal. It finishes at once, and Clark's slot 1 order count stays 0.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.can1OrdonReturn).performClick();
        assertTrue(next(screen, OrderonReturn.class).isFinishing());
        assertEquals(0, fromFile(CLARK).n_order_on_return[0]);
    }

    /** A cancel from last week to next week, reset after the screen was turned while it asked. */
    @Test
    public void resetAfterTheScreenIsRecreatedRestoresTheWeekTheCancelRunsThrough() throws Exception {
        SetCancel screen = setCancel(ADAMS);
        screen.findViewById(R.id.can1button).performClick();
        MyCalendar calendar = next(screen, MyCalendar.class);
        // The extra argument moves the pick by weeks, from day 1 of last week to day 7 of next
        // week, so all of this week is cancelled, index 3 included.
        pickDay(calendar, 1, -1);
        pickDay(calendar, 7, 1);
        calendar.findViewById(R.id.Setcan).performClick();
        back(screen, calendar);
        screen.findViewById(R.id.canexit).performClick();
        back(list, screen);
        assertEquals(constants.cancelled(), app.Weekf[0].customer.week[1].items[0].quant[3]);

        contextMenu(ADAMS, 3);
        ActivityController<SetCancel> controller =
                Robolectric.buildActivity(SetCancel.class, shadowOf(list).peekNextStartedActivity()).setup();
        controller.get().findViewById(R.id.can1button).performClick();   // Reset Cancel 1 ?
        // The Yes result reaches only the new instance, so the reset must still know which slot it
        // was asked for.
        screen = controller.recreate().get();
        screen.onActivityResult(2, Activity.RESULT_OK, null);           // Yes
        t_customer adams = fromFile(ADAMS);
        assertFalse(adams.c_cancel_Data[1].cancel_set);
        // Index 3 is back to the standing 1, so the week this cancel runs through was restored.
        assertEquals(1, adams.week[1].items[0].quant[3]);
    }

    @Test
    public void calendarShowsMonthLengthsBlocksPastDaysAndKeepsPeriodsInOrder() throws Exception {
        SetCancel screen = setCancel(ADAMS);
        screen.findViewById(R.id.can1button).performClick();
        MyCalendar calendar = next(screen, MyCalendar.class);
        calendar.findViewById(R.id.Setcan).performClick();   // nothing picked: nothing to save
        assertFalse(calendar.isFinishing());

        calendar.mDay = 31;                                   // as if opened on the 31st
        while (calendar.mMonth != 1) calendar.findViewById(R.id.monthright).performClick();
        assertEquals(new java.util.GregorianCalendar(calendar.mYear, 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH),
                calendar.daysinmonth);

        // Steps left to the month before the saved one. The expression year * 12 + month compares
        // months across a year end: December 2026 gives 24312 + 11 = 24323, one below January
        // 2027's 24324.
        while (calendar.mYear * 12 + calendar.mMonth != calendar.save_Year * 12 + calendar.save_Month - 1)
            calendar.findViewById(R.id.monthleft).performClick();
        android.widget.Adapter days = calendar.g.getAdapter();
        // getCount is called before getView, as a grid would call them.
        days.getCount();
        View past = days.getView(calendar.daysinmonth + calendar.firstDay + 5, null, calendar.g);
        // A clickable edit2 is a cell that takes the click itself and cannot be picked.
        assertTrue(past.findViewById(R.id.edit2).isClickable());   // last month's days are past
        calendar.findViewById(R.id.monthright).performClick();
        calendar.findViewById(R.id.monthright).performClick();
        days = calendar.g.getAdapter();
        days.getCount();
        // The earlier view is passed for reuse, so the adapter must also make a recycled cell
        // pickable again.
        View later = days.getView(calendar.firstDay + 6, past, calendar.g);
        assertFalse(later.findViewById(R.id.edit2).isClickable()); // next month's 1st can be picked

        pickDay(calendar, 3);
        pickDay(calendar, 2);                                  // before the first date: now the first date
        pickDay(calendar, 4);
        calendar.findViewById(R.id.Setcan).performClick();
        // Picking 3, then 2, then 4 leaves 2 as the first date and 4 as the last.
        t_cancel_Data cancel = fromFile(ADAMS).c_cancel_Data[1];
        assertEquals(2, cancel.date[0].day);
        assertEquals(4, cancel.date[1].day);
    }

    /** The "RETURNED on" line of a cancel that ended this week leaves the cancel's end date as it is. */
    @Test
    public void returnedLineLeavesTheCancelsEndDate() {
        // Works on the file data with no screen. Clark is loaded into Weekf[0]'s customer, and his
        // slot 1 is given a period from day 1 to day 2 of the file's week, so it has ended this
        // week.
        startFront();
        DelList2.OpenFiles(null);
        app.Weekf[0].Read_Data(CLARK);
        t_cancel_Data cancel = app.Weekf[0].customer.c_cancel_Data[1];
        cancel.date[0].setvalues((byte) 1, (byte) app.get_filewk(), (byte) app.get_fileyr());
        cancel.date[1].setvalues((byte) 2, (byte) app.get_filewk(), (byte) app.get_fileyr());
        Order header = new Order();
        DelList2.set_cancel_lines(header, 5);
        String first = header.line[3];
        DelList2.set_cancel_lines(header, 5);
        assertTrue(first, first.startsWith("gRETURNED on"));
        assertEquals(first, header.line[3]);
        assertEquals(2, cancel.date[1].day);
    }
}
