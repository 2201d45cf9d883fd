/*
 * Shows and records the payment of one customer for the current week, or for today for a multi-day
 * payer. It reads and writes the customer record held in Weekf[0] of the shared GlobalData
 * singleton. onCreate checks the selected m_orders row, loads the customer when needed and wires
 * the buttons, then Paint works out the brought-forward, this-period and total figures that the
 * payment buttons use. Each payment button writes the amount to the customer in memory and to the
 * data file through write_double or write_daypay, logs it with Log_Payment, and rewrites the
 * payment text of the m_orders row just after lasttouched. Input screens are started with
 * startActivityForResult, and onActivityResult reads their value from app().dialog_Value; Prev,
 * Next and Back all go through GOTO.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PayView extends AppCompatActivity {

    /**
     * Paid, Bfwd, ThWk and Totl are looked up by findViewById in Paint, not in onCreate. The menu
     * handler and the Prev, Next and Back handlers read their text as Paint last set it.
     */
    TextView lastpaid, Paid, name1, name2, NoPhone, Totl, Bfwd, ThWk, selection, Day_or_week;
    /**
     * Set by Paint. For a multi-day payer, total is the value of today's deliveries and bfwd is
     * all earlier arrears, including earlier days of this week. For other payers, total is this
     * week's deliveries plus c_money.bfwd, and Paint does not set bfwd.
     */
    double total, bfwd;
    /**
     * Token value: token_quant times the customer's special price for the round's Token_item,
     * recomputed by Paint.
     */
    double token_total = 0.0;
    /**
     * Number of tokens: today's count for a multi-day payer, d_flags.tokens for other payers.
     */
    int    token_quant = 0;
       Button Cheque_Val, Kill, Pay_Some, Pay_Infull, Pay_Arrears,  Edit_Button, Details, SetCan, Pay_Infullx2, Prev, Next,DelNote;
    Button WithTokens_DP, WithTokens_NDP;
    /**
     * Root layout of the page. Its touch listener feeds the swipe detector, and Paint turns it red
     * when a payment has no pay day.
     */
    public LinearLayout V;
    LinearLayout T_NDP, T_DP;
    CheckBox ByCheque,ByCard;
    Context context;
    Dialog Edit;
    Dialog Value;
    TextView pay_tokens_DP, pay_tokens_NDP;
    char originalPaymentFlag = ' ';     // payment flag restored when "by card" is unticked
    /**
     * Read once when the activity is created, so payment_line keeps using this form after Prev or
     * Next moves to another customer.
     */
    boolean StartofWeek = app().StartofWeek1;  // the form the collect list was built with

    private GestureDetector detector;
    /**
     * All customer, list and round data on this page is reached through this singleton, so changes
     * made here are seen by the other screens.
     */
    public static GlobalData app() { return GlobalData.getInstance(); }

    /**
     * Request codes for startActivityForResult. GOTO also passes GOTO_PREV, GOTO_NEXT and
     * GOTO_BACK straight into onActivityResult, so every code must stay distinct within the switch
     * there.
     */
    private final static int  PAY_SOMETHING         = 1;
    private final static int CHEQUE_VALUE           = 2;
    private final static int SET_PERIOD_CANCEL      = 3;
    private final static int EDIT_WEEK              = 4;
    private final static int TOKEN_QUANTITY         = 5;
    private final static int NEW_CUST               = 6;
    private final static int GOTO_PREV              = 10;
    private final static int GOTO_NEXT              = 11;
    private final static int GOTO_BACK              = 12;
    private static double   c_paid_onentry;

    /**
     * Builds the page in order: restores saved state, checks the selection and permission, loads
     * the customer, wires each control, then calls Paint so that total, bfwd and the token fields
     * hold values before any button is used.
     */
    @Override
    public void onCreate(Bundle  savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated. RestoreInstanceState reloads
        // the shared data only when m_orders is gone.
        if (savedInstanceState != null) {
            RestoreInstanceState(savedInstanceState);
          } else
        {
            Log.d("PayView  onCreate", "savedInstanceState = NULL!!!");
        }

        // The page needs lasttouched to index an existing m_orders row whose itemno is -1. A
        // negative index, a missing list, an index at or past the end, or any other itemno each
        // call finish().
        if( app().lasttouched > -1) {

            if( app().m_orders == null)
            {
                finish();

            } else {
                if( app().lasttouched >= app().m_orders.size())
                {
                    finish();
                } else {
                    if( app().m_orders.get(app().lasttouched).itemno != -1) {
                        finish();
                    }
                }
            }
        } else {

            finish();
        }



        // Without the read permission reported by alreadyhasPermissions2, the activity is closed.
        if( !app().alreadyhasPermissions2( this, GlobalData.PERMISSIONS_REQUEST_READ)    )      {
            finish();
        }


        // The customer is reread from the file only when Weekf[0] holds another customer number or
        // no customer. Otherwise the loaded record, with any unsaved edits, is kept.
        if (app().Weekf[0].savecustno==app().custno && app().Weekf[0].customer!=null) {

        } else
        {
            app().Weekf[0].customer = new t_customer( app().Weekf[0],0);
            app().Weekf[0].Read_Data(app().custno);
        }

        // save payment information for restore if Kill button used
        // Kept for the Kill button. The field is static, so it holds the value from the most
        // recent entry to this page or move to another customer with Prev or Next.
        c_paid_onentry = app().Weekf[0].customer.c_paid;

        setContentView(R.layout.payment);
        context           = getApplicationContext();
        V                 = (LinearLayout) findViewById(R.id.PayView_layout);

        getIntent();

        // onActivityResult reads dialog_Value after PAY_SOMETHING and CHEQUE_VALUE. It starts at
        // zero here and is zeroed again on each Prev or Next move.
        app().dialog_Value = 0;

        lastpaid   = (TextView)findViewById(R.id.pay_Lastpaid);
        NoPhone    = (TextView)findViewById(R.id.pay_NoPhone);

        // The DP set of token controls is for multi-day payers and the NDP set for other payers.
        // Paint shows one set and hides the other.
        T_DP              = (LinearLayout)findViewById(R.id.pay_tokinp_DP);
        T_NDP             = (LinearLayout)findViewById(R.id.pay_tokinp_NDP);
        pay_tokens_DP     = (TextView) findViewById(R.id.pay_tok);
        pay_tokens_NDP    = (TextView) findViewById(R.id.pay_tok2);

        WithTokens_DP     = (Button) findViewById(R.id.pay_tokens);
        WithTokens_NDP    = (Button) findViewById(R.id.pay_tokens_weekpay);

        // Opens the value screen in token mode with the current count. On return, TOKEN_QUANTITY
        // only repaints, and Paint rereads the count from the customer record, so a new count
        // shows only once it is stored there.
        WithTokens_DP .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized(this) {

                    Intent i;
                    i = new Intent(PayView.this, Value_Input_Activity.class);
                    i.putExtra("tokeninput", true);
                    i.putExtra("tokens", token_quant);
                    i.setAction("Get Value");
                    i.setType("Value_Input");
                    i.putExtra("custno", app().custno);
                    startActivityForResult(i, TOKEN_QUANTITY);
                }
            }
        });

        // Same request as the multi-day token button. Paint makes only one of the two buttons
        // visible.
        WithTokens_NDP .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized(this) {

                    Intent i;
                    i = new Intent(PayView.this, Value_Input_Activity.class);
                    i.putExtra("tokeninput", true);
                    i.putExtra("tokens", token_quant);
                    i.setAction("Get Value");
                    i.setType("Value_Input");
                    i.putExtra("custno", app().custno);
                    startActivityForResult(i, TOKEN_QUANTITY);
                }
            }
        });

        // Rounds without tokens hide both token sets here. Paint changes their visibility only
        // when the round uses tokens.
        if( !app().Weekf[0].uses_tokens()) {
            T_DP.setVisibility(View.GONE);
            T_NDP.setVisibility(View.GONE);
            pay_tokens_DP.setVisibility(View.GONE);
            pay_tokens_NDP.setVisibility(View.GONE);
            WithTokens_DP.setVisibility(View.GONE);
            WithTokens_NDP.setVisibility(View.GONE);
        }

        Day_or_week = (TextView)findViewById(R.id.dayorweek);
        // Paint replaces this caption with "Upto Today =" or "This Week =".
        if( app().Weekf[0].customer.isMulti_Day_Payer())
            Day_or_week.setText("Today =");
        else
            Day_or_week.setText("This Week=");

        Pay_Arrears = (Button) findViewById(R.id.pay_arrears);

        // Pays exactly the arrears. For a multi-day payer the amount is Paint's bfwd, which
        // already includes earlier days of this week, stored as today's day payment. For other
        // payers it is c_money.bfwd plus the token value, stored as the weekly paid amount. The
        // amount is then written with write_double for both kinds of payer.
        Pay_Arrears.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                synchronized(this) {

                    // Arrears of zero or more may be paid. A negative carried-forward balance
                    // means credit and is ignored. Paint sets bfwd for multi-day payers only.
                    if ((app().Weekf[0].customer.isMulti_Day_Payer() ? bfwd : app().Weekf[0].customer.c_money.bfwd) < 0)           // can be zero or positive
                        return;

                    // An index_to_paid below Start_of_data would place the paid value before the
                    // data area. Nothing is written; the device vibrates and BIG_ERROR is raised.
                    if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data) {
                        ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(500);
                        front.BIG_ERROR("EXCEPT PAYVIEW 1");
                    } else {
                        // Clears any cheque amount and both payment-method ticks before the new
                        // amount is recorded.
                        Reset_Cheque();
                        if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                            // The day arrays have seven slots indexed by day minus one, so day 3
                            // uses c_daypay[2]. Day must be 1 to 7.
                            app().Weekf[0].customer.c_daypay[app().GetYwd_date().day - 1] = bfwd;

                            // write_daypay takes the stored file offset of today's entry and
                            // returns the offset to keep, so its result replaces the stored
                            // offset.
                            long offset = app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day - 1];
                            app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day - 1] =
                                    app().Weekf[0].write_daypay(offset, (byte) (app().GetYwd_date().day + 130), (byte) 0, bfwd);

                            app().Weekf[0].customer.c_money.paid = bfwd;
                            app().Weekf[0].customer.c_paid       = bfwd;
                           } else {
                            app().Weekf[0].customer.c_money.paid =
                                    app().Weekf[0].customer.c_money.bfwd   + token_total;
                        }

                        // Runs for both kinds of payer, so a multi-day payer's weekly paid slot
                        // also holds today's amount.
                        app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid,
                                                    app().Weekf[0].customer.c_money.paid);
                        app().Weekf[0].customer.c_paid =
                                                       app().Weekf[0].customer.c_money.paid;

                        // Flag letters set on this page are 'A' here, 'F' from Pay in full, 'P'
                        // from the double button and from Pay something, a blank for multi-day
                        // full payment and Kill, and 'C' from the card box.
                        app().Weekf[0].customer.setPaymentInfo('A');
                        // Kept so that unticking By Card can put this flag back.
                        originalPaymentFlag = 'A';

                        lastpaid.setText(setLastpaidText());
                        lastpaid.invalidate();
                        Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_money.paid));

                        app().Log_Payment("A " + Paid.getText());
                        // From the customer list, the payment text sits in the m_orders row after
                        // lasttouched. It is rebuilt with line[1] set to "g". From the delivery
                        // list, no row is changed here.
                        if (!app().from_delivery_list) {
                            Order row = app().m_orders.get(app().lasttouched + 1);

                            row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                            row.line[1] = "g";
                            app().m_orders.set(app().lasttouched + 1, row);
                        }
                    }
                }
            }
        });

        Pay_Some = (Button) findViewById(R.id.pay_paysome);
        // Asks Real_Input for an amount, starting at 0.0 and showing the last invoice. The amount
        // is applied in onActivityResult under PAY_SOMETHING. startActivityForResult returns at
        // once, so the list row rewritten below still shows the payment as it was before the
        // dialog, and it is rewritten again when the result arrives.
        Pay_Some.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                synchronized(this) {

                    Intent i;
                    i = new Intent(context, Real_Input.class);
                    i.setAction("Get Check Value");
                    i.putExtra("input", 0.0);
                    i.putExtra("invoice", app().Weekf[0].customer.c_lastinvoice);
                    i.putExtra("Caption", "Paid Something");
                    startActivityForResult(i, PAY_SOMETHING);
                    if (!app().from_delivery_list) {
                        Order row = app().m_orders.get(app().lasttouched + 1);
                        row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                        row.line[1] = "g";
                        app().m_orders.set(app().lasttouched + 1, row);
                    }

                }
            }
        });

        Pay_Infull = (Button) findViewById(R.id.pay_infull);
        // Pays the whole amount Paint worked out. A weekly payer with 12.40 this week and 3.10
        // brought forward has total 15.50, and that is paid with flag 'F'.
        Pay_Infull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                synchronized(this) {

                    int    i;

                    // A negative sum means the customer is in credit, so nothing is recorded.
                    if( total + bfwd  + token_total < 0 )
                        return;

                    if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data) {

                        ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(500);
                        front.BIG_ERROR("EXCEPT PAYVIEW 2");
                    } else {

                        i = app().GetYwd_date().day - 1;
                        // A multi-day payer's full payment goes only into today's day slot and its
                        // file entry, with a blank flag. The weekly write_double is not done on
                        // this path.
                        if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                            // total now holds the whole amount owed today. For example, 2.00 of
                            // today's deliveries plus 5.50 brought forward plus 1.20 of tokens
                            // gives 8.70.
                            total = total+ bfwd  + token_total;
                            app().Weekf[0].customer.c_daypay[i] = total;

                            long offset = app().Weekf[0].customer.c_daypay_offset[i];
                            app().Weekf[0].customer.c_daypay_offset[i] =
                                    app().Weekf[0].write_daypay(offset, (byte) (app().GetYwd_date().day + 130), (byte) 0, total);

                            app().Weekf[0].customer.c_money.paid = total;
                            app().Weekf[0].customer.c_paid       = total;
                            app().Weekf[0].customer.setPaymentInfo(' ');
                            originalPaymentFlag = ' ';
                        } else {
                            // total from Paint already includes c_money.bfwd for weekly payers.
                            app().Weekf[0].customer.c_money.paid = total;
                            app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid,
                                    app().Weekf[0].customer.c_money.paid);

                            app().Weekf[0].customer.c_paid = total ;
                            app().Weekf[0].customer.setPaymentInfo('F');
                            originalPaymentFlag = 'F';
                        }

                        lastpaid.setText(setLastpaidText());
                        lastpaid.invalidate();
                        Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_money.paid));

                        app().Log_Payment("F " + Paid.getText());

                        Reset_Cheque();
                        if (!app().from_delivery_list) {
                            Order row = app().m_orders.get(app().lasttouched + 1);
                            row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                            row.line[1] = "g";
                            app().m_orders.set(app().lasttouched + 1, row);
                        }
                    }
                }
            }
        });

        Pay_Infullx2 = (Button) findViewById(R.id.pay_infullx2);
        if ( app().Weekf[0].customer.isMulti_Day_Payer())
            Pay_Infullx2.setVisibility(View.GONE);    // not offered to multi-day payers
        // Records twice Paint's total with flag 'P'. For a weekly payer total includes the amount
        // brought forward, so 10.00 owed records 20.00. It uses the same credit and index checks
        // as Pay in full.
        Pay_Infullx2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                synchronized(this) {

                    if( total + bfwd  + token_total < 0 )
                        return;

                    if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data) {

                        ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(500);
                        front.BIG_ERROR("EXCEPT PAYVIEW 2");
                    } else {
                        app().Weekf[0].customer.c_money.paid = total * 2;

                        app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid,
                                                    app().Weekf[0].customer.c_money.paid);
                        app().Weekf[0].customer.c_paid = total * 2;
                        app().Weekf[0].customer.setPaymentInfo('P');
                        originalPaymentFlag = 'P';

                        lastpaid.setText(setLastpaidText());
                        lastpaid.invalidate();
                        Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_money.paid));

                        app().Log_Payment("F " + Paid.getText());

                        Reset_Cheque();

                        if (!app().from_delivery_list) {
                            Order row = app().m_orders.get(app().lasttouched + 1);
                            row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                            row.line[1] = "g";
                            app().m_orders.set(app().lasttouched + 1, row);                        }
                    }
                }
            }
        });


        Cheque_Val = (Button) findViewById(R.id.pay_chequevalue) ;           // value that is given for amount of cheque
        // Edits the cheque amount, starting from the current c_cheque. The CHEQUE_VALUE result
        // stores it.
        Cheque_Val .setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View paramView){
                synchronized(this) {

                    Intent i;
                    i = new Intent(context, Real_Input.class);
                    i.setAction("Get Check Value");
                    i.putExtra("input", app().Weekf[0].customer.c_cheque);
                    i.putExtra("Caption", "Input Cheque Value");
                    startActivityForResult(i, CHEQUE_VALUE);
                }
            }
        });



        ByCheque = (CheckBox) findViewById(R.id.pay_bycheck) ;
        // Ticked when a non-zero cheque amount is stored.
        ByCheque.setChecked( !(app().Weekf[0].customer.c_cheque == 0) );
        // Opens the cheque amount screen seeded with the paid amount. The tick is set again from
        // c_cheque by the CHEQUE_VALUE result and by Paint.
        ByCheque .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                synchronized(this) {

                    Intent i;

                    i = new Intent(context, Real_Input.class);      // start at the amount paid
                    i.setAction("Get Check Value");
                    i.putExtra("input", app().Weekf[0].customer.c_money.paid);
                    i.putExtra("Caption", "Input Cheque Value");
                    startActivityForResult(i, CHEQUE_VALUE);

                }
            }
        });

        ByCard = (CheckBox) findViewById(R.id.pay_bycard) ;
        // Ticked when the stored payment flag is 'C'.
        ByCard.setChecked(  app().Weekf[0].customer.c_flags.payment =='C');
        // Switches the flag to 'C', or back to originalPaymentFlag. That is the flag from the last
        // Arrears, In full or double payment made on this page, or a blank if none was made.
        ByCard .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                synchronized(this) {

                    if(app().Weekf[0].customer.c_flags.payment !='C')
                    {
                        app().Weekf[0].customer.setPaymentInfo( 'C');
                    } else
                    {
                        app().Weekf[0].customer.setPaymentInfo(originalPaymentFlag);
                    }

                }
            }
        });

        DelNote = (Button) findViewById(R.id.del_note);
        // Opens Printdelnote with Paint's bfwd. Paint shows this button only for multi-day payers.
        DelNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i;

                i = new Intent(context, Printdelnote.class);

                i.putExtra("BFWD", bfwd);
                i.putExtra("dest", 1);
                i.putExtra("Receipt_type", 0);
                startActivity(i);
            }
        });


        Kill =(Button) findViewById(R.id.pay_kill);
        // Undoes the payment. It saves the data, logs the customer's week as an HTML table plus
        // the totals, then zeroes the paid value in memory and in the file. For a multi-day payer
        // it also zeroes today's payment and cheque slots. Finally it puts c_paid back to its
        // value on entry.
        Kill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                synchronized(this) {

                    String line;
                    t_stock t;
                    int ln;

                    if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data) {

                        ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(500);
                        front.BIG_ERROR("EXCEPT PAYVIEW 3");
                    } else {
                        ln = 0;
                        // The data is saved before anything is cleared, so the state before the
                        // kill is on file.
                        app().Weekf[0].save_data(PayView.this);
                        line = "State Before Kill" + "<br>";
                        // Nothing is logged when week[1] is null, including the Kill line itself.
                        if (app().Weekf[0].customer.week[1] != null) {
                            ln = app().Weekf[0].customer.week[1].getN_items();
                            // log the week as an html table: one column per day of the round
                            line += "<table><tr><td></td>";
                            // Column headings start at the round's start_day and wrap after 6. For
                            // example, start_day 3 gives dd = 2, 3, 4, 5, 6, 0, 1.
                            for (int i = 0; i < 7; i++)
                            {
                                int dd = i + app().Weekf[0].c_round.start_day - 1;
                                if( dd > 6 )
                                    dd -= 7;
                                line += "<td>" + app().days[dd] + "</td>";
                            }
                            for (int n = 0; n < ln; n++) {
                                // itemno is 1-based, hence the minus one when indexing stock.
                                t = app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[n].itemno - 1];
                                line += "</tr><tr><td>"+ t.itm.trim()+ "</td>";
                                for (int dd = 0; dd < 7; dd++)
                                {
                                    // A cell whose day was changed gets a lime background.
                                    line += app().Weekf[0].customer.week[1].items[n].changed(dd) ? "<td bgcolor=\"lime\" >" : "<td>" ;
                                    line += app().Weekf[0].customer.week[1].items[n].display(dd) + "</td>";
                                }
                                line += "</tr>";
                            }
                            line += "</table>" ;
                            app().Log_Payment(line);
                            line = "Totals = " + app().get_totals_line();
                            app().Log_Payment(line);
                            app().Log_Payment("### Kill ###  " + Paid.getText());
                        }

                        // Both the payment slot (byte argument 0) and the cheque slot (byte
                        // argument 1) for today are zeroed, in memory and in the file.
                        if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                            app().Weekf[0].customer.c_daychk[app().GetYwd_date().day - 1] = 0.0;
                            app().Weekf[0].customer.c_daypay[app().GetYwd_date().day - 1] = 0.0;
                            long offset = app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day - 1];
                            app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day - 1] =
                                    app().Weekf[0].write_daypay(offset, (byte) (app().GetYwd_date().day + 130), (byte) 0, 0.0);
                            long offset2 = app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day - 1];
                            app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day - 1] =
                                    app().Weekf[0].write_daypay(offset2, (byte) (app().GetYwd_date().day + 130), (byte) 1, 0.0);
                        }

                        app().Weekf[0].customer.c_money.paid = 0.0;
                        app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid,
                                                    app().Weekf[0].customer.c_money.paid);

                        Reset_Cheque();
                        // c_paid returns to its value on entry rather than to zero, so the Last
                        // Paid caption shows the earlier payment again.
                        app().Weekf[0].customer.c_paid = c_paid_onentry;
                        app().Weekf[0].customer.setPaymentInfo(' ');
                        app().Weekf[0].customer.setPaymentReset();

                        lastpaid.setText(setLastpaidText());
                        lastpaid.invalidate();
                        Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_money.paid));

                        if (!app().from_delivery_list) {
                            Order row = app().m_orders.get(app().lasttouched + 1);
                            row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                            row.line[1] = "g";
                            app().m_orders.set(app().lasttouched + 1, row);
                        }
                    }
                }
            }
        });


        Prev = (Button) findViewById(R.id.pay_prev);
        // Prev and Next step through the list only when the page was opened from the customer
        // list. From the delivery list they are hidden.
        if( !app().from_delivery_list )
            Prev.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The on-screen paid text and the token count let GOTO decide whether to ask
                    // for confirmation.
                    GOTO(GOTO_PREV, token_quant, Paid.getText().toString());
                }

            });
        else
            Prev.setVisibility(View.GONE);
        Next = (Button) findViewById(R.id.pay_next);
        if( !app().from_delivery_list )
            Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    GOTO(GOTO_NEXT, token_quant, Paid.getText().toString());
                }

            });
        else
            Next.setVisibility(View.GONE);

        Edit_Button = (Button) findViewById(R.id.pay_edit);
        // WeekView returns under EDIT_WEEK, which saves, repaints and refreshes the list line
        // whatever the result.
        Edit_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(context, WeekView.class);
                startActivityForResult(i, EDIT_WEEK);
            }
        });

        SetCan = (Button) findViewById(R.id.pay_setcan);

        // The SET_PERIOD_CANCEL branch in onActivityResult runs whatever result SetCancel returns.
        SetCan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i;
                i = new Intent(context, SetCancel.class);
                startActivityForResult(i, SET_PERIOD_CANCEL);
            }
        });


        Details = (Button) findViewById(R.id.pay_details);

        // Opens the customer details screen for an existing customer. On return, NEW_CUST only
        // repaints.
        Details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i;

                i =  new Intent(context, New_Cust2.class);
                i.putExtra("Old", true);
                startActivityForResult(i, NEW_CUST);
            }
        });




        // A fling counts as a swipe when it moves more than 100 pixels across and its x speed
        // beats its y speed. A right swipe leaves the page and a left swipe opens the week view,
        // both through onKeyDown with a null event.
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent start, MotionEvent finish, float xVelocity, float yVelocity) {
                Log.d(null, "Fling");

                int distanceX = (int) (finish.getX() - start.getX());

                if (Math.abs(distanceX) > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (xVelocity > 0) onSwipeRight();
                    else onSwipeLeft();

                    return true;
                } else
                    return false;
            }

            public void onSwipeRight() {

                app().KeyEvent = 0;     // DPAD_LEFT is 21: exit

                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }

            public void onSwipeLeft() {

                app().KeyEvent = 0;     // DPAD_RIGHT is 22: to week view

                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }

            // Returning true from onDown lets the detector keep tracking the touch and report the
            // fling.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        };

        final GestureDetector gestureScanner = new GestureDetector(this, gestureListener);

        // Only touches on V reach the swipe detector.
        V.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return gestureScanner.onTouchEvent(motionEvent);
            }
        });


        Paint();
    }

    /**
     * When tokens or a non-zero paid text are present, GOTO moves on at once by calling
     * onActivityResult with RESULT_OK. Otherwise Additem_YesNo asks "Payment NOT SET!" and returns
     * with the same request code. The paid text is compared with the "%.2f" form "0.00", so 0
     * tokens and "0.00" paid asks, while "4.50" does not.
     */
    public void GOTO(int what, int tokens, String payment)
    {
    Intent i;

        i = new Intent(this, Additem_YesNo.class);

        // ask for confirmation only when neither tokens nor a payment were entered
        if( tokens != 0 || !payment.equals("0.00"))
        {
            onActivityResult(what, RESULT_OK, i);    //do it immediately
          } else {
            i.putExtra("Caption", "Payment NOT SET!");
            i.putExtra("Lin1", "  Continue?");
            i.putExtra("OK/Cancel", true);
            startActivityForResult(i, what);

        }

    }


    /**
     * onPrepareOptionsMenu clears the menu and rebuilds it each time it opens, so this item does
     * not show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 0	, 0, "Blank");

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // This is called whenever the menu key is pressed.

        menu.clear();

        // Call appears when DeviceId is set and either phone number passes its check.
        if (app().DeviceId != null) {   // set for phone use
            if( !app().Weekf[0].customer.gotgoodTele1())
            {
                if( app().Weekf[0].customer.gotgoodTele2())
                    menu.add(0, 2, 0, "Call");
            }
            else   // phone1 ok
                menu.add(0, 2, 0, "Call");
        }

        // For weekly payers, days 1 to 3 look at last week's arrears and later days at Paint's
        // total. So day 2 with 4.20 brought forward offers the "While you were out" items, and day
        // 5 with a total of 0.00 does not.
        if( !app().Weekf[0].customer.isMulti_Day_Payer()) {
            if( (app().GetYwd_date().day < 4 && app().Weekf[0].customer.c_money.bfwd > 0.01) ||     // arrears from last week
                    (app().GetYwd_date().day > 3 && total > 0.01)) {
                if (app().issmsCapable && app().Weekf[0].customer.gotgoodTele2())
                    menu.add(0, 0, 0, "While you were out - SMS");

                if( app().Weekf[0].customer.gotgoodEmail())
                    menu.add(0, 1, 0, "While you were out - email");
            }

            // The receipt items are offered only when more than 0.01 has been paid.
            if( !((app().Weekf[0].customer.isMulti_Day_Payer() && app().Weekf[0].customer.c_daypay[app().GetYwd_date().day] > 0.01)
                    || app().Weekf[0].customer.c_money.paid > 0.01))
                return true;

            // Print Receipt needs a non-empty bt_add.
            if( app().bt_add.length() > 0)
                menu.add(0, 3, 0, "Print Receipt ");

            if (app().issmsCapable && app().Weekf[0].customer.gotgoodTele2())
                menu.add(0, 4, 0, "SMS Receipt ");

            if( app().DeviceId != null && app().Weekf[0].customer.gotgoodEmail())       // if got Email can send Receipt
                menu.add(0, 5, 0, "Email Receipt ");
        }

        return true;
    }


    /**
     * The message is built before the switch for every item, though only SMS and email use it.
     * Days 1 to 3 report the Bfwd text and later days the Totl text, both as Paint left them,
     * followed by the current date and time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {   // always call super at start so as to process CLOSE

        super.onOptionsItemSelected(item);

        String smstext;
        FileOutputStream f;


        smstext  = "You were out when your Milk Man called." + "\r\n";
        if(app().GetYwd_date().day < 4)        // early in the week report arrears, later the whole week
            smstext += "Owing from last week = " + Bfwd.getText() + "\r\n";
          else
            smstext += "Owing at end of this week = " + Totl.getText() + "\r\n";


        Calendar mCal = Calendar.getInstance();
        Date d = mCal.getTime();
        SimpleDateFormat df2 = new SimpleDateFormat("E dd MMM yyyy HH:mm");
        String day = df2.format(d);
        smstext += day + "\r\n";

        switch (item.getItemId()) {

        case 0:
            // sms
            {

                // Unless main_mobile is set, the text gets a do-not-reply line and the round's
                // contact details.
                if( !app().main_mobile) {
                      smstext = smstext + "PLEASE DO NOT REPLY TO THIS TEXT" + "\r\n";
                       smstext += app().Weekf[0].getContactDetails();
                }

                // The SMS goes through a file. The old file is deleted and a new one created; its
                // first line is ";", mobile number, ";", name, and the message follows. If
                // createNewFile returns false, nothing is written, and SMSW_send_OLD is still
                // started.
                File fff = new File(app().mysdcard + "Milk_SMS/SMS_Text");
                fff.delete();

                fff = new File(app().mysdcard + "Milk_SMS/SMS_Text");
                try {
                    if ( fff.createNewFile()) {

                    try {
                        f = new FileOutputStream(fff);
                        String line1 = ";" + app().Weekf[0].customer.c_tele2 + ";" + app().Weekf[0].customer.getname1() + "\r\n" ;
                        f.write(line1.getBytes());
                        f.write(smstext.getBytes());

                        f.flush();
                        f.close();

                    } catch (final FileNotFoundException e) {

                        front.BIG_ERROR("EXCEPT NEW FILE");
                    }catch ( IOException ex)
                    {
                        front.BIG_ERROR("EXCEPT READFILE");
                    }

                    }
                    } catch (IOException ex) {
                    front.BIG_ERROR("EXCEPT Make SMS_Text");
                }
                // Any earlier SMS log is removed before the send screen starts.
                fff = new File( app().mysdcard + "Milk_SMS/SMS_Log.log");
                fff.delete();

                Intent i = new Intent(this, SMSW_send_OLD.class);
                i.putExtra("Caption", "Send Now");
                i.putExtra("Whileyouwereout", true);
                startActivity(i);
               }
            break;
        // The email adds contact lines: Tel from stock[501].itm when that entry exists, Mob only
        // when telephone2 is longer than 6 characters, and Email when the round has an address. It
        // is then sent through the system chooser.
        case 1:
            // email
                smstext += "PLEASE DO NOT REPLY TO THIS EMAIL" + "\r\n"       ;
                smstext += "Contact Details:-" + "\r\n";
                if (app().Weekf[0].stock[501] != null) {
                    smstext += "    Tel: " + app().Weekf[0].stock[501].itm + "\r\n";
                }
                if( app().Weekf[0].c_round2.telephone2.length() > 6) {
                     smstext += "    Mob: " + app().Weekf[0].c_round2.telephone2 + "\r\n" ;
                }

                if( app().Weekf[0].c_email_address != null) {
                    smstext += "  Email: " + app().Weekf[0].c_email_address + "\r\n" ;
                }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{app().Weekf[0].customer.email_address});
                if ( app().Weekf[0].c_email_address != null)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{app().Weekf[0].customer.email_address});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "You were out when your Milk Man called.");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, smstext);
            emailIntent.setType("plain/text");
            startActivity(android.content.Intent.createChooser(emailIntent, "Send mail..."));
            break;
        case 2:
                // Nothing is started when alreadyhasPermissions2 reports that the call permission
                // is missing.
                if( !app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_CALL_PHONE) )
                    break;
            startActivity(new Intent(this, Make_Call.class));
            break;


        case 3:

               // Items 3, 4 and 5 start Printdelnote with Receipt_type 1 and dest 1, 2 or 3. Only
               // the printed receipt passes BFWD.
               Intent i = new Intent(this, Printdelnote.class);
               i.putExtra("Receipt_type", 1);
              i.putExtra("dest", 1);
                i.putExtra("BFWD", app().Weekf[0].customer.c_money.bfwd);
               startActivity(i);

            break;
            case 4:

                i = new Intent(this, Printdelnote.class);
                i.putExtra("Receipt_type", 1);
                i.putExtra("dest", 2);
                startActivity(i);

                break;

            case 5:

                i = new Intent(this, Printdelnote.class);
                i.putExtra("Receipt_type", 1);
                i.putExtra("dest", 3);
                startActivity(i);

                break;

            default:
                break;
        }
        return true;
    }


/**
 * Refreshes m_orders for the customer being left. From the delivery list, the rows from
 * lasttouched onward that belong to savecustno are removed and replaced in order by
 * get_Delivery_line's rows, so three old rows and two new ones shrink the list by one. From the
 * customer list, only line[0] of the row after lasttouched is rebuilt, with payment_line(false).
 */
