/*
 * Holds one invoice: number, value, VAT, type, number of weeks and two dates. read takes these
 * from the numbered stream at its current position. writeBstream writes the same fields in the
 * same order into the week file's buffer behind tag 194. Both doubles pass through
 * ByteSwapper.swap in each direction.
 */
package test2.milk.com.myapplication;

public class t_invoice {
    private Weekfile Weekf;
    private int fileno = 0;
    short no;
    double value, vat;
    byte inv_type;
    byte no_of_weeks;
    t_day_week_year[] date;

    public t_invoice(Weekfile _weekf, int _no) {
        Weekf = _weekf;
        fileno = _no;
        no = 0;
        value = vat = 0;
        inv_type = no_of_weeks = 0;
        date = new t_day_week_year[2];
        date[0] = new t_day_week_year();
        date[1] = new t_day_week_year();
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            // The number is stored high byte first. Masking the low byte with 0xff stops sign
            // extension, so bytes 0x01, 0xF4 give 256 + 244 = 500.
            no = (short) (app().fstream[fileno].readByte() << 8);
            no += app().fstream[fileno].readByte() & 0xff;

            value = ByteSwapper.swap(app().fstream[fileno].readDouble());
            vat = ByteSwapper.swap(app().fstream[fileno].readDouble());
            inv_type = app().fstream[fileno].readByte();
            no_of_weeks = app().fstream[fileno].readByte();
            for (int x = 0; x < 2; x++) {
                if (date[x] == null)
                    date[x] = new t_day_week_year();
                date[x].day = app().fstream[fileno].readByte();
                date[x].week = app().fstream[fileno].readByte();
                date[x].year = app().fstream[fileno].readByte();
            }
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_invoice");
        }
    }

    public void writeBstream() {
        // read starts at the number, so this tag byte is not part of what read consumes.
        Weekf.bstream.writeByte((byte) (194));
        // writeInvNo writes the high byte first, matching the order read expects.
        Weekf.bstream.writeInvNo(no);
        Weekf.bstream.writeDouble(ByteSwapper.swap(value));
        Weekf.bstream.writeDouble(ByteSwapper.swap(vat));
        Weekf.bstream.writeByte(inv_type);
        Weekf.bstream.writeByte(no_of_weeks);
        for (int n = 0; n < 2; n++) {
            Weekf.bstream.writeByte(date[n].day);
            Weekf.bstream.writeByte(date[n].week);
            Weekf.bstream.writeByte(date[n].year);
        }
    }
}
