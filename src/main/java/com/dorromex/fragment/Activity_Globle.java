/*
 * Presents a searchable list from which the user picks a country, language or currency, the kind
 * being chosen by MenuActivity.getChoose(). A background task fills values and selectedIndex and
 * posts the hint and title changes to the UI thread. Its onPostExecute then builds the adapter and
 * scrolls to the current selection. Typing filters the adapter, and a tap writes the pick to
 * preferences and finishes the activity.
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
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.LanguageItem;

import java.util.ArrayList;

public class Activity_Globle extends Activity {
	
	EditText etOption;
	ListView lvOption;
	TextView title;
	RelativeLayout lytMain;
	ProgressDialog pd;
	 private SelectSettingsAdapter adapter = null;
	 String[] values = null;
	/**
	 * Static, so the last country picked stays readable by other classes after this activity
	 * finishes.
	 */
	static public int index_cntry;
	private int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_select_options);
		Log.e("tagstart", "in");
		lytMain = (RelativeLayout)findViewById( R.id.mainLayout);
		
		etOption = (EditText)findViewById( R.id.et_option);
		 title=(TextView)findViewById( R.id.Title);
		
		lvOption = (ListView)findViewById( R.id.lv_option);
		
		new AsyncParsing_Settings().execute();
		
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (MenuActivity.getChoose()) {
				case 1: // countries
					// Countries and languages are matched by display name rather than by position,
					// because filtering changes which item sits at each position; if no country
					// name matches, nothing is saved but the activity still closes.
					String temp=lvOption.getItemAtPosition(arg2).toString();
					for (int i=0;i<DatabaseUtil.getCountries().size();i++)
					{
						if(DatabaseUtil.getCountries().get(i).countryName.equals(temp))
						{
							TopupFragment.values.clear();
							index_cntry=i;
							SplashActivity.is_from_globle_setting=true;
							// The pick is saved under the temporary keys rather than
							// "countrySelectedIndex", together with a flag for the splash code and
							// an emptied top-up values list.
							Pref.setIntValue(Activity_Globle.this, "dorromex", "countrySelectedIndex_temp", i);
							Pref.setIntValue(Activity_Globle.this, "dorromex", "countrySelectedIndex_share_temp", i);
							break;
						}
					}
					finish();
					break;
				case 2: // languages
					String itemvalue    = (String)arg0.getItemAtPosition(arg2);
					int in=-1;
					for (int i=0;i<DatabaseUtil.getLanguages().size();i++)
					{
						if(DatabaseUtil.getLanguages().get(i).languageName.equals(itemvalue))
						{
							
							in=i;
							Pref.setIntValue(Activity_Globle.this, "dorromex", "languageSelectedIndex", i);
							break;
						}
					}
					    Localization.sharedInstance(Activity_Globle.this).setCurrentLocalization(Activity_Globle.this, DatabaseUtil.getLanguages().get(in).languageName);
					    finish();
					break;
				case 3: // currencies
					// Currency saves the raw position, 0 for LOCAL and 1 for USD; this holds
					// because the search box is hidden for currencies, so the list is never
					// filtered.
					Pref.setIntValue(Activity_Globle.this, "dorromex", "currencySelectedIndex", arg2);
					 finish();
					break;
				}
			}
		});
	 	
		etOption.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("tag1", "in");
				// adapter stays null until onPostExecute, so text typed while the list is loading
				// is not applied.
				if (adapter != null) adapter.getFilter().filter(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
/**
 * Loads the option list for the current choice in the background.
 */
public class AsyncParsing_Settings extends AsyncTask<String, Void, String>{
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(Activity_Globle.this, "", "Loading", true);
		pd.setCancelable(true);
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		
		// Runs off the UI thread, so view changes are posted with runOnUiThread; values and
		// selectedIndex are read in onPostExecute, which AsyncTask runs on the UI thread after
		// this returns.
		ArrayList<CountryItem>   countryItems  = (ArrayList<CountryItem>) DatabaseUtil.getCountries();
		ArrayList<LanguageItem   >languageItems = DatabaseUtil.getLanguages();
		
		switch (MenuActivity.getChoose()) {
		case 1:
			values = new String[countryItems.size()];
			for (int i=0; i<countryItems.size(); i++) values[i] = countryItems.get(i).countryName;
			selectedIndex = 	Pref.getIntValue(Activity_Globle.this, "dorromex", "countrySelectedIndex");		
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					etOption.setHint(Localization.sharedInstance(Activity_Globle.this).localizedText("Type to Search...."));
					title.setText("Select Country");
				}
			});
			
			break;
		case 2:
			values = new String[languageItems.size()];
			for (int i=0; i<languageItems.size(); i++) values[i] = languageItems.get(i).languageName;
			selectedIndex= 	Pref.getIntValue(Activity_Globle.this, "dorromex", "languageSelectedIndex");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					etOption.setHint(Localization.sharedInstance(Activity_Globle.this).localizedText("Type to Search...."));
                    title.setText("Select Language");
				}
			});	
			break;
			
		case 3:
			// Currencies could be of two types - Local and USD.
			
			values = new String[]{"LOCAL", "USD"};
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					etOption.setVisibility(View.GONE);
					title.setText("Select Currancy");
				}
			});
			break;
		}
		
		return null;
	}	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pd.dismiss();
		
		adapter = new SelectSettingsAdapter(Activity_Globle.this, values);
		lvOption.setAdapter(adapter);
		lvOption.setSelection(selectedIndex);
		lvOption.setAdapter(adapter);
		lvOption.setCacheColorHint(Color.WHITE);
		lvOption.setSelection(selectedIndex);
	}

}

	

}
