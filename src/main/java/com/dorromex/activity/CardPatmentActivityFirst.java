/*
 * Shows the user's saved payment cards from the local card table and starts card top-ups. Proceed
 * moves to the second card-payment screen once a card is chosen. Pay Another sends a top-up
 * request. Refresh downloads the card list, rebuilds the local card table and reloads this screen.
 * A successful top-up posts the transaction held in the shared Constants state, stores it as
 * pending in LOCAL.sqlite and opens the returned redirect. The next onResume then looks the
 * transaction up and records its status. Every write to LOCAL.sqlite swaps Constants.DB_NAME,
 * re-initialises the database, then restores the previous name and initialises again.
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
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dorromex.listener.CardListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPatmentActivityFirst extends Fragment
{
	/**
	 * These static selections are shared beyond this instance. onCreateView clears all three to
	 * empty each time the view is built, and Proceed acts only once selectedCardDetails is
	 * non-empty.
	 */
	public static String selectedCardID;
	public static String selectedCardDetails;
	public static String selectedCardPin;
	CardListAdapter cardListAdpater;
	TextView tvPayAnother;
	TextView tvProceed ;
	ListView lvCards ;
	ArrayList<CardItem> mCardItem = new ArrayList<>() ;
	/**
	 * Set in onAttach by casting the host activity, so the host must be a MenuActivity. It
	 * supplies the context, fragment manager and preferences for every request below.
	 */
	private MenuActivity parent;
	/**
	 * Shared by every request in this class. Each network callback dismisses whichever dialog is
	 * stored here at that moment.
	 */
	ProgressDialog progress1 ;
	ImageView ivRefresh ;
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// onAttach runs before onCreateView, so parent is already set when init reads the card
		// table with it.
		parent = (MenuActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_cardpayment_first, container, false);
		// Must run before the listeners are attached, because init assigns the views that the
		// listeners are set on.
		init(view) ;
		selectedCardID = "" ;
		selectedCardDetails = "";
		selectedCardPin = "" ;
		tvProceed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click with no selected card does nothing. The second screen is pushed on the
				// back stack, so Back returns to this list.
				if(selectedCardDetails.length() > 0)
				{
					FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
					CardPatmentActivitySecond cardPatmentActivitySecond = new CardPatmentActivitySecond();
					ft.replace(R.id.container, cardPatmentActivitySecond);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("transactionReport");
					ft.commit();
				}
			}
		});
		
		tvPayAnother.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A value of 1 sends the single request built from Constants.lastTransaction. Any
				// other value sends the combined request built from Constants.multiTransactions.
				if (Constants.topupType == 1)
				{
					requestTopup();
				}
				else
				{
					requestMultiTopup();
				}
			}
		});
		
		ivRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fetchcardonfile(parent);
			}
		});
		return view;
		
	}
	
	/**
	 * Shows a full-screen progress dialog that cannot be cancelled, then posts the stored
	 * credentials, device id and registered phone number to fetch the cards on file. The auth
	 * token and client id are read through the context argument; the other preferences are read
	 * through parent.
	 */
	public void fetchcardonfile(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		
		if (view != null)
		{
			progress1.setContentView(view);
		}
		else
		{
			System.out.println(" - VIEW is NULL -");
		}
		// Fallback device id used when the Android id cannot be read
		String u_dev_id = "351600050009838";
		// Any failure reading the Android id is ignored, so the request still goes out with the
		// fallback value above.
		try
		{
			u_dev_id = Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(context, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(context, "dorromex", "client_id"));
		params.put("email_address", Pref.getStringValue(parent, "dorromex", "email"));
		params.put("pin", Pref.getStringValue(parent, "dorromex", "QAT_pin"));
		params.put("device_id", u_dev_id);
		// Joins the country code of the country at the saved list index with the saved phone
		// number. The saved index must be within the countries list.
		params.put("registered_phone_number", DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));
		
		client.post("https://api.topup-service.example/webservices/v2/index.php/cards/fetch", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				// The card table is emptied and recreated before the response is parsed. A
				// response that is not valid JSON therefore still leaves the table with no cards.
				DatabaseUtil.drop_Card_Details_Table(parent) ;
				DatabaseUtil.Create_Card_Details_Table(parent) ;
				progress1.dismiss();
				JSONObject json;
				boolean hasMessage;
				try
				{
					json = new JSONObject(response);
					hasMessage = json.has("MESSAGE");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return;
				}
				try
				{
					// Without a MESSAGE key nothing further happens, and the list on screen keeps
					// showing the cards it held before the table was cleared.
					if (hasMessage)
					{
						String message = json.getString("MESSAGE");
						
						// getString returns an array value as its JSON text, so a leading bracket
						// marks a card list. Each element contributes its id and description, and
						// every card is stored with the same saved PIN.
						if(message.startsWith("[")) {
							JSONArray jsonArry = null;
							jsonArry = json.getJSONArray("MESSAGE");
							for (int i = 0; i < jsonArry.length(); i++) {
								CardItem mCard = new CardItem();
								mCard.setId(jsonArry.getJSONObject(i).getString("id"));
								mCard.setCard_description(jsonArry.getJSONObject(i).getString("card_description"));
								mCard.setPin(Pref.getStringValue(parent, "dorromex", "QAT_pin"));
								DatabaseUtil.Add_Card_Details(parent, mCard);
							}
							// Replaces this fragment with a fresh instance, whose init reloads the
							// list from the rebuilt table.
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							CardPatmentActivityFirst cardPatmentActivityFirst = new CardPatmentActivityFirst();
							ft.replace(R.id.container, cardPatmentActivityFirst);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("cardPatmentActivityFirst");
							ft.commit();
						}else{
							// A MESSAGE that is not an array means there are no cards to list, so
							// the flow goes straight to the top-up request chosen by topupType.
							if (Constants.topupType == 1)
							{
								requestTopup();
							}
							else
							{
								requestMultiTopup();
							}
						}
						// Reloads this instance's list from the table as well. For example, two
						// returned cards give two rows in the table and two rows shown.
						mCardItem.clear() ;
						mCardItem = DatabaseUtil.get_Card_Details(parent) ;
						cardListAdpater = new CardListAdapter(parent, mCardItem);
						lvCards.setAdapter(cardListAdpater);
					}
				}
				catch (JSONException e)
				{
				}
			}
			
			// On a network failure the dialog closes and the card table is left unchanged.
			@Override
			public void onFailure(Throwable error)
			{
				progress1.dismiss();
			}
		});
	}
	/**
	 * Binds the views and fills the list from the local card table, so the list reflects the table
	 * every time the view is created.
	 */
	private void init(View view)
	{
		tvPayAnother = (TextView) view.findViewById(R.id.tv_pay_another);
		lvCards = (ListView) view.findViewById(R.id.lv_cards);
		ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		mCardItem.clear() ;
		mCardItem = DatabaseUtil.get_Card_Details(parent) ;
		cardListAdpater = new CardListAdapter(parent, mCardItem);
		lvCards.setAdapter(cardListAdpater);
		tvProceed = (TextView) view.findViewById(R.id.tv_proceed);
	}
	
	/**
	 * Returns the factor that converts lastTransaction.paymentAmount for the request, and sets
	 * lastTransaction.currencyId as a side effect. The gateway is matched on
	 * lastTransaction.gatewayId. The USD branch reads that gateway directly, so it needs a match;
	 * the other branch falls back to the naira rate when none is found. It returns 0.0 when no
	 * rate row matches, which zeroes the payment amount.
	 */
	public float getExchangeRate()
	{
		ArrayList<ExchangeRateItem> exchangeRateItems = DatabaseUtil.getExchangeRates();
		GatewayItem item = null;
		ArrayList<GatewayItem> items = new ArrayList<GatewayItem>();
		items = DatabaseUtil.getGateways();
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).gatewayId == Constants.lastTransaction.gatewayId)
			{
				item = DatabaseUtil.getGateways().get(i);
				break;
			}
		}
		
		// For a USD transaction on an NGN gateway, the rate is the United States row's naira rate.
		// For example, with a rate of 360, a payment of 10 is sent as 3600.0. On any other gateway
		// currency the rate is 1.0 and the currency id is set to 244.
		if (Constants.lastTransaction.currencyType.equals("USD"))
		{
			if (item.gatewayCurrency.equals("NGN"))
			{
				for (int i = 0; i < exchangeRateItems.size(); i++)
				{
					// matches takes a regular expression, but this pattern has no special
					// characters, so it holds only when the whole name is exactly "United States".
					if (exchangeRateItems.get(i).countryName.matches("United States"))
					{
						Constants.lastTransaction.currencyId = exchangeRateItems.get(i).countryId;
						return exchangeRateItems.get(i).nairaExchangeRate;
					}
				}
				return 0.0f;
			}
			else
			{
				Constants.lastTransaction.currencyId = 244;
				return 1.0f;
			}
		}
		else
		{
			// For any currency other than USD, the row whose countryId equals the transaction's
			// country is used. Its id becomes the currency id, and the gateway's currency picks
			// the USD or the naira rate.
			for (int i = 0; i < exchangeRateItems.size(); i++)
			{
				if (Constants.lastTransaction.countryId == exchangeRateItems.get(i).countryId)
				{
					Constants.lastTransaction.currencyId = exchangeRateItems.get(i).countryId;
					return item != null ? item.gatewayCurrency.equals("USD") ?
							exchangeRateItems.get(i).usdExchangeRate :
							exchangeRateItems.get(i).nairaExchangeRate :
							exchangeRateItems.get(i).nairaExchangeRate;
				}
			}
			return 0.0f;
		}
	}
	
	/**
	 * The multi-transaction form of the rate lookup. It takes the gateway by list position
	 * gatewayId - 1, so ids must be 1-based and follow the gateways list order. Every found-rate
	 * branch writes the chosen currency id into every entry of Constants.multiTransactions. It
	 * returns 0.0 when no row matches.
	 */
	public float getExchangeRate(int gatewayId, String currencyType, int countryId)
	{
		ArrayList<ExchangeRateItem> exchangeRateItems = DatabaseUtil.getExchangeRates();
		GatewayItem gatewayItem = DatabaseUtil.getGateways().get(gatewayId - 1);
		
		if (gatewayItem != null)
		{
			if (currencyType.equals("USD"))
			{
				if (gatewayItem.gatewayCurrency.equals("NGN"))
				{
					for (int i = 0; i < exchangeRateItems.size(); i++)
					{
						if (exchangeRateItems.get(i).countryName.matches("United States"))
						{
							for (int j = 0; j < Constants.multiTransactions.size(); j++)
							{
								Constants.multiTransactions.get(j).currencyId = exchangeRateItems.get(i).countryId;
							}
							return exchangeRateItems.get(i).nairaExchangeRate;
						}
					}
					return 0.0f;
				}
				else
				{
					for (int j = 0; j < Constants.multiTransactions.size(); j++)
					{
						Constants.multiTransactions.get(j).currencyId = 244;
					}
					return 1.0f;
				}
			}
			else
			{
				for (int i = 0; i < exchangeRateItems.size(); i++)
				{
					if (countryId == exchangeRateItems.get(i).countryId)
					{
						for (int j = 0; j < Constants.multiTransactions.size(); j++)
						{
							Constants.multiTransactions.get(j).currencyId = exchangeRateItems.get(i).countryId;
						}
						return (gatewayItem.gatewayCurrency.equals("USD") ?
								exchangeRateItems.get(i).usdExchangeRate :
								exchangeRateItems.get(i).nairaExchangeRate);
					}
				}
			}
		}
		return 0.0f;
	}
	
	/**
	 * Shows a warning dialog with localized title and button. The button only closes the dialog.
	 */
	private void showWarning(String text)
	{
		new AlertDialog.Builder(parent)
				.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
				.setMessage(text)
				.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
	}
	
	/**
	 * Looks up the name of the country matching lastTransaction.countryId, then the product for
	 * that name and the transaction's operator. If no country matches, the name passed on is null.
	 */
	public int getProductId()
	{
		ArrayList<CountryItem> countryItems = DatabaseUtil.getCountries();
		String countryName = null;
		for (int i = 0; i < countryItems.size(); i++)
		{
			if (countryItems.get(i).countryId == Constants.lastTransaction.countryId)
			{
				countryName = countryItems.get(i).countryName;
				break;
			}
		}
		ProductItem productItem = DatabaseUtil.getProduct(countryName, Constants.lastTransaction.operatorId);
		return productItem.productId;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// needQuery is set by a successful top-up, so returning from the payment page triggers a
		// single status lookup. The flag is cleared right after the call is started, so later
		// resumes do not repeat it.
		if (Constants.needQuery)
		{
			queryTransaction();
			Constants.needQuery = false;
		}
	}
	
	/**
	 * Posts the single transaction in Constants.lastTransaction to the activation endpoint. Dashes
	 * are stripped from the phone number before sending.
	 */
	public void requestTopup()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("email_address", Constants.lastTransaction.emailId);
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("transaction_id", Constants.lastTransaction.transactionId);
		params.put("phone_number", Constants.lastTransaction.phoneNumber.replace("-", ""));
		params.put("product_id", String.valueOf(Constants.lastTransaction.productId));
		params.put("topup_amount", String.valueOf(Constants.lastTransaction.topupAmount));
		// This line must come before topup_currency, because getExchangeRate writes
		// lastTransaction.currencyId, which the next line reads.
		params.put("payment_amount", String.valueOf(Constants.lastTransaction.paymentAmount * getExchangeRate()));
		params.put("topup_currency", String.valueOf(Constants.lastTransaction.currencyId));
		params.put("payment_currency", "172");
		params.put("registered_phone_number", DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok")).countryCode + Pref.getStringValue(parent, "dorromex", "nok_phone_number"));
		
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		
		// The progress dialog is shown before the request is posted and is dismissed in both
		// callbacks.
		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		
		if (view != null)
		{
			progress1.setContentView(view);
		}
		else
		{
			System.out.println(" - VIEW is NULL -");
		}
		
		client.post("https://api.topup-service.example/webservices/v2/index.php/cards/activate?", params, new AsyncHttpResponseHandler()
		{
			JSONObject object = null;
			
			@Override
			public void onSuccess(String response)
			{
				progress1.dismiss();
				try
				{
					object = new JSONObject(response);
					String status = object.getString("STATUS");
					
					// On SUCCESS the transaction is marked pending, the redirect from MESSAGE is
					// kept in Constants.resultURL, and needQuery is set so that onResume looks the
					// transaction up.
					if (status.equals("SUCCESS"))
					{
						JSONObject jMessage = object.getJSONObject("MESSAGE");
						Constants.needQuery = true;
						Constants.lastTransaction.transactionStatus = "pending";
						Constants.resultURL = jMessage.getString("redirect");
						
						// Save into the local database, then switch back to the previous one
						String dbmane = Constants.DB_NAME;
						Constants.DB_NAME = "LOCAL.sqlite";
						Utils.initDatabase(parent);
						
						DatabaseUtil.addTransaction(Constants.lastTransaction);
						
						// Restoring the name and initialising again switches later database calls
						// back to the previous database.
						Constants.DB_NAME = dbmane;
						Utils.initDatabase(parent);
						
						// Gateways 1 and 9 open the in-app BrowserFragment. Any other gateway sets
						// SplashActivity.open_shk_dig and opens the redirect through an
						// ACTION_VIEW intent.
						if (Constants.lastTransaction.gatewayId == 1 || Constants.lastTransaction.gatewayId == 9)
						{
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							BrowserFragment browserFragment = new BrowserFragment();
							ft.replace(R.id.container, browserFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("browser");
							ft.commit();
						}
						else
						{
							SplashActivity.open_shk_dig = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.resultURL));
							startActivity(browserIntent);
						}
					}
					else
					{
						// Any status other than SUCCESS shows the server's MESSAGE text. optString
						// gives an empty string if the key is missing.
						showWarning(object.optString("MESSAGE"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A response that cannot be parsed, or that lacks STATUS or the redirect, is
					// reported as a network problem.
					showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
				}
			}
			
			@Override
			public void onFailure(Throwable error)
			{
				progress1.dismiss();
				try
				{
					// Wrapped in try so that an error while building the dialog, for example if
					// the host is no longer usable, is only printed.
					new AlertDialog.Builder(parent)
							.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
							.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
							.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								
								}
							})
							.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts every entry in Constants.multiTransactions as one payment, so the list must not be
	 * empty. The transaction id and email come from the first entry, while numbers, products,
	 * amounts and currencies are sent as parallel arrays in list order.
	 */
	public void requestMultiTopup()
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("transaction_id", Constants.multiTransactions.get(0).transactionId);
		
		float paymentAmount = 00;
		ArrayList<String> phoneNumber = new ArrayList<>();
		ArrayList<String> topupAmount = new ArrayList<>();
		ArrayList<String> productId = new ArrayList<>();
		ArrayList<String> topupCurrency = new ArrayList<>();
		
		for (int i = 0; i < Constants.multiTransactions.size(); i++)
		{
			phoneNumber.add(Constants.multiTransactions.get(i).phoneNumber.replace("-", ""));
			productId.add(Constants.multiTransactions.get(i).productId + "");
			topupAmount.add(String.valueOf(Constants.multiTransactions.get(i).topupAmount));
			float amount = Constants.multiTransactions.get(i).paymentAmount;
			paymentAmount += amount * getExchangeRate(Constants.multiTransactions.get(0).gatewayId,
					Constants.multiTransactions.get(0).currencyType, Constants.multiTransactions.get(0).countryId);
			topupCurrency.add(String.valueOf(Constants.multiTransactions.get(i).currencyId));
			
		}
		
		params.put("phone_number[]", phoneNumber);
		params.put("product_id[]", productId);
		params.put("topup_amount[]", topupAmount);
		params.put("topup_currency[]", topupCurrency);
		params.put("payment_amount", String.valueOf(paymentAmount));
		params.put("payment_currency", "172");
		
		params.put("email_address", Constants.multiTransactions.get(0).emailId);
		
		// A new progress dialog is created only when none is showing, so an open one is reused
		// rather than stacked.
		if (progress1 == null || !progress1.isShowing())
		{
			LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.customdialoge1, null);
			
			progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress1.setCancelable(false);
			progress1.show();
			
			if (view != null)
			{
				progress1.setContentView(view);
			}
			else
			{
				System.out.println(" - VIEW is NULL -");
			}
		}
		
		client.post("https://api.topup-service.example/webservices/v2/index.php/cards/pay?", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				progress1.dismiss();
				try
				{
					JSONObject object = new JSONObject(response);
					String status = object.getString("STATUS");
					
					// As in the single flow, every entry is marked pending and saved to
					// LOCAL.sqlite, and needQuery and resultURL are set for the lookup on resume.
					if (status.equals("SUCCESS"))
					{
						JSONObject jMessage = object.getJSONObject("MESSAGE");
						Constants.needQuery = true;
						String dbmane = Constants.DB_NAME;
						Constants.DB_NAME = "LOCAL.sqlite";
						
						for (int i = 0; i < Constants.multiTransactions.size(); i++)
						{
							Constants.multiTransactions.get(i).transactionStatus = "pending";
						}
						
						Constants.resultURL = jMessage.getString("redirect");
						Utils.initDatabase(parent);
						for (int i = 0; i < Constants.multiTransactions.size(); i++)
							DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
						
						Constants.DB_NAME = dbmane;
						Utils.initDatabase(parent);
						
						// Only the first entry's gateway decides between the in-app browser and
						// the external one.
						if (Constants.multiTransactions.get(0).gatewayId == 1 || Constants.multiTransactions.get(0).gatewayId == 9)
						{
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							BrowserFragment browserFragment = new BrowserFragment();
							ft.replace(R.id.container, browserFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("browser");
							ft.commit();
						}
						else
						{
							SplashActivity.open_shk_dig = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.resultURL));
							startActivity(browserIntent);
						}
					}
					else
					{
						showWarning(object.optString("MESSAGE"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
				}
			}
			
			@Override
			public void onFailure(Throwable error)
			{
				progress1.dismiss();
				showWarning(Localization.sharedInstance(parent).localizedText("Network connection problem."));
			}
		});
	}
	
	/**
	 * Looks up the last transaction's status after payment. It uses lastTransaction's id when
	 * topupType is 1, otherwise the first multi entry's id. It then updates the local records and
	 * shows the transaction report.
	 */
	public void queryTransaction()
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		if (Constants.topupType == 1)
		{
			params.put("transaction_id", Constants.lastTransaction.transactionId);
		}
		else
		{
			params.put("transaction_id", Constants.multiTransactions.get(0).transactionId);
		}
		
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		
		// The shared loading layout gets a localized message here, unlike the other requests, to
		// say the report is being updated.
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait. Updating Transaction Report."));
		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		
		if (view != null)
		{
			progress1.setContentView(view);
		}
		else
		{
			System.out.println(" - VIEW is NULL -");
		}
		client.post("https://api.topup-service.example/webservices/v2/index.php/QAT/transactionlookup", params, new AsyncHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(String response)
			{
				progress1.dismiss();
				
				try
				{
					JSONObject object = new JSONObject(response);
					String status = object.getString("STATUS");
					if (status.equals("SUCCESS"))
					{
						// MESSAGE is read as a string. It is parsed again as an object unless it is the
						// invalid transaction id phrase.
						String sMessage = Utils.getJSONStringValue(object, "MESSAGE", null);
						// The comparison ignores case. Any other text in MESSAGE must be a JSON
						// object, or the JSONException is only printed and no report is shown.
						boolean invalidId = sMessage != null && sMessage.toLowerCase().equals("invalid transaction id");
						JSONObject jMessage = invalidId ? null : new JSONObject(sMessage);
						if (Constants.topupType == 1)
						{
							if (!invalidId)
							{
								JSONArray array_transation = jMessage.getJSONArray("topup_details");
								// Topup status comes from the first topup_details element and
								// payment status from MESSAGE itself. Either one becomes -1 when
								// its key is absent.
								Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(array_transation.getJSONObject(0), "topup_status", -1);
								Constants.lastTransaction.paymentStatus = (Utils.getJSONIntValue(jMessage, "payment_status", -1));
								String dbmane = Constants.DB_NAME;
								Constants.DB_NAME = "LOCAL.sqlite";
								Utils.initDatabase(parent);
								DatabaseUtil.updateTransaction(Constants.lastTransaction);
								Constants.DB_NAME = dbmane;
								Utils.initDatabase(parent);
							}
							
							// For an abandoned transaction, Delete removes the local record, while
							// Save marks it "saved" and stores that status.
							if (invalidId)
							{
								new AlertDialog.Builder(parent)
										.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
										.setMessage(Localization.sharedInstance(parent).localizedText("Transaction was abandoned"))
										.setPositiveButton(Localization.sharedInstance(parent).localizedText("Delete"),
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														String dbmane = Constants.DB_NAME;
														Constants.DB_NAME = "LOCAL.sqlite";
														Utils.initDatabase(parent);
														
														DatabaseUtil.deleteTransaction(Constants.lastTransaction);
														Constants.DB_NAME = dbmane;
														Utils.initDatabase(parent);
													}
												}
										)
										.setNegativeButton(Localization.sharedInstance(parent).localizedText("Save"),
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														Constants.lastTransaction.transactionStatus = "saved";
														String dbmane = Constants.DB_NAME;
														Constants.DB_NAME = "LOCAL.sqlite";
														Utils.initDatabase(parent);
														DatabaseUtil.updateTransaction(Constants.lastTransaction);
														Constants.DB_NAME = dbmane;
														Utils.initDatabase(parent);
													}
												}
										)
										.show();
							}
							else
							{
								try
								{
									FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
									TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
									ft.replace(R.id.container, transactionReportFragment);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									ft.addToBackStack("transactionReport");
									ft.commit();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							// Each number takes its own topup_details element; payment_status is
							// shared.
							if (!invalidId)
							{
								JSONArray array_transation = jMessage.getJSONArray("topup_details");
								// Entry i takes element i of topup_details, so the array needs at
								// least as many elements as there are entries.
								for (int i = 0; i < Constants.multiTransactions.size(); i++)
								{
									Constants.multiTransactions.get(i).topupStatus = Utils.getJSONIntValue(array_transation.getJSONObject(i), "topup_status", -1);
									Constants.multiTransactions.get(i).paymentStatus = (Utils.getJSONIntValue(jMessage, "payment_status", -1));
								}
								String dbmane = Constants.DB_NAME;
								Constants.DB_NAME = "LOCAL.sqlite";
								Utils.initDatabase(parent);
								for (int i = 0; i < Constants.multiTransactions.size(); i++)
									DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
								Constants.DB_NAME = dbmane;
								Utils.initDatabase(parent);
							}
							
							if (invalidId)
							{
								new AlertDialog.Builder(parent)
										.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
										.setMessage(Localization.sharedInstance(parent).localizedText("Transaction was abandoned"))
										.setPositiveButton(Localization.sharedInstance(parent).localizedText("Delete"),
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														String dbmane = Constants.DB_NAME;
														Constants.DB_NAME = "LOCAL.sqlite";
														Utils.initDatabase(parent);
														// Only the first multi entry is deleted or saved
														// from this dialog.
														DatabaseUtil.deleteTransaction(Constants.multiTransactions.get(0));
														Constants.DB_NAME = dbmane;
														Utils.initDatabase(parent);
													}
												}
										)
										.setNegativeButton(Localization.sharedInstance(parent).localizedText("Save"),
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														Constants.multiTransactions.get(0).transactionStatus = "saved";
														String dbmane = Constants.DB_NAME;
														Constants.DB_NAME = "LOCAL.sqlite";
														Utils.initDatabase(parent);
														DatabaseUtil.updateTransaction(Constants.multiTransactions.get(0));
														Constants.DB_NAME = dbmane;
														Utils.initDatabase(parent);
													}
												}
										)
										.show();
							}
							else
							{
								try
								{
									FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
									TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
									ft.replace(R.id.container, transactionReportFragment);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									ft.addToBackStack("transactionReport");
									ft.commit();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					else if (object.getString("STATUS").equals("ERROR"))
					{
						// On ERROR both statuses become 2. For a single top-up this changes only
						// lastTransaction in memory. Multi entries are also written to
						// LOCAL.sqlite, and the report is then shown in both cases.
						if (Constants.topupType == 1)
						{
							Constants.lastTransaction.topupStatus = 2;
							Constants.lastTransaction.paymentStatus = 2;
						}
						else
						{
							String dbmane = Constants.DB_NAME;
							Constants.DB_NAME = "LOCAL.sqlite";
							Utils.initDatabase(parent);
							for (int i = 0; i < Constants.multiTransactions.size(); i++)
							{
								Constants.multiTransactions.get(i).topupStatus = 2;
								Constants.multiTransactions.get(i).paymentStatus = 2;
								DatabaseUtil.updateTransaction(Constants.multiTransactions.get(i));
							}
							Constants.DB_NAME = dbmane;
							Utils.initDatabase(parent);
						}
						try
						{
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							TransactionReportFragment transactionReportFragment = new TransactionReportFragment();
							ft.replace(R.id.container, transactionReportFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("transactionReport");
							ft.commit();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			// A failed lookup shows a network warning. needQuery was already cleared, so the
			// lookup is not retried on the next resume.
			@Override
			public void onFailure(Throwable error)
			{
				progress1.dismiss();
				
				new AlertDialog.Builder(parent)
						.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
						.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."))
						.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{

							}
						})
						.show();
			}
		});
	}
}
