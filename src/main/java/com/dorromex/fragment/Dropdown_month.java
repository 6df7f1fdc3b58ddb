/*
 * Shows the twelve month names in a list under the title "Select Month", hiding the text field of
 * the shared options layout. An AsyncTask fills the array of names and sets the title, then binds
 * a SelectSettingsAdapter once the work is done. A progress dialog is shown meanwhile. Tapping an
 * entry stores its string form in the static dr_month and closes the activity.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;

public class Dropdown_month  extends Activity {

	EditText etOption;

	ProgressDialog pd;

	private SelectSettingsAdapter adapter = null;

	ListView lvOption;
	
	TextView title;
	
	RelativeLayout lytMain;
	
	String[] values = null;

	/**
	 * Last month picked. It is static so other screens can read it after finish(), and it keeps
	 * its old value if the user leaves without tapping.
	 */
	public static String dr_month;

	private int selectedIndex = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fragment_select_options);
		Log.e("tagstart", "in");

		lytMain = (RelativeLayout) findViewById(R.id.mainLayout);

		etOption = (EditText) findViewById(R.id.et_option);

		title=(TextView)findViewById(R.id.Title);
		lvOption = (ListView) findViewById(R.id.lv_option);
		etOption.setVisibility(View.GONE);
		// The list has no adapter until onPostExecute runs, so until then it shows no rows to tap.
		new AsyncParsing_Settings().execute();
		
		// add listener
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					// Stores the string form of the item at the tapped position, then closes.
					dr_month = lvOption.getItemAtPosition(arg2).toString();
				
                 finish();
			}
		});
	}
	
	public class AsyncParsing_Settings extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Made cancelable, so Back can dismiss the dialog while the task keeps running, and
			// onPostExecute still binds the list.
			pd = ProgressDialog.show(Dropdown_month.this, "",
					"Loading", true);
			pd.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			
			// Written on the worker thread and read in onPostExecute. AsyncTask ensures the UI
			// thread sees the finished array.
			values = new String[] { "January", "February", "March", "April", "May", "June","July","August","September","October","November","December"};
			
			// The title is a view, so it must be changed on the UI thread, not in doInBackground.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					title.setText("Select Month");
					
				}
			});
		return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.dismiss();

				adapter = new SelectSettingsAdapter(Dropdown_month.this, values);
				lvOption.setAdapter(adapter);
				// selectedIndex is always 0, so the list opens at January.
				lvOption.setSelection(selectedIndex);

				lvOption.setAdapter(adapter);
				lvOption.setCacheColorHint(Color.WHITE);
				lvOption.setSelection(selectedIndex);

		}

	}	
	

}
