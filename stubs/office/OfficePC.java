// Stand-in for the office PC (the office program that the round's phone syncs with, not to be had
// here): a small server on a port of this machine that speaks hot sync as wifi.java does and
// serves the SMS list as SMSW_send asks for it. It keeps an office folder:
//   <folder>/<week file>           the office's copy of a week file, sent back on hot sync
//   <folder>/received/<week file>  the last upload of that week file
//   <folder>/SMS_Text              the SMS list it serves
// Start: java -cp target/classes office.OfficePC <folder> <port>
package office;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class OfficePC implements Runnable {
    private final File folder;
    private final ServerSocket server;

    /** Listens on port (0: any free port) of this machine, keeping its files in folder. */
    public OfficePC(File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves in a background thread until close(). */
    public OfficePC start() {
        Thread t = new Thread(this, "OfficePC");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                serve(s);
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("OfficePC: " + e);
            }
        }
    }

    void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        int first = in.read();
        if (first < 0) return;
        if (first == 'Y') {
            // SMS list: the rest of the 5-byte request, then the list in one frame and an empty
            // frame that ends it.
            in.readFully(new byte[4]);
            File sms = new File(folder, "SMS_Text");
            if (sms.exists()) send(out, Files.readAllBytes(sms.toPath()));
            send(out, new byte[0]);
            return;
        }
        // Hot sync: "<length>/<week file>/<user>/unknown", no terminator: three slashes, then
        // the 7 bytes of "unknown".
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(first);
        int slashes = first == '/' ? 1 : 0;
        while (slashes < 3) {
            int c = in.read();
            if (c < 0) return;
            head.write(c);
            if (c == '/') slashes++;
        }
        byte[] tail = new byte[7];
        in.readFully(tail);
        String[] fields = head.toString("ISO-8859-1").split("/");
        int length = Integer.parseInt(fields[0]);
        String name = new File(fields[1]).getName();
        out.write(new byte[]{'o', 'k', 0, 0, 0});
        out.flush();
        byte[] upload = new byte[length];
        in.readFully(upload);
        File received = new File(folder, "received");
        received.mkdirs();
        Files.write(new File(received, name).toPath(), upload);
        File own = new File(folder, name);
        if (!own.exists()) Files.write(own.toPath(), upload);
        send(out, Files.readAllBytes(own.toPath()));
        System.out.println("OfficePC: hot sync of " + name + " from " + fields[2] + ", " + length
                + " bytes in, " + own.length() + " out");
    }

    /** '%', the length as a little-endian int, then the bytes. */
    static void send(OutputStream out, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{'%', (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        out.write(data);
        out.flush();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: office.OfficePC <folder> <port>");
            System.exit(2);
        }
        OfficePC pc = new OfficePC(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("OfficePC: serving " + pc.folder.getAbsolutePath() + " on port " + pc.getPort());
        pc.run();
    }
}
