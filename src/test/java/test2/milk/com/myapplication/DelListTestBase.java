package test2.milk.com.myapplication;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Opens the delivery list as the app does and works its context menu. */
public abstract class DelListTestBase extends AppTestBase {

    /** Today's day of the round (0 = Sunday, the fixture's start day). */
    int today() {
        return app.GetYwd_date().day - 1;
    }

    /** Today's quantity of a fixture order of 1 a day Mon-Sat, and of Adams's extra Semi. */
    int daily() {
        return today() > 0 ? 1 : 0;
    }

    int adamsSemi() {
        return new int[]{0, 0, 2, 0, 2, 0, 2}[today()];
    }

    /** front -> Delivery List -> GetFlagSet -> All -> DelList2, with its list built. */
    DelList2 openDelList() throws Exception {
        // The fixture leaves the order-list range (root[11], root[12]) at 0, which GetFlagSet
        // reads as list 0; a real file names its list records there: here an empty slot, no lists.
        try (RandomAccessFile f = new RandomAccessFile(weekFile, "rw")) {
            f.seek(44);
            f.write(new byte[]{10, 0, 0, 0, 10, 0, 0, 0});
        }
        DelList2.m_adapter = null;                      // a static: the list of an earlier test
        front screen = startFront();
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
