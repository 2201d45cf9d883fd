/*
 * Runs a month-grid date picker that saves a cancellation period, or a single unable-to-fulfil day
 * with a reason, into one cancellation slot of the current customer. The slot number arrives as
 * the CancelNo intent extra, and the customer is the one in the first entry of GlobalData's week
 * array. Taps on the grid fill date1 and then date2, highlight repaints the chosen cells, and
 * redraw builds a fresh adapter whenever the shown month changes. NumberRowsNeeded, reached
 * through the adapter's getCount, sets firstDay, which the adapter and the tap handler both need
 * to turn grid positions into days. Saving writes the dates in day-week-year form, flags the slot
 * changed and writes the customer back, then finishes with RESULT_OK.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

/** Calendar for choosing a cancellation period, or an unable-to-fulfil (UTFN) day,
 * for the current customer.
 */
public class MyCalendar extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Points into the shown month; the arrow buttons set it to the first of that month so redraw
     * can read the month's length from it.
     */
    Calendar calendar;
    int daysinmonth;
    /**
     * Months counted as year*12+month so that months compare across years; for example year 10,
     * month 2 gives 122.
     */
    int fromMonthIndex;
    int toMonthIndex;
    int monthIndex;
    /**
     * Comes from Calendar_utils.CalcFirstOfMonth with 0 turned into 7, so it runs 1 to 7; day 1 of
     * the month then sits in grid column firstDay - 1, which the days array names.
     */
    int firstDay;
    int mYear, mMonth, mDay;
    /**
     * Today's date, kept for the reset button, for the red marking of today and for blocking taps
     * on days before today.
     */
    int save_Year, save_Month, save_Day;
    boolean highlighted = false;
    TextView Title1;
    TextView FromDate;
    TextView ToDate;
    public GridView g;
    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    int Row, Col;
    int[] itemno;
    String[] items;
    private static final int VISIBLE = 0;
    private static final int INVISIBLE = 4;
    int lastpos;
    int cancel_no;
    t_day_week_year out;
    /**
     * A year of 0 marks a date as not picked yet; the tap handler, highlight, the adapter and the
     * save buttons all test index 0 only.
     */
    int[] date1 = new int[3];           // index 0= year, 1= Month, 2= Day
    int[] date2 = new int[3];
    String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu","Fri", "Sat"};
    String[] months = {"January", "February", "March","April", "May", "June",
            "July", "August", "September","October", "November", "December"};
    String[] months_short = {"Jan", "Feb", "March", "April", "May", "June",
            "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.calendar);

        Intent intent = getIntent();
        // Slot in the customer's cancellation array; 1 when the extra is missing.
        cancel_no = intent.getIntExtra("CancelNo",1);
        setTitle("Set Period Cancel");

        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        save_Year = mYear;
        save_Month = mMonth;
        save_Day = mDay;
        // NumberRowsNeeded reads this shared Calendar, so it has to be set before the first
        // redraw.
        Calendar_utils.cc = Calendar.getInstance();			// set up for current date
        Title1 = (TextView) findViewById(R.id.monthyear);
        Title1.setTextColor(0xFF000000);
        FromDate = (TextView) findViewById(R.id.candate1);
        ToDate = (TextView) findViewById(R.id.candate2);

        g = (GridView)findViewById(R.id.Calgrid);
        g.setStackFromBottom(false);

        redraw();

		// Stays hidden until a first date is picked, since the reason dialog saves date1 as a
		// one-day period.
		final Button UTFN = (Button)findViewById(R.id.Utfn);
		UTFN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(MyCalendar.this);
				dialog.setContentView(R.layout.reason_list);
				dialog.setTitle("Reasons for UTFN");
				final RadioButton rad1 = (RadioButton) dialog.findViewById(R.id.ReasonButton1);
				final RadioButton rad2 = (RadioButton) dialog.findViewById(R.id.ReasonButton2);
				final RadioButton rad3 = (RadioButton) dialog.findViewById(R.id.ReasonButton3);
				final RadioButton rad4 = (RadioButton) dialog.findViewById(R.id.ReasonButton4);
				final RadioButton rad5 = (RadioButton) dialog.findViewById(R.id.ReasonButton5);
				final RadioButton rad6 = (RadioButton) dialog.findViewById(R.id.ReasonButton6);
				final RadioButton rad7 = (RadioButton) dialog.findViewById(R.id.ReasonButton7);
				final RadioButton rad8 = (RadioButton) dialog.findViewById(R.id.ReasonButton8);
				t_cancel_Data saved_data = app().Weekf[0].customer.c_cancel_Data[cancel_no];
				// The stored reason preselects its radio button; with no saved slot, or reason 0,
				// nothing is checked.
				byte saved_reason = saved_data != null ? saved_data.spare3 : 0;
   				if (saved_reason == 1) {
                    rad1.setChecked(true);
                } else if (saved_reason == 2) {
                    rad2.setChecked(true);
                } else if (saved_reason == 3) {
                    rad3.setChecked(true);
                } else if (saved_reason == 4) {
                    rad4.setChecked(true);
                }else if (saved_reason == 5) {
                    rad5.setChecked(true);
                } else if (saved_reason == 6) {
                    rad6.setChecked(true);
                } else if (saved_reason == 7) {
                    rad7.setChecked(true);
                } else if (saved_reason == 8) {
                    rad8.setChecked(true);
                }
				final Button reasondone = (Button)dialog.findViewById(R.id.ReasonButton);
				reasondone.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// If several buttons report checked, the highest number wins; with none
						// checked, reason 0 is saved.
						int reason =0;
						if (rad1.isChecked()) {
							reason = 1;
						}
						if (rad2.isChecked()) {
							reason = 2;
						}
						if (rad3.isChecked()) {
							reason = 3;
						}
						if (rad4.isChecked()) {
							reason = 4;
						}
						if (rad5.isChecked()) {
							reason = 5;
						}
						if (rad6.isChecked()) {
							reason = 6;
						}
						if (rad7.isChecked()) {
							reason = 7;
						}
						if (rad8.isChecked()) {
							reason = 8;
						}
                        if (app().Weekf[0].customer.c_cancel_Data[cancel_no] == null) {
                            // The slot is created on first use, so an empty entry can take a new
                            // cancellation.
                            app().Weekf[0].customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0],0);
                        }
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].spare3 = (byte)reason;
                        // Both ends get date1, giving a one-day period, and utfn 1 marks the slot
                        // as unable-to-fulfil rather than an ordinary cancellation.
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].date[0] = Calendar_utils.date_to_day_week_year(date1);
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1] = Calendar_utils.date_to_day_week_year(date1);
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].cancel_set = true;
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].utfn = 1;
                        // The slot is flagged changed before replace_customer writes the customer
                        // back, then the dialog closes and the screen returns RESULT_OK.
                        app().Weekf[0].customer.setCancelChanged(cancel_no);
                        app().Weekf[0].replace_customer();
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
					}
				});

				dialog.show();
			}
		});
		UTFN.setVisibility(View.INVISIBLE);

        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Seven cells per row; row 0 holds the day names, so week rows start at 1.
                Row = position / 7;
                Col = position % 7;
                // Equals position - (firstDay + 6) + 1, the same mapping the adapter uses.
                // Example: with firstDay 3, position 9 gives day 1 and position 8 gives 0, a dash
                // cell that the range check ignores.
                int day = position - (firstDay + 7) + 2;
                // The old selection is painted over before the dates change, and the new one is
                // painted grey afterwards.
                highlight(0xFF000000);
                // Dates compare through the key (year*12+month)*32+day; 32 is above any day of a
                // month, so a later month always gives a larger key. Example: month index 122 day
                // 31 gives 3935, month 123 day 1 gives 3937.
                if (day > 0 && day <= daysinmonth) {
                    // No first date yet, or a day before it: the day becomes the first date.
                    if (date1[0] == 0 || (mYear * 12 + mMonth) * 32 + day < (date1[0] * 12 + date1[1]) * 32 + date1[2]) {
                        date1[0] = mYear;
                        date1[1] = mMonth;
                        date1[2] = day;
                        FromDate.setText("from " + days[Col]+ " " + Integer.toString(day)+ " "+ months[mMonth] + " " +  Integer.toString(mYear));
                        highlight(0xFF888888);
                        UTFN.setVisibility(View.VISIBLE);
                    } else  {
                        // A later day, or the same day as date1, becomes the end date; a further
                        // tap replaces the end rather than extending it.
                        date2[0] = mYear;
                        date2[1] = mMonth;
                        date2[2] = day;
                        ToDate.setText("to " + days[Col]+ " " + Integer.toString(day)+ " "+ months[mMonth] + " " +  Integer.toString(mYear));
                        highlight(0xFF888888);
                    }
                }
                g.setSelection(position);
                g.setSelected(true);
            }
        });

        ImageButton back = (ImageButton) findViewById(R.id.monthleft);
           back.setOnClickListener(new Button.OnClickListener() {
               public void onClick(View ep) {
            // Months run 0 to 11 as in Calendar; stepping back from January goes to December of
            // the year before.
            if (mMonth !=0 ) {
                mMonth --;
            } else {
                mMonth = 11;
                mYear--;
            }
            calendar.set(mYear, mMonth, 1);
            redraw();
           }} );

        ImageButton forward = (ImageButton) findViewById(R.id.monthright);
           forward.setOnClickListener(new Button.OnClickListener() {
               public void onClick(View ep) {
               // Stepping on from December goes to January of the next year.
               if (mMonth != 11) {
                mMonth ++;
               } else {
                mMonth = 0;
                mYear++;
               }
           calendar.set(mYear, mMonth, 1);
           redraw();
            }
           });

        Button res = (Button) findViewById(R.id.Resetcan);
           res.setOnClickListener(new Button.OnClickListener() {
               public void onClick(View ep) {
                highlight( 0xFF000000);
                UTFN.setVisibility(View.INVISIBLE);
                // Clearing the years alone is enough, since a year of 0 marks a date as unset
                // everywhere.
                date1[0] = 0;
                date2[0] = 0;
                // The shown month returns to today's before the grid is rebuilt.
                calendar.set(save_Year, save_Month, save_Day);
                mYear = save_Year;
                mMonth = save_Month;
                mDay = save_Day;
                FromDate.setText(" ");
                ToDate.setText(" ");
               redraw();
            }} );

        Button can = (Button) findViewById(R.id.Cancel);
           can.setOnClickListener(new Button.OnClickListener() {
               public void onClick(View ep) {
                setResult(RESULT_CANCELED);
                finish();
           }} );

        Button conf = (Button) findViewById(R.id.Setcan);
        conf.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View ep) {
				// Nothing is saved until a date has been picked.
				if (date1[0] == 0) return;
				// A single picked day becomes a one-day period, and date2 then shares date1's
				// array.
				if (date2[0] == 0) date2 = date1;
                if (app().Weekf[0].customer.c_cancel_Data[cancel_no] == null)
                    app().Weekf[0].customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0],0);
				// Save from date and to date
                app().Weekf[0].customer.c_cancel_Data[cancel_no].date[0] = Calendar_utils.date_to_day_week_year(date1);
				app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1] = Calendar_utils.date_to_day_week_year(date2);
                app().Weekf[0].customer.c_cancel_Data[cancel_no].cancel_set = true;					//**** Set cancel flag ****
                app().Weekf[0].customer.setCancelChanged(cancel_no);
                Log.d("*** Add Cancel ***  ", Integer.toString(cancel_no));

                app().Weekf[0].replace_customer();
				setResult(RESULT_OK);
				finish();
			}} );
    }

