/*
 * Holds a customer's seven per-day token counts from the week file and prices them. read notes
 * where the seven bytes start and loads them. add_token writes a marker byte and seven zero counts
 * at a given file offset. get_quant and get_total take their count either from these bytes or from
 * the customer's flags, depending on the customer's payer type.
 */
package test2.milk.com.myapplication;

public class t_tokens {

    long offsettodata = 0;
    byte tokens[] = new byte[7];
    private Weekfile Weekf;
    private int fileno = 0;

    public t_tokens(Weekfile Weekf, int fileno) {
        this.Weekf = Weekf;
        this.fileno = fileno;
        for (int i = 0; i < 7; i++) tokens[i] = 0;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }


    public void read() {
        try {
            // The start offset is saved before reading so the seven bytes can be found again.
            offsettodata = app().fstream[fileno].getFilePointer();
            for (int i = 0; i < 7; i++) tokens[i] = app().fstream[fileno].readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_tokens");
        }
    }

    public void add_token(long offsettodata)
    {

        this.offsettodata = offsettodata;
        try {
            // This is checked before any write, because writing at the end extends the file.
            boolean is_last_item = this.offsettodata == app().fstream[Weekf.fileno].length();
            // The marker goes one byte before the given offset, so the zero counts start exactly
            // at offsettodata.
            app().fstream[Weekf.fileno].seek(offsettodata - 1);
            app().fstream[Weekf.fileno].writeByte(-372);
            this.offsettodata = app().fstream[Weekf.fileno].getFilePointer();

            for (int i = 0; i < 7; ++i) app().fstream[Weekf.fileno].writeByte(0);
            if(is_last_item){
                // one extra padding byte when the record is at the end of the file
                app().fstream[Weekf.fileno].writeByte(0);
            }
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_tokens");
        }
    }

    public int get_quant() {

        int i, total;
        total = 0;

        if (!Weekf.uses_tokens()) return 0;

        // A customer who is not a multi-day payer, or who has no c_tokens, uses the single tokens
        // byte in d_flags. Otherwise the seven day bytes are summed, so 1,0,2,0,0,0,0 gives 3.
        if (!Weekf.customer.isMulti_Day_Payer() || Weekf.customer.c_tokens == null) {
            return Weekf.customer.d_flags.tokens;
        } else {
            for (i = 0; i < 7; i++) total += tokens[i];
            return total;
        }
    }

    public double get_total() {
        // The count times the customer's special price for t_round.Token_item, so 3 tokens at 0.5
        // gives 1.5.
        if (Weekf.uses_tokens())
            return get_quant() * Weekf.customer.get_special_price(t_round.Token_item);
        else return 0;
    }
}
