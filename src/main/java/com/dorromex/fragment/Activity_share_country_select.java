/*
 * A picker screen that fills a searchable list in a background task and, on a tap, saves the
 * choice and closes. The value of MenuActivity.getChoose() picks the mode in both places: 1 lists
 * countries, 2 lists operators from ShareFragment, and 3 offers the two currencies.
 * AsyncParsing_Settings shows a progress dialog, builds values and selectedIndex off the main
 * thread, then binds them to the list through SelectSettingsAdapter. The click handler reads
 * getChoose() again, so both steps must see the same mode. Typing in the search field filters the
 * list once the adapter exists.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;

import java.util.ArrayList;

public class Activity_share_country_select extends Activity {
	ArrayList<CountryItem> countryItems;
	EditText etOption;
	ListView lvOption;
	private SelectSettingsAdapter adapter = null;
	/**
	 * Written by doInBackground and read by onPostExecute, which runs after it, so no extra
	 * locking is used.
	 */
	String[] values = null;
	RelativeLayout lytMain;
	TextView title;
	ProgressDialog pd;
	/**
	 * Stays 0 unless the country mode restores a saved index.
	 */
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_select_options);

		lytMain = (RelativeLayout) findViewById(R.id.mainLayout);
		etOption = (EditText) findViewById(R.id.et_option);
		title = (TextView) findViewById(R.id.Title);

		lvOption = (ListView) findViewById(R.id.lv_option);
		// The list has no adapter until the task posts its result, so no item can be clicked
		// before values is built.
		new AsyncParsing_Settings().execute();
		lvOption.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos is a position in the list as shown, which may be filtered, so each case maps
				// it back to data according to the same mode the task used.
				switch (MenuActivity.getChoose()) {
				case 1: { // countries
					// The country is matched by its name rather than by pos, because filtering
					// shifts positions. If a filtered list shows a name at pos 0 that sits at
					// index 5 of the full country list, 5 is the value stored.
					String temp = lvOption.getItemAtPosition(pos).toString();
					for (int i = 0; i < DatabaseUtil
							.getCountriesShare(Activity_share_country_select.this)
							.size(); i++) {
						if (DatabaseUtil
								.getCountriesShare(
										Activity_share_country_select.this)
								.get(i).countryName.equals(temp)) {
							Pref.setIntValue(
									Activity_share_country_select.this,
									"dorromex",
									"countrySelectedIndex_share",
									i);
							break;
						}
					}
					// finish() only schedules the close, so the static flag below is still set.
					finish();
					ShareFragment.is_from_country_chng = true;
				}
					break;
				case 2: { // operators
					// There is no break, so when operator names repeat, the last match is the one
					// kept.
					for (int i = 0; i < ShareFragment.OperatorItems_share.size(); i++) {
						if (ShareFragment.OperatorItems_share.get(i).operatorName
								.equals(lvOption.getItemAtPosition(pos))) {
							ShareFragment.op_selected = i;
						}
					}
					finish();
					break;
				}
				case 3: { // currency
					// pos is stored as is. This holds because the search field is hidden in
					// currency mode, so positions always equal indexes in {"LOCAL","USD"}.
					Pref.setIntValue(Activity_share_country_select.this,
							"dorromex",
							"currencySelectedIndex", pos);
					if (pos == 1) {
						Constants.DB_NAME = "USD.sqlite";
					} else {
						Constants.DB_NAME = "LOCAL.sqlite";
					}
					// The database is set up again after DB_NAME changes, so later queries use the
					// chosen file.
					Utils.initDatabase(Activity_share_country_select.this);
					finish();
					break;
				}

				default:
					break;
				}
			}
		});

		etOption.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("tag1", "in");
				// adapter stays null until onPostExecute, so typing before loading finishes is
				// not filtered here.
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The three callbacks run in order: the dialog opens on the main thread, values are built on a
	 * worker thread, and the list is bound back on the main thread.
	 */
	public class AsyncParsing_Settings extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(Activity_share_country_select.this, "",
					"Loading", true);
			pd.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {
			// Countries and languages are loaded in every mode, not only in country mode.
			countryItems = DatabaseUtil
					.getCountriesShare(Activity_share_country_select.this);
			DatabaseUtil.getLanguages();
			switch (MenuActivity.getChoose()) {
			case 1: { // countries
				values = new String[countryItems.size()];
				for (int i = 0; i < countryItems.size(); i++) {
					values[i] = countryItems.get(i).countryName;
				}
				// Reads the key that the click handler writes, so the list reopens at the last
				// country chosen.
				selectedIndex = Pref.getIntValue(
						Activity_share_country_select.this,
						"dorromex",
						"countrySelectedIndex_share");
				// Views may only be changed on the main thread, so the hint and title are posted
				// there.
				runOnUiThread(new Runnable() {
					public void run() {
						etOption.setHint(Localization
								.sharedInstance(
										Activity_share_country_select.this)
								.localizedText("Type to Search...."));
						title.setText("Select Country");
					}
				});
			}
				break;
			case 2: { // operators
				values = new String[ShareFragment.OperatorItems_share.size()];
				for (int i = 0; i < ShareFragment.OperatorItems_share.size(); i++) {
					values[i] = ShareFragment.OperatorItems_share.get(i).operatorName;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						etOption.setHint(Localization
								.sharedInstance(
										Activity_share_country_select.this)
								.localizedText("Type to Search...."));
						title.setText("Select Operator");
					}
				});
			}
				break;
			case 3: { // currency
				// The order matters: the click handler treats pos 1 as USD.
				values = new String[] { "LOCAL", "USD" };
				runOnUiThread(new Runnable() {
					public void run() {
						// With the search field hidden, no filter runs, and the saved pos stays
						// aligned with this array.
						etOption.setVisibility(View.GONE);
						title.setText("Select Currency");
					}
				});
			}
				break;
			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			adapter = new SelectSettingsAdapter(
					Activity_share_country_select.this, values);
			lvOption.setAdapter(adapter);
			// Scrolls the list to the saved country. In the other modes this is position 0.
			lvOption.setSelection(selectedIndex);
			lvOption.setAdapter(adapter);
			lvOption.setCacheColorHint(Color.WHITE);
			lvOption.setSelection(selectedIndex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pd was created in onPreExecute. This closes it if the screen is destroyed while loading.
		pd.dismiss();
	}
}
