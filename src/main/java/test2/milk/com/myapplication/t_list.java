package test2.milk.com.myapplication;

/**
 * An order list (tag 102): pairs of shorts.
 */
public class t_list {
    public int no_entries;
    public short[][] data = new short[3000][2];
}
