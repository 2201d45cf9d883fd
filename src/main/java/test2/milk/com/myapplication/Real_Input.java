/*
 * Collects one decimal number from the user and hands it back through app().dialog_Value with
 * RESULT_OK. onCreate picks its starting value and caption from the intent action: "Cash Value"
 * and "Weight kg" read the price and stock name of an item in the shared customer week data, and
 * any other action uses the input, invoice and Caption extras. The Last button fills in the
 * invoice value. Back, or Enter on an empty field, returns RESULT_CANCELED, and a successful parse
 * also marks the customer changed.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Real_Input extends Activity {

    public static GlobalData app(){return GlobalData.getInstance();}
    Context context;

    TextView cin;
    TextView vin;

    int position;
    Button Enter;

    Button Cancel;
    Button Back;
    Button Minus;
    Button Plus;
    EditText Edit;
    String caption;
    String s;
    Button Last;

    /**
     * Formats with a '.' decimal point whatever the device locale, which matches what
     * Double.parseDouble accepts; 3.5 shows as "3.50".
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    int          day;
    int          ft;
    int          custno;
    int          entryvalue;
    int          itemno;
    double       input_value;
    double       invoice_value;

    /////////////////////////////////////////////////////////////////////////
    // This sets the display for user input
    /////////////////////////////////////////////////////////////////////////

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        app().log_changes(false) ;                          // stop logging changes

        // Load current data in case it has changed for today
        if( app().Weekf[0].savecustno != app().custno ) {    // If it is loaded already, don't do it again.
            // A fresh t_customer is built before Read_Data loads the current customer number into
            // it.
            app().Weekf[0].customer= new t_customer(app().Weekf[0], 0);
            app().Weekf[0].Read_Data(app().custno);
        }

        Intent intent = getIntent();

        if (intent.getAction().equals("Cash Value")) {
            ft = intent.getIntExtra("ft",1) ;       // This is the display when the cursor is touched.
            itemno = intent.getIntExtra("itemno", -1) ;
            day = intent.getIntExtra("day",-1) ;
            position = intent.getIntExtra("ListPos",-1) ;

            // Both item modes start from the item's price and leave invoice_value at 0, which
            // hides the Last button.
            input_value = app().Weekf[0].customer.week[ft].items[itemno].price;
            invoice_value = 0 ;

            short what_item = app().Weekf[0].customer.week[ft].items[itemno].itemno ;
            // Item numbers are 1-based into stock, so item 1 uses stock[0].
            caption = app().Weekf[0].stock[what_item-1].itm ;
        }
        else
        if (intent.getAction().equals("Weight kg")) {
            ft = intent.getIntExtra("ft",1) ;       // This is the display when the cursor is touched.
            itemno = intent.getIntExtra("itemno", -1) ;
            day = intent.getIntExtra("day",-1) ;
            position = intent.getIntExtra("ListPos",-1) ;

            input_value = app().Weekf[0].customer.week[ft].items[itemno].price;
            invoice_value = 0 ;

            short what_item = app().Weekf[0].customer.week[ft].items[itemno].itemno ;
            caption = "Kgs of " + app().Weekf[0].stock[what_item-1].itm ;
        }
        else
        {
            // This is the standard Real_Input
            input_value = intent.getDoubleExtra("input", 0);
            invoice_value = intent.getDoubleExtra("invoice", 0);

            caption = intent.getStringExtra("Caption");
        }

        setContentView(R.layout.realinput);
        setTitle(caption);

        Edit = (EditText) findViewById(R.id.EditText02);

        // A starting value of zero shows an empty field rather than "0.00".
        if( input_value != 0 ) {
            s = twoPlaces.format(input_value);
        }
        else
            s = "" ;

        Edit.setText(s);

        Back = (Button) findViewById(R.id.real_back);
        Back.setOnClickListener(new Button.OnClickListener() {          // Exit without changing anything
            public void onClick(View v) {
                // Back leaves dialog_Value untouched, so the caller must not read it on
                // RESULT_CANCELED.
                Real_Input.this.setResult(RESULT_CANCELED);
                Real_Input.this.finish();
            }
        });

        Last = (Button) findViewById(R.id.lastinv);
        Last.setOnClickListener(new Button.OnClickListener() {          // Fill in the last invoice value
            public void onClick(View v) {
                Edit.setText(twoPlaces.format(invoice_value));
                // Last hides itself after one use, so the invoice value can be filled in only once
                // per screen.
                Last.setVisibility(View.GONE);
            }
        });

        if( invoice_value == 0 ) {
            Last.setVisibility(View.GONE);
        }

        Enter = (Button) findViewById(R.id.real_enter);
        Enter.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String s = Edit.getText().toString();
                // An empty field on Enter is treated the same as Back.
                if (s.length() == 0) {
                    Real_Input.this.setResult(RESULT_CANCELED);
                    Real_Input.this.finish();
                }
                else {
                    // Check if input is correct
                    try {
                        // Only a successful parse stores the value, sets RESULT_OK and marks the
                        // customer changed; on a NumberFormatException the screen stays open with
                        // no message.
                        app().dialog_Value = Double.parseDouble(s);
                        Real_Input.this.setResult(RESULT_OK);

                        // Mark customer has changed
                        app().Weekf[0].customer.changed = true;

                        Real_Input.this.finish();
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        });
    }
}
