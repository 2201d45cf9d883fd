/*
 * Runs a screen that fetches a batch of text messages from a sync server and then sends them one
 * at a time as SMS, logging each send. GetInvoiceData talks to the server on port 55155 over a
 * socket. When that exchange succeeds it deletes the send log, and it then opens ScrollPage on the
 * fetched text. Send_invoices is started by the Send button: it first re-reads the log for numbers
 * already sent and parses the SMS_Text file into listOfMessages, then sends each entry on a
 * background thread about 37 seconds apart under a partial wake lock. Both tasks reach the screen
 * through static fields (progressBar, pd) and through the activity's methods, which post UI
 * changes with runOnUiThread. While the progress bar is shown, Back sets the send task's
 * CancelTask flag, and the loop stops at its next check.
 */
package test2.milk.com.myapplication;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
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
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SMSW_send extends AppCompatActivity {

    /**
     * Set to this in the constructor, so click listeners and both task constructors can cast it
     * back to SMSW_send.
     */
    public Context context;

    /**
     * Request code for the IP-entry screen; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int GET_IP_ADDRESS = 1;

    public Button SMS_Getlist;
    public Button SMS_Send;
    public Button SMS_Log;
    public TextView SMS_Sent;
    public TextView Title;
    public TextView IP;
    public TextView Port;

    Menu menu;
    private int n;
    /**
     * These are static, so they outlive any one activity instance; onSaveInstanceState stores
     * count and pos, and RestoreInstanceState reads the saved "pos" back into oldpos, not pos.
     */
    private static int count;
    private static int oldpos;

    private static int pos;

    /**
     * Static, and replaced with a new lock at the start of each doInBackground run.
     */
    static PowerManager.WakeLock mWakeLock;

    /**
     * Numbers that readDeliveredNumbers found in the log; getSMS_messages drops any message to one
     * of them. Nothing here clears it, so it only grows for the life of this activity instance.
     */
    ArrayList<String> delivered_numbers = new ArrayList<>();
    String [] permissions = new String[2];
    /**
     * Each entry is cancelled in Send_invoices.onCancelled.
     */
    ArrayList<PendingIntent>sentPendings = new ArrayList<>(10);

    /**
     * Static so the static nested task classes can reach the bar and dialog; onCreate reassigns
     * both each time the screen is built.
     */
    private static ProgressBar progressBar ;
    protected static ProgressDialog pd ;
    /**
     * The most recently started send task; onBackPressed sets its CancelTask flag.
     */
    public Send_invoices send_invoices = null;
    public CheckBox SMScheckBox;



    public static GetInvoiceData getInvoiceData;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }





    /**
     * Appends "yyMMdd HHmmss message" as one line to the log file and prepends the same entry,
     * split over two lines, to the SMS_Sent view. It is called from the send task's background
     * thread, which is why the view update goes through postSent.
     */
    public void sms_log(long time1, String message){
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(app().mysdcard + "Milk_SMS/SMS_Log.log", true));
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HHmmss");
            String date = sdf.format(time1);
            buf.write(date + " " +message);
            buf.write(System.getProperty("line.separator"));
            postSent(date +eol+"     " +message + System.getProperty("line.separator"));

            buf.flush();
            buf.close();
        } catch (IOException e) {
            Toast.makeText(getBaseContext(), "SMS Log Write Failure", Toast.LENGTH_LONG).show();
        }
    }



    boolean whileyou = false;
    boolean counting = false;
    public boolean KeepActivityAlive = true;
    public boolean KeepActivityAlive2 = true;
    private String caption = "";
    private String SMS_Type = "";

    /**
     * Line separator used for message bodies and for the SMS_Sent text.
     */
    String eol = "\n";
    /**
     * Looks for lines in the log that start with "_". It skips the next line and takes the number
     * from the start of the line after, up to the first space. That line must contain a space.
     * Each number is added only once. If the log is
     * missing, the list is left as it was.
     */
    public void readDeliveredNumbers(){
        String line;
        String message;
        try {
            BufferedReader buf = new BufferedReader(new FileReader(app().mysdcard + "Milk_SMS/SMS_Log.log"));
            while ((line = buf.readLine()) != null) {
                if(!line.startsWith("_")) {
                    continue;
                }
                message = buf.readLine();
                message = buf.readLine();
                String tel = message.substring(0, message.indexOf(" "));
                if(tel.matches("07700900123"))continue;
                if(!delivered_numbers.contains(tel))delivered_numbers.add(tel);
            }
            buf.close();
        } catch (IOException e) {
            Log.d("do_SMS_Invoice", "Log File not Found");
        }
    }

    /**
     * The same list object is handed to Send_invoices, so when getSMS_messages refills it in
     * onPreExecute, that refilled list is what the background loop sends.
     */
    private ArrayList<SMS_message> listOfMessages = new ArrayList<>();
    /**
     * Parses the SMS_Text file into listOfMessages. A line starting with ';' begins a new entry
     * and every other line is added to the current entry's body. Entries to the same number are
     * then merged, and merged-away entries and numbers already in delivered_numbers are removed.
     * Call readDeliveredNumbers first if logged numbers should be skipped.
     */
    public void getSMS_messages() {
        String line;
        SMS_message sms_message = new SMS_message();
        listOfMessages.clear();
        try {
            int i;
            BufferedReader buf = new BufferedReader(new FileReader(app().mysdcard+ "Milk_SMS/SMS_Text"));

            while ((line = buf.readLine()) != null) {
                // For a header ";0123;X;Smith Farm", Number becomes "0123" (the text up to the
                // second ';'), and Message and Address both become ";Smith Farm\n", because
                // substring(i) keeps the last ';'.
                if (line.startsWith(";")) {
                    if(!sms_message.Number.isEmpty()){
                        listOfMessages.add(sms_message);
                    }
                    sms_message = new SMS_message();
                    sms_message.Number =  line.substring(1);
                    sms_message.Number =  sms_message.Number.substring(0,sms_message.Number.indexOf(";"));

                    i = line.lastIndexOf(";");
                    sms_message.Message = line.substring(i)+eol;
                    sms_message.Address = line.substring(i)+eol;
                }else{
                    // Lines after a header extend that header's Message, each ending in eol.
                    sms_message.Message += line +eol;
                }
            }

            // The last entry has no following header to push it into the list, so it is added
            // here.
            if(!sms_message.Number.isEmpty()){
                listOfMessages.add(sms_message);
            }
            buf.close();

            // merge messages to the same number into the first one
            for (i = 0; i < listOfMessages.size()-1; i++) {
                if (!listOfMessages.get(i).Number.isEmpty()) {
                    for (int j = i + 1; j < listOfMessages.size(); j++) {
                        if (!listOfMessages.get(i).Number.isEmpty()) {
                            if (listOfMessages.get(i).Number.equals(listOfMessages.get(j).Number)) {
                                listOfMessages.get(i).Message += eol + listOfMessages.get(j).Message;
                                listOfMessages.get(j).Number = "";
                            }
                        }
                    }
                }
            }

            // Walks backwards so that removing an entry never shifts an index that has not been
            // checked yet.
            for (i = listOfMessages.size()-1; i >= 0; i--) {
                    if(listOfMessages.get(i).Number.isEmpty()){
                        listOfMessages.remove(i);
                    }else{
                        if(delivered_numbers != null){
                            if(delivered_numbers.contains(listOfMessages.get(i).Number)){
                                listOfMessages.remove(i);
                            }
                        }
                    }
            }

        } catch (IOException e) {
            // listOfMessages was cleared before opening the file, so a missing file leaves it
            // empty, and a read error mid-file leaves only the entries not yet processed by the
            // merge pass.
            Log.d("do_SMS_Invoice", "File not Found");
        }

    }



    /**
     * Blocks the calling thread for secs seconds by starting a sleeping thread and joining it. If
     * the caller is interrupted while joining, the sleeper is interrupted too and the method
     * returns early. The send loop calls it on its background thread, so the UI is not blocked.
     */
    public void waitfor(final int secs){
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    Log.d("do_SMS_Invoice", "Wait for " + Integer.toString(secs));
                    sleep(secs*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
        try {
            th.join();
        } catch (InterruptedException e) {
            th.interrupt();
        }
    }


    /**
     * Sends every entry of listOfMessages as an SMS. onPreExecute builds the list on the UI
     * thread, and doInBackground then sends each entry at a paced interval, logging it through the
     * activity. onPostExecute or onCancelled restores the screen afterwards.
     */
    private static class Send_invoices extends AsyncTask<String, Integer, String> {
        private boolean CancelTask = false;
        private Context context;
        private ArrayList<SMS_message> listOfMessages;
        /**
         * Strong reference taken from activityReference in onPreExecute; doInBackground,
         * onCancelled, onPostExecute and Send_SMS all use it.
         */
        SMSW_send activity;

        private WeakReference<SMSW_send> activityReference;

        /**
         * The context must be the SMSW_send activity, because it is cast to that class.
         * KeepActivityAlive is set here and cleared again in onPostExecute.
         */
        public Send_invoices(Context context, ArrayList<SMS_message> listOfMessages) {
            this.context = context;
            this.listOfMessages = listOfMessages;
            activityReference = new WeakReference<>((SMSW_send) this.context);
            activityReference.get().KeepActivityAlive = true;
        }

        @Override
        protected String doInBackground(String... messages) {
            // A partial wake lock keeps the CPU running through the long waits when the screen is
            // off; the finally block releases it whether the loop ends, returns early or throws.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "for_sms:");

            try {
                mWakeLock.acquire();
                Log.d("Milk ","Start Sending Invoices");
                this.publishProgress(1);
                for (int k = 0; k < this.listOfMessages.size() && !isCancelled() && !CancelTask; k++) {
                    // Percent done after this send: with 4 messages the values are 25, 50, 75 and
                    // 100.
                    this.publishProgress((k+1)*100 / this.listOfMessages.size());
                    long time1 = System.currentTimeMillis();
                    String str = this.listOfMessages.get(k).Number
                            +"\n"+
                            this.listOfMessages.get(k).Address;
                    activity.setpdMessage("Sending to ->", str);

                    // Waits 4 seconds before each send. The cancel check after the wait means Back
                    // takes effect at the end of the current wait, before anything further is
                    // sent.
                    activity.waitfor(4);
                    if (isCancelled()||CancelTask) {
                        // A Back stop returns normally, so onPostExecute, not onCancelled, tidies
                        // the screen.
                        return "done";
                    }

                    Send_SMS(k);
                    activity.sms_log(System.currentTimeMillis(), this.listOfMessages.get(k).Number +" - "+ this.listOfMessages.get(k).Address);

                    // Skipped after the last message, so there is no wait once everything is sent.
                    if (listOfMessages.size() > 1 & k < listOfMessages.size()-1) {
                        long time2 = System.currentTimeMillis();
                        // Pads each message's turn to about 37 s. If this turn took 4.5 s so far,
                        // (37000-4500)/1000 gives 32 s more.
                        int delay = (int)((37000 - (time2 - time1))/1000);
                        // Estimate for the messages still to go. With 10 messages at k=2, 7*37 =
                        // 259 s, shown as 4 mins 19 secs.
                        int timeLeft = ((listOfMessages.size() - k - 1) * 37);
                        int mins = timeLeft / 60;
                        int secs = timeLeft - (mins * 60);
                        if (delay > 0) {
                            activity.setpdMessage("Waiting for ->", Integer.toString(delay) + " seconds.\n"
                                    + Integer.toString(k+1) + " Sent / " + Integer.toString(listOfMessages.size()  - k - 1) + " to Send\n" + "Time left - "
                                    + Integer.toString(mins) + "mins. " + Integer.toString(secs) + "secs. ");
                            activity.waitfor(delay);
                        }
                        if (isCancelled()||CancelTask) {
                            return "done";
                        }
                        Log.d("do_SMS_Invoice", "Wait for next send" + Integer.toString(delay));
                    }
                }
            } finally {
                mWakeLock.release();
            }
            return "done";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the value passed to publishProgress.
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // Hides the dialog and the bar, then cancels each stored PendingIntent.
            pd.dismiss();
            progressBar.setVisibility(View.GONE);
                for(int i=0;i<activity.sentPendings.size();i++){
                    activity.sentPendings.get(i).cancel();
                }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // The log button is shown again only if the log file now holds data.
            progressBar.setVisibility(View.GONE);
            pd.dismiss();
            File file = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
            if(file.exists() && file.isFile()) {
                if(file.length()>0){
                    activity.SMS_Log.setVisibility(View.VISIBLE);
                }
            }
            // For batches over 30 messages, plays the default notification sound and vibrates for
            // 1 s. A failure to play the sound is ignored, so the vibration still happens.
            if(listOfMessages.size() > 30){
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    r.play();
                } catch (Exception e) {
                }
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
            }
            activityReference.get().KeepActivityAlive = false;
            return;
        }

        @Override
        protected void onPreExecute() {
            // Fills listOfMessages on the UI thread before doInBackground starts, by re-reading
            // delivered numbers from the log and then parsing SMS_Text.
            if(activity == null){
                activity = activityReference.get();
            }
            activity.readDeliveredNumbers();
            activity.getSMS_messages();
            if(listOfMessages.size()>0) {
                activity.SMS_Sent.setText("Number to Send = " + Integer.toString(listOfMessages.size()));
            }
            progressBar.setVisibility(View.VISIBLE);
            // Replaces the maximum of 101 set by the click handler; for example, 5 messages give a
            // maximum of 4.
            progressBar.setMax(listOfMessages.size()-1);
            CancelTask = false;
            return;
        }


        // ---sends an SMS message to another device---
        public void Send_SMS(int k){
            String No, Msg;

            No = listOfMessages.get(k).Number;
            Msg = listOfMessages.get(k).Message;
            Log.d("Send SMS", No + " - "+  listOfMessages.get(k).Address);
            SmsManager sms = SmsManager.getDefault();
            // With the check box ticked, every message is sent with "*0# " in front of it.
            if(activity.SMScheckBox.isChecked()){
                Msg = "*0# "+Msg;
            }

            // divideMessage splits the text into SMS-sized parts, and their count is stored in
            // partSent. The parts go out as one multipart message with no sent or delivery
            // intents.
            ArrayList<String> parts = sms.divideMessage(Msg);
            app().partSent = parts.size();
            sms.sendMultipartTextMessage(No, null, parts, null, null);
        }


    }

    /**
     * Downloads the message batch from the server at syncIP. When the exchange completes without
     * an exception, it deletes the send log. It then opens ScrollPage to show the SMS text, even
     * after an error.
     */
    public static class GetInvoiceData extends AsyncTask<Void, Void, String> {
        Context context;
        private WeakReference<SMSW_send> activityReference;
        int type;

        /**
         * The context must be the SMSW_send activity, because it is cast to that class;
         * KeepActivityAlive2 stays true until onPostExecute.
         */
        public GetInvoiceData(Context context) {
            this.context = context;
            activityReference = new WeakReference<>((SMSW_send) this.context);
            activityReference.get().KeepActivityAlive2 = true;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String Server_IP_Address = app().syncIP;
                Socket socket;
                socket = new Socket(Server_IP_Address, 55155);
                // Reads time out after 30 s, and close lingers up to 30 s to let unsent data go
                // out.
                socket.setSoTimeout(30 * 1000);
                socket.setSoLinger(true, 30);
                OutputStream writer = socket.getOutputStream();
                InputStream reader = socket.getInputStream();
                int status;
                // A new byte array is zero-filled, so the request is 'Y' followed by four zero
                // bytes.
                byte[] bytes = new byte[5];
                bytes[0] = 'Y';
                front.sendmess(writer, bytes, 5);

                status = 1;
                // Keeps calling front.readfile until it returns 0 or less.
                while (status > 0) {
                    status = front.readfile(reader);
                }

                socket.close();

                // Runs only when no exception was thrown. With the log gone, readDeliveredNumbers
                // finds no file and adds nothing, but numbers already held in delivered_numbers
                // stay there.
                File file = new File(app().mysdcard+ "Milk_SMS/SMS_Log.log");
                file.delete();

            } catch (FileNotFoundException e) {
                front.BIG_ERROR("File Not Found!!");
            } catch (IOException e) {
                front.BIG_ERROR(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // Runs on the UI thread after doInBackground, whether or not the exchange succeeded.
            Intent intent = new Intent(context, ScrollPage.class);
            intent.putExtra("SMS_Text", true);
            context.startActivity(intent);
            activityReference.get().KeepActivityAlive2 = false;
        }
    }

    @Override
    public void onBackPressed() {
        // While a send is running (progress bar shown), Back sets the task's CancelTask instead of
        // leaving the screen.
        if(progressBar.isShown()){
            send_invoices.CancelTask = true;
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Safe to call from the background thread because the dialog changes are posted to the UI
     * thread; it does nothing when pd is null.
     */
    public void setpdMessage(final String title, final String message){
        if (pd != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.setCanceledOnTouchOutside(false);
                    pd.setTitle(title);
                    pd.setMessage(message);
                    pd.show();
                }
            });
        }
    }

    /**
     * Prepends, so the newest entry appears at the top of SMS_Sent.
     */
    public void postSent(final String str){
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                SMS_Sent.setText(str + SMS_Sent.getText());
            }
        });
    }

    public SMSW_send() {
        context =  this;
    }

    /**
     * what 1 hides the progress bar, plays the notification sound and vibrates; what 3 dismisses
     * the dialog; all other values do nothing.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressBar.setVisibility(View.GONE);
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                }
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);

            } else if (msg.what == 2){

            } else if (msg.what == 3){
                pd.dismiss();

            } else {
                int b = msg.what ;
            }
        }
    };


    /**
     * Builds the screen. The "Caption" extra picks the mode: "Send Card" and "Send Message" hide
     * the server controls, and any other caption keeps them. The extra must be present, because
     * equalsIgnoreCase is called on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
            RestoreInstanceState(savedInstanceState);
        }


        Intent intent = getIntent();
        // The "Whileyouwereout" extra defaults to true when it is absent; it only matters in the
        // "Send Message" mode.
        whileyou = intent.getBooleanExtra("Whileyouwereout", true);

        SMS_Type = intent.getStringExtra("SMS_Type");

        setContentView( R.layout.sms_send);

        IP =  (TextView)findViewById(R.id.sms_ip);
        IP.setText("Sync_IP = "+app().syncIP);
        Port =  (TextView)findViewById(R.id.sms_port);
        Port.setText("Port = "+55155);
        progressBar =  (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        pd = new ProgressDialog(this);
        // Dialog.create exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT > 20){
            pd.create();
        }

        SMS_Getlist = (Button) findViewById(R.id.sms_Button01);
        SMS_Getlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each permission check returns early when the permission is not yet held, so the
                // fetch starts only once all checks pass.
                if(!app().alreadyhasPermissions2((SMSW_send)context, GlobalData.PERMISSIONS_REQUEST_READ))return;
                if(!app().alreadyhasPermissions2((SMSW_send)context, GlobalData.PERMISSION__FINE_LOCATION))return;
                getInvoiceData = new GetInvoiceData(SMSW_send.this);
                getInvoiceData.execute();
            }
        });

        SMScheckBox = (CheckBox) findViewById(R.id.SMScheckBox);
        // The check box starts from the stored IsO2 setting; a change is saved to preferences only
        // when it differs from the global value.
        SMScheckBox.setChecked(app().IsO2);
        SMScheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(app().IsO2 != SMScheckBox.isChecked()){
                    SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(),0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("IsO2", SMScheckBox.isChecked());
                    editor.apply();
                    app().IsO2 = SMScheckBox.isChecked();
                }
            }
        });



        SMS_Send = (Button) findViewById(R.id.sms_Button02);
        SMS_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app().alreadyhasPermissions2((SMSW_send)context, GlobalData.PERMISSIONS_READ_PHONE_STATE))return;
                if(!app().alreadyhasPermissions2((SMSW_send)context, GlobalData.PERMISSIONS_SEND_SMS))return;
                if(!app().alreadyhasPermissions2((SMSW_send)context, GlobalData.PERMISSIONS_WAKE_LOCK))return;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(101);
                Log.d("Milk ","Start Sending Invoices");
                // PENDING, RUNNING and FINISHED are all of AsyncTask's states, so this condition
                // is always true and each click creates a new task; a task object is therefore
                // never executed twice.
                if(send_invoices == null || send_invoices.isCancelled() || send_invoices.getStatus() == AsyncTask.Status.FINISHED
                    || send_invoices.getStatus() == AsyncTask.Status.PENDING || send_invoices.getStatus() == AsyncTask.Status.RUNNING){
                    send_invoices = new  Send_invoices(context, listOfMessages);
                }
                send_invoices.execute();
            }
        });

        SMS_Log = (Button)findViewById(R.id.sms_Button03);
        SMS_Log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SMSW_send.this, ScrollPage.class);
                intent.putExtra("SMS_Log", true);
                startActivity(intent);
            }
        });
        SMS_Sent = (TextView)findViewById(R.id.SMS_Sent);
        // The log button starts hidden when the log file is missing or empty; onPostExecute can
        // show it again after a send.
        File file = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
        if(file.exists() && file.isFile()){
            if(file.length()==0){
                SMS_Log.setVisibility(View.GONE);
            }
        }else{
            SMS_Log.setVisibility(View.GONE);
        }
        caption =  getIntent().getStringExtra("Caption");

        if (caption.equalsIgnoreCase("Send Card")){
            Title = (TextView) findViewById(R.id.sms_TextView01);
            Title.setText("Send SMS Business Card");
            SMS_Send.setText("Send SMS Card");
            IP.setVisibility(View.GONE);
            Port.setVisibility(View.GONE);
            SMS_Getlist.setVisibility(View.GONE);
        } else if (caption.equalsIgnoreCase("Send Message")){
            Title = (TextView) findViewById(R.id.sms_TextView01);
            if(whileyou) {
                Title.setText("Send You Were Out");
            }else{
                Title.setVisibility(View.GONE);
            }
            String sendMessage = "Send SMS ";
            if(SMS_Type != null && !(SMS_Type.isEmpty())){
                sendMessage += SMS_Type;
            }else{
                sendMessage += "Message";
            }
            this.setTitle(sendMessage);
            SMS_Send.setText("Send Message");
            IP.setVisibility(View.GONE);
            Port.setVisibility(View.GONE);
            SMS_Getlist.setVisibility(View.GONE);
        }
        if(oldpos>0){
            int k = oldpos;
            k=k+count-1;
        }

    }

    /**
     * Stores the static count and pos; only RestoreInstanceState reads them back.
     */
    public void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putInt("count", count);
        savedInstanceState.putInt("pos", pos);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void RestoreInstanceState(Bundle savedInstanceState){
        count = savedInstanceState.getInt("count");
        oldpos = savedInstanceState.getInt("pos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu item ids 1, 2 and 3 are the cases handled in onOptionsItemSelected.
        menu.add(0, 1, 0, "SyncIP= "+app().syncIP);
        menu.add(0, 2, 0, "Show SMS Text to Go");
        menu.add(0, 3, 0, "Show SMS Log");

        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        super.onOptionsItemSelected(item);
        SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(),0);
        switch ( item.getItemId() ) {


            case 1:
                // Reloads the IP from preferences, with a fixed default, before offering it for
                // editing.
                app().syncIP = prefs.getString("Sync_IP","192.168.1.1");
                Intent ServerConnect = new Intent(SMSW_send.this, String_input_Activity.class);
                ServerConnect.putExtra("Caption", "Sync_IP Address");
                ServerConnect.putExtra("input",app().syncIP);
                ServerConnect.putExtra("keyboard","phone");
                // The edited value comes back through app().result_string, not through the result
                // Intent, and is handled in onActivityResult.
                startActivityForResult(ServerConnect, GET_IP_ADDRESS);
                break;

            case 2:
                Intent intent = new Intent(SMSW_send.this, ScrollPage.class);
                intent.putExtra("SMS_Text", true);
                startActivity(intent);
                break;

            case 3:
                Intent intent1 = new Intent(SMSW_send.this, ScrollPage.class);
                intent1.putExtra("SMS_Log", true);
                startActivity(intent1);
                break;

        }
        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_IP_ADDRESS) {
            if (resultCode == RESULT_OK) {
                SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(),0);
                SharedPreferences.Editor editor = prefs.edit();
                // Saves the new IP to preferences and to the global value, then refreshes the
                // label.
                editor.putString("Sync_IP", app().result_string);
                app().syncIP = app().result_string;
                editor.apply();

                IP =  (TextView)findViewById(R.id.sms_ip);
                IP.setText("Sync_IP = "+app().syncIP);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; an empty result, as when the request is dismissed,
        // counts as denied. The outcome is stored in permission_granted at the index given by the
        // request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode]=true;
        } else {
            app().permission_granted[requestCode]=false;
        }
    }

}
