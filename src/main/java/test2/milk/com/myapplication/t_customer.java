package test2.milk.com.myapplication;

import java.text.DecimalFormat;

public class t_customer {
    public t_unpaid[] c_unpaid;
    /**
     * Five week slots, all null until something creates them. make_alt_Order_data copies from slot
     * 0. Slot 1 is the working week that roll_forward rebuilds and that to_item, gets_Item,
     * payment_line and the cancel passes read.
     */
    public t_week_data[] week = new t_week_data[5];
    /**
     * Two names. getname1 and getname2 index this array with c_flags.Print - 1 and c_flags.alt -
     * 1. pack_data writes name[0] under marker 1 and name[1] under marker 2.
     */
    public String[] name = {"", ""};
    /**
     * Number of used entries at the front of c_special. get_special_price and
     * writeBstream_special_prices look at only this many.
     */
    public int no_special;
    public int no_unpaid;
    /**
     * writeBstream_discount writes discount and earlypayment together, and only when discount is
     * non-zero, so an earlypayment with a zero discount is not packed.
     */
    public double discount;
    public double earlypayment;
    /**
     * Day number from Calendar_utils. paid_today compares it with today's day number, and
     * pack_data leaves it out while it is 0.
     */
    public short c_paydate;
    /**
     * Direct-write offsets point at the value; its marker byte sits at offset - 1. The value 0
     * means no slot exists yet, and set_LastPaid then reserves one with make_gap.
     */
    public long c_paydate_offset;
    public double c_paid;
    public long c_paid_offset;
    public long c_tele_offset;
    public long c_tele2_offset;
    public long c_name0_offset;
    public long c_name1_offset;
    public long c_details_offset;
    public short c_lastweeksposition;
    /**
     * Always packed, under marker 0x60, even when 0.
     */
    public short c_ucn;

    /**
     * Resets every field to an empty or zero state. Builds the flag, invoice, token, debt, money
     * and four cancel-data objects, each bound to wf and file number n. It also replaces
     * wf.bstream with a new t_file_data, so creating a customer drops whatever that Weekfile's
     * shared buffer held.
     */
    public t_customer(Weekfile wf, int n) {
        this.c_tele = "";
        this.c_tele2 = "";
        this.read_c_tele = false;
        this.inUTFN = false;
        this.c_details = "";
        this.c_sageref = "";
        this.c_fulladdress = "";
        this.email_address = "";
        this.dd_text = "";
        this.email_address_offset = 0;
        this.c_password = "";
        this.c_cheque = 0;
        this.c_cheque_index_to_data = 0;
        this.cancel_no = 0;
        // Eighty empty slots; get_special_price reads only the first no_special of them.
        this.c_special = new t_special[80];

        this.fileno = n;
        this.Weekf = wf;
        this.c_flags = new tc_flags(wf, this.fileno);
        this.d_flags = new td_flags(wf, this.fileno);
        this.e_flags = new te_flags(wf, this.fileno);
        this.f_flags = new tf_flags(wf, this.fileno);
        this.g_flags = new tg_flags(wf, this.fileno);
        this.v_flags = new tv_flags(wf, this.fileno);
        this.c_invoice = new t_invoice(wf, this.fileno);
        this.c_tokens = new t_tokens(wf, this.fileno);
        this.c_debt = new t_debt(wf, this.fileno);
        this.cancel_no = 0;
        // Four slots are created, but the cancel logic and pack_data use only indices 1 to 3.
        this.c_cancel_Data = new t_cancel_Data[4];
        this.c_cancel_Data[0] = new t_cancel_Data(wf, this.fileno);
        this.c_cancel_Data[1] = new t_cancel_Data(wf, this.fileno);
        this.c_cancel_Data[2] = new t_cancel_Data(wf, this.fileno);
        this.c_cancel_Data[3] = new t_cancel_Data(wf, this.fileno);

        this.no_special = 0;
        this.no_unpaid = 0;

        for (int i = 0; i < 5; i++) {
            if (this.week[i] != null) {
                this.week[i].setN_items(0);
            }
        }

        this.discount = 0;
        this.earlypayment = 0;
        this.c_paydate = 0;
        this.c_paydate_offset = 0;
        this.c_paid = 0;
        this.c_paid_offset = 0;
        this.name[0] = "";
        this.name[1] = "";
        this.c_tele_offset = 0;
        this.c_tele2_offset = 0;
        this.c_name0_offset = 0;
        this.c_name1_offset = 0;
        this.c_details_offset = 0;
        this.c_lastweeksposition = 0;
        this.c_ucn = 0;
        this.c_details = "";
        this.c_sageref = "";
        this.c_fulladdress = "";
        this.email_address = "";
        this.dd_text = "";
        this.email_address_offset = 0;

        // The collection flag starts as a space; setPaymentInfo later sets it through setCollect.
        this.c_flags.collection = ' ';

        this.c_money = new t_money(wf);


        // One entry per day, indexed 0 to 6. pack_data tags each positive entry with marker 0x83 +
        // day and a type byte from 0 to 3 in this order: c_daypay, c_daychk, c_daybnk, c_daycrd.
        this.c_daypay = new double[7];
        this.c_daychk = new double[7];
        this.c_daybnk = new double[7];
        this.c_daycrd = new double[7];
        this.c_daypay_offset = new long[7];
        this.c_daychk_offset = new long[7];
        this.c_daybnk_offset = new long[7];
        this.c_daycrd_offset = new long[7];

        this.c_cheque_index_to_data = 0;
        // Replaces the four-entry initial array with three, one count per order-on-return list,
        // matching the first dimension of c_order_on_return.
        this.n_order_on_return = new int[3];
        this.oor_offsettodata = new int[3];
        // Latitude and longitude as integers scaled by 10E5 in insert_location.
        this.c_location = new int[2];
        this.c_location_change = 0;
        this.c_location_offset = 0;
        this.c_lastinvoice = 0;
        this.changed = false;
        wf.bstream = new t_file_data();
    }

    /**
     * Shortcut to the GlobalData singleton, which owns the file streams, the Weekfile array,
     * cancel_days, the order list and the file week and year.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void fromUcn(int n) {
    }

    /**
     * Sets today as the pay date and copies c_money.paid, then writes both into the open file.
     * Each field is a marker byte at offset - 1 followed by the byte-swapped value. A missing slot
     * is reserved with make_gap(0, 3) for marker plus short, or make_gap(0, 9) for marker plus
     * double. If an I/O exception occurs, BIG_ERROR reports it and changed is not set, even though
     * the in-memory fields are already updated.
     */
    public synchronized void set_LastPaid() {
        this.c_paydate = Calendar_utils.Get_Todays_day_number();
        this.c_paid = this.c_money.paid;
        this.d_flags.setPayday();
        try {
            if (this.c_paydate_offset == 0) {
                this.c_paydate_offset = this.Weekf.make_gap(0, 3);
            }
            // Seeks to the marker byte; the short follows straight after it, so no second seek is
            // needed.
            app().fstream[this.Weekf.fileno].seek(this.c_paydate_offset - 1);
            app().fstream[this.Weekf.fileno].writeByte(97);
            app().fstream[this.Weekf.fileno].writeShort(ByteSwapper.swap(this.c_paydate));
            if (this.c_paid_offset == 0) {
                this.c_paid_offset = this.Weekf.make_gap(0, 9);
            }
            app().fstream[this.Weekf.fileno].seek(this.c_paid_offset - 1);
            app().fstream[this.Weekf.fileno].writeByte(95);
            // Repositions to the value itself, one byte past the marker just written.
            app().fstream[this.Weekf.fileno].seek(this.c_paid_offset);
            app().fstream[this.Weekf.fileno].writeDouble(ByteSwapper.swap(this.c_paid));
            this.changed = true;
        } catch (Exception localException) {
            front.BIG_ERROR("EXCEPT writing Paydate");
        }//end try - catch
    }//end Set_LastPaid

