/*
 * Shows a scrolling text page that either lists a saved SMS message or log file, or builds a
 * multi-week invoice for the current customer and prepares it for Bluetooth printing. onCreate
 * reads the intent extras. For an invoice, it opens the history file of each earlier week into the
 * shared GlobalData Weekf array and, if none reports an error, starts LongOperation. LongOperation
 * builds the invoice on a background thread, either as label-printer command text or as plain
 * column text depending on the printer settings. Its onPostExecute shows the result in the static
 * text view, stores printer output in app().bt_output and closes the earlier week files.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Displays a textfile in ScrollView
 */
public class ScrollPage extends AppCompatActivity {

    /* Static Properties */

    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Number of weeks to show, where index 0 is the current week and higher indices are earlier
     * weeks; onCreate can lower it to the first week whose history file is missing.
     */
    private static int wks = 1;
    /**
     * Formats money amounts, e.g. 12.5 becomes "12.50".
     */
    static java.text.DecimalFormat twoPlaces = new java.text.DecimalFormat("0.00");
    static java.text.DecimalFormat threePlaces = new java.text.DecimalFormat("0.000");


    public static final int WAIT_DIALOG = 10000;
    public LongOperation longOperation = null;
    private static ProgressDialog pd;
    private static boolean KeepActivityAlive = false;

    ProgressBar pb;

    /**
     * Static so the static LongOperation class can write the finished invoice into it from
     * onPostExecute.
     */
    public static TextView text;

    int width = 0;

    Button SendSMS;

    BluetoothAdapter Bluetooth = BluetoothAdapter.getDefaultAdapter();

    String ss = "";
    char cr = 13;
    char lf = 10;

    boolean SMS_Text = false;
    boolean SMS_Log = false;

    private static final int REQUEST_ENABLE_BT = 2;

    String SMS_Type = "";
    String SMS_Caption = "";
    String SMS_Send = "";


