/*
 * Checks the Cust Who Get Item path from start to finish. The delivery list's options menu starts
 * Additem in mode 4, and tapping an item asks a yes/no question. A Yes answer starts Cust_Who_Get,
 * whose text is compared with the expected lines for each customer. Extra stock items that share
 * the SEM mnemonic must not change the result.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustWhoGetTest extends DelListTestBase {

    /** Options menu Cust Who Get Item, pick the item at pos, Yes: the Cust_Who_Get text. */
    String whoGets(int pos) throws Exception {
        DelList2 del = openDelList();
        // A PopupMenu supplies a real Menu to fill, because the test calls onCreateOptionsMenu
        // itself.
        Menu menu = new PopupMenu(del, null).getMenu();
        del.onCreateOptionsMenu(menu);
        del.onOptionsItemSelected(menu.findItem(17));
        Intent pick = shadowOf(del).getNextStartedActivity();
        assertEquals(4, pick.getIntExtra("mode", 0));
        Additem additem = Robolectric.buildActivity(Additem.class, pick).setup().get();
        ListView items = additem.findViewById(R.id.list2);
        items.performItemClick(null, pos, pos);
        ShadowActivity.IntentForResult yesNo = shadowOf(additem).getNextStartedActivityForResult();
        // -1 is Activity.RESULT_OK, which stands for the Yes answer.
        shadowOf(additem).receiveResult(yesNo.intent, -1, null);
        Cust_Who_Get who = Robolectric.buildActivity(Cust_Who_Get.class, shadowOf(additem).getNextStartedActivity())
                .setup().get();
        TextView text = who.findViewById(R.id.textView1);
        // The text may be filled after setup returns, so the test waits until it is not empty.
        waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    /** Adams gets 2 Semi 1pt on Thursdays, Brown 1. */
    static final String SEMI = "Adams\r\n      2  Semi 1pt\r\nBrown\r\n      1  Semi 1pt\r\n";

    @Test
    public void listsTheCustomersWhoGetTheItemToday() throws Exception {
        assertEquals(SEMI, whoGets(1));
    }

    @Test
    public void findsTheCustomersOfAnItemWithTheSameMnemonic() throws Exception {
        // stock item 6, Semi 2pt, shares SEM with Semi 1pt (item 2); nobody gets it
        addToRecord(6, WeekFileFixture.record(WeekFileFixture.stock("Semi 2pt", "SEM", ' ', 0.90)));
        // Picking Semi 2pt at position 5 still gives the Semi 1pt customers, as the test name says
        // matching goes by mnemonic.
        assertEquals(SEMI, whoGets(5));
    }

    @Test
    public void findsTheCustomersWhenTenOtherItemsShareTheMnemonic() throws Exception {
        // Adds items 6 to 15, ten in all, each with mnemonic SEM.
        for (int n = 6; n <= 15; n++)             // nobody gets these
            addToRecord(n, WeekFileFixture.record(WeekFileFixture.stock("Semi " + n, "SEM", ' ', 0.90)));
        assertEquals(SEMI, whoGets(1));
    }
}
