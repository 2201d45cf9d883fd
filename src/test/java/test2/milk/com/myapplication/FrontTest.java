package test2.milk.com.myapplication;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FrontTest extends AppTestBase {

    @Test
    public void startsOnTheWeekFileAndReadsItsCustomers() {
        front screen = startFront();
        TextView status = screen.findViewById(R.id.front_status);
        assertEquals("Got file " + weekFile.getName(), status.getText().toString());
        ListView entries = screen.findViewById(R.id.front_entries);
        assertEquals(front.ENTRIES.length, entries.getAdapter().getCount());
        assertEquals("Delivery List", entries.getAdapter().getItem(0));

        DelList2.OpenFiles(null);
        assertTrue(app.fileopen);
        assertTrue(app.Weekf[0].Read_Data(WeekFileFixture.CUST_MIN));
        assertEquals("Adams", app.Weekf[0].customer.getname1());
        assertEquals(1, app.Weekf[0].customer.week[1].items[0].itemno);
        assertEquals(1, app.Weekf[0].customer.week[1].items[0].quant[1]);
        assertEquals("Milk 1pt", app.Weekf[0].stock[0].itm);
        assertEquals(1, t_round.start_day);
    }
}
