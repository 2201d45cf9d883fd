/*
 * Lets the user enter a new customer or edit the customer held in app().Weekf[0].customer,
 * covering name, address, details, collection flag, name-or-address printing, two phone numbers,
 * email and invoice and payment options. onCreate loads the screen from that shared customer, or
 * from a fresh one when the "Old" extra is false, and wires the buttons. save_data copies the
 * screen back, sets a changed flag for each field that differs, and then either adds the customer
 * to Weekf[0] or replaces it. The static oldcust flag starts as the "Old" extra and becomes true
 * after the first add, so later saves replace rather than add. The exit button saves, calls the
 * week object's save_data and closes; the test buttons save first, then dial the first phone or
 * write an SMS card file and open the SMS sender.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;

public class New_Cust2 extends AppCompatActivity {
    /**
     * Request code for the call permission; onRequestPermissionsResult stores the answer at this
     * index of permission_granted.
     */
    private final static int PERMISSIONS_CALL_PHONE = 3;
    Button exit;
    Button swap;
    Button Test1,Test2;

    EditText name, add, flag;
    EditText det ;
    /**
     * Static, so every instance of this activity shares it; onCreate sets it from the "Old" extra,
     * and save_data sets it true once a new customer has been added.
     */
    static Boolean oldcust;

    CheckBox PayPal,SMSinv;
    CheckBox EmailInv;
    EditText Phone1,Phone2,Email;
    RadioButton dispname,dispadd;

    /**
     * Checkbox states as loaded in onCreate; save_data writes a checkbox and sets its change flag
     * only when the current state differs from these.
     */
    boolean initialSmsInvoice,initialPaypal,initialEmailInvoice;

    /**
     * Shortcut to the GlobalData singleton that holds Weekf, the permission results and the
     * storage path.
     */
    public static GlobalData app() {return GlobalData.getInstance();}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_cust2);
        name = (EditText)findViewById(R.id.CustName);
        add = (EditText)findViewById(R.id.CustAdd);
        det = (EditText)findViewById(R.id.CustDetail);
        flag = (EditText)findViewById(R.id.Custflag);

        // finish() does not return from onCreate, so the rest of the setup below still runs even
        // when the read permission is missing.
        if (app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ) != true )this.finish();

        dispname = (RadioButton)findViewById(R.id.NCDispName);
        dispname.setChecked(true);
        // Each click handler sets both radio buttons, so exactly one of name or address stays
        // selected.
        dispname.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                dispname.setChecked(true);
                dispadd.setChecked(false);
            }});

        dispadd = (RadioButton)findViewById(R.id.NCDispAdd);
        dispadd.setChecked(false);
        dispadd.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                dispname.setChecked(false);
                dispadd.setChecked(true);
            }});

        // A missing "Old" extra defaults to false, which selects new-customer mode.
        oldcust = getIntent().getBooleanExtra("Old",false);
        if (oldcust != true){
            // A fresh customer replaces the previous one, so the phone, email and checkbox loading
            // below shows its defaults instead of the last customer's values.
            app().Weekf[0].customer = new t_customer(app().Weekf[0],0);
            name.setText("");
            add.setText("");
            // The flag field gets a single space; save_data trims it to empty, which leaves the
            // collection flag unchanged.
            flag.setText(" ");
            dispname.setChecked(true);
            dispadd.setChecked(false);
        }



        else{
            // The title notes additions-only mode; the same flag disables the inputs at the end of
            // onCreate.
            setTitle("Edit Customer Details"+(GlobalData.disable_edit_all ? " (additions only)":""));
            // The else belongs to the inner if: a null name leaves the field as laid out, while a
            // name starting with "* " is shown empty and blanked in the stored customer too.
            if (app().Weekf[0].customer.name[0] != null)
                if (!app().Weekf[0].customer.name[0].startsWith("* "))
                    name.setText(app().Weekf[0].customer.name[0]);
                else{
                    name.setText("");
                    app().Weekf[0].customer.name[0]="";
                }
            if (app().Weekf[0].customer.name[1] != null)
                if (!app().Weekf[0].customer.name[1].startsWith("* "))
                    add.setText(app().Weekf[0].customer.name[1]);
                else{
                    add.setText("");
                    app().Weekf[0].customer.name[1]="";
                }
            det.setText(app().Weekf[0].customer.c_details);
            // collection is a char; joining it with "" shows it as text.
            flag.setText(""+app().Weekf[0].customer.c_flags.collection);
            // Print 1 selects the name button; any other value selects the address button.
            if (app().Weekf[0].customer.c_flags.Print == 1){
                dispname.setChecked(true);
                dispadd.setChecked(false);
            }
            else{
                dispname.setChecked(false);
                dispadd.setChecked(true);
            }


        }

        /*********************************************************************************/
        /* GSM PAGE                                                                      */
        /*********************************************************************************/

        Phone1 = (EditText) findViewById(R.id.GPNText1);
        Phone2 = (EditText) findViewById(R.id.GPNText2);
        Email = (EditText) findViewById(R.id.GPNText3);
        // All three watcher methods are empty, so typing in the email field triggers nothing.
        Email.addTextChangedListener(new TextWatcher() {
                                         public void afterTextChanged(Editable s) {
                                         }

                                         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                         }

                                         public void onTextChanged(CharSequence s, int start, int before, int count) {
                                         }

                                     }
        );

        // Each checkbox is loaded from the customer, and its state is recorded right away for the
        // comparison in save_data.
        SMSinv = (CheckBox)findViewById(R.id.GPN_SMSinvoice);
        SMSinv.setChecked(app().Weekf[0].customer.hasSMSInvoice());
        initialSmsInvoice = SMSinv.isChecked();
        PayPal = (CheckBox)findViewById(R.id.GPN_SMSPayPal);
        PayPal.setChecked(app().Weekf[0].customer.hasPaybyPaypal());
        initialPaypal = PayPal.isChecked();
        EmailInv = (CheckBox)findViewById(R.id.GPN_Emailinvoice);
        EmailInv.setChecked(app().Weekf[0].customer.hasEmailInvoices());
        initialEmailInvoice = EmailInv.isChecked();

        Phone1.setText(app().Weekf[0].customer.c_tele);
        Phone2.setText(app().Weekf[0].customer.c_tele2);
        Email.setText(app().Weekf[0].customer.email_address);


        /*********************************************************************************/
        /* BUTTONS                                                                       */
        /*********************************************************************************/




        if ( app().DeviceId != null) {
            Test1 = (Button) findViewById(R.id.GPNTest1);
            Test1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The customer is saved before dialling. The call starts only when the call
                    // permission is already granted, and a SecurityException is ignored without
                    // any message.
                    save_data();
                    if (app().alreadyhasPermissions2(New_Cust2.this, PERMISSIONS_CALL_PHONE) == true)
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + Phone1.getText().toString()));
                            startActivity(callIntent);
                        }
                        catch (java.lang.SecurityException e) {}
                }
            });
        }

        if ( app().DeviceId != null) {
            Test2 = (Button) findViewById(R.id.GPNTest2);
            Test2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    save_data();
                    // save_data does nothing when name and address are both blank, so the mobile
                    // number is copied here again to keep the card line below current.
                    app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();
                    int Paypal_Detail = 0;
                    String FixedTxt, tmptxt;
                    // PayPal details are added only when the week has a PayPal email address and
                    // the customer pays by PayPal.
                    if (app().Weekf[0].c_email_address != null) if (app().Weekf[0].customer.hasPaybyPaypal()) Paypal_Detail = 1;
                    // The message is built with CRLF line ends: dairy name and address first, then
                    // the optional telephone, mobile, delivery device and payment lines.
                    FixedTxt = "Your Milk Delivery\r\n   From: "
                            + app().Weekf[0].c_round.dairy[0]
                            + "\r\nAddress: "
                            + app().Weekf[0].c_round.dairy[1]
                            + "\r\n";
                    if (app().Weekf[0].stock[501] != null)
                        FixedTxt = FixedTxt + "    Tel: " + app().Weekf[0].stock[501].itm + "\r\n";
                    // The mobile and DeviceId lines are added only when longer than 6 characters;
                    // for example, a 5-character DeviceId is left out.
                    if (app().Weekf[0].c_round2 != null && app().Weekf[0].c_round2.telephone2.length() > 6)
                        FixedTxt = FixedTxt + "    Mob: " + app().Weekf[0].c_round2.telephone2 + "\r\n";
                    if (app().DeviceId.length() > 6)
                        FixedTxt = FixedTxt + "Del_Man: " + app().DeviceId + "\r\n";
                    // Bank Account number
                    if (app().Weekf[0].c_round2 != null)
                        if (app().Weekf[0].c_round2.accountname.length() > 4)
                            FixedTxt = FixedTxt
                                    + "Bank Details:-\r\n Bank Name: "
                                    + app().Weekf[0].c_round2.bank
                                    + "\r\nAccnt Name: "
                                    + app().Weekf[0].c_round2.accountname
                                    + "\r\n Sort Code: "
                                    + app().Weekf[0].c_round2.sortcode
                                    + "\r\n Accnt No.: "
                                    + app().Weekf[0].c_round2.accountno
                                    + "\r\nPlease use "
                                    + app().Weekf[0].customer.getname1()
                                    + " as reference."
                                    + (Paypal_Detail != 0 ? "\r\nOR\r\n" + "\r\n" : "");
                    // PayPal details
                    if (Paypal_Detail != 0)
                        FixedTxt = FixedTxt + "Pay by PayPal to: " + app().Weekf[0].c_email_address;
                    // New SMS_Text file
                    tmptxt = null;
                    // SMS_Text is deleted and created again, so it holds only this card. Its first
                    // line is ";<mobile>;<name> VCARD", followed by the message.
                    try {
                        File wF = new File(app().mysdcard + "Milk_SMS" + "/" + "SMS_Text");
                        FileOutputStream fos;
                        wF.delete();
                        wF = new File(app().mysdcard + "Milk_SMS" + "/" + "SMS_Text");
                        // If createNewFile returns false, nothing is written and no error is
                        // reported.
                        if (wF.createNewFile()) {
                            try {
                                fos = new FileOutputStream(wF);
                                tmptxt = ";" + app().Weekf[0].customer.c_tele2 + ";" + app().Weekf[0].customer.getname1() + " VCARD" + "\r\n";
                                fos.write(tmptxt.getBytes());
                                fos.write(FixedTxt.getBytes());
                                fos.flush();
                                fos.close();
                            } catch (java.io.FileNotFoundException except) {
                                front.BIG_ERROR("EXCEPT NEW FILE");
                            } catch (java.io.IOException except) {
                                front.BIG_ERROR("EXCEPT READFILE");
                            }
                        }
                    } catch (java.io.IOException except) {
                        front.BIG_ERROR("EXCEPT Make SMS_Text");
                    }
                    // The previous SMS_Log.log is removed before the sender activity opens with
                    // the caption "Send Card".
                    File wFlog = new File(app().mysdcard + "Milk_SMS" + "/" + "SMS_Log.log");
                    wFlog.delete();
                    Intent sendMessages = new Intent(New_Cust2.this, SMSW_send_OLD.class);
                    sendMessages.putExtra("Caption","Send Card");
                    startActivity(sendMessages);
                }
            });
        }
        swap                      = (Button) findViewById(R.id.GPNSwap);
        swap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Phone1's text is held in T before Phone1 is overwritten; the swap changes only
                // the fields and saves nothing.
                Editable T  =Phone1.getText();
                Phone1.setText(Phone2.getText());
                Phone2.setText(T);
            }
        });




        exit = (Button)findViewById(R.id.GPNexit);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Order matters: the customer is copied into the week data first, then the week
                // object's save_data writes it, and only then does the activity close.
                save_data();

                // save weekfile
                app().Weekf[0].save_data(New_Cust2.this);

                finish();
            }
        });


        // Additions-only mode disables every input field and option; the test, exit and other
        // buttons not listed stay enabled.
        if (GlobalData.disable_edit_all == true) {
            name.setEnabled(false); add.setEnabled(false); det.setEnabled(false); Phone1.setEnabled(false); Phone2.setEnabled(false); Email.setEnabled(false);
            EmailInv.setEnabled(false); flag.setEnabled(false); dispname.setEnabled(false); dispadd.setEnabled(false); swap.setEnabled(false); SMSinv.setEnabled(false); PayPal.setEnabled(false);
        }
    }







    /**
     * Copies the screen into app().Weekf[0].customer and sets a change flag for each field that
     * differs. If name and address are both blank after trimming, nothing at all is saved. In new
     * mode, the first call starts from a fresh customer and flags object, fills and adds them; later
     * calls then change the added customer.
     */
    private void save_data() {
        /*********************************************************************************/
        /* NAME - ADDRESS                                                                */
        /*********************************************************************************/

        if ((name.getText().toString().trim().length() != 0) || (add.getText().toString().trim().length() != 0)) {
            // The fresh customer drops anything loaded in onCreate, so every comparison below is
            // made against its defaults.
            if (oldcust != true){
                app().Weekf[0].customer = new t_customer(app().Weekf[0],0);
                app().Weekf[0].customer.c_flags = new tc_flags (app().Weekf[0],0);
            }

            /*********************************************************************************/
            /* TELEPHONE - PHONE                                                             */
            /*********************************************************************************/

            String T = Phone1.getText().toString();
            // A difference in letter case alone does not count as a change; c_tele must be
            // non-null, and the same holds for c_tele2 below.
            if (!app().Weekf[0].customer.c_tele.equalsIgnoreCase(T)) {
                // tele number has changed!
                app().Weekf[0].customer.setTeleChanged();
                app().Weekf[0].customer.c_tele  = T;
            }
            T = Phone2.getText().toString();
            if (!app().Weekf[0].customer.c_tele2.equalsIgnoreCase(T)) {
                // mobile number has changed!
                app().Weekf[0].customer.setMobileChanged();
                app().Weekf[0].customer.c_tele2 = T;
            }

            /*********************************************************************************/
            /* PAYMENT INFO                                                                  */
            /*********************************************************************************/

            if (app().Weekf[0].customer.g_flags == null)app().Weekf[0].customer.g_flags = new tg_flags(app().Weekf[0],0);

            String email = (Email.getText().toString()), stored = app().Weekf[0].customer.email_address;
            // An empty email field never clears a stored address; only non-empty text that differs
            // is saved. stored must be non-null.
            if((email.length()>0) && (stored.equalsIgnoreCase(email) != true)){
                app().Weekf[0].customer.setEmailChanged();
                app().Weekf[0].customer.email_address = email;
            }

            // compare_boolean returns true only when the two states differ, so a checkbox left as
            // loaded writes nothing and sets no change flag.
            if (compare_boolean(initialSmsInvoice,SMSinv.isChecked()) == true){
                app().Weekf[0].customer.setSMSInvoice(SMSinv.isChecked());
                app().Weekf[0].customer.setSMSInvoiceChanged();
            }
            if (compare_boolean(initialPaypal,PayPal.isChecked()) == true){
                app().Weekf[0].customer.setPaybyPaypal(PayPal.isChecked());
                app().Weekf[0].customer.setPaybyPaypalChanged();
            }
            if (compare_boolean(initialEmailInvoice,EmailInv.isChecked()) == true){
                app().Weekf[0].customer.setEmailInvoices(EmailInv.isChecked());
                app().Weekf[0].customer.setEmailInvoiceChanged();
            }


            /*********************************************************************************/
            /* DISP NAME OR ADD                                                              */
            /*********************************************************************************/

            byte p = app().Weekf[0].customer.c_flags.Print;
            if (dispname.isChecked()) {
                if (p != 1) {
                    app().Weekf[0].customer.c_flags.setPrint((byte)1);
                    app().Weekf[0].customer.c_flags.alt = 2;
                    app().Weekf[0].customer.setPrintChanged();
                }
            } else {
                if (p != 2) {
                    app().Weekf[0].customer.c_flags.setPrint((byte)2);
                    app().Weekf[0].customer.c_flags.alt = 1;
                    app().Weekf[0].customer.setPrintChanged();
                }
            }

            // Only the first non-blank character is used; for example, " ab" sets the flag to 'a',
            // and a blank field leaves it as it was.
            if (flag.getText().toString().trim().length() > 0) {
                char c = flag.getText().toString().trim().charAt(0);
                if (app().Weekf[0].customer.c_flags.collection != c) {
                    app().Weekf[0].customer.c_flags.setCollection(c);
                    app().Weekf[0].customer.setCollectFlagChanged();
                }
            }

            /*********************************************************************************/
            /* DETAILS                                                                       */
            /*********************************************************************************/

            if (oldcust != true) {
                // The new customer gets the trimmed texts and new detail and money objects, and is
                // then added to the week. Setting oldcust true sends the next call down the
                // replace path.
                app().Weekf[0].customer.name[0] = name.getText().toString().trim();
                app().Weekf[0].customer.name[1] = add.getText().toString().trim();

                app().Weekf[0].customer.c_details = det.getText().toString().trim();
                app().Weekf[0].customer.d_flags = new td_flags(app().Weekf[0], 0);
                app().Weekf[0].customer.c_money = new t_money(app().Weekf[0]);
                app().Weekf[0].add_new_customer();
                oldcust = true;
            } else {
                // Trimmed stored and screen texts are compared; name[0], name[1] and c_details
                // must be non-null here.
                if (!app().Weekf[0].customer.name[0].trim().equals(name.getText().toString().trim())) {
                    // Name changed!
                    app().Weekf[0].customer.setNameChanged();
                    app().Weekf[0].customer.name[0] = name.getText().toString().trim();
                }
                if (!app().Weekf[0].customer.name[1].trim().equals(add.getText().toString().trim())) {
                    // Address changed!
                    app().Weekf[0].customer.setAddressChanged();
                    app().Weekf[0].customer.name[1] = add.getText().toString().trim();
                }
                if (!app().Weekf[0].customer.c_details.trim().equals(det.getText().toString().trim())) {
                    // Details changed!
                    app().Weekf[0].customer.setDetailsChanged();
                    app().Weekf[0].customer.c_details = det.getText().toString().trim();
                }
                // replace_customer runs on every save in edit mode, even when no field changed.
                app().Weekf[0].replace_customer();
            }
        }
    }

    /*********************************************************************************/
    /* LIFE CYCLE                                                                    */
    /*********************************************************************************/

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String [] permissions, final int [] grantResults){
        // The result is stored under the request code, so requestCode must be a valid index into
        // permission_granted. An empty result, such as a cancelled request, counts as denied.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))app().permission_granted[requestCode] = true;
        else app().permission_granted[requestCode] = false;
    }

    /**
     * Returns true when the two values differ. Mapping each to '1' or '0' gives the same result as
     * v1 != v2; for example, (true, false) compares '1' with '0' and returns true.
     */
    private boolean compare_boolean (final boolean v1, final boolean v2){
        boolean ok = false;
        if(((v1) ? '1' : '0' )  != ((v2) ? '1' : '0' ) )ok = true;
        return ok;
    }


} // new_cust2
