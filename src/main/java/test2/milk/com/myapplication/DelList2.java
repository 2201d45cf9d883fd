/*
 * Builds and shows a day list from the week file held in GlobalData. In the delivery list this is
 * customer headers, item rows and run rows; when from_delivery_list is false it is a collect list
 * of payment rows. GetOrdersAsyncTask opens the file on the UI thread, walks the customers in the
 * background to make Order rows, and then installs RecyclerViewAdapter, which picks each row's
 * layout from Order.itemno. Taps, swipes, keys and menus load one customer into Weekf[0].customer
 * and start other screens. onActivityResult then rebuilds that customer's rows and saves the file.
 * Shared state is static or kept in app(), so a recreated activity can reuse the list.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity owns the list view and handles every request code. Most fields are static, so the
 * list, the adapter and the display options outlive a recreated activity. The static handler and
 * the static OpenFiles can reach them with no instance.
 */
public
class DelList2 extends AppCompatActivity
{
/**
 * Shortcut to the GlobalData singleton. Every method here reads and writes the open week file, the
 * current customer, the row list and the position last touched through it, so that state is shared
 * with the screens this activity starts.
 */
public static GlobalData app()
{
			return GlobalData.getInstance();
}
private static final String TAG = "DelList1";
/**
 * Request codes passed to startActivityForResult and switched on in onActivityResult.
 * CHANGE_QUANTITY is used for Value_Input_Activity, PayView and WeekView alike, so a result from
 * any of those three gets the same totals refresh and Move_to_Top.
 */
private static final int CHANGE_QUANTITY = 1;
private static final int SET_PERIOD_CANCEL = 3;
private static final int CHANGE_REAL_QUANTITY = 4;
private static final int GET_LOCATION = 5;
private static final int NEW_CUST = 6;
private static final int ADD_ITEM = 7;
private static final int SEARCH = 8;
private static final int CANCEL_DAY = 12;
/**
 * The display options are static so they outlive the activity. They are saved in
 * onSaveInstanceState and reset on a fresh start. The menu turns on at most one of
 * show_only_deliveries, displaychanges and show_only_delnoCan at a time, because choosing one
 * clears the other two.
 */
public static boolean displaynames, displaychanges, show_only_deliveries;
public static boolean show_only_delnoCan;
/**
 * Context of the most recently created activity. The static handler uses it for toasts, and the
 * adapter and the context menu use it to build Intents.
 */
static Context cx;
/**
 * Progress dialog shown while a GPS fix is sought. The static handler dismisses it once a fix
 * arrives or after 20 seconds without one.
 */
public static ProgressDialog pd;
/**
 * Determinate bar fed 0 to 100 by onProgressUpdate while the list is built, then hidden in
 * onPostExecute or when a cached list is reused.
 */
protected static ProgressBar pb;
RecyclerView lv = null;
/**
 * Submenus rebuilt each time a header's context menu is created. Their items report to
 * ViewHolder1.onMenuItemClick.
 */
protected static SubMenu fileMenu, fileMenu2, fileMenu3;
protected static SubMenu sub, loadMenu ;
/**
 * Zero-based day of the week, taken as GetYwd_date().day - 1. It indexes the quant arrays and
 * picks the delivery lines. It is set in OpenFiles and brought back from the saved bundle.
 */
public static int day;
/**
 * GPS worker started from the GET_LOCATION result or from context item 8. It reports through
 * handler, which sets its state to 0 when a fix arrives or the time runs out.
 */
static GpsThread gpsThread;
int max = 0;
/**
 * Static so onCreate can reuse its rows after a recreation. A new adapter bound to the new
 * activity is made from those rows, not the old object.
 */
public static RecyclerViewAdapter m_adapter;
public static Location nowloc;
Menu menu;
public int xpos = 0;
/**
 * The from_delivery_list mode that the cached list was built for. onCreate reuses m_adapter or
 * m_orders only when this equals the current mode.
 */
public static boolean OrderfromDelList;
/**
 * Set true once a header's context menu has been built.
 */
public static boolean contextVisible;
/**
 * Set true when a GetOrdersAsyncTask is made, and false when that task's onPostExecute finishes.
 */
private boolean KeepActivityAlive = true;
SwipeController swipeController = new SwipeController();
/**
 * Index of the item opened by get_new_value. The CHANGE_REAL_QUANTITY result writes the entered
 * value back to this item.
 */
public int itemno;
/**
 * Id of the last context menu item chosen. It is saved with the instance state and restored with
 * it.
 */
public static int menuId;
/**
 * Customer number reached by the background build. Each list pass reuses it as its loop counter.
 */
public static int nextcust;
/**
 * Background builder for this activity instance. onCreate makes a new one when none exists or the
 * old one was cancelled.
 */
public GetOrdersAsyncTask GetOrders = null;
Timer timer = new Timer();
TimerTask BackupTask;
/**
 * Set when the build turns a customer whose title starts with "*SKIP" into a directions row. It is
 * cleared at the start of each delivery-list build.
 */
public static boolean includes_directions;
/**
 * Message codes. The static handler below tests only for what == 1, which means a toast with the
 * text in obj. Any other code is read as a GPS report.
 */
public static final int MESSAGE_STATE_CHANGE 	= 1;
public static final int MESSAGE_READ 			= 2;
public static final int MESSAGE_WRITE 			= 3;
public static final int MESSAGE_DEVICE_NAME 	= 4;
public static final int MESSAGE_TOAST 			= 5;
public static final int WAIT_DIALOG				= 10000;
/**
 * Handler that the database error runnable below reposts itself on.
 */
private Handler handler1 = new Handler();
// Reports database errors every 1.5 seconds once posted
private Runnable runnable = new Runnable()
{
			// Reports through DBErrors, then schedules itself again on handler1. The loop runs
			// once posted and goes on until its callbacks are removed from handler1.
			@Override
			public
			void run()
			{
						app().DBErrors(DelList2.this);
						handler1.postDelayed(this, 1500);
			}
};
// Receives toasts and the results of the GPS thread
public static final Handler handler = new Handler()
{
			// A GPS report carries elapsedTime, acquired, latitude and longitude in its data
			// bundle. A report that has no fix yet and an elapsed time under 20000 ms changes
			// nothing, so the thread can keep sending reports.
			@Override
			public
			void handleMessage(Message msg)
			{
						if (msg.what == 1)
						{
									String text = msg.obj.toString();
									Toast.makeText(cx, text, Toast.LENGTH_LONG).show();
						} else
						{
									int elapsedTime = msg.getData().getInt("elapsedTime");
									boolean acquired = msg.getData().getBoolean("acquired");
									double latitude = msg.getData().getDouble("latitude");
									double longitude = msg.getData().getDouble("longitude");
									if (acquired)
									{
												// The fix is stored on whichever customer is loaded
												// in Weekf[0].customer when the message arrives.
												// That is normally the one whose context menu asked
												// for it. The file is saved at once.
												app().Weekf[0].customer.insert_location(latitude, longitude);
												app().Weekf[0].save_data1();
												// State 0 is written when a fix arrives and again
												// after the 20 second limit. The dialog is then
												// closed if it is still showing.
												gpsThread.setState(0);
												if (pd != null && pd.isShowing())
												{
															pd.dismiss();
												}
												Toast.makeText(cx, "Fixes: Latitude: " + latitude + " Longitude: " + longitude,
														Toast.LENGTH_LONG).show();
												Log.d("ACQUIRED", "position acquired");
									} else if (elapsedTime >= 20000)
									{
												gpsThread.setState(0);
												if (pd != null && pd.isShowing())
												{
															pd.dismiss();
												}
												Toast.makeText(cx, "Unable to get GPS fix", Toast.LENGTH_LONG).show();
									}
						}
			}
};

/**
 * Makes a new Weekfile, copies the week file from the Milk folder on the card into memory, and
 * then opens it from data_folder, in that order. Only when Openfile succeeds does it set fileopen,
 * size the delivered flags, set day and, for a non-null activity, set the title. Passing null, as
 * the adapter-reuse path in onCreate does, opens the file without touching any title.
 */
public
static void OpenFiles(Activity activity)
{
			// ---opens the file---
			app().Weekf[0] = new Weekfile(0);
			// The copy must come before Openfile, because Openfile reads the copy in data_folder
			// and not the file on the card.
			app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
			if (app().Weekf[0]
					.Openfile(	app().data_folder + app().week_filename))
			{
						app().fileopen = true;
						// One flag per customer number in the file's range: Cust_Min 1
						// and Cust_Max 250 give 250 flags. The flags are made when none
						// exist yet, and grown, keeping those set, when customers are added.
						int length = app().Weekf[0].Cust_Max() - app().Weekf[0]
											.Cust_Min() + 1;
						if (app().Del_Flag == null)
						{
									app().Del_Flag = new t_DelFlag(length);
						} else if (t_DelFlag.cust.length < length)
								t_DelFlag.cust = Arrays.copyOf(t_DelFlag.cust, length);
						// GetYwd_date().day counts from one and day counts from zero, so a date
						// day of 3 gives day 2.
						day = app().GetYwd_date()
								.day - 1;
						// With a null activity the title is left alone and the caller sets it. The
						// title names the delivery list or the collect list by from_delivery_list.
						if (activity != null)
								if (app().from_delivery_list)
										activity.setTitle("Del List for " + Calendar_utils
												.DelDate(false, -1));
								else
										activity.setTitle("Collect List on " + Calendar_utils
												.DelDate(false, -1));
			}
}
//***********************************************************************
static
String Get_runstart_text(int[] counts)
{
			String LineA = "";//displays products required for a run start day
			for (int count = 0; count < 500; count++)
			{
						if (counts[count] != 0)
						{
									LineA += "  " + Integer.toString(counts[count]) + "   " + app().Weekf[0].stock[count].itm
											+ "\r\n";
						}
			}
			return LineA;
}
// *************************************************************************
public static
boolean set_cancel_lines(Order item, int day)
{
			String text;
			boolean got_last_weeks_cancel = false;
			boolean thisweek_cancel;

			app().ReturnOnDay = 0;
			app().Returned_from_ThisWeekCancel = false;
			app().Returned_from_LastWeekCancel = app().Weekf[0].checkbit(
					app().Weekf[0].customer.g_flags.Configbits[1], 6);
			for (int cancel_at = 1; cancel_at < 4; cancel_at++)
			{
						if (app().Weekf[0].customer.c_cancel_Data[cancel_at] != null && app().Weekf[0].customer
								.c_cancel_Data[cancel_at].cancel_set)
						{
									thisweek_cancel = true;
									// A cancel counts as ended when it has no alternate week
									// number, its end date is in this file week, its end day is at
									// most day (the test is end day < day + 1) and utfn is 0. For
									// example, with day 2 an end day of 1 or 2 qualifies. It then
									// shows as a green RETURNED line, and ReturnOnDay becomes the
									// end day minus one.
									if (app().Weekf[0].customer.c_cancel_Data[cancel_at].altwkno == 0
											&& app().Weekf[0].customer.c_cancel_Data[cancel_at].date[1].week == app().get_filewk())
									{
												if (app().Weekf[0].customer.c_cancel_Data[cancel_at].date[1].day < day + 1)
												{
															if (app().Weekf[0].customer.c_cancel_Data[cancel_at].utfn == 0)
															{
																		thisweek_cancel = false;
																		app().Returned_from_ThisWeekCancel = true;
																		app().ReturnOnDay = app().Weekf[0].customer.c_cancel_Data[cancel_at].date[1].day
																				- 1;
																		item.line[cancel_at + 2] = "gRETURNED " + Calendar_utils
																				.Last_Cancel_Date(cancel_at);
															}
												}
									}
									// Otherwise the cancel is still in force and its own
									// Cancel_Line text is shown.
									if (thisweek_cancel)
									{
												text = Calendar_utils.Cancel_Line(cancel_at);//Set Cancel line
												// substring(7) drops the first seven characters,
												// that is "NO DEL" and the character after it.
												if (text.contains("NO DEL"))
														text = text.substring(7);// remove NO DEL
												// A changed cancel gets a "g" prefix, which
												// display() strips and shows in green. The customer
												// is also flagged in cust_changed.
												if (app().Weekf[0].customer.wasCancelChanged(cancel_at))
												{
															text = "g" + text;
															app().cust_changed[item.Custno] = true;
												}
												item.line[cancel_at + 2] = text;
									}
						}
						else if (!got_last_weeks_cancel && app().Returned_from_LastWeekCancel)
						{
									item.line[cancel_at + 2] = "gRETURNED from Last Weeks Cancel";
									got_last_weeks_cancel = true;
						}
			}// ends for 3 items
			return got_last_weeks_cancel;
}
// **************************************************************************
@Override
public
void onCreate(Bundle savedInstanceState)
{
			super.onCreate(savedInstanceState);
			// A recreated activity takes its display options from the bundle. A fresh start sets
			// the defaults: names shown and every filter off.
			if (savedInstanceState != null)
			{
						onRestoreInstanceState(savedInstanceState);
			} else
			{    // fresh start so reset the display options
						Log.d("DelList  onCreate", "savedInstanceState = NULL!!!");
						displaynames = true;
						show_only_deliveries = false;
						displaychanges = false;
						show_only_delnoCan = false;
			}
			// Set before any Intent or toast is built, because the adapter, the handler and the
			// background task use cx as their context.
			cx = this;
			getActionBar();
			// On a fresh start of the collect list the cached rows and adapter are dropped, so the
			// build starts over. StartofWeek1 comes from the Intent and later picks the payment
			// line wording.
			if (!app().from_delivery_list && savedInstanceState == null)
			{
						Intent i = getIntent();
						m_adapter = null;
						app().m_orders = null;
						app().StartofWeek1 = i.getBooleanExtra("StartofWeek", false);
			}
			setContentView(R.layout.activity_main);
			pb = findViewById(R.id.determinateBar);
			lv = this.findViewById(R.id.recyclerview1);

			lv.setLayoutManager(new LinearLayoutManager(this));
			lv.setVerticalScrollBarEnabled(true);
			// Long presses on list rows open the context menu that ViewHolder1 builds.
			registerForContextMenu(lv);
			// ****To enable swipe*****
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
			// Swipes are passed to SwipeController, which allows them on customer headers only.
			itemTouchHelper.attachToRecyclerView(lv);
			//Permission handling
			if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ))
			{
						// Without read permission the activity is told to finish.
						finish();
			}

			if (!app().from_delivery_list)
			{
						// In the collect list, rows built under other Flags are thrown away. The
						// current Flags are then recorded so the next check compares against them.
						if (!app().inputFlagSet.equals(app().Flags))
						{
									// Don't use old data
									m_adapter = null;
									app().m_orders = null;
									app().inputFlagSet = app().Flags;
						}
			}
			// OrderfromDelList records which kind of list m_adapter was built for. A cached
			// adapter's rows are reused only when it matches the current mode and still has rows;
			// the adapter is made again for this activity, as the old one belongs to the last.
			if (OrderfromDelList == app().from_delivery_list
					&& m_adapter != null
					&& app().m_orders != null
					&& app().m_orders.size() > 0)
			{
						m_adapter = new RecyclerViewAdapter(this, app().m_orders, getResources());
						lv.setAdapter(m_adapter);
						pb.setVisibility(View.GONE);
			} else if (OrderfromDelList == app().from_delivery_list
					&& m_adapter != null
					&& (m_adapter.orders != null && m_adapter.orders.size() != 0))
			{
						pb.setVisibility(View.GONE);
						app().m_orders = m_adapter.orders;
						m_adapter = new RecyclerViewAdapter(this, app().m_orders, getResources());
						lv.setAdapter(m_adapter);
						// reuse the adapter but make sure the file is open
						if (app().Weekf[0].stock == null)
						{
									OpenFiles(null);
									if (app().from_delivery_list)
											setTitle("Del List for " + Calendar_utils.DelDate(false, -1));
									else
											setTitle("Collect List on " + Calendar_utils.DelDate(false, -1));

									app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
						}
			}
			else if (savedInstanceState == null || OrderfromDelList == app().from_delivery_list)
			{
						Log.d("GetOrders ", " execute");
						if (GetOrders == null || GetOrders.isCancelled())
						{
									app().m_orders = null;
									GetOrders = new GetOrdersAsyncTask(cx);
									// Recording the mode here lets later recreations see that the
									// list being built belongs to this mode.
									OrderfromDelList = app().from_delivery_list;
						}
						GetOrders.execute();
			}
}

