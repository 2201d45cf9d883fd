/*
 * Lets the user edit the phone numbers, email address and three invoice and payment flags of the
 * customer held in app().Weekf[0].customer, all shared through the GlobalData singleton. onCreate
 * fills the views from that customer and wires four buttons. Each button except swap first runs
 * save_phone_data, which copies the views back into the customer and marks changed fields. The
 * first test button dials phone 1. The second writes a contact-card text file to the sdcard and
 * opens SMSW_send_OLD. Exit saves the week data and closes the activity.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Get_PN extends Activity {


    /**
     * Every call returns the same GlobalData instance, so the customer edited here is the one
     * other activities see.
     */
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }

    /**
     * These are bound in onCreate and read by save_phone_data, so save_phone_data must not run
     * before onCreate has finished.
     */
    CheckBox SMSinv;
    CheckBox PayPal;
    CheckBox EmailInv;
    EditText Phone1;
    EditText Phone2;
    EditText Email;
    Button Test1;
    Button Test2;
    Button swap;
    Button exit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_phone_nos);

        // Without the read permission the activity is asked to finish; the views below are still
        // set up.
        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            this.finish();
        }
        this.setTitle("Enter Phone Numbers");
        Phone1 = (EditText)findViewById(R.id.GPNText1);
        Phone2 = (EditText)findViewById(R.id.GPNText2);
        Email  = (EditText)findViewById(R.id.GPNText3);
        Email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        SMSinv = (CheckBox)findViewById(R.id.GPN_SMSinvoice);
        // The checkboxes and text fields start from the customer's stored values, so leaving with
        // no edits writes the same values back.
        SMSinv.setChecked(app().Weekf[0].customer.hasSMSInvoice());
        PayPal = (CheckBox)findViewById(R.id.GPN_SMSPayPal);
        PayPal.setChecked(app().Weekf[0].customer.hasPaybyPaypal());
        EmailInv =(CheckBox)findViewById(R.id.GPN_Emailinvoice);
        EmailInv.setChecked(app().Weekf[0].customer.hasEmailInvoices());

        Phone1.setText(app().Weekf[0].customer.c_tele);
        Phone2.setText(app().Weekf[0].customer.c_tele2);
        Email.setText(app().Weekf[0].customer.email_address);
        Test1 = (Button)findViewById(R.id.GPNTest1);
        Test1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the call permission is not held, the click returns before saving or dialling.
                if (!app().alreadyhasPermissions2(Get_PN.this, GlobalData.PERMISSIONS_CALL_PHONE))
                    return;
                save_phone_data();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + Phone1.getText().toString()));
                try {
                    // A SecurityException from the dialler is ignored, so the data saved above
                    // stays saved even when no call is placed.
                    startActivity(callIntent);
                } catch (SecurityException ex) {
                    // do nothing
                }
            }
        });
        Test2 = (Button)findViewById(R.id.GPNTest2);
        Test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_phone_data();
                app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();
                boolean paypal = false;
                // The PayPal line is added only when Weekf[0].c_email_address is non-null and the
                // customer has the PayPal flag set.
                if (app().Weekf[0].c_email_address!=null)
                    if (app().Weekf[0].customer.hasPaybyPaypal())
                        paypal = true;
                String t;
                String m = "Your Milk Delivery\r\n   From: "+app().Weekf[0].c_round.dairy[0]+"\r\n" +
                        "Address: "+app().Weekf[0].c_round.dairy[1]+"\r\n" +
                        "    Tel: "+app().Weekf[0].stock[501].itm+"\r\n";
                // A mobile line is added only when telephone2 is longer than 6 characters; the
                // delivery-person line below uses the same length test on DeviceId.
                if (app().Weekf[0].c_round2.telephone2.length()>6)
                { t = "    Mob: "+app().Weekf[0].c_round2.telephone2+"\r\n";
                    m = m + t;
                }
                if (app().DeviceId != null && app().DeviceId.length()>6)
                {t = "Del_Man: "+app().DeviceId+"\r\n";m = m+t;}
                // Bank details are added only when the account name is longer than 4 characters;
                // the customer's getname1() is given as the payment reference.
                if (app().Weekf[0].c_round2.accountname.length()>4)
                { m = m+"Bank Details:-\r\n Bank Name: "+app().Weekf[0].c_round2.bank+
                        "\r\nAccnt Name: "+app().Weekf[0].c_round2.accountname+
                        "\r\n Sort Code: "+app().Weekf[0].c_round2.sortcode+
                        "\r\n Accnt No.: "+app().Weekf[0].c_round2.accountno+
                        "\r\nPlease use "+app().Weekf[0].customer.getname1()+" as reference.";
                    // The "OR" separator appears only when bank details and the PayPal line are
                    // both present.
                    if (paypal)
                        m = m+"\r\nOR\r\n\r\n";
                }
                if (paypal)
                    m = m +"Pay by PayPal to: "+app().Weekf[0].c_email_address;
                // The old file is deleted first because createNewFile returns false when the file
                // exists, and then nothing would be written.
                new File(app().mysdcard+"Milk_SMS/SMS_Text").delete();
                // Create an SMS and send
                File outfile = new File(app().mysdcard+"Milk_SMS/SMS_Text");
                try
                {
                    if (outfile.createNewFile())
                    {
                        try {
                            FileOutputStream out = new FileOutputStream (outfile);
                            // The header line is ';' + mobile + ';' + name + " VCARD", e.g. mobile
                            // "0123" and name "Smith" give ";0123;Smith VCARD" followed by CRLF,
                            // then the message body.
                            t = ";"+app().Weekf[0].customer.c_tele2+";"+app().Weekf[0].customer.getname1()+" VCARD\r\n";
                            out.write(t.getBytes());
                            out.write(m.getBytes());
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            front.BIG_ERROR("EXCEPT NEW FILE");
                        }catch (IOException e)
                        {
                            front.BIG_ERROR("EXCEPT READFILE");
                        }
                    }
                } catch (IOException e)
                {
                    front.BIG_ERROR("EXCEPT Make SMS_Text");
                }
                // clear out the log file
                new File(app().mysdcard+"Milk_SMS/SMS_Log.log").delete();
                Intent smswork = new  Intent(Get_PN.this,SMSW_send_OLD.class);
                smswork.putExtra("Caption","Send Card");
                startActivity(smswork);
            }
        });
        swap = (Button)findViewById(R.id.GPNSwap);
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping changes only the two fields; nothing is stored until a button that
                // calls save_phone_data is pressed.
                Editable tmp;
                tmp = Phone1.getText();
                Phone1.setText(Phone2.getText());
                Phone2.setText(tmp);
            }
        });
        exit = (Button)findViewById(R.id.GPNexit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer is updated first, then the whole week record is written, and only
                // then does the activity close.
                save_phone_data();
                app().Weekf[0].save_data(Get_PN.this);
                finish();
            }
        });
    }
    /**
     * Synchronized on the activity. Each field is copied and its change flag set when the stored
     * value is empty or differs from the view. So a stored "" with an empty view still sets the
     * flag.
     */
    synchronized private void save_phone_data()
    {
        if (app().Weekf[0].customer.c_tele.isEmpty()||
            !app().Weekf[0].customer.c_tele.contentEquals(Phone1.getText().toString())) {
            app().Weekf[0].customer.setTeleChanged();
            app().Weekf[0].customer.c_tele = Phone1.getText().toString();
        }
        if (app().Weekf[0].customer.c_tele2.isEmpty()||
            !app().Weekf[0].customer.c_tele2.contentEquals(Phone2.getText().toString())) {
            app().Weekf[0].customer.setMobileChanged();
            app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();
        }
        if (app().Weekf[0].customer.email_address.isEmpty()||
            !app().Weekf[0].customer.email_address.contentEquals(Email.getText().toString())) {
            app().Weekf[0].customer.setEmailChanged();
            app().Weekf[0].customer.email_address = Email.getText().toString();
        }
        // The three flags are written every time, whether or not they changed, before
        // replace_customer is called.
        app().Weekf[0].customer.setSMSInvoice(SMSinv.isChecked());
        app().Weekf[0].customer.setPaybyPaypal(PayPal.isChecked());
        app().Weekf[0].customer.setEmailInvoices(EmailInv.isChecked());
        app().Weekf[0].replace_customer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is stored at index requestCode of permission_granted, so request codes must
        // be valid indexes into that array. An empty grantResults, as when the request is
        // cancelled, records false.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode] = true;
        } else {
            app().permission_granted[requestCode] = false;
        }
    }
}
