/*
 * Checks the printer setup screen that front's Printer entry opens. One test fills in the
 * settings, saves them, clears the globals and has getPrefs restore them. The other checks that
 * the paired device whose name was saved is the one selected when the screen opens.
 */
package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrinterSetupTest extends AppTestBase {

    /** front's Printer entry -> Select_bluetooth: Save stores the settings that getPrefs reads back. */
    @Test
    public void printerSettingsAreSavedAndReadBack() {
        // Pairs the test printer first, so Select_bluetooth has a device to offer and save.
        BtPrinter.pair();
        front screen = startFront();
        tapEntry(screen, "Printer");
        Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(Select_bluetooth.class.getName(), i.getComponent().getClassName());
        Select_bluetooth setup = Robolectric.buildActivity(Select_bluetooth.class, i).setup().get();

        ((EditText) setup.findViewById(R.id.printwidth)).setText("3");
        ((EditText) setup.findViewById(R.id.minlength)).setText("5");
        ((RadioGroup) setup.findViewById(R.id.PrintGroup2)).check(R.id.print1);
        ((RadioGroup) setup.findViewById(R.id.PrintGroup3)).check(R.id.print12);
        // button2 saves the settings and finishes the screen. Choosing print1 and print12 should
        // come back as printer 2 and print_invoice true.
        setup.findViewById(R.id.button2).performClick();
        assertTrue(setup.isFinishing());

        // The globals are cleared so that every value checked after getPrefs must come from the
        // saved preferences.
        GlobalData.bt_name = GlobalData.bt_add = "";
        GlobalData.print_width = GlobalData.print_min_length = GlobalData.printer = 0;
        GlobalData.print_invoice = false;
        app.getPrefs();
        assertEquals(BtPrinter.NAME, GlobalData.bt_name);
        assertEquals(BtPrinter.ADDRESS, GlobalData.bt_add);   // saved under "BT_Add", the key getPrefs reads
        assertEquals(3, GlobalData.print_width);
        assertEquals(5, GlobalData.print_min_length);
        assertEquals(2, GlobalData.printer);
        assertTrue(GlobalData.print_invoice);
    }

    /** The saved printer is chosen again by its name, which may hold brackets and dots. */
    @Test
    public void savedPrinterIsChosenByItsName() {
        // Two bonded devices are set up, so the selection has to go by name. The saved name holds
        // a dot and an open bracket, which a regular expression would read as special.
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:CC");
        shadowOf(other).setName("Zebra QL");
        BluetoothDevice saved = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:DD");
        shadowOf(saved).setName("P.50 [2");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(other, saved)));
        GlobalData.bt_name = "P.50 [2";
        GlobalData.bt_add = "00:11:22:33:AA:DD";
        front screen = startFront();
        tapEntry(screen, "Printer");
        Select_bluetooth setup = Robolectric.buildActivity(Select_bluetooth.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("P.50 [2", ((Spinner) setup.findViewById(R.id.bt_device)).getSelectedItem());
        // The saved address stays that of the device chosen by name.
        assertEquals("00:11:22:33:AA:DD", GlobalData.bt_add);
    }
}