// *****************************************************************************
@Override
protected
void onResume()
{
			// The title is set again on each resume, so it shows the current DelDate and list kind
			// after returning from another screen.
			if (app().from_delivery_list)
					setTitle("Del List for " + Calendar_utils.DelDate(false, -1));
			else
					setTitle("Collect List on " + Calendar_utils.DelDate(false, -1));
			super.onResume();
}

// ******************************************************************************
@Override
public
void onSaveInstanceState(Bundle savedInstanceState)
{
			// Save UI state changes to the savedInstanceState.
			// This bundle will be passed to onCreate if the process is
			// killed and restarted.
			super.onSaveInstanceState(savedInstanceState);
			// The display options, the mode, the cust_changed array, day and menuId go into the
			// bundle. writeBundle is then passed the activity so GlobalData can store its own
			// state, which readBundle brings back.
			Log.d("xxxDellist", "Save ");
			app().log_changes(false);
			savedInstanceState.putBoolean("displaynames", displaynames);
			savedInstanceState.putBoolean("show_only_deliveries", show_only_deliveries);
			savedInstanceState.putBoolean("show_only_delnoCan", show_only_delnoCan);
			savedInstanceState.putBoolean("displaychanges", displaychanges);
			savedInstanceState.putBoolean("from", app().from_delivery_list);
			savedInstanceState.putBooleanArray("cust_changed", app().cust_changed);
			savedInstanceState.putInt("day", day);
			savedInstanceState.putInt("menuId", menuId);
			app().writeBundle(this);

}

@Override
public
void onRestoreInstanceState(Bundle savedInstanceState)
{
			// Restore state members from saved instance
			Log.d("xxxDellist", "Restore");
			displaynames = savedInstanceState.getBoolean("displaynames");
			show_only_deliveries = savedInstanceState.getBoolean("show_only_deliveries");
			show_only_delnoCan = savedInstanceState.getBoolean("show_only_delnoCan");
			displaychanges = savedInstanceState.getBoolean("displaychanges");
			day = savedInstanceState.getInt("day");
			menuId = savedInstanceState.getInt("menuId");
			// readBundle runs only when the row list was lost. This usually means the process was
			// killed, since a live process keeps m_orders in GlobalData.
			if (app().m_orders == null)
			{
						app().readBundle(this);
			}
}

//*************************************************************************************
public
void get_new_value(int ListPos)
{
			if (app().m_orders.get(ListPos).good_item())
			{
						Order changeitem = app().m_orders.get(ListPos);
						// custno, itemno and lasttouched are kept so onActivityResult can find the
						// same customer, item and row when the editor returns.
						app().custno = changeitem.Custno;
						app().log_changes(false);
						itemno = changeitem.itemno;
						app().lasttouched = ListPos;
						app().Weekf[0].savecustno = 0;
						// A blank customer is made before Read_Data, so the item array checked
						// next is the one read for custno.
						app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
						app().Weekf[0].Read_Data(app().custno);
						// Nothing opens when the item slot is empty.
						if (app().Weekf[0].customer.week[1].items[itemno] != null)
						{
									if (app().Weekf[0].customer.week[1].items[itemno].cashItem)
									{
												Intent i = new Intent(cx, Real_Input.class);
												i.putExtra("ft", 1);
												i.putExtra("itemno", itemno);
												// day is sent zero-based, matching the static day
												// used to build the rows.
												i.putExtra("day", app().GetYwd_date().day - 1);
												if (app().Weekf[0].customer.week[1].items[itemno].gotSpecialPrice)
														i.setAction("Weight kg");
												else
														i.setAction("Cash Value");
												i.setType("Value_Input");
												((Activity) cx).startActivityForResult(i, CHANGE_REAL_QUANTITY);
									} else
									{
												Intent i = new Intent(cx, Value_Input_Activity.class);
												i.putExtra("custno", app().custno);
												i.putExtra("ft", 1);
												i.putExtra("itemno", itemno);
												i.putExtra("day", app().GetYwd_date().day - 1);
												i.putExtra("DayName", app().daypos);
												i.putExtra("ListPos", ListPos);// so we can put change in list
												i.setAction("Get Value");
												i.setType("Value_Input");
												((Activity) cx).startActivityForResult(i, CHANGE_QUANTITY);
									}
						}
			} else
					app().lasttouched = ListPos;
}

// *****************************************************************************************
@Override
public
boolean onKeyDown(int keyCode, KeyEvent event)
{

			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
						app().custno = 0;
						app().log_changes(true);
						finish();
						return true;
			}

			int ListPos = app().lasttouched;
			if (ListPos > -1)
			{
						// A stale lasttouched from an older or shorter list leaves the key
						// unhandled.
						if (app().m_orders == null || ListPos >= app().m_orders.size())
								return false;
						app().custno = app().m_orders.get(ListPos).Custno;
						Log.d("Del Keydown ", String.format("custno = %s", Integer.toString(app().custno)));
						app().Weekf[0].customer = new t_customer(app()
																		 .Weekf[0], 0);
						app().Weekf[0].Read_Data(app().custno);
						switch (keyCode)
						{
									case KeyEvent.KEYCODE_DPAD_LEFT:
												Log.d("DelList ", "Slide >>> to SET CANCEL");
												// State is written before leaving, so the list can
												// be restored if the process dies while SetCancel is
												// open.
												app().writeBundle(this);
												startActivityForResult(
														new Intent(cx,
																   SetCancel.class),
														SET_PERIOD_CANCEL);
												// The slide animation is set for the SetCancel
												// screen only.
												overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
												return true;
									case KeyEvent.KEYCODE_DPAD_RIGHT:
												Log.d("DelList ", "Slide <<< to PAY VIEW");
												app().writeBundle(this);
												startActivityForResult(new Intent(cx, PayView.class), CHANGE_QUANTITY);
												return true;
						}
			}

			return false;
}
// **********************************************************************************
@Override
public
void onBackPressed()
{
			app().custno = 0;
			app().log_changes(false);
			finish();
}
//***************************************************************************************************
@Override
protected
void onDestroy()
{
			app().log_changes(true);
			if (app().fileopen && app().nextbackup_at_time > 0)
			{
						if (app().Weekf[0] != null)
						{
									File file = new File(app().data_folder + app().week_filename);
									app().Weekf[0].saveFiletoDrive(file);
									app().nextbackup_at_time = 0;
						}
			}
			super.onDestroy();
}

