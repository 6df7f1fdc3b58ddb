/*
 * Shows the result of a top-up, either one transaction held in Constants.lastTransaction (when
 * Constants.topupType is 1) or a batch held in Constants.multiTransactions, and lets the user
 * retry it, start a new one or delete it. onCreateView binds the views and gesture handlers
 * through initComponents. onResume fills the views through initValues and may call
 * queryTransaction. That call posts to the web service, writes the returned statuses into the
 * LOCAL.sqlite database by swapping Constants.DB_NAME for a moment, and then calls initValues
 * again. All transaction data and mode flags live in static fields shared with other screens, so
 * those fields must be filled before this fragment is shown.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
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
import com.dorromex.entity.GatewayItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listener.OnSwipeTouchListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no transaction data of its own. Every value it shows or checks is read from static fields
 * of Constants when a method runs, so the screen reflects whatever the caller last stored there.
 */
public class TransactionReportFragment extends Fragment {
    /**
     * Set in onAttach and used as the Context for preferences, dialogs, database setup,
     * localization and the fragment manager. Hosting this fragment in any activity other than a
     * MenuActivity fails at the cast.
     */
    private MenuActivity parent;

    /**
     * tvHeader1 to tvHeader3 and tvValue1 to tvValue7 are fixed labels filled by setContent. The
     * remaining views hold per-transaction values written by initValues.
     */
    private TextView tvPaymentReport, tvTopupReport, tvTransactionReport, tvGateway, tvTransID, tvEmail, tvPhoneNumber, tvOperator, tvAmount,
            tvHeader1, tvHeader2, tvHeader3, tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7;
    /**
     * The three status icons start invisible and are made visible only for a status value of 1.
     * ivDelete is visible only while Constants.isModify is true.
     */
    private ImageView ivMenu, ivDelete, ivTopupStatus, ivPaymentStatus, ivTransactionStatus;
    /**
     * Created anew on each queryTransaction call and dismissed in both the success and failure
     * callbacks.
     */
    private ProgressDialog progress;
    /**
     * Its background is set red or green in every status block of initValues. Only the last write,
     * from the overall transaction block, remains on screen.
     */
    LinearLayout layoutcolor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() already returns the attached activity here, so parent is available to
        // every later lifecycle method.
        parent = (MenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_transaction_report, container, false);
        // The view fields must be bound here before onResume calls initValues, which writes to
        // them without null checks.
        initComponents(view);
        // Resets this shared static flag to false each time the view is built.
        SplashActivity.open_shk_dig = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every branch ends in initValues. A gift code (gateway 9) is settled at once; any other
        // payment then asks the server for its status and stores it. Only the multi-transaction
        // non-9 branch catches exceptions thrown while filling the views.
        if (Constants.topupType == 1) {
            Log.e("in", "1");
            if (Constants.lastTransaction.gatewayId == 9) {
                initValues();
            } else {
                initValues();
                queryTransaction();
            }
        } else {
            // get(0) requires the batch list to hold at least one entry. Unlike initValues, this
            // line does not check for null or empty.
            if (Constants.multiTransactions.get(0).gatewayId == 9) {
                initValues();
            } else {
                try {
                    initValues();
                    queryTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every country from the database and does a linear search for countryId, returning the
     * currencyName of the first match. It returns null when no country matches. A null result
     * makes the currency comparison in the right-swipe handlers fail, because String.equals(null)
     * is false, so the currency warning is shown.
     */
    public String getCurrencyValue(int countryId) {
        ArrayList<CountryItem> items = DatabaseUtil.getCountries();
        String currencyName;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).countryId == countryId) {
                currencyName = items.get(i).currencyName;
                return currencyName;
            }
        }
        return null;
    }

