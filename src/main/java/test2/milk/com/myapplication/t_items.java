/*
 * Represents one item line in a customer's week: item number, seven daily quantities, a change
 * bitmask with one bit per day, and price data for cash items. read parses a record at the current
 * stream position and stores in index_to_data where the quantities begin. putQuant, ChangeItem,
 * setchanged, resetchanged and putReal later seek relative to that offset to patch the file in
 * place. Around that offset a record holds the type byte at -3, the item number at -2, fourteen
 * quantity bytes from 0 and the change byte at +14, giving sizeof's 18.
 */
package test2.milk.com.myapplication;

import java.io.IOException;
import java.text.DecimalFormat;

public class t_items implements Cloneable {
    short itemno;
    short[] quant;
    byte change;
    boolean cashItem;
    boolean gotSpecialPrice;
    short cash_day;
    double price, specialprice;
    long index_to_data;
    boolean valid_item;
    private Weekfile Weekf;
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    DecimalFormat threePlaces = new DecimalFormat("0.000");

    /**
     * An i of 0 gives the copy index_to_data 0, detaching it from any file position; otherwise
     * both copies point at the same record. The quantity array is copied, while the two
     * DecimalFormat objects are shared.
     */
    public t_items clone(int i) {
        t_items tp = new t_items(Weekf);

        tp.itemno = itemno;
        System.arraycopy(quant, 0, tp.quant, 0, 7);
        tp.change = change;
        tp.cashItem = cashItem;
        tp.gotSpecialPrice = gotSpecialPrice;
        tp.cash_day = cash_day;
        tp.price = price;
        tp.specialprice = specialprice;
        if (i == 0)//reset index
            tp.index_to_data = 0;
        else
            tp.index_to_data = index_to_data;
        tp.valid_item = valid_item;
        tp.twoPlaces = twoPlaces;
        tp.threePlaces = threePlaces;
        return tp;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public t_items(Weekfile WF) {
        Weekf = WF;
        itemno = 0;
        quant = new short[7];
        change = 0;
        cashItem = false;
        gotSpecialPrice = false;
        cash_day = 0;
        price = 0;
        specialprice = 0;
        index_to_data = 0;
        valid_item = false;
    }


    public static short sizeof() {
        return 18;
    }

    public void read(short no) {
        try {
            itemno = no;
            specialprice = 0;
            gotSpecialPrice = false;
            // Item 0 and the cycle item are marked invalid, but their fourteen quantity bytes are
            // still read to keep the stream aligned. index_to_data keeps its earlier value in this
            // branch.
            if (itemno == 0 || itemno == constants.cycle_item()) {
                valid_item = false;
                for (int n = 0; n < 7; n++)
                    quant[n] = app().fstream[Weekf.fileno].readShort();
            } else if (itemno <= 0 || itemno > Weekf.Stock_Max()) {
                valid_item = false;
                for (int n = 0; n < 7; n++)
                    quant[n] = app().fstream[Weekf.fileno].readShort();
            } else {
                valid_item = true;

                index_to_data = app().fstream[Weekf.fileno].getFilePointer();
                // A stock flag of 'C' marks a cash item. Its fourteen bytes hold a price double
                // followed by three shorts, the last being the cash day. quant[0] to quant[3] are
                // not touched.
                if (Weekf.stock[no - 1] != null && Weekf.stock[no - 1].flag == 'C') {

                    cashItem = true;
                    price = app().fstream[Weekf.fileno].readDouble();
                    quant[4] = app().fstream[Weekf.fileno].readShort();
                    quant[5] = app().fstream[Weekf.fileno].readShort();
                    quant[6] = app().fstream[Weekf.fileno].readShort();
                    cash_day = quant[6];
                } else {
                    for (int ne = 0; ne < 7; ne++)
                        quant[ne] = app().fstream[Weekf.fileno].readShort();
                    if (Weekf.stock[no - 1] != null)
                        price = Weekf.stock[no - 1].newprice;

                    cashItem = false;
                }
            }
            // The change byte follows the fourteen data bytes in every branch.
            change = app().fstream[Weekf.fileno].readByte();
        } catch (Exception e) {
            front.BIG_ERROR("EXCEPT reading t_item" + itemno);
        }
    }


    public boolean good_quant(int n) {
        // Values above maxvalid are status codes such as not this week or cancelled, not counts.
        return (quant[n] <= constants.maxvalid());
    }

    public short getQuant(int n) {
        return quant[n];
    }

    public void setQuant(short q, int n) {
        quant[n] = q;
    }

    public void setAllChanged() {
        // 255 sets every bit, marking all seven days plus the top bit as changed.
        change = (byte) 255;
    }

    public boolean isCash_Item() {
        return cashItem;
    }

    public boolean isValid_Item() {
        return valid_item;
    }

    public boolean putQuant(short newq, int n) {
        if (index_to_data < Weekf.Start_of_data) {
            front.BIG_ERROR("INDEX IN PUTQUANT");
            return false;
        }
        boolean to_ret = false;
        try {
            // An unchanged value writes nothing and returns false.
            if (this.quant[n] != newq) {
                this.quant[n] = newq;
                if (index_to_data != 0) {
                    // Day n's short sits at index_to_data + 2n, so day 3 is at +6.
                    app().fstream[Weekf.fileno].seek(index_to_data + (n * 2));
                    app().fstream[Weekf.fileno].writeShort(newq);
                }
                setchanged(n);
                Weekf.customer.changed = true;
                to_ret = true;
            }
        } catch (IOException e) {
            front.BIG_ERROR("Error wrinting quant");
        }
        return to_ret;
    }

    public void ChangeItem(short item) {
        try {
            // The item number occupies the two bytes just before the quantities.
            app().fstream[Weekf.fileno].seek(index_to_data - 2);
            app().fstream[Weekf.fileno].writeShort(item);

            setAllChanged();
            // The change byte sits after the seven shorts, at +14.
            app().fstream[Weekf.fileno].seek(index_to_data + 14);
            change = (byte) 255;
            itemno = item;
            app().fstream[Weekf.fileno].writeByte(change);

            if (item >= 0)
                price = Weekf.stock[itemno - 1].newprice;
            Weekf.customer.changed = true;

        } catch (Exception e) {
            front.BIG_ERROR("EXCEPT in ChangeItem");
        }
    }

    public void AddItem_toCust(int type, int which_week) {
        if (which_week < Weekf.Start_of_data) {
            front.BIG_ERROR("OFFSET IN ADDITEM TO CUST");
            return;
        }
        try {


            // which_week is the file offset where the item number goes. The type byte is written
            // one byte before it as type + 35, so type 1 stores 36.
            long pointer = which_week;
            index_to_data = pointer;
            // This is checked before writing, while the offset may still equal the file length.
            boolean in_last_week_data = index_to_data == app().fstream[Weekf.fileno].length();
            app().fstream[Weekf.fileno].seek(pointer - 1);
            app().fstream[Weekf.fileno].writeByte(type + 35);

            app().fstream[Weekf.fileno].writeShort(itemno);

            // Quantities start right after the two item-number bytes, at which_week + 2.
            index_to_data = app().fstream[Weekf.fileno].getFilePointer();

            for (int n = 0; n < 7; n++)
                app().fstream[Weekf.fileno].writeShort(quant[n]);

            change = (byte) 255;
            app().fstream[Weekf.fileno].writeByte(change);
            // appending at end of file: write one extra byte
            if (in_last_week_data)
                app().fstream[Weekf.fileno].writeByte(change);
            // The cycle item is not looked up in stock, so it keeps its current price.
            if (itemno != constants.cycle_item())
                price = Weekf.stock[itemno - 1].newprice;

        } catch (Exception e) {
            front.BIG_ERROR("EXCEPT in AddItem_toCust");
        }
    }

    /**
     * Gives the text for day n: a count such as 3 shows as "3", zero as "-", and known codes as
     * short labels. A cash item shows its price only on cash_day, with three decimals and a "k"
     * when gotSpecialPrice is set. A value above maxvalid that matches none of the four codes
     * leaves null.
     */
    public String display(int n) {
        String ret = null;
        if (cashItem) {
            if (n == cash_day) {
                if (gotSpecialPrice)
                    ret = threePlaces.format(price).trim() + "k";

                else
                    ret = twoPlaces.format(price).trim();
            } else
                ret = "-";
        } else if (itemno == constants.cycle_item() && n == 0)
            ret = "Cycl";
        else if (itemno == constants.cycle_item() && n == 2)
            ret = "ToGo";
        else if (quant[n] == 0)
            ret = "-";
        else if (quant[n] <= constants.maxvalid())
            ret = String.valueOf(quant[n]);
        else if (quant[n] == constants.not_this_week())
            ret = "ntw";
        else if (quant[n] == constants.this_week())
            ret = "thw";
        else if (quant[n] == constants.uncertain())
            ret = "??";
        else if (quant[n] == constants.cancelled())
            ret = "Can";
        return ret;
    }


    public String delivery_line(int x, t_stock[] stock) {
        String to_ret = "Bad Item !!";
        // Accepts item numbers 1 to 500 that have a stock entry. The line is display text then the
        // item name, separated by tabs.
        if (itemno > 0 && itemno <= 500 && stock[itemno - 1] != null)
            to_ret = "\t" + display(x) + "\t\t" + stock[itemno - 1].itm;
        return to_ret;
    }

    public double getActualPrice() {
        if (gotSpecialPrice)
            return specialprice;
        else
            return price;
    }

    /**
     * Only days passing good_quant count, so status codes add nothing to the total.
     */
    public int get_number_Delivered() {
        int ret = 0;
        for (int n = 0; n < 7; n++) {
            if (good_quant(n))
                ret += this.quant[n];
        }
        return ret;
    }

    public void setchanged(int day_of_week) {
        // With change 1 and day 2, the mask becomes 5. The new byte is written at +14 and the
        // customer is marked changed.
        change = (byte) ((change | (1 << day_of_week)) & 0xff);
        Weekf.write_byte(index_to_data + 14, change);
        Weekf.customer.changed = true;
    }

    public void setchangedNoWrite(int day_of_week) {
        // Updates memory only; the file keeps the old byte until something writes it.
        change = (byte) ((change | (1 << day_of_week)) & 0xff);
    }

    public void resetchanged(int day_of_week) {
        // Clears the day's bit, set or not.
        change = (byte) ((change & ~(1 << day_of_week)) & 0xff);
        Weekf.write_byte(index_to_data + 14, change);
        Weekf.customer.changed = true;
    }

    public boolean changed(int day_of_week) {
        if ((change & (1 << day_of_week)) > 0)
            return true;
        else return false;
    }

    public void putReal(double pos) {
        try {

            // Writes eight bytes over the start of the quantities, which for a cash item is the
            // price slot. The price field itself is not updated.
            app().fstream[Weekf.fileno].seek(index_to_data);
            app().fstream[Weekf.fileno].writeDouble(pos);
            Weekf.customer.changed = true;

        } catch (IOException e) {
            front.BIG_ERROR("Fail to Write Double");
        }
    }

    public void Delete_Item(long index_to_date) {

        // The region starts three bytes before index_to_date so that the type byte and item number
        // are included. The size passed is minus sizeof, that is -18.
        Weekf.make_gap((int) (index_to_date - 3), -sizeof());//'D' 2 byte itemno and change
    }

    /**
     * Cash and plain items both produce 18 bytes: tag, item number, fourteen data bytes and the
     * change byte, matching the file layout.
     */
    public void writeBstream(int type) {

        Weekf.bstream.writeByte((byte) (type + 35));

        Weekf.bstream.writeShort(itemno);

        if (isCash_Item() == true) {
            Weekf.bstream.writeDouble(price);
            Weekf.bstream.writeShort(quant[4]);
            Weekf.bstream.writeShort(quant[5]);
            Weekf.bstream.writeShort(quant[6]);
        } else {
            for (int n = 0; n < 7; n++)
                Weekf.bstream.writeShort(quant[n]);
        }
        Weekf.bstream.writeByte(change);

        Weekf.customer.changed = true;
    }

    /**
     * Compares only the seven quantities; the item number and price are ignored. It overloads
     * rather than overrides Object.equals, so collections do not use it.
     */
    public boolean equals(t_items tp2) {
        for (int q = 0; q < 7; q++) {
            if (this.quant[q] != tp2.quant[q])
                return false;
        }
        return true;
    }
}