// ******************************************************************************************************
@Override
protected
void onActivityResult(int requestCode, int resultCode, Intent data)
{
			Order changeitem;
			int ListPos;
			String text;
			int custno;
			int linepointer;
			Log.d("DelList 1", "onActivityResultonActivityResult ");
			if (app() == null)
			{
						Log.d("DelList 1", "app() = NULL!!!");
			}
			// A null adapter means the activity was killed while the other screen was open. The
			// rows are reloaded first, so the handlers below can use m_adapter.
			if (m_adapter == null)
			{
						//Activity was killed so reload saved data and make the list again
						if (app().m_orders == null)
								app().readBundle(this);
						if (app().m_orders != null)
						{
									m_adapter = new RecyclerViewAdapter(this, app().m_orders, getResources());
									lv.setAdapter(m_adapter);
						}
			}
			if (!app().from_delivery_list)
			{
						if (requestCode == CHANGE_QUANTITY)
						{
									ListPos = app().lasttouched;
									if (ListPos == -1)
											return;
									m_adapter.notifyDataSetChanged();
									LinearLayoutManager llm = (LinearLayoutManager) this.lv.getLayoutManager();
									// The touched row is placed half the screen height from the
									// top. A height of 1920 gives an offset of 960.
									llm.scrollToPositionWithOffset(ListPos, app().height * 1 / 2);
									app().Weekf[0].customer.changed = true;
						}
			} else
			{
						switch (requestCode)
						{
									case CHANGE_QUANTITY:
												ListPos = app().lasttouched;
												// RESULT_FIRST_USER rebuilds the rows under the
												// touched row, provided getGoodOwner does not return
												// -1 for it.
												if (resultCode == RESULT_FIRST_USER)
												{
															if (app().getGoodOwner(ListPos) == -1)
																	return;
															Move_to_Top(ListPos, false);
												} else
												{
															if (ListPos == -1)
																	return;
															// Otherwise the row that getGoodOwner gives for
															// ListPos gets a new totals line, and its item rows
															// are rebuilt. Nothing happens when that result is
															// -1.
															int goodOwner = app().getGoodOwner(ListPos);
															if (goodOwner == -1)
																	return;
															changeitem = app().m_orders.get(goodOwner);
															text = app().get_totals_line();
															if (text.length() >= 0)
																	changeitem.line[1] = text;
															app().m_orders.set(goodOwner, changeitem);
															m_adapter.orders.set(goodOwner, changeitem);
															m_adapter.notifyItemChanged(goodOwner);
															Move_to_Top(goodOwner, false);
												}
												app().Weekf[0].customer.changed = true;
												break;
									// On OK the period cancel from SetCancel is applied through
									// WeekView with ft set to 1. The touched header then gets new
									// totals and cancel lines, and its item rows are refreshed
									// before Move_to_Top rebuilds them.
									case SET_PERIOD_CANCEL:
												if (resultCode == RESULT_OK)
												{
															Log.d("DelList ", "Got here 1");
															if (app() == null)
															{
																		Log.d("DelList 2", "app() = NULL!!!");
															}
															WeekView.ft = 1;
															WeekView.apply_simple_cancel(0);
															ListPos = app().lasttouched;
															if (ListPos != -1)
															{
																		if (app().from_delivery_list)
																		{
																					changeitem = app().m_orders.get(ListPos);
																					Log.d("DelList ", "Got here 2");
																					text = app().get_totals_line();
																					Log.d("DelList ", "Got here 3");
																					if (text.length() >= 0)
																							changeitem.line[1] = text;
																					set_cancel_lines(changeitem, day);
																					app().m_orders.set(ListPos, changeitem);
																					// Refresh the item lines of this customer
																					custno = app().m_orders.get(ListPos).Custno;
																					// Only rows that directly follow the header and have
																					// the same Custno are refreshed. The loop stops at
																					// the next customer or at the end of the list.
																					for (int count = ListPos + 1
																							; count < app().m_orders.size()
																							&& app().m_orders.get(count).Custno == custno
																							; count++)
																					{
																								changeitem = app().m_orders.get(count);
																								changeitem.line[0] = app().Weekf[0].customer
																										.getDelivery_Line_onDay(1, changeitem.itemno, day,
																												app().Weekf[0].stock);
																								app().m_orders.set(count, changeitem);
																					}
																		} else
																		{
																					changeitem = app()
																							.m_orders.get(ListPos + 1);
																					Log.d("DelList ", "Got here 2");
																					changeitem.line[1] = app()
																							.Weekf[0].customer
																							.payment_line(app()
																												  .StartofWeek1);
																					if (app()
																								.Weekf[0]
																								.customer
																								.wasPaymentChanged())
																								changeitem.line[1] = "g";
																		}
																		//Move to the Set(replaced) line
																		Move_to_Top(ListPos, false);
															}
															m_adapter.contentChanged();
															app().Weekf[0].customer.changed = true;
												}
												break;
									// On OK the entered value becomes both the real amount and the
									// price of the item opened by get_new_value. The item is
									// marked changed on its cash day, and its row text and colour
									// are rebuilt.
									case CHANGE_REAL_QUANTITY:
												if (resultCode == RESULT_OK)
												{
															app().Weekf[0].customer.week[1].items[itemno]
																	.putReal(app().dialog_Value);
															app().Weekf[0].customer.week[1].items[itemno]
																	.price = (app().dialog_Value);
															app().Weekf[0].customer.week[1].items[itemno]
																	.setchanged(app().Weekf[0].customer.week[1].items[itemno].cash_day);
															ListPos = app().lasttouched;
															if (ListPos != -1)
															{
																		changeitem = app().m_orders.get(ListPos);
																		changeitem.line[0] = app().Weekf[0].customer
																				.week[1].items[changeitem.itemno]
																				.delivery_line(day, app().Weekf[0].stock);
																		changeitem.line[1] = app().delivery_line_colour(changeitem.itemno, day);
																		// Any colour code other than "b" marks the customer
																		// as changed, the same rule the background build
																		// applies.
																		if (!changeitem.line[1].startsWith("b"))
																				app().cust_changed[app().custno] = true;
																		app().m_orders.set(ListPos, changeitem);
																		// Correct the totals line even if it is not at top
																		linepointer = ListPos;
																		// Move back to the top
																		while (true)
																		{
																					if (!app().m_orders.get(linepointer)
																							.good_item())
																						break;
																					linepointer--;
																		}
																		changeitem = app().m_orders.get(linepointer);
																		text = app().get_totals_line();
																		if (text.length() >= 0)
																				changeitem.line[1] = text;
																		app().m_orders.set(linepointer, changeitem);
															}
															m_adapter.contentChanged();
															app().Weekf[0].customer.changed = true;
												}
												break;
									// On OK from the "Get New Fix" question, GPS updates are
									// requested every 1000 ms with no minimum distance. GpsThread
									// reports to handler. The progress dialog is shown even when
									// permission is missing or the request throws
									// SecurityException.
									case GET_LOCATION:
												if (resultCode == RESULT_OK)
												{
															if (app().alreadyhasPermissions2(this, GlobalData.PERMISSION__FINE_LOCATION))
															{
																		try
																		{
																					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
																					// Define a listener that responds to location updates
																					GpsLocationListener locationListener = new GpsLocationListener();
																					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
																														   1000, 0, locationListener);
																					gpsThread = new GpsThread(
																										 handler,
																										 locationManager,
																										 locationListener);
																					gpsThread.start();
																		} catch (SecurityException e)
																		{
																		}
															}
															pd = new ProgressDialog(cx);
															pd.setMessage("Acquiring GPS...");
															pd.show();

												}
												break;
									// New or edited customer details only need a redraw from
									// app().m_orders.
									case NEW_CUST:
												m_adapter.contentChanged();
												break;
									// lasttouched is moved up to the customer's header, so
									// Move_to_Top rebuilds the item rows with the new item
									// included.
									case ADD_ITEM:
												ListPos = app().lasttouched;
												if (ListPos != -1)
												{
															// Go back to the header of the current customer
															while (true)
															{
																		if (app().m_orders.get(ListPos)
																				.good_item())
																				ListPos--;
																		else break;
															}
												}
												app().lasttouched = ListPos;
												// Move new item to top
												Move_to_Top(ListPos, false);
												break;
									// On OK, lasttouched holds the found row, and that customer is
									// read in. The list scrolls to lasttouched whether or not a
									// customer was found.
									case SEARCH:
												if (resultCode == RESULT_OK)
												{
															app().custno = app().m_orders.get(app().lasttouched).Custno;
															app().log_changes(false);
															app().Weekf[0].Read_Data(app().custno);
												}
												lv.scrollToPosition(app().lasttouched);
												break;
									// On OK, every item of the loaded customer with a quantity
									// above zero today gets the cancelled() value for that day.
									// The header's totals and the item rows that follow it for
									// that customer are then rebuilt.
									case CANCEL_DAY:
												if (resultCode == RESULT_OK)
												{
															for (int count = 0; count < app().Weekf[0].customer.week[1]
																	.getN_items(); count++)
															{
																		t_items item = app().Weekf[0].customer.week[1].items[count];
																		if (item.quant[day] > 0)
																				item.putQuant(constants.cancelled(), day);
															}
															ListPos = app().lasttouched;
															if (ListPos != -1)
															{
																		changeitem = app().m_orders.get(ListPos);
																		text = app().get_totals_line();
																		if (text.length() >= 0)
																				changeitem.line[1] = text;
																		app().m_orders.set(ListPos, changeitem);
																		// Refresh the item lines of this customer
																		custno = app().m_orders.get(ListPos).Custno;
																		linepointer = ListPos;
																		// The loop stops at the end of the list or at the
																		// first row of another customer. It uses linepointer
																		// + 1 so the header itself is not rewritten as an
																		// item.
																		while (linepointer + 1 < app().m_orders.size())
																		{
																					if (custno != app().m_orders.get(linepointer + 1).Custno)
																							break;
																					linepointer++;
																					changeitem = app().m_orders.get(linepointer);
																					changeitem.line[0] = app().Weekf[0].customer.week[1].items[changeitem.itemno]
																							.delivery_line(day, app().Weekf[0].stock);
																					changeitem.line[1] = app().delivery_line_colour(changeitem.itemno, day);
																					if (!changeitem.line[1].startsWith("b"))
																							app().cust_changed[app().custno] = true;
																					app().m_orders.set(linepointer, changeitem);
																		}
															}

															m_adapter.contentChanged();
															app().Weekf[0].customer.changed = true;
												}
												break;
						}
			}
			// Reached for every result except those that return early above.
			app().Weekf[0].save_data(this); // Work in File so it dont get updated if crashed
}

