/*
 * Lets the user pick a stock item and, after a yes/no confirmation, applies it to the current
 * customer according to the caller's mode. The possible actions are changing or splitting an order
 * row, finding who gets an item, adding it to a week's order, or adding it to an order on return.
 * onCreate builds the pick list either as a collapsible type/subtype tree
 * (make_item_list_for_types) or as a flat list of stock names (make_item_list_for_notypes), and
 * binds it to FunnyLookingAdapter2. Clicking a heading toggles it and rebuilds the list; clicking
 * an item records savepos and starts Additem_YesNo, whose result onActivityResult acts on.
 * Customer and file data are shared through the GlobalData singleton returned by app().
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Additem extends AppCompatActivity  {
	// local variables

	private ArrayList<AddItemDisplay> items;
	/**
	 * Slot within the order-on-return row, from the "lispos" extra; used only in the
	 * order-on-return branch.
	 */
	int position;
	TextView selection;
	ListView listView;
	/**
	 * Index into an item's quant array where a new item's quantity is put; mode 3 overwrites it
	 * with today's index.
	 */
	int  day;
	int weekIndex;
	/**
	 * List index of the last clicked row; onActivityResult reads items.get(savepos) once the
	 * confirmation returns.
	 */
	int savepos;
	/**
	 * Non-zero means a newly added non-cash item gets quantity 1 on day.
	 */
	int quanttoaddonday;
	/**
	 * Set from "cancelno" only when weekIndex is -1; it is 1-based, hence the cancel_no - 1
	 * indexing.
	 */
	public static int cancel_no;
	private FunnyLookingAdapter2 m_adapter;
	Context context;

	/**
	 * True only when the tree list is in use, which is what lets a click on a heading (item 0)
	 * toggle it.
	 */
	boolean got_type_info = false;
	/**
	 * -1 adds an item, 1 changes a row's item, 2 only confirms, 3 splits a row into a new item
	 * from today, 4 finds who gets the item.
	 */
	int mode;
	int count;
	boolean who_uses = false;

	public GlobalData app(){return GlobalData.getInstance();}

	// end of local variables



	public void make_item_list_for_types()
	{
		AddItemDisplay adi;
		// A tree entry is shown when it is top level (link -1) or its direct parent is open; only
		// the immediate parent is checked.
		items = new ArrayList<AddItemDisplay>();
		String indent;
		short lnk;
		boolean parentOpen;


		for(int j=0; j<app().m_typesubtype.size();++j)
		{
			lnk = app().m_typesubtype.get(j).link;
			parentOpen  = false; // Item is open
			if(lnk !=-1) parentOpen = app().m_typesubtype.get(lnk).isOpen();

			if(app().m_typesubtype.get(j).link == -1 ||  parentOpen)
			{
				adi = new AddItemDisplay();
				adi.item = app().m_typesubtype.get(j).item;
				indent = "";
				// One tab of indent per tabs level.
				for (int t = 0; t < app().m_typesubtype.get(j).tabs; ++t) {
					indent = indent + "\t";
				}

				// Keeps the entry's index in m_typesubtype so a click can toggle that entry.
				adi.backlink = ((short)j);

				// A positive item is a real item shown plainly; otherwise it is a heading marked
				// [+] when closed and [-] when open.
				if (adi.item > 0) {
					adi.line = indent + app().m_typesubtype.get(j).line;
				} else {
					if (app().m_typesubtype.get(j).isClosed()) {
						adi.line = indent + "[+] " + app().m_typesubtype.get(j).line;
					} else {
						adi.line = indent + "[-] " + app().m_typesubtype.get(j).line;
					}
				}

				items.add(adi);
			}
		}
	}

	public void make_item_list_for_notypes(){
		AddItemDisplay adi;
		items = new ArrayList<AddItemDisplay>();
		// Stock index j is shown as item number j+1, matching later stock[item - 1] lookups; the
		// last three stock entries are skipped, as are null, empty, and names starting with "*" or
		// a space. Example: stock[4] named "Milk" gives the line "5   Milk" with item 5.
		for(int j=0; j< (app().Weekf[0].stock.length - 3 ); ++j ) {
			if (app().Weekf[0].stock[j] != null) {
				if (!app().Weekf[0].stock[j].itm.startsWith("*")) {
					if ( !app().Weekf[0].stock[j].itm.startsWith(" ")) {
						if (app().Weekf[0].stock[j].itm.length()!= 0)  {
							adi = new AddItemDisplay();
							adi.line = Integer.toString(j + 1) + " " + "  " + app().Weekf[0].stock[j].itm;
							adi.item = (short)(j + 1);
							items.add(adi);
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int savedcustno;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemlist);


		if(!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ))
		{
			finish();

		}

		// Get the message from the intent
		Intent intent = getIntent();

		// Defaults when an extra is absent: weekIndex 1, day 0, lispos -1, mode -1.
		weekIndex       = intent.getIntExtra("ft", 1);
		quanttoaddonday = intent.getIntExtra("Quant to add", 0);
		day             = intent.getIntExtra("Day", 0) ;
		position        = intent.getIntExtra("lispos",-1) ;
		mode            = intent.getIntExtra("mode",-1);

		who_uses = intent.getBooleanExtra("Who Uses", false);




		context = getApplicationContext();


		// A week index of -1 means the item goes into an order on return,
		// which needs the cancel no

		if( weekIndex == -1)
		{
			cancel_no  = intent.getIntExtra("cancelno",0) ;
		}

		if(mode== -1)
			setTitle("Select Item to Add");
		else
		if(mode == 4)
			setTitle("Select Item");
		else
			setTitle("Select New Item");

		// Reading the type file may change savecustno, and replaces the customer when its record
		// comes after Cust_Min, so both are saved here and written back afterwards.
		savedcustno = app().Weekf[0].savecustno;
		t_customer cust = app().Weekf[0].customer;
		app().m_typesubtype = new ArrayList<>();




		// The tree is used only when the type file reads and yields more than one entry; otherwise
		// the flat stock list is built.
		if(app().Weekf[0].Read_Data(app().Weekf[0].Type_Subtype())) {
			if (app().m_typesubtype.size() > 1) {
				make_item_list_for_types();
				got_type_info = true;
			} else {
				make_item_list_for_notypes();
			}
		}
        else {
            make_item_list_for_notypes();
        }

        Log.d("Add Item ",String.format("Items Size = %s", Integer.toString(items.size())));

        app().custno = savedcustno;
        app().Weekf[0].savecustno = savedcustno;
        app().Weekf[0].customer = cust;

        selection= (TextView) findViewById(R.id.selection);



		// The layout passed here is a platform one, but getView inflates R.layout.additem for
		// every row.
		m_adapter = new FunnyLookingAdapter2(context, android.R.layout.list_content, items);





		listView = (ListView) findViewById(R.id.list2);
		listView.setAdapter(m_adapter);
		listView.setFocusable(false);
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

				selection.setText(items.get(position).line);

				// Saved for onActivityResult, which picks the confirmed item by this index.
				savepos = position;


                short lnk = items.get(position).backlink;
                // Toggling rebuilds items as a new list, so contentChanged must point the adapter
                // at it or the old rows stay shown.
                if(got_type_info && items.get(position).item == 0) // Then type line
                {
					if(app().m_typesubtype.get(lnk).isOpen())
						app().m_typesubtype.get(lnk).setClosed();
					else
						app().m_typesubtype.get(lnk).setOpen();




					make_item_list_for_types();

					m_adapter.contentChanged(items);
                    app().ensureVisible(listView,position);


                }
                else
                {



					// Any other row asks for confirmation; Additem_YesNo's result comes back to
					// onActivityResult under request code 1.
					final Intent i = new Intent(context, Additem_YesNo.class);
					if (mode == -1) {
						i.putExtra("Caption", "Add " + items.get(position).line + " ??");

                        // The price line appears only in mode -1, formatted to three decimals from
                        // the customer's special price for the item.
                        i.putExtra("Lin1", String.format("Price = " + "%.3f",
                            app().Weekf[0].customer.get_special_price(items.get(position).item)));

                    } else if (mode==4){
                        i.putExtra("Caption", "Find Who Gets " + items.get(position).line + " ??");
                    }
                    else
                        i.putExtra("Caption", "Change to " + items.get(position).line + " ??");

                    startActivityForResult(i, 1);
                }
			}
		});


    }

	@Override
	protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		int x,yy,i;
		int found;

		// Restores custno from savecustno before any change is applied.
		app().custno = app().Weekf[0].savecustno;

		// -1 is Activity.RESULT_OK, sent by the Yes button; any other result changes nothing and
		// leaves this screen open.
		if (resultCode == -1) {
			if(mode==1)
			{
				// Mode 1 renumbers the selected WeekView row to the chosen item and returns at
				// once.
				app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem(items.get(savepos).item);
				setResult(-1);
				finish();
			}
			else if(mode==2)
			{
				// Mode 2 only passes the confirmation back.
				setResult(-1);
				finish();
			}
			else if(mode==3)
			{

				day = app().GetYwd_date().day - 1;

				// Create New Item
				int newItem = app().Weekf[0].customer.week[WeekView.ft].getN_items() + 1;

				if(app().Weekf[0].customer.week[WeekView.ft].items[newItem] == null) app().Weekf[0].customer.week[WeekView.ft].items[newItem] = new t_items(app().Weekf[0]);
				app().Weekf[0].customer.week[WeekView.ft].items[newItem] = app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].clone(0);



				// The copy is written to the customer only when make_gap(0,18) returns a non-zero
				// offset.
				x = app().Weekf[0].make_gap(0,18);
				if(x != 0) {
					app().Weekf[0].customer.week[WeekView.ft].items[newItem].AddItem_toCust(WeekView.ft, x);
				}

				// Change Base Order to New Item n Adjust Quants
				// Change Current

				app().Weekf[0].customer.week[0].items[WeekView.Row].ChangeItem(items.get(savepos).item);
				// Both the base order (week 0) and the current week switch the row to the new
				// item.
				app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem(items.get(savepos).item);

				// Example: with GetYwd_date().day = 3, the renamed row has days 0 and 1 zeroed and
				// the copy has days 2 to 6 zeroed, so the days are split between old and new item.
				for (i = 0; i < (app().GetYwd_date().day - 1); ++i)
					app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].putQuant((short) 0, i);

				// The copy of the old item keeps only the days before today
				for(i=(app().GetYwd_date().day - 1);i<7;++i)
				{
					app().Weekf[0].customer.week[WeekView.ft].items[newItem].putQuant((short)0,i);
				}

				app().log_changes(false);

				app().Weekf[0].savecustno = 0;
				app().Weekf[0].Read_Data(app().custno);  // ReRead Customer

				setResult(-1);
				finish();


			}
			else if(mode==4)
			{
				// Mode 4 hands the item number to Cust_Who_Get and closes with RESULT_OK.
				Intent intent = new Intent(context, Cust_Who_Get.class);
				intent.putExtra("item",(int) items.get(savepos).item);
				startActivity(intent);


				setResult(-1);
				finish();
			}
			else if(weekIndex > -1  ) {

				found = 0;
				x = app().Weekf[0].customer.week[weekIndex].getN_items();

				// Only non-cash items reuse an existing line: each match gets quantity 1 on day if
				// it had none, and result 1 marks that reuse. Cash items skip this search and
				// always get a new line.
				if(!app().Weekf[0].stock[(items.get(savepos).item -1)].cashitem) {
					for (i = 0; i < x; ++i)
					{

						if(app().Weekf[0].customer.week[weekIndex].items[i].itemno == items.get(savepos).item)
						{
							if(app().Weekf[0].customer.week[weekIndex].items[i].cashItem == false)
							{
								if(app().Weekf[0].customer.week[weekIndex].items[i].quant[day] == 0)
									app().Weekf[0].customer.week[weekIndex].items[i].putQuant((short)1,day);
							}
							found=1;
							setResult(1);
						}
					}
				}
				if (found == 0) {



					// incN_items returns the new line count, so the new line is at index x - 1.
					x = app().Weekf[0].customer.incN_items(weekIndex);
					Log.d("*** Add Item ***  ", Integer.toString(cancel_no));

                    if(app().Weekf[0].customer.week[weekIndex].items[x - 1] == null)
                        app().Weekf[0].customer.week[weekIndex].items[x - 1] = new t_items(app().Weekf[0]);


					app().Weekf[0].customer.week[weekIndex].items[x - 1].itemno = items.get(savepos).item;





					if (app().Weekf[0].stock[(items.get(savepos).item -1)].cashitem) {

						// For a cash item both cash_day and quant[6] hold day, and change is a
						// one-bit day mask (day 2 gives 4). In the special-price scan, the last
						// matching c_special entry wins.
						app().Weekf[0].customer.week[weekIndex].items[x - 1].cashItem  = true;
						app().Weekf[0].customer.week[weekIndex].items[x - 1].cash_day  = (short) day;
						app().Weekf[0].customer.week[weekIndex].items[x - 1].quant[6] = (short) day;
						app().Weekf[0].customer.week[weekIndex].items[x - 1].change = (byte) (1 << day);
						app().Weekf[0].customer.week[weekIndex].items[x - 1].gotSpecialPrice = false;

						for(i=0;i< app().Weekf[0].customer.no_special;++i)
						{
							if(app().Weekf[0].customer.c_special[i].item ==  app().Weekf[0].customer.week[weekIndex].items[x - 1].itemno)
							{
								app().Weekf[0].customer.week[weekIndex].items[x - 1].gotSpecialPrice = true;
								app().Weekf[0].customer.week[weekIndex].items[x - 1].specialprice =  app().Weekf[0].customer.c_special[i].value;
							}
						}
					}
					else
					{
                        // A non-cash line gets quantity 1 and the same day bit only when a
                        // quantity was requested.
                        if(quanttoaddonday != 0) {
                            app().Weekf[0].customer.week[weekIndex].items[x - 1].quant[day] = 1;
                            app().Weekf[0].customer.week[weekIndex].items[x - 1].change = (byte) (1 << day);
                        }
					}

					// The new line is written and the customer re-read only when make_gap returns
					// non-zero; otherwise the result is 0.
					int gap = app().Weekf[0].make_gap(0,18);
					if (gap != 0) {

						app().Weekf[0].customer.week[weekIndex].items[x - 1].AddItem_toCust(weekIndex, gap);
						app().log_changes(false);
						app().Weekf[0].savecustno = 0;
						app().Weekf[0].Read_Data(app().custno);

						setResult(-1);

					} else setResult(0);
				}
				// This branch finishes whichever result was set.
				finish();
			}
			else
			{
				// Add the item to the order on return

				if (app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position] == null)
					app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position] = new t_orderonreturn();
				// The new order-on-return record always starts with quantity 1.
				app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].qty = 1;
				app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].item = items.get(savepos).item;


                app().Weekf[0].customer.n_order_on_return[cancel_no -1]++; // global # of oors

                try {
					// The first byte at the row's offset holds the record count times 3, each
					// record being 3 bytes: a 2-byte item and a 1-byte quantity.
					yy = app().Weekf[0].customer.n_order_on_return[cancel_no -1] *3;
					x = app().Weekf[0].customer.oor_offsettodata[cancel_no -1];
					app().fstream[0].seek(x);
                    app().fstream[0].writeByte(yy);

                    // Records start one byte after that count byte, so slot p lies at offset + 1 +
                    // 3p, which equals x - 2. Example: offset 100 and position 2 give x = 109,
                    // with the gap and record at 107.
                    x = x + ((position+1)*3);
                    app().Weekf[0].make_gap(x-2,3);

					app().fstream[0].seek(x-2);

					short item = items.get(savepos).item;
                    // The item number is written through ByteSwapper.swap, then a quantity byte of
                    // 1 matching qty above.
                    app().fstream[0].writeShort(ByteSwapper.swap(item));

					app().fstream[0].writeByte(1);
					app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)1);

                    setResult(-1);
                    finish();
                }
                catch(Exception e)
                {
                    // On any exception an error is shown and the result set to 0, but the screen
                    // is not finished.
                    front.BIG_ERROR("Error in Add Oor_toCust");
                    setResult(0);
                }
            }
		}
	}



	public void  onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		selection.setText(items.get(position).line);
	}





	@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// The grant is stored under requestCode as an index; empty results count as denied.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted

				app().permission_granted[requestCode] = true;

			} else {
				app().permission_granted[requestCode] = false;
			}
		}
	/**
	 * Draws each AddItemDisplay as one text row, reading from its own item list, which
	 * contentChanged replaces.
	 */
	static class FunnyLookingAdapter2 extends ArrayAdapter<AddItemDisplay> {

		private Context ctxt;


		public ArrayList<AddItemDisplay> item;
		public LayoutInflater mInflater;



		private FunnyLookingAdapter2(Context ctx, int line,
									 ArrayList<AddItemDisplay> item) {

			super(ctx, line, item );

			this.ctxt = ctx;
			this.item=item;


			mInflater = LayoutInflater.from(ctxt);

			Log.d("Add Item ",String.format("Items Size = %s", Integer.toString(item.size())));
		}


		public void contentChanged (ArrayList<AddItemDisplay> item)
		{
			// Swaps in the rebuilt list and redraws; getCount and getView read this field.
			this.item=item;
			this.notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just list positions.
			return position;
		}



		public boolean isClickable(int arg0, int arg1) {

			return true;
		}


		public class ViewHolder {

			public TextView item1;


		}



		/**
		 * Reuses a recycled row when given one, finding its TextView through the ViewHolder stored
		 * as the row's tag instead of looking it up again.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {


			AddItemDisplay entry = item.get(position);
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {


				convertView = mInflater.inflate(R.layout.additem, parent,false);

				holder.item1 = (TextView)convertView.findViewById(R.id.additemxx);


				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}


			holder.item1.setText(entry.line);
			// The row's TextView carries the item number as its tag.
			holder.item1.setTag(entry.item);
			holder.item1.setTextColor(Color.BLACK);


			return convertView;
		}

	}

}
