/*
 * Lets the user download a batch of SMS texts from a sync server and send each one as a text
 * message, skipping numbers already recorded in a local log. The Get List button runs
 * getInvoiceData, which fetches the file over a socket on port 55155, deletes the old log and
 * opens ScrollPage. The Send button takes a wake lock and starts do_SMS_Invoice on a new thread.
 * That thread parses SMS_Text, calls sendSMS for each entry and reports progress to the UI through
 * handler messages. The static count and pos fields are shared by the counting pass, sendSMS and
 * the handler, and sms_log appends the entries that the next run reads back.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SMSW_send_OLD extends Activity {

	/**
	 * Shown by handler message 2 or 4 and dismissed by message 3 or by sendSMS after its wait;
	 * each message 2 opens a new dialog.
	 */
	private ProgressDialog pd;
    public static GlobalData app()
    {return GlobalData.getInstance();}
/*--------------------------------------------------------------------------*/
	private static ProgressBar pB;
	public Button SMS_Getlist;
	/* ***** Toggle Checkboxes   *********************************************
	 * SMS_Getlist  -------Get List pressed                                  *
	 */
	public CheckBox SMScheckBox;

    public TextView Title,Port,IP;

	public Button SMS_Send;
	public Button SMS_Log;
	/**
	 * count is the number of entries to send in the current run and pos is how many have been
	 * handed off so far; both are static, so they outlive the activity instance and are saved in
	 * onSaveInstanceState.
	 */
	private static int count=0,pos,oldpos;
	PowerManager.WakeLock mWakeLock;
	Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // This runs before setContentView, so it restores only the static counters and touches no
	    // views.
	    if (savedInstanceState != null)
		    RestoreInstanceState(savedInstanceState);
        setContentView(R.layout.sms_send);
        IP=(TextView) findViewById(R.id.sms_ip); IP.setText("Sync_IP = "+app().syncIP);
	    // The port shown here is the same fixed port that getInvoiceData connects to.
	    Port=(TextView) findViewById(R.id.sms_port); Port.setText("Port = 55155");

	    pB = (ProgressBar) findViewById(R.id.progressBar1);
	    pB.setVisibility(View.GONE);

/* *****  Get Invoice Data
	 */
		SMS_Getlist = (Button) findViewById(R.id.sms_Button01);
		SMS_Getlist.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
		        // Each check returns early when alreadyhasPermissions2 reports false, so the
		        // download starts only after both checks pass.
		        if (!app().alreadyhasPermissions2(SMSW_send_OLD.this,GlobalData.PERMISSIONS_REQUEST_READ)) return;
		        if (!app().alreadyhasPermissions2(SMSW_send_OLD.this,GlobalData.PERMISSION__FINE_LOCATION)) return;
			    new getInvoiceData(SMSW_send_OLD.this).execute();
		    }
	    });

/* ********* Toggle IsO2
         */
		SMScheckBox = (CheckBox) findViewById(R.id.SMScheckBox);
		SMScheckBox.setChecked(app().IsO2);

		SMScheckBox.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
		        // It writes only when the box differs from the stored flag, which keeps the
		        // preference file and the in-memory IsO2 in step.
		        if (app().IsO2 != SMScheckBox.isChecked()){
			        SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
			        SharedPreferences.Editor editor = settings.edit();
			        editor.putBoolean("IsO2", SMScheckBox.isChecked());
			        editor.apply();
			        app().IsO2 = SMScheckBox.isChecked();
		        }

	        }
	    }); //End IsO2

/* *********Send Invoice via SMS
 */
		SMS_Send = (Button) findViewById(R.id.sms_Button02);
		SMS_Send.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
		        if (!app().alreadyhasPermissions2(SMSW_send_OLD.this,GlobalData.PERMISSIONS_READ_PHONE_STATE)) return;
		        if (!app().alreadyhasPermissions2(SMSW_send_OLD.this,GlobalData.PERMISSIONS_SEND_SMS)) return;
		        if (!app().alreadyhasPermissions2(SMSW_send_OLD.this,GlobalData.PERMISSIONS_WAKE_LOCK)) return;

		        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "for_sms:");
		        // The sending thread releases the wake lock when it ends.
		        mWakeLock.acquire();
		        SmsManager sms = SmsManager.getDefault();
		        // do_SMS_Invoice returns at once, because the sending runs on its own thread.
		        do_SMS_Invoice();
		        pB.setMax(101);
	        }
	    }); //End SMS_send


