/*
 * Mirrors the five-byte customer flag record in the week file: payment and collection characters,
 * a _Man digit, a Print choice and a bit byte. read or write records the record's offset in
 * index_to_cflags, and every setter seeks to a fixed offset from there to rewrite one byte, so one
 * of them must run before any setter. write puts type byte 3 and then the record at the current
 * file position. writeBstream sends the same six bytes to Weekf.bstream.
 */
package test2.milk.com.myapplication;

import java.io.IOException;

public class tc_flags {

    char payment, collection, _Man;
    byte Print, oddbits, alt;
    long index_to_cflags;
    private int fileno = 0;
    private Weekfile Weekf;

    public tc_flags(Weekfile Weekf, int fileno) {

        this.Weekf = Weekf;
        this.fileno = fileno;

        payment = ' ';
        collection = ' ';
        _Man = '1';
        Print = 1;
        oddbits = 0;
        alt = 2;
        index_to_cflags = 0;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            index_to_cflags = app().fstream[fileno].getFilePointer();
            payment = (char) app().fstream[fileno].readByte();
            collection = (char) app().fstream[fileno].readByte();
            _Man = (char) app().fstream[fileno].readByte();
            Print = app().fstream[fileno].readByte();
            oddbits = app().fstream[fileno].readByte();

            // Print is forced to 1 or 2, and alt takes the other value: Print 1 gives alt 2, and
            // Print 2 gives alt 1.
            if (Print != 1 && Print != 2) Print = 1;
            if (Print == 1) alt = 2;
            else alt = 1;

            // A _Man outside '1'..'6' becomes '1'. The non-short-circuit | evaluates both tests
            // but gives the same result as ||.
            if (('1' > _Man) | ('6' < _Man)) _Man = '1';

        } catch (Exception e) {
            front.BIG_ERROR("Error reading cflags");
        }
    }

    public void setCollect(char set_to) {
        // Sets payment and rewrites only the first byte of the record.
        payment = set_to;
        try {
            app().fstream[fileno].seek(index_to_cflags);
            app().fstream[fileno].writeByte(payment);
        } catch (IOException e) {
            front.BIG_ERROR("EXCEPT SET CFLAG");
        }
    }

    public void setCollection(char new_collection_char){

        collection = new_collection_char;
        try {
            // Offset 1 holds collection. Offset 2 (_Man) has no setter here.
            app().fstream[fileno].seek(index_to_cflags + 1);
            app().fstream[fileno].writeByte(collection);
        } catch (IOException e) {
            front.BIG_ERROR("EXCEPT SET CFLAG");
        }
    }

    public void setPrint(int set_to) {
        Print = (byte) set_to;
        try {
            app().fstream[fileno].seek(index_to_cflags + 3);
            app().fstream[fileno].writeByte(Print);
        } catch (IOException e) {
            front.BIG_ERROR("EXCEPT SET CFLAG");
        }
    }


    public void setoddbits(int which, boolean set_to) {
        // Masked to 0-255 so the byte's sign doesn't spread into the higher bits.
        int bits = oddbits & 0x00FF;
        int this_bit = 1 << which;

        if (set_to == true) bits |= (this_bit);
        else {
            // Clearing flips the bit only when it is set, so clearing a bit that is already clear
            // leaves it clear. For example, 0x05 with bit 2 cleared becomes 0x01.
            if (Weekf.checkbit(oddbits, which)) bits ^= (this_bit);
        }

        oddbits = (byte) (bits & 0x00FF);
        // Offset 4 of the record holds oddbits.
        write_byte(index_to_cflags + 4, oddbits);
    }


    public void write_byte(long offset, byte value) {
        try {
            app().fstream[fileno].seek(offset);
            app().fstream[fileno].writeByte(value);
        } catch (Exception e) {
            front.BIG_ERROR("Writebyte");
        }

    }


    public boolean checkoddbits(int which) {
        return Weekf.checkbit(oddbits, which);

    }


    public void write() {
        try {
            // The type byte is written first and index_to_cflags is taken after it, so the
            // setters' offsets land on payment rather than on the type byte.
            app().fstream[fileno].writeByte(3);
            index_to_cflags = app().fstream[fileno].getFilePointer();

            app().fstream[fileno].writeByte(payment);
            app().fstream[fileno].writeByte(collection);
            app().fstream[fileno].writeByte(_Man);
            app().fstream[fileno].writeByte(Print);
            app().fstream[fileno].writeByte(oddbits);

        } catch (Exception e) {
            front.BIG_ERROR("Error reading cflags");
        }
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte)3);
        Weekf.bstream.writeByte((byte)payment);
        Weekf.bstream.writeByte((byte)collection);
        Weekf.bstream.writeByte((byte)_Man);
        Weekf.bstream.writeByte(Print);
        Weekf.bstream.writeByte(oddbits);

    }
}