    public boolean paid_today() {
        return this.c_paydate == Calendar_utils.Get_Todays_day_number();
    }

    /**
     * Joins the two display names with " - ", dropping any name that starts with '*'. For example,
     * "Smith" and "*x" give "Smith", "*a" and "Jones" give "Jones", and two starred names give "".
     * An empty first name counts as absent, so "" and "Jones" give "Jones".
     */
    public String getnicename() {
        String r = "";
        if (!getname1().startsWith("*")) {
            r = getname1();
        }
        if (r.length() > 0) {
            if (!getname2().startsWith("*")) {
                r += " - " + getname2();
            }
        } else {
            if (!getname2().startsWith("*")) {
                r = getname2();
            }
        }

        return r;
    }

    public boolean gotgoodTele1() {
        // A contact string is usable when it is non-null, non-empty after trimming, and does not
        // start with '*'. matches("") is true only for an empty string. gotgoodTele2 and
        // gotgoodEmail apply the same test to c_tele2 and email_address.
        return this.c_tele != null && !this.c_tele.trim().startsWith("*") && !this.c_tele.trim().matches("");
    }

    public boolean gotgoodTele2() {
        return this.c_tele2 != null && !this.c_tele2.trim().startsWith("*") && !this.c_tele2.trim().matches("");
    }

    public boolean gotgoodEmail() {
        return this.email_address != null && !this.email_address.trim().startsWith("*") && !this.email_address.trim().matches("");
    }

    public String getname1() {
        // c_flags.Print must be 1 or 2, otherwise the array access throws. getname2 has the same
        // rule for c_flags.alt.
        return this.name[this.c_flags.Print - 1];
    }

    public String getname2() {
        return this.name[this.c_flags.alt - 1];
    }

    public String getdetails() {
        return this.c_details;
    }

    public int getno_unpaid() {
        return this.no_unpaid;
    }

    public Boolean isMulti_Day_Payer() {
        // Tests bit 2 of d_flags.oddbits through Weekfile.checkbit. showCashonDelNotes uses bit 7
        // of the same byte, and runstart uses bit 0 of c_flags.oddbits.
        return this.Weekf.checkbit(this.d_flags.oddbits, 2);
    }

    public Boolean showCashonDelNotes() {
        return this.Weekf.checkbit(this.d_flags.oddbits, 7);
    }

    public Boolean runstart() {
        return this.Weekf.checkbit(this.c_flags.oddbits, 0);
    }

    /**
     * n is 1-based: cancel slot n maps to bit n - 1 of e_flags change byte 0. wasCancelChanged
     * uses the same mapping.
     */
    public void setCancelChanged(int n) {
        n--;
        this.e_flags.setChangebits(0, n);
    }

    public boolean wasCancelChanged(int n) {
        n--;
        return this.Weekf.checkbit(this.e_flags.Changebits[0], n);
    }

    public void setPaymentChanged() {
        // Change byte 1 of e_flags holds bit 0 for payment, bit 1 for cheque and bit 2 for payment
        // reset. The matching was methods return false when e_flags is null.
        this.e_flags.setChangebits(1, 0);
    }

    /**
     * Lists the usable contact channels as letters in the fixed order P, M, E, with a '/' in front
     * when there is at least one. A usable phone and email give "/PE"; none gives "".
     */
    public String getServices() {
        String s = "";
        if (this.gotgoodTele1()) {
            s += 'P';
        }
        if (this.gotgoodTele2()) {
            s += 'M';
        }
        if (this.gotgoodEmail()) {
            s += 'E';
        }
        if ((s.length()) > 0) {
            s = "/" + s;
        }

        return s;

    }//end getServices

    public boolean wasPaymentChanged() {
        if (this.e_flags == null) {
            return false;
        }
        return this.e_flags.checkChangebits(1, 0);
    }

    public void setChequeChanged() {
        this.e_flags.setChangebits(1, 1);
    }

    public boolean wasChequeChanged() {
        if (this.e_flags == null) {
            return false;
        }
        return this.e_flags.checkChangebits(1, 1);
    }

    public void setPaymentReset() {
        this.e_flags.setChangebits(1, 2);
    }

    public boolean wasPaymentReset() {
        if (this.e_flags == null) {
            return false;
        }
        return this.e_flags.checkChangebits(1, 2);
    }

    public void setPaymentInfo(char aflag) {
        // set_LastPaid writes the date and amount to the file first. Then the payment change bit
        // is marked and the collection flag is set to aflag.
        this.set_LastPaid();
        this.setPaymentChanged();
        this.d_flags.setPayday();
        this.c_flags.setCollect(aflag);
    }

    public void setPrintChanged() {
        // Configbits[3] of g_flags records which detail changed. Bit 0 is print, 1 tele, 2 mobile,
        // 3 email, 4 details, 5 name, 6 address and 7 collect flag. The was methods read the same
        // bits and return false when g_flags is null.
        this.g_flags.setConfigbits(3, 0, true);
    }

