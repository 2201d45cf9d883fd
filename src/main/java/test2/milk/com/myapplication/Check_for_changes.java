/*
 * Builds a text report of every customer whose weekly record carries change flags, and shows it in
 * a scrolling text view. When the activity is created, it puts a fresh Weekfile in the shared slot
 * Weekf[0] and starts a background task. That task walks the customer range, reads each record
 * into the shared customer object and appends a block of changed details, orders, cancels and
 * payments. It publishes a percentage to the progress bar as it goes, and screen rotation stays
 * locked until the result is shown. All data and error state live in the GlobalData singleton
 * returned by app().
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Check_for_changes extends AppCompatActivity {

    Button Print;
    /**
     * Pattern used for every money value in the report, so 3.5 prints as "3.50" and 12 as "12.00".
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    ProgressBar pb;
    Context context;
    String eol="\n";

    TextView text;

    int LLfrom,LLto;
    public static final int WAIT_DIALOG=10000;

    /**
     * Created during field initialisation with the activity as its context. An AsyncTask instance
     * can be executed only once, so this field allows one run for each activity instance.
     */
    public LongOperation longOperation = new LongOperation(this);


    private class LongOperation extends AsyncTask<String, Integer, String> {

        private Context context;

        /**
         * Runs on the activity's construction thread before any background work starts.
         */
        public LongOperation(Context context) {
            this.context=context;
            // Clears the shared error fields so that error values left from earlier work are not
            // carried into this run; DBErrors reads that state in onPostExecute.
            app().db_error = "";
            app().db_error_severity = 0;
        }

        @Override
        protected String doInBackground(String... params) {
            // Text is accumulated here and returned even if an exception stops the loop, so a
            // failure still shows the blocks built before it.
            String str_out="";
            try {
                // The week file is first copied from the Milk folder on external storage, then
                // opened from the data folder path. The reads below depend on that order.
                app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
                app().Weekf[0].Openfile(app().data_folder + app().week_filename);

                int min_cust = app().Weekf[0].Cust_Min();
                int max_cust = app().Weekf[0].Cust_Max();
                // Inclusive count of the customer range: min 1 and max 100 gives 100.
                int n_cust=1+max_cust-min_cust;
                boolean day_changed[]=new boolean[5];
                int  c_t=729,perc;

                for(int i=min_cust;i<=max_cust;i++){
                    if(i==c_t)c_t+=10;
                    // Read_Data loads record i into the shared customer object that every check
                    // below reads. When it returns false, the record is skipped and no progress is
                    // published for it.
                    if(app().Weekf[0].Read_Data(i)) {

                        // Share of the range already passed: with min 1, n_cust 100 and i 50, this
                        // gives 4900/100 = 49. The last customer yields 99, so the bar never
                        // reaches 100 from here.
                        perc = (int) ((float) (100 * (i - min_cust)) / n_cust);
                        publishProgress(new Integer[]{perc});

                        // Customers whose first name line starts with "*" are left out, and so are
                        // customers with both name lines empty.
                        if (!app().Weekf[0].customer.getname1().startsWith("*") &&
                            !(app().Weekf[0].customer.getname1().isEmpty() && app().Weekf[0].customer.getname2().isEmpty())) {

                            boolean has_changed = false;

                            // Day slots 0 to 4 are reset for each customer before they are set.
                            // The printing loop further down depends on this, because the array is
                            // shared across customers.
                            for (int d = 0; d < 5; d++) {
                                day_changed[d] = false;
                                if(app().Weekf[0].customer.week[d]!=null) {
                                    int n_items = app().Weekf[0].customer.week[d].getN_items();
                                    for (int x = 0; x < n_items; x++) {
                                        if (app().Weekf[0].customer.week[d].items[x].change != 0) {
                                            has_changed = true;
                                            day_changed[d] = true;
                                        }
                                    }
                                }
                            }
                            // A record with no last week's position and no ucn is treated as new,
                            // so it is always listed and gets the NEW NAME and address block
                            // below.
                            if (app().Weekf[0].customer.c_lastweeksposition==0 && app().Weekf[0].customer.c_ucn==0) has_changed=true;
                            if (app().Weekf[0].customer.wasPrintChanged()) has_changed=true;
                            if (app().Weekf[0].customer.wasPaymentChanged()) has_changed = true;
                            if (app().Weekf[0].customer.wasChequeChanged()) has_changed = true;
                            if (app().Weekf[0].customer.wasPaymentReset()) has_changed = true;
                            if (app().Weekf[0].customer.wasPaybyPaypalChanged()) has_changed = true;
                            if (app().Weekf[0].customer.wasSMSInvoicesChanged()) has_changed = true;
                            // Cancel flags are only consulted while nothing else has marked the
                            // customer, because one true flag is enough to list them.
                            for (int c = 1; c < 4; c++) {
                                if(!has_changed)if(app().Weekf[0].customer.wasCancelChanged(c)){
                                    has_changed = true;
                                }
                            }

                            if(has_changed){
                                // The leading number is the position relative to min_cust, not the
                                // raw record number.
                                str_out+=Integer.toString(i - min_cust) + " " + app().Weekf[0].customer.getnicename()+"\n";
                                if (app().Weekf[0].customer.c_lastweeksposition == 0) {
                                    if (app().Weekf[0].customer.c_ucn == 0) {
                                        str_out += "     NEW NAME = " + app().Weekf[0].customer.name[0] + "\n";
                                        str_out += "  NEW ADDRESS = " + app().Weekf[0].customer.name[1] + "\n";
                                        str_out += "  NEW DETAILS = " + app().Weekf[0].customer.c_details + "\n";
                                        str_out += "  CollectFlag = " + app().Weekf[0].customer.c_flags.collection + "\n";
                                    }
                                }
                                if (app().Weekf[0].customer.wasPrintChanged()) {
                                    str_out += "     PRINT NAME/ADDRESS Changed \n";
                                }
                                // The name, address, details, telephone, mobile, email,
                                // collect-flag and email-invoice flags only add lines here. They
                                // do not, on their own, cause a customer to be listed in the check
                                // above.
                                if (app().Weekf[0].customer.wasNameChanged()) {
                                    str_out += "     NEW NAME = " + app().Weekf[0].customer.name[0] + "\n";
                                }
                                if (app().Weekf[0].customer.wasAddressChanged()) {
                                    str_out += "  NEW ADDRESS = " + app().Weekf[0].customer.name[1] + "\n";
                                }
                                if (app().Weekf[0].customer.wasDetailsChanged()) {
                                    str_out += "  NEW DETAILS = " + app().Weekf[0].customer.c_details + "\n";
                                }
                                if (app().Weekf[0].customer.wasTeleChanged()) {
                                    str_out += "   NEW TEL No = " + app().Weekf[0].customer.c_tele + "\n";
                                }
                                if (app().Weekf[0].customer.wasMobileChanged()) {
                                    str_out += "   NEW MOB No = " + app().Weekf[0].customer.c_tele2 + "\n";
                                }
                                // An email line is written only when the address is non-empty as
                                // well as flagged as changed.
                                if (app().Weekf[0].customer.email_address.length()>0&&app().Weekf[0].customer.wasEmailChanged()) {
                                    str_out += "   NEW EMAIL  = " + app().Weekf[0].customer.email_address + "\n";
                                }
                                if (app().Weekf[0].customer.wasCollectFlagChanged()) {
                                    str_out += "  CollectFlag = " + app().Weekf[0].customer.c_flags.collection + "\n";
                                }
                                if (app().Weekf[0].customer.wasSMSInvoicesChanged()) {
                                    if (app().Weekf[0].customer.hasSMSInvoice()) {
                                        str_out += "  SMS invoives - Yes\n";
                                    } else {
                                        str_out += "  SMS invoives - No\n";
                                    }
                                }
                                if (app().Weekf[0].customer.wasPaybyPaypalChanged()) {
                                    if (app().Weekf[0].customer.hasPaybyPaypal()) {
                                        str_out += "  Via PayPal - Yes\n";
                                    }else{
                                        str_out += "  Via PayPal - No\n";
                                    }
                                }
                                if (app().Weekf[0].customer.wasEmailInvoicesChanged()) {
                                    if (app().Weekf[0].customer.hasEmailInvoices()) {
                                        str_out += "  Email Invoice - Yes\n";
                                    } else {
                                        str_out += "  Email Invoice - No\n";
                                    }
                                }

                                for (int c = 1; c < 4; c++) {
                                    if (app().Weekf[0].customer.wasCancelChanged(c)) {
                                        // matches needs the whole line to be "Blank", which marks
                                        // a cancel that was cleared.
                                        if(Calendar_utils.Cancel_Line(c).matches("Blank")){
                                            str_out += "  Cancel " + Integer.toString(c) + " Reset\n";
                                        }else {
                                            str_out += "  " + Calendar_utils.Cancel_Line(c) + "\n";
                                            // Order-on-return lines are printed only when the
                                            // cancel is set and both oor and oor_change are
                                            // positive. The cancel data is indexed by c, but the
                                            // order arrays are indexed by c-1.
                                            if(app().Weekf[0].customer.c_cancel_Data[c].cancel_set)
                                                if(app().Weekf[0].customer.c_cancel_Data[c].oor>0)
                                                    if(app().Weekf[0].customer.c_cancel_Data[c].oor_change>0) {
                                                        str_out += "   "+"Order on Return"+"\n";
                                                        for(int k=0;k<app().Weekf[0].customer.n_order_on_return[c-1];k++){
                                                            // Item numbers are 1-based, so item n is found at
                                                            // stock[n-1]. The name is justified to 24 columns
                                                            // and the quantity to 5.
                                                            str_out+=
                                                                    app().Justify('R',app().Weekf[0].stock[app().Weekf[0].customer.c_order_on_return[c-1][k].item-1].itm.trim(),24)
                                                                    + app().Justify('R',Integer.toString(app().Weekf[0].customer.c_order_on_return[c-1][k].qty),5) +"\n";
                                                        }
                                                    }
                                        }
                                    }
                                }

                                for (int d = 0; d < 5; d++) {
                                    if (day_changed[d]) switch (d) {
                                        case 0:
                                            str_out += "  Standing Order\n";
                                            break;
                                        case 1:
                                            str_out += "  This Week\n";
                                            break;
                                        case 2:
                                            str_out += "  " + Calendar_utils.Cancel_Line(1) + "\n";
                                            break;
                                        case 3:
                                            str_out += "  " + Calendar_utils.Cancel_Line(2) + "\n";
                                            break;
                                        case 4:
                                            str_out += "  " + Calendar_utils.Cancel_Line(3) + "\n";
                                            break;
                                    }
                                    if(app().Weekf[0].customer.week[d]!=null) {
                                        int n_items = app().Weekf[0].customer.week[d].getN_items();
                                        for (int x = 0; x < n_items; x++) {
                                            if (app().Weekf[0].customer.week[d].items[x].change != 0) {
                                                // A change value of -1 prints the whole item row
                                                // with all seven day values. Any other non-zero
                                                // change prints one line for each weekday whose own
                                                // changed flag is set.
                                                if (app().Weekf[0].customer.week[d].items[x].change == -1) {
                                                    str_out += " " + app().Justify('R', app().Weekf[0].stock[app().Weekf[0].customer.week[d].items[x].itemno - 1].itm.trim(), 20) + " ";
                                                    for (int i2 = 0; i2 < 7; i2++)
                                                        str_out += app().Weekf[0].customer.week[d].items[x].display(i2) + " ";
                                                    str_out += "\n";
                                                } else {
                                                    for (int i2 = 0; i2 < 7; i2++)
                                                        if (app().Weekf[0].customer.week[d].items[x].changed(i2)) {

                                                            str_out += app().Justify('R', app().Weekf[0].stock[app().Weekf[0].customer.week[d].items[x].itemno - 1].itm.trim(), 20) + " " +
                                                                    Calendar_utils.Week_Day(i2) + " " + app().Weekf[0].customer.week[d].items[x].display(i2) + "\n";
                                                        }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The reset banner comes before the payment details, and it is
                                // printed even when the payment itself was not flagged as changed.
                                if(app().Weekf[0].customer.wasPaymentReset()){
                                    str_out += "   ****** PAYMENT RESET ******\n";
                                }
                                if (app().Weekf[0].customer.wasPaymentChanged()) {
                                    str_out += "       Paid on "+
                                            Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate)+"\n";

                                    // Multi-day payers get one line per weekday for each non-zero
                                    // payment, cheque amount or token count. Other payers get one
                                    // total, and the cheque amount is added only when it is
                                    // non-zero.
                                    if(app().Weekf[0].customer.isMulti_Day_Payer()){
                                        for(int b=0;b<7;b++){
                                            if(app().Weekf[0].customer.c_daypay[b]!=0) {
                                                str_out += "   " + Calendar_utils.Week_Day(b) + " " + twoPlaces.format(app().Weekf[0].customer.c_daypay[b]);
                                                str_out+="\n";
                                            }
                                            if(app().Weekf[0].customer.c_daychk[b]!=0) {
                                                str_out +="   CK= "+ twoPlaces.format(app().Weekf[0].customer.c_daychk[b]);
                                                str_out+="\n";
                                            }
                                            if(app().Weekf[0].customer.c_tokens.tokens[b]!=0) {
                                                str_out +="   TK= "+Integer.toString(app().Weekf[0].customer.c_tokens.tokens[b]);
                                                str_out+="\n";
                                            }
                                        }

                                    }else {

                                        if (app().Weekf[0].customer.c_cheque==0) {
                                            str_out += "       Paid = " + twoPlaces.format(app().Weekf[0].customer.c_paid) + "\n";
                                        } else {
                                            str_out += "       Paid = " + twoPlaces.format(app().Weekf[0].customer.c_paid)
                                                    + " By Cheque " + twoPlaces.format(app().Weekf[0].customer.c_cheque) + "\n";
                                        }
                                        if (app().Weekf[0].customer.d_flags.tokens!=0)
                                            str_out +="     Tokens = " + Integer.toString(app().Weekf[0].customer.d_flags.tokens)+"\n";
                                    }
                                    // Nested in the payment block, so a changed cheque is reported
                                    // here only when the payment was also flagged. The cheque flag
                                    // alone still lists the customer.
                                    if( app().Weekf[0].customer.wasChequeChanged()){
                                        str_out += "   ***CHEQUE VALUE CHANGED ***" + twoPlaces.format(app().Weekf[0].customer.c_cheque) + "\n";
                                    }
                                }
                                // Separator closing each listed customer's block.
                                str_out += "  ---------------------------\n";
                            }
                        }
                    }
                }
                app().Weekf[0].Closefile();
            }catch (Exception e){
                // Errors are routed to front.BIG_ERROR with a prefix, and the method then returns
                // the text built so far.
                front.BIG_ERROR("BACKGROUND_PROC "+e.getMessage());
            }
            return str_out;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the single percentage passed by publishProgress.
            pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result means no customer qualified, or an exception came before the first
            // one, so a fixed message is shown instead of blank text.
            if(result.length()==0)
                text.setText(" NO CHANGES TO LIST ");
            else
                text.setText(result);
            pb.setVisibility(View.GONE);
            // Surfaces any error state left in the shared fields by the file operations before
            // rotation is unlocked.
            app().DBErrors(context);
            allowOrientation(true);
        }

        @Override
        protected void onPreExecute() {
            // Rotation is locked before the background work starts and unlocked only in
            // onPostExecute, so the activity stays in one orientation while the task holds it as
            // its context.
            allowOrientation(false);
        }
    }

    /**
     * Every access to shared data goes through the single GlobalData instance returned here.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.scrolpage);
        pb=findViewById(R.id.scrollBar);

        if(!app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ)){
            finish();
        }
        text=findViewById(R.id.textView1);
        // The print button is wired only when the printer setting equals 2.
        if(app().printer==2) {
            Print = findViewById(R.id.scrollButton);
            Print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the output in the shared bt_output field: two escape sequences
                    // starting with char 27, then the report text and five line ends. Nothing here
                    // sends it anywhere.
                    app().bt_output = ((char) 27 + "@");
                    app().bt_output += ((char) 27) + "M1";
                    app().bt_output += text.getText() + eol + eol +eol + eol +eol;
                }
            });
        }
        // Slot 0 is replaced before the task starts, because doInBackground reads and opens
        // Weekf[0].
        app().Weekf[0]=new Weekfile(0);
        // The string argument is not read by doInBackground.
        longOperation.execute("");
    }

    /**
     * True lets the sensor pick the orientation again, while false keeps the orientation the
     * screen had when it was locked.
     */
    public void allowOrientation(boolean canRotate) {
        if(canRotate){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stores the outcome under requestCode, so requestCode must be a valid index into
        // permission_granted. An empty result array counts as denied.
        if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            app().permission_granted[requestCode]=true;
        }else{
            app().permission_granted[requestCode]=false;
        }
    }
}
