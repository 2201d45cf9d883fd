/*
 * Shows one customer's orders as a grid with a label column and seven day columns, for the week
 * picked in a spinner: the standing order, this week, or one of three cancel or alternative weeks.
 * Order data is read from and written to the shared object returned by app(), in
 * Weekf[0].customer, and the static ft picks which entry of customer.week the grid, the tap
 * handlers and the result handler use, so ft must be set before redraw(). Taps open input
 * activities under request codes, and onActivityResult applies their results, rewrites
 * delivery-list lines and redraws. The static methods at the end turn cancel records into day
 * numbers relative to the file week and apply cancels and order-on-return items to a week.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity's own onItemSelected and onNothingSelected serve the grid, which redraw() registers
 * them on; the spinner has its own anonymous listener.
 */
public class WeekView extends AppCompatActivity implements
		Spinner.OnItemSelectedListener {

	/**
	 * Sunday-first day names; headers and captions rotate into them with c_round.start_day so the
	 * first day column matches the round's start day.
	 */
	String[] days = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult;
	 * CHANGE_QUANTITY is also the id of the single context-menu entry.
	 */
	private static final int CHANGE_QUANTITY = 1;
	private static final int CANCEL_DAY = 2;
	private static final int SET_PERIOD_CANCEL = 3;
	private static final int CHANGE_REAL_QUANTITY = 4;
	private static final int ADD_ITEM = 5;
	private static final int MODIFY_ITEM = 6;
	private static final int MAKE_PAYMENT = 7;

	/**
	 * Static because the static handler below resets it.
	 */
	static Spinner sp;
	ListView g1;

	private int custno;
	/**
	 * Spinner entries: index 0 standing order, 1 this week, 2 to 4 the three cancel lines, so an
	 * entry's position is the week index stored in ft. Static, so it outlives an instance and is
	 * cleared in onCreate.
	 */
	private static List<String> list = new ArrayList<String>();
	static ArrayAdapter<String> adapter1;
	Menu menu;
	Button AdditemB;
	Button so;
	Button th;
	Button CanDay;
	Button Minus;
	Button Plus;
	Button up;
	Button Down;
	Button alt1;
	Button alt2;
	Button alt3;
	TextView name1;
	TextView name2;
	public LinearLayout V;
	TextView selection;
	/**
	 * Index into customer.week for the week on screen: 0 standing order, 1 this week, 2 to 4 the
	 * alternative weeks, whose cancel data sits in c_cancel_Data[ft - 1]. Static so the static
	 * cancel helpers can read it.
	 */
	public static int ft = 1;
	/**
	 * Text of the last accepted spinner entry; with ft it tells a repeated pick of the same entry
	 * from a real change.
	 */
	static String last_spinner;
	/**
	 * Item row of the last tapped grid cell, read back in onActivityResult once the input activity
	 * returns.
	 */
	public static int Row;
	/**
	 * Column of the last tapped cell: 0 is the item label, 1 to 7 are days, so day index is Col -
	 * 1.
	 */
	public int Col;
	static GridView g2;
	/**
	 * Header column minus one, kept until the CANCEL_DAY confirmation returns and passed to
	 * cancel_day.
	 */
	private int savepos;
	Context context;
	boolean highlighted = false;

	Calendar Date = Calendar.getInstance();
	DecimalFormat threePlaces = new DecimalFormat("0.000");

	/**
	 * Runs on the next pass of the message queue, after the current spinner callback has returned,
	 * and puts the spinner back on entry ft with its label; used when a reserved entry is picked
	 * or a label has changed.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				sp.setAdapter(adapter1);
				last_spinner = list.get(ft);
				sp.setSelection(ft);
			}
		}
	};

	/**
	 * Every use of shared state in this class goes through this call, including from the static
	 * methods.
	 */
	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	/**
	 * Order matters: saved state is restored and the permission checked before the customer is
	 * loaded, and views are built only after customer data is in place because the adapters read
	 * it straight away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			RestoreInstanceState(savedInstanceState);
		}

		getIntent();

		if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
			finish();
		}

		// Reload only when the cached customer number differs; the customer object is replaced
		// first so Read_Data fills a new one.
		if (app().Weekf[0].savecustno != app().custno) {
			app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);

			app().Weekf[0].Read_Data(app().custno);
		}

		context = getApplicationContext();
		setContentView(R.layout.weekview);

		selection = (TextView) findViewById(R.id.selection);

		g2 = (GridView) findViewById(R.id.grid2);
		g2.setStackFromBottom(false);// so it starts from the top
		GridView title2 = (GridView) findViewById(R.id.title2);

		// Mode 1 draws the eight header cells.
		title2.setAdapter(new FunnyLookingAdapter(context, 1));
		title2.setFocusable(true);
		title2.setFocusableInTouchMode(true);
		title2.setClickable(true);

		// The list is static, so entries from an earlier instance are dropped before rebuilding.
		list.clear();

		list.add("Standing Order");
		list.add("This Week");
		// check_can turns a cancel line starting with "NO" into "Reserved for Cancel", which the
		// spinner listener refuses to select.
		list.add(check_can(Calendar_utils.Cancel_Line(1)));
		list.add(check_can(Calendar_utils.Cancel_Line(2)));
		list.add(check_can(Calendar_utils.Cancel_Line(3)));

		adapter1 = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, list);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Empty so the first selection of entry 1 is not treated as a repeat and goes through the
		// full week set-up.
		last_spinner = "";

		sp = (Spinner) findViewById(R.id.Spinner01);
		sp.setAdapter(adapter1);
		ft = 1;
		sp.setSelection(ft);
		// Spinner changed, In Week/Standing Order etc. changes

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A reserved entry is refused; a repeat is ignored; otherwise ft follows the position,
			// an empty standing order forces ft back to 0, week 1 is seeded from the standing
			// order, and an alternative week without a set cancel gets one allocated.
			@Override
			public synchronized void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// When reserved selected reset
				if ((list.get(position) != null)
						&& ((list.get(position)).startsWith("Reserved"))) {
					// Posted instead of calling setSelection here, so the reset happens after this
					// callback finishes.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "Redraw Spinner";
					handler.sendMessage(msg);
				} else {
					// Same position and unchanged label means nothing to reload.
					if ((ft == position)
							&& (last_spinner.contentEquals(list
									.get(ft)))) {
						// Same entry selected again - nothing to change
						last_spinner = list.get(ft);
					} else {
						ft = position;

						last_spinner = list.get(ft);

						// Without a standing order no other week can be built, so the user is sent
						// to entry 0 with a toast and a vibration.
						if (app().Weekf[0].customer.week[0] == null
								|| (app().Weekf[0].customer.week[0]
										.getN_items() == 0)) {
							// no standing order for first week -- create an
							// empty standing order
							app().Weekf[0].customer.week[0] = new t_week_data(
									app().Weekf[0]);

							Toast.makeText(context, "Enter Standing Order", Toast.LENGTH_LONG)
									.show();
							((Vibrator) context.getSystemService("vibrator"))
									.vibrate(500);
							ft = 0;

							sp.setAdapter(adapter1);
							sp.setSelection(ft);

							redraw();
						} else {
							if (app().Weekf[0].customer.week[ft] == null) {
								app().Weekf[0].customer.week[ft] = new t_week_data(
										app().Weekf[0]);
							}

							// An empty week 1 is filled with copies of the standing-order items
							// made by clone(0), and the customer is written back with
							// replace_customer.
							if (ft == 1) {
								// Make sure week one - if it's empty, copy the
								// standing order
								if (app().Weekf[0].customer.week[ft]
										.getN_items() == 0) {
									// Make a new one
									for (int i = 0; i < app().Weekf[0].customer.week[0]
											.getN_items(); i++) {
										if (app().Weekf[0].customer.week[1].items[i] == null) {
											app().Weekf[0].customer.week[1].items[i] = new t_items(
													app().Weekf[0]);
										}
										app().Weekf[0].customer.week[1].items[i] = app().Weekf[0].customer.week[0].items[i]
												.clone(0);
									}
									app().Weekf[0].customer.week[1]
											.setN_items(app().Weekf[0].customer.week[0]
													.getN_items());
									app().Weekf[0].replace_customer();
								}
							}

							// Need to get cancel info and alt orders if it's
							// not set for any week - remember zeroth is std
							// order so the correct week data is minus one
							if (ft > 1) {
								// Alternative weeks need set-up when their week is empty or the
								// matching cancel slot ft - 1 is missing or not set; for example
								// ft 3 uses c_cancel_Data[2].
								if ((app().Weekf[0].customer.week[ft]
										.getN_items() == 0)
										|| (app().Weekf[0].customer.c_cancel_Data[ft - 1] == null)
										|| (!app().Weekf[0].customer.c_cancel_Data[ft - 1].cancel_set)) {
									// Find next alt week

									int altno = 1;

									// altno starts at 1 and is raised each time a slot holds the
									// current value, and the scan then starts again. For example,
									// slots holding 2 and 1 give 3.
									for (int i = 1; i <= 3; i++) {
										if (app().Weekf[0].customer.c_cancel_Data[i] != null) {
											if (app().Weekf[0].customer.c_cancel_Data[i].altwkno == altno) {
												altno++;
												// Set to 0 so the loop increment restarts the scan
												// at slot 1 with the raised altno.
												i = 0;
											}
										}
									}

									if (app().Weekf[0].customer.c_cancel_Data[ft - 1] == null) {
										app().Weekf[0].customer.c_cancel_Data[ft - 1] = new t_cancel_Data(
												app().Weekf[0], 0);
									}

									// A slot that is already set keeps its alternative number;
									// only an unset one is claimed, recorded as cancel_no and
									// given the new altno.
									if (!app().Weekf[0].customer.c_cancel_Data[ft - 1].cancel_set) {
										// Allocate new cancel of next alt week
										// number if nothing set
										app().Weekf[0].customer.cancel_no = ft - 1;
										app().Weekf[0].customer.c_cancel_Data[ft - 1].cancel_set = true;
										app().Weekf[0].customer.c_cancel_Data[ft - 1].altwkno = (byte) altno;

										if (app().Weekf[0].customer.c_cancel_Data[ft - 1].date[0] == null) {
											app().Weekf[0].customer.c_cancel_Data[ft - 1].date[0] = new t_day_week_year();
										}

										if (app().Weekf[0].customer.c_cancel_Data[ft - 1].date[1] == null) {
											app().Weekf[0].customer.c_cancel_Data[ft - 1].date[1] = new t_day_week_year();
										}

										app().Weekf[0].customer.c_cancel_Data[ft - 1].date[1].year = 0;
										app().Weekf[0].customer.c_cancel_Data[ft - 1].index_to_data = 0;

										// make_alt_Order_data gets the week index and the new
										// alternative number; afterwards slot speccase is marked
										// changed and the customer is written back.
										int speccase = ft - 1;

										app().Weekf[0].customer
												.make_alt_Order_data(
														ft, altno);

										Log.d("*** Alt Order ***  ",
												Integer.toString(speccase));
										app().Weekf[0].customer
												.setCancelChanged(speccase);
										app().Weekf[0].replace_customer();
										redraw();
									} else {
										redraw();
									}
								}
								// The entry is relabelled from the current cancel data for slot ft
								// - 1, and the handler redraws the spinner so the new text shows.
								list.set(position, Calendar_utils
										.Cancel_Line(ft - 1));
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "Redraw Spinner";
								handler.sendMessage(msg);
							}
							redraw();
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

		// The menu is offered only while the standing order is shown; its one entry is handled by
		// onContextItemSelected.
		sp.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu,
					View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				if (ft == 0) {
					contextMenu.clear();
					contextMenu.setHeaderTitle("Option");

					contextMenu.add(0, CHANGE_QUANTITY, 0,
							"Copy SO to This Week");

				}
			}
		}

		);

		Row = 0;

		// DAY_OF_WEEK gives 1 for Sunday to 7 for Saturday, so index is 0 to 6; for example
		// Wednesday gives 3, and with start_day 2 Col becomes 5.
		int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		Col = (index + app().Weekf[0].c_round.start_day) % 7;

		title2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Cancel all items on the clicked day
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				if (position > 0) {
					savepos = position - 1;// first header column is the item column
					// Same rotation as the header adapter: with start_day 1, position 1 gives (1 +
					// 1 - 2) % 7 = 0, Sunday.
					int index = (position + app().Weekf[0].c_round.start_day - 2) % 7;
					Intent intent = new Intent(context, Additem_YesNo.class);

					intent.putExtra("Caption", "Cancel all Items on "
							+ days[index] + "?");
					startActivityForResult(intent, CANCEL_DAY);
				}
			}
		});

		g2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Change Quantity
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Grid rows are eight cells wide, so position 19 is Row 2, Col 3 (the third day).
				Row = position / 8;
				Col = position % 8;

				//Set Description of what we got
				String scal = "";
				// Cash items with a special price show it as a weight in kg; other items with a
				// special price are marked (SP); otherwise the plain price is shown.
				if (app().Weekf[0].customer.week[ft].items[Row].cashItem) {
					if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].specialprice)
								+ "kg";
					} else {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].price);
					}
				} else {
					if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].specialprice)
								+ "(SP)";
					} else {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].price);
					}
				}

				// Item numbers are 1-based into stock, so stock[itemno - 1]; the cycle item is
				// labelled separately and an empty stock slot shows "Bad Item".
				if (app().Weekf[0].customer.week[ft].items[Row].itemno == constants.cycle_item()) {
					selection.setText("Cycl");
				} else if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1] == null) {
					selection.setText("Bad Item");
				} else {
					selection
							.setText(Integer
									.toString(app().Weekf[0].customer.week[ft].items[Row].itemno)
									+ " - "
									+ app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].itm
									+ "  " + scal);
				}
				// A tap on the label column only shows the description.
				if (Col < 1)
					return;

				int index = (Col + app().Weekf[0].c_round.start_day - 2) % 7;

				// A cash item tapped on a day other than its cash_day moves the cash day there,
				// moving the changed flag with it, and redraws without opening an input.
				if (app().Weekf[0].customer.week[ft].items[Row].cashItem
						&& (app().Weekf[0].customer.week[ft].items[Row].cash_day != (Col - 1))) {
					app().Weekf[0].customer.week[ft].items[Row]
							.resetchanged(app().Weekf[0].customer.week[ft].items[Row].cash_day);
					app().Weekf[0].customer.week[ft].items[Row]
							.setchanged(Col - 1);
					app().Weekf[0].customer.week[ft].items[Row].cash_day = (short) (Col - 1);
					app().Weekf[0].customer.week[ft].items[Row]
							.putQuant((short) (Col - 1), 6);
					app().Weekf[0].customer.week[ft].items[Row]
							.resetchanged(6);
					redraw();
					return;
				}

				// Keys read by the input activities; itemno carries the row index, not the stock
				// item number.
				Bundle bundle = new Bundle();
				bundle.putInt("custno", app().custno);
				bundle.putInt("ft", ft);
				bundle.putInt("itemno", Row);
				bundle.putInt("day", Col - 1);
				bundle.putInt("DayName", index);

				// Cash items go to Real_Input, whose value comes back through app().dialog_Value
				// in the CHANGE_REAL_QUANTITY case; other items go to Value_Input_Activity, and
				// the CHANGE_QUANTITY case only redraws.
				if (app().Weekf[0].customer.week[ft].items[Row].cashItem) {
					Intent intent = new Intent(context, Real_Input.class);
					intent.putExtras(bundle);
					if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
						intent.setAction("Weight kg");
					} else {
						intent.setAction("Cash Value");
					}
					intent.setType("Value_Input");

					startActivityForResult(intent, CHANGE_REAL_QUANTITY);
				} else {
					Intent intent = new Intent(context, Value_Input_Activity.class);
					intent.putExtras(bundle);
					intent.setAction("Get Value");
					intent.setType("Value_Input");
					startActivityForResult(intent, CHANGE_QUANTITY);
				}
			}
		});

		g2.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Shows the same description as a short tap, without the (SP) mark; only a long
				// press on the label column opens Change_Item.
				Row = position / 8;
				Col = position % 8;

				String scal = "";

				if (app().Weekf[0].customer.week[ft].items[Row].cashItem) {
					if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].specialprice)
								+ "kg";
					} else {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].price);
					}
				} else {
					if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].specialprice);
					} else {
						scal = String
								.format("%7.3f",
										app().Weekf[0].customer.week[ft].items[Row].price);
					}
				}

				if (app().Weekf[0].customer.week[ft].items[Row].itemno == constants.cycle_item()) {
					selection.setText("Cycl");
				} else if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1] == null) {
					selection.setText("Bad Item");
				} else {
					selection
							.setText(Integer
									.toString(app().Weekf[0].customer.week[ft].items[Row].itemno)
									+ " "
									+ app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].itm
									+ "  " + scal);
				}

				if (Col != 0)
					return true;
				else {
					Intent intent = new Intent(context, Change_Item.class);
					startActivityForResult(intent, MODIFY_ITEM);
				}

				return true;
			}
		});

		up = (Button) findViewById(R.id.up);

		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Steps to the previous customer, reading data into a new customer object each
				// try.
				app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);

				int from = app().custno;
				app().custno--;
				// Steps back past customers that fail to load. Before the first customer it stays
				// on the one shown.
				while ((app().custno >= app().Weekf[0].Cust_Min()) && !app().Weekf[0].Read_Data(app().custno)) {
					app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
					app().custno--;
				}
				// Ran past Cust_Min, so the starting customer is read back in and the view is left
				// alone.
				if (app().custno < app().Weekf[0].Cust_Min()) {
					app().custno = from;
					app().Weekf[0].Read_Data(from);
					return;
				}
				// lasttouched moves back with the customer and keeps moving while good_item()
				// holds, stopping on the first earlier order for which it is false.
				app().lasttouched--;

				while (true) {
					if (app().m_orders.get(app().lasttouched).good_item()) {
						app().lasttouched--;
					} else
						break;
				}

				// Each new customer opens on this week.
				ft = 1;
				sp.setAdapter(adapter1);
				sp.setSelection(ft);

				redraw();
				// Keeps the delivery list's selection in step with the customer now shown.
				app().selected_position = app().get_lasttouched();
			}
		});

		Down = (Button) findViewById(R.id.Down);

		Down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the up button, stepping forward and bounded by Cust_Max.
				app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);

				int from = app().custno;
				app().custno++;
				// Steps forward past customers that fail to load. Past the last customer it stays
				// on the one shown.
				while ((app().custno <= app().Weekf[0].Cust_Max()) && !app().Weekf[0].Read_Data(app().custno)) {
					app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
					app().custno++;
				}
				if (app().custno > app().Weekf[0].Cust_Max()) {
					app().custno = from;
					app().Weekf[0].Read_Data(from);
					return;
				}
				// Moves forward past orders for which good_item() holds, like the up button in
				// reverse.
				app().lasttouched++;
				while (true) {
					if (app().m_orders.get(app().lasttouched).good_item()) {
						app().lasttouched++;
					} else
						break;
				}

				ft = 1;
				sp.setAdapter(adapter1);
				sp.setSelection(ft);

				redraw();
				app().selected_position = app().get_lasttouched();
			}
		});

		AdditemB = (Button) findViewById(R.id.Additem);

		AdditemB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new item goes into the week on screen, passed as ft, with a starting
				// quantity of 0.
				Intent intent = new Intent(context, Additem.class);

				intent.putExtra("ft", ft);
				intent.putExtra("Quant to add", 0);

				startActivityForResult(intent, ADD_ITEM);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the Help entry handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "Help");
		return true;
	}

	@Override
	public synchronized boolean onContextItemSelected(MenuItem item) {
		item.getItemId();

		/*
		 * for this weeks orders, add all required items from the StO (but don't
		 * overwrite items the customer has added)
		 */
		if (app().Weekf[0].customer.week[1] == null) { // first time in.
			/* copy StO to This Week */
			app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
			for (int i = 0; i < app().Weekf[0].customer.week[0].getN_items(); i++) {
				if (app().Weekf[0].customer.week[1].items[i] == null) {
					app().Weekf[0].customer.week[1].items[i] = new t_items(
							app().Weekf[0]);
				}
				app().Weekf[0].customer.week[1].items[i] = app().Weekf[0].customer.week[0].items[i]
						.clone(0);
			}
			app().Weekf[0].customer.week[1].setN_items(app().Weekf[0].customer.week[0].getN_items());
		} else {
			for (int i = 0; i < app().Weekf[0].customer.week[0].getN_items(); i++) {
				if (app().Weekf[0].customer.week[0].items[i].change == -1) {
					boolean foundit = false;
					for (int j = 0; j < app().Weekf[0].customer.week[1]
							.getN_items(); j++) {
						if (app().Weekf[0].customer.week[1].items[j].itemno == app().Weekf[0].customer.week[0].items[i].itemno)
							foundit = true;
					}

					if (!foundit) {
						// incN_items returns the new count, so a week 1 of 3 items gives 4 and the
						// copy goes to slot 3.
						int inew = app().Weekf[0].customer
								.incN_items(1);
						if (app().Weekf[0].customer.week[1].items[inew - 1] == null) {
							app().Weekf[0].customer.week[1].items[inew - 1] = new t_items(
									app().Weekf[0]);
						}
						app().Weekf[0].customer.week[1].items[inew - 1] = app().Weekf[0].customer.week[0].items[i]
								.clone(0);
					}
				}
			}
		}

		// Written back, then the view switches to this week so the copy is visible.
		app().Weekf[0].replace_customer();
		ft = 1;
		redraw();
		sp.setAdapter(adapter1);
		sp.setSelection(ft);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			// Help is a bundled HTML page shown without printing.
			Intent intent = new Intent(this, HelloWebView.class);
			intent.putExtra("URL", "file:///android_asset/Milk_WeekView_Help.html");
			intent.putExtra("Print", false);

			startActivity(intent);
			break;
		}
		return true;

	}

	@Override
	public boolean isFinishing() {
		// Sets RESULT_OK each time the finishing state is queried, so the caller sees OK when this
		// screen closes.
		setResult(RESULT_OK);
		return super.isFinishing();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and D-pad left both close with RESULT_OK; false is returned after the key has gone
		// to the superclass.
		super.onKeyDown(keyCode, event);
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
				|| (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT)) {
			setResult(RESULT_OK);
			finish();
		}
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After something gets dialoged about
		// If Standing order - flag it as changed

		if (ft == 0) {
			app().Weekf[0].customer.d_flags.setStandingOrderChanged();
		}

		switch (requestCode) {
		case CHANGE_REAL_QUANTITY:

			if (resultCode == RESULT_OK) {
				// The value entered is stored both as the real quantity and as the item's price,
				// and the cash day is flagged changed.
				app().Weekf[0].customer.week[ft].items[Row]
						.putReal(app().dialog_Value);

				app().Weekf[0].customer.week[ft].items[Row].price = app().dialog_Value;

				app().Weekf[0].customer.week[ft].items[Row]
						.setchanged(app().Weekf[0].customer.week[ft].items[Row].cash_day);
				if (app().from_delivery_list && (ft == 1)) {
					// Updates this customer's delivery-list lines starting at lasttouched. The
					// scan stops at the first order with another Custno or at the list's end, so a
					// customer's orders must be contiguous.
					for (int i = app().lasttouched; (i < app().m_orders.size()) && (app().m_orders.get(i).Custno == app().custno); i++) {
						// Only lines for the edited row are rebuilt: line[0] is the item's
						// delivery text for day Col - 1 and line[1] its colour.
						if (app().m_orders.get(i).itemno == Row) {
							Order ordi = app().m_orders.get(i);
							ordi.line[0] = app().Weekf[0].customer.week[1].items[ordi.itemno]
									.delivery_line(Col - 1, app().Weekf[0].stock);
							ordi.line[1] = app().delivery_line_colour(
									ordi.itemno, Col - 1);
							app().m_orders.set(i, ordi);
						}
					}
				}
				redraw();
			}
			break;

		case CHANGE_QUANTITY:

			if (resultCode == RESULT_OK) {
				redraw();
			}
			break;

		case ADD_ITEM:

			if (resultCode == RESULT_OK) {
				redraw();
			}
			break;

		case MODIFY_ITEM:

			if (resultCode == RESULT_OK) {
				redraw();
			}
			break;

		case CANCEL_DAY:

			if (resultCode == RESULT_OK) {

				// savepos is the day index from the header tap that asked for the confirmation.
				app().Weekf[0].customer.week[ft].cancel_day(
						ft, savepos);
				if (app().from_delivery_list) {
					// Starts at lasttouched, passes over rows that are not items, and rewrites the
					// lines for today's day only.
					for (int i = app().lasttouched; i < app().m_orders.size() && app().m_orders
							.get(i).Custno == app().custno; i++) {
						Order ordi = app().m_orders.get(i);
						if (!ordi.good_item()) continue;
						// The day index is today's day from GetYwd_date() minus one, not the
						// cancelled column.
						ordi.line[0] = app().Weekf[0].customer.week[1].items[ordi.itemno]
								.delivery_line(app().GetYwd_date().day - 1,
										app().Weekf[0].stock);
						ordi.line[1] = app().delivery_line_colour(
								ordi.itemno, app().GetYwd_date().day - 1);
						app().m_orders.set(i, ordi);
					}
				}
				redraw();
			}
			break;
		}
	}

	/**
	 * Only the first two characters are checked; a line shorter than two characters makes
	 * substring throw.
	 */
	public String check_can(String line) {
		String stub = line.substring(0, 2);

		if (stub.equals("NO"))
			return "Reserved for Cancel";
		return line;
	}

	/**
	 * A new mode-3 adapter is set on every call, so getCount and getView read the customer and ft
	 * afresh.
	 */
	public void redraw() {
		super.setTitle(" " + app().Weekf[0].customer.getnicename());

		selection.invalidate();

		g2.setAdapter(new FunnyLookingAdapter(context, 3));
		g2.setFocusable(true);
		g2.setFocusableInTouchMode(true);
		g2.setClickable(true);
		// The grid's selection events go to this activity; onNothingSelected clears the
		// description text.
		g2.setOnItemSelectedListener(this);

		g2.invalidate();
		g2.forceLayout();
	}

	// ============================================
	// Grid Adapter
	// ============================================
	private class FunnyLookingAdapter extends BaseAdapter {
		private Context ctxt;
		/**
		 * Mode 1 draws the header row, 2 item labels only, 3 the full grid with labels in column
		 * 0; this class creates only modes 1 and 3.
		 */
		int swit;

		FunnyLookingAdapter(Context context, int swit) { // sw are 1, 2 or 3 for
															// column headers,
															// left and grid
			super();
			ctxt = context;

			this.swit = swit;
		}

		// Put text on the grid
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so each branch sets text, gravity and colour again.
			if (convertView == null) {
				convertView = new TextView(ctxt);
			}

			TextView localTextView = (TextView) convertView;
			localTextView.setTextSize(18);
			localTextView.setPadding(0, 0, 0, 0);
			// 30 density-independent pixels; at 320 dpi this is 30 * 320 / 160 = 60 pixels,
			// multiplied before dividing so nothing is lost to integer division.
			localTextView.setHeight(30 * app().densityDpi / DisplayMetrics.DENSITY_DEFAULT);

			if (swit == 1) // headings
			{
				int st = app().Weekf[0].c_round.start_day;
				if (position == 0) {
					localTextView.setText("Item");
				} else {
					// Only one wrap is made, so position + start_day - 2 must stay below 14. With
					// position at most 7, start_day must be below 9.
					int i = ((position + st - 2));
					if (i > 6)
						i -= 7;
					localTextView.setText(days[i]);
				}
				// Center headers
				localTextView.setGravity(Gravity.CENTER);
				localTextView.setTextColor(Color.BLACK);

				/* background */
				convertView.setBackgroundColor(context.getResources().getColor(R.color.cornflowerbluebg));

			}
			// Set description left
			else if (swit == 2) {
				// In mode 2 the position is the item row itself.
				if (app().Weekf[0].customer.week[ft].items[position].itemno == constants
						.cycle_item()) {
					localTextView.setText("Cycl");
				} else if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[position].itemno - 1] == null) {
					localTextView.setText("BAD!");
				} else {
					localTextView
							.setText(app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[position].itemno - 1].mnem);
				}

				localTextView.setGravity(Gravity.RIGHT);
				localTextView.setPadding(0, 0, 5, 0);

				localTextView.setTextColor(Color.BLACK);
			} else if (swit == 3) // Put quantities on grid
			{
				// In mode 3 each row holds eight cells, so y is the item row and x the column, 0
				// being the label.
				int y = position / 8;
				int x = position % 8;

				if (x == 0) {
					// A negative item number hides the cell instead of drawing it.
					if (app().Weekf[0].customer.week[ft].items[y].itemno < 0) {
						// invalid
						convertView.setVisibility(View.GONE);
					} else {
						if (app().Weekf[0].customer.week[ft].items[y].itemno == constants
								.cycle_item()) {
							localTextView.setText("Cycl");
						} else if (app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[y].itemno - 1] == null) {
							localTextView.setText("BAD!");
						} else {
							localTextView
									.setText(app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[y].itemno - 1].mnem);
						}
						// Right justify items
						localTextView.setGravity(Gravity.RIGHT);
						localTextView.setPadding(0, 0, 2, 0);
						localTextView.setTextColor(Color.BLACK);
					}
					/* background */
					convertView.setBackgroundColor(context.getResources().getColor(R.color.cornflowerblue));
				} else {
					if (app().Weekf[0].customer.week[ft].items[y].itemno < 0) {
						// invalid
						convertView.setVisibility(View.GONE);
					} else {
						// display(x - 1) gives the text for day index x - 1.
						localTextView.setText(app().Weekf[0].customer.week[ft].items[y].display(x - 1));
						// Center grid cells
						localTextView.setGravity(Gravity.CENTER);
						localTextView.setPadding(0, 0, 0, 0);

						localTextView.setTextColor(Color.BLACK);

						/* background */

						if (app().Weekf[0].customer.week[0] == null) {
							app().Weekf[0].customer.week[0] = new t_week_data(
									app().Weekf[0]);
						}

						// Base colour marks the week type: this week light blue, standing order
						// white, alternative weeks yellow.
						if (ft == 1) {
							convertView.setBackgroundColor(context.getResources().getColor(R.color.cornflowerbluebg));

						} else if (ft == 0) {
							convertView.setBackgroundColor(context.getResources().getColor(R.color.white));

						} else if (ft > 1) {
							convertView.setBackgroundColor(context.getResources().getColor(R.color.yellow));
						}

						// Do Differences after other styles

						if (app().Weekf[0].customer.week[ft].items[y].changed(x - 1)) {
							convertView.setBackgroundColor(context.getResources().getColor(R.color.green));

						} else// Look in standing order
						if (((y < app().Weekf[0].customer.week[0].getN_items()) && (app().Weekf[0].customer.week[0].items[y].quant[x - 1] != app().Weekf[0].customer.week[ft].items[y].quant[x - 1]))
								|| (y >= app().Weekf[0].customer.week[0]
								.getN_items())) {
							convertView.setBackgroundColor(context.getResources().getColor(R.color.pink));
						}
					}
				}
			}

			return convertView;
		}

		public void contentChanged() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reloads the customer when custno has moved, as after the up and down buttons, and
			// makes an empty week for ft if none exists, so getView can assume both.
			int num = 0;

			if (app().Weekf[0].savecustno != app().custno) {
				app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);

				app().Weekf[0].Read_Data(app().custno);
			}

			if (app().Weekf[0].customer.week[ft] == null) {
				app().Weekf[0].customer.week[ft] = new t_week_data(
						app().Weekf[0]);
			}

			if (swit == 1)// days
			{
				num = 8;
			} else if (swit == 2)// items
			{
				// Mode 1 has 8 header cells, mode 2 one cell per item, mode 3 eight cells per
				// item.
				num = app().Weekf[0].customer.week[ft].getN_items();
			} else if (swit == 3)// quantities (w/headers & labels)
			{
				num = app().Weekf[0].customer.week[ft].getN_items() * 8;
			}

			return num;
		}

		@Override
		public Object getItem(int position) {
			// Click handlers work from positions only, so items and ids are not provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("xxxWeekView", "Save");
		// State goes to the shared object through writeBundle rather than into outState.
		app().writeBundle(this);
	}

	public void RestoreInstanceState(Bundle bundle) {
		Log.d("xxxWeekView", "Restore");
		// Data is read back only when the shared object has lost its order list.
		if (app().m_orders == null) {
			app().readBundle(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("xxxWeekView", "Save");
		// Written on every pause as well, so data survives if the process is ended while in the
		// background.
		app().writeBundle(this);
	}

	/**
	 * Fills app().cancel_days[0..2] with start and end day numbers for cancel slots 1 to 3,
	 * counted from day 1 of the file week, and returns true when the ranges clash. It reads only
	 * the current customer and leaves ft alone.
	 */
	public static boolean get_rel_cancel_day_numbers() {
		// Make array of first day to last day

		for (int i = 0; i < 3; i++) {
			for (int q = 1; q < 2; q++) {
				// Only column 1, the end day, of each row is reset here.
				app().cancel_days[i][q] = 0;
			}
		}
		int fweek = app().filewk;
		int ffyear = app().fileyr + 0x7d0; // day_number uses 4 digits
		// Day number of day 1 of the file week; a cancel date equal to it becomes relative day 1.
		long bf = Calendar_utils.day_number_by_week(1,
				fweek, ffyear);

		for (int i = 1; i < 4; i++) {
			if (app().Weekf[0].customer.c_cancel_Data[i] != null) {

				if (app().Weekf[0].customer.c_cancel_Data[i].altwkno != 0) {
					// An alternative week covers a whole week: altwkno 1 gives days 8 to 14, the
					// second week from the file week.
					app().cancel_days[i - 1][0] = 7
							* (app().Weekf[0].customer.c_cancel_Data[i].altwkno)
							+ 1;
					app().cancel_days[i - 1][1] = 7
							* (app().Weekf[0].customer.c_cancel_Data[i].altwkno)
							+ 7;
				} else {
					if (app().Weekf[0].customer.c_cancel_Data[i].cancel_set) {

						for (int j = 0; j < 2; j++) {// Get day number

							// Each date is turned into a day number and made relative, so a date
							// six days after bf becomes day 7.
							int c = app().Weekf[0].customer.c_cancel_Data[i].date[j].day;
							int cw = app().Weekf[0].customer.c_cancel_Data[i].date[j].week;
							int cy = app().Weekf[0].customer.c_cancel_Data[i].date[j].year + 0x7d0;
							int cc = (int) Calendar_utils.day_number_by_week(
									c, cw, cy);

							app().cancel_days[i - 1][j] = (int) (cc
									- bf + 1);

						}
						// With order-on-return items the end is stretched one day for the clash
						// test below, covering the return day; it is undone after the test.
						if (app().Weekf[0].customer.n_order_on_return[i - 1] != 0) {
							(app().cancel_days[i - 1][1])++;
						}

						if (app().Weekf[0].customer.c_cancel_Data[i].utfn == 1)// Set it for ever
						{
							app().cancel_days[i - 1][1] = 150000;
						}
					}
				}
			}
		}

		// Set when the end day of a set cancel falls within the days of another set cancel.
		boolean err = false;

		for (int i = 1; i < 4; i++) {
			if (app().Weekf[0].customer.c_cancel_Data[i] != null) {
				if (app().Weekf[0].customer.c_cancel_Data[i].cancel_set) {
					for (int r = 1; r < 4; r++) {
						if (r != i) {
							if (app().Weekf[0].customer.c_cancel_Data[r] != null) {
								if (app().Weekf[0].customer.c_cancel_Data[r].cancel_set) {
									int first = app().cancel_days[i - 1][0];
									int otherLast = app().cancel_days[r - 1][1];
									int last = app().cancel_days[i - 1][1];
									// For example slot i covering days 5 to 10 while slot r ends
									// on day 8 sets err.
									if ((first <= otherLast) && (last >= otherLast)) {
										err = true;
									}
								}
							}
						}
					}
				}
			}
		}

		// Removes the day added for order-on-return items so callers see the real end day.
		for (int i = 1; i < 4; i++) {
			if (app().Weekf[0].customer.c_cancel_Data[i] != null) {
				if (app().Weekf[0].customer.c_cancel_Data[i].cancel_set) {
					if (app().Weekf[0].customer.n_order_on_return[i - 1] != 0) {
						(app().cancel_days[i - 1][1])--;
					}
				}
			}
		}

		return err;
	}

	/**
	 * altno is a cancel index 0 to 2 for slot altno + 1, and day is the index of the last
	 * cancelled day. Only days 0 to 5 qualify, because the return quantities go to day + 1, the
	 * day after the cancel, and index 6 is the last day column.
	 */
	public static void apply_order_on_return(int altno, int day) {
		Log.d("Apply Oor ", "Got here 1");
		// Cancel the day in this week, then load the order-on-return items
		if ((day >= 0) && (day < 6)) {
			if (app().Weekf[0].customer.n_order_on_return[altno] != 0 && app().Weekf[0].customer.c_cancel_Data[altno + 1].oor > 0) {
				app().Weekf[0].customer.week[1].cancel_day(1, day);
				for (int i = 0; i < app().Weekf[0].customer.n_order_on_return[altno]; i++) {
					boolean found = false;
					for (int j = 0; j < app().Weekf[0].customer.week[1]
							.getN_items(); j++) {
						// Every week-1 item with the same number gets the return quantity; only
						// when none matches and the quantity is non-zero is a new item appended.
						if (app().Weekf[0].customer.week[1].items[j].itemno == app().Weekf[0].customer.c_order_on_return[altno][i].item) {
							app().Weekf[0].customer.week[1].items[j].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[altno][i].qty;
							found = true;
						}
					}
					if (!found && (app().Weekf[0].customer.c_order_on_return[altno][i].qty != 0)) {

						app().Weekf[0].customer
								.incN_items(1);

						// The new item is the last slot after incN_items has raised the count.
						int inew = app().Weekf[0].customer.week[1]
								.getN_items() - 1;
						if (app().Weekf[0].customer.week[1].items[inew] == null) {
							app().Weekf[0].customer.week[1].items[inew] = new t_items(
									app().Weekf[0]);
						}
						app().Weekf[0].customer.week[1].items[inew].itemno = app().Weekf[0].customer.c_order_on_return[altno][i].item;
						app().Weekf[0].customer.week[1].items[inew].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[altno][i].qty;
						app().Weekf[0].customer.week[1].items[inew].valid_item = true;
					}
				}
				// The changed week is written back only when order-on-return items were applied.
				app().Weekf[0].replace_customer();
			}
		}
	}

	/**
	 * Same as apply_order_on_return, but cancels the day with cancel_day2 and leaves the file alone.
	 */
	public static void apply_order_on_return2(int altno, int day) {
		// Same as apply_order_on_return, but cancels the day with cancel_day2
		if ((day >= 0) && (day < 6)) {
			if (app().Weekf[0].customer.n_order_on_return[altno] != 0 && app().Weekf[0].customer.c_cancel_Data[altno + 1].oor > 0) {
				app().Weekf[0].customer.week[1].cancel_day2(1, day);
				for (int i = 0; i < app().Weekf[0].customer.n_order_on_return[altno]; i++) {
					boolean found = false;
					for (int j = 0; j < app().Weekf[0].customer.week[1]
							.getN_items(); j++) {
						if (app().Weekf[0].customer.week[1].items[j].itemno == app().Weekf[0].customer.c_order_on_return[altno][i].item) {
							app().Weekf[0].customer.week[1].items[j].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[altno][i].qty;
							found = true;
						}
					}
					if (!found && (app().Weekf[0].customer.c_order_on_return[altno][i].qty != 0)) {

						app().Weekf[0].customer
								.incN_items(1);

						int inew = app().Weekf[0].customer.week[1]
								.getN_items() - 1;
						if (app().Weekf[0].customer.week[1].items[inew] == null) {
							app().Weekf[0].customer.week[1].items[inew] = new t_items(
									app().Weekf[0]);
						}
						app().Weekf[0].customer.week[1].items[inew].itemno = app().Weekf[0].customer.c_order_on_return[altno][i].item;
						app().Weekf[0].customer.week[1].items[inew].quant[day + 1] = app().Weekf[0].customer.c_order_on_return[altno][i].qty;
						// Unlike apply_order_on_return, an appended item also takes its price from
						// get_special_price.
						app().Weekf[0].customer.week[1].items[inew].price = app().Weekf[0].customer.get_special_price(app().Weekf[0].customer.week[1].items[inew].itemno);
						app().Weekf[0].customer.week[1].items[inew].valid_item = true;
					}
				}
			}
		}
	}

	/**
	 * Applies date-based cancels (altwkno 0) to the week in ft, so ft must be set first. weekno
	 * shifts the relative days by 7 * weekno and they are clipped to 1..7: days 10 to 16 with
	 * weekno 1 become 3 to 9, clipped to 3 to 7, cancelling day indexes 2 to 6.
	 */
	public static void apply_simple_cancel(int weekno) {
		Log.d("Apply Cancel ", "Got here 1");
		get_rel_cancel_day_numbers();

		Log.d("Apply Cancel ", "Got here 2");

		for (int a = 1; a < 4; a++) {
			if (app().Weekf[0].customer.c_cancel_Data[a] != null) {
				if (app().Weekf[0].customer.c_cancel_Data[a].cancel_set) {
					if (app().Weekf[0].customer.c_cancel_Data[a].altwkno == 0) {
						int sf = app().cancel_days[a - 1][0]
								- (7 * weekno);
						int ss = app().cancel_days[a - 1][1]
								- (7 * weekno);
						if (sf < 1)
							sf = 1;
						if (7 < ss)
							ss = 7;
						if (sf <= ss) {
							for (int dp = sf; dp <= ss; dp++) {
								app().Weekf[0].customer.week[ft]
										.cancel_day(ft, dp - 1);
							}
						}
						// The 1-based end day becomes the index of the last cancelled day. A
						// cancel running to day 7 gives 6, and one that ended in an earlier week
						// gives a negative value; apply_order_on_return rejects both.
						ss--;
						apply_order_on_return(a - 1, ss);
					}
				}
			}
		}
	}

	/**
	 * Like apply_simple_cancel but for all set cancels including alternative weeks: each day in
	 * range is set to constants.cancelled() for every item, slots with altwkno 1 also get
	 * apply_altorder for that day, and nothing is written back.
	 */
	public static void apply_simple_cancel2(int weekno) {
		get_rel_cancel_day_numbers();

		for (int a = 1; a < 4; a++) {
			if (app().Weekf[0].customer.c_cancel_Data[a] != null) {
				if (app().Weekf[0].customer.c_cancel_Data[a].cancel_set) {
					int sf = app().cancel_days[a - 1][0]
							- (7 * weekno);
					int ss = app().cancel_days[a - 1][1]
							- (7 * weekno);
					if (sf < 1)
						sf = 1;
					if (7 < ss)
						ss = 7;
					if (sf <= ss) {
						for (int dp = sf; dp <= ss; dp++) {
							for (int i = 0; i < app().Weekf[0].customer.week[ft]
									.getN_items(); i++) {
								app().Weekf[0].customer.week[ft].items[i].quant[dp - 1] = constants
										.cancelled();
							}
							if (app().Weekf[0].customer.c_cancel_Data[a].altwkno == 1) {
								app().Weekf[0].customer.apply_altorder(a + 1, dp - 1);
							}
						}
					}
					ss--;
					apply_order_on_return2(a - 1, ss);
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View view, int v1, long v2) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
		// Clears the description when the grid loses its selection.
		selection.setText("");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {

		// The request code is used as the index into permission_granted, so callers must request
		// with codes inside that array; an empty result counts as denied.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			app().permission_granted[requestCode] = true;
		} else {
			app().permission_granted[requestCode] = false;
		}
	}


}
