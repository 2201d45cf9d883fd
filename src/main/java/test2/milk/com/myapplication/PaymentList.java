/*
 * Shows one row per payment line for every customer of the current round, or for the customers
 * named in an order list, built from the week file held in the shared GlobalData singleton.
 * onCreate opens that week file when a filename is set and wires up touch, click and context-menu
 * handling. It then either starts GetPaymentList or reattaches the static adapter left by an
 * earlier instance. GetPaymentList gathers Order rows in the background, stores them in
 * app().m_orders and hands that same list to an OrderAdapter. Clicks, swipes, d-pad keys and menu
 * items all take the customer from m_orders via app().lasttouched, load that record into
 * Weekf[0].customer and start a child activity. onActivityResult then scrolls back to that row and
 * saves the week data.
 */
package test2.milk.com.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("ALL")
public class PaymentList extends ListActivity{
    private static final String TAG = "PayList";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; every request
     * code reaches the save_data call at the end of that method.
     */
    private static final int CHANGE_QUANTITY = 1;

    private static final int SET_PERIOD_CANCEL = 3;
    private static final int NEW_CUST = 6;
    private static final int SEARCH = 8;
    public int nextcust = 0;


    /**
     * Every method here reads and writes shared state through this singleton, so the chosen
     * customer, the row list and the week file outlive this activity.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Set when a customer context menu is built and cleared when a menu item is chosen; while it
     * is set, list item clicks are ignored.
     */
    public boolean contextVisible = false;
    public int xpos = 0;
    /**
     * Index into app().days, worked out in onCreate and reused by onResume for the title.
     */
    int day = 1;
    String date = "";

    /**
     * Set by the GetPaymentList constructor and cleared at the end of onPostExecute.
     */
    private boolean KeepActivityAlive = true;
    /**
     * An AsyncTask instance can execute only once, so onCreate replaces this one if it has been
     * cancelled.
     */
    public GetPaymentList GetPayments = new GetPaymentList(this);

    /**
     * These are static so a recreated activity finds the adapter and views of the earlier
     * instance; m_adapter being non-null is what lets onCreate skip reloading.
     */
    public static boolean displaynames;
    public static ListView lv ;
    private static OrderAdapter m_adapter;
    protected static ProgressBar pb;
    protected SubMenu fileMenu2;

    public static  final int WAIT_DIALOG = 10000;

    public static int menuId;

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (app()==null) Log.d(TAG+" onCreate","App = NULL!!!");
        // Restoring first puts back the week, day, lasttouched and possibly m_orders before
        // anything below reads them.
        if (savedInstanceState!=null) {
            RestoreInstanceState(savedInstanceState);
        } else {
            Log.d("PaymenList  onCreate","savedInstanceState = NULL!!!");
        }


        Intent intent = getIntent();
        // Defaults to false when the extra is absent; the flag is later passed to payment_line and
        // to PayView.
        app().StartofWeek1 = intent.getBooleanExtra("StartofWeek", false);

        app().from_delivery_list = false;

        {
            Log.d(" Milk ",String.format("Filename = %s",app().week_filename));
            // The week file is copied from the "Milk/" folder on external storage into memory and
            // then opened from data_folder. Weekf[0] must exist by the title step below, which
            // reads its round start_day.
            if (!app().week_filename.isEmpty()) {
                Log.d(TAG+" onCreate","Got here 1");
                app().Weekf[0] =  new Weekfile(0);
                app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
                app().Weekf[0].Openfile(app().data_folder + app().week_filename);
                app().fileopen = true;

            }

        }


