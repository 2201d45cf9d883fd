/*
 * Holds four configuration bit bytes read from the file. It writes them to Weekf.bstream under
 * type byte 13, but only when some bit is still set. setConfigbits changes memory only, and it is
 * the only synchronized method.
 */
package test2.milk.com.myapplication;

import java.io.IOException;

public class tg_flags {
    byte[] Configbits;

    private int fileno = 0;
    long offset;
    private Weekfile Weekf;

    public tg_flags(Weekfile Week, int fileno) {
        this.Weekf = Week;
        this.fileno = fileno;
        Configbits = new byte[4];
        offset = 0;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            // The record's offset is kept in offset before its four bytes are read.
            offset = app().fstream[fileno].getFilePointer();
            for (int i = 0; i < 4; i++) {
                Configbits[i] = app().fstream[fileno].readByte();
            }
        } catch (IOException e) {
            front.BIG_ERROR("Error reading g_flags");
        }
    }

    public synchronized void setConfigbits(int which, int bit, boolean value) {

        // Masked to 0-255. Clearing flips the bit only when it is set, so clearing a clear bit
        // changes nothing.
        int bits = Configbits[which] & 0x00FF;
        int this_bit = 1 << bit;

        if (value == true) bits |= (this_bit);
        else {
            if (Weekf.checkbit(Configbits[which], bit)) bits ^= (this_bit);
        }

        Configbits[which] = (byte) (bits & 0x00FF);
    }

    public boolean checkConfigbits(int which, int bit) {
        return Weekf.checkbit(Configbits[which], bit);
    }


    public boolean Configbits_set() {

        // Changes the data as well as testing it. Bits 5 and 6 of byte 1 are cleared first, so
        // those bits alone never count as set. For example, byte 1 = 0x60 with the other bytes
        // zero returns false and leaves byte 1 at zero.
        setConfigbits(1, 5, false); // may already be set
        setConfigbits(1, 6, false);

        if (Configbits[0] != 0 || Configbits[1] != 0 || Configbits[2] != 0 || Configbits[3] != 0)
            return true;
        else return false;
    }

    public void writeBstream() {
        // The whole record, type byte included, is left out when all four bytes are zero after
        // that clearing.
        if (Configbits_set()) {
            Weekf.bstream.writeByte((byte)13);
            for (int ii = 0; ii < 4; ii++) Weekf.bstream.writeByte(Configbits[ii]);
        }
    }


}
