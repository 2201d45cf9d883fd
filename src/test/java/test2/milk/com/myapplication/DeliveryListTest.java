/*
 * Walks the delivery list end to end. front's Delivery List entry starts GetFlagSet, whose buttons
 * pick flags or a list and start DelList2 for a result. DelList2 fills the shared app.m_orders and
 * the static DelList2.m_adapter on a background thread. Tests set the day to Friday, open the list
 * through startList, then act on rows through helpers that bind fresh view holders, tap item lines
 * or hand an entry screen's result back with receiveResult. The adapter, m_orders and the
 * week-file handles are statics, so freshProcess clears them and some tests null them again to act
 * out a restart. The last tests drive DelList1 through DelListMenu.openOld.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery list: front -> GetFlagSet -> DelList2, on a Friday (Davis's cash day). */
public class DeliveryListTest extends AppTestBase {
    /**
     * Zero-based weekday index; the date's day field takes FRIDAY + 1.
     */
    static final int FRIDAY = 5;
    /**
     * ADAMS is the fixture's lowest customer number and CLARK is two past it, with Brown between
     * them.
     */
    static final int ADAMS = WeekFileFixture.CUST_MIN, CLARK = ADAMS + 2;
    /**
     * Kept so that startList can read what GetFlagSet started, and so that later tests can
     * recreate or restart the list.
     */
    GetFlagSet flagSet;
    DelList2 list;
    ActivityController<DelList2> listController;

    @Before
    public void freshProcess() {
        DelList2.m_adapter = null;      // statics that a new process starts without
        // lasttouched 0 makes menus that read it start from Adams.
        GlobalData.lasttouched = 0;
    }

    front frontOnFriday() {
        front f = startFront();
        app.GetYwd_date().day = FRIDAY + 1;     // the list is for today: make it Friday
        // daypos takes FRIDAY itself, one less than the day field set above.
        app.daypos = FRIDAY;
        return f;
    }

    GetFlagSet openFlagSet(front f) {
        tapEntry(f, "Delivery List");
        // The field is assigned as well as returned, because startList reads GetFlagSet's next
        // started activity from it.
        return flagSet = Robolectric.buildActivity(GetFlagSet.class, shadowOf(f).getNextStartedActivity()).setup().get();
    }

    DelList2 openList(front f) throws InterruptedException {
        openFlagSet(f).findViewById(R.id.flagall).performClick();
        return startList();
    }

