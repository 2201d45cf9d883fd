/*
 * Keeps one delivered flag per customer in a static boolean array that every instance shares, and
 * keeps the time of the latest change in a static timestamp. A customer number maps to an array
 * slot by subtracting the lowest customer number of the first week file. save writes the flags to
 * a file in the app data folder, load reads them back into the existing array, and delete removes
 * that file. tooLong reports whether more than six hours have passed since the last set call.
 */
package test2.milk.com.myapplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class t_DelFlag extends ArrayList {
    public static long time;
    public static boolean[] cust;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public t_DelFlag(int length) {
        super();
        // Each construction replaces the shared array, so flags held for earlier instances are
        // dropped.
        cust = new boolean[length];
    }

    public void set(int cno, boolean set) {
        // With Cust_Min 100, customer 105 lands in slot 5. A number below the minimum gives a
        // negative index and throws.
        cust[cno - app().Weekf[0].Cust_Min()] = set;
        time = System.currentTimeMillis();
    }

    public boolean getDelived(int i) {
        return cust[i - app().Weekf[0].Cust_Min()];
    }

    public boolean tooLong() {
        long now = System.currentTimeMillis();
        long elapsed = now - time;
        // Six hours is 21,600,000 ms. Before any set call time is 0, so this returns true.
        return elapsed > 6L * 60L * 60L * 1000L;
    }

    public boolean anySet() {
        for (int m = 0; m < cust.length - 1; m++) {
            if (cust[m])
                return true;
        }
        return false;
    }

    public void save() {
        File direct = new File(app().data_folder);
        File file = null;
        try {
            direct.mkdirs();
            file = new File(direct, GlobalData.getInstance().Del_Flag_filename);
            if(!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // one byte per customer: 1 = delivered, 0 = not
            for(int n = 0; n < cust.length;n++) {
                if(cust[n])
                    writer.write(1);
                else
                    writer.write(0);
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void load() {
        File file = new File(app().data_folder, app().Del_Flag_filename);
        if(file.exists()) {
            FileInputStream reader = null;
            try {
                reader = new FileInputStream(file);
                // The buffer is sized to the whole file and filled in a single read call.
                byte[] data = new byte[(int) file.length()];
                try {
                    reader.read(data);
                    // Copies only as many flags as both the array and the file hold. Any byte
                    // other than 1 reads as false.
                    for (int n = 0; n < cust.length && n < data.length; n++) {
                        if (data[n] == 1)
                            cust[n] = true;
                        else
                            cust[n] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    public void delete() {
        File file = new File(app().data_folder, GlobalData.getInstance().Del_Flag_filename);
        if(file.exists())
            file.delete();
    }
}
