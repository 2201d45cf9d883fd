/*
 * Shows a single read-only text listing the platform's suggested external cache and data
 * directories next to the folders the app actually uses from GlobalData, with the subfolders
 * expected under its external folder.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Steves_Info extends AppCompatActivity {

    /**
     * Each line of the report ends in a carriage return and line feed pair built from these two
     * characters.
     */
    public static char  cr = (char) 0x0d;
    public static char  lf = (char) 0x0a;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    
    private Context mycontext;
    private TextView list;
    public Button Exit;
    private String sdcard;
    private String datadir;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_list);
        mycontext = this.getBaseContext();
        list = (TextView) findViewById(R.id.textview_Coll1);
        Exit = (Button) findViewById(R.id.Collectexit);

        Exit.setOnClickListener
        (new Button.OnClickListener() 
          {
          public void onClick(View view) 
            {
        	  // Closes the screen without setting a result.
        	  Steves_Info.this.finish();
          }
        });

        // The external cache directory and the platform data directory are the suggested
        // locations; the second block of the report prints app().mysdcard and app().data_folder
        // for comparison.
        sdcard = mycontext.getExternalCacheDir().toString();
        datadir = Environment.getDataDirectory().toString();
       
        String sr = "Android Recommended Folders:-"
        	+ cr + lf
            + "      sdcard  = " +  sdcard + cr + lf
            + "      datadir = " +  datadir + cr + lf + cr + lf
            + "Android Actual Folders:-"
            + cr + lf
            + "      sdcard  = " +  app().mysdcard + cr + lf
        	+ "                     /log" + cr + lf
        	+ "                     /Milk" + cr + lf
        	+ "                     /Milk_Archive" + cr + lf
        	+ "                     /Milk_History" + cr + lf
        	+ "                     /Milk_SMS" + cr + lf
        	+ "      datadir = " +  app().data_folder + cr + lf;
        	
        list.setText(sr);
    }

}
