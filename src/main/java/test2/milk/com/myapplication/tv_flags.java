/*
 * Reads a length-prefixed flag record: a count byte followed by that many flag bytes into flags,
 * which starts as three zeros.
 */
package test2.milk.com.myapplication;

import java.io.IOException;

public class tv_flags {

    byte length = 3;
    byte[] flags = new byte[length];
    private int fileno = 0;
    private Weekfile Weekf;

    public tv_flags(Weekfile Week, int fileno) {
        for (int i = 0; i < 3; i++)
            flags[i] = 0;
        this.Weekf = Week;
        this.fileno = fileno;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            // The count read here replaces length, so the loop reads as many bytes as the file
            // says.
            length = app().fstream[fileno].readByte();
            for (int i = 0; i < length; i++)
                flags[i] = app().fstream[fileno].readByte();

        } catch (IOException e) {
            front.BIG_ERROR("Error reading v_flags");
        }
    }
}