public void updateList()
{
    int i;
    ArrayList<Order> retval;


    if( app().from_delivery_list)
    {
        retval = app().get_Delivery_line();
        // Removing at lasttouched shifts the next row into that position, so the loop keeps
        // testing the same index until another customer's row or the list end is reached.
        while( app().lasttouched < app().m_orders.size()
                &&
                app().m_orders.get(app().lasttouched).Custno == app().Weekf[0].savecustno)
        {
            app().m_orders.remove(app().lasttouched);           // just delete and replace
        }

                for( i = 0; i < retval.size(); i++)
        {
            app().m_orders.add(app().lasttouched+i, retval.get(i));
        }
    }   else {  // from the customer list just update the saved payment line

                Order row;

                    row = app().m_orders.get(app().lasttouched + 1);
                    row.line[0] = app().Weekf[0].customer.payment_line(false);
               }
}


    /**
     * Clears the cheque amount and both ticks and makes both boxes visible. The zero is written to
     * the file only when the customer already has a cheque slot, that is an index above 0.
     */
    public void Reset_Cheque() {
        ByCheque.setChecked(false);
        ByCheque.setVisibility(View.VISIBLE);
        ByCard.setChecked(false);
        ByCard.setVisibility(View.VISIBLE);
        app().Weekf[0].customer.c_cheque = 0;
        if( app().Weekf[0].customer.c_cheque_index_to_data > 0)  // if this saved already
        {
            app().Weekf[0].write_double(app().Weekf[0].customer.c_cheque_index_to_data,
                    app().Weekf[0].customer.c_cheque);
        }
    }

    /**
     * Lists each missing contact method. A customer with no landline and no email shows "NoPhone
     * NoEmail"; when only the mobile is missing the text starts with a space.
     */
    public void set_NoPhone_text()
    {
        String ss = "";


        if( !app().Weekf[0].customer.gotgoodTele1())
        ss = "NoPhone";
        if (!app().Weekf[0].customer.gotgoodTele2()) {
            ss += " NoMobile";
        }
            if (!app().Weekf[0].customer.gotgoodEmail()) {
            ss += " NoEmail";
            }
        NoPhone.setText(ss);
        NoPhone.invalidate();

    }

    /**
     * The shared data is handed to app().writeBundle with this activity. Only super puts anything
     * into the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        Log.d("xxxPayView", "Save");
        app().writeBundle( this);
    }

    /**
     * Reloads through readBundle only when m_orders is null; otherwise the in-memory data is kept.
     */
    public void RestoreInstanceState (Bundle savedInstanceState){

        Log.d("xxxPayView", "Restore");

        if( app().m_orders == null)
               app().readBundle( this);

    }

    /**
     * Handles the return of each screen started from this page, and direct calls from GOTO.
     * Amounts are read from app().dialog_Value, not from the returned Intent.
     */
    @Override
    protected synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        int i;
        Order row;

        switch (requestCode) {
        // The amount is used only when the screen returns RESULT_OK and index_to_paid is not
        // before Start_of_data.
        case PAY_SOMETHING:
            if (resultCode == RESULT_OK) {
                if (app().Weekf[0].customer.c_money.index_to_paid < app().Weekf[0].Start_of_data) {
                    front.BIG_ERROR("EXCEPT PAYVIEW 4");
                } else {
                    app().Log_Payment("P " + String.format("%.2f", app().dialog_Value));

                    // A multi-day payer's amount goes into today's day slot and file entry with a
                    // blank flag, leaving c_money.paid alone. Other payers get it as the weekly
                    // paid value with flag 'P'. Both then set c_paid, repaint and save.
                    if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                        app().Weekf[0].customer.c_daypay[app().GetYwd_date().day - 1] = app().dialog_Value;
                        long offset = app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day - 1];
                        app().Weekf[0].customer.c_daypay_offset[app().GetYwd_date().day - 1] =
                                app().Weekf[0].write_daypay(offset, (byte) (app().GetYwd_date().day + 130), (byte) 0, app().dialog_Value);
                        app().Weekf[0].customer.setPaymentInfo(' ');
                    } else {
                        app().Weekf[0].customer.c_money.paid = app().dialog_Value;
                        app().Weekf[0].customer.setPaymentInfo('P');
                        app().Weekf[0].write_double(app().Weekf[0].customer.c_money.index_to_paid, app().dialog_Value);

                        lastpaid.setText(setLastpaidText());
                        lastpaid.invalidate();
                    }
                    app().Weekf[0].customer.c_paid = app().dialog_Value;

                    Paint();  // New payment so need to update
                    app().Weekf[0].save_data(PayView.this);

                    if (!app().from_delivery_list) {
                        row = app().m_orders.get(app().lasttouched + 1);

                        row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                        row.line[1] = "g";
                        app().m_orders.set(app().lasttouched + 1, row);
                    }
                }
                }
            break;  // RESULT_OK
        // The cancellation is applied through WeekView's static methods whatever the result code.
        // From the delivery list, each following row of the same customer then has its delivery
        // text and colour rebuilt for DelList2.day.
        case SET_PERIOD_CANCEL:
            WeekView.ft = 1;
            WeekView.apply_simple_cancel( 0);
                if( app().from_delivery_list ) {
                        i = app().lasttouched;
                       if (app().lasttouched != -1) {
                        int cust = app().m_orders.get(i).Custno;
                        // refresh the delivery lines of this customer
                        while (i < app().m_orders.size() - 1) {
                            // ++i moves past the row at lasttouched before comparing, so that row
                            // is not rebuilt. The loop also stops at the last row of the list.
                            if (cust != app().m_orders.get(++i).Custno)
                                break;
                            row = app().m_orders.get(i);

                            // row.itemno indexes the customer's week[1] items directly.
                            row.line[0] = app().Weekf[0].customer.week[1].items[row.itemno].delivery_line(DelList2.day, app().Weekf[0].stock);
                            row.line[1] = app().delivery_line_colour(row.itemno, DelList2.day);
                            app().m_orders.set(i, row);
                        }
                    }
                }
            Paint();     // Update payment display
            app().Weekf[0].save_data(PayView.this);

            break;
        // With RESULT_OK, the amount becomes c_cheque and is written to the customer's cheque
        // slot; a multi-day payer's today cheque slot is also written. The repaint, save and list
        // update after the if run even when the screen was cancelled.
        case CHEQUE_VALUE:
            if (resultCode == RESULT_OK) {

                if( app().Weekf[0].customer.isMulti_Day_Payer()) {
                    app().Weekf[0].customer.c_daychk[app().GetYwd_date().day - 1] = app().dialog_Value;
                    long offset = app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day - 1];
                    app().Weekf[0].customer.c_daychk_offset[app().GetYwd_date().day - 1] =
                            app().Weekf[0].write_daypay(offset, (byte) (app().GetYwd_date().day + 130), (byte) 1, app().dialog_Value);
                }
                app().Weekf[0].customer.c_cheque = app().dialog_Value ;
                // allocate space if not set already
                // An index of 0 means no cheque slot exists for this customer yet. make_gap
                // reserves one before the value is written.
                if( app().Weekf[0].customer.c_cheque_index_to_data == 0)
                {
                    int index = app().Weekf[0].make_gap( 0, 9);
                    app().Weekf[0].customer.AddCheque_toCust( index);
                }

                app().Weekf[0].write_double(app().Weekf[0].customer.c_cheque_index_to_data, app().dialog_Value);
                // The cheque-changed mark is set only when the payment is not already marked as
                // changed.
                if( !app().Weekf[0].customer.e_flags.wasPaymentChanged()) {
                    app().Weekf[0].customer.setChequeChanged();
                }

                // A zero amount unticks By Cheque; a non-zero amount shows the value button.
                // Paint, called next, sets both again from c_cheque and the paid value.
                if( app().Weekf[0].customer.c_cheque != 0)
                    Cheque_Val.setVisibility(View.VISIBLE);
                else
                    ByCheque.setChecked(false);
            }
                Paint();  // New payment so need to update
                app().Weekf[0].save_data(PayView.this);
                if (!app().from_delivery_list) {
                    row = app().m_orders.get(app().lasttouched + 1);

                    row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                    row.line[1] = "g";
                    app().m_orders.set(app().lasttouched + 1, row);
                }                    break;
        // Saves, repaints and refreshes the list line whatever WeekView returned.
        case EDIT_WEEK:
            app().Weekf[0].save_data(PayView.this);
            Paint();  // New payment so need to update
                if (!app().from_delivery_list) {
                    row = app().m_orders.get(app().lasttouched + 1);

                    row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                    row.line[1] = "g";
                    app().m_orders.set(app().lasttouched + 1, row);
                }

            break;
        // Repaints to pick up the token count from the customer record; nothing is saved here.
        case TOKEN_QUANTITY:
                Paint();  // New payment so need to update
                if (!app().from_delivery_list) {
                    row = app().m_orders.get(app().lasttouched + 1);

                    row.line[0] = app().Weekf[0].customer.payment_line(StartofWeek);
                    row.line[1] = "g";
                    app().m_orders.set(app().lasttouched + 1, row);
                }                    break;
        case NEW_CUST:

            Paint();  // customer details may have changed
            break;
        // Runs only on confirmation. It refreshes the list for the customer being left, clears
        // dialog_Value, loads the previous customer, keeps that customer's c_paid for Kill,
        // selects its row and repaints.
        case  GOTO_PREV:
                    if( resultCode != RESULT_OK)
                        return;
                    updateList();
                    app().dialog_Value = 0;
                    app().getNextPayListCustomer( -1);  // backwards
                    c_paid_onentry = app().Weekf[0].customer.c_paid;
                    app().setSelectedPosition( app().get_lasttouched(), null);  // don't return a view
                    Paint();        // update amount and caption

            break;
        case  GOTO_NEXT:
                    if( resultCode != RESULT_OK)
                        return;
                    updateList();
                    app().dialog_Value = 0;
                    app().getNextPayListCustomer( 1);  // forwards
                    c_paid_onentry = app().Weekf[0].customer.c_paid;
                    app().setSelectedPosition( app().get_lasttouched(), null);  // don't return a view
                    Paint();        // update amount and caption

            break;
            // Selects the current row and closes. setResult is not called on this path, unlike the
            // right-swipe exit.
            case  GOTO_BACK:
                if( resultCode != RESULT_OK)
                    return;
                app().setSelectedPosition( app().get_lasttouched(), null);  // don't return a view
                finish();

            break;
        }
    }

    /**
     * Before handling the key, this loads the customer of the row at lasttouched when Weekf[0]
     * holds another one. DPAD_LEFT closes with RESULT_OK, DPAD_RIGHT opens WeekView under
     * EDIT_WEEK, and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int i;

        i = app().lasttouched;
        app().custno = app().m_orders.get(i).Custno;
        if( app().Weekf[0].savecustno != app().custno ) {
            app().Weekf[0].customer = new t_customer( app().Weekf[0],0);
            app().Weekf[0].Read_Data(app().custno);
        }

        Intent i2;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:

                Log.d("PayView ", "Slide >>> EXIT") ;
                setResult(RESULT_OK);
                finish();
                return true;


                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    Log.d("PayView ", "Slide <<< to WEEK VIEW") ;
                    i2 = new Intent(context, WeekView.class);
                    startActivityForResult(i2, EDIT_WEEK);
                    return true;                                       // edit week

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back goes through GOTO, so leaving with no tokens and a paid text of "0.00" asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        GOTO(GOTO_BACK, token_quant, Paid.getText().toString());
    }


    /**
     * Builds the caption from the pay date and c_paid to two decimals, then adds "-Day Payer" for
     * multi-day payers and a weekday name when a pay day is set. With no pay date recorded (offset
     * 0), only a space and that suffix are returned.
     */
    public String setLastpaidText()
    {
        String dateText;
        String ps = "";
        String S;
        byte k;

        if( app().Weekf[0].customer.isMulti_Day_Payer())
            ps = "-Day Payer";
        if( app().Weekf[0].customer.d_flags.getPayday() > 0)
        {
            // Uses the current day, not the stored pay day: (day + start_day - 2) mod 7 indexes
            // days, so day 1 with start_day 3 gives days[2].
            k = (byte) ((app().GetYwd_date().day + app().Weekf[0].c_round.start_day - 2)% 7);
            ps += " (" + app().days[k] + ")";
        }
        // Building the caption marks the customer as changed.
        app().Weekf[0].customer.changed = true;
        if( app().Weekf[0].customer.c_paydate_offset != 0)
        {

            dateText = Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate);
            S = "Last Paid " + dateText + String.format("%.2f", app().Weekf[0].customer.c_paid) + ps;
        } else
            S = " " + ps;

        return S;
    }

    /**
     * Recomputes every figure from the customer record and sets total, bfwd, token_quant and
     * token_total, which the payment buttons read. It runs at the end of onCreate and after each
     * change to the record.
     */
    private void Paint() {

        double fctr = 0.0;

        setTitle(" " + app().Weekf[0].customer.getnicename());

        lastpaid.setText(setLastpaidText());
        lastpaid.invalidate();

        if( app().Weekf[0].uses_tokens())
        {
            // fctr stays 0.0 when the round has no tokens, so every token term below adds nothing.
            fctr = app().Weekf[0].customer.get_special_price(app().Weekf[0].c_round.Token_item );
            if( app().Weekf[0].customer.isMulti_Day_Payer()) {
                // Today's token count, read as unsigned by Byte_to_Int so that a stored byte of
                // -56 counts as 200.
                token_quant = Byte_to_Int(app().Weekf[0].customer.c_tokens.tokens[app().GetYwd_date().day - 1]);
                token_total = (token_quant) * fctr;
                if( token_quant == 0)
                    pay_tokens_DP.setText("");
                else {
                    pay_tokens_DP.setText(Integer.toString(token_quant) + " T " + "(" + String.format("%.2f", token_total) + ")");
                }
                T_DP.setVisibility(View.VISIBLE);
                pay_tokens_DP.setVisibility(View.VISIBLE);
                WithTokens_DP.setVisibility(View.VISIBLE);

                T_NDP.setVisibility(View.GONE);
                pay_tokens_NDP.setVisibility(View.GONE);
                WithTokens_NDP.setVisibility(View.GONE);

                pay_tokens_DP.invalidate();
            } else {
                token_quant = 0;
                for( int i = 0; i < 7; i++)
                {
                    token_quant += app().Weekf[0].customer.c_tokens.tokens[i];
                }
                // Weekly payers use d_flags.tokens for the count shown and charged.
                token_quant = Byte_to_Int(app().Weekf[0].customer.d_flags.tokens);
                token_total = (token_quant) * fctr;

                if( token_quant == 0)
                    pay_tokens_NDP.setText("");
                else {
                    pay_tokens_NDP.setText(Integer.toString(token_quant) + " T " + "(" + String.format("%.2f", token_total) + ")");

                }
                T_NDP.setVisibility(View.VISIBLE);
                pay_tokens_NDP.setVisibility(View.VISIBLE);
                WithTokens_NDP.setVisibility(View.VISIBLE);

                T_DP.setVisibility(View.GONE);
                pay_tokens_DP.setVisibility(View.GONE);
                WithTokens_DP.setVisibility(View.GONE);

                pay_tokens_NDP.invalidate();
            }
            T_DP.invalidate();
            T_NDP.invalidate();
        }

        set_NoPhone_text();
        if( app().Weekf[0].customer.isMulti_Day_Payer())
        {
            int index;
            double cc[] = new  double[7];
            index = app().GetYwd_date().day - 1;

            // cc[x] is the value of day x's deliveries: quantity times actual price, counting only
            // quantities above zero and below constants.maxvalid().
            for( int x = 0; x < 7; x++) {
                for( int c = 0; c < app().Weekf[0].customer.week[1].getN_items(); c++)
                    if (app().Weekf[0].customer.week[1].items[c].quant[x] > 0 &&           // and no credit
                            app().Weekf[0].customer.week[1].items[c].quant[x] < constants.maxvalid())
                        cc[x] += app().Weekf[0].customer.week[1].items[c].quant[x] * app().Weekf[0].customer.week[1].items[c].getActualPrice();
            }
            total = 0.0;
            bfwd = app().Weekf[0].customer.c_money.bfwd;
            // Carries the earlier days of this week into bfwd. For today at day 3, last week's
            // 4.00 plus day 1's 2.00 unpaid plus day 2's 1.50 less its 3.00 payment, with no
            // tokens, gives 4.50.
            for( int x = 0; x < index; x++) {       // carry the earlier days of the week forward
                bfwd = bfwd + cc[x] - app().Weekf[0].customer.c_daypay[x] + Byte_to_Int(app().Weekf[0].customer.c_tokens.tokens[x] )* fctr ;
            }

            total = cc[index];                              // get the value for today
            Bfwd = (TextView)findViewById(R.id.pay_bfwd);
            Bfwd.setText(String.format("%.2f", bfwd));
            Bfwd.invalidate();

            ThWk = (TextView)findViewById(R.id.pay_thisweek);
            ThWk.setText(String.format("%.2f", total));
            ThWk.invalidate();

            Totl = (TextView)findViewById(R.id.pay_total);
            // Total = arrears + today's deliveries + today's token value.
            Totl.setText(String.format("%.2f", bfwd + total + token_total));
            Totl.invalidate();

            Paid = (TextView)findViewById(R.id.pay_amount);
            Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_daypay[index]));  // only one value saved per day
            Paid.invalidate();

            Day_or_week.setText("Upto Today =");
            DelNote.setVisibility(View.VISIBLE);
        } else {

            Bfwd = (TextView)findViewById(R.id.pay_bfwd);
            // The shown brought-forward amount adds the token value: 3.00 with 2 tokens at 0.80
            // shows 4.60.
            Bfwd.setText(String.format("%.2f", app().Weekf[0].customer.c_money.bfwd + token_quant * fctr));
            Bfwd.invalidate();

            if( app().Weekf[0].customer.week[1] == null)
                total = 0;
            else {
                total = app().Weekf[0].customer.week[1].getThisWeeksTotal();
            }
            ThWk = (TextView) findViewById(R.id.pay_thisweek);
            ThWk.setText(String.format("%.2f", total));
            ThWk.invalidate();

            Paid = (TextView) findViewById(R.id.pay_amount);
            Paid.setText(String.format("%.2f", app().Weekf[0].customer.c_money.paid));
            Paid.invalidate();

            // From here total includes c_money.bfwd, and Pay in full records this sum.
            total += app().Weekf[0].customer.c_money.bfwd;
            Totl = (TextView) findViewById(R.id.pay_total);
            Totl.setText(String.format("%.2f", total));
            Totl.invalidate();

            Day_or_week.setText("This Week =");
            DelNote.setVisibility(View.GONE);
        }
        // A non-zero paid amount for a customer with no pay day turns the page red, vibrates and
        // adds NO DAY SET! to the caption.
        if( app().Weekf[0].customer.d_flags.getPayday() == 0 && !Paid.getText().toString().contentEquals("0.00"))     // if paid zero don't bother
        {
            V.setBackgroundColor(getResources().getColor(R.color.red));
            ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(500);
            lastpaid.setText(setLastpaidText() + " NO DAY SET!");
            lastpaid.invalidate();

        }


        // With nothing paid, the cheque and card controls are hidden. With a cheque, the card box
        // is hidden and the value button is shown. Otherwise both boxes show, with card ticked
        // from the 'C' flag.
        boolean nocheque = (app().Weekf[0].customer.c_cheque == 0 );
        boolean nopaid = (app().Weekf[0].customer.c_money.paid == 0);
        if( nopaid)
        {
            ByCheque.setChecked(false);
            ByCheque.setVisibility(View.GONE);
            Cheque_Val.setVisibility(View.GONE);
            ByCard.setChecked(false);
            ByCard.setVisibility(View.GONE);
        } else
            if( !nocheque)
            {
                ByCheque.setChecked(true);
                ByCheque.setVisibility(View.VISIBLE);
                ByCard.setVisibility(View.GONE);
                Cheque_Val.setVisibility(View.VISIBLE);

            } else
                if( !nopaid)
                 {
                     ByCheque.setVisibility(View.VISIBLE);
                     ByCard.setChecked(  app().Weekf[0].customer.c_flags.payment =='C');
                     ByCard.setVisibility(View.VISIBLE);
                     Cheque_Val.setVisibility(View.GONE);

                 }

        // Rebuilds the menu so its items match the new figures; invalidateOptionsMenu exists from
        // HONEYCOMB on.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Stores the outcome in permission_granted, indexed by request code. An empty result counts as
     * refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if ( grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[ requestCode] = true;
        } else {
            app().permission_granted[ requestCode] = false;
        }
    }


    /**
     * Reads a byte as an unsigned value from 0 to 255: -1 becomes 255, and 100 stays 100.
     */
    public int Byte_to_Int(byte in)
    {
        if( in < 0)
            return 256 + in;
           else
            return in;
    }
}
