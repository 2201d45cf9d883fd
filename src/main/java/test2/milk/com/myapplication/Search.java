/*
 * Lets the user type a text, finds each order entry with Custno above zero whose line[0] or
 * line[1] contains it, and lists a short title for each hit. Each hit keeps backlink, its index in
 * app().m_orders. Tapping a row stores that index in app().lasttouched, sets RESULT_OK and closes
 * the screen, so the calling screen gets the choice through GlobalData. Each search builds a fresh
 * items list and a fresh adapter, and the click handler reads the static items, so the two must be
 * replaced together.
 */
package test2.milk.com.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class Search extends AppCompatActivity
{
    /**
     * Static, and rebuilt in onCreate and on each search; it must be the same list object the
     * adapter shows, because row positions index it.
     */
    private static ArrayList<AddItemDisplay> items;
    Button search_button;

    private EditText editTextInput;

    private FunnyLookingAdapter2 m_adapter1;

    private ListView lv;

    private GestureDetector detector;

    public GlobalData app(){return GlobalData.getInstance();}	// to access "global" data


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        items = new ArrayList<>();
        editTextInput = findViewById(R.id.search_editTextInput);

        search_button = findViewById(R.id.search_button1);

        // Starts on the empty list, so nothing is shown until the first search.
        m_adapter1  = new FunnyLookingAdapter2(Search.this, items); // this is the funny looking list/adapter1

        lv= this.findViewById(R.id.search_listView);

        lv.setAdapter(m_adapter1);



        // Add button click listener
        search_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Upper-cased here, and each line is upper-cased before contains, so matching
                // ignores case: "mil" finds "Milk".
                String searchItem  = editTextInput.getText().toString().toUpperCase();

                // Hide Keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the empty check, so even an empty search dismisses
                // it.
                imm.hideSoftInputFromWindow(editTextInput.getWindowToken(),0);

                // An empty query returns before items is replaced, so the previous results and
                // adapter stay on screen.
                if(searchItem.equals(""))
                    return;

                // New Array List
                items = new ArrayList<>();

                // NOTE: Not adding MISC. to Search

                boolean foundView1 = false;
                boolean foundView2 = false;

                for ( int i = 0 ; i < app().m_orders.size(); i++){
                    // skip the MISC. entries
                    if (app().m_orders.get(i).Custno > 0)
                    {
                        // Reset for each order, so a hit on one entry does not carry into the
                        // next.
                        foundView1 = false;
                        foundView2 = false;
                        // Get Customer No and check Line 1 for Item

                        String one = null;

                        if (app().m_orders.get(i).line[0] != null ) {

                            one = app().m_orders.get(i).line[0];

                            if(one.toUpperCase().contains(searchItem)) // If item is contained in line[0]
                                foundView1 = true;
                        }

                        String two = null;

                        if (app().m_orders.get(i).line[1] != null ) {

                            two = app().m_orders.get(i).line[1];

                            if (two.toUpperCase().contains(searchItem))// If item is contained in line[1]
                                foundView2 = true;
                        }


                        if (foundView1 || foundView2)
                        {
                            AddItemDisplay item = new AddItemDisplay();
                            // Custno is narrowed to short, so a value above 32767 would wrap.
                            item.item = (short) app().m_orders.get(i).Custno;

                            // build the title/name
                            String  two1 = "";
                            String one1 = "";
                            String concat ="/";

                            // Cuts line[0] before the first "(" or, failing that, the first "["; a
                            // bracket at index 0 fails the > 0 test, so the whole line is kept.
                            // For example, "ABC (2)[x]" gives "ABC ".
                            if (app().m_orders.get(i).line[0] != null ) {
                                int index1 = app().m_orders.get(i).line[0].indexOf("(");
                                int index2 = app().m_orders.get(i).line[0].indexOf("[");

                                if (index1 > 0) {
                                    one1 = app().m_orders.get(i).line[0].substring(0, index1);
                                } else if (index2 > 0) {
                                    // Found [ Bracket
                                    one1 = app().m_orders.get(i).line[0].substring(0, index2);
                                } else
                                    one1 = app().m_orders.get(i).line[0];
                            }

                            if (app().m_orders.get(i).line[1] != null ) {
                                // line[1] is cut before its first "-", so "DEF-GHI" gives "DEF".
                                int index1 = app().m_orders.get(i).line[1].indexOf("-");

                                if (index1 > 0) {
                                    two1 = app().m_orders.get(i).line[1].substring(0, index1);
                                } else
                                    two1 = app().m_orders.get(i).line[1];
                            }
                            // With the examples above the title is "ABC /DEF"; a null line adds
                            // "", so an entry with both lines null gets "/".
                            item.line = one1 + concat + two1;

                            // The index into m_orders, also narrowed to short; it only points at
                            // the right entry while m_orders keeps the same order.
                            item.backlink = (short) i;

                            items.add(item);
                        }

                    }
                }

                // A new adapter is needed because the old one still holds the previous list
                // object, so replacing items alone would not change what is shown.
                m_adapter1  = new FunnyLookingAdapter2(Search.this, items); // this is the funny looking list/adapter1
                lv.setAdapter(m_adapter1);
            }
        });



        lv.setFocusable(false);

        // set the callback for clicks on listview items
        this.lv.setFastScrollEnabled(true);

        this.lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    // position counts rows in the current items, which matches the adapter's data
                    // because both were set together.
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {

                        // Lookup class object from items using position
                        app().lasttouched = items.get(position).backlink;

                        setResult(RESULT_OK);
                        // Done
                        finish();
                    }
                });
    }

    class FunnyLookingAdapter2 extends ArrayAdapter
    {

        public ArrayList<AddItemDisplay> item = null;
        Context ctxt;

        FunnyLookingAdapter2(Context ctxt, ArrayList<AddItemDisplay> item)
        {
            // ArrayAdapter is given the same list object, so its data and getCount both follow
            // item.
            super(Search.this, android.R.layout.simple_list_item_1, item);

            Log.d("Add Item ", String.format("Items Size = %s",Integer.toString(item.size())));

            this.ctxt=ctxt;
            this.item = item;
            Log.d("Add Item ", String.format("Items Size = %s",Integer.toString(item.size())));

        }

        public void contentChanged()
        {
            notifyDataSetChanged();
        }

        public GlobalData app(){return GlobalData.getInstance();}	// to access "global" data

        /**
         * insize is scaled to pixels for the row height: with densityDpi 320, getView passes 80
         * and the row is 160 px tall.
         */
        public TextView getGenericView(int insize)
        {
            // Scaled by densityDpi/160: 160 dpi gives factor 1, 240 gives 1.5, and 480 gives 3.
            int inSizeP=insize * GlobalData.densityDpi/160;

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    inSizeP);
            TextView textView = new TextView(this.ctxt);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Left padding in pixels, densityDpi/12 with integer division: 320 gives 26.
            textView.setPadding( GlobalData.densityDpi/12, 0, 0, 0);
            textView.setTextColor(Color.WHITE);
            textView.setClickable(false);
            return textView;
        }

        public boolean isClickable(int position, int insize)
        {
            return(true);
        }

        public int getCount()
        {
            return(item.size());
        }

        /**
         * Reuses convertview when there is one, so only newly made rows get their height set.
         * Text, colour and size are set on every call because a recycled view still shows another
         * row's text.
         */
        public View getView(int inx, View convertview, ViewGroup parent)
        {
            TextView textView;

            if (convertview == null)
            {
                int inSize = GlobalData.densityDpi/4;

                textView = getGenericView(inSize);

            }
            else
            {
                textView=(TextView)convertview;
            }

            textView.setText(item.get(inx).line);
            textView.setTextColor(Color.WHITE);
            int scale = GlobalData.densityDpi;
            // A plain number here is taken as sp; 320/12 truncates to 26.
            textView.setTextSize((scale/12));
            textView.setSingleLine(false);

            return(textView);
        }
    }


}
