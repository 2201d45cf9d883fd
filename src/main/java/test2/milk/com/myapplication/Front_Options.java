/*
 * Shows a settings screen of check boxes, each tied to a boolean field of the shared GlobalData
 * object. Every box starts from its field's current value. A click updates the field, writes it to
 * the app's private SharedPreferences file under a fixed key, and, for most boxes, sets the box
 * again from the field. The Google Drive and edit-unsets boxes are hidden and never bound to a
 * setting. The options menu holds one Help item, which opens a bundled HTML page in HelloWebView.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Front_Options extends AppCompatActivity {

	/**
	 * Returns the process-wide GlobalData singleton; every setting on this screen is read from and
	 * written to its fields, so other code reading those fields sees each change at once.
	 */
	public static GlobalData app() {
		return GlobalData.getInstance();
	}
    CheckBox disable_day;
	CheckBox disable_collect_totals;
	CheckBox DelStatus;
	CheckBox main_mobile;
	CheckBox main_email;
	CheckBox main_google_drive;
	CheckBox Enable_Data_Dump;
	CheckBox Disable_all_edits;
	CheckBox show_all_payments;
	CheckBox Disable_except_unset;
	EditText password;
@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("System Options");
		setContentView(R.layout.front_options);

		disable_day = (CheckBox) findViewById(R.id.disable_change_day);

		// The box reflects the value held in GlobalData when the screen is created, not a fresh
		// read of the preferences file.
		disable_day.setChecked(app().day_change);
		disable_day.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
					// Flips the stored flag rather than reading the box, then sets the box from
					// the flag, so box and flag end equal even if they had drifted apart; e.g.
					// flag false, click gives true and the box is set checked.
					app().day_change = !app().day_change;
    				// apply() commits the in-memory preferences at once and writes to disk in the
    				// background; the key "Day Change" is the name under which this flag is saved.
    				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
					ed.putBoolean("Day Change",app().day_change);
    				ed.apply();
					disable_day.setChecked(app().day_change);
    				Toast.makeText(Front_Options.this, "Disable Day Changed",Toast.LENGTH_LONG).show();

    			}
    		});
		DelStatus=(CheckBox)findViewById(R.id.checkBox_enableDelivered);
		DelStatus.setChecked(app().enableDelivered);

		DelStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the other boxes, this one copies the box's own checked state instead of
				// negating the field, so no resync call follows.
				app().enableDelivered = DelStatus.isChecked();
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				ed.putBoolean("enableDelivered", app().enableDelivered);
				ed.apply();
			}
		});
		disable_collect_totals = (CheckBox) findViewById(R.id.collect_totals);

		disable_collect_totals.setChecked(app().disable_show_collect);
		disable_collect_totals.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The inverted flag disable_show_collect is saved under the key "Show_Collect";
				// anything reading that key gets the disable value, not a show value.
				app().disable_show_collect = !app().disable_show_collect;
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				ed.putBoolean("Show_Collect",app().disable_show_collect);
				ed.apply();
				disable_collect_totals.setChecked(app().disable_show_collect);
				Toast.makeText(Front_Options.this, "Show Collect Disabled",Toast.LENGTH_LONG).show();

			}
		});
		main_mobile = (CheckBox) findViewById(R.id.main_mobile);

		main_mobile.setChecked(app().main_mobile);
		main_mobile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app().main_mobile = !app().main_mobile;
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				ed.putBoolean("main_mobile",app().main_mobile);
				ed.apply();
				main_mobile.setChecked(app().main_mobile);
			}
		});

		main_email = (CheckBox) findViewById(R.id.main_email);

		main_email.setChecked(app().main_email);
		main_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app().main_email = !app().main_email;
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				ed.putBoolean("main_email",app().main_email);
				ed.apply();
				main_email.setChecked(app().main_email);
			}
		});

		main_google_drive = (CheckBox) findViewById(R.id.main_google_drive);

    				// The Drive box is only hidden; it gets no initial state and no listener.
    				main_google_drive.setVisibility(View.GONE);

		Enable_Data_Dump = (CheckBox) findViewById(R.id.datadumping);

		Enable_Data_Dump.setChecked(app().datadumping);
		Enable_Data_Dump.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app().datadumping = !app().datadumping;
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				// The field datadumping is stored under the key "Enable_Data_Dump", so field name
				// and preference key differ.
				ed.putBoolean("Enable_Data_Dump",app().datadumping);
				ed.apply();
				Enable_Data_Dump.setChecked(app().datadumping);

			}
		});
		Disable_all_edits = (CheckBox) findViewById(R.id.disable_edit_all);

		Disable_all_edits.setChecked(app().disable_edit_all);
		Disable_all_edits.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app().disable_edit_all = !app().disable_edit_all;
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				ed.putBoolean("Disable_edit_all",app().disable_edit_all);
				ed.apply();
				Disable_all_edits.setChecked(app().disable_edit_all);

			}
		});
		show_all_payments = (CheckBox) findViewById(R.id.allow_show_all_payments);

		show_all_payments.setChecked(app().show_all_payments);
		show_all_payments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app().show_all_payments = !app().show_all_payments;
				SharedPreferences.Editor ed = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
				ed.putBoolean("show_all_payments",app().show_all_payments);
				ed.apply();
				show_all_payments.setChecked(app().show_all_payments);

			}
		});
        Disable_except_unset = (CheckBox) findViewById(R.id.allow_edit_unsets);
        // Hidden like the Drive box and left unbound.
        Disable_except_unset.setVisibility(View.GONE);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group 0, item id 0, order 0; the id 0 is what case 0 below matches.
		menu.add(0, 0, 0, "Help");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item, known or not, is reported as handled by returning true.
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			case 0:

				Intent myIntent= new Intent(this,HelloWebView.class);
				// Points the viewer at the help page in the app's assets folder; the Print extra
				// set to false is passed along with the URL to HelloWebView.
				myIntent.putExtra("URL", "file:///android_asset/Front_Options_Help.html" );
				myIntent.putExtra("Print",false);
				startActivity(myIntent);
				break;
		}
		return (true);
	}
}