/**
 * Rebuilds the item rows under the header at insert_pos. First every following row is removed up
 * to the next row with itemno <= -1, or to the end of the list. Then one row is inserted for each
 * item of the loaded customer that has a quantity on day, and each cash item on its cash day, or
 * for every item when do_all is set.
 * insert_pos must be the header of the customer now held in Weekf[0].customer, because the new
 * rows are built from that customer. In the collect list only the redraw and the scroll are done.
 * The header ends up an eighth of the screen height from the top.
 */
public
void Move_to_Top(final int insert_pos, final boolean do_all)
{
			Order changeitem;
			int linepointer = insert_pos;
			t_items items;
			// With no week data there are no item rows to rebuild, so it only redraws and does not
			// scroll.
			if (app().Weekf[0].customer.week[1] == null)
			{   //Cancel called from swipe
						m_adapter.contentChanged();
						return;
			}
			if (app().from_delivery_list)
			{
						int num_items = app().Weekf[0].customer.week[1].getN_items();
						//set custno in case list is empty
						if (app().custno == 0) app().custno = app().m_orders.get(insert_pos + 1).Custno;
						// Remove the item lines below the header
						while (true)
						{
									// Rows are removed until the last row, or until a row whose
									// itemno is -1 (the next header) or -2 (a run or directions
									// row).
									if (insert_pos >= app().m_orders.size() - 1)
											break;
									if (app().m_orders.get(insert_pos + 1).itemno <= -1) break;
									app().m_orders.remove(insert_pos + 1);
						}
						// Insert the item lines again
						for (int count = 0; count < num_items; count++)
						{
									items = app().Weekf[0].customer.week[1].items[count];
									// remove false cashdays
									if (items.cashItem && items.cash_day != day) continue;
									// Past the check above, every cash item passes, so a cash item
									// is listed on its cash day even with a zero quantity.
									if (items.quant[day] != 0 || do_all || items.cashItem)
									{
												changeitem = new Order();
												changeitem.itemno = count;
												changeitem.Custno = app().custno;
												changeitem.line[0] = app().Weekf[0].customer.week[1].items[count]
														.delivery_line(day, app().Weekf[0].stock);
												changeitem.line[1] = app().delivery_line_colour(count, day);
												// linepointer starts at the header, so the first new
												// row goes at insert_pos + 1 and the items keep
												// their stored order.
												linepointer++;
												app().m_orders.add(linepointer, changeitem);
									}
						}
			}
			m_adapter.contentChanged();
			LinearLayoutManager llm = (LinearLayoutManager) lv.getLayoutManager();
			// The header is scrolled to an eighth of the screen height from the top. A height of
			// 1920 gives 240.
			llm.scrollToPositionWithOffset(insert_pos, app().height * 1 / 8);
}

/**
 * Whatever toggle is, the same request is made: SCREEN_ORIENTATION_NOSENSOR, so the screen does
 * not rotate with the sensor.
 */
public
void allowOrientation(boolean toggle)
{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
}

@Override
public
boolean onCreateOptionsMenu(Menu menu)
{
			// "Goto Last Cust" (id 0) and "Search" (id 5) appear in both list kinds. The view
			// options and help appear only in the delivery list. Each checkbox starts from its
			// static flag, and invalidateOptionsMenu in the handlers rebuilds the menu so the
			// cleared flags show unchecked.
			menu.add(0, 0, 0, "Goto Last Cust");
			if (app().from_delivery_list)
			{
						menu.add(0, 1, 0, "Display Names");
						menu.getItem(menu.size() - 1)
								.setCheckable(true);
						menu.getItem(menu.size() - 1)
								.setChecked(displaynames);
						menu.add(0, 2, 0, "Show Only Deliveries");
						menu.getItem(menu.size() - 1)
								.setCheckable(true);
						menu.getItem(menu.size() - 1)
								.setChecked(show_only_deliveries);
						menu.add(0, 6, 0, "Don't Show Cancels");
						menu.getItem(menu.size() - 1)
								.setCheckable(true);
						menu.getItem(menu.size() - 1)
								.setChecked(show_only_delnoCan);
						menu.add(0, 4, 0, "Show Only Changes");
						menu.getItem(menu.size() - 1)
								.setCheckable(true);
						menu.getItem(menu.size() - 1)
								.setChecked(displaychanges);
						menu.add(0, 17, 0, "Cust Who Get Item"); // Look Who Uses
						menu.add(0, 3, 0, "Help");
			}
			menu.add(0,5,0,"Search");
			super.onCreateOptionsMenu(menu);
			return true;
}

@Override
public
boolean onOptionsItemSelected(MenuItem item)
{
			// This local day counts from one, as GetYwd_date gives it, and hides the static
			// zero-based day inside this method.
			byte day;
			super.onOptionsItemSelected(item);
			switch (item.getItemId())
			{
						case 0:
									// When no row was touched, the selected row's customer is
									// rebuilt and scrolled to instead.
									if (app().get_lasttouched() == -1)
									{
												Move_to_Top(app().selected_position, false);
									} else
											Move_to_Top(app().lasttouched, false);
									break;
						case 1:
									displaynames = !displaynames;
									item.setChecked(displaynames);
									m_adapter.notifyDataSetChanged();
									break;

						case 2:
									show_only_deliveries = !show_only_deliveries;
									item.setChecked(show_only_deliveries);
									displaychanges = false;
									show_only_delnoCan = false;
									invalidateOptionsMenu();
									m_adapter.notifyDataSetChanged();
									break;
						case 3:
									Intent i = new Intent(cx, HelloWebView.class);
									i.putExtra("URL", "file:///android_asset/Milk_Help_DelList_Test.html");
									i.putExtra("Print", false);
									startActivity(i);
									break;
						case 4:
									show_only_deliveries = false;
									show_only_delnoCan = false;
									displaychanges = !displaychanges;
									item.setChecked(displaychanges);
									invalidateOptionsMenu();
									m_adapter.notifyDataSetChanged();
									break;
						case 5:
									Intent intent = new Intent(cx, Search.class);
									startActivityForResult(intent, SEARCH);
									break;
//*****************************************************************************
						case 6:
									show_only_deliveries = false;
									displaychanges = false;
									show_only_delnoCan = !show_only_delnoCan;
									item.setChecked(show_only_delnoCan);
									invalidateOptionsMenu();
									m_adapter.notifyDataSetChanged();
									break;
 //                  ****************************************************************************************
						case 17:
									// The one-based date day is passed less one, so Additem gets a
									// zero-based day like the one in the list.
									day = app().GetYwd_date().day;
									intent = new Intent(cx, Additem.class);
									intent.putExtra("ft", 1);
									intent.putExtra("Who Uses", true);
									intent.putExtra("Day", day - 1);
									intent.putExtra("mode", 4);
									intent.putExtra("lispos", 2);
									startActivity(intent);
									break;

			}
			return true;
}

@Override
protected
void onPause()
{
			handler.removeCallbacks(runnable);
			super.onPause();
}

private
Object convertURL(String url)
{
			return null;
}

