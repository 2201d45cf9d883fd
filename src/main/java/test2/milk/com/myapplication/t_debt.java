/*
 * Holds a customer's debt amount, reading it from and writing it to a week file. read takes eight
 * bytes from file stream fileno and swaps their byte order. writeBstream adds tag 197 and the
 * amount to Weekf's output, and skips a zero debt.
 */
package test2.milk.com.myapplication;

/**
 * A customer's outstanding debt (tag 197), an 8-byte amount.
 */
public class t_debt {
    public double value;
    private Weekfile Weekf;
    private int fileno;

    public t_debt(Weekfile Weekf, int fileno) {
        this.Weekf = Weekf;
        this.fileno = fileno;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            value = ByteSwapper.swap(app().fstream[fileno].readDouble());
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_debt");
        }
    }

    public void writeBstream() {
        if (value != 0) {
            Weekf.bstream.writeByte((byte) 197);
            Weekf.bstream.writeDouble(ByteSwapper.swap(value));
        }
    }
}
