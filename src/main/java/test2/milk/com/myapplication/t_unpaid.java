package test2.milk.com.myapplication;

/**
 * The rest of a week record whose item number is 1000 (unpaid) or 0 and below (deleted): the
 * same 15 bytes that follow an item number, seven quantities and the change mask.
 */
public class t_unpaid {
    public byte[] data = new byte[15];
    public short itemno;
    private Weekfile Weekf;

    public t_unpaid(Weekfile Weekf) {
        this.Weekf = Weekf;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read(short no) {
        itemno = no;
        try {
            app().fstream[Weekf.fileno].readFully(data);
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_unpaid");
        }
    }
}