// Method to highlight dates Selected
    public void highlight(int colour) {
        // Paints the picked day, or the part of the picked range that falls in the shown month,
        // with the given colour; nothing is painted when no date is picked. A cell's child index
        // is taken as its adapter position, day + firstDay + 5.
        firstDay = Calendar_utils.CalcFirstOfMonth(mYear, mMonth);
        if (firstDay ==0) firstDay =7;
		// Position of day 1: seven header cells plus firstDay - 1 blank cells.
		int first_day_offset = firstDay + 7 - 1;
		if (date1[0] != 0) {
            if (date2[0] == 0) {
                if (date1[0] == mYear && date1[1] == mMonth) {
                    int a = date1[2];
                    a+=first_day_offset -1;
                    g.getChildAt(a).setBackgroundColor(colour);
                }
            } else {
                fromMonthIndex = (date1[0] * 12) + date1[1];
                toMonthIndex = (date2[0] * 12) + date2[1];
                monthIndex = (mYear * 12) + mMonth;
                // Months wholly outside the range paint nothing; a month inside it is painted from
                // day 1 to its last day, trimmed to date1's day in the first month and date2's day
                // in the last.
                if (fromMonthIndex > monthIndex || monthIndex > toMonthIndex) return;
                int first_day = 1;
                int last_day;
                if (fromMonthIndex < monthIndex) {
                    first_day += 0;
                } else {
                    first_day = date1[2];
                }
                if (monthIndex < toMonthIndex) {
                    last_day = daysinmonth;
                } else {
                    last_day = date2[2];
                }
                for (int i = first_day; i <= last_day; i++) {
                    int a = i;
                    a+= first_day_offset -1;
                    g.getChildAt(a).setBackgroundColor(colour);
                }
            }
        }
    }

    public void save_selection(int pos) {
        int date = pos - firstDay;
    }

    public void redraw() {
        // Refreshes the month indexes and day count that the adapter reads, then sets a new
        // adapter so every cell is rebuilt for the shown month.
        fromMonthIndex = (date1[0] * 12) + date1[1];
        toMonthIndex = (date2[0] * 12) + date2[1];
        monthIndex = (mYear * 12) + mMonth;
        daysinmonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Title1.setText(months_short[mMonth] + " " + Integer.toString(mYear));

        g.setAdapter(new FunnyLookingAdapter3(getApplicationContext()));

        g.setOnItemSelectedListener(this);
        g.setClickable(true);
    }

    public void  onListItemClick(ListView l, View v, int position, long id) {
        save_selection(l.getPositionForView(v));
    }

    public void onItemSelected(AdapterView<?> av, View v, int p, long id) {
        save_selection(p);
    }

    public void onNothingSelected(AdapterView<?> av) {
    }

    private class FunnyLookingAdapter3 extends BaseAdapter {
        Context ctxt;
        public LayoutInflater mInflater;

        FunnyLookingAdapter3(Context context) {
            super();
            ctxt = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
		public int getCount() {
		    // One header row of day names plus the week rows; calling NumberRowsNeeded also
		    // refreshes firstDay for getView. Example: 6 week rows give 7 rows, so 49 cells.
		    int a = NumberRowsNeeded(mYear, mMonth);
		    a++;
		    return a *7;
		}

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            TextView label;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            // A new row starts with black text on the default background; a recycled row gets its
            // holder back from the tag.
            if (row == null) {
                row = mInflater.inflate(R.layout.calrow, null);
                holder = new ViewHolder();
                holder.label = (TextView) row.findViewById(R.id.edit2);
                holder.label.setTextColor(0xFF000000);						// Text colour black
                holder.label.setBackgroundColor(ctxt.getResources().getColor(R.color.cornflowerbluebg));
                holder.label.setClickable(false);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
			int first_day_offset = firstDay + 7 - 1;
			// Example: with firstDay 1 the offset is 7, so position 7, the first cell after the
			// header row, shows day 1.
			int day = position - first_day_offset +1;

			if (position < 7) {
                holder.label.setText(days[position]);
            } else if (position < first_day_offset) {
                holder.label.setText("-");
            } else if (day <= daysinmonth) {
                holder.label.setText(Integer.toString(day));
				// Today is marked red and takes precedence over any range shading.
				if (save_Year == mYear && save_Month == mMonth && save_Day == day) {
                    holder.label.setBackgroundColor(ctxt.getResources().getColor(R.color.redbg));
                } else {
                // A lone first date shades only its own cell; a full range shades every day of
                // months strictly between its ends, days on or after date1 in date1's month and
                // days on or before date2 in date2's month.
                if (date1[0] != 0 && date2[0] == 0) {
                    if (fromMonthIndex == monthIndex && date1[2] == day) {
                        holder.label.setBackgroundColor(0xFF888888);
                    }
                } else if (date1[0] != 0 && date2[0] != 0) {
                        if (fromMonthIndex < monthIndex && monthIndex < toMonthIndex) {
                            holder.label.setBackgroundColor(0xFF888888);
                        }
                    if (fromMonthIndex == monthIndex && date1[2] <= day) {
                        holder.label.setBackgroundColor(0xFF888888);
                    }
                    if (monthIndex == toMonthIndex && day <= date2[2]) {
                        holder.label.setBackgroundColor(0xFF888888);
                    }
                    }
                }
				// A clickable label takes the touch, so days before today can't be picked.
				holder.label.setClickable(monthIndex * 32 + day < (save_Year * 12 + save_Month) * 32 + save_Day);
            } else {
                // Cells after the month's last day fill out the final week row.
                holder.label.setText("-");
            }
            return row;
        }
    }

/** NumberRowsNeeded.
 * <ul>
 * <li>Description : Number of week rows needed to show month m of year y.
 * <li>On Exit : Returns 5 or 6, or -1 for a month outside 0-11.
 * </ul>
 */
    public int NumberRowsNeeded(int y , int m) {
        if (m < 0 || m > 11) return -1;
        // Also sets firstDay as a side effect, which getView and the tap handler depend on.
        firstDay = Calendar_utils.CalcFirstOfMonth(y, m);
        if (firstDay ==0) firstDay =7;
        if(m == 1 && firstDay == 1) return 5;
        // Reads the month's length from the shared Calendar_utils.cc set up in onCreate.
        Calendar_utils.cc.set(y, m, 1);
        int a = Calendar_utils.cc.getActualMaximum(Calendar.DAY_OF_MONTH);;
        // A day count plus firstDay above 35 asks for a sixth row. Example: 31 days with firstDay
        // 6 give 37, so 6 rows; 30 days with firstDay 1 give 31, so 5 rows.
        a+=  firstDay;
        return (a> 35) ? 6 : 5;
     }
}
