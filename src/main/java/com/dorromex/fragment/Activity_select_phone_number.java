/*
 * Builds the screen over a shared contacts list and routes each search keystroke to the adapter's
 * filter. On a tap it reads the number from the adapter's static filtered list, sets a splash flag
 * and hides the keyboard, then finishes. Results leave through static fields rather than an
 * activity result.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.listadaptor.Contact_picker_adapter;

/**
 * Single-pick contact screen of the top-up: the contacts TopupFragment left in contact_arry, with
 * a search by name. A tap leaves the number in num_selected for TopupFragment and finishes.
 */
public class Activity_select_phone_number extends Activity {

	/**
	 * Static, so it outlives this activity and keeps the last pick until the next one overwrites
	 * it.
	 */
	public static String num_selected;

	Contact_picker_adapter adapter;
	ListView lvOption;
	EditText et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialoge_contact);

		((TextView) findViewById(R.id.Title)).setText(Localization.sharedInstance(this).localizedText("Phone Number"));
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setText(Localization.sharedInstance(this).localizedText("Cancel"));
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint(Localization.sharedInstance(this).localizedText("Search"));
		lvOption = (ListView) findViewById(R.id.lv_option);

		// The filter keeps the first list it saw; this screen's list is the one to filter.
		Contact_picker_adapter.original = null;
		adapter = new Contact_picker_adapter(Activity_select_phone_number.this, TopupFragment.contact_arry);
		lvOption.setAdapter(adapter);

		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs asynchronously, so the list can lag a keystroke behind the text.
				adapter.getFilter().filter(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is a position in the visible list, so it indexes the filtered list, not the
				// full one. For example, after a search, row 0 is the first match.
				num_selected = Contact_picker_adapter.filterarraylist.get(arg2).getNumber();
				SplashActivity.is_from_contact_pick = true;
				// Hidden before finishing so the keyboard opened by the search box does not stay
				// over the screen that comes back.
				Constants.hideKeyboard(Activity_select_phone_number.this);
				finish();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel leaves num_selected and the splash flag as they were.
				finish();
			}
		});
	}
}
