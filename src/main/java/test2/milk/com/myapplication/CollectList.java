/*
 * Builds a collections report from the week file by totalling cash, card or cheque payments and
 * tokens per delivery day for the customers chosen by the "type" extra, then shows a summary table
 * and a per-day customer list. onCreate sets up the views and starts GetCollectionList. Its
 * doInBackground fills the activity's pay, cheque, token and details arrays, and onPostExecute
 * turns them into text on the UI thread. The task reads customers through the shared GlobalData
 * Weekf[0] slot, which onCreate replaces before each run. When the printer setting is 2, a Print
 * button joins both texts with printer control codes and hands them to BT_Sender.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CollectList extends AppCompatActivity{

    protected ProgressBar pb;
    TextView list;
    Context context;
    Button Exit,Print;
    TextView text;
    int type;
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    static public final int WAIT_DIALOG = 10000;
    /**
     * Per-slot totals: indices 0 to 6 are days counted from the round's start day, and index 7 is
     * the "Other" slot for customers with no pay day.
     */
    double[] pay = new double[8];
    double[] cheque = new double[8];
    int[] token = new int[8];
    double totpay,totcheque;
    int tot_token;
    /**
     * One detail string per slot; a slot that stays empty gets no heading when the detail report
     * is built.
     */
    String[] details = {"","","","","","","",""};
    public static String SS ="";
    String report ="";
   /**
    * Line ending used inside the detail entries and by the Print handler when it joins the texts.
    */
   public String eol="\r\n"; 
   public GetCollectionList GetCollection =new GetCollectionList(this);

    /**
     * Carriage return and line feed, appended after every row of the summary and detail text.
     */
    static public char cr = 13;
    static public char lf = 10;
    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.collect_list);
        if(!app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }
        pb = findViewById(R.id.collect_listBar);

        list = findViewById(R.id.textview_Coll1);

        // 1 selects customers since the start of the week and 2 selects customers whose payment
        // changed; any other value, including the default 0, selects nobody, though the title
        // still reads "since Last Hotsync".
        type = getIntent().getIntExtra("type",  0);
        if (type == 1)
            setTitle("Collections since Start of Week");
        else
            setTitle("Collections since Last Hotsync");
        // Printing is offered only for printer type 2; otherwise the button with id Collectexit1
        // gets no handler.
        if(app().printer == 2) {
            Print = findViewById(R.id.Collectexit1);
            Print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // report holds the detail text built by onPostExecute, and is empty until the task
                    // finishes. Line breaks followed by thirteen spaces are removed, so those
                    // continuation lines join the line before them on paper.
                    String stt = report.replace(eol + "             ", "");
                    // ESC @ then ESC M 1 printer control codes
                    SS = (char) 0x1b + "@" + (char) 0x1b + "M" + '1';
                    // The text is passed through the shared bt_output field, and BT_Sender is then
                    // started to send it.
                    app().bt_output = SS + list.getText() + eol + stt + eol + eol + eol + eol + eol;
                    Intent sendIntent = new Intent(CollectList.this, BT_Sender.class);
                    startActivity(sendIntent);
                }
            });
        }
        Exit = findViewById(R.id.Collectexit);
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text = findViewById(R.id.textView_coll);
        // A fresh Weekfile goes into the shared slot 0 before the task starts, so the task reads
        // this new instance.
        app().Weekf[0] = new Weekfile(0);
        if(GetCollection.isCancelled())
            GetCollection = new GetCollectionList(this);
        GetCollection.execute();
    }
    /**
     * Called with false in onPreExecute and with true in onPostExecute, so the screen cannot
     * rotate and recreate the activity while the task fills its fields.
     */
    public void allowOrientation(boolean allow) {
        if (allow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Stores the outcome in the global array indexed by requestCode, so requestCode must be a
        // valid index there; an empty result counts as refused.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            app().permission_granted[requestCode] = true;
        } else {
            app().permission_granted[requestCode] = false;
        }
    }
    /**
     * Runs the customer scan off the UI thread, publishes a percentage for the progress bar and
     * then builds the displayed text.
     */
    private class GetCollectionList extends AsyncTask<String, Integer, String> {
        private Context context;
        public GetCollectionList(Context context) {
            this.context = context;
            // Clears the shared database error state so that DBErrors, called when the task ends,
            // reports only errors from this run.
            app().db_error = "";
            app().db_error_severity = 0;
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                // The week file is copied from the Milk folder on external storage into memory,
                // then opened from the app's data folder.
                app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
                app().Weekf[0].Openfile(app().data_folder + app().week_filename);
                int Max = app().Weekf[0].Cust_Max();
                int Min = app().Weekf[0].Cust_Min();
                float Range = Max - Min + 1;
                int l = 1;
                Integer prog = 0;
                boolean goforit;
                // Customer numbers run from Cust_Min to Cust_Max inclusive; numbers whose record
                // cannot be read are skipped and publish no progress.
                for (int i = app().Weekf[0].Cust_Min(); i <= app().Weekf[0].Cust_Max(); i++) {
                    if (!app().Weekf[0].Read_Data(i)) {
                        continue;
                    }
                    Log.d("Milk ", "CollList" + Integer.toString(i));
                    // Percentage through the range, e.g. Min 100 and Max 299 give Range 200, so
                    // customer 200 reports 50.
                    prog = (int) ((((i - app().Weekf[0].Cust_Min()) * 100) / Range));
                    if (i == l * 10 + 2370) {
                        l++;
                    }
                    publishProgress(prog);
                    // Type 1 takes customers with bit 5 of Configbits[1] clear; type 2 takes
                    // customers whose payment changed.
                    if (type == 1)
                        goforit = !app().Weekf[0].checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 5);
                    else
                        goforit = false;
                    if (type == 2)
                        goforit = app().Weekf[0].customer.wasPaymentChanged();
                    if (!goforit)
                        continue;
                    // Multi-day payers spread their payments over the seven day slots, so they
                    // never reach the Other slot.
                    if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                        for (int k = 0; k < 7; k++) {
                            double p = app().Weekf[0].customer.c_daychk[k];
                            // c_daypay holds the day's whole payment and c_daychk its cheque part,
                            // so cash is the difference; e.g. 10.00 paid with 4.00 by cheque adds
                            // 6.00 cash and 4.00 cheque.
                            double c = app().Weekf[0].customer.c_daypay[k] - p;
                            boolean found = false;
                            if (c != 0) {
                                totpay = totpay + c;
                                pay[k] = pay[k] + c;
                                found = true;
                            }
                            if (p != 0) {
                                totcheque = totcheque + p;
                                cheque[k] = cheque[k] + p;
                                found = true;
                            }
                            // Only positive token counts go into the totals, while the detail line
                            // below shows the day's count as stored.
                            if ((app().Weekf[0].customer.c_tokens != null) &&
                                    (app().Weekf[0].customer.c_tokens.tokens[k] > 0)) {
                                token[k] = token[k] + app().Weekf[0].customer.c_tokens.tokens[k];
                                tot_token = tot_token + app().Weekf[0].customer.c_tokens.tokens[k];
                                if (app().Weekf[0].customer.c_tokens.tokens[k] != 0) {
                                    found = true;
                                }
                            }
                            // A day gets a detail entry only if it had cash, cheque or tokens.
                            if (found) {
                            int dayTokens = (app().Weekf[0].customer.c_tokens != null) ? app().Weekf[0].customer.c_tokens.tokens[k] : 0;
                            // Each entry is the customer's number relative to Cust_Min plus the
                            // name, padded to 20, then an indented line with cash (10 wide),
                            // cheque (8) and tokens (4).
                            details[k] = details[k] + app().Justify('L', Integer.toString(i - app().Weekf[0].Cust_Min()) + " " + app().Weekf[0].customer.getname1(), 20)
                                    + eol + "          " + app().Justify('R', twoPlaces.format(c), 10)
                                    + app().Justify('R', twoPlaces.format(p), 8)
                                    + app().Justify('R', Integer.toString(dayTokens), 4) + eol;
                            }
                        }
                    } else {
                        // Other customers pay on a single day numbered 1 to 8, and their amounts
                        // go to slot day-1.
                        int day = app().Weekf[0].customer.d_flags.getPayday();
                        double c_paid = 0.0;
                        // no pay day goes into the "Other" slot
                        if (day <= 0)
                            day = 8;
                        // A customer whose pay day is above 8 adds nothing: c_paid stays 0, so the
                        // cheque step after this block is skipped too.
                        if ((day <= 8) && (day > 0)) {
                            token[day - 1] = token[day - 1] + app().Weekf[0].customer.d_flags.tokens;
                            tot_token = tot_token + app().Weekf[0].customer.d_flags.tokens;
                            c_paid = app().Weekf[0].customer.c_cheque;
                            // Cash is the amount paid less the cheque; for payment type 'C' all of
                            // it moves to the card/cheque column, e.g. 12.50 paid with no cheque
                            // gives 12.50 card and 0.00 cash.
                            double c = app().Weekf[0].customer.c_money.paid - c_paid;
                            if (app().Weekf[0].customer.c_flags.payment == 'C') {
                                c_paid = c;
                                c = 0.0;
                            }
                            if (c != 0) {
                                totpay = totpay + c;
                                pay[day - 1] = pay[day - 1] + c;
                            }
                            if ((app().Weekf[0].customer.d_flags.tokens > 0) ||
                                    (c != 0) || (c_paid != 0.0)) {
                                // The same split is worked out again for the detail line, which
                                // also marks card payments with " (Card)".
                                c_paid = app().Weekf[0].customer.c_cheque;
                                c = app().Weekf[0].customer.c_money.paid - c_paid;
                                String card = "";
                                if (app().Weekf[0].customer.c_flags.payment == 'C') {
                                    card = " (Card)";
                                    c_paid = c;
                                    c = 0.0;
                                }
                                details[day - 1] = details[day - 1] + app().Justify('L', Integer.toString(i - app().Weekf[0].Cust_Min()) + " " + app().Weekf[0].customer.getname1(), 20)
                                        + card + eol + "          " +
                                        app().Justify('R', twoPlaces.format(c), 10) +
                                        app().Justify('R', twoPlaces.format(c_paid), 8) +
                                        app().Justify('R', Integer.toString(app().Weekf[0].customer.d_flags.tokens), 4) + eol;
                            }
                        }
                        // The c_paid left by the block above, whether card or cheque, goes into
                        // the card/cheque column of the slot.
                        if (c_paid != 0) {
                            totcheque = totcheque + c_paid;
                            cheque[day - 1] = cheque[day - 1] + c_paid;
                        }
                    }
                }
                // Closefile is reached only when the scan ends without an exception.
                app().Weekf[0].Closefile();
            } catch (Exception e) {
                // Errors are reported and null is returned; onPostExecute still runs and shows
                // whatever totals were gathered.
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            try {
                // The header widths of 10, 10, 10 and 6 match the data rows below.
                report = app().Justify('R', "Day", 10) +
                        app().Justify('R', "Cash", 10) +
                        app().Justify('R', "Card/Cheq", 10) +
                        app().Justify('R', "Tokens", 6) + cr + lf;
                for (int i = 0; i < 7; i++) {
                    // Slot i is the i-th day from the round's 1-based start_day; e.g. start_day 3
                    // names slot 0 with day index 2, and slot 5 gets index 7, which wraps to 0.
                    int j = app().Weekf[0].c_round.start_day + i - 1;
                    if (j > 6) j = j - 7;
                    report = report + app().Justify('R', Calendar_utils.dayNamesLong[j], 10)
                            + app().Justify('R', twoPlaces.format(pay[i]), 10)
                            + app().Justify('R', twoPlaces.format(cheque[i]), 10)
                            + app().Justify('R', Integer.toString(token[i]), 6) + cr + lf;
                }
                report = report + app().Justify('R', "Other", 10)
                        + app().Justify('R', twoPlaces.format(pay[7]), 10)
                        + app().Justify('R', twoPlaces.format(cheque[7]), 10)
                        + app().Justify('R', Integer.toString(token[7]), 6) + cr + lf;
                report = report + app().Justify('R', "Totals", 10)
                        + app().Justify('R', twoPlaces.format(totpay), 10)
                        + app().Justify('R', twoPlaces.format(totcheque), 10)
                        + app().Justify('R', Integer.toString(tot_token), 6) + cr + lf;
                list.setText(report);
                // report is reused for the detail text, which the Print handler reads.
                report = "";
                for (int i = 0; i < 7; i++) {
                    int j = app().Weekf[0].c_round.start_day + i - 1;
                    if (j > 6) j = j - 7;
                    if (details[i].length() > 0) {
                        report = report + app().Justify('C', Calendar_utils.dayNamesLong[j], 10) + cr + lf + details[i] + cr + lf;
                    }
                }
                if (details[7].length() > 0) {
                    report = report + app().Justify('C', "Other", 10) + cr + lf + details[7] + cr + lf;
                }
                text.setText(report);
            } catch (Exception e) {
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
                // On failure the activity closes, but the finally block still hides the progress
                // bar, unlocks rotation and reports database errors.
                finish();
            } finally {
                pb.setVisibility(View.GONE);
                allowOrientation(true);
                app().DBErrors(context);
            }
        }
        @Override
        protected void onProgressUpdate(Integer... args) {
            pb.setProgress(args[0]);
        }
        @Override
        protected void onPreExecute() {
            allowOrientation(false);
        }
    }
}
