/*
 * Sets up app-wide state when the launcher starts: screen metrics, today's weekday, the version,
 * SMS capability and the device id. It then lists ENTRIES and maps a tapped position to a screen
 * in open. Screens that read the week file directly first go through openWeekfile, which opens the
 * files and loads a customer within range into Weekf[0]. Other screens use the static helpers for
 * error reporting on the UI thread, for naming the week files of the last five weeks, and for
 * reading one framed reply from the office PC.
 */
package test2.milk.com.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * The launcher: shows the week file found in Milk/ and opens the screens that nothing else
 * starts. It also holds the helpers that the other screens call statically.
 */
public class front extends AppCompatActivity {

    /**
     * This is the launcher instance last created or resumed, and BIG_ERROR shows its toast with
     * it, falling back to GlobalData.context.
     */
    public static Context mycontext;

    static final int HOT_SYNC = 1;

    /**
     * Order matters: open switches on the position in this array, and tapEntry looks entries up by
     * their text in it.
     */
    public static final String[] ENTRIES = {
            "Delivery List", "Collect List",
            "Collections since Start of Week", "Collections since Last Hotsync",
            "Loading List Today", "Loading List This Week", "Loading List Next Week",
            "Hot Sync", "Check for Changes", "Check Customer", "Send SMS", "Printer",
            "Options", "Data Analysis", "Storage Info"};

    TextView status;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mycontext = this;
        setContentView(R.layout.front);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        GlobalData.width = dm.widthPixels;
        GlobalData.height = dm.heightPixels;
        GlobalData.scale = dm.density;
        GlobalData.densityDpi = dm.densityDpi;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so daypos runs from 0 for Sunday
        // to 6 for Saturday.
        app().daypos = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        try {
            GlobalData.curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GlobalData.curVersion = "000000";
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service, or a phone type of NONE, leaves SMS marked as unavailable.
        GlobalData.issmsCapable = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        // getDeviceId needs READ_PHONE_STATE; without it DeviceId keeps its previous value, while
        // a SecurityException sets it to null.
        if (tm != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                GlobalData.DeviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                GlobalData.DeviceId = null;
            }
        }
        if (GlobalData.main_google_drive) app().mGoogleApiClient = new GoogleApiClient(this);

