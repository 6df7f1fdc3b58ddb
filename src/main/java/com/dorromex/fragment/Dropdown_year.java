package com.dorromex.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;

import java.util.Calendar;

/**
 * Card expiry year picker, the sibling of Dropdown_month. The choice is left in the static dr_year
 * and the activity finishes, so the caller reads dr_year on return.
 */
public class Dropdown_year extends Activity {

	/**
	 * With current year Y the list runs from Y to Y + 14.
	 */
	private static final int YEARS = 15;

	/**
	 * Static so the caller reads it after finish; Back leaves the previous value untouched.
	 */
	public static String dr_year;

	ListView lvOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_select_options);

		((EditText) findViewById(R.id.et_option)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.Title)).setText("Select Year");
		lvOption = (ListView) findViewById(R.id.lv_option);

		// The current year and the years after it.
		String[] values = new String[YEARS];
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < YEARS; i++)
			values[i] = String.valueOf(year + i);

		lvOption.setAdapter(new SelectSettingsAdapter(Dropdown_year.this, values));
		lvOption.setCacheColorHint(Color.WHITE);

		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The items are the year strings themselves, so the item's text is the year.
				dr_year = lvOption.getItemAtPosition(arg2).toString();
				finish();
			}
		});
	}
}
