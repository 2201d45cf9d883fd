package test2.milk.com.myapplication;

/**
 * A row of the Additem and Search lists: its number, its text and the row it belongs under.
 */
public class AddItemDisplay {
    public short item;
    public String line;
    public short backlink;
}