        status = (TextView) findViewById(R.id.front_status);
        ListView entries = (ListView) findViewById(R.id.front_entries);
        entries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ENTRIES));
        entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(position);
            }
        });

        // The file name is shown only once read permission is held; a later grant reaches
        // showStatus through onRequestPermissionsResult.
        if (app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) showStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mycontext = this;
    }

    void showStatus() {
        status.setText(app().getFilename());
        app().Set_Ywd_date();
        app().DBErrors(this);
    }

    /** Opens the week file, as the lists do, for the screens that read it directly. */
    boolean openWeekfile() {
        // With no week file chosen nothing is opened, and open then shows "No week file".
        if (app().week_filename == null || app().week_filename.isEmpty()) return false;
        DelList2.OpenFiles(null);
        if (!app().fileopen) return false;
        // Keeps custno within Cust_Min..Cust_Max, falling back to the first customer, before it is
        // passed to Read_Data.
        if (app().custno < app().Weekf[0].Cust_Min() || app().custno > app().Weekf[0].Cust_Max())
            app().custno = app().Weekf[0].Cust_Min();
        return app().Weekf[0].Read_Data(app().custno);
    }

    void open(int entry) {
        Intent i;
        switch (entry) {
            case 0:
            case 1:
                // Both lists start at GetFlagSet; from_delivery_list records which of the two was
                // chosen.
                app().from_delivery_list = entry == 0;
                startActivity(new Intent(this, GetFlagSet.class));
                return;
            case 2:
            case 3:
                // type is 1 for collections since the start of week and 2 for collections since
                // the last hotsync.
                startActivity(new Intent(this, CollectList.class).putExtra("type", entry - 1));
                return;
            case 4:
            case 5:
            case 6:
                // A break, unlike the returns, falls out of the switch to the "No week file"
                // toast.
                if (!openWeekfile()) break;
                // Today passes its week-file day; the two whole-week lists pass 19 for this week
                // and 20 for next week instead of a day.
                int dayno = entry == 4 ? app().GetYwd_date().day : entry == 5 ? 19 : 20;
                app().init_loading();
                startActivity(new Intent(this, Loading_List.class).putExtra("Dayno", dayno));
                return;
            case 7:
                startActivityForResult(new Intent(this, Hot_sync_checklist.class), HOT_SYNC);
                return;
            case 8:
                startActivity(new Intent(this, Check_for_changes.class));
                return;
            case 9:
                if (!openWeekfile()) break;
                startActivity(new Intent(this, CheckCustomerIntergrity.class));
                return;
            case 10:
                startActivity(new Intent(this, SMSW_send.class).putExtra("Caption", "Send SMS"));
                return;
            case 11:
                startActivity(new Intent(this, Select_bluetooth.class));
                return;
            case 12:
                startActivity(new Intent(this, Front_Options.class));
                return;
            case 13:
                startActivity(new Intent(this, Data_Analysis.class));
                return;
            case 14:
                startActivity(new Intent(this, Steves_Info.class));
                return;
        }
        Toast.makeText(this, "No week file", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful hot sync checklist goes on to the wifi screen; the status is refreshed
        // after any returned result.
        if (requestCode == HOT_SYNC && resultCode == RESULT_OK) startActivity(new Intent(this, wifi.class));
        showStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is used as an index into permission_granted; an empty grantResults, as from
        // a cancelled request, counts as denied.
        app().permission_granted[requestCode] = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (app().permission_granted[requestCode]) showStatus();
    }

    /**
     * Reports a serious error. Safe from any thread: the message is shown on the UI thread.
     */
    public static void BIG_ERROR(final String message) {
        Log.e("BIG_ERROR", String.valueOf(message));
        // May be called from worker threads, so the toast is posted to the main looper; with no
        // context at all, only the log line is written.
        final Context c = mycontext != null ? mycontext : GlobalData.context;
        if (c == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(c, "ERROR: " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static String remove_non_numerics(String s) {
        // Keeps only the ASCII digits and turns null into ""; for example "+44 (0)1234" gives
        // "4401234".
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /**
     * Names the week files of this week and the four before it: yearno "YYYY" and weekno "WW",
     * this_year (year - 2000) and this_week, index 0 being the open week file's week.
     */
    public static void fill_week_arrays() {
        t_day_week_year week = new t_day_week_year();
        // A positive filewk means the open file's week is known, and it is used in place of
        // today's; day 1 is the first day of that week.
        if (app().filewk > 0) week.setvalues((byte) 1, (byte) app().filewk, (byte) app().fileyr);
        else week.setvalues((byte) 1, app().GetYwd_date().week, app().GetYwd_date().year);
        int[] start = Calendar_utils.day_week_year_to_date(week);
        for (int i = 0; i < 5; i++) {
            Calendar c = Calendar.getInstance();
            c.set(start[0], start[1], start[2]);
            // Steps back whole weeks from that first day, so entry i is i weeks earlier, and the
            // year changes correctly across a new year.
            c.add(Calendar.DAY_OF_MONTH, -7 * i);
            t_day_week_year w = Calendar_utils.date_to_day_week_year(
                    new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
            GlobalData.this_year[i] = w.year;
            GlobalData.this_week[i] = w.week;
            GlobalData.yearno[i] = Integer.toString(2000 + w.year);
            // %02d pads to two digits, so week 7 gives "07".
            GlobalData.weekno[i] = String.format("%02d", w.week);
        }
    }

    public static void sendmess(OutputStream out, byte[] data, int length) throws IOException {
        out.write(data, 0, length);
        out.flush();
    }

    /**
     * Reads one reply of the office PC: '%', a little-endian length, then that many bytes, which
     * are saved as Milk_SMS/SMS_Text. Returns the length, or 0 at the end of the stream.
     */
    public static int readfile(InputStream in) throws IOException {
        byte[] head = new byte[5];
        int got = 0;
        // read may return fewer bytes than asked for, so this loops until the 5-byte header is
        // full; the stream ending here counts as no reply.
        while (got < 5) {
            int n = in.read(head, got, 5 - got);
            if (n < 0) return 0;
            got += n;
        }
        // Little-endian: the bytes 01 02 00 00 after '%' give 1 + 2*256 = 513.
        int length = (head[1] & 0xff) | (head[2] & 0xff) << 8 | (head[3] & 0xff) << 16 | (head[4] & 0xff) << 24;
        // A wrong marker or a length of zero or less returns 0 without reading the body; a set top
        // byte bit makes the int negative.
        if (head[0] != '%' || length <= 0) return 0;
        byte[] data = new byte[length];
        for (got = 0; got < length; ) {
            int n = in.read(data, got, length - got);
            // The stream ending inside the body is an error, unlike an end inside the header.
            if (n < 0) throw new IOException("SMS list cut short");
            got += n;
        }
        new File(app().mysdcard + "Milk_SMS").mkdirs();
        // FileOutputStream replaces any earlier SMS_Text, so the file holds only the latest reply.
        FileOutputStream out = new FileOutputStream(app().mysdcard + "Milk_SMS/SMS_Text");
        out.write(data);
        out.close();
        return length;
    }
}
