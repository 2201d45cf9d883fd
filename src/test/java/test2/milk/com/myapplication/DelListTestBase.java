package test2.milk.com.myapplication;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Opens the delivery list as the app does and works its context menu. */
public abstract class DelListTestBase extends AppTestBase {

    static final int THURSDAY = 4;

    /** front, on a Thursday of this week: the lists are for today. */
    front frontOnThursday() {
        front f = startFront();
        app.GetYwd_date().day = THURSDAY + 1;
        app.daypos = THURSDAY;
        return f;
    }

    /** The list's adapter is a static: each test starts, and leaves, without one. */
    @Before
    @After
    public void dropTheList() {
        DelList2.m_adapter = null;
    }

    /** front -> Delivery List -> GetFlagSet -> All -> DelList2, with its list built. */
    DelList2 openDelList() throws Exception {
        front screen = frontOnThursday();
        tapEntry(screen, "Delivery List");
        GetFlagSet set = Robolectric.buildActivity(GetFlagSet.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
        set.findViewById(R.id.flagall).performClick();
        Intent start = shadowOf(set).getNextStartedActivity();
        DelList2 list = Robolectric.buildActivity(DelList2.class, start).setup().get();
        waitFor(() -> DelList2.m_adapter != null);
        return list;
    }

    /** Runs the main looper until done holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The list position of a customer's header. */
    int header(int custno) {
        for (int i = 0; i < app.m_orders.size(); i++)
            if (app.m_orders.get(i).Custno == custno && app.m_orders.get(i).itemno == -1) return i;
        throw new AssertionError("no header for " + custno);
    }

    /** Long-presses the row at pos and taps the context menu entries with these titles. */
    static void contextMenu(DelList2 list, int pos, String... titles) {
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        rv.findViewHolderForAdapterPosition(pos).itemView.performLongClick();
        for (String title : titles) {
            ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
            int i = 0;
            while (!((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString().trim().equals(title)) i++;
            entries.performItemClick(null, i, i);
        }
    }

    /** Adds to record n of the week file: the whole record in an empty slot, else tags at its end. */
    void addToRecord(int n, byte[] add) throws IOException {
        byte[] f = Files.readAllBytes(weekFile.toPath());
        ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        int data = 400 + (WeekFileFixture.CUST_MAX + 2) * 4;
        int start = data + b.getInt(396 + 4 * n), end = data + b.getInt(400 + 4 * n);
        if (end > start) {                              // before the spare byte, counted in the size
            b.putShort(start + 1, (short) (b.getShort(start + 1) + add.length));
            end--;
        }
        for (int k = n; k <= WeekFileFixture.CUST_MAX; k++) b.putInt(400 + 4 * k, b.getInt(400 + 4 * k) + add.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(f, 0, end);
        out.write(add);
        out.write(f, end, f.length - end);
        Files.write(weekFile.toPath(), out.toByteArray());
    }
}
