package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the week-edit and cancel screens as the delivery list does: front's Delivery List,
 * GetFlagSet's All, then a long press on a customer's header in DelList2 and a context-menu entry
 * (3 Cancel -> Period, 4 Edit Week).
 */
public abstract class WeekEditBase extends AppTestBase {
    protected DelList2 list;

    /** DelList2 for all customers: front -> Delivery List -> GetFlagSet -> All. */
    protected DelList2 deliveryList() throws Exception {
        front start = startFront();
        tapEntry(start, "Delivery List");
        GetFlagSet flags = next(start, GetFlagSet.class);
        flags.findViewById(R.id.flagall).performClick();
        list = next(flags, DelList2.class);
        for (int i = 0; i < 250 && DelList2.m_adapter == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);                         // the list is built on a background thread
        }
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** Long-presses customer custno's header and picks the context-menu entry with this id. */
    protected void contextMenu(int custno, int id) {
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        int pos = 0;
        while (app.m_orders.get(pos).Custno != custno || app.m_orders.get(pos).itemno != -1) pos++;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        holder.itemView.performLongClick();
        ((MenuItem.OnMenuItemClickListener) holder).onMenuItemClick(new RoboMenuItem(id));
    }

    /** Edit Week on customer custno, from a fresh delivery list. */
    protected WeekView editWeek(int custno) throws Exception {
        deliveryList();
        contextMenu(custno, 4);
        return next(list, WeekView.class);
    }

    /** The screen that from started last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Hands child's result back to from, which started it for a result. */
    protected void back(Activity from, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Answers Yes on the Additem_YesNo that from opened; returns its caption. */
    protected String yes(Activity from) {
        Additem_YesNo yesNo = next(from, Additem_YesNo.class);
        yesNo.findViewById(R.id.additem_yes).performClick();
        back(from, yesNo);
        return yesNo.getTitle().toString();
    }

    /** Types text into an entry screen (Value_Input_Activity, Real_Input) and presses Enter. */
    protected void enter(Activity from, Activity entry, String text) {
        ((TextView) entry.findViewById(R.id.EditText02)).setText(text);
        entry.findViewById(R.id.real_enter).performClick();
        back(from, entry);
    }

    /** Picks stock item line (as listed) in the Additem that from opened and confirms it. */
    protected void addItem(Activity from, int line) {
        Additem additem = next(from, Additem.class);
        ((ListView) additem.findViewById(R.id.list2)).performItemClick(null, line, line);
        yes(additem);
        back(from, additem);
    }

    /** A WeekView grid cell's text: row = item row, col 0 = label, 1..7 = days from the start day. */
    protected String cell(WeekView week, int row, int col) {
        GridView grid = week.findViewById(R.id.grid2);
        return ((TextView) grid.getAdapter().getView(row * 8 + col, null, grid)).getText().toString();
    }

    protected int rows(WeekView week) {
        return ((GridView) week.findViewById(R.id.grid2)).getAdapter().getCount() / 8;
    }

    protected void tapCell(WeekView week, int row, int col) {
        GridView grid = week.findViewById(R.id.grid2);
        grid.performItemClick(null, row * 8 + col, 0);
    }

    protected void longPressLabel(WeekView week, int row) {
        GridView grid = week.findViewById(R.id.grid2);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, row * 8, 0);
    }

    /** Picks day (1..7 of the file's week) in MyCalendar, moving to its month first. */
    protected void pickDay(MyCalendar calendar, int day) {
        pickDay(calendar, day, 0);
    }

    /** Picks day (1..7) of the week that is weeks after the file's week. */
    protected void pickDay(MyCalendar calendar, int day, int weeks) {
        t_day_week_year d = new t_day_week_year();
        d.setvalues((byte) day, (byte) (app.filewk + weeks), (byte) app.fileyr);
        int[] date = Calendar_utils.day_week_year_to_date(d);
        while (calendar.mYear * 12 + calendar.mMonth > date[0] * 12 + date[1])
            calendar.findViewById(R.id.monthleft).performClick();
        while (calendar.mYear * 12 + calendar.mMonth < date[0] * 12 + date[1])
            calendar.findViewById(R.id.monthright).performClick();
        calendar.g.measure(0, 0);
        calendar.g.layout(0, 0, 1000, 2000);
        int position = date[2] + calendar.firstDay + 5;
        calendar.g.performItemClick(null, position, position);
    }

    /** The customer custno as the week file now holds it. */
    protected t_customer fromFile(int custno) {
        app.Weekf[0].customer = new t_customer(app.Weekf[0], 0);
        app.Weekf[0].Read_Data(custno);
        return app.Weekf[0].customer;
    }

    /** Appends a record after the week file's last one and names it in root[slot]. */
    protected void appendRecord(int slot, WeekFileFixture.Buf body) throws Exception {
        byte[] old = java.nio.file.Files.readAllBytes(weekFile.toPath());
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(old).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int top = in.getInt(8), data = 400 + (top + 2) * 4;
        byte[] record = WeekFileFixture.record(body);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(old.length + 4 + record.length)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        out.put(old, 0, data - 4);                    // root, index up to the last record's end
        out.putInt(8, top + 1).putInt(slot * 4, top + 1);
        out.putInt(in.getInt(data - 8) + record.length).putInt(0);
        out.put(old, data, old.length - data).put(record);
        java.nio.file.Files.write(weekFile.toPath(), out.array());
    }
}
