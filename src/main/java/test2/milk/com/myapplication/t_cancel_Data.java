/*
 * Holds a cancellation record: two day/week/year dates followed by seven single-byte fields. read
 * takes them in that order from the week file's random-access stream and remembers where the
 * record began. set_oor_changed and set_oor seek relative to that start and rewrite one byte both
 * on disk and in memory, so read must run first. writeBstream copies the record into the week
 * file's byte buffer behind a tag byte.
 */
package test2.milk.com.myapplication;

public class t_cancel_Data {
    private Weekfile Weekf;
    private int fileno = 0;

    //FILE [1]
    public boolean cancel_set;
    public byte oor_change;
    public byte spare3;
    public byte utfn;//undelivered this week
    public byte Altord;

    //STORED IN FILE
    public byte oor;//out of range (fortnightly update);
    public byte altwkno;//alternate week number
    public t_day_week_year[] date;
    /**
     * File offset of the first date byte, captured by read. The two setters add fixed offsets to
     * it.
     */
    public int index_to_data;

    public t_cancel_Data(Weekfile _weekf, int _no) {
        Weekf = _weekf;
        fileno = _no;
        cancel_set = false;
        oor_change =
                utfn =
                        Altord =
                                oor =
                                        altwkno = 0;
        index_to_data = 0;
        date = new t_day_week_year[2];
        date[0] = new t_day_week_year();
        date[1] = new t_day_week_year();
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    int n;

    public void read() {
        try {
            index_to_data = (int) app().fstream[Weekf.fileno].getFilePointer();
            for (int z = 0; z < 2; z++) {
                if(date[z] ==null)
                    date[z] = new t_day_week_year();
                date[z].day = app().fstream[Weekf.fileno].readByte();
                date[z].week = app().fstream[Weekf.fileno].readByte();
                date[z].year = app().fstream[Weekf.fileno].readByte();
            }
            n = app().fstream[Weekf.fileno].readByte();

            // Any non-zero byte counts as cancelled.
            cancel_set = n != 0;
            oor_change = app().fstream[Weekf.fileno].readByte();
            spare3 = app().fstream[Weekf.fileno].readByte();
            utfn = app().fstream[Weekf.fileno].readByte();
            Altord = app().fstream[Weekf.fileno].readByte();
            oor = app().fstream[Weekf.fileno].readByte();
            altwkno = app().fstream[Weekf.fileno].readByte();
        } catch (Exception e) {
            // On any failure the error is reported, and fields already read keep their new values.
            // Nothing is rethrown.
            front.BIG_ERROR("EXCEPT reading T_cancel_data");
        }
    }

    public void set_oor_changed(byte no) {
        try {
            // Offset 7 skips the six date bytes and the cancel byte to land on oor_change.
            app().fstream[Weekf.fileno].seek(index_to_data + 7);
            app().fstream[Weekf.fileno].writeByte(no);
            oor_change = no;
        } catch (Exception e) {
            front.BIG_ERROR("EXCEPT SET OOR CHANGE");
        }
    }

    public void set_oor(byte no) {
        try {
            // Offset 11 skips the dates, cancel, oor_change, spare3, utfn and Altord to reach oor.
            app().fstream[Weekf.fileno].seek(index_to_data + 11);
            app().fstream[Weekf.fileno].writeByte(no);
            oor = no;
        } catch (Exception e) {
            front.BIG_ERROR("EXCEPT SET OOR");
        }
    }

    public void writeBstream(int n) {
        // Records with no cancellation and altwkno 0 are left out of the buffer entirely.
        if (this.cancel_set || this.altwkno != 0) {

            // The tag is n plus 50, so n of 2 writes 52.
            Weekf.bstream.writeByte((byte) (n + 50));
            for (int m = 0; m < 2; m++) {
                Weekf.bstream.writeByte(date[m].day);
                Weekf.bstream.writeByte(date[m].week);
                Weekf.bstream.writeByte(date[m].year);
            }
            Weekf.bstream.writeByte((byte) (cancel_set ? 1 : 0));
            Weekf.bstream.writeByte(oor_change);
            Weekf.bstream.writeByte(spare3);
            Weekf.bstream.writeByte(utfn);
            Weekf.bstream.writeByte(Altord);
            Weekf.bstream.writeByte(oor);
            Weekf.bstream.writeByte(altwkno);
        }
    }

    public static short sizeof() {
        // This matches what writeBstream emits: the tag, six date bytes and seven field bytes.
        return 14;
    }

}
