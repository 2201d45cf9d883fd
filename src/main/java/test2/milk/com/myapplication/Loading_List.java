/*
 * Builds a loading list for one delivery day or a whole week by adding up each item's quantities
 * across a range of customers, plus one line per special-priced cash item ("cheese") due that day.
 * onCreate reads the day and customer range from the intent and starts LongOperation only when
 * GlobalData holds no rows yet. The task fills the shared GlobalData arrays loading, rows,
 * cheese_item, cheese_weight and nocheese. Its onPostExecute then hands them to
 * FunnyLookingAdapter4 for display. The options menu writes the same rows as fixed-width text into
 * bt_output and opens BT_Sender.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Loading_List extends AppCompatActivity {
    /*
     *  This activity reads every customer and determines which items have quantities
     *  due on the chosen day. It also does cheese (one line per single cheese weight).
     */

    public static final int WAIT_DIALOG = 10000;
    private boolean KeepActivityAlive = true;
    public static FunnyLookingAdapter4 fun;
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    Context context;
    double[] pay = new double[7];
    double[] cheque = new double[7];
    double totpay, totcheque;
    int[] token = new int[7];

    int dayno;
    boolean Next_Week = false;
    boolean remaining=false;

    int daypos;

    /**
     * Static so the task's progress callbacks can reach the bar after inflation; onCreate assigns
     * it before any task is started.
     */
    static private ProgressBar pb;
    /**
     * Customer range from the intent extras "from" and "to"; a value of 0 or below in LLfrom means
     * the whole file is scanned.
     */
    int LLfrom, LLto;
    int tot_token;

    boolean gotTypes=false;
    String Title = "";
    public static ArrayList<TypeSubtype> m_typesubtype;
    ListView listView;
    int mSomeMemberVariable = 123;

    /**
     * Shows rows 0 to rows-1 from GlobalData.loading, followed by nocheese cheese lines, so
     * getView and getCount both rely on rows and the cheese arrays staying unchanged while the
     * adapter is attached.
     */
    @SuppressWarnings("all")
    private static class FunnyLookingAdapter4 extends BaseAdapter {
        private LayoutInflater mInflater;
        Context ctxt;
        double[] cheeseweight = new double[100];
        int nocheese;
        int[] cheese_items;
        boolean gotTypes;


        /**
         * The cheese count and arrays come in as arguments, but getView still reads row data and
         * cheese item numbers directly from GlobalData.
         */
        FunnyLookingAdapter4(Context context,int ch,int[] ch_item,double[] cheese,boolean gTypes) {
            ctxt = context;
            cheeseweight = cheese;
            nocheese = ch;
            cheese_items = ch_item;
            gotTypes=gTypes;
            mInflater = LayoutInflater.from(ctxt);
        }

        public void contentChanged() {
            notifyDataSetChanged();
        }

        /**
         * Reuses a recycled row view when one is given and only looks up its three text columns
         * again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemno;
            TextView col1, col2, col3;

            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                convertView = mInflater.inflate(R.layout.loaditem, null);

                col1 = convertView.findViewById(R.id.list1);
                col2 = convertView.findViewById(R.id.list2);
                col3 = convertView.findViewById(R.id.list3);

            } else {
                col1 = convertView.findViewById(R.id.list1);
                col2 = convertView.findViewById(R.id.list2);
                col3 = convertView.findViewById(R.id.list3);
            }


            // Positions past the stock rows index the cheese arrays. With rows = 5, position 6
            // shows cheese entry 1, looked up by its 1-based item number in stock.
            if (position >= app().rows) {
                itemno = position - app().rows;
                col1.setText(app().Weekf[0].stock[app().cheese_item[itemno]-1].itm);
                col3.setText("");
                col2.setText(String.format("%.2f",cheeseweight[itemno]));
            }else{
                // In type mode, loading[position][0] is an index into m_typesubtype, not an item
                // number.
                if (gotTypes) {
                    String pad="";
                    // Indents the label by one tab per level stored in the entry's tabs field.
                    for(int i=0;i<app().m_typesubtype.get(app().loading[position][0]).tabs;i++)pad+="\t";
                    col1.setText(pad+app().m_typesubtype.get(app().loading[position][0]).line);
                    col2.setText(" ");
                    // Entries with item 0 are headings, so no quantity is shown for them.
                    if(app().m_typesubtype.get(app().loading[position][0]).item==0){
                        col3.setText(" ");
                    }
                    else {
                        col3.setText(Integer.toString(app().loading[position][1]));
                    }
                }
                else {
                    // Without types, column 0 holds a 0-based stock index, shown as a 1-based item
                    // number before the item name.
                    col1.setText(Integer.toString(app().loading[position][0] + 1) + " " + app().Weekf[0].stock[app().loading[position][0]].itm);
                    col2.setText(" ");
                    col3.setText(Integer.toString(app().loading[position][1]));
                }
            }

            return convertView;
        }

        /**
         * The cheese lines come after the stock rows, so the count is the two added together.
         */
        @Override
        public int getCount() {
            return app().rows + nocheese;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }


    /**
     * Runs the customer scan off the UI thread. It gets copies of the activity's settings because
     * it is static and holds the activity only weakly.
     */
    private static class LongOperation extends AsyncTask<String, Integer, String> {

       private Context context;
       private boolean remaining;
       private int LLfrom,LLto;
       private  boolean gotTypes;
       private boolean Next_Week;
       private int dayno;
        private WeakReference<Loading_List> activityReference;

        /**
         * The context must be the Loading_List itself because it is cast to one. The database
         * error fields are cleared here so onPostExecute reports only this run's errors.
         */
        public LongOperation(Context context,boolean remain,int first,int last,boolean got_typs,boolean next_wk,int day_no) {
            this.context = context;
            remaining=remain;
            LLfrom=first;
            LLto=last;
            gotTypes=got_typs;
            Next_Week = next_wk;
            dayno = day_no;
            // only retain a weak reference to the activity
            activityReference = new WeakReference<>((Loading_List) context);
            app().db_error = "";
            app().db_error_severity = 0;
            activityReference.get().KeepActivityAlive = true;
        }

        /**
         * Adds each item's quantity into tquantity, indexed by item number minus one. It then
         * folds items that share a mnemonic together and appends the resulting rows to
         * GlobalData.loading.
         */
        @Override
        protected String doInBackground(String... params) {
            int this_quantity,itemno;
            int Rem_from,Rem_to;
            int[] tquantity = new int[500];



            try {

                // A remaining list runs from the current customer in GlobalData to the last
                // customer.
                if (remaining) {
                    Rem_from = app().custno;
                    Rem_to = app().Weekf[0].Cust_Max();
                } else if (LLfrom > 0) {
                    Rem_from = LLfrom;
                    Rem_to = LLto;
                } else {

                    // Only the full-file case copies and opens the week file; the other two cases
                    // use the file that is already open.
                    app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
                    app().Weekf[0].Openfile(app().data_folder+ app().week_filename);

                    Rem_from = app().Weekf[0].Cust_Min();
                    Rem_to = app().Weekf[0].Cust_Max();

                }


                // A fresh list is created before reading the type/subtype record. The types are
                // only used if that read succeeds and the list is no longer empty.
                app().m_typesubtype = new ArrayList<>();
                if(app().Weekf[0].Read_Data(app().Weekf[0].Type_Subtype())) {
                    if(!app().m_typesubtype.isEmpty()){
                        gotTypes=true;
                    }
            }

               // Used for the progress percentage. For customers 100 to 299, tot_rem is 200, and
               // customer 150 reports (50*100)/200 = 25.
               int tot_rem = (Rem_to - Rem_from) + 1;
               int pc = 1780;
               int  n_items;
               int i, customer;


               /*
               In here all the quantities for each one-up line are added together
               So if there is one product with several different customer prices
               then it all goes on the one line
                */
               for (customer = Rem_from; customer <= Rem_to; customer++) {
                    if (customer >= pc) pc = customer + 1;
                   if (app().Weekf[0].Read_Data(customer)) {
                       publishProgress((int) ((float) ((customer - Rem_from) * 100) / tot_rem));
                       // Customers whose first name starts with "*" are left out entirely.
                       if (!app().Weekf[0].customer.getname1().startsWith("*")) {
                           // For next week, the customer's record is rolled forward one week so
                           // that week[1] holds next week's orders.
                           if (Next_Week) {
                               if (app().Weekf[0].customer.week[0] != null) {
                                   app().Weekf[0].customer.roll_forward(1);
                               }
                           }

                           if (app().Weekf[0].customer.week[1] != null) {
                               n_items = app().Weekf[0].customer.week[1].getN_items();
                               for (i = 0; i < n_items; i++) {
                                   if (!app().Weekf[0].customer.week[1].items[i].cashItem) {
                                       //
                                       // Summarise the quantity for same items from different customers
                                       //
                                       if (dayno >= 19) {
                                           // Day codes 19 and above sum all seven days. Only
                                           // quantities from 1 up to constants.maxvalid() count,
                                           // so zero, negative and out-of-range entries are
                                           // ignored.
                                           itemno = app().Weekf[0].customer.week[1].items[i].itemno;
                                           for (int aday = 0; aday < 7; aday++) {
                                               this_quantity = app().Weekf[0].customer.week[1].items[i].quant[aday];
                                               if (this_quantity > 0 && this_quantity <= constants.maxvalid()) {
                                                   tquantity[itemno - 1] += this_quantity;
                                               }
                                           }
                                       } else {
                                           // A single day uses quant[dayno-1], so dayno 3 reads
                                           // index 2.
                                           itemno = app().Weekf[0].customer.week[1].items[i].itemno;
                                           this_quantity = app().Weekf[0].customer.week[1].items[i].quant[dayno - 1];
                                           if (this_quantity > 0 && this_quantity <= constants.maxvalid()) {
                                               tquantity[itemno - 1] += this_quantity;
                                           }
                                       }
                                   } else {

                                       /*
                                            *           Cash Item - catch those cheeses which are NOT summaries - i.e. cheese with special prices
                                            */
                                       if (dayno == (app().Weekf[0].customer.week[1].items[i].cash_day + 1)) {
                                           // The actual price is worked out first so that
                                           // gotSpecialPrice is set. The price is then stored as
                                           // this line's weight, one entry per customer item.
                                           app().Weekf[0].customer.week[1].items[i].getActualPrice();
                                           if (app().Weekf[0].customer.week[1].items[i].gotSpecialPrice) {
                                               app().cheese_item[app().nocheese] = app().Weekf[0].customer.week[1].items[i].itemno;
                                               app().cheese_weight[app().nocheese] = app().Weekf[0].customer.week[1].items[i].price;
                                               app().nocheese++;
                                           }
                                       }
                                   }
                               }
                           }
                       }
                   }
               }
               /*
                    loop round the quantity array (one quantity for each item) and total up same items
               */
               for(i=0;i<499;i++){
                   // Merges totals into the lowest-indexed stock item that has the same mnemonic.
                   // If items 3 and 7 share a mnemonic with totals 4 and 2, index 2 ends at 6 and
                   // index 6 at 0.
                   if(app().Weekf[0].stock[i]!=null) {
                       String check_mnem = app().Weekf[0].stock[i].mnem;
                       // Swapping "---" for "&&&" stops items with the "---" mnemonic from merging
                       // with each other.
                       if (check_mnem.matches("---"))
                           check_mnem = "&&&";

                       for (int j = i + 1; j < 500; j++) {
                           // Only later items with a non-zero total are folded in; items flagged
                           // 67 always keep their own line.
                           if (tquantity[j] != 0  &&  app().Weekf[0].stock[j].flag!=67) {
                               if(app().Weekf[0].stock[j]!=null) {
                                   // The later item's mnemonic is used as a regular-expression
                                   // pattern against the earlier item's mnemonic.
                                   if (check_mnem.matches(app().Weekf[0].stock[j].mnem)) {
                                       tquantity[i] += tquantity[j];
                                       tquantity[j]=0;
                                   }
                               }
                           }
                       }
                   }
               }


               //
               //get it right if I only have one type
               if(app().m_typesubtype.size()<=1)gotTypes=false;


               // With types, rows follow the m_typesubtype order. Headings are always added, and
               // an item entry is added only when its total is non-zero.
               if(gotTypes){
                   for(i=0;i<app().m_typesubtype.size();i++){
                       if(app().m_typesubtype.get(i).item==0){
                           app().loading[app().rows][0] = i;
                           app().rows++;
                       }else {
                           if (tquantity[app().m_typesubtype.get(i).item - 1] != 0) {
                               app().loading[app().rows][0] = i;
                               app().loading[app().rows][1] = tquantity[app().m_typesubtype.get(i).item - 1];
                               app().rows++;
                           }
                       }
                   }
               }
               else {
                   // Without types, there is one row per non-zero total in ascending item order.
                   // The rows are appended after any rows already held in GlobalData.
                   for (itemno = 0; itemno < 500; itemno++) {
                       if (tquantity[itemno] != 0) {
                           app().loading[app().rows][0] = itemno;
                           app().loading[app().rows][1] = tquantity[itemno];
                           app().rows++;
                       }
                   }
               }

               // Closes the file only when this task opened it in the full-file case.
               if(!remaining && LLfrom<=0) {
                   app().Weekf[0].Closefile();
               }


            } catch (Exception e) {
                // Any failure goes to front.BIG_ERROR. The task still finishes, and onPostExecute
                // shows whatever rows were built.
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // This is called each time you call publishProgress()
            pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            /*
                This is called when doInBackground() is finished
             */
            // get a reference to the activity if it is still there
            int i, j;
            // Stops early if the activity has been destroyed or is finishing, so no views of a
            // dead activity are touched.
            Loading_List activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;
            // modify the activity's UI
            try {
                // The list is only shown when stock rows exist. A result with only cheese lines
                // still shows the toast.
                if (app().rows == 0) {
                    Toast.makeText(context, "No Items to List", Toast.LENGTH_SHORT).show();
                } else {
                    if (app().nocheese > 0) {
                        /*
                          Sort the cheese entries by item number
                         */

                        for (i = 0; i < app().nocheese - 1; i++) {
                            // An exchange sort into ascending item number that swaps the weights
                            // alongside the items so each pair stays together. A zero item number
                            // at j is never moved ahead.
                            for (j = i + 1; j < app().nocheese; j++) {
                                if (app().cheese_item[j] != 0) {
                                    if (app().cheese_item[j] < app().cheese_item[i]) {
                                        int temp = app().cheese_item[i];
                                        app().cheese_item[i] = app().cheese_item[j];
                                        app().cheese_item[j] = temp;
                                        double d_temp = app().cheese_weight[i];
                                        app().cheese_weight[i] = app().cheese_weight[j];
                                        app().cheese_weight[j] = d_temp;
                                    }
                                }
                            }
                        }

                    }


                    //
                    //  Cheese array entries are already sorted above
                    //
                    ListView listView = activity.findViewById(R.id.Loadlist);

                    // pass in display info and the 2-D item/quantity array
                    fun = new FunnyLookingAdapter4(context, app().nocheese, app().cheese_item, app().cheese_weight,gotTypes);
                    listView.setAdapter(fun);
                    // Copies the task's final type flag back so the Bluetooth printout lays out
                    // rows the same way as the screen.
                    activity.gotTypes = gotTypes;   // Print to BT lays the rows out the same way

                }
            } finally {
                // Runs on both display paths, so the bar is hidden, errors are reported and
                // rotation is restored even when nothing is listed.
                pb.setVisibility(View.GONE);
                app().DBErrors(context);
                allowOrientation(true);
                activityReference.get().KeepActivityAlive = true;
            }

        }

        @Override
        protected void onPreExecute() {
            allowOrientation(false);
        }
    }

    /**
     * Called with false before the scan and true after it; the body is empty, so it has no effect.
     */
    static public void allowOrientation(boolean state) {
    }


    /**
     * Every class here reads and writes its shared state through this single GlobalData instance.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.setContentView(R.layout.loading_list);

        pb = findViewById(R.id.loadingBar);


        // finish() only schedules closing, so the rest of onCreate still runs when the permission
        // check fails.
        if(!app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }

        Intent intent= this.getIntent();
        // Defaults to day 1. Codes 19 and 20 mean this week and next week in full, and 8 to 11 are
        // turned into days 1 to 4 of next week.
        dayno = intent.getIntExtra("Dayno", 1);
        LLfrom= intent.getIntExtra("from",0);
        LLto = intent.getIntExtra("to",0);
        remaining=intent.getBooleanExtra("Remaing",false);

        if ( Build.VERSION.SDK_INT >= 11 ) {
            invalidateOptionsMenu();
        }
        String TitleText="";
        if(dayno==19){
            Next_Week = false;
            TitleText=" All This Week";
        }
        else if(dayno==20){
            Next_Week = true;
            TitleText=" All Next Week (Any Public Holidays??)";
        }
        else if(dayno==8 || dayno == 9 || dayno == 10 || dayno == 11){
            Next_Week = true;
            TitleText = " Next Week - ";
            dayno-=7;
        }

        // Turns the day number into a 0 to 6 position relative to the round's start day. For
        // example, dayno 1 with start_day 1 gives (1+1-2)%7 = 0.
        daypos = (dayno + Weekfile.c_round.start_day - 2) % 7;
        //
        if(dayno<19) {
            // Titles for single days are built here and replace the week titles. The range title
            // shows customers as offsets from the first customer number.
            if (remaining) {
                TitleText = "Remaining List Including " + app().Weekf[0].customer.getnicename() + " for " + Calendar_utils.DelDate(false, -1);
            }
            else if(LLfrom>0) {
                TitleText = "Loading List from Cust= " + Integer.toString(LLfrom - app().Weekf[0].Cust_Min()) + " to Cust= " + Integer.toString(LLto - app().Weekf[0].Cust_Min())+
                        " for " + Calendar_utils.DelDate(false, -1);
            }
            else {
                TitleText = "Loading List for " + Calendar_utils.DelDate(Next_Week, dayno);
            }
        }

       Title = TitleText;
       setTitle(Title);

        reset_start_day();
        listView = findViewById(R.id.Loadlist);
        listView.setStackFromBottom(false);

        // Rows left in GlobalData from an earlier scan are shown again without rescanning. The
        // type flag is worked out from the stored type list in the same way the task sets it.
        if(app().rows>0) {
            pb.setVisibility(View.GONE);
            // the stored rows are type lines when the task found more than one type
            gotTypes = app().m_typesubtype != null && app().m_typesubtype.size() > 1;

            fun = new FunnyLookingAdapter4(context, app().nocheese, app().cheese_item, app().cheese_weight, gotTypes);
            if (fun != null) {
                listView.setAdapter(fun);
            }
        }
        else{
            longOperation = new LongOperation(this,remaining,LLfrom,LLto,gotTypes,Next_Week,dayno);
            longOperation.execute();
        }



    }
    // keeps a reference to the async task if one is running
    public  LongOperation longOperation = null;



    /*

    OPTIONS MENU AND CALL TO BLUETOOTH

     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on each call, so the print item appears only while a DeviceId is set.
        menu.clear();

         if(app().DeviceId!=null)menu.add(0, 2, 0, "Print to BT");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 2:
                // Begins with the escape character and "@", then the title centred in 32 columns
                // and a blank line.
                String op = ((char) 27) + "@" + app().Justify('C',this.getTitle().toString(),32)+"\r\n\r\n";
               
                // Walks the same row order as the adapter: stock rows first, then cheese lines.
                for (int ii = 0; ii < app().rows + app().nocheese; ii++) {
                    if (ii >= app().rows) {
                        //now a cheese item
                        int ic = ii - app().rows;
                        // Cheese lines are the name left-justified in 26 columns followed by the
                        // weight right-justified in 5 columns.
                        op += app().Justify('L', app().Weekf[0].stock[app().cheese_item[ic] - 1].itm, 26);
                        op += app().Justify('R', String.format("%.2f", app().cheese_weight[ic]), 5) + "\r\n";
                    } else {
                        //not cheese
                        if(gotTypes){
                            // Type rows are tab-indented as on screen, and only item entries get a
                            // right-justified quantity and line break.
                            String pad="";
                            for(int i=0;i<app().m_typesubtype.get(app().loading[ii][0]).tabs;i++)pad+="\t";
                            op +=  pad + app().m_typesubtype.get(app().loading[ii][0]).line;
                            if(app().m_typesubtype.get(app().loading[ii][0]).item==0){
                               op+= " ";
                            }
                                else {
                                    op += (app().Justify('R', Integer.toString(app().loading[ii][1]), 5)) + "\r\n";
                                }
                        }
                        else {
                            // Plain rows use a 3-column item number, a 23-column name and a
                            // 5-column quantity, all right-justified.
                            op += app().Justify('R', Integer.toString(app().loading[ii][0] + 1), 3);
                            op += app().Justify('R',  " "+app().Weekf[0].stock[app().loading[ii][0]].itm, 23);
                            op += (app().Justify('R', Integer.toString(app().loading[ii][1]), 5)) + "\r\n";
                        }
                    }
                }

                // BT_Sender is started after the text is stored, so it can read the text from
                // GlobalData.
                app().bt_output=op;

                Intent intent = new Intent(this, BT_Sender.class);
                startActivity(intent);

                break;
            
        }
        return true;
    }


    /**
     * Compares the saved start day with the round's current one and saves the current value in
     * either case. On a mismatch the activity returns RESULT_OK and closes, so the next opening
     * goes ahead.
     */
    public void reset_start_day( ) {
        int off;
        SharedPreferences pref = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE); // 0 - for private mode
        // When nothing has been saved yet, the default of -1 is the value compared.
        off= pref.getInt("start_day", -1);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("start_day", Weekfile.c_round.start_day);
        editor.apply();
        if(off!=Weekfile.c_round.start_day){
            Toast.makeText(this,"Resetting Start Day",Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

        @Override
        public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
            // The request code is used as an index into permission_granted. An empty result, as
            // from a cancelled request, is recorded as not granted.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app().permission_granted[requestCode] = true;
            } else {
                app().permission_granted[requestCode] = false;
            }
        }

}
