/*
 * Shows and edits the order-on-return list for one cancellation of the customer held in
 * app().Weekf[0]. onCreate reads the cancellation number from the intent. If the program is not
 * yet on, it seeds the list from the customer's valid week[0] items and, when this cancellation
 * has no data offset yet, writes a new record into the open data file. The list adapter reads the
 * shared customer arrays directly and adds one extra row for adding an item. Taps launch
 * Value_Input_Activity or Additem, and onActivityResult redraws, marks the cancellation changed
 * and saves the data. Deleting goes through a yes/no screen, clears the order-on-return flags and
 * closes the screen.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class OrderonReturn extends AppCompatActivity {
	public static GlobalData	app(){return GlobalData.getInstance();}
    Context                     context;
    /**
     * Index into app().fstream for the data file that receives the new order-on-return record,
     * copied from Weekf[0].fileno.
     */
    public int                  fileno = 0;
    private FunnyLookingAdapter2 m_adapter;
    ListView                    listView;
    /**
     * Cancellation number from the intent, defaulting to 1; c_cancel_Data is indexed by it
     * directly, while n_order_on_return, c_order_on_return and oor_offsettodata use cancel_no - 1.
     */
    int                         cancel_no;
    Button                      Del1;
    TextView                    Title1;
    /**
     * Last tapped list position, overwritten on each item click; being static, it is shared by
     * every instance of this screen.
     */
    private static int		    pos;
    /**
     * Request codes let onActivityResult tell an edit or add result apart from the delete
     * confirmation.
     */
    private static final int 	CHANGE_QUANTITY = 1;
    private static final int    DELETE_OOR = 2;

	@Override
    public synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.orderonreturn);

        // Without read permission the screen closes before any customer data is read or changed.
        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
            return;
        }

        context = getApplicationContext();

        cancel_no = getIntent().getIntExtra("CancelNo",1);

        setTitle("Order on Return");

        Title1 = (TextView) findViewById(R.id.OORCust);
        Title1.setText(app().Weekf[0].customer.getname1());

        Del1 = (Button) findViewById(R.id.OOR_Del1);
        Del1.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
            Intent yesno = new Intent(context,Additem_YesNo.class);
            yesno.putExtra("Caption","Delete Order on Return?");
            startActivityForResult(yesno, DELETE_OOR);
        }});

        fileno = app().Weekf[0].fileno ;

        // If it is not already an order on return program, just turn it on
        if( app().Weekf[0].customer.c_cancel_Data[cancel_no].oor == 0 && app().Weekf[0].customer.n_order_on_return[cancel_no-1] != 0 ) {
            app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor((byte)1);
            app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)1);
            app().Weekf[0].customer.setCancelChanged(cancel_no);
        }

        // If it is not already an order on return program, add some rows as defaults
        if( app().Weekf[0].customer.c_cancel_Data[cancel_no].oor == 0 )
        {
            // Rebuilds the list from scratch: the count is reset, then one entry with quantity 1
            // is appended per valid item in week[0], so valid items 5 and 9 give entries {item 5,
            // qty 1} and {item 9, qty 1}. Slots that are already allocated are reused, and only
            // their qty and item are overwritten.
            app().Weekf[0].customer.n_order_on_return[cancel_no-1] = 0 ;
            for( int j = 0 ; j < app().Weekf[0].customer.week[0].getN_items() ; j ++ )
            {
                if( app().Weekf[0].customer.week[0].items[j].valid_item )
                {
                    app().Weekf[0].customer.n_order_on_return[cancel_no - 1]++;
                    if (app().Weekf[0].customer.c_order_on_return[cancel_no - 1][app().Weekf[0].customer.n_order_on_return[cancel_no - 1] - 1] == null)
                        app().Weekf[0].customer.c_order_on_return[cancel_no - 1][app().Weekf[0].customer.n_order_on_return[cancel_no - 1] - 1] = new t_orderonreturn();
                    app().Weekf[0].customer.c_order_on_return[cancel_no - 1][app().Weekf[0].customer.n_order_on_return[cancel_no - 1] - 1].qty = 1;
                    app().Weekf[0].customer.c_order_on_return[cancel_no - 1][app().Weekf[0].customer.n_order_on_return[cancel_no - 1] - 1].item = app().Weekf[0].customer.week[0].items[j].itemno;
                }
            }

            app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor((byte)1);
            app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)1);
            app().Weekf[0].customer.setCancelChanged(cancel_no);


            //
            // Need also to update the data file
            //

            byte length_offset = (byte) (app().Weekf[0].customer.n_order_on_return[cancel_no - 1] * 3);

            // Each entry takes 3 bytes, a 2-byte item number and a 1-byte quantity, so 4 entries
            // give a length of 12, and make_gap is asked for 2 more bytes for the tag and length.
            // A record is only created when this cancellation has no offset yet, so an existing
            // record is not rewritten here.
            if( app().Weekf[0].customer.oor_offsettodata[cancel_no-1] == 0) {
                app().Weekf[0].customer.oor_offsettodata[cancel_no-1] = app().Weekf[0].make_gap(0, length_offset + 2);
                try {
                    boolean rewrite_terminator = false;
                    long datapos = app().Weekf[0].customer.oor_offsettodata[cancel_no-1] ;
                    // A 0 terminator byte is appended after the record only when the offset equals
                    // the file's length, meaning the record sits at the end of the file.
                    if( datapos == app().fstream[fileno].length() ) rewrite_terminator = true ;
                    // Writing starts one byte before the stored offset: first the tag 60 +
                    // cancel_no (62 for cancellation 2), then the length byte, then the entries in
                    // list order.
                    app().fstream[fileno].seek(datapos - 1);
                    app().fstream[fileno].writeByte(60 + cancel_no);                 // 60 is to denote order on return
                    app().fstream[fileno].writeByte(length_offset);
                    int maxx = app().Weekf[0].customer.n_order_on_return[cancel_no - 1];
                    for (int j = 0; j < maxx; j++) {
                        short itm = app().Weekf[0].customer.c_order_on_return[cancel_no - 1][j].item;
                        // Each item number is passed through ByteSwapper.swap before writeShort,
                        // and its quantity follows as a single byte.
                        app().fstream[fileno].writeShort(ByteSwapper.swap(itm));
                        app().fstream[fileno].writeByte(app().Weekf[0].customer.c_order_on_return[cancel_no - 1][j].qty);
                    }
                    if( rewrite_terminator )
                        app().fstream[fileno].writeByte(0);
                }
                catch (Exception oorexcept) {
                    // Any failure during the write is reported through front.BIG_ERROR, and the
                    // screen still opens with the in-memory list.
                    front.BIG_ERROR("EXCEPT in OoR") ;
                }
            }
        }

        // The adapter reads the customer arrays on every redraw, so changes made by the child
        // screens show up after contentChanged.
        m_adapter = new FunnyLookingAdapter2(context,R.id.OOrlistView1,cancel_no);

        listView = (ListView) findViewById(R.id.OOrlistView1);
        listView.setAdapter(m_adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions below the entry count edit the quantity of an existing entry; the
                // extra last row opens Additem so an entry can be added.
                OrderonReturn.pos = position ;
                if( position < app().Weekf[0].customer.n_order_on_return[cancel_no-1] ) {
                    Intent input = new Intent(context, Value_Input_Activity.class);
                    input.putExtra("custno", OrderonReturn.this.app().custno);
                    input.putExtra("ft", -1);
                    input.putExtra("cancelno",cancel_no);
                    input.putExtra("ListPos", position);
                    input.setAction("Get Value");
                    input.setType("Value_Input");
                    startActivityForResult(input, CHANGE_QUANTITY);
                }
                else
                {
                    Intent input = new Intent(context, Additem.class);
                    input.putExtra("ft", -1);
                    input.putExtra("lispos",position);
                    input.putExtra("cancelno",cancel_no);
                    startActivityForResult(input, CHANGE_QUANTITY);
                }
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // A result has been returned, therefore we can collect the value and change the day accordingly.

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens report back under CHANGE_QUANTITY, so an OK result from either
        // redraws the list and flags the cancellation as changed.
        switch (requestCode) {
            case CHANGE_QUANTITY:
                if (resultCode == RESULT_OK ) {
                    m_adapter.contentChanged();
                    app().Weekf[0].customer.setCancelChanged(cancel_no);
                }
                break;

            case DELETE_OOR:
                if (resultCode == RESULT_OK ) {
                    // Remove the OoR from the Cancellation properties
                    app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor((byte)0);
                    app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)0);
                    app().Weekf[0].customer.setCancelChanged(cancel_no);

                    // Return to Cancellation program with "DONE".
                    this.finish();
                }
                break;

            default:
                break;
        }
        // save_data runs after every returned result, including cancelled ones and unknown request
        // codes.
        app().Weekf[0].save_data(this);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Permission has been requested.  Need to record the result (if granted.)

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The result is stored at permission_granted[requestCode], so the request code must be a
        // valid index; an empty grantResults, as happens when the request is interrupted, counts
        // as denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GlobalData.getInstance().permission_granted[requestCode] = true; // Set permission bit for given code
        } else
            GlobalData.getInstance().permission_granted[requestCode] = false;
        return;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // List Adapter.  This displays and manages changes to the array values

    class FunnyLookingAdapter2 extends ArrayAdapter {
        GlobalData      app = GlobalData.getInstance();
        Context ctxt;
        public LayoutInflater mInflater;
        /**
         * The adapter keeps its own copy of the cancellation number, passed in by the activity.
         */
        int cancel_no ;

        FunnyLookingAdapter2(Context context, int textViewResourceId, int cancel_no) {
            super(context, textViewResourceId, cancel_no);
            this.ctxt = context ;
            this.cancel_no = cancel_no ;
            mInflater = LayoutInflater.from(ctxt);
        }

        // Setup and return pointers to the GlobalData object
        public GlobalData    app()         { return GlobalData.getInstance(); }

        public void contentChanged() {    // used to redraw after change of array contents.
            notifyDataSetChanged();
        }

        /**
         * One row per entry plus a trailing row for adding an item, so 3 entries give 4 rows.
         */
        public int getCount() {
            return app().Weekf[0].customer.n_order_on_return[cancel_no-1] + 1;
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView item1;
        }

        // This returns the viewholder which is used as the data structure for the list

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new row inflates R.layout.orderon and caches its TextView in
            // the view's tag, and a reused view fetches the TextView back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.orderon, null);
                holder.item1 = (TextView) convertView.findViewById(R.id.orderonxx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Display the data

            String info = "" ;
            // A null slot is shown as the add row. Otherwise the row shows the quantity and the
            // stock name, where stock is indexed by item number minus 1, so item 1 maps to
            // stock[0].
            if( app().Weekf[0].customer.c_order_on_return[cancel_no-1][position] == null ) {
                info = "\t\tAdd Item" ;
            }
            else {
                byte qty = app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].qty;
                short item = app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].item;
                String itm = app().Weekf[0].stock[item - 1].itm;
                String itm_qty = Integer.toString(qty);
                info = "\t" + itm_qty + "\t\t" + itm;
            }

            holder.item1.setText(info);

            holder.item1.setTextColor(Color.WHITE);

            return convertView;
        }

        public boolean isClickable(int position, int column) {
            return true;
        }
    }
    // List Adapter ends.
    //////////////////////////////////////////////////////////////////////////////////////////////////
}
