/*
 * Shows a payment confirmation screen for a pending top-up and lets the user pick a payment
 * method. Its data lives in the shared static Constants. When topupType is 1 it reads and writes
 * Constants.lastTransaction; otherwise it writes every entry of Constants.multiTransactions, and
 * the first entry stands for the whole batch in currency and country lookups. onCreateView binds
 * the views, and both onResume and the menu dialog's dismiss call initValues to fill them and
 * stamp a transaction id onto the transactions. Each payment button stores a gatewayId, then
 * either opens another fragment directly or checks a minimum amount converted with exchange rates
 * from DatabaseUtil, showing an error dialog or opening SecondConfirmationFragment.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.listener.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as the click listener for all twelve payment buttons; onClick tells them apart by
 * comparing the clicked view with each button field.
 */
public class FirstConfirmationFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, cast in onAttach. It supplies the fragment manager, the assets and the
	 * context for Localization and AlertDialog, so it must be set before onCreateView runs.
	 */
	private MenuActivity parent;
	private ImageView ivMenu;
	private TextView tvHeader1;
	private TextView tvHeader2;
	private TextView tvValue1;
	private TextView tvValue2;
	private TextView tvValue3;
	private TextView tvValue4;
	private TextView tvValue5;
	private TextView tvOperator;
	private TextView tvPhoneNumber;
	private TextView tvAmount;
	private TextView tvTransID;
	private TextView tvEmail;
	private Button btnGoogle;
	private Button btnGift;
	private Button btnVisa;
	private Button btnMaster;
	private Button btnPaypal;
	private Button btnDiscover;
	private Button btnAmazon;
	private Button btnMerchants;
	private Button btnVisaN;
	private Button btnVerve;
	private Button btnMasterN;
	private Button btnEtranzact;
	/**
	 * Minimum amount last computed by calculation_usd or calculation_ngn. It is a double so the
	 * fixed 1.25 batch minimum keeps its fraction, and the error message prints it with a decimal
	 * point, e.g. 40.0.
	 */
	double minamnt;
	/**
	 * min_amnt holds the raw minimum parsed from DatabaseUtil.getmin_amnt, before any
	 * exchange-rate conversion.
	 */
	int min_amnt,usdmin;
	int nirmin;
	/**
	 * Currency label copied from the transaction in initValues and shown in the minimum-amount
	 * error; it stays null until initValues has read a transaction.
	 */
	String curr;

	/**
	 * Android calls this only when the host activity handles configuration changes itself. On a
	 * portrait or landscape change the method pops the top back-stack entry and puts a new
	 * instance in R.id.container under the 'firstConfirmation' tag. The layout is then inflated
	 * again for the new orientation, and initValues refills it on resume.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			// The pop is queued before this transaction is committed, so the old entry is removed
			// before the new one is added.
			parent.getSupportFragmentManager().popBackStack();
			FirstConfirmationFragment firstConfirmationFragment = new FirstConfirmationFragment();
			ft.replace(R.id.container, firstConfirmationFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("firstConfirmation");
			ft.commit();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			parent.getSupportFragmentManager().popBackStack();
			FirstConfirmationFragment firstConfirmationFragment = new FirstConfirmationFragment();
			ft.replace(R.id.container, firstConfirmationFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("firstConfirmation");
			ft.commit();
		}
	}

	/**
	 * getActivity() is already set when onAttach runs; the cast throws ClassCastException if any
	 * other activity hosts this fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	/**
	 * Only inflates and binds here; no text is filled until onResume calls initValues.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first_confirmation, container, false);
		initComponents(view);
		return view;
	}

	/**
	 * Runs on every resume, so coming back to this screen from the back stack recomputes the shown
	 * values and makes a new transaction id from the current time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initValues();
	}

	/**
	 * Looks up the views, sets their typeface and attaches listeners. initValues must run after
	 * this, because it dereferences the fields assigned here.
	 */
	public void initComponents(View view) {
		LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
		// A left-to-right swipe anywhere on the root layout pops the back stack, matching the hint
		// text that initValues sets.
		lytParent.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				onBack();
			}
		});
		// The image is hidden, so its browser click handler can only fire if the view is made
		// visible elsewhere.
		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example"));
				startActivity(browserIntent);
			}
		});

		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
		tvValue1 = (TextView) view.findViewById(R.id.tv_value1);
		tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
		tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
		tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
		tvValue5 = (TextView) view.findViewById(R.id.tv_value5);

		// One Typeface object, loaded from the assets on each call, is shared by all the text
		// views below.
		Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
		tvHeader1.setTypeface(tf, Typeface.BOLD);
		tvHeader2.setTypeface(tf, Typeface.ITALIC);
		tvValue1.setTypeface(tf);
		tvValue2.setTypeface(tf);
		tvValue3.setTypeface(tf);
		tvValue4.setTypeface(tf);
		tvValue5.setTypeface(tf);

		tvOperator = (TextView) view.findViewById(R.id.tv_operator);
		tvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		tvTransID = (TextView) view.findViewById(R.id.tv_trans_id);
		tvEmail = (TextView) view.findViewById(R.id.tv_email);

		tvOperator.setTypeface(tf);
		tvPhoneNumber.setTypeface(tf);
		tvAmount.setTypeface(tf);
		tvTransID.setTypeface(tf);
		tvEmail.setTypeface(tf);

		btnGoogle = (Button) view.findViewById(R.id.btn_google_checkout);
		btnGift = (Button) view.findViewById(R.id.btn_giftcodex);
		btnVisa = (Button) view.findViewById(R.id.btn_visa);
		btnMaster = (Button) view.findViewById(R.id.btn_mastercard);
		btnPaypal = (Button) view.findViewById(R.id.btn_paypal);
		btnDiscover = (Button) view.findViewById(R.id.btn_discover);
		btnAmazon = (Button) view.findViewById(R.id.btn_amazon_payments);
		btnMerchants = (Button) view.findViewById(R.id.btn_merchants);
		btnVisaN = (Button) view.findViewById(R.id.btn_visa_nigeria);
		btnVerve = (Button) view.findViewById(R.id.btn_verve);
		btnMasterN = (Button) view.findViewById(R.id.btn_mastercard_nigeria);
		btnEtranzact = (Button) view.findViewById(R.id.btn_etranzact);
		// findViewById returns null for an id absent from the layout, so a missing button throws
		// NullPointerException here. The catch logs it, and the remaining listener assignments are
		// skipped.
		try {
			btnGoogle.setOnClickListener(this);
			btnGift.setOnClickListener(this);
			btnVisa.setOnClickListener(this);
			btnMaster.setOnClickListener(this);
			btnPaypal.setOnClickListener(this);
			btnDiscover.setOnClickListener(this);
			btnAmazon.setOnClickListener(this);
			btnMerchants.setOnClickListener(this);
			btnVisaN.setOnClickListener(this);
			btnVerve.setOnClickListener(this);
			btnMasterN.setOnClickListener(this);
			btnEtranzact.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				// show() only schedules the dialog fragment. Executing pending transactions
				// creates it now, so getDialog() returns the dialog and the dismiss listener can
				// be attached. Closing the menu reruns initValues.
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						initValues();
					}
				});
			}
		});

		// Lets the comma-joined operator and phone lists of a batch scroll inside their text
		// views.
		tvOperator.setMovementMethod(new ScrollingMovementMethod());
		tvPhoneNumber.setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Fills the summary fields from Constants, builds the transaction id and writes it onto the
	 * transactions being confirmed, then sets the localized labels. Each read of transaction data
	 * sits in its own try, so a null lastTransaction or an empty list only leaves that field
	 * unchanged, and the rest still runs.
	 */
	public void initValues() {

		if (Constants.topupType == 1) {
			try {
				tvOperator.setText(Constants.lastTransaction.network);
				tvPhoneNumber.setText(Constants.lastTransaction.phoneNumber);
				// curr feeds the minimum-amount error messages built by calculation_usd and
				// calculation_ngn.
				curr=Constants.lastTransaction.currencyValue;

				// %.2f prints two decimals, e.g. currency USD and amount 5 give 'USD 5.00'.
				tvAmount.setText(String.format("%s %.2f", Constants.lastTransaction.currencyValue,
						Constants.lastTransaction.topupAmount));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Batch mode joins each entry's network and phone number with ', ' and sums the
			// amounts as a float.
			String operators = "";
			String phoneNumbers = "";
			float amount = 0;
			for (int i = 0; i < Constants.multiTransactions.size(); i++) {
				operators += Constants.multiTransactions.get(i).network + ", ";
				phoneNumbers += Constants.multiTransactions.get(i).phoneNumber + ", ";
				amount += Constants.multiTransactions.get(i).topupAmount;
			}
	
			// Only the first entry's currency is used; on an empty list the exception is ignored,
			// and curr keeps its earlier value.
			try {
		
				curr=Constants.multiTransactions.get(0).currencyValue;
			} catch (Exception e) {
			}

			try {
				// Cutting the last two characters drops the trailing ', ', so 'A, B, ' becomes 'A,
				// B'. With no entries the end index is -2 and subSequence throws; the catch then
				// skips all three setText calls.
				tvOperator.setText(operators.subSequence(0, operators.length() - 2));
				tvPhoneNumber.setText(phoneNumbers.subSequence(0, phoneNumbers.length() - 2));
				tvAmount.setText(String.format("%s %.2f", Constants.multiTransactions.get(0).currencyValue, amount));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The id is built from the device's current time, so each call to initValues produces a
		// new one.
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		int sec = now.get(Calendar.SECOND);
		int day = now.get(Calendar.DAY_OF_YEAR);

		String phone = "";
		if (Constants.topupType == 1) {
			try {
				// Keeps the last nine characters of the phone number, e.g. '5550001112223' gives
				// '001112223'. A number shorter than nine characters throws, the catch logs it,
				// and phone stays empty.
				phone = Constants.lastTransaction.phoneNumber.substring(Constants.lastTransaction.phoneNumber.length() - 9, Constants.lastTransaction.phoneNumber.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				phone = Constants.multiTransactions.get(0).phoneNumber.substring(Constants.multiTransactions.get(0).phoneNumber.length() - 9,
						Constants.multiTransactions.get(0).phoneNumber.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Transaction id: time of day, day of year and the last digits of the phone number
		final String transID = String.format("%02d%02d%02d%d%s", hour, min, sec, day, phone.replace("-", ""));
		// Example: 9:05:07 on day 45 with phone part '001112223' gives '09050745001112223'. The
		// day is not zero-padded, so ids from different days can differ in length, and dashes
		// removed from the nine characters shorten the id.
		tvTransID.setText(transID);

		if (Constants.topupType == 1) {
			try {
				tvEmail.setText(Constants.lastTransaction.emailId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				tvEmail.setText(Constants.multiTransactions.get(0).emailId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The shown id is stored on the single transaction or copied onto every batch entry, so
		// all entries of a batch share one id.
		if (Constants.topupType == 1) {
			try {
				Constants.lastTransaction.transactionId = transID;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			for (int i = 0; i < Constants.multiTransactions.size(); i++) {
				try {
					Constants.multiTransactions.get(i).transactionId = transID;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Labels are passed through Localization on every call, so they are refreshed each time
		// initValues runs.
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Payment Confirmation"));
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText("* Please select a payment type below to proceed or swipe left to right to go back and edit any of your entries."));
		tvValue1.setText(Localization.sharedInstance(parent).localizedText("Operator") + ":");
		tvValue2.setText(Localization.sharedInstance(parent).localizedText("Phone Number") + ":");
		tvValue3.setText(Localization.sharedInstance(parent).localizedText("Amount") + ":");
		tvValue4.setText(Localization.sharedInstance(parent).localizedText("Trans. ID") + ":");
		tvValue5.setText(Localization.sharedInstance(parent).localizedText("Email") + ":");
	}

	/**
	 * Records the clicked button's gateway id on the single transaction or on every batch entry,
	 * then continues. Buttons using gateway 1 read minimum key '1' and go through calculation_ngn,
	 * and the gateway 7 button reads key '7' and goes through calculation_usd. The gift and
	 * merchant buttons skip the minimum check. Integer.parseInt throws NumberFormatException on a
	 * non-numeric minimum, and nothing here catches it.
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		if (v.equals(btnGoogle)) 
		{
			
			if (Constants.topupType == 1) 
			{
				Constants.lastTransaction.gatewayId = 1;
				
			} 
			else 
			
			{
				for (int i = 0; i < Constants.multiTransactions.size(); i++)
			
				{
					Constants.multiTransactions.get(i).gatewayId = 1;
					
				}
			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			// The label passed in only names the method in the error message; curr comes from the
			// last initValues run.
			calculation_ngn("Cards", curr, min_amnt);

		} 
		else if (v.equals(btnGift)) 
		{
			if (Constants.topupType == 1) {

				Constants.lastTransaction.gatewayId = 9;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					
					Constants.multiTransactions.get(i).gatewayId = 9;
					
					
				}

			}
			// The gift fragment is added under the 'merchantConfirmation' tag, the same tag the
			// merchant button uses.
			ft = parent.getSupportFragmentManager().beginTransaction();
			GiftcodeConfirmationFragment giftcode = new GiftcodeConfirmationFragment();
			ft.replace(R.id.container, giftcode);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("merchantConfirmation");
			ft.commit();

		} 
		else if (v.equals(btnVisa)) 
		{
			if (Constants.topupType == 1) {
				Constants.lastTransaction.gatewayId = 1;
			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch", curr, min_amnt);

		} else if (v.equals(btnMaster)) {
			if (Constants.topupType == 1) {
				Constants.lastTransaction.gatewayId = 1;
			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch", curr, min_amnt);
		} else if (v.equals(btnPaypal)) {
			if (Constants.topupType == 1) {
				Constants.lastTransaction.gatewayId = 7;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 7;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("7"));
			
			// Gateway 7 is the only path that converts the minimum with calculation_usd instead of
			// calculation_ngn.
			calculation_usd("Paypal", curr, min_amnt);

		} else if (v.equals(btnDiscover)) {
			if (Constants.topupType == 1) {
				Constants.lastTransaction.gatewayId = 1;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			Log.e("min_amnt", min_amnt+"");
			
			
				calculation_ngn("Interswitch", curr, min_amnt);
			

		} else if (v.equals(btnAmazon)) {
			if (Constants.topupType == 1) {
				Constants.lastTransaction.gatewayId = 1;
			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch", curr, min_amnt);

		} else if (v.equals(btnVisaN)) {
			if (Constants.topupType == 1) {

				Constants.lastTransaction.gatewayId = 1;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
	
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch", curr, min_amnt);

		} else if (v.equals(btnVerve)) {
			if (Constants.topupType == 1) {

				Constants.lastTransaction.gatewayId = 1;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			Log.e("min_amnt", min_amnt+"");
			calculation_ngn("Interswitch", curr, min_amnt);

		} else if (v.equals(btnMasterN)) {
			if (Constants.topupType == 1) {

				Constants.lastTransaction.gatewayId = 1;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 1;
				}

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			Log.e("min_amnt", min_amnt+"");
			calculation_ngn("Interswitch", curr, min_amnt);

		} else if (v.equals(btnMerchants)) {
			if (Constants.topupType == 1) {

				Constants.lastTransaction.gatewayId = 14;

			} else {
				for (int i = 0; i < Constants.multiTransactions.size(); i++) {
					Constants.multiTransactions.get(i).gatewayId = 14;
				}

			}
			// Gateway 14 opens MerchantConfirmationFragment without any minimum-amount check.
			ft = parent.getSupportFragmentManager().beginTransaction();
			MerchantConfirmationFragment merchantConfirmationFragment = new MerchantConfirmationFragment();
			ft.replace(R.id.container, merchantConfirmationFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("merchantConfirmation");
			ft.commit();

		} 
		else if (v.equals(btnEtranzact))
		{
			if (Constants.topupType == 1)
			{

				Constants.lastTransaction.gatewayId = 1;
			
			} else 
			{
				
				for (int i = 0; i < Constants.multiTransactions.size(); i++)
				
				{
					
					Constants.multiTransactions.get(i).gatewayId = 1;
				}
				

			}
			min_amnt = Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			Log.e("min_amnt", min_amnt+"");
			calculation_ngn("Interswitch", curr, min_amnt);

		}

	}
	/**
	 * Returns the usdExchangeRate of the first exchange-rate row whose countryId equals the
	 * transaction's countryId, or the first entry's in batch mode. As a side effect it stores that
	 * countryId in the transaction's currencyId. With no matching row, or no rows at all, it
	 * returns 0. In batch mode an empty transaction list throws IndexOutOfBoundsException as soon
	 * as there is a row to check.
	 */
	private float getminamnt_usd()
	{
		float usdexchngrate = 0;
		ArrayList<ExchangeRateItem> exchangeRates=DatabaseUtil.getExchangeRates();
		for (int i = 0; i < exchangeRates.size(); i++) 
		{
			if (Constants.topupType == 1) {
				if (Constants.lastTransaction.countryId == exchangeRates.get(i).countryId) {  
			
					Constants.lastTransaction.currencyId = exchangeRates.get(i).countryId;
					Log.e("exchngrate", exchangeRates.get(i).usdExchangeRate+"");
					return exchangeRates.get(i).usdExchangeRate;
				}

			} else {
				if (Constants.multiTransactions.get(0).countryId == exchangeRates.get(i).countryId) {

					Constants.multiTransactions.get(0).currencyId = exchangeRates.get(i).countryId;
					Log.e("exchngrate", exchangeRates.get(i).usdExchangeRate+"");
					return exchangeRates.get(i).usdExchangeRate;
				}
			}
		}
		return usdexchngrate;
	}
	/**
	 * Same lookup and side effect as getminamnt_usd, but returns the matched row's
	 * nairaExchangeRate, or 0 when no row matches.
	 */
	private float getminamnt_ngn()
	{
		float nairaExchangeRate=0;
		ArrayList<ExchangeRateItem> exchangeRates=DatabaseUtil.getExchangeRates();
		for (int i = 0; i < exchangeRates.size(); i++) 
		{
			 if (Constants.topupType == 1) {
				if (Constants.lastTransaction.countryId == exchangeRates.get(i).countryId) {

					Constants.lastTransaction.currencyId = exchangeRates.get(i).countryId;
					return exchangeRates.get(i).nairaExchangeRate;
				}

			} else {
				if (Constants.multiTransactions.get(0).countryId == exchangeRates.get(i).countryId) {
					Constants.multiTransactions.get(0).currencyId = exchangeRates.get(i).countryId;
					return exchangeRates.get(i).nairaExchangeRate;
				}
			}
		}
		return nairaExchangeRate;
	}

	/**
	 * Divides the stored minimum by the USD rate, then compares it with the transaction amount.
	 * Example: min 10 and rate 0.25 give 1/0.25 = 4 and a minimum of 40. A rate of 0 makes the
	 * factor infinite, so a positive min rounds to Integer.MAX_VALUE and the error dialog shows
	 * unless the amount is larger. A min of 0 gives NaN, which rounds to 0.
	 */
	private void calculation_usd(String name, String currname, int min) {
		Log.e("dad", min + "");
		minamnt = Math.round(min * (1 / getminamnt_usd()));
		Log.e("minant", minamnt + "");
		if (Constants.topupType == 1) 
		{
			// A single transaction with currency exactly 'USD' skips the conversion and uses the
			// stored minimum as is; this check is an exact equals, while calculation_ngn uses
			// endsWith.
			if (Constants.lastTransaction.currencyType.equals("USD")) {
				minamnt = min;
			}
			// The comparison is strict, so an amount equal to the minimum passes. The whole
			// message, number included, is handed to localizedText as one string.
			if (minamnt > Constants.lastTransaction.topupAmount) 
			{
				new AlertDialog.Builder(parent).
				setTitle(Localization.sharedInstance(parent).localizedText("Error")).

				setMessage(Localization.sharedInstance(parent).localizedText(name + " minimum amount is " + currname + " " + minamnt)).

				setPositiveButton("Go Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			} else {
				// Both gateway branches open SecondConfirmationFragment the same way, under the
				// 'secondConfirmation' tag.
				if (Constants.lastTransaction.gatewayId == 7) {

					FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
					SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
					ft.replace(R.id.container, secondConfirmationFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("secondConfirmation");
					ft.commit();
				} else {

					FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
					SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
					ft.replace(R.id.container, secondConfirmationFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("secondConfirmation");
					ft.commit();
				}
			}
		} else {
			// Batch mode compares the minimum with the sum of all entry amounts, not with each
			// entry. A first entry whose currency is exactly 'USD' replaces the converted minimum
			// with 10.
			float amount = 0;
			for (int i = 0; i < Constants.multiTransactions.size(); i++) {
				amount += Constants.multiTransactions.get(i).topupAmount;
			}
			if (Constants.multiTransactions.get(0).currencyType.equals("USD")) {
				minamnt=10;
			}
			if (minamnt > amount) {
				new AlertDialog.Builder(parent).
				setTitle(Localization.sharedInstance(parent).localizedText("Error")).

				setMessage(Localization.sharedInstance(parent).localizedText(name + " minimum amount is " + currname + " " + minamnt)).

				setPositiveButton("Go Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			} else {
				if (Constants.multiTransactions.get(0).gatewayId == 7) {

					FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
					SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
					ft.replace(R.id.container, secondConfirmationFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("secondConfirmation");
					ft.commit();
				} else {
					FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
					SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
					ft.replace(R.id.container, secondConfirmationFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("secondConfirmation");
					ft.commit();
				}
			}

		
		}
	
	
	}

	/**
	 * Converts the stored minimum in two steps, then compares and navigates as calculation_usd
	 * does. In the first step, a currency not ending in 'NGN' divides the minimum by the naira
	 * rate and truncates it, e.g. min 1000 and rate 360 give 2.77, kept as 2. A naira rate of 0
	 * turns a positive min into Integer.MAX_VALUE through the int cast of infinity.
	 */
	private void calculation_ngn(String name, String currname, int min) 
	{
		Log.e("dad", min + "");

		if (Constants.topupType == 1) 
		{

			if (!Constants.lastTransaction.currencyType.endsWith("NGN")) 
			{
				min = (int) ((float) min / getminamnt_ngn());
				Log.e("dad1", min + "");

			}

		} else 
		{

			if (!Constants.multiTransactions.get(0).currencyType.endsWith("NGN"))
			{
				min = (int) ((float) min / getminamnt_ngn());
				Log.e("dad1", min + "");
			}

		}

		// Second step. USD multiplies the local minimum by the USD rate; a local currency keeps
		// the minimum of the first step.
		if (Constants.topupType == 1)
		{
			if (Constants.lastTransaction.currencyType.endsWith("USD")) 
			{

				// Example: a first-step minimum of 2 and a USD rate of 1.5 give round(3.0) = 3.
				// Both rates come from the same matched country row.
				minamnt = Math.round((min * getminamnt_usd()));
			} else {
				minamnt = min;
			}

		} else 
		{
			if (Constants.multiTransactions.get(0).currencyType.endsWith("USD"))
			{

				minamnt = Math.round((min * getminamnt_usd()));
			} else {
				minamnt = min;
			}

		}
		Log.e("minant", minamnt + "");
		if (Constants.topupType == 1) 
		{

			// If the amount is below the converted minimum, a localized error dialog opens whose
			// only button just closes it; otherwise SecondConfirmationFragment replaces this
			// screen under 'secondConfirmation'.
			if (minamnt > Constants.lastTransaction.topupAmount) 
			{

				new AlertDialog.Builder(parent).
				setTitle(Localization.sharedInstance(parent).localizedText("Error")).

				setMessage(Localization.sharedInstance(parent).localizedText(name + " minimum amount is " + currname + " " + minamnt)).

				setPositiveButton("Go Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			} else 
			{

				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
				ft.replace(R.id.container, secondConfirmationFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("secondConfirmation");
				ft.commit();
			}
		} else 
		{
			float amount = 0;
			for (int i = 0; i < Constants.multiTransactions.size(); i++)
			{
				amount += Constants.multiTransactions.get(i).topupAmount;
			}
			// A first entry with currency exactly 'USD' overrides the computed minimum with 1.25,
			// which the double field keeps; the sum of all entries is then compared with it.
			if (Constants.multiTransactions.get(0).currencyType.equals("USD"))
			{
				minamnt=1.25;
			}
			if (minamnt > amount) 
			{

				new AlertDialog.Builder(parent)
				.setTitle(Localization.sharedInstance(parent).localizedText("Error"))

				.setMessage(Localization.sharedInstance(parent).localizedText(name + " minimum amount is " + currname + " " + minamnt))

				.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			} else {

				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
				ft.replace(R.id.container, secondConfirmationFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("secondConfirmation");
				ft.commit();
			}
		   

		}
	}
	/**
	 * Pops the top back-stack entry, returning to the screen that added this one; the right-swipe
	 * listener calls it.
	 */
	public void onBack() 
	{
		parent.getSupportFragmentManager().popBackStack();
	}
	
	
	
	
	
	/**
	 * Same minimum-amount rules as calculation_ngn, but on success it opens
	 * SecondConfirmationFragment under its own back-stack tag.
	 */
	private void calculation_ngn1(String name, String currname, int min) 
	{
		Log.e("dad", min + "");

		if (Constants.topupType == 1) 
		{

			if (!Constants.lastTransaction.currencyType.endsWith("NGN")) 
			{
				min = (int) ((float) min / getminamnt_ngn());
				Log.e("dad1", min + "");

			}

		} else 
		{

			if (!Constants.multiTransactions.get(0).currencyType.endsWith("NGN"))
			{
				min = (int) ((float) min / getminamnt_ngn());
				Log.e("dad1", min + "");
			}

		}

		// Unlike calculation_ngn, a non-USD currency is divided by the naira rate once more here.
		// For a non-NGN currency with min 1000 and rate 4, the first step gives 250 and this step
		// gives round(62.5) = 63.
		if (Constants.topupType == 1)
		{
			if (Constants.lastTransaction.currencyType.endsWith("USD")) 
			{

				minamnt = Math.round((min * getminamnt_usd()));
			} else {
				minamnt = Math.round((min * (1 / getminamnt_ngn())));
			}

		} else 
		{
			if (Constants.multiTransactions.get(0).currencyType.endsWith("USD"))
			{

				minamnt = Math.round((min * getminamnt_usd()));
			} else {
				minamnt = Math.round((min * (1 / getminamnt_ngn())));
			}

		}
		Log.e("minant", minamnt + "");
		if (Constants.topupType == 1) 
		{

			if (minamnt > Constants.lastTransaction.topupAmount) 
			{

				new AlertDialog.Builder(parent).
				setTitle(Localization.sharedInstance(parent).localizedText("Error")).

				setMessage(Localization.sharedInstance(parent).localizedText(name + " minimum amount is " + currname + " " + minamnt)).

				setPositiveButton("Go Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			} else 
			{

				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
				ft.replace(R.id.container, secondConfirmationFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("secondConfirmationverve");
				ft.commit();
			}
		} else 
		{
			// Batch mode sums all entries and applies the same 1.25 override for a first entry
			// with currency exactly 'USD'.
			float amount = 0;
			for (int i = 0; i < Constants.multiTransactions.size(); i++)
			{
				amount += Constants.multiTransactions.get(i).topupAmount;
			}
			if (Constants.multiTransactions.get(0).currencyType.equals("USD"))
			{
				minamnt=1.25;
			}
			if (minamnt > amount) 
			{

				new AlertDialog.Builder(parent)
				.setTitle(Localization.sharedInstance(parent).localizedText("Error"))

				.setMessage(Localization.sharedInstance(parent).localizedText(name + " minimum amount is " + currname + " " + minamnt))

				.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			} else {

				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				SecondConfirmationFragment secondConfirmationFragment = new SecondConfirmationFragment();
				ft.replace(R.id.container, secondConfirmationFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("secondConfirmationverve");
				ft.commit();
			}
		   

		}
	}
}
