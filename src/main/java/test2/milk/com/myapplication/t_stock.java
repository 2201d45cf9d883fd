package test2.milk.com.myapplication;

/**
 * One stock item (tag 100): description, mnemonic, flag ('C' for a cash item), VAT code and
 * price. Stock record n holds item n; records 501 and 502 carry the VAT text and the round's
 * phone number in itm.
 */
public class t_stock {
    public String itm = "";
    public String mnem = "";
    public char flag = ' ';
    public char vat = '0';
    public boolean cashitem;
    public double newprice;
    private Weekfile Weekf;

    public t_stock(Weekfile Weekf) {
        this.Weekf = Weekf;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Payload after the tag: itm and mnem as length-prefixed strings, the flag byte, the VAT byte
     * and the price (8 bytes, swapped as the other prices are).
     */
    public void read() {
        try {
            itm = Weekf.get_string((byte) 0);
            mnem = Weekf.get_string((byte) 0).trim();
            flag = (char) app().fstream[Weekf.fileno].readByte();
            vat = (char) app().fstream[Weekf.fileno].readByte();
            newprice = ByteSwapper.swap(app().fstream[Weekf.fileno].readDouble());
            cashitem = flag == 'C';
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_stock");
        }
    }
}
