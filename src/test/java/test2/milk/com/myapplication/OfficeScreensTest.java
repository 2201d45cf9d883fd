package test2.milk.com.myapplication;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfficeScreensTest extends AppTestBase {

    /** Front -> Check for Changes lists the changes the week file in Milk/ carries. */
    @Test
    public void checkForChangesListsTheChangedItems() throws Exception {
        // The week file in Milk/ carries a change (Adams: 3 of his first item on Tuesday).
        front screen = startFront();
        Weekfile milk = new Weekfile(2);
        assertTrue(milk.Openfile(weekFile.getPath()));
        milk.Read_Data(WeekFileFixture.CUST_MIN);
        assertTrue(milk.customer.week[1].items[0].putQuant((short) 3, 2));
        milk.Closefile();

        tapEntry(screen, "Check for Changes");
        Check_for_changes changes = Robolectric.buildActivity(Check_for_changes.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        String listed = waitFor(changes.findViewById(R.id.textView1));
        assertTrue(listed, listed.startsWith("0 Adams - 1 High Street\n  This Week\n"));
        assertTrue(listed, listed.contains("Milk 1pt " + Calendar_utils.Week_Day(2) + " 3\n"));
        assertFalse(listed, listed.contains("Brown"));
    }

    /** Front -> Check Customer lists the current customer's record (the file's last), with no bad pointer. */
    @Test
    public void checkCustomerListsTheCurrentRecord() {
        front screen = startFront();
        app.custno = WeekFileFixture.CUST_MAX;
        tapEntry(screen, "Check Customer");
        CheckCustomerIntergrity check = Robolectric.buildActivity(CheckCustomerIntergrity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        String listed = ((TextView) check.findViewById(R.id.textView1)).getText().toString();
        assertTrue(listed, listed.startsWith("1  Davis\n2  4 High Street\n"));
        assertFalse(listed, listed.contains("BAD"));
    }

    /** Front -> Data Analysis shows every record of a long dump: 1100 logged changes of Adams. */
    @Test
    public void dataAnalysisShowsEveryRecordOfALongDump() throws Exception {
        front screen = startFront();
        byte[][] records = new byte[1100][];
        java.util.Arrays.fill(records, packed(WeekFileFixture.CUST_MIN, 2));
        String page = dataAnalysis(screen, records);
        assertEquals(1, page.split("<table>", -1).length - 1);
        assertEquals(1100, page.split("<b>", -1).length - 1);
        assertTrue(page.endsWith("</table></body></html>"));
    }

    /** A customer with no items this week, and an item added between two changes, are shown too. */
    @Test
    public void dataAnalysisShowsACustomerWithNoItemsAndAnAddedItem() throws Exception {
        front screen = startFront();
        String page = dataAnalysis(screen, packed(WeekFileFixture.CUST_MIN, 1), packed(WeekFileFixture.CUST_MIN, 2),
                packed(WeekFileFixture.CUST_MIN + 1, 0));
        assertEquals(2, page.split("<table>", -1).length - 1);
        assertTrue(page, page.contains("<td>Semi 1pt</td><td>-</td><td>-</td><td>2</td>"));
        assertTrue(page, page.contains("Brown - 2 High Street</th>") && page.endsWith("</table></body></html>"));
    }

    /** The customer as log_changes writes him, with only his first items of this week (none: no weeks). */
    byte[] packed(int custno, int items) {
        DelList2.OpenFiles(null);
        app.Weekf[0].Read_Data(custno);
        t_customer c = app.Weekf[0].customer;
        if (items == 0) c.week = new t_week_data[5];
        else c.week[1].setN_items(items);
        return c.pack_data(true, (short) custno);
    }

    /** Writes the records as the change log, each with its time, and returns the page Data Analysis shows. */
    String dataAnalysis(front screen, byte[]... records) throws Exception {
        File dump = new File(app.mysdcard + "/log/" + app.week_filename + ".dump");
        dump.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dump))) {
            for (byte[] record : records) {
                out.write(record);
                out.writeLong(System.currentTimeMillis());
            }
        }
        tapEntry(screen, "Data Analysis");
        Data_Analysis analysis = Robolectric.buildActivity(Data_Analysis.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 600 && shadowOf(analysis.webview).getLastLoadData() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return shadowOf(analysis.webview).getLastLoadData().data;
    }

    static String waitFor(TextView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return view.getText().toString();
    }
}
