/*
 * Lists every customer who gets a chosen stock item, or any other stock item with the same
 * mnemonic, on the current day, with a quantity line for each matching item. onCreate reads the
 * 1-based item number from the intent and the day index from the global date, then runs
 * LongOperation. That task scans the customers in the shared Weekf[0] and writes the result into
 * the static listing string. onPostExecute shows the listing, or a toast when it is empty.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Cust_Who_Get extends Activity {
    ProgressBar pb;
    TextView text;
    Context context;
    /**
     * Static so that the background task reads them; item is 1-based and day is the date's day
     * value minus one.
     */
    static int item,day;
    static String listing ="";
    public LongOperation longOperation = new LongOperation();
    static public final int WAIT_DIALOG = 10000;
    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.scrolpage);
        if(!app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }
        item = getIntent().getIntExtra("item", 0);
        pb = findViewById(R.id.scrollBar);
        day = app().GetYwd_date().day-1;
        setTitle("Customers WHo Get - "+ app().Weekf[0].stock[item-1].itm);
        text = findViewById(R.id.textView1);
        longOperation.execute();
    }
    public void allowOrientation(boolean allow) {
        if (allow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            app().permission_granted[requestCode] = true;
        } else {
            app().permission_granted[requestCode] = false;
        }
    }
    private class LongOperation extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            t_items ci;
            int itemnos[]=new int[500];
            try{
                int Min = app().Weekf[0].Cust_Min();
                int Max =  app().Weekf[0].Cust_Max();
                float Range = Max - Min + 1;
                boolean found;
                int k=1;
                // itemnos holds 1-based item numbers to check, and itemnos[0] is the chosen item.
                itemnos[0]=item;
                // listing is static, so it is cleared at the start of each run.
                listing="";
                // collect the other stock items sharing this item's mnemonic
                if(app().Weekf[0].stock[item-1] != null){
                    String s = app().Weekf[0].stock[item-1].mnem;
                    // mnem is used as a regular expression; a "---" or empty mnemonic becomes
                    // "&&&", so it does not group ordinary items and matches only items whose
                    // mnemonic is literally "&&&".
                    if(s.matches("---") || s.matches(""))s="&&&";
                    for(int i=0;i<500;i++) {
                        if(i == item-1)continue;
                        if(app().Weekf[0].stock[i] == null)continue;
                        if(app().Weekf[0].stock[i].mnem.matches(s)){
                            // k ends as the number of filled entries, which is the chosen item
                            // plus its matches.
                            itemnos[k]=i+1;
                            k++;
                        }
                    }
                }
                for(int j=Min;j<=Max;j++){
                    if(!app().Weekf[0].Read_Data(j))continue;
                    // Progress is the share of the customer range already passed, e.g. customer
                    // 150 in the range 100 to 299 gives 25.
                    Integer prog = (int) ((((j-Min)*100) / Range));
                    publishProgress(prog);
                    found = false;
                    for(int l=0;l<k;l++) {
                        // A gets_Item result of zero or more for any of the k items means the
                        // customer receives one of them on this day.
                        if (app().Weekf[0].customer.gets_Item(itemnos[l], day) >= 0) {
                            found = true;
                        }
                    }
                    if (found){
                        listing = listing + app().Weekf[0].customer.getname1()+'\r'+'\n';
                        for(int l=0;l<k;l++) {
                            // Each entry in week[1] with a matching item number is listed under
                            // the customer's name, indented six spaces, with its display for the
                            // day and the item's name.
                            for (int i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {
                                if (app().Weekf[0].customer.week[1].items[i].itemno != itemnos[l]) continue;
                                ci = app().Weekf[0].customer.week[1].items[i];
                                listing = listing + "      " + ci.display(day) + "  " + app().Weekf[0].stock[itemnos[l] - 1].itm + '\r' + '\n';
                            }
                        }
                    }
                }
            }catch(Exception e){
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
            }
            return null;
        }
        @Override
        protected  void onProgressUpdate(Integer... args){
            pb.setProgress(args[0]);
        }
        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            try {
                // An empty listing, including one left empty by an error during the scan, shows a
                // toast instead of text.
                if (listing.equals(""))
                    Toast.makeText( context ,"No Items to List",Toast.LENGTH_SHORT).show();
                else  text.setText(listing);
            }finally {
                // Cleanup runs even if setting the text fails: the bar is hidden, database errors
                // are reported and rotation is unlocked.
                pb.setVisibility(View.GONE);
                app().DBErrors(context);
                allowOrientation(true);
            }
        }
        @Override
        protected void onPreExecute() {
            allowOrientation(false);
        }
    }
}
