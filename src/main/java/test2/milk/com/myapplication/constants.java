package test2.milk.com.myapplication;

/**
 * Quantity codes. Quantities up to maxvalid are real; the codes above it mark a day.
 */
public class constants {
    public static short maxvalid() {
        return (short) GlobalData.max_valid;
    }

    public static short cancelled() {
        return 252;
    }

    public static short this_week() {
        return 253;
    }

    public static short not_this_week() {
        return 254;
    }

    public static short uncertain() {
        return 255;
    }

    public static short cycle_item() {
        return 1001;
    }
}
