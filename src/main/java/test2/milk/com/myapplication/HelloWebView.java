/*
 * Loads the page named by the "URL" extra into a WebView. The Receipt_type extra decides the title
 * and which local html file the send button emails. sendtoEmail builds a mailto intent to the
 * customer's stored address with the file attached. It prefers an installed Gmail activity and
 * otherwise falls back to a chooser.
 */
package test2.milk.com.myapplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

/**
 * Shows the receipt or delivery-note page given in the "URL" extra and emails the delnote.html
 * or receipt.html file.
 */
public class HelloWebView extends AppCompatActivity {

    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }

    Button send;
    String URL = "";
    String filename = "";

    WebView webView;

    /**
     * Sets the default to the delivery-note file; onCreate replaces it only for a receipt.
     */
    public HelloWebView() {
        filename = app().mysdcard+"/delnote.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netview);
        Intent thisFrm = getIntent();
        URL = thisFrm.getStringExtra("URL");
        // Receipt_type as Printdelnote numbers it: 1 is the receipt, 0 (or none) the delivery note.
        if (thisFrm.getIntExtra("Receipt_type",0)==1) {
            this.setTitle("Receipt");
            filename = app().mysdcard+"/receipt.html";
        } else
            this.setTitle("Delivery Note");

        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(URL);
        ((Button)findViewById(R.id.webSendbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delnote.html or receipt.html file, not the page loaded from URL.
                sendtoEmail(filename);
                finish();
            }
        });
    }
    public void sendtoEmail(String s)
    {
        try {
            byte today = app().GetYwd_date().day;
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{app().Weekf[0].customer.email_address});
            // The subject line is the same for receipts and delivery notes.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Delivery Note for " + Calendar_utils.DelDate(false, -1));
            Uri uri = Uri.parse("file://" + s);
            if (uri != null) emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            PackageManager pm = getPackageManager();
            // Scans every activity that can handle the mailto intent. The last one whose package
            // ends in ".gm" or whose class name contains "gmail" is chosen.
            List<ResolveInfo> appsList = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (final ResolveInfo info : appsList)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                this.startActivity(emailIntent);
            } else {
                // A generic intent chooser dialog
                if (emailIntent.resolveActivity(getPackageManager()) != null)
                    this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        }catch (Exception e)
        {
            // Any exception while building or starting the intent is reported in a long toast
            // instead of ending the activity with an error.
            Toast.makeText(this,"Request failed try again: "+e.toString(),Toast.LENGTH_LONG).show();
        }
    }
}
