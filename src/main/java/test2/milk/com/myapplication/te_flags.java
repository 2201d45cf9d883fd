/*
 * Mirrors the 17-byte extended flag record: an order-list character, a two-byte list number, a
 * proxy-payee character, a written byte, two four-byte record IDs and four change-bit bytes. read
 * saves only the offset of the change bytes, so setChangebits can write one changed byte back
 * through Weekf.write_byte. The multi-byte fields are swapped on read and swapped back in
 * writeBstream, which puts type byte 10 in front.
 */
package test2.milk.com.myapplication;

import java.io.IOException;

public class te_flags {

    char Order_list, proxypayee;
    short listno;
    byte written;
    int RecordID, RecordID2;
    byte Changebits[] = new byte[4];
    long index_to_changesbits;
    private int fileno = 0;
    private Weekfile Weekf;

    public te_flags(Weekfile Weekf, int fileno) {
        this.Weekf = Weekf;
        this.fileno = fileno;

        Order_list = ' ';
        listno = 0;
        proxypayee = ' ';
        written = 0;
        RecordID = 0;
        RecordID2 = 0;
        index_to_changesbits = 0;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            Order_list = (char) app().fstream[fileno].readByte();
            // The short and both ints are stored in the other byte order.
            listno = ByteSwapper.swap(app().fstream[fileno].readShort());
            proxypayee = (char) app().fstream[fileno].readByte();
            written = app().fstream[fileno].readByte();
            RecordID = (ByteSwapper.swap(app().fstream[fileno].readInt()));
            RecordID2 = (ByteSwapper.swap(app().fstream[fileno].readInt()));
            // The offset is taken just before the change bytes, so byte `which` is at
            // index_to_changesbits + which.
            index_to_changesbits = app().fstream[fileno].getFilePointer();

            for (int i = 0; i < 4; i++) {
                Changebits[i] = app().fstream[fileno].readByte();
            }

        } catch (IOException e) {
            front.BIG_ERROR("EXCEPT reading eflags");
        }

    }

    /**
     * Only ever sets a bit, and `which` must be 0 to 3. For example, which 1 and position 0 set
     * 0x01 in Changebits[1] and write that one byte.
     */
    public void setChangebits(int which, int position) {
        int current = Changebits[which] & 0x00FF;
        int bt = 1 << position;

        current |= bt;

        Changebits[which] = (byte) (current & 0x00FF);

        Weekf.write_byte(index_to_changesbits + which, Changebits[which]);

    }


    public boolean checkChangebits(int which, int position) {
        int bits = Changebits[which] & 0x00FF;
        int this_bit = 1 << position;

        // Masking to 0-255 keeps bit 7 positive, so the > 0 test also works for position 7.
        return ((bits & this_bit)) > 0;
    }

    public boolean wasPaymentChanged() {
        // A payment change is recorded as bit 0 of Changebits[1].
        return checkChangebits(1, 0);
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte)10);
        Weekf.bstream.writeByte((byte)Order_list);
        Weekf.bstream.writeShort(ByteSwapper.swap(listno));
        Weekf.bstream.writeByte((byte)proxypayee);
        Weekf.bstream.writeByte(written);
        Weekf.bstream.writeInt(ByteSwapper.swap(RecordID));
        Weekf.bstream.writeInt(ByteSwapper.swap(RecordID2));

        Weekf.bstream.writeByte(Changebits[0]);
        Weekf.bstream.writeByte(Changebits[1]);
        Weekf.bstream.writeByte(Changebits[2]);
        Weekf.bstream.writeByte(Changebits[3]);

    }
}
