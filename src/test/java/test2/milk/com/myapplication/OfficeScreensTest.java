package test2.milk.com.myapplication;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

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

    /** Options' data dumping on: changes are logged, front -> Data Analysis shows one table per change. */
    @Test
    public void dataAnalysisShowsEachLoggedChange() throws Exception {
        front screen = startFront();
        tapEntry(screen, "Options");
        Front_Options options = Robolectric.buildActivity(Front_Options.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        options.Enable_Data_Dump.performClick();
        assertTrue(app.datadumping);

        // Changes to Adams and Brown, made in the week file in Milk/ (no working copy yet).
        app.Weekf[0] = new Weekfile(0);
        assertTrue(app.Weekf[0].Openfile(weekFile.getPath()));
        for (int c = 0; c < 2; c++) {
            app.custno = WeekFileFixture.CUST_MIN + c;
            app.Weekf[0].Read_Data(app.custno);
            app.Weekf[0].customer.week[1].items[0].putQuant((short) (4 + c), 3);
            app.log_changes(true);
        }
        app.Weekf[0].Closefile();

        tapEntry(screen, "Data Analysis");
        Data_Analysis analysis = Robolectric.buildActivity(Data_Analysis.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        String page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(analysis.webview).getLastLoadData() == null ? null
                    : shadowOf(analysis.webview).getLastLoadData().data;
            if (page == null) Thread.sleep(100);
        }
        assertEquals(2, page.split("<table>", -1).length - 1);
        assertTrue(page, page.contains("Adams - 1 High Street</th>"));
        assertTrue(page, page.contains("Brown - 2 High Street</th>"));
        assertTrue(page, page.contains("<td>Milk 1pt</td><td>-</td><td>1</td><td>1</td><td bgcolor=\"lime\" >4</td>"));
        assertTrue(page, page.contains("<td>Semi 1pt</td><td>-</td><td>1</td><td>1</td><td bgcolor=\"lime\" >5</td>"));
    }

    static String waitFor(TextView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return view.getText().toString();
    }
}
