/*
 * Lets the user set or reset up to three cancels for the current customer in the shared GlobalData
 * and open an order-on-return screen for each set cancel. Each cancel button records Cancel_no and
 * then starts either a calendar (set) or a yes/no confirmation (reset) for a result.
 * onActivityResult applies the outcome to GlobalData and calls redraw, which rebuilds the three
 * rows from the customer's cancel records. On reset, quantities from week 0 are copied into week 1
 * for the days of the current week that the cancel covered. A left swipe, or the right D-pad key,
 * closes the screen.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetCancel extends AppCompatActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * how to apply each child screen's result.
	 */
	private static final int SET_CANCEL = 1;
    private static final int RESET_CANCEL = 2;
    private static final int SET_OOR = 3;
    private static final int EDIT_WEEK = 4;


    /**
     * Indexed by cancel number 1..3, so slot 0 is never written; redraw_Cancel sets an entry to
     * true when that cancel is set.
     */
    boolean[] reset_flag = new boolean[4];
    Button Can1;
    Button Can2;
    Button Can3;
    Button Exit;
    Button Oor1;
    Button Oor2;
    Button Oor3;

    Context context;
    Intent intent;

    Dialog Cancel;

    TextView Title1;
    TextView Title2;
    TextView Title3;
    public LinearLayout V;

    /**
     * Cancel number (1..3) of the last button pressed; onActivityResult reads it to know which
     * cancel a reset confirmation refers to, so it is saved and restored with the instance state.
     */
    int Cancel_no = 0;
    /**
     * Indexed 0..2, one slot lower than the cancel number, and filled by
     * Cancelations_Affect_This_Week.
     */
    boolean[] Affects_This_Week = new boolean[3];


    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before the layout is built brings back Cancel_no, and reloads the global data
        // if the process was killed, before anything reads app().
        if (savedInstanceState != null) RestoreInstanceState(savedInstanceState);

        setContentView(R.layout.setcancel);
        context = this;
        V = (LinearLayout) findViewById(R.id.Cancel_layout);

        // Without the read permission the screen closes at once; finish only takes effect after
        // onCreate returns, so the rest of setup still runs.
        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ))
            finish();
        if (Build.VERSION.SDK_INT > 10) {
            getActionBar();
        }
        setTitle(app().Weekf[0].customer.getname1());
        Title1 = (TextView) findViewById(R.id.can1);
        Title2 = (TextView) findViewById(R.id.can2);
        Title3 = (TextView) findViewById(R.id.can3);


        Oor1 = (Button) findViewById(R.id.can1OrdonReturn);
        // Each order-on-return button passes its own cancel number 1..3; when the SET_OOR result
        // comes back the customer data is reread whatever the result code.
        Oor1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        intent = new Intent(context, OrderonReturn.class);
                        intent.putExtra("CancelNo", 1);
                        startActivityForResult(intent, SET_OOR);
                    }
                });
        Oor2 = (Button) findViewById(R.id.can2OrdonReturn);
        Oor2.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        intent = new Intent(context, OrderonReturn.class);
                        intent.putExtra("CancelNo", 2);
                        startActivityForResult(intent, SET_OOR);
                    }
                });
        Oor3 = (Button) findViewById(R.id.can3OrdonReturn);
        Oor3.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        intent = new Intent(context, OrderonReturn.class);
                        intent.putExtra("CancelNo", 3);
                        startActivityForResult(intent, SET_OOR);
                    }
                });

        Exit = (Button) findViewById(R.id.canexit);
        Exit.setOnClickListener(
                new View.OnClickListener() {
                    // Returns RESULT_OK with an empty intent, so the caller sees a completed edit
                    // rather than a cancel.
                    public void onClick(View view) {
                    	if(app() == null) Log.d("Set Cancel - exit ","App = NULL!!!");
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });


        Can1 = (Button) findViewById(R.id.can1button);
        Can1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Set before either activity starts, because the RESET_CANCEL branch of
            	// onActivityResult uses it to pick the cancel record to clear.
            	Cancel_no = 1;

                // The title shows a single space while the cancel is unset (see redraw_Cancel), so
                // this check chooses between asking to reset cancel 1 and opening the calendar to
                // set it.
                if (Title1.getText() != " ") {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 1 ?");
                    startActivityForResult(intent, RESET_CANCEL);
                } else {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 1);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });

        Can2 = (Button) findViewById(R.id.can2button);
        Can2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Cancel_no = 2;
                if (Title2.getText() != " ") {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 2 ?");
                    startActivityForResult(intent, RESET_CANCEL);
                } else {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 2);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });

        Can3 = (Button) findViewById(R.id.can3button);
        Can3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Cancel_no = 3;
                if (Title3.getText() != " ") {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 3 ?");
                    startActivityForResult(intent, RESET_CANCEL);
                } else {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 3);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });

        GestureDetector.SimpleOnGestureListener sogl = new GestureDetector.SimpleOnGestureListener() {

            // Returning true on the down event lets the detector keep tracking the gesture so that
            // onFling can be reported.
            public boolean onDown(MotionEvent e){
                return true;
            }
            public boolean onFling(MotionEvent start,MotionEvent finished,
                                   float xVelocity, float yVelocity) {
                Log.d(null,"Fling");
                // A fling counts only if it moves more than 100 pixels horizontally and its
                // horizontal speed beats its vertical speed; for example 150 px with xVelocity
                // -800 and yVelocity 200 is a left swipe and closes the screen.
                int swipeL = (int) Math.abs(finished.getX() - start.getX());
                if (swipeL > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (xVelocity > 0) { //swipe right
                        onSwipeRight();
                    }
                    else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
            public void onSwipeRight() {
                app().KeyEvent = 0;
                // The left key has no case in onKeyDown, so a right swipe goes on to the
                // superclass handler with a null event.
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
            }

            public void onSwipeLeft() {
                app().KeyEvent = 0;
                // The right key is the one case onKeyDown handles, so a left swipe closes the
                // screen with a slide animation.
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
            }
        };

        final GestureDetector gestureScanner = new GestureDetector(this, sogl);

        V.setOnTouchListener(
                new LinearLayout.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureScanner.onTouchEvent(event);
                    }
                });
                  // Sets OK as the default result, so leaving by back or swipe still reports
                  // success to the caller.
                  setResult(RESULT_OK);
                 redraw ();
    }


    /**
     * Marks each cancel whose relative start or end day falls in 1..7 of the current week, or that
     * runs through the whole week. Returns true if any cancel is marked.
     */
    protected boolean Cancelations_Affect_This_Week() {
        // Recomputes app().cancel_days for the current week before the loop reads them; each row
        // holds a cancel's first and last day relative to the week, where 1..7 are its days.
        WeekView.get_rel_cancel_day_numbers();
        boolean flag = false;
        for (int no = 0; no <= 2; no++) {
            // Example: days -3..10 span the whole week and are marked here; 5..12 are caught by
            // the start-day test; 20..25 are unmarked.
            if (app().cancel_days[no][0] <= 1 && 7 <= app().cancel_days[no][1]) {
            	Affects_This_Week[no] = true;
		    } else if (1 <= app().cancel_days[no][1] && app().cancel_days[no][1] <= 7) {
		    	Affects_This_Week[no] = true;
            } else if (1 <= app().cancel_days[no][0] && app().cancel_days[no][0] <= 7) {
            	Affects_This_Week[no] = true;
            } else {
            	Affects_This_Week[no] = false;
            }
            if(Affects_This_Week[no] == true) flag = true;
        }
        return flag;
    }


    /**
     * Restores week 1 quantities for the part of the current week covered by cancel Cancel_no,
     * then refreshes the delivery-list lines for this customer when the screen was reached from
     * the delivery list.
     */
    protected void Affected_Days(boolean has_potential_delivered_orders) {

    	int first_day = app().cancel_days[Cancel_no-1][0];
	    int last_day = app().cancel_days[Cancel_no-1][1];
	    
	    // Clamping keeps the loop within the week's seven day slots; for example a cancel from -2
	    // to 3 becomes days 1..3, that is indexes 0..2.
	    if(first_day < 1) first_day = 1;
	    if(last_day > 7) last_day = 7;

        // A cancel lying wholly before or after the week leaves nothing to copy.
        if ((first_day > 7) || (last_day < 1)) return;

        // copy the week 0 quantities of matching items into week 1 for the affected days
        for (int d=first_day-1; d <= last_day-1; d++) {
            // Items are matched by itemno rather than position, because the two weeks may list
            // items in a different order or count.
            for (int i = 0; i < app().Weekf[0].customer.week[0].getN_items(); i++) {
                for (int j = 0; j < app().Weekf[0].customer.week[1].getN_items(); j++) {
                    if (app().Weekf[0].customer.week[1].items[j].itemno == app().Weekf[0].customer.week[0].items[i].itemno) {
                        short quant = app().Weekf[0].customer.week[0].items[i].quant[d];
                        app().Weekf[0].customer.week[1].items[j].putQuant(quant, d);
                    }
                }
            }
        }

        if (app().from_delivery_list) {
            // The day index of the date in GlobalData, 0-based to match the order line arrays.
            int day = app().GetYwd_date().day - 1;
            int i = app().lasttouched;
            if (i != -1) {
                int cust = app().m_orders.get(i).Custno;
                // Walks forward from the last touched order while the following orders belong to
                // the same customer, rebuilding each one's text line and colour from the updated
                // week 1 data; the order at lasttouched itself is not rebuilt.
                for (; i + 1 < app().m_orders.size(); i++) {
                    if (cust != app().m_orders.get(i + 1).Custno) break;
                    Order temporder = app().m_orders.get(i + 1);
                    temporder.line[0] = app().Weekf[0].customer.week[1].items[temporder.itemno].delivery_line(day, app().Weekf[0].stock);
                    temporder.line[1] = app().delivery_line_colour(temporder.itemno, day);
                    app().m_orders.set(i + 1, temporder);
                }
            }
        }
    }


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Cancel_no", Cancel_no);
		Log.d("xxxSetCancel", "Save");
		// Writes the global data too, so it can be reloaded by RestoreInstanceState if the process
		// is killed.
		app().writeBundle(this);

	}

	/**
	 * Restores Cancel_no. Reads the app's bundle only when app().m_orders is null, so global data
	 * still in memory is not overwritten.
	 */
	public void RestoreInstanceState(Bundle savedInstanceState) {
		Log.d("xxxSetCancel", "Restore");
		Cancel_no = savedInstanceState.getInt("Cancel_no");
		if (app().m_orders == null) app().readBundle(this);
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SET_OOR:
                {
                    // The order-on-return screen saves its own changes, so the customer is reread
                    // from storage before the rows are redrawn.
                    app().Weekf[0].Read_Data(app().custno);
                    redraw ();
                    break;
                }
            case SET_CANCEL:
                {
                    // Only a confirmed date choice needs a redraw; a cancelled calendar leaves
                    // nothing changed.
                    if (resultCode == RESULT_OK) redraw ();
                    break;
                }
            case RESET_CANCEL:
                {
                    if (resultCode == RESULT_OK) {
                        // When the cancel used an alternate week, that week slot, one above the
                        // cancel number, is replaced with a fresh week record.
                        if (app().Weekf[0].customer.c_cancel_Data[Cancel_no].altwkno > 0) app().Weekf[0].customer.week[Cancel_no+1] =  new t_week_data( app().Weekf[0]);
    		    		// Runs before the cancel record is replaced, so the week check and the
    		    		// copy still see the cancel being removed.
    		    		if ((Cancelations_Affect_This_Week()) && (Affects_This_Week[Cancel_no-1])) Affected_Days(true);
                        // A new record built with 0 takes the place of the cancel, then the change
                        // is flagged and the customer written back before the rows are redrawn.
                        app().Weekf[0].customer.c_cancel_Data[Cancel_no] =  new t_cancel_Data( app().Weekf[0],0);
                        app().Weekf[0].customer.setCancelChanged(Cancel_no);
                        app().Weekf[0].replace_customer();
                        redraw();
                    }
                    break;
                }
	    }
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  switch(keyCode){ 
	  // Only the right D-pad key is consumed, closing the screen with a slide; every other key,
	  // including the left key sent by a right swipe, goes to the superclass.
	  default:
		  break;
	   case KeyEvent.KEYCODE_DPAD_RIGHT:
		   Log.d("SET Cancel ", "Slide >>> to EXIT" );
		   finish();
           overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
           return true;
      }
          return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills one row from the customer's cancel record No: a missing or unset record shows a blank
	 * title and a "Set Cancel" button, a set one shows its cancel line and a "ReSet Cancel"
	 * button.
	 */
	public void redraw_Cancel (TextView Title, Button Cancel, Button Oor, int No) {
		if((app().Weekf[0].customer.c_cancel_Data[No]==null) || (!app().Weekf[0].customer.c_cancel_Data[No].cancel_set)) {
            Oor.setVisibility(View.GONE);
            Title.setText(" ");
            Cancel.setText("Set Cancel "+Integer.toString(No));
            Cancel.setGravity(Gravity.LEFT);
            // The single-space title written above is the placeholder that the button handlers
            // test to decide between setting and resetting.
            reset_flag[No] = false;
            Cancel.forceLayout();
        } else {
            Title.setText(Calendar_utils.Cancel_Line(No));
            Title.setVisibility(View.VISIBLE);
            Cancel.setText("ReSet Cancel "+Integer.toString(No));
            Cancel.setGravity(Gravity.RIGHT);
            reset_flag[No] = true;
            Oor.setVisibility(View.VISIBLE);
            // A positive utfn hides the order-on-return button; otherwise its caption depends on
            // whether an order on return already exists (oor > 0).
            if (app().Weekf[0].customer.c_cancel_Data[No].utfn > 0) {
                Oor.setVisibility(View.GONE);
                Cancel.forceLayout();
            } else
            if (app().Weekf[0].customer.c_cancel_Data[No].oor > 0) {
                Oor.setText("View OoReturn");
                Cancel.forceLayout();
            } else {
                Oor.setText("Set OoReturn");
                Cancel.forceLayout();
            }
        }

	}
    public void redraw () {
    	redraw_Cancel (Title1, Can1, Oor1, 1);
    	redraw_Cancel (Title2, Can2, Oor2, 2);
    	redraw_Cancel (Title3, Can3, Oor3, 3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("xxxSetCancel", "Save");
        app().writeBundle(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // requestCode is used directly as an index into permission_granted; an empty grantResults
        // array counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode]=true;
        } else {
            app().permission_granted[requestCode]=false;
        }
    }

}
