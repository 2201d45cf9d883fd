/*
 * Shows the current customer's one or two phone numbers as buttons and places a direct phone call,
 * once as soon as the screen opens and again whenever a number button is pressed. The customer
 * comes from the first entry of the shared GlobalData week array, and each number is stripped to
 * digits before it becomes a tel: URI. Every call first checks the call-phone permission through
 * GlobalData, and a call that can't start shows a toast instead of ending the screen. Permission
 * results come back through onRequestPermissionsResult, which records them in GlobalData for those
 * later checks.
 */
package test2.milk.com.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Make_Call extends AppCompatActivity {

    Button but1;
    Button but2;
    Button but3;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.make_call);

        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }

        setTitle("Click number to Make Call");

        but1 = (Button) findViewById(R.id.MC1);
        but2 = (Button) findViewById(R.id.MC2);
        // A number button is shown only when the customer's matching number passes its validity
        // check; otherwise it is set to GONE so it takes no space in the layout.
        if (app().Weekf[0].customer.gotgoodTele1()) {
            but1.setText(front.remove_non_numerics(app().Weekf[0].customer.c_tele));
            but1.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View ep) {
                    if (app().alreadyhasPermissions2(Make_Call.this, GlobalData.PERMISSIONS_CALL_PHONE)) {
                        try {
                            String number = front.remove_non_numerics(app().Weekf[0].customer.c_tele);
                            Intent myActivity = new Intent(Intent.ACTION_CALL);
                            myActivity.setData(Uri.parse("tel:"+number));
                            startActivity(myActivity);

                        } catch (ActivityNotFoundException e){
                            Toast.makeText(Make_Call.this, "Call Failed", Toast.LENGTH_LONG).show();

                        } catch (SecurityException a){
                            Toast.makeText(Make_Call.this, "Call Failed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            but1.setVisibility(View.GONE);
        }
        if (app().Weekf[0].customer.gotgoodTele2()) {
            but2.setText(front.remove_non_numerics(app().Weekf[0].customer.c_tele2));
            but2.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View ep) {
                    if (app().alreadyhasPermissions2(Make_Call.this, GlobalData.PERMISSIONS_CALL_PHONE)) {
                        try {
                            String number = front.remove_non_numerics(app().Weekf[0].customer.c_tele2);
                            Intent myActivity = new Intent(Intent.ACTION_CALL);
                            myActivity.setData(Uri.parse("tel:"+number));
                            startActivity(myActivity);
                        } catch (ActivityNotFoundException e){
                            Toast.makeText(Make_Call.this, "Call Failed", Toast.LENGTH_LONG).show();

                        } catch (SecurityException a){
                            Toast.makeText(Make_Call.this, "Call Failed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            but2.setVisibility(View.GONE);
        }

        // On opening, the screen dials at once: the first number if it passes its check, otherwise
        // the second number.
        String number;
        if (app().Weekf[0].customer.gotgoodTele1()) {
            number = front.remove_non_numerics(app().Weekf[0].customer.c_tele);
        } else {
            number = front.remove_non_numerics(app().Weekf[0].customer.c_tele2);
        }
        if (app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_CALL_PHONE)) {
            try {
                Intent myActivity = new Intent(Intent.ACTION_CALL);
                myActivity.setData(Uri.parse("tel:"+number));
                startActivity(myActivity);
            } catch (ActivityNotFoundException e){
                Toast.makeText(this, "Call Failed", Toast.LENGTH_LONG).show();

            } catch (SecurityException b){
                Toast.makeText(this, "Call Failed", Toast.LENGTH_LONG).show();
            }
        }

        but3 = (Button) findViewById(R.id.MC3);
        but3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View ep) {
                finish();
            }
        });
    }

    /**
     * Records the outcome of a permission request under its request code, so the code must be a
     * valid index into GlobalData's permission_granted array. Only the first result counts, and an
     * empty result array, as when the request is interrupted, records false.
     */
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantresults) {
        boolean granted = false;
        if (grantresults.length > 0
                && grantresults[0] == PackageManager.PERMISSION_GRANTED
                )
        {
            granted = true;
        }
        else
        {
            granted = false;
        }
        app().permission_granted[requestcode] = granted;
    }
}
