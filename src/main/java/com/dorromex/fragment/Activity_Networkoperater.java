/*
 * Lets the user pick a network operator or a top-up amount for the country saved under
 * countrySelectedIndex, depending on MenuActivity.getChoose(). AsyncParsing_filter resolves
 * selectedCountryItem and fills values on a worker thread. onItemClick reads selectedCountryItem
 * again, so it relies on loading having finished. An operator pick stores operatorSelectedIndex
 * and resets amountSelectedIndex to 0. The amount list is derived from the stored operator, so the
 * amounts shown follow the last operator chosen.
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
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.CountryOperatorItem;
import com.dorromex.entity.OperatorItem;

import java.util.ArrayList;

public class Activity_Networkoperater extends Activity{

    ListView lvOption;
    EditText etOption;
    ProgressDialog pd;
    private SelectSettingsAdapter adapter = null;
    String[] values = null;
    private int selectedIndex = 0;
    TextView title;
    RelativeLayout lytMain;
    LinearLayout ll;
    /**
     * Country looked up from the saved countrySelectedIndex in doInBackground; it is null before
     * that runs.
     */
    CountryItem selectedCountryItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_select_options);
        Log.e("tagstart", "in");
        lytMain = (RelativeLayout) findViewById(R.id.mainLayout);
        etOption = (EditText) findViewById(R.id.et_option);
        ll = (LinearLayout) findViewById(R.id.llview);
        lvOption = (ListView) findViewById(R.id.lv_option);
        title = (TextView) findViewById(R.id.Title);
        new AsyncParsing_filter().execute();

        lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Choice 1 lists operators and choice 2 lists amounts, mirroring the branches in
                // doInBackground.
                switch (MenuActivity.getChoose()) {
                    case 1:// operator
                        String temp = lvOption.getItemAtPosition(arg2).toString();
                        // The selected country's operators are fetched again on every loop pass
                        // and for each item read, then compared by name with the tapped label.
                        for (int i = 0; i < DatabaseUtil.getOperators(selectedCountryItem.countryId).size(); i++) {
                            OperatorItem selectedOperatorItem = DatabaseUtil.getOperators(selectedCountryItem.countryId).get(i);
                            String name = selectedOperatorItem.operatorName;
                            if (name.equals(temp)) {
                                Log.e("for", "in");
                                Pref.setIntValue(
                                        Activity_Networkoperater.this,
                                        "dorromex",
                                        "operatorSelectedIndex", i);

                                // The stored amount position belonged to the previous operator's
                                // list, so it is reset to the first amount of the new one.
                                Pref.setIntValue(
                                        Activity_Networkoperater.this,
                                        "dorromex",
                                        "amountSelectedIndex", 0);
                                break;

                            }

                        }
                        finish();

                        break;

                    case 2:// amount
                        // The amount is stored as its row position in the split list; for example,
                        // with amounts "5,10,20" a tap on the second row stores 1.
                        Pref.setIntValue(
                                Activity_Networkoperater.this,
                                "dorromex",
                                "amountSelectedIndex", arg2);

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

                // adapter stays null until onPostExecute runs, so typing before then is not
                // filtered.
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
     * Runs the country, operator and amount lookups on a worker thread behind a cancelable
     * progress dialog; onCreate executes it once.
     */
    public class AsyncParsing_filter extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(Activity_Networkoperater.this, "",
                    "Loading", true);
            pd.setCancelable(true);
        }

        public AsyncParsing_filter() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the same countrySelectedIndex that the general settings screen writes when a
            // country is tapped.
            selectedCountryItem = DatabaseUtil
                    .getCountries()
                    .get(Pref.getIntValue(Activity_Networkoperater.this,
                            "dorromex",
                            "countrySelectedIndex"));

            switch (MenuActivity.getChoose()) {
                case 1:// operator

                    // Operator names are copied in database order, which is also the order the
                    // click handler searches.
                    ArrayList<OperatorItem> OperatorItems = DatabaseUtil.getOperators(selectedCountryItem.countryId);
                    values = new String[OperatorItems.size()];
                    for (int i = 0; i < OperatorItems.size(); i++) {
                        values[i] = OperatorItems.get(i).operatorName;
                    }


                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Both the search box and its container are hidden, so the operator
                            // list cannot be filtered.
                            etOption.setVisibility(View.GONE);
                            ll.setVisibility(View.GONE);

                        }
                    });

                    break;

                case 2:// amount
                    // The saved operator position is applied to the same country's operator list,
                    // so it only points at the intended operator if it was stored under this
                    // country.
                    OperatorItem selectedOperatorItem = DatabaseUtil
                            .getOperators(selectedCountryItem.countryId).get(
                                    Pref.getIntValue(
                                            Activity_Networkoperater.this,
                                            "dorromex",
                                            "operatorSelectedIndex"));
                    CountryOperatorItem countryOperatorItem = DatabaseUtil
                            .getCountryOperator(selectedCountryItem.countryId,
                                    selectedOperatorItem.operatorId);
                    // top-up amounts are stored as a comma-separated list
                    values = countryOperatorItem.topupAmounts.split(",");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The search box is hidden so the row positions stored on tap match
                            // the split array.
                            etOption.setVisibility(View.GONE);
                            title.setText("Select Amount");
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
            // Creating the adapter here is what lets the text watcher start filtering.
            adapter = new SelectSettingsAdapter(
                    Activity_Networkoperater.this, values);
            lvOption.setAdapter(adapter);

            // selectedIndex is never assigned in this class, so the list always opens at its first
            // row.
            lvOption.setSelection(selectedIndex);
            lvOption.setAdapter(adapter);
            lvOption.setCacheColorHint(Color.WHITE);
            lvOption.setSelection(selectedIndex);
        }
    }
}
