/*
 * Collects a gift code, password and special identification, then pays for the pending top-ups
 * kept in shared state on Constants: lastTransaction when topupType is 1, and multiTransactions
 * for any other topupType. Pressing Pay fills in each transaction's product id and payment amount
 * from the local lookup tables, builds the form parameters and posts them to the web service while
 * a non-cancelable full-screen progress dialog covers the screen. The response's STATUS marks
 * every transaction in the batch as successful or unsuccessful. The transactions are then written
 * to a separate local SQLite file by briefly swapping Constants.DB_NAME, and the container is
 * replaced with TransactionReportFragment. getExchangeRate also writes currencyId into every entry
 * of multiTransactions, so it must run before any parameter that reads currencyId.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CoefficientItem;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.GatewayItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftcodeConfirmationFragment extends Fragment {
    /**
     * Host activity, set in onAttach and used as the Context for dialogs, preferences,
     * localization and database setup; every path below assumes it is non-null.
     */
    private MenuActivity parent;
    EditText et_giftcode;
    EditText et_password;
    EditText et_special;
    Button btn_pay;
    LinearLayout ll_gifetcode_terms;
    /**
     * Shared between the Pay handler and its response callbacks: each request creates a new dialog
     * here, and the callbacks dismiss whichever one the field holds when they run.
     */
    ProgressDialog progress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a MenuActivity; any other activity throws
        // ClassCastException here. After super.onAttach, getActivity() returns the same activity
        // that was passed in.
        parent = (MenuActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Portrait and landscape take the same steps: drop the top back-stack entry and put a
        // fresh instance in the container under the "merchantConfirmation" name. The new instance
        // gets no arguments or saved state, so anything typed into the three fields is lost on
        // rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentTransaction ft = parent.getSupportFragmentManager()
                    .beginTransaction();
            // The pop is queued before the replace is committed, so it runs first and the new
            // instance takes the popped entry's place instead of stacking a second copy on top.
            parent.getSupportFragmentManager().popBackStack();
            GiftcodeConfirmationFragment giftcodeConfirmationFragment = new GiftcodeConfirmationFragment();
            ft.replace(R.id.container, giftcodeConfirmationFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("merchantConfirmation");
            ft.commit();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FragmentTransaction ft = parent.getSupportFragmentManager()
                    .beginTransaction();
            parent.getSupportFragmentManager().popBackStack();
            GiftcodeConfirmationFragment giftcodeConfirmationFragment = new GiftcodeConfirmationFragment();
            ft.replace(R.id.container, giftcodeConfirmationFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("merchantConfirmation");
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.giftcode_screen, container, false);

        // All views and listeners are wired once per inflated view; a fresh view after rotation
        // gets fresh listeners.
        initComponents(view);

        return view;
    }

    /**
     * Resolves lastTransaction's product in two steps: a linear scan of the country table turns
     * countryId into a country name, then the product is looked up by that name and operatorId. If
     * no country row matches, countryName stays null and that null is what the product lookup
     * receives.
     */
    public int getProductId() {
        ArrayList<CountryItem> countryItems = DatabaseUtil.getCountries();
        String countryName = null;
        for (int i = 0; i < countryItems.size(); i++) {
            if (countryItems.get(i).countryId == Constants.lastTransaction.countryId) {
                countryName = countryItems.get(i).countryName;
                break;
            }
        }
        ProductItem productItem = DatabaseUtil.getProduct(countryName, Constants.lastTransaction.operatorId);
        return productItem.productId;
    }

    /**
     * Same two-step lookup as the no-argument version, but for explicit ids, so it can be applied
     * to each entry of multiTransactions in turn.
     */
    public int getProductId(int countryId, int operatorId) {
        ArrayList<CountryItem> countryItems = DatabaseUtil.getCountries();
        String countryName = null;
        for (int i = 0; i < countryItems.size(); i++) {
            if (countryItems.get(i).countryId == countryId) {
                countryName = countryItems.get(i).countryName;
                break;
            }
        }
        ProductItem productItem = DatabaseUtil.getProduct(countryName, operatorId);
        return productItem.productId;
    }

    private void initComponents(View view) {
        et_giftcode = (EditText) view.findViewById(R.id.et_giftcode);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_special = (EditText) view.findViewById(R.id.et_special);
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        ll_gifetcode_terms = (LinearLayout) view.findViewById(R.id.ll_gifetcode_terms);

        // Hints come from Localization, so the form follows the app's chosen language rather than
        // the layout's strings.
        et_giftcode.setHint(Localization.sharedInstance(parent).localizedText("Gift Code"));
        et_password.setHint(Localization.sharedInstance(parent).localizedText("Password"));
        et_special.setHint(Localization.sharedInstance(parent).localizedText("Special Identification"));
        // The Pay label is set as a hint, which a Button shows only while its text is empty.
        btn_pay.setHint(Localization.sharedInstance(parent).localizedText("Pay"));

        ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        // The menu icon opens MenuFragment as a dialog over this screen.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                // show() only queues a transaction; running pending transactions here makes the
                // dialog exist, so getDialog() on the next line is not null.
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        });
        TextView tvTerms = (TextView) view.findViewById(R.id.tv_terms);
        // The underline span runs from 0 to the full length, so the whole "terms of use." label
        // looks like a link.
        SpannableString content = new SpannableString("terms of use.");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvTerms.setText(content);
        // Tapping the terms label hands the page address to whatever app handles ACTION_VIEW,
        // usually a browser.
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.codeprovider.example/page.php?id=6"));
                startActivity(browserIntent);
            }
        });

        // Pay first completes the shared transaction data, then sends one of three request shapes:
        // single (topupType 1), a batch of one, or a batch of several.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String giftcode = et_giftcode.getText().toString().trim();
                // matches("") on the trimmed text acts as an emptiness test, so a code of only
                // spaces also counts as empty. In that case nothing happens and no message is
                // shown.
                if (!giftcode.matches("")) {
                    Constants.hideKeyboard(parent);
                    // Only a single top-up needs its product id filled here. Its payment amount is
                    // computed just below, inside the branch that builds its request.
                    if (Constants.topupType == 1) {
                        Constants.lastTransaction.productId = getProductId();
                    } else if (Constants.topupType == 2) {
                        for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                            Constants.multiTransactions.get(i).productId = getProductId(Constants.multiTransactions.get(i).countryId, Constants.multiTransactions.get(i).operatorId);
                            Constants.multiTransactions.get(i).paymentAmount = Constants.multiTransactions.get(i).topupAmount * getCoefficient(Constants.multiTransactions.get(i));
                        }
                    }
                    if (Constants.topupType == 1) {
                        // getCoefficient returns 0 on neither path, so the payment amount is
                        // whatever the coefficient row holds times the top-up.
                        Constants.lastTransaction.paymentAmount = Constants.lastTransaction.topupAmount * getCoefficient(Constants.lastTransaction);
//single transaction
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // Command "23" is used for one top-up, both here and for a batch of one
                        // below; a batch of several uses "24".
                        params.put("cmd", "23");
                        // The auth token and client id come from the stored preferences, so the
                        // user must already be signed in for the request to carry valid values.
                        params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
                        params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
                        Log.e("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
                        params.put("merchant_email", "merchant@shop.example");
                        params.put("tranx_id", Constants.lastTransaction.transactionId);
                        Log.e("tranx_id", Constants.lastTransaction.transactionId);



                        params.put("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));
                        Log.e("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));

                        // A USD top-up sends the fixed currency code "244"; any other top-up sends
                        // its countryId as the currency code. The same rule is repeated for
                        // payment_currency below.
                        if (Constants.lastTransaction.currencyType.equals("USD")) {
                            params.put("topup_currency", "244");
                            Log.e("topup_currency", "244");
                        } else {
                            params.put("topup_currency", String.valueOf(Constants.lastTransaction.countryId));
                            Log.e("topup_currency", String.valueOf(Constants.lastTransaction.countryId));
                        }
                        // Dashes are stripped from the number, so "555-0100" is sent as "5550100".
                        params.put("phone", Constants.lastTransaction.phoneNumber.replace("-", ""));
                        Log.e("phone", Constants.lastTransaction.phoneNumber.replace("-", ""));

                        params.put("customer_email", Constants.lastTransaction.emailId);

                        params.put("product_id", String.valueOf(Constants.lastTransaction.productId));
                        Log.e("product_id", String.valueOf(Constants.lastTransaction.productId));
                        // os_code "3" and payment_gateway "9" are fixed values, and all three
                        // request shapes send the same pair.
                        params.put("os_code", "3");
                        params.put("payment_amount", String.valueOf(Constants.lastTransaction.paymentAmount));
                        Log.e("paymentAmount", "" + Constants.lastTransaction.paymentAmount);
                        params.put("payment_gateway", "9");
                        ArrayList<GatewayItem> gatewayItems = new ArrayList<GatewayItem>();
                        gatewayItems = DatabaseUtil.getGateways();
                        if (Constants.lastTransaction.currencyType.equals("USD")) {
                            params.put("payment_currency", "244");
                            Log.e("payment_currency", "244");
                        } else {
                            params.put("payment_currency", String.valueOf(Constants.lastTransaction.countryId));
                            Log.e("payment_currency", String.valueOf(Constants.lastTransaction.countryId));
                        }
                        // The discount code is whatever was last saved in preferences, not a field
                        // on this screen.
                        params.put("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
                        Log.e("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
                        // All three form fields are trimmed before sending, just like the gift
                        // code check above.
                        params.put("giftcode", et_giftcode.getText().toString().trim());
                        params.put("password", et_password.getText().toString().trim());
                        params.put("special_identification", et_special.getText().toString().trim());

                        LayoutInflater inflater = (LayoutInflater) parent
                                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
                        // The custom progress layout is inflated with no parent because it becomes
                        // the dialog's whole content.
                        View view = inflater.inflate(R.layout.customdialoge1, null);
                        progress = new ProgressDialog(parent,
                                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                        progress.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                        // Not cancelable, so Back and outside taps cannot close it while the
                        // request is in flight; only the response callbacks dismiss it.
                        progress.setCancelable(false);
                        // show() comes first because ProgressDialog builds its own layout when it
                        // is created; setting the custom view afterwards replaces that layout
                        // instead of being overwritten by it.
                        progress.show();
                        if (view != null)
                            progress.setContentView(view);
                        else
                            System.out.println(" - VIEW is NULL -");
                        // The callbacks below run later, after the response arrives, and read
                        // lastTransaction as it is at that moment.
                        client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // The dialog is dismissed before parsing, so it closes even if
                                    // the body is not valid JSON.
                                    progress.dismiss();
                                    Log.e("res", response);
                                    JSONObject obj = new JSONObject(response);
                                    // STATUS defaults to -1 when it is absent, so only an explicit
                                    // 0 counts as success; any other value, or a missing key, is
                                    // recorded as a failure.
                                    int result = Utils.getJSONIntValue(obj, "STATUS", -1);
                                    if (result == 0) {
                                        // Status code 1 marks success and 2 marks failure, for
                                        // both top-up and payment.
                                        Constants.lastTransaction.topupStatus = 1;
                                        Constants.lastTransaction.paymentStatus = 1;
                                        Constants.lastTransaction.transactionStatus = "Successful";
                                        // Save to the local database, then switch back to the previous one
                                        String dbmane = Constants.DB_NAME;
                                        // DatabaseUtil uses whichever file Constants.DB_NAME names
                                        // at init time, so the name is swapped and the database
                                        // re-initialised to write the record into LOCAL.sqlite.
                                        Constants.DB_NAME = "LOCAL.sqlite";
                                        Utils.initDatabase(parent);
                                        DatabaseUtil.addTransaction(Constants.lastTransaction);
                                        // Restoring the name and re-initialising again sends later
                                        // DatabaseUtil reads (countries, products, rates) back to
                                        // the original database.
                                        Constants.DB_NAME = dbmane;
                                        Utils.initDatabase(parent);
                                    } else {
                                        Constants.lastTransaction.topupStatus = 2;
                                        Constants.lastTransaction.paymentStatus = 2;
                                        Constants.lastTransaction.transactionStatus = "Unsuccessful";
                                        String dbmane = Constants.DB_NAME;
                                        Constants.DB_NAME = "LOCAL.sqlite";
                                        Utils.initDatabase(parent);
                                        DatabaseUtil.addTransaction(Constants.lastTransaction);
                                        Constants.DB_NAME = dbmane;
                                        Utils.initDatabase(parent);
                                    }
                                    // The report screen is shown for both outcomes and is put on
                                    // the back stack under "transactionReport", so Back returns to
                                    // this form.
                                    FragmentTransaction ft = parent.getSupportFragmentManager()
                                            .beginTransaction();
                                    TransactionReportFragment merchantReportFragment =new TransactionReportFragment();
                                    ft.replace(R.id.container, merchantReportFragment);
                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                    ft.addToBackStack("transactionReport");
                                    ft.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                progress.dismiss();
                                new AlertDialog.Builder(parent)
                                        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                        .setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
                                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();

                            }
                        });

                    } else {
                        //multitransaction
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // topupTotal holds one entry's payment amount, and totalAmount collects
                        // the converted sum sent as payment_amount.
                        float topupTotal;
                        float totalAmount = 0;
                        float rate = 1.0f;
                        ArrayList<String> phones = new ArrayList<>();
                        ArrayList<String> topupAmounts = new ArrayList<>();
                        ArrayList<String> productIds = new ArrayList<>();
                        ArrayList<String> topupCurrencys = new ArrayList<>();
                        // With more than one number the request uses list parameters; with exactly
                        // one it falls back to the single-top-up fields.
                        if (Constants.multiTransactions.size() > 1) {
                            for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                                // phones, topupAmounts, productIds and topupCurrencys are filled
                                // in the same loop, so position i in each list describes the same
                                // transaction.
                                phones.add(String.valueOf(Constants.multiTransactions.get(i).phoneNumber.replace("-", "")));
                                Log.e("phonr", Constants.multiTransactions.get(i).phoneNumber.replace("-", ""));
                                topupAmounts.add(String.valueOf(Constants.multiTransactions.get(i).topupAmount));
                                // The same key and value are put on every pass, so the request
                                // still carries one merchant_email.
                                params.put("merchant_email", "merchant@shop.example");
                                productIds.add(String.valueOf(Constants.multiTransactions.get(i).productId));
                                // One currency per number: the fixed code for USD, else the countryId.
                                if (Constants.multiTransactions.get(i).currencyType.equals("USD")) {
                                    topupCurrencys.add("244");
                                } else {
                                    topupCurrencys.add(String.valueOf(Constants.multiTransactions.get(i).countryId));
                                }
                                // This uses the payment amount computed in the Pay handler's first
                                // loop, so that loop must run before this one.
                                topupTotal = Constants.multiTransactions.get(i).paymentAmount;
                                // The rate is always taken from entry 0, so a single rate converts
                                // every entry. For example, amounts 22 and 11 at rate 1 give 33,
                                // and at rate 400 give 13200. The call also rewrites currencyId on
                                // every entry.
                                rate = getExchangeRate(Constants.multiTransactions.get(0).gatewayId, Constants.multiTransactions.get(0).currencyType, Constants.multiTransactions.get(0).countryId);
                                totalAmount += (topupTotal * rate);
                            }

                            // Command "24" is the batch form of the request.
                            params.put("cmd", "24");
                            params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
                            params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
                            params.put("payment_gateway", "9");
                            params.put("payment_amount", String.valueOf(totalAmount));
                            Log.e("payment_amount", String.valueOf(totalAmount));
                            ArrayList<GatewayItem> gatewayItems = new ArrayList<GatewayItem>();
                            gatewayItems = DatabaseUtil.getGateways();
                            // payment_currency reads entry 0's currencyId, which getExchangeRate
                            // has just written in the loop above.
                            if (Constants.multiTransactions.get(0).currencyType.equals("USD")) {
                                params.put("payment_currency", "244");
                            } else {
                                params.put("payment_currency", "" + Constants.multiTransactions.get(0).currencyId);
                            }
                            params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
                            // Lists are put under keys ending in "[]", so each element is sent as
                            // its own field of that name and the order above is kept.
                            params.put("phone[]", phones);
                            params.put("product_id[]", productIds);
                            params.put("topup_amount[]", topupAmounts);
                            params.put("topup_currency[]", topupCurrencys);
                            params.put("os_code", "3");
                            params.put("customer_email", Constants.multiTransactions.get(0).emailId);
                            Log.e("topup_amount[]", "" + topupAmounts);

                            params.put("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
                            params.put("giftcode", et_giftcode.getText().toString().trim());
                            params.put("password", et_password.getText().toString().trim());
                            params.put("special_identification", et_special.getText().toString().trim());

                        } else {
                            // A batch of one still goes through the exchange-rate conversion,
                            // unlike the topupType 1 path, which sends the unconverted payment
                            // amount.
                            topupTotal = Constants.multiTransactions.get(0).paymentAmount;
                            // This call must come before the currencyId reads below, because it is
                            // what sets currencyId on entry 0.
                            rate = getExchangeRate(Constants.multiTransactions.get(0).gatewayId, Constants.multiTransactions.get(0).currencyType, Constants.multiTransactions.get(0).countryId);
                            totalAmount = (topupTotal * rate);
                            params.put("cmd", "23");
                            params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
                            params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
                            params.put("payment_gateway", "9");
                            params.put("merchant_email", "merchant@shop.example");
                            params.put("payment_amount", String.valueOf(totalAmount));
                            ArrayList<GatewayItem> gatewayItems = new ArrayList<GatewayItem>();
                            gatewayItems = DatabaseUtil.getGateways();
                            if (Constants.multiTransactions.get(0).currencyType.equals("USD")) {
                                params.put("payment_currency", "244");
                            } else {
                                params.put("payment_currency", "" + Constants.multiTransactions.get(0).currencyId);
                            }
                            params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
                            params.put("phone", Constants.multiTransactions.get(0).phoneNumber.replace("-", ""));
                            params.put("product_id", String.valueOf(Constants.multiTransactions.get(0).productId));
                            params.put("topup_amount", String.valueOf(Constants.multiTransactions.get(0).topupAmount));
                            // Here topup_currency is the currencyId from getExchangeRate, not the
                            // countryId-or-"244" rule the other two shapes use.
                            params.put("topup_currency", String.valueOf(Constants.multiTransactions.get(0).currencyId));
                            params.put("os_code", "3");
                            params.put("customer_email", Constants.multiTransactions.get(0).emailId);

                            params.put("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
                            params.put("giftcode", et_giftcode.getText().toString().trim());
                            params.put("password", et_password.getText().toString().trim());
                            params.put("special_identification", et_special.getText().toString().trim());
                        }
                        LayoutInflater inflater = (LayoutInflater) parent
                                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.customdialoge1, null);
                        // The same non-cancelable full-screen progress setup as the single path;
                        // see the notes there.
                        progress = new ProgressDialog(parent,
                                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                        progress.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                        progress.setCancelable(false);
                        progress.show();
                        if (view != null)
                            progress.setContentView(view);
                        else
                            System.out.println(" - VIEW is NULL -");
                        client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    progress.dismiss();
                                    Log.e("res", response);
                                    JSONObject obj = new JSONObject(response);
                                    int result = Utils.getJSONIntValue(obj, "STATUS", -1);
                                    // One response covers the whole batch, so every entry gets the
                                    // same status.
                                    if (result == 0) {
                                        for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                                            Constants.multiTransactions.get(i).topupStatus = 1;
                                            Constants.multiTransactions.get(i).paymentStatus = 1;
                                            Constants.multiTransactions.get(i).transactionStatus = "Successful";
                                        }
                                    } else {
                                        for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                                            Constants.multiTransactions.get(i).topupStatus = 2;
                                            Constants.multiTransactions.get(i).paymentStatus = 2;
                                            Constants.multiTransactions.get(i).transactionStatus = "Unsuccessful";
                                        }
                                    }
                                    // Save to the local database, then switch back to the previous one
                                    String dbmane = Constants.DB_NAME;
                                    // One database swap covers the whole loop: every entry is
                                    // written to LOCAL.sqlite before the original name is
                                    // restored.
                                    Constants.DB_NAME = "LOCAL.sqlite";
                                    Utils.initDatabase(parent);
                                    for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                                        DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
                                    }
                                    Constants.DB_NAME = dbmane;
                                    Utils.initDatabase(parent);
                                    FragmentTransaction ft = parent.getSupportFragmentManager()
                                            .beginTransaction();
                                    TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
                                    ft.replace(R.id.container, transactionReportFragment);
                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                    ft.addToBackStack("transactionReport");
                                    // As in the single path, the report opens for both outcomes,
                                    // with Back returning here.
                                    ft.commit();
                                } catch (JSONException e) {
                                    // As in the single path, a body that is not JSON is only
                                    // printed, and the entries are neither saved nor reported.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // Failure leaves every batch entry unchanged and unsaved.
                                progress.dismiss();
                                new AlertDialog.Builder(parent)
                                        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                        .setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
                                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();

                            }
                        });
                    }
                }
            }
        });
    }

    public void showalert(String message) {
        // The title and button are localized, but the message is shown exactly as passed.
        new AlertDialog.Builder(parent)
                .setTitle(Localization.sharedInstance(parent).localizedText("Error"))
                .setMessage(message)
                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    public float getExchangeRate(int gatewayId, String currencyType, int countryId) {
        // 0 is what comes back when no exchange-rate row matches, which would zero any amount
        // multiplied by it.
        float rate = 0;
        ArrayList<ExchangeRateItem> exchangeRateItems = DatabaseUtil.getExchangeRates();
        ArrayList<GatewayItem> gatewayItems = DatabaseUtil.getGateways();
        // The gateway is picked by list position gatewayId - 1, so gatewayId must be between 1 and
        // the list size, and the list must be ordered by id.
        GatewayItem gatewayItem = gatewayItems.get(gatewayId - 1);
        // Three cases. A USD top-up on an "NGN" gateway uses the "United States" row's naira rate.
        // A USD top-up on any other gateway uses rate 1 and currency code 244. Any other top-up
        // uses its own country row, choosing the USD or naira rate by the gateway's currency.
        if (currencyType.equals("USD")) {
            if (gatewayItem.gatewayCurrency.equals("NGN")) {
                for (int i = 0; i < exchangeRateItems.size(); i++) {
                    // matches is a whole-string regex test; with no special characters in the
                    // pattern it behaves like equals.
                    if (exchangeRateItems.get(i).countryName.matches("United States")) {
                        // Every entry in multiTransactions gets this currencyId, whichever
                        // transaction the rate was asked for.
                        for (int j = 0; j < Constants.multiTransactions.size(); j++)
                            Constants.multiTransactions.get(j).currencyId = exchangeRateItems.get(i).countryId;
                        rate = exchangeRateItems.get(i).nairaExchangeRate;
                        return rate;
                    }
                }
            } else {
                // Without currency conversion, every batch entry gets the fixed code 244 and the
                // rate is 1.
                for (int j = 0; j < Constants.multiTransactions.size(); j++)
                    Constants.multiTransactions.get(j).currencyId = 244;
                rate = 1;
                return rate;
            }
        } else {
            for (int i = 0; i < exchangeRateItems.size(); i++) {
                // Rows are matched on countryId, and the first match wins.
                if (countryId == exchangeRateItems.get(i).countryId) {
                    for (int j = 0; j < Constants.multiTransactions.size(); j++)
                        Constants.multiTransactions.get(j).currencyId = exchangeRateItems.get(i).countryId;
                    // The gateway's currency picks the column: a "USD" gateway uses
                    // usdExchangeRate, and any other uses nairaExchangeRate.
                    if (gatewayItem.gatewayCurrency.equals("USD"))
                        rate = exchangeRateItems.get(i).usdExchangeRate;
                    else
                        rate = exchangeRateItems.get(i).nairaExchangeRate;
                    return rate;
                }
            }
        }
        return rate;
    }

    /**
     * This returns the multiplier applied to a transaction's topupAmount to get the payment
     * amount. The USD or the local coefficient is used depending on the top-up currency. For
     * example, a top-up of 10 with a coefficient of 1.05 gives 10.5.
     */
    public float getCoefficient(TransactionItem transaction) {
        // The 0 starting value is always replaced, since both branches below assign a field of the
        // looked-up row.
        float coefficient = 0;
        int gatewayId = transaction.gatewayId;
        // Gateway 11 has no coefficient rows of its own in this lookup; it reuses gateway 2's
        // rows. The transaction's own gatewayId is left unchanged.
        if (gatewayId == 11) {
            gatewayId = 2;
        }
        // Coefficients are keyed by country, operator and gateway, so the same operator can have
        // different multipliers on different gateways.
        CoefficientItem coefficientItem = DatabaseUtil.getCoefficient(transaction.countryId, transaction.operatorId, gatewayId);
        // currencyType is compared exactly to "USD"; any other value, including a different case,
        // picks the local coefficient.
        if (transaction.currencyType.equals("USD")) {
            coefficient = coefficientItem.usdCoefficient;
        } else
            coefficient = coefficientItem.localCoefficient;
        return coefficient;
    }
}
