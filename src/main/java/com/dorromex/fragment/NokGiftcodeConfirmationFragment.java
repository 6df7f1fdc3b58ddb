/*
 * Collects a gift code, password and special identification for the pending message held in
 * Constants.lastNokMessageItem and posts them with the message's transaction details to a payment
 * endpoint. onCreateView calls initComponents, which sets the item's currency id, localizes the
 * form, and wires the terms link and the pay button. The pay handler builds the request from
 * shared preferences, the country table and the shared item, then shows a blocking progress
 * dialog. On a parsed response it marks the item successful or unsuccessful, stores it in the
 * local database, and replaces the whole back stack with the transaction report.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NokGiftcodeConfirmationFragment extends Fragment {

	EditText et_giftcode,et_password,et_special;
	 Button btn_pay;
	 LinearLayout ll_gifetcode_terms;
	 ProgressDialog progress;
	/**
	 * Set in onAttach by casting the host, so the fragment only works inside a MenuActivity; every
	 * dialog, preference read and fragment transaction below goes through it.
	 */
	private MenuActivity parent;
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			parent = (MenuActivity) getActivity();

		}
		
		@Override
		public void onResume() {
			super.onResume();
			
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Portrait and landscape are handled the same way: the current entry is popped and a
			// fresh instance is pushed under "merchantConfirmation", so the form is re-inflated
			// and anything typed into the fields is lost. Other orientation values change nothing.
			if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				// The pop is queued before this transaction is committed, so it runs first and the
				// new instance replaces the popped entry instead of stacking on top of it.
				parent.getSupportFragmentManager().popBackStack();
				Fragment fragmentListBetting = new NokGiftcodeConfirmationFragment();
				ft.replace(R.id.container, fragmentListBetting);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("merchantConfirmation");
				ft.commit();
			}
			else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				parent.getSupportFragmentManager().popBackStack();
				Fragment fragmentListBetting = new NokGiftcodeConfirmationFragment();
				ft.replace(R.id.container, fragmentListBetting);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("merchantConfirmation");
				ft.commit();
			}
		}
		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.giftcode_screen, container, false);
			initComponents(view);
			return view;
		}
		private void initComponents(View view)
		{
			// USD items get the fixed currency id 244, and any other currency reuses the country
			// id; for example, currencyType "EUR" with countryId 80 gives currencyId 80.
			// currencyType must be non-null here, or the view cannot be built.
			if(Constants.lastNokMessageItem.currencyType.equals("USD"))
				Constants.lastNokMessageItem.currencyId=244;
			else
				Constants.lastNokMessageItem.currencyId=Constants.lastNokMessageItem.countryId;

	
			et_giftcode=(EditText)view.findViewById(R.id.et_giftcode);
			et_password=(EditText)view.findViewById(R.id.et_password);
			et_special=(EditText)view.findViewById(R.id.et_special);

			btn_pay =(Button)view.findViewById(R.id.btn_pay);
			ll_gifetcode_terms=(LinearLayout)view.findViewById(R.id.ll_gifetcode_terms);
			
			et_giftcode.setHint(Localization.sharedInstance(parent).localizedText("Gift Code"));
			et_password.setHint(Localization.sharedInstance(parent).localizedText("Password"));
			et_special.setHint(Localization.sharedInstance(parent).localizedText("Special Identification"));
			btn_pay.setText(Localization.sharedInstance(parent).localizedText("Pay"));
			
			TextView tvTerms=(TextView)view.findViewById(R.id.tv_terms);
			// The span covers the whole string, from 0 to its length, so the entire label is
			// underlined to mark it as a link.
			SpannableString content = new SpannableString("terms of use .");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			tvTerms.setText(content);
			tvTerms.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					// ACTION_VIEW with an https Uri hands the terms page to whatever browser the
					// device resolves.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.giftcodex.com/page.php?id=6"));
					startActivity(browserIntent);
				}
			});
		
			btn_pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// After trimming, matches("") is true only for an empty string, so a blank or
				// all-space gift code silently does nothing. Password and special identification
				// are not checked and may be sent empty.
				if(!et_giftcode.getText().toString().trim().matches(""))
				{
					String u_dev_id="" ;
					TelephonyManager telMgr = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
					int simState = telMgr.getSimState();

					// The five listed SIM states all read the telephony device id. Any state not
					// listed leaves u_dev_id as the empty string, and that value is still sent as
					// device_id.
					switch (simState) 
					{
						case TelephonyManager.SIM_STATE_READY:
						u_dev_id=telMgr.getDeviceId();
						break;

						case TelephonyManager.SIM_STATE_UNKNOWN:
						u_dev_id=telMgr.getDeviceId();
						break;

						case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
						u_dev_id=telMgr.getDeviceId();
						break;

						case TelephonyManager.SIM_STATE_PIN_REQUIRED:
						u_dev_id=telMgr.getDeviceId();
						break;

						case TelephonyManager.SIM_STATE_PUK_REQUIRED:
						u_dev_id=telMgr.getDeviceId();
						break;

						case TelephonyManager.SIM_STATE_ABSENT:

						// Without a SIM, fall back to the Android ID
						u_dev_id="351600050009838";
						// If the ANDROID_ID lookup throws, the value preset on the line above is
						// kept.
						try
						{
							u_dev_id= android.provider.Settings.Secure.getString(parent.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
						}
						catch(Exception e)
						{
						}
						break;
					}

					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
				
					params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
					params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
					params.put("tranx_id", Constants.lastNokMessageItem.transactionId);
					params.put("gateway_type", "3");
					params.put("payment_gateway_id","9");
					params.put("transaction_amount",""+Constants.lastNokMessageItem.Amount_charged);
					params.put("transaction_currency",""+Constants.lastNokMessageItem.currencyId);
					params.put("transaction_email",Constants.lastNokMessageItem.emailId);
					params.put("sms_message",Constants.lastNokMessageItem.message);
					params.put("delivery_date[]",Constants.lastNokMessageItem.delivery_dates);
					// The sender country is the CountryItem at the saved index
					// "countrySelectedIndex_nok" in the country table. The same lookup builds
					// sender_phone and the extra recipient below, so an index outside the table
					// fails all three.
					params.put("sender_country_code", ""+ ((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok"))).countryId);
					params.put("sender_id", Constants.lastNokMessageItem.senderid);
					params.put("device_id",u_dev_id);
					
					// The country code and the stored number are joined with no separator; for
					// example, code "44" and number "123" give "44123".
					params.put("sender_phone",((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok"))).countryCode+Pref.getStringValue(parent, "dorromex", "nok_phone_number"));
					params.put("gift_code",et_giftcode.getText().toString().trim());
					params.put("password",et_password.getText().toString().trim());
					params.put("special_identification",et_special.getText().toString().trim());
					
				
					// Outside the contacts flow the numbers list is sent unchanged. In the
					// contacts flow, empty entries are dropped, the sender's own full number is
					// appended, and contact_id is added. For example, ["111","","222"] becomes
					// ["111","222", sender].
					if(!Constants.isfromcontactsid)
					{
						params.put("recipients[]",Constants.lastNokMessageItem.numbers);
						
					}
					else
					{
					
						ArrayList<String>temp=new ArrayList<String>();
						for(int i=0;i<Constants.lastNokMessageItem.numbers.size();i++)
						{
							if(Constants.lastNokMessageItem.numbers.get(i).length()>0)
							{
								temp.add(Constants.lastNokMessageItem.numbers.get(i));
							}
						}
						temp.add(((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok"))).countryCode+Pref.getStringValue(parent, "dorromex", "nok_phone_number"));
						params.put("recipients[]",temp);
						params.put("contact_id", Constants.contacsid);
					}
					// The flag is cleared as soon as the request is built, before the outcome is
					// known. A retry after a network failure therefore sends the list unfiltered
					// and without contact_id.
					Constants.isfromcontactsid = false;

	

					LayoutInflater li= (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	View view =li.inflate(R.layout.customdialoge1,null);
					// The dialog is full screen and not cancelable, so the form stays blocked
					// until one of the two callbacks dismisses it. If inflation returns null, the
					// default progress content remains.
					progress = new ProgressDialog(parent,android.R.style.Theme_Light_NoTitleBar_Fullscreen);

					progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
										progress.setCancelable(false);
					progress.show();
					if (view != null)
					{
					    progress.setContentView(view);
					} 
					else 
					{
					    System.out.println(" - VIEW is NULL -");
					}
					
					client.post("https://airtime-service.example/webservices/v2/index.php/noksms/pay?", params, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String response)
					{
						progress.dismiss();
						Log.e("res",response);
						try
						{
							JSONObject obj = new JSONObject(response);

							// Only an exact "ERROR" counts as failure, and any other STATUS is
							// treated as success. A missing STATUS key throws JSONException, which
							// is caught below after the dialog is already dismissed; in that case
							// the item is neither updated nor saved and the user stays on the
							// form.
							if(obj.getString("STATUS").equals("ERROR"))
							{
								Constants.lastNokMessageItem.topupStatus=2;										
								Constants.lastNokMessageItem.paymentStatus=2;
								Constants.lastNokMessageItem.transactionStatus="Unsuccessful";
							}
							else
							{
								Constants.lastNokMessageItem.topupStatus=1;										
								Constants.lastNokMessageItem.paymentStatus=1;
								Constants.lastNokMessageItem.transactionStatus="Successful";
							}
							Constants.lastNokMessageItem.dateTime = new Date();
							// Save the transaction in the local database, then switch back to the previous one
							String dbmane = Constants.DB_NAME;
							Constants.DB_NAME = "LOCAL.sqlite";
							Utils.initDatabase(parent);
							DatabaseUtil.addNokTransactionid(Constants.lastNokMessageItem);
							DatabaseUtil.addNokTransaction(Constants.lastNokMessageItem);
							Constants.DB_NAME = dbmane;
							Utils.initDatabase(parent);

							Constants.isModify = false;
							// Popping inclusively from null clears every back-stack entry, so the
							// report becomes the only entry and Back cannot return to this payment
							// form.
							parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();

							Fragment nokTransactionReportFragment = new NokTransactionReportFragment();
							ft.replace(R.id.container,nokTransactionReportFragment,"nokTransactionReportFragment");
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("nokTransactionReportFragment");
							ft.commit();

						}
						catch(JSONException e)
						{
							// A malformed response is only printed; the user gets no message.
							e.printStackTrace();
						}
						
					}
					@Override
					public void onFailure(Throwable e)
					{
						// On failure the item is neither updated nor saved, and the user stays on
						// the form with an error.
						progress.dismiss();
						showalert(Localization.sharedInstance(parent).localizedText("Network connection problem."));
					}
					});
				}
			}});
		}	
		/**
		 * Builds an error dialog with localized title and button text. The single button has an
		 * empty handler, so clicking it only closes the dialog and leaves the form as it was.
		 */
		public void showalert(String message)
		{
			new AlertDialog.Builder(parent)
			.setTitle(Localization.sharedInstance(parent).localizedText("Error"))
			.setMessage(message)
			.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
				}
			}).show();
		}
}
