/*
 * Shows and edits printer settings held in GlobalData: the paired Bluetooth device, print width
 * and minimum length, Bluetooth or Wi-Fi mode, printer type, Wi-Fi printer IP and the invoice
 * option. onCreate copies the current values into the widgets and, when the Bluetooth permission
 * check passes, lists paired devices in a spinner. Picking a device updates app().bt_name and
 * bt_add at once. The save button copies every widget back into GlobalData, writes all values to
 * SharedPreferences and closes the screen. A device picked without saving is kept only in memory.
 */
package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Select_bluetooth extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    Button save;
    Spinner sp;

    TextView tx;

    EditText printWidth;   // Print width
    EditText minLength;   // Print min length

    EditText IP;    // IP address of wifi printer

    RadioGroup  Invoice_to;

    RadioGroup  ZEBRA_PB50;

    RadioGroup  BT_WIFI;

    /**
     * list and addr are parallel: the same index gives one device's name and address.
     */
    private List<String> list = new ArrayList<String>();
    private List<String> addr = new ArrayList<String>();

    /**
     * Index into list; it stays 0 unless a paired device name matches or the spinner changes it.
     */
    int selected;


    ArrayAdapter<String> adapter1;

    public static GlobalData app(){return GlobalData.getInstance();}	// to access "global" data

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bt);
        tx=(TextView)findViewById(R.id.btdevice);
        setTitle("Select Bluetooth Device");

        tx.setText("BT Device = "+app().bt_name);

        printWidth = (EditText) findViewById(R.id.printwidth);
        // Values below 2 are raised to 2 in GlobalData before display, so a stored 0 shows as 2;
        // the raised value is only written out on save.
        if (app().print_width<2)
            app().print_width = 2;
        if (app().print_min_length<2)
            app().print_min_length = 2;
        printWidth.setText(Integer.toString( app().print_width));

        minLength = (EditText) findViewById(R.id.minlength);
        minLength.setText(Integer.toString( app().print_min_length));

        BT_WIFI = (RadioGroup) findViewById(R.id.PrintGroup1); // Wifi or BT ?
        // print_mode 1 checks radio0 and any other value checks radio1; save maps these back to 1
        // and 2.
        if (app().print_mode == 1)
            BT_WIFI.check(R.id.radio0);
        else
            BT_WIFI.check(R.id.radio1);

        ZEBRA_PB50 = (RadioGroup) findViewById(R.id.PrintGroup2); // printer type
        // Only printer values 1 and 2 check a button; any other value leaves the group as the
        // layout sets it.
        if (app().printer == 1)     // ZEbra
            ZEBRA_PB50.check(R.id.print0);
        if (app().printer == 2)
            ZEBRA_PB50.check(R.id.print1);

        IP = (EditText) findViewById(R.id.Print_ip); // Ip address of wifi printer
        IP.setText(app().print_ip);

        Invoice_to = (RadioGroup) findViewById(R.id.PrintGroup3);
        if (app().print_invoice == true)       // invoice
            Invoice_to.check(R.id.print12);
        else
            Invoice_to.check(R.id.print11);

        // Using bluetooth devices mean, we can get the BluetoothAdapter through static method getDefaultAdapter ()
        if (app().alreadyhasPermissions2(this,GlobalData.PERMISSION_BLUETOOTH_ADMIN)) {
            // Reached only when app().alreadyhasPermissions2 passes; otherwise list stays empty
            // and the label shows NO PAIRED DEVICES.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

           Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // If there are paired devices
            selected = 0;
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for(BluetoothDevice device : pairedDevices) {
                    list.add(device.getName());
                    addr.add(device.getAddress());
                    // The device name must equal bt_name. If several devices match, the last
                    // one wins; with no match, selected stays 0.
                    if (app().bt_name.equals(device.getName())){
                        selected = list.size()-1;
                    }
                }
            }
        }
        // list is created with the field, so only the size check can be true. Without a spinner,
        // selected stays 0 and save leaves the device settings unchanged.
        if (list == null || list.size() ==0){
            tx.setText("NO PAIRED DEVICES");
        } else {

            adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sp = (Spinner) findViewById(R.id.bt_device);
            sp.setAdapter(adapter1);
            sp.setSelection(selected);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


                    // Kept in step with the spinner so save writes the same entry.
                    selected = arg2;
                    app().bt_name = list.get(arg2);
                    app().bt_add = addr.get(arg2);

                    tx.setText("BT Device = "+app().bt_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }


        save = (Button) findViewById(R.id.button2);   // save
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String s = printWidth.getText().toString();
                // An empty field becomes "0" and is saved as 0; the raise to 2 only happens the
                // next time this screen opens.
                if (s.length() == 0)
                    s = "0";
                try {
                    // Short.valueOf throws NumberFormatException for non-digits or values outside
                    // -32768..32767; the error is reported and the previous print_width is kept.
                    app().print_width = Short.valueOf(s);
                } catch (NumberFormatException e) {
                    front.BIG_ERROR("EXCEPT NUMFORMAT");
                }

                s = minLength.getText().toString();
                if (s.length() == 0)
                    s = "0";
                try {
                    app().print_min_length = Short.valueOf(s);
                } catch (NumberFormatException e) {
                    front.BIG_ERROR("NUM FORMAT 2");
                }
                app().print_ip =   IP.getText().toString();

               if (BT_WIFI.getCheckedRadioButtonId() == R.id.radio0)
                    app().print_mode = 1;
                else
                    app().print_mode = 2;

                // With neither button checked, printer keeps its old value.
                if (ZEBRA_PB50.getCheckedRadioButtonId() == R.id.print0)// Zebra
                    app().printer = 1;
                else if (ZEBRA_PB50.getCheckedRadioButtonId() == R.id.print1)
                    app().printer = 2;

                // Reset first, so any choice other than print12 saves false.
                app().print_invoice= false;
                if (Invoice_to.getCheckedRadioButtonId() == R.id.print12)// invioce
                    app().print_invoice= true;

                // no paired device may have been listed
                if (selected < list.size()) {
                    // Guards the empty list, where selected is 0 and there is no entry 0.
                    app().bt_name =list.get(selected);
                    app().bt_add=addr.get(selected);
                }


                // First we need a Editor
                SharedPreferences.Editor edit = getSharedPreferences(app().get_PREF_FILE_NAME(), 0).edit();

                // Each value goes under its own key into the file named by
                // app().get_PREF_FILE_NAME(), opened with mode 0, private.
                edit.putInt("Print_width", app().print_width);
                edit.putInt("Print_min_length", app().print_min_length);
                edit.putInt("Print_mode", app().print_mode);
                edit.putInt("Print_printer", app().printer);
                edit.putString("Print_IP", app().print_ip);
                edit.putString("BT_Name",app().bt_name);
                edit.putString("BT_Add",app().bt_add);
                edit.putBoolean("Print_Invoice",app().print_invoice);

                // Commit is were is save the Strings into Preference
                edit.apply();

                // apply writes in the background, but GlobalData already holds the new values when
                // the screen closes.
                finish();
            }

        });

    }
    /**
     * Makes the same GlobalData update as the spinner's listener but leaves the label unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        selected = arg2;
        app().bt_name = list.get(arg2);
        app().bt_add = addr.get(arg2);

    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
    /**
     * requestCode is used as the index into permission_granted, so request codes must fit its
     * size. An empty grantResults, as when the request is cancelled, counts as denied, and only
     * the first permission's result is stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode] = true;
        } else {
            app().permission_granted[requestCode] = false;
        }
    }

}
