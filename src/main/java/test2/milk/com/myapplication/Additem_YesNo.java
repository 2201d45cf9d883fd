/*
 * A confirmation screen: "Caption" becomes the title and the optional "Lin1" and "Lin2" extras
 * fill two lines. It returns -1 (RESULT_OK) for Yes and 0 (RESULT_CANCELED) for No to the activity
 * that started it.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Additem_YesNo extends Activity {

	String caption;
	String lin1,lin2;
	int ft,custno;
	TextView Line1;
	TextView Line2;
	Button Yes,No;
	short itemno;
	short xx=1;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean cancel;

		// Get the message from the intent
		Intent intent = getIntent();

		caption = intent.getStringExtra("Caption");
		lin1 =  intent.getStringExtra("Lin1");
		lin2 =  intent.getStringExtra("Lin2");
        cancel = intent.getBooleanExtra("OK/Cancel", false);
		setContentView(R.layout.additem_yesno);

		setTitle(caption);
		Line1 = (TextView) findViewById(R.id.Lin1);
		// A line whose extra is absent is hidden entirely rather than left blank.
		if(lin1 == null)
			Line1.setVisibility(View.GONE);
		else
			Line1.setText(lin1);

		Line2 = (TextView) findViewById(R.id.Lin2);
		if(lin2 == null)
			Line2.setVisibility(View.GONE);
		else
			Line2.setText(lin2);


		No = (Button) findViewById(R.id.additem_no);
        // "OK/Cancel" only renames the buttons; the result codes stay the same.
        if(cancel) No.setText("Cancel");
		No.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View V) {



                        setResult(0);
                        finish();

			}
		});

		Yes = (Button) findViewById(R.id.additem_yes);
        if(cancel) Yes.setText("OK");
		Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View V) {
				setResult(-1);
				finish();
			}
		});
	}

}