/* *******Show SMS Log File and Send Standard SMS Texts
  */
		SMS_Log = (Button) findViewById(R.id.sms_Button03);
		SMS_Log.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
		        Intent i = new Intent(SMSW_send_OLD.this, ScrollPage.class);
		        i.putExtra("SMS_Log",true);
		        startActivity(i);
	        }
	    });

	    // The Caption extra picks the mode: both Send Card and Send Now hide the server controls
	    // and open ScrollPage on the SMS text, while any other caption leaves the invoice layout
	    // unchanged.
	    String caption = getIntent().getStringExtra("Caption");
	    if (caption.equalsIgnoreCase("Send Card")){
	        Title = (TextView) findViewById(R.id.sms_TextView01);
	        Title.setText("Send SMS Business Card");
	        SMS_Send.setText("Send SMS Card");
		    IP.setVisibility(View.GONE);
		    Port.setVisibility(View.GONE);
		    SMS_Getlist.setVisibility(View.GONE);
		    Intent i = new Intent(this, ScrollPage.class);
		    i.putExtra("SMS_Text",true);
		    startActivity(i);
	    }
	    if (caption.equalsIgnoreCase("Send Now")){
		    Title = (TextView) findViewById(R.id.sms_TextView01);
		    Title.setText("Send You Were Out");
		    SMS_Send.setText("Send Message");
		    IP.setVisibility(View.GONE);
		    Port.setVisibility(View.GONE);
		    SMS_Getlist.setVisibility(View.GONE);
		    Intent i = new Intent(this, ScrollPage.class);
		    i.putExtra("SMS_Text",true);
		    startActivity(i);
	    }

        if (SMSW_send_OLD.oldpos>0){
            int oldpos=SMSW_send_OLD.oldpos; int count=SMSW_send_OLD.count;
        }

    } //End on-Create

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	    // pos is saved under "pos", but RestoreInstanceState reads it back into oldpos, so pos
	    // itself keeps its static value.
	    outState.putInt("count",count);
	    outState.putInt("pos",pos);

    }
	public void RestoreInstanceState(Bundle savedInstanceState) {
		count=savedInstanceState.getInt("count");
		oldpos=savedInstanceState.getInt("pos");
	}
    /* *****************************************************************
    * Send all invoices in SMS_Text File                           *
    */
    /*
	If a message has zero length it's not sent
	 */
    private void do_SMS_Invoice() {
		// The bar is made visible on the UI thread before the worker starts; handler message 1
		// hides it again at the end.
		pB.setVisibility(View.VISIBLE);
		// The lock is copied into a final local so the anonymous thread releases this lock even if
		// a later Send press reassigns mWakeLock.
		final PowerManager.WakeLock wakeLock = mWakeLock;
        new Thread() {
            public void run() {
	            // LogNumbers holds every number that already has a log block, and those numbers
	            // are filtered out in both passes below.
	            ArrayList<String> LogNumbers = new ArrayList<>();

	            try {
		            try {
			            BufferedReader infile = new BufferedReader(new FileReader(app().mysdcard  + "Milk_SMS/SMS_Log.log"));
			            String line = "", ph_number = "";
			            count = 0;
			            // sms_log writes blocks of a timestamp line starting with an underscore,
			            // then a name line, then a number line followed by a status; the number is
			            // cut at its first space, so "07123456789 SMS delivered" yields
			            // 07123456789.
			            while ((line = infile.readLine()) != null) {
				            if (line.startsWith("_")) {
					            line = infile.readLine();
					            ph_number = infile.readLine();
					            ph_number = ph_number.substring(0, ph_number.indexOf(" "));
					            // This one fixed number is never added, so entries for it are sent
					            // again on every run.
					            if (!ph_number.matches("07700900123"))
						            if (!LogNumbers.contains(ph_number)) {
									/* Already in Log */
							            LogNumbers.add(ph_number);
						            }
				            }
			            }
			            infile.close();
		            } catch (IOException e) {
			            Log.d("do_SMS_Invoice", "Log File not Found");
		            }
		            try {
			            BufferedReader infile = new BufferedReader(new FileReader(app().mysdcard  + "Milk_SMS/SMS_Text"));
			            String line = "";
			            count = 0;
			            // The first pass counts header lines that start with a semicolon and whose
			            // number is not logged, so the bar maximum and the time estimates cover
			            // only messages that will be sent; the header ";07123456789;Jones" gives
			            // 07123456789.
			            while ((line = infile.readLine()) != null) if (line.startsWith(";")) {
				            line = line.substring(1);
				            String smsNumber = line.substring(0, line.indexOf(";"));
				            if (!LogNumbers.contains(smsNumber)) {/* Not in Log */
					            count++;
				            }
			            }
			            pB.setMax(count);
			            infile.close();
		            } catch (IOException e) {
			            Log.d("do_SMS_Invoice", "File not Found");
		            }

		            try {
			            BufferedReader infile = new BufferedReader(new FileReader(app().mysdcard  + "Milk_SMS/SMS_Text"));
			            String sms_message = null, line = "", name = null, number = null;

			            // In the second pass, each header line closes the message gathered so far
			            // and starts a new one, and every other line is appended with a line
			            // separator; a message is sent only when the next header or the end of the
			            // file is reached.
			            while ((line = infile.readLine()) != null) {

				            if (line.startsWith(";")) {
					            // sms_message is null before the first header, so any text before
					            // it is ignored; an empty body is skipped too.
					            if (sms_message != null && sms_message.length() != 0){
								/* not the first time */
					                if (!LogNumbers.contains(number)) {
						                sendSMS(number, name, sms_message);
					                }
				                }
					            line = line.substring(1);   /*lose semicolon */

								/* found name then number */
					            name = line.substring(line.indexOf(";") + 1);
					            number = line.substring(0, line.indexOf(";"));
					            sms_message = "";

				            } else if (sms_message != null) sms_message += line + System.getProperty("line.separator");
			            }
			            // The finally block still runs on this return, so the progress bar closes
			            // and the wake lock is released.
			            if (sms_message == null || sms_message.length() == 0) return; /* End of File */

			            // The last entry has no header after it, so it is sent here once the loop
			            // reaches the end of the file.
			            if (!LogNumbers.contains(number)) sendSMS(number, name, sms_message);

			            infile.close();
		            } catch (IOException e) {
			            Log.d("do_SMS_Invoice", "File not Found");
		            }
	            } finally {
		            // This runs on every exit from the worker, including early returns and
		            // unchecked exceptions, so the UI always gets the end signal and pos resets to
		            // zero for the next run.
		            Message msg = new Message();
		            msg.what = 1;
		            msg.obj = "Close Progress Bar";
		            handler.sendMessage(msg);
		            pos = 0;
		            wakeLock.release();
	            }
            }
        }.start();
	} //End do_SMS_Invoice

    /* ****************************************************************************
 * Send The SMS Test                                                          *
 */
	public void test_sendSMS(String name, String number, String msg) {

		// Counts and reports progress like sendSMS but sends nothing and does not wait; the
		// message text differs from sendSMS only in wording.
		Log.d("Send SMS",Integer.toString(pos)+" - "+name+" - "+number);

		pos++;
		pB.setProgress(pos);
		Message msgE = new Message();
		msgE.what = 2;
		int secs=37*(count-pos);
		int mins=secs/60;
		msgE.obj = Integer.toString(count-pos)+" Left to Send - Complete in "+Integer.toString(mins)+"min";

        handler.sendMessage(msgE);

	} //End Test_sendSMS

    /* ****************************************************************************
	* Send The SMS Delay 37 Secs                                                 *
 	*/
	public void sendSMS(String phoneNumber, String name, String message){

        Log.d("Send SMS",phoneNumber+" - "+name);

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

	    BroadcastReceiver SMSsent = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
			    switch (getResultCode())
			    {
				    case Activity.RESULT_OK:
					    break;
				    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					    break;
				    case SmsManager.RESULT_ERROR_NO_SERVICE:
					    break;
				    case SmsManager.RESULT_ERROR_NULL_PDU:
					    break;
				    case SmsManager.RESULT_ERROR_RADIO_OFF:
					    break;
			    }
		    }
	    };
	    registerReceiver(SMSsent, new IntentFilter(SENT));

		BroadcastReceiver SMSDelivered = new BroadcastReceiver() {
			// The flag belongs to this receiver instance, so only the first successful delivery
			// report for this message is logged, while a canceled result is logged every time.
			boolean sent = false;

		    @Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				SmsMessage msgE;
				if (bundle != null) {

					// The logged time comes from the status report's pdu extra rather than the
					// local clock.
					msgE = SmsMessage.createFromPdu((byte[])bundle.get("pdu"));
					long mills = msgE.getTimestampMillis();

					switch (getResultCode()) {
						case Activity.RESULT_OK:
							if (!sent){
								sms_log(mills, name, phoneNumber+" SMS delivered");
								sent = true;
							}
							break;
						case Activity.RESULT_CANCELED:
							sms_log(mills, name, phoneNumber+" SMS not delivered");
							break;
					}
				}
			}
		};
		registerReceiver(SMSDelivered, new IntentFilter(DELIVERED));

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		SmsManager smsManager = SmsManager.getDefault();

		// When the IsO2 box is checked, the fixed prefix *0# is added to the text before it is
		// split into parts.
		ArrayList<String> parts = smsManager.divideMessage(SMScheckBox.isChecked()?"*0#"+message:message);
		smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);

		// The sent entry is written right after the message is handed to SmsManager, so the next
		// run treats this number as already done even without a delivery report.
		sms_log(System.currentTimeMillis(), name, phoneNumber+" SMS sent");

		// Remaining time is (count-pos)*37/60 minutes in whole minutes: with count 10 and pos 4,
		// that is 6*37=222 seconds, shown as 3 min.
		pos++; pB.setProgress(pos);
		try{
			Message msg = new Message(); msg.what = 2;
			int mins=(count-pos)*37/60;
			msg.obj = "Sending -> "+name.replaceAll("-","")+"\n"+Integer.toString(count-pos)+" Left - Complete in "+Integer.toString(mins)+" min";
			handler.sendMessage(msg);
			// The worker thread blocks for 37 seconds between messages, and both receivers stay
			// registered through this wait until the unregister calls below.
			Thread.sleep(37 *1000);
			pd.dismiss();
		} catch (InterruptedException e) {
			front.BIG_ERROR("Exception during send SMS Sleep!");
		}
		unregisterReceiver(SMSsent);
		unregisterReceiver(SMSDelivered);
    }//end sendSms

    /**********************************************
	* Use handler to deliver a message to caller as *
	*	notification in a different thread.         */
	public Handler handler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
	        if (msg.what == 1){
			/* called at end of transmission
				* raise alarm*/
		        pB.setVisibility(View.GONE);
		        try {

			        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			        r.play();
		        } catch (Exception e) {}
		        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        v.vibrate(1000);
	        }
	        else if (msg.what==2){
		        pd = ProgressDialog.show(SMSW_send_OLD.this,
				        "Waiting 37 sec.",msg.obj.toString(), true,false);
	        }
	        else if (msg.what==3){
		        pd.dismiss();
	        }
	        else if(msg.what==4){
		        pd = ProgressDialog.show(SMSW_send_OLD.this,
				        "Waiting",msg.obj.toString(), true,false);
	        }
	    } //end handle message
	}; //end handler

	/**
	 * Posts message 4 once a second for 100 rounds, each carrying this task's toString text, then
	 * posts message 1 from onPostExecute.
	 */
	private class Send_Inv extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			for (int i=0;i<100;i++){
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 4;
					msg.obj = this.toString();
					handler.sendMessage(msg);

				} catch (InterruptedException e) {
					e.printStackTrace();  }
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "Close Progress Bar";
			handler.sendMessage(msg);
		}
	}//end Send Inv