    public boolean wasPrintChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 0);
    }

    public void setTeleChanged() {
        this.g_flags.setConfigbits(3, 1, true);
    }

    public boolean wasTeleChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 1);
    }

    public void setMobileChanged() {
        this.g_flags.setConfigbits(3, 2, true);
    }

    public boolean wasMobileChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 2);
    }

    public void setEmailChanged() {
        this.g_flags.setConfigbits(3, 3, true);
    }

    public boolean wasEmailChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 3);
    }

    public void setSMSInvoiceChanged() {
        // Configbits[0] bits 0, 1 and 2 mark changes to SMS invoice, PayPal payment and email
        // invoice. Configbits[1] holds the SMS and PayPal settings themselves.
        this.g_flags.setConfigbits(0, 0, true);
    }

    public boolean wasSMSInvoicesChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[0], 0);
    }

    public void setPaybyPaypalChanged() {
        this.g_flags.setConfigbits(0, 1, true);
    }

    public boolean wasPaybyPaypalChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[0], 1);
    }

    public void setEmailInvoiceChanged() {
        this.g_flags.setConfigbits(0, 2, true);
    }

    public boolean wasEmailInvoicesChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[0], 2);
    }

    public void setDetailsChanged() {
        this.g_flags.setConfigbits(3, 4, true);
    }

    public boolean wasDetailsChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 4);
    }

    public void setNameChanged() {
        this.g_flags.setConfigbits(3, 5, true);
    }

    public boolean wasNameChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 5);
    }

    public void setAddressChanged() {
        this.g_flags.setConfigbits(3, 6, true);
    }

    public boolean wasAddressChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 6);
    }

    public void setCollectFlagChanged() {
        this.g_flags.setConfigbits(3, 7, true);
    }

    public boolean wasCollectFlagChanged() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[3], 7);
    }

    public void setSMSInvoice(boolean aval) {
        // The setting and its change mark are written together, so every SMS change is flagged.
        // setPaybyPaypal does the same with bit 1.
        this.g_flags.setConfigbits(1, 0, aval);
        this.setSMSInvoiceChanged();
    }

    public boolean hasSMSInvoice() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[1], 0);
    }

    public void setPaybyPaypal(boolean aval) {
        this.g_flags.setConfigbits(1, 1, aval);
        this.setPaybyPaypalChanged();
    }

    public boolean hasPaybyPaypal() {
        if (this.g_flags == null) {
            return false;
        }
        return this.Weekf.checkbit(this.g_flags.Configbits[1], 1);
    }

    public void setEmailInvoices(boolean aval) {
        // Stored in bit 4 of c_flags.oddbits, not in g_flags, and no change bit is set here;
        // setEmailInvoiceChanged is a separate call.
        this.c_flags.setoddbits(4, aval);
    }

    public boolean hasEmailInvoices() {
        return this.Weekf.checkbit(this.c_flags.oddbits, 4);
    }

    /**
     * Builds the tab-separated balance text for a customer from c_money.bfwd, c_money.paid and the
     * token total. With aprev it describes only the brought-forward balance. Otherwise it adds
     * this week's total from week[1], using 0 when week[1] is null.
     */
    public String payment_line(boolean aprev) {
        String r = "";
        double tw;
        double gt;

        // Here tw = bfwd - (paid - tokens). With bfwd 10, paid 4 and tokens 1, tw is 7, giving
        // "\tPaid - Owes 7.00". With bfwd 5, paid 8 and tokens 0, tw is -3, giving "Incredit". The
        // "Paid Arrears" test runs before the credit test, so paid equal to bfwd wins.
        if (aprev) {
            gt = this.c_money.bfwd;
            tw = this.c_money.bfwd;
            tw -= (this.c_money.paid - this.c_tokens.get_total());
            if ((this.c_money.paid + this.c_tokens.get_total()) > 0) {
                if (this.c_money.bfwd == this.c_money.paid) {
                    r = "Paid Arrears";
                    return r;
                }
            }
            if (tw < 0) {
                r = "Incredit";
                return r;
            }
            if (this.c_money.paid > 0) {
                r = "\tPaid - Owes " + this.twoPlaces.format(tw);
                return r;
            } else {
                r = "\t\t" + this.twoPlaces.format(this.c_money.bfwd);
            }
            return r;
        } else {
            if (this.week[1] != null) {
                tw = this.week[1].getThisWeeksTotal();
            } else {
                tw = 0;
            }
            // gt = bfwd + week total - paid + tokens. With bfwd 10, week 6, paid 0 and tokens 0,
            // gt is 16. Since nothing is paid, the result is "\t10.00\t\t\t6.00\t\t\t16.00".
            gt = this.c_money.bfwd + tw - this.c_money.paid + this.c_tokens.get_total();
            // The order matters. A negative gt is "In Credit" before the 0.01 tolerance is
            // checked, and the tolerance turns a leftover such as 0.004 into "Paid in Full".
            if (gt < 0) {
                r = "In Credit";
                return r;
            }
            if (gt <= 0.01) {
                r = "Paid in Full";
                return r;
            }
            if (this.c_money.paid > 0) {
                if (this.c_money.bfwd == this.c_money.paid) {
                    r = "Paid Arrears";
                    return r;
                }
            }

            if (this.c_money.paid > 0) {
                r = "\tPaid - Owes " + this.twoPlaces.format(gt);
                return r;
            } else {
                r = "\t" + this.twoPlaces.format(this.c_money.bfwd) + "\t\t\t" + this.twoPlaces.format(tw) + "\t\t\t" + this.twoPlaces.format(tw + this.c_money.bfwd);
            }

        }
        return r;
    }//end payment_line

    /**
     * Remembers p as the cheque's data offset, then writes a marker byte at p - 1 followed by
     * c_cheque. An offset below the Weekfile's Start_of_data is reported through BIG_ERROR and
     * nothing is written.
     */
    public void AddCheque_toCust(int p) {
        if (p < this.Weekf.Start_of_data) {
            front.BIG_ERROR("Add CHQ Offset");
        } else {
            try {
                this.c_cheque_index_to_data = p;
                app().fstream[this.Weekf.fileno].seek(p - 1);
                app().fstream[this.Weekf.fileno].writeByte(5);
                app().fstream[this.Weekf.fileno].writeDouble(this.c_cheque);
                this.changed = true;
            } catch (Exception localException) {
                front.BIG_ERROR("Add CHQ EXCEPT");
            }//end try catch

        }
    }

    /**
     * Returns the index of the first item in week[1] whose itemno equals ii, or -1 if there is
     * none. Only week[1] is searched, whatever i is.
     */
    public int to_item(int i, int ii) {
        int r = -1;

        for (int wi = 0; wi < this.week[1].getN_items(); wi++) {
            if (this.week[1].items[wi].itemno == ii) {
                r = wi;
                break;
            }
        }
        return r;
    }//end to_item

    /**
     * Copies day n of week w into week[1]. Each item of week w either overwrites quant[n] on the
     * matching week[1] item or is appended as a new item carrying only that day's quantity.
     * Nothing happens when week w is null.
     */
    public void apply_altorder(int w, int n) {
        int iw = 0;
        int ii;

        if (this.week[w] != null) {
            for (iw = 0; iw < this.week[w].getN_items(); iw++) {
                ii = this.to_item(w, this.week[w].items[iw].itemno);
                if (ii >= 0) {
                    this.week[1].items[ii].quant[n] = this.week[w].items[iw].quant[n];
                } else {
                    // The count grows first, so getN_items() - 1 is the new slot. An object left
                    // in that slot from earlier use is reused, not replaced.
                    this.incN_items(1);
                    if (this.week[1].items[this.week[1].getN_items() - 1] == null) {
                        this.week[1].items[this.week[1].getN_items() - 1] = new t_items(this.Weekf);
                    }
                    this.week[1].items[this.week[1].getN_items() - 1].itemno = this.week[w].items[iw].itemno;
                    this.week[1].items[this.week[1].getN_items() - 1].quant[n] = this.week[w].items[iw].quant[n];
                }
            }
        }
    }//end apply_altorder

    /**
     * Rebuilds week[1] for the week n ahead. If cancel slot i (1 to 3) has altwkno equal to n,
     * week[i + 1] is the source; otherwise aw becomes -1 and week[0] is the source. For example, n
     * = 2 with slot 2 matching copies week[3]. The source week must exist.
     */
    public void roll_forward(int n) {
        int aw = 0;
        boolean fo = false;

        aw = 0;
        for (int i = 1; i <= 3; i++) {
            if (this.c_cancel_Data[i] != null) {
                if (this.c_cancel_Data[i].altwkno == n) {
                    fo = true;
                    aw = i;
                    break;
                }
            }
        }
        if (!fo) {
            aw = -1;
        }
        if (this.week[1] == null) {
            this.week[1] = new t_week_data(app().Weekf[0]);
        }
        this.week[1].setN_items(this.week[aw + 1].getN_items());
        for (int i = 0; i < this.week[1].getN_items(); i++) {
            // Each item is cloned into week[1], and the source item's change marker is cleared.
            this.week[1].items[i] = this.week[aw + 1].items[i].clone(0);
            this.week[aw + 1].items[i].change = 0;
        }
        // Each flip swaps the this_week and not_this_week markers. An even n therefore leaves them
        // as they were and an odd n swaps them, while the cycle item's countdown drops once per
        // flip.
        for (int i = 1; i <= n; i++) {
            this.flip_fortnightlies(1);
        }
        this.apply_fortnightly_orders();
        this.apply_simple_cancel(n);
    }//end roll_forward

    /**
     * Same flow as apply_order_on_return, but the day is cleared with cancel_day2, and items
     * already in week[1] receive the quantity at quant[n + 1]. n must be 0 to 5 and list i must be
     * non-empty, or nothing changes.
     */
    public void apply_order_on_return2(int i, int n) {
        if (n >= 0 && n < 6) {
            if (this.n_order_on_return[i] != 0) {
                this.week[1].cancel_day2(1, n);
                for (int ii = 0; ii < this.n_order_on_return[i]; ii++) {
                    boolean found = false;
                    for (int w1 = 0; w1 < this.week[1].getN_items(); w1++) {
                        if (this.week[1].items[w1].itemno == this.c_order_on_return[i][ii].item) {
                            this.week[1].items[w1].quant[n + 1] = this.c_order_on_return[i][ii].qty;
                            found = true;
                        }
                    }
                    if (!found) {
                        if (this.c_order_on_return[i][ii].qty != 0) {
                            this.incN_items(1);
                            if (this.week[1].items[this.week[1].getN_items() - 1] == null) {
                                this.week[1].items[this.week[1].getN_items() - 1] = new t_items(this.Weekf);
                            }
                            this.week[1].items[this.week[1].getN_items() - 1].itemno = this.c_order_on_return[i][ii].item;
                            this.week[1].items[this.week[1].getN_items() - 1].quant[n] = this.c_order_on_return[i][ii].qty;
                            this.week[1].items[this.week[1].getN_items() - 1].valid_item = true;
                        }
                    }//end if
                }//end for
            }//end if
        }//end if
    }//end apply_order_on-return2

    /**
     * Fills app().cancel_days[slot - 1] with start and end days for cancel slots 1 to 3. The days
     * are relative to day 1 of the file's week (app().filewk, year app().fileyr + 2000). Returns
     * true when the end of one set slot falls inside another set slot's range.
     */
    public boolean get_rel_cancel_day_numbers() {
        long fd = 0;
        int fc = 0;
        boolean ret = false;

        // Only column 1, the end day of each of the three rows, is cleared here.
        for (int w = 0; w < 3; w++) {
            for (int x = 1; x < 2; x++) {
                app().cancel_days[w][x] = 0;
            }
        }

        // Stored years are offsets from 2000, so fd is the absolute day number of the file week's
        // first day.
        fd = Calendar_utils.day_number_by_week(1, app().filewk, app().fileyr + 2000);

        for (int w = 1; w < 4; w++) {
            if (this.c_cancel_Data[w] != null) {
                if (this.c_cancel_Data[w].altwkno != 0) {
                    // An alternate-week slot covers the whole week altwkno weeks ahead. altwkno 2
                    // gives days 15 to 21.
                    app().cancel_days[w - 1][0] = 1 + this.c_cancel_Data[w].altwkno * 7;
                    app().cancel_days[w - 1][1] = 7 + this.c_cancel_Data[w].altwkno * 7;
                } else if (this.c_cancel_Data[w].cancel_set) {
                    for (int x = 0; x < 2; x++) {
                        // Relative day = absolute - fd + 1, so the file week runs from 1 to 7. Day
                        // 3 of the following week becomes 10.
                        fc = (int) Calendar_utils.day_number_by_week(this.c_cancel_Data[w].date[x].day, this.c_cancel_Data[w].date[x].week, this.c_cancel_Data[w].date[x].year + 2000);
                        app().cancel_days[w - 1][x] = (int)(fc - fd + 1);
                    }
                    // With an order-on-return list, the end is pushed one day later for the
                    // overlap test. The loop after the test takes that day back off.
                    if (this.n_order_on_return[w - 1] != 0) {
                        app().cancel_days[w - 1][1]++;
                    }
                    if (this.c_cancel_Data[w].utfn == 1) {
                        // utfn 1 turns the end into 150000, so the cancellation has no practical
                        // end.
                        app().cancel_days[w - 1][1] = 150000;
                    }
                }//end if else
            }//end if
        }//end for
        ret = false;
        for (int w = 1; w < 4; w++) {
            if (this.c_cancel_Data[w] != null) {
                if (this.c_cancel_Data[w].cancel_set) {
                    for (int ww = 1; ww < 4; ww++) {
                        if (ww != w) {
                            if (this.c_cancel_Data[ww] != null) {
                                if (this.c_cancel_Data[ww].cancel_set) {
                                    // ret becomes true when another set slot's end day falls
                                    // within this slot's days.
                                    if (app().cancel_days[w - 1][0] <= app().cancel_days[ww - 1][1]) {
                                        if (app().cancel_days[ww - 1][1] <= app().cancel_days[w - 1][1]) {
                                            ret = true;
                                        }
                                    }
                                }
                            }
                        }
                    }//end for
                }//end if
            }//end if
        }//end for

        // Undoes the one-day extension added before the overlap test, so callers see the real end
        // day.
        for (int w = 1; w < 4; w++) {
            if (this.c_cancel_Data[w] != null) {
                if (this.c_cancel_Data[w].cancel_set) {
                    if (this.n_order_on_return[w - 1] != 0) {
                        app().cancel_days[w - 1][1]--;
                    }
                }
            }
        }
        return ret;
    }//end get rel_cancel_day_numbers

    /**
     * Applies each set, non-alternate cancel slot to week[1] for the week n ahead. It shifts the
     * slot's relative days back by n weeks, clips them to 1 to 7, and cancels those days as
     * 0-based indices. With n = 1, days 10 to 12 become 3 to 5 and indices 2 to 4 are cancelled.
     * Days 3 to 5 become -4 to -2, so nothing is cancelled.
     */
    public void apply_simple_cancel(int n) {
        int st = 1, end = 7;

        this.get_rel_cancel_day_numbers();
        for (int w = 1; w < 4; w++) {
            if (this.c_cancel_Data[w] != null) {
                if (this.c_cancel_Data[w].cancel_set) {
                    if (this.c_cancel_Data[w].altwkno == 0) {
                        st = app().cancel_days[w - 1][0] - n * 7;
                        end = app().cancel_days[w - 1][1] - n * 7;
                        if (st < 1) {
                            st = 1;
                        }
                        if (7 < end) {
                            end = 7;
                        }
                        if (st <= end) {
                            for (int nn = st; nn <= end; nn++) {
                                this.week[1].cancel_day(1, nn - 1);
                            }
                        }
                        if (this.c_cancel_Data[w].oor > 0) {
                            // The clipped 1-based end is passed as a 0-based index, which is the
                            // day after the last cancelled one. End 5 puts the order-on-return on
                            // index 5. An end of 7 or below 0 falls outside
                            // apply_order_on_return's 0 to 5 range and is ignored.
                            this.apply_order_on_return(w - 1, end);
                        }
                    }//end if
                }//end if
            }//end if
        }//end for
    }//end apply_simple_cancel

    /**
     * Puts list i's order-on-return quantities on day index n of week[1]. The day is cleared
     * first. Then each list entry sets quant[n] on every matching item, or is appended as a new
     * valid item when nothing matches and its quantity is non-zero.
     */
    public void apply_order_on_return(int i, int n) {
        if (n >= 0 && n < 6) {
            if (this.n_order_on_return[i] != 0) {
                this.week[1].cancel_day(1, n);
                for (int ii = 0; ii < this.n_order_on_return[i]; ii++) {
                    boolean found = false;
                    // The search does not stop at the first match, so duplicate itemnos in week[1]
                    // all receive the quantity.
                    for (int w1 = 0; w1 < this.week[1].getN_items(); w1++) {
                        if (this.week[1].items[w1].itemno == this.c_order_on_return[i][ii].item) {
                            this.week[1].items[w1].quant[n] = this.c_order_on_return[i][ii].qty;
                            found = true;
                        }
                    }
                    if (!found) {
                        if (this.c_order_on_return[i][ii].qty != 0) {
                            this.incN_items(1);
                            if (this.week[1].items[this.week[1].getN_items() - 1] == null) {
                                this.week[1].items[this.week[1].getN_items() - 1] = new t_items(this.Weekf);
                            }
                            this.week[1].items[this.week[1].getN_items() - 1].itemno = this.c_order_on_return[i][ii].item;
                            this.week[1].items[this.week[1].getN_items() - 1].quant[n] = this.c_order_on_return[i][ii].qty;
                            this.week[1].items[this.week[1].getN_items() - 1].valid_item = true;
                        }
                    }//end if
                }//end for
            }//end if
        }//end if
    }//end apply_order_on_return

    /**
     * Works on week n. For each valid, non-cash item, the this_week and not_this_week markers are
     * swapped on all seven days, so two calls restore the original. The cycle item from
     * Weekf.Cycleitem is tested first and instead counts down in quant[3]. At 0 it reloads from
     * quant[n] - 1; with n = 1 and quant[1] = 3, quant[3] becomes 2.
     */
    public void flip_fortnightlies(int n) {
        int w = 0;
        int cycle_item = this.Weekf.Cycleitem();
        for (w = 0; w < this.week[n].getN_items(); w++) {
            if (this.week[n].items[w].itemno == cycle_item) {
                if (this.week[n].items[w].quant[3] > 0) {
                    this.week[n].items[w].quant[3]--;
                } else {
                    if (this.week[n].items[w].quant[n] > 0) {
                        this.week[n].items[w].quant[3] = (short)(this.week[n].items[w].quant[n] - 1);
                    }
                }
            } else {
                if (this.week[n].items[w].valid_item) {
                    if (!this.week[n].items[w].cashItem) {
                        for (short wk = 0; wk < 7; wk++) {
                            if (this.week[n].items[w] != null) {
                                if (this.week[n].items[w].quant[wk] == constants.not_this_week()) {
                                    this.week[n].items[w].setQuant(constants.this_week(), wk);
                                } else {
                                    if (this.week[n].items[w].quant[wk] == constants.this_week()) {
                                        this.week[n].items[w].setQuant(constants.not_this_week(), wk);
                                    }
                                }
                            }
                        }
                    }//end not cash item
                }//end if valid item
            }//end else
        }//end for
    }//end flip_fortnightlies week - by week

    /**
     * For weeks 1 to 4, a not_this_week marker on any day zeroes the whole item, and a this_week
     * marker is replaced by 0 for that day. Cycle items are removed from the list, with the item
     * after them while their count (quant[3]) is not 0, and w2 steps back so the loop does not skip
     * the shifted entries.
     */
    public void apply_fortnightly_orders() {
        int wk;
        for (int w = 1; w <= 4; w++) {
            if (this.week[w] != null) {
                for (int w2 = 0; w2 < this.week[w].getN_items(); w2++) {
                    // The valid, non-cash test comes first, so the cycle-item removal below
                    // applies only to an entry that fails that test.
                    if (this.isValid_Item(w, w2) && !this.isCash_Item(w, w2)) {
                        for (wk = 0; wk < 7; wk++) {
                            if (this.week[w].items[w2].quant[wk] == constants.not_this_week()) {
                                for (int x = 0; x < 7; x++) {
                                    this.week[w].items[w2].quant[x] = 0;
                                }
                            } else {
                                if (this.week[w].items[w2].quant[wk] == constants.this_week()) {
                                    this.week[w].items[w2].quant[wk] = 0;
                                }
                            }
                        }
                    } else if (this.week[w].items[w2].itemno == constants.cycle_item()) {
                        // Removing shifts the later entries left. For example, the list A, C, B
                        // with C at index 1 becomes A, B with 2 items, and w2 drops to 0 so the
                        // loop next checks B at index 1.
                        if (this.week[w].items[w2].quant[3] == 0) {
                            for (wk = w2 + 1; wk < this.week[w].getN_items(); wk++) {
                                this.week[w].items[wk - 1] = this.week[w].items[wk].clone(0);
                            }
                            this.decN_items(w);
                            w2--;
                        } else {
                            for (wk = w2 + 1; wk < this.week[w].getN_items(); wk++) {
                                if (this.week[0].items[w2] != null) {
                                    this.week[w].items[wk - 1] = this.week[w].items[wk].clone(0);
                                }
                            }
                            for (wk = w2 + 1; wk < this.week[w].getN_items(); wk++) {
                                if (this.week[0].items[w2] != null) {
                                    this.week[w].items[wk - 1] = this.week[w].items[wk].clone(0);
                                }
                            }
                            this.decN_items(w);
                            this.decN_items(w);
                            w2--;
                        }
                    }//end if cycle item
                }//end for w2
            }//end if
        }//end for w

    }//end apply_fortnightly_orders

    /**
     * Builds an alternate order for n weeks ahead in week[candidate], cloning week[0] and marking
     * every item with change -1. It records a fresh cancel entry in slot candidate - 1: set,
     * Altord 1, altwkno n, end year 0, no data offset. It counts that entry in cancel_no, flips
     * fortnightly markers n times, then runs the same fortnightly and cancel passes as
     * roll_forward.
     */
    public void make_alt_Order_data(int candidate, int n) {
        if (this.week[candidate] == null) {
            this.week[candidate] = new t_week_data(this.Weekf);
        }
        this.week[candidate].setN_items(this.week[0].getN_items());

        for (int w = 0; w < this.week[candidate].getN_items(); w++) {
            this.week[candidate].items[w] = this.week[0].items[w].clone(0);
            this.week[candidate].items[w].change = -1;
        }
        this.cancel_no += 1;
        // Any cancel data already in that slot is replaced by a new object.
        this.c_cancel_Data[candidate - 1] = new t_cancel_Data(this.Weekf, this.fileno);
        this.c_cancel_Data[candidate - 1].altwkno = (byte) n;
        this.c_cancel_Data[candidate - 1].Altord = 1;
        this.c_cancel_Data[candidate - 1].cancel_set = true;
        if (this.c_cancel_Data[candidate - 1].date[0] == null) {
            this.c_cancel_Data[candidate - 1].date[0] = new t_day_week_year();
        }
        if (this.c_cancel_Data[candidate - 1].date[1] == null) {
            this.c_cancel_Data[candidate - 1].date[1] = new t_day_week_year();
        }
        this.c_cancel_Data[candidate - 1].date[1].year = 0;
        this.c_cancel_Data[candidate - 1].index_to_data = 0;
        this.setCancelChanged(candidate - 1);

        for (int x = 0; x < n; x++) {
            this.flip_fortnightlies(candidate);
        }

        this.apply_fortnightly_orders();
        this.apply_simple_cancel(n);
    }//end make_alt_Order_data

    public boolean isCash_Item(int candidate, int no) {
        return this.week[candidate].getItem(no).isCash_Item();
    }

    /**
     * A customer-specific price in c_special takes priority. Otherwise the price is newprice from
     * stock of app().Weekf[0], indexed from 0 for item 1, so item 5 reads stock[4]. If that stock
     * entry is null the result is 0.
     */
    public double get_special_price(short n) {
        if (this.no_special > 0) {
            for (int w = 0; w < this.no_special; w++) {
                if (this.c_special[w].item == n) {
                    return this.c_special[w].value;
                }
            }
        }
        if (app().Weekf[0].stock[n - 1] != null) {
            return app().Weekf[0].stock[n - 1].newprice;
        } else {
            return 0;
        }
    }

    public boolean isValid_Item(int c, int no) {
        return this.week[c].getItem(no).isValid_Item();
    }

    /**
     * Returns week[1]'s quantity of item ino on day i when it lies strictly between 0 and
     * constants.maxvalid(). A matching item whose quantity is outside that range does not end the
     * search. The result is -1 when week[1] is null or no match qualifies.
     */
    public short gets_Item(int ino, int i) {
        short r = -1;
        if (this.week[1] != null) {
            for (int w = 0; w < this.week[1].getN_items(); w++) {
                if (ino == this.week[1].items[w].itemno) {
                    if (this.week[1].items[w].quant[i] > 0 && this.week[1].items[w].quant[i] < constants.maxvalid()) {
                        r = this.week[1].items[w].quant[i];
                        break;
                    }
                }
            }
        }
        return r;
    }//end gets_Item

    public int getQuantonDay(int c, int no, int sno) {
        return this.week[c].getItem(no).getQuant(sno);
    }

    public String getDelivery_Line_onDay(int c, int no, int sno, t_stock[] s) {
        return this.week[c].getItem(no).delivery_line(sno, s);
    }

    /**
     * No lower bound is checked. Returns the new count, and incN_items does the same for the
     * increase.
     */
    public int decN_items(int w) {
        this.week[w].setN_items(this.week[w].getN_items() - 1);
        return this.week[w].getN_items();
    }

    public int incN_items(int w) {
        this.week[w].setN_items(this.week[w].getN_items() + 1);
        return this.week[w].getN_items();
    }
    /**
     * Stores a position as integers scaled by 10E5, which is 1,000,000. For example, 51.5 becomes
     * 51500000, and the cast drops any remaining fraction toward zero. The values go into
     * Weekf.customer's fields, after which the title line of the app().lasttouched order is
     * refreshed and the list adapter is notified.
     */
    public synchronized void insert_location(double alat, double alon) {
        int p = (int)this.Weekf.customer.c_location_offset;
        boolean at_file_end;
        this.Weekf.customer.c_location[0] = (int) (alat * 10E5);
        this.Weekf.customer.c_location[1] = (int) (alon * 10E5);
        this.Weekf.customer.c_location_change = -1;
        // A missing slot gets 10 bytes from make_gap: one marker, two 4-byte ints and one change
        // byte. If p is still 0 after that, nothing is written.
        if (p == 0) {
            p = this.Weekf.make_gap(p, 10);
        }
        if (p != 0) {
            long lp = p;
            try {
                // Checked before writing. When the slot was appended at the end of the file, an
                // extra 0 byte is written after the record.
                at_file_end = lp == app().fstream[this.Weekf.fileno].length();
                // The 'Z' marker (0x5A, the same marker pack_data uses for location) is written
                // only when a new slot was just made; an existing slot already has it.
                if (this.Weekf.customer.c_location_offset == 0) {
                    app().fstream[this.Weekf.fileno].seek(p - 1);
                    app().fstream[this.Weekf.fileno].writeByte('Z');
                }
                app().fstream[this.Weekf.fileno].seek(lp);
                this.Weekf.customer.c_location_offset = lp;
                app().fstream[this.Weekf.fileno].writeInt(this.Weekf.customer.c_location[0]);
                app().fstream[this.Weekf.fileno].writeInt(this.Weekf.customer.c_location[1]);
                app().fstream[this.Weekf.fileno].writeByte(-1);
                this.changed = true;
                if (at_file_end) {
                    app().fstream[this.Weekf.fileno].writeByte(0);
                }//end fstream add eof byte
                Order o = app().m_orders.get(app().lasttouched);
                o.line[0] = app().get_title_line();
                app().m_orders.set(app().lasttouched, o);
                DelList2.m_adapter.notifyDataSetChanged();
            } catch (Exception localException) {
                front.BIG_ERROR("Wrt location error");
            }//end try catch
        }//end if
    }//end insert_location

    public void writeBstream_lastweeksposition() {
        // Marker byte followed by the byte-swapped short. pack_data calls this both before and
        // after the order blocks.
        this.Weekf.bstream.writeByte((byte) 0x15);
        this.Weekf.bstream.writeShort(ByteSwapper.swap(this.c_lastweeksposition));
    }//end writeBstream_lastweeksposition

    public void writeBstream_cheque() {
        // A zero cheque writes nothing, and the same holds for a zero last-invoice value.
        if (this.c_cheque != 0) {
            this.Weekf.bstream.writeByte((byte) 0x05);
            this.Weekf.bstream.writeDouble(this.c_cheque);
        }
    }//end writeBstream_cheque

    public void writeBstream_lastinvoice() {
        if (this.c_lastinvoice != 0) {
            this.Weekf.bstream.writeByte((byte) 0xC4);
            this.Weekf.bstream.writeDouble(this.c_lastinvoice);
        }
    }//end writeBstream_lastinvoice

    public void writeBstream_discount() {
        if (this.discount != 0) {
            this.Weekf.bstream.writeByte((byte) 0x07);
            this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.discount));
            this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.earlypayment));
        }
    }//end writeBstream_discount

    /**
     * The length short is no_special * 10 because each entry is a 2-byte item plus an 8-byte
     * price. Three specials give 30.
     */
    public void writeBstream_special_prices() {
        if (this.c_special != null) {
            if (this.no_special > 0) {
                this.Weekf.bstream.writeByte((byte) 0x77);
                this.Weekf.bstream.writeShort(ByteSwapper.swap((short) (this.no_special * 10)));
                for (int w = 0; w < this.no_special; w++) {
                    this.Weekf.bstream.writeShort(this.c_special[w].item);
                    this.Weekf.bstream.writeDouble(this.c_special[w].value);
                }        
            }
        }
    }//end writeBstream_special_prices

    public void writeBstream_order_on_return() {
        // The lists use markers 0x3D, 0x3E and 0x3F. The length byte is count * 3, for a 2-byte
        // item and a 1-byte quantity each, so 4 entries give 12.
        for (int i = 0; i < 3; i++) {
            if (this.n_order_on_return[i] > 0) {
                this.Weekf.bstream.writeByte((byte) (0x3D + i));
                this.Weekf.bstream.writeByte((byte) (this.n_order_on_return[i] * 3));
                for (int w = 0; w < this.n_order_on_return[i]; w++) {
                    this.Weekf.bstream.writeShort(ByteSwapper.swap(this.c_order_on_return[i][w].item));
                    this.Weekf.bstream.writeByte(this.c_order_on_return[i][w].qty);
                }
            }
        }
    }//end writeBstream order on return

    public void writeBstream_invoice() {
        if (this.c_invoice != null) {
            // The reader takes an invoice's value and VAT from tag 194 only.
            if (this.c_invoice.inv_type > 0 || this.c_invoice.value != 0 || this.c_invoice.vat != 0) {
                // Any invoice type or amount sends the whole invoice through its own writer.
                this.c_invoice.writeBstream();
            } else {
                if (this.c_invoice.no != 0) {
                    this.Weekf.bstream.writeByte((byte) 0xC7);
                    this.Weekf.bstream.writeShort(this.c_invoice.no);
                }
                if (this.c_invoice.value != 0) {
                    this.Weekf.bstream.writeByte((byte) 0xC6);
                    this.Weekf.bstream.writeDouble(this.c_invoice.value);
                }
                if (this.c_invoice.vat != 0) {
                    this.Weekf.bstream.writeByte((byte) 0xC6);
                    this.Weekf.bstream.writeDouble(this.c_invoice.vat);
                }
            }
        }
    }//end writeBstream_invoice

    /**
     * Rebuilds the record in a fresh bstream, with the given crc at the end. With td true it
     * leaves out details, phones, email, weekly order number, discount, cancel data, special
     * prices, order-on-return, dd_text and location. The weekly fields, money, flags, day
     * payments, pay date and tokens are always included.
     */
    public byte[] pack_data(boolean td, short crc) {
        int cl;
        byte mpd = 1, mpp = 2;
        short pd = 1, pp = 2;

        this.Weekf.bstream = new t_file_data();
        // Leading 0xFF, then two bytes skipped for the total length that is filled in at the end.
        this.Weekf.bstream.writeByte((byte) 0xFF);
        this.Weekf.bstream.skipBytes(2);
        // pd and pp start as 1 and 2 to pick each name and its marker; pd is reused later for the
        // record length.
        this.Weekf.bstream.writeString(mpd, this.name[pd - 1]);
        this.Weekf.bstream.writeString(mpp, this.name[pp - 1]);
        if (!td) {
            this.Weekf.bstream.writeString((byte) 28, this.c_details);
            this.Weekf.bstream.writeString((byte) 29, this.c_tele);
            this.Weekf.bstream.writeString((byte) 24, this.c_tele2);
            this.Weekf.bstream.writeString((byte) 25, this.email_address);
            this.Weekf.bstream.writeString((byte) 191, this.c_weekly_order_Number);
        }
        if (this.c_flags != null) {
            this.c_flags.writeBstream();
        }
        if (this.d_flags != null) {
            this.d_flags.writeBstream();
        }
        if (this.e_flags != null) {
            this.e_flags.writeBstream();
        }
        if (this.g_flags != null) {
            this.g_flags.writeBstream();
        }
        this.writeBstream_lastweeksposition();
        if (this.c_money != null) {
            this.c_money.writeBstream();
        }
        this.writeBstream_cheque();
        this.writeBstream_lastinvoice();
        if (!td) {
            this.writeBstream_discount();
            for (int cci = 1; cci < 4; cci++) {
                if (this.c_cancel_Data[cci] != null) {
                    this.c_cancel_Data[cci].writeBstream(cci);
                }
            }
            this.writeBstream_special_prices();
        }
        // Items from all five weeks, each written with its week index.
        for (int w = 0; w < 5; w++) {
            if (this.week[w] != null) {
                for (int wi = 0; wi < this.week[w].getN_items(); wi++) {
                    if (this.week[w].items[wi] != null) {
                        this.week[w].items[wi].writeBstream(w);
                    }
                }
            }
        }
        if (!td) {
            this.writeBstream_order_on_return();
        }
        this.writeBstream_lastweeksposition();
        this.writeBstream_invoice();
        if (this.c_debt != null) {
            this.c_debt.writeBstream();
        }
        if (!td) {
            // dd_text is stored only when it is longer than 5 characters.
            if ((this.dd_text.length()) > 5) {
                this.Weekf.bstream.writeString((byte) 107, this.dd_text);
            }
        }
        for (int w = 0; w < 7; w++) {
            if (this.c_daypay != null) {
                if (this.c_daypay[w] > 0.0) {
                    this.Weekf.bstream.writeByte((byte) (w + 0x83));
                    this.Weekf.bstream.writeByte((byte) 0x00);
                    this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daypay[w]));
                }
            }
            if (this.c_daychk != null) {
                if (this.c_daychk[w] > 0) {
                    this.Weekf.bstream.writeByte((byte) (w + 0x83));
                    this.Weekf.bstream.writeByte((byte) 0x01);
                    this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daychk[w]));
                }
            }
            if (this.c_daybnk != null) {
                if (this.c_daybnk[w] > 0) {
                    this.Weekf.bstream.writeByte((byte) (w + 0x83));
                    this.Weekf.bstream.writeByte((byte) 0x02);
                    this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daybnk[w]));
                }
            }
            if (this.c_daycrd != null) {
                if (this.c_daycrd[w] > 0) {
                    this.Weekf.bstream.writeByte((byte) (w + 0x83));
                    this.Weekf.bstream.writeByte((byte) 0x03);
                    this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_daycrd[w]));
                }
            }
        }
        if (!td) {
            if (this.c_location != null) {
                if (this.c_location[0] != 0 || this.c_location[1] != 0) {
                    this.Weekf.bstream.writeByte((byte) (0x5A));
                    this.Weekf.bstream.writeInt(ByteSwapper.swap(this.c_location[0]));
                    this.Weekf.bstream.writeInt(ByteSwapper.swap(this.c_location[1]));
                    this.Weekf.bstream.writeByte(this.c_location_change);
                }//end if
            }
        }
        if (this.c_paid != 0) {
            this.Weekf.bstream.writeByte((byte) (0x5F));
            this.Weekf.bstream.writeDouble(ByteSwapper.swap(this.c_paid));
        }
        // The ucn is always written. Paid amount and pay date are skipped while zero.
        this.Weekf.bstream.writeByte((byte) (0x60));
        this.Weekf.bstream.writeShort(ByteSwapper.swap(this.c_ucn));
        if (this.c_paydate != 0) {
            this.Weekf.bstream.writeByte((byte) (0x61));
            this.Weekf.bstream.writeShort(ByteSwapper.swap(this.c_paydate));
        }
        // The token block is written only when the seven counts sum above zero. Each count is one
        // byte.
        if (this.c_tokens != null) {
            cl = 0;
            for (int x = 0; x < 7; x++) {
                cl += this.c_tokens.tokens[x];
            }
            if (cl > 0) {
                this.Weekf.bstream.writeByte((byte) (0x8C));
                for (int x = 0; x < 7; x++) {
                    this.Weekf.bstream.writeByte(this.c_tokens.tokens[x]);
                }
            }
        }
        // A 0xC8 marker with the byte-swapped crc closes the record.
        this.Weekf.bstream.writeByte((byte) 0xC8);
        this.Weekf.bstream.writeShort(ByteSwapper.swap(crc));
        // store the total record length just after the leading marker byte
        pd = (short) (1 + this.Weekf.bstream.p);
        // The length is the buffer position p plus one; with p at 120, 121 bytes are copied.
        this.Weekf.bstream.seek(1);
        this.Weekf.bstream.writeShort(ByteSwapper.swap(pd));
        byte[] b = new byte[pd];
        // Copies from the shared static t_file_data.file_data, so the returned array is
        // independent of later reuse of bstream.
        System.arraycopy(t_file_data.file_data, 0, b, 0, pd);
        return b;
    }//end pack_data

    /**
     * Reads customer cu's packed record. rootindex[cu - 1] is its offset from Start_of_data and
     * rootindex[cu] is the next record's, so a difference of 0 or less means empty and null is
     * returned. The length short sits one byte past the record start, after the leading marker, as
     * pack_data lays it out. With os 100 and Start_of_data 500, the length comes from 601 and the
     * record from 600.
     */
    public byte[] Read_Cust_Input(int cu) {
        byte[] r = null;
        int os;
        short l;
        // cu 0, or cu at or above 2 + Data_Top(), returns null without touching the file.
        if ((cu != 0) && (cu < 2 + this.Weekf.Data_Top())) {
            os = this.Weekf.rootindex[cu - 1];
            if ((this.Weekf.rootindex[cu] - os) > 0) {
                try {
                    app().fstream[this.Weekf.fileno].seek(os + this.Weekf.Start_of_data + 1);
                    l = ByteSwapper.swap(app().fstream[this.Weekf.fileno].readShort());
                    r = new byte[l];
                    app().fstream[this.Weekf.fileno].seek(os + this.Weekf.Start_of_data);
                    app().fstream[this.Weekf.fileno].read(r, 0, l);
                } catch (Exception e) {
                    front.BIG_ERROR("Testing Error");
                }//end try catch
            }//end if
        }
        return r;
    }//end Read_Cust_Input

    /**
     * This overloads equals with a t_customer parameter rather than overriding equals(Object), so
     * collections do not call it. It compares week[1] items in order, c_money.paid and
     * d_flags.tokens, and both customers need a non-null week[1].
     */
    public boolean equals(t_customer c) {
        if (this.week[1].getN_items() != c.week[1].getN_items()) {
            return false;
        }
        for (int w = 0; w < this.week[1].getN_items(); w++) {
            if (!this.week[1].items[w].equals(c.week[1].items[w])) {
                return false;
            }
        }
        if (this.c_money.paid != c.c_money.paid) {
            return false;
        }
        return this.d_flags.tokens == c.d_flags.tokens;
    }
    /**
     * The file number from the constructor, used to bind the flag, invoice, token, debt and cancel
     * objects.
     */
    private int fileno;
    public int read_custno;
    private Weekfile Weekf;
    /**
     * Entry count per order-on-return list; the constructor replaces this array with three
     * entries.
     */
    public int[] n_order_on_return = new int[4];
    /**
     * Three order-on-return lists of up to 80 entries each.
     */
    public t_orderonreturn[][] c_order_on_return = new t_orderonreturn[3][80];
    public int[] oor_offsettodata = new int[3];
    public tc_flags c_flags;
    public td_flags d_flags;
    public te_flags e_flags;
    public tf_flags f_flags;
    public tg_flags g_flags;

    public tv_flags v_flags;
    public t_invoice c_invoice;
    public t_tokens c_tokens;
    public t_debt c_debt;
    /**
     * Formats with exactly two decimals, so 7 becomes "7.00".
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    public t_money c_money;
    public double[] c_daypay;
    public double[] c_daychk;
    public double[] c_daybnk;
    public double[] c_daycrd;
    public long[] c_daypay_offset;
    public long[] c_daychk_offset;
    public long[] c_daybnk_offset;
    public long[] c_daycrd_offset;
    public double c_cheque;
    public long c_cheque_index_to_data;
    public int cancel_no;
    public t_cancel_Data[] c_cancel_Data;
    public int[] c_location;
    /**
     * Set to -1 by insert_location and written after the coordinates.
     */
    public byte c_location_change;
    public long c_location_offset;
    public double c_lastinvoice;
    /**
     * Set true after any successful direct write to the file.
     */
    public boolean changed;
    public t_special[] c_special = new t_special[80];
    public String c_tele = "";
    public String c_tele2 = "";
    public String c_details = "";
    public String c_sageref = "";
    public String c_fulladdress = "";
    public long email_address_offset;
    public String email_address = "";
    public String c_weekly_order_Number = "";
    public String dd_text = "";

    public String c_password = "";
    boolean read_c_tele = false;
    public boolean inUTFN = false;
}//end class t_customer
