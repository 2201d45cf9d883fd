/*
 * Edits one line of text for a caller that started this screen for a result, with the starting
 * text, title and keyboard type taken from the intent extras "input", "Caption" and "keyboard". On
 * Enter the text goes into the static GlobalData.result_string, not into a result intent, and
 * RESULT_OK is returned; Back returns RESULT_CANCELED and leaves result_string unchanged.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class String_input_Activity extends Activity 
{
	Button Back;
	Button Enter;
	Button Cancel;
	Button Last;
	Button Plus;
	Button Minus;	
	TextView cin;
	TextView vin;
	EditText Edit;

	Context context;       
	Double invoice_value;
	String caption;
	String keyboard;
	String input_value;

	String s;
	int day;
	int custno;
	int itemno;
	int entryvalue;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    input_value = intent.getStringExtra("input");
        caption = intent.getStringExtra("Caption");
        keyboard = intent.getStringExtra("keyboard");
        
 
	   setContentView(R.layout.realinput);

	   setTitle(caption);

	   Last = (Button) findViewById(R.id.lastinv);
	   // The layout is shared with another input screen, and the "last" button it includes is
	   // hidden here.
	   Last.setVisibility(View.GONE);
	   Edit = (EditText) findViewById(R.id.EditText02);

	   Edit.setText(input_value);
	  // Only the exact value "phone" selects the phone keypad; a missing or other value gives a
	  // normal text keyboard.
	  if ((keyboard !=null) && (keyboard.equals("phone")))
	  	Edit.setInputType(InputType.TYPE_CLASS_PHONE);
	  else
        Edit.setInputType(InputType.TYPE_CLASS_TEXT);

	   Back = (Button) findViewById(R.id.real_back);
       Back.setOnClickListener
              (new View.OnClickListener() {
                  public void onClick(View view) {
                     setResult(RESULT_CANCELED);
                     finish();
                 }
             });

  	     Enter = (Button) findViewById(R.id.real_enter);
         Enter.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
            	 // The caller must read GlobalData.result_string after a RESULT_OK, since no data
            	 // intent is attached.
            	 GlobalData.result_string = Edit.getText().toString();
            	 setResult(RESULT_OK);
                 finish();
             }
         });

	}


}
