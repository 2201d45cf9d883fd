/*
 * Lets the user choose which customers the delivery list activity DelList2 shows, driven by a week
 * data file loaded into GlobalData. onCreate loads the file, lists its flag letters in one grid
 * and its valid list letters in another, and each button or list tap records a mode in
 * GlobalData.include, along with GlobalData.Flags or orderlistcust, before launching DelList2. Two
 * check boxes feed shared state: ExcludePaid is saved to preferences, and StartofWeek is passed to
 * DelList2 as an intent extra. The week file is closed before DelList2 starts; when it returns,
 * the file may be uploaded, and this screen then finishes. A self-reposting task checks database
 * errors every 1.5 seconds until the activity pauses.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

public class GetFlagSet extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Accessor for the GlobalData singleton that holds the week file, filters and permission flags
	 * shared with other activities.
	 */
	public static GlobalData app() {
		return GlobalData.getInstance();
	}
	public Intent MyIntent;
	static GridView FlagsSet;
	static GridView ListSet;
	public CheckBox ExcludePaid, StartofWeek;
	Button Exclude, Include, All;
	/**
	 * Toggle state per flag-grid cell; index i matches character i of Weekf[0].flags, so 26 slots
	 * cover up to 26 flag letters.
	 */
	boolean[] selected = new boolean[26];
	char c;
	TextView Sellist;
	Dialog PayList;
	char orderlist[] = new char[26];
	int list_custno = 0;
	String blank = "";
	String orderlists = "";
	String goodlists = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyIntent = new Intent(this, DelList2.class);

		// When the read permission is not held, finish() is requested; finish() does not stop
		// onCreate, so the rest of this method still runs.
		if (!app().alreadyhasPermissions2(GetFlagSet.this,GlobalData.PERMISSIONS_REQUEST_READ)) {
			finish();

		}
		app().Weekf[0] = new Weekfile(0);
		// The week file is first copied into memory from the "Milk/" folder on external storage,
		// then opened from data_folder; the grids are only built if that open succeeds.
		app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
		if (app().Weekf[0].Openfile(app().data_folder + app().week_filename) == true) {

			app().fileopen = true;
			app().orderlistcust = 0;
			// reads in flags from a single text read
			int offset = app().Weekf[0].allflagsread();
			// An offset of zero means no flag record was found; flags is set to "" so the grid
			// shows no cells.
			if (offset != 0 )
			{
				app().Weekf[0].Read_Data(offset);
			} else
			{
				app().Weekf[0].flags = "";
			}
			String[] flaglist = new String[1];
			flaglist[0] = app().Weekf[0].flags;
			setContentView(R.layout.flagsets);
			StartofWeek =findViewById(R.id.Flag_CheckBox02);
			// This anonymous subclass replaces the base onCheckedChanged, so toggling StartofWeek
			// saves nothing; it only discards the cached orders and DelList2's static adapter.
			StartofWeek.setOnCheckedChangeListener(new myCheckBoxChnageClicker() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					app().m_orders = null;
					if (DelList2.m_adapter != null) {
						DelList2.m_adapter = null;
					}
				}
			});
			// Days 1 to 3 of the week start the box checked; e.g. day 2 checks it. The listener is
			// already attached, so that state change fires it and clears the caches.
			if (app().GetYwd_date().day < 4) {
				StartofWeek.setChecked(true);
			} else
			{
				StartofWeek.setChecked(false);
			}
			if (flaglist[0] != null) {
				// A local grid with the same name as the static field; the item-click handler
				// below uses this local.
				final GridView FlagsSet = findViewById(R.id.flaggrid);

				FunnyLookingAdapter myadapter=new FunnyLookingAdapter(this,
						android.R.layout.simple_list_item_1,  flaglist);


				FlagsSet.setAdapter(myadapter);
				FlagsSet.setFocusable(true);
				FlagsSet.setFocusableInTouchMode(true);
				FlagsSet.setClickable(true);
				FlagsSet.setOnItemSelectedListener(this);
				FlagsSet.invalidate();
				FlagsSet.forceLayout();
				FlagsSet.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							public void onItemClick( AdapterView
															 parent, View view, int position, long id)
							{
								// A tap flips the cell between selected (yellow) and unselected
								// (cadet blue); the colour is the only visible record of the
								// selection.
								if (selected[position] == false) {

									view.setBackgroundColor(Color.YELLOW);
									selected[position] = true;
								} else {
									view.setBackgroundColor(getResources().getColor(R.color.cadetblue));
									selected[position] = false;
								}
								view.invalidate();
								FlagsSet.setSelection(position);
								FlagsSet.setSelected(true);

							}
						});



			}



			Include = findViewById(R.id.flagincl);

			Include.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Builds the filter from the selected letters in grid order; e.g. flags "ABCD"
					// with positions 1 and 3 selected gives "BD". If nothing is selected, Flags
					// stays empty and DelList2 is not started.
					app().Flags = "";
					for (int i = 0; i < app().Weekf[0].flags.length(); i++) {
						if (selected[i] == true) {
							app().Flags = app().Flags +
									app().Weekf[0].flags.charAt(i);

						}
					}
					if (app().Flags.length() != 0) {
						// Mode 1 keeps customers matching the chosen flags and mode -1 below
						// excludes them; All uses 0 and a list tap uses 2.
						app().include = 1;
						app().ExcludePaid1 = ExcludePaid.isChecked();
						startActivityForResult(getIntent(MyIntent), 0);
					}
				}
			});

			Exclude = findViewById(R.id.flagexcl);

			Exclude.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					app().Flags = "";
					for (int i = 0; i < app().Weekf[0].flags.length(); i++) {
						if (selected[i] == true) {
							app().Flags = app().Flags +
									app().Weekf[0].flags.charAt(i);

						}
					}
					if (app().Flags.length() != 0) {
						app().include = -1;
						app().ExcludePaid1 = ExcludePaid.isChecked();
						startActivityForResult(getIntent(MyIntent), 0);
					}
				}
			});
			All = findViewById(R.id.flagall);

			All.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					app().include = 0;
					app().Flags = "";
					app().ExcludePaid1 = ExcludePaid.isChecked();
					startActivityForResult(getIntent(MyIntent), 0);
				}
			});
			// ExcludePaid is looked up after the buttons are wired; that is enough, because the
			// buttons only read it when clicked.
			ExcludePaid = findViewById(R.id.Flag_CheckBox01);
			ExcludePaid.setOnCheckedChangeListener(new myCheckBoxChnageClicker() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					app().ExcludePaid1 = isChecked;
					SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
					ed.putBoolean("ExcludePaid", ExcludePaid.isChecked());
					ed.apply();
					app().m_orders = null;
					if (DelList2.m_adapter != null) {
						DelList2.m_adapter = null;
					}
				}
			});



			// Each present list number becomes a letter counted from ListBasemin; e.g. with a
			// minimum of 10, list 12 becomes 'C'.
			for (int i = app().Weekf[0].ListBasemin(); i <=
					app().Weekf[0].ListBasemax(); i++) {
				if (app().Weekf[0].list_present(i) == true) {
					orderlists += (char) (i - app().Weekf[0].ListBasemin() + 'A');
				}

			}
			if (orderlists.length() > 0) {
				int listno;
				for (int i = 0; i < orderlists.length(); i++) {

					char c1 = orderlists.charAt(i);
					listno = c1 - 'A' + app().Weekf[0].ListBasemin();
					// Only lists for which check_if_list_good returns a positive value are offered
					// in the second grid.
					if (app().check_if_list_good(listno) > 0) {
						goodlists += c1;
					}
				}
				if (goodlists.length() > 0) {

					String[] listlist = new String[1];
					listlist[0] = goodlists;
					GridView selections = findViewById(R.id.flaggrid1);

					FunnyLookingAdapter myadapter=new FunnyLookingAdapter(this,
							android.R.layout.simple_list_item_1,  listlist);


					selections.setAdapter(myadapter);
					selections.setFocusable(true);
					selections.setFocusableInTouchMode(true);
					selections.setClickable(true);
					selections.setOnItemSelectedListener(this);
					selections.invalidate();
					selections.forceLayout();
					selections.setOnItemClickListener(
							new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView
																parent, View view, int position, long id) {
									char c = goodlists.charAt(position);
									// Reverses the letter mapping; e.g. 'C' with a minimum of 10
									// gives list 12, stored in orderlistcust for DelList2 to use.
									int listno = c - 'A' + app().Weekf[0].ListBasemin();
									app().include = 2;
									app().Flags = "";
									app().orderlistcust = listno;
									app().ExcludePaid1 = ExcludePaid.isChecked();
									startActivityForResult(getIntent(MyIntent), 0);
								}
							});

				}
			} else {
				// With no lists present, the second grid and its label are hidden.
				Sellist = findViewById(R.id.flagtext1);
				GridView selections = findViewById(R.id.flaggrid1);
				Sellist.setVisibility(View.GONE);
				selections.setVisibility(View.GONE);

			}
		}
		// Runs the error check once now; the runnable then keeps reposting itself.
		runnable.run();
	}
	private Handler handler1 = new Handler();

	private Runnable runnable=new Runnable()
	{
		@Override
		public void run() // checks the database errors every 1.5 seconds
		{
			// The loop body runs once because of the break; the repeat comes from postDelayed
			// scheduling this same runnable again after 1500 ms.
			while  (true)
			{
				app().DBErrors(GetFlagSet.this);
				handler1.postDelayed(this, 1500);
				break;
			}
		}
	};
	@Override
	protected void onPause() {
		// Removing the pending callback stops the polling; nothing shown restarts it when the
		// activity resumes.
		handler1.removeCallbacks(runnable);
		super.onPause();
	}
	/**
	 * Called just before each launch of DelList2: adds the StartofWeek choice as an extra and
	 * closes the week file.
	 */
	public Intent getIntent(Intent MyIntent) {
		MyIntent.putExtra("StartofWeek",StartofWeek.isChecked());
		app().Weekf[0].Closefile();
		return MyIntent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent MyData) {

		if (app().fileopen == true)
		{
			// When DelList2 returns with any result, a pending backup (a positive
			// nextbackup_at_time) uploads the week file through saveFiletoDrive and clears the
			// pending time, then the file is closed.
			if (  app().nextbackup_at_time > 0) {
				if (app().Weekf[0] != null) {
					File file = new File(app().data_folder + app().week_filename);
					app().Weekf[0].saveFiletoDrive(file);
					app().nextbackup_at_time = 0;
				}
			}
			app().Weekf[0].Closefile();
		}
		// This screen always ends after DelList2 returns, so the back step goes past this
		// selection screen.
		finish();
	}

	/**
	 * Base change listener; both instances created in onCreate override onCheckedChanged, so this
	 * body is not what they run.
	 */
	class myCheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (buttonView == ExcludePaid) {
				app().ExcludePaid1 = isChecked;
			}
			if (buttonView == StartofWeek) {
				app().StartofWeek1 = isChecked;
			}

    				// save it in preferences
    				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
    				// Saves the ExcludePaid state whichever box changed.
    				ed.putBoolean("ExcludePaid",ExcludePaid.isChecked());
    				ed.apply();
    			}
    		}
    		@Override
    			public void onItemSelected ( AdapterView <?> parent, View view, int position, long id){
    				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    				if (selected[position] == false) {

    					view.setBackgroundColor(Color.YELLOW);
    					selected[position] = true;
    				} else {

    					view.setBackgroundColor(Color.BLACK);
    					selected[position] = false;
    				}
    				view.invalidate();
    			}
    			@Override
    			public void onNothingSelected (AdapterView <?> parent ){

    			}

    		/**
    		 * Adapter over a one-element array whose single string is split into cells, one
    		 * character per cell.
    		 */
    		public class FunnyLookingAdapter extends ArrayAdapter<String> {
    			public Context ctxt;
    			private String[] contents;
    			FunnyLookingAdapter(Context ctxt, int textViewResourceID, String[] contents) {
    				super(ctxt, textViewResourceID, contents);
    				this.ctxt = ctxt;
    				this.contents = contents;

    			}
    			@Override
    			public View getView(int position, View convertView,
    								ViewGroup parent) {
    				View row = convertView;
    				if (row == null) {
    					LayoutInflater inflater = LayoutInflater.from(ctxt);
    					// An existing row is reused when the grid passes one in; otherwise a new
    					// flagrow is inflated with no parent.
    					row = inflater.inflate(R.layout.flagrow, null);
    				}
    				
				TextView txt1 = row.findViewById(R.id.flagrow1);
				
				// Position indexes a character of contents[0], not an array element; e.g. "BDF" at
				// position 1 shows "D".
				txt1.setText(Character.toString(contents[0].charAt(position)));
				
				txt1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				txt1.setTextColor(Color.BLACK);
				return (row);
			}
			@Override
			public int getCount() {
				// The cell count is the length of the string, not the size of the array, which is
				// always 1 here.
				return (contents[0].length());
			}
			@Override
			public long getItemId(int position) {
				// Every cell reports id 0, so click handlers rely on position, not id.
				return (0);
			}
		}
		@Override
		public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			// An empty grantResults array, as when the request is cancelled, counts as denied; the
			// outcome is stored under the request code for later checks.
			if  ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				app().permission_granted[requestCode] = true;
			}
			else
			{
				app().permission_granted[requestCode] = false;
			}
		}

	}
