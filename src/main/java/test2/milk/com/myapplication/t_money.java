package test2.milk.com.myapplication;

/**
 * A customer's brought-forward balance and the amount paid this week (tag 4). index_to_paid is
 * where paid sits in the file.
 */
public class t_money {
    public double bfwd;
    public double paid;
    public long index_to_paid;
    private Weekfile Weekf;

    public t_money(Weekfile Weekf) {
        this.Weekf = Weekf;
    }

    public void writeBstream() {
        Weekf.bstream.writeByte((byte) 4);
        Weekf.bstream.writeDouble(bfwd);
        Weekf.bstream.writeDouble(paid);
    }
}
