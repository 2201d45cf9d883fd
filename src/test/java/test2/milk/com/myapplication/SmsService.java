package test2.milk.com.myapplication;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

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
}
