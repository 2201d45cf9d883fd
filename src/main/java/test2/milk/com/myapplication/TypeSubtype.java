package test2.milk.com.myapplication;

/**
 * One line of the stock type/subtype tree (tag 123): indent, open state, item, link and text.
 */
public class TypeSubtype {
    public byte tabs;
    public boolean open;
    public short item;
    public short link;
    public String line;

    public boolean isOpen() {
        return open;
    }

    public boolean isClosed() {
        return !open;
    }

    public void setOpen() {
        open = true;
    }

    public void setClosed() {
        open = false;
    }
}
