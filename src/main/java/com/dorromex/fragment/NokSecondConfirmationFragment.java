/*
 * Builds a confirmation page from the shared Constants.lastNokMessageItem; on Pay it posts the
 * order as form fields and handles the JSON reply. The reply marks the item successful or
 * unsuccessful and stores it in LOCAL.sqlite before the previous database name is restored. A
 * declined order then shows the report at once. An accepted one first opens the returned URL: in
 * BrowserFragment for gateway 1, otherwise in an external viewer. The show_report flag carries the
 * pending report across that detour, and onResume consumes it once.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card, PayPal and ARB step of a Noksms payment for Constants.lastNokMessageItem, whose gatewayId
 * and Amount_charged NokFirstConfirmationFragment has set. Pay posts the order to noksms/pay like
 * the gift-code and merchant screens, saves it in the history and opens the returned payment
 * page; coming back from that page shows the Noksms report.
 */
public class NokSecondConfirmationFragment extends Fragment {
	/** Set while the payment page is open, so that the next resume shows the report. */
	private boolean show_report = false;
	private MenuActivity parent;
	private Button btnPay;
	private TextView tvHeader1, tvHeader2, tvValue1, tvValue2, tvValue3, tvValue4;
	private TextView tvAmount, tvAmountCharged, tvTransID, tvEmail, gatewayMessage;
	private ImageView ivPayment;
	private ProgressDialog progress;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to a MenuActivity host; any other host fails here with
		// ClassCastException.
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nok_fragment_second_confirmation, container, false);
		initComponents(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before showReport, so a later resume of this same instance does not
		// push the report a second time.
		if (show_report) {
			show_report = false;
			showReport();
		}
	}

	/**
	 * Besides filling the views, this sets currencyId on the shared item, which pay posts as
	 * transaction_currency, so it must run before Pay; currencyType must not be null, since equals
	 * is called on it.
	 */
	public void initComponents(View view) {
		// A USD order is paid in the fixed currency id 244, any other in the country's id.
		if (Constants.lastNokMessageItem.currencyType.equals("USD"))
			Constants.lastNokMessageItem.currencyId = 244;
		else
			Constants.lastNokMessageItem.currencyId = Constants.lastNokMessageItem.countryId;

		LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
		// Only the right swipe is overridden; a left swipe reaches the empty default in
		// OnSwipeTouchListener and does nothing.
		lytParent.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				parent.getSupportFragmentManager().popBackStack();
			}
		});
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
		tvValue1 = (TextView) view.findViewById(R.id.tv_value1);
		tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
		tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
		tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
		tvAmount = (TextView) view.findViewById(R.id.tv_topup_amount);
		tvAmountCharged = (TextView) view.findViewById(R.id.tv_charged_amount);
		tvTransID = (TextView) view.findViewById(R.id.tv_transID);
		tvEmail = (TextView) view.findViewById(R.id.tv_email);
		gatewayMessage = (TextView) view.findViewById(R.id.tv_gateway_message);
		ivPayment = (ImageView) view.findViewById(R.id.iv_payment);
		btnPay = (Button) view.findViewById(R.id.btn_pay);

		// Gateways 6 and 7 get their own text and button image; every other id, including 1, which
		// pay opens in BrowserFragment, gets the third pair.
		if (Constants.lastNokMessageItem.gatewayId == 6) {
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Google"));
			ivPayment.setImageResource(R.drawable.amazonbutton_new);
		} else if (Constants.lastNokMessageItem.gatewayId == 7) {
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Paypal"));
			ivPayment.setImageResource(R.drawable.paypalbutton_new);
		} else {
			gatewayMessage.setText(Localization.sharedInstance(parent).localizedText("Service Provided by Interswitch Ltd"));
			ivPayment.setImageResource(R.drawable.vervebutton_new);
		}
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Payment Confirmation"));
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText("* Please proceed using \"Pay\" below or swipe left to right to go back and edit any of your entries."));
		tvValue1.setText(Localization.sharedInstance(parent).localizedText("AMOUNT") + ":");
		tvValue2.setText(Localization.sharedInstance(parent).localizedText("AMOUNT CHARGED") + ":");
		tvValue3.setText(Localization.sharedInstance(parent).localizedText("TRANS. ID") + ":");
		tvValue4.setText(Localization.sharedInstance(parent).localizedText("EMAIL") + ":");
		// Both amounts take the item's currency label and two decimals: a label "NGN" with Amount
		// 1500.0 shows "NGN 1500.00".
		tvAmount.setText(String.format("%s %.2f", Constants.lastNokMessageItem.currencyValue, Constants.lastNokMessageItem.Amount));
		tvAmountCharged.setText(String.format("%s %.2f", Constants.lastNokMessageItem.currencyValue, Constants.lastNokMessageItem.Amount_charged));
		tvTransID.setText(Constants.lastNokMessageItem.transactionId);
		tvEmail.setText(Constants.lastNokMessageItem.emailId);
		btnPay.setText(Localization.sharedInstance(parent).localizedText("Pay"));
		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	/**
	 * Posts the order with the chosen gateway. A declined order goes straight to the report; an
	 * accepted one opens its payment page first (in the app for Interswitch, else the browser).
	 */
	public void pay() {
		// The stored index must be a valid position in the country table. The sender phone is that
		// country's code followed by the saved nok_phone_number, so code 234 and number 555 give
		// 234555.
		CountryItem senderCountry = DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok"));
		String senderPhone = senderCountry.countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number");
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("tranx_id", Constants.lastNokMessageItem.transactionId);
		params.put("gateway_type", "3");
		params.put("payment_gateway_id", "" + Constants.lastNokMessageItem.gatewayId);
		// Amount_charged, not Amount, is what gets posted, written as Java's default number text,
		// for example 1500.0 rather than 1500.00.
		params.put("transaction_amount", "" + Constants.lastNokMessageItem.Amount_charged);
		params.put("transaction_currency", "" + Constants.lastNokMessageItem.currencyId);
		params.put("transaction_email", Constants.lastNokMessageItem.emailId);
		params.put("sms_message", Constants.lastNokMessageItem.message);
		params.put("delivery_date[]", Constants.lastNokMessageItem.delivery_dates);
		params.put("sender_country_code", "" + senderCountry.countryId);
		params.put("sender_id", Constants.lastNokMessageItem.senderid);
		params.put("device_id", Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("sender_phone", senderPhone);
		if (!Constants.isfromcontactsid) {
			// RequestParams sends each list entry as its own recipients[] field, empty entries
			// included.
			params.put("recipients[]", Constants.lastNokMessageItem.numbers);
		} else {
			// The numbers of a contact id stay on the server: its blank places are dropped, the
			// id goes along and the sender gets a copy.
			ArrayList<String> temp = new ArrayList<String>();
			// With numbers ["111", "", "222"] and sender phone 999, the request lists 111, 222,
			// 999; temp is a new list, so the item's own numbers stay unchanged.
			for (int i = 0; i < Constants.lastNokMessageItem.numbers.size(); i++)
				if (Constants.lastNokMessageItem.numbers.get(i).length() > 0)
					temp.add(Constants.lastNokMessageItem.numbers.get(i));
			temp.add(senderPhone);
			params.put("recipients[]", temp);
			params.put("contact_id", Constants.contacsid);
		}

		// The full-screen progress dialog is not cancelable and stays up until onSuccess or
		// onFailure dismisses it, so the screen is blocked while the request runs; its custom view
		// is set after show.
		View view = ((LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customdialoge1, null);
		progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setCancelable(false);
		progress.show();
		progress.setContentView(view);

		// The handler is created here on the main thread, whose Looper AsyncHttpResponseHandler
		// captures, so both callbacks run on the UI thread and may touch views and fragments.
		new AsyncHttpClient().post("https://topup-service.example/webservices/v2/index.php/noksms/pay?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				progress.dismiss();
				Log.e("res", response);
				try {
					JSONObject obj = new JSONObject(response);
					// Any STATUS other than "ERROR" counts as accepted, and then MESSAGE must hold
					// the payment URL. A missing key or a body that is not JSON throws before any
					// field of the item is changed.
					boolean declined = obj.getString("STATUS").equals("ERROR");
					String resultURL = declined ? null : obj.getString("MESSAGE");
					// A declined order gets 2 for both status codes and an accepted one gets 1, so
					// an accepted order is recorded as successful before its payment page opens.
					Constants.lastNokMessageItem.topupStatus = declined ? 2 : 1;
					Constants.lastNokMessageItem.paymentStatus = declined ? 2 : 1;
					Constants.lastNokMessageItem.transactionStatus = declined ? "Unsuccessful" : "Successful";
					Constants.lastNokMessageItem.dateTime = new Date();
					// Contact-id mode is reset, so the next order sends plain recipients unless a
					// contact id is chosen again.
					Constants.isfromcontactsid = false;
					// The two history writes sit between switching Constants.DB_NAME to
					// LOCAL.sqlite and restoring the saved name; each switch is followed by
					// Utils.initDatabase, so everything after this step goes back to the previous
					// database.
					String dbmane = Constants.DB_NAME;
					Constants.DB_NAME = "LOCAL.sqlite";
					Utils.initDatabase(parent);
					DatabaseUtil.addNokTransactionid(Constants.lastNokMessageItem);
					DatabaseUtil.addNokTransaction(Constants.lastNokMessageItem);
					Constants.DB_NAME = dbmane;
					Utils.initDatabase(parent);
					// A declined order skips the payment page and leaves show_report false.
					if (declined) {
						showReport();
						return;
					}
					// The URL is kept in Constants.resultURL, and show_report is set before
					// navigating away, so the resume that follows the payment page shows the
					// report.
					Constants.resultURL = resultURL;
					show_report = true;
					// Gateway 1 opens in the app on the back stack, so Back returns here; other
					// gateways leave for an external viewer, and the report appears when this
					// fragment resumes.
					if (Constants.lastNokMessageItem.gatewayId == 1) {
						FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.container, new BrowserFragment());
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack("browser");
						ft.commit();
					} else {
						SplashActivity.open_shk_dig = true;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.resultURL)));
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON gets the same warning as a failed
					// request; nothing was recorded, and the button only closes the dialog, so Pay
					// can be pressed again.
					e.printStackTrace();
					new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
							.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
							.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// This covers connection errors, timeouts and non-2xx replies, which
				// AsyncHttpClient reports as failures; nothing is stored, so the order can be
				// retried.
				progress.dismiss();
				new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
						.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
						.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
	}

	/** Clears the back stack, so Back cannot pay again, and shows the Noksms report. */
	private void showReport() {
		Constants.isModify = false;
		// Popping with null and POP_BACK_STACK_INCLUSIVE removes every entry. The replace below is
		// queued after that pop, so the report ends up as the only entry.
		parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, new NokTransactionReportFragment(), "nokTransactionReportFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack("nokTransactionReportFragment");
		ft.commit();
	}
}
