package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** The paired printer: a bonded Robolectric Bluetooth device, and what BT_Sender writes to it. */
class BtPrinter {
    static final String NAME = "Zebra QL", ADDRESS = "00:11:22:33:AA:BB";

    /** Pairs the printer and makes it the one chosen in the printer setup, of the given type. */
    static void pairAndChoose(int printer) {
        pair();
        GlobalData.bt_name = NAME;
        GlobalData.bt_add = ADDRESS;
        GlobalData.printer = printer;
    }

    /** Pairs the printer and switches Bluetooth on. */
    static void pair() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /**
     * Starts BT_Sender as the intent asks and returns the bytes it wrote to the printer's socket,
     * read on another thread as a printer would (the socket is a pipe with a small buffer).
     */
    static String print(android.content.Intent intent) throws Exception {
        ActivityController<BT_Sender> c = Robolectric.buildActivity(BT_Sender.class, intent);
        final BT_Sender sender = c.get();
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                for (int i = 0; i < 500 && sender.mmSocket == null; i++) Thread.sleep(10);
                InputStream in = shadowOf(sender.mmSocket).getOutputStreamSink();
                for (int b; (b = in.read()) >= 0; ) got.write(b);
            } catch (Exception e) {
                // a closed pipe ends the read
            }
        });
        reader.start();
        c.setup();
        reader.join(5000);
        return got.toString("ISO-8859-1");
    }
}
