package test2.milk.com.myapplication;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The start command (README): runs front under Robolectric on the week file named by
 * -Dweekfile (the fixture's file when none is named) and prints what the screen shows.
 * Not part of the normal test run.
 */
public class ShowFront extends AppTestBase {

    @Test
    public void show() throws Exception {
        String named = System.getProperty("weekfile", "");
        if (!named.isEmpty()) {
            File source = new File(named);
            weekFile.delete();
            weekFile = new File(weekFile.getParentFile(), source.getName());
            Files.copy(source.toPath(), weekFile.toPath());
        }
        front screen = startFront();
        StringBuilder out = new StringBuilder("\n=== " + screen.getTitle() + " ===\n");
        out.append(((TextView) screen.findViewById(R.id.front_status)).getText()).append('\n');
        ListView entries = screen.findViewById(R.id.front_entries);
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            out.append("  [").append(entries.getAdapter().getItem(i)).append("]\n");
        System.out.println(out);
    }
}
