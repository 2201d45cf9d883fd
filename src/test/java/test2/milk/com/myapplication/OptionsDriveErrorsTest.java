package test2.milk.com.myapplication;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsDriveErrorsTest extends AppTestBase {

    /** Front -> Options: each box saves its setting and getPrefs reads it back; Help; Storage Info. */
    @Test
    public void optionsSaveTheirSettingsAndStorageInfoShowsTheFolders() {
        front screen = startFront();
        tapEntry(screen, "Options");
        Front_Options options = Robolectric.buildActivity(Front_Options.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        CheckBox[] boxes = {options.disable_day, options.DelStatus, options.disable_collect_totals,
                options.main_mobile, options.main_email, options.Enable_Data_Dump,
                options.Disable_all_edits, options.show_all_payments};
        for (CheckBox box : boxes) {
            box.performClick();
            assertTrue(box.isChecked());
        }
        GlobalData.day_change = GlobalData.enableDelivered = GlobalData.disable_show_collect = false;
        GlobalData.main_mobile = GlobalData.main_email = GlobalData.datadumping = false;
        GlobalData.disable_edit_all = GlobalData.show_all_payments = false;
        app.getPrefs();
        assertTrue(GlobalData.day_change && GlobalData.enableDelivered && GlobalData.disable_show_collect
                && GlobalData.main_mobile && GlobalData.main_email && GlobalData.datadumping
                && GlobalData.disable_edit_all && GlobalData.show_all_payments);

        options.onOptionsItemSelected(new RoboMenuItem(0));
        HelloWebView help = Robolectric.buildActivity(HelloWebView.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/Front_Options_Help.html", shadowOf(help.webView).getLastLoadedUrl());

        tapEntry(screen, "Storage Info");
        Steves_Info info = Robolectric.buildActivity(Steves_Info.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        String shown = ((TextView) info.findViewById(R.id.textview_Coll1)).getText().toString();
        assertTrue(shown, shown.contains("sdcard  = " + app.mysdcard + "\r\n"));
        assertTrue(shown, shown.contains("datadir = " + app.data_folder + "\r\n"));
    }

    /** main_google_drive on: a change saved in the delivery list arms the backup, closing the list writes it. */
    @Test
    public void closingTheListAfterAChangeBacksTheWeekFileUpToDrive() throws Exception {
        app.getSharedPreferences(app.get_PREF_FILE_NAME(), 0).edit().putBoolean("main_google_drive", true).commit();
        app.getPrefs();
        front screen = startFront();
        assertNotNull(app.mGoogleApiClient);
        tapEntry(screen, "Delivery List");
        GetFlagSet flags = Robolectric.buildActivity(GetFlagSet.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        flags.All.performClick();
        ActivityController<DelList2> list = Robolectric.buildActivity(DelList2.class,
                shadowOf(flags).getNextStartedActivityForResult().intent).setup();
        DelList2 delList = list.get();
        for (int i = 0; i < 100 && (app.m_orders == null || app.m_orders.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        int row = 0;
        while (!app.m_orders.get(row).good_item()) row++;
        delList.get_new_value(row);
        ShadowActivity.IntentForResult asked = shadowOf(delList).getNextStartedActivityForResult();
        Value_Input_Activity input = Robolectric.buildActivity(Value_Input_Activity.class, asked.intent).setup().get();
        input.Edit.setText("7");
        input.findViewById(R.id.real_enter).performClick();
        shadowOf(delList).receiveResult(asked.intent, shadowOf(input).getResultCode(), null);
        assertTrue(app.nextbackup_at_time > 0);

        File drive = new File(app.getFilesDir(), "Drive/" + app.user + "  " + weekFile.getName());
        assertFalse(drive.exists());
        delList.onBackPressed();
        list.pause().stop().destroy();
        assertEquals(0, app.nextbackup_at_time);
        assertArrayEquals(Files.readAllBytes(weekFile.toPath()), Files.readAllBytes(drive.toPath()));
    }

    /** A corrupt record and a cut-short file: Check for Changes (a background task) reports both. */
    @Test
    public void errorsFoundInTheBackgroundAreShown() throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(weekFile, "rw")) {
            Weekfile w = new Weekfile(2);
            assertTrue(w.Openfile(weekFile.getPath()));
            int brown = w.Start_of_data + w.rootindex[WeekFileFixture.CUST_MIN];
            w.Closefile();
            f.seek(brown);
            f.write(0);                              // Brown's record marker
            f.setLength(f.length() - 10);            // Davis's record cut short
        }
        front screen = startFront();
        tapEntry(screen, "Check for Changes");
        Check_for_changes changes = Robolectric.buildActivity(Check_for_changes.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        OfficeScreensTest.waitFor(changes.findViewById(R.id.textView1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("ERROR: Parseing error @ custno = 4"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("SEVERE DATA ERROR!", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Corrupt Data @ Cust = 1\r\n"));
    }
}
