/*
 * Shows a searchable list of countries, languages or currencies, chosen by
 * MenuActivity.getChoose(), and saves the tapped entry in the "dorromex" preferences before
 * closing. onCreate starts AsyncParsing_Settings. It builds values and selectedIndex off the UI
 * thread, and onPostExecute then wraps them in a SelectSettingsAdapter. The click listener and the
 * text watcher both use that loaded state afterwards. Country and language taps map the visible
 * label back to its position in the DatabaseUtil list. A currency tap switches Constants.DB_NAME
 * and reinitialises the database.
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
import com.dorromex.entity.LanguageItem;

import java.util.ArrayList;

public class Activity_Globle_Setting extends Activity{

	ListView lvOption;
	EditText etOption;
	ProgressDialog pd;
	private SelectSettingsAdapter adapter = null;
	/**
	 * Labels shown in the list; filled by doInBackground and handed to the adapter in
	 * onPostExecute.
	 */
	String[] values = null;
	/**
	 * Row the list is positioned at after loading; it stays 0 for currency because that branch
	 * reads no preference.
	 */
	private int selectedIndex = 0;
	TextView title;
	RelativeLayout lytMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_select_options);
		Log.e("tagstart", "in");
		lytMain = (RelativeLayout) findViewById(R.id.mainLayout);
		etOption = (EditText) findViewById(R.id.et_option);
		title = (TextView) findViewById(R.id.Title);
		lvOption = (ListView) findViewById(R.id.lv_option);
		new AsyncParsing_Settings().execute();

		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				// The same choice value decided which list doInBackground built, so each case here
				// must match the branch of the same number there.
				switch (MenuActivity.getChoose()) {
					case 1:
						// The row is matched by its label rather than by arg2 because filtering
						// shows rows at positions that differ from their index in the full country
						// list.
						String temp = lvOption.getItemAtPosition(arg2).toString();
						for (int i = 0; i < DatabaseUtil.getCountries().size(); i++) {
							CountryItem countryItem = DatabaseUtil.getCountries()
									.get(i);
							String name = countryItem.countryName;
							if (name.equals(temp)) {
								// The first country with an equal name wins, and both the main
								// index and the _share copy get that same position; with no match
								// nothing is written but the screen still closes.
								Pref.setIntValue(Activity_Globle_Setting.this,
										"dorromex",
										"countrySelectedIndex", i);
								Pref.setIntValue(Activity_Globle_Setting.this,
										"dorromex",
										"countrySelectedIndex_share", i);

								break;

							}

						}
						finish();

						break;

					case 2:
						String item = (String) arg0.getItemAtPosition(arg2);
						// j holds the matched language position; it starts at -1 and is set only
						// when a name matches.
						int j = -1;

						for (int i = 0; i < DatabaseUtil.getLanguages().size();
							 i++) {
							LanguageItem item2 = DatabaseUtil.getLanguages().get(i);
							if (item2.languageName.equals(item)) {
								Pref.setIntValue(Activity_Globle_Setting.this,
										"dorromex",
										"languageSelectedIndex", i);
								j = i;
								break;

							}

						}
						// The current localization is switched by name, using the language found
						// at position j.
						Localization.sharedInstance(Activity_Globle_Setting.this)
								.setCurrentLocalization(Activity_Globle_Setting.this,
										DatabaseUtil.getLanguages().get(j).languageName);
						finish();

						break;
					case 3:
						// For currency the row position itself is stored: 0 means LOCAL and 1
						// means USD, matching the array built in doInBackground.
						Pref.setIntValue(Activity_Globle_Setting.this,
								"dorromex",
								"currencySelectedIndex", arg2);

						// the chosen currency selects which database is used
						if (arg2 == 1) {
							Constants.DB_NAME = "USD.sqlite";
						} else {
							Constants.DB_NAME = "LOCAL.sqlite";

						}

						// initDatabase is called only after DB_NAME changes, so it is given the
						// newly chosen file name.
						Utils.initDatabase(Activity_Globle_Setting.this);

						finish();
						break;
					default:
						break;
				}
			}
		});

		etOption.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				Log.e("tag1", "in");

				// adapter is null until loading finishes, so typing before then is not filtered.
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Loads the list on a worker thread while a cancelable progress dialog is shown; onCreate
	 * executes it once.
	 */
	public class AsyncParsing_Settings extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(Activity_Globle_Setting.this, "",
					"Loading", true);
			pd.setCancelable(true);
		}

		public AsyncParsing_Settings() {
			super();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Both lists are fetched before the switch, though each branch uses at most one of
			// them.
			ArrayList<CountryItem> countryItems = DatabaseUtil.getCountries();

			ArrayList<LanguageItem> languageItems = DatabaseUtil.getLanguages();

			switch (MenuActivity.getChoose()) {
				case 1:// country
					values = new String[countryItems.size()];
					for (int i = 0; i < countryItems.size(); i++) {
						values[i] = countryItems.get(i).countryName;
					}

					selectedIndex = Pref.getIntValue(
							Activity_Globle_Setting.this,
							"dorromex",
							"countrySelectedIndex");
					// View changes are posted to the UI thread because doInBackground runs on a
					// worker thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							etOption.setHint(Localization.sharedInstance(
									Activity_Globle_Setting.this).localizedText(
									"Type to Search...."));
							title.setText("Select Country");

						}
					});
					break;

				case 2:// language
					values = new String[languageItems.size()];
					for (int i = 0; i < languageItems.size(); i++) {
						values[i] = languageItems.get(i).languageName;
					}

					selectedIndex = Pref.getIntValue(
							Activity_Globle_Setting.this,
							"dorromex",
							"languageSelectedIndex");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							etOption.setHint(Localization.sharedInstance(
									Activity_Globle_Setting.this).localizedText(
									"Type to Search...."));
							title.setText("Select Language");
						}
					});
					break;
				case 3:// currency
					// This order fixes the meaning of the stored currencySelectedIndex: position 0
					// is LOCAL and 1 is USD.
					values = new String[]{"LOCAL", "USD"};


					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The search box is hidden for the two-entry currency list, so
							// filtering cannot shift the positions that the click handler stores.
							etOption.setVisibility(View.GONE);
							title.setText("Select Currency");
						}
					});
					break;
				default:
					break;
			}

			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.dismiss();
			// Filtering in the text watcher only starts once this adapter exists.
			adapter = new SelectSettingsAdapter(
					Activity_Globle_Setting.this, values);
			lvOption.setAdapter(adapter);

			// Positions the list at the saved index; for example, a stored countrySelectedIndex of
			// 5 brings the sixth country into view.
			lvOption.setSelection(selectedIndex);
			lvOption.setAdapter(adapter);
			lvOption.setCacheColorHint(Color.WHITE);
			lvOption.setSelection(selectedIndex);
		}
	}
}
