/*
 * Starts the front screen on the seeded week file, then opens the files through DelList2.OpenFiles
 * and reads customer records by number, checking the parsed fields. The second test first rewrites
 * one record through WeekFileFixture. The reader must then step over a password, hidden categories
 * and an item past the stock, and still land on the pay date that follows them.
 */
package test2.milk.com.myapplication;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FrontTest extends AppTestBase {

    @Test
    public void startsOnTheWeekFileAndReadsItsCustomers() {
        front screen = startFront();
        TextView status = screen.findViewById(R.id.front_status);
        assertEquals("Got file " + weekFile.getName(), status.getText().toString());
        ListView entries = screen.findViewById(R.id.front_entries);
        // The list must show exactly the front.ENTRIES array, with "Delivery List" first.
        assertEquals(front.ENTRIES.length, entries.getAdapter().getCount());
        assertEquals("Delivery List", entries.getAdapter().getItem(0));

        // OpenFiles runs before any Read_Data call; app.fileopen must then be set and app.Weekf[0]
        // able to read records.
        DelList2.OpenFiles(null);
        assertTrue(app.fileopen);
        assertTrue(app.Weekf[0].Read_Data(WeekFileFixture.CUST_MIN));
        assertEquals("Adams", app.Weekf[0].customer.getname1());
        // In week[1], item slot 0 must hold item number 1 with quantity 1 at index 1.
        assertEquals(1, app.Weekf[0].customer.week[1].items[0].itemno);
        assertEquals(1, app.Weekf[0].customer.week[1].items[0].quant[1]);
        assertEquals("Milk 1pt", app.Weekf[0].stock[0].itm);
        assertEquals(1, t_round.start_day);
    }

    /** Brown's record with a password, hidden categories and an item past the stock, then his pay date. */
    @Test
    public void readsPasswordHiddenCategoriesAndAnUnknownItemInStep() throws Exception {
        WeekFileFixture.rewrite(weekFile, records -> {
            WeekFileFixture.Buf b = WeekFileFixture.customer(1);
            b.str(91, "secret");
            b.b(108);
            b.beShort(2);
            b.beShort(3);
            b.beShort(4);
            WeekFileFixture.item(b, 1, (short) 600, new short[]{0, 1, 1, 1, 1, 1, 1});
            b.b(97);
            b.leShort(17000);
            // The record at list index CUST_MIN is the one Read_Data(CUST_MIN + 1) reads below.
            records.set(WeekFileFixture.CUST_MIN, WeekFileFixture.record(b));
        });
        startFront();
        DelList2.OpenFiles(null);
        assertTrue(app.Weekf[0].Read_Data(WeekFileFixture.CUST_MIN + 1));
        t_customer brown = app.Weekf[0].customer;
        assertEquals("secret", brown.c_password);
        assertFalse(brown.week[1].items[1].valid_item);
        // The pay date is read last, so a correct value shows every field before it was consumed
        // at its full length; db_error_severity 0 shows the unknown item raised no error.
        assertEquals(17000, brown.c_paydate);
        assertEquals(0, app.db_error_severity);
    }
}

