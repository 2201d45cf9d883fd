/*
 * Reads a six-byte flag record from the current file position into bb. Nothing in this class
 * interprets bb or writes it back.
 */
package test2.milk.com.myapplication;

import java.io.IOException;

public class tf_flags {

    byte bb[] = new byte[6];
    private int fileno = 0;
    private Weekfile Weekf;

    public tf_flags(Weekfile Weekf, int fileno) {
        this.Weekf = Weekf;
        this.fileno = fileno;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public void read() {
        try {
            // Reads exactly six bytes, so the stream must already be at the record.
            for (int i = 0; i < 6; i++)
                bb[i] = app().fstream[fileno].readByte();
        } catch (IOException e) {
            front.BIG_ERROR("Error reading fflags");
        }
    }
}
