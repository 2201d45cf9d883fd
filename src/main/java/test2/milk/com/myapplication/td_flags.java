/*
 * Mirrors the five-byte delivery flag record: a standing-order-changed marker, payday, a bit byte,
 * a collect character and a token count. read stores the record's offset in index_to_dflags.
 * setPayday and setStandingOrderChanged write single bytes at offsets from it, so read must run
 * first. writeBstream sends the record to Weekf.bstream with type byte 9 in front.
 */
package test2.milk.com.myapplication;

import java.io.IOException;
import java.util.Calendar;

public class td_flags {

    byte standing_order_changed, payday, oddbits, tokens;
    char _collect;
    byte bb[] = new byte[5];
    long index_to_dflags;
    private int fileno = 0;
    private Weekfile Weekf;

    public td_flags(Weekfile Weekf, int fileno) {
        this.Weekf = Weekf;
        this.fileno = fileno;

        standing_order_changed = 0;
        payday = 0;
        oddbits = 0;
        _collect = ' ';
        tokens = 0;
        index_to_dflags = 0;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            index_to_dflags = app().fstream[fileno].getFilePointer();
            standing_order_changed = app().fstream[fileno].readByte();
            payday = app().fstream[fileno].readByte();
            oddbits = app().fstream[fileno].readByte();
            _collect = (char) app().fstream[fileno].readByte();
            tokens = app().fstream[fileno].readByte();

            // A _collect outside '1'..'6' becomes '1'.
            if (('1' > _collect) | ('6' < _collect)) {
                _collect = '1';
            }

            // Bit 1 of oddbits is cleared on load, in memory only, so 0x06 becomes 0x04.
            if ((oddbits & 2) != 0) {
                oddbits = (byte) (oddbits & (~2));
            }

        } catch (IOException e) {
            front.BIG_ERROR("Error reading dflags");
        }

    }

    public void setPayday() {
        Calendar today = Calendar.getInstance();

        int[] tody = new int[3];
        tody[0] = today.get(Calendar.YEAR);
        tody[1] = today.get(Calendar.MONTH);
        tody[2] = today.get(Calendar.DAY_OF_MONTH);

        // payday is the day field that Calendar_utils works out from today's year, month and day.
        // Calendar.MONTH counts from zero.
        payday = Calendar_utils.date_to_day_week_year(tody).day;

        try {
            // Offset 1 of the record holds payday.
            app().fstream[Weekf.fileno].seek(index_to_dflags + 1);
            app().fstream[Weekf.fileno].writeByte(payday);
        } catch (IOException e) {
            front.BIG_ERROR("EXCEPT SETPAYDAY");
        }
    }

    public byte getPayday() {
        return payday;
    }

    public void setStandingOrderChanged() {
        try{
            // Offset 0 is set to 2 both in memory and in the file.
            standing_order_changed = 2;
            app().fstream[Weekf.fileno].seek(index_to_dflags);
            app().fstream[Weekf.fileno].writeByte(2);
        } catch (IOException e) {
        front.BIG_ERROR("EXCEPT SETPAYDAY");
        }
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte)9);
        Weekf.bstream.writeByte(standing_order_changed);
        Weekf.bstream.writeByte(payday);
        Weekf.bstream.writeByte(oddbits);
        Weekf.bstream.writeByte((byte)_collect);
        Weekf.bstream.writeByte(tokens);

    }
}
