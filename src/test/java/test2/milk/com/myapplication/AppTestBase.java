package test2.milk.com.myapplication;

import android.Manifest;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as Android starts the app: GlobalData, the fixture's week file in Milk/, then
 * front, with the permissions that the screens ask for granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GlobalData app;
    protected File weekFile;

    @Before
    public void startApp() throws IOException {
        app = (GlobalData) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(allPermissions());
        // Each test gets its own storage folder and a fresh week file: the app's statics outlive
        // the Application of one test.
        app.mysdcard = app.getExternalCacheDir() + "/";
        GlobalData.Weekf = new Weekfile[6];
        GlobalData.fileopen = false;
        GlobalData.week_filename = null;
        DelList2.m_adapter = null;
        weekFile = WeekFileFixture.write(new File(app.mysdcard + "Milk"));
    }

    static String[] allPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.INTERNET};
    }

    protected front startFront() {
        return Robolectric.buildActivity(front.class).setup().get();
    }

    /** Taps front's entry with this text. */
    protected void tapEntry(front screen, String entry) {
        ListView list = screen.findViewById(R.id.front_entries);
        int position = java.util.Arrays.asList(front.ENTRIES).indexOf(entry);
        list.performItemClick(null, position, position);
    }
}
