/*
 * Shows a localized menu of general links (terms, privacy policy, about, settings and a
 * quick-airtime screen) and runs a reset that fetches reference data into the local database and
 * then switches to TopupFragment. The reset is a chain of AsyncTasks. Async_data through
 * Async_data4 each start one web-service request through a static fetcher, then poll once a second
 * until a shared StartupSecondSettingActivity flag reads "True" before starting the next step.
 * After the last step, checkint waits for four integer preferences to reach 1. AsyncParsing_get
 * then loads countries, exchange rates, operators and products, and AsyncParsing_create_group
 * derives per-operator top-up amount rows through getcountryoperators and addtodb. The instance
 * lists and the temp flags carry state between those steps, and dointent ends the chain by
 * dismissing the busy dialog and replacing the screen.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class TermsConditionsFragment extends Fragment {
	
	/**
	 * Views bound in initComponents; setContent fills their localized labels on each resume.
	 */
	private Button btnTerms, btnPolicy,btnabout,btnqat,btn_reset,btn_settings;
	private TextView tvHeader1;
	/**
	 * Host activity, cast in onAttach; every click handler, fetcher call and dialog in this
	 * fragment uses it as Context.
	 */
	private MenuActivity parent;
	private ImageView ivShowButtons, ivMenu;
	/**
	 * Scratch values that getcountryoperators writes for the operator being processed: the name of
	 * its country and the currency of its exchange rate, both read by addtodb.
	 */
	String country_name = null, currency = null;
	/**
	 * AsyncParsing_get.doInBackground replaces these initial empty lists with loaded snapshots.
	 */
	ArrayList<ProductItem> co_productsitem = new ArrayList<ProductItem>();
	/**
	 * Products of the current operator, refilled for each operator and cleared at the end of each
	 * addtodb call.
	 */
	ArrayList<ProductItem> perticular_country_productsitem = new ArrayList<ProductItem>();
	ArrayList<ExchangeRateItem> co_exchangerate = new ArrayList<ExchangeRateItem>();
	ArrayList<OperatorItem> co_operators = new ArrayList<OperatorItem>();
	ArrayList<CountryItem> co_countrys = new ArrayList<CountryItem>();
	ArrayList<CountryOperatorItem> country_optr = new ArrayList<CountryOperatorItem>();
	boolean settingsflag = false;
	/**
	 * Readiness flags: temp1, temp2 and temp3 gate addtodb, and temp gates dointent. Inside
	 * addtodb's face-value branch, local lists named temp and temp1 hide these fields.
	 */
	boolean temp = false, temp1 = false, temp2 = false, temp3 = false;
	/**
	 * pd is the full-screen busy dialog shown for the whole reset; progress_no_internet is created
	 * anew by the timer whenever no network is active.
	 */
	ProgressDialog pd, progress_no_internet;
	/**
	 * Copy of Constants.DB_NAME taken when the reset starts and written back before
	 * AsyncParsing_get reopens the database.
	 */
	String db_name;
	/**
	 * Network watchdog started by Async_data.onPreExecute and cancelled by dointent or by either
	 * button of the no-internet dialog.
	 */
	Timer timer;
	TimerTask timerTask;
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// getActivity() returns the activity passed in here; the cast throws ClassCastException
		// for any host other than MenuActivity.
		parent = (MenuActivity) getActivity();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_terms_conditions,
				container, false);

		// Listeners are wired once per view creation, but the text is set in onResume, so labels
		// are refreshed each time the fragment becomes visible.
		initComponents(view);

		return view;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();

		initValues();
		
	}
	
	public void initComponents(View view) {
		
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		
		btnTerms = (Button) view.findViewById(R.id.btn_terms);
		
		btnqat = (Button) view.findViewById(R.id.btn_qat);
		
		btnPolicy = (Button) view.findViewById(R.id.btn_policy);
		
		btnabout = (Button) view.findViewById(R.id.btn_about);
		
		btn_reset=(Button)view.findViewById(R.id.btn_reset);
		btn_settings=(Button)view.findViewById(R.id.btn_settings);
		btn_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so afterwards the
				// settings entry is the only one on the back stack.
				parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction ft = parent
						.getSupportFragmentManager().beginTransaction();

					SettingsFragment settingsFragment = new SettingsFragment();
					ft.replace(R.id.container, settingsFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("settings");
					ft.commit();
				
				
			}
		});
		
		btn_reset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The dataget_1 to dataget_5 preferences are zeroed and every isFinish flag is set
				// to "False" before Async_data starts. Each step sends its request only when its
				// flag reads "False", and checkint waits for dataget_1 to dataget_4 to return to
				// 1.
				Pref.setIntValue(parent, "dorromex", "dataget_1",0);
				Pref.setIntValue(parent, "dorromex", "dataget_2",0);
				Pref.setIntValue(parent, "dorromex", "dataget_3",0);
				Pref.setIntValue(parent, "dorromex", "dataget_4",0);
				Pref.setIntValue(parent, "dorromex", "dataget_5",0);
				StartupSecondSettingActivity.isFinish="False";

				StartupSecondSettingActivity.isFinish1="False";

				StartupSecondSettingActivity.isFinish2="False";

				StartupSecondSettingActivity.isFinish3="False";

				StartupSecondSettingActivity.isFinish4="False";

				new Async_data().execute();
				
			}
		});
		
		ivShowButtons = (ImageView) view.findViewById(R.id.iv_show_buttons);
		
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		
		ImageView ImageView02=(ImageView)view.findViewById(R.id.ImageView02);
		// The view is GONE, so its browser handler cannot fire while the view stays hidden.
		ImageView02.setVisibility(View.GONE);
		ImageView02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				startActivity(browserIntent);
			}
		});
		
		btnqat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(parent, About_qat.class);
				startActivity(intent);
				
			}
		});
		
		btnTerms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Terms and Policy open the same TermsandconditionBoruserFragment; the only
				// difference is the value passed to MenuActivity.setChoose before the transaction.
				MenuActivity.setChoose(1);
				FragmentTransaction ft = parent
						.getSupportFragmentManager().beginTransaction();

					TermsandconditionBoruserFragment TermsandconditionBoruserFragment = new TermsandconditionBoruserFragment();
					ft.replace(R.id.container, TermsandconditionBoruserFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("browser");
					ft.commit();
				
			}
		});
		
		btnPolicy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuActivity.setChoose(2);
				FragmentTransaction ft = parent
						.getSupportFragmentManager().beginTransaction();

					TermsandconditionBoruserFragment TermsandconditionBoruserFragment = new TermsandconditionBoruserFragment();
					ft.replace(R.id.container, TermsandconditionBoruserFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("browser");
					ft.commit();
				
			}
		});
		
		btnabout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FragmentTransaction ft = parent
						.getSupportFragmentManager().beginTransaction();

					AboutUsFragment AboutUsFragment = new AboutUsFragment();
					ft.replace(R.id.container, AboutUsFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("aboutUs");
					ft.commit();
				
			}
		});
		
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MenuFragment newFragment = MenuFragment.newInstance();
			    newFragment.show(parent.getSupportFragmentManager(), "Menu");
			    
			    // DialogFragment.show only commits a transaction; executing it now creates the
			    // dialog, so getDialog() below returns it instead of null.
			    parent.getSupportFragmentManager().executePendingTransactions();
			    newFragment.getDialog().setOnDismissListener(new OnDismissListener() {

			        @Override
			        public void onDismiss(DialogInterface dialog) {
			        	
			            // Reapplies visibility and localized labels each time the menu dialog is
			            // dismissed.
			            initValues();
			            
			        }
			    });				
			}
		});

		
	}
	
	public void initValues() {

		// Both buttons are forced visible on every call; nothing in this class hides them.
		btnTerms.setVisibility(View.VISIBLE);
		
		btnPolicy.setVisibility(View.VISIBLE);
		
		setContent();
	}
	
