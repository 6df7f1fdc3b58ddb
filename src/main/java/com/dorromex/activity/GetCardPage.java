/*
 * Fragment that takes a Quick Airtime pin, loads the user's saved cards, and starts a top-up
 * payment for either one transaction in Constants.lastTransaction or a batch in
 * Constants.multiTransactions; Constants.topupType == 1 selects the single path. Confirming the
 * pin stores it and calls fetchcardonfile. A card list in the reply refills the local card table
 * and opens the card payment screen. Any other reply, and the pay-without-pin button, go to
 * requestTopup or requestMultiTopup. Those post the converted payment amount, record pending
 * transactions in LOCAL.sqlite, open the returned redirect URL and set Constants.needQuery, so the
 * next onResume runs queryTransaction to fetch the outcome and show the transaction report. All
 * state passes through static Constants fields and the shared progress1 dialog field.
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
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CardItem;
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
 * Must be hosted by a MenuActivity, because every dialog, preference read and fragment transaction
 * here goes through the parent set in onAttach.
 */
public class GetCardPage extends Fragment {

	Button btn_pay_without_pin;
	/**
	 * The typed pin is read in three places: it is saved to preferences, sent as the request pin,
	 * and stored with each fetched card.
	 */
	EditText etPin;
	boolean isclick = false;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MenuActivity.
		parent = (MenuActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_get_card, container, false);
		init(view);