/* *****************************************************************
 * Append a timestamped entry to the SMS Log File          */
	public void sms_log(final long time, String name, String number){
		// Appends one block in the layout do_SMS_Invoice reads back: a timestamp line starting
		// with an underscore from the pattern, the name, the number with its status, and a blank
		// line; the append flag keeps earlier blocks.
		try{
			BufferedWriter outfile = new BufferedWriter(new FileWriter(app().mysdcard  + "Milk_SMS/SMS_Log.log",  true));
			SimpleDateFormat format1 = new SimpleDateFormat("_yyMMdd_HHmmss");
			String formatted = format1.format(time);
			outfile.write( formatted + System.getProperty("line.separator"));
			outfile.write( name  + System.getProperty("line.separator"));
			outfile.write( number + System.getProperty("line.separator")+System.getProperty("line.separator"));
			outfile.flush();
			outfile.close();
		} catch (IOException e) {
			Toast.makeText(getBaseContext(),"SMS Log Write Failure",Toast.LENGTH_LONG).show();
		}
	} // end sms_log
/* *********************************************************
 * OptionsMenu Defines                                       *
 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the id that onOptionsItemSelected handles.
		menu.add(0, 1, 0, "SyncIP= "+app().syncIP);
		return true;
	}
/*
 * OptionsMenu Chooser This invokes a dialog to get the parameters
 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		//Get prior settings
		SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
		switch (item.getItemId()) {

			case 1:
				// Reloads the stored address, falling back to a fixed default, and passes it to
				// String_input_Activity as the starting text; request code 1 ties the reply to
				// onActivityResult.
				app().syncIP=settings.getString("Sync_IP", "192.168.1.1");
				Intent i2 = new Intent(SMSW_send_OLD.this, String_input_Activity.class);
				i2.putExtra("Caption", "Sync_IP Address");
				i2.putExtra("input", app().syncIP);
				i2.putExtra("keyboard", "phone");
				startActivityForResult(i2, 1);
				break;
		}
		return true;  }
	/* ********************************************************************
 * Code to get return string from String_Input_Activity
 * Called automatically on return of activity see above.               */
	/******************************************************************************
	 * Get activity result after returning from subroutine called by startActivity *
	 * Returns one Return String 				*/
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		/** Now check if the requestCode matches what was sent                   */
		if ( ( requestCode==1) && (resultCode==RESULT_OK) ){
			// String_input_Activity leaves its answer in the shared result_string, which is saved
			// to preferences and applied at once, so later downloads and the label use the new
			// address.
			SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Sync_IP", app().result_string);
			editor.apply();
			app().syncIP=app().result_string;
			IP=(TextView) findViewById(R.id.sms_ip); IP.setText("Sync_IP = "+app().syncIP);
		}
	} //end onActivityResult

	/* *******************************************************************
 * Connect to Server and get all Invoices, in one file                 */
	private class getInvoiceData extends AsyncTask<Void, Void, String> {
		Context context;

		public getInvoiceData(Context context) {
			this.context = context;   }

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				int len = 1;
				// Connects to the stored sync address on the port shown on screen, with a
				// 30-second read timeout and a 30-second linger on close.
				Socket c = new Socket(app().syncIP, 55155);
				c.setSoTimeout(1000 * 30);
				c.setSoLinger(true, 30);

				OutputStream socketTxStream = c.getOutputStream();
				InputStream socketRxStream = c.getInputStream();

				// Only the first byte of the five-byte request is set; the other four stay zero.
				byte[] obytes = new byte[5];
            /*getXYZ     Y=SMS     */
				obytes[0] = 89;
				front.sendmess(socketTxStream, obytes, 5);

				// front.readfile is called until it returns zero or less, and it does the file
				// writing itself.
				while (len > 0) {   len = front.readfile(socketRxStream);  }
				c.close();

				// After a download the log is deleted, so no number counts as already logged and
				// every entry in the new list is sent on the next Send.
				File f = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
				f.delete();

			} catch (FileNotFoundException e) {
				// Any exception before the delete skips it, so the old log still filters the next
				// send.
				front.BIG_ERROR("File Not Found!!");
			} catch (IOException e) {
				front.BIG_ERROR(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String inData) {
            /*Invoices downloaded to local device at this point */
			Intent i = new Intent(context, ScrollPage.class);
			i.putExtra("SMS_Text",true);
			context.startActivity(i);
		}
	} // end getInvoiceData


} //End SMSW_send_OLD
