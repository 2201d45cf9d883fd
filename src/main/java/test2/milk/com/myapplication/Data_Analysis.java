/*
 * Builds a per-customer change log of one week as an HTML page and shows it in a full-screen
 * WebView. onCreate creates two week-file slots and starts a background task: slot 0 loads the
 * week file, and slot 1 shares its root and stock while parsing logged transactions from a dump
 * file. The task indexes every record, sorts the index by customer number and then re-parses the
 * records in that order. For each record it emits a dated grid of day quantities, payments and
 * tokens, coloured against that customer's previous record. All work goes through the shared
 * GlobalData singleton, and the finished page is loaded on the UI thread.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Data_Analysis extends Activity  {


    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    WebView webview;
    String html;

    /**
     * Gives the weekday abbreviation, month, day of month and 24-hour time for each record's
     * heading row.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d HH:mm");
    /**
     * Always prints two decimals, so 3.5 becomes 3.50.
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webview = new WebView(this);
        setContentView(webview);

        // Both slots must exist before the task starts, because the task reads slot 0 and parses
        // into slot 1.
        app().Weekf[0] = new Weekfile(0);
        app().Weekf[1] = new Weekfile(1);

        new LongOperation().execute("", null, "");
    }

    /**
     * Builds a one-line order summary for slot 1's current customer: its name, services, and then
     * either the balance brought forward or the amount owing. With a balance of 5.00 brought
     * forward, a week total of 12.50 and nothing paid, it appends " - Bfwd 5.00 / Total 17.50". If
     * 10.00 was paid and there are no tokens, the charge is 7.50, which is over 1, so the amount
     * owing is appended.
     */
    public String get_totals_line(){
        String order = app().Weekf[1].customer.getname2();
        order += app().Weekf[1].customer.getServices();
        app().Weekf[1].c_round.dontShowCash();

        double total = 0;
        // A customer with no current week counts as a zero total.
        if (app().Weekf[1].customer.week[1] != null)
            total = app().Weekf[1].customer.week[1].getThisWeeksTotal();

        if (app().Weekf[1].customer.isMulti_Day_Payer() == false)
        {
            // For single-day payers, an order starting with "*" is dropped, but the balance text
            // below is still appended.
            if (order.startsWith("*"))
                order = "";
        }

        if (app().Weekf[1].customer.c_money.paid < 0.01) {
            order += (" - Bfwd " + String.format("%.2f", app().Weekf[1].customer.c_money.bfwd)) + " / Total " +
                    String.format("%.2f", app().Weekf[1].customer.c_money.bfwd + total);
        }
        else {
            // Adds the token total back on top of brought-forward plus this week minus paid, and
            // only a charge above 1 is shown.
            double charge = app().Weekf[1].customer.c_money.bfwd + total -
                    app().Weekf[1].customer.c_money.paid + app().Weekf[1].customer.c_tokens.get_total();
            if (charge > 1)
                order += " (Owing " + String.format("%.2f", charge);
        }

        return order;
    }

    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Column 0 holds a record's file offset, and column 1 holds its customer number. It is
            // made once the dump's length is known.
            int[][] sort_table;
            String res = "<!DOCTYPE html><html><body>";
            try {
                // The week file is copied from the card's Milk folder into memory and then opened
                // from the data folder, so slot 0 holds the week's root and stock.
                app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" +  app().week_filename);
                app().Weekf[0].Openfile(app().data_folder + app().week_filename);


                String filename;

                int transno = 0;
                try {
                    // Slot 1 parses against slot 0's root and stock, so item numbers in the dump
                    // resolve to the loaded stock list.
                    app().Weekf[1].root = app().Weekf[0].root;
                    app().Weekf[1].stock = app().Weekf[0].stock;
                    try {
                        filename = app().mysdcard + "/log/" +  app().week_filename + ".dump";
                        RandomAccessFile dataIn = new RandomAccessFile(filename, "rw");
                        app().fstream[1] = dataIn; // parse_input of slot 1 reads fstream[1]
                        // a record takes at least 12 bytes: 0xFF, its size, the spare byte, the time
                        sort_table = new int[(int) (dataIn.length() / 12) + 1][2];

                        // record file offset and customer number of every logged transaction
                        while (dataIn.getFilePointer() < (dataIn.length() - 2))
                        {
                            transno++;
                            sort_table[transno-1][0] = (int) dataIn.getFilePointer();
                            // Each record gets a fresh customer, so parsing never merges into the
                            // previous record's data.
                            app().Weekf[1].customer = new t_customer(app().Weekf[1],1);
                            app().Weekf[1].parse_input(-1);
                            // Skipping one byte and then reading the 8-byte time moves the pointer
                            // to the next record's start. This pass discards the time.
                            dataIn.seek(dataIn.getFilePointer()+1);
                            dataIn.readLong();

                            sort_table[transno-1][1] = app().Weekf[1].customer.c_ucn;
                        }

                         // bubble sort by customer no for initial merge
                         for (int i=0; i<transno-1; i++)
                            for (int j=0; j<transno-1; j++) {
                                if (sort_table[j][1] > sort_table[j+1][1])
                                {
                                    int temp_t = sort_table[j][0];
                                    int temp_c = sort_table[j][1];
                                    sort_table[j][0] = sort_table[j+1][0];
                                    sort_table[j][1] = sort_table[j+1][1];
                                    sort_table[j+1][0] = temp_t;
                                    sort_table[j+1][1] = temp_c;
                                }
                            }

                        int last_customer=0;
                        t_customer last_one =null;
                        // Clearing the page again here means that a failure during the first pass
                        // leaves only the page opening.
                        res = "<!DOCTYPE html><html><body>";

                        for (int i=0; i<transno; i++) {
                            app().Weekf[1].customer = new t_customer(app().Weekf[1], 1);
                            // Seeking to the sorted offset lets parse_input read that record again
                            // through fstream[1].
                            dataIn.seek(sort_table[i][0]);
                            app().Weekf[1].parse_input(-1);
                            dataIn.seek(dataIn.getFilePointer()+1);
                            long mills = dataIn.readLong();

                            if (last_customer != app().Weekf[1].customer.c_ucn) {
                                if (last_customer!=0)
                                    res+="</table>";
                                res += start_table();
                                // A customer's first record is compared against an empty customer,
                                // so none of its cells turn magenta.
                                last_one = new t_customer(app().Weekf[1],1);
                            }

                            res+=add_date(mills);
                            res+=add_table(app().Weekf[1].customer, last_one);
                            // After a record, last_customer holds its customer number and last_one
                            // holds its parsed data, for the next comparison.
                            last_customer= sort_table[i][1];
                            last_one = app().Weekf[1].customer;
                        }
                        res+="</table></body></html>";
                        dataIn.close();
                    } catch (IOException e) {
                        // Read errors are only logged, and the page then holds whatever had been
                        // built.
                        Log.e("Log Changes", "Log write failed: " + e.toString());


                    }
                }
                catch (Exception e) {
                    front.BIG_ERROR("BACKGROUND_PROC " +  e.getMessage());
                }
            }
            finally {

                // Both week files are closed even when parsing throws.
                app().Weekf[1].Closefile();
                app().Weekf[0].Closefile();
            }

            // The result is also kept in the activity's html field, which add_table rebuilds for
            // every record.
            html = res;
            return html;
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // This runs on the UI thread, so the WebView can be touched here and not in
            // doInBackground.
            webview.loadData(result, "text/html", null);
            webview.invalidate();
        }

        /**
         * Returns one record's rows: day headings, one row per delivered item, then payment, token
         * and total-paid rows. The html field is reset and reused as the buffer.
         */
        public String add_table(t_customer t, t_customer last_one) {
          int n_items = t.week[1] == null ? 0 : t.week[1].getN_items();

          html="<td></td>";
            for (int d=0;d<7; d++) {
                // Rotates the seven day columns from the round's start day. With start_day 3, d
                // runs over indices 2..6, 0 and 1.
                int weekday = app().Weekf[0].c_round.start_day + d - 1;
                if (weekday > 6)
                    weekday -= 7;
                html += "<td>" + app().days[weekday] + "</td>";
            }

          for (int i=0;i < n_items;i++) {
               boolean showit = false;

               // Items with no deliveries are left out of the grid.
               if (t.week[1].items[i].get_number_Delivered() != 0)
               {
                   showit = true;
               }
               if (showit ) {
                   html += "</tr><tr><td>" + app().Weekf[0].stock[t.week[1].items[i].itemno - 1].itm.trim() + "</td>";

                    for (int d = 0; d < 7; d++) {
                        // A cell turns magenta when the previous record has an item at the same
                        // index with a different quantity that day. Otherwise it turns lime if the
                        // item marks that day as changed. Items are matched by index, not by item
                        // number.
                        if ((last_one.week[1] != null) && (last_one.week[1].getN_items() > i) && (t.week[1].items[i].quant[d] != last_one.week[1].items[i].quant[d]))
                            html += "<td bgcolor=\"magenta\" >";
                        else {
                            if (t.week[1].items[i].changed(d))
                                html += "<td bgcolor=\"lime\" >";

                            else
                                html += "<td>";
                        }
                        html += t.week[1].items[i].display(d) + "</td>";
                    }
                    html += "</tr>";
                }
            }
            if (t.c_daypay != null) {
              Double tot_p = 0.0;
                for (int i=0; i<7;i++)
                    tot_p = tot_p + t.c_daypay[i];
                // The payment row appears only when the seven day payments sum above zero.
                if (tot_p > 0) {
                    html += "<td>Payments</td>";
                    for (int i=0; i<7;i++)
                    {
                        // A payment is highlighted only if the previous record had a non-zero
                        // payment that day that differs.
                        if ((last_one.c_daypay != null)&& (last_one.c_daypay[i] != 0)&& (t.c_daypay[i] != last_one.c_daypay[i]))
                            html += "<td bgcolor=\"magenta\" >";
                        else
                            html += "<td>";
                        if (t.c_daypay[i] > 0)
                            html += (twoPlaces.format(t.c_daypay[i])) + "</td>";
                        else
                            html += " - </td>";
                    }
                }
                html+="</tr>";
            }

            if (t.c_tokens != null) {
                 int tot_t = 0;
                for (int i=0; i<7;i++)
                    tot_t  += t.c_tokens.tokens[i];

                // Token counts get a second row with the same label, shown only when the week's
                // tokens sum above zero.
                if (tot_t > 0) {
                    html += "<td>Payments</td>";
                    for (int i=0; i<7;i++)
                    {
                        if ((last_one.c_tokens != null) && (last_one.c_tokens.tokens[i] != 0) && (t.c_tokens.tokens[i] != last_one.c_tokens.tokens[i]))
                            html += "<td bgcolor=\"magenta\" >";
                        else
                            html += "<td>";
                        if (t.c_tokens.tokens[i] > 0)
                            html += Integer.toString(t.c_tokens.tokens[i]) + "</td>";
                        else
                            html += " - </td>";
                    }
                }

                // The total paid spans all seven day columns and is shown only above 0.01.
                if  (t.c_money.paid > 0.01) {
                    html += "<td>Total Paid</td>";
                    if ((last_one.c_money != null) && (last_one.c_money.paid != 0)&& (t.c_money.paid != last_one.c_money.paid))
                        html += "<td colspan=\"7\" bgcolor=\"magenta\" >";
                    else
                        html += "<td colspan=\"7\">";

                        html += (twoPlaces.format(t.c_money.paid)) + "</td>";
                }

                html+="</tr>";
            }

            return html;
        }

        public String add_date(long mills) {
            return "<tr><td colspan=\"8\"><b>" + formatter.format(mills) + "</b></td></tr>";
        }

        public String start_table() {
            return "<br><table><tr><th colspan=\"8\">"+ app().Weekf[1].customer.getnicename() + "</th></tr>";
        }
    }
}
