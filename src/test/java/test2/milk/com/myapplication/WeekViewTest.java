/*
 * Drives the week editor the way a user reaches it, through the delivery list's Edit Week entry on
 * a customer's header, using the fixture's customers Adams, Brown, Clark and Davis. Each test
 * moves through the screens with WeekEditBase's helpers, where grid cell (row, col) sits at
 * adapter position row * 8 + col and col is the day index plus one. Assertions read both the shown
 * grid and the customer in app.Weekf[0] or as re-read from the week file. Tests that patch the
 * file's bytes do so before editWeek opens the screens.
 */
package test2.milk.com.myapplication;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Week editing: DelList2's Edit Week opens WeekView on the long-pressed customer. */
public class WeekViewTest extends WeekEditBase {
    /**
     * Record numbers of the fixture's customers: Adams 508, Brown 509, Davis 511; Clark, at 510,
     * is reached only by moving through the list.
     */
    static final int ADAMS = WeekFileFixture.CUST_MIN, BROWN = ADAMS + 1, DAVIS = ADAMS + 3;

    /**
     * Spinner entry 0 is the standing order, and entries 2, 3 and 4 are cancel slots 1, 2 and 3.
     * Idling the main looper lets the posted selection callback run before the grid is read.
     */
    void select(WeekView week, int entry) {
        ((Spinner) week.findViewById(R.id.Spinner01)).setSelection(entry);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheWeekSwitchesWeeksMakesAltWeekCopiesStandingOrderAndMoves() throws Exception {
        WeekView week = editWeek(ADAMS);
        assertFalse(week.isFinishing());
        GridView header = week.findViewById(R.id.title2);
        // Position 1 is Sunday because the fixture's round record sets the start day to Sunday.
        assertEquals("Sun", ((TextView) header.getAdapter().getView(1, null, header)).getText());
        assertEquals("Sat", ((TextView) header.getAdapter().getView(7, null, header)).getText());
        assertEquals(" Adams - 1 High Street", week.getTitle());
        // Adams's first item is c % 3 + 1 = 1, Milk 1pt, with 1 on Monday, index 1, at column 2.
        // His second item, Semi 1pt, has 2 on Tuesday, index 2, at column 3.
        assertEquals("MLK", cell(week, 0, 0));
        assertEquals("1", cell(week, 0, 2));
        assertEquals("2", cell(week, 1, 3));

        // Standing Order: add Eggs to it, then Copy SO to This Week brings them into this week.
        select(week, 0);
        week.findViewById(R.id.Additem).performClick();
        addItem(week, 2);
        assertEquals("EGG", cell(week, 2, 0));
        // Menu item 1 copies the standing order into this week, leaving WeekView.ft at 1 and three
        // rows, Eggs included.
        week.onContextItemSelected(new RoboMenuItem(1));
        assertEquals(1, WeekView.ft);
        assertEquals(3, rows(week));
        assertEquals("EGG", cell(week, 2, 0));

        // A Blank cancel slot becomes an alternate-week order copied from the standing order.
        select(week, 3);
        // Entry 3 is cancel slot 2, which was Blank. Choosing it turns it into alternate week 1,
        // built from the three-row standing order.
        assertTrue(((Spinner) week.findViewById(R.id.Spinner01)).getSelectedItem().toString().startsWith("Alt Order Wk"));
        assertEquals(1, app.Weekf[0].customer.c_cancel_Data[2].altwkno);
        assertEquals(3, rows(week));

        week.findViewById(R.id.Down).performClick();
        assertEquals(BROWN, app.custno);
        assertEquals(" Brown - 2 High Street", week.getTitle());
        assertEquals("SEM", cell(week, 0, 0));
        // Up reloads Adams, so the slot number checked next has survived the move to Brown and
        // back.
        week.findViewById(R.id.up).performClick();
        assertEquals(ADAMS, app.custno);
        assertEquals(1, app.Weekf[0].customer.c_cancel_Data[2].altwkno);     // read back from the file
    }

    @Test
    public void tappedCellTakesQuantityOrCashValueAndTappedDayIsCancelled() throws Exception {
        // Davis's first item is c % 3 + 1 = 1, Milk 1pt, in row 0. His cash item Potatoes is in
        // row 1.
        WeekView week = editWeek(DAVIS);
        tapCell(week, 0, 2);
        Value_Input_Activity input = next(week, Value_Input_Activity.class);
        assertEquals("Milk 1pt", input.getTitle());
        enter(week, input, "3");
        assertEquals("3", cell(week, 0, 2));

        tapCell(week, 1, 4);                          // Potatoes' cash day moves to Wed: Fri is not changed
        assertFalse(app.Weekf[0].customer.week[1].items[1].changed(5));
        tapCell(week, 1, 6);                          // and back
        tapCell(week, 1, 6);                          // Potatoes, cash item, on its cash day (Fri)
        Real_Input cash = next(week, Real_Input.class);
        assertEquals("Potatoes", cash.getTitle());
        // The value entry starts from the cash item's stored price of 1.50.
        assertEquals("1.50", ((TextView) cash.findViewById(R.id.EditText02)).getText().toString());
        enter(week, cash, "2.40");
        assertEquals("2.40", cell(week, 1, 6));

        ((GridView) week.findViewById(R.id.title2)).performItemClick(null, 3, 3);
        // Header position 3 is Tuesday, day index 2, so that day is cancelled in every row.
        assertEquals("Cancel all Items on Tue?", yes(week));
        assertEquals("Can", cell(week, 0, 3));

        // Re-reading Davis shows that the Monday quantity of 3, the cancelled Tuesday and the 2.40
        // price all reached the file.
        t_customer davis = fromFile(DAVIS);
        assertEquals(3, davis.week[1].items[0].quant[1]);
        assertEquals(constants.cancelled(), davis.week[1].items[0].quant[2]);
        assertEquals(2.40, davis.week[1].items[1].price, 0.001);
    }

    @Test
    public void additemAddsAndChangeItemDeletesChangesAndChangesFromToday() throws Exception {
        WeekView week = editWeek(BROWN);
        week.findViewById(R.id.Additem).performClick();
        // Brown starts with one row, Semi 1pt, because his item is c % 3 + 1 = 2.
        addItem(week, 2);                             // the flat stock list: 3   Eggs 6
        assertEquals(2, rows(week));
        assertEquals("EGG", cell(week, 1, 0));

        longPressLabel(week, 1);
        Change_Item change = next(week, Change_Item.class);
        assertEquals("Change Item", change.getTitle());
        change.findViewById(R.id.changeitem_chg).performClick();
        addItem(change, 0);                           // to 1   Milk 1pt
        back(week, change);
        assertEquals("MLK", cell(week, 1, 0));
        tapCell(week, 1, 0);                          // the item's line shows its price
        // The selection line shows the stock number, the name and PRICES[0] with three decimals.
        assertEquals("1 - Milk 1pt    0.800", ((TextView) week.findViewById(R.id.selection)).getText().toString());

        longPressLabel(week, 1);
        change = next(week, Change_Item.class);
        change.findViewById(R.id.changeitem_del).performClick();
        assertEquals("DELETE Milk 1pt ??", yes(change));
        back(week, change);
        assertEquals(1, rows(week));

        // Semi 1pt becomes Eggs from today; a Semi row keeps the days before today.
        longPressLabel(week, 0);
        // Change from Today splits the item at today's day index, so the Semi row keeps the
        // earlier days.
        change = next(week, Change_Item.class);
        change.findViewById(R.id.changeitem_chgfromtoday).performClick();
        addItem(change, 2);
        back(week, change);
        // GetYwd_date().day counts from 1, so subtracting one gives the day index. For a day of 4,
        // today is 3: Eggs shows 1 at indexes 3 to 6, and Semi shows 1 at indexes 1 and 2.
        int today = app.GetYwd_date().day - 1;
        assertEquals(2, rows(week));
        assertEquals("EGG", cell(week, 0, 0));
        assertEquals("SEM", cell(week, 1, 0));
        for (int day = 1; day < 7; day++) {
            assertEquals(day >= today ? "1" : "-", cell(week, 0, day + 1));
            assertEquals(day < today ? "1" : "-", cell(week, 1, day + 1));
        }
    }

    @Test
    public void additemOpensTheTypeTreeAndAddsFromIt() throws Exception {
        // A type tree named in root slot 25 makes Additem list types instead of the flat stock
        // list.
        appendRecord(25, typeTree());
        WeekView week = editWeek(BROWN);
        week.findViewById(R.id.Additem).performClick();
        Additem additem = next(week, Additem.class);
        android.widget.ListView items = additem.findViewById(R.id.list2);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("[+] Milk", line(items, 0));
        // Tapping the collapsed Milk line expands it in place, adding its two item lines.
        items.performItemClick(null, 0, 0);
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("[-] Milk", line(items, 0));
        assertEquals("\t1 Milk 1pt", line(items, 1));
        items.performItemClick(null, 1, 1);
        assertEquals("Add \t1 Milk 1pt ??", yes(additem));
        back(week, additem);
        assertEquals(2, rows(week));
        assertEquals("MLK", cell(week, 1, 0));
    }

    /** A type/subtype record (tag 123: lines of tabs, open, item, link, text): Milk with two items. */
    static WeekFileFixture.Buf typeTree() {
        // The count and the item fields are big-endian shorts, and -1 is written as 0xFFFF. The
        // Milk line is at depth 0, and its two item lines, for stock 1 and 2, are each one tab
        // deep.
        WeekFileFixture.Buf tree = new WeekFileFixture.Buf();
        tree.b(123);
        tree.beShort(3);
        tree.b(0); tree.b(0); tree.beShort(0); tree.beShort(-1); tree.count("Milk");
        tree.b(1); tree.b(0); tree.beShort(1); tree.beShort(0); tree.count("1 Milk 1pt");
        tree.b(1); tree.b(0); tree.beShort(2); tree.beShort(0); tree.count("2 Semi 1pt");
        return tree;
    }

    String line(android.widget.ListView items, int position) {
        // Reads the text view inside the adapter's row view for that position.
        return ((TextView) items.getAdapter().getView(position, null, items).findViewById(R.id.additemxx)).getText().toString();
    }

    @Test
    public void altWeekNumbersCountEveryCancelSlot() throws Exception {
        WeekView week = editWeek(ADAMS);
        // Slot numbers follow the order in which slots become alternate weeks, not the slot index:
        // slot 3 gets 1, slot 2 gets 2, and slot 1 gets 3.
        select(week, 4);                              // Blank slot 3 -> alternate week 1
        select(week, 3);                              // Blank slot 2 -> the next alternate week
        assertEquals(1, app.Weekf[0].customer.c_cancel_Data[3].altwkno);
        assertEquals(2, app.Weekf[0].customer.c_cancel_Data[2].altwkno);
        select(week, 2);                              // Blank slot 1 -> neither 1 nor 2
        assertEquals(3, app.Weekf[0].customer.c_cancel_Data[1].altwkno);
    }

    @Test
    public void cycleItemRowIsNamedWhenTouched() throws Exception {
        byte[] file = java.nio.file.Files.readAllBytes(weekFile.toPath());
        int at = 0;                                   // Adams's standing order: Semi 1pt -> a cycle item
        while (!(file[at] == 35 && file[at + 2] == 2 && file[at + 8] == 2)) at++;
        // Both bytes of the big-endian item number are replaced, turning the row into the cycle
        // item.
        file[at + 1] = 0x03;
        file[at + 2] = (byte) 0xE9;
        java.nio.file.Files.write(weekFile.toPath(), file);
        WeekView week = editWeek(ADAMS);
        select(week, 0);
        assertEquals("Cycl", cell(week, 1, 0));
        tapCell(week, 1, 0);
        assertEquals("Cycl", ((TextView) week.findViewById(R.id.selection)).getText().toString());
        ((TextView) week.findViewById(R.id.selection)).setText("");
        // The selection is cleared first, so the Cycl seen next must have been set by the long
        // press itself.
        longPressLabel(week, 1);
        assertEquals("Cycl", ((TextView) week.findViewById(R.id.selection)).getText().toString());
        assertEquals("Cycl", ((TextView) next(week, Change_Item.class).findViewById(R.id.changeitem_type)).getText().toString());
        tapCell(week, 1, 4);                          // its counter
        assertEquals("Cycl", next(week, Value_Input_Activity.class).getTitle().toString());
    }

    @Test
    public void cashItemOfTheStandingOrderTakesItsValue() throws Exception {
        WeekView week = editWeek(ADAMS);
        select(week, 0);
        week.findViewById(R.id.Additem).performClick();
        addItem(week, 3);                             // 4   Potatoes, a cash item This Week lacks
        assertEquals("POT", cell(week, 2, 0));
        tapCell(week, 2, 1);                          // on its cash day
        Real_Input cash = next(week, Real_Input.class);
        assertEquals("Cash Value", cash.getIntent().getAction());
        enter(week, cash, "2.40");
        assertEquals("2.40", cell(week, 2, 1));
    }

    @Test
    public void upAndDownStayOnTheFirstAndLastCustomer() throws Exception {
        appendRecord(25, typeTree());                 // a record after the last customer
        WeekView week = editWeek(DAVIS);
        week.findViewById(R.id.Down).performClick();
        assertEquals(DAVIS, app.custno);
        assertEquals(" Davis - 4 High Street", week.getTitle());
        assertEquals(7, app.lasttouched);
        // Three presses are enough to go from 511 to 508. The fourth checks that Up stops at
        // Adams.
        for (int i = 0; i < 4; i++) week.findViewById(R.id.up).performClick();
        assertEquals(ADAMS, app.custno);
        assertEquals(" Adams - 1 High Street", week.getTitle());
        assertEquals(0, app.lasttouched);
    }

    @Test
    public void listLinesOfTheLastCustomerAreRewrittenAtTheListsEnd() throws Exception {
        // Adams starts a run (c_flags oddbits bit 0), so the list has no closing totals row and
        // ends with Davis's rows.
        byte[] file = java.nio.file.Files.readAllBytes(weekFile.toPath());
        int at = 0;
        while (!(file[at] == 3 && file[at + 1] == ' ' && file[at + 2] == ' ' && file[at + 3] == '1')) at++;
        // The byte at + 5 is c_flags oddbits. The search stops at the first customer with this
        // flag pattern, which is Adams, whose record comes first.
        file[at + 5] = 1;
        java.nio.file.Files.write(weekFile.toPath(), file);
        WeekView week = editWeek(DAVIS);
        assertEquals(DAVIS, app.m_orders.get(app.m_orders.size() - 1).Custno);

        tapCell(week, 1, 6);                          // Potatoes' cash value
        enter(week, next(week, Real_Input.class), "2.40");
        assertEquals("2.40", cell(week, 1, 6));
        int today = app.GetYwd_date().day;
        ((GridView) week.findViewById(R.id.title2)).performItemClick(null, today, today);
        yes(week);
        for (Order row : app.m_orders)
            if (row.Custno == DAVIS && row.itemno == 0) assertEquals("\tCan\t\tMilk 1pt", row.line[0]);
    }

    @Test
    public void cancelledDayRewritesTheTouchedFirstItemsLine() throws Exception {
        deliveryList();
        contextMenu(DAVIS, 4);                        // Davis's header selected
        // This consumes the WeekView start, so the next peek finds the quantity entry that the
        // item row opens.
        shadowOf(list).getNextStartedActivityForResult();
        // lasttouched holds Davis's header row, so the row after it is his first item.
        int first = app.lasttouched + 1;
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        RecyclerView.ViewHolder item = DelList2.m_adapter.createViewHolder(rv, DelList2.m_adapter.getItemViewType(first));
        DelList2.m_adapter.bindViewHolder(item, first);
        item.itemView.findViewById(R.id.vh_itemline).performClick();
        enter(list, next(list, Value_Input_Activity.class), "3");     // his first item's quantity
        contextMenu(DAVIS, 4);
        // Entering the quantity moved lasttouched from the header to that item row, and opening
        // the week editor again keeps it there.
        assertEquals(first, app.lasttouched);
        WeekView week = next(list, WeekView.class);
        int today = app.GetYwd_date().day;
        ((GridView) week.findViewById(R.id.title2)).performItemClick(null, today, today);
        yes(week);
        assertEquals("\tCan\t\tMilk 1pt", app.m_orders.get(first).line[0]);
    }
}
