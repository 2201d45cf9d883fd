/*
 * Shows one day's delivery list as a flat list of Order rows kept in app().m_orders. The rows are
 * run-start and direction rows (itemno -2), customer headers (itemno -1) and item rows (itemno 0
 * and up), all drawn by OrderAdapter. GetOrdersAsyncTask opens the week file on the UI thread,
 * builds the rows in the background, then binds a new adapter. Taps, swipes, keys and the context
 * menu load the row's customer into app().Weekf[0].customer and open editor screens.
 * onActivityResult rewrites the affected rows, often through Move_to_Top, then saves the week
 * data. The display flags, the adapter and the GPS handler are static, so the adapter, the handler
 * and the activity all read the same values.
 */
package test2.milk.com.myapplication;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import test2.milk.com.myapplication.display_list1.t_orders;

/**
 * Many fields here are static so that the static GPS handler, the adapter and a recreated activity
 * can reach them without an activity reference.
 */
public class DelList1 extends ListActivity {

    private static final String TAG = "DelList1";
    /**
     * Set to the activity in each onCreate; the static handler uses it for toasts and the adapter
     * uses it to look up colours.
     */
    static Context cx;

    /**
     * Id of the last chosen context menu entry; it is saved and restored with the instance state.
     */
    public static int menuId;
    /**
     * When false, OrderAdapter hides each header's second text line, which holds the totals line
     * (line[1]).
     */
    public static boolean displaynames;
    /**
     * When true, OrderAdapter hides any header that is directly followed by another header,
     * meaning a customer with no item rows shown.
     */
    public static boolean show_only_deliveries;
    /**
     * When true, OrderAdapter shows only the rows of customers flagged in app().cust_changed.
     */
    public static boolean displaychanges;
    /**
     * Applied through each Order's visible flag, which onOptionsItemSelected sets when this filter
     * is toggled on.
     */
    public static boolean show_only_delnoCan;
    /**
     * Set by the background task when any customer becomes a direction row; fillview then gives
     * every column after the first a fixed background.
     */
    public static boolean includes_directions;

    /**
     * Static so it outlives the activity; onCreate checks whether it already holds rows to decide
     * between redrawing and reloading.
     */
    public static OrderAdapter m_adapter;

    /**
     * Loop counter of the background scan over customer numbers.
     */
    public static int nextcust;
    /**
     * Zero-based day index (the ywd day minus one), set in onPreExecute. It indexes each item's
     * quant[] and is compared with cash_day.
     */
    public static int day;
    /**
     * Progress dialog shown while a GPS fix is sought; the static handler dismisses it on a fix or
     * on timeout.
     */
    public static ProgressDialog pd;

    /**
     * Request codes for startActivityForResult, read back in onActivityResult. CHANGE_QUANTITY is
     * shared by WeekView, PayView and Value_Input_Activity.
     */
    private static final int CHANGE_QUANTITY = 1;
    private static final int SET_PERIOD_CANCEL = 3;
    private static final int CHANGE_REAL_QUANTITY = 4;
    private static final int GET_LOCATION = 5;
    private static final int NEW_CUST = 6;
    private static final int ADD_ITEM = 7;
    private static final int SEARCH = 8;
    private static final int CANCEL_DAY = 12;

    private GestureDetector gestureScanner;
    /**
     * Item index of the last tapped item row. The CHANGE_REAL_QUANTITY result writes into this
     * item, so it must still refer to the loaded customer when that result arrives.
     */
    public int itemno;
    public static ListView lv;

    Timer t=new Timer();

    public static Location nowloc;
    Menu menu;
    protected SubMenu fileMenu;
    protected SubMenu fileMenu2;
    protected SubMenu loadMenu;
    protected SubMenu fileMenu3;
    TimerTask BackupTask;
    protected ProgressBar pb;
    /**
     * Set true once the context menu has been built.
     */
    public boolean contextVisible = false;

    public int selected = -1;
    /**
     * X position of the last touch-down. Item clicks toggle delivery only when it is below 50
     * pixels.
     */
    public int xpos = 0;
    static GpsThread gpsThread;
   /**
    * One task per activity instance; an AsyncTask can be executed only once, and onCreate calls
    * execute on it at most once.
    */
   public GetOrdersAsyncTask GetOrders = new GetOrdersAsyncTask(this);
    int max = 0;

    private Handler handler1 = new Handler();

    /**
     * Polls app().DBErrors every 1500 ms on the main thread. onPause removes the pending post and
     * onResume starts the chain again.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            app().DBErrors(DelList1.this);
            handler1.postDelayed(this, 1500);
        }
    };

    /**
     * Only what == 1 is tested by the handler below, where it shows msg.obj as a toast; any other
     * message is read as a GPS thread report.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int WAIT_DIALOG = 10000;

    /**
     * Receives messages from GpsThread. The Bundle carries elapsedTime, acquired, latitude and
     * longitude; only the outcome of the search matters here.
     */
    public static final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int elapsedTime;
            boolean acquired;