//*****************************************************
public
class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;
			private static final int TYPE_DIRECTIONS = 2;
			private Float finalX;
			private Float finalY;
			/**
			 * Where the last touch on a header went down. The header touch listener sets these
			 * before it tests for a left-edge tap.
			 */
			private Float initialX;
			private Float initialy;
			/**
			 * Each construction here passes app().m_orders. contentChanged points this field at
			 * app().m_orders again.
			 */
			ArrayList<Order> orders;
			Context context;
			Resources resources;
			/**
			 * Used to call back into the activity for item taps and context menu actions.
			 */
			private WeakReference<DelList2> activityReference;
			public RecyclerViewAdapter(Context context, ArrayList<Order> orders, Resources resources)
			{
						super();
						this.orders = orders;
						this.context = context;
						this.resources = resources;
						activityReference = new WeakReference<>((DelList2) this.context);

			}
			/**
			 * Points orders at app().m_orders again before a full redraw. A list replaced in
			 * GlobalData, for example by readBundle, is then the one shown.
			 */
			public
			void contentChanged()
			{
						this.orders = app().m_orders;
						notifyDataSetChanged();
			}
			/**
			 * Copies flag n into row n, for n from 0 to flags.size() - 1. The index is a row
			 * position, so the rows must line up with the flags.
			 */
			public
			void updateDelivered(t_DelFlag flags)
			{       //m_orders is loaded from database any delivers are still in flags
						for (int count = 0; count < flags.size(); count++)
						{
									orders.get(count).delivered = flags.cust[count];
						}
			}
			/**
			 * newitem is not read. Row pos is taken from app().m_orders and the whole list is
			 * redrawn.
			 */
			public
			void itemChanged(int pos, Order newitem)
			{
						orders.set(pos, app().m_orders.get(pos));
						notifyDataSetChanged();
			}

			public
			void addItem(int position, Order item)
			{
						// Inserts into orders and tells the view of that one position only, so the
						// view animates the change and keeps its scroll.
						orders.add(position, item);
						notifyItemInserted(position);
			}

			public
			void removeItem(int position)
			{
						orders.remove(position);
						notifyItemRemoved(position);
			}

			@Override
			public
			RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
						// Each view type has its own layout: viewholder1 for headers, viewholder2
						// for items and viewholder3 for directions.
						LayoutInflater inflater = LayoutInflater.from(parent.getContext());
						RecyclerView.ViewHolder viewHolder = null;
						switch (viewType)
						{
									case TYPE_HEADER:
												View v1 = inflater.inflate(R.layout.viewholder1, parent, false);
												viewHolder = new ViewHolder1(v1);
												break;
									case TYPE_ITEM:
												View v2 = inflater.inflate(R.layout.viewholder2, parent, false);
												viewHolder = new ViewHolder2(v2);
												break;
									case TYPE_DIRECTIONS:
												View v3 = inflater.inflate(R.layout.viewholder3, parent, false);
												viewHolder = new ViewHolder3(v3);
												break;
						}
						return viewHolder;
			}


			@Override
			public
			void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
			{
						switch (getItemViewType(position))
						{
									case TYPE_HEADER:
												ViewHolder1 vh1 = (ViewHolder1) holder;
												configureViewHolder1(vh1, position);
												break;
									case TYPE_ITEM:
												ViewHolder2 vh2 = (ViewHolder2) holder;
												configureViewHolder2(vh2, position);
												// The listener captures this bind's position. A tap
												// does nothing in the collect list or when the list
												// is empty. In the delivery list it opens the item
												// editor.
												vh2.v1.setOnClickListener(new View.OnClickListener()
												{
															@Override
															public
															void onClick(View v)
															{
																		if (app().m_orders == null || app().m_orders.size() == 0)
																				return;
																		if (app().from_delivery_list)
																		{
																					// any menu options applied to header only
																					if (app().getGoodOwner(position) == -1) return;
																					activityReference.get().get_new_value(position);
																		}
															}
												});
												break;
									case TYPE_DIRECTIONS:
												ViewHolder3 vh3 = (ViewHolder3) holder;
												configureViewHolder3(vh3, position);
												break;
									default:
												break;
						}

			}

			public
			void display(Order order, ViewHolder1 vh1, boolean empty)
			{
				String text;
				if (empty)
				{
							for (int line = 0; line < 6; line++) vh1.blankv(line);
				} else
				{
						for (int line = 0; line < 6; line++)
						{

									if (order.line[line] == null || order.line[line].isEmpty() || (line == 1 && !displaynames))
										vh1.blankv(line);
									else
									{
												vh1.visablev(line);
												text = order.line[line];
												if (text.startsWith("g"))
												{
															// Because the text starts with "g", indexOf gives 0
															// and only the first character is removed.
															int remove = text.indexOf("g");
															text = text.substring(remove + 1);
															vh1.getv(line).setText(text);
															vh1.getv(line).setTextColor(resources.getColor(
																	R.color.green));
												} else vh1.getv(line).setText(text);
									}
						}
			}
			}

			public
			void configureViewHolder1(final ViewHolder1 vh1, final int position)
			{
						final boolean highlight_customer;
						Order following;
						int next, count;
						if (app().selected_position != -1 && position < orders.size()&&
								app().selected_position < orders.size()
								&& orders.get(position).Custno == orders.get(app().selected_position).Custno)
						{
									highlight_customer = true;
						} else
								highlight_customer = false;
						Order order = orders.get(position);
						// need to Show customer if changes but after itemno has changed
						if (displaychanges)
						{
									count = 0;
									// The scan covers only the rows after the header with the same
									// Custno, which are that customer's item rows.
									for (next = position + 1; next < orders.size(); next++)
									{
												following = orders.get(next);
												if (following.Custno != order.Custno) break;
												if (following.line[1].startsWith("g"))
														count++;
									}
									// blank customers without changes
									if (count == 0)
											display(null, vh1, true);
									else
											display(order, vh1, false);
						} else
						{
									// if no deliveries don't display the customer
									if (highlight_customer == false && show_only_deliveries == true)
									{
												count = 0;
												for (next = position + 1; next < orders.size(); next++)
												{
															following = orders.get(next);
															if (following.Custno != order.Custno) break;
															// A row counts as a delivery unless its text starts
															// with "\t-" or "\tCan". If none of the customer's
															// rows count, its header is blanked.
															if (!(following.line[0].startsWith("\t-") ||following.line[0].startsWith("\tCan"))) count++;
												}
												if (count == 0)
														display(null, vh1, true);
												else
														display(order, vh1, false);
												vh1.itemView.setBackgroundColor(resources.getColor(R.color.greybg));

									} else
									{
												display(order, vh1, false);
												// only blank when names are not shown
												if (!displaynames)
														vh1.blankv(1);
												if (order.delivered)
												{
															// ARGB 0x3000FF00 is green at an alpha of 0x30, so
															// delivered headers get a faint green tint.
															vh1.itemView.setBackgroundColor(0x3000FF00);
												} else if (position == app().selected_position)
												{
															vh1.itemView.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
												} else
												{
															vh1.itemView.setBackgroundColor(resources.getColor(R.color.greybg));
												}
									}
						}
			}

			private
			void configureViewHolder2(ViewHolder2 vh2, final int position)
			{
						final boolean highlight_customer;
						if (app().selected_position != -1 && orders.size() > position
								&& orders.size() > app().selected_position
								&& orders.get(position).Custno == orders.get(app().selected_position).Custno)
						{
									highlight_customer = true;
						} else
								highlight_customer = false;
						if (highlight_customer == false && show_only_delnoCan && (orders.get(position).line[0].contains("\tCan")))
						{
									vh2.v1.setVisibility(View.GONE);
						} else if (orders.get(position).itemno < 0 || highlight_customer == false && show_only_deliveries
								&& (orders.get(position).line[0].startsWith("\t-")||orders.get(position).line[0].contains("\tCan")))
						{
									vh2.v1.setVisibility(View.GONE);
						} else
						{
									if (displaychanges && !orders.get(position).line[1].startsWith("g"))
									{
												vh2.v1.setVisibility(View.GONE);
									} else
									{
												vh2.v1.setVisibility(View.VISIBLE);
									}
									vh2.getv1()
											.setText(orders.get(position).line[0]);

									if (orders.get(position).line[1].startsWith("g"))
									{
												vh2.v1.setTextColor(resources.getColor(R.color.green));
									} else if (orders.get(position).line[1].startsWith("r"))
									{
												vh2.v1.setTextColor(resources.getColor(R.color.pink));
									} else if (orders.get(position).line[1].startsWith("u"))
									{
												vh2.v1.setTextColor(resources.getColor(R.color.cornflowerblue));
									} else
									{
												vh2.v1.setTextColor(resources.getColor(R.color.white));
									}
									if (orders.get(position).delivered)
									{
												vh2.v1.setVisibility(View.GONE);
									} else
									{
												vh2.v1.setBackgroundColor(resources.getColor(R.color.black));
									}
						}
			}

			private
			void configureViewHolder3(ViewHolder3 vh3, final int position)
			{
						// Run start, run totals and directions rows all show line[0] as one block
						// of text.
						vh3.getv1().setText(orders.get(position).line[0]);
			}

			@Override
			public
			int getItemViewType(int position)
			{
						// -2 and -1 are the markers the background build writes. Any item index
						// from 0 up gives an item row.
						switch (orders.get(position).itemno)
						{
									case -2:
												return TYPE_DIRECTIONS;
									case -1:
												return TYPE_HEADER;
									default:
												return TYPE_ITEM;
						}
			}

			@Override
			public
			int getItemCount()
			{
						return orders.size();
			}

			public
			class ViewHolder3 extends RecyclerView.ViewHolder
			{
						/**
						 * The one text view of an item row. Both its colour and its visibility are
						 * set on each bind.
						 */
						TextView v1;

						public
						ViewHolder3(View itemView)
						{
									super(itemView);
									v1 = itemView.findViewById(R.id.directionline);
						}

						public
						TextView getv1()
						{
									return v1;
						}
			}


			public
			class ViewHolder2 extends RecyclerView.ViewHolder
			{
						TextView v1;

						public
						ViewHolder2(View itemView)
						{
									super(itemView);
									v1 = itemView.findViewById(R.id.vh_itemline);

						}

						public
						TextView getv1()
						{
									return v1;
						}
			}

			public
			class ViewHolder1 extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener,
																		 View.OnClickListener,
																		 MenuItem.OnMenuItemClickListener
			{
						TextView[] view = new TextView[6];
						ContextMenu menu;

						public
						TextView getv(int line)
						{
									return view[line];
						}

						public
						void blankv(int line)
						{
									view[line].setVisibility(View.GONE);
						}

						public
						void visablev(int line)
						{
									view[line].setVisibility(View.VISIBLE);
						}

						public
						ViewHolder1(View v)
						{
									super(v);
									view[0] = v.findViewById(R.id.vh_del01);
									view[1] = v.findViewById(R.id.vh_del02);
									view[2] = v.findViewById(R.id.vh_del03);
									view[3] = v.findViewById(R.id.vh_delcan01);
									view[4] = v.findViewById(R.id.vh_delcan02);
									view[5] = v.findViewById(R.id.vh_delcan03);
									v.setOnCreateContextMenuListener(this);
									v.setOnClickListener(
											  new View.OnClickListener()
											  {
														@Override
														public
														void onClick(View view)
														{
																	if (app().m_orders == null || app().m_orders.size() == 0)
																			return;
																	// In the collect list a tap selects this row's
																	// customer and opens PayView. A tap in the delivery
																	// list does nothing here.
																	if (!app().from_delivery_list)
																	{
																				// Pay view for the touched customer
																				app().lasttouched = getAdapterPosition();
																				app().setSelectedPosition(app()
																												  .get_lasttouched(), view);
																				app().custno = m_adapter.orders.get(app().lasttouched)
																						.Custno;
																				Intent i = new Intent(cx, PayView.class);
																				startActivityForResult(i, CHANGE_QUANTITY);
																	}
														}
											  }
									);
									// Touching the left edge toggles the delivered flag of the customer
									v.setOnTouchListener(new View.OnTouchListener()
									{
												@Override
												public
												boolean onTouch(View v, MotionEvent event)
												{
															int for_master;
															int pos = getAdapterPosition();
															initialX = event.getX();
															initialy = event.getY();
															// **** turns over to swipe
															if (initialX > app().width * 7 / 8)
																	return true;
															// Toggling needs enableDelivered and a touch down within
															// 50 pixels of the left edge. Touches past seven
															// eighths of the width, which is 945 on a screen
															// 1080 wide, return true. The view then does not
															// handle click or long press on that strip.
															if (!app().enableDelivered || event.getAction() != MotionEvent.ACTION_DOWN || initialX >= 50
																	|| initialy == 0 || pos < 0
																	|| pos >= orders.size())
																	return false;
															// The new state is the opposite of the tapped row's.
															// It is written to the tapped row and to the same
															// customer's rows below it, then to Del_Flag by
															// customer number, which is saved at once.
															boolean delivered = !orders.get(pos).delivered;

															if (app().m_orders == null
																	|| app().m_orders.size() == 0)
																	return false;
															for_master = orders.get(pos).Custno;
															// The walk goes downward from the tapped row and
															// stops at the end of the list or at another
															// customer.
															while (true)
															{
																		if (pos >= orders.size())
																				break;
																		// stop when custno changes
																		if (for_master !=
																				orders.get(pos).Custno) break;
																		app().m_orders.get(pos).delivered = delivered;
																		configureViewHolder1(ViewHolder1.this, pos);
																		pos++;
															}
															// update master array
															app().Del_Flag.set(for_master, delivered);
															app().Del_Flag.save();
															m_adapter.contentChanged();
														// false lets the event carry on to the click
														// handling and the swipe helper.
														return false;
												}
									});
						}

						@Override
						public
						void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextholder)
						{
									int pos = getAdapterPosition();
									if (app().m_orders == null || app().m_orders.size() == 0)
											return;
									if (m_adapter.orders.size() <= 0 || -1 >= pos
											|| pos >= m_adapter.orders.size())
											return;
									app().setSelectedPosition(pos, v);
									m_adapter.notifyItemChanged(pos);
									// A printer setting of 1 picks one suffix for the print
									// labels, and any other value picks the other.
									String toPrinter = app().printer == 1 ? " to Zebra" : " to Esc/Pos";
									app().custno = app().m_orders.get(pos).Custno;
									app().log_changes(false);
									app().Weekf[0].Read_Data(app().custno);// Read in current cust data
									app().Weekf[0].savecustno = app().custno;
									if (app().Weekf[0].customer.week[1] == null)
									{
												app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
									}
									menu.setHeaderTitle(app().Weekf[0].customer.getname1());

									if (app().from_delivery_list)
									{
											menu.add(0, 1, 0, "Show All Items")
													.setOnMenuItemClickListener(this);

											// The three ways to send a delivery note are Bluetooth
											// (a device name is set), SMS (the device can send SMS
											// and Tele2 is good) and email (a good email address).
											// One way alone gives one plain item. Two or more give
											// a submenu with one entry each. With none, no note
											// item is added.
											boolean gotBluetooth = !(app().bt_name.equals(""));
											boolean gotSMS = false;
											if(app().issmsCapable) gotSMS = app().Weekf[0].customer.gotgoodTele2();
											boolean got_email = app().Weekf[0].customer.gotgoodEmail();
											MenuItem m1 = null, m2 = null, m3 = null;
											if(gotBluetooth && (!gotSMS) && (!got_email))
											{
														m1 = menu.add(0, 7, 0, "Print Del Note" + toPrinter);
											}
											else if((!gotBluetooth) && (gotSMS) && (!got_email))
											{
														m2 = menu.add(0, 7, 0, "Send Del Note via SMS");
											}
											else if((!gotBluetooth) && (!gotSMS) && (got_email))
											{
														m3 = menu.add(0, 7, 0, "Send Del Note via Email");
											}
											else if(gotBluetooth || gotSMS || got_email)
											{
														fileMenu3 = menu.addSubMenu("Send Del Note by:-");
														if (gotBluetooth)
															 m1 = fileMenu3.add(0, 7, 1, " via BT Printer" + toPrinter);
														if (gotSMS)
															 m2 = fileMenu3.add(0, 7, 2, " via SMS");
														if (got_email)
															 m3 = fileMenu3.add(0, 7, 3, " via Email");
														fileMenu3.add(0, 0, 0, " "); //seperator
											}
											// Listeners are set only on the note items that were
											// made. Every one of them uses id 7, and
											// onMenuItemClick tells them apart by their titles.
											if(m1!= null) m1.setOnMenuItemClickListener(this);
											if(m3!=null)	m3.setOnMenuItemClickListener(this);
											if(m2!=null)	m2.setOnMenuItemClickListener(this);

											fileMenu = menu.addSubMenu("Cancel->>");
											fileMenu.add(0, 2, 0, "  Day")
													.setOnMenuItemClickListener(this);
											fileMenu.add(0, 3, 0, "  Period")//Cancel Period
													.setOnMenuItemClickListener(this);
											fileMenu.add(0, 0, 0, " "); //seperator

											menu.add(0, 4, 0, "Edit Week")
													.setOnMenuItemClickListener(this);
											menu.add(0, 5, 0, "Add Item")
													.setOnMenuItemClickListener(this);
									}
									menu.add(0, 6, 0, "Make Payment")
											.setOnMenuItemClickListener(this);

									fileMenu2 = null;
									fileMenu2 = menu.addSubMenu("Print Invoice" + toPrinter);
									// "1 Week" is always offered. Each further count needs a
									// larger no_invoice_files, so a value of 2 offers 1, 2 and 3
									// weeks. The order given to each item is the week count that
									// case 10 reads.
									fileMenu2.add(0, 10, 1, "  1 Week")
											.setOnMenuItemClickListener(this);
									if(app().no_invoice_files > 0)
									{
										if(app().no_invoice_files >= 1)fileMenu2.add(0, 10, 2, "  2 Weeks")
																										 .setOnMenuItemClickListener(this);
										if(app().no_invoice_files >= 2)	fileMenu2.add(0, 10, 3, "  3 Weeks")
																											 .setOnMenuItemClickListener(this);
										if(app().no_invoice_files >= 3)	fileMenu2.add(0, 10, 4, "  4 Weeks")
																											 .setOnMenuItemClickListener(this);
										if(app().no_invoice_files >= 4)	fileMenu2.add(0, 10, 5, "  5 Weeks")
																											 .setOnMenuItemClickListener(this);
										fileMenu2.add(0, 0, 0, " "); //seperator
									}

									// Directions need a stored fix, so they are offered only when
									// c_location[0] is not zero. The GPS item's title changes on
									// the same test.
									if (app().Weekf[0].customer.c_location[0] != 0)
												menu.add(0, 9, 0, "Get Directions")
														.setOnMenuItemClickListener(this);
									menu.add(0, 8, 0, app().Weekf[0].customer.c_location[0] != 0 ? "Get Another GPS Fix" : "Get GPS Fix")
											.setOnMenuItemClickListener(this);

									// Calling needs an SMS-capable device and at least one good
									// phone number.
									if(app().issmsCapable)
									if(app().Weekf[0].customer.gotgoodTele1() || app().Weekf[0].customer.gotgoodTele2())
											menu.add(0, 11, 0, "Make Call")
															.setOnMenuItemClickListener(this);
									menu.add(0, 12, 0, "Enter Phone No.")
											.setOnMenuItemClickListener(this);
									menu.add(0, 13, 0, "Add New Cust.")
											.setOnMenuItemClickListener(this);
									menu.add(0, 14, 0, "Edit Cust Details")
											.setOnMenuItemClickListener(this);

									if (app().from_delivery_list)
									{
											loadMenu = null;
											loadMenu = menu.addSubMenu("Loading Lists");
											loadMenu.add(0, 15, 0, "Remaining")
													.setOnMenuItemClickListener(this);
											loadMenu.add(0, 16, 0, "Between Customers")
													.setOnMenuItemClickListener(this);
											loadMenu.add(0, 17, 0, "Cust Who Get Item") // Look Who Uses
													.setOnMenuItemClickListener(this);
											loadMenu.add(0, 0, 0, " "); //seperator
									}

									// The direct debit entry needs a good email address.
									if(app().Weekf[0].customer.gotgoodEmail())
											menu.add(0, 18, 0, "Make GoCardless DD Entry")
													.setOnMenuItemClickListener(this);

									contextVisible = true;
						}

			// ***********************************  MENU ITEM LISTENER *****************************************
			@Override
			public
			boolean onMenuItemClick(MenuItem item)
			{
				Intent i;
				Intent intent;
				DelList2 activity = activityReference.get();
				// pos is the row of the customer loaded for this menu. day is the one-based date
				// day, whereas the add item case sends the static zero-based DelList2.day.
				int pos = app().get_lasttouched();
				byte day = app().GetYwd_date().day;
				menuId = item.getItemId();
			  switch (item.getItemId())
			  {
						case 1:
									// Rebuilds the customer's rows with do_all set, so items with
									// no quantity today are listed too.
									activity.Move_to_Top(pos, true);
									break;
						case 2:
									i = new Intent(cx, Additem_YesNo.class);
									i.putExtra("Caption", "Cancel all Items on " + Calendar_utils.days[app().daypos] + "?");
									activity.startActivityForResult(i, CANCEL_DAY);
									break;
						case 3:
									intent = new Intent(cx, SetCancel.class);
									activity.startActivityForResult(intent, SET_PERIOD_CANCEL);
									break;
						case 4:
									intent = new Intent(cx, WeekView.class);
									activity.startActivityForResult(intent, CHANGE_QUANTITY);
									break;
						case 5:
									intent = new Intent(cx, Additem.class);
									intent.putExtra("ft", 1);
									intent.putExtra("Quant to add", 1);
									intent.putExtra("Day", DelList2.day);
									intent.putExtra("lispos", pos);
									activity.startActivityForResult(intent, ADD_ITEM);
									break;
						case 6:
									activity.startActivityForResult(new Intent(cx, PayView.class), CHANGE_QUANTITY);
									break;
						case 7:
									i = new Intent(cx, Printdelnote.class);
									int dest;
									// The channel comes from the chosen item's title: the printer
									// titles give 1 if a Bluetooth address is stored and 0
									// otherwise, an SMS title gives 2, and any other title gives
									// 3.
									if(item.toString().trim().contains("via BT Printer")
									|| item.toString().trim().contains("Print Del Note"))
									{
												if (app().bt_add.length() > 0)
												{
															dest = 1; //=bt
												}
												else
												{
															Toast.makeText(cx, "BT Device NOT Selected", Toast.LENGTH_LONG).show();
															dest = 0;
												}
									}
									else if(item.toString().trim().contains("via SMS"))
									{
												dest = 2;
									}
									else
									{
												dest = 3;
									}
									i.putExtra("dest", dest);
									i.putExtra("Receipt_type",0);
									activity.startActivity(i);
									break;
						case 8:
									// A customer with a stored fix is asked first, and
									// GET_LOCATION starts the search on a yes. Otherwise the
									// search starts here, exactly as in that result.
									if (app().Weekf[0].customer.c_location_offset > 0)
									{
												// Check for new fix
												i = new Intent(cx, Additem_YesNo.class);
												i.putExtra("Caption", "Get New Fix ?");
												activity.startActivityForResult(i, GET_LOCATION);
									} else
									{
											if (app().alreadyhasPermissions2(activity, GlobalData.PERMISSION__FINE_LOCATION))
											{
														try
														{
															LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
															// Define a listener that responds to location updates
															GpsLocationListener locationListener = new GpsLocationListener();
															locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
																								   1000, 0, locationListener);
															gpsThread = new GpsThread(
																				 handler,
																				 locationManager,
																				 locationListener);
															gpsThread.start();
														} catch (SecurityException e)
														{
														}
											}
										activity.allowOrientation(true);
										pd = new ProgressDialog(cx);
										pd.setMessage("Acquiring GPS...");
										pd.show();
										// The request is made again after 60000 ms on a handler
										// that belongs to this call.
										final Handler handler1 = new Handler();
										handler1.postDelayed(new Runnable()
										{
													@Override
													public
													void run()
													{
																activity.allowOrientation(true);
													}
										}, 60000);
									}
									break;
						case 9:
									double lat;
									double lon;
									// The stored values are divided by 1,000,000 and printed with
									// six decimals. For example, 51507400 becomes 51.507400.
									lat = app().Weekf[0].customer.c_location[0] / 1000000d;
									lon = app().Weekf[0].customer.c_location[1] / 1000000d;

									Uri myGoogLabelURI = Uri.parse("http://maps.google.com/maps?daddr=" + String.format("%.6f", lat) + "," + String.format("%.6f",
																																						  lon));
									activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
																	  myGoogLabelURI));
									break;
						case 10:
									app().print_invoice = true;
									i = new Intent(cx, ScrollPage.class);
									// getOrder() returns the order set on the invoice submenu
									// item, which is the number of weeks, 1 to 5.
									i.putExtra("wks", item.getOrder());
									activity.startActivity(i);
									break;
						case 11:
									if(app().alreadyhasPermissions2(activity, GlobalData.PERMISSIONS_CALL_PHONE))
									{
												activity.startActivity(new Intent(cx, Make_Call.class));
									}
									break;
						case 12:
									activity.startActivityForResult(new Intent(cx, Get_PN.class),
																	NEW_CUST);
									break;
						case 13:
									activity.startActivityForResult(new Intent(cx, New_Cust2.class),
																	NEW_CUST);
									break;
						case 14:
									intent = new Intent(cx, New_Cust2.class);
									intent.putExtra("Old", true);
									activity.startActivityForResult(intent, NEW_CUST);
									break;
						case 15:
									// init_loading comes before Loading_List. Both loading list
									// screens get the one-based day.
									app().init_loading();
									i = new Intent(cx, Loading_List.class);
									i.putExtra("Dayno", (int) day);
									i.putExtra("Remaing", true);
									activity.startActivity(i);
									break;
						case 16:
									i = new Intent(cx, SelLoadList.class);
									i.putExtra("Dayno", (int) day);
									activity.startActivity(i);
									break;
						case 17:
									intent = new Intent(cx, Additem.class);
									intent.putExtra("ft", 1);
									intent.putExtra("Who Uses", true);
									intent.putExtra("Day", day - 1);
									intent.putExtra("mode", 4);
									intent.putExtra("lispos", 2);
									activity.startActivity(intent);
									break;
						case 18:
									// Nothing is sent when t_round.mrsid is "1".
									if (t_round.mrsid.equals("1"))
											break;
									String mrsid = t_round.mrsid;
									// The first dairy line is sent Base64 encoded without line
									// wrapping. head2, web, tel2, vat and tel1 are added through
									// addString. Stock slots 500 and 501 give the vat and tel1
									// text when present, and the whole query goes through
									// encodeparams before the browser opens it.
									String dairy = Base64.encodeToString(t_round.dairy[0].trim().getBytes(), Base64.NO_WRAP);
									String ucn = Integer.toString(app().Weekf[0].customer.c_ucn);
									// The customer's fields are URL-encoded before they are joined.
									String email = Uri.encode(app().Weekf[0].customer.email_address);
									String name1 = Uri.encode(app().Weekf[0].customer.getname1());
									String name2 = Uri.encode(app().Weekf[0].customer.getname2());
									String max = Integer.toString(28);
									String url = "mrsid=" + mrsid + "&prod=Y&" + "ucn=" + ucn +
											"&" + "email=" + email + "&" + "name=" + name1 + "&" + "address=" + name2 +
											"&" + "max=" + max + "&" + "payoff=0.0&paynow=0.0" + "&" + "head1=" + dairy + app().addString("&head2=", t_round.dairy[1]) +
											app().addString("&web=", app().Weekf[0].c_website_address) + app().addString("&tel2=", app().Weekf[0].getTele2());
									if(app().Weekf[0].stock[500] != null)
											url += app().addString("&vat=", app().Weekf[0].stock[500].itm);
									if(app().Weekf[0].stock[501] != null)
											url += app().addString("&tel1=", app().Weekf[0].stock[501].itm);
									i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://billing.example/addcust.php?a=" + app().encodeparams(url)));
									activity.startActivity(i);
									break;
						default:
									break;
			  }
			  return true;
			}

						@Override
						public
						void onClick(View view)
						{
						}
			}
}

						/**
						 * One builder is made per activity. Its constructor clears the error
						 * state, onPreExecute opens the file on the UI thread, doInBackground
						 * turns customers into rows, and onPostExecute shows them. It relies on
						 * the static week file, row list and counters, so only one build should
						 * run at a time.
						 */
						private
						class GetOrdersAsyncTask extends AsyncTask<Void, Integer, ArrayList<Order>>
						{
									private Context context;
									private WeakReference<DelList2> activityReference;

									public
									GetOrdersAsyncTask(Context context)
									{
												super();
												this.context = context;
												activityReference = new WeakReference<>((DelList2) this.context);
												// Marks the activity busy until onPostExecute clears
												// the flag.
												activityReference.get().KeepActivityAlive= true;
												// reset errors
												app().db_error = "";
												app().db_error_severity = 0;

									}


//******************************************************************************************************************
									@Override
									protected
									ArrayList<Order> doInBackground(Void... params)
									{
												String text;
												Order tmp;
												int entry;
												int cmin;
												int[] counts = new int[500];//counts items in existence for a run start day
												boolean get_items;
												int origin;
												ArrayList<Order> r = new ArrayList<>();

												// When an error is already recorded, no rows are
												// built. onPostExecute then only hides the bar and
												// reports errors.
												if (GlobalData.db_error_severity > 0) return null;
												try
												{
															if (app().from_delivery_list)
															{
																		Log.d("Milk ", "Starting GetOrders");
																		includes_directions = false;

																		int ceilingCust = app().Weekf[0].Cust_Max();
																		// used in progress bar
																		int maxval =app().Weekf[0]
																					.Cust_Max() - app().Weekf[0].Cust_Min() + 1;
																		// The array has one slot per customer number up to
																		// Cust_Max, so index custno can be used directly.
																		app().cust_changed = new boolean[app().Weekf[0].Cust_Max() + 1];
																		// origin starts at Cust_Min, which lets the first
																		// run start try a totals row. That row is skipped
																		// because all counts are still zero. After that,
																		// origin holds the index of the last RUN START row.
																		origin = app().Weekf[0].Cust_Min();

																		for (nextcust = app().Weekf[0].Cust_Min(); nextcust <= app().Weekf[0]
																					.Cust_Max(); nextcust++)
																		{
																					app().custno = nextcust;
																					// Progress is the share of the customer range
																					// passed. With Cust_Min 1, Cust_Max 200 and nextcust
																					// 101, that is (100 * 100) / 200 = 50.
																					int progressval = (int) ((((float) nextcust -
																							app().Weekf[0].Cust_Min()) * 100) / maxval);
																					// Show progress bar
																					publishProgress(progressval);

																					// A severity-1 error stops the build. The rows made
																					// so far become the list.
																					if (app().db_error_severity == 1)
																					{
																								app().m_orders = r;
																								return r;
																					}
																					// Customer numbers with no stored data make no rows.
																					if (app().Weekf[0].Get_Size(app().custno) > 0)
																					{
																								app().Weekf[0].customer = new t_customer(
																								app().Weekf[0], 0);
																								if (app().Weekf[0].Read_Data(app().custno))
																								{
																											if (app().db_error_severity == 1)
																											{
																														app().m_orders = r;
																														return r;
																											}
																											if (nextcust == ceilingCust)
																													ceilingCust = nextcust + 10;
																											app().Returned_from_ThisWeekCancel = false;
																											app().Returned_from_LastWeekCancel =
																													app()
																															.Weekf[0].checkbit(
																													app().Weekf[0].customer
																															.g_flags
																															.Configbits[1],
																													6);
																											tmp = new Order();
																											tmp.Custno = nextcust;
																											tmp.delivered = app().Del_Flag
																													.getDelived(nextcust);
																											// A customer that starts a run first closes the
																											// previous run with its totals row, if that row has
																											// text. It then adds a RUN START row, clears the
																											// counts and gets a fresh header Order. All three
																											// rows use itemno -2 or -1, so they are never taken
																											// for items.
																											if (app().Weekf[0].customer
																														.runstart())
																											{
																														// totals of the previous run
																														if (origin > -1)
																														{
																																	Order runTotals = new Order();
																																	runTotals.itemno = -2;
																																	runTotals.Custno = nextcust;
																																	runTotals.line[0] = Get_runstart_text(counts);
																																	runTotals.delivered = false;
																																	if (!runTotals.line[0].isEmpty())
																																	r.add(runTotals);
																														}
																										tmp.itemno = -2;
																										tmp.line[0] = "RUN START";
																										r.add(tmp);
																										for(int g = 0;g < 500;g++) counts[g] = 0;
																										origin = r.size() - 1;
																										tmp = new Order();
																										tmp.Custno = nextcust;
																										tmp.delivered = false;
																										}
																										tmp.itemno = -1;
																										tmp.line[0] = app().get_title_line();
																										// A "*SKIP" customer becomes a directions row: name1
																										// from character 6 on, plus name2 on a new line when
																										// it is longer than one character. For example,
																										// name1 "*SKIP Turn left" shows "Turn left". Its
																										// items are still listed below it.
																										if (tmp.line[0].startsWith("*SKIP"))
																										{
																													tmp.line[0] = app().Weekf[0].customer.getname1().substring(6);
																													if (app().Weekf[0].customer.getname2()
																															.length() > 1)
																													{
																														tmp.line[0] += "\n" + app().Weekf[0].customer.getname2();
																													}
																											tmp.itemno = -2;
																											includes_directions = true;
																										}
																										else
																										{
																										// Customers with no week data get an empty week, so
																										// totals and items can be read without a null check.
																										if (app().Weekf[0].customer.week[1] == null)
																										{
																											app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
																										}
																										text = app().get_totals_line();
																										if (text.length() >= 0)
																													tmp.line[1] = text;
																										if (app().Weekf[0].customer.getdetails().length() != 0)
																										{
																												tmp.line[2] = app().Weekf[0].customer.getdetails();
																										}
																										set_cancel_lines(tmp, day);
																										}
																										r.add(tmp);

																										if (app().Weekf[0].customer.week[1] != null)
																										{
																													int n_items = app().Weekf[0]
																																.customer
																																.week[1].getN_items();
																													for (int item = 0
																																; item < n_items
																																; item++)
																													{
																																// A cash item is listed only on its cash_day. Any
																																// other item is listed when its quantity today is
																																// not zero, or when bit 7 of Configbits[1] is set.
																																get_items = false;
																																if (app().Weekf[0].customer
																																			.isCash_Item(1, item))
																																{
																																			if (app().Weekf[0].customer.week[1].items[item]
																																						.cash_day == day)
																																						get_items = true;
																																}
																																else
																																{
																																			if (app().Weekf[0].customer
																																						.getQuantonDay(1, item, day) != 0)
																																			{
																																						get_items = true;
																																			}
																																			else
																																			{
																																						if (app()
																																									.Weekf[0]
																																									.checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 7))
																																								get_items = true;
																																			}
																																}
																																if (get_items)
																																{
																																	tmp = new Order();
																																	tmp.Custno = nextcust;
																																	tmp.delivered = app().Del_Flag.getDelived(nextcust);
																																	tmp.itemno = item;
																																	tmp.line[0] = app().Weekf[0].customer
																																				.getDelivery_Line_onDay(1, item, day, app().Weekf[0].stock);
																																	// count the items for the run totals
																																	if (Weekfile.c_round.DisplayRunTotals())
																																	{
																																				int itmno = app().Weekf[0].customer.week[1].items[item].itemno;
																																				if (!app().Weekf[0].customer.week[1].items[item].cashItem)
																																				{
																																							int quant = app().Weekf[0].customer.week[1].items[item].quant[day];
																																							if (quant > 0 && quant <= constants.maxvalid())
																																									counts[itmno - 1] += quant;
																																				} else if (app().Weekf[0].customer.week[1].items[item]
																																						  .cash_day == day)
																																				{
																																							counts[itmno - 1]++;
																																				}
																																	}
																																	// Rows coloured "b" get "r" (shown pink) when the
																																	// customer came back from last week's cancel. They
																																	// also get "r" when the customer came back from this
																																	// week's cancel on a day before today. Any other
																																	// colour marks the customer as changed.
																																	tmp.line[1] = app().delivery_line_colour(item, day);
																																	if (!tmp.line[1].startsWith("b"))
																																				app().cust_changed[app().custno] = true;
																																	else if (app().Returned_from_LastWeekCancel ||
																																				(app().Returned_from_ThisWeekCancel &&
																																					  app().ReturnOnDay < day))
																																				// ret from last week
																																				tmp.line[1] = "r";
																																	r.add(tmp);
																																}
																					}// ends looping through items for given customer

																										}
																						}// ends get single customer
																			}
																		}
																		// origin > 0 holds when the last RUN START row is
																		// not the first row. It also holds when no run
																		// started and Cust_Min is above zero. Either way, a
																		// closing totals row is added.
																		if (origin > 0)
																		{
																			tmp = new Order();
																			tmp.line[0] = Get_runstart_text(counts);
																			tmp.Custno = 1;// for the want of something
																			tmp.itemno = -2;
																			tmp.delivered = false;
																			r.add(tmp);
																		}
															}// from_delivery_list
															else
															{
																		// The collect list adds every row from
																		// get_Payment_line for each customer in turn. The
																		// customer is set through app().custno before each
																		// call.
																		if (app().orderlistcust == 0)
																		{// if no active list go through all customers
																			nextcust = app().Weekf[0].Cust_Min();
																			while(true)
																			{

																						if (nextcust > app().Weekf[0].Cust_Max())
																								break;

																						app().custno = nextcust;
																						Log.d("PayList ", "nextcust=" + Integer.toString(nextcust));
																						int maxval =app().Weekf[0]
																									.Cust_Max() - app().Weekf[0].Cust_Min() + 1;
																						int progressval = (int) ((((float) nextcust -
																								app().Weekf[0].Cust_Min()) * 100) / maxval);
																						// Show progress bar
																						publishProgress(progressval);

																						ArrayList<Order> rows = app().get_Payment_line(true);
																						for (int i = 0; i < rows.size(); i++)
																						{
																									r.add(rows.get(i));
																						}
																						nextcust++;
																			}

																		}
																		else // derived from a list
																		{
																					// A saved list is read as the customer
																					// orderlistcust. Its entries are offsets from
																					// Cust_Min. An entry with a non-zero end is an
																					// inclusive range in either direction, and one with
																					// a zero end is a single customer. For example,
																					// Cust_Min 1 and an entry {5, 2} give customers 6,
																					// 5, 4 and 3 in that order.
																					cmin = app().Weekf[0].Cust_Min();
																					app().Weekf[0].Read_Data(app().orderlistcust);
																					for (entry = 0
																								; entry < app().Weekf[0]
																								  .list.no_entries
																								; entry++)
																					{
																								if (app().Weekf[0].list.data[entry][1] != 0)
																								{
																											// a range of customers, either direction
																											if (app().Weekf[0].list.data[entry][0] <
																														app().Weekf[0].list.data[entry][1])
																											{
																														nextcust = app().Weekf[0].list.data[entry][0];
																														while (true)
																														{
																																	if (nextcust > app().Weekf[0].list.data[entry][1])
																																			break;
																																	app().custno = nextcust + cmin;
																																	ArrayList<Order> rows = app().get_Payment_line(true);
																																	for (int i = 0; i < rows.size(); i++)
																																	{
																																				r.add(rows.get(i));
																																	}
																																	nextcust++;
																														}
																											}
																											else
																											{
																														nextcust = app().Weekf[0].list.data[entry][0];
																														while (true)
																														{
																																	if (nextcust < app().Weekf[0].list.data[entry][1])
																																			break;
																																	app().custno = nextcust + cmin;
																																	ArrayList<Order> rows = app().get_Payment_line(true);
																																	for (int i = 0; i < rows.size(); i++)
																																	{
																																				r.add(rows.get(i));
																																	}
																																	nextcust--;
																														}
																											}

																								}
																								else
																								{
																											// singles
																											app().custno = app().Weekf[0].list.data[entry][0] + cmin;
																											ArrayList<Order> rows = app().get_Payment_line(true);
																											for (int i = 0; i < rows.size(); i++)
																											{
																														r.add(rows.get(i));
																											}
																								}
																					}
																		}
																}

												}
                        catch(Exception E)
                        {
                          // offer to mail the week file for crash analysis
                          Intent i = new Intent(Intent.ACTION_SEND);
                          // After any exception, the user can send the week file from the card in
                          // an email chooser. The error is reported and the activity finishes. The
                          // rows built so far are still returned.
                          i.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@vendor.example"});
                          i.putExtra(Intent.EXTRA_SUBJECT, "Dellist Crash - Milk version " + app().curVersion);
                          i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + app().mysdcard + "Milk/" + app().week_filename));
                          i.setType("application/octet-stream");
                          DelList2 activity = activityReference.get();
                          activity.startActivity(Intent.createChooser(i, "Emailfile"));
                          front.BIG_ERROR("BACKGROUND_PROC " + E.getMessage());
                          activity.finish();

                        }

												Log.d("m_Orders ", String.format("size = %s", Integer.toString(r.size())));
												Log.d("GetOrders ", "Done Read");
												// ----get result back to the calling activity---
												app().m_orders = r;
												Log.d("m_Orders ", String.format("size = %s", Integer.toString(app().m_orders.size())));
												Log.d("GetOrders ", "Done Read");
												return r;
									}