        setContentView(R.layout.main);
        // finish() only schedules the close, so the rest of onCreate still runs when the read
        // permission is missing.
        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }

        pb = findViewById(R.id.determinateBar);


        displaynames = true;
        findViewById(R.id.selection).setVisibility(View.GONE);

        lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setVerticalScrollBarEnabled(true);

        // Registering lets a long press on the list, including the one forwarded from onLongPress,
        // build the menu in onCreateContextMenu.
        registerForContextMenu(PaymentList.lv);

        final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

            // Both swipe handlers map onto onKeyDown with a null event: right goes to DPAD_LEFT
            // (SetCancel) and left goes to DPAD_RIGHT (PayView).
            public void onSwipeRight() {

                GlobalData.KeyEvent = 0;
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);

            }

            public void onSwipeLeft() {
                GlobalData.KeyEvent = 0;
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }

            @Override
            public boolean onDown(MotionEvent evt) {
                // Records the touch point and the visible row range, and sets the threshold at
                // 15/16 of the screen width. On a 1080 px screen that is 16200/16 = 1012 in
                // integer maths. A touch at x = 1050 returns false, so the touch listener reports
                // it unhandled and the ListView's own fast-scroll handling gets it.
                xpos = (int) (evt.getX());
                app().first = lv.getFirstVisiblePosition();
                app().last = lv.getLastVisiblePosition();
                app().Scroll_touch_xmin = PaymentList.this.getResources().getDisplayMetrics().widthPixels * 15/16;

                return  xpos < app().Scroll_touch_xmin ;

            }

            @Override
            public void onLongPress(MotionEvent ev) {
                // Forwarding the long press to the ListView raises its context menu.
                PaymentList.lv.performLongClick();
                super.onLongPress(ev);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // A fling can arrive with a null start event; such flings are consumed without
                // further work.
                if (e1 == null || e2 == null)
                    return true;
                Log.d(null, "Fling");
                if (Math.abs((int)(e2.getX() - e1.getX())) > 100) {
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    }
                }
                return false;
            }
        };


        final GestureDetector gestureScanner = new GestureDetector(this, gestureListener);

        // Every touch on the list goes through the gesture detector, and its result decides
        // whether the ListView handles the event itself.
        lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureScanner.onTouchEvent(event);
            }

        });


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive while a context menu is up are dropped so they cannot change
                // the loaded customer.
                if (contextVisible)
                    return;
                app().first = lv.getFirstVisiblePosition();
                app().last = lv.getLastVisiblePosition();

                // The position indexes app().m_orders directly because the adapter wraps that same
                // list.
                Order o = app().m_orders.get(position);
                app().custno = o.Custno;
                // For item rows (itemno not -1) lasttouched steps back one, as onKeyDown does.
                if (o.itemno != -1) {
                    app().lasttouched--;
                }

                // Before PayView starts, Weekf[0].customer is replaced with a fresh t_customer and
                // filled by Read_Data for the tapped customer number.
                app().log_changes(false);
                app().Weekf[0].savecustno = 0;
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                app().Weekf[0].Read_Data(app().custno);
                Intent intent = new Intent(PaymentList.this, PayView.class);
                startActivityForResult(intent, CHANGE_QUANTITY);
            }
        });

        // Example: front_payday 3 and start_day 1 give (3 + 1 - 2) % 7 = 2, so the title uses
        // app().days[2].
        day = (app().front_payday + app().Weekf[0].c_round.start_day - 2) % 7 ;
        date = Calendar_utils.Get_Date_From_day_number(Calendar_utils.Get_Todays_day_number());
        setTitle("Payment List on " + app().days[day] +" - "+ date);


        {
            Log.d(TAG+" onCreate","Got here 3");
            // On recreation the load is not rerun while the static m_adapter from the earlier
            // instance is there: it is attached instead. A new process has none and loads again.
            if (savedInstanceState == null || m_adapter == null) {
                Log.d("PayList m_Orders "," execute");
                // A cancelled task cannot be executed again, so a new one is built first.
                if (GetPayments.isCancelled())
                    GetPayments = new GetPaymentList(PaymentList.this);
                GetPayments.execute();
            }
            else {

                // Reusing the static adapter shows the earlier list at once, so the progress bar
                // is hidden because no load will report into it.
                setListAdapter(m_adapter);
                Log.d("m_Orders ", " set content changed");
                pb.setVisibility(View.GONE);

            }

        }


    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onResume() {
        // Rebuilds the title from the day and date fixed in onCreate; they are not recomputed
        // here.
        setTitle("Payment List on " + app().days[day] +" - "+ date);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public  void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys are read back by RestoreInstanceState under the same names; dayno is written
        // as an int and cast back to a byte there.
        savedInstanceState.putBoolean("displaynames",displaynames);

        savedInstanceState.putInt("dayno",app().GetYwd_date().day);
        savedInstanceState.putInt("filewk",app().get_filewk());
        savedInstanceState.putInt("fileyr",app().get_fileyr());
        savedInstanceState.putInt("menuId",menuId);

        savedInstanceState.putInt("densityDpi",app().densityDpi);

        savedInstanceState.putInt("last_touched",app().lasttouched);


    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreateContextMenu(ContextMenu menu,  View view, ContextMenu.ContextMenuInfo menuInfo)   {

        if ((app().lasttouched <= 0)&&(app().lasttouched >= app().m_orders.size()))  { super.onCreateContextMenu(menu, view, menuInfo); return; }
        Order o = app().m_orders.get(app().get_lasttouched());

        // Only a customer header row (itemno -1) gets the custom menu; item rows get the default
        // handling only.
        if (o.itemno != -1) {
            super.onCreateContextMenu(menu, view, menuInfo);
            return ;
        }
        // Loading the customer here lets the header title and the phone and email checks below
        // read that customer's record.
        app().custno = o.Custno;
        app().log_changes(false);
        app().Weekf[0].savecustno = 0;
        app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
        app().Weekf[0].Read_Data(app().custno);

        menu.setHeaderTitle(app().Weekf[0].customer.getname1());

        // All five invoice entries share id 10 and differ only by order 1 to 5;
        // onContextItemSelected passes that order to ScrollPage as "wks".
        if (app().no_invoice_files > 0) {
            fileMenu2 = menu.addSubMenu("Print Invoice");
            fileMenu2.add(0, 10, 1,"  1 Week");
            fileMenu2.add(0, 10, 2,"  2 Weeks");
            fileMenu2.add(0, 10, 3,"  3 Weeks");
            fileMenu2.add(0, 10, 4,"  4 Weeks");
            fileMenu2.add(0, 10, 5,"  5 Weeks");
        }

        // "Call" is added once when either stored phone number passes its check.
        if (app().Weekf[0].customer.gotgoodTele1())
            menu.add(0, 11, 0, "Call");
        else if (app().Weekf[0].customer.gotgoodTele2())
            menu.add(0, 11, 0, "Call");

        menu.add(0,12,0,"Enter Phone No.");
        menu.add(0,13,0,"Add New Cust.");
        if (!app().disable_edit_all)
            menu.add(0,14,0,"Edit Cust Details");

        // Id 15 is offered only when the customer has a usable email, because that entry sends the
        // email address.
        if(app().Weekf[0].customer.gotgoodEmail()) menu.add(0, 15, 0, "Make GoCardless DD Entry");

        // Id 99 falls to the default case of onContextItemSelected, so choosing it does nothing
        // beyond closing the menu.
        menu.add(0, 99,0,"---- CLOSE  MENU ----");


        // Cleared again in onContextItemSelected; until then item clicks are ignored.
        contextVisible = true;
        super.onCreateContextMenu(menu, view, menuInfo);

    }

    public void RestoreInstanceState(Bundle savedInstanceState)
    {
        displaynames =  savedInstanceState.getBoolean("displaynames");

        // The saved day is assigned after Set_Ywd_date, so the restored value is the one left in
        // ywd_date.day.
        app().Set_Ywd_date();

        app().ywd_date.day = (byte)savedInstanceState.getInt("dayno");
        app().filewk = savedInstanceState.getInt("filewk");
        app().fileyr = savedInstanceState.getInt("fileyr");
        menuId = savedInstanceState.getInt("menuId");
        app().densityDpi = savedInstanceState.getInt("densityDpi");

        app().lasttouched = savedInstanceState.getInt("last_touched");

        // keep the current list when the bundle holds none
        ArrayList restoredOrders = (ArrayList) savedInstanceState.getParcelable("list_data");
        if (restoredOrders != null)
            app().m_orders = restoredOrders;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        Log.d(TAG+" 1", "onActivityResultonActivityResult ");
        if (app()==null) Log.d(TAG+" 1","app() = NULL!!!");
        // Child activities started for CHANGE_QUANTITY, NEW_CUST and SEARCH only need the list
        // scrolled back to the last touched row.
        switch (requestCode) {

            case CHANGE_QUANTITY:
                GlobalData.ensureVisible(PaymentList.lv,app().lasttouched);
                break;

            case NEW_CUST:
                GlobalData.ensureVisible(PaymentList.lv,app().lasttouched);
                break;

            case SEARCH:
                GlobalData.ensureVisible(PaymentList.lv,app().lasttouched);
                break;

            case SET_PERIOD_CANCEL:

                // The cancel period is applied only when SetCancel returns RESULT_OK; any other
                // result leaves the row and the customer unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("DelList ", "Got here 1");

                    if (app() == null) Log.d("DelList " + "2", "app() = NULL!!!");
                    WeekView.ft = 1;
                    WeekView.apply_simple_cancel( 0);

                    if (app().lasttouched != -1) {
                        // The row after lasttouched gets a new line[1] from payment_line. The
                        // value "g" is set when the payment was changed, and OrderAdapter then
                        // draws that item row in green.
                        Order o = app().m_orders.get(app().lasttouched + 1);
                        Log.d("DelList ", "Got here 2");

                        o.line[1] = app().Weekf[0].customer.payment_line(app().StartofWeek1);

                        if (app().Weekf[0].customer.wasPaymentChanged())
                            o.line[1] = "g";

                        GlobalData.ensureVisible(PaymentList.lv,app().lasttouched );
                    }
                }
                break;

            default:
                GlobalData.ensureVisible(PaymentList.lv,app().lasttouched);
                break;

        }
        // The week data is saved after every child result, whatever its request code.
        app().Weekf[0].save_data(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The only option item, id 5, opens Search for a result so the list can scroll back
        // afterwards.
        menu.add(0, 5, 0, "Search");

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case 5:
                Intent intent = new Intent(PaymentList.this, Search.class);
                startActivityForResult(intent, SEARCH);
                break;

        }
        return (true);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Order o;
        Intent intent;
        // Clearing contextVisible here re-enables list clicks. The customer is reloaded from the
        // row at lasttouched, which is used without the item-row adjustment that onKeyDown makes.
        app().custno = 0;
        contextVisible = false;
        int pos = app().lasttouched;
        app().first = lv.getFirstVisiblePosition();
        app().last = lv.getLastVisiblePosition();

        o = app().m_orders.get(pos);
        app().custno =  o.Custno;

        app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
        app().Weekf[0].Read_Data(app().custno);




        // Kept in a static and written to the saved state, so it survives recreation.
        menuId = item.getItemId();

        switch (item.getItemId()) {
            default:
                break;

            case 0:
                break;

            case 10:
                // The item's order (1 to 5 for the invoice entries) tells ScrollPage how many
                // weeks to cover.
                intent = new Intent(PaymentList.this, ScrollPage.class);
                intent.putExtra("wks",item.getOrder());
                startActivity(intent);
                break;



            case 11:
                // Without the call permission nothing starts; the "Call" item was added with order
                // 0, so 0 is what is passed as "wks".
                if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_CALL_PHONE)) {
                    break;
                }
                intent = new Intent(PaymentList.this, Make_Call.class);
                intent.putExtra("wks",item.getOrder());
                startActivity(intent);
                break;

            case 12:
                intent = new Intent(PaymentList.this, Get_PN.class);
                startActivity(intent);
                break;

            case 13:
                intent = new Intent(PaymentList.this, New_Cust.class);
                startActivityForResult(intent, NEW_CUST);
                break;

            case 14:
                // Edit uses the same activity as Add, with the "Old" extra telling it to work on
                // the loaded customer; both results come back as NEW_CUST.
                intent = new Intent(PaymentList.this, New_Cust.class);
                intent.putExtra("Old",true);
                startActivityForResult(intent, NEW_CUST);
                break;

            case 15:


                // Nothing is sent when the round's mrsid is "1".
                if (!app().Weekf[0].c_round.mrsid.equals("1")) {

                    String head2 = "";
                    String web = "";

                    String mrsid = app().Weekf[0].c_round.mrsid;

                    // The first dairy line is Base64 encoded with NO_WRAP so the value holds no
                    // line breaks.
                    String head1 = Base64.encodeToString(app().Weekf[0].c_round.dairy[0].trim().getBytes(),Base64.NO_WRAP);

                    String ucn = Integer.toString(app().Weekf[0].customer.c_ucn);

                    String email = Uri.encode(app().Weekf[0].customer.email_address);
                    String name1 = Uri.encode(app().Weekf[0].customer.getname1());
                    String name2 = Uri.encode(app().Weekf[0].customer.getname2());

                    // The max value is fixed at 28, and payoff and paynow are sent as 0.0.
                    String max    = Integer.toString(28);

                    head2 =  app().addString("&head2=", app().Weekf[0].c_round.dairy[1]);

                    web =  app().addString("&web=", app().Weekf[0].c_website_address);


                    // The customer's fields are URL-encoded; the whole string is encoded once by
                    // encodeparams into the single "a" parameter.
                    String params = "mrsid=" + mrsid + "&prod=Y&ucn="+ucn+"&email=" + email + "&name=" + name1 + "&address=" + name2 + "&max=" + max + "&payoff=0.0&paynow=0.0&head1=" + head1+ head2 + web  + app().addString("&tel2=", app().Weekf[0].getTele2());


                    // The vat and tel1 values are added only when those stock slots are filled.
                    if (app().Weekf[0].stock[500] != null) {
                        params = params + app().addString("&vat=", app().Weekf[0].stock[500].itm);
                    }
                    if (app().Weekf[0].stock[501] != null) {
                        params = params + app().addString("&tel1=", app().Weekf[0].stock[501].itm);
                    }

                    // ACTION_VIEW hands the built URL to whatever app handles it, usually a
                    // browser.
                    Uri uri = Uri.parse( "https://www.roundpay.example/addcust.php?a=" + app().encodeparams(params));
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
                break;
        }

        // The return value comes from the options-menu handler of the base class rather than the
        // context-menu one.
        return (super.onOptionsItemSelected(item));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Order o;
        Intent intent;
        int pos = app().lasttouched;
        // With no valid touched row, keys get the default handling and no customer is loaded.
        if ((pos <= -1) ||(pos >= app().m_orders.size()))  {
            return(super.onKeyDown(keyCode, event));
        }

        o = app().m_orders.get(pos);

        // An item row moves the position, and lasttouched with it, back one row, so the customer
        // number is read from the row above.
        if (o.itemno != -1) {
            pos--;
            app().lasttouched--;
        }

        app().custno =  app().m_orders.get(pos).Custno;
        app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
        app().Weekf[0].Read_Data(app().custno);
        // Any other key still loads the customer above before falling through to the default
        // handling.
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d("DelList ", "Slide >>> to SET CANCEL");
                intent = new Intent(PaymentList.this, SetCancel.class);
                // Left opens SetCancel with a slide animation; its result is applied to the list
                // in the SET_PERIOD_CANCEL case of onActivityResult.
                startActivityForResult(intent, SET_PERIOD_CANCEL);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d("PayList ", "Slide <<< to PAY VIEW");
                intent = new Intent(PaymentList.this, PayView.class);
                // The extra key is the literal string "app().StartofWeek", which PayView must use
                // to read the flag.
                intent.putExtra("app().StartofWeek",app().StartofWeek1);
                startActivityForResult(intent, CHANGE_QUANTITY);
                return true;

        }

        return(super.onKeyDown(keyCode, event));
    }


    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty result array, as when the request is interrupted, counts as refused.
        // requestCode is used as an index into permission_granted, so it must lie within that
        // array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode] = true;
        }  else {
            app().permission_granted[requestCode] = false;
        }

        return;
    }



    /**
     * Rows with itemno -1 are customer header rows (ID_ROW) and all others are item rows
     * (NAME_FONT). ID_ROW and NAME_FONT also select the text style in fillview.
     */
    private static class OrderAdapter extends BaseAdapter {
        private static final int ID_ROW    = 0;
        private static final int NAME_FONT = 1;

        private LayoutInflater mInflater;
        private List<Order> _items;

        /**
         * The adapter keeps a reference to the list it is given, not a copy. onPostExecute passes
         * app().m_orders, so positions here match the indexes the click and key handlers use.
         */
        public OrderAdapter(Context context, ArrayList<Order> items) {
            mInflater = LayoutInflater.from(context);
            _items = items;
        }

        public int getCount() {
            return _items.size();
        }

        public Object getItem(int position) {

            return _items.get(position);
        }

        /**
         * The id is just the position, so ids change whenever the list is replaced.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps in a new list and tells the ListView to redraw from it.
         */
        public void contentChanged(CopyOnWriteArrayList<Order> items) {

            _items = items;
            notifyDataSetChanged();

        }

        private int getIemType(int position) {
            Order d = (Order) getItem(position);
            return d.itemno == -1 ? ID_ROW : NAME_FONT;

        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            Order item = (Order) getItem(position);

            int type = getIemType(position);

            // Both row kinds inflate the same delheader layout and a recycled view can come from
            // either kind, so each branch below sets the visibility of every view it uses.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.delheader, null);

                holder = new ViewHolder();

                holder.titleView = convertView.findViewById(R.id.del01);
                holder.nameView = convertView.findViewById(R.id.del02);
                holder.detailView = convertView.findViewById(R.id.del03);

                holder.cancelTitleView =convertView.findViewById(R.id.delcan01);
                holder.cancelNameView = convertView.findViewById(R.id.delcan02);
                holder.cancelDetailView = convertView.findViewById(R.id.delcan03);

                holder.itemView = convertView.findViewById(R.id.itemline);


                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            switch (type) {

                case ID_ROW :
                    // Header rows map line[0] to line[5] onto the title, name, detail and the
                    // three cancel views; the name is hidden when displaynames is false.
                    fillview(1,ID_ROW,holder.titleView,item.line[0]);
                    if (!displaynames) {
                        holder.nameView.setVisibility(View.GONE);
                    } else {
                        fillview(2,ID_ROW,holder.nameView,item.line[1]);

                    }
                    fillview(3,ID_ROW,holder.detailView,item.line[2]);

                    fillview(4,ID_ROW,holder.cancelTitleView,item.line[3]);
                    fillview(5,ID_ROW,holder.cancelNameView ,item.line[4]);
                    fillview(6,ID_ROW,holder.cancelDetailView,item.line[5]);
                    holder.itemView.setVisibility(View.GONE);
                    convertView.setClickable(false);
                    break;

                case NAME_FONT:

                    holder.titleView.setVisibility(View.GONE);
                    holder.nameView.setVisibility(View.GONE);
                    holder.detailView.setVisibility(View.GONE);
                    holder.cancelTitleView.setVisibility(View.GONE);
                    holder.cancelNameView.setVisibility(View.GONE);
                    holder.cancelDetailView.setVisibility(View.GONE);
                    // Passing 7 makes fillview strip a leading "g" and colour the text. The colour
                    // set just after, from line[1], then replaces it, so line[1] decides whether
                    // an item row is green or white.
                    fillview(7,ID_ROW,holder.itemView,item.line[0]);
                    holder.itemView.setTextSize(20);
                    convertView.setClickable(true);
                    if ((item.line[1]!=null)&&item.line[1].startsWith("g")) {
                        holder.itemView.setTextColor(parent.getResources().getColor(R.color.green));
                    } else {
                        holder.itemView.setTextColor(parent.getResources().getColor(R.color.white));
                    }

                    break;
            }
            convertView.setClickable(false);
            return convertView;
        }

        /**
         * The view is first made visible so that a recycled view hidden earlier can show again.
         * Null, empty or "*"-prefixed text hides it. For n above 3, a leading "g" is dropped and
         * the text turns green, so "g12.50" shows as 12.50 in green; other text turns white.
         */
        public static void fillview(int n,int typ,TextView x,String S)
        {
            x.setVisibility(View.VISIBLE);
            if ((S==null)||(S.contentEquals(""))||S.startsWith("*")) {
                x.setVisibility(View.GONE);
            }  else {
                x.setText(S);

                // Only the title (n == 1) has its size, weight, padding and gravity reset; the
                // other views keep their layout styling.
                if (n == 1) {
                    switch (typ) {
                        case ID_ROW:
                            x.setTextSize(20);
                            x.setTypeface(null, Typeface.BOLD);
                            x.setPadding(0,3,0,3);
                            x.setGravity(Gravity.LEFT);
                            break;

                        case NAME_FONT:
                            x.setTextSize(18);
                            x.setTypeface(null, Typeface.NORMAL);
                            x.setPadding(36,3,0,3);
                            x.setGravity(Gravity.LEFT);
                            break;
                    }
                }
                if (n>3) {
                    if (S.startsWith("g")) {
                        x.setText(S.substring(1));
                        x.setTextColor(Color.GREEN);
                    } else {
                        x.setTextColor(Color.WHITE);
                    }
                }

            }

        }



        /**
         * Holds the seven TextViews of one inflated row in its tag, so recycled rows skip
         * findViewById.
         */
        static class ViewHolder {
            TextView titleView;
            TextView nameView;
            TextView detailView;
            TextView cancelTitleView;
            TextView cancelNameView;
            TextView cancelDetailView;
            TextView itemView;
        }
    }


    /**
     * Holds the activity through a WeakReference for the UI steps, while progress and results go
     * through the static pb, lv and m_adapter.
     */
    private static class GetPaymentList extends AsyncTask<Void, Integer, ArrayList<Order>> {
        Context context;
        private WeakReference<PaymentList> activityReference;
        /**
         * The context is cast to PaymentList, so the task must be created with that activity.
         * db_error is cleared here and DBErrors is called with the context once loading ends.
         */
        public GetPaymentList(Context context) {
            this.context=context;


            activityReference= new WeakReference<PaymentList>((PaymentList) this.context);

            app().db_error = "";
            app().db_error_severity = 0;
            activityReference.get().KeepActivityAlive = true;
        }

        @Override
        protected ArrayList<Order> doInBackground(Void... params) {
            // Rows from each customer are appended here in visiting order, and this is the list
            // handed to onPostExecute.
            ArrayList<Order> done = new ArrayList<Order>();
            ArrayList<Order> arrOrders = new  ArrayList<Order>();
            int i,j,custno;
            int nextcust = 0;
            try {
                // An orderlistcust of 0 means every customer from Cust_Min to Cust_Max inclusive,
                // with get_Payment_line called while app().custno holds each one in turn.
                if (app().orderlistcust==0) {
                    // we process all accounts

                    for (custno = app().Weekf[0].Cust_Min(); custno <= app().Weekf[0].Cust_Max(); custno++) {
                        nextcust = custno;
                        app().custno = custno;
                        Log.d(TAG+" ", "nextcust=" + Integer.toString(nextcust));


                        int custcount = (app().Weekf[0].Cust_Max() - app().Weekf[0].Cust_Min() + 1);
                        // Example: Cust_Min 1 and Cust_Max 200 give custcount 200. Customer 101
                        // reports (100 * 100) / 200 = 50, and the last customer reports 99.
                        int progress = (int) ((float) (nextcust - app().Weekf[0].Cust_Min()) * 100 / custcount);
                        publishProgress(progress);
                        arrOrders = app().get_Payment_line(true);
                        for (i = 0; i < arrOrders.size(); i++)
                            done.add(arrOrders.get(i));

                    }
                    return done;

                }

                // multiple order list
                int cmin = app().Weekf[0].Cust_Min();
                // Otherwise the list customer's record is read, and each list entry gives offsets
                // from Cust_Min: data[i][0] is the start and data[i][1] the end. An end of 0 means
                // just the start customer. With Cust_Min 1, entry {5,2} walks down to customers 6,
                // 5, 4 and 3, while {3,0} gives only customer 4. No progress is published on this
                // path.
                app().Weekf[0].Read_Data(app().orderlistcust);
                for (i = 0; i < app().Weekf[0].list.no_entries; i++) {
                    if (app().Weekf[0].list.data[i][1] != 0) {
                        if (app().Weekf[0].list.data[i][0] < app().Weekf[0].list.data[i][1])
                        {
                            for (j = app().Weekf[0].list.data[i][0];   j <= app().Weekf[0].list.data[i][1]; j++) {
                                custno = cmin + j;
                                app().custno = custno;

                                arrOrders = app().get_Payment_line(true);
                                for (int i1 = 0; i1 < arrOrders.size(); i1++)
                                    done.add(arrOrders.get(i1));
                            }
                        }
                        else {
                            // A start equal to the end also lands here, and the descending loop
                            // then runs once.
                            for (j = app().Weekf[0].list.data[i][0];   j >= app().Weekf[0].list.data[i][1]; j--) {
                                custno = cmin + j;
                                app().custno = custno;

                                arrOrders = app().get_Payment_line(true);
                                for (int i1 = 0; i1 < arrOrders.size(); i1++)
                                    done.add(arrOrders.get(i1));
                            }
                        }
                    }
                    else {
                        custno = cmin + app().Weekf[0].list.data[i][0];
                        app().custno = custno;

                        arrOrders = app().get_Payment_line(true);
                        for (int i1 = 0; i1 < arrOrders.size(); i1++)
                            done.add(arrOrders.get(i1));
                    }
                }


            }

            catch(Exception e) {


            }


            // Any exception ends the walk, and the rows gathered until then are returned.
            return done;
        }


        @Override
        protected void  onProgressUpdate(Integer... progress) {
            // Runs on the UI thread and moves the static progress bar to the given percentage.
            pb.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            // Rotation is locked while loading and put back to SENSOR in onPostExecute.
            activityReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }



        @Override
        protected void onPostExecute(ArrayList<Order> result) {
            super.onPostExecute(result);
            try {
                // The result replaces the shared row list, and the adapter wraps that same list.
                app().m_orders = result;
                m_adapter = new OrderAdapter(context, app().m_orders);

                for (int i=0;i<app().m_orders.size();i++) {
                    Log.d("Pay List " , Integer.toString(i)+" "+app().m_orders.get(i).line[0]);
                }
                // The adapter is attached only when there are rows; an empty result leaves the
                // ListView without this adapter.
                if (m_adapter._items.size() >0) {
                    lv.setAdapter(m_adapter);
                }
            } finally {
                // The finally block still hides the progress bar, reports DB errors and restores
                // rotation if building the adapter threw.
                pb.setVisibility(View.GONE);
                app().DBErrors(context);
                activityReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                activityReference.get().KeepActivityAlive = false;

            }
        }


    }




}
