/*
 * Keeps app-wide state for a delivery round in one Application subclass. It holds static settings
 * loaded from SharedPreferences, the open week files in Weekf, the current customer number, and
 * the ArrayList of Order rows shown in lists. onCreate fixes today's date, loads preferences,
 * picks the storage root and creates the data folder; other screens then reach the object through
 * getInstance. The list builders read the current customer through Weekf[0] and emit a header row
 * with itemno -1 followed by payment or delivery rows, while lasttouched, selected_position and
 * custno track the user's place in that list. writeBundle parcels runtime state to a file and
 * readBundle restores it once, and errors recorded in db_error are shown later by DBErrors.
 */
package test2.milk.com.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * onCreate stores the running instance in mInstance, and most fields are static, so they are
 * shared whichever reference reaches them.
 */
public class GlobalData extends Application {

    // Application Specific

    private static GlobalData mInstance;

    public int get_lasttouched() {
        return lasttouched;
    }
    public int get_filewk() {
        return filewk;
    }

    public int get_fileyr() {
        return fileyr;
    }

    /**
     * Holds -1 until getPrefs runs, after which the preference default of 55155 applies unless a
     * value was saved.
     */
    public int get_hotsync_port(){ return hotsync_port;}

    /**
     * Request codes double as indexes into permissions and permission_granted, so they must stay
     * within 0..13 and keep matching the cases in getPermissions and getRational.
     */
    public static final int PERMISSIONS_REQUEST_READ = 0;
    public static final int PERMISSIONS_WRITE_CONTACTS = 1;
    public static final int PERMISSIONS_SEND_SMS = 2;
    public static final int PERMISSIONS_CALL_PHONE = 3;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 4;
    public static final int PERMISSION_BLUETOOTH = 5;
    public static final int PERMISSION__FINE_LOCATION = 6;
    public static final int  PERMISSIONS_READ_CONTACTS = 7;
    public static final int  PERMISSIONS_WAKE_LOCK = 8;
    public static final int PERMISSIONS_READ_PHONE_STATE = 9;
    public static final int PERMISSIONS_GET_ACCOUNTS = 10;
    public static final int PERMISSIONS_READ_EXTERNAL_STORAGE = 11;
    public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 12;
    public static final int PERMISSIONS_INTERNET = 13;

    /**
     * Filled by getPermissions the first time alreadyhasPermissions2 finds an empty slot; sized 14
     * so every request code has a slot.
     */
    public String[] permissions = new String[14];

    public static boolean dialog_good;
    public static double dialog_Value;

    public static String result_string = null;
    public int [] date1 = new int [3];
    /**
     * Storage root, ending in '/'; onCreate may replace it with /mnt/sdcard/ or the external cache
     * dir. bundleFilename below is computed once from the initial value and is not rebuilt when
     * mysdcard changes.
     */
    public String mysdcard= "/sdcard/";
    public String bundleFilename = mysdcard + "log/Bundledata.dat";
    public String data_folder = "";
    public static Context context;

    public static int height;
    public static int width;

    public static String DeviceId;
    public static int KeyEvent;


    /**
     * Inserts at index item_no and shifts later rows down; m_orders must be non-null, and
     * ArrayList.add throws IndexOutOfBoundsException when item_no is negative or larger than the
     * list size.
     */
    public void addtolist( Order next, int item_no ) {
        m_orders.add(item_no, next);
    }

    public static int     SERVERPORT = 55159;
    public static int     hotsync_port = -1;
    public static String  syncIP; // Ip Address Hot Sync via Wifi server
    public static String  print_ip = "10.10.0.1"; // Ip Address of network printer

    public static String report_stuff = "";
    public static int  print_width = 2; // Current default size for printer 0 Small 2 Large

    public static int  print_min_length = 2;

    public static int  print_mode = 1; // Print 0 off, 1 printer
    public static int  printer = 1;    // Printer 0 GP  1 BT
    public static boolean print_invoice = true;
    public static int  no_invoice_files = 0;
    public static boolean demo_file = false;// demo file
    public static boolean day_change = false;
    public static boolean enableDelivered = false;
    public static boolean disable_show_collect = false;
    public static boolean main_mobile = false;
    public static boolean main_email = false;
    public static boolean main_google_drive = false;
    public static boolean datadumping = false;
    public static boolean disable_edit_all = false;
    public static boolean allow_edit_unsets = false;
    public static boolean issmsCapable = false;
    public static boolean show_all_payments = false;

    public static String[] yearno = new String[5];
    public static String[] weekno = new String[5];
    public static int[] this_week = new int[5];
    public static int[] this_year = new int[5];


    public String Flags;
    public String inputFlagSet = "";

    public t_DelFlag Del_Flag;
    public String Del_Flag_filename = "delivered.dat";
    public DriveId DriveFolderId;
    public GoogleApiClient mGoogleApiClient;

    /**
     * Name only, with no path: get_week_start_day joins it to mysdcard plus Milk/, readBundle to
     * data_folder, and the payment and dump logs to mysdcard plus /log/.
     */
    public static String week_filename;

    public static String bt_name;
    public static String bt_add;
    public static String bt_output;
    public static String user;
    public static float scale;
    public static int    densityDpi;

    public boolean[] permission_granted = new boolean[14];

    public int partSent = 0;

    public static String curVersion;

    public static boolean fileopen = false;

    /**
     * Null until getPrefs opens the private preference file.
     */
    public static SharedPreferences prefs;

    private static final String PREF_FILE_NAME = "PrefFile";


    /**
     * Exposes the preference file name so other code can open the same SharedPreferences that
     * getPrefs reads.
     */
    public String get_PREF_FILE_NAME(){
        return PREF_FILE_NAME;
    };

    /**
     * Indexed directly by customer number in get_Delivery_line, so it must be allocated with room
     * for every custno before those rows are built; readBundle replaces it with the saved array.
     */
    public static boolean[]  cust_changed;
    public static int [][] cancel_days = new int [3] [2];

    /**
     * Row index in m_orders of the last touched or selected row; pay-list navigation moves it in
     * steps of two.
     */
    public static int lasttouched;

    public static int filewk;
    public static int fileyr ;

    public static boolean IsO2 = false;

    /**
     * Timestamp and byte length of the week file that getFilename picked.
     */
    public static long filedate = 0;
    public static long filesize = 0;

    public static int orderlistcust = 0;

    public boolean ExcludePaid1 = false;
    public boolean StartofWeek1 = false;
    public boolean from_delivery_list = false;

    public static ArrayList<TypeSubtype> m_typesubtype = null;


    /**
     * Walks upward from position to the nearest header row (itemno -1) that owns it, selects that
     * row and returns its index. Returns -1 for a position of -1 or out of range, a null list, or
     * when index 0 is reached without a header. Example: rows [header, payment, header, payment]
     * with position 3 stop at 2, which is selected and returned.
     */
    public int getGoodOwner(int position ){
        if( position != -1 && m_orders != null) {

            if (position < 0 || position >= m_orders.size()) return -1;

            while (position > 0 && m_orders.get(position).itemno != -1) position--;

            if (m_orders.get(position).itemno != -1) return -1;

            // A null view is fine here, because setSelectedPosition works only with the index.
            setSelectedPosition(position, null);
            return position;

        }
        else {
            return -1; //
        }
    }

