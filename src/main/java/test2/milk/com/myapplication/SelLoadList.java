/*
 * Lets the user pick a first and last entry from the order rows whose itemno is -1, then opens
 * Loading_List for that range. onCreate fills both spinners from one shared list of those rows'
 * line[0] texts and preselects the row at app().lasttouched. Choosing a first entry moves the
 * second spinner one place on. The exit button maps both picks back to Custno values, clears the
 * loading data with app().init_loading() and passes from, to and the day number as Intent extras
 * before closing.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SelLoadList extends AppCompatActivity {     // SelLoadlist   -- Select Between Cust Load List


    Context context;

    public Spinner sp1;
    public Spinner sp2;
    public Button exit;

    private List<String> list = new ArrayList<String>();

    /**
     * Static, so the last picks stay readable after this screen closes; exit refreshes both from
     * the spinners.
     */
    public static int spfrom;     // Selected from from spinner drop down list
    public static int spto;       // SElected to spinner drop down list
    ArrayAdapter<String> adapter1;

    public static GlobalData app() {                    // Global data class
        return GlobalData.getInstance();
    }

    /**
     * Index into list, not into m_orders; it stays 0 when lasttouched is not one of the itemno -1
     * rows.
     */
    int start = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.selloadlist);
        setTitle("Between Cust Loading List for " + Calendar_utils.DelDate(false, -1));

        // The size()-1 bound leaves out the last order row.
        for (int i = 0; i < app().m_orders.size()-1; ++i) {
            if (app().m_orders.get(i).itemno == -1) {
                list.add(app().m_orders.get(i).line[0]);
                // list.size()-1 is the index of the entry just added, which is the position this
                // row takes in the spinner.
                if (i == app().lasttouched)
                    start = list.size() - 1;
            }
        }

        adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp1 = findViewById(R.id.LLspinner1);
        sp1.setAdapter(adapter1);
        sp1.setSelection(start);
        // Spinner calls this during layout after onCreate, once for the initial selection too, so
        // sp2 is set by then and starts one past start.
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                spfrom = arg2;  // set selected item as selected from value

                // On the last entry there is no next one, so sp2 keeps its current selection.
                if (spfrom < list.size() - 1)   // if from is not at the end of the list
                    sp2.setSelection(spfrom + 1);   // move to next customer
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        sp2 = findViewById(R.id.LLspinner2);
        sp2.setAdapter(adapter1);

        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                spto = arg2;  // set selected item as selected to value
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        exit = findViewById(R.id.LLbutton1);           // Exit

        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Read again from the spinners rather than relying on the listener values.
                spfrom = sp1.getSelectedItemPosition();
                spto = sp2.getSelectedItemPosition();

                int from = 0;
                int to = 0;

                // Scans the same itemno -1 rows that built list; from and to stay 0 when no row
                // matches.
                for (int i = 0; i < app().m_orders.size()-1; ++i) {     // find customer number for from to to selected items (names)

                    if (app().m_orders.get(i).itemno == -1) {
                        if (list.get(spfrom) == app().m_orders.get(i).line[0])
                            from = app().m_orders.get(i).Custno;

                        if (list.get(spto) == app().m_orders.get(i).line[0])
                            to = app().m_orders.get(i).Custno;
                    }
                }

                byte dayno = app().GetYwd_date().day;

                // Cleared before Loading_List starts, so that screen begins from an empty loading
                // list.
                app().init_loading();   // clear loading list

                Intent i = new Intent(context, test2.milk.com.myapplication.Loading_List.class);
                i.putExtra("from", from);
                i.putExtra("to", to);
                // The byte day number is widened to int for the extra.
                i.putExtra("Dayno", (int) dayno);
                startActivity(i);

                // Finished so that going back from Loading_List skips this screen.
                finish();
            }
        });

    }

}