            if (msg.what == 1) {
                String text = msg.obj.toString();
                Toast.makeText(cx, text, Toast.LENGTH_LONG).show();
            } else {
                // Pull out the Bundle and elapsedTime from the message.
                Bundle bdl = msg.getData();
                elapsedTime = bdl.getInt("elapsedTime");
                acquired = bdl.getBoolean("acquired");
                double latitude = bdl.getDouble("latitude");
                double longitude = bdl.getDouble("longitude");
                // A fix is stored on the currently loaded customer and the week data is saved at
                // once. The thread state is then reset and the dialog closed.
                if (acquired) {
                    app().Weekf[0].customer.insert_location(latitude, longitude);
                    app().Weekf[0].save_data1();
                    gpsThread.setState(0);
                    if ((pd != null) && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(cx, "Fixes: Latitude: " + latitude + " Longitude: " +longitude, Toast.LENGTH_LONG).show();
                    Log.d("ACQUIRED","position acquired");
                } else { // Search thread timed out.
                    // Reports that arrive before elapsedTime reaches 20000 are ignored, so the
                    // dialog stays up until a fix or the timeout.
                    if (elapsedTime >= 20000) {
                        gpsThread.setState(0);
                        if ((pd != null) && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Toast.makeText(cx, "Unable to get GPS fix", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Every access to the shared application state goes through the GlobalData singleton.
     */
    public static GlobalData app() { return GlobalData.getInstance(); }

    /**
     * Builds the text of a RUN START row from per-stock totals and changes the caller's array in
     * place. For each stock slot it folds the totals of later slots with a matching mnemonic into
     * the first one; flag 'C' slots are not folded. Example: slots 3 and 7 share mnemonic "SK"
     * with totals 2 and 4. Slot 3 becomes 6, slot 7 becomes 0, and the result line is "  6   "
     * followed by slot 3's item text and CRLF.
     */
    static String Get_runstart_text(int[] tot_orders) {
        String runstart_line;
        int it2;

        for (int it = 0; it < 499; it++)
            if (app().Weekf[0].stock[it] != null) {
                String sought_mnemonic = app().Weekf[0].stock[it].mnem;
                // A "---" mnemonic is swapped for "&&&", so items marked "---" are never folded
                // together.
                if (sought_mnemonic.matches("---"))
                    sought_mnemonic = "&&&";
                for (it2 = it + 1; it2 < 500; it2++)
                    if (tot_orders[it2] != 0)
                        if (app().Weekf[0].stock[it2].flag != 'C')
                            if (app().Weekf[0].stock[it2] != null)
                                if (sought_mnemonic.matches(app().Weekf[0].stock[it2].mnem)) {
                                    tot_orders[it] += tot_orders[it2];
                                    tot_orders[it2] = 0;
                                }
            }
        // Each remaining non-zero total becomes one CRLF-terminated line, listed in stock slot
        // order.
        runstart_line = "";
        for (int it = 0; it < 500; it++)
            if (tot_orders[it] != 0) runstart_line = runstart_line + "  " + Integer.toString(tot_orders[it]) + "   " + app().Weekf[0].stock[it].itm + "\r\n";
        return runstart_line;
    }

        /*
        * update the cancel lines of a customer's header order
        * returns true if the customer returned from last week's cancel
        */

    public boolean set_cancel_lines(Order cust, int Dayno) {
        int i;
        // The shared return markers are reset on every call so that one customer's values do not
        // carry over to the next.
        boolean Returned_from_LastWeekCancel = false;
        app().ReturnOnDay = 0;
        app().Returned_from_ThisWeekCancel = false;

        // Bit 6 of Configbits[1] marks a customer returning from last week's cancel.
        app().Returned_from_LastWeekCancel = app().Weekf[0].checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 6);

        // Cancel slots 1 to 3 map to cust.line[3] to line[5], which the adapter shows in the three
        // cancel text views.
        for (i = 1; i < 4; i++) {
            if (app().Weekf[0].customer.c_cancel_Data[i] != null)
                if (app().Weekf[0].customer.c_cancel_Data[i].cancel_set) {
                    // A set cancel with altwkno 0 and utfn 0, ending in this file week on or
                    // before the shown day, counts as returned. Example: Dayno 2 with end day 2
                    // gives 2 < 3, so ReturnOnDay becomes 1. End day 3 fails the test and shows
                    // the cancel line instead.
                    if (app().Weekf[0].customer.c_cancel_Data[i].altwkno == 0)
                        if (app().Weekf[0].customer.c_cancel_Data[i].date[1].week == app().get_filewk())
                            if (app().Weekf[0].customer.c_cancel_Data[i].date[1].day < Dayno + 1)
                                if (app().Weekf[0].customer.c_cancel_Data[i].utfn == 0) {
                                    app().Returned_from_ThisWeekCancel = true;
                                    app().ReturnOnDay = app().Weekf[0].customer.c_cancel_Data[i].date[1].day - 1;
                                    cust.line[i + 2] = "gRETURNED " + Calendar_utils.Last_Cancel_Date(i);
                                    continue;
                                }
                    String outputline = Calendar_utils.Cancel_Line(i);
                    // Text containing "NO DEL" has its first seven characters dropped.
                    if (outputline.contains("NO DEL")) outputline = outputline.substring(7);
                    // A "g" prefix marks a changed cancel; fillview strips it and shows the rest
                    // in green. The customer is also flagged for the Show Only Changes filter.
                    if (app().Weekf[0].customer.wasCancelChanged(i)) {
                        outputline = "g" + outputline;
                        app().cust_changed[cust.Custno] = true;
                    }
                    cust.line[i + 2] = outputline;
                    continue;
                }
            // For an empty slot the "returned from last week" text is written once, into the first
            // such slot only.
            if (Returned_from_LastWeekCancel == false) {
                if (app().Returned_from_LastWeekCancel) {
                    Returned_from_LastWeekCancel = true;
                    cust.line[i + 2] = "gRETURNED from Last Weeks Cancel";
                }
            }
        }
        return Returned_from_LastWeekCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(app()==null) Log.d("DelList onCreate", "app() = NULL!!!");

        // The display flags are reset on every create, then overwritten from the bundle when one
        // exists.
        DelList1.displaynames = true;
        DelList1.show_only_deliveries = false;
        displaychanges = false;
        show_only_delnoCan = false;

        // Tells the shared state that the delivery list screen is active.
        app().from_delivery_list = true;

        // cx must be set before anything shows a toast or draws rows.
        cx = this;
        // The state is restored here, before the layout and adapter are built; the framework calls
        // onRestoreInstanceState again after onStart with the same bundle.
        if (savedInstanceState != null)
            onRestoreInstanceState(savedInstanceState);
        else Log.d("DelList  onCreate", "savedInstanceState = NULL!!!");
        setContentView(R.layout.main);

        pb = findViewById(R.id.determinateBar);
        View selectionBar = findViewById(R.id.selection);
        selectionBar.setVisibility(View.GONE);

        lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setVerticalScrollBarEnabled(true);
        lv.setDividerHeight(0);

        // The long-press handler below calls performLongClick, which opens the menu registered
        // here.
        this.registerForContextMenu(lv);

        GestureDetector.SimpleOnGestureListener gestureListener
                = new GestureDetector.SimpleOnGestureListener() {

            // Records where the touch landed and the visible range, and sets app().lasttouched
            // from the event. The return value becomes the touch listener's result for the down
            // event: true consumes it, false lets the list handle it.
            @Override
            public boolean onDown(MotionEvent ev) {
                xpos = (int) ev.getX();
                app().first = lv.getFirstVisiblePosition();
                app().last = lv.getLastVisiblePosition();

                // If no usable row was hit, the down event is consumed.
                if (!app().get_good_last_touched(lv, ev)) return true;
                // touches at the far right belong to the fast scroll bar
                app().Scroll_touch_xmin = (15 * getResources().getDisplayMetrics().widthPixels) / 16;
                return (xpos < app().Scroll_touch_xmin);

            }

            // lasttouched is refreshed from the press point before the long click, because the
            // context menu reads it.
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                app().get_good_last_touched(lv, e);

                lv.performLongClick();
            }

            // A fling counts as a swipe when it travels over 100 pixels and moves faster sideways
            // than up or down. Only swipes that start on a customer header act; any qualifying
            // swipe is consumed anyway.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                if (e1 == null || e2 == null) return true;
                Log.d(null,"Fling");
                int distX = (int) (e2.getX() - e1.getX());
                if (Math.abs(distX) > 100  && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if(app().get_good_last_touched(lv, e1))
                        if (app().m_orders.get(app().get_lasttouched()).itemno == -1) {
                            // A right swipe is sent as a DPAD_LEFT key (cancel screen) and a left
                            // swipe as DPAD_RIGHT (payment screen), so swipes and real keys share
                            // onKeyDown.
                            if (velocityX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    return true;
                }
                return false;
            }

            public void onSwipeRight() {
                app().KeyEvent = 0;
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }

            public void onSwipeLeft() {
                app().KeyEvent = 0;
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        };

        gestureScanner = new GestureDetector(this, gestureListener);

        // Every touch on the list goes through the gesture detector first.
        lv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureScanner.onTouchEvent(event);
            }
        });


        // get_new_value opens an editor for item rows. For a header tapped within 50 pixels of the
        // left edge, when delivery marking is on, the delivered flag is flipped for that header
        // and every following row of the same customer.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                get_new_value(position);
                if (app().enableDelivered && xpos < 50) {
                    if (app().m_orders.get(position).itemno == -1) {
                        Order order1 = app().m_orders.get(position);
                        boolean newval = !order1.delivered;
                        int custno = order1.Custno;
                        // Example: customer 42 has a header at row 10 and items at rows 11 and 12,
                        // and row 13 is customer 43. Rows 10 to 12 are flipped and the loop stops
                        // at row 13.
                        while (position < app().m_orders.size() && custno == app().m_orders.get(position).Custno) {
                            order1 = app().m_orders.get(position);
                            order1.delivered = newval;
                            app().m_orders.set(position, order1);
                            position++;
                        }
                        // The new flag is also written to the per-customer store and saved, so a
                        // later reload shows it through Del_Flag.getDelived.
                        app().Del_Flag.set(order1.Custno, newval);
                        app().Del_Flag.save();
                        m_adapter.contentChanged(app().m_orders);
                    }
                }
            }
        });

        // Rows already in memory from an earlier instance are redrawn without reloading. Otherwise
        // rows are loaded on a fresh start, or when the earlier adapter was empty.
        if (m_adapter != null && app().m_orders != null && app().m_orders.size() > 0) {
            m_adapter.contentChanged(app().m_orders);
            pb.setVisibility(View.GONE);
        }
        else if (savedInstanceState == null || m_adapter != null && m_adapter._items.size() == 0) {
                // The list is emptied first; the task replaces app().m_orders when it finishes.
                app().m_orders = new ArrayList<>();
                Log.d("DelList m_Orders ", " execute");
                GetOrders.execute();
            }
        
        // Starts the DBErrors polling chain.
        runnable.run();
        // Whether the earlier adapter was empty must be read before m_adapter is replaced on the
        // next line.
        boolean Empty = m_adapter != null && m_adapter._items.size() == 0;

        // This adapter shows the current list until the task's onPostExecute binds a new one over
        // the loaded rows.
        m_adapter = new OrderAdapter(cx, app().m_orders);
        Log.d("m_Orders ", String.format("size = %s", Integer.toString(app().m_orders.size())));
        Log.d("m_Orders ", " Set Adapter");
        setListAdapter(m_adapter);
        Log.d("m_Orders ", " Done Adapter");
        if (savedInstanceState != null || Empty) {
            Log.d("m_Orders ", " set content changed");
            m_adapter.contentChanged(app().m_orders);
        }
    }

    @Override
    protected void onResume() {
        setTitle("Del List for " + Calendar_utils.DelDate(false, -1));
        // The DBErrors poll stops in onPause: one poll runs again from here.
        handler1.removeCallbacks(runnable);
        // The pending post is removed first so that only one polling chain runs.
        runnable.run();
        super.onResume();
    }

    @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        boolean BTPnt = false;
        // Touches outside the list leave the menu empty.
        if(app().lasttouched < 0 || app().lasttouched >= app().m_orders.size())	return;
        Order order = app().m_orders.get(app().get_lasttouched());
        if(order.itemno != -1)	return;
        app().custno = order.Custno;
        app().log_changes(false);
        app().Weekf[0].savecustno=0;
        app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
        app().Weekf[0].Read_Data(app().custno);

