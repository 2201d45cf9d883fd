/*
 * Activity form that either creates a new customer or edits the customer already held in
 * app().Weekf[0].customer, chosen by the boolean "Old" intent extra. onCreate fills the fields
 * from that shared customer, or replaces it with a blank one. The exit button writes the fields
 * back, flags each part that changed, then calls add_new_customer or replace_customer on Weekf[0].
 * The two radio buttons choose the print value: 1 for name, 2 for address.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

public class New_Cust extends AppCompatActivity {
	/**
	 * Every read and write of shared customer data in this class goes through this singleton.
	 */
	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	EditText name,add,flag;
	EditText det;
	RadioButton dispname,dispadd;
	/**
	 * Static, so the value set in onCreate is the one the exit handler reads later.
	 */
	static Boolean oldcust;
	Button exit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cust);
		if (app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)==false) {
			finish();
		}

		name = findViewById(R.id.CustName);
		add = findViewById(R.id.CustAdd);
		det = findViewById(R.id.CustDetail);
		flag = findViewById(R.id.Custflag);
		dispname = findViewById(R.id.NCDispName);
		dispname.setChecked(true);
		// The two click handlers make the buttons a pair, so exactly one of them stays checked.
		dispname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispname.setChecked(true);
				dispadd.setChecked(false);
			}
		});
		dispadd = findViewById(R.id.NCDispAdd);
		dispadd.setChecked(false);
		dispadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispname.setChecked(false);
				dispadd.setChecked(true);
			}
		});

		// "Old" is set when an existing customer is being edited
		Intent intent = getIntent();
		oldcust = intent.getBooleanExtra("Old",false);
		if (oldcust==false){

			app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
			name.setText("");
			add.setText("");
			flag.setText(" ");
			dispname.setChecked(true);
			dispadd.setChecked(false);
		}
		else{
			// A name or address beginning with "* " is treated as empty: for example "* Smith"
			// shows a blank field and is also cleared in the stored customer.
			if (app().Weekf[0].customer.name[0]!= null) {
				if ((!app().Weekf[0].customer.name[0].startsWith("* "))) {
					name.setText(app().Weekf[0].customer.name[0]);
				}
				else {
					name.setText("");
					app().Weekf[0].customer.name[0] = "";
				}
			}
			if (app().Weekf[0].customer.name[1]!= null) {
				if ((!app().Weekf[0].customer.name[1].startsWith("* "))) {
					add.setText(app().Weekf[0].customer.name[1]);
				}
				else {
					add.setText("");
					app().Weekf[0].customer.name[1] = "";
				}
			}
			det.setText(app().Weekf[0].customer.c_details);
			flag.setText(String.valueOf(app().Weekf[0].customer.c_flags.collection));
			// A print value of 1 selects the name button; any other value selects the address
			// button.
			if ( app().Weekf[0].customer.c_flags.Print == 1) {
				dispname.setChecked(true);
				dispadd.setChecked(false);
			}
			else {
				dispname.setChecked(false);
				dispadd.setChecked(true);
			}
		}

		exit = findViewById(R.id.GPNexit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				// If both name and address are blank, nothing is saved, but the result is still
				// RESULT_OK.
				if ((name.getText().toString().trim().length() == 0) && (add.getText().toString().trim().length() == 0)) {
					setResult(RESULT_OK);
					finish();
					return;
				}

				// A new customer is built again here, so nothing set on it in onCreate carries
				// over.
				if (!oldcust)
					app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
				if (app().Weekf[0].customer.g_flags == null)
					app().Weekf[0].customer.g_flags = new tg_flags(app().Weekf[0], 0);
				if (!oldcust)
					app().Weekf[0].customer.c_flags = new tc_flags(app().Weekf[0], 0);

				// The print value is only rewritten and flagged as changed when it differs, and
				// alt gets the other of the two values. For example, Print 2 with the name button
				// checked becomes Print 1 with alt 2.
				byte originalvalue = app().Weekf[0].customer.c_flags.Print;
				if (dispname.isChecked()) {
					if (originalvalue != 1) {
						app().Weekf[0].customer.c_flags.setPrint((byte) 1);
						app().Weekf[0].customer.c_flags.alt = 2;
						app().Weekf[0].customer.setPrintChanged();
					}
				} else {
					if (originalvalue != 2) {
						app().Weekf[0].customer.c_flags.setPrint((byte) 2);
						app().Weekf[0].customer.c_flags.alt = 1;
						app().Weekf[0].customer.setPrintChanged();
					}
				}
				// Only the first character of the trimmed text is used, so "AB" stores 'A'. The
				// blank " " placed in the field for a new customer trims to empty and leaves
				// collection unchanged.
				if (flag.getText().toString().trim().length() > 0) {
					char newcollect = flag.getText().toString().trim().charAt(0);
					if (app().Weekf[0].customer.c_flags.collection != newcollect) {
						app().Weekf[0].customer.c_flags.setCollection(newcollect);
						app().Weekf[0].customer.setCollectFlagChanged();
					}
				}
				// A new customer takes the trimmed fields directly, along with fresh d_flags and
				// money objects, before it is added.
				if (!oldcust) {
					app().Weekf[0].customer.name[0] = name.getText().toString().trim();
					app().Weekf[0].customer.name[1] = add.getText().toString().trim();
					app().Weekf[0].customer.c_details = det.getText().toString().trim();
					app().Weekf[0].customer.d_flags = new td_flags(app().Weekf[0], 0);
					app().Weekf[0].customer.c_money = new t_money(app().Weekf[0]);

					app().Weekf[0].add_new_customer();
				} else {
					// Values are compared after trimming both sides, so a change in spacing alone
					// is not flagged as a change.
					if ((!app().Weekf[0].customer.name[0].trim().equals(name.getText().toString().trim()))) {
						app().Weekf[0].customer.setNameChanged();
						app().Weekf[0].customer.name[0] = name.getText().toString().trim();
					}
					if ((!app().Weekf[0].customer.name[1].trim().equals(add.getText().toString().trim()))) {
						app().Weekf[0].customer.setAddressChanged();
						app().Weekf[0].customer.name[1] = add.getText().toString().trim();
					}
					if ((!app().Weekf[0].customer.c_details.trim().equals(det.getText().toString().trim()))) {
						app().Weekf[0].customer.setDetailsChanged();
						app().Weekf[0].customer.c_details = det.getText().toString().trim();
					}
					app().Weekf[0].replace_customer();
				}
				setResult(RESULT_OK);
				finish();
			}
		});

	}




	/**
	 * The grant result is stored at the index given by the request code, and a cancelled request
	 * with empty arrays counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			app().permission_granted[requestCode] = true;
		} else {
			app().permission_granted[requestCode] = false;
		}
	}


}
