package test2.milk.com.myapplication;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingListTest extends DelListTestBase {

    /** Starts the list as Android would and waits for its rows, after a run that kept the start day. */
    Loading_List loadingList(Intent i) throws InterruptedException {
        app.getSharedPreferences(app.get_PREF_FILE_NAME(), 0).edit().putInt("start_day", 1).commit();
        Loading_List list = Robolectric.buildActivity(Loading_List.class, i).setup().get();
        ListView rows = list.findViewById(R.id.Loadlist);
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    /** The rows as "name quantity" (cash rows "name weight"). */
    static List<String> rows(Loading_List list) {
        ListView view = list.findViewById(R.id.Loadlist);
        ListAdapter a = view.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, view);
            out.add(((TextView) row.findViewById(R.id.list1)).getText() + " "
                    + (((TextView) row.findViewById(R.id.list2)).getText() + "" + ((TextView) row.findViewById(R.id.list3)).getText()).trim());
        }
        return out;
    }

    static List<String> expect(Object... nameQty) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nameQty.length; i += 2) out.add(nameQty[i] + " " + nameQty[i + 1]);
        return out;
    }

    @Test
    public void remainingListsTodaysItemsFromTheTouchedCustomerOnAndPrintsThem() throws Exception {
        DelList2 del = openDelList();
        contextMenu(del, header(WeekFileFixture.CUST_MIN + 1), "Loading Lists", "Remaining");
        Intent i = shadowOf(del).getNextStartedActivity();
        assertEquals(THURSDAY + 1, i.getIntExtra("Dayno", 0));
        Loading_List list = loadingList(i);
        // Brown, Clark and Davis: Semi, Eggs and Milk, one each
        assertEquals(expect("1 Milk 1pt", 1, "2 Semi 1pt", 1, "3 Eggs 6", 1), rows(list));
        String out = print(list);                       // the title, a blank line, the items
        assertEquals(printed(1, "Milk 1pt", 1) + printed(2, "Semi 1pt", 1) + printed(3, "Eggs 6", 1),
                out.substring(out.indexOf("\r\n\r\n") + 4));
    }

    /** One item line of the printed list, as the 32-column printer takes it. */
    static String printed(int item, String name, int qty) {
        return String.format("%3d%23s%5d\r\n", item, " " + name, qty);
    }

    /** Taps Print to BT (offered on a phone with a device id) and returns what goes to BT_Sender. */
    String print(Loading_List list) {
        GlobalData.DeviceId = "356938035643809";
        Menu menu = new PopupMenu(list, null).getMenu();
        list.onPrepareOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(2));
        assertEquals(BT_Sender.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        return app.bt_output;
    }

    @Test
    public void betweenCustomersListsThePickedCustomers() throws Exception {
        DelList2 del = openDelList();
        contextMenu(del, header(WeekFileFixture.CUST_MIN), "Loading Lists", "Between Customers");
        SelLoadList pick = Robolectric.buildActivity(SelLoadList.class, shadowOf(del).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();                  // the spinners' selection listeners
        // the touched customer, and the next one
        assertEquals(1, pick.sp2.getSelectedItemPosition());
        pick.exit.performClick();
        Loading_List list = loadingList(shadowOf(pick).getNextStartedActivity());
        assertEquals(expect("1 Milk 1pt", 1, "2 Semi 1pt", 3), rows(list));
    }

    @Test
    public void frontListsThisWeekThenNextWeek() throws Exception {
        front screen = frontOnThursday();
        tapEntry(screen, "Loading List This Week");
        Loading_List list = loadingList(shadowOf(screen).getNextStartedActivity());
        assertEquals(expect("1 Milk 1pt", 12, "2 Semi 1pt", 12, "3 Eggs 6", 6), rows(list));
        // next week comes from the standing orders: Clark has cancelled it
        tapEntry(screen, "Loading List Next Week");
        list = loadingList(shadowOf(screen).getNextStartedActivity());
        assertEquals(expect("1 Milk 1pt", 12, "2 Semi 1pt", 12), rows(list));
    }

    @Test
    public void todaysListHasTheCashItemsByWeightAndPrintsThem() throws Exception {
        davisBuysPotatoesByWeightOnThursday();
        front screen = frontOnThursday();
        tapEntry(screen, "Loading List Today");
        Loading_List list = loadingList(shadowOf(screen).getNextStartedActivity());
        assertEquals(expect("1 Milk 1pt", 2, "2 Semi 1pt", 3, "3 Eggs 6", 1, "Potatoes", "1.50"), rows(list));
        assertTrue(print(list).endsWith(printed(3, "Eggs 6", 1) + "Potatoes                   1.50\r\n"));
    }

    /** Next week with a cycle item before Adams's milk in his standing order: due, only it goes; not due, his milk goes too. */
    @Test
    public void nextWeekDropsADueCycleItem() throws Exception {
        assertEquals(expect("1 Milk 1pt", 12, "2 Semi 1pt", 12), nextWeekWithCycleItem(0));
    }

    @Test
    public void nextWeekDropsACycleItemNotDueWithTheItemAfterIt() throws Exception {
        assertEquals(expect("1 Milk 1pt", 6, "2 Semi 1pt", 12), nextWeekWithCycleItem(2));
    }

    List<String> nextWeekWithCycleItem(int counter) throws Exception {
        WeekFileFixture.rewrite(weekFile, records -> {
            byte[] body = WeekFileFixture.customer(0).out.toByteArray();
            int p = 0;
            while (body[p] != 35 || body[p + 1] != 0 || body[p + 2] != 1) p++;   // week 0, item 1
            WeekFileFixture.Buf b = new WeekFileFixture.Buf();
            b.out.write(body, 0, p);
            WeekFileFixture.item(b, 0, constants.cycle_item(), new short[]{0, 0, 0, (short) counter, 0, 0, 0});
            b.out.write(body, p, body.length - p);
            records.set(WeekFileFixture.CUST_MIN - 1, WeekFileFixture.record(b));
        });
        front screen = frontOnThursday();
        tapEntry(screen, "Loading List Next Week");
        return rows(loadingList(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void aTypeListShowsAndPrintsItsTypeLinesAlsoWhenTheScreenIsMadeAgain() throws Exception {
        WeekEditBase file = new WeekEditBase() { };
        file.weekFile = weekFile;
        file.appendRecord(25, WeekViewTest.typeTree());   // Milk: Milk 1pt, Semi 1pt
        front screen = frontOnThursday();
        tapEntry(screen, "Loading List Today");
        Intent i = shadowOf(screen).getNextStartedActivity();
        Loading_List list = loadingList(i);
        assertEquals(expect("Milk", "", "\t1 Milk 1pt", 2, "\t2 Semi 1pt", 3), rows(list));
        String out = print(list);
        assertEquals("Milk \t1 Milk 1pt    2\r\n\t2 Semi 1pt    3\r\n", out.substring(out.indexOf("\r\n\r\n") + 4));
        list = loadingList(i);                          // a rotation: the rows are kept
        assertEquals(expect("Milk", "", "\t1 Milk 1pt", 2, "\t2 Semi 1pt", 3), rows(list));
    }

    /** Davis's cash item (Potatoes, 1.50 kg entered) is charged on Thursdays and has a price per kg. */
    void davisBuysPotatoesByWeightOnThursday() throws IOException {
        byte[] f = Files.readAllBytes(weekFile.toPath());
        int p = f.length - 3;
        while (f[p] != 36 || f[p + 1] != 0 || f[p + 2] != 4) p--;  // Davis: tag 36, item 4, price, quantities 4-6
        f[p + 16] = THURSDAY;
        Files.write(weekFile.toPath(), f);
        addToRecord(WeekFileFixture.CUST_MAX, ByteBuffer.allocate(13).put((byte) 119).put((byte) 10).put((byte) 0)
                .putShort((short) 4).putDouble(3.00).array()); // tag 119: item 4 at 3.00 a kg
    }
}