        menu.setHeaderTitle(app().Weekf[0].customer.getname1());
        menu.add(0, 1, 0, "Show All Items");
        // A Bluetooth printer is usable when a device name is stored and DeviceId is set; SMS is
        // offered only on SMS-capable devices.
        BTPnt =   !app().bt_name.equals("") && app().DeviceId != null;
        boolean gt2 = false;
        if(app().issmsCapable) gt2 =	app().Weekf[0].customer.gotgoodTele2();
        boolean gte = app().Weekf[0].customer.gotgoodEmail();

        // With exactly one channel a single entry is added. Otherwise a submenu lists every
        // channel available, or none. Example: printer and email available gives a submenu with
        // two entries. All of them share id ADD_ITEM (7), and onContextItemSelected tells them
        // apart by title.
        if(BTPnt && (!gt2 & !gte))        menu.add(0, ADD_ITEM, 0, "Print Del Note");
        else if(!BTPnt && (!gte & gt2))    menu.add(0, ADD_ITEM, 0, "Send Del Note via SMS");
        else if(!BTPnt && (!gt2 & gte))    menu.add(0, ADD_ITEM, 0, "Send Del Note via Email");
        else {
        fileMenu3 = menu.addSubMenu("Send Del Note by:-");
        if(BTPnt)         fileMenu3.add(0, ADD_ITEM, 1, " via BT Printer");
        if(gt2)          fileMenu3.add(0, ADD_ITEM, 2, " via SMS");
        if(gte)          fileMenu3.add(0, ADD_ITEM, 3, " via Email");
        }

        // Menu ids are raw numbers matched in onContextItemSelected; here 2 is day cancel and 3 is
        // period cancel.
        fileMenu = menu.addSubMenu("Cancel");
        fileMenu.add(0, 2, 0, "  Day");
        fileMenu.add(0, 3, 0, "  Period");

        menu.add(0, 4, 0, "Edit Week");
        // This entry takes GET_LOCATION's value 5 as its id, and id 5 opens the add-item screen.
        menu.add(0, GET_LOCATION, 0, "Add Item");
        menu.add(0, 6, 0, "Make Payment");

        // Every invoice entry has id 10; its order value, 1 to 5, is the number of weeks and is
        // read back with getOrder. Example: no_invoice_files 2 offers 1, 2 and 3 weeks.
        fileMenu2 = menu.addSubMenu("Print Invoice");
        fileMenu2.add(0,10, 1, "  1 Week");
        if ((app().no_invoice_files > 0) && (app().no_invoice_files >= 1))
            fileMenu2.add(0,10, 2, "  2 Weeks");
        if ((app().no_invoice_files > 0) && (app().no_invoice_files >= 2))
            fileMenu2.add(0,10, 3, "  3 Weeks");
        if ((app().no_invoice_files > 0) && (app().no_invoice_files >= 3))
            fileMenu2.add(0,10, 4, "  4 Weeks");
        if ((app().no_invoice_files > 0) && (app().no_invoice_files >= 4))
            fileMenu2.add(0,10, 5, "  5 Weeks");

        menu.add(0, 8, 0, "Get GPS Fix");
        // Directions are offered only when a stored latitude is non-zero.
        if (app().Weekf[0].customer.c_location[0] != 0)
            menu.add(0, 9, 0, "Get Directions");
        // Calls need a DeviceId and at least one valid phone number.
        if (app().DeviceId != null) {
            if (app().Weekf[0].customer.gotgoodTele1() || app().Weekf[0].customer.gotgoodTele2())
                menu.add(0, 11, 0, "Call" );
        }
        menu.add(0, 13, 0, "Add New Cust.");
        menu.add(0, 14, 0, "Edit Cust Details");

        // Ids 15 to 17 open the three loading list screens.
        loadMenu = menu.addSubMenu("Loading Lists");
        loadMenu.add(0, 15, 0, "Remaining");
        loadMenu.add(0, 16, 0, "Between Customers");
        loadMenu.add(0, 17, 0, "Cust Who Get Item");

        // The direct debit entry (id 18) needs a valid email address.
        if(app().Weekf[0].customer.gotgoodEmail()) menu.add(0, 18, 0, "Make GoCardless DD Entry");