    private static InputStream mmInStream;
    private static OutputStream mmOutStream;


    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrolpage);

        Intent i = getIntent();
        // A default of 1 means only the current week, so no history files are opened.
        wks = i.getIntExtra("wks", 1);
        SMS_Text = i.getBooleanExtra("SMS_Text", false);
        SMS_Log = i.getBooleanExtra("SMS_Log", false);
        SMS_Type = i.getStringExtra("Type");
        SMS_Caption = i.getStringExtra("Type");
        SMS_Send = i.getStringExtra("Caption");

        text = findViewById(R.id.textView1);

        ProgressBar pb = findViewById(R.id.scrollBar);
        pb.setVisibility(View.GONE);


        // Passes the read-permission request code to GlobalData; any answer arrives in
        // onRequestPermissionsResult below.
        app().alreadyhasPermissions2(ScrollPage.this, GlobalData.PERMISSIONS_REQUEST_READ);


        if (SMS_Log | SMS_Text)    // Display SMS text and log messages
        {
            String txt = "";
            try {
                String fname;

                // When both flags are set, the log file wins.
                if (SMS_Log)
                    fname = app().mysdcard + "Milk_SMS/SMS_Log.log";
                else
                    fname = app().mysdcard + "Milk_SMS/SMS_Text";
                File file = new File(fname);
                // A missing, non-regular or empty file gives "File not found! " without being
                // read.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    txt = "";
                    String data = "";
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(fname));
                        // data starts as "" so the loop runs at least once; each line gets back
                        // the platform line separator that readLine strips.
                        while (data != null) {
                            data = br.readLine();
                            if (data != null)
                                txt = txt + data + System.getProperty("line.separator");

                        }

                        br.close();
                    } catch (FileNotFoundException e) {
                        txt = "File not found! ";
                    } catch (IOException e) {
                        txt = "I/O Error! " + e.getMessage();
                    }
                    if (txt.isEmpty()) txt = "No Entries.";
                } else
                    txt = "File not found! ";
            } finally {
                // Runs in finally so the view is still set if an unchecked exception leaves the
                // read early.
                text.setText(txt);
            }
        }

        // In SMS text mode the button hands the stored message details to SMSW_send and closes
        // this page.
        if (SMS_Text)      // Add a button to resend the SMS text

        {
            Button button = findViewById(R.id.scrollButton);
            button.setText("Send SMS");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent i = new Intent(ScrollPage.this, SMSW_send.class);
                    i.putExtra("Caption", "Send Message");
                    i.putExtra("SMS_Type", SMS_Type);
                    i.putExtra("SMS_Caption", SMS_Caption);
                    i.putExtra("SMS_Send", SMS_Send);
                    i.putExtra("SMS_Send", SMS_Send);
                    i.putExtra("Whileyouwereout", false);
                    startActivity(i);
                    finish();
                }
            });

        } else {
            // Invoice mode, reached only when neither SMS flag is set.
            if (!SMS_Log) {

                Button button = findViewById(R.id.scrollButton);
                // Print is offered only when a Bluetooth address is stored and the adapter is on;
                // BT_Sender is then started for a result with request code 123.
                if (app().bt_add.length() > 0 && Bluetooth.isEnabled())
                {
                    button.setText("Print");
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent i = new Intent(ScrollPage.this, BT_Sender.class);

                            startActivityForResult(i, 123);
                        }
                    });

                }
                else
                    button.setText("No Bluetooth");

                // Called before the loop, which reads app().yearno and app().weekno for each week
                // index.
                front.fill_week_arrays();

                String error = "";
                // Starts at 1 because index 0 is the current week, which is not opened here;
                // doInBackground reads Weekf[0], so it must already be loaded.
                for (int i1 = 1; i1 < wks; i1++) {
                    // Year and week number are appended with no separator after "wk".
                    String FName = app().mysdcard + "Milk_History/wk" + app().yearno[i1] + app().weekno[i1];

                    File file = new File(FName);
                    // A missing file cuts the history short: with wks = 4 and week 2's file
                    // missing, wks becomes 2, so only weeks 0 and 1 are used.
                    if (!file.exists()) {
                        wks = i1;
                        break;
                    }

                    // An empty file is recorded and the loop goes on, so every problem is listed
                    // together.
                    if (file.length() == 0) {
                        error = error + "File Error in wk" + app().yearno[i1] + app().weekno[i1] + "\n\n";

                    } else {
                        app().Weekf[i1] = new Weekfile(i1);
                        app().Weekf[i1].Short_Openfile(FName);
                        if (app().DBErrors(ScrollPage.this)) {
                            error = error + "DB Error in wk" + app().yearno[i1] + app().weekno[i1] + " - " + app().db_error + "\n\n";
                        }
                    }
                }
                // Any error stops the invoice, and the collected messages are shown instead.
                if (error.isEmpty()) {
                    longOperation =
                            new LongOperation(ScrollPage.this);
                    longOperation.execute("");

                } else {
                    text.setText(error);
                }

            }
        }
    }

    /**
     * Static nested task holding the page only through a weak reference; it builds the invoice
     * text in the background and finishes on the UI thread.
     */
    private static class LongOperation extends AsyncTask<String, Void, String> {
        static Activity activity;
        /**
         * ESC character, prefix of the printer mode command built by EscPos_PrintMode.
         */
        char esc = 27;
        /**
         * Print mode bits for ESC !; they are distinct bits, so adding them combines modes, e.g. 0
         * + 16 + 32 = 48 gives double-height, double-width font A.
         */
        int PFont_A = 0;
        int PFont_B = 1;
        int PEmphasized = 8;
        int PDoubleHigh = 16;
        int PDoubleWidt = 32;
        int PUnderline = 128;

        private WeakReference<ScrollPage> activityReference;
        private Context context;

        private LongOperation(Context context) {
            this.context = context;
            activityReference = new WeakReference<>((ScrollPage) context);
            KeepActivityAlive = true;
        }

        @Override
        protected String doInBackground(String... params) {
            activity = activityReference.get();
            String end_t = "\n";

            // Load the customer and the items delivered to them in each earlier week
            for (int w = 1; w < wks; w++) {
                // The customer's record position in week w is Cust_Min of week w plus the position
                // held by the customer record loaded for the newer week w - 1. Weeks must
                // therefore be processed in ascending order, since each pass loads the customer
                // that the next pass reads. A position of zero or less skips the week.
                int custPos = app().Weekf[w].Cust_Min() + app().Weekf[w - 1].customer.c_lastweeksposition;

                if (custPos > 0) {
                    app().Weekf[w].Read_Data(custPos);
                    // Reads each item the customer received, by item number, then clears
                    // savecustno and reads the customer again, so the customer is the last record
                    // read.
                    for (int o = 0; o < app().Weekf[w].customer.week[1].getN_items(); o++) {
                        app().Weekf[w].Read_Data(app().Weekf[w].customer.week[1].items[o].itemno);
                    }
                    app().Weekf[w].savecustno = -1;
                    app().Weekf[w].Read_Data(custPos);
                }
            }

            // Today's date in the default locale's format.
            String thisdate = DateFormat.getDateInstance().format(new Date());

            // Header lines: dairy, title, date plus the customer's name lines
            int lines = app().Weekf[0].customer.getname1().startsWith("*") ? 3 : 4;
            // Worked count: both names present gives 4 + 1 = 5 header lines; a name1 starting with
            // "*" alone gives 3 + 1 = 4.
            if (!app().Weekf[0].customer.getname2().startsWith("*"))
                lines++;

            int y = 300;
            // With 5 header lines the starting height is 5 * 50 + 300 = 550 dots.
            int height = lines * 50 + 300;

            int print_width;
            String leftshift;
            String fontshift;
            int nl;

            // Label-printer layouts for printer 1: width setting 2 uses 384 dots with line step
            // 15, and width setting 3 uses 568 dots with line step 28.
            if (app().print_invoice && app().printer == 1 && app().print_width == 2) {
                print_width = 384;
                leftshift = " 7 1 ";
                fontshift = " 0 0 ";
                nl = 15;
            } else if (app().print_invoice && app().printer == 1 && app().print_width == 3) {
                print_width = 568;
                leftshift = " 7 1 ";
                fontshift = " 7 0 ";
                nl = 28;
            } else {
                fontshift = "";
                nl = 10;
                leftshift = "";
                // print_width is set again in the plain-text branch below.
                print_width = 0;
            }

            // Each week adds (4 + delivered item lines) * nl: with nl = 15 and two weeks of 2 and
            // 3 delivered items, height grows by (6 + 7) * 15 = 195.
            for (int i1 = wks - 1; i1 >= 0; i1--)
            {
                int Calc_y = 4;
                if (app().Weekf[i1] != null)
                    for (int i = 0; i < app().Weekf[i1].customer.week[1].getN_items(); i++)
                        if (app().Weekf[i1].customer.week[1].items[i].get_number_Delivered() > 0)
                            Calc_y += 1;
                height = height + Calc_y * nl;
            }

            String c_name;
            // Keeps only the dairy text before the first comma, e.g. "Dairy Name, Street" becomes
            // "Dairy Name".
            int p = app().Weekf[0].c_round.dairy[0].indexOf(",");
            if (p == -1)
                c_name = app().Weekf[0].c_round.dairy[0];
            else
                c_name = app().Weekf[0].c_round.dairy[0].substring(0, p);

            String invoiceData;
            int col_width;

            // Label command text starts with the header line carrying the computed height, then
            // the centred name and title block and the right-aligned date at y = 250.
            if (app().print_invoice && app().printer == 1) {
                end_t = "\r\n";
                invoiceData = "! 0 200 200 " + height + " 1\r\nCENTER\r\nML 50\r\nTEXT" + leftshift + "0 150\r\n"
                        + c_name + "\r\nI N V O I C E\r\nENDML\r\n";
                invoiceData = invoiceData + "RIGHT\r\nTEXT" + leftshift + (print_width - 2) + " 250 " + thisdate
                        + "\r\nLEFT\r\nML 50\r\nTEXT" + leftshift + "25 300\r\n";
                col_width = 3;
            } else {
                // Column sums fit the line: 20 + 7 * 4 = 48 for the default printer, and 20 + 7 *
                // 3 = 41 within 42 for printer 2.
                if (app().printer == 2) {
                    col_width = 3;
                    print_width = 42;
                } else {
                    col_width = 4;
                    print_width = 48;
                }

                invoiceData = app().Justify('C', c_name.trim(), print_width) + "\n";
                invoiceData = invoiceData + app().Justify('C', "I N V O I C E", print_width) + "\n";
                invoiceData = invoiceData + app().Justify('R', thisdate, print_width) + "\n";
                y = 150;
            }

            // Names starting with "*" are not printed; each printed name moves y down 50 so the
            // item block starts below it.
            if (app().Weekf[0].customer.getname1().startsWith("*") == false) {
                invoiceData = invoiceData + app().Weekf[0].customer.getname1() + end_t;
                y = y + 50;
            }
            if (app().Weekf[0].customer.getname2().startsWith("*") == false) {
                invoiceData = invoiceData + app().Weekf[0].customer.getname2() + end_t;
                y = y + 50;
            }

            if (app().print_invoice && app().printer == 1) {
                // Ends the name block, turns on bold, and opens the item block at the current y
                // with line spacing nl.
                invoiceData = invoiceData + "ENDML" + end_t + "LEFT" + end_t + "!U1 BOLD 5" + end_t;
                invoiceData = invoiceData + "ML " + nl + end_t + "TEXT" + fontshift + "1 " + y + end_t;
            }

            // Weeks print oldest first, and only the oldest shows a brought-forward balance.
            for (int i1 = wks - 1; i1 >= 0; i1--) {
                if (i1 == wks - 1)
                    invoiceData = invoiceData + app().Justify('R', "Brought Forward = " + twoPlaces.format(app().Weekf[i1].customer.c_money.bfwd), print_width) + end_t;

                invoiceData = invoiceData + "Week Ending " + Calendar_utils.EndofWeek_Date(app().this_year[i1], app().this_week[i1]) + end_t;

                if (app().Weekf[i1] != null)
                    for (int i = 0; i < app().Weekf[i1].customer.week[1].getN_items(); i++) {
                        if (app().Weekf[i1].customer.week[1].items[i].get_number_Delivered() > 0) {
                            // Item numbers start at 1, so the stock entry is at itm - 1.
                            short itm = app().Weekf[i1].customer.week[1].items[i].itemno;
                            app().Weekf[i1].Read_Data(itm);

                            String itemLine = app().Justify('R', app().Weekf[i1].stock[itm - 1].itm, 20);
                            // One column per day of the week, filled by display(d).
                            for (int d = 0; d < 7; d++) {
                                itemLine = itemLine + app().Justify('R', app().Weekf[i1].customer.week[1].items[i].display(d), col_width);
                            }
                            invoiceData = invoiceData + itemLine + end_t;
                        }
                    }

                invoiceData = invoiceData + app().Justify('R', "This Week = " + twoPlaces.format(app().Weekf[i1].customer.week[1].getThisWeeksTotal()), print_width) + end_t;

                if (app().Weekf[i1].customer.c_money.paid > 0.0) {
                    invoiceData = invoiceData + app().Justify('R', "Less Payments = " + twoPlaces.format(app().Weekf[i1].customer.c_money.paid), print_width) + end_t;
                }

                // Carried forward is bfwd + this week - paid, e.g. 10.00 + 5.50 - 3.00 = 12.50;
                // week 0 instead gets the final Total below.
                if (i1 != 0) {
                    double total = app().Weekf[i1].customer.c_money.bfwd + app().Weekf[i1].customer.week[1].getThisWeeksTotal();
                    invoiceData = invoiceData + app().Justify('R', "Carried Forward = " + twoPlaces.format(total - app().Weekf[i1].customer.c_money.paid), print_width) + end_t;
                }
            }

            double total = app().Weekf[0].customer.c_money.bfwd + app().Weekf[0].customer.week[1].getThisWeeksTotal();
            return invoiceData + app().Justify('R', "Total = " + twoPlaces.format(total - app().Weekf[0].customer.c_money.paid), print_width) + end_t;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Builds ESC ! followed by the mode byte, the ESC/POS command that selects the print mode.
         */
        public String EscPos_PrintMode(int New_Mode) {
            return esc + "!" + (char) New_Mode;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismisses the progress dialog only when one exists and is showing.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            text.setText(result);

            if (app().print_invoice) {
                // ESC @ resets the printer and ESC M 1 selects font B. The total is then repeated
                // in double-height, double-width font A, justified to 16 columns, and trailing
                // newlines feed the paper.
                if (app().printer == 2) {
                    double total = app().Weekf[0].customer.c_money.bfwd + app().Weekf[0].customer.week[1].getThisWeeksTotal();
                    String invoiceData = "\u001b@\u001bM1" + result + EscPos_PrintMode(PFont_A + PDoubleHigh + PDoubleWidt)
                            + app().Justify('R', "Total = " + twoPlaces.format(total - app().Weekf[0].customer.c_money.paid), 16) + "\n";
                    app().bt_output = invoiceData + "\n\n\n\n\n";
                } else {
                    // Closes the multiline block left open in doInBackground and issues the print
                    // command.
                    app().bt_output = result + "ENDML\n" + "PRINT\n ";
                }
            }

            cancel(true);
            // Closes only the earlier week files opened in onCreate; Weekf[0] is left open.
            for (int i = 1; i < wks; i++) {
                app().Weekf[i].Closefile();
            }
            KeepActivityAlive = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as from a cancelled request, counts as denied; requestCode
        // indexes permission_granted directly.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode] = true;
        } else
            app().permission_granted[requestCode] = false;
    }
}
