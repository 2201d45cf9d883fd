/*
 * Builds the current customer's delivery note or payment receipt for today and sends it along the
 * route given by the "dest" intent extra. That route is a Bluetooth printer (CPCL label commands
 * for a Zebra printer, ESC/POS text for a BT printer), a plain-text SMS file opened in ScrollPage,
 * or an HTML page written to storage and shown in HelloWebView. All figures come from the shared
 * GlobalData singleton reached through app(), mainly Weekf[0].customer, its week[1] items and
 * Weekf[0].stock, indexed by today's zero-based day. onCreate does the whole job in one pass,
 * using the header and HTML table helpers below, records payments with Log_Payment and then
 * finishes the activity.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class Printdelnote extends AppCompatActivity {

    /**
     * Output route read from the "dest" extra. The ESC/POS helpers compare it with BLUE_TOOTH, so
     * escape sequences are only produced when the text goes to the Bluetooth printer.
     */
    int dest;

    /**
     * Line terminator for every output form: printer commands, SMS text and HTML source all end
     * their lines with CR LF.
     */
    String eol="\r\n";
    /**
     * Prefix for Log_Payment entries. The formatted amount is appended to it, for example "Ticket
     * Received With Thanks 12.50".
     */
    String Ticket = "Ticket Received With Thanks ";
    /**
     * Either DELIVERY_NOTE (0) or RECEIPT (1), taken from the "Receipt_type" extra with 0 as
     * default. sendtoEmail also tests for -1.
     */
    int Receipt_type;
    /**
     * Brought-forward balance from the "BFWD" extra, defaulting to 0.0. In the BT delivery note it
     * is replaced by the customer's c_money.bfwd when nothing was paid today and cash is shown.
     */
    Double bfwd;

        public static final String DEVICE_NAME = "device_name";
        public static final String TOAST = "toast";
        /**
         * The groups reuse values: RECEIPT, ZEBRA_PRINTER and BLUE_TOOTH are all 1. Each constant
         * only means something against the variable it is compared with: Receipt_type,
         * app().printer or dest.
         */
        private static final int
                DELIVERY_NOTE= 0,
                RECEIPT= 1,
                BT_PRINTER= 2,
                ZEBRA_PRINTER= 1,
                BLUE_TOOTH= 1,
                SMS_TEXT= 2,
                EMAIL= 3;

        private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        private static InputStream mmInStream;

        private static OutputStream mmOutStream;

        // ESC ! print mode bits
        int PFont_A = 0;
        int PFont_B = 1;
        /**
         * These values add together to form the single ESC ! argument. For example, PDoubleWidt +
         * PDoubleHigh gives 48, which selects double-width, double-height text.
         */
        int PEmphasized = 8;
        int PDoubleHigh = 16;
        int PDoubleWidt = 32;
        int Pwhat = 64;
        int PUnderline = 128;
        private Context context;

    /**
     * Every method reads and writes shared state through this singleton, so values stored in it,
     * such as bt_output, outlive this activity.
     */
    @SuppressWarnings("WeakerAccess")
    public static GlobalData app()
    {
        return(GlobalData.getInstance());
    }

    /**
     * Selects ESC/POS character code table 0 when printing over Bluetooth.
     */
    public String EscPos_Codetable_0() {
        // Other routes get an empty string, so callers can concatenate the result without checking
        // the route themselves.
        if(dest== BLUE_TOOTH)
            return(esc+"t"+(char)0);
        else
            return("");
    }
    /**
     * ESC control character (decimal 27) that starts each ESC/POS command built here.
     */
    char esc=27;
    /**
     * Returns ESC ! n, where n is a sum of the P* bits; PEmphasized alone gives ESC ! 8. Off
     * Bluetooth it returns an empty string, so header text stays plain.
     */
    public String EscPos_PrintMode(int type){
        if (dest == BLUE_TOOTH)
            return ("" + esc + "!" + (char) type);
        else
            return ("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationContext();
        Intent in	= getIntent();
        // A missing extra gives 0, which matches none of the route cases (BLUE_TOOTH 1, SMS_TEXT
        // 2, EMAIL 3). In that case only the payment-reset logging and finish run.
        dest=in.getIntExtra("dest",0);
        if (!app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ))
            finish();

        bfwd = in.getDoubleExtra("BFWD",0.0);


        // df formats money to two decimals and qf formats unit prices to three; both are shared by
        // every branch below.
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormat qf = new DecimalFormat("0.000");

        // Converts the day number from GetYwd_date into a zero-based index into the per-day arrays
        // quant[], c_daypay[] and tokens[]; day 1 becomes index 0.
        int today=app().GetYwd_date().day-1;

        Date Today_is = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "E dd MMM yyyy HH:mm");
        String Today = dateFormat.format(Today_is);

        Receipt_type=in.getIntExtra("Receipt_type", 0);
        String delnote="";

        switch (dest)
        {
            case BLUE_TOOTH:
                // A non-empty bt_add means a Bluetooth device has been chosen; otherwise a toast
                // is shown and nothing is printed.
                if(app().bt_add.length() >0)
                {
                    // The printer type decides the output language: ZEBRA_PRINTER builds a CPCL
                    // label and BT_PRINTER builds ESC/POS text. Any other value produces no
                    // output.
                    switch (app().printer)
                        {
                            // This branch never reads Receipt_type, so the Zebra printer always
                            // gets the delivery-note layout.
                            case ZEBRA_PRINTER:
                            {
                                double Ttl_due=0.0;
                                // Starts at 1 so the count includes one extra row in addition to
                                // every item with a positive quantity today.
                                int BT_items=1;
                                // This first pass only sizes the label. The second loop must use
                                // the same quant[today] > 0 filter, or the printed rows will not
                                // fit the computed height.
                                for(int j=0; j< app().Weekf[0].customer.week[1].getN_items(); j++)
                                {
                                    if(app().Weekf[0].customer.week[1].items[j].quant[today]>0) {
                                        BT_items++;
                                    }
                                }
                                // Header rows are three fixed rows plus one for each customer name
                                // shown. Names starting with "*" are hidden here, the same as in
                                // print_header.
                                int BT_max=3;
                                if(!app().Weekf[0].customer.getname1().startsWith("*"))
                                    BT_max++;
                                if(!app().Weekf[0].customer.getname2().startsWith("*"))
                                    BT_max++;
                                // Turns header rows into dots at 45 per row, the same line height
                                // later passed to print_header.
                                BT_max=45*BT_max;
                                // label body: two lines per item, the name block and the totals
                                int bt_body=BT_items*2*42+BT_max+84;
                                // 202 is twice the default top offset of 101, so the body gets
                                // equal margins. Example: two items and both names shown give
                                // BT_items 3, BT_max 225, body 3*84+225+84 = 561 and height 763.
                                // With print_min_length 5 the minimum is 1015 dots, so the height
                                // becomes 1015 and v_start (1015-561)/2 = 227.
                                int bt_height=bt_body+202;
                                int bt_v_start=101;
                                // centre the body on labels shorter than the minimum length (203 dots per inch)
                                if(bt_height <app().print_min_length*203) {
                                    bt_v_start=(app().print_min_length*203-bt_body)/2;
                                    bt_height=app().print_min_length*203;
                                }
                                // From here BT_max is the y position just below the header.
                                // Continuing the example, 227 + 225 gives 452, so the first item
                                // row lands at 452 + 42 = 494.
                                BT_max=BT_max+bt_v_start;

                                // The label height, top offset and 45-dot line height are passed
                                // in, so the CPCL header opens a label of exactly the height
                                // computed above.
                                String printout=print_header("DELIVERY NOTE",bt_height,bt_v_start,45);

                                // Reset so the first item row sits one 42-dot step below the
                                // header block.
                                BT_items=1;
                                for(int j= 0; j< app().Weekf[0].customer.week[1].getN_items(); j++)
                                {
                                    if(app().Weekf[0].customer.week[1].items[j].quant[today]>0) {
                                        // Each row is 42 dots tall. The quantity is right-aligned
                                        // in a 60-dot field at x 0, and the stock name starts at x
                                        // 90 on the same row.
                                        int line_y=BT_max+BT_items*42;
                                        printout+="RIGHT 60"+eol+
                                                "TEXT 5 1 0 "+line_y+eol+
                                                app().Weekf[0].customer.week[1].items[j].display(today)+eol+"LEFT "+eol+
                                                "TEXT 5 1 90 "+line_y+eol+
                                                app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno-1].itm+eol;

                                        BT_items++;
                                        // With cash shown, each item takes a second row for price
                                        // and line total. This is why the sizing pass allows two
                                        // rows per item.
                                        if(app().Weekf[0].customer.showCashonDelNotes())
                                            {
                                            printout+="RIGHT "+Integer.toString(350)+eol;
                                            printout+="TEXT 5 1 0 "+(BT_max+BT_items*42)+eol;
                                            if(!Weekfile.c_round.noPricesOnInvoices())
                                                printout+="@ "+ qf.format(app().Weekf[0].customer.week[1].items[j].getActualPrice());
                                            printout+=" = "+df.format(app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice())+eol;
                                            BT_items++;
                                        }
                                        // The total accumulates quantity times getActualPrice even
                                        // when prices are not printed, so "Todays Total" is always
                                        // the full value.
                                        Ttl_due+=app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice();
                                    }
                                }
                                // The separator and "Todays Total" each use one more row, which
                                // the sizing pass covers with its extra 84 dots.
                                printout+="RIGHT "+Integer.toString(350)+eol;
                                printout+="TEXT 5 1 0 "+(BT_max+BT_items*42)+eol+
                                        "--------"+eol;
                                BT_items++;
                                printout+="TEXT 5 1 0 "+(BT_max+BT_items*42)+eol+
                                        "Todays Total = "+df.format(Ttl_due)+eol;
                                // Payment lines appear only when money was taken today; the same
                                // amount is also written to the payment log.
                                if(app().Weekf[0].customer.c_daypay[today]>0.0)
                                    {
                                    // Balances within half a penny of zero are treated as zero;
                                    // for example 0.004 prints no brought-forward line.
                                    if(Math.abs(bfwd)>0.005)
                                    {
                                        BT_items++;
                                        printout+="TEXT 5 1 0 "+(BT_max+BT_items*42)+eol+
                                                "Brought Forward = "+df.format(bfwd)+eol;
                                    }
                                    printout+="CENTER"+eol;
                                    BT_items++;
                                    printout+="CENTER"+eol;
                                    printout+="TEXT 5 1 0 "+(BT_max+BT_items*42)+eol+
                                            "Received "+df.format(app().Weekf[0].customer.c_daypay[today])+" With Thanks!"+eol;
                                    app().Log_Payment(Ticket +df.format(app().Weekf[0].customer.c_daypay[today]));
                                }
                                if(app().Weekf[0].customer.c_tokens.tokens[today]>0) {
                                    printout+="CENTER"+eol;
                                    // The tokens row is placed one step below the last row without
                                    // advancing BT_items, as it is the final line of the label.
                                    printout+="TEXT 5 1 0 "+(BT_max+(BT_items+1)*42)+eol;
                                    printout += "Received " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]) + " Tokens With Thanks!"+eol;
                                    app().Log_Payment("Ticket Tokens "+ Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]));
                                }
                                // PRINT ends the CPCL label and makes the printer output it.
                                printout+="PRINT"+eol+" ";
                                // The label is stored in the shared bt_output before BT_Sender is
                                // started with request code 123. onActivityResult then finishes
                                // this activity whatever result comes back.
                                app().bt_output = printout;
                                startActivityForResult(new Intent(this, BT_Sender.class), 123);
                                break;
                            }

                            // The ESC/POS layout is 32 characters wide, so every Justify call in
                            // this branch uses 32 or less.
                            case BT_PRINTER:
                            {
                                // ESC @ initialises the printer
                                String printout = esc+"@";
                                // A Receipt_type other than DELIVERY_NOTE or RECEIPT leaves only
                                // the initialise command and the trailing blank lines.
                                switch (Receipt_type) {
                                    case DELIVERY_NOTE:
                                    {
                                        // Height, start and line height only matter for the Zebra
                                        // layout; the BT branch of print_header ignores them, so
                                        // zeros are passed.
                                        printout += print_header("DELIVERY NOTE",0,0,0);
                                        double Ttl_due = 0.0;
                                        int delnote_items=0;
                                        for (int j = 0; j < app().Weekf[0].customer.week[1].getN_items(); j++) {
                                            // A cash item is listed only on its cash_day and adds
                                            // exactly one to the item count, whatever its
                                            // quantity.
                                            if (app().Weekf[0].customer.week[1].items[j].isCash_Item()) {
                                                if (app().Weekf[0].customer.week[1].items[j].cash_day == today) {
                                                    printout += app().Justify('R', app().Weekf[0].customer.week[1].items[j].display(today), 7) + "   " + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno - 1].itm + eol;
                                                    delnote_items++;
                                                    if(app().Weekf[0].customer.showCashonDelNotes())
                                                        {
                                                            String at_price="";
                                                            if(!Weekfile.c_round.noPricesOnInvoices())
                                                                at_price="@ "+ qf.format(app().Weekf[0].customer.week[1].items[j].getActualPrice());
                                                            // The cash line total is the item's price field
                                                            // multiplied by getActualPrice, and it is added to
                                                            // Ttl_due only when cash is shown.
                                                            double cash_total=app().Weekf[0].customer.week[1].items[j].price*
                                                                    app().Weekf[0].customer.week[1].items[j].getActualPrice();
                                                            printout+= app().Justify('R',at_price+" = "+df.format(cash_total),32)+eol;
                                                            Ttl_due+=cash_total;
                                                        }
                                                    // continue skips the normal quantity branch, so a
                                                    // cash item listed today is never listed a second
                                                    // time.
                                                    continue;
                                                }
                                            }
                                            if (app().Weekf[0].customer.week[1].items[j].quant[today]>0) {
                                                // Regular items right-align the display string in 5
                                                // columns; cash items use 7.
                                                printout += app().Justify('R', app().Weekf[0].customer.week[1].items[j].display(today), 5) + "   " + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno - 1].itm + eol;
                                                // Only quantities up to constants.maxvalid() are
                                                // added to the count. Larger values are listed but
                                                // not counted; quantities 2 and 3 within the limit
                                                // give "5 Items Delivered".
                                                if(app().Weekf[0].customer.week[1].items[j].getQuant(today)<=constants.maxvalid())
                                                    delnote_items += app().Weekf[0].customer.week[1].items[j].getQuant(today);
                                                if(app().Weekf[0].customer.showCashonDelNotes())
                                                    {
                                                        String at_price="";
                                                        if(!Weekfile.c_round.noPricesOnInvoices())
                                                            at_price="@ "+ qf.format(app().Weekf[0].customer.week[1].items[j].getActualPrice());
                                                        printout+= app().Justify('R',at_price+" = "+df.format(app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice()),32)+eol;
                                                    }
                                                Ttl_due+=app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice();
                                            }
                                        }
                                        // The separator and count appear only when at least one
                                        // item was counted, so an empty note has no "0 Items
                                        // Delivered" line.
                                        if (delnote_items>0) {
                                            printout += app().Justify('R',"----",5)+eol;
                                            printout += app().Justify('R',String.valueOf(delnote_items),5)+" "+
                                                    app().Justify('L',"Items Delivered",22) + eol;
                                            }
                                        if(app().Weekf[0].customer.showCashonDelNotes())
                                            {
                                                printout += app().Justify('R',"--------",32)+eol;
                                                printout += app().Justify('R',("Todays Total = " + df.format(Ttl_due)),32)+eol;
                                            }
                                        // A payment today prints brought-forward and received
                                        // lines. With no payment and cash shown, the customer's
                                        // stored balance is printed instead, followed by the
                                        // weekly summary.
                                        if(app().Weekf[0].customer.c_daypay[today]>0.0)
                                            {
                                            if(Math.abs(bfwd)>0.005)
                                                printout += app().Justify('R',"Brought Forward = " + df.format(bfwd),32)+eol;
                                            printout += app().Justify('R', "Received " + df.format(app().Weekf[0].customer.c_daypay[today]) + " With Thanks!", 32) + eol;
                                            app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[today]));
                                        }else if(app().Weekf[0].customer.showCashonDelNotes())
                                            {
                                            bfwd=app().Weekf[0].customer.c_money.bfwd;
                                            printout+=eol;
                                            printout += app().Justify('R',"Brought Forward = " +df.format(bfwd),32)+eol;
                                            // Customers whose collection flag is 'A' get a
                                            // thank-you line instead of This Week and Total. For
                                            // others, bfwd 4.50 with a week total of 6.20 prints
                                            // Total = 10.70.
                                            if(app().Weekf[0].customer.c_flags.collection!='A')
                                                {
                                                double tot=app().Weekf[0].customer.week[1].getThisWeeksTotal();
                                                String Total_due=app().Justify('R',"This Week = " + df.format(tot),32)+eol;
                                                Total_due+=app().Justify('R',"Total = " + df.format(bfwd+tot),32)+eol;
                                                printout+= Total_due;
                                            }else
                                                printout+= eol + app().Justify('C',"Thank you for your business!",32)+eol;
                                        }
                                        printout += eol;
                                        // A big paid amount is printed only when more than a penny
                                        // was paid and paid_today() holds. Both conditions must
                                        // pass.
                                        if(app().Weekf[0].customer.c_money.paid>0.01)
                                            if(app().Weekf[0].customer.paid_today()) {
                                                printout += EscPos_PrintMode(PDoubleWidt + PDoubleHigh);
                                                printout += esc+"t"+(char)0; // select code table 0
                                                // Double-width mode halves the 32-column line, so
                                                // the amount is centred in 16 characters before
                                                // "GBP".
                                                printout += app().Justify('C',df.format(app().Weekf[0].customer.c_money.paid),16)+EscPos_Codetable_0()+"GBP"+eol;
                                                // Switching to emphasized mode alone also turns off
                                                // double width and height, because ESC ! replaces
                                                // all mode bits at once.
                                                printout+= EscPos_PrintMode(PEmphasized);
                                                printout+= app().Justify('C',"Received With Thanks!",32)+eol;
                                                app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_money.paid));
                                            }
                                    if(app().Weekf[0].customer.c_tokens.tokens[today]>0) {
                                        printout += app().Justify('R', "Received " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]) +
                                                " Tokens With Thanks!", 32) + eol;
                                        app().Log_Payment("Ticket Tokens " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]));
                                    }
                                        break;
                                    }
                                    case RECEIPT:
                                    {
                                        // Receipt layout: today's cash and tokens, then the
                                        // balance summary from c_money, then the paid amount, with
                                        // its date when the payment was not made today.
                                        printout = print_header("R E C E I P T",0,0,0);
                                        if(app().Weekf[0].customer.c_daypay[today]>0.0)
                                            {
                                            if(Math.abs(bfwd)>0.005)
                                                printout += app().Justify('R',"Brought Forward = " + df.format(bfwd),32)+eol;
                                            printout += app().Justify('R',"Received "+df.format(app().Weekf[0].customer.c_daypay[today])+" With Thanks!",32)+eol;
                                        }
                                        if(app().Weekf[0].customer.c_tokens.tokens[today]>0)
                                            {
                                            printout += app().Justify('R',"Received "+ Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today])
                                                    +" Tokens With Thanks!",32)+eol;
                                            app().Log_Payment("Ticket Tokens "+Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]));
                                        }
                                        // This brought-forward line always prints, using the value
                                        // from the intent extra rather than the stored customer
                                        // balance.
                                        printout+=eol+app().Justify('R',"Brought Forward = " + df.format(bfwd),32)+eol;
                                        if(app().Weekf[0].customer.c_flags.collection!='A')
                                            {
                                            double tot=app().Weekf[0].customer.week[1].getThisWeeksTotal();
                                            String Total_due=app().Justify('R',"This Week = " + df.format(tot),32)+eol;
                                            Total_due+=app().Justify('R',"Total = " + df.format(bfwd+tot),32)+eol;
                                            printout+= Total_due;
                                        }
                                        printout+=app().Justify('R',"Received "+df.format(app().Weekf[0].customer.c_money.paid)+" With Thanks!",32)+eol;
                                        // When the payment was on another day, c_paydate is a day
                                        // number that Calendar_utils turns into a printable date.
                                        if(!app().Weekf[0].customer.paid_today())
                                            printout+=app().Justify('R',"Received on "+ Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate),32)+eol;
                                        app().Log_Payment(Ticket+df.format(app().Weekf[0].customer.c_daypay[today]));
                                        break;
                                    }
                                }
                                // Five blank lines follow the text, whichever layout was built
                                // above.
                                printout+=eol+eol+eol+eol+eol;
                                app().bt_output = printout;
                                startActivityForResult(new Intent(this, BT_Sender.class), 123);
                                break;
                            }
                        }
                }
            else
                Toast.makeText(getApplicationContext(), "BT Device NOT Selected", Toast.LENGTH_LONG).show();
                // Reached whether or not a device was selected, so the SMS case is never entered
                // from here.
                break;
            // The SMS route builds plain text, writes it to Milk_SMS/SMS_Text under
            // app().mysdcard, clears the old SMS log and opens ScrollPage to send it.
            case SMS_TEXT:
            {
                switch (Receipt_type) {
                    case DELIVERY_NOTE:
                    {
                    // The two-argument SMS_header adds the "(for Delivery on ...)" line, because
                    // the type passed is DELIVERY_NOTE.
                    delnote = SMS_header("DELIVERY NOTE",Receipt_type)+eol;
                        double Ttl_due = 0.0;
                        int delnote_items=0;
                        for (int j = 0; j < app().Weekf[0].customer.week[1].getN_items(); j++) {
                            if (app().Weekf[0].customer.week[1].items[j].isCash_Item()) {
                                if (app().Weekf[0].customer.week[1].items[j].cash_day == today) {
                                    delnote += app().Justify('R', app().Weekf[0].customer.week[1].items[j].display(today), 7) +
                                            "   " + app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno - 1].itm + eol;
                                    delnote_items++;
                                    if(app().Weekf[0].customer.showCashonDelNotes())
                                    {
                                        String at_price="";
                                        if(!Weekfile.c_round.noPricesOnInvoices())
                                            at_price="@ "+ qf.format(app().Weekf[0].customer.week[1].items[j].getActualPrice());
                                        double cash_total=app().Weekf[0].customer.week[1].items[j].price*
                                                app().Weekf[0].customer.week[1].items[j].getActualPrice();
                                        delnote+= app().Justify('R',at_price+" = "+df.format(cash_total),32)+eol;
                                        Ttl_due+=cash_total;
                                    }
                                    continue;
                                }
                            }
                            if (app().Weekf[0].customer.week[1].items[j].quant[today]>0) {
                                // A regular item line is 4 + 1 + 22 characters. With price and
                                // total it grows by "@ " plus 8 and " = " plus 8, to 48 characters
                                // in all.
                                delnote += app().Justify('R', app().Weekf[0].customer.week[1].items[j].display(today), 4) +
                                        " " + app().Justify('L', app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno - 1].itm,22);
                                // The same maxvalid limit as in the printer layout applies, so
                                // oversized quantities are listed but not counted.
                                if(app().Weekf[0].customer.week[1].items[j].getQuant(today)<=constants.maxvalid())
                                    delnote_items += app().Weekf[0].customer.week[1].items[j].getQuant(today);
                                if(app().Weekf[0].customer.showCashonDelNotes())
                                {
                                    if(!Weekfile.c_round.noPricesOnInvoices())
                                        delnote+="@ "+app().Justify('R',qf.format(app().Weekf[0].customer.week[1].items[j].getActualPrice()),8);
                                    delnote+=" = "+app().Justify('R',df.format(app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice()),8);
                                }
                                delnote+=eol;
                                Ttl_due+=(app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice());
                            }
                        }
                        if (delnote_items>0) {
                            delnote += app().Justify('R',"----",5)+eol;
                            delnote += app().Justify('R',String.valueOf(delnote_items),5)+" "+
                                    app().Justify('L',"Items Delivered",22) + eol;
                        }
                        if(app().Weekf[0].customer.showCashonDelNotes())
                        {
                            // The SMS totals are right-aligned to 37 columns, wider than the 32
                            // used for the printer.
                            delnote += app().Justify('R',"--------",37)+eol;
                            delnote += app().Justify('R', "Todays Total = " + df.format(Ttl_due),37)+eol;
                        }
                        if(app().Weekf[0].customer.c_daypay[today]>0.0)
                        {
                            if(Math.abs(bfwd)>0.005)
                                delnote += app().Justify('R',"Brought Forward = " +
                                        df.format(app().Weekf[0].customer.c_money.bfwd),37) + eol;
                            delnote += app().Justify('R',"Received "+df.format(app().Weekf[0].customer.c_daypay[today]),37)+" With Thanks!"+eol;
                            app().Log_Payment(Ticket +df.format(app().Weekf[0].customer.c_daypay[today]));
                        }
                        if(app().Weekf[0].customer.c_tokens.tokens[today]>0) {
                            delnote += "Received " + Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]) +
                                    " Tokens With Thanks!" + eol;
                            app().Log_Payment("Ticket Tokens "+ Integer.toString(app().Weekf[0].customer.c_tokens.tokens[today]));
                        }
                        break;
                    }
                    case RECEIPT:
                    {
                            // The SMS receipt leaves out today's cash and token lines and starts
                            // straight from the stored brought-forward balance.
                            delnote = SMS_header("R E C E I P T",Receipt_type)+eol+
                                    app().Justify('R',"Brought Forward = "+df.format(app().Weekf[0].customer.c_money.bfwd),32)+eol;
                            if(app().Weekf[0].customer.c_flags.collection!='A')
                                {
                                double tot=app().Weekf[0].customer.week[1].getThisWeeksTotal();
                                String Total_due=app().Justify('R',"This Week = " + df.format(tot),32)+eol;
                                Total_due+=app().Justify('R',"Total = " + df.format(bfwd+tot),32)+eol;
                                delnote+= Total_due;
                            }
                            delnote+=app().Justify('R',"Received "+df.format(app().Weekf[0].customer.c_money.paid)+" With Thanks!",32)+eol;
                            if(!app().Weekf[0].customer.paid_today())
                                delnote+=app().Justify('R',"Received on "+ Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate),32)+eol;
                            app().Log_Payment(Ticket+df.format(app().Weekf[0].customer.c_daypay[today]));
                            delnote+=eol+eol+eol+eol+eol;
                            break;
                    }
                    }
                    // When main_mobile is set, the text ends with a no-reply notice and the
                    // round's contact details from getContactDetails.
                    if(app().main_mobile)
                        delnote+= eol+
                                "PLEASE DO NOT REPLY TO THIS TEXT"+eol+
                                "device not monitored."+eol+eol+app().Weekf[0].getContactDetails();
                    // The old file is deleted first so that createNewFile succeeds. If it still
                    // returns false, nothing is written and no error is reported.
                    File mFile_SMS = new File(app().mysdcard + "Milk_SMS/SMS_Text");
                    mFile_SMS.delete();
                    File smsText= new File(app().mysdcard + "Milk_SMS/SMS_Text");
                    try {
                            if(smsText.createNewFile())
                            try {
                                FileOutputStream out = new FileOutputStream(smsText);
                                // first line: ;phone;name
                                out.write((";" + app().Weekf[0].customer.c_tele2 + ";" + app().Weekf[0].customer.getname1() + eol).getBytes());
                                // getBytes uses the platform default charset for the message body.
                                out.write(delnote.getBytes());
                                out.flush();
                                out.close();
                            } catch (FileNotFoundException ex) {
                                front.BIG_ERROR("EXCEPT NEW FILE");
                            } catch (IOException ex) {
                                front.BIG_ERROR("EXCEPT READFILE");
                            }
                        } catch(IOException e){
                            front.BIG_ERROR("EXCEPT Make SMS_Text");
                        }
                    // The previous send log is removed so ScrollPage starts without an old result.
                    File mFile_SMS_Log = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
                    mFile_SMS_Log.delete();

                        // ScrollPage gets the SMS_Text flag, a readable type label and the button
                        // caption. For other Receipt_type values the Type extra is simply not set.
                        Intent intent = new Intent(Printdelnote.this, ScrollPage.class);
                        intent.putExtra("SMS_Text", true);
                        switch (Receipt_type) {
                            case DELIVERY_NOTE:
                                intent.putExtra("Type", "Delivery Note");
                                break;
                            case RECEIPT:
                                intent.putExtra("Type", "Receipt");
                                break;
                        }
                        intent.putExtra("Caption", "Send Now");
                        startActivity(intent);
                break;
            }
            // The email route writes an HTML page to a fixed file name under mysdcard and opens it
            // on screen for printing; the page is not sent by email here.
            case EMAIL:
            {
                String Filename = "";
                // The stored c_money.bfwd is passed here, not the BFWD extra; get_html_header uses
                // it only for the receipt's Total line.
                delnote = get_html_header(app().Weekf[0].customer.c_money.bfwd, Receipt_type);
                switch (Receipt_type) {
                    case DELIVERY_NOTE:
                        // Each type overwrites its own file on every run. Other Receipt_type
                        // values leave Filename empty.
                        Filename = app().mysdcard + "/delnote.html";
                        break;
                    case RECEIPT:
                        Filename = app().mysdcard + "/receipt.html";
                        break;
                }
                sendtoFile(delnote, Filename);
                sendtoScreen(Filename, Receipt_type);
                finish();
                break;
            }
        }
        // This runs after every route. When the customer's payment was reset, it logs an HTML
        // table of the whole week's quantities with changed cells highlighted.
        if(app().Weekf[0].customer.wasPaymentReset()) {
            String Deletelog = "State on Printing Delivery Note" + "<br>";
            Weekfile w = app().Weekf[0];
            if(w.customer.week[1]!=null) {
                int t = w.customer.week[1].getN_items();
                Deletelog+="<table><tr><td></td>";
                for (int c = 0; c < 7; c++) {
                    // The column order is rotated to start at the round's start_day. With
                    // start_day 3, column 5 gives 3 + 5 - 1 = 7, which wraps to day 0.
                    int d = Weekfile.c_round.start_day + c - 1;
                    if(d>6)
                        d-=7;
                    Deletelog += "<td>" + app().days[(d)] + "</td>";
                }
                for (int n = 0; n < t; n++) {
                    Deletelog += "</tr><tr>";
                    Deletelog += "<td>" + app().Weekf[0].stock[w.customer.week[1].items[n].itemno - 1].itm.trim() + "</td>";
                    for (int c = 0; c < 7; c++) {
                        // changed(c) marks a day whose quantity was edited; those cells get a lime
                        // background.
                        if (w.customer.week[1].items[n].changed(c))
                            Deletelog += "<td bgcolor=\"lime\" >";
                        else
                            Deletelog += "<td>";
                        Deletelog+= w.customer.week[1].items[n].display(c) + "</td>";
                    }
                    Deletelog += "</tr>";
                }
                Deletelog+="</table>";
                app().Log_Payment(Deletelog);
                // The grand totals line from get_totals_line follows the table in the log.
                app().Log_Payment("Totals = " + app().get_totals_line());
            }
        }
        // finish runs on every route. When BT_Sender was started, onActivityResult also calls
        // finish once the sender returns.
        finish();
    }

    /**
     * Opens the saved HTML file in HelloWebView with printing enabled, passing the receipt type
     * through as an extra.
     */
    public void sendtoScreen(String fname, int onscreen_extra) {
        Intent display_page = new Intent(this, HelloWebView.class);
        display_page.putExtra("URL", "file://" + fname);
        display_page.putExtra("Print",true);
        display_page.putExtra("Receipt_type",onscreen_extra);
        startActivity(display_page);
    }

    /**
     * Overwrites fnm because append is false. writeBytes keeps only the low byte of each char, so
     * characters above 255 are not written intact. Failures go to front.BIG_ERROR.
     */
    public void sendtoFile(String msg, String fnm) {
        File file = new File(fnm);

        try {
            FileOutputStream fOut = new FileOutputStream(file,false);
            DataOutputStream outstream = new DataOutputStream(fOut);
            outstream.writeBytes(msg);
            outstream.flush();
            outstream.close();

        } catch (FileNotFoundException e) {
            front.BIG_ERROR(e.getMessage());
        } catch (IOException e) {
            front.BIG_ERROR(e.getMessage());
        }
    }

    /**
     * Builds a SENDTO chooser with the customer's address and the file attached as EXTRA_STREAM.
     */
    public void sendtoEmail(String f) {
        try {

            Uri uri = Uri.parse("file://" + f);

            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{app().Weekf[0].customer.email_address});
            i.setType("text/plain");
            // The subject is chosen by checking a payment of more than a penny first; if none
            // applies, no subject is set.
            if(app().Weekf[0].customer.c_money.paid>0.01)
                i.putExtra(Intent.EXTRA_SUBJECT, "Receipt from Your Supplier.");
            else if(Receipt_type==DELIVERY_NOTE)
                i.putExtra(Intent.EXTRA_SUBJECT, "Delivery Note from.");
            else if(Receipt_type==-1)
                i.putExtra(Intent.EXTRA_SUBJECT, "You were out when your Milk Man called.");
            i.putExtra(Intent.EXTRA_TEXT, "Your delivery note follows:-");
            if (uri != null) {
                i.putExtra(Intent.EXTRA_STREAM, uri);
            }
            startActivity(Intent.createChooser(i, "Send mail..."));
            return;
        } catch (Exception e) {
            Toast.makeText(this, "Request failed try again: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any request code or result, including the BT_Sender request 123, ends this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    /**
     * Builds the text message header; delivery notes also get the delivery date line.
     */
    public String SMS_header(String instruction,int rectype )
    {
        String SMS_header;

        // The date uses the device locale's default style. The time pattern ends with a space, so
        // "HH:mm " joins straight onto the date.
        DateFormat dateFormat = DateFormat.getDateInstance();
        Date currentTime_1 = new Date();
        String date= dateFormat.format(currentTime_1);
        dateFormat = new SimpleDateFormat("HH:mm ");
        String time= dateFormat.format(currentTime_1);
        String Milkman="";
        // Only the part of dairy[0] before the first comma is used; "Dairy Name, Town" becomes
        // "Dairy Name".
        int i = Weekfile.c_round.dairy[0].indexOf(",");
        if (i == -1)
            Milkman = Weekfile.c_round.dairy[0];
        else
            Milkman = Weekfile.c_round.dairy[0].substring(0, i);

        SMS_header=eol+
                app().Justify('C',Milkman.trim() , 40)+eol+eol;

        // A name starting with "*" is treated as hidden and left out, the same rule used in every
        // header here.
        if(!app().Weekf[0].customer.getname1().startsWith("*"))
            SMS_header+=app().Weekf[0].customer.getname1().trim()+eol;
        if(!app().Weekf[0].customer.getname2().startsWith("*"))
            SMS_header+=app().Weekf[0].customer.getname2().trim()+eol;
        // In the SMS header the time and date line comes before the title, unlike the printer
        // header.
        SMS_header += app().Justify('R', time + date, 40) + eol;
        SMS_header+=app().Justify('C',instruction,40)+eol;
        // Only delivery notes get the extra centred line giving the delivery date from
        // Calendar_utils.DelDate.
        if(rectype==DELIVERY_NOTE) {
            instruction="(for Delivery on "+Calendar_utils.DelDate(false,-1)+")";
            SMS_header+=app().Justify('C',instruction,40)+eol+eol;
        }
        return SMS_header;
    }

    /**
     * Builds the printout header for the selected printer: CPCL label commands for the
     * Zebra printer, ESC/POS text for the BT printer, plain text otherwise.
     */
    public String print_header(String instruction, int height, int v_start, int line_height)
    {
        String header;

        DateFormat dateFormat = DateFormat.getDateInstance();
        Date currentTime_1 = new Date();
        String date= dateFormat.format(currentTime_1);
        dateFormat = new SimpleDateFormat("HH:mm ");
        String time= dateFormat.format(currentTime_1);
        String Milkman="";
        // Same rule as the SMS header: the dairy name is cut at the first comma of dairy[0].
        int i = Weekfile.c_round.dairy[0].indexOf(",");
        if (i == -1)
            Milkman = Weekfile.c_round.dairy[0];
        else
            Milkman = Weekfile.c_round.dairy[0].substring(0, i);

        switch (app().printer)
        {
            case ZEBRA_PRINTER:
            {
                int page_width;
                String font;
                // A print_width of 2 gives a 384-dot page and 3 gives 568, both with font " 7 1 ".
                // Any other width leaves the font empty and the page width 0.
                if(app().print_width==2) {
                    page_width=384;
                    font=" 7 1 ";
                } else if(app().print_width==3) {
                    page_width=568;
                    font=" 7 1 ";
                } else {
                    font="";
                    page_width=0;
                }
                // Starts the CPCL session with offset 0, 200 by 200 resolution, the given label
                // height and one copy. The dairy name and title are then printed as a centred
                // multi-line block.
                header="! 0 200 200 "+Integer.toString(height)+" 1"+eol+
                        "CENTER"+eol+
                        "ML "+Integer.toString(line_height)+eol+
                        "TEXT"+font+"0 "+Integer.toString(v_start)+eol+
                        Milkman.trim()+eol+
                        instruction+eol+
                        "ENDML"+eol;
                // The date goes two line heights below v_start, under the name and title. With
                // v_start 101 and line height 45 it is at 191, and the customer names start at
                // 236.
                int date_line=v_start+line_height*2;
                // The date is right-aligned at page_width - 2, and customer names are printed
                // left-aligned from x 25 as a second multi-line block.
                header+="RIGHT"+eol+
                        "TEXT"+font+Integer.toString(page_width-2)+" "+Integer.toString(date_line)+" "+time+date+eol+
                        "LEFT"+eol+
                        "ML "+Integer.toString(line_height)+eol+
                        "TEXT"+font+"25 "+Integer.toString(date_line+line_height)+eol;
                if(!app().Weekf[0].customer.getname1().startsWith("*"))
                    header+=app().Weekf[0].customer.getname1()+eol;
                if(!app().Weekf[0].customer.getname2().startsWith("*"))
                    header+=app().Weekf[0].customer.getname2()+eol;
                header+="ENDML"+eol;
                break;
            }
            case BT_PRINTER:
            {
                // The dairy name and title are emphasized and centred in 32 columns, each followed
                // by the code-table command, then the right-aligned time and date.
                header=eol+EscPos_PrintMode(PEmphasized)+app().Justify('C',Milkman.trim(),32)+
                        EscPos_Codetable_0()+eol+eol+
                        EscPos_PrintMode(PEmphasized)+app().Justify('C',instruction,32)+
                        EscPos_Codetable_0()+eol+eol+
                        app().Justify('R',time+date,32)+eol;
                header+=eol;
                if(!app().Weekf[0].customer.getname1().startsWith("*"))
                    header+=app().Weekf[0].customer.getname1()+eol;
                if(!app().Weekf[0].customer.getname2().startsWith("*"))
                    header+=app().Weekf[0].customer.getname2()+eol;
                header+=eol;
                break;
            }
            default:
            {
                // The default layout uses plain text in 40 columns, with no printer commands.
                header=eol+app().Justify('C',Milkman.trim(),40)+eol+eol+
                        app().Justify('C',instruction,40)+eol+eol+
                        app().Justify('R',time+date,40)+eol;
                if(!app().Weekf[0].customer.getname1().startsWith("*"))
                    header+=app().Weekf[0].customer.getname1()+eol;
                if(!app().Weekf[0].customer.getname2().startsWith("*"))
                    header+=app().Weekf[0].customer.getname2()+eol;
                break;
            }
        }
        return header;
    }

    /**
     * This single-argument form builds a 40-column header with the title before the time. It never
     * adds a delivery date and does not trim the customer names.
     */
    public String SMS_header(String instruction)
    {
        String SMS_header;

        DateFormat dateFormat = DateFormat.getDateInstance();
        Date currentTime_1 = new Date();
        String date= dateFormat.format(currentTime_1);
        dateFormat = new SimpleDateFormat("HH:mm ");
        String time= dateFormat.format(currentTime_1);
        String Milkman="";
        int i = Weekfile.c_round.dairy[0].indexOf(",");
        if (i == -1)
            Milkman = Weekfile.c_round.dairy[0];
        else
            Milkman = Weekfile.c_round.dairy[0].substring(0, i);

        SMS_header=eol+
                app().Justify('C',Milkman.trim() , 40)+eol+eol+
                app().Justify('C',instruction,40)+eol+eol+
                app().Justify('R',time+date,40)+eol;
        if(!app().Weekf[0].customer.getname1().startsWith("*"))
            SMS_header+=app().Weekf[0].customer.getname1()+eol;
        if(!app().Weekf[0].customer.getname2().startsWith("*"))
            SMS_header+=app().Weekf[0].customer.getname2()+eol;
        return SMS_header;
    }

    /**
     * Returns a complete HTML document. DELIVERY_NOTE builds an item table for today, and any
     * other rectype builds a receipt table of balances. bfw is used only for the receipt's Total
     * line.
     */
    public String get_html_header(double bfw,int rectype) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEEE, d MMM yyyy HH:mm");
        final DecimalFormat df = new DecimalFormat("0.00");
        final DecimalFormat qf = new DecimalFormat("0.000");
        Date Today_is = new Date();
        String Today = dateFormat.format(Today_is);

        String ToEmail_footerinc = "";
        ToEmail_footerinc+="<!DOCTYPE html>"+eol;
        ToEmail_footerinc+="<html>"+eol;
        ToEmail_footerinc+="<head>"+eol;
        ToEmail_footerinc+="<title>Web Shop Order</title>"+eol;
        ToEmail_footerinc+="<style media=/screen and (max-width: 650px)' >"+eol;
        ToEmail_footerinc+= "#content {"+eol;
        ToEmail_footerinc+= "width: auto;"+eol;
        ToEmail_footerinc+= "float: none;"+eol;
        ToEmail_footerinc+= "margin: 20px 0;}"+eol;
        ToEmail_footerinc+= "</style>"+eol;
        ToEmail_footerinc+= "<style>"+eol;
        ToEmail_footerinc+= "table {padding:3px; background-color: ${framecolour}; border: 1px solid black; line-height:15px;"+eol;
        ToEmail_footerinc+="font:12px/16px;\tleft: 50px;\ttop: 5px;\tright: 10px; \tbottom: 5px; margin-left: auto;\tmargin-right: auto;}"+eol;
        ToEmail_footerinc+="tr.head { background-color: ${headcolour}; font:18px/26px verdana, arial, helvetica, sans-serif;"+eol;
        ToEmail_footerinc+="font-weight: bold; }"+eol;
        ToEmail_footerinc+="tr.base { font:18px/22px verdana, arial, helvetica, sans-serif; }"+eol;
        ToEmail_footerinc+="td.past {background-color: blue; color:white; font: 24px/24px verdana ref, arial, helvetica, sans-serif;\tmargin: 0px 0px 8px 0px;MARGIN-TOP: 0.42cm;"+eol;
        ToEmail_footerinc+="MARGIN-BOTTOM: 0.1cm;\tpadding:5px;\ttext-align:center;\tfont-weight:700;\t}"+eol;
        ToEmail_footerinc+="td.semi {background-color: green; color:white; font: 24px/24px verdana ref, arial, helvetica, sans-serif;\tmargin: 0px 0px 8px 0px;MARGIN-TOP: 0.1cm;"+eol;
        ToEmail_footerinc+="MARGIN-BOTTOM: 0.1cm;\tpadding:5px;\ttext-align:center;\tfont-weight:700;\t}"+eol;
        ToEmail_footerinc+="td.skim {background-color: red; color:white; font: 24px/24px verdana ref, arial, helvetica, sans-serif;\tmargin: 0px 0px 8px 0px;MARGIN-TOP: 0.1cm;"+eol;
        ToEmail_footerinc+="MARGIN-BOTTOM: 0.1cm;\tpadding:5px;\ttext-align:center;\tfont-weight:700;\t}"+eol;
        ToEmail_footerinc+="td.butt {background-color: yellow; color:black; font: 24px/24px verdana ref, arial, helvetica, sans-serif;\tmargin: 0px 0px 8px 0px;MARGIN-TOP: 0.1cm;"+eol;
        ToEmail_footerinc+="MARGIN-BOTTOM: 0.1cm;\tpadding:5px;\ttext-align:center;\tfont-weight:700;\t}"+eol;
        ToEmail_footerinc+="td.none {font: 24px/24px verdana ref, arial, helvetica, sans-serif;\tmargin: 0px 0px 8px 0px;MARGIN-TOP: 0.1cm;"+eol;
        ToEmail_footerinc+="MARGIN-BOTTOM: 0.1cm;\tpadding:5px;\ttext-align:center;\t}"+eol;
        ToEmail_footerinc+="td.base { font:24px/24px verdana, arial, helvetica, sans-serif; }"+eol;
        ToEmail_footerinc+="div.page {" +
                "width:70%; margin-left: auto;\tmargin-right: auto; }"+eol;
        ToEmail_footerinc+="div.cent {align:center; }"+eol;
        ToEmail_footerinc+="P.head {color: blue; font: 24px/28px verdana ref, arial, helvetica, sans-serif;\tmargin: 0px 0px 16px 0px;MARGIN-TOP: 0.42cm;"+eol;
        ToEmail_footerinc+="MARGIN-BOTTOM: 0.1cm;\tpadding:5px;\ttext-align:center;\tfont-weight:700;\t}"+eol;
        ToEmail_footerinc+="P.cent { font:14px/16px verdana, arial, helvetica, sans-serif;\tmargin:10px 0px 15px 0px;\tpadding:0px;"+eol;
        ToEmail_footerinc+="text-align:center;\tmargin-left: 50px;\tmargin-right: 50px;\tfont-weight:500;\t}"+eol;
        ToEmail_footerinc+="P.right { font:14px/16px verdana, arial, helvetica, sans-serif;\tmargin:10px 0px 15px 0px;\tpadding:0px; "+eol;
        ToEmail_footerinc+="text-align:right;\tfont-weight:500; }"+eol;
        ToEmail_footerinc+="P.left {      font:14px/16px verdana, arial, helvetica, sans-serif;\tmargin:10px 0px 15px 0px;\tpadding:0px; "+eol;
        ToEmail_footerinc+="text-align:left; font-weight:500;\t}"+eol;
        ToEmail_footerinc+=".aspectwrapper {"+eol;
        ToEmail_footerinc+="display: inline-block; /* shrink to fit */"+eol;
        ToEmail_footerinc+="width: auto; /* whatever width you like */"+eol;
        ToEmail_footerinc+="position: relative; /* so .content can use position: absolute */"+eol;
        ToEmail_footerinc+="}"+eol;
        ToEmail_footerinc+= "</style>"+eol;
        ToEmail_footerinc+="<body>"+eol;
        ToEmail_footerinc+="<div class=page>";

        // The no-reply notice appears when main_mobile is false, the opposite of the SMS text.
        if(!app().main_mobile)
            ToEmail_footerinc+="<p class=left><b>PLEASE DO NOT REPLY TO THIS EMAIL</b> as the sending device is not monitored for in coming messages."+
                    eol+"</p>";

        // Same zero-based day index as in onCreate, used to pick today's quantities.
        int today = app().GetYwd_date().day - 1;

        // The dairy's first two detail lines form the page title, followed by the optional
        // website, email and phone lines.
        ToEmail_footerinc+="<p class=head>"+Weekfile.c_round.dairy[0]+"<br>"+Weekfile.c_round.dairy[1]+"</p>"+eol;
        ToEmail_footerinc+="<p class=cent>";
        if(app().Weekf[0].textPresent(app().Weekf[0].c_website_address))
            ToEmail_footerinc+="website: <a href=http://"+app().Weekf[0].c_website_address+">"+app().Weekf[0].c_website_address+"</a><br>";
        if(app().Weekf[0].textPresent(app().Weekf[0].c_email_address))
            ToEmail_footerinc+="email: <a href=mailto://"+app().Weekf[0].c_email_address+">"+app().Weekf[0].c_email_address+"</a><br>";
        // Stock entries 500 and 501 are read for their text, which is printed as the VAT number
        // and telephone number.
        if(app().Weekf[0].stock[500]!=null)
            if(!app().Weekf[0].stock[500].itm.isEmpty())
                ToEmail_footerinc+="Vat No. "+ app().Weekf[0].stock[500].itm+eol;
        if(app().Weekf[0].stock[500]!=null)
            if(!app().Weekf[0].stock[501].itm.isEmpty())
                ToEmail_footerinc+=" --- Tel No. "+ app().Weekf[0].stock[501].itm+eol;
        // The customer's c_tele2 number is added after the round's own number when it is not
        // empty.
        if(!app().Weekf[0].customer.c_tele2.isEmpty())
            ToEmail_footerinc+=" --- Tel No. "+ app().Weekf[0].customer.c_tele2+eol;
        ToEmail_footerinc+="</p>"+eol;
        ToEmail_footerinc+="<p class=left>"+eol;
        if(!app().Weekf[0].customer.getname1().startsWith("*"))
            ToEmail_footerinc+= app().Weekf[0].customer.getname1()+eol;
        if(!app().Weekf[0].customer.getname2().startsWith("*"))
            ToEmail_footerinc+="<br>"+ app().Weekf[0].customer.getname2()+eol;
        ToEmail_footerinc+="</p>"+eol;
        ToEmail_footerinc+="<p class=right>Delivered on "+Today+"</p>"+eol;

        if(rectype==DELIVERY_NOTE) {
            ToEmail_footerinc+="<p class=head>Delivery Note</p>"+eol;

            String forWhen="<p class=cent>for "+Calendar_utils.DelDate(false,-1)+"</p>";
            ToEmail_footerinc+=forWhen;

            ToEmail_footerinc+="<div class=cent>"+eol;

            ToEmail_footerinc+="<table width=50% border=1 cellpadding=2 >"+eol;

            // The VAT total cell depends on bit 0 of the customer's d_flags.oddbits, separately
            // from the per-item Vat column.
            boolean showVatTotal=app().Weekf[0].checkbit(app().Weekf[0].customer.d_flags.oddbits, 0);
            // true when any item carries VAT, which adds the Vat column
            boolean showVat=false;
            // showVat scans every item in the week, not just today's, so the Vat column can
            // appear with all its cells blank.
            for(int i = 0; i< app().Weekf[0].customer.week[1].getN_items(); i++) {
                if(get_vat_rate(app().Weekf[0].customer.week[1].items[i].itemno )>0.0)
                {
                    showVat=true;
                }
            }
            // The same three flags are passed to the header, every row and the footer, so their
            // columns stay aligned.
            boolean showCashonDelNotes=app().Weekf[0].customer.showCashonDelNotes();
            boolean showPrice=!Weekfile.c_round.noPricesOnInvoices();
            ToEmail_footerinc+= addtableHeader(showCashonDelNotes, showPrice, showVat);
            double subtot,Ttl_due,Ttl_vat;
            Ttl_due=0.0;
            Ttl_vat=0.0;
            int Digital_Reciepts=0;

            // Only items with a positive quantity today become rows; the rest of the week is
            // ignored here.
            for(int j = 0; j< app().Weekf[0].customer.week[1].getN_items(); j++)
            {
                if (app().Weekf[0].customer.week[1].items[j].quant[today] > 0) {
                    String price=qf.format(app().Weekf[0].customer.week[1].items[j].getActualPrice());
                    subtot=(app().Weekf[0].customer.week[1].items[j].quant[today]*app().Weekf[0].customer.week[1].items[j].getActualPrice());
                    String subtotal=df.format(subtot);
                    Ttl_due+=subtot;

                    // VAT part of a VAT-inclusive subtotal
                    subtot=subtot*(1.0-1.0/(get_vat_rate(app().Weekf[0].customer.week[1].items[j].itemno)+1.0));
                    // Example: a subtotal of 12.00 at rate 0.20 gives 12 × (1 - 1/1.2) = 2.00. A
                    // zero rate gives 0.00, which addtableLine leaves blank.
                    String vat=df.format(subtot);
                    // The footer's quantity total adds every positive quantity today, with no
                    // maxvalid limit.
                    Digital_Reciepts+=app().Weekf[0].customer.week[1].items[j].quant[today];
                    Ttl_vat+=subtot;
                    ToEmail_footerinc+=
                            addtableLine(app().Weekf[0].customer.week[1].items[j].display(today),
                                    app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[j].itemno-1].itm,
                                    showCashonDelNotes,showPrice, showVat,
                                    price,
                                    subtotal,vat);
                }
            }
            // The footer takes showVatTotal rather than showVat, so its VAT cell can be missing
            // even when the rows have a Vat column.
            ToEmail_footerinc+= addtableFooter(showCashonDelNotes,showPrice, showVatTotal,
                    Integer.toString(Digital_Reciepts),
                    df.format(Ttl_due),df.format(Ttl_vat));
            ToEmail_footerinc+=("</table>");
        }else
        {
            // The receipt table lists brought forward, the week's total and grand total unless
            // collection is 'A', then the paid amount and a thank-you row.
            ToEmail_footerinc+="<p class=head>R E C E I P T</p>"+eol;
            ToEmail_footerinc+="<div class=cent>"+eol;
            ToEmail_footerinc+="<table width=50% border=1 cellpadding=2 >"+eol;
            ToEmail_footerinc+= addReceipttableLine("Brought Forward = ",df.format(app().Weekf[0].customer.c_money.bfwd));
            if(app().Weekf[0].customer.c_flags.collection!='A')
            {
                double  tot=app().Weekf[0].customer.week[1].getThisWeeksTotal();
                ToEmail_footerinc+=  addReceipttableLine("This Week = ",df.format(tot));
                // The grand total adds the bfw argument to this week's total; onCreate passes the
                // stored c_money.bfwd.
                ToEmail_footerinc+=  addReceipttableLine("Total = ",df.format(bfw+tot));
            }
            ToEmail_footerinc+= addReceipttableLine("Received ",df.format(app().Weekf[0].customer.c_money.paid));
            ToEmail_footerinc+="<tr><td colspan=2 style=padding:5px; font-weight:bold align=center > Received With Thanks! </td><tr>"+eol;
        }

        ToEmail_footerinc+="</table>"+
                "<br><br>";
        ToEmail_footerinc+="</body></html>";
        return ToEmail_footerinc;
    }

    /**
     * VAT codes '1' to '3' select the round's VAT rates, returned as a fraction.
     */
    public double get_vat_rate(int itemno) {
        double vat_rate=0.0;
        // VAT codes other than '1' to '3' leave the rate at 0.0, so such items carry no VAT.
        switch (app().Weekf[0].stock[itemno-1].vat) {
            case '1' :
                vat_rate=Weekfile.c_round.vat_rate[1];
                break;
            case '2' :
                vat_rate=Weekfile.c_round.vat_rate[2];
                break;
            case '3' :
                vat_rate=Weekfile.c_round.vat_rate[3];
                break;
        }
        // vat_rate holds percentages, so a stored 20 becomes 0.20 for the subtotal formula.
        vat_rate=vat_rate/100.0;
        return vat_rate;
    }

    /**
     * The column order here must match addtableLine: item, quantity, then price, subtotal and Vat,
     * each included only when its flag is set.
     */
    public String addtableHeader(boolean showCashonDelNotes, boolean showPrice, boolean showVat) {
        String header;
        header = "<tr>";
        header+="<th align=center>Item Delivered</th>" +
                "<th align=center>Quantity</th>";
        if(showCashonDelNotes) {
            if (showPrice)
                header += "<th align=center>Price</th>";
            header+= "<th align=center>Subtotal</th>";
            if(showVat)
                header+= "<th align=center>Vat</th>";
        }
        header+= "</tr>";
        return header;
    }

    /**
     * The quantity column shows the summed quantity count, and the price column stays an empty
     * cell so the total sits under Subtotal.
     */
    public String addtableFooter(boolean showCashonDelNotes, boolean showPrice, boolean showVatTotal, String digital_Reciepts, String total, String vat) {
        String footer = "<tr>";
        footer+="<th align=center>Totals</th>" +
                "<th align=center>"+digital_Reciepts+"</th>";          // digital count
        if(showCashonDelNotes) {
            if (showPrice)
                footer += "<th align=center></th>";   //Price
            footer+= "<th align=center>"+total+"</th>";     //Todays Total
            // The VAT total cell is added only when showVatTotal is set and the total is non-zero.
            if(showVatTotal && !vat.contentEquals("0.00"))
                footer+= "<th align=center>"+vat+"</th>"; //Todays Vat
        }
        footer+= "</tr>";
        return footer;
    }

    /**
     * Qty is the item's display string and Desc is the stock name; Desc fills the first cell,
     * matching the "Item Delivered" header.
     */
    private String addtableLine(String Qty, String Desc, boolean showCashonDelNotes, boolean showPrice, boolean showVat, String price, String subtotal, String vat) {
        String TableLine;
        TableLine= "<tr>" +
                "<td style=padding:5px; font-weight:bold>"+Desc+"</td>" +
                "<td style=padding:5px; font-weight:bold align=right  >"+Qty+"</td>"+eol;
        if(showCashonDelNotes) {
            if (showPrice)
                TableLine+= "<td align=center>"+price+"</td>"+eol;                   // Price
            TableLine+= "<td align=center>"+subtotal+"</td>"+eol;          // Todays Total
            if(showVat) {
                TableLine+= "<td align=center>";
                // A zero VAT amount gives an empty cell, so items without VAT show blank rather
                // than 0.00.
                if(!vat.contentEquals("0.00"))
                    TableLine+=vat;
                TableLine+="</td>"+eol;
            }
        }
        TableLine+="</tr>";
        return TableLine;
    }

    /**
     * Builds one two-cell row with a right-aligned label and amount, used for every line of the
     * HTML receipt.
     */
    private String addReceipttableLine(String Desc, String amount) {
        String TableLine;
        TableLine="<tr>" +
                "<td style=padding:5px; font-weight:bold align=right  >"+Desc+"</td>" +
                "<td style=padding:5px; font-weight:bold align=right >"+amount+"</td>"+eol;
        TableLine+="</tr>"+eol;
        return(TableLine);
    }

}
