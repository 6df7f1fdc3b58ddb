/*
 * Loads country or operator names in an AsyncTask, shows them in a searchable full-screen list and
 * records the tapped entry. MenuActivity.getChoose() picks the mode. In mode 1 every country is
 * listed, and a tap saves the country index in preferences, zeroes the dataget_1 to dataget_6
 * flags and clears the operator selection. In mode 2 the operators of the selected service country
 * are listed and the search box is hidden. The values array is filled on the background thread and
 * read in onPostExecute, which builds the adapter the search box filters, and every tap finishes
 * the activity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.OperatorItem;

import java.util.ArrayList;

public class Operatrservice_activity extends Activity
{
	private SelectSettingsAdapter adapter = null;
	RelativeLayout lytMain;
	EditText etOption;
	ListView lvOption;
	ProgressDialog pd;
	LinearLayout ll;
	String[] values = null;
	private int selectedIndex = 0;
	CountryItem selectedCountryItem;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("hi", "" + StartupFirstSettingActivity.getChoose());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_select_options);
		Log.e("tagstart", "in");

		lytMain = (RelativeLayout) findViewById(R.id.mainLayout);
		etOption = (EditText) findViewById(R.id.et_option);
		ll = (LinearLayout) findViewById(R.id.llview);
		lvOption = (ListView) findViewById(R.id.lv_option);
		title = (TextView) findViewById(R.id.Title);
		// The task starts before the listeners are attached, and adapter stays null until
		// onPostExecute, which is why the text watcher checks it before filtering.
		new AsyncParsing_Settings().execute();

		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{

				switch (MenuActivity.getChoose())
				{
					case 1:

					{

						// The list can be filtered, so the tapped position need not match the
						// database index; the label is matched back to a country by name. For
						// example, after filtering, database entry 7 can appear at position 0.
						String temp = lvOption.getItemAtPosition(arg2).toString();
						for (int i = 0; i < DatabaseUtil.getCountries().size(); i++)
						{
							if (DatabaseUtil.getCountries().get(i).countryName.equals(temp))
							{
								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "countrySelectedIndex", i);

								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "dataget_1", 0);

								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "dataget_2", 0);

								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "dataget_3", 0);

								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "dataget_4", 0);

								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "dataget_5", 0);

								Pref.setIntValue(Operatrservice_activity.this, "dorromex", "dataget_6", 0);
								MenuActivity.setServiceCountrySelectedIndex(i);
								MenuActivity.setServiceOperatorSelectedIndex(-1);
								break;
							}

						}

						finish();
					}
						break;
					case 2:
					{
						// Operators are resolved against the country index saved in preferences,
						// and the name match then gives the operator's position within that
						// country's list.
						selectedCountryItem = DatabaseUtil.getCountries().get(Pref.getIntValue(Operatrservice_activity.this, "dorromex", "countrySelectedIndex"));
						String temp = lvOption.getItemAtPosition(arg2).toString();
						for (int i = 0; i < DatabaseUtil.getOperators(selectedCountryItem.countryId).size(); i++)
						{
							OperatorItem selectedOperatorItem = DatabaseUtil.getOperators(selectedCountryItem.countryId).get(i);
							String name = selectedOperatorItem.operatorName;
							if (name.equals(temp))
							{
								Log.e("for", "in");
								MenuActivity.setServiceOperatorSelectedIndex(i);
								break;
							}
						}

						// The activity finishes whether or not a name matched; with no match, the
						// stored operator index is left unchanged.
						finish();

					}
						break;
				}
			}
		});

		etOption.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.e("tag1", "in");
				if (adapter != null)
				{
					// Each keystroke hands the text to the adapter's filter, which narrows the
					// list asynchronously.
					adapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

	}

	public class AsyncParsing_Settings extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is indeterminate and cancelable, and it is dismissed in onPostExecute.
			pd = ProgressDialog.show(Operatrservice_activity.this, "", "Loading", true);
			pd.setCancelable(true);

		}

		@Override
		protected String doInBackground(String... arg0)
		{

			// This is fetched in both modes, so the static service country index must be a valid
			// position in the country list.
			CountryItem selectedCountryItem = DatabaseUtil.getCountries().get(MenuActivity.getServiceCountrySelectedIndex());
			switch (MenuActivity.getChoose())
			{
				case 1:

				{
					// View changes must run on the UI thread, so the hint and title are posted
					// from this background method.
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							etOption.setHint("Type to Search....");
							title.setText("Select Country");
						}
					});
					ArrayList<CountryItem> CountryItems = DatabaseUtil.getCountries();

					values = new String[CountryItems.size()];
					for (int i = 0; i < CountryItems.size(); i++)
					{
						values[i] = CountryItems.get(i).countryName;
					}
					break;
				}
				case 2:

				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							etOption.setVisibility(View.GONE);
							ll.setVisibility(View.GONE);

						}
					});

					ArrayList<OperatorItem> OperatorItems = DatabaseUtil.getOperators(selectedCountryItem.countryId);

					values = new String[OperatorItems.size()];
					for (int i = 0; i < OperatorItems.size(); i++)
					{
						values[i] = OperatorItems.get(i).operatorName;
					}
				}

					break;
			}

			// The result is unused; the loaded names reach onPostExecute through the values field
			// instead.
			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			pd.dismiss();
			// The adapter exists only from here on, so search input typed before loading finishes
			// is not applied.
			adapter = new SelectSettingsAdapter(Operatrservice_activity.this, values);

			lvOption.setAdapter(adapter);

			lvOption.setSelection(selectedIndex);

			lvOption.setAdapter(adapter);

			lvOption.setCacheColorHint(Color.WHITE);

			lvOption.setSelection(selectedIndex);

		}
	}

}
