package test2.milk.com.myapplication;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The delivery list as GetFlagSet starts it (all customers), and the context menu of a row. */
class DelListMenu {

    static DelList2 open(front screen) throws InterruptedException {
        DelList2.m_adapter = null;                 // cached across screens, as in one app process
        GlobalData.getInstance().from_delivery_list = true;
        GlobalData.getInstance().include = 0;
        GlobalData.getInstance().Flags = "";
        DelList2 list = Robolectric.buildActivity(DelList2.class,
                new Intent(screen, DelList2.class).putExtra("StartofWeek", false)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview1);
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            Thread.sleep(20);
        }
        return list;
    }

    /** DelList1, the older delivery list (no screen leads to it), started directly, with its list built. */
    static ActivityController<DelList1> openOld() throws InterruptedException {
        DelList1.m_adapter = null;
        ActivityController<DelList1> c = Robolectric.buildActivity(DelList1.class).setup();
        View progress = c.get().findViewById(R.id.determinateBar);
        for (int i = 0; i < 250 && progress.getVisibility() != View.GONE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return c;
    }

    /**
     * Long-presses the header row of customer `custno` and picks the entry whose title starts
     * with `title` (submenus too).
     */
    static void pick(DelList2 list, int custno, String title) {
        RecyclerView rows = list.findViewById(R.id.recyclerview1);
        int row = 0;
        while (GlobalData.getInstance().m_orders.get(row).Custno != custno) row++;
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        rows.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
        MenuItem item = find(menu, title);
        if (item == null) throw new AssertionError("no menu entry " + title);
        menu.performItemAction(item, 0);
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().trim().startsWith(title)) return item;
            if (item.hasSubMenu()) {
                MenuItem sub = find(item.getSubMenu(), title);
                if (sub != null) return sub;
            }
        }
        return null;
    }
}
