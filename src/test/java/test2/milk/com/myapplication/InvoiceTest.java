/*
 * Checks two-week invoices. A copy of the week file is placed in the history folder as last week's
 * file, and DelList2's 2 Weeks entry starts ScrollPage with wks set to 2. Its text must hold an
 * invoice covering both weeks. The scroll button then sends it to a paired Bluetooth printer,
 * whose output BtPrinter captures.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvoiceTest extends AppTestBase {

    /** Last week's file in Milk_History, named wk<yyyy><ww> for the week seven days ago. */
    private void lastWeekInHistory() throws Exception {
        // Going seven days back lands in the previous week; Calendar's months are zero-based and
        // are passed on exactly as Calendar gives them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        t_day_week_year w = Calendar_utils.date_to_day_week_year(
                new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
        // The name is wk, a four-digit year (2000 plus w.year) and a zero-padded two-digit week,
        // so week 7 gives 07. The folder name is appended straight to app.mysdcard with no
        // separator added.
        File history = new File(app.mysdcard + "Milk_History", String.format("wk%04d%02d", 2000 + w.year, w.week));
        history.getParentFile().mkdirs();
        Files.copy(weekFile.toPath(), history.toPath());
    }

    /**
     * DelList2's Print Invoice -> 2 Weeks -> ScrollPage shows this week's and last week's invoice
     * and prints it on the Zebra through BT_Sender.
     */
    @Test
    public void twoWeekInvoiceIsShownAndPrinted() throws Exception {
        BtPrinter.pairAndChoose(1);
        GlobalData.no_invoice_files = 1;
        front screen = startFront();
        lastWeekInHistory();
        DelList2 list = DelListMenu.open(screen);
        DelListMenu.pick(list, WeekFileFixture.CUST_MIN, "2 Weeks");

        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("wks", 0));
        ScrollPage page = Robolectric.buildActivity(ScrollPage.class, i).setup().get();
        TextView text = page.findViewById(R.id.textView1);
        // The text fills in later, so this waits up to 200 rounds of 20 ms, about four seconds,
        // idling the main looper each round.
        for (int n = 0; n < 200 && text.getText().length() == 0; n++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String invoice = text.getText().toString();
        assertTrue(invoice, invoice.startsWith("! 0 200 200 "));
        assertTrue(invoice, invoice.contains("I N V O I C E\r\nENDML\r\n"));
        assertTrue(invoice, invoice.contains("Adams\r\n"));
        // split's piece count minus one counts the occurrences: two week headings give three
        // pieces, so 3 - 1 = 2.
        assertEquals(invoice, 2, invoice.split("Week Ending ").length - 1);
        assertEquals(invoice, 2, invoice.split("Milk 1pt").length - 1);   // one line a week

        page.findViewById(R.id.scrollButton).performClick();
        String printed = BtPrinter.print(shadowOf(page).getNextStartedActivity());
        // The printed output must start with the shown invoice text and end with the closing print
        // commands.
        assertTrue(printed, printed.startsWith(invoice));
        assertTrue(printed, printed.endsWith("ENDML\nPRINT\n \n"));
    }
}
