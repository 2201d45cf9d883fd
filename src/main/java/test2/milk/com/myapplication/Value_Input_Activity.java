/*
 * Reads the intent's extras into fields. If custno is not the customer already held in Weekf[0],
 * that customer is read in first. The box is then filled with the stored value for the mode in
 * use. On Enter the text is parsed and range-checked, and store writes it to the in-memory
 * customer. Where the record already has a place in the week file, store also writes it straight
 * into that byte.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Entry screen for one quantity. It stores the value itself: a day's quantity of an item of
 * week[ft] (and that item's row of the delivery list at ListPos), a row of an order on return
 * (ft -1, cancelno), or today's tokens (tokeninput). RESULT_OK tells the caller to redraw.
 */
public class Value_Input_Activity extends Activity {

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    EditText Edit;
    boolean tokeninput;
    int ft, itemno, day, position, cancelno;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int custno = intent.getIntExtra("custno", app().custno);
        // Weekf[0] holds one customer at a time, so the read happens only when a different
        // customer is asked for.
        if (app().Weekf[0].savecustno != custno) {
            app().Weekf[0].Read_Data(custno);
        }
        tokeninput = intent.getBooleanExtra("tokeninput", false);
        ft = intent.getIntExtra("ft", 1);
        itemno = intent.getIntExtra("itemno", -1);
        // GetYwd_date().day counts from 1, so subtracting 1 gives the 0-based index that quant and
        // tokens use.
        day = intent.getIntExtra("day", app().GetYwd_date().day - 1);
        position = intent.getIntExtra("ListPos", -1);
        // cancelno counts from 1 and is used as cancelno - 1 to pick the order-on-return list.
        cancelno = intent.getIntExtra("cancelno", 1);

        setContentView(R.layout.realinput);
        Edit = (EditText) findViewById(R.id.EditText02);
        findViewById(R.id.lastinv).setVisibility(View.GONE);

        int current;
        t_customer cust = app().Weekf[0].customer;
        if (tokeninput) {
            current = intent.getIntExtra("tokens", 0);
            setTitle("Tokens");
        } else if (ft == -1) {
            t_orderonreturn row = cust.c_order_on_return[cancelno - 1][position];
            current = row.qty;
            setTitle("Order on Return: " + app().Weekf[0].stock[row.item - 1].itm);
        } else {
            t_items item = cust.week[ft].items[itemno];
            // Shows 0 unless good_quant accepts the day's stored value.
            current = item.good_quant(day) ? item.quant[day] : 0;
            setTitle(item.itemno == constants.cycle_item() ? "Cycl" : app().Weekf[0].stock[item.itemno - 1].itm);
        }
        // Zero shows as an empty box, and an empty box is stored as 0 on Enter, so the two are the
        // same.
        Edit.setText(current != 0 ? Integer.toString(current) : "");

        ((Button) findViewById(R.id.real_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button) findViewById(R.id.real_enter)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = Edit.getText().toString().trim();
                short q;
                try {
                    // parseShort rejects non-digits and anything outside -32768..32767; either way
                    // Enter does nothing and the screen stays open.
                    q = s.isEmpty() ? 0 : Short.parseShort(s);
                } catch (NumberFormatException nfe) {
                    return;
                }
                // Values above maxvalid are the day codes in constants, so they cannot be typed
                // in; negatives are refused too.
                if (q < 0 || q > constants.maxvalid()) return;
                store(q);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    void store(short q) {
        Weekfile wf = app().Weekf[0];
        t_customer cust = wf.customer;
        if (tokeninput) {
            if (cust.isMulti_Day_Payer()) {
                int today = app().GetYwd_date().day - 1;
                // An offsettodata of 0 means there is no token block in the file yet, so one is
                // made before the byte at offsettodata + today is written.
                if (cust.c_tokens.offsettodata == 0) cust.c_tokens.add_token(wf.make_gap(0, 8));
                cust.c_tokens.tokens[today] = (byte) q;
                wf.write_byte(cust.c_tokens.offsettodata + today, (byte) q);
            } else {
                cust.d_flags.tokens = (byte) q;
                // The file is written only when the flags record lies in the data area; otherwise
                // only the in-memory value and the changed flag carry it.
                if (cust.d_flags.index_to_dflags >= wf.Start_of_data)
                    wf.write_byte(cust.d_flags.index_to_dflags + 4, (byte) q);
            }
            cust.changed = true;
        } else if (ft == -1) {
            cust.c_order_on_return[cancelno - 1][position].qty = (byte) q;
            if (cust.oor_offsettodata[cancelno - 1] != 0)
                wf.write_byte(cust.oor_offsettodata[cancelno - 1] + 1 + position * 3 + 2, (byte) q);
            cust.changed = true;
        } else {
            cust.week[ft].items[itemno].putQuant(q, day);
            // If ListPos is still inside the current list, that row's text and colour are rebuilt
            // so that they match the new quantity.
            if (position >= 0 && app().m_orders != null && position < app().m_orders.size()) {
                Order row = app().m_orders.get(position);
                row.line[0] = cust.week[ft].items[itemno].delivery_line(day, wf.stock);
                row.line[1] = app().delivery_line_colour(itemno, day);
            }
        }
    }
}
