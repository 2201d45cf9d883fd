/*
 * Shows the stored sync settings (IP, port, user) from the shared GlobalData singleton and
 * requires a checkbox to be ticked before the activity can return RESULT_OK to its caller. The
 * characters of app().orderlists are shown as a grid, and tapping one while the box is ticked
 * stores that character in app().list_char and finishes. Options-menu items either open
 * String_input_Activity to edit a setting or email log files. onActivityResult then reads
 * app().result_string, writes the value to SharedPreferences and refreshes the matching label.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Hot_sync_checklist extends AppCompatActivity {

    public TextView IP, Port, User;
    public Button  HotSync;
    public CheckBox MR8_Front;

    public LinearLayout V;
    public char [] orderlist = new char[26];
    public GridView ListSet;

    /**
     * Request codes for startActivityForResult; OK_TO_WIFI and GET_SYNC_PORT also serve as the
     * item ids of the two "Email Logs" submenu entries, which is why cases 3 and 4 in
     * onOptionsItemSelected handle email rather than Wi-Fi or port.
     */
    private static final int GET_IP_ADDRESS = 1;
    private static final int GET_USERNAME = 2;
    private static final int OK_TO_WIFI = 3;
    private static final int GET_SYNC_PORT = 4;

    Menu menu;
    protected SubMenu fileMenu;

    /**
     * Shortcut to the process-wide singleton whose fields (syncIP, user, hotsync_port,
     * result_string, list_char, orderlists) this activity reads and writes, so changes made here
     * are visible to other activities.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_sync);
        V = (LinearLayout)findViewById(R.id.Hotsync_layout);

        IP     = (TextView) findViewById(R.id.hotsync_ip);
        IP.setText( "Sync_IP = " + app().syncIP);

        Port   = (TextView) findViewById(R.id.hotsync_port);
        Port.setText("Port = " + Integer.toString(app().get_hotsync_port()));

        User   = (TextView) findViewById(R.id.hotsync_user);
        User.setText("User = " + app().user);

        MR8_Front = (CheckBox) findViewById(R.id.Hotsync_CheckBox01);
        // Each tap re-evaluates the gate, updating the button label and background colour or first
        // asking for a user name.
        MR8_Front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_state();
            }
        });

        HotSync = (Button) findViewById(R.id.Hotsync_Button01);
        HotSync.setText("Cancel");
        HotSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The button label doubles as state: it reads "Cancel" until check_state switches
                // it, and matches() needs the whole text to equal "Cancel", so "Continue with
                // Hotsync" takes the else branch.
                if(HotSync.getText().toString().matches("Cancel")) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    if(MR8_Front.isChecked()) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                }

                // Leaving through the button resets list_char to a space (0x20), so only a grid
                // tap can hand a real character back.
                app().list_char = 0x20;
                finish();
            }
        });

        GridView gridView1 = (GridView) findViewById(R.id.hotsync_ordergrid);

        // Artificially create an array with only one element instead of nothing;

        if(app().orderlists.length() > 0) {
            // get the string in as a string array
            String[] orderbuild = new String[1];
            // The whole string becomes one array element; the adapter's getCount and getView index
            // into its characters, so "ABC" yields three cells A, B, C.
            orderbuild[0]=app().orderlists;
            FunnyLookingAdapter adapter = new FunnyLookingAdapter(this, android.R.layout.simple_list_item_1, orderbuild);

            gridView1.setAdapter(adapter);
            gridView1.setFocusable(true);
            gridView1.setFocusableInTouchMode(true);
            gridView1.setClickable(true);
            gridView1.invalidate();
            gridView1.forceLayout();
            gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {

                    // Grid positions map one-to-one onto characters of orderlists, e.g. position 1
                    // of "ABC" gives 'B'.
                    char tempitemchar = app().orderlists.charAt(position);

                    // Taps are ignored while the checkbox is unticked, so a character can be
                    // chosen only after confirming.
                    if (MR8_Front.isChecked()) {
                        app().list_char = tempitemchar;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            });
        } else {
            // With an empty orderlists there is nothing to pick, so the grid is removed from the
            // layout.
            gridView1.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1, 2 and 5 select the edit cases in onOptionsItemSelected; the titles show the
        // values current when the menu is first built.
        menu.add(Menu.NONE, 1, Menu.NONE, "SyncIP= " + app().syncIP );
        menu.add(Menu.NONE, 2, Menu.NONE, "User= "   + app().user );
        menu.add(Menu.NONE, 5, Menu.NONE, "Port= "   + app().hotsync_port );
        this.fileMenu = menu.addSubMenu( "Email Logs" );
        this.fileMenu.add(Menu.NONE, OK_TO_WIFI, Menu.NONE, "  This Week");
        this.fileMenu.add(Menu.NONE, GET_SYNC_PORT, Menu.NONE, "  Last 4 Weeks");
        menu.add(Menu.NONE, 6, Menu.NONE, "Look for Sync");
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Handle item selection
        SharedPreferences sharePref = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);

        switch (item.getItemId()) {
            case 1:
                app().syncIP = sharePref.getString("Sync_IP", "192.168.1.1");

                Intent  intent_ip = new Intent (this, String_input_Activity.class);
                intent_ip.putExtra("Caption", "Sync_IP Address");
                intent_ip.putExtra("input", app().syncIP);
                // Asks the input screen for a phone-style keypad, which suits dotted numeric
                // addresses.
                intent_ip.putExtra("keyboard", "phone");
                startActivityForResult(intent_ip, GET_IP_ADDRESS);
                break;
            case 2:
                app().user = sharePref.getString("User_Name","User");
                Intent intent_user = new Intent (this, String_input_Activity.class);
                intent_user.putExtra ("Caption", "Enter User Name (No Spaces)");
                intent_user.putExtra ("input", app().user);
                startActivityForResult (intent_user, GET_USERNAME);
                break;
            case 3:
                File  file;

                file = new File(app().mysdcard + "/log/" + app().week_filename + ".html");
                // Only this week's HTML log is sent, and only when it exists, is non-empty and
                // Weekf[0] holds a non-empty address; otherwise the item does nothing.
                if (file.exists() && file.length() > 0 ) {
                    if(app().Weekf[0].c_email_address != null) {
                        if(app().Weekf[0].c_email_address.length() > 0) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{app().Weekf[0].c_email_address});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone " + app().user + " - Log File");
                            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            emailIntent.setType("text/plain");
                            startActivity(Intent.createChooser(emailIntent, "Emailfile"));
                        }
                    }
                }
                break;
            case 4:
                  // get the folder files

                String Folder = app().mysdcard + "/log/";
                File file2 = new File( Folder );
                File[] files = file2.listFiles();
                // listFiles returns null when the folder is missing or is not a directory, so the
                // case ends without sending.
                if(files == null) break;
                if(app().Weekf[0].c_email_address != null) {
                    if(app().Weekf[0].c_email_address.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType( "text/plain" );
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Phone " + app().user + " - Log File");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{app().Weekf[0].c_email_address});
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        // Zero-length files are left out; if every file is empty the chooser still
                        // opens with an empty attachment list.
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].length() > 0) {
                                uris.add(Uri.fromFile(files[i]));
                            }
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    }
                }
                break;
            case 5:
                // Default port is 55155 when nothing has been saved yet.
                app().hotsync_port = sharePref.getInt("Hotsync_port", 55155);
                Intent intent_port = new Intent(this, String_input_Activity.class);
                intent_port.putExtra("Caption", "Enter Port");
                intent_port.putExtra("input", Integer.toString(app().get_hotsync_port()));
                startActivityForResult(intent_port, GET_SYNC_PORT);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        switch (requestCode) {
            case GET_IP_ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences sharedPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    // Saved under the same "Sync_IP" key that the menu case reads back.
                    editor.putString("Sync_IP", app().result_string);
                    editor.apply();
                    app().syncIP = app().result_string;
                    IP = (TextView) findViewById(R.id.hotsync_ip);
                    IP.setText("Sync_IP = " + app().syncIP);
                }
                break;
            case GET_USERNAME:
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences sharedPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    // Spaces are replaced with underscores before saving, so "a b" is stored as
                    // "a_b", matching the "No Spaces" caption.
                    app().user = app().result_string.replaceAll(" ", "_");

                    editor.putString("User_Name", app().user);
                    editor.apply();

                    User = (TextView) findViewById(R.id.hotsync_user);
                    User.setText("User = " + app().user);
                }
                break;
            case 3:
                break;
            case GET_SYNC_PORT:
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences sharedPrefs = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    // The returned text is parsed once for the preference and again for the
                    // in-memory field, so both hold the same number.
                    editor.putInt("Hotsync_port", Integer.valueOf(app().result_string));
                    editor.apply();
                    app().hotsync_port = Integer.valueOf(app().result_string);
                    Port = (TextView) findViewById(R.id.hotsync_port);
                    Port.setText("Port = " + Integer.toString(app().get_hotsync_port()));
                }
                break;
        }
    }

    /**
     * While the user name is still the default "User", ticking the box opens the name prompt
     * instead; in that path the label and colour are left unchanged.
     */
    protected void check_state() {
        if(app().user.contentEquals("User")) {
            Intent intent_user = new Intent(this, String_input_Activity.class);
            intent_user.putExtra("Caption", "Enter User Name");
            intent_user.putExtra("input", "");
            startActivityForResult(intent_user, GET_USERNAME);
        } else {
            // Ticked: the button label becomes the continue text and the background turns dull
            // green; unticked: label returns to "Cancel" with a red background.
            if(MR8_Front.isChecked()) {
                HotSync.setText("Continue with Hotsync");
                V.setBackgroundColor(getResources().getColor(R.color.dullgreen));
            } else {
                HotSync.setText("Cancel");
                V.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Renders the single string in flags[0] one character per cell using R.layout.flagrow, not the
     * layout id passed to the constructor.
     */
    private class FunnyLookingAdapter extends ArrayAdapter<String> {
        public Context ctxt;
        public String[] flags;

        FunnyLookingAdapter(Context ctxt, int layoutResourceId,
                            String[] flags) {
            super(ctxt, layoutResourceId, flags);
            this.ctxt = ctxt;
            this.flags = flags;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            if (convertview == null) {
                LayoutInflater inflater = LayoutInflater.from(ctxt);
                // Rows are inflated only when no recycled view is supplied; reused views just get
                // new text.
                convertview = inflater.inflate(R.layout.flagrow, null);
            }

            TextView tvTitle = (TextView) convertview.findViewById(R.id.flagrow1);
            // position is a character index into flags[0], not an index into the array, which
            // always holds one element here.
            tvTitle.setText(Character.toString(flags[0].charAt(position)));
            tvTitle.setGravity(Gravity.CENTER);   //setting it horizontally and vertically center
            tvTitle.setTextColor(Color.BLACK);
            return convertview;
        }

        @Override
        public int getCount() {
            // Count is the string's length, so the grid has one cell per character rather than one
            // per array element.
            return flags[0].length();
        }
    }


}
