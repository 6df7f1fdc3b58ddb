/*
 * Lists the country names from DatabaseUtil with a search box that filters them. The names load in
 * AsyncParsing_Settings behind a progress dialog, and the adapter is created only when loading
 * ends. Tapping a country stores its database index in the "dorromex" preferences and opens
 * StartupSecondSettingActivity. Back or the exit button resets the index to 0 and sets
 * is_exit_clicked.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.dorromex.R;
import com.dorromex.activity.StartupSecondSettingActivity;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;

import java.util.ArrayList;

public class Supported_country extends Activity {
	/**
	 * These flags are static, so they stay set after this activity finishes.
	 */
	public static boolean is_from_country_selected = false;
	public static boolean is_exit_clicked = false;

	ListView lvOption;
	ArrayList<CountryItem> countryItems;
	EditText etOption;
	RelativeLayout lytMain;
	ProgressDialog pd;
	private SelectSettingsAdapter adapter = null;
	RelativeLayout rl_exit;

	String[] values = null;
	/**
	 * Read from preferences during background loading.
	 */
	private int selectedIndex = 0;

	@Override
	public void onBackPressed() {
		// Does the same as the exit button: resets the stored country index to 0 and marks the
		// exit.
		Pref.setIntValue(this, "dorromex",
				"countrySelectedIndex", 0);
		is_exit_clicked = true;
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_select_options_supported);
		lytMain = (RelativeLayout) findViewById(R.id.mainLayout);

		etOption = (EditText) findViewById(R.id.et_option);
		lvOption = (ListView) findViewById(R.id.lv_option);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);

		rl_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Pref.setIntValue(Supported_country.this, "dorromex",
						"countrySelectedIndex", 0);
				is_exit_clicked = true;
				finish();

			}
		});

		new AsyncParsing_Settings().execute();

		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The row position refers to the possibly filtered list, so the name is searched
				// for in the full country list to get its database index. For example, "Peru"
				// shown at row 0 but at index 12 stores 12. If no name matches, the preferences
				// stay unchanged, but the next screen still opens.
				String temp = lvOption.getItemAtPosition(arg2).toString();

				for (int i = 0; i < DatabaseUtil.getCountries().size(); i++) {
					if (DatabaseUtil.getCountries().get(i).countryName
							.equals(temp)) {

						Pref.setIntValue(Supported_country.this,
								"dorromex",
								"countrySelectedIndex", i);

						Pref.setIntValue(Supported_country.this,
								"dorromex",
								"countrySelectedIndex_share", i);

						is_from_country_selected = true;
						break;
					}
				}

				Intent intent = new Intent(Supported_country.this,
						StartupSecondSettingActivity.class);
				startActivity(intent);
				finish();
				

			}
		});

		etOption.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Log.e("tag1", "in");

				// The adapter is created only in onPostExecute, so typing before loading finishes
				// is not filtered.
				if (adapter != null)
					adapter.getFilter().filter(s.toString());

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pd.dismiss();
	}

	public class AsyncParsing_Settings extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(Supported_country.this, "", "Loading",
					true);
			pd.setCancelable(true);

		}

		@Override
		protected String doInBackground(String... arg0) {
			// Runs off the UI thread. It builds values as an array of names that matches
			// countryItems in order.
			countryItems = DatabaseUtil.getCountries();
			DatabaseUtil.getLanguages();

			values = new String[countryItems.size()];

			for (int i = 0; i < countryItems.size(); i++)
				values[i] = countryItems.get(i).countryName;

			selectedIndex = Pref.getIntValue(Supported_country.this,
					"dorromex",
					"countrySelectedIndex");

			// View changes must happen on the UI thread, so the localized hint is posted there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					etOption.setHint(Localization
							.sharedInstance(Supported_country.this)
							.localizedText("Type to Search...."));

				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.dismiss();

			// Created only after loading, which is why the text watcher checks adapter for null.
			adapter = new SelectSettingsAdapter(
					Supported_country.this, values);
			lvOption.setAdapter(adapter);

			lvOption.setAdapter(adapter);

			lvOption.setCacheColorHint(Color.WHITE);

		}
	}
}
