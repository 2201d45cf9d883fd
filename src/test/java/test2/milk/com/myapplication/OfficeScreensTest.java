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
        DelList2.OpenFiles(null);
        app.Weekf[0].Read_Data(WeekFileFixture.CUST_MIN);
        byte[] record = app.Weekf[0].customer.pack_data(true, (short) WeekFileFixture.CUST_MIN);
        File dump = new File(app.mysdcard + "/log/" + app.week_filename + ".dump");
        dump.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dump))) {
            for (int i = 0; i < 1100; i++) {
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
        String page = shadowOf(analysis.webview).getLastLoadData().data;
        assertEquals(1, page.split("<table>", -1).length - 1);
        assertEquals(1100, page.split("<b>", -1).length - 1);
        assertTrue(page.endsWith("</table></body></html>"));
    }

    static String waitFor(TextView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return view.getText().toString();
    }
}