    /**
     * Maps the touch point to an adapter row; a touch outside any row leaves lasttouched unchanged
     * and returns false so the caller can ignore the event.
     */
    public boolean get_good_last_touched(ListView lv, android.view.MotionEvent ev) {
        int position = lv.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == ListView.INVALID_POSITION) return false;
        lasttouched = position;
        return true;
    }

    /**
     * Acts only when the new row is not -1 and differs from the current one, so a repeated tap on
     * the same row does not refresh. Both the old and new rows are redrawn through
     * DelList2.m_adapter so the highlight moves; the old row is skipped when nothing was selected
     * before.
     */
    public void setSelectedPosition(int selected_position, View view) {
        if (selected_position != -1 && selected_position != this.selected_position) {
            int previous_position = this.selected_position;
            this.selected_position = selected_position;
            lasttouched = selected_position;
            if (previous_position != -1)
                DelList2.m_adapter.notifyItemChanged(previous_position);
            DelList2.m_adapter.notifyItemChanged(selected_position);
        }
    }


    /**
     * Opens the file for reading and writing into slot which of fstream (0..4); rw mode creates
     * the file when absent, and on failure the slot keeps its previous stream.
     */
    public void setWeekStream(int which, String filename) {

        try {
            fstream [which]= new RandomAccessFile(filename, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }


    /**
     * Declared with a void return type, so Java treats it as an ordinary method, not a
     * constructor. The resets below happen only when some code calls it, and it leaves
     * week_filename, custno, m_orders and Weekf as they are.
     */
    public void GlobalData() {
        date1 = new int[3];
        mysdcard = "/sdcard/";
        bundleFilename = mysdcard + "log/Bundle";
        data_folder = "";
        SERVERPORT = 55159;
        hotsync_port = -1;
        report_stuff = "";
        print_width = 2;
        print_min_length = 2;
        print_mode = 1;
        printer = 1;
        print_invoice = true;
        demo_file = false;
        day_change = false;
        enableDelivered = false;
        disable_show_collect = false;
        main_mobile = false;
        main_email = false;
        main_google_drive = false;
        datadumping = false;
        disable_edit_all = false;
        allow_edit_unsets = false;
        show_all_payments = false;
        issmsCapable = false;
        no_invoice_files = 0;
        print_ip = "10.10.0.1";
        fileopen = false;
        IsO2 = false;
        ExcludePaid1 = false;
        StartofWeek1 = false;
        from_delivery_list = false;
        filedate = 0;
        filesize = 0;
        max_valid = 251;
        twoPlaces = new DecimalFormat("0.00");
        threePlaces = new DecimalFormat("0.000");
        first = 0;
        last = 0;
        db_error = "";
        db_error_severity = 0;
        Returned_from_LastWeekCancel = false;
        ReturnOnDay = 0;
        Flags = "";
        inputFlagSet = "";
    }


    /**
     * Order matters here: the date is set before preferences load, and preferences load before
     * getFilename so that no_invoice_files is known when the status text is built.
     */
    @Override
    public void onCreate() {

        // Stored first so getInstance returns this object to anything that runs from here on.
        mInstance = this;



        Set_Ywd_date();

        getPrefs();

        // The value chosen here is replaced further down by the path from getFilesDir.
        if( getApplicationInfo().dataDir.contains("mrs")) {
            data_folder =   "/data/data/com.milk.mrs/data/";
        }
        else data_folder = "/data/data/com.milk.test2/data/";

        // Runs only when no week file name is known yet; it also creates the log, archive,
        // history, SMS and Milk folders and reads the start day from the week file.
        if( week_filename == null)  getFilename();

// prefer /sdcard, else /mnt/sdcard, else the app's external cache dir


        if(mysdcard.matches("/sdcard/")) {
            File milk_dir = new File(mysdcard + "Milk");
            if (!milk_dir.exists()) {
                mysdcard = "/mnt/sdcard/";
                milk_dir = new File(mysdcard);

                if (!milk_dir.exists()) mysdcard = "/sdcard/";
                // Runs whether or not the check above reset the root, so milk_dir always ends up
                // as the Milk folder under the chosen root.
                milk_dir = new File(mysdcard + "Milk");
                if (!milk_dir.exists()) milk_dir.mkdir();
            }
            if (!milk_dir.canWrite()) {
                milk_dir = getExternalCacheDir();
                mysdcard = milk_dir.toString() +"/";
            }
        }

        context = getApplicationContext();

      // Internal app storage; readBundle reopens week files from here, and mkdirs on the next
      // lines creates the folder and its parents or does nothing if it exists.
      data_folder = context.getFilesDir().toString() + "/data/";

        File sd = new File(data_folder);
        sd.mkdirs();

        db_error_severity = 0;
        super.onCreate();
        // Crash reporting is attached through Fabric after the base class has finished onCreate.
        Fabric.with(this, new Crashlytics());
    }


    /**
     * Returns true when the permission in slot PERMISSIONS_REQUESTED is already held, or on
     * devices below API 23 where grants happen at install. Otherwise it shows a non-cancelable
     * dialog explaining the need, returns false at once, and sends the system request only when OK
     * is pressed, so the caller must let the user retry the function afterwards.
     */
    public boolean alreadyhasPermissions2(Activity thisActivity, int PERMISSIONS_REQUESTED ) {


        if (permissions[PERMISSIONS_REQUESTED] == null) {
            getPermissions();
            }
        final String permission = permissions[PERMISSIONS_REQUESTED];
                 // surround call for pre android v6 as error free always
        if (android.os.Build.VERSION.SDK_INT < 23) return true;

        boolean hasPermission = ( ActivityCompat.checkSelfPermission (thisActivity,  permission) ==  PackageManager.PERMISSION_GRANTED  );
             if( hasPermission)
                 return true;
             else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle("Milk 22");
                    builder.setCancelable(false)
                            .setIcon(R.drawable.icon)
                            .setMessage(
                                    getRational( PERMISSIONS_REQUESTED )


                                          + "\r\n\r\nPlease accept then retry function.")

                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The slot index is reused as the request code, so the
                                            // activity's onRequestPermissionsResult can tell which
                                            // permission was answered.
                                            ActivityCompat.requestPermissions(thisActivity, new String[]{ permission},   PERMISSIONS_REQUESTED);

                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();

                   if (alert != null)
                        alert.show();

                    return false;
                }
            }


    /**
     * Maps a request code to the text shown before the system prompt; codes outside 0..13 fall
     * through to the fallback message below the switch.
     */
    public String getRational( int PERMISSIONS_REQUESTED ){

        switch( PERMISSIONS_REQUESTED) {

            case PERMISSIONS_REQUEST_READ:
            return (
                               "You will be asked for permission for READ / WRITE access" + "\r\n"
                             + "to the following data folders " + "\r\n" + "\r\n"
                             + "/Milk" + "\r\n"
                             + "/Milk_Archive" + "\r\n"
                             + "/Milk_History" + "\r\n"
                             + "/Milk_SMS" + "\r\n"
                             + "/log" + "\r\n"
                             + "\r\n"
                             + "Will not access Photos, Media etc.");

            case  PERMISSIONS_WRITE_CONTACTS:
            return (
                            "You will be asked for permission for WRITE CONTACTS" + "\r\n"
                            + "\r\n"
                            + "When phone is set to business primary mobile - it needs this to add customers to your contacts - so if someone calls you know who's calling.");

            case PERMISSIONS_SEND_SMS:
            return ( "You will be asked for permission to Send SMS even if you don't have a SIM.");

            case PERMISSIONS_CALL_PHONE:
            return ( "You will be asked for permission to CALL PHONE even if you don't have a SIM.");

            case PERMISSION_BLUETOOTH_ADMIN:

              return (
                            "You will be asked for permission for ADMIN of BLUETOOTH" + "\r\n"
                            + "to the allow the selection of your BT Printer even if you don't have a BT Printer.");

            case PERMISSION_BLUETOOTH:
             return (
                             "You will be asked for permission to access your BLUETOOTH Printer even if you don't have a BT Printer.");

            case PERMISSION__FINE_LOCATION:
            return (
                            "You will be asked for permission to your GPS FINE LOCATION." + "\r\n"
                            + "This is required to get a GPS fix but also"           + "\r\n"
                            + "has access to WIFI!! WHY?? Don't know.");

            case  PERMISSIONS_READ_CONTACTS:
            return (
                             "You will be asked for permission for READ CONTACTS" + "\r\n"
                                     + "\r\n"
                                     + "When phone is set to business primary mobile - it needs this to add customers to your contacts - so if someone calls you know who's calling."

                );

            case  PERMISSIONS_WAKE_LOCK:
                return (  "You will be asked for permission to keep your Phone Awake whilst your SMSs are sent." );

            case  PERMISSIONS_READ_PHONE_STATE :
                return (  "You will be asked for permission to READ PHONE STATE this is needed to send SMS messages." )
;

            case PERMISSIONS_GET_ACCOUNTS :
                return (  "You will be asked for permission to READ PHONE Accounts this is needed send data to Google Drive." );

            case PERMISSIONS_READ_EXTERNAL_STORAGE :
                return ( "You will be asked for permission to READ_EXTERNAL_STORAGE this is needed to read Saved Data in Folder /log.");

            case PERMISSIONS_WRITE_EXTERNAL_STORAGE :
                return ( "You will be asked for permission to WRITE_EXTERNAL_STORAGE.  This happens very infrequently but is needed to Write App Data into Folder '/log' when more memory is needed by other Apps.");

            case PERMISSIONS_INTERNET :
                return ( "You will be asked for permission to access the INTERNET.  Is needed to send Debug information to Google and to download Demo data.");
        }

        return ( "Permission Message not found!" );
    }

    /**
     * Binds each request-code slot to its Manifest permission; slots 0 and 11 both hold
     * READ_EXTERNAL_STORAGE, so either code checks the same grant.
     */
    public void getPermissions(){
        permissions[PERMISSIONS_REQUEST_READ] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[PERMISSIONS_WRITE_CONTACTS] = Manifest.permission.WRITE_CONTACTS;
        permissions[PERMISSIONS_SEND_SMS] = Manifest.permission.SEND_SMS;
        permissions[PERMISSIONS_CALL_PHONE] = Manifest.permission.CALL_PHONE;
        permissions[PERMISSION_BLUETOOTH_ADMIN] = Manifest.permission.BLUETOOTH_ADMIN ;
        permissions[PERMISSION_BLUETOOTH] = Manifest.permission.BLUETOOTH;
        permissions[PERMISSION__FINE_LOCATION] = Manifest.permission.ACCESS_FINE_LOCATION;
        permissions[PERMISSIONS_READ_CONTACTS] =  Manifest.permission.READ_CONTACTS;
        permissions[PERMISSIONS_WAKE_LOCK] = Manifest.permission.WAKE_LOCK;
        permissions[PERMISSIONS_READ_PHONE_STATE] =  Manifest.permission.READ_PHONE_STATE;
        permissions[PERMISSIONS_GET_ACCOUNTS] =  Manifest.permission.GET_ACCOUNTS;
        permissions[PERMISSIONS_READ_EXTERNAL_STORAGE] =  Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[PERMISSIONS_WRITE_EXTERNAL_STORAGE] =  Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[PERMISSIONS_INTERNET] =  Manifest.permission.INTERNET;
    }

    /**
     * Snapshots navigation state, the order rows and the current customer's packed record into a
     * Bundle, flattens it with Parcel.marshall and writes the bytes to log/Bundledata.dat under
     * mysdcard. readBundle reads the same keys back, so any key added here must be read there too.
     * Nothing is written without WRITE_EXTERNAL_STORAGE; in that case the permission dialog is
     * shown instead.
     */
    public void writeBundle(Activity thisActivity){
        // A one-byte array stands for no customer; readBundle treats a stored array of length 1 as
        // nothing to compare.
        byte[] customerdata = new byte[1];

        Bundle data1 = new Bundle();
        if( Weekf[0] == null || Weekf[0].customer == null)
            customerdata = new byte[1];
        else {
            // Packed with the same false flag that readBundle uses for its own packing, so the two
            // byte arrays can be compared directly.
            customerdata = Weekf[0].customer.pack_data(false, (short) custno);
        }
        data1.putBoolean("from", from_delivery_list);
        data1.putBoolean("fileopen", fileopen);
        data1.putBooleanArray("cust_changed", GlobalData.cust_changed);
        data1.putInt("filewk", get_filewk());
        data1.putInt("fileyr", get_fileyr());
        data1.putInt("densityDpi", densityDpi);
        data1.putInt("last_touched", lasttouched);
        data1.putInt("selected", selected_position);
        data1.putInt("lastDay", lastDay);
        data1.putInt("custno", custno);
        // Saved separately because readBundle recomputes today's date and then overwrites only its
        // day with this value.
        data1.putInt("dayno", GetYwd_date().day);
        data1.putString("name", week_filename);
        data1.putParcelableArrayList("list_data", m_orders);
        data1.putByteArray("customer", customerdata);

        Parcel parcel = Parcel.obtain();

        data1.writeToParcel(parcel, 0);


        if( alreadyhasPermissions2(thisActivity, PERMISSIONS_WRITE_EXTERNAL_STORAGE) ) {
            try {
                FileOutputStream out;
                File myFile = new File(mysdcard + "log/", "Bundledata.dat");
                // A directory with the file's name is deleted first so FileOutputStream can create
                // the file; File.delete succeeds only on an empty directory.
                if (myFile != null && myFile.exists() && myFile.isDirectory()) {
                    myFile.delete();
                    myFile = new File(mysdcard + "log/", "Bundledata.dat");
                }
                out = new FileOutputStream(myFile);
                out.write(parcel.marshall());
                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores what writeBundle saved, reopens the week file into Weekf[0] when one was open and
     * none is loaded, and warns through front.BIG_ERROR when the customer record on disk differs
     * from the saved one. The file is deleted in the finally block once parsing starts, so a saved
     * state is applied at most once.
     */
    public void readBundle(Activity thisActivity  ) {

        byte[] saveddata = new byte[0];

        if (alreadyhasPermissions2(thisActivity, PERMISSIONS_READ_EXTERNAL_STORAGE)) {

            File myFile = new File(mysdcard + "log/", "Bundledata.dat");
            if (myFile != null && myFile.exists() && myFile.isDirectory()) {
                myFile.delete();
                myFile = new File(mysdcard + "log/", "Bundledata.dat");
            }

            if( !myFile.exists() )
                return;

            long size = myFile.length();

            if (size > 0) {
                FileInputStream in;
                try {
                    in = new FileInputStream(myFile);
                    // The buffer is sized from the channel and filled in one read call.
                    saveddata = new byte[(int) in.getChannel().size()];
                    in.read(saveddata, 0, saveddata.length);
                    if (saveddata[0] == 0 && saveddata[1] == 0) { // If Saved data File length exists but empty then delete
                        in.close();
                        myFile.delete();
                        return;
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            Parcel parcel = Parcel.obtain();

            // Rewinding after unmarshall lets readBundle start at the first byte; getClassLoader
            // lets the Order objects in list_data be rebuilt.
            parcel.unmarshall(saveddata, 0, saveddata.length);
            parcel.setDataPosition(0);

            // create a bundle for the map data

            Bundle bundle = parcel.readBundle(getClassLoader());

            bundle.putAll(bundle);

            // kill parcel and free
            parcel.recycle();

            byte[] customerdata;
            try {
                from_delivery_list = bundle.getBoolean("from");
                fileopen = bundle.getBoolean("fileopen");
                cust_changed = bundle.getBooleanArray("cust_changed");
                filewk = bundle.getInt("filewk");
                fileyr = bundle.getInt("fileyr");
                densityDpi = bundle.getInt("densityDpi");
                lasttouched = bundle.getInt("last_touched");
                selected_position = bundle.getInt("selected");
                lastDay = bundle.getInt("lastDay");
                custno = bundle.getInt("custno");
                week_filename = bundle.getString("name");
                // Today's date is recomputed, then only its day is replaced by the saved day, so
                // week and year follow the current calendar.
                Set_Ywd_date();
                GetYwd_date().day = (byte) bundle.getInt("dayno");

                m_orders = bundle.getParcelableArrayList("list_data");
                customerdata = bundle.getByteArray("customer");
                // Reopens only when a file was open at save time and Weekf[0] is empty; an already
                // loaded Weekf[0] is kept as it is.
                if (fileopen && Weekf[0] == null ) {
                    Weekf[0] = new Weekfile(0);
                    Weekf[0].Openfile(data_folder + week_filename);
                    custno = bundle.getInt("custno");
                    if (custno > 0) {
                        // Compared as writeBundle packed it: the file's own layout may order the fields otherwise.
                        Weekf[0].Read_Data(custno);
                        byte[] currentcustomerdata = Weekf[0].customer.pack_data(false, (short) custno);
                        // A saved array of length 1 is the placeholder written by writeBundle and
                        // skips the comparison.
                        if (customerdata.length > 1 && !Arrays.equals(currentcustomerdata, customerdata))
                            front.BIG_ERROR("Customer change not saved");
                        }
                    }
            } catch (Exception e) {
                // Any exception while restoring is reported with this one message and not
                // rethrown.
                front.BIG_ERROR("Saved state not restored");
            } finally {
                myFile.delete();
            }

        }
    }

    public static GlobalData getInstance() {
        return mInstance;
    }


    /**
     * Loads each user setting from the private preference file into the fields. The defaults
     * passed here, not the field initializers, are what a fresh install gets: for example
     * hotsync_port becomes 55155, print_invoice false, and ExcludePaid1 true.
     */
    public void getPrefs(){

        prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

        user = prefs.getString("User_Name","User");
        StartofWeek1 = prefs.getBoolean("StartofWeek",false);
        syncIP = prefs.getString("Sync_IP","192.168.1.1");
        bt_name = prefs.getString("BT_Name","");
        bt_add = prefs.getString("BT_Add","");
        hotsync_port = prefs.getInt("Hotsync_port", 55155);

        print_width = prefs.getInt("Print_width", 2);
        print_min_length = prefs.getInt("Print_min_length", 2);
        print_mode = prefs.getInt("Print_mode", 1);
        printer = prefs.getInt("Print_printer", 1);
        print_ip = prefs.getString("Print_IP", "10.10.0.1");
        print_invoice = prefs.getBoolean("Print_Invoice", false);
        no_invoice_files = prefs.getInt("No_Inv_Files", 0);

        day_change = prefs.getBoolean("Day Change", false);
        enableDelivered = prefs.getBoolean("enableDelivered", false);
        disable_show_collect = prefs.getBoolean("Show_Collect", false);
        orderlists =  prefs.getString("Orderlists", "");

        demo_file = prefs.getBoolean("Demo",false);
        report_stuff = prefs.getString("report_stuff","");
        IsO2 = prefs.getBoolean("IsO2",false);
        main_mobile = prefs.getBoolean("main_mobile",false);
        main_email = prefs.getBoolean("main_email",false);
        main_google_drive = prefs.getBoolean("main_google_drive",false);
        datadumping = prefs.getBoolean("Enable_Data_Dump",false);
        disable_edit_all = prefs.getBoolean("Disable_edit_all",false);
        allow_edit_unsets = prefs.getBoolean("Allow_edit_unsets",false);
        show_all_payments = prefs.getBoolean("show_all_payments",false);
        orderlistcust = prefs.getInt("orderlistcust", 0);
        ExcludePaid1        = prefs.getBoolean("ExcludePaid",true);
    }

    /**
     * Prepares the storage folders, trims the archive, then takes the first entry listed in Milk
     * as the current week file, recording its name, time, size, week and year and reading the
     * start day from it. Returns a status text: NO FILE, Zero Length File, or Got file followed by
     * the name and, when no_invoice_files is non-zero, a history count.
     */
    public String getFilename() {

        String which = "";
        // Example: no_invoice_files of 3 gives the suffix " + 3 History".
        if( no_invoice_files != 0 )

            which = " + "  +    Integer.toString(no_invoice_files) + " History";


        // mysdcard already ends with '/', so the path holds a double slash, which the file system
        // treats as one.
        File dir = new File(mysdcard + "/log");
        dir.mkdirs();

        File dir1 = new File(mysdcard + "Milk_Archive");
        dir1.mkdirs();

        // cleanup: keep only the newest 60 archive files
        File [] opfile = dir1.listFiles();

        if( opfile != null) {
            // Arrays.sort orders File objects by path name, so with more than 60 entries the first
            // length minus 60 in name order are deleted; for example, 65 files lose indexes 0..4.
            Arrays.sort(opfile);
            if (opfile.length > 0) {

                if (opfile.length > 60) {
                    for (int j = 0; j < opfile.length - 60; j++) {
                        opfile[j].delete();
                    }
                }
            }
        }

        File dir2 = new File(mysdcard + "Milk_History");
        dir2.mkdirs();

        File dir3 = new File(mysdcard + "Milk_SMS");
        dir3.mkdirs();

        File wdir = new File(mysdcard + "Milk");
        wdir.mkdirs();

        // listFiles gives no order guarantee, so with several files here the one used is whichever
        // is listed first.
        File[] openfiles = wdir.listFiles();
        if (openfiles == null || openfiles.length == 0)
        {
            week_filename = "";
            // With no week file, an empty Weekfile is installed and the start day set to 1, so
            // later code has defaults to read.
            Weekf[0] = new Weekfile(0);
            t_round.start_day = 1;
            return "NO FILE";
        }
        week_filename = openfiles[0].getName();

        filedate = openfiles[0].lastModified();
        filesize = openfiles[0].length();

        // A zero-length file keeps its name but is not parsed, so filewk and fileyr keep their
        // earlier values.
        if( filesize == 0 ) return "Zero Length File";

        // The name needs digits at indexes 2 to 7, or substring or parseInt throws here. Indexes 6
        // and 7 give the week, and indexes 2 to 5 give a four-digit year less 2000, so a year
        // field of 2000+n yields n.
        filewk = Integer.parseInt( week_filename.substring(6,8) );
        fileyr = Integer.parseInt( week_filename.substring(2,6) ) - 2000;

        get_week_start_day();

        return "Got file " + week_filename +  which;
    }

    public int lastDay;

    /**
     * Null until Set_Ywd_date runs.
     */
    public t_day_week_year ywd_date ;

    public t_day_week_year GetYwd_date() {

        return ywd_date;
    }

    /**
     * Calendar.MONTH is zero-based, so date1[1] holds 0 for January and is passed to
     * Calendar_utils that way; front_payday takes today's day value in the same step.
     */
    public void Set_Ywd_date() {
        Calendar cal1     = Calendar.getInstance();

        date1[0] = cal1.get(Calendar.YEAR);
        date1[1] = cal1.get(Calendar.MONTH);
        date1[2] = cal1.get(Calendar.DAY_OF_MONTH);

        t_day_week_year today = Calendar_utils.date_to_day_week_year( date1 );

        ywd_date = today;
        front_payday = ywd_date.day;
    }



    public static String  db_error = "";
    public static int db_error_severity = 0;   // 1 severe, 2 warning, 3 program error
    public boolean Returned_from_ThisWeekCancel = false;
    public boolean Returned_from_LastWeekCancel = false;

    /**
     * Slot 0 holds the week file whose customer the list builders, loggers and navigation read
     * directly through Weekf[0].customer.
     */
    public static Weekfile[] Weekf = new Weekfile[6];


        /**
         * Visible row range that ensureVisible reads to decide how to scroll.
         */
        public static int first = 0;

    public static int last =0;


    public int ReturnOnDay = 0;




    /**
     * Opens the week file under mysdcard plus Milk/ and follows stored offsets to the round's
     * start day, which it saves in t_round.start_day and returns. RandomAccessFile reads ints
     * big-endian and each is passed through ByteSwapper.swap. Any exception returns 1, and so does
     * a header value outside 1..15000, which also flags a severity 1 error for DBErrors.
     */
    public byte get_week_start_day () {     // reads the round's start day from the week file

        try{

            RandomAccessFile file = new RandomAccessFile(mysdcard + "Milk/" + week_filename,"rw");


            // 8*8+4 is byte 68, where offset is read; max_cust is read at byte 8.
            file.seek(8*8+4);
            int offset = ByteSwapper.swap(file.readInt());
            file.seek(8);
            int max_cust = ByteSwapper.swap(file.readInt());

            // Used for spotting corrupted files
            if(     max_cust < 1
                    || max_cust > 15000
                    || offset < 1
                    || offset > 15000  ) {
                db_error_severity = 1;
                db_error = "ALL!";
                return 1;  // cant continue with file
            }



            // Example: offset 3 seeks byte (3-1)*4+400 = 408 for the customer address; max_cust
            // 200 becomes 300, so the next seek lands at customer_addr + 302*4 + 3 = customer_addr
            // + 1211.
            max_cust += 100;

            file.seek( (offset - 1) * 4 + 400 );

            int customer_addr = ByteSwapper.swap (file.readInt());
            int table_end = ByteSwapper.swap ( file.readInt() );
            file.seek( customer_addr + (max_cust+2) * 4 + 3);

            byte payday;
            // Two single bytes are read and discarded and 102 more skipped; the byte after them is
            // the start day.
            payday= file.readByte();


            payday= file.readByte();
            file.skipBytes( 102);

            // Each run that gets this far replaces Weekf[0] with a fresh Weekfile.
            Weekf[0] = new Weekfile( 0 );
            payday = file.readByte();

            t_round.start_day = payday;

            file.close();

            return t_round.start_day;
        }
        catch( Exception e){
            return 1;
        }

    }

    public int front_payday;
    public static int max_valid= 251;

    public DecimalFormat twoPlaces = new DecimalFormat("0.00");
    public DecimalFormat threePlaces = new DecimalFormat("0.000");


    public RandomAccessFile flogstream;
    /**
     * Last customer logged by Log_Payment, so a name heading is written only when the customer
     * changes.
     */
    public int log_custno;
    /**
     * Last record appended by log_changes, so identical records in a row are written once.
     */
    private byte  [] out_copy = null;


    /**
     * Appends a timestamped payment line to an HTML log named after the week file and adds a
     * customer heading when custno differs from the last one logged. It then asks log_changes to
     * dump the customer record. The FileWriter opens in append mode, so repeated calls grow one
     * file.
     */
    public void Log_Payment( String amount) {
        try {
            boolean append = false;

            // append only decides whether the HTML preamble is written; it is true only when
            // /var/tmp exists on the device.
            if( new File("/var/tmp").exists() )
                append = true;

            FileWriter outputstream = new FileWriter( mysdcard + "/log/" + week_filename + ".html", true );
            if( ! append ) outputstream.write(  "<!DOCTYPE html><html><body>" );

            if( custno != log_custno) {

                // The number shown is custno minus Weekf[0].Cust_Min(), the same numbering the
                // list titles use.
                outputstream.write( "<br>" + Integer.toString( custno - Weekf [0].Cust_Min()) + " - "
                        +  Weekf [0].customer.getnicename()  + "<br>" );

            }
            log_custno = custno;

            Calendar cal     = Calendar.getInstance();
            Date date = cal.getTime();
            // Month, day, hour and minute as two digits each, with an underscore between date and
            // time.
            SimpleDateFormat sdf     = new SimpleDateFormat("MMdd_HHmm");
            String formattedDate= sdf.format(date);
            outputstream.write("          " + formattedDate + " - " + amount + "<br>");

            outputstream.flush();
            outputstream.close();



            // Passing true makes log_changes dump the current record whenever data dumping is
            // enabled, whatever its changed flag.
            log_changes( true );
        }

        catch (IOException e) {
            Log.e("Log_Payment","Log write failed: "+e.toString());
        }


    }

    // Appends the packed customer data to the dump log when data dumping is enabled
    public void log_changes( boolean UpdatePayments) {

        // Nothing is written unless datadumping is on. With UpdatePayments the record is always
        // dumped; otherwise only when an earlier customer was saved (savecustno above 0 and not
        // custno) and the loaded customer is flagged changed.
        if( Weekf [0].customer == null) return; // User doesn't have a Customer

        boolean writelock = false;

        if( datadumping ) {

            if( UpdatePayments ) {

                 writelock = true;
            }
            else {

              writelock = Weekf [0].savecustno > 0 && Weekf [0].savecustno != custno;

                if( writelock ) {

                    writelock = (Weekf [0].customer != null && (Weekf [0].customer.changed));
                }
            }

                if (writelock) {
                    // Each entry is the packed record for savecustno followed by an 8-byte
                    // millisecond timestamp from writeLong, appended at the end of the .dump file.
                    byte[] customerdata = Weekf [0].customer.pack_data(true, (short) Weekf [0].savecustno);

                    // Skips the write when the packed bytes equal the last ones written; out_copy
                    // is updated before the file opens, so a failed write still counts as written.
                    if( out_copy == null ||  ! Arrays.equals( customerdata, out_copy ) ) {
                        try {
                            out_copy = customerdata;
                             flogstream = new RandomAccessFile(mysdcard + "/log/" + week_filename + ".dump", "rw");
                            flogstream.seek(flogstream.length());

                            flogstream.write(customerdata);

                            Calendar now = Calendar.getInstance();
                            long time = now.getTimeInMillis();
                            flogstream.writeLong(time);

                            flogstream.close();
                        } catch (IOException e) {
                            Log.e("Log Changes", "Log write failed: " + e.toString());
                        }
                    }


                }


        }
    }

    /**
     * Pay-list rows come in header and payment pairs, so a move of two must stay inside the list.
     * Example: with 6 rows, lasttouched 3 may move forward to 5 (3 < 4) but 4 may not; moving back
     * needs lasttouched of at least 1.
     */
    public boolean inBounds( int direction  ){

        if( direction ==   1 && lasttouched < ( m_orders.size() - 2 )) return true;
        if( direction == -1 && lasttouched >= 1) return true;
        return false;
    }

    /**
     * Moves lasttouched by two rows in the given direction and returns false, leaving it
     * unchanged, when inBounds refuses.
     */
    public boolean incdec( int direction ){


        if (inBounds( direction )) {
            if (direction == 1) lasttouched += 2;
            else lasttouched -= 2;

            return true;
        }
        return false;
    }

    public int  custno;


    /**
     * Steps through pay-list rows two at a time from lasttouched and stops at the first row that
     * is not a header, or at a header whose customer owes more than 0.01, with that customer
     * loaded into Weekf[0] and custno. Owing is this week's total plus bfwd minus paid; without
     * week[1] only bfwd counts. At the edge of the list, lasttouched stays on the last row
     * visited.
     */
    public void getNextPayListCustomer( int direction ) {

        while (incdec( direction )) {

            if( m_orders.get(lasttouched).itemno != -1 )
                return;

            custno = m_orders.get(lasttouched).Custno;

            Weekf [0].Read_Data(custno);

            if ((Weekf [0].customer.week[1] == null && Weekf [0].customer.c_money.bfwd > 0.01) ||
                    ((Weekf [0].customer.week[1] != null) &&
                            ((Weekf [0].customer.week[1].getThisWeeksTotal() + Weekf [0].customer.c_money.bfwd - Weekf [0].customer.c_money.paid) > 0.01))) {

                return;
            }
        }

        return;
    }

    public static String orderlists = "";
    public static char list_char = 0;

    /**
     * Rows shown in the lists: headers carry itemno -1, payment rows itemno 0, and delivery rows
     * the item index.
     */
    public ArrayList<Order> m_orders;
    public int rows, daypos;
    public byte include; // 0 all 1 Set Basket Letters 2 Collect Today -1 Check Not in Basket


    /**
     * Builds the two pay-list rows for custno, a header (itemno -1) and a payment row (itemno 0).
     * Returns an empty list when the record can't be read, the first name starts with '*', a data
     * error is pending, bit 5 of Configbits[1] is set, the include filter rejects the collection
     * letter, or check_paid excludes the customer.
     */
    public ArrayList<Order> get_Payment_line( boolean check_paid ) {

        ArrayList<Order> order_list = new ArrayList<>();

        // A fresh customer record replaces the previous one before reading, so the old customer
        // object is dropped.
        Weekf[0].customer = new t_customer(Weekf[0], 0);

        if (Weekf[0].Read_Data(custno) && !Weekf[0].customer.getname1().startsWith("*")) {

            if (db_error_severity > 0 || Weekf[0].checkbit(Weekf[0].customer.g_flags.Configbits[1], 5))
                return order_list;

            String collect = Character.toString(Weekf[0].customer.c_flags.collection);
            boolean show;

            // -1 keeps only customers whose collection letter is not in Flags, 1 only those whose
            // letter is, 0 and 2 keep all, and any other value builds no rows. Example: Flags "AB"
            // with letter 'C' passes -1 and fails 1.
            switch (include) {
                case -1:
                    if (Flags.contains(collect)) return order_list;
                    show = true;
                    break;
                case 0:
                case 2:
                    show = true;
                    break;
                case 1:
                    if (!Flags.contains(collect)) return order_list;
                    show = true;
                    break;
                default:
                    show = false;
                    break;
            }

            if (Weekf[0].customer.week[1] != null) {
                double owing = Weekf[0].customer.week[1].getThisWeeksTotal() + Weekf[0].customer.c_money.bfwd
                        - Weekf[0].customer.c_money.paid;

                // With StartofWeek1, a customer is listed only if bfwd and owing are each at least
                // 0.01 and paid is at most 0.01; otherwise, with ExcludePaid1, only when owing is
                // at least 0.01. Example: bfwd 5.00, week total 3.00 and paid 8.00 give owing 0
                // and are dropped either way. Without week[1] these checks are skipped.
                if (check_paid) {
                    if (StartofWeek1) {
                        if (Weekf[0].customer.c_money.bfwd < 0.01) return order_list;
                        if (owing < 0.01 || Weekf[0].customer.c_money.paid > 0.01) return order_list;
                    }
                    else if (ExcludePaid1 && owing < 0.01) return order_list;
                }
            }

            if (show) {
                Order hl = new Order();
                hl.Custno = custno;
                hl.itemno = -1;
                // Example: custno 105 with Cust_Min 100 and collection 'A' gives a title ending in
                // " (5A)".
                hl.line[0] = Weekf[0].customer.getname1() + " (" + Integer.toString(custno - Weekf[0].Cust_Min())
                        + Weekf[0].customer.c_flags.collection + ")";

                String name2 = Weekf[0].customer.getname2();
                // A second name starting with '*' is replaced by a space before the services text.
                String temp = (name2.startsWith("*") ? " " : name2) + Weekf[0].customer.getServices();

                if (temp.length() >= 0)
                    hl.line[1] = temp;
                else
                    hl.line[1] = " ";

                // Cancel slots 1 to 3 fill line[3] to line[5]. A text containing NO DEL loses its
                // first seven characters, and a leading 'g' marks a changed cancellation for the
                // row colouring.
                for (int list = 1; list < 4; list++) {
                    if (Weekf[0].customer.c_cancel_Data[list] != null && Weekf[0].customer.c_cancel_Data[list].cancel_set) {
                        String colour_line = Calendar_utils.Cancel_Line(list);

                        if (colour_line.contains("NO DEL"))
                            colour_line = colour_line.substring(7);

                        if (Weekf[0].customer.wasCancelChanged(list))
                            colour_line = "g" + colour_line;

                        hl.line[list + 2] = colour_line;
                    }
                }
                order_list.add(hl);

                Order payment = new Order();
                payment.Custno = custno;
                payment.itemno = 0;
                payment.line[0] = Weekf[0].customer.payment_line(StartofWeek1);
                // line[1] is "g" when the payment was changed, the same colour flag the cancel
                // lines use.
                if (Weekf[0].customer.wasPaymentChanged())
                    payment.line[1] = "g";
                else
                    payment.line[1] = "";
                order_list.add(payment);
            }
        }
        return order_list;
    }


    /**
     * Builds the delivery-list rows for custno from Weekf[0]: a header with title, totals, details
     * and cancel lines, then one row per week[1] item due today. It does not read the record
     * itself, so Read_Data must have loaded custno first. It marks cust_changed[custno] when a
     * cancel line changed or a delivery row's colour is anything but "b".
     */
    public ArrayList<Order> get_Delivery_line() {

        ArrayList<Order> order_list = new ArrayList<>();

        Order hl = new Order();
        hl.Custno =  custno;
        hl.itemno = -1;
        hl.line[0] = get_title_line();
        hl.man = Weekf[0].customer.c_flags._Man;

        // An empty week[1] is created when missing, so the totals and item loop below work on an
        // empty week instead of a null.
        if (Weekf[0].customer.week[1] == null) {
            Weekf[0].customer.week[1] = new t_week_data(Weekf[0]);
        }

        String temp = get_totals_line();

        if( temp.length() >= 0 )
            hl.line[1] = temp;


        String colour_line = "";



        colour_line = Weekf[0].customer.getdetails();



        if( colour_line.length() != 0) hl.line[2] = colour_line;

        for(int  list = 1; list < 4; list++ ) {


            if (Weekf[0].customer.c_cancel_Data[list] != null && Weekf[0].customer.c_cancel_Data[list].cancel_set) {
                colour_line = Calendar_utils.Cancel_Line(list);

                if (colour_line.contains("NO DEL"))  // if LNO-DEL so just show ELL
                    colour_line = colour_line.substring(7);

                if ( Weekf[0].customer.wasCancelChanged(list)) {
                    colour_line = "g" + colour_line;
                    cust_changed[custno] = true;
                }

                hl.line[list + 2] = colour_line;
            }
        }

        order_list.add(hl);

        // day counts from 1 while the per-day quantities are indexed from 0, so day 3 reads index
        // 2.
        int todaypos = GetYwd_date().day - 1;
        boolean isitem;
        if( Weekf[0].customer.week[1] != null)
        for(int item=0; item< Weekf[0].customer.week[1].getN_items(); item++ ) {

                isitem = false;
                // Cash items appear only on their cash_day; other items appear when today's
                // quantity is non-zero.
                if (Weekf[0].customer.isCash_Item(1, item)) {
                    isitem = Weekf[0].customer.week[1].items[item].cash_day == todaypos;

                }
                else if(  Weekf[0].customer.getQuantonDay(1,item,todaypos) != 0 ) isitem = true;

                if( isitem) {
                    Order delivery = new Order();
                    delivery.Custno = custno;
                    delivery.itemno = item;
                    hl.man = Weekf[0].customer.c_flags._Man;

                    delivery.line[0] = Weekf[0].customer.getDelivery_Line_onDay(1, item, todaypos, Weekf[0].stock);
                    delivery.line[1] = delivery_line_colour(item, todaypos);
                    if (!delivery.line[1].startsWith("b")) {
                        cust_changed[custno] = true;
                    }
                    order_list.add(delivery);
                }
            }
        return order_list;
    }


    /**
     * Returns a one-letter colour for a delivery row: "u" when the customer is inUTFN, "g" when
     * changed(todaypos) reports true, and "r" when there is no week[0], the item is new since
     * week[0], today's quantity differs, the standing order changed, or bit 6 of Configbits[1] is
     * set; otherwise "b". Example: quantity 2 last week and 3 this week today gives "r".
     */
    public String delivery_line_colour(int item, int todaypos) {
        String line_colour ="g";
        String Defaultline_colour = "b";

        if(Weekf[0].customer.inUTFN) return "u";

        else if ( !Weekf[0].customer.week[1].items[item].changed(todaypos)
                ) {

            if( Weekf[0].customer.week[0] == null) {
                line_colour = "r";
            }
            else
            if (item < Weekf[0].customer.week[0].getN_items() &&

                    Weekf[0].customer.week[0].items[item].quant[todaypos] != Weekf[0].customer.week[1].items[item].quant[todaypos]) {
                line_colour = "r";

            } else {
                if (item >= Weekf[0].customer.week[0].getN_items()) {
                    line_colour = "r";

                } else {  // change on day.

                    if (Weekf[0].customer.d_flags.standing_order_changed > 0) {

                        line_colour = "r";
                    } else if (Weekf[0].checkbit(Weekf[0].customer.g_flags.Configbits[1], 6)) {


                        line_colour = "r";
                    } else line_colour = Defaultline_colour;
                }
            }

        } else {


            line_colour = "g";
        }
        return line_colour;
    }

    /**
     * Starts from the second name, or a space when it starts with '*', followed by the services
     * text. For customers not paying over several days it appends bfwd and bfwd plus this week's
     * total when nothing is paid, e.g. bfwd 2.50 and week total 4.00 give " - Bfwd 2.50 / Total
     * 6.50". Otherwise it appends the payment line: with all tabs removed when it contains a tab
     * followed by P, or as it is when it has no tab.
     */
    public String get_totals_line() {
        String temp="";

        temp = Weekf[0].customer.getname2();
        if( temp.startsWith("*")) temp  = " " + Weekf[0].customer.getServices();
        else
           temp += Weekf[0].customer.getServices();

        String amount;
        Boolean  multiday = false;

        double totals =0;

        if( Weekf[0].customer.week[1] != null)  totals = Weekf[0].customer.week[1].getThisWeeksTotal();

        if (  !Weekf[0].customer.isMulti_Day_Payer() && !multiday ) {

            if ( Weekf[0].customer.c_money.paid < 0.01 )
            {
                String bfwd_text = String.format("%.2f", Weekf[0].customer.c_money.bfwd );
                String total_text = String.format("%.2f", Weekf[0].customer.c_money.bfwd + totals );

                temp += " - Bfwd " + bfwd_text + " / Total " + total_text;
            }
            else
            {
                amount =  Weekf[0].customer.payment_line(false);
                if(amount.contains( "\tP" )) amount = amount.replace("\t","");

                if( ! amount.contains("\t" ) )
                      temp += " - " +  amount;
            }
        }


    return temp;
    }

    /**
     * Returns first followed by the trimmed last_line, or an empty string when last_line is null,
     * blank or starts with '*'. Example: "Tel: " and "  123 " give "Tel: 123".
     */
    public String addString(String first, String last_line) {
        String temp ="";
        if( last_line != null ){
            last_line = last_line.trim();
            if ( last_line.length() > 0 && !last_line.startsWith("*")){
                temp =  first + last_line;
            }
        }
        return temp;
    }

    /**
     * Square brackets mark a customer with a positive c_location_offset, round brackets the rest;
     * inside is custno minus Cust_Min() followed by the collection letter.
     */
    public String get_title_line( )
    {
                String temp;
                if( Weekf[0].customer.c_location_offset > 0 )
                temp = Weekf[0].customer.getname1() +
                        " [" + Integer.toString( custno - Weekf[0].Cust_Min()) +
                        Weekf[0].customer.c_flags.collection  + "]";
                else
            temp = Weekf[0].customer.getname1() +
                    " (" + Integer.toString( custno - Weekf[0].Cust_Min()) +
                    Weekf[0].customer.c_flags.collection  + ")";
        return (temp);

    }



    /**
     * Resets the row and cheese counters that index the loading and cheese tables below before a
     * new pass fills them.
     */
    public void init_loading() {
        rows = 0;
        nocheese = 0;
    }

    public int [][] loading = new int [500][2];


    public int [] cheese_item = new int [100];
    public double [] cheese_weight = new double [100];


    public int nocheese = 0;

    /**
     * The parameter hides the custno field. Returns custno when its record reads and 0 when it
     * does not; it also returns 0 when the loaded list has exactly one entry whose first pair is 1
     * and 10.
     */
    public int check_if_list_good( int custno ) {

        Weekf[0].Cust_Min();

        int good_cust = Weekf[0].Read_Data(custno) ? custno : 0;

        if(Weekf[0].list.no_entries == 1 && Weekf[0].list.data[0][0] == 1 && Weekf[0].list.data[0][1] == 10 )
            return 0;

        return good_cust;
    }

    /**
     * Pads Input to width with spaces: 'R' pads on the left, 'C' on the left by half the gap, and
     * any other side pads on the right. Examples: 'R' with "ab" in width 5 gives "   ab"; 'L'
     * gives "ab   ".
     */
    public String Justify( char side, String Input, int width ){

        String temp = "";

        // Longer input is cut to width minus 1 characters, so the result is one short of width;
        // e.g. "abcdef" with width 4 and 'R' gives " abc".
        if( Input.length() > (width)) {
            Input = Input.substring(0, width - 1);

        }

        if (side == 'R') {
            while( width - Input.length() > 0 ) {

                temp = temp + " ";
                width--;
            }
            temp += Input;
        }
        else if (side == 'C') {
            // Only the left side is padded, with (width - length) / 2 spaces, so "ab" in width 7
            // gets two leading spaces and no trailing ones.
            int pad = (width - Input.length()) / 2;
            while( pad > 0 ) {

                temp = temp + " " ;
                pad--;
            }

            temp += Input;
        }
        else
        {
            temp = temp + Input;

            while( width - Input.length() > 0 ){
                temp += " ";
                width--;
            }
         }

        return temp;
    }

    /**
     * -1 means no row is selected; setSelectedPosition and writeBundle and readBundle keep it.
     */
    public int selected_position = -1;
    /**
     * Scrolls list so row pos can be seen, using the static first and last as the rows now
     * visible. A null list or out-of-range pos does nothing. Rows above first, or before the final
     * screenful, are placed 10 pixels below the top; rows in the final screenful switch the list
     * to bottom-stacked always-scroll mode and select the row. Example: 50 rows with first 10 and
     * last 19 send pos 5 and 30 to the top branch and pos 45 to the bottom one.
     */
    public static void ensureVisible(final ListView list, final int pos) {


        if( list == null){
            return;
        }



        if (pos < 0 || pos >= list.getCount())
            return;
        if (pos < first) {
            // Posted to the list's queue so the scroll runs after the current work on the UI
            // thread.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelectionFromTop(pos, 10);
                }
            });
            return;
        }
        int visibleCount = last - first + 1;
        if (pos < list.getCount() - visibleCount) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelectionFromTop(pos, 10);
                }
            });
            return;
        }
        // else scrolls down to make visable
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // These two modes stay set on the list after this call returns.
        list.setStackFromBottom(true);
        list.post(new Runnable() {
            @Override
            public void run() {
                list.requestFocusFromTouch();
                list.setSelection(pos);
                // scrolls it so just see
                list.requestFocus();
            }
        });
    }


    public static int Scroll_touch_xmin, minScaledVelocity ;

    public String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    public RandomAccessFile[] fstream =  new RandomAccessFile[5]; //

    Handler handler1 = new Handler();
    public long lastbackup_at_time = 0;
    public long nextbackup_at_time= 0;

    /**
     * encodeparams maps position n in cc0 to position n in cc2, so both strings must stay the same
     * length and cc0 must contain each character that should be mapped.
     */
    String cc0 = "0123456789:@ABCDEFGH.,IJKLMNOP-Q+R*STUVWXYZabcdefghijklmnopqrstuvwxyz&?= ";

    String cc2 = "0A1a2B3b4C5c6D7d8E9e:;@FGH.,IfJgKhLiMjNkOlPm-Q$R*SnToUpVqWrXsYtZuvwxyz~\\/";


    /**
     * Base64-encodes the default-charset bytes of params without line breaks, replaces each output
     * character by its index in cc0 looked up in cc2, and percent-encodes the result with
     * Uri.encode. If any Base64 character is missing from cc0, such as '/', the whole result
     * becomes empty.
     */
    public String encodeparams( String params){

        byte[] buf = Base64.encode(params.getBytes(), Base64.NO_WRAP);

        String values= "";
        int i = 0;
        int n;
        while( i < buf.length){
            n = cc0.indexOf(buf[i]);
            if (n > -1)
                values += cc2.charAt(n);
            else
            {
                values = "";
                break;
            }
            i = i + 1;
        }



        return Uri.encode(values, "UTF-8");
    }

    /**
     * Marks a severity 3 program error and shows it at once through DBErrors.
     */
    public void display_program_error(Context context) {
        db_error_severity = 3;
        db_error = "-";
        DBErrors( context );
    }

    /**
     * Shows the pending db_error, if any, in a non-cancelable dialog titled by severity, then
     * clears it so it appears once. Returns true when a dialog was built or context is null, and
     * false when no error is pending. Severity 3 shows only its fixed text; the others put
     * "Corrupt Data @ Cust = " and db_error first.
     */
    public boolean DBErrors( Context context ) {

        if (context == null) return true;

        if (!db_error.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            String line_2 = "";
            String line_3 ="";
            switch (db_error_severity) {
                case 2:
                    line_2 = "Warning DATA ERROR!";
                    line_3 = "Did best Efforts repair" + "\r\n" +
                            "Try to redo edits";
                    break;
                case 3: // program error

                    line_2 = "Program ERROR!";
                    line_3 = "Please remember what you did, then send Alex Weekfile and contact him!";
                    break;
                case 1:

                    line_2 = "SEVERE DATA ERROR!";
                    // restore original file which has been backed up automatically, from using Import Autorecovery File

                    String m ="On front page" + "\r\n" +
                    "Click Menu - View Auto Backup" + "\r\n" +
                    "then longclick youngest file" + "\r\n" +
                    "then check last edits!" + "\r\n" +
                    "\r\n" +
                    "If unsure Do Nothing & Record Changes on Paper." + "\r\n" +
                    "\r\n" +
                    "THIS FILE WILL CRASH HOTSYNC but might transfer some changes do check." + "\r\n" +
                    "\r\n" +
                    "EMAIL ALEX WEEKFILE - NOW!";

                     line_3 =  m;
                            break;



                case 0:
                default:

                    break;
            }

            builder.setTitle(line_2);

            if (db_error_severity != 3)
                builder.setMessage("Corrupt Data @ Cust = " + db_error +  "\r\n" + "\r\n"
                        + line_3);
            else
                builder.setMessage( line_3);



            // The severity is copied because the fields are cleared before OK is pressed; for
            // severity 1, OK ends the process through System.exit.
            final int severity = db_error_severity;
            builder.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (severity == 1)
                                System.exit(0);

                            dialog.cancel();

                        }
                    });

            AlertDialog alert = builder.create();

            if (context != null)
                alert.show();


            // Cleared right after show, so the next call shows nothing until a new error is
            // recorded.
            db_error_severity = 0;
            db_error = "";
            return true;
        }
        return false;
    }



    }
