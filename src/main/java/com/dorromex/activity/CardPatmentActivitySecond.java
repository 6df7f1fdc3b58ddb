/*
 * A fragment that confirms a card-funded mobile top-up. It shows the card picked on
 * CardPatmentActivityFirst, checks the typed PIN against that screen's stored PIN, and posts a
 * payment request to a web service. Constants.topupType decides the shape of every request: a
 * value of 1 uses the single Constants.lastTransaction, and any other value uses the
 * Constants.multiTransactions list, whose first entry supplies the shared ids. After a SUCCESS
 * reply the transactions are stored as "pending" in a local database. queryTransaction then looks
 * up their outcome, writes the statuses back and opens the transaction report, and
 * Constants.needQuery lets onResume repeat that lookup.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.GatewayItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.fragment.BrowserFragment;
import com.dorromex.fragment.TransactionReportFragment;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MenuActivity. The attached activity is the Context for every dialog,
 * preference read, database init and fragment transaction in this class.
 */
public class CardPatmentActivitySecond extends Fragment {

    /**
     * The PIN typed here is compared with CardPatmentActivityFirst.selectedCardPin and is then
     * sent as the "pin" field of the card-pay requests.
     */
    EditText etPin;
    /**
     * tvProceed pays with the selected card after the PIN check. tvPayWithAnother needs no PIN and
     * goes through the activate/redirect path in requestTopup or the card-less requestMultiTopup.
     */
    TextView tv_SelectedCardDetais, tvProceed, tvPayWithAnother;
    /**
     * Set in onAttach. The request callbacks also use it, so they rely on the fragment still being
     * attached when a reply arrives.
     */
    private MenuActivity parent;
    /**
     * All five request methods share this one field, and each reassigns it before posting. A
     * callback therefore dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog progress1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MenuActivity.
        parent = (MenuActivity) getActivity();
    }

    /**
     * An empty public constructor is required so the framework can re-create the fragment after a
     * configuration change.
     */
    public CardPatmentActivitySecond() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment machinery.
        View rootView = inflater.inflate(R.layout.activity_cardpayment_second, container, false);

        // init must run first, because the fields used by the listeners below stay null until it
        // looks them up.
        init(rootView);


        tvPayWithAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topupType 1 means a single recipient taken from lastTransaction. Any other value
                // goes to the list version.
                if (Constants.topupType == 1) {
                    requestTopup();
                } else {
                    requestMultiTopup();
                }

            }
        });

        tvProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input must equal selectedCardPin exactly. If that stored PIN is
                // null, equals returns false and the warning branch runs, so no request is sent.
                if (etPin.getText().toString().trim().equals(CardPatmentActivityFirst.selectedCardPin)) {
                    if (Constants.topupType == 1) {
                        requestTopupCardPay();
                    } else {
                        requestMultiTopupCardPay();
                    }
                } else {
                    // A wrong PIN only shows this dialog. Nothing is posted and the field keeps
                    // its text.
                    new AlertDialog.Builder(parent)
                            .setTitle(Localization.sharedInstance(parent)
                                    .localizedText("Warning!"))
                            .setMessage(Localization.sharedInstance(parent)
                                    .localizedText("Please enter correct pin."))
                            .setPositiveButton(Localization.sharedInstance(parent)
                                            .localizedText("Go Back"),
                                    new DialogInterface.OnClickListener() {
                                        // The listener is empty because a positive button already
                                        // closes the AlertDialog on its own.
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                }
            }
        });

        return rootView;
    }

    private void init(View view) {
        etPin = (EditText) view.findViewById(R.id.et_pin);
        tv_SelectedCardDetais = (TextView) view.findViewById(R.id.tv_Selectedcarddetais);
        tvProceed = (TextView) view.findViewById(R.id.tv_proceed);
        tvPayWithAnother = (TextView) view.findViewById(R.id.tv_paywithanother);
        // The card text is set only when the view is inflated, so a card chosen later on the first
        // screen is not shown until this view is rebuilt.
        tv_SelectedCardDetais.setText(CardPatmentActivityFirst.selectedCardDetails);
    }

    /**
     * Shows the caller's text exactly as given. Callers localise it themselves or pass the
     * server's MESSAGE string unchanged.
     */
    private void showWarning(String text) {
        new AlertDialog.Builder(parent)
                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                .setMessage(text)
                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Returns the multiplier applied to lastTransaction.paymentAmount, and as a side effect writes
     * lastTransaction.currencyId. Both request methods call it before reading currencyId, so that
     * order is required.
     */
    public float getExchangeRate() {
        float exchangeRate = 0;
        // Rates and gateways are read from the database on every call, so each payment request
        // sees the current rows.
        ArrayList<ExchangeRateItem> exchangeRates = DatabaseUtil
                .getExchangeRates();

        ArrayList<CountryItem> countries = new ArrayList<CountryItem>();

        GatewayItem gatewayItem = null;
        ArrayList<GatewayItem> gateWays = DatabaseUtil.getGateways();
        int i = 0;
        // Linear search for the gateway whose id matches the transaction's. If none matches,
        // gatewayItem stays null.
        for (i = 0; i < gateWays.size(); i++) {
            if (gateWays.get(i).gatewayId == Constants.lastTransaction.gatewayId) {
                gatewayItem = DatabaseUtil.getGateways().get(i);
                break;
            }
        }

        // USD case with an NGN gateway: the rate is the nairaExchangeRate of the "United States"
        // row. For example, paymentAmount 10 with a naira rate of 400 is sent as payment_amount
        // "4000.0".
        if (Constants.lastTransaction.currencyType.equals("USD")) {
            if (gatewayItem.gatewayCurrency.equals("NGN")) {
                for (i = 0; i < exchangeRates.size(); i++) {
                    // The pattern contains only letters and a space, so matches() acts here as a
                    // whole-string equality test.
                    if (exchangeRates.get(i).countryName.matches("United States")) {
                        Constants.lastTransaction.currencyId = exchangeRates.get(i).countryId;
                        exchangeRate = exchangeRates.get(i).nairaExchangeRate;
                        return exchangeRate;
                    }
                }
                // When no "United States" row exists the rate is 0, so the request carries a
                // payment_amount of 0.0 and currencyId is left unchanged.
                return 0;
            }
            // A USD transaction on any gateway other than NGN is sent unconverted, with rate 1 and
            // the fixed currencyId 244.
            Constants.lastTransaction.currencyId = 244;
            return 1;
        } else {
            // For non-USD currencies, the rate row is the one whose countryId equals the
            // transaction's countryId, and that country id becomes the currencyId.
            for (i = 0; i < exchangeRates.size(); i++) {
                if (Constants.lastTransaction.countryId == exchangeRates
                        .get(i).countryId) {
                    Constants.lastTransaction.currencyId = exchangeRates
                            .get(i).countryId;
                    // With no matching gateway the naira rate is used. A USD gateway takes
                    // usdExchangeRate, and every other gateway currency takes nairaExchangeRate.
                    if (gatewayItem == null) {
                        exchangeRate = exchangeRates.get(i).nairaExchangeRate;
                    } else {
                        if (gatewayItem.gatewayCurrency.equals("USD")) {
                            exchangeRate = exchangeRates.get(i).usdExchangeRate;
                        } else {
                            exchangeRate = exchangeRates.get(i).nairaExchangeRate;
                        }
                    }
                    return exchangeRate;
                }
            }
            // If no rate row matches the country, the result is 0 and currencyId keeps its
            // previous value.
            return 0;
        }
    }


    /**
     * The list version follows the same rules, but writes currencyId into every entry of
     * multiTransactions instead of lastTransaction. It also finds the gateway by position rather
     * than by id.
     */
    public float getExchangeRate(int gatewayId, String currencyType,
                                 int phone_number_country_id) {
        float exchangeRate = 0;
        int i;
        int j;
        ArrayList<ExchangeRateItem> exchangeRates = DatabaseUtil
                .getExchangeRates();
        // The gateway is read at index gatewayId - 1, so this needs gateway id n to sit at list
        // index n-1. An id of 0, or one past the list size, throws IndexOutOfBoundsException.
        GatewayItem gatewayItem = DatabaseUtil.getGateways()
                .get(gatewayId - 1);
        if (currencyType.equals("USD")) {
            if (gatewayItem.gatewayCurrency.equals("NGN")) {
                for (i = 0; i < exchangeRates.size(); i++) {
                    if (exchangeRates.get(i).countryName.matches("United States")) {
                        // Every entry receives the same currencyId, whatever its own country.
                        for (j = 0; j < Constants.multiTransactions.size(); j++) {
                            Constants.multiTransactions.get(j).currencyId = exchangeRates
                                    .get(i).countryId;
                        }
                        return exchangeRates.get(i).nairaExchangeRate;
                    }
                }
                return 0;
            }
            // This is the non-NGN USD case: each entry gets the fixed currencyId 244 and the rate
            // is 1.
            for (j = 0; j < Constants.multiTransactions.size(); j++) {
                Constants.multiTransactions.get(j).currencyId = 244;
            }
            return 1;
        } else {
            for (i = 0; i < exchangeRates.size(); i++) {
                // The caller passes a country id, and that id is matched against the rate rows'
                // countryId.
                if (phone_number_country_id == exchangeRates.get(i).countryId) {
                    for (j = 0; j < Constants.multiTransactions.size(); j++) {
                        Constants.multiTransactions.get(j).currencyId = exchangeRates
                                .get(i).countryId;
                    }
                    // gatewayItem cannot be null here because get() throws instead, so there is no
                    // null branch as in the single version.
                    if (gatewayItem.gatewayCurrency.equals("USD")) {
                        exchangeRate = exchangeRates.get(i).usdExchangeRate;
                    } else {
                        exchangeRate = exchangeRates.get(i).nairaExchangeRate;
                    }
                    return exchangeRate;
                }
            }
            return 0;
        }
    }


    /**
     * Finds the lastTransaction country's name by id, then asks DatabaseUtil for the product of
     * that country and operatorId. If no country id matches, countryName stays null and is passed
     * on as null.
     */
    public int getProductId() {
        String countryName = null;
        int i;
        ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
        for (i = 0; i < countries.size(); i++) {
            if (countries.get(i).countryId == Constants.lastTransaction.countryId) {
                countryName = countries.get(i).countryName;
                break;
            }
        }
        ProductItem product = DatabaseUtil.getProduct(countryName,
                Constants.lastTransaction.operatorId);
        return product.productId;
    }

    /**
     * needQuery is set after a successful payment request. The flag lets a return to this
     * fragment, for example from the external browser, trigger one status lookup.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.needQuery) {
            queryTransaction();
            // The flag is cleared right after queryTransaction is started, not when its reply
            // arrives.
            Constants.needQuery = false;
        }

    }


    /**
     * Pays for the single lastTransaction with the selected stored card and the typed PIN, posting
     * to the cards/pay endpoint.
     */
    public void requestTopupCardPay() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("authtoken",
                Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("email_address", Constants.lastTransaction.emailId);
        params.put("client_id",
                Pref.getStringValue(parent, "dorromex", "client_id"));
        params.put("transaction_id", Constants.lastTransaction.transactionId);
        // Hyphens are removed from the number before sending; "080-1234" becomes "0801234".
        params.put("phone_number", Constants.lastTransaction.phoneNumber.replace("-", ""));
        params.put("product_id",
                String.valueOf(Constants.lastTransaction.productId));
        params.put("topup_amount",
                String.valueOf(Constants.lastTransaction.topupAmount));
        // getExchangeRate() runs here, before the topup_currency field below, because it sets
        // lastTransaction.currencyId. Swapping these two puts calls would send the previous
        // currency id.
        params.put("payment_amount", String.valueOf((Constants.lastTransaction.paymentAmount * getExchangeRate())));
        params.put("topup_currency",
                String.valueOf(Constants.lastTransaction.currencyId));
        // The payment currency is always the fixed code 172 in all four payment requests of this
        // class.
        params.put("payment_currency", "172");
        params.put("card_id", CardPatmentActivityFirst.selectedCardID);
        params.put("pin", etPin.getText().toString().trim());
        // The registered number is built from the countryCode of the country at the saved index
        // "countrySelectedIndex_nok" plus the saved "nok_phone_number". An index outside the
        // country list throws.
        params.put("registered_phone_number", DatabaseUtil
                .getCountries()
                .get(Pref.getIntValue(parent,
                        "dorromex",
                        "countrySelectedIndex_nok")).countryCode
                + Pref.getStringValue(parent, "dorromex",
                "nok_phone_number"));

        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaView = inflater.inflate(R.layout.customdialoge1, null);
        // A full-screen, untitled, non-cancelable dialog blocks the screen until a callback
        // dismisses it. requestWindowFeature must come before show(), because window features have
        // to be requested before content is added.
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if (diaView != null) {
            // The custom layout replaces the dialog's default content after it is shown.
            progress1.setContentView(diaView);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        client.post("https://topup-service.example/webservices/v2/index.php/cards/pay?", params,
                new AsyncHttpResponseHandler() {
                    JSONObject object;

                    @Override
                    public void onSuccess(String response) {
                        // The dialog is dismissed before queryTransaction reassigns progress1.
                        // Dismissing afterwards would close the lookup's dialog and leave this one
                        // on screen.
                        progress1.dismiss();
                        Log.e("response", response);
                        try {
                            object = new JSONObject(response);
                            // 0. status
                            String status = object.getString("STATUS");
                            // Only a SUCCESS status acts. Any other STATUS value leaves the screen
                            // as it is, without a message.
                            if (status.equals("SUCCESS")) {
                                Constants.needQuery = true;
                                // The lookup starts at once, and needQuery stays true, so the next
                                // onResume runs it again.
                                queryTransaction();
                                Constants.lastTransaction.transactionStatus = "pending";
                                // Constants.DB_NAME is switched to "LOCAL.sqlite" and initDatabase
                                // is rerun, so that addTransaction follows an init with the local
                                // name. The saved name is then restored and initialised again, so
                                // the pair must stay together for later DatabaseUtil reads.
                                String dbmane = Constants.DB_NAME;
                                Constants.DB_NAME = "LOCAL.sqlite";
                                Utils.initDatabase(parent);
                                DatabaseUtil.addTransaction(Constants.lastTransaction);
                                Constants.DB_NAME = dbmane;
                                Utils.initDatabase(parent);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that has no STATUS, is only
                            // logged on this path.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        progress1.dismiss();
                        try {
                            // Errors raised while building or showing the failure dialog are
                            // caught and logged.
                            new AlertDialog.Builder(parent)
                                    .setTitle(
                                            Localization.sharedInstance(parent)
                                                    .localizedText("Warning!"))
                                    .setMessage(
                                            Localization.sharedInstance(parent)
                                                    .localizedText(
                                                            "Network connection problem."))
                                    .setPositiveButton(
                                            Localization.sharedInstance(parent)
                                                    .localizedText("Go Back"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            }).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Pays for every entry of multiTransactions in one cards/pay request with the selected card
     * and PIN. transaction_id and email_address come from the first entry, so the list must not be
     * empty.
     */
    public void requestMultiTopupCardPay() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("authtoken",
                Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("client_id",
                Pref.getStringValue(parent, "dorromex", "client_id"));
        params.put("transaction_id",
                Constants.multiTransactions.get(0).transactionId);
        params.put("card_id", CardPatmentActivityFirst.selectedCardID);
        params.put("pin", etPin.getText().toString().trim());
        float total_payment_amount = 0;

        ArrayList<String> phone_number = new ArrayList<String>();
        ArrayList<String> topup_amount = new ArrayList<String>();
        ArrayList<String> product_id = new ArrayList<String>();
        ArrayList<String> topup_currency = new ArrayList<String>();
        int i;

        // The four lists are filled in the same index order, so position i in each refers to the
        // same recipient.
        for (i = 0; i < Constants.multiTransactions.size(); i++) {
            phone_number.add(Constants.multiTransactions.get(i)
                    .phoneNumber.replace("-",""));
            product_id.add("" + Constants.multiTransactions.get(i).productId);
            topup_amount.add(String
                    .valueOf(Constants.multiTransactions.get(i).topupAmount));
            float transactionAmount = Constants.multiTransactions.get(i).paymentAmount;
            // Every entry is converted with the rate of the first entry's gateway, currency and
            // country. For example, payment amounts 5 and 7 at rate 2 give a total of 24.0. Each
            // call also rewrites the currencyId of all entries.
            total_payment_amount += (transactionAmount * getExchangeRate(
                    Constants.multiTransactions.get(0).gatewayId,
                    Constants.multiTransactions.get(0).currencyType,
                    Constants.multiTransactions.get(0).countryId));
            // currencyId is read after getExchangeRate has just written it, so every
            // topup_currency value is the id set by that call.
            topup_currency.add(String
                    .valueOf(Constants.multiTransactions.get(i).currencyId));
        }
        // The lists go under keys ending in "[]", one list per field, all the same length as
        // multiTransactions.
        params.put("phone_number[]", phone_number);
        params.put("product_id[]", product_id);
        params.put("topup_amount[]", topup_amount);
        params.put("topup_currency[]", topup_currency);
        // Only the summed, converted total is sent; there are no per-recipient payment amounts.
        params.put("payment_amount", String.valueOf(total_payment_amount));
        params.put("payment_currency", "172");
        params.put("email_address",
                Constants.multiTransactions.get(0).emailId);

        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaView = inflater.inflate(R.layout.customdialoge1, null);
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if (diaView != null) {
            progress1.setContentView(diaView);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        client.post("https://topup-service.example/webservices/v2/index.php/cards/pay?", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        progress1.dismiss();
                        Log.e("response", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // 0. status
                            String status = object.getString("STATUS");

                            if (status.equals("SUCCESS")) {
                                // Unlike the single path, the lookup here starts only after the
                                // local rows are saved and DB_NAME is restored.
                                Constants.needQuery = true;
                                String dbmane = Constants.DB_NAME;
                                Constants.DB_NAME = "LOCAL.sqlite";
                                Utils.initDatabase(parent);
                                int i;
                                // All entries are marked "pending" first and then inserted one by
                                // one into the local database.
                                for (i = 0; i < Constants.multiTransactions.size(); i++) {
                                    Constants.multiTransactions.get(i).transactionStatus = "pending";
                                }
                                for (i = 0; i < Constants.multiTransactions.size(); i++) {
                                    DatabaseUtil
                                            .addTransaction(Constants.multiTransactions.get(i));
                                }
                                Constants.DB_NAME = dbmane;
                                Utils.initDatabase(parent);
                                queryTransaction();
                            }

                        } catch (JSONException e) {
                            // A reply that fails to parse is treated like a network failure and
                            // shows the same warning.
                            e.printStackTrace();
                            showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        progress1.dismiss();
                        showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
                    }
                });

    }

    /**
     * Starts a single top-up paid through a gateway instead of a stored card. It sends the same
     * fields as requestTopupCardPay minus card_id and pin, posts to cards/activate, and then opens
     * the returned redirect address.
     */
    public void requestTopup() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("authtoken",
                Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("email_address", Constants.lastTransaction.emailId);
        params.put("client_id",
                Pref.getStringValue(parent, "dorromex", "client_id"));
        params.put("transaction_id", Constants.lastTransaction.transactionId);
        params.put("phone_number", Constants.lastTransaction.phoneNumber.replace("-", ""));
        params.put("product_id",
                String.valueOf(Constants.lastTransaction.productId));
        params.put("topup_amount",
                String.valueOf(Constants.lastTransaction.topupAmount));
        // As in the card path, getExchangeRate() must run before currencyId is read on the next
        // field.
        params.put("payment_amount", String.valueOf((Constants.lastTransaction.paymentAmount * getExchangeRate())));
        params.put("topup_currency",
                String.valueOf(Constants.lastTransaction.currencyId));
        params.put("payment_currency", "172");
        params.put("registered_phone_number", DatabaseUtil
                .getCountries()
                .get(Pref.getIntValue(parent,
                        "dorromex",
                        "countrySelectedIndex_nok")).countryCode
                + Pref.getStringValue(parent, "dorromex",
                "nok_phone_number"));

        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaView = inflater.inflate(R.layout.customdialoge1, null);
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if (diaView != null) {
            progress1.setContentView(diaView);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        client.post("https://topup-service.example/webservices/v2/index.php/cards/activate?", params,
                new AsyncHttpResponseHandler() {
                    JSONObject object;

                    @Override
                    public void onSuccess(String response) {
                        progress1.dismiss();
                        Log.e("response", response);
                        try {
                            object = new JSONObject(response);
                            // 0. status
                            String status = object.getString("STATUS");
                            if (status.equals("SUCCESS")) {
                                // On SUCCESS, MESSAGE must be a JSON object holding "redirect".
                                // Otherwise a JSONException skips the local save and shows the
                                // network warning.
                                JSONObject message = object.getJSONObject("MESSAGE");
                                Constants.needQuery = true;
                                Constants.lastTransaction.transactionStatus = "pending";
                                // The redirect address is stored in Constants.resultURL before the
                                // save. BrowserFragment is created with no arguments, so it can
                                // only get the address from there.
                                Constants.resultURL = message.getString("redirect");
                                String dbmane = Constants.DB_NAME;
                                Constants.DB_NAME = "LOCAL.sqlite";
                                Utils.initDatabase(parent);
                                DatabaseUtil.addTransaction(Constants.lastTransaction);
                                Constants.DB_NAME = dbmane;
                                Utils.initDatabase(parent);
                                // Gateway ids 1 and 9 open the address inside the app, in a
                                // BrowserFragment placed in R.id.container under back-stack name
                                // "browser". Every other gateway hands it to an external viewer
                                // through ACTION_VIEW.
                                if (Constants.lastTransaction.gatewayId == 1 || Constants.lastTransaction.gatewayId == 9) {
                                    FragmentTransaction ft1 = parent.getSupportFragmentManager().beginTransaction();
                                    BrowserFragment browserFragment = new BrowserFragment();
                                    ft1.replace(R.id.container, browserFragment);
                                    ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                    ft1.addToBackStack("browser");
                                    ft1.commit();
                                } else {
                                    // SplashActivity.open_shk_dig is set before the external
                                    // activity starts.
                                    SplashActivity.open_shk_dig = true;
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW, Uri.parse(Constants.resultURL));
                                    startActivity(browserIntent);
                                }
                            } else {
                                // A non-SUCCESS reply shows the server's MESSAGE text unchanged,
                                // or empty text if that key is absent, because optString returns
                                // "".
                                showWarning(object.optString("MESSAGE"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        progress1.dismiss();
                        try {
                            new AlertDialog.Builder(parent)
                                    .setTitle(
                                            Localization.sharedInstance(parent)
                                                    .localizedText("Warning!"))
                                    .setMessage(
                                            Localization.sharedInstance(parent)
                                                    .localizedText(
                                                            "Network connection problem."))
                                    .setPositiveButton(
                                            Localization.sharedInstance(parent)
                                                    .localizedText("Go Back"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            }).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    /**
     * The card-less list version sends the same list fields as requestMultiTopupCardPay without
     * card_id and pin, to the same cards/pay endpoint. It then follows a MESSAGE.redirect address
     * the way requestTopup does.
     */
    public void requestMultiTopup() {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("authtoken",
                Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("client_id",
                Pref.getStringValue(parent, "dorromex", "client_id"));
        params.put("transaction_id",
                Constants.multiTransactions.get(0).transactionId);
        float total_payment_amount = 0;
        ArrayList<String> phone_number = new ArrayList<String>();
        ArrayList<String> topup_amount = new ArrayList<String>();
        ArrayList<String> product_id = new ArrayList<String>();
        ArrayList<String> topup_currency = new ArrayList<String>();
        int i;
        for (i = 0; i < Constants.multiTransactions.size(); i++) {
            phone_number.add(Constants.multiTransactions.get(i)
                    .phoneNumber.replace("-", ""));
            product_id.add("" + Constants.multiTransactions.get(i).productId);
            topup_amount.add(String
                    .valueOf(Constants.multiTransactions.get(i).topupAmount));
            float transactionAmount = Constants.multiTransactions.get(i).paymentAmount;
            // Each amount is converted at the rate given by the first entry's gateway, currency
            // and country, and that call refreshes every entry's currencyId before it is read
            // below.
            total_payment_amount += (transactionAmount * getExchangeRate(
                    Constants.multiTransactions.get(0).gatewayId,
                    Constants.multiTransactions.get(0).currencyType,
                    Constants.multiTransactions.get(0).countryId));
            topup_currency.add(String
                    .valueOf(Constants.multiTransactions.get(i).currencyId));
        }
        params.put("phone_number[]", phone_number);
        params.put("product_id[]", product_id);
        params.put("topup_amount[]", topup_amount);
        params.put("topup_currency[]", topup_currency);
        params.put("payment_amount", String.valueOf(total_payment_amount));
        params.put("payment_currency", "172");
        params.put("email_address",
                Constants.multiTransactions.get(0).emailId);

        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaView = inflater.inflate(R.layout.customdialoge1, null);
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if (diaView != null) {
            progress1.setContentView(diaView);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        client.post("https://topup-service.example/webservices/v2/index.php/cards/pay?", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        progress1.dismiss();
                        Log.e("response", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // 0. status
                            String status = object.getString("STATUS");

                            if (status.equals("SUCCESS")) {
                                // MESSAGE is read as a JSON object before DB_NAME changes, so a
                                // reply whose MESSAGE is plain text fails here, with nothing
                                // saved, and shows the warning.
                                JSONObject message = object.getJSONObject("MESSAGE");
                                Constants.needQuery = true;
                                String dbmane = Constants.DB_NAME;
                                Constants.DB_NAME = "LOCAL.sqlite";
                                int i;
                                for (i = 0; i < Constants.multiTransactions.size(); i++) {
                                    Constants.multiTransactions.get(i).transactionStatus = "pending";
                                }

                                // The redirect is read before the local database is initialised
                                // and the rows are inserted.
                                Constants.resultURL = message.getString("redirect");
                                Utils.initDatabase(parent);
                                for (i = 0; i < Constants.multiTransactions.size(); i++)
                                    DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
                                Constants.DB_NAME = dbmane;
                                Utils.initDatabase(parent);
                                // The first entry's gateway alone decides between the in-app
                                // browser and the external viewer.
                                if (Constants.multiTransactions.get(0).gatewayId == 1 || Constants.multiTransactions.get(0).gatewayId == 9) {
                                    FragmentTransaction ft1 = parent.getSupportFragmentManager().beginTransaction();
                                    BrowserFragment browserFragment = new BrowserFragment();
                                    ft1.replace(R.id.container, browserFragment);
                                    ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                    ft1.addToBackStack("browser");
                                    ft1.commit();
                                } else {
                                    SplashActivity.open_shk_dig = true;
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW, Uri.parse(Constants.resultURL));
                                    startActivity(browserIntent);
                                }
                            } else {
                                showWarning(object.optString("MESSAGE"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        progress1.dismiss();
                        showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
                    }
                });

    }

    /**
     * Looks up the current transaction (lastTransaction, or the first list entry) and writes the
     * returned topup and payment statuses into the local rows. An abandoned transaction leads to a
     * delete/save choice; otherwise the transaction report opens.
     */
    public void queryTransaction() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("authtoken",
                Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("client_id",
                Pref.getStringValue(parent, "dorromex", "client_id"));
        if (Constants.topupType == 1) {
            params.put("transaction_id", Constants.lastTransaction.transactionId);
        } else {
            params.put("transaction_id",
                    Constants.multiTransactions.get(0).transactionId);
        }

        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaView = inflater.inflate(R.layout.customdialoge1, null);
        // The shared wait layout gets its text replaced so this dialog reads as a report update
        // rather than a payment.
        TextView tv = (TextView) diaView.findViewById(R.id.textView2);
        tv.setText(Localization.sharedInstance(parent).localizedText(
                "Please wait. Updating Transaction Report."));
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if (diaView != null) {
            progress1.setContentView(diaView);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        client.post("https://topup-service.example/webservices/v2/index.php/QAT/transactionlookup", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        progress1.dismiss();

                        try {
                            Log.e("response", response);
                            JSONObject object = new JSONObject(response);
                            // 0. status
                            String status = object.getString("STATUS");

                            if (status.equals("SUCCESS")) {
                                // MESSAGE is read as a string. If it equals "invalid transaction
                                // id" ignoring case, for example "Invalid Transaction ID", the
                                // transaction counts as abandoned. Otherwise the string itself is
                                // parsed as a JSON object.
                                String readableMessage = Utils.getJSONStringValue(object, "MESSAGE", null);
                                boolean invalidId = readableMessage != null && readableMessage.toLowerCase().equals("invalid transaction id");
                                JSONObject message = invalidId ? new JSONObject() : new JSONObject(readableMessage);

                                if (Constants.topupType == 1) {

                                    if (!invalidId) {
                                        // topup_status comes from the first element of
                                        // topup_details and payment_status from the top level of
                                        // MESSAGE. -1 is the fallback passed to
                                        // Utils.getJSONIntValue for each.
                                        JSONArray array_transaction = message.getJSONArray("topup_details");
                                        Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(array_transaction.getJSONObject(0), "topup_status", -1);
                                        Constants.lastTransaction.paymentStatus = Utils.getJSONIntValue(message, "payment_status", -1);
                                        String dbmane = Constants.DB_NAME;
                                        Constants.DB_NAME = "LOCAL.sqlite";
                                        Utils.initDatabase(parent);
                                        // The lookup result is written back through the same
                                        // LOCAL.sqlite swap used when the row was first added.
                                        DatabaseUtil.updateTransaction(Constants.lastTransaction);
                                        Constants.DB_NAME = dbmane;
                                        Utils.initDatabase(parent);
                                    }
                                    if (invalidId) {
                                        // Abandoned: "Delete" removes lastTransaction from the
                                        // local database, and "Save" marks it "saved" and updates
                                        // the row. Neither choice leaves this fragment.
                                        new AlertDialog.Builder(parent)
                                                .setTitle(
                                                        Localization.sharedInstance(parent)
                                                                .localizedText("Warning!"))
                                                .setMessage(
                                                        Localization.sharedInstance(parent)
                                                                .localizedText(
                                                                        "Transaction was abandoned"))
                                                .setPositiveButton(

                                                        Localization.sharedInstance(parent)
                                                                .localizedText("Delete"),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                String dbmane = Constants.DB_NAME;
                                                                Constants.DB_NAME = "LOCAL.sqlite";
                                                                Utils.initDatabase(parent);
                                                                DatabaseUtil.deleteTransaction(Constants.lastTransaction);
                                                                Constants.DB_NAME = dbmane;
                                                                Utils.initDatabase(parent);
                                                            }
                                                        })
                                                .setNegativeButton(

                                                        Localization.sharedInstance(parent)
                                                                .localizedText("Save"),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                Constants.lastTransaction.transactionStatus = "saved";
                                                                String dbmane = Constants.DB_NAME;
                                                                Constants.DB_NAME = "LOCAL.sqlite";
                                                                Utils.initDatabase(parent);
                                                                DatabaseUtil.updateTransaction(Constants.lastTransaction);
                                                                Constants.DB_NAME = dbmane;
                                                                Utils.initDatabase(parent);
                                                            }
                                                        }).show();
                                    } else {
                                        // The report replaces R.id.container under back-stack name
                                        // "transactionReport". An exception from the transaction,
                                        // such as a commit after the state is saved, is only
                                        // logged.
                                        try {
                                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                                            TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
                                            ft.replace(R.id.container, transactionReportFragment);
                                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                            ft.addToBackStack("transactionReport");
                                            ft.commit();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (!invalidId) {
                                        // The i-th topup_details element is paired with the i-th
                                        // list entry by position. A shorter array throws on
                                        // getJSONObject(i) before any local write, so no row is
                                        // updated.
                                        JSONArray array_transaction = message.getJSONArray("topup_details");
                                        int i;
                                        for (i = 0; i < Constants.multiTransactions.size(); i++) {
                                            Constants.multiTransactions.get(i).topupStatus = Utils.getJSONIntValue(array_transaction.getJSONObject(i), "topup_status", -1);
                                            // All entries receive the same payment_status, because
                                            // the payment is a single one covering the whole list.
                                            Constants.multiTransactions.get(i).paymentStatus = Utils.getJSONIntValue(message, "payment_status", -1);
                                        }
                                        String dbmane = Constants.DB_NAME;
                                        Constants.DB_NAME = "LOCAL.sqlite";
                                        Utils.initDatabase(parent);
                                        for (i = 0; i < Constants.multiTransactions.size(); i++) {
                                            DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
                                        }
                                        Constants.DB_NAME = dbmane;
                                        Utils.initDatabase(parent);
                                    }
                                    if (invalidId) {
                                        new AlertDialog.Builder(parent)
                                                .setTitle(
                                                        Localization.sharedInstance(parent)
                                                                .localizedText("Warning!"))
                                                .setMessage(
                                                        Localization.sharedInstance(parent)
                                                                .localizedText(
                                                                        "Transaction was abandoned"))
                                                .setPositiveButton(
                                                        Localization.sharedInstance(parent)
                                                                .localizedText("Delete"),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                String dbmane = Constants.DB_NAME;
                                                                Constants.DB_NAME = "LOCAL.sqlite";
                                                                Utils.initDatabase(parent);
                                                                // Only the first list entry is deleted, or marked
                                                                // "saved", by the abandonment dialog in the list
                                                                // case.
                                                                DatabaseUtil.deleteTransaction(Constants.multiTransactions.get(0));
                                                                Constants.DB_NAME = dbmane;
                                                                Utils.initDatabase(parent);
                                                            }
                                                        })
                                                .setNegativeButton(
                                                        Localization.sharedInstance(parent)
                                                                .localizedText("Save"),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                Constants.multiTransactions.get(0).transactionStatus = "saved";
                                                                String dbmane = Constants.DB_NAME;
                                                                Constants.DB_NAME = "LOCAL.sqlite";
                                                                Utils.initDatabase(parent);
                                                                DatabaseUtil.updateTransaction(Constants.multiTransactions.get(0));
                                                                Constants.DB_NAME = dbmane;
                                                                Utils.initDatabase(parent);
                                                            }
                                                        }).show();
                                    } else {
                                        try {
                                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                                            TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
                                            ft.replace(R.id.container, transactionReportFragment);
                                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                            ft.addToBackStack("transactionReport");
                                            ft.commit();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            } else if (object.getString("STATUS").equals("ERROR")) {
                                // An ERROR reply sets topup and payment status to 2. In the single
                                // case this changes only lastTransaction in memory; in the list
                                // case each entry's local row is also updated.
                                if (Constants.topupType == 1) {
                                    Constants.lastTransaction.topupStatus = 2;
                                    Constants.lastTransaction.paymentStatus = 2;
                                } else {
                                    String dbmane = Constants.DB_NAME;
                                    Constants.DB_NAME = "LOCAL.sqlite";
                                    Utils.initDatabase(parent);
                                    for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                                        Constants.multiTransactions.get(i).topupStatus = 2;
                                        Constants.multiTransactions.get(i).paymentStatus = 2;
                                        DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
                                    }
                                    Constants.DB_NAME = dbmane;
                                    Utils.initDatabase(parent);
                                }
                                // After an ERROR the report opens in both cases. A STATUS that is
                                // neither SUCCESS nor ERROR does nothing beyond dismissing the
                                // dialog.
                                try {
                                    FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                                    TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
                                    ft.replace(R.id.container, transactionReportFragment);
                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                    ft.addToBackStack("transactionReport");
                                    ft.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed reply, a MESSAGE that is not JSON, or a missing
                            // topup_details key is only logged here, with no dialog.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        progress1.dismiss();

                        // A network failure leaves the local rows as they were and only shows a
                        // warning. Unlike the payment methods, this dialog call is not wrapped in
                        // a try block.
                        new AlertDialog.Builder(parent)
                                .setTitle(
                                        Localization.sharedInstance(parent)
                                                .localizedText("Warning!"))
                                .setMessage(
                                        Localization.sharedInstance(parent)
                                                .localizedText(
                                                        "Network connection problem."))
                                .setPositiveButton(
                                        Localization.sharedInstance(parent)
                                                .localizedText("Go Back"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();


                    }
                });

    }
}
