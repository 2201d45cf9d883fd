/*
 * Sends one line of text from the shared GlobalData to a paired Bluetooth device over a serial
 * (RFCOMM) socket, then closes the screen. onCreate runs findBT, openBT, sendData and closeBT in
 * that order, and each step runs only if the one before returned true. A failure is reported
 * through the window title and leaves the screen open with a single OK button. openBT starts a
 * reader thread that shows each received line as the title. closeBT sets the volatile stopWorker
 * flag to end that thread and closes the streams it reads.
 */
package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BT_Sender extends AppCompatActivity {

    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Holds the partial incoming line, with readBufferPosition as its fill count; only the reader
     * thread touches them after beginListenForData resets them.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile so the reader thread sees the flag written by closeBT on the UI thread, and so the
     * UI thread sees the reader's own stop on IOException.
     */
    volatile boolean stopWorker;
    Button Yes,No;
    TextView Line1,Line2;

    /**
     * Shortcut to the GlobalData singleton, which supplies bt_add, bt_name and bt_output.
     */
    public static GlobalData app(){return GlobalData.getInstance();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the yes/no layout: the two text lines and the No button are hidden, and Yes
        // becomes an OK button that returns RESULT_OK.
        setContentView(R.layout.additem_yesno);
        try {
            Line1 = (TextView)findViewById(R.id.Lin1);
            Line1.setVisibility(View.GONE);

            Line2 = (TextView)findViewById(R.id.Lin2);
            Line2.setVisibility(View.GONE);

            No = (Button)findViewById(R.id.additem_no);
            No.setVisibility(View.GONE);

            Yes = (Button)findViewById(R.id.additem_yes);
            Yes.setText("OK");
            Yes.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    BT_Sender.this.finish();
                }
            });

            // Without Bluetooth permission nothing is attempted, and the screen stays up with only
            // OK.
            if (app().alreadyhasPermissions2(this, GlobalData.PERMISSION_BLUETOOTH)) {

                // Only the length of bt_add is checked here; the device itself is matched by
                // bt_name in findBT.
                if (app().bt_add.length() == 0) {
                    this.setTitle("BT Device NOT Selected");
                } else if (app().bt_output == null || app().bt_output == "") {
                    this.setTitle("Output String Blank");
                } else {
                    // On full success the activity finishes without calling setResult, so the
                    // caller receives Android's default RESULT_CANCELED; only the OK button
                    // returns RESULT_OK.
                    if (findBT()) {
                        if (openBT()) {
                            if (sendData(app().bt_output)) {
                                closeBT();
                                finish();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();}
    }

    /**
     * Everything is inside one catch, so the first close that throws (for example a null stream
     * after a failed open) skips the closes after it.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * A newline is appended as the line terminator, and getBytes encodes with the platform default
     * charset. bt_output is cleared on success and on failure alike, so each set payload is tried
     * once. The one-second sleep runs on the calling thread, which is the UI thread when called
     * from onCreate.
     */
    boolean sendData(String payload) throws IOException {
        try {
            payload+="\n";
            if (mmOutputStream != null) {
                mmOutputStream.write(payload.getBytes());
                mmOutputStream.flush();
                app().bt_output = "";
                Thread.sleep(1000);
                return true;
            }
        } catch (Exception e) {e.printStackTrace();}
        app().bt_output = "";
        return false;
    }

    /**
     * If the adapter is off, the enable request is only launched; the code does not wait for it
     * and reads the bonded devices straight away. Names are compared case-insensitively and the
     * first match wins. A null adapter or device name throws, and the catch turns that into false.
     */
    boolean findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equalsIgnoreCase(app().bt_name)) {
                        mmDevice = device;
                        return true;
                    }
                }
            }
            if (mmDevice == null){
                this.setTitle("Bluetooth device NOT found.");
            }else {
                this.setTitle("Bluetooth device found.");
            }
        } catch (Exception e) {e.printStackTrace();}
        return false;
    }


    /**
     * connect blocks until the link is up or fails. The reader thread starts only after both
     * streams exist, and any exception leaves the title reporting failure and returns false.
     */
    boolean openBT() throws IOException {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            beginListenForData();
            this.setTitle( mmDevice.getName() + " Opened");
            return true;
        }catch (Exception e) {
            this.setTitle("BlueTooth Connection Failed");
        }
        return false;
    }

    /**
     * The reader thread collects bytes until '\n', then posts the line without its terminator to
     * the UI as the title; bytes of a line past the 1024-byte buffer are dropped. The Handler binds
     * to the looper of the thread calling this method.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop polls available() without sleeping. It ends when stopWorker is set
                    // or the thread is interrupted.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                                BT_Sender.this.setTitle(data);
                                            }
                                        });
                                    } else if (readBufferPosition < readBuffer.length) {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read error, such as the stream closed by closeBT, ends the loop.
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (Exception e) {e.printStackTrace();}
    }


}