    /**
     * Binds every view field and registers the gesture, delete, menu and link listeners.
     * initValues and setContent depend on these fields, so this method must run first. It is
     * called from onCreateView.
     */
    public void initComponents(View view) {
        // The root layout gets the same pair of swipe handlers as the touch layout below, so a
        // swipe on either area behaves the same way.
        final LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
        ImageView imageView = (ImageView) view.findViewById(R.id.ImageView04);
        // Opens a fixed web page through an ACTION_VIEW intent, so the system picks the browser.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(browserIntent);
            }
        });
        LinearLayout touch = (LinearLayout) view.findViewById(R.id.touch);
        // Right swipe means retry the saved transaction and left swipe means start a new one,
        // matching the hint texts set in setContent. Every path either shows a warning or moves to
        // the top-up screen.
        touch.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                Log.e("right", "right");
                if (Constants.topupType == 1) {
                    // Reading getCountries().get(countrySelectedIndex) here and below assumes the
                    // stored index is a valid position in the country list. An index past the end
                    // throws IndexOutOfBoundsException.
                    Log.e("hello"+Constants.lastTransaction.countryId,""+DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    // A stored currency index of 0 selects the local currency. Any other value
                    // selects USD.
                    String currency_type = Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0 ? "LOCAL" : "USD";
                    // Gives the currency name the saved transaction must carry. For example, with
                    // index 1 this is "USD". With index 0 it is the currencyName of the selected
                    // country, looked up through getCurrencyValue.
                    String currency_val = currency_type.endsWith("USD") ? "USD" : getCurrencyValue(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    // A retry is allowed only for the country that is selected now. The saved
                    // transaction's countryId is compared with the id at the selected list
                    // position.
                    if(Constants.lastTransaction.countryId != DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        // The single button has an empty handler, so pressing it only closes the
                        // dialog and leaves the screen as it was.
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do Retry Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else if (!Constants.lastTransaction.currencyValue.equals(currency_val)) {
                        // Reached when the country matches but the saved currencyValue differs.
                        // For example, a transaction saved as "USD" while the local currency is
                        // selected lands here.
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please change application currency to saved transaction currency"))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
                        Log.e("in", "in");
                        // 2 marks a retry and 1 marks a new transaction. The flag is stored before
                        // the fragment transaction so it is already set when the top-up screen is
                        // created or shown again.
                        Constants.isNew = 2;
                        // Only one top-up screen is kept. If a fragment tagged "topup" exists, the
                        // back stack is popped to it instead of adding a second one.
                        if (parent.getSupportFragmentManager().findFragmentByTag("topup") == null) {
                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                            TopupFragment topupFragment = new TopupFragment();
                            // The transaction is recorded on the back stack under the name
                            // "topup". The popBackStack("topup", 0) calls rely on that name to
                            // find it later.
                            ft.replace(R.id.container, topupFragment, "topup");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack("topup");
                            ft.commit();
                        } else {
                            // Flag 0 pops every entry above the one named "topup" but keeps that
                            // entry, so the existing top-up screen ends up on top.
                            parent.getSupportFragmentManager().popBackStack("topup", 0);
                        }
                    }
                } else {
                    // In batch mode only the first entry's country and currency are checked. Later
                    // entries in multiTransactions are not compared.
                    String currency_type = Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0 ? "LOCAL" : "USD";
                    String currency_val = currency_type.endsWith("USD") ? "USD" : getCurrencyValue(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    if(Constants.multiTransactions.get(0).countryId != DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do Retry Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else if (!Constants.multiTransactions.get(0).currencyValue.equals(currency_val)) {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please change application currency to saved transaction currency"))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
                        // Same navigation as the single-transaction branch, with the retry flag
                        // set for the batch.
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

            @Override
            public void onSwipeLeft() {
                if (Constants.topupType == 1) {
                    if (Constants.lastTransaction.countryId == DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        // 1 marks a new transaction for the top-up screen, stored before
                        // navigating.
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
                        // Shown when the selected country no longer equals the saved one, and no
                        // navigation happens.
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do New Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                } else {
                    // Batch mode checks the country of the first entry only.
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
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do New Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }
            }
        });


        // These handlers repeat those of the touch layout line for line. Any change to the retry
        // or new-transaction rules has to be made in both places.
        lytParent.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                Log.e("right", "right");
                // Same branching as the touch layout's right swipe: the single transaction when
                // topupType is 1, otherwise the first batch entry.
                if (Constants.topupType == 1) {
                    Log.e("hello"+Constants.lastTransaction.countryId,""+DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    String currency_type = Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0 ? "LOCAL" : "USD";
                    String currency_val = currency_type.endsWith("USD") ? "USD" : getCurrencyValue(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    if(Constants.lastTransaction.countryId != DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do Retry Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else if (!Constants.lastTransaction.currencyValue.equals(currency_val)) {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please change application currency to saved transaction currency"))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
                        Log.e("in", "in");
                        // The retry flag is stored before navigating, as in the handler above.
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
                } else {
                    String currency_type = Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0 ? "LOCAL" : "USD";
                    String currency_val = currency_type.endsWith("USD") ? "USD" : getCurrencyValue(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId);
                    if(Constants.multiTransactions.get(0).countryId != DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do Retry Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else if (!Constants.multiTransactions.get(0).currencyValue.equals(currency_val)) {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please change application currency to saved transaction currency"))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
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

            @Override
            public void onSwipeLeft() {
                if (Constants.topupType == 1) {
                    if (Constants.lastTransaction.countryId == DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex")).countryId) {
                        // The new-transaction flag is stored before navigating, as in the handler
                        // above.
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
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do New Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                } else {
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
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Your Country is changed. You cannot do New Transaction for this country."))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }
            }
        });

        // The header views show the screen title and the two swipe hints, filled by setContent.
        tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
        tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
        tvHeader3 = (TextView) view.findViewById(R.id.tv_header3);

        // The font is loaded from the app assets each time the view is built.
        // Typeface.createFromAsset throws a RuntimeException if the file is missing. Only the two
        // hint headers use it, in italic.
        Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
        tvHeader2.setTypeface(tf, Typeface.ITALIC);
        tvHeader3.setTypeface(tf, Typeface.ITALIC);

        // These seven labels receive localized field names in setContent.
        tvValue1 = (TextView) view.findViewById(R.id.tv_value1);
        tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
        tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
        tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
        tvValue5 = (TextView) view.findViewById(R.id.tv_value5);
        tvValue6 = (TextView) view.findViewById(R.id.tv_value6);
        tvValue7 = (TextView) view.findViewById(R.id.tv_value7);

        tvOperator = (TextView) view.findViewById(R.id.tv_operator);
        tvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
        // This view's background is the single colour cue, red or green, for the shown
        // transaction.
        layoutcolor = (LinearLayout) view.findViewById(R.id.llcolor);
        tvAmount = (TextView) view.findViewById(R.id.tv_amount);
        tvTransID = (TextView) view.findViewById(R.id.tv_trans_id);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvGateway = (TextView) view.findViewById(R.id.tv_payment_gateway);
        tvPaymentReport = (TextView) view.findViewById(R.id.tv_payment_report);
        tvTopupReport = (TextView) view.findViewById(R.id.tv_topup_report);
        tvTransactionReport = (TextView) view.findViewById(R.id.tv_transaction_report);

        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

        ivTopupStatus = (ImageView) view.findViewById(R.id.iv_topup_status);
        ivPaymentStatus = (ImageView) view.findViewById(R.id.iv_payment_status);
        ivTransactionStatus = (ImageView) view.findViewById(R.id.iv_transaction_status);

        // All three icons start hidden. initValues shows each one only when its status is 1.
        ivTopupStatus.setVisibility(View.INVISIBLE);
        ivPaymentStatus.setVisibility(View.INVISIBLE);
        ivTransactionStatus.setVisibility(View.INVISIBLE);

        // Constants.isModify decides whether deletion is offered. The delete handler clears it
        // after removing the data.
        if (Constants.isModify)
            ivDelete.setVisibility(View.VISIBLE);
        else
            ivDelete.setVisibility(View.INVISIBLE);

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive slot holds the Cancel button, which does nothing. The negative slot
                // holds Delete, which does the work. Keep that pairing when changing the buttons.
                new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Are you sure you want to delete this transaction?"))
                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Transactions are stored in LOCAL.sqlite. The current database name is
                        // saved, switched to LOCAL.sqlite, and restored afterwards, with
                        // Utils.initDatabase called after each switch. This way DatabaseUtil
                        // writes to LOCAL.sqlite and the rest of the app goes back to its previous
                        // database.
                        String dbmane;
                        if (Constants.topupType == 1) {
                            dbmane = Constants.DB_NAME;
                            Constants.DB_NAME = "LOCAL.sqlite";
                            Utils.initDatabase(parent);
                            DatabaseUtil.deleteTransaction(Constants.lastTransaction);
                            Constants.DB_NAME = dbmane;
                            Utils.initDatabase(parent);
                        } else {
                            dbmane = Constants.DB_NAME;
                            Constants.DB_NAME = "LOCAL.sqlite";
                            Utils.initDatabase(parent);
                            // The whole batch list is passed at once, so every entry of the batch
                            // is deleted together.
                            DatabaseUtil.deleteTransactionmul(Constants.multiTransactions);
                            Constants.DB_NAME = dbmane;
                            Utils.initDatabase(parent);
                        }

                        // Clears the modify flag and tells the history screen to reload its static
                        // data. Then flag 0 pops back to the "transactionHistory" entry, which
                        // leaves that screen on top.
                        Constants.isModify = false;
                        TransactionHistoryFragment.reloadHistoryData();
                        parent.getSupportFragmentManager().popBackStack("transactionHistory", 0);
                    }
                })
                        .show();
            }
        });

        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                // Runs the pending show transaction at once so that getDialog() on the next line
                // returns the dialog rather than null.
                parent.getSupportFragmentManager().executePendingTransactions();
                // When the menu closes, all text is refreshed, including the localized labels set
                // by setContent. Any exception from that refresh is printed and ignored.
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            initValues();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // These three views can hold long joined batch lists, so they scroll inside their fixed
        // size instead of cutting off text.
        tvOperator.setMovementMethod(new ScrollingMovementMethod());
        tvPhoneNumber.setMovementMethod(new ScrollingMovementMethod());
        tvAmount.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Fills every value view from the static state and picks the status texts, colours and icons,
     * then calls setContent. Each status maps the same way: 0 gives "Pending" in red, 1 gives
     * "Successful" in green with its icon, and any other value gives "UnSuccessful" in red. It
     * runs on resume, after a query, on failure and after the menu closes.
     */
    public void initValues() {
        if (Constants.topupType == 1) {
            tvOperator.setText(Constants.lastTransaction.network);
            tvPhoneNumber.setText(Constants.lastTransaction.phoneNumber);
            // The single amount is rounded to a whole number after the currency, so 12.6 shows as
            // "<currency> 13", while batch amounts keep two decimals.
            tvAmount.setText(Constants.lastTransaction.currencyValue + " " + Math.round(Constants.lastTransaction.topupAmount));
            tvTransID.setText(Constants.lastTransaction.transactionId);
            tvEmail.setText(Constants.lastTransaction.emailId);
            // Linkify turns the email text into a tappable link.
            Linkify.addLinks(tvEmail, Linkify.ALL);
            // getGatewayName returns null when the id is not in the gateway table.
            tvGateway.setText(getGatewayName(Constants.lastTransaction.gatewayId));

            // The payment status block sets the payment text, the payment icon and the background.
            // The background is overwritten by the blocks that follow.
            if (Constants.lastTransaction.paymentStatus == 0) {
                try {
                    Log.e("in", "1");
                    tvPaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    tvPaymentReport.setText("Pending");
                    ivPaymentStatus.setVisibility(View.INVISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else if (Constants.lastTransaction.paymentStatus == 1) {
                try {
                    Log.e("in", "2");
                    tvPaymentReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
                    tvPaymentReport.setText("Successful");
                    ivPaymentStatus.setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    Log.e("in", "3");
                    tvPaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
                    tvPaymentReport.setText("UnSuccessful");
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivPaymentStatus.setVisibility(View.INVISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }

            // The top-up status uses the same mapping as the payment status, and writes the
            // background again.
            if (Constants.lastTransaction.topupStatus == 0) {
                try {
                    Log.e("in", "4");
                    tvTopupReport.setTextColor(getResources().getColor(R.color.RedColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    tvTopupReport.setText("Pending");
                    ivTopupStatus.setVisibility(View.INVISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else if (Constants.lastTransaction.topupStatus == 1) {
                try {
                    Log.e("in", "5");
                    tvTopupReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
                    tvTopupReport.setText("Successful");
                    ivTopupStatus.setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.e("in", "6");
                    tvTopupReport.setTextColor(getResources().getColor(R.color.RedColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    tvTopupReport.setText("UnSuccessful");
                    ivTopupStatus.setVisibility(View.INVISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Pending wins over everything: if either status is 0 the transaction is pending. It
            // is successful only when both are 1. Every other pair ends in the failure branch. For
            // example, top-up 1 with payment 0 is pending, and top-up 2 with payment 1 is a
            // failure. The background set here is the one that stays.
            if (Constants.lastTransaction.topupStatus == 0 || Constants.lastTransaction.paymentStatus == 0) {
                try {
                    Log.e("in", "7");
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    tvTransactionReport.setText("Transaction Pending");
                    ivTransactionStatus.setVisibility(View.INVISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else if (Constants.lastTransaction.topupStatus == 1 && Constants.lastTransaction.paymentStatus == 1) {
                try {
                    Log.e("in", "8");
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
                    tvTransactionReport.setText("Transaction Successful");
                    ivTransactionStatus.setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.e("in", "9");
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivTransactionStatus.setVisibility(View.INVISIBLE);
                    // A payment status of 6 selects the network-operator message. Any other
                    // failing pair, such as the -1 values written when the server omits a field,
                    // gets the payment-declined message.
                    if (Constants.lastTransaction.paymentStatus == 6) {
                        tvTransactionReport.setText("This may be caused by loss in connection to Network Operator. Top-up will be automatically re-executed until operator responds.");
                    } else {
                        tvTransactionReport.setText("Payment Declined - This may be caused by insufficient funds or lack of response from payment gateway.");
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With a null or empty batch list, the value views keep their old text, but setContent
            // still runs below.
            if (Constants.multiTransactions != null && Constants.multiTransactions.size() != 0) {
                String operators = "", phonenumbers = "", amounts = "";

                // Each pass appends one item and ", " to the three lists, and the last two
                // characters are cut afterwards. For example, networks A and B build "A, B, ",
                // which becomes "A, B". Amounts use two decimals, so 5 in USD shows as "USD 5.00".
                for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                    operators += Constants.multiTransactions.get(i).network + ", ";
                    phonenumbers += Constants.multiTransactions.get(i).phoneNumber + ", ";
                    amounts += String.format("%s %.2f", Constants.multiTransactions.get(i).currencyValue, Constants.multiTransactions.get(i).topupAmount) + ", ";
                }
                tvOperator.setText(operators.subSequence(0, operators.length() - 2));
                tvPhoneNumber.setText(phonenumbers.subSequence(0, phonenumbers.length() - 2));
                tvAmount.setText(amounts.subSequence(0, amounts.length() - 2));
                // The transaction id, email and gateway are taken from the first entry only.
                tvTransID.setText(Constants.multiTransactions.get(0).transactionId);
                tvEmail.setText(Constants.multiTransactions.get(0).emailId);
                tvGateway.setText(getGatewayName(Constants.multiTransactions.get(0).gatewayId));

                // The statuses of the first entry stand for the whole batch.
                if (Constants.multiTransactions.get(0).paymentStatus == 1) {
                    tvPaymentReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    tvPaymentReport.setText("Successful");
                    layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
                    ivPaymentStatus.setVisibility(View.VISIBLE);
                } else if (Constants.multiTransactions.get(0).paymentStatus == 0) {
                    tvPaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
                    tvPaymentReport.setText("Pending");
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivPaymentStatus.setVisibility(View.INVISIBLE);
                } else {
                    tvPaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
                    tvPaymentReport.setText("UnSuccessful");
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivPaymentStatus.setVisibility(View.INVISIBLE);
                }

                if (Constants.multiTransactions.get(0).topupStatus == 1) {
                    tvTopupReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    tvTopupReport.setText("Successful");
                    layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
                    ivTopupStatus.setVisibility(View.VISIBLE);
                } else if (Constants.multiTransactions.get(0).topupStatus == 0) {
                    tvTopupReport.setTextColor(getResources().getColor(R.color.RedColor));
                    tvTopupReport.setText("Pending");
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivTopupStatus.setVisibility(View.INVISIBLE);
                } else {
                    tvTopupReport.setTextColor(getResources().getColor(R.color.RedColor));
                    tvTopupReport.setText("UnSuccessful");
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivTopupStatus.setVisibility(View.INVISIBLE);
                }

                // Uses the same order as the single-transaction case: pending if either status is
                // 0, successful only if both are 1, otherwise the failure texts.
                if (Constants.multiTransactions.get(0).topupStatus == 0 || Constants.multiTransactions.get(0).paymentStatus == 0) {
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
                    tvTransactionReport.setText("Transaction Pending");
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    ivTransactionStatus.setVisibility(View.INVISIBLE);
                } else if (Constants.multiTransactions.get(0).topupStatus == 1 && Constants.multiTransactions.get(0).paymentStatus == 1) {
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
                    tvTransactionReport.setText("Transaction Successful");
                    layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
                    ivTransactionStatus.setVisibility(View.VISIBLE);
                } else {
                    tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
                    ivTransactionStatus.setVisibility(View.INVISIBLE);
                    layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
                    // The same rule as for a single transaction: payment status 6 selects the
                    // operator message, and anything else the declined message.
                    if (Constants.multiTransactions.get(0).paymentStatus == 6) {
                        tvTransactionReport.setText("This may be caused by loss in connection to Network Operator. Top-up will be automatically re-executed until operator responds.");
                    } else {
                        tvTransactionReport.setText("Payment Declined - This may be caused by insufficient funds or lack of response from payment gateway.");
                    }
                }
            }
        }
        // Runs for both modes, even when the batch list is empty, so the labels are always filled.
        setContent();
    }

    /**
     * Field labels and headers go through Localization.sharedInstance(parent).localizedText each
     * time, so calling this again after a language change refreshes them. The status texts in
     * initValues are set as fixed English strings.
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
        tvValue7.setText(Localization.sharedInstance(parent).localizedText("Payment Report") + ":");
    }

    /**
     * Loads every gateway and returns the name of the first one whose gatewayId equals id, or null
     * when there is none. The table is read again on each call to initValues.
     */
    public String getGatewayName(int id) {
        ArrayList<GatewayItem> items = DatabaseUtil.getGateways();
        String gatewayName;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).gatewayId == id) {
                gatewayName = items.get(i).gatewayName;
                return gatewayName;
            }
        }
        return null;
    }

    /**
     * Asks the web service for the current status of the shown transaction, blocking the screen
     * with a progress dialog until the reply arrives. On a reply with STATUS 0 it updates the
     * static transaction data and the LOCAL.sqlite rows, then calls initValues. On a network
     * failure it calls initValues with the old values and shows a warning.
     */
    public void queryTransaction() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("cmd", "3");
        // The auth token and client id are read from shared preferences, so both must already be
        // stored there.
        params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));

        if (Constants.topupType == 1) {
            params.put("tranx_id", Constants.lastTransaction.transactionId);
            Log.e("transactionId", Constants.lastTransaction.transactionId);
        } else {
            // For a batch, only the first entry's transaction id is sent.
            params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
        }

        LayoutInflater inflater  = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom layout is inflated with a null parent because it becomes the dialog's whole
        // content below.
        View layoutView = inflater.inflate(R.layout.customdialoge2, null);

        // A full-screen light theme without a title, with cancel disabled, so the user can't
        // dismiss it. Only the two callbacks close it.
        progress = new ProgressDialog(this.parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);
        progress.show();

        if( layoutView != null )
        {
            // The content is replaced after show(), so the dialog shows the custom layout instead
            // of the default progress view.
            progress.setContentView(layoutView);
        }
        else
        {
            System.out.println(" - VIEW is NULL -");
        }
        client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    progress.dismiss();
                    JSONObject object = new JSONObject(response);
                    Log.e("eere", response);
                    // A missing STATUS reads as -1. Any value other than 0 leaves the data and the
                    // views unchanged, with no message to the user.
                    if (Utils.getJSONIntValue(object, "STATUS", -1) == 0) {
                        // MESSAGE holds a JSON array encoded as a string. Only element 0 is read,
                        // and an empty array throws a JSONException that the catch below prints.
                        JSONArray array = new JSONArray(Utils.getJSONStringValue(object, "MESSAGE", null));
                        // Transactions are kept in LOCAL.sqlite, whatever the currency.
                        String dbmane = Constants.DB_NAME;
                        Constants.DB_NAME = "LOCAL.sqlite";
                        Utils.initDatabase(parent);

                        if (Constants.topupType == 1) {
                            // Missing status fields become -1, which initValues shows as
                            // "UnSuccessful" with the payment-declined text.
                            Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(array.getJSONObject(0), "TOPUP_STATUS", -1);
                            Constants.lastTransaction.paymentStatus = Utils.getJSONIntValue(array.getJSONObject(0), "PAYMENT_STATUS", -1);
                            // A transaction status is filled in only when it is still empty and
                            // one of the two statuses is 0. A status already set is never
                            // overwritten here.
                            if (Constants.lastTransaction.transactionStatus.equals("") && (Constants.lastTransaction.topupStatus == 0 || Constants.lastTransaction.paymentStatus == 0)) {
                                Constants.lastTransaction.transactionStatus = "pending";
                            }
                            // The row is written while LOCAL.sqlite is active. The previous
                            // database is restored before initValues, so getGatewayName reads from
                            // the restored database.
                            DatabaseUtil.updateTransaction(Constants.lastTransaction);
                            Constants.DB_NAME = dbmane;
                            Utils.initDatabase(parent);
                            initValues();
                        } else {

                            // Every entry in the batch gets the statuses of array element 0, and
                            // each entry is then saved as its own row.
                            for (int i = 0; i < Constants.multiTransactions.size(); i++) {

                                Constants.multiTransactions.get(i).topupStatus = Utils.getJSONIntValue(array.getJSONObject(0), "TOPUP_STATUS", -1);
                                Constants.multiTransactions.get(i).paymentStatus = Utils.getJSONIntValue(array.getJSONObject(0), "PAYMENT_STATUS", -1);
                                if (Constants.multiTransactions.get(i).transactionStatus.equals("") && (Constants.multiTransactions.get(i).topupStatus == 0 || Constants.multiTransactions.get(i).paymentStatus == 0)) {
                                    Constants.multiTransactions.get(i).transactionStatus = "pending";
                                }

                                DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
                            }
                            Constants.DB_NAME = dbmane;
                            Utils.initDatabase(parent);
                            initValues();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The dialog is closed and the views are redrawn from the values already held,
                // then a fixed English warning is shown. The stored statuses are not changed.
                progress.dismiss();
                initValues();
                new AlertDialog.Builder(parent).setTitle("Warning!").setMessage("Network connection problem.")
                        .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
    }
}