        contextVisible = true;
    }

    /**
     * Sets app().lasttouched by comparing bottom edges of v and the visible rows, scanning from
     * the first visible position to the last.
     */
    public void calc_lasttouched(View v) {
        // set lasttouched to the first visible row reaching down to the view's bottom

        int first = lv.getFirstVisiblePosition();
            int last = lv.getLastVisiblePosition();

        for (int i = first; i <= last; i++) {
            if (v.getBottom() <= lv.getChildAt(i).getBottom()){
                app().lasttouched = i;
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending changes are logged before the state is written.
        app().log_changes(false);
        outState.putBoolean("displaynames", displaynames);
        outState.putBoolean("show_only_deliveries", show_only_deliveries);
        outState.putBoolean("show_only_delnoCan", show_only_delnoCan);
        outState.putBoolean("displaychanges", displaychanges);
        outState.putBooleanArray("cust_changed", app().cust_changed);
        outState.putInt("day", day);
        outState.putInt("dayno", app().GetYwd_date().day);
        outState.putInt("filewk", app().get_filewk());
        outState.putInt("fileyr", app().get_fileyr());
        outState.putInt("menuId", menuId);
        outState.putInt("densityDpi", app().densityDpi);
        outState.putInt("last_touched", app().lasttouched);

        outState.putParcelableArrayList("list_data",app().m_orders);
    }

    @Override
    public void onRestoreInstanceState(Bundle savessedInstanceState) {
        displaynames = savessedInstanceState.getBoolean("displaynames");
        show_only_deliveries = savessedInstanceState.getBoolean("show_only_deliveries");
        show_only_delnoCan = savessedInstanceState.getBoolean("show_only_delnoCan");
        displaychanges = savessedInstanceState.getBoolean("displaychanges");
        app().cust_changed = savessedInstanceState.getBooleanArray("cust_changed");
        day = savessedInstanceState.getInt("day");
        // The date is rebuilt first, then its day is replaced by the saved one, so the restored
        // list keeps showing the same day.
        app().Set_Ywd_date();
        app().ywd_date.day = (byte) savessedInstanceState.getInt("dayno");
        app().filewk = savessedInstanceState.getInt("filewk");
        app().fileyr = savessedInstanceState.getInt("fileyr");
        menuId = savessedInstanceState.getInt("menuId");
        app().densityDpi = savessedInstanceState.getInt("densityDpi");
        app().lasttouched = savessedInstanceState.getInt("last_touched");
        // This replaces the shared list; onCreate then redraws it instead of reloading it.
        app().m_orders = savessedInstanceState.getParcelableArrayList("list_data");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent iSend;
        app().custno = 0;
        app().first = lv.getFirstVisiblePosition();
        app().last = lv.getLastVisiblePosition();

        // lasttouched is the header row that opened the menu, set by the gesture handlers.
        int position = app().lasttouched;

        app().custno = app().m_orders.get(position).Custno;

        app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
        app().Weekf[0].Read_Data(app().custno);
        app().Weekf[0].savecustno=app().custno;

        if (app().Weekf[0].customer.week[1] == null)
            app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);

        byte dayno = app().GetYwd_date().day;

        menuId = item.getItemId();
        switch (item.getItemId()) {
            // Rebuilds this customer's rows with every item, not just the ones for today.
            case 1:
                Move_to_Top(position, true);
                break;
            // Asks for confirmation; the answer comes back as CANCEL_DAY.
            case 2:
                iSend = new Intent(cx, Additem_YesNo.class);
                iSend.putExtra("Caption","Cancel all Items on "+ Calendar_utils.days[app().daypos] + "?");
                startActivityForResult(iSend, CANCEL_DAY);
                break;
            case 3:
                iSend = new Intent(cx, SetCancel.class);
                startActivityForResult(iSend, SET_PERIOD_CANCEL);
                break;
            case 4:
                startActivityForResult(new Intent(cx, WeekView.class), CHANGE_QUANTITY);
                break;
            // Opens the add-item screen for one unit on the current day; the result comes back as
            // ADD_ITEM.
            case 5:
                iSend= new Intent(cx, Additem.class);
                iSend.putExtra("ft",1);
                iSend.putExtra("Quant to add",1);
                iSend.putExtra("Day",day);
                iSend.putExtra("lispos",position);
                startActivityForResult(iSend, ADD_ITEM);
                break;
            case 6:
                startActivityForResult(new Intent(cx, PayView.class), CHANGE_QUANTITY);
                break;
            // dest is 3 for email, 1 for the printer, 0 when the printer has no stored address,
            // and 2 for SMS. Submenu titles begin with a space, hence the trim. Example: " via
            // SMS" and "Send Del Note via SMS" both end with "via SMS" and give 2, while "Send Del
            // Note via Email" keeps 3.
            case 7:
                int dest = 3;
                if (item.toString().trim().contentEquals("via BT Printer") || item.toString().contentEquals("Print Del Note")) {
                    dest = 1;
                    if (app().bt_add.length() <= 0) {
                        Toast.makeText(cx, "BT Device NOT Selected", Toast.LENGTH_LONG).show();
                        dest = 0;
                    }
                } else if (item.toString().endsWith("via SMS")) dest = 2;
                iSend = new Intent(cx, Printdelnote.class);
                iSend.putExtra("dest",dest);
                iSend.putExtra("Receipt_type",0);
                startActivity(iSend);
                break;
            case 8:
                // A stored location offset means a fix already exists, so the user is asked first.
                // The GPS start then runs from the GET_LOCATION result.
                if (app().Weekf[0].customer.c_location_offset > 0) {
                    iSend = new Intent(cx, Additem_YesNo.class);
                    iSend.putExtra("Caption","Get New Fix ?");
                    startActivityForResult(iSend, GET_LOCATION);
                }
                else {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    GpsLocationListener gpsListener = new GpsLocationListener();
                    // GPS updates are requested at most once a second with no minimum distance.
                    // The thread reports to the static handler, and rotation is locked while the
                    // dialog is up.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
                    gpsThread = new GpsThread(handler, locationManager, gpsListener);
                    gpsThread.start();
                    allowOrientation(false);

                    pd = new ProgressDialog(cx);
                    pd.setMessage("Acquiring GPS...");
                    pd.show();

                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            allowOrientation(true);
                        }
                    }, 60000);
                }
                break;
            case 9:
                double coordinates[] = new double[2];
                // Coordinates are stored as degrees times one million; for example 51500000
                // becomes 51.500000. The maps request sets them as the destination.
                coordinates[0] = app().Weekf[0].customer.c_location[0] / 1000000.0;
                coordinates[1] = app().Weekf[0].customer.c_location[1] / 1000000.0;
                String uri = "http://maps.google.com/maps?daddr=" + String.format("%.6f", coordinates[0]) + "," + String.format("%.6f", coordinates[1]);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                break;
            case 10:
                iSend = new Intent(cx, ScrollPage.class);
                // The entry's order value is the number of invoice weeks to show.
                position = item.getOrder();
                iSend.putExtra("wks",position);
                startActivity(iSend);
                break;
            case 11:
                iSend = new Intent(cx, Make_Call.class);
                startActivity(iSend);
                break;
            case 13:
                iSend= new Intent(cx, New_Cust2.class);
                startActivityForResult(iSend, NEW_CUST);
                break;
            case 14:
                iSend= new Intent(cx, New_Cust2.class);
                iSend.putExtra("Old",true);
                startActivityForResult(iSend, NEW_CUST);
                break;
            case 15:
                // The loading data is prepared before the remaining-items list opens, with the
                // one-based day.
                app().init_loading();
                iSend= new Intent(cx, Loading_List.class);
                iSend.putExtra("Dayno",(int) dayno);
                iSend.putExtra("Remaing",true);
                startActivity(iSend);
                break;
            case 16:
                iSend= new Intent(cx, SelLoadList.class);
                iSend.putExtra("Dayno",(int) dayno);
                startActivity(iSend);
                break;
            case 17:
                // Same screen as the options menu's "Cust Who Get Item", in mode 4 for the
                // zero-based day.
                iSend= new Intent(cx, Additem.class);
                iSend.putExtra("ft",1);
                iSend.putExtra("Who Uses",true);
                iSend.putExtra("Day",dayno-1);
                iSend.putExtra("mode",4);
                iSend.putExtra("lispos",2);
                startActivity(iSend);
                break;
            case 18:
                // A round id of "1" disables the direct debit entry.
                if(app().Weekf[0].c_round.mrsid.equals("1")) break;
                // The round's first dairy line is sent Base64-encoded without line breaks. The
                // whole parameter list is then encoded once more by encodeparams. The customer's
                // fields are URL-encoded before they are joined.
                String varlist = "mrsid=" + app().Weekf[0].c_round.mrsid +
                        "&prod=Y" +
                        "&ucn=" + Integer.toString(app().Weekf[0].customer.c_ucn) +
                        "&email=" + Uri.encode(app().Weekf[0].customer.email_address) +
                        "&name=" + Uri.encode(app().Weekf[0].customer.getname1())+
                        "&address=" + Uri.encode(app().Weekf[0].customer.getname2()) +
                        "&max=" + Integer.toString(28) +
                        "&payoff=0.0" +
                        "&paynow=0.0" +
                        "&head1=" +  Base64.encodeToString(app().Weekf[0].c_round.dairy[0].trim().getBytes(), Base64.NO_WRAP) +
                        app().addString("&head2=",  app().Weekf[0].c_round.dairy[1]) +
                        app().addString("&web=",  app().Weekf[0].c_website_address) +
                        app().addString("&tel2=",  app().Weekf[0].getTele2());

                // Stock slots 500 and 501 carry extra text in itm, sent as the vat and tel1
                // parameters when present.
                if (app().Weekf[0].stock[500] != null)
                    varlist = varlist + app().addString("&vat=",  app().Weekf[0].stock[500].itm);
                if (app().Weekf[0].stock[501] != null)
                    varlist = varlist + app().addString("&tel1=",  app().Weekf[0].stock[501].itm);

                // The signup page receives the whole parameter list in one encoded parameter.
                String url = "http://www.dd-signup.example/addcust.php?a=" + app().encodeparams(varlist);

                Uri webaddress = Uri.parse(url);
                Intent gotoURLIntent = new Intent(Intent.ACTION_VIEW, webaddress);
                startActivity(gotoURLIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles a tap on a row. For an item row it loads the customer fresh and opens a value editor
     * for that item: Real_Input for cash items, asking for weight when the item has a special
     * price and cash otherwise, and Value_Input_Activity for others. The day sent is zero-based.
     * Other rows only update lasttouched.
     */
    public void get_new_value(int position) {
        Order order;
        Intent iSend;

        if (app().m_orders.get(position).good_item()) {
            order = app().m_orders.get(position);
            app().custno = order.Custno;
            // Kept in a field because the CHANGE_REAL_QUANTITY result needs the item index.
            itemno = order.itemno;
            app().lasttouched = position;
            app().Weekf[0].savecustno = 0;
            app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
            app().Weekf[0].Read_Data(app().custno);

            // When the customer has no such item in week[1], nothing is opened.
            if(app().Weekf[0].customer.week[1].items[itemno] != null)
                if(app().Weekf[0].customer.week[1].items[itemno].cashItem) {
                    iSend = new Intent(cx, Real_Input.class);
                    iSend.putExtra("ft", 1);
                    iSend.putExtra("itemno", itemno);
                    iSend.putExtra("day",app().GetYwd_date().day-1);
                    if (app().Weekf[0].customer.week[1].items[itemno].gotSpecialPrice)
                        iSend.setAction("Weight kg");
                    else
                        iSend.setAction("Cash Value");
                    iSend.setType("Value_Input");
                    startActivityForResult(iSend,CHANGE_REAL_QUANTITY);
                } else {
                    iSend = new Intent(cx, Value_Input_Activity.class);
                    iSend.putExtra("custno", app().custno);
                    iSend.putExtra("ft", 1);
                    iSend.putExtra("itemno", itemno);
                    iSend.putExtra("day",app().GetYwd_date().day-1);
                    iSend.putExtra("DayName",app().daypos);
                    iSend.putExtra("ListPos",position);
                    iSend.setAction("Get Value");
                    iSend.setType("Value_Input");
                    startActivityForResult(iSend,CHANGE_QUANTITY);
                }
        }else app().lasttouched = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                app().custno = 0;
                app().log_changes(true);
                finish();
                return true;
            }
            int position = app().lasttouched;
            if (position > -1 && position < app().m_orders.size()) {
                app().custno = app().m_orders.get(position).Custno;
                Log.d("Del Keydown ", String.format("custno = %s", Integer.toString(app().custno)));
                // The customer is loaded before the key is checked, so any key with a valid
                // lasttouched reloads it.
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                app().Weekf[0].Read_Data(app().custno);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        Log.d("DelList ", "Slide >>> to SET CANCEL");
                        startActivityForResult(new Intent(cx, SetCancel.class), SET_PERIOD_CANCEL);
                        // The cancel screen slides in from the left, matching the right swipe that
                        // opens it.
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Log.d("DelList ", "Slide <<< to PAY VIEW");
                        startActivityForResult(new Intent(cx, PayView.class), CHANGE_QUANTITY);
                        return true;
                }
            }
            return super.onKeyDown(keyCode, msg);
	}

	@Override
	// a click on back key
	public void onBackPressed() {
        app().custno = 0;
        app().log_changes(false);
		finish();
	}

	@Override
	protected void onDestroy() { 
		// When a backup is pending (nextbackup_at_time above zero) with the file open and loaded,
		// the week file is uploaded once and the pending time cleared.
		app().log_changes(true);
        if (app().fileopen)
            if (app().nextbackup_at_time > 0L)
                if (app().Weekf[0] != null) {
                    File backupfileno = new File(app().data_folder + app().week_filename);
                    app().Weekf[0].saveFiletoDrive(backupfileno);
                    app().nextbackup_at_time = 0L;
                }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dt)
           {
        Log.d("DelList 1", "onActivityResultonActivityResult ");
        if(app()==null) Log.d("DelList 1", "app() = NULL!!!");
        switch (requestCode) {
    		case CHANGE_QUANTITY:
                // RESULT_FIRST_USER asks for a full rebuild. The loop walks up from lasttouched to
                // the first row that is not an item, which is the header, and Move_to_Top rebuilds
                // its item rows. Example: header at row 0 with items at rows 1 and 2, lasttouched
                // 2: rows 2 and 1 pass good_item, row 0 stops the walk.
                if (resultCode == RESULT_FIRST_USER) {
                    //get last touched item and move to top of the list
                    Order order;
                    int position = app().lasttouched;
                    if (position != -1)
                        while (true) {
                            order = app().m_orders.get(position);
                            if (!order.good_item()) break;
                            position--;
                        }
                    app().lasttouched = position;
                    Move_to_Top(position, false);
                    app().Weekf[0].customer.changed = true;

                } else {
                    Order order = null;
                    // Any other result refreshes only the header's totals line, then scrolls to
                    // the header and redraws.
                    int position = app().lasttouched;
                    if (position != -1)
                        while (true) {
                            order = app().m_orders.get(position);
                            if (!order.good_item()) break;  //if on customer item break
                            position--;
                        }
                    //need to be on first item of this customer
                    if (position != -1) {
                        order = app().m_orders.get(position);
                        String netDisplay = app().get_totals_line();
                        if (netDisplay.length() >= 0)
                            order.line[1] = netDisplay;
                        app().ensureVisible(lv, position);
                        m_adapter.contentChanged(app().m_orders);

						app().Weekf[0].customer.changed = true;
                    }
                }
                break;
            case CHANGE_REAL_QUANTITY:
                // The entered value becomes both the item's real value and its price, marked
                // changed on the item's cash day. Then the tapped row's text and colour code are
                // rebuilt, and the walk up to the header refreshes its totals.
                if (resultCode == RESULT_OK) {
                    //Save the value
                    app().Weekf[0].customer.week[1].items[itemno].putReal(app().dialog_Value);
                    app().Weekf[0].customer.week[1].items[itemno].price = app().dialog_Value;
                    app().Weekf[0].customer.week[1].items[itemno].setchanged(app().Weekf[0].customer.week[1].items[itemno].cash_day);

                    int position = app().lasttouched;
                    if (position != -1) {
                        Order order = app().m_orders.get(position);
                        order.line[0] = app().Weekf[0].customer.week[1].items[order.itemno].delivery_line(day, app().Weekf[0].stock);
                        order.line[1] = app().delivery_line_colour(order.itemno, day);
                        // A colour code not starting with "b" flags the customer for the Show Only
                        // Changes filter.
                        if (!order.line[1].startsWith("b"))
                            app().cust_changed[app().custno] = true;
                        app().m_orders.set(position, order);
                        while (true) {
                            order = app().m_orders.get(position);
                            if (!order.good_item()) break;  //if on customer item break
                            position--;
                        }
                        order = app().m_orders.get(position);
                        String netDisplay = app().get_totals_line();
                        if (netDisplay.length() >= 0)
                            order.line[1] = netDisplay;
                        app().m_orders.set(position, order);
                    }
                    m_adapter.contentChanged(app().m_orders);
					app().Weekf[0].customer.changed = true;
                }
                break;
            // WeekView with ft 1 applies the chosen period cancel. The header row, reached through
            // lasttouched because only headers open this screen, then gets new totals and cancel
            // lines, and its item rows are rebuilt.
            case SET_PERIOD_CANCEL: {
                if (resultCode == RESULT_OK) {
    	    		Log.d("DelList ", "Got here 1");
                    if(app()==null) Log.d("DelList 2", "app() = NULL!!!");
                    WeekView.ft = 1;
                    WeekView.apply_simple_cancel(0);
                    int position = app().lasttouched;
                    if (position != -1) {
                        Order order = app().m_orders.get(position);
                        Log.d("DelList ", "Got here 2");
                        String netDisplay = app().get_totals_line();
                        Log.d("DelList ", "Got here 3");
                        if (netDisplay.length() >= 0)
                            order.line[1] = netDisplay;
                        set_cancel_lines(order, day);
                        app().m_orders.set(position, order);
                        Move_to_Top(position, false);
                    }
                    m_adapter.contentChanged(app().m_orders);
					app().Weekf[0].customer.changed = true;

                }
            }
            break;
            case GET_LOCATION:
                // The user confirmed a new fix: this is the same GPS start as context entry 8.
                if (resultCode == RESULT_OK) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    GpsLocationListener gpsListener = new GpsLocationListener();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
                    gpsThread = new GpsThread(handler, locationManager, gpsListener);
                    gpsThread.start();
                    allowOrientation(false);

                    pd = new ProgressDialog(cx);
                    pd.setMessage("Acquiring GPS...");
                    pd.show();
                }
                break;
    		case NEW_CUST:  {
    			// A new or edited customer only needs a redraw of the existing list.
    			m_adapter.contentChanged(app().m_orders);
            }
            break;
    		case ADD_ITEM:  {
                // Runs whatever the result code: walks up to the header and rebuilds its item
                // rows, so any added item appears.
                int position = app().lasttouched;
                if (position != -1)
                    while (app().m_orders.get(position).good_item()) position--;
                app().lasttouched = position;
                Move_to_Top(position, false);
				}
    			break;

            case SEARCH:  {
                // Scrolls to lasttouched.
                app().ensureVisible(lv,app().lasttouched);
                break;
                }

            case CANCEL_DAY: {
                 // Every item with a positive quantity on the day is set to the cancelled value.
                 // The header totals are refreshed, then each following row of the same customer
                 // gets its text and colour rebuilt in place; rows are neither added nor removed.
                 if (resultCode == RESULT_OK) {
	    			for (int i1 = 0; i1 < app().Weekf[0].customer.week[1].getN_items(); i1++)
                        if (app().Weekf[0].customer.week[1].items[i1].quant[day] > 0)
	    			      app().Weekf[0].customer.week[1].items[i1].putQuant( constants.cancelled(),day);
	    			// move the changes to the top
                    int position = app().lasttouched;
                    if (position != -1) {
                        Order order = app().m_orders.get(position);
                        String netDisplay = app().get_totals_line();
                        if (netDisplay.length() >= 0)
                            order.line[1] = netDisplay;
                        app().m_orders.set(position, order);

                        int lastcust = app().m_orders.get(position).Custno;
                        // The walk stops at the first row of another customer or at the end of the
                        // list.
                        while (position < app().m_orders.size() - 1) {
                            position++;
                            if (lastcust != app().m_orders.get(position).Custno) break;
                            order = app().m_orders.get(position);
                            order.line[0] = app().Weekf[0].customer.week[1].items[order.itemno].delivery_line(day, app().Weekf[0].stock);
                            order.line[1] = app().delivery_line_colour(order.itemno, day);
                            if (!order.line[1].startsWith("b"))
                                app().cust_changed[app().custno] = true;
                            app().m_orders.set(position, order);
                        }
                    }
                    m_adapter.contentChanged(app().m_orders);
					app().Weekf[0].customer.changed = true;

                }
            }
            break;
        }
        // The week data is saved after every result, whatever the request or result code.
        app().Weekf[0].save_data(this);
	}


	
    /**
     * Replaces the item rows under the header at position with fresh rows for the loaded customer:
     * every item when All_items is true, otherwise only items delivered on the day. It needs
     * Weekf[0].customer to hold that customer. Example: a header at row 4 with items at rows 5 to
     * 7, now with two items on the day, loses rows 5 to 7 and gains new rows 5 and 6.
     */
    public void Move_to_Top(int position,boolean All_items) {

		Order order;
		int ni = 0;
		
		// A customer without week[1] data keeps its rows as they are.
		if(app().Weekf[0].customer.week[1] == null) 
			return;
		ni = app().Weekf[0].customer.week[1].getN_items();
	
		//Remove the item lines below the customer header
		if (app().custno == 0) app().custno = app().m_orders.get(position + 1).Custno;
		// Removal stops at the next header or run-start row (itemno -1 or -2), or at the end of
		// the list.
		while( position < (app().m_orders.size() - 1)) {
			if(app().m_orders.get(position + 1).itemno > -1) app().m_orders.remove(position + 1);
			else break;
		   }
		 
		int pos = position;
		//insert the items from the item list
		for (int i = 0; i < ni; i++) {
			// Cash items count on their cash_day only; other items need a positive quantity on the
			// day.
			if (!All_items)
			{
                if(app().Weekf[0].customer.week[1].items[i].cashItem) {
                    if(app().Weekf[0].customer.week[1].items[i].cash_day != day) continue;
                }
                else if(app().Weekf[0].customer.week[1].items[i].quant[day] <= 0) continue;
            }
     	    order = new Order();
     	    order.itemno = i;
     	    order.Custno = app().custno;
     	    order.line[0] = app().Weekf[0].customer.week[1].items[i].delivery_line(day, app().Weekf[0].stock);
     	    order.line[1] = app().delivery_line_colour(i, day);
     	   // A colour code not starting with "b" flags the customer as changed.
     	   if (!order.line[1].startsWith("b"))
     		   app().cust_changed[app().custno] = true;
     	   pos++;
     	   app().m_orders.add(pos, order);
	    }
		
		m_adapter.contentChanged(app().m_orders);
		// The list scrolls so the rebuilt customer is on screen.
		app().ensureVisible(lv, position);
	}	
	/**
	 * true follows the sensor again; false fixes the orientation. The task and the GPS search use
	 * false while they run.
	 */
	public void allowOrientation(boolean lock) {
		if (lock) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} 
		else {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{ 
	  // Options menu ids are separate from the context menu ids and are matched in
	  // onOptionsItemSelected.
	  menu.add(0, 0, 0, "Goto Last Cust");
      menu.add(0, 1, 0, "Display Names");
      menu.add(0, 2, 0, "Show Deliveries");
      menu.add(0, 6, 0, "Show Del No Can");

      menu.add(0, 4, 0, "Show Only Changes");
      menu.add(0, 17, 0, "Cust Who Get Item");
      
      menu.add(0, 3, 0, "Help");
      menu.add(0, 5, 0, "Search");
       
       super.onCreateOptionsMenu(menu); 
       return true; 
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		// Toggles the display filters, each followed by a redraw, or opens search, help or the
		// item users screen. It always returns true.
		super.onOptionsItemSelected(item); 
	    // Handle item selection 

	    switch (item.getItemId()) { 
	    case 0: {
             	app().ensureVisible(lv,app().lasttouched);
            }
	    	break;
	    // The adapter reads displaynames on each redraw, so only a redraw is needed.
	    case 1:
	        displaynames = !displaynames;
			m_adapter.notifyDataSetChanged();
	    	break;
	    // The other two filters are cleared and every row's visible flag reset, because only the
	    // no-cancel filter sets visible.
	    case 2:
	        show_only_deliveries = !show_only_deliveries;
	    	displaychanges = false;
	        show_only_delnoCan = false;
            for(int pos = 0; pos < m_adapter._items.size(); pos++) m_adapter._items.get(pos).visible = true;
			m_adapter.notifyDataSetChanged();
	    	break;
	    case 6:
            show_only_deliveries = false;
	        displaychanges = false;
	        show_only_delnoCan = !show_only_delnoCan;
			// A customer is hidden, header and items together, when none of its item rows lacks
			// the "\tCan\t" marker. Example: a customer whose two rows both contain "\tCan\t"
			// counts 0 and is hidden. A header with no item rows also counts 0 and is hidden.
			if(show_only_delnoCan) {
                // hide customers whose items are all cancelled
                for(int pos = 0; pos < m_adapter._items.size(); pos++) {
                    if((m_adapter._items.get(pos)).itemno == -1) {
                        int next_pos = pos + 1;
                        int no_Cans = 0;
                        // The scan of a customer's rows stops at the first row that is not an
                        // item.
                        while(next_pos < m_adapter._items.size()
                                && (m_adapter._items.get(next_pos))!=null && m_adapter._items.get(next_pos).good_item()) {
                            if(!m_adapter._items.get(next_pos).line[0].contains("\tCan\t")) no_Cans++;
                            next_pos++;
                        }
                        if(no_Cans == 0) for(int hide_pos = pos; hide_pos < next_pos; hide_pos++)
                            m_adapter._items.get(hide_pos).visible = false;
                    }
                }
            }
            else for(int pos = 0; pos < m_adapter._items.size(); pos++) m_adapter._items.get(pos).visible = true;
			m_adapter.notifyDataSetChanged();
	    	break;
	    // Toggling changes-only also clears the other filters and resets the visible flags.
	    case 4:
	        displaychanges = !displaychanges;
	        show_only_deliveries = false;
	        show_only_delnoCan = false;
            for(int pos = 0; pos < m_adapter._items.size(); pos++) m_adapter._items.get(pos).visible = true;
			m_adapter.notifyDataSetChanged();
	    	break;
	    case 17:
	        int dayno = app().GetYwd_date().day;

            Intent iSend= new Intent(cx, Additem.class);
            iSend.putExtra("ft",1);
            iSend.putExtra("Who Uses",true);
            iSend.putExtra("Day",dayno-1);
            iSend.putExtra("mode",4);
            iSend.putExtra("lispos",2);
            startActivity(iSend);
	    	break;
	    case 5:
              // The search result comes back as SEARCH, which scrolls to lasttouched.
              Intent search = new Intent(cx, Search.class);
              startActivityForResult(search, SEARCH);
	    	break;
	    case 3:
            // Opens the bundled help page, without printing.
            Intent helpView = new Intent(cx, HelloWebView.class);
            helpView.putExtra("URL", "file:///android_asset/Milk_Help_DelList_Test.html");
            helpView.putExtra("Print", false);
            startActivity(helpView);
	    	break;
	    }
				
	    return true; 
	}


    @Override
    protected void onPause() {
        // Stops the DBErrors poll while the screen is not in front.
        handler1.removeCallbacks(runnable);
        super.onPause();
    }

    private Object convertURL(String s) {
        return null;
    }

    /**
     * Loads the delivery list. onPreExecute opens the week file on the UI thread, doInBackground
     * builds the rows, and onPostExecute binds them to a new adapter. The constructor runs when
     * the activity is created and clears the shared database error state.
     */
    private class GetOrdersAsyncTask extends AsyncTask<Void, Integer, t_orders> {
        Context context;
        public GetOrdersAsyncTask (Context context)	  {
            this.context = context;
            app().db_error = "";
            app().db_error_severity = 0;
        }

		/**
		 * Scans customer numbers from Cust_Min to Cust_Max and adds rows for each customer with
		 * data, in number order. An error severity above zero at the start returns null. Severity
		 * 1 during the scan returns the rows built so far and stores them in m_orders.
		 */
		protected t_orders doInBackground(Void... ints) {
		Order order;
		// Running totals per stock slot since the last RUN START, indexed by stock item number
		// minus one.
		int[] tot_orders = new int[500];
		t_orders temp_rec_holder = new t_orders();
        if(app().db_error_severity > 0) return null;
        try
		{
            Log.d("Milk ","Starting GetOrders");
            includes_directions = false;
            int min_high = app().Weekf[0].Cust_Max() + 10;
            int total_custs = app().Weekf[0].Cust_Max() - app().Weekf[0].Cust_Min() + 1;
            // Sized so customer numbers index it directly.
            app().cust_changed = new boolean[app().Weekf[0].Cust_Max() + 1];
            int runstart_pos = 0;
        	for (nextcust = app().Weekf[0].Cust_Min(); nextcust <= app().Weekf[0].Cust_Max(); nextcust++) {
        		app().custno = nextcust;
        		// Progress in percent. Example: customers 1 to 200 give a total of 200, so
        		// customer 101 reports 50.
        		publishProgress((int) ((float) ((nextcust - app().Weekf[0].Cust_Min()) * 100) / total_custs));
                if (app().db_error_severity == 1) {
                    app().m_orders = new ArrayList<>(temp_rec_holder);
                    return temp_rec_holder;
                }
                // Customer numbers without stored data produce no rows.
                if (app().Weekf[0].Get_Size(app().custno) > 0) {
                    app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                    if (app().Weekf[0].Read_Data(app().custno)) {
                        if (app().db_error_severity == 1) {
                            app().m_orders = new ArrayList<>(temp_rec_holder);
                            return temp_rec_holder;
                        }
                        if (nextcust == min_high - 10) min_high += 10;
                        app().Returned_from_ThisWeekCancel = false;
                        // Set per customer so the colouring of its item rows below can read it.
                        app().Returned_from_LastWeekCancel = app().Weekf[0].checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 6);
                        order = new Order();
                        order.Custno = nextcust;
                        order.delivered = app().Del_Flag.getDelived(nextcust);
                        // A run-start customer closes the previous run by writing the totals into
                        // the recorded RUN START row. It then adds a new RUN START row (itemno
                        // -2), zeroes the totals and records the row's index. The header that
                        // follows needs a fresh Order.
                        if (app().Weekf[0].customer.runstart() == true) {
                            // put the run totals on the previous RUN START line
                            if (runstart_pos > 0) {
                                Order runstart_order = temp_rec_holder.get(runstart_pos);
                                runstart_order.line[2] = Get_runstart_text(tot_orders);
								runstart_order.delivered = false;
                                temp_rec_holder.set(runstart_pos, runstart_order);
                            }
                            order.itemno = -2;
                            order.line[0] = "RUN START";
                            temp_rec_holder.add(order);
                            for (int i1 = 0; i1 < 500; i1++) tot_orders[i1] = 0;
                            runstart_pos = temp_rec_holder.size() - 1;
                            order = new Order();
                            order.Custno = nextcust;
                            order.delivered = false;
                        }
                        // Header rows hold the title in line[0], the totals in line[1], details in
                        // line[2] and cancel lines in line[3] to line[5].
                        order.itemno = -1;
                        order.line[0] = app().get_title_line();
                        // A title beginning "*SKIP" turns the customer into a direction row
                        // (itemno -2). Its text is name1 without its first six characters, plus
                        // name2 on a new line when name2 is longer than one character. Example:
                        // "*SKIP Turn left" becomes "Turn left".
                        if (order.line[0].startsWith("*SKIP")) {
                            order.line[0] = app().Weekf[0].customer.getname1().substring(6);

                            if (app().Weekf[0].customer.getname2().length() > 1)
                                order.line[0] = order.line[0] + "\n" + app().Weekf[0].customer.getname2();

                            order.itemno = -2;
                            includes_directions = true;
                        } else {
                            // An empty week is created when none exists, so totals and items can
                            // be read.
                            if (app().Weekf[0].customer.week[1] == null)
                                app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);

                            String netDisplay = app().get_totals_line();
                            if (netDisplay.length() >= 0)
                                order.line[1] = netDisplay;
                            if (app().Weekf[0].customer.getdetails().length() != 0)
                                order.line[2] = app().Weekf[0].customer.getdetails();

                            set_cancel_lines(order, day);
                        }
                        temp_rec_holder.add(order);
                        // An item is listed when it is a cash item whose cash_day is the shown
                        // day, when its quantity that day is non-zero, or when bit 7 of
                        // Configbits[1] is set.
                        if (app().Weekf[0].customer.week[1] != null)
                            for (int i1 = 0; i1 < app().Weekf[0].customer.week[1].getN_items(); i1++) {
                                boolean item_next = false;

                                if (app().Weekf[0].customer.isCash_Item(1, i1)) {
                                    if (app().Weekf[0].customer.week[1].items[i1].cash_day == day)
                                        item_next = true;
                                } else {
                                    int quant = app().Weekf[0].customer.getQuantonDay(1, i1, day);
                                    item_next = quant != 0;
                                    if (!item_next)
                                        if (app().Weekf[0].checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 7)) {
                                            item_next = true;
                                        }
                                }
                                if (item_next) {
                                    order = new Order();
                                    order.Custno = nextcust;
                                    order.delivered = app().Del_Flag.getDelived(nextcust);
                                    order.itemno = i1;
                                    order.line[0] = app().Weekf[0].customer.getDelivery_Line_onDay(1, i1, day, app().Weekf[0].stock);

                                    // Run totals add quantities from 1 up to constants.maxvalid();
                                    // values outside that range are left out. Cash items count one
                                    // per row on their day.
                                    if (app().Weekf[0].c_round.DisplayRunTotals()) {
                                        int irun_item = app().Weekf[0].customer.week[1].items[i1].itemno;
                                        if (!app().Weekf[0].customer.week[1].items[i1].cashItem) {
                                            short quant = app().Weekf[0].customer.week[1].items[i1].quant[day];
                                            if (quant > 0 && quant <= constants.maxvalid())
                                                tot_orders[irun_item - 1] += quant;
                                        }
                                        else if (app().Weekf[0].customer.week[1].items[i1].cash_day == day)
                                            tot_orders[irun_item - 1]++;
                                    }
                                    // Item colour codes: anything not starting with "b" flags the
                                    // customer as changed. A "b" row becomes "r" (pink in the
                                    // adapter) for a return from last week's cancel, or for this
                                    // week's when ReturnOnDay is before the shown day.
                                    order.line[1] = app().delivery_line_colour(i1, day);
                                    if (!order.line[1].startsWith("b"))
                                        app().cust_changed[app().custno] = true;
                                    else
                                        if (app().Returned_from_LastWeekCancel)
                                            order.line[1] = "r";
                                        else
                                            if (app().Returned_from_ThisWeekCancel)
                                                if (app().ReturnOnDay < day)
                                                    order.line[1] = "r";
                                    temp_rec_holder.add(order);
                                }
                            }
                        }
                    }
                }
        	// The last run is closed after the loop, since no later RUN START will close it.
        	if(runstart_pos > 0)	{
                order = temp_rec_holder.get(runstart_pos);
                order.line[2] = Get_runstart_text(tot_orders);
                order.delivered = false;
                temp_rec_holder.set(runstart_pos, order);
        	}
		}catch (Exception e) {
			 // Any exception opens a chooser to send the week file, reports the error and closes
			 // the activity.
			 Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"crashreports@vendor.example"});
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dellist Crash - Milk version " + app().curVersion);
			    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + app().mysdcard + "Milk/" + app().week_filename));
			    sendIntent.setType("application/octet-stream");
			    startActivity(Intent.createChooser(sendIntent, "Emailfile"));
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
            finish();
		}
		Log.d("m_Orders ", String.format("size = %s", Integer.toString(temp_rec_holder.size())));
        Log.d("GetOrders ", "Done Read");
        // The shared list becomes a copy of the built rows.
        app().m_orders = new ArrayList<>(temp_rec_holder);
        Log.d("m_Orders ", String.format("size = %s", Integer.toString(app().m_orders.size())));
        Log.d("GetOrders ", "Done Read");
        return temp_rec_holder;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the percent from publishProgress.
        pb.setProgress(values[0].intValue());
    }

    @Override
    protected void onPreExecute() {
        allowOrientation(false);
        File backupfileno;
        app().db_error = "";
        SharedPreferences saveValues;
        if (!app().week_filename.isEmpty()) {
            backupfileno = new File(app().mysdcard + "Milk/" + app().week_filename);
            // A missing file shows a toast and finishes, but the code below still runs.
            if (!backupfileno.exists()) {
                Toast.makeText(DelList1.this, "File does not exist", Toast.LENGTH_LONG).show();
                finish();
            }

            Log.d("DelList onCreate", "Got here 1");
            app().Weekf[0] = new Weekfile(0);
            app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
            if (app().Weekf[0].Openfile(app().data_folder + app().week_filename)) {
                app().fileopen = true;
                if (app().Del_Flag == null)
                    app().Del_Flag = new t_DelFlag(app().Weekf[0].Cust_Max() -
                            app().Weekf[0].Cust_Min() + 1);

                // day becomes zero-based here, before doInBackground uses it.
                day = app().GetYwd_date().day - 1;
                setTitle("Del List for " + Calendar_utils.DelDate(false, -1));

                // one letter per usable order list, starting at 'A'
                app().orderlists = "";
                // Each usable list number adds one letter counted from 'A' at ListBasemin.
                // Example: with ListBasemin 20 and lists 20 and 22 usable, the string is "AC".
                for (int i5 = app().Weekf[0].ListBasemin(); i5 <= app().Weekf[0].ListBasemax(); i5++)
                    if (app().check_if_list_good(i5) > 0)
                        app().orderlists = app().orderlists+(char)(i5-app().Weekf[0].ListBasemin()+65);
                saveValues = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor saveIt = saveValues.edit();
                saveIt.putString("Orderlists", app().orderlists);
                if (GlobalData.getInstance().Weekf[0].c_round != null)
                    saveIt.putString("report_stuff", GlobalData.getInstance().user + "-" + GlobalData.getInstance().Weekf[0].c_round.dairy[0].trim());
                saveIt.apply();
            }
        }
    }

    @Override
    protected void onPostExecute(t_orders result) {
        super.onPostExecute(result);
        if(result != null) {
            try {
                if ( app().m_orders.size() == 0 )
                    app().m_orders = new ArrayList<>(result);
                m_adapter = new OrderAdapter(cx, app().m_orders);
                if (m_adapter._items.size() > 0)
                    setListAdapter(m_adapter);
            }
            finally
            {
                pb.setVisibility(View.GONE);
                ((DelList1) context).app().DBErrors(context);
                ((DelList1) context).allowOrientation(true);
            }
        }
        else {
            pb.setVisibility(View.GONE);
            ((DelList1) context).app().DBErrors(context);
            ((DelList1) context).allowOrientation(true);
        }
    }
}

	/**
	 * Draws the shared row list with one layout (delheader) for every row. Its seven text views
	 * are shown or hidden by row type: header, item, or run-start and direction.
	 */
	public class OrderAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
		/**
		 * Holds the list object passed in, so changes made to that same list appear after
		 * notifyDataSetChanged.
		 */
		private List<Order> _items ;
	    private boolean notShowingItems = false;

		public OrderAdapter(Context context, List<Order> items) {
	    	mInflater = LayoutInflater.from(context);
	    	_items = items;
	    }

	    @Override
	    public int getCount() {
	        return _items.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return _items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // A row's id is its position in the list.
	        return position;
	    }
	    
	    @Override
	    public int getViewTypeCount() {
	         return 3;
	     }

	    /**
	     * Points the adapter at the given list and redraws.
	     */
	    public void contentChanged(List<Order> items) {
	    	 _items = items;
	         notifyDataSetChanged();
	    	
	    }
	   
	    /**
	     * itemno -1 (header) maps to 0, -2 (run start or direction) maps to 2, and every other
	     * value (item) maps to 1.
	     */
	    private int getIemType(Order order) {
	    	int itemno = order.itemno;
	    	switch (itemno) {
	    	case -1: return 0;
	    	case -2: return 2;
	    	default: return 1;
	    	}
	    }

	    @Override
	   // gets called every time a new view appears
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;

	    	Order order = (Order) getItem(position);

    		int iemType = getIemType(order);
    		boolean delivered = order.delivered;
    	    if (convertView == null) {
    	        convertView = mInflater.inflate(R.layout.delheader, null);             
    	        holder = new ViewHolder();
    	        holder.v1 = convertView.findViewById(R.id.del01);
    	        holder.v2 = convertView.findViewById(R.id.del02);
    	        holder.v3 = convertView.findViewById(R.id.del03);
    			holder.v4 = convertView.findViewById(R.id.delcan01);
    			holder.v5 = convertView.findViewById(R.id.delcan02);
    			holder.v6 = convertView.findViewById(R.id.delcan03);
    			holder.v7 = convertView.findViewById(R.id.itemline);
    	        convertView.setTag(holder);
    	    } else {
    	        holder = (ViewHolder) convertView.getTag();
    	    }
            if (displaychanges)
                if(!app().cust_changed[_items.get(position).Custno]) {
                    holder.setViewGone();
                    return convertView;
                }
            if(!_items.get(position).visible) {
                holder.setViewGone();
                return convertView;
            }
	        switch (iemType) {
		    case 0:
                // With deliveries-only on, a header followed directly by another header is hidden;
                // the last row is never hidden this way.
                if (position < _items.size() - 1)
                    if (show_only_deliveries)
                        if (_items.get(position + 1).itemno == -1) {
                            holder.setViewGone();
                            return convertView;
                        }
		     	// The title uses column 1 row 0 styling; the cancel lines use columns 4 to 6,
		     	// where a "g" prefix shows as green.
		     	fillview(1,0,delivered,holder.v1,order.line[0]);
                if (!displaynames)
                    holder.v2.setVisibility(View.GONE);
                else
		          	fillview(2,0,delivered,holder.v2,order.line[1]);
                fillview(3,0, delivered,holder.v3,order.line[2]);
		      	fillview(4,0, delivered,holder.v4,order.line[3]);
		      	fillview(5,0, delivered,holder.v5,order.line[4]);
                fillview(6,0, delivered,holder.v6,order.line[5]);
                  holder.v7.setVisibility(View.GONE);
                  // Delivered headers get a green tint. A man value of 0 or '1' gives a light
                  // tint, any other value a blue one.
                  if (order.delivered == true)
                      convertView.setBackgroundColor(0x5000FF00);
                  else if (order.man == 0 || order.man == '1') {
                           convertView.setBackgroundColor(0x30FFFFFF);
                      }
                      else {
                          convertView.setBackgroundColor(0x300000FF);
                      }

		      	break;
		    // Item rows show only the seventh text view. Delivered items are hidden; the others
		    // are coloured by the first letter of line[1]: g green, r pink, u cornflower blue,
		    // anything else white.
		    case 1:
                holder.v1.setVisibility(View.GONE);
                holder.v2.setVisibility(View.GONE);
		      	holder.v3.setVisibility(View.GONE);
				holder.v4.setVisibility(View.GONE);
				holder.v5.setVisibility(View.GONE);
                holder.v6.setVisibility(View.GONE);
                if (order.delivered == true) {
                    holder.v7.setVisibility(View.GONE);
                }
                else {
				fillview(7,1, delivered,holder.v7,order.line[0]);
					if(order.line[1].startsWith("g")) holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.green));
					else if(order.line[1].startsWith("r")) holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.pink));
					else if(order.line[1].startsWith("u")) holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.cornflowerblue));
					else      holder.v7.setTextColor(ContextCompat.getColor(cx, R.color.white));
                    holder.v7.setVisibility(View.VISIBLE);
                    holder.v7.setBackgroundColor(0xFF000000);
                }
		      	break;
		    // Run-start and direction rows show the title centred on white, plus line[2] when it
		    // has text (run totals on RUN START rows).
		    case 2:
		      	fillview(1,2, delivered,holder.v1,order.line[0]);
		          holder.v2.setVisibility(View.GONE);
				if(order.line[2] != null && order.line[2].length() > 0) 
			      	fillview(3,0, delivered,holder.v3,order.line[2]);
				else holder.v3.setVisibility(View.GONE);
                  holder.v4.setVisibility(View.GONE);
                  holder.v5.setVisibility(View.GONE);
                  holder.v6.setVisibility(View.GONE);
                  holder.v7.setVisibility(View.GONE);
		      	break;
	        }
	        
	        // In a ListView a clickable row view takes the click itself, so onItemClick does not
	        // fire for these rows.
	        if(iemType==2) {  convertView.setClickable(true);
                              holder.v1.setTextColor(ContextCompat.getColor(cx, R.color.black));
	        }
	        else {
	        	holder.v1.setTextColor(ContextCompat.getColor(cx, R.color.white));
	        	convertView.setClickable(false);
	        }

	        return convertView;
	    }

	    /**
	     * Text that is null, empty or starts with "*" hides the view. Otherwise the text is shown,
	     * column 1 is styled by row (0 header, 1 item, 2 run start), and columns after the first
	     * get fixed backgrounds when direction rows exist.
	     */
	    void fillview(int column, int row, boolean delivered, TextView v,String text){
			if(text == null || text.matches("") || text.startsWith("*"))
	    		v.setVisibility(View.GONE);
	    	else {
                    v.setVisibility(View.VISIBLE);
                    v.setText(text);
                    if (column == 1) {
                        switch (row) {
                            case 0:
                                if (delivered)
                                    v.setBackgroundColor(0x3000FF00);
                                else
                                    v.setBackgroundColor(0x30FFFFFF);
                                v.setTextSize(20);
                                v.setTypeface(null, Typeface.BOLD);
                                v.setPadding(0, 3, 0, 3);
                                v.setGravity(Gravity.LEFT);
                                break;
                            case 1:
                                v.setBackgroundColor(Color.BLACK);
                                v.setTextSize(22);
                                v.setTypeface(null, Typeface.NORMAL);
                                v.setPadding(36, 20, 0, 20);
                                v.setGravity(Gravity.LEFT);
                                break;
                            case 2:
                                v.setBackgroundColor(Color.WHITE);
                                v.setTextSize(20);
                                v.setTypeface(null, Typeface.BOLD);
                                v.setPadding(0, 15, 0, 15);
                                v.setGravity(Gravity.CENTER);
                        }
                    }
                    if (includes_directions)
                        if (column > 1)
                            switch (row) {
                                case 0:
                                    v.setBackgroundColor(0x30FFFFFF);
                                    break;
                                case 1:
                                    v.setBackgroundColor(Color.BLACK);
                                    break;
                            }
                    // Columns 4 and up strip a leading "g" and show green, otherwise white;
                    // getView sets the item line's colour again afterwards from line[1].
                    if (column > 3)
                        if (text.startsWith("g")) {
                            v.setText(text.substring(1));
                            v.setTextColor(Color.GREEN);
                        }
                        else v.setTextColor(Color.WHITE);
    		}
	    }
	    
		  /**
		   * Caches the seven text views of a row so a recycled view skips findViewById.
		   */
		  class ViewHolder {
			  TextView v1;
			  TextView v2;
			  TextView v3;
			  TextView v4;
			  TextView v5;
			  TextView v6;
			  TextView v7;

		      /**
		       * Hides every text view, used for rows that the filters leave out.
		       */
		      public void setViewGone() {
                  v1.setVisibility(View.GONE);
                  v2.setVisibility(View.GONE);
                  v3.setVisibility(View.GONE);
                  v4.setVisibility(View.GONE);
                  v5.setVisibility(View.GONE);
                  v6.setVisibility(View.GONE);
                  v7.setVisibility(View.GONE);
		    }

		   }
			  
			  
	  }


}
