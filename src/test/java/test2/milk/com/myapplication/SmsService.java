package test2.milk.com.myapplication;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.shadows.ShadowServiceManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone's SMS service: SmsManager.divideMessage asks it for the subscription. The shadow's last
 * sent message outlives a test, so it is cleared.
 */
class SmsService {
    static void install() {
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    /** Leaves the SMS list in Milk_SMS/SMS_Text, as Get List does. */
    static void writeList(GlobalData app, String text) throws IOException {
        new File(app.mysdcard + "Milk_SMS").mkdirs();
        try (FileWriter w = new FileWriter(app.mysdcard + "Milk_SMS/SMS_Text")) {
            w.write(text);
        }
    }
}