    DelList2 startList() throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(flagSet).getNextStartedActivityForResult();
        // GetFlagSet must start DelList2 for a result with request code 0.
        assertEquals(0, started.requestCode);
        listController = Robolectric.buildActivity(DelList2.class, started.intent);
        list = listController.setup().get();
        // Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each
        // time, until the static adapter is set.
        for (int i = 0; i < 250 && DelList2.m_adapter == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);           // the list is built on a background thread
        }
        // A last idle runs whatever was posted after the adapter appeared.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    Order row(int pos) {
        return app.m_orders.get(pos);
    }

    List<String> firstLines() {
        List<String> lines = new ArrayList<>();
        // line[0] of every order, headers and items alike; the blank end row gives an empty
        // string.
        for (Order o : app.m_orders) lines.add(o.line[0]);
        return lines;
    }

    RecyclerView.ViewHolder holder(int pos) {
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        // Idling first lets pending layout place the row. A row that is not laid out gives null,
        // so far rows must be scrolled to first.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /** What a row shows: the visible lines of a freshly bound view, joined by '|'. */
    String shown(int pos) {
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        // Binding a new holder directly reads any position, whatever rows the RecyclerView has
        // laid out.
        RecyclerView.ViewHolder h = DelList2.m_adapter.createViewHolder(rv, DelList2.m_adapter.getItemViewType(pos));
        DelList2.m_adapter.bindViewHolder(h, pos);
        StringBuilder s = new StringBuilder();
        // Only these seven text views are read and hidden ones are skipped, so a row the filters
        // hide gives an empty string.
        int[] ids = {R.id.vh_del01, R.id.vh_del02, R.id.vh_del03, R.id.vh_delcan01, R.id.vh_delcan02,
                R.id.vh_delcan03, R.id.vh_itemline};
        for (int id : ids) {
            TextView t = h.itemView.findViewById(id);
            // No '|' goes before the first visible line.
            if (t != null && t.getVisibility() == View.VISIBLE) s.append(s.length() > 0 ? "|" : "").append(t.getText());
        }
        return s.toString();
    }

    /** Taps an item row; returns the screen it starts. */
    ShadowActivity.IntentForResult tapItem(int pos) {
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        // Binding a detached holder lets a row that is off screen be tapped, and its click
        // listener still starts the entry screen from the list.
        RecyclerView.ViewHolder h = DelList2.m_adapter.createViewHolder(rv, DelList2.m_adapter.getItemViewType(pos));
        DelList2.m_adapter.bindViewHolder(h, pos);
        h.itemView.findViewById(R.id.vh_itemline).performClick();
        // The request code comes back too, so that enter can return the result under it.
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** Enters text on an entry screen (realinput layout) and returns its result to the list. */
    void enter(ShadowActivity.IntentForResult started, Class<? extends Activity> screen, String text) {
        Activity entry = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((EditText) entry.findViewById(R.id.EditText02)).setText(text);
        entry.findViewById(R.id.real_enter).performClick();
        // The entry screen must finish with RESULT_OK before the result is handed to the list
        // under the original intent, with no data.
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    void select(Menu menu, String title) {
        // Every entry whose title equals the given one is fired, and nothing happens if none
        // matches.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(title)) list.onOptionsItemSelected(menu.getItem(i));
    }

    void touchLeftEdge(View header) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at x=10, with the looper moved on by 100 ms between them, make a short
        // touch near the row's left edge.
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flagLettersThenIncludeListTodaysDeliveries() throws Exception {
        GetFlagSet g = openFlagSet(frontOnFriday());
        GridView letters = g.findViewById(R.id.flaggrid);
        // Three flag letters; tapping the first one picks A.
        assertEquals(3, letters.getAdapter().getCount());
        letters.performItemClick(letters.getAdapter().getView(0, null, letters), 0, 0);
        g.findViewById(R.id.flagincl).performClick();
        assertEquals("A", app.Flags);
        assertEquals(1, app.include);
        startList();
        // The delivery list reads no flag: every customer is listed, with the items due on Friday.
        assertEquals(Arrays.asList("Adams (0 )", "\t1\t\tMilk 1pt", "Brown (1 )", "\t1\t\tSemi 1pt",
                "Clark (2 )", "\t1\t\tEggs 6", "Davis (3 )", "\t1\t\tMilk 1pt", "\t1.50\t\tPotatoes", ""), firstLines());
        assertEquals("Adams (0 )|1 High Street/P|Side door", shown(0));      // a multi-day payer: no totals
        // Clark's header shows In Credit after his address, and a fourth visible line starting
        // with " Sun ".
        assertTrue(shown(4).startsWith("Clark (2 )|3 High Street/P - In Credit|Side door| Sun "));
        // Davis's Potatoes row is a cash item: its first column is a money value, 1.50, not a
        // count.
        assertEquals("\t1.50\t\tPotatoes", shown(8));
    }

    @Test
    public void excludeTakesTheLastLetterAndAListLetterPicksItsList() throws Exception {
        front f = frontOnFriday();
        GetFlagSet g = openFlagSet(f);
        GridView letters = g.findViewById(R.id.flaggrid);
        // Exclude with the third letter tapped sets Flags to C and include to -1, and GetFlagSet
        // still starts DelList2.
        letters.performItemClick(letters.getAdapter().getView(2, null, letters), 2, 0);
        g.findViewById(R.id.flagexcl).performClick();
        assertEquals("C", app.Flags);
        assertEquals(-1, app.include);
        assertEquals(DelList2.class.getName(), shadowOf(g).getNextStartedActivityForResult().intent.getComponent().getClassName());

        g = openFlagSet(f);
        GridView lists = g.findViewById(R.id.flaggrid1);
        // The second grid holds two lists; picking the second sets include to 2 and orderlistcust
        // to the fixture's LIST_B.
        assertEquals(2, lists.getAdapter().getCount());
        lists.performItemClick(null, 1, 0);
        assertEquals(2, app.include);
        assertEquals(WeekFileFixture.LIST_B, GlobalData.orderlistcust);
        startList();
        // The same ten rows as the full list: four headers, five item lines and the blank end row.
        assertEquals(10, app.m_orders.size());
    }

    @Test
    public void optionsMenuFiltersSearchesAndHelps() throws Exception {
        front f = frontOnFriday();
        DelList2.OpenFiles(null);       // Clark's eggs are cancelled for Friday (a changed row)
        app.Weekf[0].Read_Data(CLARK);
        app.Weekf[0].customer.week[1].items[0].putQuant(constants.cancelled(), FRIDAY);
        // The cancel is saved before the list opens, so the list reads it as a changed row.
        app.Weekf[0].save_data(null);
        openList(f);
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, and select then fires
        // entries by title.
        Menu menu = new PopupMenu(list, null).getMenu();
        list.onCreateOptionsMenu(menu);
        assertEquals("Goto Last Cust", menu.getItem(0).getTitle());

        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        // At first no row from 6 on is laid out, so Davis's header and items are off screen.
        assertTrue(llm.findLastVisibleItemPosition() < 6);
        List<String> rows = firstLines();
        holder(2).itemView.performLongClick();          // Brown's context menu reads Brown in
        select(menu, "Search");
        ShadowActivity.IntentForResult search = shadowOf(list).getNextStartedActivityForResult();
        GlobalData.densityDpi = 120;                    // a low-density phone
        Search s = Robolectric.buildActivity(Search.class, search.intent).setup().get();
        ((EditText) s.findViewById(R.id.search_editTextInput)).setText("davis");
        s.findViewById(R.id.search_button1).performClick();
        ListView found = s.findViewById(R.id.search_listView);
        // Each result row still gets a positive height on a 120 dpi screen.
        assertTrue(found.getAdapter().getView(0, null, found).getLayoutParams().height > 0);
        found.performItemClick(null, 0, 0);
        // The list takes Search's result code and scrolls until Davis's rows come into view.
        shadowOf(list).receiveResult(search.intent, shadowOf(s).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(llm.findLastVisibleItemPosition() >= 6);
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(llm.findLastVisibleItemPosition() < 6);
        // After the scroll back to the top, Goto Last Cust brings rows 6 and beyond into view
        // again.
        select(menu, "Goto Last Cust");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(llm.findLastVisibleItemPosition() >= 6);
        assertEquals(rows, firstLines());               // Davis's own rows, his cash item too

        select(menu, "Display Names");
        // Display Names drops the address line from the header.
        assertEquals("Adams (0 )|Side door", shown(0));
        // Show Only Deliveries hides Clark's header and his cancelled eggs, while Adams's milk
        // still shows.
        select(menu, "Show Only Deliveries");
        assertEquals("", shown(4));
        assertEquals("", shown(5));
        assertEquals("\t1\t\tMilk 1pt", shown(1));
        // Don't Show Cancels brings Clark's header back but keeps the cancelled row hidden.
        select(menu, "Don't Show Cancels");
        assertTrue(shown(4).startsWith("Clark (2 )|Side door"));
        assertEquals("", shown(5));
        // Show Only Changes hides Adams's unchanged rows and shows Clark's changed row as Can.
        select(menu, "Show Only Changes");
        assertEquals("", shown(0));
        assertEquals("", shown(1));
        assertTrue(shown(4).startsWith("Clark (2 )"));
        assertEquals("\tCan\t\tEggs 6", shown(5));

        select(menu, "Help");
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(HelloWebView.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/Milk_Help_DelList_Test.html", help.getStringExtra("URL"));
    }

    @Test
    public void tappingAnItemStoresItsQuantityOrCashValue() throws Exception {
        openList(frontOnFriday());
        // Row 3 is Brown's Semi 1pt; a quantity item opens Value_Input_Activity.
        ShadowActivity.IntentForResult quantity = tapItem(3);
        assertEquals(Value_Input_Activity.class.getName(), quantity.intent.getComponent().getClassName());
        enter(quantity, Value_Input_Activity.class, "3");
        assertEquals("\t3\t\tSemi 1pt", row(3).line[0]);
        // With 0 on Friday the total is 6.65 (see the cancel test), so each Semi 1pt adds 0.85,
        // and three make 6.65 + 2.55 = 9.20.
        assertTrue(row(2).line[1].endsWith("Total 9.20"));

        ShadowActivity.IntentForResult cash = tapItem(8);
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);       // a decimal comma
        try {
            Real_Input real = Robolectric.buildActivity(Real_Input.class, cash.intent).setup().get();
            assertEquals("Potatoes", real.getTitle().toString());
            // The cash value is shown with a decimal point even under the German locale.
            assertEquals("1.50", ((EditText) real.findViewById(R.id.EditText02)).getText().toString());
            real.findViewById(R.id.real_enter).performClick();       // the value shown is taken
            assertEquals(Activity.RESULT_OK, shadowOf(real).getResultCode());
        } finally {
            java.util.Locale.setDefault(locale);
        }
        enter(cash, Real_Input.class, "2.00");
        assertEquals("\t2.00\t\tPotatoes", row(8).line[0]);
        // Davis's header total becomes 6.80 once 2.00 replaces 1.50.
        assertTrue(row(6).line[1].endsWith("Total 6.80"));
        // A cash entry writes no quantity: the first item read keeps 0 on day 0 and 1 on the other
        // six days, Friday included.
        assertArrayEquals(new short[]{0, 1, 1, 1, 1, 1, 1}, app.Weekf[0].customer.week[1].items[0].quant);
    }

    @Test
    public void cancelDayCancelsTheCustomersQuantities() throws Exception {
        openList(frontOnFriday());
        // The long press fills the static fileMenu for Brown, and identifier 2 is the entry that
        // asks to cancel the day.
        holder(2).itemView.performLongClick();
        DelList2.fileMenu.performIdentifierAction(2, 0);
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("Cancel all Items on Fri?", ask.intent.getStringExtra("Caption"));
        Activity yesNo = Robolectric.buildActivity(Additem_YesNo.class, ask.intent).setup().get();
        yesNo.findViewById(R.id.additem_yes).performClick();
        // Only after the Yes result reaches the list are Brown's Friday items cancelled.
        shadowOf(list).receiveResult(ask.intent, shadowOf(yesNo).getResultCode(), null);
        assertEquals("\tCan\t\tSemi 1pt", row(3).line[0]);
        assertEquals(constants.cancelled(), app.Weekf[0].customer.week[1].items[0].quant[FRIDAY]);
        // With Friday cancelled, Brown's total falls to 6.65.
        assertTrue(row(2).line[1].endsWith("Total 6.65"));
    }

    @Test
    public void touchingTheHeaderEdgeMarksDeliveredAndUnmarks() throws Exception {
        front f = frontOnFriday();
        tapEntry(f, "Options");
        Activity options = Robolectric.buildActivity(Front_Options.class, shadowOf(f).getNextStartedActivity()).setup().get();
        // The list only marks deliveries after this Options checkbox is ticked.
        options.findViewById(R.id.checkBox_enableDelivered).performClick();
        openList(f);
        touchLeftEdge(holder(0).itemView);
        // One touch marks the header and its item row and records Adams in Del_Flag, and the item
        // row then shows nothing.
        assertTrue(row(0).delivered && row(1).delivered && app.Del_Flag.getDelived(ADAMS));
        assertEquals("", shown(1));
        t_DelFlag.cust = new boolean[t_DelFlag.cust.length + 1];   // the saved marks load back, one customer more
        app.Del_Flag.load();
        assertTrue(app.Del_Flag.getDelived(ADAMS));
        // A second touch clears all three marks and the item shows again.
        touchLeftEdge(holder(0).itemView);
        assertFalse(row(0).delivered || row(1).delivered || app.Del_Flag.getDelived(ADAMS));
        assertEquals("\t1\t\tMilk 1pt", shown(1));
        app.Del_Flag.delete();
        // delete removes the saved marks file from data_folder.
        assertFalse(new java.io.File(app.data_folder, app.Del_Flag_filename).exists());
    }

    /** Options' data dumping on: each customer changed in one visit of the list gets one Data Analysis table. */
    @Test
    public void eachCustomerChangedInAVisitIsLoggedForDataAnalysis() throws Exception {
        front f = frontOnFriday();
        tapEntry(f, "Options");
        Front_Options options = Robolectric.buildActivity(Front_Options.class, shadowOf(f).getNextStartedActivity()).setup().get();
        // Turns on data dumping, which is what writes the tables that Data Analysis shows.
        options.Enable_Data_Dump.performClick();
        openList(f);
        enter(tapItem(3), Value_Input_Activity.class, "3");     // Brown
        enter(tapItem(1), Value_Input_Activity.class, "4");     // then Adams
        enter(tapItem(3), Value_Input_Activity.class, "5");     // then Brown again
        ((RecyclerView) list.findViewById(R.id.recyclerview1)).scrollToPosition(6);
        holder(6).itemView.performLongClick();                  // then Davis's context menu
        // Back ends the visit that the tables are grouped by.
        list.onBackPressed();

        tapEntry(f, "Data Analysis");
        Data_Analysis analysis = Robolectric.buildActivity(Data_Analysis.class, shadowOf(f).getNextStartedActivity()).setup().get();
        String page = null;
        // Polls the WebView's last loaded data up to 100 times, 100 ms apart, idling the main
        // looper each time.
        for (int i = 0; i < 100 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(analysis.webview).getLastLoadData() == null ? null : shadowOf(analysis.webview).getLastLoadData().data;
            if (page == null) Thread.sleep(100);
        }
        // Two tables, one for each changed customer: Brown's two changes share one table and
        // Davis's long press adds none.
        assertEquals(page, 2, page.split("<table>", -1).length - 1);
        assertTrue(page, page.contains("Brown - 2 High Street</th>") && page.contains("Adams - 1 High Street</th>"));
        // The Friday cell is coloured: lime for the first changes, 3 and 4, and magenta for
        // Brown's second change to 5.
        assertTrue(page, page.contains("<td>Semi 1pt</td><td>-</td><td>1</td><td>1</td><td>1</td><td>1</td><td bgcolor=\"lime\" >3</td>"));
        assertTrue(page, page.contains("<td>Milk 1pt</td><td>-</td><td>1</td><td>1</td><td>1</td><td>1</td><td bgcolor=\"lime\" >4</td>"));
        assertTrue(page, page.contains("<td>Semi 1pt</td><td>-</td><td>1</td><td>1</td><td>1</td><td>1</td><td bgcolor=\"magenta\" >5</td>"));
    }

    @Test
    public void aChangedQuantityIsInMilkAfterLeavingAndARestart() throws Exception {
        front f = frontOnFriday();
        openList(f);
        enter(tapItem(3), Value_Input_Activity.class, "4");
        list.onBackPressed();
        // GetFlagSet receives the list's cancelled result and finishes.
        shadowOf(flagSet).receiveResult(new Intent(flagSet, DelList2.class), Activity.RESULT_CANCELED, null);
        assertTrue(flagSet.isFinishing());

        GlobalData.Weekf = new Weekfile[6];       // a restart: the app's memory is gone, Milk/ stays
        GlobalData.fileopen = false;
        GlobalData.week_filename = null;
        app.m_orders = null;
        app.Del_Flag = null;
        // Drops the list's static adapter and the last touched row too.
        freshProcess();
        openList(frontOnFriday());
        // The 4 entered before the restart is read back from the week file.
        assertEquals("\t4\t\tSemi 1pt", row(3).line[0]);
    }

    /** The process goes while the list is shown: its rows and customer come back from the saved state. */
    @Test
    public void theListComesBackAfterTheProcessWent() throws Exception {
        openList(frontOnFriday());
        enter(tapItem(3), Value_Input_Activity.class, "4");
        android.os.Bundle state = new android.os.Bundle();
        // Saves while Brown is the list's current customer, the one last changed.
        list.onSaveInstanceState(state);
        int custno = app.custno;
        GlobalData.Weekf = new Weekfile[6];
        app.m_orders = null;
        freshProcess();
        list.onRestoreInstanceState(state);
        // The saved number was Brown's, ADAMS + 1.
        assertEquals(ADAMS + 1, custno);
        assertEquals(custno, app.custno);
        assertEquals("\t4\t\tSemi 1pt", row(3).line[0]);
        assertEquals("Brown", app.Weekf[0].customer.getname1());
        ShadowLooper.idleMainLooper();
        // The restore raised no toast.
        assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void aChangeFromTheFirstRowsCustomerIsShownAndSaved() throws Exception {
        openList(frontOnFriday());
        RecyclerView.ViewHolder adams = holder(0);
        adams.itemView.performLongClick();
        ((MenuItem.OnMenuItemClickListener) adams).onMenuItemClick(new RoboMenuItem(4));
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WeekView.class.getName(), edit.intent.getComponent().getClassName());
        app.Weekf[0].customer.week[1].items[0].putQuant((short) 2, FRIDAY);   // WeekView's edit
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("\t2\t\tMilk 1pt", row(1).line[0]);
        // The week file on disk no longer equals the fixture's bytes, so the change was written.
        assertFalse(Arrays.equals(WeekFileFixture.build(), Files.readAllBytes(weekFile.toPath())));
    }

    /** After a rotation, Show All Items on the last customer brings him up on the list shown. */
    @Test
    public void afterARotationShowAllItemsScrollsTheNewList() throws Exception {
        openList(frontOnFriday());
        // recreate acts out a rotation and gives a new list activity.
        list = listController.recreate().get();
        RecyclerView rv = list.findViewById(R.id.recyclerview1);
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        rv.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to 6 lays out rows up to Davis's header and no further.
        assertEquals(6, llm.findLastVisibleItemPosition());
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        holder(6).itemView.createContextMenu(menu);
        // Identifier 1 is Show All Items.
        menu.performIdentifierAction(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.m_orders.size() - 1, llm.findLastVisibleItemPosition());     // Davis's rows down to the end
    }

    /** The process is killed while the quantity is entered: the list comes back with no adapter. */
    @Test
    public void aQuantityEnteredAfterTheListsRowsWereLostIsShown() throws Exception {
        openList(frontOnFriday());
        ShadowActivity.IntentForResult quantity = tapItem(3);
        Bundle saved = new Bundle();
        // The list's state is saved the way a stopped activity saves it before the process goes.
        listController.pause().stop().saveInstanceState(saved);
        DelList2.m_adapter = null;                  // the statics are lost with the process
        DelList2.OrderfromDelList = false;
        app.m_orders = null;
        // The new list is built from that state with the original intent.
        list = Robolectric.buildActivity(DelList2.class, list.getIntent()).setup(saved).get();
        Activity entry = Robolectric.buildActivity(Value_Input_Activity.class, quantity.intent).setup().get();
        ((EditText) entry.findViewById(R.id.EditText02)).setText("3");
        entry.findViewById(R.id.real_enter).performClick();
        // The result goes straight to onActivityResult under the request code that the tap used.
        list.onActivityResult(quantity.requestCode, shadowOf(entry).getResultCode(), null);
        // shown binds through the rebuilt adapter, so the restored rows carry the new quantity.
        assertEquals("\t3\t\tSemi 1pt", shown(3));
        assertTrue(row(2).line[1].endsWith("Total 9.20"));
    }

    /** DelList1, the older list: touching a header's left edge twice leaves the customer undelivered. */
    @Test
    public void olderListUnmarksDelivered() throws Exception {
        frontOnFriday();
        GlobalData.enableDelivered = true;
        DelList1 old = DelListMenu.openOld().get();
        // xpos 10 makes the next row click count as a touch on the header's left edge.
        old.xpos = 10;
        old.getListView().performItemClick(null, 0, 0);
        assertTrue(app.Del_Flag.getDelived(ADAMS));
        old.getListView().performItemClick(null, 0, 0);
        assertFalse(row(0).delivered || row(1).delivered || app.Del_Flag.getDelived(ADAMS));
    }

    @Test
    public void olderListShowsCustomersHiddenByShowDelNoCanUnderTheOtherFilters() throws Exception {
        frontOnFriday();
        DelList2.OpenFiles(null);       // Clark's only item, his eggs, is cancelled for Friday
        app.Weekf[0].Read_Data(CLARK);
        app.Weekf[0].customer.week[1].items[0].putQuant(constants.cancelled(), FRIDAY);
        app.Weekf[0].save_data(null);
        DelList1 old = DelListMenu.openOld().get();
        assertEquals("\tCan\t\tEggs 6", row(5).line[0]);
        old.onOptionsItemSelected(new RoboMenuItem(6));         // Show Del No Can
        // Clark's header and his only item, which is cancelled, are both hidden.
        assertFalse(row(4).visible || row(5).visible);
        old.onOptionsItemSelected(new RoboMenuItem(2));         // Show Deliveries
        assertTrue(row(4).visible && row(5).visible);
        old.onOptionsItemSelected(new RoboMenuItem(6));
        old.onOptionsItemSelected(new RoboMenuItem(4));         // Show Only Changes
        // Show Only Changes shows Clark again, his cancel being a change.
        assertTrue(row(4).visible && row(5).visible);
    }

    /** With a printer as the only way to send, the older list's single "Print Del Note" prints. */
    @Test
    public void olderListPrintsTheDelNoteWhenThePrinterIsTheOnlyWay() throws Exception {
        frontOnFriday();
        BtPrinter.pairAndChoose(1);
        GlobalData.DeviceId = "358240051111110";
        DelList1 old = DelListMenu.openOld().get();
        GlobalData.lasttouched = 0;                              // Adams: no mobile, no e-mail
        ContextMenuBuilder menu = new ContextMenuBuilder(old);
        // The menu is built for the row held in lasttouched; entry id 7 is the single send entry.
        old.onCreateContextMenu(menu, old.getListView(), null);
        MenuItem note = menu.findItem(7);
        assertEquals("Print Del Note", note.getTitle());
        old.onContextItemSelected(note);
        Intent started = shadowOf(old).getNextStartedActivity();
        assertEquals(Printdelnote.class.getName(), started.getComponent().getClassName());
        // dest 1 is the printer destination.
        assertEquals(1, started.getIntExtra("dest", -1));
    }

    /** The older list reports data errors while it is shown, not while paused. */
    @Test
    public void olderListReportsErrorsOnlyWhileShown() throws Exception {
        frontOnFriday();
        ActivityController<DelList1> old = DelListMenu.openOld();
        old.pause();
        GlobalData.db_error = "2";
        GlobalData.db_error_severity = 2;
        // Three seconds of looper time pass while paused, and no dialog appears.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        old.resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After resume the pending error shows as a warning dialog.
        assertEquals("Warning DATA ERROR!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
