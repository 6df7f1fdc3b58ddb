/*
 * Shows one searchable list of countries, languages or currencies, chosen by
 * StartupFirstSettingActivity.getChoose() returning 1, 2 or 3, and saves the tapped entry in
 * preferences. A background task reads the names from DatabaseUtil and sets the title and hint on
 * the UI thread. It then builds the adapter, which the search field filters once it exists. A tap
 * stores the matching index, switches the localization or the database as needed, and closes the
 * screen.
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
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.LanguageItem;

import java.util.ArrayList;

public class Activity_settings extends Activity {

    RelativeLayout lytMain;
    EditText etOption;
    ListView lvOption;
    /**
     * Null until the loading task finishes, which is why the search listener checks it.
     */
    private SelectSettingsAdapter adapter = null;
    TextView title;
    /**
     * Names shown in the list, filled by the background task for the current choice.
     */
    String[] values = null;
    ProgressDialog pd;
    ArrayList<CountryItem> countryItems;
    /**
     * Stored index that the list moves to once loaded. It stays 0 for currency, because that
     * branch reads no index.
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
        new AsyncParsing_Settings().execute();


        lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The same choice code decides both what was loaded and how a tap is handled.
                switch (StartupFirstSettingActivity.getChoose()) {
                    case 1:
                        // The list may be filtered, so the tapped position is turned back into a
                        // country by matching names rather than used as an index.
                        String temp = lvOption.getItemAtPosition(arg2).toString();
                        for (int i = 0; i < DatabaseUtil.getCountries().size(); i++) {
                            if (DatabaseUtil.getCountries().get(i).countryName.equals(temp)) {
                                // One tap sets the same country index under all three saved keys.
                                Pref.setIntValue(Activity_settings.this, "dorromex", "countrySelectedIndex", i);
                                Pref.setIntValue(Activity_settings.this, "dorromex", "countrySelectedIndex_share", i);
                                Pref.setIntValue(Activity_settings.this, "dorromex", "countrySelectedIndex_nok", i);
                                break;
                            }
                        }
                        // Closes whether or not a name matched; without a match the stored indexes
                        // are left unchanged.
                        finish();
                        break;

                    case 2:
                        String item = (String) arg0.getItemAtPosition(arg2);
                        // Starts at -1 and becomes the index of the matching language.
                        int j = -1;
                        for (int i = 0; i < DatabaseUtil.getLanguages().size(); i++) {
                            if (DatabaseUtil.getLanguages().get(i).languageName.equals(item)) {
                                Pref.setIntValue(Activity_settings.this, "dorromex", "languageSelectedIndex", i);
                                j = i;
                                break;
                            }
                        }

                        // Switches the app's localization to the chosen language name.
                        Localization.sharedInstance(Activity_settings.this).setCurrentLocalization(Activity_settings.this, DatabaseUtil.getLanguages().get(j).languageName);
                        finish();
                        break;

                    case 3:
                        // The position can be stored directly because the search field is hidden
                        // for currency, so the list is never filtered. Position 0 is LOCAL and 1
                        // is USD, as in the values array.
                        Pref.setIntValue(Activity_settings.this, "dorromex", "currencySelectedIndex", arg2);
                        if (arg2 == 1) {
                            // Picking USD or LOCAL swaps the database file name, then
                            // Utils.initDatabase sets the database up again before the screen
                            // closes.
                            Constants.DB_NAME = "USD.sqlite";
                        } else {
                            Constants.DB_NAME = "LOCAL.sqlite";
                        }
                        Utils.initDatabase(Activity_settings.this);
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });


        etOption.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("tag1", "in");
                // The adapter is null until loading ends, so typing before then filters nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });


    }

    /**
     * Loads the option names off the UI thread. View changes inside doInBackground go through
     * runOnUiThread, and the adapter is built in onPostExecute.
     */
    public class AsyncParsing_Settings extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(Activity_settings.this, "", "Loading", true);
            // Back can dismiss this dialog while the loading continues.
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            countryItems = DatabaseUtil.getCountries();
            final ArrayList<LanguageItem> languageItems = DatabaseUtil.getLanguages();

            switch (StartupFirstSettingActivity.getChoose()) {
                case 1:
                    values = new String[countryItems.size()];
                    for (int i = 0; i < countryItems.size(); i++) {
                        values[i] = countryItems.get(i).countryName;
                    }
                    // Used only to move the list to the saved country.
                    selectedIndex = Pref.getIntValue(Activity_settings.this, "dorromex", "countrySelectedIndex");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            etOption.setHint(Localization.sharedInstance(Activity_settings.this).localizedText(
                                    "Type to Search...."));

                            title.setText("Select Country");

                        }
                    });

                    break;

                case 2:
                    values = new String[languageItems.size()];
                    for (int i = 0; i < languageItems.size(); i++) {
                        values[i] = languageItems.get(i).languageName;
                    }
                    selectedIndex = Pref.getIntValue(Activity_settings.this, "dorromex", "languageSelectedIndex");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            etOption.setHint(Localization.sharedInstance(Activity_settings.this).localizedText(
                                    "Type to Search...."));
                            title.setText("Select Language");

                        }
                    });
                    break;

                case 3:
                    // The order matters, because the tap handler treats position 1 as USD.
                    values = new String[]{"LOCAL", "USD"};
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The search field is hidden for the two fixed entries.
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            adapter = new SelectSettingsAdapter(Activity_settings.this, values);
            lvOption.setAdapter(adapter);
            // Moves the list to the stored index.
            lvOption.setSelection(selectedIndex);

            lvOption.setAdapter(adapter);
            lvOption.setCacheColorHint(Color.WHITE);
            lvOption.setSelection(selectedIndex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pd.dismiss();
    }
}
