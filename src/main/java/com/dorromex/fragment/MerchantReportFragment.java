/*
 * Shows the report for a merchant-paid top-up, reading either the single transaction in
 * Constants.lastTransaction or the batch in Constants.multiTransactions, as Constants.topupType
 * decides. onResume either asks the web service for the latest status through queryTransaction,
 * which stores it and then draws, or draws at once through initValues. initValues fills the labels
 * from the shared transaction state and local database lookups, then ends with setContent for the
 * localized captions. Swipes on the root layout open TopupFragment with Constants.isNew set to 2
 * for a retry or 1 for a new top-up, once the saved country (and, for a retry, currency) matches
 * the selection in preferences. Database writes run after Constants.DB_NAME is switched to
 * "LOCAL.sqlite", and the previous name is restored afterwards.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listener.OnSwipeTouchListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state between screens of its own: every value it shows comes from Constants,
 * preferences, the database or the web service. initComponents binds the views that initValues and
 * setContent later write into, so it must run first.
 */
public class MerchantReportFragment extends Fragment {
    /**
     * Host activity, used for preferences, dialogs, assets and the support fragment manager.
     */
    private MenuActivity parent;
    private ImageView ivDelete, ivMenu, ivTransactionStatus, ivpaymentStatus,ivTransactionStatus1;

    private TextView tvOperator, tvPhoneNumber, tvAmount, tvTransID, tvEmail, tvTransactionReport, tvTransaction, tvpaymentReport, tv_payment_gateway;
    private TextView tvHeader1, tvHeader2, tvHeader3, tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7, tvValue8,tvValue9;
    /**
     * amount_remain first holds the raw merchant balance read from the database, then the rounded
     * converted amount; an empty string means no balance is shown. info holds a JSON array text of
     * per-number results, and is set only for a batch.
     */
    String amount_remain,info;
    /**
     * Shared by get_amount and queryTransaction; each call replaces it with a new dialog, and its
     * own handlers dismiss that dialog.
     */
    ProgressDialog progress;
    /**
     * Row hidden when the per-number results from info replace the payment report.
     */
    LinearLayout ll_payment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses getActivity() rather than the argument; a host that is not a MenuActivity makes
        // this cast throw ClassCastException.
        this.parent = (MenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_merchant_transaction_report, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is consumed here, so only the first resume after it is set triggers a
        // network query; later resumes draw from local data.
        if (SplashActivity.is_from_MerchantConfirmationFragment) {
            SplashActivity.is_from_MerchantConfirmationFragment = false;
            // The screen is filled only when the reply arrives; the failure handler shows a
            // warning without calling initValues.
            queryTransaction();
        } else {
            
            initValues();
        }


    }