//**************************************************************************************************
									@Override
									protected
									void onProgressUpdate(Integer... values)
									{
												// Runs on the UI thread with the percentage from
												// publishProgress.
												pb.setProgress(values[0]);
									}

									@Override
									protected
									void onPreExecute()
									{
												// This runs on the UI thread before the build, so
												// the file is open and fileopen is set before
												// doInBackground reads Weekf[0].
												DelList2 activity = activityReference.get();
												activity.allowOrientation(false);
												app().db_error = "";
												if (!app().week_filename.isEmpty())
												{
															boolean exists = (new File(app().mysdcard + "Milk/" + app().week_filename)).exists();
															if (!exists)
															{
																		Toast.makeText(activity, "File does not exist", Toast.LENGTH_LONG).show();
																		activity.finish();
															}

															Log.d("DelList async", "Got here 1");
															OpenFiles(activity);
															if (app().fileopen)
															{
																		app().orderlists = "";
																		// Each good order list adds one letter, with 'A' for
																		// ListBasemin. For example, with ListBasemin 300 and
																		// good lists 300 and 302, the text is "AC". It is
																		// stored in the preferences with the user and first
																		// dairy line.
																		for (int count = app().Weekf[0].ListBasemin(); count <= app().Weekf[0].ListBasemax(); count++)
																		{
																					if (app().check_if_list_good(count) > 0)
																							app().orderlists = app().orderlists + (char) (count - app().Weekf[0].ListBasemin() + 'A');
																		}
																		SharedPreferences.Editor peronalPreferencesEditor = activity.getSharedPreferences(
																				  app().get_PREF_FILE_NAME(),
																				  MODE_PRIVATE).edit();
																		peronalPreferencesEditor.putString("Orderlists", app().orderlists);
																		if(Weekfile.c_round != null)
																		peronalPreferencesEditor.putString("report_stuff", app().user + "-" +
																				t_round.dairy[0].trim());
																		peronalPreferencesEditor.apply();
															}
												}
									}

									@Override
									protected
									void onPostExecute(ArrayList<Order> result)
									{
												super.onPostExecute(result);
												DelList2 activity = activityReference.get();
												// Nothing is shown for an activity that is gone or
												// finishing.
												if (activity == null || activity.isFinishing()) return;
												if (result !=null)
												{
															try
															{
																		// The background step has already stored the same
																		// rows, so this only fills in a list that is still
																		// empty.
																		if (app().m_orders.size() == 0) app().m_orders = result;
																		m_adapter = new RecyclerViewAdapter(cx, app().m_orders, activity.getResources());
																		// The adapter is attached only when it has rows. The
																		// list then scrolls so the selected row sits an
																		// eighth of the screen height from the top.
																		if (m_adapter.orders.size() > 0) activity.lv.setAdapter(m_adapter);
																		if (app().selected_position != -1 && app().selected_position < m_adapter.orders.size())
																		{
																					LinearLayoutManager llm = (LinearLayoutManager) activity.lv.getLayoutManager();
																					llm.scrollToPositionWithOffset(app().selected_position, app().height * 1 / 8);
																		}
															} finally
															{
																		// The bar is hidden and errors are reported here,
																		// and again after this block for every result. The
																		// activity's busy flag is cleared in both places.
																		pb.setVisibility(View.GONE);
																		app().DBErrors(context);
																		activity.allowOrientation(true);
																		activityReference.get().KeepActivityAlive = false;
															}
												}
												pb.setVisibility(View.GONE);

												app().DBErrors(context);
												activity.allowOrientation(true);
												activityReference.get().KeepActivityAlive = false;
									}
						}
						//*****************************************************************************************

	class SwipeController extends ItemTouchHelper.Callback
	{
						int pos;
						boolean swipeBack;

						@Override
						public
						int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
						{
									// The position is kept in a field, so onSwiped acts on the row
									// these flags were worked out for.
									pos = viewHolder.getAdapterPosition();

									if (m_adapter == null || m_adapter.orders == null
											|| pos < 0 || pos >= m_adapter.orders.size()) return

                                makeMovementFlags(0, 0);

									int swipeFlags;
									// Only customer headers can be swiped
									if (m_adapter.orders.get(pos).itemno != -1) swipeFlags = 0;
									else swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
									return makeMovementFlags(0, swipeFlags);
						}

						@Override
						public
						boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
						{
									return false;
						}

						@Override
						public
						void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
						{
									viewHolder.itemView.invalidate();
									// An empty app() list is refilled from the adapter, so
									// onKeyDown can find the swiped customer.
									if (app().m_orders == null || app().m_orders.size() == 0)
									{
												app().m_orders = m_adapter.orders;
												m_adapter.notifyDataSetChanged();
									}
									switch (direction)
									{
												case ItemTouchHelper.LEFT:
															app().lasttouched = pos;
															app().setSelectedPosition(app().get_lasttouched(), viewHolder.itemView);
															SwipeLeft();
															break;
												case ItemTouchHelper.RIGHT:
															app().lasttouched = pos;
															app().setSelectedPosition(app().get_lasttouched(), viewHolder.itemView);
															SwipeRight();
															break;
									}
						}

						public
						void SwipeRight()
						{
									app().KeyEvent = 0;
									// A right swipe acts as the DPAD left key, which opens
									// SetCancel for the customer at lasttouched.
									DelList2.this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
						}

						public
						void SwipeLeft()
						{
									app().KeyEvent = 0;
									// A left swipe acts as the DPAD right key, which opens
									// PayView.
									DelList2.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
	}

	}
