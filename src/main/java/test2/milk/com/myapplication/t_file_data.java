/*
 * Serves as an in-memory byte buffer with a read/write cursor. Both are static, so every instance
 * shares one buffer and one position. Each read or write starts at p and moves p past the bytes it
 * used. Shorts, ints and doubles go through ByteBuffer in its default big-endian order. Strings
 * use a tag plus two count bytes, and make_file_gap enlarges the buffer to open space inside it.
 * No method checks bounds, so running past the array end throws.
 */
package test2.milk.com.myapplication;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class t_file_data {
    public static byte[] file_data;
    public static int p;


    public int length() {
        return file_data.length;
    }

    public t_file_data() {
        // Creating a new instance discards whatever the shared buffer held.
        file_data = new byte[10000];
        p = 0;
    }

    public byte readByte() {
        return file_data[p++];
    }

    public short readShort() {
        short n = ByteBuffer.wrap(file_data, p, 2).getShort();
        p += 2;
        return n;
    }

    public void writeShort(short n) {
        ByteBuffer.wrap(file_data, p, 2).putShort(n);
        p += 2;
    }

    public void writeInvNo(short no) {
        int low = no & 0x00ff;
        // The high byte goes first, the same order writeShort uses: 258 is written as 1 then 2.
        int high = no >> 8 & 0x00ff;
        file_data[p] = (byte) high;
        file_data[p + 1] = (byte) low;
        p += 2;
    }

    public static int readInt() {
        int n = ByteBuffer.wrap(file_data, p, 4).getInt();
        p += 4;
        return n;
    }

    public static void writeInt(int n) {
        ByteBuffer.wrap(file_data, p, 4).putInt(n);
        p += 4;
    }

    public static double readDouble() {
        double n = ByteBuffer.wrap(file_data, p, 8).getDouble();

        p += 8;
        return n;
    }

    public void writeDouble(double n) {
        ByteBuffer.wrap(file_data, p, 8).putDouble(n);
        p += 8;
    }


    public void skipBytes(int n) {
        p += n;
    }

    public static void seek(long f) {
        p = (int) f;
    }

    public static void writeByte(byte b) {
        file_data[p] = b;
        p++;
    }

    /**
     * Layout: tag n, length + 1, length, then the bytes. "ab" gives n, 3, 2, 'a', 'b', and a
     * single space gives n, 1, 0. Null or empty writes nothing. Only the first 126 bytes are kept.
     */
    public void writeString(byte n, String s) {
        if (s != null && s.length() > 0) {
            byte[] d = s.getBytes();
            // The two count bytes hold at most 127, so longer text is cut to 126 bytes.
            if (d.length > 126)
                d = Arrays.copyOf(d, 126);
            if (d.length == 1 && d[0] == ' ') {
                writeByte(n);
                writeByte((byte) 1);
                writeByte((byte) 0);
            } else if (d.length > 0) {
                writeByte(n);
                // The first count covers the second count byte plus the text. That is exactly how
                // far get_string_fast advances after stepping onto the second count.
                writeByte((byte) (d.length + 1));
                writeByte((byte)d.length);
                for(int r= 0;r < d.length;r++)
                    writeByte(d[r]);
            }
        }

    }

    /**
     * Expects p at the first count byte, and an n of 0 means that byte supplies the count. For
     * bytes 3, 2, 'a', 'b', n is 3 and p steps onto the 2. The text "ab" is taken from the next
     * two bytes, and p ends just past 'b'.
     */
    public static String get_string_fast(byte n) {
        String to_ret = "";
        if (n == 0)
            n = file_data[p];
        // A count of 0 or 1, as written for a single space, skips both count bytes and returns an
        // empty string.
        if (n <= 1) {
            p += 2;
        } else {
            p++;
            // When the second count is not positive or exceeds n - 1, the n bytes from p are taken
            // as text, with that count byte included.
            if (file_data[p] > n - 1 || file_data[p] <= 0) {
                to_ret = new String(file_data, p, n);
                p += n;
            } else {
                to_ret = new String(file_data, p + 1, file_data[p]);
                p += n;
            }
        }

        return to_ret;
    }

    /**
     * With offset 10 and size 4, bytes 0 to 9 stay put, the rest move up by 4, and positions 10 to
     * 13 become zero. The cursor p is left unchanged.
     */
    public void make_file_gap(int offset, int size)
    {
        byte[] new_filebytes = new byte[file_data.length + size];
        System.arraycopy(file_data, 0, new_filebytes, 0, offset);

        System.arraycopy(file_data, offset, new_filebytes, size + offset, file_data.length - offset);

        file_data = new byte[new_filebytes.length];

        System.arraycopy(new_filebytes, 0, file_data, 0, new_filebytes.length);
    }
}
