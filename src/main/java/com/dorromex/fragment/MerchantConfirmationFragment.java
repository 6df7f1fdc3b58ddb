/*
 * Collects a merchant's email and password and sends a top-up payment request, then records the
 * outcome locally and shows a report screen. The hosting MenuActivity is captured in onAttach,
 * views are built in onCreateView through initComponents, and onResume calls initValues to refill
 * stored credentials and localized texts. All transaction data lives in shared static state on
 * Constants: topupType 1 works on the single lastTransaction, and any other value works on the
 * multiTransactions list. On a successful response, transactions are written to the database named
 * "LOCAL.sqlite" by temporarily switching Constants.DB_NAME, and the container is then replaced
 * with MerchantReportFragment.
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
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listener.OnSwipeTouchListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the merchant payment form; its listeners read and write the shared transaction
 * state in Constants.
 */
@SuppressWarnings("deprecation")
public class MerchantConfirmationFragment extends Fragment {
	/**
	 * Hosting activity, set once in onAttach and used as the Context for preferences, dialogs,
	 * localization and fragment transactions.
	 */
	private MenuActivity parent;
	/**
	 * Reassigned on every Pay tap; the response callbacks dismiss whatever dialog the field holds
	 * when they run.
	 */
	private ProgressDialog progress;
	private TextView tvHeader1, tvHeader2, tvHeader3, tvFooter1, tvFooter2, tvFooter3;
	private Button btnPay;
	private EditText etEmail, etPassword;
	private ImageView ivMenu;
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a MenuActivity, or this cast throws ClassCastException.
		parent = (MenuActivity) getActivity();
	}
	

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreateView, so the fields and text views used by initValues already exist;
		// each return to the foreground refills them.
		initValues ();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_merchant_confirmation, container, false);

		initComponents(view);

		return view;
	}

	public void initComponents(View view) {
		View nextFrame = view.findViewById(R.id.mainLayout);
		nextFrame.requestFocus();
		
		final LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
		// A right swipe anywhere on the parent layout pops the back stack, just as onBack does.
		lytParent.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				onBack ();
			}
		});
		
		// USD top-ups use the fixed USD currency id, others use the country id
		if (Constants.topupType == 1) {
            if (Constants.lastTransaction.currencyType.equals("USD")) {
            	Log.e("in", "us");
            	Constants.lastTransaction.currencyId = 244;
            }
            else
            	Constants.lastTransaction.currencyId = Constants.lastTransaction.countryId; 
		}
		else {
            if (Constants.multiTransactions.get(0).currencyType.equals("USD")) {
            	for (int i = 0; i < Constants.multiTransactions.size(); i++) {
            		Constants.multiTransactions.get(i).currencyId = 244;
            	}
            }
            else {
           		for (int i = 0; i < Constants.multiTransactions.size(); i++) {
           			Constants.multiTransactions.get(i).currencyId = Constants.multiTransactions.get(0).countryId;
           		}
            }
		}
		

		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
		tvHeader3 = (TextView) view.findViewById(R.id.tv_header3);
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		tvFooter1 = (TextView) view.findViewById(R.id.tv_footer1);
		tvFooter2 = (TextView) view.findViewById(R.id.tv_footer2);
		tvFooter3 = (TextView) view.findViewById(R.id.tv_footer3);
		
		// The font is loaded from assets on each view creation and shared by the header and footer
		// texts.
		final Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
		tvHeader1.setTypeface(tf);
		tvHeader2.setTypeface(tf, Typeface.ITALIC);
		tvHeader3.setTypeface(tf, Typeface.ITALIC);
		tvFooter1.setTypeface(tf, Typeface.BOLD_ITALIC);
		tvFooter2.setTypeface(tf);
		tvFooter3.setTypeface(tf);
		

		etEmail = (EditText) view.findViewById(R.id.et_merchant_email);
		etEmail.setOnEditorActionListener (new DoneOnEditorActionListener());
		etPassword = (EditText) view.findViewById(R.id.et_merchant_password);
		etPassword.setTypeface(Typeface.DEFAULT);
		// Masks the typed password. The typeface is set to DEFAULT on the line before, apart from
		// the Arial used for the labels.
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener (new DoneOnEditorActionListener());
		btnPay = (Button) view.findViewById(R.id.btn_pay);
		btnPay.setOnClickListener (new OnClickListener() {
			public void onClick(View view) {
				// The email must fully match the pattern before any work is done. Otherwise the
				// error dialog at the end of this listener is shown and nothing is sent or saved.
				if (EMAIL_ADDRESS_PATTERN.matcher(etEmail.getText().toString()).matches()) {

					Constants.hideKeyboard (parent);
					
					// Product ids must be resolved from the local database before the request,
					// because the request parameters read productId. A topupType other than 1 or 2
					// skips this step but still takes the list branch below.
					if(Constants.topupType == 1)
						Constants.lastTransaction.productId = getProductId();
					else if (Constants.topupType == 2) {
						for (int i = 0; i < Constants.multiTransactions.size(); i++) {
							Constants.multiTransactions.get(i).productId = getProductId(Constants.multiTransactions.get(i).countryId,Constants.multiTransactions.get(i).operatorId);
						}
					}
					
					if(Constants.topupType == 1){
						// Saving the current time marks the credentials as stored. initValues
						// treats any date other than -1 as a signal to refill both fields.
						Pref.setLongValue(parent, "dorromex", "merchant_date", new Date().getTime());
						Pref.setStringValue(parent, "dorromex", "merchant_email", etEmail.getText().toString());
						Pref.setStringValue(parent, "dorromex", "merchant_password", etPassword.getText().toString());
						Constants.merchantEmail = etEmail.getText().toString();
						Constants.merchantPassword = etPassword.getText().toString();
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						// Command "10" sends a single top-up. The password is sent as an MD5 hex
						// string, and hyphens are removed from the phone number, so "555-123-4567"
						// is sent as "5551234567".
						params.put("cmd", "10");
						params.put("authtoken", Pref.getStringValue(parent, "dorromex","auth_token"));
						params.put("client_id", Pref.getStringValue(parent, "dorromex","client_id"));
						params.put("merchant_email", Constants.merchantEmail);
						Log.e("merchant_email", Constants.merchantEmail);
						params.put("merchant_password", md5(Constants.merchantPassword));
						params.put("discount_code", Pref.getStringValue(parent, "dorromex","discount"));
						params.put("tranx_id", Constants.lastTransaction.transactionId);
						Log.e("tranx_id", Constants.lastTransaction.transactionId);
						params.put("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));
						Log.e("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));
						params.put("topup_currency", String.valueOf(Constants.lastTransaction.currencyId));
						Log.e("topup_currency", String.valueOf(Constants.lastTransaction.currencyId));
						params.put("phone", Constants.lastTransaction.phoneNumber.replace("-", ""));
						Log.e("phone", Constants.lastTransaction.phoneNumber.replace("-", ""));
						params.put("customer_email", Constants.lastTransaction.emailId);
						Log.e("customer_email", Constants.lastTransaction.emailId);
						params.put("product_id", String.valueOf(Constants.lastTransaction.productId));
						Log.e("product_id", String.valueOf(Constants.lastTransaction.productId));
						params.put("os_code", "3");				
								
								
								
						LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view1 = inflater.inflate(R.layout.customdialoge1, null);
						// A full-screen progress dialog that cannot be cancelled blocks input
						// until onSuccess or onFailure dismisses it. The custom layout is set
						// after show().
						progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
						progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progress.setCancelable(false);
						progress.show();

						if (view1 != null) {
							progress.setContentView(view1);
						} else {
							System.out.println(" - VIEW is NULL -");
						}
						// Both callbacks below use the fields and the parent captured here, and
						// both dismiss the progress dialog first.
						client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
							public void onSuccess(String response) {

								try {
	
									// The dialog is dismissed before parsing. A malformed response
									// or a missing key then throws JSONException into the catch
									// block, which leaves the screen in place without saving or
									// navigating.
									progress.dismiss();
									Log.e("res", response);
									JSONObject json = new JSONObject(response);
									String curr_bal, exchange_rates;
			
									// "000" is the only status read as success. For any other
									// status a balance of "0" and an exchange rate of "1" are
									// stored. This write happens before the database switch below.
									if (json.getString("STATUS").equals("000")) {
										curr_bal = json.getString("MERCHANT_BALANCE");
										exchange_rates = json.getString("EXCHANGE_RATE");
									}
									else {
										curr_bal = "0";
										exchange_rates = "1";
									}
									DatabaseUtil.addmerchantbalance (parent, Constants.lastTransaction.transactionId, curr_bal,exchange_rates);		

	
									// In the single path a failed top-up is marked 0, while the
									// list path below uses 2.
									if(json.getString("STATUS").equals("000") )
										Constants.lastTransaction.topupStatus = 1;
									else 
										Constants.lastTransaction.topupStatus = 0; 
									
									Log.e("topupStatus", ""+Constants.lastTransaction.topupStatus );
																							

									Constants.lastTransaction.transactionStatus = "";												

									// The database name is swapped to "LOCAL.sqlite" and the
									// database is re-initialized, so addTransaction writes there.
									// The previous name is then restored and re-initialized. The
									// write must stay between the two initDatabase calls.
									String dbmane = Constants.DB_NAME;
									Constants.DB_NAME = "LOCAL.sqlite";
									Utils.initDatabase (parent);
		
									DatabaseUtil.addTransaction(Constants.lastTransaction);
									Constants.DB_NAME = dbmane;
									Utils.initDatabase (parent);

									
									// Sets the static flag on SplashActivity, then replaces the
									// container with the report. The transaction is added to the
									// back stack as "merchantReport", so Back returns to this
									// form.
									SplashActivity.is_from_MerchantConfirmationFragment = true;
									FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
									MerchantReportFragment merchantReportFragment = new MerchantReportFragment();
									ft.replace(R.id.container, merchantReportFragment);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									ft.addToBackStack("merchantReport");
									ft.commit();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} public void onFailure(Throwable error) {
								 progress.dismiss();
								new AlertDialog.Builder(parent)
								.setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
								.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } }).show(); } });
						
					}
					else {
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
		
						// The list path stores the same credentials and the same preference
						// entries as the single path before it builds the request.
						Constants.merchantEmail = etEmail.getText().toString();
						Constants.merchantPassword = etPassword.getText().toString();
						Pref.setLongValue(parent, "dorromex", "merchant_date", new Date().getTime());
						Pref.setStringValue(parent, "dorromex", "merchant_email", etEmail.getText().toString());
						Pref.setStringValue(parent, "dorromex", "merchant_password", etPassword.getText().toString());
	
						// With more than one entry, command "14" sends four parallel arrays filled
						// in list order, so index i of phone[], product_id[], topup_amount[] and
						// topup_currency[] all describe entry i. With exactly one entry, the
						// request falls back to command "10" built from that entry.
						if(Constants.multiTransactions.size() > 1) {
	
							ArrayList<String> mobileNo = new ArrayList<String>();
							ArrayList<String> amount = new ArrayList<String>();
							ArrayList<String> productid = new ArrayList<String>();
							ArrayList<String> topupcur = new ArrayList<String>();
							for(int i = 0; i < Constants.multiTransactions.size(); i++) {
								mobileNo.add(String.valueOf((Constants.multiTransactions.get(i).phoneNumber).replace("-", "")));
									Log.e("phonr", (Constants.multiTransactions.get(i).phoneNumber).replace("-", ""));
								amount.add(String.valueOf(Constants.multiTransactions.get(i).topupAmount));
								productid.add(String.valueOf(Constants.multiTransactions.get(i).productId));
								topupcur.add(String.valueOf(Constants.multiTransactions.get(i).currencyId));
							}
							
							
							params.put("cmd", "14");
							params.put("authtoken", Pref.getStringValue(parent, "dorromex","auth_token"));
							params.put("client_id", Pref.getStringValue(parent, "dorromex","client_id"));
							params.put("merchant_email", Constants.merchantEmail);
							params.put("merchant_password", md5(Constants.merchantPassword));
							params.put("discount_code", Pref.getStringValue(parent, "dorromex","discount"));
							// A batch is sent under the first entry's transaction id and customer
							// email.
							params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
							params.put("phone[]", mobileNo);
							params.put("product_id[]", productid);
							params.put("topup_amount[]", amount);
							params.put("topup_currency[]", topupcur);
							params.put("customer_email", Constants.multiTransactions.get(0).emailId);
							params.put("os_code", "3");
						}
						else {
							params.put("cmd", "10");
							params.put("authtoken", Pref.getStringValue(parent, "dorromex","auth_token"));
							params.put("client_id", Pref.getStringValue(parent, "dorromex","client_id"));
							params.put("merchant_email", Constants.merchantEmail);
							params.put("merchant_password", md5(Constants.merchantPassword));
							params.put("discount_code", Pref.getStringValue(parent, "dorromex","discount"));
							params.put("tranx_id", Constants.multiTransactions.get(0).transactionId);
							Log.e("tranx_id", Constants.multiTransactions.get(0).transactionId);
							params.put("topup_amount", String.valueOf(Constants.multiTransactions.get(0).topupAmount));
							Log.e("topup_amount", String.valueOf(Constants.multiTransactions.get(0).topupAmount));
							params.put("topup_currency", String.valueOf(Constants.multiTransactions.get(0).currencyId));
							Log.e("topup_currency", String.valueOf(Constants.multiTransactions.get(0).currencyId));
							params.put("phone", Constants.multiTransactions.get(0).phoneNumber.replace("-", ""));
							Log.e("phone", Constants.multiTransactions.get(0).phoneNumber.replace("-", ""));
							params.put("customer_email", Constants.multiTransactions.get(0).emailId);
							Log.e("customer_email", Constants.multiTransactions.get(0).emailId);
							params.put("product_id", String.valueOf(Constants.multiTransactions.get(0).productId));
							Log.e("product_id", String.valueOf(Constants.multiTransactions.get(0).productId));
							params.put("os_code", "3");							
						}
								
								
						LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view1 = inflater.inflate(R.layout.customdialoge1, null);
						progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
						progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progress.setCancelable(false);
						progress.show();

						if (view1 != null) {
							progress.setContentView(view1);
						} else {
							System.out.println(" - VIEW is NULL -");
						}
						client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
							public void onSuccess(String response) {

								try {
	
									progress.dismiss();
									Log.e("res", response);
									JSONObject json = new JSONObject(response);
									String curr_bal, exchange_rates, top_info;

									// Every entry gets the same status: 1 when STATUS is "000",
									// and 2 for anything else, including "219".
									if (json.getString("STATUS").equals("000")) {
										for(int i = 0; i < Constants.multiTransactions.size(); i++) {
											Constants.multiTransactions.get(i).topupStatus = 1;
										}
									}
									else {
										for(int i = 0; i < Constants.multiTransactions.size(); i++) {
											Constants.multiTransactions.get(i).topupStatus = 2;
										}
									}
									
									
									// Only the first entry's transactionStatus is cleared before
									// saving.
									Constants.multiTransactions.get(0).transactionStatus = "";
	
									String dbmane = Constants.DB_NAME;
									// Uses the same database-switch sequence as the single path,
									// but writes every entry in list order before restoring the
									// original name.
									Constants.DB_NAME = "LOCAL.sqlite";
									Utils.initDatabase (parent);
		
									for(int i = 0; i < Constants.multiTransactions.size(); i++)
										DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
									
									Constants.DB_NAME = dbmane;
									Utils.initDatabase (parent);
									

									// Unlike the single path, the balance is stored after the
									// database name has been restored. Status "219" still carries
									// a balance and a rate, plus a TOPUP_DETAILS array that is
									// saved as its JSON text through addmerchantinfo. Other
									// failures store "0", "1" and an empty string.
									if (json.getString("STATUS").equals("000")) {
										curr_bal = json.getString("MERCHANT_BALANCE");
										exchange_rates = json.getString("EXCHANGE_RATE");
										top_info =  "";
									}
									else if(json.getString("STATUS").equals("219") ) {
										curr_bal = json.getString("MERCHANT_BALANCE");
										exchange_rates = json.getString("EXCHANGE_RATE");
										JSONArray top_info_short = json.getJSONArray("TOPUP_DETAILS");
										top_info = top_info_short.toString();
									}
									else {
										curr_bal = "0";
										exchange_rates = "1";
										top_info =  "";
									}
									DatabaseUtil.addmerchantbalance (parent, Constants.multiTransactions.get(0).transactionId, curr_bal, exchange_rates);	

									DatabaseUtil.addmerchantinfo (parent, Constants.multiTransactions.get(0).transactionId, top_info);	

									
									SplashActivity.is_from_MerchantConfirmationFragment = true;
									FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
									MerchantReportFragment merchantReportFragment = new MerchantReportFragment();
									ft.replace(R.id.container, merchantReportFragment);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									ft.addToBackStack("merchantReport");
									ft.commit();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}public void onFailure(Throwable error) {
								// Shows the same network warning as the single path; no
								// transaction is written.
								progress.dismiss();
								new AlertDialog.Builder(parent)
								.setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
								.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { } }).show(); }});							
					}
				}
				else {
					new AlertDialog.Builder(parent)
					.setTitle(Localization.sharedInstance(parent).localizedText("Error")).setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid email address."))
					.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { } }).show();
				}
			}
	    });
		
		ivMenu.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View view) {
				// show() only commits a transaction. executePendingTransactions runs it at once so
				// that getDialog() returns the created dialog before a dismiss listener is
				// attached to it.
				MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener (new DialogInterface.OnDismissListener() {
                	@Override
                	public void onDismiss(DialogInterface dialog) {
        				// When the menu is dismissed, the stored credentials are re-read and every
        				// localized label and hint is applied again.
        				initValues();
                }});}});
	}

	
	/**
	 * Called from onResume and after the menu closes. It needs the views from initComponents.
	 */
	public void initValues () {
			long date = Pref.getLongValue(parent, "dorromex", "merchant_date");
			long now = new Date().getTime();
			
			// A stored date other than -1 refills both fields from preferences; otherwise both
			// fields are cleared.
			if (date != -1)
			{ 
				etEmail.setText (Pref.getStringValue(parent, "dorromex", "merchant_email"));
				etPassword.setText (Pref.getStringValue(parent, "dorromex", "merchant_password"));
			}
			else
			{ 
				etEmail.setText ("");
				etPassword.setText ("");
			}
		setContent ();
	}
	
	/**
	 * Every visible text goes through Localization, keyed by its English wording. The link strings
	 * from resources are placed between separately localized pieces, so header 3 reads as
	 * localized "Log on to", a space, the link, a space, then the two remaining localized phrases.
	 */
	public void setContent () {
		tvHeader1.setText (Localization.sharedInstance(parent).localizedText("Quick Airtime Wallet Payment"));
		tvHeader2.setText (Localization.sharedInstance(parent).localizedText("Enter your Quick Airtime merchant details below"));
		tvHeader3.setText (Localization.sharedInstance(parent).localizedText("Log on to") + " " + parent.getApplicationContext().getString(R.string.my_link)  + " " + Localization.sharedInstance(parent).localizedText("to create a ") + Localization.sharedInstance(parent).localizedText("merchant account and become a reseller immediately."));
		tvFooter1.setText (Localization.sharedInstance(parent).localizedText("Service provided by Coremobile Merchant Group"));
		tvFooter2.setText (Localization.sharedInstance(parent).localizedText("* Please check your airtime balance after payment."));
		tvFooter3.setText (Localization.sharedInstance(parent).localizedText("* Email") + " "+parent.getApplicationContext().getString(R.string.my_link1) + Localization.sharedInstance(parent).localizedText(" For all inquiries") + ".");
		etEmail.setHint (Localization.sharedInstance(parent).localizedText("Merchant Email Address") + "......");
		etPassword.setHint (Localization.sharedInstance(parent).localizedText("Merchant Password") + "......");
		btnPay.setText (Localization.sharedInstance(parent).localizedText("Pay"));
	}
	

	/**
	 * Scans the countries in order to find the name of lastTransaction's country; the first match
	 * wins. If no country matches, the name passed on is null. The product returned by getProduct
	 * is dereferenced directly for its id.
	 */
	public int getProductId () {
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries ();
		String countryName = null;
		
		for (int i = 0 ; i < countries.size() ; i++) {
			if (countries.get(i).countryId == Constants.lastTransaction.countryId) {
				countryName = countries.get(i).countryName;
				break;
			}
		}
		
		ProductItem product = DatabaseUtil.getProduct (countryName, Constants.lastTransaction.operatorId);
		return product.productId;
	}
	
	
	/**
	 * Hashes the string's bytes, which come from the platform default charset, and returns
	 * lowercase hex, or "" if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		 String MD5 = "MD5";
		 try {
		        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
		        digest.update(s.getBytes());
		        byte messageDigest[] = digest.digest();
		        StringBuffer hexString = new StringBuffer();
		        for (int i = 0; i < messageDigest.length; i++) {
		        	// Masking with 0xFF stops sign extension. Byte -1 becomes 255 and prints as
		        	// "ff" rather than "ffffffff".
		        	String h = Integer.toHexString(0xFF & messageDigest[i]);
		        	  // Pads single-digit values, so byte 0x0A becomes "0a" and each of the 16
		        	  // digest bytes adds exactly two characters, giving 32 in all.
		        	  while (h.length() < 2)
		        		    h = "0" + h;
		        	  hexString.append(h);
		        }
		        return hexString.toString();
		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    }
		    return "";
		  }
	
	public void onBack () {
		// Pops the top back stack entry, returning to the previous screen.
		parent.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Same lookup as the no-argument getProductId, but for a given country and operator; it is
	 * used for each list entry in turn.
	 */
	public int getProductId (int countryId, int operatorId) {
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries ();
		String countryName = null;
		
		for (int i = 0 ; i < countries.size() ; i++) {
			if (countries.get(i).countryId == countryId) {
				countryName = countries.get(i).countryName;
				break;
			}
		}
		
		ProductItem product = DatabaseUtil.getProduct (countryName, operatorId);
		return product.productId;
	}
	
	/**
	 * Shared by both fields. On the Done action it hides the soft keyboard and clears focus from
	 * both fields.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				etEmail.clearFocus();	
				etPassword.clearFocus();
	            // Returning true consumes Done. Any other action returns false and is left to the
	            // default handling.
	            return true;
	        }
	        return false;
	    }
	}
}
