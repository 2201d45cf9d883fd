/*
 * Activity that sends the week file to the sync host over TCP, receives a file back in its place,
 * and shows a status line. A background thread sends a text header, waits for a 5-byte reply and
 * streams the file in 2048-byte blocks. It then reads a second 5-byte reply that gives the
 * incoming length and writes that many bytes over the same path. The shared content string
 * collects status words along the way, and the UI thread shows it once the thread ends, even after
 * an exception. The class also works out the Wi-Fi broadcast address and records permission
 * results.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class wifi extends AppCompatActivity
{
    static public GlobalData app() {
        return GlobalData.getInstance();
    }

    Socket sock = null;
    String content;
    int port = 55155, DISCOVERY_PORT = 55156;
    String ip = "192.168.1.";
    String pc_name = "Office-PC";
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        content = "";

        app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ);
        // The stored user name, or "User" if none is saved, becomes the third field of the upload
        // header.
        SharedPreferences preferences = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
        String user = preferences.getString("User_Name", "User");
        String mysdcard = app().mysdcard;

        // The network work runs off the main thread, which Android does not let open sockets.
        new Thread(new Runnable() { public void run() {
        try
        {
            // The socket is assigned on the first pass, so the loop body runs once unless the
            // constructor throws, which exits through the outer catch.
            while(sock==null) {
                sock = new Socket(app().syncIP, app().get_hotsync_port());
                // read the week file into a byte array
                sock.setSoTimeout(20000);
                // With linger on, close waits up to 200 seconds for unsent data to go out.
                sock.setSoLinger(true, 200);

                File f = new File(app().mysdcard+"Milk/"+ app().week_filename);

                FileInputStream FileIn = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(FileIn);
                byte[] bt = new byte[(int) f.length()];

                bis.read(bt, 0, bt.length);
                TelephonyManager telemamanger = (TelephonyManager) wifi.this.getSystemService(Context.TELEPHONY_SERVICE);
                // A 5000-byte file gives "5000/<week file>/<user>/unknown", slash-separated.
                String header = Integer.toString((int) f.length()) + "/" + app().week_filename + "/" + user + "/" + "unknown";
                // Names sent to Socket Server
                int end = header.length();
                byte[] headerBytes = header.getBytes();
                sock.setSendBufferSize(bt.length);

                OutputStream out = sock.getOutputStream();
                InputStream in = sock.getInputStream();
                out.write(headerBytes, 0, end);
                out.flush();

                System.out.println("** Names sent");

                byte[] bb = new byte[5];
                in.read(bb, 0, 5);
                // Only the first reply byte is checked, and sending goes on whatever it holds.
                if (bb[0] == 'o') content += " NameOK ";

                System.out.println("** Send File!!");
                int init = 0;
                // For a 5000-byte file this writes bytes 0–2047 and 2048–4095, and stops at init
                // 4096 because 6144 is not below 5000.
                for (; init + 1024 * 2 < bt.length; init += 1024 * 2)
                    out.write(bt, init, 1024 * 2);
                // The remainder, 904 bytes in that example, is sent here.
                if (bt.length - init > 0) out.write(bt, init, bt.length - init);

                out.flush();
                content += "File Xferred!";
                System.out.println("** File Sent!!");

                byte[] bba = new byte[5];
                in.read(bba, 0, 5);
                if (bba[0] == '%') content += " Get File ";
                // Bytes 1 to 4 hold the length in little-endian order: {'%', 0x10, 0x27, 0, 0}
                // gives 0x2710 = 10000.
                int size = ((bba[4] & 0xFF) << 24) + ((bba[3] & 0xFF) << 16) + ((bba[2] & 0xFF) << 8) + (bba[1] & 0xFF);

                FileOutputStream fos = null;
                int count = 0;
                // count the bytes received back from the server
                init = 0;

                // This is the same path as the uploaded file, so the reply overwrites it.
                File f2 = new File(mysdcard + "Milk/"+ app().week_filename);

                try {
                    if (f2.exists() || f2.createNewFile()) {
                        fos = new FileOutputStream(f2);
                        bb = new byte[1024 * 30];

                        // Each read asks for at most size - init + 1 bytes, so with size 10000 the
                        // first request is 10001. The loop ends at end of stream or once init
                        // passes size.
                        while (init <= size
                                && (count = in.read(bb, 0, (int) Math.min(bb.length, (long) size - init + 1))) != -1) {
                            fos.write(bb, 0, count);

                            init += count;
                            fos.flush();
                        }

                        fos.close();
                        content += " = Got New File ";
                    }
                    sock.close();
                    in.close();
                    in = null;
                } catch (IOException ioe) {
                    front.BIG_ERROR("WIFI EXCEPT IO");
                } catch (Exception e) {
                    front.BIG_ERROR("WIFI EXCEPT OTHER 1");
                } finally {
                    // Any byte count other than size deletes f2.
                    if (init != size) {
                        content += " = Bad File Get";
                        f2.delete();
                    }
                }

                // After the normal path in is already null, so this close only runs when an
                // exception skipped the earlier one.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        front.BIG_ERROR("WIFI EXCEPT IO 2");
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        front.BIG_ERROR("WIFI IO 3");
                    }
                }
            }
        } catch (IOException ex) {
            front.BIG_ERROR("WIFI EXCEPT OTHER 3");
        }
        // The text view is built on the UI thread because views can only be changed there.
        runOnUiThread(new Runnable() { public void run() {
            TextView text = new TextView(wifi.this);
            text.setText(content);
            setContentView(text);
        }});
        }}).start();
    }

    public  InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // The lowest byte of the int goes into the first octet, which matches how DhcpInfo packs
        // its addresses.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // requestCode indexes the granted-flags array directly. An empty result array, as when the
        // request is cancelled, counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            app().permission_granted[requestCode] = true;
        else
            app().permission_granted[requestCode] = false;
    }
}