public void setContent() {
		
		// Each label is looked up by its English key through the shared Localization instance, and
		// every label except the header is also italicized.
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("General"));
		
		btnTerms.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Terms and Conditions")));
		
		btnPolicy.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Privacy policy")));
		
		btnqat.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Quick Airtime")));
		
		btnabout.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("About Us")));
		
		btn_reset.setText(setTextStyleItalic(Localization.sharedInstance(parent).localizedText("Reset")));
		
	}

public static CharSequence setTextStyleItalic(CharSequence text)
{
   // The span covers the whole text, from 0 to its length, so the entire label is italic; for
   // example, a 20-character label gets one span over 0 to 20.
   StyleSpan style = new StyleSpan(Typeface.ITALIC);
   SpannableString str = new SpannableString(text);
   str.setSpan(style, 0, text.length(), 0);
   
   return str;
}
/**
 * Fetches coefficients for the selected country (cmd 2). It deletes the stored rows for that
 * country once the MESSAGE array is read. If the JSON is malformed, the old rows are kept.
 */
public static void getcoefficient(final Context c)
{
	
	AsyncHttpClient client = new AsyncHttpClient();
	final RequestParams params = new RequestParams();
	params.put("cmd", "2");
	params.put("authtoken", Pref.getStringValue(c, "dorromex", "auth_token"));
	params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
	// The same country lookup is repeated in onSuccess, so each use reads whatever the stored
	// countrySelectedIndex points to at that moment.
	params.put("country_id", ""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
	
	client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(String response) {
			
			try {
				ArrayList<String> cof_optid = new ArrayList<String>();

				ArrayList<String> cof_optname = new ArrayList<String>();

				ArrayList<String> cof_cntid = new ArrayList<String>();

				ArrayList<String> cof_cntname = new ArrayList<String>();

				ArrayList<String> gatid = new ArrayList<String>();

				ArrayList<String> cof_usdcof = new ArrayList<String>();

				ArrayList<String> cof_localcof = new ArrayList<String>();
				
				JSONObject jsonObj = new JSONObject(response);

				JSONArray optlist = jsonObj.getJSONArray("MESSAGE");
				
				// The insert waits for the last index. An empty MESSAGE array, or a row that
				// throws after this delete, therefore leaves this country with no coefficient
				// rows.
				DatabaseUtil.del_coefficient(c, ""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);

				// The seven lists grow in step, one entry per element, so index k of each list
				// describes the same element.
				for (int i = 0; i < optlist.length(); i++) {
					
					cof_optid.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
                    
					cof_optname.add(optlist.getJSONObject(i).getString("OPERATOR"));

					cof_cntid.add(optlist.getJSONObject(i).getString("COUNTRY_ID"));
		
					cof_cntname.add(optlist.getJSONObject(i).getString("COUNTRY"));
					
					gatid.add(optlist.getJSONObject(i).getString("PAYMENT_GATEWAY_ID"));
		
					cof_usdcof.add(optlist.getJSONObject(i).getString("USD_COEFFICIENT"));
					
					cof_localcof.add(optlist.getJSONObject(i).getString("LOCAL_COEFFICIENT"));
				
					
					// Every row is sent in a single addcoefficients call after the final element;
					// for example, three elements give lists of size 3 when i == 2.
					if (i == optlist.length() - 1) {
						
						DatabaseUtil.addcoefficients(c, cof_optid, cof_optname,
								cof_cntid, cof_cntname, gatid, cof_usdcof, cof_localcof);
						
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onFailure(Throwable e) {
			
			// The button handler is empty, so tapping it just closes the dialog. Every fetcher in
			// this class uses the same dialog text.
			new AlertDialog.Builder(c).setTitle(Localization.sharedInstance(c).localizedText("Error")).setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token.")).setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();

		}
	});
}
	public static void getgetways(final Context c)
{
	AsyncHttpClient client = new AsyncHttpClient();
	final RequestParams params = new RequestParams();
	// No country_id is sent, so this request covers all gateways rather than one country.
	params.put("cmd", "7");
	params.put("authtoken", Pref.getStringValue(c,
			"dorromex", "auth_token"));
	params.put("client_id", Pref.getStringValue(c,
			"dorromex", "client_id"));
	client.post(Constants.WEBSERVICE_URL, params,
			new AsyncHttpResponseHandler() {

				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(String response) {

					try {
						
						ArrayList<String> gtw_gtw_id = new ArrayList<String>();
						
						ArrayList<String> gtw_gtw_name = new ArrayList<String>();
						
						ArrayList<String> gtw_gtw_curr = new ArrayList<String>();
						
						ArrayList<String> gtw_gtw_min = new ArrayList<String>();

						JSONObject jsonObj = new JSONObject(response);
						Log.e("gateways", jsonObj+"");
				
						JSONArray countrylist = jsonObj.getJSONArray("MESSAGE");

						for (int i = 0; i < countrylist.length(); i++) {

							gtw_gtw_id.add(countrylist.getJSONObject(i).getString("ID"));
			
							gtw_gtw_name.add(countrylist.getJSONObject(i).getString("PAYMENT_GATEWAY"));

							gtw_gtw_curr.add(countrylist.getJSONObject(i).getString("GATEWAY_CURRENCY"));
				
							gtw_gtw_min.add(countrylist.getJSONObject(i).getString("GATEWAY_MINIMUM_LIMIT"));
							
							// The table is dropped and recreated only once the last element has
							// been parsed, so an empty MESSAGE array or a row that throws leaves
							// the old gateway rows untouched.
							if (i == countrylist.length() - 1) {

								DatabaseUtil.dropgateways(c);
								
								DatabaseUtil.creategateways(c);
								
								DatabaseUtil.addgateways(c, gtw_gtw_id, gtw_gtw_name, gtw_gtw_curr, gtw_gtw_min);
						

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onFailure(Throwable e) {

					new AlertDialog.Builder(c)
							.setTitle(Localization.sharedInstance(c).localizedText("Error"))
							.setMessage(
									Localization.sharedInstance(c).localizedText(
											"Could not obtain auth token."))
							.setPositiveButton(
									Localization.sharedInstance(c).localizedText("Go Back"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();

				}
			});
}
	public static void getproductlist(final Context c)
{
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("cmd", "8");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		params.put("country_id", ""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {

						try {
							ArrayList<String> pr_pro_id = new ArrayList<String>();

							ArrayList<String> pr_opt_id = new ArrayList<String>();

							ArrayList<String> pr_opt_name = new ArrayList<String>();

							ArrayList<String> pr_cntry_name = new ArrayList<String>();

							ArrayList<String> pr_localface = new ArrayList<String>();

							ArrayList<String> pr_usdface = new ArrayList<String>();

							ArrayList<String> pr_localup = new ArrayList<String>();

							ArrayList<String> pr_localdown = new ArrayList<String>();

							ArrayList<String> pr_usdup = new ArrayList<String>();

							ArrayList<String> pr_usddown = new ArrayList<String>();

							JSONObject jsonObj = new JSONObject(response);

							JSONArray optlist = jsonObj.getJSONArray("MESSAGE");

							// With no elements the loop never reaches its last index, so the empty
							// case deletes the country's products here. Products are deleted by
							// country name, not by country id.
							if (optlist.length() == 0)
								DatabaseUtil.del_products(c,"" + DatabaseUtil.getCountries().get(Pref.getIntValue(c,"dorromex", "countrySelectedIndex")).countryName);

							for (int i = 0; i < optlist.length(); i++) {

								pr_pro_id.add(optlist.getJSONObject(i).getString("PRODUCT_ID"));

							    pr_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
					
							    pr_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
					
							    pr_cntry_name.add(optlist.getJSONObject(i).getString("COUNTRY_NAME"));
					
								// Range products carry bounds, fixed products carry face values
								if(optlist.getJSONObject(i).has("LOCAL_LOWER_BOUND"))
								{
									// Each element adds exactly one entry to all ten lists, with
									// empty strings for the columns its kind lacks, so the lists
									// stay aligned by index. For example, a range element with
									// bounds 5 and 50 adds "" to both face lists, and a fixed
									// element with face value 10 adds "" to all four bound lists.
									pr_localface.add("");
							
									pr_usdface.add("");
									
									pr_localdown.add(optlist.getJSONObject(i).getString("LOCAL_LOWER_BOUND"));
									
									pr_localup.add(optlist.getJSONObject(i).getString("LOCAL_UPPER_BOUND"));
									
									pr_usddown.add(optlist.getJSONObject(i).getString("USD_LOWER_BOUND"));
									
									pr_usdup.add(optlist.getJSONObject(i).getString("USD_UPPER_BOUND"));
								}
								else
								{
									
									pr_localface.add(optlist.getJSONObject(i).getString("LOCAL_FACE_VALUE"));
									
									pr_usdface.add(optlist.getJSONObject(i).getString("USD_FACE_VALUE"));
									
									pr_localdown.add("");
									
									pr_localup.add("");
									
									pr_usddown.add("");
									
									pr_usdup.add("");
								}

								
								
								if (i == optlist.length() - 1) {
									
									// Deleting just before addproducts means a JSONException on
									// any earlier element leaves the previous product rows in
									// place.
									DatabaseUtil.del_products(c,"" + DatabaseUtil.getCountries().get(Pref.getIntValue(c,"dorromex", "countrySelectedIndex")).countryName);
									DatabaseUtil.addproducts(c, pr_pro_id,pr_opt_id, pr_opt_name, pr_cntry_name,
											pr_localface, pr_usdface, pr_localup,
											pr_localdown, pr_usdup, pr_usddown);
							

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable e) {

						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization.sharedInstance(c).localizedText(
												"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();

					}
				});
}
	public static void getoperatorlist(final Context c) {

		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("cmd", "9");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		params.put("country_id", ""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {

						try {
							ArrayList<String> opt_country_id = new ArrayList<String>();

							ArrayList<String> opt_opt_id = new ArrayList<String>();

							ArrayList<String> opt_opt_name = new ArrayList<String>();
							

							// Operators for the country are deleted before the response is parsed,
							// so a response without a MESSAGE array still clears them.
							DatabaseUtil.del_operator(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
							
							JSONObject jsonObj = new JSONObject(response);

							JSONArray optlist = jsonObj.getJSONArray("MESSAGE");

							for (int i = 0; i < optlist.length(); i++) {

								// The selected country id is repeated for every operator, so
								// opt_country_id keeps the same length as the id and name lists
								// passed to addopt.
								opt_country_id.add(""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
								
								opt_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
					
								opt_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
					
																
								if (i == optlist.length() - 1) {
									
									Log.e("opt_opt_id", opt_opt_id.size()+"");
									
									
									
									DatabaseUtil.addopt(c,opt_country_id, opt_opt_id, opt_opt_name);
							

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable e) {

						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization.sharedInstance(c).localizedText(
												"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();

					}
				});
	}
	
	private void getcountryoperators() {

		// Runs on AsyncParsing_create_group's background thread. For each operator it gathers the
		// matching country name, products and currency into the shared fields, then lets addtodb
		// write that operator's rows before moving on, so the shared fields hold one operator at a
		// time.
		for (int i = 0; i < co_operators.size(); i++) {
			// Cleared at the start of each pass so that products from the previous operator do not
			// carry into this one.
			perticular_country_productsitem.clear();

			for (int j = 0; j < co_countrys.size(); j++) {

				// If no country matches, country_name keeps the value set for an earlier operator,
				// or its initial null.
				if (co_countrys.get(j).countryId == co_operators.get(i).countryId) {

					country_name = co_countrys.get(j).countryName;
					temp1 = true;
					break;
				}
			}

			for (int j = 0; j < co_productsitem.size(); j++) {

				// A product belongs to this operator only when both the operator id and the
				// country name match. For example, operator 7 in country A collects only the
				// country-A products whose operatorId is 7.
				if (co_operators.get(i).operatorId == co_productsitem.get(j).operatorId
						&& country_name
								.equals(co_productsitem.get(j).countryName)) {

					perticular_country_productsitem.add(co_productsitem.get(j));

				}
				// temp2 and temp3 are set when the last element is visited, and again before
				// addtodb, so an empty product or exchange-rate list does not keep it waiting.
				if (j == co_productsitem.size() - 1)
					temp2 = true;
			}
			for (int k = 0; k < co_exchangerate.size(); k++) {

				if (co_exchangerate.get(k).countryId == co_operators.get(i).countryId) {
					Log.e("in", "in");
					// Later matches overwrite earlier ones, so the last exchange rate with this
					// country id wins; with no match, currency keeps its previous value.
					currency = co_exchangerate.get(k).currencyValue;

				}
				if (k == co_exchangerate.size() - 1)
					temp3 = true;
			}

			// All three flags are set to true just before the call, so calls from here always take
			// addtodb's ready branch.
			temp1 = temp2 = temp3 = true;
			addtodb(i);
		}
		temp = true;

	}

	

	public void addtodb(int i) {

		// Waits until country, product and exchange rate lookups have all run
		if (temp1 && temp2 && temp3) {

			// An operator with no matching products gets no rows.
			if (perticular_country_productsitem.size() != 0) {
				// A product with no face value is a range product (type 1) and stored as a
				// "lower:upper" pair. For example, bounds of 5 and 50 give "USD 5:USD 50" for the
				// USD row.
				if (perticular_country_productsitem.get(0).usdFaceValue == -1) {
					Log.e("in",
							perticular_country_productsitem.size() + " " + "if");
					// Only the first product's bounds are stored, whatever the other products
					// hold.
					CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
					countryOperatorItem.countryId = co_operators.get(i).countryId;
					countryOperatorItem.operatorId = co_operators.get(i).operatorId;
					countryOperatorItem.topupAmountType = 1;
					countryOperatorItem.topupAmounts = "USD "
							+ perticular_country_productsitem.get(0).usdLowerBound
							+ ":USD "
							+ perticular_country_productsitem.get(0).usdUpperBound;
					DatabaseUtil.add_c_o_usd_local_face(parent, countryOperatorItem);

					// The same item object is reused for the local row; only topupAmounts changes
					// between the two inserts. For example, local bounds 100 and 1000 with
					// currency C give "C 100:C 1000".
					countryOperatorItem.topupAmounts = currency
							+ " "
							+ perticular_country_productsitem.get(0).localLowerBound
							+ ":"
							+ currency
							+ " "
							+ perticular_country_productsitem.get(0).localUpperBound;
					DatabaseUtil.add_c_o_local_local_face(parent, countryOperatorItem);
				
				} else {
					Log.e("in", perticular_country_productsitem.size() + " "
							+ "else");
					CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
					countryOperatorItem.countryId = co_operators.get(i).countryId;
					countryOperatorItem.operatorId = co_operators.get(i).operatorId;
					// Face-value products get type 0 and their face values are listed. The
					// list's toString gives "[USD 5, USD 10]", and stripping the brackets stores
					// "USD 5, USD 10".
					countryOperatorItem.topupAmountType = 0;

					// This local list named temp hides the boolean field temp inside this block;
					// the assignment further down, outside the block, still sets the field.
					ArrayList<String> temp = new ArrayList<String>();

					for (int j = 0; j < perticular_country_productsitem.size(); j++) {
						temp.add("USD "
								+ perticular_country_productsitem.get(j).usdFaceValue);
					}
					countryOperatorItem.topupAmounts = temp.toString()
							.replace("[", "").replace("]", "");

					DatabaseUtil.add_c_o_usd_local_face(parent, countryOperatorItem);

					ArrayList<String> temp1 = new ArrayList<String>();

					for (int j = 0; j < perticular_country_productsitem.size(); j++) {
						// The local row lists each local face value after the currency. For
						// example, values 50 and 100 with currency C give "C 50, C 100" once the
						// brackets are stripped.
						temp1.add(currency
								+ " "
								+ perticular_country_productsitem.get(j).localFaceValue);

					}

					countryOperatorItem.topupAmounts = temp1.toString().replace("[",
							"").replace("]", "");

					DatabaseUtil.add_c_o_local_local_face(parent, countryOperatorItem);
				
				}
			}

			// temp is set after the last operator index has passed the readiness check, and
			// dointent waits on it.
			if (i == co_operators.size() - 1) {

				temp = true;
			}
		} else {
			try {
				// When not ready, it sleeps one second on the calling thread and retries
				// recursively, so each wait adds a stack frame until the flags are set.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			addtodb(i);
		}
		// This runs after every call, including each recursive retry, so the product list is
		// always empty when addtodb returns.
		perticular_country_productsitem.clear();
	}

	class AsyncParsing_get extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Restores the database name captured when the reset started before reopening the
			// database, so the loads below read from that database.
			Constants.DB_NAME = db_name;
			Utils.initDatabase(parent);
		}

		@Override
		protected Void doInBackground(Void... params) {

			
			// Replaces the four instance lists with fresh snapshots; getcountryoperators only sees
			// data loaded here.
			co_countrys = DatabaseUtil.getCountries();
			co_exchangerate = DatabaseUtil.getExchangeRates();
			co_operators = DatabaseUtil.getOperators();
			co_productsitem = DatabaseUtil.getProducts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Chained from onPostExecute so that grouping starts only after all four lists are
			// loaded.
			new AsyncParsing_create_group().execute();
		}
	}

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
			// Runs on the main thread after getcountryoperators has returned, and by then
			// getcountryoperators has already set temp to true.
			dointent();
		}
	}
	
	/**
	 * Polls once a second on a main-thread Handler until the dataget_1 to dataget_4 preferences
	 * are all 1. It is reached from Async_data4.check on the main thread. dataget_5 is reset by
	 * the reset button but is not checked here.
	 */
	private void checkint()
	{
		if(Pref.getIntValue(parent, "dorromex", "dataget_1")==1 && Pref.getIntValue(parent, "dorromex", "dataget_2")==1
				&& Pref.getIntValue(parent, "dorromex", "dataget_3")==1 && Pref.getIntValue(parent, "dorromex", "dataget_4")==1)
		{
			// Started from the main thread, as AsyncTask.execute requires.
			new AsyncParsing_get().execute();
		}
		else
		{
			// new Handler() binds to the current thread's Looper; this method runs on the main
			// thread, so each retry is posted there too.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkint();
				}
			}, 1000);
		}
	}
	
	/**
	 * Recurses with a one-second sleep until temp is set, which happens when addtodb handles
	 * the last operator index or getcountryoperators finishes. It is called from onPostExecute,
	 * so the wait runs on the main thread.
	 */
	private void dointent()
	{
		
		if (temp ) {

			
			// The busy dialog and the network watchdog are stopped before navigation; both were
			// created by Async_data.onPreExecute.
			pd.dismiss();
			
			timer.cancel();
			
			// Stores -1 as the selected operator index before TopupFragment is opened.
			Pref.setIntValue(parent, "dorromex","operatorSelectedIndex", -1);
			
			// Pops only the top back-stack entry, then adds TopupFragment under the
			// "topupFragment" name.
			parent.getSupportFragmentManager().popBackStack();
			
			FragmentTransaction ft = parent.getSupportFragmentManager()
					.beginTransaction();

				TopupFragment TopupFragment = new TopupFragment();
				ft.replace(R.id.container, TopupFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("topupFragment");
				ft.commit();
				
			
			
		}
		else
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dointent();
		}
	}
	public static void get_Fee_Coefficients(final Context c)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("cmd", "16");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {

						try {
							
							ArrayList<String> freeid = new ArrayList<String>();

							ArrayList<String> phone_prefix = new ArrayList<String>();

							ArrayList<String> feecoefficient = new ArrayList<String>();

							ArrayList<String> update_date = new ArrayList<String>();
							
							// All fee rows are deleted before parsing, and new rows are inserted
							// only at the last index, so an empty or unparsable response leaves
							// the table empty.
							DatabaseUtil.del_fee_coefficient(c);
							
							JSONObject jsonObj = new JSONObject(response);

							JSONArray fee_array = jsonObj.getJSONArray("MESSAGE");

							for (int i = 0; i < fee_array.length(); i++) {
								
								freeid.add(fee_array.getJSONObject(i).getString("ID"));
								
								phone_prefix.add(fee_array.getJSONObject(i).getString("PHONE_PREFIX"));
					
								feecoefficient.add(fee_array.getJSONObject(i).getString("FEE_COEFFICIENT"));
					
								// Every row gets the same fixed update-date string, which keeps
								// update_date aligned with the other three lists.
								update_date.add("22/2/2014");
								
								if (i == fee_array.length() - 1) {

									DatabaseUtil.add_fee(c, freeid, phone_prefix, feecoefficient, update_date);
									
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable e) {

						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();

					}
				});
		
	}

	// First step of the reset chain: coefficients, then gateways, products, operators and fees
	public class Async_data extends AsyncTask<Void, Void, Void> {

		

		@Override
		protected Void doInBackground(Void... params) {
			
			Log.i("isFinisg",StartupSecondSettingActivity.isFinish);
			
			if (ConnectivityService.checkInternetConnection(parent)) {
				// Changing the flag from "False" to "Working" marks the step as started, so
				// running this task again while the request is out does not resend it. With no
				// connection nothing is sent and the flag stays "False".
				if(StartupSecondSettingActivity.isFinish.equals("False"))
				{
					StartupSecondSettingActivity.isFinish="Working";
					getcoefficient(parent);
					
					
					Log.i("getcoefficient","bgbgbgbg");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("getcoefficient", "post");
			// Polling starts right away whether or not a request was sent; check never resends it.
			check();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The watchdog runs at once and then every five seconds on a timer thread, and
			// switches to the UI thread because it touches dialogs.
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					
					parent.runOnUiThread(new Runnable() {
						public void run() {
							
							ConnectivityManager conMgr = (ConnectivityManager) parent
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetwork = conMgr
									.getActiveNetworkInfo();

							// Each tick that finds no active network dismisses pd and shows
							// another full-screen no-internet dialog, replacing the
							// progress_no_internet reference.
							if (activeNetwork == null) {
								if (pd != null) {
									pd.dismiss();
								}

								LayoutInflater mInflater = (LayoutInflater) parent
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

								View view = mInflater.inflate(
										R.layout.no_internet_dig, null);

								progress_no_internet = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
								// requestWindowFeature has to come before show and setContentView,
								// because a window feature cannot be requested once the dialog has
								// content.
								progress_no_internet.requestWindowFeature(Window.FEATURE_NO_TITLE);
								progress_no_internet.setCancelable(false);
								progress_no_internet.show();

								if (view != null)
									progress_no_internet.setContentView(view);
								else
									System.out.println(" - VIEW is NULL -");

								Button retry = (Button) view
										.findViewById(R.id.retry);
								Button exit = (Button) view
										.findViewById(R.id.exit);
								

								retry.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Retry cancels the watchdog, restarts at SplashActivity
										// and finishes this activity; Exit only cancels the
										// watchdog and finishes.
										progress_no_internet.dismiss();
										timer.cancel();
										Intent intent = new Intent(parent,
												SplashActivity.class);
										parent.startActivity(intent);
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
			timer.schedule(timerTask, 0, 5 * 1000);
			
			// Captured here and written back in AsyncParsing_get.onPreExecute.
			db_name = Constants.DB_NAME;
			
			LayoutInflater mInflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = mInflater.inflate(R.layout.customdialoge, null);

			// The dialog is full-screen and not cancelable, so it stays until dointent dismisses
			// it or the watchdog dismisses it on losing the network.
			pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			if (!pd.isShowing()) {
				pd.show();
			}

			if (view != null)
				pd.setContentView(view);
			else
				System.out.println(" - VIEW is NULL -");

		}
		public void check()
		{
			// Moves on only when the network is up and the coefficient step's isFinish reads
			// "True"; otherwise it re-posts itself one second later on the main thread.
			if (ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish.equals("True")) {
				
				new Async_data1().execute();
			} else {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						check();
					}
				};
				Handler h = new Handler();
				h.postDelayed(r, 1000);
			}
		}
	}
	
public class Async_data1 extends AsyncTask<Void, Void, Void> {

		

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("getgetways","bg");
			
			// Follows the same pattern as Async_data for the gateway step, guarded by isFinish1.
			if (ConnectivityService.checkInternetConnection(parent)) {
				if(StartupSecondSettingActivity.isFinish1.equals("False"))
				{
					StartupSecondSettingActivity.isFinish1="Working";
					getgetways(parent);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("getgetways","post");
			check();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void check()
		{
			// Advances to the products step once isFinish1 reads "True", again polling once a
			// second.
			if (ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish1.equals("True")) {
				
				new Async_data2().execute();
			} else {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						check();
					}
				};
				Handler h = new Handler();
				h.postDelayed(r, 1000);
			}
		}
	}
public class Async_data2 extends AsyncTask<Void, Void, Void> {

	

	@Override
	protected Void doInBackground(Void... params) {
		Log.e("getproductlist","bg");
		
		// Products step, guarded by isFinish2 in the same "False" to "Working" way.
		if (ConnectivityService.checkInternetConnection(parent)) {
			if(StartupSecondSettingActivity.isFinish2.equals("False"))
			{
				StartupSecondSettingActivity.isFinish2="Working";
				getproductlist(parent);
			}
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
	
	public void check()
	{
		if (ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish2.equals("True")) {
			
			new Async_data3().execute();
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					check();
				}
			};
			Handler h = new Handler();
			h.postDelayed(r, 1000);
		}
	}
}
public class Async_data3 extends AsyncTask<Void, Void, Void> {

	

	@Override
	protected Void doInBackground(Void... params) {
		Log.e("getoperatorlist","bg");
		
		// Operators step, guarded by isFinish3.
		if (ConnectivityService.checkInternetConnection(parent)) {
			if(StartupSecondSettingActivity.isFinish3.equals("False"))
			{
				StartupSecondSettingActivity.isFinish3="Working";
				getoperatorlist(parent);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.e("getoperatorlist","post");
		check();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Polls once a second until isFinish3 reads "True" and the network is up, then starts
	 * Async_data4. Each retry posts a new Runnable, so polling stops only when the condition
	 * holds.
	 */
	public void check()
	{
		if (ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish3.equals("True")) {
			
			new Async_data4().execute();
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					check();
				}
			};
			Handler h = new Handler();
			h.postDelayed(r, 1000);
		}
	}
}
public class Async_data4 extends AsyncTask<Void, Void, Void> {

	

	@Override
	protected Void doInBackground(Void... params) {
		Log.e("getoperatorlist","bg");
		
		// Fee step, guarded by isFinish4; its log tags are the same as the operators step's.
		if (ConnectivityService.checkInternetConnection(parent)) {
			if(StartupSecondSettingActivity.isFinish4.equals("False"))
			{
				StartupSecondSettingActivity.isFinish4="Working";
				get_Fee_Coefficients(parent);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.e("getoperatorlist","post");
		check();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Polls once a second on the main-thread Handler until the network is up and isFinish4 reads
	 * "True". Only then does it start checkint, which waits for the dataget_1 to dataget_4 flags.
	 */
	public void check()
	{
		if (ConnectivityService.checkInternetConnection(parent) && StartupSecondSettingActivity.isFinish4.equals("True")) {
			
			// Hands off to checkint, which adds the wait on the dataget preferences before the
			// database is read.
			checkint();
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					check();
				}
			};
			Handler h = new Handler();
			h.postDelayed(r, 1000);
		}
	}
}

}
