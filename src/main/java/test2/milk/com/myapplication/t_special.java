package test2.milk.com.myapplication;

/**
 * A customer's special price for one item (tag 119).
 */
public class t_special {
    public short item;
    public double value;
    private Weekfile Weekf;

    public t_special(Weekfile Weekf) {
        this.Weekf = Weekf;
    }
}
