/*
 * Runs the payment confirmation screen, which collects a merchant email and password, sends the
 * pending transaction held in Constants.lastNokMessageItem to the web service, and records the
 * result. The hosting MenuActivity is captured in onAttach and used by every later step.
 * onCreateView wires the widgets through initComponents, and onResume, or dismissing the menu
 * dialog, calls initValues, which refills the fields from saved preferences and then sets all
 * localized texts. The Pay button validates the email, saves the credentials, builds the request
 * and shows a blocking progress dialog. The response then marks the transaction as successful or
 * failed, writes it to the local database, and replaces the back stack with the transaction
 * report.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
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
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listener.OnSwipeTouchListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by a MenuActivity, and relies on shared static state in Constants that an
 * earlier screen must fill, above all lastNokMessageItem.
 */
public class NokMerchantConfirmationFragment extends Fragment {
	private TextView tvHeader1, tvHeader2, tvHeader3;
	private ImageView ivMenu;
	private TextView tvFooter1, tvFooter2, tvFooter3;

	private EditText etEmail, etPassword;
	private Button btnPay;

	/**
	 * Host activity, set in onAttach before onCreateView runs, so initComponents and all the
	 * listeners can use it.
	 */
	private MenuActivity parent;
	/**
	 * Full-screen progress dialog shown while the request is running and dismissed in both
	 * onSuccess and onFailure.
	 */
	private ProgressDialog progress;
	//Email Pattern
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+" );
	