		return view;
	}
	/**
	 * Null until onAttach runs, so no handler or request in this class can run before the fragment
	 * is attached.
	 */
	private MenuActivity parent;
	TextView tvConfirmPin;
	/**
	 * One dialog field is shared by every request; each request assigns a new dialog, and
	 * callbacks dismiss whichever instance the field holds when the reply arrives.
	 */
	ProgressDialog progress1;
	
	String phone;
	/**
	 * Binds the pin field, the confirm label and the pay-without-pin button, and installs both
	 * click handlers; it must run before any request reads etPin.
	 */
	private void init(View view) {
		etPin = (EditText) view.findViewById(R.id.et_pin);
		tvConfirmPin = (TextView) view.findViewById(R.id.tv_confirm_pin);
		btn_pay_without_pin = (Button) view.findViewById(R.id.btn_pay_without_pin);

		tvConfirmPin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only pin shows a warning and sends nothing. The preference
				// keeps the text as typed, while the request sends it trimmed.
				if (etPin.getText().toString().trim().length() > 0) {
					Pref.setStringValue(parent, "dorromex", "QAT_pin",	etPin.getText().toString());
					fetchcardonfile(parent);
                } else {
                    // Building and showing the dialog is inside try, so an exception there only
                    // prints a stack trace.
                    try {
                        new AlertDialog.Builder(parent)
                                .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                                .setMessage(Localization.sharedInstance(parent).localizedText("Please enter Quick Airtime pin"))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			}
		});


		btn_pay_without_pin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A topupType of 1 pays the single lastTransaction; any other value pays the whole
				// multiTransactions batch.
				if(Constants.topupType == 1)
				requestTopup();
			else
				requestMultiTopup();
			}
		});


	}


    /**
     * Posts the auth token, client id, email, trimmed pin, device id and registered phone to the
     * card fetch service behind a non-cancelable full-screen progress dialog. The Context argument
     * supplies only the token and client id; the other values come from parent.
     */
    public void fetchcardonfile(Context c) {

        final LayoutInflater inflator = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.customdialoge1, null);
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        // setContentView is called after show, so the inflated customdialoge1 layout replaces the
        // default progress layout.
        progress1.show();
        if (view != null) {
            progress1.setContentView(view);
        } else {
            System.out.println(" - VIEW is NULL -");
        }


        // This literal is sent only if reading ANDROID_ID throws; the exception itself is ignored.
        String u_dev_id = "351600050009838";
        try {
            u_dev_id = Settings.Secure.getString(parent.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("authtoken", Pref.getStringValue(c, "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
        params.put("email_address", Pref.getStringValue(parent, "dorromex", "email"));
        params.put("pin", etPin.getText().toString().trim());
        params.put("device_id", u_dev_id);


        // Built from the country code of the entry at the saved index countrySelectedIndex_nok
        // plus the saved nok_phone_number. For example, code 44 and number 7700900123 give
        // 447700900123. An index outside the country list throws IndexOutOfBoundsException before
        // anything is posted.
        params.put("registered_phone_number",DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));

        Log.e("client_id",Pref.getStringValue(c, "dorromex", "client_id"));
        Log.e("email_address",Pref.getStringValue(parent, "dorromex", "email"));
        Log.e("device_id",u_dev_id);
        Log.e("registered_phone_number",DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));


        client.post("https://topup-api.example/webservices/v2/index.php/cards/fetch", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                // Dismissed before parsing, so the dialog is gone on every reply path. A later
                // requestMultiTopup then sees no showing dialog and creates its own.
                progress1.dismiss();
                try {
                    JSONObject jobjReg = new JSONObject(response);

                    // A reply without a MESSAGE key ends here, with no message and no navigation.
                    if (jobjReg.has("MESSAGE")) {

                        try {
                            // When MESSAGE is an array, getString returns the array's JSON text.
                            // The "[" prefix test therefore tells a card list apart from a plain
                            // text message.
                            String Message = jobjReg.getString("MESSAGE");
                            Log.e("Message",Message);

                            // A JSON array means cards are on file
                            if (Message.startsWith("[")) {
                              JSONArray array = jobjReg.getJSONArray("MESSAGE");
                                // The fetched list replaces the cards kept before.
                                DatabaseUtil.drop_Card_Details_Table(parent);
                                // The table is recreated right after the drop so Add_Card_Details
                                // has a table to write to. An empty array leaves it empty and
                                // still navigates.
                                DatabaseUtil.Create_Card_Details_Table(parent);
                                    Log.e("array",""+array);

                                for (int i = 0; i < array.length(); i++) {

                                    CardItem card=new CardItem();
                                    card.setId(array.getJSONObject(i).getString("id"));
                                    card.setCard_description(array.getJSONObject(i).getString("card_description"));
                                    // The pin comes from the field at reply time, not from the
                                    // value that was sent.
                                    card.setPin(etPin.getText().toString().trim());
                                    DatabaseUtil.Add_Card_Details(parent,card);
                                }

                                // The card payment screen replaces this one and goes on the back
                                // stack, so Back returns to the pin page.
                                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                                CardPatmentActivityFirst cardPatmentActivityFirst = new CardPatmentActivityFirst();
                                ft.replace(R.id.container, cardPatmentActivityFirst);
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                ft.addToBackStack("cardPatmentActivityFirst");
                                ft.commit();


                            } else {
                                // A text MESSAGE, meaning no card list, goes straight to payment,
                                // the same as the pay-without-pin button.
                                if(Constants.topupType == 1)
                                    requestTopup();
                                else
                                    requestMultiTopup();
                            }

                        } catch (JSONException e) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A network failure only removes the dialog; no message is shown.
                progress1.dismiss();
            }
        });

    }

	/**
	 * Returns the factor applied to lastTransaction.paymentAmount and, as a side effect, sets
	 * lastTransaction.currencyId. It first finds the gateway whose gatewayId equals the
	 * transaction's gatewayId, then picks a rate according to the transaction currency and the
	 * gateway currency.
	 */
	public float getExchangeRate() {
		ArrayList<ExchangeRateItem> exhangeRates = DatabaseUtil.getExchangeRates();
		ArrayList<GatewayItem> gateways = DatabaseUtil.getGateways();
		GatewayItem gateway = null;

		for (int i = 0; i < gateways.size(); ++i) {
			if(gateways.get(i).gatewayId == Constants.lastTransaction.gatewayId) {
				gateway = DatabaseUtil.getGateways().get(i);
				break;
			}
		}
		// A USD transaction on an NGN gateway uses the naira rate of the United States row. On any
		// other gateway currency it uses factor 1 with currency id 244.
		if(Constants.lastTransaction.currencyType.equals("USD")) {
			if(gateway.gatewayCurrency.equals("NGN")) {
				for (int i = 0; i < exhangeRates.size(); ++i) {
					// matches is a full regular-expression match, so countryName must be exactly
					// "United States" for this row to be chosen.
					if(exhangeRates.get(i).countryName.matches("United States")) {
						Constants.lastTransaction.currencyId = exhangeRates.get(i).countryId;
						return exhangeRates.get(i).nairaExchangeRate;
					}
				}
				// Returning 0 makes the posted payment amount 0.0.
				return 0;
			}
			else {
				// With factor 1 the amount is sent unchanged; for example, paymentAmount 10 posts
				// "10.0".
				Constants.lastTransaction.currencyId = 244;
				return 1;
			}
		}
		else {
			// Non-USD transactions use the row whose countryId equals the transaction's countryId,
			// and that id also becomes the currency id.
			for(int i = 0; i < exhangeRates.size(); ++i) {
				if(Constants.lastTransaction.countryId == exhangeRates.get(i).countryId) {
					Constants.lastTransaction.currencyId = exhangeRates.get(i).countryId;
					// Uses the USD rate only when the gateway's currency is USD. For example,
					// usdExchangeRate 1.5 and paymentAmount 20 post 30.0. Without a matched
					// gateway the naira rate is used.
					if(gateway != null)
						return gateway.gatewayCurrency.equals("USD") ? exhangeRates.get(i).usdExchangeRate : exhangeRates.get(i).nairaExchangeRate;
					else
						return exhangeRates.get(i).nairaExchangeRate;
				}
			}
			return 0;
		}
	}

	/**
	 * Batch version of the rate lookup. The gateway is taken by list position gatewayId - 1, so
	 * gateway id 3 reads the third entry, and ids must follow list order starting at 1. Instead of
	 * setting one currencyId, it stamps the chosen currency id on every entry of
	 * multiTransactions.
	 */
	public float getExchangeRate(int gatewayId, String type, int countryId) {
		ArrayList<ExchangeRateItem> exhangeRates = DatabaseUtil.getExchangeRates();
		GatewayItem gateway = DatabaseUtil.getGateways().get(gatewayId - 1);

		if(type.equals("USD")) {
			if(gateway.gatewayCurrency.equals("NGN")) {
				for (int i = 0; i < exhangeRates.size(); ++i) {
					// Same exact full-match rule as the single version: only a row named exactly
					// "United States" qualifies.
					if(exhangeRates.get(i).countryName.matches("United States")) {
						for (int j = 0; j < Constants.multiTransactions.size(); ++j)
							Constants.multiTransactions.get(j).currencyId = exhangeRates.get(i).countryId;
						return exhangeRates.get(i).nairaExchangeRate;
					}
				}
				return 0;
			}
			else {
				// Every batch entry gets currency id 244, and the amounts are used unconverted.
				for (int j = 0; j < Constants.multiTransactions.size(); ++j)
					Constants.multiTransactions.get(j).currencyId = 244;
				return 1;
			}
		}
		else {
			for(int i = 0; i < exhangeRates.size(); ++i) {
				if(countryId == exhangeRates.get(i).countryId) {
					for (int j = 0; j < Constants.multiTransactions.size(); ++j)
						Constants.multiTransactions.get(j).currencyId = exhangeRates.get(i).countryId;
					// The first row matching countryId decides both the currency id for all
					// entries and the rate.
					return gateway.gatewayCurrency.equals("USD") ? exhangeRates.get(i).usdExchangeRate : exhangeRates.get(i).nairaExchangeRate;
				}
			}
			return 0;
		}
	}

	/**
	 * Shows the text exactly as given. Callers localize it themselves or pass the server's MESSAGE
	 * text.
	 */
	private void showWarning(String text) {
		new AlertDialog.Builder(parent)
				.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
				.setMessage(text)
				.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	/**
	 * Maps lastTransaction.countryId to a country name through the country list, then asks
	 * DatabaseUtil for the product with that name and the transaction's operatorId. If no country
	 * matches, null is passed as the name.
	 */
	public int getProductId() {
		ArrayList<CountryItem> temp = DatabaseUtil.getCountries();
		String selectedCountry = null;
		for(int i = 0; i < temp.size(); ++i) {
			if (temp.get(i).countryId == Constants.lastTransaction.countryId) {
				selectedCountry = temp.get(i).countryName;
				break;
			}
		}

		ProductItem product = DatabaseUtil.getProduct(selectedCountry, Constants.lastTransaction.operatorId);
		return product.productId;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is set by a successful payment request before the payment page opens. Returning
		// to this fragment therefore runs one status lookup, and clearing the flag stops later
		// resumes from repeating it; the lookup is asynchronous, so clearing right after the call
		// is enough.
		if(Constants.needQuery) {
			queryTransaction();
			Constants.needQuery = false;
		}
	}

	/**
	 * Posts the single lastTransaction to the activation service. On SUCCESS it stores the
	 * transaction as pending and opens the returned redirect URL; otherwise it shows the server's
	 * or a network message.
	 */
	public void requestTopup() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("email_address", Constants.lastTransaction.emailId);
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("transaction_id", Constants.lastTransaction.transactionId);
		// Dashes are removed, so 080-123-4567 is sent as 0801234567.
		params.put("phone_number", Constants.lastTransaction.phoneNumber.replace("-", ""));
		params.put("product_id", String.valueOf(Constants.lastTransaction.productId));
		params.put("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));
		// getExchangeRate also sets currencyId. Because this line runs before the next one,
		// topup_currency sends the id chosen here.
		params.put("payment_amount", String.valueOf(Constants.lastTransaction.paymentAmount * getExchangeRate()));
		params.put("topup_currency", String.valueOf(Constants.lastTransaction.currencyId));
		// The payment currency is the fixed value 172 for every request in this class.
		params.put("payment_currency", "172");
		params.put("registered_phone_number", DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));

		// The dialog appears only after all parameters are built, so an exception while building
		// them leaves no dialog on screen.
		final LayoutInflater inflator = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.customdialoge1, null);
		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}

		client.post("https://topup-api.example/webservices/v2/index.php/cards/activate?", params, new AsyncHttpResponseHandler() {
			JSONObject object;

			@Override
			public void onSuccess(String response) {
				Log.e("response",response);
				try {
					object = new JSONObject(response);
					// A reply without STATUS throws JSONException and is reported as a network
					// problem.
					String status = object.getString("STATUS");

					if(status.equals("SUCCESS")) {
						JSONObject jMessage = object.getJSONObject("MESSAGE");
						// Set before navigation so onResume performs the status lookup when the
						// user comes back from the payment page.
						Constants.needQuery = true;
						// The record is stored with status pending, which queryTransaction later
						// updates.
						Constants.lastTransaction.transactionStatus = "pending";
						Constants.resultURL = jMessage.getString("redirect");
						// Save into the local database, then switch back to the previous one
						String dbmane = Constants.DB_NAME;
						Constants.DB_NAME = "LOCAL.sqlite";
						// initDatabase is rerun after each DB_NAME change, and the saved name is
						// restored afterwards. The add therefore happens between the two switches,
						// and later code sees the previous name again.
						Utils.initDatabase(parent);
						DatabaseUtil.addTransaction(Constants.lastTransaction);
						Constants.DB_NAME = dbmane;
						Utils.initDatabase(parent);

					 	// Gateways 1 and 9 open the redirect in BrowserFragment inside the app.
					 	// All others hand it to an external viewer through ACTION_VIEW, after
					 	// setting SplashActivity.open_shk_dig.
					 	if(Constants.lastTransaction.gatewayId == 1 || Constants.lastTransaction.gatewayId == 9) {
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							BrowserFragment browserFragment = new BrowserFragment();
							ft.replace(R.id.container, browserFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("browser");
							ft.commit();
						}
						else {
							SplashActivity.open_shk_dig = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.resultURL));
							startActivity(browserIntent);
						}
					}
					else
						showWarning(object.optString("MESSAGE"));
				} catch (JSONException e) {
					e.printStackTrace();
					showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
				}
				// Runs after both the success path and the JSON-error path, so the dialog is
				// removed in either case.
				progress1.dismiss();
			}

			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();
				try {
					new AlertDialog.Builder(parent)
							.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
							.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
							.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pays the whole multiTransactions batch in one request to the card pay service. The
	 * transaction id and email come from the first entry, and per-entry values are sent as
	 * parallel lists.
	 */
	public void requestMultiTopup() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("transaction_id", Constants.multiTransactions.get(0).transactionId);
		float total = 0;
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		ArrayList<String> topupAmounts = new ArrayList<String>();
		ArrayList<String> productIds = new ArrayList<String>();
		ArrayList<String> curriences = new ArrayList<String>();
		// The lists are filled in multiTransactions order, so the i-th phone number, product,
		// amount and currency all belong to the same entry.
		for(int i = 0; i < Constants.multiTransactions.size(); ++i) {
			phoneNumbers.add(Constants.multiTransactions.get(i).phoneNumber.replace("-", ""));
			productIds.add("" + Constants.multiTransactions.get(i).productId);
			topupAmounts.add(String.valueOf(Constants.multiTransactions.get(i).topupAmount));
			// The rate always comes from entry 0's gateway, currency and country, so every entry
			// converts at the same rate. Each call also re-stamps every entry's currencyId before
			// the currency list reads it below. For example, payment amounts 5 and 7 at rate 2
			// give a total of 24.0.
			total += Constants.multiTransactions.get(i).paymentAmount * getExchangeRate(Constants.multiTransactions.get(0).gatewayId,
					Constants.multiTransactions.get(0).currencyType, Constants.multiTransactions.get(0).countryId);
			curriences.add(String.valueOf(Constants.multiTransactions.get(i).currencyId));
		}
		params.put("phone_number[]", phoneNumbers);
		params.put("product_id[]", productIds);
		params.put("topup_amount[]", topupAmounts);
		params.put("topup_currency[]", curriences);
		params.put("payment_amount", String.valueOf(total));
		params.put("payment_currency", "172");
		params.put("email_address", Constants.multiTransactions.get(0).emailId);

		// A dialog that is still showing is reused rather than stacked. A dismissed or missing one
		// is replaced.
		if(progress1 == null || !progress1.isShowing()) {
			final LayoutInflater inflator = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(R.layout.customdialoge1, null);
			progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress1.setCancelable(false);
			progress1.show();
			if (view != null) {
				progress1.setContentView(view);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
		}

		client.post("https://topup-api.example/webservices/v2/index.php/cards/pay?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Dismissed first, so every later branch runs with the dialog gone.
				progress1.dismiss();
				Log.e("response",response);
				try {
					JSONObject object = new JSONObject(response);
					String status = object.getString("STATUS");

					if(status.equals("SUCCESS")) {
						JSONObject jMessage = object.getJSONObject("MESSAGE");
						Constants.needQuery = true;

						String dbmane = Constants.DB_NAME;
						// DB_NAME is switched before the statuses are set, but the database is
						// reopened only afterwards. All entries are then written as pending inside
						// a single switch.
						Constants.DB_NAME = "LOCAL.sqlite";
						for (int i = 0; i < Constants.multiTransactions.size(); i++) {
                            Constants.multiTransactions.get(i).transactionStatus = "pending";
                        }
						Constants.resultURL = jMessage.getString("redirect");
						Utils.initDatabase(parent);
						for (int i = 0; i < Constants.multiTransactions.size(); i++)
							DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
						Constants.DB_NAME = dbmane;
						Utils.initDatabase(parent);

						// Only entry 0's gateway decides between the in-app browser and the
						// external viewer.
						if(Constants.multiTransactions.get(0).gatewayId == 1 || Constants.multiTransactions.get(0).gatewayId == 9) {
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							BrowserFragment browserFragment = new BrowserFragment();
							ft.replace(R.id.container, browserFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("browser");
							ft.commit();
						}
						else {
							SplashActivity.open_shk_dig = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.resultURL));
							startActivity(browserIntent);
						}
					}
					else
						showWarning(object.optString("MESSAGE"));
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
	 * Asks the lookup service for the outcome of the last payment and applies it to the local
	 * records, then shows the report or an abandoned-transaction prompt. The transaction id comes
	 * from lastTransaction or from the first batch entry, depending on topupType.
	 */
	public void queryTransaction() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		if (Constants.topupType == 1)
			params.put("transaction_id", Constants.lastTransaction.transactionId);
		else
			params.put("transaction_id", Constants.multiTransactions.get(0).transactionId);

		final LayoutInflater inflator = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.customdialoge1, null);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		// The wait text is set on the inflated layout before that layout becomes the dialog's
		// content.
		textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait. Updating Transaction Report."));
		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}

		client.post("https://topup-api.example/webservices/v2/index.php/QAT/transactionlookup", params, new AsyncHttpResponseHandler() {

			@Override
            public void onSuccess(String response) {
				progress1.dismiss();
				try {
					Log.e("response",response);
					JSONObject joResult = new JSONObject(response);
					String status = joResult.getString("STATUS");
					if (status.equals("SUCCESS")) {
						String sMessage = Utils.getJSONStringValue(joResult, "MESSAGE", null);
						// Compared after lowercasing, so any capitalization of "invalid
						// transaction id" counts. Any other MESSAGE must be JSON object text, or
						// the parse throws.
						boolean invalidId = sMessage != null && sMessage.toLowerCase().equals("invalid transaction id");
						JSONObject message = invalidId ? null : new JSONObject(sMessage);

						if (Constants.topupType == 1) {
							if (!invalidId) {
								JSONArray array_transaction = message.getJSONArray("topup_details");
								// Takes the top-up status from the first topup_details element and
								// the payment status from the top level, each with fallback -1.
								Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(array_transaction.getJSONObject(0), "topup_status", -1);
								Constants.lastTransaction.paymentStatus = Utils.getJSONIntValue(message, "payment_status", -1);
								String dbmane = Constants.DB_NAME;
								Constants.DB_NAME = "LOCAL.sqlite";
								Utils.initDatabase(parent);
								DatabaseUtil.updateTransaction(Constants.lastTransaction);
								Constants.DB_NAME = dbmane;
								Utils.initDatabase(parent);
							}

							// An abandoned transaction shows a choice and does not navigate.
							// Delete removes the local record, while Save marks it as saved and
							// updates it.
							if(invalidId) {
								new AlertDialog.Builder(parent)
										.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
										.setMessage(Localization.sharedInstance(parent).localizedText(
												"Transaction was abandoned"))
										.setPositiveButton(Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												String dbname = Constants.DB_NAME;
												Constants.DB_NAME = "LOCAL.sqlite";
												Utils.initDatabase(parent);
												DatabaseUtil.deleteTransaction(Constants.lastTransaction);
												Constants.DB_NAME = dbname;
												Utils.initDatabase(parent);
											}
										})
										.setNegativeButton(Localization.sharedInstance(parent).localizedText("Save"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Constants.lastTransaction.transactionStatus = "saved";
												String dbname = Constants.DB_NAME;
												Constants.DB_NAME = "LOCAL.sqlite";
												Utils.initDatabase(parent);
												DatabaseUtil.updateTransaction(Constants.lastTransaction);
												Constants.DB_NAME = dbname;
												Utils.initDatabase(parent);
											}
										})
										.show();
							}
							else {
								// The catch keeps a failing fragment commit, such as one attempted
								// after the activity saved its state, from ending the callback.
								try {
									FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
									TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
									ft.replace(R.id.container, transactionReportFragment);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									ft.addToBackStack("transactionReport");
									ft.commit();
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						}
						else {
							if (!invalidId) {
								// topup_details is matched to entries by position. If the array is
								// shorter, JSONException is thrown before any database write. The
								// single payment status is copied onto every entry.
								JSONArray array_transaction = message.getJSONArray("topup_details");
								for (int i = 0; i < Constants.multiTransactions.size(); ++i) {
									Constants.multiTransactions.get(i).topupStatus = Utils.getJSONIntValue(array_transaction.getJSONObject(i), "topup_status", -1);
									Constants.multiTransactions.get(i).paymentStatus = Utils.getJSONIntValue(message, "payment_status", -1);
								}
								String dbmane = Constants.DB_NAME;
								Constants.DB_NAME = "LOCAL.sqlite";
								Utils.initDatabase(parent);
								for (int i = 0; i < Constants.multiTransactions.size(); ++i)
									DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
								Constants.DB_NAME = dbmane;
								Utils.initDatabase(parent);
							}

							if(invalidId) {
								new AlertDialog.Builder(parent)
										.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
										.setMessage(Localization.sharedInstance(parent).localizedText(
												"Transaction was abandoned"))
										.setPositiveButton(Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												String dbname = Constants.DB_NAME;
												Constants.DB_NAME = "LOCAL.sqlite";
												Utils.initDatabase(parent);
												// Only the first batch entry is deleted, or marked
												// as saved below; the other entries keep their
												// pending records.
												DatabaseUtil.deleteTransaction(Constants.multiTransactions.get(0));
												Constants.DB_NAME = dbname;
												Utils.initDatabase(parent);
											}
										})
										.setNegativeButton(Localization.sharedInstance(parent).localizedText("Save"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Constants.multiTransactions.get(0).transactionStatus = "saved";
												String dbname = Constants.DB_NAME;
												Constants.DB_NAME = "LOCAL.sqlite";
												Utils.initDatabase(parent);
												DatabaseUtil.updateTransaction(Constants.multiTransactions.get(0));
												Constants.DB_NAME = dbname;
												Utils.initDatabase(parent);
											}
										})
										.show();
							}
							else {
								try {
									FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
									TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
									ft.replace(R.id.container, transactionReportFragment);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									ft.addToBackStack("transactionReport");
									ft.commit();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					}
					else if(joResult.getString("STATUS").equals("ERROR")) {
						if (Constants.topupType == 1) {
							Constants.lastTransaction.topupStatus = 2;
							Constants.lastTransaction.paymentStatus = 2;
						}
						else {
							String dbmane = Constants.DB_NAME;
							Constants.DB_NAME = "LOCAL.sqlite";
							Utils.initDatabase(parent);
							for (int i = 0; i < Constants.multiTransactions.size(); ++i) {
								Constants.multiTransactions.get(i).topupStatus = 2;
								Constants.multiTransactions.get(i).paymentStatus = 2;
								DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
							}
							Constants.DB_NAME = dbmane;
							Utils.initDatabase(parent);
						}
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
					// JSON errors end here with no message. The dialog was already dismissed at
					// the start of the callback.
					e.printStackTrace();
				}
            }

			@Override
			public void onFailure(Throwable e) {
				// A network failure dismisses the dialog and shows a warning. needQuery stays
				// cleared, so no lookup is retried automatically.
				progress1.dismiss();
				new AlertDialog.Builder(parent)
					.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
					.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
					.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
			}
		});
	}

}
