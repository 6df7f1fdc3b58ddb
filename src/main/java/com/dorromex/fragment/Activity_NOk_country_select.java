/*
 * Same picker pattern for the NOK flow, using the choice from MenuActivity.getChoose() to pick a
 * country, an operator or a currency. A country tap stores its position under
 * countrySelectedIndex_nok and raises NokFragment.is_from_country_chng. The operator list is built
 * from NokFragment.OperatorItems_nok, and a tap writes its index back to NokFragment.op_selected,
 * so both sides share that static state. Currency behaves as in the general settings screen,
 * switching Constants.DB_NAME and reinitialising the database. AsyncParsing_Settings loads values
 * behind a progress dialog, and onPostExecute installs the adapter that the click and search
 * handlers then use.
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
import com.dorromex.entity.OperatorItem;

import java.util.ArrayList;

public class Activity_NOk_country_select extends Activity {

    ListView lvOption;
    EditText etOption;
    ProgressDialog pd;
    private SelectSettingsAdapter adapter = null;
    String[] values = null;
    private int selectedIndex = 0;
    TextView title;
    RelativeLayout lytMain;
    /**
     * Country list kept by doInBackground; the click handler queries DatabaseUtil again instead of
     * reading this field.
     */
    ArrayList<CountryItem> countryItems;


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
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                switch (MenuActivity.getChoose()) {
                    case 1:
                        // The label is compared by name because a filtered list no longer lines up
                        // with the full country list by position.
                        String temp = lvOption.getItemAtPosition(arg2).toString();
                        for (int i = 0; i < DatabaseUtil.getCountries().size(); i++) {
                            CountryItem countryItem = DatabaseUtil.getCountries().get(i);
                            String name = countryItem.countryName;
                            if (name.equals(temp)) {

                                // This key is separate from countrySelectedIndex, so a NOK country
                                // choice leaves the main country setting untouched.
                                Pref.setIntValue(
                                        Activity_NOk_country_select.this,
                                        "dorromex",
                                        "countrySelectedIndex_nok", i);

                                break;
                            }
                        }

                        // finish() only requests closing, so the flag on the next line is still
                        // set before this screen goes away.
                        finish();

                        // The flag is raised whenever the country case runs, even when no name
                        // matched.
                        NokFragment.is_from_country_chng = true;

                        break;

                    case 2:// operator


                        // The lookup uses the same static list that built values, so that list
                        // must not change between loading and the tap.
                        for (int j = 0; j < NokFragment.OperatorItems_nok.size(); j++) {
                            OperatorItem item = NokFragment.OperatorItems_nok.get(j);
                            // There is no break, so with duplicate names the last match wins; when
                            // nothing matches, op_selected keeps its previous value.
                            if (item.operatorName.equals(lvOption.getItemAtPosition(arg2))) {
                                NokFragment.op_selected = j;
                            }
                        }


                        finish();


                        break;
                    case 3:
                        // Position 0 maps to LOCAL and 1 to USD, as built in doInBackground; the
                        // search box is hidden, so positions match the array.
                        Pref.setIntValue(
                                Activity_NOk_country_select.this,
                                "dorromex",
                                "currencySelectedIndex", arg2);

                        // the chosen currency selects which database is used
                        if (arg2 == 1) {
                            Constants.DB_NAME = "USD.sqlite";
                        } else {
                            Constants.DB_NAME = "LOCAL.sqlite";

                        }

                        // initDatabase runs after DB_NAME is set, so it is given the newly chosen
                        // file.
                        Utils.initDatabase(Activity_NOk_country_select.this);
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
     * Dismisses the progress dialog when the activity is destroyed; pd is created in onPreExecute.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pd.dismiss();
    }

    /**
     * Fills values on a worker thread and hands them to the list once loading ends.
     */
    public class AsyncParsing_Settings extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(Activity_NOk_country_select.this, "", "Loading", true);
            pd.setCancelable(true);
        }

        public AsyncParsing_Settings() {
            super();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Stored in the field rather than in a local, so the list stays reachable after this
            // method returns.
            countryItems = DatabaseUtil.getCountries();

            ArrayList<LanguageItem> languageItems = DatabaseUtil.getLanguages();

            switch (MenuActivity.getChoose()) {
                case 1:// country

                    values = new String[countryItems.size()];
                    for (int i = 0; i < countryItems.size(); i++) {
                        values[i] = countryItems.get(i).countryName;
                    }

                    // Preselects the row last saved for the NOK country, not the main country
                    // index.
                    selectedIndex = Pref.getIntValue(Activity_NOk_country_select.this, "dorromex", "countrySelectedIndex_nok");

                    // UI updates must run on the main thread, hence runOnUiThread from this worker
                    // method.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            etOption.setHint(Localization.sharedInstance(
                                    Activity_NOk_country_select.this).localizedText("Type to Search...."));
                            title.setText("Select Country");

                        }
                    });
                    break;

                case 2:// operator


                    // No selectedIndex is read for operators, so the list opens at its first row
                    // unless an earlier branch set one.
                    values = new String[NokFragment.OperatorItems_nok.size()];
                    for (int i = 0; i < NokFragment.OperatorItems_nok.size(); i++) {
                        values[i] = NokFragment.OperatorItems_nok.get(i).operatorName;
                    }


                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            etOption.setHint(Localization.sharedInstance(
                                    Activity_NOk_country_select.this).localizedText("Type to Search...."));
                            title.setText("Select Operator");
                        }
                    });
                    break;

                case 3:// currency
                    // This order gives stored currency positions their meaning: 0 is LOCAL, 1 is
                    // USD.
                    values = new String[]{"LOCAL", "USD"};

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The search box is hidden because filtering two entries would only
                            // risk shifting the stored positions.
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
            // Filtering in the text watcher only begins once this adapter is set.
            adapter = new SelectSettingsAdapter(Activity_NOk_country_select.this, values);
            lvOption.setAdapter(adapter);

            lvOption.setSelection(selectedIndex);
            lvOption.setAdapter(adapter);
            lvOption.setCacheColorHint(Color.WHITE);
            lvOption.setSelection(selectedIndex);
        }
    }
}