	/**
	 * The cast throws ClassCastException if the host activity is anything other than a
	 * MenuActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parent = (MenuActivity) getActivity();
	}

	/**
	 * Runs on every resume, so the fields always show the last saved credentials and any text
	 * typed but not submitted is overwritten.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initValues();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merchant_confirmation, container, false);
		initComponents(view);

		return view;
	}

	/**
	 * Sets the currency for the pending transaction before building the view: a currencyType of
	 * "USD" sends currency id 244, and any other type sends the item's countryId. Here
	 * currencyType must not be null.
	 */
	public void initComponents(View view) {
        if (Constants.lastNokMessageItem.currencyType.equals("USD")) {
            Constants.lastNokMessageItem.currencyId = 244;
        }
        else {
            Constants.lastNokMessageItem.currencyId = Constants.lastNokMessageItem.countryId;
        }


		view.findViewById(R.id.mainLayout).requestFocus();
		LinearLayout lytParent = (LinearLayout)view.findViewById(R.id.parent);
		// A right swipe anywhere on the parent layout acts as Back and pops one back-stack entry.
		lytParent.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				onBack();
			}
		});
		
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
		tvHeader3 = (TextView) view.findViewById(R.id.tv_header3);
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		tvFooter1 = (TextView) view.findViewById(R.id.tv_footer1);
		tvFooter2 = (TextView) view.findViewById(R.id.tv_footer2);
		tvFooter3 = (TextView) view.findViewById(R.id.tv_footer3);

		final Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
		tvHeader1.setTypeface(tf);
		tvHeader2.setTypeface(tf, Typeface.ITALIC);
		tvHeader3.setTypeface(tf, Typeface.ITALIC);
		tvFooter1.setTypeface(tf, Typeface.BOLD_ITALIC);
		tvFooter2.setTypeface(tf);
		tvFooter3.setTypeface(tf);

		etEmail = (EditText) view.findViewById(R.id.et_merchant_email);
		etEmail.setOnEditorActionListener(new DoneOnEditorActionListener());
		
		etPassword = (EditText) view.findViewById(R.id.et_merchant_password);
		// The password field gets the default typeface and an explicit password transformation, so
		// its hint and its masked dots render consistently.
		etPassword.setTypeface(Typeface.DEFAULT);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		etPassword.setOnEditorActionListener(new DoneOnEditorActionListener());

		btnPay = (Button) view.findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {

				if ( EMAIL_ADDRESS_PATTERN.matcher( etEmail.getText().toString()).matches() ) {
				
					Constants.hideKeyboard(parent);
					
					// The timestamp is what initValues checks, so once it is saved, later visits
					// refill both fields from the saved email and password.
					Pref.setLongValue(parent, "dorromex", "merchant_date", new Date().getTime());
					Pref.setStringValue(parent, "dorromex", "merchant_email", etEmail.getText().toString());
					Pref.setStringValue(parent, "dorromex", "merchant_password", etPassword.getText().toString());
	
					Constants.merchantEmail = etEmail.getText().toString();
					Constants.merchantPassword = etPassword.getText().toString();
					
	
	
	// Device id parameter starts here
	
	
					String device_id = "";
					TelephonyManager mTelephonyMgr;
					mTelephonyMgr = (TelephonyManager)
			                 parent.getSystemService(Context.TELEPHONY_SERVICE); 
			// Chooses the device_id parameter from the SIM state. Every listed state except ABSENT
			// reads the telephony device id. Any state not listed leaves device_id as an empty
			// string.
			int SIM_STATE = mTelephonyMgr.getSimState();
					switch (SIM_STATE)
					{
			      case TelephonyManager.SIM_STATE_READY:
			         device_id = mTelephonyMgr.getDeviceId(); 
			         break;
			      case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			         device_id  = mTelephonyMgr.getDeviceId(); 
			         break;
			      case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			         device_id  = mTelephonyMgr.getDeviceId(); 
			         break;
			      case  TelephonyManager.SIM_STATE_PUK_REQUIRED:
			         device_id  = mTelephonyMgr.getDeviceId(); 
			         break;
			      case   TelephonyManager.SIM_STATE_ABSENT: 
			          // With no SIM, a fixed value is set first and then replaced by the Android
			          // ID. If reading the Android ID throws, the fixed value stays.
			          device_id="351600050009838";
					// Without a SIM card, use the Android ID instead
			          try{
			        	      device_id = Settings.Secure.getString(parent.getContentResolver(),
			                      Settings.Secure.ANDROID_ID); 
			        	 } catch(Exception e){}
			         break;
			      case      TelephonyManager.SIM_STATE_UNKNOWN:
			         device_id  = mTelephonyMgr.getDeviceId(); 
			         break;  
			     
					}
			
			
	// Device id parameter ends here
	
					AsyncHttpClient client = new AsyncHttpClient();
	
					RequestParams params = new RequestParams();
					params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
					params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
					
					/************** NOK transaction parameters *************/
					
					params.put("tranx_id", Constants.lastNokMessageItem.transactionId);
					params.put("gateway_type", "3");
					params.put("payment_gateway_id", "11");
					params.put("transaction_amount", "" + Constants.lastNokMessageItem.Amount_charged);
					params.put("transaction_currency", "" + Constants.lastNokMessageItem.currencyId);
					params.put("transaction_email", Constants.lastNokMessageItem.emailId);
					params.put("sms_message", Constants.lastNokMessageItem.message);
                    params.put("delivery_date[]", Constants.lastNokMessageItem.delivery_dates);
					// The saved countrySelectedIndex_nok must be a valid index into
					// DatabaseUtil.getCountries(), or get throws. The same lookup is repeated for
					// sender_phone, for the recipients list and in the log lines.
					params.put("sender_country_code", "" + DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryId);
					params.put("sender_id", Constants.lastNokMessageItem.senderid);

					params.put("device_id", device_id);
					// The sender phone is the selected country's code placed directly before the
					// saved number, with no separator.
					params.put("sender_phone", DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));

					/************** NOK transaction parameters end *************/
	
					/************** Merchant Credentials parameters *************/
	
					params.put("merchant_email", Constants.merchantEmail);
					// The password is sent as a lowercase hex MD5 digest from md5, while Pref and
					// Constants keep the plain text.
					params.put("merchant_password", md5(Constants.merchantPassword));
					
	
					/************ Merchant Credential parameter end *************/


					if (!Constants.isfromcontactsid) {
						// When the transaction did not come from a contact, the stored number list
						// is sent exactly as it is.
						params.put("recipients[]", Constants.lastNokMessageItem.numbers);
					}
					else {
						// Drops empty entries, then appends the sender's own full number, so the
						// sender is always one of the recipients for a contact-based transaction.
						ArrayList<String> temp = new ArrayList<String>();
						for (int i=0 ; i<Constants.lastNokMessageItem.numbers.size() ; i++)		{
							if(Constants.lastNokMessageItem.numbers.get(i).length()>0)	{
								temp.add(Constants.lastNokMessageItem.numbers.get(i));
							}
						}
						// Getting nok mobile number
						
						temp.add(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + 
						Pref.getStringValue(parent, "dorromex", "nok_phone_number"));  
	
						params.put("recipients[]", temp);
						params.put("contact_id", Constants.contacsid);
	
					}
					// Clears the contact flag after the request is built, so the next payment does
					// not reuse the contact path unless an earlier screen sets the flag again.
					Constants.isfromcontactsid = false;
					
					Log.e("client_id",Pref.getStringValue(parent, "dorromex", "client_id"));
					Log.e("tranx_id",Constants.lastNokMessageItem.transactionId);
					Log.e("gateway_type","3");
					Log.e("payment_gateway_id","11");
					Log.e("transaction_amount", "" + Constants.lastNokMessageItem.Amount_charged);
					Log.e("transaction_currency", "" + Constants.lastNokMessageItem.currencyId);
					Log.e("transaction_email", Constants.lastNokMessageItem.emailId);
					Log.e("sms_message", Constants.lastNokMessageItem.message);
                    Log.e("delivery_date[]", Constants.lastNokMessageItem.delivery_dates.toString());
					Log.e("sender_country_code", "" + DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryId);
					Log.e("sender_id", Constants.lastNokMessageItem.senderid);
					Log.e("device_id", device_id);
					Log.e("sender_phone", DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));
					Log.e("merchant_email", Constants.merchantEmail);
					if (!Constants.isfromcontactsid) {
						Log.e("recipients[]", Constants.lastNokMessageItem.numbers.toString().replace(" ", ""));
					}
					else {
						ArrayList<String> temp = new ArrayList<String>();
						for (int i=0 ; i<Constants.lastNokMessageItem.numbers.size() ; i++) {
							if(Constants.lastNokMessageItem.numbers.get(i).length()>0)	{
								temp.add(Constants.lastNokMessageItem.numbers.get(i));
							}
						}
						// Getting nok mobile number
						
						temp.add(DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + 
						Pref.getStringValue(parent, "dorromex", "nok_phone_number"));
					}
					
					
	

					LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout =inflater.inflate(R.layout.customdialoge1, null);
					// requestWindowFeature must be called before show, and the custom layout is
					// set after show. setCancelable(false) keeps the user from dismissing the
					// dialog while the request is in flight.
					progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

					progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progress.setCancelable(false);
					progress.show();
					
					if (layout != null)
						{                	
		                     progress.setContentView ( layout );	                     
		                }
		             else
		                 {          	 
		                     System.out.println ( " - VIEW is NULL -" );                            
		                 }
					
					// The request runs asynchronously. Only one of the two handlers below runs,
					// and only they dismiss the progress dialog.
					client.post("https://topup-service.example/webservices/v2/index.php/noksms/pay?", params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response)
						{
							Log.e("response", response);
	
							progress.dismiss();
	
							try {
								JSONObject json = new JSONObject(response);
								
								// Only a STATUS of exactly "ERROR" counts as failure, and any
								// other value counts as success. If STATUS is missing, getString
								// throws JSONException, and the catch below only prints it, so the
								// record is not saved and the screen stays open with the dialog
								// closed.
								if (json.getString("STATUS").equals("ERROR")) {
									Constants.lastNokMessageItem.topupStatus = 2; // 1: successful 2: failed
									Constants.lastNokMessageItem.paymentStatus = 2; // 1: successful 2: failed
									Constants.lastNokMessageItem.transactionStatus = "Unsuccessful";
								}
								else {
									Constants.lastNokMessageItem.topupStatus = 1; // 1: successful 2: failed
									Constants.lastNokMessageItem.paymentStatus = 1; // 1: successful 2: failed
									Constants.lastNokMessageItem.transactionStatus = "Successful";
								}
								Constants.lastNokMessageItem.dateTime = new Date();
								
								// Saves the current database name, points Constants.DB_NAME at
								// "LOCAL.sqlite" and reinitializes, so both records go into the
								// local file. The name is then restored and the database
								// reinitialized, so later code works on the original database
								// again. The restore must stay after the two writes.
								String dbmane=Constants.DB_NAME;
								Constants.DB_NAME= "LOCAL.sqlite";
								Utils.initDatabase(parent);
								DatabaseUtil.addNokTransactionid(Constants.lastNokMessageItem);
								DatabaseUtil.addNokTransaction(Constants.lastNokMessageItem);
								Constants.DB_NAME=dbmane;
								Utils.initDatabase(parent);
								
								
								Constants.isModify = false;
								// Pops the whole back stack, including its first entry, so the
								// report becomes the only screen on the stack and Back cannot
								// return to this payment form.
								parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		        				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
		        				NokTransactionReportFragment nokTransactionReportFragment = new NokTransactionReportFragment();		
		        				ft.replace(R.id.container, nokTransactionReportFragment, "nokTransactionReportFragment");
		        				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		        				ft.addToBackStack("nokTransactionReportFragment");
		        				ft.commit();
		        				
							} catch (JSONException e) {
								e.printStackTrace();
	
							}
						}
	
						@Override
						public void onFailure(Throwable e)
						{
							progress.dismiss();
							// A network failure only shows a warning. The transaction is not
							// stored and the user stays on this screen to try again.
							new AlertDialog.Builder(parent)
							.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
							.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
							.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { }
							})
							.show();
						}
					});
				}
				else {
	        		// An invalid email stops the flow here, before anything is saved or sent.
	        		new AlertDialog.Builder(parent)
	    		    .setTitle(Localization.sharedInstance(parent).localizedText("Error"))
	    		    .setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid email address."))
	    		    .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
	    		        public void onClick(DialogInterface dialog, int which) { }
	    		     })
	    		     .show();
				}
			}
		});

		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// executePendingTransactions forces the dialog fragment to be created now, so
				// getDialog returns a dialog before the dismiss listener is attached. Closing the
				// menu then reruns initValues to reload the saved credentials and reapply the
				// localized texts.
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(),"Menu");
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						initValues();
					}
				});
				

			}
		});
	}

	/**
	 * A saved merchant_date of -1 clears both fields. Any other value refills them with the email
	 * and password saved by the last Pay tap. setContent then reapplies every localized string.
	 */
	public void initValues() {
		long lastDate = Pref.getLongValue(parent, "dorromex", "merchant_date");
		long currentDate = new Date().getTime();

		if (lastDate == -1){

			etEmail.setText("");
			etPassword.setText("");
		}
		else
		{
			etEmail.setText(Pref.getStringValue(parent, "dorromex", "merchant_email"));
			etPassword.setText(Pref.getStringValue(parent, "dorromex", "merchant_password"));
		}

		setContent();
	}

	/**
	 * All visible text goes through Localization. The link strings from resources are placed
	 * between the translated pieces, so any translation must match those phrase keys exactly.
	 */
	public void setContent() {
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Payment Confirmation"));
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText("Please enter your details below to pay with your Quick Airtime Merchant Wallet."));
		tvHeader3.setText(Localization.sharedInstance(parent).localizedText("Log on to") + " " + parent.getApplicationContext().getString(R.string.my_link) + " " + Localization.sharedInstance(parent).localizedText("to create a ") + Localization.sharedInstance(parent).localizedText("merchant account and become a reseller immediately."));
		tvFooter1.setText(Localization.sharedInstance(parent).localizedText("Service provided by Coremobile Merchant Group"));
		tvFooter2.setText(Localization.sharedInstance(parent).localizedText("* Please check your airtime balance after payment."));
		tvFooter3.setText(Localization.sharedInstance(parent).localizedText("* Email") + " " + parent.getApplicationContext().getString(R.string.my_link1) + Localization.sharedInstance(parent).localizedText(" For all inquiries") + ".");
		etEmail.setHint(Localization.sharedInstance(parent).localizedText("Merchant Email Address") + "......");
		etPassword.setHint(Localization.sharedInstance(parent).localizedText("Merchant Password") + "......");
		btnPay.setText(Localization.sharedInstance(parent).localizedText("Pay"));
	}
	
	/**
	 * Hashes the string's bytes, in the platform default charset, and returns the digest as
	 * lowercase hex. Each byte is masked with 0xFF to turn it into 0 to 255 and padded to two
	 * digits: byte -1 gives "ff" and byte 10 gives "a", which becomes "0a". A 16-byte digest
	 * therefore always yields 32 characters. If MD5 is unavailable, the result is an empty string.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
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
	
	/**
	 * Pops only the top back-stack entry, unlike the full clear done after a successful payment.
	 */
	public void onBack() {
		parent.getSupportFragmentManager().popBackStack();
	}

	
	/**
	 * Shared by both text fields. Only the Done action is handled: it hides the keyboard and
	 * clears focus from both fields. Any other action returns false, so the system's default
	 * handling still runs.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        boolean handled = false;
	        if (actionId == EditorInfo.IME_ACTION_DONE) {
	            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            etEmail.clearFocus();
	            etPassword.clearFocus();
	            handled = true;
	        }
	        return handled;
	    }
	}
	
}
