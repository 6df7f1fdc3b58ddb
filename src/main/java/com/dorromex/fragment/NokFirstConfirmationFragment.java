/*
 * Shows a summary of the pending next-of-kin message held in Constants.lastNokMessageItem and lets
 * the user pick a payment gateway for it. A gateway button writes a gateway id into that shared
 * item. For the minimum-charge gateways it also reads the gateway's minimum amount from
 * DatabaseUtil, converts it with exchange rates looked up by countryId, and stores the larger of
 * that minimum and the message Amount as Amount_charged. The gift-code and merchant buttons skip
 * the minimum and charge Amount as it stands. Each path ends by replacing R.id.container with the
 * next confirmation fragment on the back stack, so later screens read the same shared item.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.listener.OnSwipeTouchListener;

import java.util.ArrayList;

public class NokFirstConfirmationFragment extends Fragment implements View.OnClickListener {

	private ImageView ivMenu;
	private MenuActivity parent;
	private Button btnGoogle, btnMerchants, btnGift, btnVisa, btnMaster, btnPaypal,btnEtranzact,btnVisaN,btnVerve,
			btnMasterN,btnDiscover,btnAmazon;
	TextView tv_message,tv_amount,tv_email,tv_noofcontacts,tv_noofcharacter,tv_transactionid,tv_no_of_delivery_dates;
	int usdmin;
	/**
	 * Converted minimum for the gateway, written by calculation_ngn or calculation_usd just before
	 * it is compared with the message Amount.
	 */
	double minamnt;
	String curr;
	
	/**
	 * Raw minimum read from the database for the clicked gateway, in the database's own unit,
	 * before any exchange-rate conversion.
	 */
	int min_amnt,nirmin;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			parent.getSupportFragmentManager().popBackStack();
			NokFirstConfirmationFragment firstConfirmationFragment = new NokFirstConfirmationFragment();
			ft.replace(R.id.container, firstConfirmationFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("firstConfirmation");
			ft.commit();
		}
		else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			parent.getSupportFragmentManager().popBackStack();
			NokFirstConfirmationFragment firstConfirmationFragment = new NokFirstConfirmationFragment();
			ft.replace(R.id.container, firstConfirmationFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("firstConfirmation");
			ft.commit();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MenuActivity or this cast throws ClassCastException; every navigation
		// step below goes through parent's fragment manager.
		parent = (MenuActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nok_fragment_first_confirmation, container, false);
		initComponents(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Pops the top back-stack entry, returning to whatever screen added this one; the right-swipe
	 * gesture calls it.
	 */
	public void onBack() {
		parent.getSupportFragmentManager().popBackStack();
	}

	public void initComponents(View view) {
		btnGoogle = (Button) view.findViewById(R.id.btn_google_checkout);
		btnGift = (Button) view.findViewById(R.id.btn_giftcodex);
		btnVisa = (Button) view.findViewById(R.id.btn_visa);
		btnMaster = (Button) view.findViewById(R.id.btn_mastercard);
		btnPaypal = (Button) view.findViewById(R.id.btn_paypal);
		
		btnDiscover=(Button) view.findViewById(R.id.btn_discover);
		btnAmazon=(Button) view.findViewById(R.id.btn_amazon_payments);
		btnMerchants=(Button) view.findViewById(R.id.btn_merchants);
		btnVisaN=(Button) view.findViewById(R.id.btn_visa_nigeria);
		btnVerve=(Button) view.findViewById(R.id.btn_verve);
		btnMasterN=(Button) view.findViewById(R.id.btn_mastercard_nigeria);
		btnEtranzact=(Button) view.findViewById(R.id.btn_etranzact);
		
		// Any null from findViewById throws inside this block and is only printed, so the buttons
		// after the failing one stay without a listener.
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
		
		tv_message=(TextView)view.findViewById(R.id.tv_message);
		tv_amount=(TextView)view.findViewById(R.id.tv_amount);
		tv_email=(TextView)view.findViewById(R.id.tv_email);
		tv_noofcontacts=(TextView)view.findViewById(R.id.tv_no_of_contacts);
		tv_noofcharacter=(TextView)view.findViewById(R.id.tv_no_of_character);
		tv_transactionid=(TextView)view.findViewById(R.id.tv_trans_id);
		tv_no_of_delivery_dates=(TextView)view.findViewById(R.id.tv_no_of_delivery_dates);
		
		// Requires Constants.lastNokMessageItem to be filled in before this fragment is shown,
		// with delivery_dates not null, since its size() is read here. The amount is shown with
		// two decimals after the currency value, e.g. "USD 12.50".
		tv_message.setText(Constants.lastNokMessageItem.message);
		tv_amount.setText(String.format("%s %.2f", Constants.lastNokMessageItem.currencyValue,  Constants.lastNokMessageItem.Amount));
		tv_email.setText(Constants.lastNokMessageItem.emailId);
		tv_noofcontacts.setText(""+Constants.lastNokMessageItem.noofcontacts);
		tv_noofcharacter.setText(""+Constants.lastNokMessageItem.noofcharacter);
		tv_transactionid.setText(Constants.lastNokMessageItem.transactionId);
		tv_no_of_delivery_dates.setText(""+Constants.lastNokMessageItem.delivery_dates.size());
		
		LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
		// A right swipe anywhere on the root layout acts as a back action through onBack.
		lytParent.setOnTouchListener(new OnSwipeTouchListener() {

			public void onSwipeRight() {
				onBack();
			}
		});

		
		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hands the fixed address to any installed app that can view it, normally a
				// browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));
				startActivity(browserIntent);
			}
		});
		
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				// show() only queues a transaction; running it at once makes the dialog exist, so
				// getDialog() returns it on the next line instead of null.
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity. Visa, Mastercard, Discover, Verve, the Nigerian card
		// buttons, eTranzact and Google all map to gateway 1 with the naira-based minimum.
		// Integer.parseInt throws NumberFormatException if the stored minimum is not a whole
		// number.
		if (v.equals(btnGoogle)) {
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
		} else if (v.equals(btnGift)) {
			Constants.lastNokMessageItem.gatewayId = 9;
			// Gift codes and merchants set no minimum: the charge equals the message Amount.
			Constants.lastNokMessageItem.Amount_charged=Constants.lastNokMessageItem.Amount;
			
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			NokGiftcodeConfirmationFragment nokGiftcodeConfirmationFragment = new NokGiftcodeConfirmationFragment();
			ft.replace(R.id.container, nokGiftcodeConfirmationFragment, "nokGiftcodeConfirmationFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("nokSecondConfirmationFragment");
			ft.commit();
		} else if (v.equals(btnVisa)) {//interswitch
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
			
		} else if (v.equals(btnMaster)) {//interswitch
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
			
		} else if (v.equals(btnPaypal)) {
			Constants.lastNokMessageItem.gatewayId = 7;
			// PayPal (gateway 7) is the only branch that uses the USD-based conversion.
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("7"));
			calculation_usd("Paypal",curr,min_amnt);
		} else if (v.equals(btnDiscover)) {//interswitch
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
			
		} else if (v.equals(btnAmazon)) {
			Constants.lastNokMessageItem.gatewayId = 6;
			// Gateway 6 uses the naira-based path, with its own stored minimum.
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("6"));
			calculation_ngn("ARB",curr,min_amnt);
		} else if (v.equals(btnVisaN)) {//interswitch
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
			
		} else if (v.equals(btnVerve)) {//interswitch
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
			
		} else if (v.equals(btnMasterN)) {//interswitch
			Constants.lastNokMessageItem.gatewayId = 1;
			min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			calculation_ngn("Interswitch",curr,min_amnt);
			
		} else if (v.equals(btnMerchants)) {
			Constants.lastNokMessageItem.gatewayId = 14;
			Constants.lastNokMessageItem.Amount_charged=Constants.lastNokMessageItem.Amount;
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			NokMerchantConfirmationFragment nokMerchantConfirmationFragment = new NokMerchantConfirmationFragment();
			ft.replace(R.id.container, nokMerchantConfirmationFragment, "nokMerchantConfirmationFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("nokSecondConfirmationFragment");
			ft.commit();
		} else if (v.equals(btnEtranzact)) {//interswitch
			 Constants.lastNokMessageItem.gatewayId = 1;
			 min_amnt=Integer.parseInt(DatabaseUtil.getmin_amnt("1"));
			 calculation_ngn("Interswitch",curr,min_amnt);
		}
	}
	
	/**
	 * Converts the minimum, picks the charge, and moves to the second confirmation screen.
	 * Example: min 1000, currencyType "GHS", naira rate 50 gives (int)(1000/50) = 20; if Amount is
	 * 15, Amount_charged becomes 20.
	 */
	private void calculation_ngn(String name, String currname, int min) {
		
			if(!Constants.lastNokMessageItem.currencyType.endsWith("NGN")) {
				// The int cast truncates: min 1000 at rate 400 becomes 2, not 2.5.
				min=(int) (min/getminamnt_ngn());
			}
			
			// USD multiplies the local minimum by the USD rate; a local currency keeps the
			// minimum of the step above. If no exchange-rate row matches countryId, the rates are
			// 0: the step above divides by zero (float, so Infinity rather than an exception) and
			// the USD branch multiplies by zero.
			if(Constants.lastNokMessageItem.currencyType.endsWith("USD")) {
				minamnt=Math.round(min*getminamnt_usd());
			} else {
				minamnt=min;
			}
		
		
		// The charge is never below the message Amount; the converted minimum only ever raises it.
		if(((float) minamnt) > Constants.lastNokMessageItem.Amount)
		{
			Constants.lastNokMessageItem.Amount_charged=(float) minamnt;
		}
		else
		{
			Constants.lastNokMessageItem.Amount_charged=Constants.lastNokMessageItem.Amount;
		}
		
		// Same back-stack name as the other forward steps, so popping by that name would remove
		// them together.
		FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
    	NokSecondConfirmationFragment nokSecondConfirmationFragment = new NokSecondConfirmationFragment();
    	ft.replace(R.id.container, nokSecondConfirmationFragment, "nokSecondConfirmationFragment");
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	ft.addToBackStack("nokSecondConfirmationFragment");
    	ft.commit();
		
	}
	
	/**
	 * Divides the minimum by the USD rate. Example: min 10 at rate 0.5 gives round(10 × 2) = 20.
	 * The exact "USD" check uses equals, unlike endsWith in calculation_ngn, so a type that only
	 * ends in USD still gets the converted value.
	 */
	private void calculation_usd(String name, String currname, int min) {
		
		minamnt=Math.round(min*(1/getminamnt_usd()));
		
		if(Constants.lastNokMessageItem.currencyType.equals("USD")) {
			minamnt=min;
		}
		
		if(((float) minamnt) > Constants.lastNokMessageItem.Amount)
		{
			Constants.lastNokMessageItem.Amount_charged=(float) minamnt;
		}
		else
		{
			Constants.lastNokMessageItem.Amount_charged=Constants.lastNokMessageItem.Amount;
		}
		
		FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
    	NokSecondConfirmationFragment nokSecondConfirmationFragment = new NokSecondConfirmationFragment();
    	ft.replace(R.id.container, nokSecondConfirmationFragment, "nokSecondConfirmationFragment");
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	ft.addToBackStack("nokSecondConfirmationFragment");
    	ft.commit();
		
	}
	
	/**
	 * Linear search through every exchange-rate row for the first row whose countryId matches the
	 * message; returns 0 when none does. It also writes that row's countryId into the shared
	 * item's currencyId.
	 */
	private float getminamnt_usd() {
		float strminamntusd = 0.0f;

		ArrayList<ExchangeRateItem> items = DatabaseUtil.getExchangeRates();

		for (int i = 0; i < items.size(); i++) {
			if (Constants.lastNokMessageItem.countryId == items.get(i).countryId) {
				Constants.lastNokMessageItem.currencyId = items.get(i).countryId;
				strminamntusd = items.get(i).usdExchangeRate;
				break;
			}
		}

		return strminamntusd;
	}
	
	/**
	 * Same lookup as getminamnt_usd but returns the naira rate, with the same currencyId side
	 * effect and the same 0 result when no row matches.
	 */
	private float getminamnt_ngn() {
		float strminamntngn = 0.0f;

		ArrayList<ExchangeRateItem> items = DatabaseUtil.getExchangeRates();

		for (int i = 0; i < items.size(); i++) {
			if (Constants.lastNokMessageItem.countryId == items.get(i).countryId) {
				Constants.lastNokMessageItem.currencyId = items.get(i).countryId;
				strminamntngn = items.get(i).nairaExchangeRate;
				break;
			}
		}

		return strminamntngn;
	}
	
}
