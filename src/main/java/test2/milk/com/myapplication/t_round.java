/*
 * Loads the round-wide header from the open week file into static fields that the whole app
 * shares, and reports a few settings held in bits of that header. The constructor resets every
 * static to a default. readdata must then be called with the stream at the header. It reads two
 * strings, a start-day byte, an id string, three VAT rates, a 26-byte charge table and the token
 * item number, skipping fixed gaps between them. Byte 24 of the charge table then sets the
 * data-file limit kept in GlobalData.
 */
package test2.milk.com.myapplication;

import com.crashlytics.android.Crashlytics;

public class t_round {

    public static String dairy[];
    public static String mrsid;
    public static byte start_day;
    public static byte lines_per_page, del_list_type;
    public static short numberof;
    public static short ends_at[];
    public static String name[];

    public static byte sys_type_byte;
    public static double vat_rate[];

    public static byte label_horz, label_vert, del_list_width;

    public static short invoicenum;
    public static byte del_charge[];

    public static byte del_space_mm;
    public static short Debt_Item, Token_item;

    private Weekfile Weekf;
    private int fileno;

    /**
     * The fields are static, so building a second instance wipes anything an earlier readdata
     * loaded.
     */
    public t_round(Weekfile Weekf, int fileno) {
        this.Weekf = Weekf;
        this.fileno = fileno;

        dairy = new String[2];
        mrsid = "";

        start_day = 0;
        lines_per_page = 0;
        del_list_type = 0;
        numberof = 0;

        ends_at = new short[30];

        name = new String[30];

        vat_rate = new double[3];

        label_horz = 0;
        label_vert = 0;
        del_list_width = 0;
        invoicenum = 0;

        del_charge = new byte[26];

        del_space_mm = 0;

        Debt_Item = 0;
        Token_item = 501;  //The regular token item


    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Reads strictly in file order, and each skipBytes count keeps the following fields aligned.
     * Any exception, including running off the end of the file, goes to front.BIG_ERROR and can
     * leave the fields partly filled.
     */
    public void readdata() {
        try {
            dairy[0] = Weekf.get_string((byte) 0);
            dairy[1] = Weekf.get_string((byte) 0);
            Crashlytics.setUserName(dairy[0]);

            start_day = app().fstream[Weekf.fileno].readByte();

            app().fstream[Weekf.fileno].skipBytes(64);

            mrsid = Weekf.get_string((byte) 0).trim();

            app().fstream[Weekf.fileno].skipBytes(609);

            for (int i = 0; i < 3; i++)
                vat_rate[i] = ByteSwapper.swap(app().fstream[Weekf.fileno].readDouble());

            app().fstream[Weekf.fileno].skipBytes(5);
            for (int i = 0; i < 26; i++) del_charge[i] = app().fstream[Weekf.fileno].readByte();

            app().fstream[Weekf.fileno].skipBytes(3);

            Token_item = ByteSwapper.swap(app().fstream[Weekf.fileno].readShort());
            app().fstream[Weekf.fileno].skipBytes(10);

            // The system type byte sits inside the charge table at index 24, so it is taken only
            // after that table is loaded.
            sys_type_byte = del_charge[24];

            // bits 1 and 3 of the system type limit the data files to 251
            if (Weekf.checkbit(sys_type_byte, 1) || 
				Weekf.checkbit(sys_type_byte, 3) )
                GlobalData.getInstance().max_valid = 251;
            else
                GlobalData.getInstance().max_valid = 36999;

        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_round");
        }
    }

    /**
     * Bit 0 of charge-table byte 7 turns on run totals.
     */
    public boolean DisplayRunTotals() {
        return Weekf.checkbit(del_charge[7], 0);
    }

    public boolean noPricesOnInvoices() {
        return Weekf.checkbit(del_charge[9], 0);
    }

    public boolean dontShowCash() {
        return Weekf.checkbit(del_charge[5], 6);
    }
}