    public void initComponents(View view) {
        Constants.hideKeyboard(parent);
        // Swipes are detected on this root layout, so they work anywhere on the screen that does
        // not consume touches itself.
        LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
        ll_payment = (LinearLayout) view.findViewById(R.id.ll_payment);

        lytParent.setOnTouchListener(new OnSwipeTouchListener() {
            public void onSwipeRight() {
                Log.e("right", "right");
                // topupType 1 means a single transaction; any other value uses the batch, whose
                // element 0 stands for the whole batch in every check below.
                if (Constants.topupType == 1) {
                    // Log only. The stored countrySelectedIndex is a position in the list from
                    // DatabaseUtil.getCountries, not a country id.
                    Log.e("hello" + Constants.lastTransaction.countryId, "" + DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    String currency_type;
                    // A stored index of 0 means the local currency; any other index means USD.
                    if (Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0) {
                        currency_type = "LOCAL";
                    } else {
                        currency_type = "USD";

                    }
                    String currency_val;
                    // currency_type is only ever "LOCAL" or "USD", so this picks "USD" or the
                    // currencyName of the selected country. For example, index 0 with a selected
                    // country whose id is 5 yields the currencyName stored for id 5, or null if no
                    // country has that id.
                    if (currency_type.endsWith("USD")) {
                        currency_val = "USD";
                    } else {
                        currency_val = getCurrencyValue(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    }


                    // A retry is refused when the saved transaction belongs to a country other
                    // than the one now selected.
                    if (Constants.lastTransaction.countryId != DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do Retry Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    // The button only closes the dialog; the user stays on this
                                    // report.
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else if (!Constants.lastTransaction.currencyValue.equals(currency_val)) {

                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Please change application currency to saved transaction currency."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
                        Log.e("in", "in");
                        // isNew is set before the fragment is created or shown, so TopupFragment
                        // sees 2 (retry) when it starts.
                        Constants.isNew = 2;
                        // If a "topup" fragment is already on the back stack, popping back to that
                        // entry with flags 0 keeps it shown instead of stacking a second copy.
                        if (parent.getSupportFragmentManager().findFragmentByTag("topup") == null) {
                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                            TopupFragment topupFragment = new TopupFragment();
                            ft.replace(R.id.container, topupFragment, "topup");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            // The back-stack name matches the one popBackStack uses above, which
                            // is what lets a later swipe return to this entry.
                            ft.addToBackStack("topup");
                            ft.commit();
                        } else {
                            parent.getSupportFragmentManager().popBackStack("topup", 0);
                        }
                    }
                } else {
                    // The batch branch runs the same currency and country checks against the first
                    // entry, so the list must hold at least one item or get(0) throws.
                    String currency_type;
                    if (Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0) {
                        currency_type = "LOCAL";
                    } else {
                        currency_type = "USD";

                    }
                    String currency_val;
                    if (currency_type.endsWith("USD")) {
                        currency_val = "USD";
                    } else {
                        currency_val = getCurrencyValue(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    }

                    // Only element 0 is compared; the other batch entries are assumed to share its
                    // country and currency.
                    if (Constants.multiTransactions.get(0).countryId != DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do Retry Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else if (!Constants.multiTransactions.get(0).currencyValue.equals(currency_val)) {

                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Please change application currency to saved transaction currency."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {

                        // Same navigation as the single case, with isNew set to 2 for a retry.
                        Constants.isNew = 2;
                        if (parent.getSupportFragmentManager().findFragmentByTag("topup") == null) {
                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                            TopupFragment topupFragment = new TopupFragment();
                            ft.replace(R.id.container, topupFragment, "topup");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack("topup");
                            ft.commit();
                        } else {
                            parent.getSupportFragmentManager().popBackStack("topup", 0);
                        }
                    }


                }

            }

            // A new transaction only requires the country to match; unlike a retry, the currency
            // is not checked.
            public void onSwipeLeft() {
                if (Constants.topupType == 1) {
                    if (Constants.lastTransaction.countryId == DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        // isNew 1 tells TopupFragment to start a new transaction; it is set before
                        // the fragment is shown or popped back to.
                        Constants.isNew = 1;
                        if (parent.getSupportFragmentManager().findFragmentByTag("topup") == null) {
                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                            TopupFragment topupFragment = new TopupFragment();
                            ft.replace(R.id.container, topupFragment, "topup");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack("topup");
                            ft.commit();
                        } else {
                            parent.getSupportFragmentManager().popBackStack("topup", 0);
                        }
                    } else {
                        // Country mismatch: a warning replaces navigation.
                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do New Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                } else {
                    // Batch case, checked against the first entry only.
                    if (Constants.multiTransactions.get(0).countryId == DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        Constants.isNew = 1;
                        if (parent.getSupportFragmentManager().findFragmentByTag("topup") == null) {
                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                            TopupFragment topupFragment = new TopupFragment();
                            ft.replace(R.id.container, topupFragment, "topup");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack("topup");
                            ft.commit();
                        } else {
                            parent.getSupportFragmentManager().popBackStack("topup", 0);
                        }
                    } else {
                        // Same country warning as the single case.
                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do New Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }

            }
        });


        tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
        tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
        tvHeader3 = (TextView) view.findViewById(R.id.tv_header3);

        // The font is loaded from the app assets each time the view is built, and only the two
        // instruction headers are italic.
        Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
        tvHeader2.setTypeface(tf, Typeface.ITALIC);
        tvHeader3.setTypeface(tf, Typeface.ITALIC);

        tvValue1 = (TextView) view.findViewById(R.id.tv_value1);
        tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
        tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
        tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
        tvValue5 = (TextView) view.findViewById(R.id.tv_value5);
        tvValue6 = (TextView) view.findViewById(R.id.tv_value6);
        tvValue7 = (TextView) view.findViewById(R.id.tv_value7);
        tvValue8 = (TextView) view.findViewById(R.id.tv_value8);
        tvValue9 = (TextView) view.findViewById(R.id.tv_value9);

        tvOperator = (TextView) view.findViewById(R.id.tv_operator);
        tvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
        tvAmount = (TextView) view.findViewById(R.id.tv_amount);
        tvTransID = (TextView) view.findViewById(R.id.tv_trans_id);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvTransactionReport = (TextView) view.findViewById(R.id.tv_transaction_report);
        tvpaymentReport = (TextView) view.findViewById(R.id.tv_payment_report);
        tvTransaction = (TextView) view.findViewById(R.id.tv_transaction1_report);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tv_payment_gateway = (TextView) view.findViewById(R.id.tv_payment_gateway);
        ivTransactionStatus = (ImageView) view.findViewById(R.id.iv_transaction_status);
        ivTransactionStatus1 = (ImageView) view.findViewById(R.id.iv_transaction1_status);
        ivpaymentStatus = (ImageView) view.findViewById(R.id.iv_payment_status);
        // Starts hidden; initValues makes it visible only when the status read is 1 or per-number
        // results are shown.
        ivTransactionStatus.setVisibility(View.INVISIBLE);

        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                // Forces the pending show transaction to run now, so the dialog exists and
                // getDialog() is not null when the listener is attached.
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
            }

        });
        // Visibility is decided only when the view is built; clearing isModify later has no effect
        // on this view.
        if (Constants.isModify) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.INVISIBLE);
        }
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The destructive action sits on the negative button and Cancel on the positive
                // one, so the button order on screen follows from that.
                new AlertDialog.Builder(parent)
                        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                        .setMessage(Localization.sharedInstance(parent).localizedText("Are you sure you want to delete this transaction?"))
                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete from the local database, then switch back to the previous one
                        String dbname = Constants.DB_NAME;
                        // The database name is switched first, because the delete has to run
                        // against LOCAL.sqlite.
                        Constants.DB_NAME = "LOCAL.sqlite";
                        Utils.initDatabase(parent);
                        if (Constants.topupType == 1)
                            DatabaseUtil.deleteTransaction(Constants.lastTransaction);
                        else
                            DatabaseUtil.deleteTransactionmul(Constants.multiTransactions);
                        // Cleared so the delete icon stays hidden the next time this report is
                        // built.
                        Constants.isModify = false;

                        // Pops back to the "transactionHistory" entry, keeping that entry itself
                        // shown; the pop is queued, and the database name is restored right after.
                        parent.getSupportFragmentManager().popBackStack("transactionHistory", 0);
                        // Restores the name saved above and re-initializes with it, so later reads
                        // use the database that was active before the delete.
                        Constants.DB_NAME = dbname;
                        Utils.initDatabase(parent);
                    }
                }).show();
            }

        });
    }


    public void initValues() {
        // Called before the merchant lookups below.
        DatabaseUtil.get();
        if (Constants.topupType == 1) {
            // Only the balance is read for a single transaction; info is left as it was and is not
            // used on this path.
            amount_remain = DatabaseUtil.getmerchant_balance(Constants.lastTransaction.transactionId);
        } else {
            amount_remain = DatabaseUtil.getmerchant_balance(Constants.multiTransactions.get(0).transactionId);
            // A failed info lookup is treated as no per-number results, so the batch still shows
            // its overall status.
            try{
                info=DatabaseUtil.getmerchant_info(Constants.multiTransactions.get(0).transactionId);
            }catch (Exception e){
                info="";
            }
        }

        // Null becomes empty so the length checks below need no null test.
        if (amount_remain == null) {
            amount_remain = "";
        }
        Log.e("amount_remain", amount_remain);
        if (amount_remain.length() > 0) {
            // The balance is multiplied by 1 / rate and rounded to a whole number. For example,
            // "25.0" with a rate of 0.5 gives 1/0.5 = 2.0, then 25.0 × 2.0 = 50.0, so the text
            // becomes "50". The stored balance must be numeric, or parseDouble throws
            // NumberFormatException out of initValues.
            amount_remain = (Math.round(Double.parseDouble(amount_remain) * (1 / (getminamnt_usd())))) + "";
        }
        if (Constants.topupType == 1) {
            tvOperator.setText(Constants.lastTransaction.network);
            tvPhoneNumber.setText(Constants.lastTransaction.phoneNumber);
            tvAmount.setText(Constants.lastTransaction.currencyValue + " " + String.valueOf(Constants.lastTransaction.topupAmount));
            tvTransID.setText(Constants.lastTransaction.transactionId);
            tvEmail.setText(Constants.lastTransaction.emailId);
            // With no balance only the gateway name is shown; otherwise the currency and amount
            // follow, for example "Qmerchant - USD 50".
            if (amount_remain.length() == 0) {
                tv_payment_gateway.setText("Qmerchant");
            } else {
                tv_payment_gateway.setText("Qmerchant - " + Constants.lastTransaction.currencyValue + " " + amount_remain);
            }
            // Only a status of 1 counts as success; any other value, including -1 from a reply
            // that lacked TOPUP_STATUS, shows all three rows as unsuccessful.
            if (Constants.lastTransaction.topupStatus == 1) {
                tvTransactionReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                tvTransactionReport.setText("Successful");
                ivTransactionStatus.setVisibility(View.VISIBLE);

                tvpaymentReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                tvpaymentReport.setText("Successful");
                ivpaymentStatus.setVisibility(View.VISIBLE);

                tvTransaction.setTextColor(getResources().getColor(R.color.LightGreenColor));
                tvTransaction.setText("Transaction Successful");
                ivTransactionStatus1.setVisibility(View.VISIBLE);
            } else {
                tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
                tvTransactionReport.setText("UnSuccessful");
                ivTransactionStatus.setVisibility(View.INVISIBLE);

                tvpaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
                tvpaymentReport.setText("UnSuccessful");
                ivpaymentStatus.setVisibility(View.INVISIBLE);

                tvTransaction.setTextColor(getResources().getColor(R.color.RedColor));
                tvTransaction.setText("Transaction UnSuccessful");
                ivTransactionStatus1.setVisibility(View.INVISIBLE);
                // On failure the third status line is hidden as well as its icon.
                tvTransaction.setVisibility(View.INVISIBLE);
            }
        } else {
            // Each field is built with a trailing ", " and the last two characters are cut off.
            // For networks A and B, "A, B, " becomes "A, B". An empty list would give
            // subSequence(0, -2), which throws, so at least one entry is required.
            String operators = "", phonenumbers = "", amounts = "";
            for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                operators += Constants.multiTransactions.get(i).network + ", ";
                phonenumbers += Constants.multiTransactions.get(i).phoneNumber + ", ";
                // The batch prints amounts with two decimals through String.format, which uses the
                // default locale for the decimal separator. The single case above prints
                // String.valueOf of the amount as is.
                amounts += String.format("%s %.2f", Constants.multiTransactions.get(i).currencyValue, Constants.multiTransactions.get(i).topupAmount) + ", ";
            }
            tvOperator.setText(operators.subSequence(0, operators.length() - 2));
            tvPhoneNumber.setText(phonenumbers.subSequence(0, phonenumbers.length() - 2));
            tvAmount.setText(amounts.subSequence(0, amounts.length() - 2));
            // ID and email come from the first entry only, because the batch shares one
            // transaction ID.
            tvTransID.setText(Constants.multiTransactions.get(0).transactionId);
            tvEmail.setText(Constants.multiTransactions.get(0).emailId);
            if(amount_remain.length()==0){
                tv_payment_gateway.setText("Qmerchant");
            } else {
                tv_payment_gateway.setText("Qmerchant - "+Constants.multiTransactions.get(0).currencyValue+" "+amount_remain);
            }

            // The first entry's status is shown for the whole batch, unless per-number results
            // from info override it below.
            if (Constants.multiTransactions.get(0).topupStatus == 1) {
                tvTransactionReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                tvTransactionReport.setText("Successful");
                ivTransactionStatus.setVisibility(View.VISIBLE);
                tvpaymentReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                tvpaymentReport.setText("Successful");
                ivpaymentStatus.setVisibility(View.VISIBLE);
                tvTransaction.setTextColor(getResources().getColor(R.color.LightGreenColor));
                tvTransaction.setText("Transaction Successful");
                ivTransactionStatus1.setVisibility(View.VISIBLE);
            } else {
                tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
                tvTransactionReport.setText("UnSuccessful");
                ivTransactionStatus.setVisibility(View.INVISIBLE);
                tvpaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
                tvpaymentReport.setText("UnSuccessful");
                ivpaymentStatus.setVisibility(View.INVISIBLE);
                tvTransaction.setTextColor(getResources().getColor(R.color.RedColor));
                tvTransaction.setText("Transaction UnSuccessful");
                ivTransactionStatus1.setVisibility(View.INVISIBLE);
                tvTransaction.setVisibility(View.INVISIBLE);
            }
            // When per-number results exist, they replace the overall report with one colored HTML
            // line per mobile number.
            if(info != null && info.length()>0){
                Log.e("info",info);

                try {
                    // A malformed array or a missing Mobile, Status or Message key throws before
                    // any view is touched here, so the catch leaves the status drawn above
                    // unchanged.
                    JSONArray json_info=new JSONArray(info);
                    Log.e("josn arra",json_info.toString());
                    String topup="";
                    for(int i=0;i<json_info.length();i++){
                        // Each entry reads "Mobile - Status - Message", for example "555 -
                        // Successful - Done".
                        String j=json_info.getJSONObject(i).getString("Mobile")+" - "+json_info.getJSONObject(i).getString("Status") +" - "+json_info.getJSONObject(i).getString("Message");
                        String jcolor;
                        // Only the exact text "Successful" gets the first font color; every other
                        // status gets the second.
                        if(json_info.getJSONObject(i).getString("Status").equals("Successful")){
                             jcolor="<font color=#009900>"+j+"</font>";
                        }else{
                             jcolor="<font color=#CE0000>"+j+"</font>";
                        }
                        // jcolor is never empty, so topup is empty only at i = 0, and the i - 1
                        // lookup below always has a previous entry.
                        if(topup.length()==0){
                            topup+=jcolor;
                        } else {
                            // The ", " separator takes the color of the previous entry's status.
                            // With a successful first entry and a failed second, the separator has
                            // the success color and the second entry has the failure color.
                            if(json_info.getJSONObject(i-1).getString("Status").equals("Successful")){
                                topup+="<font color=#009900> , </font>"+jcolor;
                            } else {
                                topup+="<font color=#CE0000> , </font>"+jcolor;
                            }
                        }
                    }
                    // The plain "Successful" text is overwritten with the HTML line further down;
                    // the text color and icon set here remain.
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    tvTransactionReport.setText("Successful");
                    ivTransactionStatus.setVisibility(View.VISIBLE);

                    // The payment rows and the separate transaction line are hidden, because the
                    // per-number line carries the results instead.
                    tvTransaction.setVisibility(View.GONE);
                    tvValue7.setVisibility(View.GONE);
                    ivpaymentStatus.setVisibility(View.GONE);
                    ivTransactionStatus1.setVisibility(View.GONE);
                    ll_payment.setVisibility(View.GONE);
                    String topupStatus = "<font color=#000000>" + "Topup Report: " + "</font>";
                    // Html.fromHtml turns the font tags into colored spans; the black "Topup
                    // Report: " prefix comes first.
                    tvTransactionReport.setText(Html.fromHtml(topupStatus+topup));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Captions are written last, on every path through initValues.
        setContent();

    }

    /**
     * Every caption goes through Localization.sharedInstance, so the text follows the app's chosen
     * language rather than the device locale.
     */
    public void setContent() {
        tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Transaction Report"));
        tvHeader2.setText(Localization.sharedInstance(parent).localizedText("Retry Same Transaction - Swipe left to right"));
        tvHeader3.setText(Localization.sharedInstance(parent).localizedText("New Transaction - Swipe right to left"));
        tvValue1.setText(Localization.sharedInstance(parent).localizedText("Operator") + ":");
        tvValue2.setText(Localization.sharedInstance(parent).localizedText("Phone Number") + ":");
        tvValue3.setText(Localization.sharedInstance(parent).localizedText("Amount") + ":");
        tvValue4.setText(Localization.sharedInstance(parent).localizedText("Trans.ID") + ":");
        tvValue5.setText(Localization.sharedInstance(parent).localizedText("Email") + ":");
        tvValue6.setText(Localization.sharedInstance(parent).localizedText("Payment Gateway") + ":");
        tvValue8.setText(Localization.sharedInstance(parent).localizedText("Payment Report") + ":");
        tvValue7.setText(Localization.sharedInstance(parent).localizedText("Topup Report") + ":");
    }

    /**
     * Posts cmd "19" with the stored token, client id, merchant email and MD5 hex of the stored
     * merchant password. A full-screen, non-cancelable progress dialog stays up until a handler
     * dismisses it.
     */
    public void get_amount() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("cmd", "19");
        params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
        params.put("merchant_email", Pref.getStringValue(parent, "dorromex", "merchant_email"));
        params.put("merchant_password", md5(Pref.getStringValue(parent, "dorromex", "merchant_password")));



        LayoutInflater li = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.customdialoge1, null);
        progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // The window feature must be requested before the dialog has content, so this runs before
        // show and setContentView.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);
        progress.show();
        if (view != null) {
            // The custom layout replaces the default progress content after show; a null inflate
            // result leaves the default content.
            progress.setContentView(view);
        } else {
            System.out.println(" - VIEW is NULL -");
        }
        client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
            JSONObject object;

            @Override
            public void onSuccess(String response) {
                try {
                    progress.dismiss();
                    Log.e("hhhhhhhhhhhhhh", response);




                    JSONObject object1 = new JSONObject(response);

                    // Only a STATUS of "000" takes MESSAGE as the balance; any other status clears
                    // it.
                    if (object1.getString("STATUS").equals("000")) {
                        amount_remain = object1.getString("MESSAGE");
                        
                    }else{
                        amount_remain = "";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the reply could not be parsed, so the screen is always redrawn
                // after a reply.
                initValues();
            }

            @Override
            public void onFailure(Throwable e) {
                try {
                    progress.dismiss();
                    
                    // On failure, the screen is drawn from local data first, then the warning
                    // appears on top; any exception in this block is only printed.
                    initValues();
                    new AlertDialog.Builder(parent)
                            .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                            .setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
                            .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });

    }

    /**
     * Returns the lowercase hex MD5 of s.getBytes(), which uses the platform default charset. Each
     * byte is masked with 0xFF so negatives are not sign-extended, then padded to two digits: byte
     * -1 gives 255, which becomes "ff", and byte 10 gives "a", which becomes "0a". The result has
     * 32 characters, or is empty if MD5 is unavailable. A null s throws NullPointerException.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String digest = "";
        try {
            // Create MD5 Hash
            MessageDigest digester = MessageDigest.getInstance(MD5);
            digester.update(s.getBytes());
            byte messageDigest[] = digester.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }


    /**
     * Returns the merchant exchange rate stored for the transaction (the first entry for a batch).
     * A rate that cannot be parsed as a number gives 1, which leaves the balance unchanged in
     * initValues.
     */
    private float getminamnt_usd() {
        float valuesss = 1;

        if (Constants.topupType == 1) {
            try {
                valuesss = Float.valueOf(DatabaseUtil.getmerchant_exchange_rate(Constants.lastTransaction.transactionId));
            } catch (NumberFormatException e) {
                valuesss = 1;
            }
        } else {
            try {
                valuesss = Float.valueOf(DatabaseUtil.getmerchant_exchange_rate(Constants.multiTransactions.get(0).transactionId));
            } catch (NumberFormatException e) {
                valuesss = 1;
            }

        }
        return valuesss;
    }

    /**
     * Posts cmd "3" with the stored token, client id and the transaction ID (the first entry's for
     * a batch). A success reply updates the saved statuses and redraws the screen; a failure only
     * warns.
     */
    public void queryTransaction() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("cmd", "3");
        params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
        if (Constants.topupType == 1) {
            params.put("tranx_id", Constants.lastTransaction.transactionId);
        } else {
            params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
        }
        LayoutInflater li = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses a different custom layout from get_amount, but the same non-cancelable full-screen
        // dialog setup.
        View view = li.inflate(R.layout.customdialoge2, null);
        progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);
        progress.show();
        if (view != null) {
            progress.setContentView(view);
        } else {
            System.out.println(" - VIEW is NULL -");
        }
        client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    progress.dismiss();
                    JSONObject object = new JSONObject(response);
                    Log.e("reaad", response);
                    // The "test" fallback means a missing STATUS or MESSAGE never matches "000" or
                    // "null", so the reply is treated as not successful or as holding data.
                    if (Utils.getJSONStringValue(object, "STATUS", "test").equals("000")) {
                        // A MESSAGE whose text is "null" means there is nothing to store, so the
                        // saved transaction is left as is.
                        if (!Utils.getJSONStringValue(object, "MESSAGE", "test").equals("null")) {
                            // MESSAGE holds a JSON array as text; only its first object is read.
                            JSONArray messageArray = new JSONArray(Utils.getJSONStringValue(object, "MESSAGE", null));
                            // Transactions are kept in LOCAL.sqlite, whatever the currency.
                            String dbmane = Constants.DB_NAME;
                            Constants.DB_NAME = "LOCAL.sqlite";
                            Utils.initDatabase(parent);

                            if (Constants.topupType == 1) {
                                // A missing status key stores -1, which initValues shows as
                                // unsuccessful.
                                Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(messageArray.getJSONObject(0), "TOPUP_STATUS", -1);
                                Constants.lastTransaction.paymentStatus = Utils.getJSONIntValue(messageArray.getJSONObject(0), "PAYMENT_STATUS", -1);
                                Constants.lastTransaction.transactionStatus = "";
                                DatabaseUtil.updateTransaction(Constants.lastTransaction);
                            } else {
                                for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                                    // Every batch entry receives the same statuses from the first
                                    // array element, and each entry is saved separately.
                                    Constants.multiTransactions.get(i).topupStatus = Utils.getJSONIntValue(messageArray.getJSONObject(0), "TOPUP_STATUS", -1);
                                    Constants.multiTransactions.get(i).paymentStatus = Utils.getJSONIntValue(messageArray.getJSONObject(0), "PAYMENT_STATUS", -1);
                                    Constants.multiTransactions.get(i).transactionStatus = "";
                                    DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
                                }
                            }
                            // Restores the database name saved above once all updates are written.
                            Constants.DB_NAME = dbmane;
                            Utils.initDatabase(parent);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Redraws in every success case, including when no update was made or parsing
                // threw.
                initValues();
            }

            @Override
            public void onFailure(Throwable e) {
                progress.dismiss();
                // Unlike the other warnings, this text is not passed through Localization, and the
                // screen fields are not filled on this path.
                new AlertDialog.Builder(parent)
                        .setTitle("Warning!")
                        .setMessage("Network connection problem.")
                        .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }

        });
    }

    /**
     * Linear search of the country list by id. Returns the currencyName of the first match, or
     * null if no country has that id.
     */
    public String getCurrencyValue(int countryId) {
        ArrayList<CountryItem> countryArray = DatabaseUtil.getCountries();
        for (int i = 0; i < countryArray.size(); i++) {
            if (countryArray.get(i).countryId == countryId) {
                return countryArray.get(i).currencyName;
            }
        }
        return null;
    }
}
