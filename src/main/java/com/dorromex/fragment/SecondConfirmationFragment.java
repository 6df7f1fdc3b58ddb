/*
 * Shows the payment confirmation screen for a pending top-up and drives its payment through a
 * chain of web-service calls. All data comes from shared static state in Constants:
 * lastTransaction when topupType is 1, otherwise the multiTransactions list. initValues uses that
 * state and local-database coefficients to fill in the amounts and labels. Tapping Pay resolves
 * product IDs, then runs checkGateway, then requestTopup or requestMultiTopup. A successful top-up
 * records the transaction as pending in the local database and opens the returned URL. It also
 * sets Constants.needQuery, so the next onResume runs queryTransaction once to check the result.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.GetCardPage;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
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
import com.dorromex.listener.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondConfirmationFragment extends Fragment{
	/**
	 * Read together with fees as parallel lists. A match at index i here selects fees.get(i) as
	 * the multiplier for the charged amount. Entries are compared with the first four characters
	 * of the phone number's part after the first '-'.
	 */
	public  static ArrayList<String> ph_prefix = new ArrayList<String>();
	/**
	 * Each entry is a string that must parse with Float.parseFloat, since initValues multiplies
	 * the displayed charged amount by it.
	 */
	public  static ArrayList<String> fees = new ArrayList<String>();
	/**
	 * Set in onAttach by casting the host activity, so this fragment can only be hosted by a
	 * MenuActivity. It supplies the fragment manager, assets, preferences and dialog context for
	 * every method below.
	 */
	private MenuActivity parent;
	
	private Button btnPay;
	
	private TextView tvHeader1;
	private TextView tvHeader2;
	private TextView tvValue1;
	private TextView tvValue2;
	private TextView tvValue3;
	private TextView tvValue4;
	private TextView tvFooter1;
	private TextView tvFooter2;
	private TextView tvFooter3;
	private TextView tvAmount;
	private TextView tvAmountCharged;
	private TextView tvTransID;
	private TextView tvEmail;
	private ImageView ivPayment;
	private ImageView ivMenu;
	private TextView gatewayMessage;
	
	/**
	 * One field shared by checkGateway, requestTopup, requestMultiTopup and queryTransaction. Each
	 * response handler dismisses whatever dialog the field holds when the response arrives.
	 * requestMultiTopup calls progress.isShowing(), so checkGateway must have assigned the field
	 * first.
	 */
	private ProgressDialog progress;
	
	boolean isclick = false;

	/**
	 * Gateway id of the single transaction, or of the first list item, which picks the icon and
	 * service message. It keeps its previous value (0 at first) if reading the transaction throws.
	 */
	int decision;

	/**
	 * Used only by the multi-top-up duplicate-ID handler. If the substring there fails, it keeps
	 * its earlier value.
	 */
	String phone;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a MenuActivity throws ClassCastException here, before any view is
		// created.
		parent = (MenuActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_second_confirmation, container, false);
		
		initComponents(view);
		
		return view;
	}
	
	/**
	 * initValues runs on every resume, so the amounts are recomputed whenever the user comes back
	 * from editing or from the payment page. needQuery is cleared right after the status query
	 * starts, so later resumes do not query again until another successful top-up sets it.
	 */
	@Override
	public void onResume(){
		super.onResume();
	
		initValues();
		
		if(Constants.needQuery){
			queryTransaction();
			Constants.needQuery = false;
		}
		
	}
	
	/**
	 * Runs from onCreateView, before onResume, so every view field is assigned before initValues
	 * and setContent use it.
	 */
	public void initComponents(View view){
		LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
		// A right swipe anywhere on the root layout pops the back stack, returning to the previous
		// entry screen for edits.
		lytParent.setOnTouchListener(new OnSwipeTouchListener(){
		    public void onSwipeRight() {
		    	onBack();
		    }
		});
		
		// Tapping this image opens a fixed web address in an external browser through an
		// ACTION_VIEW intent.
		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView04);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.vendor.example"));
			startActivity(browserIntent);
			}
			});	
				
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
		tvValue1 = (TextView) view.findViewById(R.id.tv_value1);
		tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
		tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
		tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
		tvFooter1 = (TextView) view.findViewById(R.id.tv_footer1);
		tvFooter2 = (TextView) view.findViewById(R.id.tv_footer2);
		tvFooter3 = (TextView) view.findViewById(R.id.tv_footer3);
		ivPayment = (ImageView) view.findViewById(R.id.iv_payment);
		tvAmount = (TextView) view.findViewById(R.id.tv_topup_amount);
		tvAmountCharged = (TextView) view.findViewById(R.id.tv_charged_amount);
		tvTransID = (TextView) view.findViewById(R.id.tv_transID);
		tvEmail = (TextView) view.findViewById(R.id.tv_email);
		gatewayMessage =(TextView) view.findViewById(R.id.tv_gateway_message);		
		// The second setTypeface argument is the Android style constant: 1 is Typeface.BOLD and 2
		// is Typeface.ITALIC.
		Typeface tf = Typeface.createFromAsset(parent.getAssets(),
				"fonts/arial.ttf");
		tvHeader1.setTypeface(tf,1);
		tvHeader2.setTypeface(tf,2);
		tvFooter1.setTypeface(tf,1);
		tvFooter2.setTypeface(tf,1);
		tvFooter3.setTypeface(tf,1);
		gatewayMessage.setTypeface(tf,2);
		tvValue1.setTypeface(tf);
		tvValue2.setTypeface(tf);
		tvValue3.setTypeface(tf);
		tvValue4.setTypeface(tf);
		tvAmount.setTypeface(tf);
		tvAmountCharged.setTypeface(tf);
		tvTransID.setTypeface(tf);
		tvEmail.setTypeface(tf);
		tvFooter1.setTypeface(tf);
		tvFooter2.setTypeface(tf);
		tvFooter3.setTypeface(tf);
				
		
		btnPay = (Button) view.findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isclick flag stops repeated taps from starting a second payment while one is
				// in progress. It is cleared in the top-up response handlers, and when checkGateway
				// ends without starting a top-up.
				if(!isclick){
					isclick = true;
					
					// topupType 1 means the single transaction in lastTransaction; 2 means every
					// item of multiTransactions gets its own product ID from its country and
					// operator. Product IDs are resolved here, before checkGateway, because the
					// top-up requests send them as product_id.
					if(Constants.topupType == 1)
						Constants.lastTransaction.productId = getProductId();
					else if(Constants.topupType == 2){
						for(int i=0; i<Constants.multiTransactions.size(); i++) {
							Constants.multiTransactions.get(i).productId = getProductId(Constants.multiTransactions.get(i).countryId, Constants.multiTransactions.get(i).operatorId);
						}
					}	
					checkGateway();
				}
			}
		});
		
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	
                // Shows the menu as a dialog fragment; dismissing it reruns initValues so the
                // screen reflects the shared transaction state again.
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                
                // Forces the pending show transaction to run now, so getDialog() on the next line
                // returns the created dialog instead of null.
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new OnDismissListener() {

                	@Override
                    public void onDismiss(final DialogInterface dialog) {
                        initValues();
                    }
                });
            }
        });
		
		
		DatabaseUtil.get_fees();
		
	}

	/**
	 * Picks the gateway id, sets the matching service text and payment icon, then fills the
	 * amount, transaction ID and email fields, and finally relabels the static text through
	 * setContent.
	 */
	public void initValues(){
		if(Constants.topupType == 1){			
			// The try blocks guard against a missing lastTransaction or an empty list: get(0) on
			// an empty list throws, and decision then keeps its old value.
			try {
				decision = Constants.lastTransaction.gatewayId;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else{
			try {
				decision = Constants.multiTransactions.get(0).gatewayId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Ids 1 to 11 each set a message and an icon; several ids share one message but show
		// different icons. Any other id leaves the previous text and icon in place.
		switch (decision) {
		case 1:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Interswitch Ltd"));
			ivPayment.setImageResource(R.drawable.vervebutton_new);			
			break;

		case 2:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Google"));
			ivPayment.setImageResource(R.drawable.mastercardbutton_new);
			break;

		case 3:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Google"));
			ivPayment.setImageResource(R.drawable.visabutton_new);			
			break;

		case 4:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by ETranzact"));
			ivPayment.setImageResource(R.drawable.etranzactbutton_new);			
			break;

		case 5:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service provided by Zenith Bank"));
			ivPayment.setImageResource(R.drawable.vervesdk);			
			break;

		case 6:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Google"));
			ivPayment.setImageResource(R.drawable.amazonbutton_new);			
			break;

		case 7:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Paypal"));
			ivPayment.setImageResource(R.drawable.paypalbutton_new);			
			break;

		case 8:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Google"));
			ivPayment.setImageResource(R.drawable.googlebutton_new);
			break;
		case 9:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Coremobile"));
			ivPayment.setImageResource(R.drawable.giftcodexbutton_new);		
			break;
		case 10:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Unified Payments Systems Ltd"));
			ivPayment.setImageResource(R.drawable.visanbutton_new);
			break;
		case 11:
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Google"));
			ivPayment.setImageResource(R.drawable.discoverbutton_new);		
			break;

		default:
			break;
		}
		
		
		// Single top-up: the top-up amount is shown as currencyValue followed by two decimals. The
		// charged amount is topupAmount times getCoefficient(); for example 10 with coefficient
		// 1.05 shows 10.50.
		if(Constants.topupType == 1){
			try {
				tvAmount.setText(String.format("%s %.2f", Constants.lastTransaction.currencyValue, Constants.lastTransaction.topupAmount));
				
				tvAmountCharged.setText(String.format("%s %.2f", Constants.lastTransaction.currencyValue, Constants.lastTransaction.topupAmount * getCoefficient()));
				

				// Expects the phone number as "prefix-rest". For "01-234567890", num[1] is
				// "234567890" and its first four characters, "2345", are compared with each
				// ph_prefix entry. Each match rewrites the charged text, so the last match wins.
				// If ph_prefix index 2 were "2345" and fees index 2 "1.1", 10 × 1.05 × 1.1 shows
				// 11.55. A number without '-' throws here, and the catch skips the remaining
				// fields.
				String num[]= Constants.lastTransaction.phoneNumber.split("-");				


				for(int i=0; i<ph_prefix.size();i++){
					if(ph_prefix.get(i).equals(num[1].substring(0, 4))){

						tvAmountCharged.setText(String.format("%s %.2f", Constants.lastTransaction.currencyValue,(Constants.lastTransaction.topupAmount*getCoefficient()*Float.parseFloat(fees.get(i)))));
					}
				}

				// The stored paymentAmount is topupAmount times the coefficient without the prefix
				// fee multiplier. requestTopup multiplies it by the exchange rate before sending.
				Constants.lastTransaction.paymentAmount = Constants.lastTransaction.topupAmount * getCoefficient();
				
				tvTransID.setText(Constants.lastTransaction.transactionId);
				tvEmail.setText(Constants.lastTransaction.emailId);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}else {
			// Multi top-up: amount sums the top-ups, and charged sums each top-up times the
			// coefficient from that item's own gateway, country and operator. Each item's
			// paymentAmount is stored the same way.
			float amount = 0;
			float charged = 0;
			int tmp=0;
			for(int i=0; i<Constants.multiTransactions.size(); i++) {
				amount += Constants.multiTransactions.get(i).topupAmount;

				charged += Constants.multiTransactions.get(i).topupAmount * getCoefficient(Constants.multiTransactions.get(i).gatewayId, Constants.multiTransactions.get(i).countryId, Constants.multiTransactions.get(i).operatorId, Constants.multiTransactions.get(i).currencyValue);
				Constants.multiTransactions.get(i).paymentAmount = Constants.multiTransactions.get(i).topupAmount * getCoefficient(Constants.multiTransactions.get(i).gatewayId, Constants.multiTransactions.get(i).countryId, Constants.multiTransactions.get(i).operatorId, Constants.multiTransactions.get(i).currencyValue);
				// Runs once, on the last pass of the outer loop. It scans every item's phone
				// prefix, and tmp lets only the first match in list order scale the total. For two
				// items charged 10 + 10 and a first matching fee of 1.1, the total shows 22.00.
				// The per-item paymentAmount values are not scaled.
				if(i==Constants.multiTransactions.size()-1){
					for(int j=0; j<Constants.multiTransactions.size();j++){
						String num[]= Constants.multiTransactions.get(j).phoneNumber.split("-");
						for(int k=0; k<SecondConfirmationFragment.ph_prefix.size();k++){
							if(SecondConfirmationFragment.ph_prefix.get(k).equals(num[1].substring(0, 4))&&tmp==0){
								tmp=1;
								charged=charged*Float.parseFloat(SecondConfirmationFragment.fees.get(k));
							}
						}
					}
				}
			}
			// Currency, transaction ID and email are taken from the first item, so the list is
			// treated as sharing them.
			try {
				tvAmount.setText(String.format("%s %.2f", Constants.multiTransactions.get(0).currencyValue, amount));
				tvAmountCharged.setText(String.format("%s %.2f", Constants.multiTransactions.get(0).currencyValue, charged));
				
				tvTransID.setText(Constants.multiTransactions.get(0).transactionId);
				tvEmail.setText(Constants.multiTransactions.get(0).emailId);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		setContent();
	}
	
	/**
	 * Every label passes its English phrase to Localization.localizedText and shows the result. It
	 * is rerun on each initValues, so the labels follow the current localization.
	 */
	public void setContent(){		
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Payment Confirmation"));
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText("* Please proceed using \"Pay\" below or swipe left to right to go back and edit any of your entries."));
		tvValue1.setText(Localization.sharedInstance(parent).localizedText("TOP-UP AMOUNT")+":");
		tvValue2.setText(Localization.sharedInstance(parent).localizedText("AMOUNT CHARGED")+":");
		tvValue3.setText(Localization.sharedInstance(parent).localizedText("TRANS. ID")+":");
		tvValue4.setText(Localization.sharedInstance(parent).localizedText("EMAIL")+":");
		tvFooter1.setText(Localization.sharedInstance(parent).localizedText("* Please check your airtime balance after payment."));
		btnPay.setText(Localization.sharedInstance(parent).localizedText("Pay"));	
	}
	
	/**
	 * Coefficient for lastTransaction, looked up by country, operator and gateway. Gateway 11 is
	 * looked up as 2. currencyType "USD" selects usdCoefficient; any other value selects
	 * localCoefficient.
	 */
	public float getCoefficient(){
		int gatewayId = Constants.lastTransaction.gatewayId;
		if(gatewayId==11){
			gatewayId = 2;
		}
		
		CoefficientItem coeff = DatabaseUtil.getCoefficient(Constants.lastTransaction.countryId, Constants.lastTransaction.operatorId, gatewayId);
		return Constants.lastTransaction.currencyType.equals("USD") ? coeff.usdCoefficient : coeff.localCoefficient;
		
	}
	
	/**
	 * Same lookup and currency choice as the no-argument version, but for any item's values;
	 * initValues calls it for each multi-top-up item.
	 */
	public float getCoefficient(int gatewayId, int countryId, int operatorId, String currencyType){
		CoefficientItem coeff = DatabaseUtil.getCoefficient(countryId, operatorId, gatewayId == 11 ? 2 : gatewayId);
		return currencyType.equals("USD") ? coeff.usdCoefficient : coeff.localCoefficient;
	}
	
	/**
	 * Returns the rate that converts lastTransaction.paymentAmount into the gateway's currency. It
	 * also sets lastTransaction.currencyId, which requestTopup reads as topup_currency right after
	 * calling this. The gateway row is found by a linear scan matching gatewayId.
	 */
	public float getExchangeRate(){
		ArrayList<ExchangeRateItem> exchangeRates = DatabaseUtil.getExchangeRates();
		ArrayList<GatewayItem> gateways = new ArrayList<GatewayItem>();
		
		GatewayItem gatewayItem = null;
		gateways = DatabaseUtil.getGateways();
		for(int i=0; i<gateways.size(); i++) {
			if(gateways.get(i).gatewayId == Constants.lastTransaction.gatewayId) {
				gatewayItem = DatabaseUtil.getGateways().get(i);
				break;
			}				
		}
		
		// USD top-up on an "NGN" gateway: uses nairaExchangeRate from the row whose countryName
		// matches "United States" and takes that row's countryId as currencyId. If no row matches,
		// it returns 0, which makes the sent payment_amount 0.
		if(Constants.lastTransaction.currencyType.equals("USD")) {
			if(gatewayItem.gatewayCurrency.equals("NGN")) {
				for(int i=0; i<exchangeRates.size(); i++) {
					if(exchangeRates.get(i).countryName.matches("United States")) {
						Constants.lastTransaction.currencyId = exchangeRates.get(i).countryId;
						return exchangeRates.get(i).nairaExchangeRate;
					}
				}
				return 0;
			}else {
				// USD top-up on any other gateway: no conversion, rate 1, and currencyId is set to
				// the fixed value 244.
				Constants.lastTransaction.currencyId = 244;
				return 1;
			}
		}else {
			// Non-USD top-up: uses the exchange row with the transaction's own countryId. It takes
			// usdExchangeRate when the gateway currency is "USD" and nairaExchangeRate otherwise,
			// and currencyId becomes that countryId.
			for(int i=0; i<exchangeRates.size(); i++) {
				if(Constants.lastTransaction.countryId == exchangeRates.get(i).countryId) {
					Constants.lastTransaction.currencyId = exchangeRates.get(i).countryId;
					return gatewayItem.gatewayCurrency.equals("USD") ? exchangeRates.get(i).usdExchangeRate : exchangeRates.get(i).nairaExchangeRate;
				}
			}
		}	
		
		
		// Reached when no exchange row matches the country; the caller then multiplies by 0.
		return 0;
	}
	
	/**
	 * List version used by requestMultiTopup. It sets currencyId on every item of
	 * multiTransactions, with the same currency rules and fallbacks as the no-argument version.
	 */
	public float getExchangeRate(int gatewayId, String currencyType, int countryId) {		
		ArrayList<ExchangeRateItem> exchangeRates = DatabaseUtil.getExchangeRates();
		// Takes the gateway by position gatewayId - 1, not by searching. This relies on
		// getGateways() listing gateways in id order starting at 1; for example, gateway 3 reads
		// index 2.
		GatewayItem gatewayItem = DatabaseUtil.getGateways().get(gatewayId - 1);
		
		// In this version, a USD top-up on an "NGN" gateway with no "United States" row falls
		// through to the final return 0.
		if(currencyType.equals("USD")) {
			if(gatewayItem.gatewayCurrency.equals("NGN")) {
				for(int i=0; i<exchangeRates.size(); i++) {
					if(exchangeRates.get(i).countryName.matches("United States")) {
						for(int j=0; j<Constants.multiTransactions.size(); j++) {
							Constants.multiTransactions.get(j).currencyId = exchangeRates.get(i).countryId;
						}
						return exchangeRates.get(i).nairaExchangeRate;
					}
				}
			}else {
				for(int j=0; j<Constants.multiTransactions.size(); j++) {
					Constants.multiTransactions.get(j).currencyId = 244;
				}
				return 1;
			}
		}else {
			for(int i=0; i<exchangeRates.size(); i++) {
				if(countryId == exchangeRates.get(i).countryId) {
					for(int j=0; j<Constants.multiTransactions.size(); j++) {
						Constants.multiTransactions.get(j).currencyId = exchangeRates.get(i).countryId;
					}
					return gatewayItem.gatewayCurrency.equals("USD") ? exchangeRates.get(i).usdExchangeRate : exchangeRates.get(i).nairaExchangeRate;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Maps lastTransaction.countryId to a country name through the countries list, then asks
	 * DatabaseUtil for the product by that name and the operator. If no country matches,
	 * countryName stays null and is passed as is.
	 */
	public int getProductId(){
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries();		
		String countryName = null;
		
		for(int i=0; i<countries.size(); i++){
			if(countries.get(i).countryId == Constants.lastTransaction.countryId){
				countryName = countries.get(i).countryName;
				break;
			}
		}
		
		// Reads productId directly from the returned item, so a product must exist for the country
		// and operator pair.
		ProductItem product = DatabaseUtil.getProduct(countryName, Constants.lastTransaction.operatorId);
		
		return product.productId;
	}
	
	/**
	 * Same name-then-product lookup for explicit ids; the Pay handler calls it once per
	 * multi-top-up item.
	 */
	public int getProductId(int countryId, int operatorId){
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries();		
		String countryName = null;
		
		for(int i=0; i<countries.size(); i++){
			if(countries.get(i).countryId == countryId){
				countryName = countries.get(i).countryName;
				break;
			}
		}
		
		ProductItem product = DatabaseUtil.getProduct(countryName, operatorId);
		
		return product.productId;
	}
	
	/**
	 * Pops this fragment off the back stack, showing whatever screen was pushed before it.
	 */
	public void onBack(){
		parent.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Posts cmd 7 to ask which payment services are available, under a full-screen dialog that
	 * cannot be cancelled. On STATUS 0, it looks for the current gateway id in the MESSAGE array.
	 * If found, it starts the matching top-up; if not, it shows a warning. A non-zero STATUS just
	 * dismisses the dialog and unblocks Pay.
	 */
	public void checkGateway(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		
		params.put("cmd", "7");
		// The auth token and client id come from the "dorromex" preferences; every request in this
		// class sends the same pair.
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
				

		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		
		// The progress dialog is created and shown before the request is posted, so the handlers
		// always have a dialog to dismiss.
		progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);				
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setCancelable(false);
		progress.show();	
		
		if(view != null)
            progress.setContentView(view);
        else
        	System.out.println(" - VIEW is NULL -");
		
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				JSONObject object;
				
				try {
					progress.dismiss();
					// Pay is unblocked first and blocked again at the next branch only when a
					// top-up request is about to be sent, so a suspended service or a non-zero
					// STATUS leaves the button usable.
					isclick = false;
					object = new JSONObject(response);
					if(Utils.getJSONIntValue(object, "STATUS", -1) == 0) {
						JSONArray message = new JSONArray(Utils.getJSONStringValue(object, "MESSAGE", null));

						int gatewayId;
						// Gateway 11 is checked as 2, matching the mapping used for coefficients
						// and the payment_gateway parameter.
						if(Constants.topupType == 1)
							gatewayId = Constants.lastTransaction.gatewayId;
						else
							gatewayId = Constants.multiTransactions.get(0).gatewayId;
						
						if(gatewayId == 11){
							gatewayId = 2;
						}
						
						int i = 0;
						// Linear search that stops at the first entry whose ID equals gatewayId; i
						// equal to the array length means the service is absent. For IDs [1, 3, 7]
						// and gateway 3, i ends at 1.
						while((i<message.length())&&(Utils.getJSONIntValue(message.getJSONObject(i), "ID", -1) != gatewayId)) {
							i++;
						}
						
						if(i<message.length()){
							// Blocks Pay again while requestTopup or requestMultiTopup runs; their
							// handlers clear it. The card-page branch below clears it at once
							// because no request is sent from here.
							isclick = true;
							// A card payment of a user who kept the PIN of saved cards at activation asks for it first.
							if(gatewayId == 1 && Pref.getStringValue(parent, "dorromex", "QAT_pin") != null){
								isclick = false;
								FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
								GetCardPage getCardPage = new GetCardPage();
								ft.replace(R.id.container, getCardPage);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("getCardPage");
								ft.commit();
							}else if(Constants.topupType == 1)
								requestTopup();            
							else
								requestMultiTopup();
						}else{
							// The "Go Back" button only closes the dialog; the user returns to
							// choose another service by swiping.
							AlertDialog myQuittingDialogBox=new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
							.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))
							.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Please select another payment service. This payment service is currently suspended."))
							
							.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								
									
								}
							})
							
							.show();
						}
					}			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// Network failure: the dialog is dismissed and Pay unblocked so the user can
				// retry.
				progress.dismiss();
				isclick = false;
				AlertDialog myQuittingDialogBox=new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
				.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))
				.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Network connection problem."))
				
				.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						
					}
				})
				
				.show();
				
			}	
			
		});
	}
	
	/**
	 * Sends cmd 1 for the single lastTransaction. Its response handler records the transaction
	 * locally and opens the payment page, or offers a new transaction ID when the server reports a
	 * duplicate.
	 */
	public void requestTopup(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		
		params.put("cmd", "1");
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("tranx_id", Constants.lastTransaction.transactionId);
		// Dashes are stripped before sending, so "01-234567890" goes out as "01234567890".
		params.put("phone", Constants.lastTransaction.phoneNumber.replace("-", ""));
		params.put("product_id", String.valueOf(Constants.lastTransaction.productId));
		params.put("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));
		// This must stay before the next line: getExchangeRate() sets currencyId, which the next
		// line sends as topup_currency. For paymentAmount 10.5 and a rate of 400, payment_amount
		// is "4200.0".
		params.put("payment_amount", String.valueOf(Constants.lastTransaction.paymentAmount * getExchangeRate()));
		params.put("topup_currency", String.valueOf(Constants.lastTransaction.currencyId));
		
		// Finds the gateway row again by id. Its currency picks the payment_currency code: "NGN"
		// sends "172", and any other currency sends "244".
		ArrayList<GatewayItem> gateways = new ArrayList<GatewayItem>();
		GatewayItem gatewayItem = null;
		gateways = DatabaseUtil.getGateways();
		for(int i=0; i<gateways.size(); i++) {
			if(gateways.get(i).gatewayId == Constants.lastTransaction.gatewayId) {
				gatewayItem = DatabaseUtil.getGateways().get(i);
				break;
			}				
		}
		

		if (gatewayItem.gatewayCurrency.equals("NGN"))
			params.put("payment_currency", "172");
		else
			params.put("payment_currency", "244");
		

		
		// payment_gateway uses the same 11-to-2 mapping as checkGateway and the coefficient
		// lookup.
		int gatewayId;		
		gatewayId = Constants.lastTransaction.gatewayId;
		if(gatewayId == 11)
		{
			gatewayId = 2;
		}
		params.put("payment_gateway", String.valueOf(gatewayId));
		
		// os_code is always "3" for requests from this screen.
		params.put("os_code", "3");
		
		// Sends whatever discount code is stored under "discount" in the "dorromex" preferences.
		params.put("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
		
		params.put("email", Constants.lastTransaction.emailId);

		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		
		progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);				
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setCancelable(false);
		progress.show();	
		
		if(view != null)
            progress.setContentView(view);
        else
        	System.out.println(" - VIEW is NULL -");
        
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			
			// Holds the parsed response; if parsing fails it stays unassigned and the STATUS check
			// runs on it anyway.
			JSONObject object;
				@Override
				public void onSuccess(String response) {
					// The dialog is dismissed and Pay unblocked before the response is examined,
					// whatever the outcome.
					progress.dismiss();
										
					isclick = false;

					try {
						object = new JSONObject(response);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if(Utils.getJSONIntValue(object, "STATUS", -1) == 0) {

						try {
							// needQuery makes the next onResume check the transaction status. The
							// MESSAGE field is the payment URL, stored in resultURL for the
							// browser step.
							Constants.needQuery = true;
							Constants.lastTransaction.transactionStatus = "pending";
							Constants.resultURL = Utils.getJSONStringValue(object, "MESSAGE",null);
							// The saved name is switched to "LOCAL.sqlite" and the database
							// re-initialised, so addTransaction writes to the local store. The
							// original name is then restored and the database re-initialised
							// again, so later DatabaseUtil reads use the first database.
							String dbmane = Constants.DB_NAME;
							Constants.DB_NAME ="LOCAL.sqlite";
							Utils.initDatabase(parent);
							DatabaseUtil.addTransaction(Constants.lastTransaction);
							Constants.DB_NAME = dbmane;
							Utils.initDatabase(parent);
						
						// Gateways 1 and 9 open the URL in an in-app BrowserFragment pushed on the
						// back stack. When it is popped, this fragment resumes and the status
						// query runs. Other gateways launch an external ACTION_VIEW intent
						// instead.
						if(Constants.lastTransaction.gatewayId == 1 || Constants.lastTransaction.gatewayId == 9){
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							BrowserFragment browserFragment = new BrowserFragment();
							ft.replace(R.id.container, browserFragment);
						    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						    ft.addToBackStack("browser");
						    ft.commit();
						}else{
							// Sets the SplashActivity.open_shk_dig flag only on the
							// external-browser path.
							SplashActivity.open_shk_dig = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(Constants.resultURL));
							startActivity(browserIntent); 
						}
						}    
						catch(Exception e){
							e.printStackTrace();
						}
					}  else{
										
						// A non-zero STATUS shows a dialog only when MESSAGE contains "DUPLICATE
						// TRANSACTION ID"; any other error message shows nothing.
						isclick=false;

						if(progress != null)								
							progress.dismiss();

						try{
							// The try around this catches a missing MESSAGE as well as failures
							// while building the dialog.
							if(Utils.getJSONStringValue(object, "MESSAGE", null).contains("DUPLICATE TRANSACTION ID")){
								try {
									AlertDialog myQuittingDialogBox=new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
									.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))
									.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Duplicate ID! A new ID has been created for this transaction."))
									
									.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("OK"), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {		

											// OK builds a new ID from the current time and the
											// phone number and stores it on lastTransaction with a
											// fresh dateTime; the user then taps Pay again to
											// retry with it.
											Calendar calendar = Calendar.getInstance();
											int hour = calendar.get(Calendar.HOUR_OF_DAY);
											int minute = calendar.get(Calendar.MINUTE);
											int second = calendar.get(Calendar.SECOND);
											int day = calendar.get(Calendar.DAY_OF_YEAR);
											// Takes the last nine characters of the stored phone
											// number; a number shorter than nine characters throws
											// here.
											String phone = Constants.lastTransaction.phoneNumber.substring(Constants.lastTransaction.phoneNumber.length()-9, Constants.lastTransaction.phoneNumber.length());
											// Two-digit hour, minute and second, then the day of
											// the year without padding, then the phone digits. At
											// 09:05:07 on day 42 with phone "01-234567890", the ID
											// is "09050742234567890".
											String transID = String.format("%02d%02d%02d%d%s", hour, minute, second, day, phone);
											tvTransID.setText(transID);
											Constants.lastTransaction.transactionId = transID;
											Constants.lastTransaction.dateTime = new Date();	
										}
									}).show();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}

				}			

				@Override
				public void onFailure(Throwable error) {
					// Pay is unblocked before the dialog so the user can retry after a network
					// failure.
					isclick = false;
					
					try{
						progress.dismiss();
						AlertDialog myQuittingDialogBox=new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
						.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))
						.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Network connection problem."))
						
						.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {

	
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								
							}
						})
						
						.show();
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
				
			});
	}
	
	/**
	 * Sends cmd 13 for every item of multiTransactions in one request. The transaction ID,
	 * gateway, email and currency choice all come from the first item. The per-item arrays keep
	 * list order, so index i of each array belongs to the same item.
	 */
	public void requestMultiTopup() {
		AsyncHttpClient client = new AsyncHttpClient();		
		RequestParams params = new RequestParams();		
		params.put("cmd", "13");
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
		
		float paymentAmount = 0;
		ArrayList<String> phoneNumber = new ArrayList<String>();
		ArrayList<String> topupAmount = new ArrayList<String>();
		ArrayList<String> productId = new ArrayList<String>();
		ArrayList<String> topupCurrency = new ArrayList<String>();
		
		// Each item adds one entry to each of the four arrays below. Phone dashes are stripped,
		// and topup_currency is read after getExchangeRate has set currencyId on every item.
		for(int i=0; i<Constants.multiTransactions.size(); i++) {
			phoneNumber.add(Constants.multiTransactions.get(i).phoneNumber.replace("-", ""));
			productId.add(String.valueOf(Constants.multiTransactions.get(i).productId + ""));
			topupAmount.add(String.valueOf(Constants.multiTransactions.get(i).topupAmount));
			// Each item's paymentAmount is multiplied by the rate for the first item's gateway,
			// currency type and country, then summed. With paymentAmounts 5 and 7 and a rate of 2,
			// payment_amount is 24.0.
			paymentAmount += Constants.multiTransactions.get(i).paymentAmount * getExchangeRate(Constants.multiTransactions.get(0).gatewayId, Constants.multiTransactions.get(0).currencyType, Constants.multiTransactions.get(0).countryId);
			topupCurrency.add(String.valueOf(Constants.multiTransactions.get(i).currencyId));
		}
		
		params.put("phone[]", phoneNumber);
		params.put("product_id[]", productId);
		params.put("topup_amount[]", topupAmount);
		params.put("topup_currency[]", topupCurrency);
		// Sends one total payment_amount for the whole list, unlike the per-item topup_amount
		// array.
		params.put("payment_amount", String.valueOf(paymentAmount));
		
		
		ArrayList<GatewayItem> gateways = new ArrayList<GatewayItem>();
		GatewayItem gatewayItem = null;
		gateways = DatabaseUtil.getGateways();
		for(int i=0; i<gateways.size(); i++) {
			if(gateways.get(i).gatewayId == Constants.multiTransactions.get(0).gatewayId) {
				gatewayItem = DatabaseUtil.getGateways().get(i);
				break;
			}				
		}
		
		// Same "NGN" to "172", otherwise "244", choice as requestTopup, based on the first item's
		// gateway row.
		if(gatewayItem.gatewayCurrency.equals("NGN"))
			params.put("payment_currency", "172");
		else
			params.put("payment_currency", "244");
		

		int gatewayId;
		gatewayId = Constants.multiTransactions.get(0).gatewayId;
		if(gatewayId == 11)
		{
			gatewayId = 2;
		}
		params.put("payment_gateway", String.valueOf(gatewayId));
		
		params.put("os_code", "3");
		
				params.put("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
		
		params.put("email", Constants.multiTransactions.get(0).emailId);
		
		// checkGateway dismisses its dialog before calling here, so a new dialog is usually
		// created. The check reads the progress field, which checkGateway must already have
		// assigned.
		if(!progress.isShowing()) {
			LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.customdialoge1, null);		
			progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);				
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setCancelable(false);
			progress.show();	
			
			if(view != null)
	            progress.setContentView(view);
	        else
	        	System.out.println(" - VIEW is NULL -");
		}
		
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {		
			
			@Override
			public void onSuccess(String response) {
				try {
					
					progress.dismiss();
					
					isclick = false;
		
					JSONObject object;
					object = new JSONObject(response);		
					if(Utils.getJSONIntValue(object, "STATUS", -1) == 0) {	

						// On success, every item is marked pending and added to the local
						// database. The URL from MESSAGE is kept in resultURL for the browser
						// step.
						Constants.needQuery = true;

						// The local-database switch stays active across both loops below and is
						// undone after the browser step.
						String dbmane = Constants.DB_NAME;
						Constants.DB_NAME ="LOCAL.sqlite";
						Utils.initDatabase(parent);
						for(int i=0; i<Constants.multiTransactions.size(); i++) {
							Constants.multiTransactions.get(i).transactionStatus = "pending";
						}
						Constants.resultURL = Utils.getJSONStringValue(object, "MESSAGE",null);
						// One local record per item, all carrying the shared transaction ID.
						for(int i=0; i<Constants.multiTransactions.size(); i++) {					
							DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
						}

						
						
						
						// Gateways 1 and 9 use the in-app BrowserFragment, as in requestTopup. The
						// database name is restored inside this branch and again after it, both
						// times to the same saved value.
						if(Constants.multiTransactions.get(0).gatewayId == 1 || Constants.multiTransactions.get(0).gatewayId == 9){
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							BrowserFragment browserFragment = new BrowserFragment();
							ft.replace(R.id.container, browserFragment);
						    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						    ft.addToBackStack("browser");
						    ft.commit();
						    Constants.DB_NAME = dbmane;
						    Utils.initDatabase(parent);
						}else{						
							SplashActivity.open_shk_dig = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(Constants.resultURL));
							startActivity(browserIntent); 
						}
						// Restores the database name on the external-browser path and repeats the
						// restore for the in-app path.
						Constants.DB_NAME = dbmane;
						Utils.initDatabase(parent);
					}else{
						// A non-zero STATUS unblocks Pay; only a "DUPLICATE TRANSACTION ID"
						// message shows a dialog.
						isclick = false;
						if(progress != null)								
							progress.dismiss();
						// The MESSAGE check is not inside its own try here, so a missing MESSAGE
						// reaches the JSONException catch only if it throws that type.
						if(Utils.getJSONStringValue(object, "MESSAGE", null).contains("DUPLICATE TRANSACTION ID")){

							AlertDialog myQuittingDialogBox=new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
							.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))
							.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Duplicate ID! A new ID has been created for this transaction."))
							
							.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("OK"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {		

									Calendar calendar = Calendar.getInstance();
									int hour = calendar.get(Calendar.HOUR_OF_DAY);
									int minute = calendar.get(Calendar.MINUTE);
									int second = calendar.get(Calendar.SECOND);
									int day = calendar.get(Calendar.DAY_OF_YEAR);
									
									try{	
										
										// Uses the last nine characters of the first item's phone
										// number. If this throws, the phone field keeps its
										// earlier value, and while it is still null %s writes
										// "null".
										phone = Constants.multiTransactions.get(0).phoneNumber.substring(Constants.multiTransactions.get(0).phoneNumber.length()-9, Constants.multiTransactions.get(0).phoneNumber.length());
										
									}
									catch(Exception e){
										e.printStackTrace();
									}
									// Same time-and-phone format as the single top-up, for example
									// "09050742234567890".
									String transID = String.format("%02d%02d%02d%d%s", hour, minute, second, day, phone);
									tvTransID.setText(transID);
									// Every item gets the same new ID and a fresh dateTime,
									// because the request sends one tranx_id for the whole list.
									for(int i=0; i<Constants.multiTransactions.size(); i++) {
										Constants.multiTransactions.get(i).transactionId = transID;
										Constants.multiTransactions.get(i).dateTime = new Date();	
									}
								}
							}).show();

						}
						

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			
			@Override
    		public void onFailure(Throwable error) {
    			progress.dismiss();
    			isclick=false;

    			AlertDialog myQuittingDialogBox=new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
    			.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))
    			.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Network connection problem."))
    			
    			.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						
					}
				})
				
				.show();
    		}
		});
	}
	 
	 /**
	  * Posts cmd 3 with the current transaction ID to read back its top-up and payment status.
	  * MESSAGE is either the text "invalid transaction id", which opens a Delete or Save prompt,
	  * or an array whose first element supplies the statuses before the transaction report opens.
	  * onResume calls this only once per successful top-up.
	  */
	 public void queryTransaction(){
		AsyncHttpClient client = new AsyncHttpClient();		
		RequestParams params = new RequestParams();
		
		params.put("cmd", "3");
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		
		// The single transaction's ID, or the first list item's ID, which all items share.
		if(Constants.topupType == 1)
			params.put("tranx_id", Constants.lastTransaction.transactionId);
		else
			params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);	
		
		
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		
		// The wait dialog's text view is relabelled before the dialog is shown, so this query
		// shows its own message.
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait. Updating Transaction Report."));
		
		progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);				
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setCancelable(false);
		progress.show();
		
		
		if(view != null)
            progress.setContentView(view);
        else    	
        	System.out.println(" - VIEW is NULL -");
		
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {	
			@Override
			public void onSuccess(String response) {			
				JSONObject object;
				
				try {
					// The dialog is dismissed before parsing, so a parse failure still clears it.
					progress.dismiss();
					object = new JSONObject(response);
					if(Utils.getJSONIntValue(object, "STATUS", -1) == 0) {
						String messageText = Utils.getJSONStringValue(object, "MESSAGE", null);
						// equalsIgnoreCase also matches "Invalid Transaction ID" and other case
						// forms; a null MESSAGE gives false.
						boolean invalidId = "invalid transaction id".equalsIgnoreCase(messageText);
						// An empty array stands in for the invalid-ID case, so the array is parsed
						// only when MESSAGE should hold JSON.
						JSONArray message = invalidId ? new JSONArray() : new JSONArray(messageText);
						if(Constants.topupType == 1) {
							// Status values are read from the first element unless MESSAGE is the
							// "invalid transaction id" text. Any other message that is not an array
							// of objects throws, and the catch below handles it.
							if(!invalidId){
								Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(message.getJSONObject(0), "TOPUP_STATUS", -1);
								Constants.lastTransaction.paymentStatus = Utils.getJSONIntValue(message.getJSONObject(0), "PAYMENT_STATUS", -1);
							}
							// The MESSAGE text, compared without regard to case, is checked
							// against the text. Any other content falls through to the transaction
							// report.
							if(invalidId){

								// Both buttons change only the local database record; neither
								// leaves this screen.
								new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
								.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))    	
								.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Transaction was abandoned"))
								.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Delete"), new DialogInterface.OnClickListener() {    	                
									@Override
									public void onClick(DialogInterface dialog,int which) {										
									
										// Delete removes the local record, using the same
										// switch-to-"LOCAL.sqlite"-and-restore sequence as the
										// top-up handlers.
										String dbmane = Constants.DB_NAME;
										Constants.DB_NAME ="LOCAL.sqlite";
										Utils.initDatabase(parent);
									
										DatabaseUtil.deleteTransaction(Constants.lastTransaction);
										Constants.DB_NAME = dbmane;
										Utils.initDatabase(parent);
										
										
									}	
								})
								.setNegativeButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Save"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										
										// Save marks the transaction "saved" and updates its local
										// record, with the same database switch.
										Constants.lastTransaction.transactionStatus = "saved";
										
										String dbmane = Constants.DB_NAME;
										Constants.DB_NAME ="LOCAL.sqlite";
										Utils.initDatabase(parent);
										
										DatabaseUtil.updateTransaction(Constants.lastTransaction);
										Constants.DB_NAME = dbmane;
										Utils.initDatabase(parent);
										
									}
									
								})
								.show();
							}
							else{
								// isModify is cleared before the report opens in the single case;
								// the multi branch leaves it unchanged.
								Constants.isModify=false;
								
								// Replaces the container with the transaction report and pushes it
								// on the back stack, so Back returns here.
								FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
								TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
								ft.replace(R.id.container, transactionReportFragment);
							    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							    ft.addToBackStack("transactionReport");
							    ft.commit();
							}
						}
						
						else {
							// Every item receives the statuses of the first array element. The
							// !invalidId condition skips the loop entirely when MESSAGE was the
							// invalid-ID text.
							for(int i=0; !invalidId && i<Constants.multiTransactions.size(); i++) {
								Constants.multiTransactions.get(i).topupStatus = Utils.getJSONIntValue(message.getJSONObject(0), "TOPUP_STATUS", -1);
								Constants.multiTransactions.get(i).paymentStatus = Utils.getJSONIntValue(message.getJSONObject(0), "PAYMENT_STATUS", -1);
							}
							if(invalidId){

								// Same Delete or Save prompt as the single case, applied to the
								// first list item.
								new AlertDialog.Builder(SecondConfirmationFragment.this.parent)
								.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))    	
								.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Transaction was abandoned"))
								.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Delete"), new DialogInterface.OnClickListener() {    	                
									@Override
									public void onClick(DialogInterface dialog,int which) {										
									
										String dbmane = Constants.DB_NAME;
										Constants.DB_NAME ="LOCAL.sqlite";
										Utils.initDatabase(parent);
									
										// Passes the first list item to deleteTransaction, inside
										// the same database switch.
										DatabaseUtil.deleteTransaction(Constants.multiTransactions.get(0));
										Constants.DB_NAME = dbmane;
										Utils.initDatabase(parent);
										
									}	
								})
								.setNegativeButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Save"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										
										// Marks the first list item "saved" and updates its local
										// record.
										Constants.multiTransactions.get(0).transactionStatus = "saved";
									
										String dbmane = Constants.DB_NAME;
										Constants.DB_NAME ="LOCAL.sqlite";
										Utils.initDatabase(parent);
										
										DatabaseUtil.updateTransaction(Constants.multiTransactions.get(0));
										Constants.DB_NAME = dbmane;
										Utils.initDatabase(parent);
										
									}
									
								})
								.show();
							}
							else{
								try{						
								// The report transaction is wrapped in a try here, so a failed
								// commit is printed rather than thrown.
								FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
								TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
								ft.replace(R.id.container, transactionReportFragment);
							    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							    ft.addToBackStack("transactionReport");
							    ft.commit();
								}	
								catch(Exception e){
									e.printStackTrace();
								}
							}
						}						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}			
	  	}
	  	
	  	@Override
	    public void onFailure(Throwable error) {
			// On failure, the dialog closes and a warning shows. needQuery was already cleared in
			// onResume, so no further query runs until another successful top-up sets it again.
			progress.dismiss();
    		new AlertDialog.Builder(SecondConfirmationFragment.this.parent)    
    		.setTitle(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Warning!"))    	    	
    		.setMessage(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Network connection problem."))    		
    		.setPositiveButton(Localization.sharedInstance(SecondConfirmationFragment.this.parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	                
				@Override
				public void onClick(DialogInterface dialog,int which) {	
					
					
				}
			})
			.show();
    	}
    });


}

}
