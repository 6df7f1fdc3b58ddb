/*
 * Shows the operator-services screen for the saved country and operator, first running a chain of
 * downloads whenever any of six startup preference flags is not 1. onResume either fills the
 * screen at once through initValues or resets the StartupSecondSettingActivity isFinish flags and
 * starts Async_data. The stages Async_data to Async_data5 may each post one web-service request,
 * then poll once a second until their flag reads "True" before starting the next stage. After the
 * last stage, checkint waits for the six dataget flags, AsyncParsing_get loads the local tables,
 * AsyncParsing_create_group builds top-up amount rows per operator, and dointent closes the
 * loading dialog and calls initValues. The four site buttons set Constants.siteIndex and call
 * getServiceUrls, which fetches the operator's service URLs and opens ShowServicesFragment.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.ConnectivityService;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.activity.StartupSecondSettingActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.CountryOperatorItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.OperatorItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the country, operator and four site buttons share one
 * onClick dispatch, while the menu icon and the scrapbook button have their own anonymous
 * listeners.
 */
public class OperatorServicesFragment extends Fragment implements OnClickListener {
	private TextView tvHeader1;
	private Button btnCountry;
	private Button btnOperator;
	private Button btnDevice;
	private Button btnService;
	private Button btnCustomer;
	private Button btnHome,btnscrapbook;
	private ImageView ivMenu;
	/**
	 * The hosting MenuActivity, set in onAttach. It holds the selected service country and
	 * operator indices read by initValues and getServiceUrls, and the choose value written by
	 * onClick.
	 */
	private MenuActivity parent;
	/**
	 * pd is the full-screen loading dialog shown while the startup downloads run and dismissed by
	 * dointent or by the connectivity timer. progress_no_internet is the dialog that the timer
	 * shows when no network is active.
	 */
	public static ProgressDialog pd, progress_no_internet;
	/**
	 * Loading dialog for getServiceUrls, shown before the request and dismissed in both the
	 * success and the failure callback.
	 */
	private static ProgressDialog progress;
	/**
	 * Connectivity watch created in Async_data.onPreExecute. It is cancelled by dointent or by
	 * either button of the no-internet dialog.
	 */
	Timer timer;
	TimerTask timerTask;
	/**
	 * Copy of Constants.DB_NAME taken in Async_data.onPreExecute, then written back in
	 * AsyncParsing_get.onPreExecute just before the database is initialised again.
	 */
	String db_name;
	/**
	 * True while the download chain runs, so a resume in that time does not start a second chain.
	 * It is cleared in onAttach and again in dointent once the data is ready.
	 */
	public boolean isworling_data;
	 /**
	  * country_name and currency keep their values across the operator loop in
	  * getcountryoperators. They hold the matched country name used to filter products and the
	  * currency label used in addtodb's amount strings.
	  */
	 String country_name =null;
	 String currency =null,countrynaem,operater;
	 /**
	  * temp1, temp2 and temp3 gate the work in addtodb. temp tells dointent that every operator
	  * has been processed.
	  */
	 boolean temp = false,temp1=false,temp2=false,temp3=false;
	 /**
	  * Table snapshots filled by AsyncParsing_get. perticular_country_productsitem holds only the
	  * products of the operator being processed, and it is cleared before and after each operator.
	  */
	 ArrayList<ProductItem> co_productsitem = new ArrayList<ProductItem>();
	 ArrayList<ProductItem> perticular_country_productsitem = new ArrayList<ProductItem>();
	 ArrayList<ExchangeRateItem> co_exchangerate = new ArrayList<ExchangeRateItem>();
	 ArrayList<OperatorItem> co_operators = new ArrayList<OperatorItem>();
	 ArrayList<CountryItem> co_countrys = new ArrayList<CountryItem>();
	 ArrayList<CountryOperatorItem> country_optr = new ArrayList<CountryOperatorItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes this fragment usable only inside a MenuActivity, because a different host
		// throws ClassCastException here.
		parent = (MenuActivity) getActivity();
		isworling_data=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard keeps a resume that happens while the download chain runs from starting
		// another chain over the same flags and dialogs.
		if(!isworling_data){
			// When every dataget_N preference equals 1, the local data counts as present, so the
			// screen is filled straight from the database with no downloads.
			if(Pref.getIntValue(parent, "dorromex","dataget_1")==1 && 
					Pref.getIntValue(parent, "dorromex","dataget_2")==1 &&
					Pref.getIntValue(parent, "dorromex","dataget_3")==1 && 
					Pref.getIntValue(parent, "dorromex","dataget_4")==1 &&
					Pref.getIntValue(parent, "dorromex","dataget_5")==1 && 
					Pref.getIntValue(parent, "dorromex","dataget_6")==1){
				initValues();
			}else{
				// Each isFinish flag is reset to "False" so every stage sends its request. A stage
				// sends only when its flag is "False", and it marks the flag "Working" as it does.
				isworling_data=true;
				StartupSecondSettingActivity.isFinish="False";
				StartupSecondSettingActivity.isFinish1="False";
				StartupSecondSettingActivity.isFinish2="False";
				StartupSecondSettingActivity.isFinish3="False";
				StartupSecondSettingActivity.isFinish4="False";
				StartupSecondSettingActivity.isFinish5="False";
				
				new Async_data().execute();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate( R.layout.fragment_operator_services, container, false);
		// This only binds views and listeners. Button texts are set later by initValues, which
		// onResume or dointent call once the view exists.
		initComponents(view);
		return view;
	}
	// Set Components.
	public void initComponents(View view) {
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		btnCountry = (Button) view.findViewById(R.id.btn_country);
		btnscrapbook = (Button) view.findViewById(R.id.btn_scrapbook);
		btnOperator = (Button) view.findViewById(R.id.btn_operator);
		btnDevice = (Button) view.findViewById(R.id.btn_device);
		btnService = (Button) view.findViewById(R.id.btn_service);
		btnCustomer = (Button) view.findViewById(R.id.btn_customer);
		btnHome = (Button) view.findViewById(R.id.btn_home);
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		// Opens MenuFragment as a dialog. executePendingTransactions runs the show transaction at
		// once, so getDialog() returns the created dialog when the dismiss listener is attached.
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Rebuilds the button texts from the saved selection each time the menu
						// dialog closes.
						initValues();
					}
				});
			}
		});

		btnCountry.setOnClickListener(this);
		btnOperator.setOnClickListener(this);
		btnDevice.setOnClickListener(this);
		btnService.setOnClickListener(this);
		btnCustomer.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnscrapbook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i5=new Intent(parent,Scrapbook.class);
				startActivity(i5);
			}
		});
	}

	public void initValues() {
		// The country index comes from preferences and is copied into parent, where onClick,
		// getServiceUrls and the operator lookup below read it back.
		parent.setServiceCountrySelectedIndex(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex"));
		btnCountry.setText(setTextStyleItalic(DatabaseUtil.getCountries().get(parent.getServiceCountrySelectedIndex()).countryName));
		countrynaem=DatabaseUtil.getCountries().get(parent.getServiceCountrySelectedIndex()).countryName;
		// An operator index of -1 means no operator is chosen, so the country's first operator is
		// shown. For example, index -1 shows getOperators(countryId).get(0). A country with no
		// operators makes get(0) throw.
		if(parent.getServiceOperatorSelectedIndex()==-1)
		{
			btnOperator.setTextColor(getResources().getColor(R.color.BlackColor));
			CountryItem selectedCountryItem = DatabaseUtil.getCountries().get(parent.getServiceCountrySelectedIndex());
			btnOperator.setText(setTextStyleItalic(DatabaseUtil.getOperators(selectedCountryItem.countryId).get(0).operatorName));
			operater=DatabaseUtil.getOperators(selectedCountryItem.countryId).get(0).operatorName;
			}
		else{
		CountryItem selectedCountryItem = DatabaseUtil.getCountries().get(parent.getServiceCountrySelectedIndex());
		btnOperator.setTextColor(getResources().getColor(R.color.BlackColor));
			btnOperator.setText(DatabaseUtil.getOperators(selectedCountryItem.countryId).get(parent.getServiceOperatorSelectedIndex()).operatorName);
			operater=DatabaseUtil.getOperators(selectedCountryItem.countryId).get(parent.getServiceOperatorSelectedIndex()).operatorName;
		}
		// setContent has to run after both branches because it reads countrynaem and operater,
		// which are assigned just above.
		setContent();
		}

	// Set static Content.
	public void setContent() {
		// Each fixed label goes through the Localization lookup and is then made italic.
		tvHeader1.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Please select country & network operator to view operator services and network information.")));
		btnDevice.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Device Activation and Settings")));
		btnService.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Services, Bundles and Plans")));
		btnCustomer.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Customer Service Express")));
		// The home button shows the current pair built from the two fields that initValues sets,
		// for example "CountryA - OperatorB".
		btnHome.setText(setTextStyleItalic(countrynaem+" - "+operater));
		btnscrapbook.setText(setTextStyleItalic("Scrap Book"));
	}

	// Event Listeners.
	@Override
	public void onClick(View v) {
		// Any exception thrown in these branches is printed and swallowed, so a bad selection
		// index leaves the screen as it is.
		try{	
			if(v.equals(btnCountry)) {
			// Both buttons open Operatrservice_activity. The value 1 or 2 left on parent is the
			// only thing that tells the two cases apart.
			parent.setChoose(1);
			Intent intent = new Intent(parent,Operatrservice_activity.class);
			startActivity(intent);}
			else if(v.equals(btnOperator)) {
				parent.setChoose(2);
				Intent intent = new Intent(parent,Operatrservice_activity.class);
				startActivity(intent);
			}
			else {
			// The four site buttons map to siteIndex 0 to 3. That is the slot order of
			// Constants.serviceUrls that getServiceUrls fills, so the index picks which URL must
			// be present.
			if(v.equals(btnDevice)) {
				Constants.siteIndex = 0;
			}
			else if(v.equals(btnService)) {
				Constants.siteIndex = 1;
			}
			else if(v.equals(btnCustomer)) {
				Constants.siteIndex = 2;
			}
			else if(v.equals(btnHome)) {
				Constants.siteIndex = 3;
			}
			getServiceUrls();
		}}catch (Exception e) {
			e.printStackTrace();	
		}
		
	}

	public void getServiceUrls() {

		// With no connection the method returns without any request, dialog or message.
		if(ConnectivityService.checkInternetConnection(parent)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The operator id follows the same rule as initValues: the first operator of the
			// selected country when the index is -1, otherwise the operator at the selected index.
			params.put("cmd","12");
			if(parent.getServiceOperatorSelectedIndex()==-1)
			{
				params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
				params.put("client_id",Pref.getStringValue(parent, "dorromex", "client_id"));
				ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
				CountryItem selectedCountryItem = countries.get(parent.getServiceCountrySelectedIndex());
				params.put("operator_id", String.valueOf(DatabaseUtil.getOperators(selectedCountryItem.countryId).get(0).operatorId));
			}
			else{
			params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
			params.put("client_id",Pref.getStringValue(parent, "dorromex", "client_id"));
			ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
			CountryItem selectedCountryItem = countries.get(parent.getServiceCountrySelectedIndex());
			params.put("operator_id", String.valueOf(DatabaseUtil.getOperators(selectedCountryItem.countryId).get(parent.getServiceOperatorSelectedIndex()).operatorId));
			}
			
			LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=inflater.inflate(R.layout.customdialoge1, null);
			// The non-cancelable full-screen dialog shows the customdialoge1 layout and blocks
			// input until one of the callbacks dismisses it.
			progress = new ProgressDialog(parent,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setCancelable(false);
			progress.show();
			if(view!=null){
				progress.setContentView(view);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
			client.post(Constants.WEBSERVICE_URL, params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
						try {
							// The dialog is dismissed before parsing, so it closes whatever the
							// status is and even when parsing throws.
							progress.dismiss();
							JSONObject jsonData = new JSONObject(response);
							// A missing STATUS reads as -1. Any value other than 0 leaves the
							// screen unchanged and shows no message.
							int status = Utils.getJSONIntValue(jsonData, "STATUS", -1);
							if(status == 0) {
								// MESSAGE holds a JSON array encoded as a string, so it is parsed
								// a second time. Only the array's first object is used.
								JSONArray userData = new JSONArray(Utils.getJSONStringValue(jsonData, "MESSAGE", null));
								// Fields _2 to _5 fill slots 0 to 3 in site order, and _6 becomes
								// Constants.sponsoredText. A missing field leaves a null slot.
								Constants.serviceUrls[0] = Utils.getJSONStringValue(userData.getJSONObject(0), "_2", null);
								Constants.serviceUrls[1] = Utils.getJSONStringValue(userData.getJSONObject(0), "_3", null);
								Constants.serviceUrls[2] = Utils.getJSONStringValue(userData.getJSONObject(0), "_4", null);
								Constants.serviceUrls[3] = Utils.getJSONStringValue(userData.getJSONObject(0), "_5", null);
								Constants.sponsoredText = Utils.getJSONStringValue(userData.getJSONObject(0), "_6", null);
								// Only the URL for the pressed button is required. Retry repeats
								// the whole request with the same siteIndex, and Cancel just
								// closes the alert.
								if(Constants.serviceUrls[Constants.siteIndex] == null) {
									new AlertDialog.Builder(parent)
											.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
											.setMessage(Localization.sharedInstance(parent).localizedText("Network operator service information is currently unavailable."))
											.setPositiveButton(Localization.sharedInstance(parent).localizedText("Retry"), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													getServiceUrls();
												}
											})
											.setNegativeButton(Localization.sharedInstance(parent).localizedText("Cancel"), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
												}
											})
											.show();
								}
								else {
									for(int i=0;i<=3;i++) {
										if(Constants.serviceUrls[i] != null && !Constants.serviceUrls[i].contains("http")) {
											Constants.serviceUrls[i] = "http://" + Constants.serviceUrls[i];
										}
									}
									try {
										// ShowServicesFragment replaces this fragment in the
										// container. The back-stack entry "showServices" lets Back
										// return to this screen.
										FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
										ShowServicesFragment showServicesFragment = new ShowServicesFragment();
										ft.replace(R.id.container, showServicesFragment);
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										ft.addToBackStack("showServices");
										ft.commit();
									}
									catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				@Override
				public void onFailure(Throwable error) {
					// A failed request only closes the loading dialog and tells the user nothing.
					progress.dismiss();
					return;
				}
			});
		}
	}
	// Make text italic.
	public static CharSequence setTextStyleItalic(CharSequence string) {

		// The italic span covers the whole text, from index 0 to its length, so an empty string
		// gets an empty span.
		StyleSpan fntStyle = new StyleSpan(android.graphics.Typeface.ITALIC);
		SpannableString result = new SpannableString(string);
		result.setSpan(fntStyle, 0, string.length(), 0);
		return result;
	}
	
	
	/**
	 * Downloads coefficient rows with cmd 2 for the country at the saved countrySelectedIndex and
	 * replaces that country's stored rows with the response.
	 */
	public static void getcoefficient(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "2");
		params.put("authtoken", Pref.getStringValue(c, "dorromex","auth_token"));
		params.put("client_id", Pref.getStringValue(c, "dorromex","client_id"));
		// The country index is read from preferences here and again in onSuccess, so a change in
		// between makes the delete and the request target different countries.
		params.put("country_id", "" + DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);

		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {			
				try {
					ArrayList<String> cof_optid=new ArrayList<String>();
					ArrayList<String> cof_optname=new ArrayList<String>();
					ArrayList<String> cof_cntid=new ArrayList<String>();
					ArrayList<String> cof_cntname=new ArrayList<String>();
					ArrayList<String> gatid=new ArrayList<String>();
					ArrayList<String> cof_usdcof=new ArrayList<String>();
					ArrayList<String> cof_localcof=new ArrayList<String>();
					// The delete runs before parsing, so a response that fails to parse leaves no
					// stored coefficient rows for this country.
					DatabaseUtil.del_coefficient(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
					JSONObject jsonData = new JSONObject(response);
					JSONArray optlist = jsonData.getJSONArray("MESSAGE");
						// Seven parallel lists gain one entry per array element and so keep equal
						// lengths. The whole batch is written once, when i reaches the last index,
						// so an empty array writes nothing.
						for (int i = 0; i < optlist.length(); i++) {
							cof_optid.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
							cof_optname.add(optlist.getJSONObject(i).getString("OPERATOR"));
							cof_cntid.add(optlist.getJSONObject(i).getString("COUNTRY_ID"));
							cof_cntname.add(optlist.getJSONObject(i).getString("COUNTRY"));
							gatid.add( optlist.getJSONObject(i).getString("PAYMENT_GATEWAY_ID"));
							cof_usdcof.add( optlist.getJSONObject(i).getString("USD_COEFFICIENT"));
							cof_localcof.add( optlist.getJSONObject(i).getString("LOCAL_COEFFICIENT"));
							if (i == optlist.length() - 1) {
							DatabaseUtil.addcoefficients(c, cof_optid,cof_optname, cof_cntid, cof_cntname, gatid, cof_usdcof, cof_localcof);
					}
				}
					
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error) {

				// Every request failure shows this same alert text. Go Back only closes the alert
				// and leaves the flags as they are.
				new AlertDialog.Builder(c)
						.setTitle(Localization.sharedInstance(c).localizedText("Error"))
						.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
						.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
			}
		});

	}
	
	/**
	 * Fetches the payment gateway list with cmd 7. This request takes no country, unlike the other
	 * fetches.
	 */
	public static void getgetways(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "7");
		params.put("authtoken", Pref.getStringValue(c, "dorromex","auth_token"));
		params.put("client_id", Pref.getStringValue(c, "dorromex","client_id"));
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {			
				try {
					ArrayList<String> gtw_gtw_id=new ArrayList<String>();
					ArrayList<String> gtw_gtw_name=new ArrayList<String>();
					ArrayList<String> gtw_gtw_curr=new ArrayList<String>();
					ArrayList<String> gtw_gtw_min=new ArrayList<String>();
					JSONObject jsonData = new JSONObject(response);
					Log.e("gateways", ""+jsonData);
					JSONArray countrylist = jsonData.getJSONArray("MESSAGE");
					for (int i = 0; i < countrylist.length(); i++) {
						gtw_gtw_id.add(countrylist.getJSONObject(i).getString("ID"));
						gtw_gtw_name.add(countrylist.getJSONObject(i).getString("PAYMENT_GATEWAY"));
						gtw_gtw_curr.add(countrylist.getJSONObject(i).getString("GATEWAY_CURRENCY"));
						gtw_gtw_min.add(countrylist.getJSONObject(i).getString("GATEWAY_MINIMUM_LIMIT"));
					// The table is dropped and recreated only after the last element is read. An
					// empty array, or a parse error partway through, therefore keeps the old
					// gateways.
					if (i == countrylist.length() - 1) {
						DatabaseUtil.dropgateways(c);
						DatabaseUtil.creategateways(c);
						DatabaseUtil.addgateways(c,gtw_gtw_id,gtw_gtw_name,gtw_gtw_curr,gtw_gtw_min);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error) {

				new AlertDialog.Builder(c)
						.setTitle(Localization.sharedInstance(c).localizedText("Error"))
						.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
						.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
			}
		});

	}
	
	/**
	 * Fetches products with cmd 8 for the saved country and replaces that country's stored
	 * products.
	 */
	public static void getproductlist(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "8");
		params.put("authtoken", Pref.getStringValue(c, "dorromex","auth_token"));
		params.put("client_id", Pref.getStringValue(c, "dorromex","client_id"));
		params.put("country_id", "" + DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {			
				try {
					ArrayList<String> pr_pro_id=new ArrayList<String>();
					ArrayList<String> pr_opt_id=new ArrayList<String>();
					ArrayList<String> pr_opt_name=new ArrayList<String>();
					ArrayList<String> pr_cntry_name=new ArrayList<String>();
					ArrayList<String> pr_localface=new ArrayList<String>();
					ArrayList<String> pr_usdface=new ArrayList<String>();
					ArrayList<String> pr_localup=new ArrayList<String>();
					ArrayList<String> pr_localdown=new ArrayList<String>();
					ArrayList<String> pr_usdup=new ArrayList<String>();
					ArrayList<String> pr_usddown=new ArrayList<String>();

					// Deletion uses the selected country's name rather than its id, and it runs
					// before the response is parsed.
					DatabaseUtil.del_products(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryName);
					JSONObject jsonData = new JSONObject(response);
					JSONArray optlist = jsonData.getJSONArray("MESSAGE");
					for (int i = 0; i < optlist.length(); i++) {
						pr_pro_id.add(optlist.getJSONObject(i).getString("PRODUCT_ID"));
						pr_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
						pr_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
						pr_cntry_name.add(optlist.getJSONObject(i).getString("COUNTRY_NAME"));
						// Range products carry LOCAL_LOWER_BOUND. They store empty face values and
						// fill the four bounds. Fixed products store both face values and leave
						// the bounds empty, so all ten lists stay the same length.
						if(optlist.getJSONObject(i).has("LOCAL_LOWER_BOUND")){
							pr_localface.add("");
							pr_usdface.add("");
							pr_localdown.add(optlist.getJSONObject(i).getString("LOCAL_LOWER_BOUND"));
							pr_localup.add(optlist.getJSONObject(i).getString("LOCAL_UPPER_BOUND"));
							pr_usddown.add(optlist.getJSONObject(i).getString("USD_LOWER_BOUND"));
							pr_usdup.add(optlist.getJSONObject(i).getString("USD_UPPER_BOUND"));
						}else{
							pr_localface.add(optlist.getJSONObject(i).getString("LOCAL_FACE_VALUE"));
							pr_usdface.add( optlist.getJSONObject(i).getString("USD_FACE_VALUE"));
							pr_localdown.add("");
							pr_localup.add("");
							pr_usddown.add("");
							pr_usdup.add("");
						}
						// All ten lists are written in one call at the last element. An empty
						// array writes nothing, after the delete has already removed the old rows.
						if (i == optlist.length() - 1) {
							DatabaseUtil.addproducts(c, pr_pro_id, pr_opt_id, pr_opt_name, pr_cntry_name, pr_localface, pr_usdface, pr_localup, pr_localdown, pr_usdup, pr_usddown);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {

				new AlertDialog.Builder(c).setTitle(Localization.sharedInstance(c).localizedText("Error")).setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token.")).setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
			}
		});

	}
	
	/**
	 * Fetches operators with cmd 9 for the saved country and replaces that country's stored
	 * operators.
	 */
	public static void getoperatorlist(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "9");
		params.put("authtoken", Pref.getStringValue(c, "dorromex","auth_token"));
		params.put("client_id", Pref.getStringValue(c, "dorromex","client_id"));
		params.put("country_id", "" + DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {			
				try {
					ArrayList<String> opt_country_id=new ArrayList<String>();
					ArrayList<String> opt_opt_id=new ArrayList<String>();
					ArrayList<String> opt_opt_name=new ArrayList<String>();
					DatabaseUtil.del_operator(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
					JSONObject jsonData = new JSONObject(response);
					JSONArray optlist = jsonData.getJSONArray("MESSAGE");
					for (int i = 0; i < optlist.length(); i++) {
						// Every operator is tagged with the selected country's id read from
						// preferences, not with a field taken from the response.
						opt_country_id.add(""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
						opt_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
						opt_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
						if (i == optlist.length() - 1) {
							Log.e("opt_opt_id", ""+opt_opt_id.size());
							DatabaseUtil.addopt(c,opt_country_id,opt_opt_id,opt_opt_name);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {

				new AlertDialog.Builder(c)
						.setTitle(Localization.sharedInstance(c).localizedText("Error"))
						.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
						.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
			}
		});

	}
	/**
	 * Runs once the downloads have finished. It restores the database name saved before the chain
	 * began and loads four full tables into fields for getcountryoperators.
	 */
	class AsyncParsing_get extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the database is set up
			// under the restored name before any table is read.
			Constants.DB_NAME=db_name;
			Utils.initDatabase(parent);
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			co_countrys = DatabaseUtil.getCountries();
			co_exchangerate = DatabaseUtil.getExchangeRates();
			co_operators = DatabaseUtil.getOperators();
			co_productsitem = DatabaseUtil.getProducts();

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		// The grouping task starts here, so it begins only after all four lists have been loaded.
		new AsyncParsing_create_group().execute();
			
		}
		
	}
	/**
	 * Runs getcountryoperators off the UI thread, then calls dointent on it once all operators are
	 * done.
	 */
	class AsyncParsing_create_group extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			getcountryoperators();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dointent();
		}
	}
	
	 /**
	  * Joins operators with countries, products and exchange rates in memory and calls addtodb
	  * once for each operator index, in order, to store its top-up amounts.
	  */
	 private void getcountryoperators() {

		 for (int i = 0; i < co_operators.size(); i++) {

			 perticular_country_productsitem.clear();
			 // The operator's country name is found by matching countryId. Products are then
			 // matched on both the operator id and that country name.
			 for(int j=0;j<co_countrys.size();j++){
				 if(co_countrys.get(j).countryId==co_operators.get(i).countryId){
					 country_name=co_countrys.get(j).countryName;
					 temp1=true;
					 break;
				 }
			 }
			 
			 for(int j=0;j<co_productsitem.size();j++){
				if (co_operators.get(i).operatorId == co_productsitem.get(j).operatorId
						&& country_name.equals(co_productsitem.get(j).countryName)) {
					perticular_country_productsitem.add(co_productsitem.get(j));
				}
				// The flags are also set before addtodb is called, so an empty products or
				// exchange-rate list still lets addtodb proceed instead of sleeping and
				// recursing.
				if(j == co_productsitem.size()-1){
					temp2=true;
				}
			 }
			 
			 // The last exchange-rate row with a matching countryId wins, because each later match
			 // overwrites currency.
			 for(int k=0;k<co_exchangerate.size();k++){
				 if(co_exchangerate.get(k).countryId==co_operators.get(i).countryId){
					 Log.e("in","in");
					 
					 currency=co_exchangerate.get(k).currencyValue;
				 }
				 if(k == co_exchangerate.size()-1){
						temp3=true;
					}
			 }
			 temp2=true;
			 temp3=true;
			 addtodb(i);
		 }
		 temp=true;
}
		/**
		 * A product with no face value is stored as a range with type 1. For example, bounds 1
		 * and 50 give "USD 1:USD 50". Face-value products are stored as a comma list with
		 * type 0, such as "USD 5, USD 10". Each form writes one USD row and one local row.
		 */
		public void addtodb(int i){
			if(temp1 && temp2 && temp3){
			if (perticular_country_productsitem.size() != 0) {

				// The first product decides the type for the whole group. A usdFaceValue of -1
				// marks a range, and only the first product's bounds are used for it.
				if (perticular_country_productsitem.get(0).usdFaceValue == -1) {
					Log.e("in", perticular_country_productsitem.size()+" if");
					CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
					countryOperatorItem.countryId = co_operators.get(i).countryId;
					countryOperatorItem.operatorId = co_operators.get(i).operatorId;
					countryOperatorItem.topupAmountType = 1;
					countryOperatorItem.topupAmounts = "USD " + perticular_country_productsitem.get(0).usdLowerBound + ":USD " + perticular_country_productsitem.get(0).usdUpperBound;
					// The same item is written twice. Only topupAmounts changes between the USD
					// write and the local-currency write.
					DatabaseUtil.add_c_o_usd_local_face(parent, countryOperatorItem);
					countryOperatorItem.topupAmounts = currency + " " + perticular_country_productsitem.get(0).localLowerBound + ":" + currency+ " " + perticular_country_productsitem.get(0).localUpperBound;
					DatabaseUtil.add_c_o_local_local_face(parent, countryOperatorItem);
				} else {
					Log.e("in", perticular_country_productsitem.size()+" else");
					CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
					countryOperatorItem.countryId = co_operators.get(i).countryId;
					countryOperatorItem.operatorId = co_operators.get(i).operatorId;
					countryOperatorItem.topupAmountType = 0;

					ArrayList<String> temp = new ArrayList<String>();
					for (int j = 0; j < perticular_country_productsitem.size(); j++) {
						temp.add("USD " + perticular_country_productsitem.get(j).usdFaceValue);
					}
					// ArrayList.toString yields the entries in brackets, separated by a comma and
					// a space. Removing the brackets leaves the joined amounts.
					countryOperatorItem.topupAmounts = temp.toString().replace("[", "").replace("]", "");
					DatabaseUtil.add_c_o_usd_local_face(parent, countryOperatorItem);
					
					ArrayList<String> temp1 = new ArrayList<String>();
					for (int j = 0; j < perticular_country_productsitem.size(); j++) {
						temp1.add(currency + " " + perticular_country_productsitem.get(j).localFaceValue);
					}
					countryOperatorItem.topupAmounts = temp1.toString().replace("[", "").replace("]", "");
					DatabaseUtil.add_c_o_local_local_face(parent, countryOperatorItem);
				}
			}
			if (i == co_operators.size() - 1) {
				// This marks completion when the last operator is processed. With no
				// operators, getcountryoperators sets temp after its loop instead.
				temp = true;
			}
			}else{
				// If a gate flag is still false, this waits one second on the calling thread and
				// retries the same operator index.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				addtodb(i);
			}
			// Clearing here, as well as at the start of each loop pass, keeps one operator's
			// products out of the next operator's rows.
			perticular_country_productsitem.clear();
		}
		
		/**
		 * Waits until all six dataget_N flags equal 1 before reading the database. It checks again
		 * one second later through a Handler, without blocking the UI thread it is called on from
		 * Async_data5.check.
		 */
		private void checkint(){
			if(Pref.getIntValue(parent, "dorromex","dataget_1")==1 && 
					Pref.getIntValue(parent, "dorromex","dataget_2")==1 &&
					Pref.getIntValue(parent, "dorromex","dataget_3")==1 && 
					Pref.getIntValue(parent, "dorromex","dataget_4")==1 &&
					Pref.getIntValue(parent, "dorromex","dataget_5")==1 && 
					Pref.getIntValue(parent, "dorromex","dataget_6")==1){				
				// Loading starts only once all six preferences read 1, and it starts at most once
				// per successful check.
				new AsyncParsing_get().execute();
			}else{
				new Handler().postDelayed(new Runnable() {
					public void run() {
						checkint();
					}
				}, 1000);
			}
		}
		
		/**
		 * Closes the loading dialog, stops the connectivity timer and clears isworling_data so a
		 * later onResume can start the chain again, then fills the screen. If temp is false, it
		 * waits a second and checks again.
		 */
		private void dointent(){
			
			if(temp){
			pd.dismiss(); 
			timer.cancel();
			isworling_data=false;
			initValues(); 
			}else{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dointent();
			}
		}
		/**
		 * Replaces every stored fee coefficient with the rows of the cmd 16 response. The delete
		 * runs before parsing.
		 */
		public static void get_Fee_Coefficients(final Context c){
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cmd", "16");
			params.put("authtoken", Pref.getStringValue(c, "dorromex","auth_token"));
			params.put("client_id", Pref.getStringValue(c, "dorromex","client_id"));
			client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String response) {
									try {
										ArrayList<String> freeid = new ArrayList<String>();
										ArrayList<String> phone_prefix = new ArrayList<String>();
										ArrayList<String> feecoefficient = new ArrayList<String>();
										ArrayList<String> update_date = new ArrayList<String>();
										DatabaseUtil.del_fee_coefficient(c);
										JSONObject jsonData = new JSONObject(response);
										JSONArray fee_array = jsonData.getJSONArray("MESSAGE");
										for (int i = 0; i < fee_array.length(); i++) {
											freeid.add(fee_array.getJSONObject(i).getString("ID"));
											phone_prefix.add(fee_array.getJSONObject(i).getString("PHONE_PREFIX"));
											feecoefficient.add(fee_array.getJSONObject(i).getString("FEE_COEFFICIENT"));
											// Every row gets the same constant update-date string
											// instead of a value from the response.
											update_date.add("22/2/2014");
											if (i == fee_array.length() - 1) {
												DatabaseUtil.add_fee(c, freeid, phone_prefix, feecoefficient, update_date);
									}
								}									
									} catch (JSONException e) {
										e.printStackTrace();
									}									
								}

								@Override
								public void onFailure(Throwable error) {

									new AlertDialog.Builder(c).setTitle(Localization.sharedInstance(c).localizedText("Error")).setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token.")).setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
												}
											}).show();
								}
							});
		}
		
		/**
		 * Fetches exchange rates with cmd 6 for the saved country, then replaces the whole
		 * exchange-rate table.
		 */
		public  static void getcurrencyinfodatabase(final Context c) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cmd", "6");
			params.put("authtoken", Pref.getStringValue(c, "dorromex","auth_token"));
			params.put("client_id", Pref.getStringValue(c, "dorromex","client_id"));
			params.put("country_id", "" + DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
			client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String response) {
									try {
										ArrayList<String> curr_country_id=new ArrayList<String>();
										ArrayList<String> curr_country_name=new ArrayList<String>();
										ArrayList<String> curr_country_usdexchngerate=new ArrayList<String>();
										ArrayList<String> curr_country_ngnexchangerate=new ArrayList<String>();
										ArrayList<String> curr_country_currency=new ArrayList<String>();
										JSONObject jsonData = new JSONObject(response);
										JSONArray countrylist = jsonData.getJSONArray("MESSAGE");
										for (int i = 0; i < countrylist.length(); i++) {
											curr_country_id.add(countrylist.getJSONObject(i).getString("ID"));
											curr_country_name.add(countrylist.getJSONObject(i).getString("COUNTRY"));
											curr_country_usdexchngerate.add(countrylist.getJSONObject(i).getString("USD_EXCHANGE_RATE"));
											curr_country_currency.add(countrylist.getJSONObject(i).getString("CURRENCY_VALUE"));
											curr_country_ngnexchangerate.add(countrylist.getJSONObject(i).getString("NAIRA_EXCHANGE_RATE"));
										// The drop and recreate happen only at the last element,
										// so an empty array or a parse error keeps the old rates.
										if (i == countrylist.length() - 1) {
											DatabaseUtil.dropexchnge(c);
											DatabaseUtil.createExchangeRates(c);
											// The currency list is passed before the two rate
											// lists, an order that differs from the parse order
											// above.
											DatabaseUtil.addExchangeRates(c,curr_country_id,curr_country_name,curr_country_currency,curr_country_usdexchngerate,curr_country_ngnexchangerate);
										}
									}									
									} catch (JSONException e) {
										e.printStackTrace();
									}									
								}

								@Override
								public void onFailure(Throwable error) {

									new AlertDialog.Builder(c).setTitle(Localization.sharedInstance(c).localizedText("Error")).setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token.")).setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
												}
											}).show();
								}
							});

		}
		
		
		/**
		 * First stage of the download chain. Its onPreExecute also creates the loading dialog and
		 * the connectivity watch, which stay in use until dointent.
		 */
		public class Async_data extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				Log.i("isFinisg", StartupSecondSettingActivity.isFinish);
				// The stage posts only when it is online and its flag is "False". Setting
				// "Working" first keeps a repeat run from posting again. The post itself returns
				// at once, and its reply arrives later.
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish.equals("False")){
					StartupSecondSettingActivity.isFinish="Working";
					getcoefficient(parent);
					Log.i("getcoefficient", "bgbgbgbg");
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.e("getcoefficient", "post");
				// The request completes asynchronously, so check polls for completion rather than
				// treating this callback as the end of the stage.
				check();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The timer fires at once and then every 5000 ms on its own thread. runOnUiThread
				// moves the check to the UI thread because it touches dialogs.
				timer = new Timer();
				timerTask = new TimerTask() {                       
					@Override
					public void run() {
						parent.runOnUiThread(new Runnable() {
							public void run() {	
								ConnectivityManager cm = (ConnectivityManager)parent.getSystemService(Context.CONNECTIVITY_SERVICE); 
						        NetworkInfo netInfo = cm.getActiveNetworkInfo();
						        // A null active network counts as offline. The loading dialog is
						        // closed and a non-cancelable dialog offers Retry, which restarts
						        // from SplashActivity, or Exit, which finishes the activity.
						        if (netInfo == null) {
						        	if(pd!=null){
						        	pd.dismiss(); 
						        	}
						        	LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						        	View view=inflater.inflate(R.layout.no_internet_dig, null);
						        	progress_no_internet = new ProgressDialog(parent,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
						        	progress_no_internet.requestWindowFeature(Window.FEATURE_NO_TITLE);
						        	progress_no_internet.setCancelable(false);
						        	progress_no_internet.show();
						        	if(view!=null){
						        		progress_no_internet.setContentView(view);
						        	} else {
						        		System.out.println(" - VIEW is NULL -");
						        	}
						        	Button retry=(Button) view.findViewById(R.id.retry);
						        	Button exit=(Button) view.findViewById(R.id.exit);
						        	retry.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											progress_no_internet.dismiss();
											timer.cancel();
											Intent i = new Intent(parent,  SplashActivity.class);
											parent.startActivity(i);
											parent.finish();
										}
									});
						        	exit.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											progress_no_internet.dismiss();
											timer.cancel();
											parent.finish();
										}
									});
						        }
							}
						});
					}
				};
				timer.schedule(timerTask, 0, 5000);
				// The current database name is kept so AsyncParsing_get can restore it before the
				// database is set up again.
				db_name=Constants.DB_NAME;
				LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				View view=inflater.inflate(R.layout.customdialoge, null);
				pd = new ProgressDialog(parent,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.setCancelable(false);
				pd.show();
				if(view!=null){
					pd.setContentView(view);
				} else {
					System.out.println(" - VIEW is NULL -");
				}
			}
			
			/**
			 * Posts itself to a Handler every second until the device is online and isFinish reads
			 * "True", then starts Async_data1. There is no limit on the number of polls.
			 */
			public void check(){
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish.equals("True")){
					new Async_data1().execute();
				}else {
					Runnable r = new Runnable() 
					{
						public void run() 
						{
							check();
						}
					};
				new Handler().postDelayed(r,1000);
					}
			}
		}
		
		/**
		 * Second stage. It fetches gateways through getgetways, guarded by isFinish1.
		 */
		public class Async_data1 extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				Log.e("getgetways", "bg");
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish1.equals("False")){
					StartupSecondSettingActivity.isFinish1="Working";
					getgetways(parent);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.e("getgetways", "post");
				check();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			public void check(){
				// Waits for isFinish1 to read "True" while online, then starts the product stage.
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish1.equals("True")){
					new Async_data2().execute();
				}else {
					Runnable r = new Runnable() 
					{
						public void run() 
						{
							check();
						}
					};
				new Handler().postDelayed(r,1000);
					}
			}
		}
		
		/**
		 * Third stage. It fetches products through getproductlist, guarded by isFinish2.
		 */
		public class Async_data2 extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				Log.e("getproductlist", "bg");
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish2.equals("False")){
					StartupSecondSettingActivity.isFinish2="Working";
					getproductlist(parent);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				check();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			public void check(){
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish2.equals("True")){
					new Async_data3().execute();
				}else {
					Runnable r = new Runnable() 
					{
						public void run() 
						{
							check();
						}
					};
				new Handler().postDelayed(r,1000);
					}
			}
		}
		
		/**
		 * Fourth stage. It fetches operators through getoperatorlist, guarded by isFinish3.
		 */
		public class Async_data3 extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				Log.e("getoperatorlist", "bg");
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish3.equals("False")){
					StartupSecondSettingActivity.isFinish3="Working";
					getoperatorlist(parent);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.e("getoperatorlist", "post");
				check();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			/**
			 * Polls once a second until the condition holds, then starts Async_data4.
			 */
			public void check(){
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish.equals("True")){
					new Async_data4().execute();
				}else {
					Runnable r = new Runnable() 
					{
						public void run() 
						{
							check();
						}
					};
				new Handler().postDelayed(r,1000);
					}
			}
		}
		
		/**
		 * Fifth stage. It fetches fee coefficients through get_Fee_Coefficients, guarded by
		 * isFinish4.
		 */
		public class Async_data4 extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				Log.e("getoperatorlist", "bg");
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish4.equals("False")){
					StartupSecondSettingActivity.isFinish4="Working";
					get_Fee_Coefficients(parent);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.e("getoperatorlist", "post");
				check();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			public void check(){
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish.equals("True")){
					new Async_data5().execute();
				}else {
					Runnable r = new Runnable() 
					{
						public void run() 
						{
							check();
						}
					};
				new Handler().postDelayed(r,1000);
					}
			}
		}
		
		/**
		 * Last stage. It fetches exchange rates through getcurrencyinfodatabase, guarded by
		 * isFinish5.
		 */
		public class Async_data5 extends AsyncTask<Void, Void, Void>{
			@Override
			protected Void doInBackground(Void... params) {
				Log.e("getoperatorlist", "bg");
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish5.equals("False")){
					StartupSecondSettingActivity.isFinish5="Working";
					getcurrencyinfodatabase(parent);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.e("getoperatorlist", "post");
				check();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			/**
			 * Once isFinish5 reads "True", control passes to checkint, which waits on the six
			 * preference flags instead of the isFinish strings.
			 */
			public void check(){
				if(ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish5.equals("True")){
							checkint();
				}else {
					Runnable r = new Runnable() 
					{
						public void run() 
						{
							check();
						}
					};
				new Handler().postDelayed(r,1000);
					}
			}
		}
}
