/*
 * Runs the top-up entry form. It reads the selected country, currency and operator indexes from
 * shared preferences, loads the matching rows through DatabaseUtil, and shows either a
 * fixed-amount button or a range-checked amount field, together with formatted previews of the
 * value and the phone number. Save appends a TransactionItem to the static
 * Constants.multiTransactions list behind the list view. Pay either fills
 * Constants.lastTransaction or passes the saved list on to a confirmation fragment. When the
 * seven_days preference is "1", Pay instead chains AsyncTasks that download coefficients,
 * gateways, products, operators and fees, rebuild the country-operator rows and reopen a fresh
 * TopupFragment. Static fields and Pref values carry state between this fragment, other screens
 * and its own resumes, so the order in which onResume, initValues and the click handlers write
 * them matters.
 */
package com.dorromex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.CountryOperatorItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.OperatorItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.entity.ServiceItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listadaptor.MultiTopupListAdaptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupFragment extends Fragment {

	/**
	 * Set in onAttach from getActivity(), so the host must be a MenuActivity or the cast throws
	 * ClassCastException. Because it is static, the static web-service methods below can use it to
	 * show dialogs and commit fragment transactions. It points at whichever MenuActivity attached
	 * an instance last.
	 */
	private static MenuActivity parent;
	public static ProgressDialog progress2,progress3,progress,progress1;
	/**
	 * Dialing code of the selected country, written by initValues. Save and Pay prefix it to the
	 * typed digits as "<code>-", and the duplicate check compares against that form.
	 */
	private int countryCode;
	LinearLayout mainll,autoll;
	private Button btnSetting, btnNetwork, btnAmount, btnPay,btn_add_contatct;
	private TextView tvHeader1, tvFooter2, tvCountry, tvCurrency,
			tvProcessedValue, tvProcessedPhoneNumber;
	private ImageView ivMenu;
	private EditText etAmount, etPhoneNumber;
	private ScrollView svContent, sc123,sc123456;
	private Button btnSave;
	private ListView lvMultiTopup;
	/**
	 * Row for the selected country and operator, loaded in initValues only when
	 * operatorSelectedIndex is 0 or more; with -1 it keeps whatever it held before.
	 * topupAmountType 0 means topupAmounts lists fixed "CUR value" amounts separated by commas,
	 * and 1 means it holds a "CUR min:CUR max" range.
	 */
	private CountryOperatorItem countryOperatorItem;
	ProgressDialog pd,progress_no_internet;
	/**
	 * Fixed amount parsed from the amount button text in initValues. Save and Pay use it instead
	 * of the amount field when topupAmountType is 0.
	 */
	private float topupAmount;
	/**
	 * Set to true just before the contact picker activity starts. The next onResume in multiple
	 * mode then keeps the typed fields instead of clearing them, and resets the flag so that only
	 * one resume is skipped.
	 */
	public static boolean is_from_contact=false;
	/**
	 * Static list filled by the two contact AsyncTasks; each of them clears it in onPreExecute
	 * before filling it again.
	 */
	public static ArrayList<Contavta_bean_topup> contact_arry = new ArrayList<Contavta_bean_topup>();
	/**
	 * Backing list of the multiple top-up adapter. After a Save or an ordinary multiple-mode
	 * resume it refers to the same list object as Constants.multiTransactions.
	 */
	public static ArrayList<TransactionItem> values = new ArrayList<TransactionItem>();
	View activityRootView;
	
	/**
	 * Snapshots of the countries, exchange rates, operators and products tables, replaced by
	 * AsyncParsing_get after a refresh and read by getcountryoperators on a background thread.
	 * perticular_country_productsitem holds the products of one operator at a time and is cleared
	 * between operators.
	 */
	ArrayList<ProductItem> co_productsitem = new ArrayList<ProductItem>();
	ArrayList<ProductItem> perticular_country_productsitem = new ArrayList<ProductItem>();
	ArrayList<ExchangeRateItem> co_exchangerate = new ArrayList<ExchangeRateItem>();
	ArrayList<OperatorItem> co_operators = new ArrayList<OperatorItem>();
	ArrayList<CountryItem> co_countrys = new ArrayList<CountryItem>();
	ArrayList<CountryOperatorItem> country_optr = new ArrayList<CountryOperatorItem>();

	/** TIMMER **/
	Timer timer;
	/**
	 * Async_data.onPreExecute schedules a connectivity check every 5000 ms with this timer.
	 * dointent and the Retry and Exit buttons of the offline dialog cancel it.
	 */
	TimerTask timerTask;
	
	
	/**
	 * Bounds parsed from a range operator's topupAmounts. Save and Pay reject amounts strictly
	 * below minValue or strictly above maxValue, so with bounds 5 and 100 both "5" and "100" pass,
	 * while "4" and "101" fail.
	 */
	private float minValue, maxValue;

	private MultiTopupListAdaptor adapter = null;
	
	/**
	 * temp marks that getcountryoperators has finished, and dointent waits on it. temp1, temp2 and
	 * temp3 gate addtodb, which retries after one second while any of them is false.
	 */
	boolean settingsflag=false;
	boolean temp=false,temp1=false,temp2=false,temp3=false;
	/**
	 * Country name and currency of the operator being processed in getcountryoperators. They are
	 * fields, so when no country or exchange rate matches an operator, the values from the
	 * previous operator stay in place.
	 */
	String country_name = null;
	String currency = null;
	/**
	 * Constants.DB_NAME as it was when the refresh began. AsyncParsing_get puts it back and
	 * reopens that database before reading the refreshed tables.
	 */
	String db_name;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity)getActivity();
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Constants.hideKeyboard(parent);
		View view = inflater.inflate(R.layout.fragment_topup, container, false);

		// The tip dialog appears on every view creation until its checkbox is ticked; ticking it
		// stores showMultipleTip as true when the dialog is dismissed.
		if (!Pref.getBooleanValue(parent, "dorromex", "showMultipleTip")) {
			showMultipleTip();
		}

		// Get Root Layout
		activityRootView = (View) view.findViewById(R.id.parent);
		autoll=(LinearLayout)view.findViewById(R.id.auto_ll);
		// The auto top-up block stays visible only when Constants.isauto is 1; any other value
		// removes it from the layout.
		if(Constants.isauto==1)
		{}
		else
		{
			autoll.setVisibility(View.GONE);
		}
		
		// Resets the operator choice to the first operator of the selected country on each view
		// creation. This includes the fragment coming back from the Settings back stack, so an
		// index chosen for another country is not applied here.
		Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", 0);

		// initComponents must come first, because initValues writes into the views it looks up.
		initComponents(view);
		initValues();

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
						}
					}
				});

		// Constants.topupType 1 is the single top-up form, and any other value is the multiple
		// list. In single mode, isNew 1 starts afresh from the last transaction's country with the
		// first operator and empty fields. isNew 2 restores the country, operator and amount
		// indexes of Constants.lastTransaction and refills the phone field. A null lastTransaction
		// makes the index writes throw inside their try blocks.
		if (Constants.topupType == 1) {
			if (Constants.isNew == 1) {
				try {
					Pref.setIntValue(parent, "dorromex",
							"countrySelectedIndex",
							Constants.lastTransaction.countrySelectedIndex);
					Pref.setIntValue(parent, "dorromex",
							"operatorSelectedIndex", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				etAmount.setText("");
				etPhoneNumber.setText("");
				Constants.isNew = 0;
			} else if (Constants.isNew == 2) {
				try {

					Pref.setIntValue(parent, "dorromex",
							"countrySelectedIndex",
							Constants.lastTransaction.countrySelectedIndex);
					Pref.setIntValue(parent, "dorromex",
							"operatorSelectedIndex",
							Constants.lastTransaction.operatorSelectedIndex);
					Pref.setIntValue(parent, "dorromex",
							"amountSelectedIndex",
							Constants.lastTransaction.amountSelectedIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The stored number has the form "<countryCode>-<digits>". Removing the dash and
				// then as many leading characters as the country code has digits gives back the
				// local part: with code 234, "234-8027671234" becomes "2348027671234" and then
				// "8027671234". If no country has the stored countryId, length stays 0 and the
				// whole joined string is shown.
				ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
				int length = 0;
				for (int i = 0; i < countries.size(); i++) {
					if (countries.get(i).countryId == Constants.lastTransaction.countryId) {
						length = String
								.valueOf(countries.get(i).countryCode).length();
						break;
					}
				}
				etPhoneNumber.setText(Constants.lastTransaction.phoneNumber
						.replace("-", "").substring(length));
			}
		} else {
			// In multiple mode, isNew 1 empties both the saved list and the adapter list.
			// Otherwise, unless the contact picker was just used, the fields are cleared and
			// values is pointed at Constants.multiTransactions. In all three cases
			// setMultiTopupValues then rebuilds the list view.
			if (Constants.isNew == 1) {
				Constants.multiTransactions.clear();
				values.clear();
				Constants.isNew = 0;
			} 
			
			else if(is_from_contact==false){
				etAmount.setText("");
				etPhoneNumber.setText("");
				values = Constants.multiTransactions;
			}else{
				is_from_contact=false;
			}
			setMultiTopupValues();
		}
		
		// Rerun so the views reflect the indexes written above. In single mode with isNew 2 it
		// also refills the amount field before the reset below.
		initValues();
		// The retry values are restored once; a later resume keeps what the user picks.
		Constants.isNew = 0;
		
		// The picked number is applied after the branches above, so their clearing of the fields
		// does not erase it. The flag is reset so the number is applied only once.
		if(SplashActivity.is_from_contact_pick==true){
			etPhoneNumber.setText(Activity_select_phone_number.num_selected);
			SplashActivity.is_from_contact_pick=false;
		}
	}

	/**
	 * Method to hide soft keyboard from Amount edittext view
	 */
	private void hideSoftKeyboard() {
		// hide the keyboard
		if (parent.getCurrentFocus() != null
				&& parent.getCurrentFocus() instanceof EditText) {
			// Acts only when an EditText holds focus. The token of etAmount is used, but any view
			// in the same window gives that window's token, so this also closes a keyboard opened
			// for the phone field.
			InputMethodManager imm = (InputMethodManager) parent
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
		}
	}

	/**
	 * Method to hide soft keyboard from PhoneNUmber edittext view
	 */
	private void hideSoftKeyboard1() {
		// hide the keyboard
		if (parent.getCurrentFocus() != null
				&& parent.getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) parent
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
		}
	}

	
	/**
	 * Looks up the form's views, applies the font from fonts/arial.ttf and wires the listeners.
	 * Click handlers read Pref indexes and the fields at click time, so they follow any change
	 * initValues makes later.
	 */
	public void initComponents(View view) {

		RelativeLayout lytMain = (RelativeLayout) view.findViewById(R.id.mainLayout);
		lytMain.requestFocus();
		
		ImageView imageView01 = (ImageView) view.findViewById(R.id.ImageView01);
		imageView01.setVisibility(View.GONE);
		imageView01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.topup-info.example"));
    			startActivity(intent);
            }


		});
		
		mainll=(LinearLayout)view.findViewById(R.id.parent);
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);

		tvFooter2 = (TextView) view.findViewById(R.id.tv_footer2);

		tvCountry = (TextView) view.findViewById(R.id.tv_country_name);
		tvCurrency = (TextView) view.findViewById(R.id.tv_currency);
		tvProcessedValue = (TextView) view.findViewById(R.id.tv_processed_value);
		tvProcessedPhoneNumber = (TextView) view
				.findViewById(R.id.tv_processed_phone_number);
		
		btnSetting = (Button) view.findViewById(R.id.btn_setting);
		btnNetwork = (Button) view.findViewById(R.id.btn_network_operator);
		btnAmount = (Button) view.findViewById(R.id.btn_amount);
		btnPay = (Button) view.findViewById(R.id.btn_pay);
		btn_add_contatct = (Button) view.findViewById(R.id.btn_add_contatct);
		etAmount = (EditText) view.findViewById(R.id.et_amount);
		etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		svContent = (ScrollView) view.findViewById(R.id.sv_content);
		btnSave = (Button) view.findViewById(R.id.btn_save_topup);
		lvMultiTopup = (ListView) view.findViewById(R.id.lv_multiple_topup);

		// Typeface.createFromAsset throws if fonts/arial.ttf is not among the assets.
		Typeface tf = Typeface.createFromAsset(parent.getAssets(),
				"fonts/arial.ttf");
		tvCountry.setTypeface(tf, Typeface.BOLD);
		tvCurrency.setTypeface(tf, Typeface.BOLD);
		tvHeader1.setTypeface(tf, Typeface.ITALIC);
		tvProcessedValue.setTypeface(tf);
		tvProcessedPhoneNumber.setTypeface(tf);
		btnNetwork.setTypeface(tf);
		etAmount.setTypeface(tf);
		etPhoneNumber.setTypeface(tf);
		btnAmount.setTypeface(tf);
		btnPay.setTypeface(tf);
		btnSave.setTypeface(tf);
		tvFooter2.setTypeface(tf);

		// Tapping the country name, the currency line or the drop-down arrow does the same as the
		// Settings button.
		tvCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnSetting.performClick();
			}
		});
		tvCurrency.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnSetting.performClick();
			}
		});

		ImageView ivDropDown = (ImageView) view.findViewById(R.id.iv_dropdown);
		ivDropDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnSetting.performClick();
			}
		});

		sc123 = (ScrollView) view.findViewById(R.id.sc123);
		// The inner ScrollView asks its parent not to intercept touches from the down event until
		// the up event, so it can scroll inside the outer ScrollView. The event is then passed to
		// the view's own handler, and true is returned, which marks every event as consumed.
		sc123.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    int action = event.getAction();
			    switch (action) 
			    {
			        case MotionEvent.ACTION_DOWN:
			            // Disallow ScrollView to intercept touch events.
			            v.getParent().requestDisallowInterceptTouchEvent(true);
			            break;

			        case MotionEvent.ACTION_UP:
			            // Allow ScrollView to intercept touch events.
			            v.getParent().requestDisallowInterceptTouchEvent(false);
			            break;
			    }
			    // Handle the view's own touch events.
			    v.onTouchEvent(event);
			    return true;
			}});
		
		sc123456 = (ScrollView) view.findViewById(R.id.sc123456);
		sc123456.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    int action = event.getAction();
			    switch (action) 
			    {
			        case MotionEvent.ACTION_DOWN:
			            // Disallow ScrollView to intercept touch events.
			            v.getParent().requestDisallowInterceptTouchEvent(true);
			            break;

			        case MotionEvent.ACTION_UP:
			            // Allow ScrollView to intercept touch events.
			            v.getParent().requestDisallowInterceptTouchEvent(false);
			            break;
			    }
			    // Handle the view's own touch events.
			    v.onTouchEvent(event);
			    return true;
			}});

		// Each edit of the amount refreshes the Processed Value line.
		etAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setProcessedValue();
			}
		});
		etAmount.setOnEditorActionListener(new DoneOnEditorActionListener());

		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-reads the country index and formats the preview with that country's
				// dialing code. The index must be valid for DatabaseUtil.getCountries(), or get()
				// throws.
				int countrySelectedIndex = Pref.getIntValue(parent,
						"dorromex", "countrySelectedIndex");
				CountryItem selectedCountryItem = DatabaseUtil.getCountries()
						.get(countrySelectedIndex);
				setProcessedPhoneNumber(selectedCountryItem.countryCode);
			}
		});

		// Touching the background hides the keyboard. Returning false lets the touch continue to
		// the view's normal handling.
		activityRootView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideSoftKeyboard();
				hideSoftKeyboard1();
				return false;
			}
		});

		// Same as the root listener, but it hides the keyboard by both fields' tokens without
		// checking focus.
		svContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) parent
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
				return false;
			}
		});

		mainll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) parent
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
				return false;
			}
		});

		etPhoneNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			
			}
		});

		etPhoneNumber
				.setOnEditorActionListener(new DoneOnEditorActionListener());

		// Replaces this fragment in R.id.container with SettingsFragment under the back-stack name
		// "settings". Coming back pops the stack and recreates this view, so onCreateView resets
		// the operator index to 0 and initValues re-reads the country and currency.
		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = parent.getSupportFragmentManager()
						.beginTransaction();
				SettingsFragment settingsFragment = new SettingsFragment();
				ft.replace(R.id.container, settingsFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("settings");
				ft.commit();
			

			}
		});
		btn_add_contatct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap reads the device contacts and caches them in the database. Once
				// contacts_added is true, later taps read only that cache.
				if(Pref.getBooleanValue(parent,  "dorromex","contacts_added")==false)
				{
					new AsyncParsing__contact_add_group().execute();	
				}
				else
				{
					new AsyncParsing__contact_add_group_from_db().execute();
				}
				
			}
		});

		btnNetwork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChoose(1) opens Activity_Networkoperater for an operator, and setChoose(2)
				// opens it for an amount. The next onResume runs initValues, which reads the
				// indexes from Pref. The amount button also sets isNew to 0, so that resume does
				// not restore retry values.
				MenuActivity.setChoose(1);
				Intent intent=new Intent(parent, Activity_Networkoperater.class);
				startActivity(intent);
			}
		});

		btnAmount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity.setChoose(2);
				Constants.isNew=0;
				Intent intent=new Intent(parent, Activity_Networkoperater.class);
				startActivity(intent);
			}
		});

		// Same nesting rule as the inner scroll views: the list keeps the gesture from down to up
		// and consumes every event.
		lvMultiTopup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    int action = event.getAction();
			    switch (action) 
			    {
			        case MotionEvent.ACTION_DOWN:
			            // Disallow ScrollView to intercept touch events.
			            v.getParent().requestDisallowInterceptTouchEvent(true);
			            break;
			        case MotionEvent.ACTION_UP:
			            // Allow ScrollView to intercept touch events.
			            v.getParent().requestDisallowInterceptTouchEvent(false);
			            break;
			    }
			    // Handle ListView touch events.
			    v.onTouchEvent(event);
			    return true;
			}});
		// Save checks in this order: duplicate number, operator chosen, amount within range for
		// range operators, then a phone length of 8 to 11 characters. Each failure shows a
		// localized warning and stores nothing. Success appends a TransactionItem to
		// Constants.multiTransactions and clears the form for the next number.
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading zeros are stripped first, so "08027671234" is compared and stored as
				// "8027671234".
				check_start_with_zero();

				if (values.size() != 0) {
					for (int i=0; i<values.size(); i++) {
						// Duplicates are compared in the "<countryCode>-<digits>" form used when
						// items are stored, spaces removed.
						if (values.get(i).phoneNumber.equals(countryCode + "-"+ etPhoneNumber.getText().toString().replace(" ", ""))) {
							new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Same Phone number can not enter second time")).setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
							return;
						}
					}
				}
				
				// Index -1 means no operator is chosen; dointent sets it after a data refresh.
				if (Pref.getIntValue(parent, "dorromex",
							"operatorSelectedIndex") == -1) {
					new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please choose a valid network operator."))
					.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			
			}
				else if (countryOperatorItem.topupAmountType == 1
										&& (etAmount.getText().toString().length() == 0
										|| Float.valueOf(etAmount.getText().toString()) < minValue
										|| Float.valueOf(etAmount.getText().toString()) > maxValue)) {

										// Shown for a range operator when the amount is empty or
										// outside minValue to maxValue. The empty test comes
										// first, so Float.valueOf is never reached with empty
										// text.
										new AlertDialog.Builder(parent)
												.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
												.setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid amount within the range."))
												.setPositiveButton(
														Localization.sharedInstance(parent).localizedText("Go Back"),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog,
																	int which) {

															}

														}).show();
										
										return;
									 }			else
											if(etPhoneNumber.getText().toString().length()>=8
													&&etPhoneNumber.getText().toString().length()<=11)
											{	if (Constants.multiTransactions == null) {
												Constants.multiTransactions = new ArrayList<TransactionItem>();
											}

											// The length test counts spaces, while the stored
											// number has spaces removed. For example, "8027671234"
											// (10 characters) passes and becomes "234-8027671234"
											// with country code 234.
											TransactionItem newItem = new TransactionItem();
											newItem.phoneNumber = countryCode
													+ "-"
													+ etPhoneNumber.getText().toString().replace(" ", "");
											// A range operator takes the typed amount; a fixed
											// operator takes topupAmount parsed from the amount
											// button.
											if (countryOperatorItem.topupAmountType == 1) {
												newItem.topupAmount = Float
														.valueOf(etAmount.getText().toString());
											} else {
												newItem.topupAmount = topupAmount;
											}
											newItem.network = btnNetwork.getText().toString();
											newItem.dateTime = new Date();
											newItem.emailId = Pref.getStringValue(parent, "dorromex",
													"email");
											newItem.topup_type="1";
											newItem.countryId = countryOperatorItem.countryId;
											newItem.operatorId = countryOperatorItem.operatorId;
											// currencySelectedIndex 0 is stored as LOCAL, and any
											// other value as USD. For LOCAL, currencyValue is the
											// country's currencyName, or null when no country has
											// that id.
											newItem.currencyType = Pref.getIntValue(parent, "dorromex",
													"currencySelectedIndex") == 0 ? "LOCAL" : "USD";

											if(newItem.currencyType.endsWith("USD"))
												newItem.currencyValue = "USD";
											else
												newItem.currencyValue = getCurrencyValue(countryOperatorItem.countryId);

											// The three indexes are kept on the item so a later
											// retry can restore the form from them.
											newItem.operatorSelectedIndex = Pref.getIntValue(parent,
													"dorromex", "operatorSelectedIndex");
											
											newItem.countrySelectedIndex = Pref.getIntValue(parent,
													"dorromex", "countrySelectedIndex");
											newItem.amountSelectedIndex = Pref.getIntValue(parent,
													"dorromex", "amountSelectedIndex");
											// After adding, values is aliased to the shared list
											// and a new adapter is set. The operator and amount
											// indexes go back to 0, initValues reloads the first
											// operator, and topupType becomes 2 so Pay sends the
											// list.
											Constants.multiTransactions.add(newItem);
											values = Constants.multiTransactions;
											setMultiTopupValues();
											Pref.setIntValue(parent, "dorromex",
													"operatorSelectedIndex", 0);
											Pref.setIntValue(parent, "dorromex",
													"amountSelectedIndex", 0);
											etAmount.setText("");
											etPhoneNumber.setText("");
											initValues();
											Constants.topupType = 2;
										}else{
											new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid phone number."))
											.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																int which) {

														}
													}).show();
										}

										
			}
		});

		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				check_start_with_zero();
				
				// When seven_days is "1", Pay does not continue to confirmation. It clears the
				// dataget flags, sets the five isFinish flags to "False" and starts the Async_data
				// chain. That chain downloads fresh data, rebuilds the country-operator rows and
				// reopens a new TopupFragment.
				if("1".equals(Pref.getStringValue(parent,  "dorromex","seven_days")))
				{
					Pref.setStringValue(parent,  "dorromex","seven_days","0");
					Pref.setIntValue(parent,  "dorromex","dataget_1",0);
					Pref.setIntValue(parent,  "dorromex","dataget_2",0);
					Pref.setIntValue(parent,  "dorromex","dataget_3",0);
					Pref.setIntValue(parent,  "dorromex","dataget_4",0);
					Pref.setIntValue(parent,  "dorromex","dataget_5",0);
					StartupSecondSettingActivity.isFinish="False";
					StartupSecondSettingActivity.isFinish1="False";
					StartupSecondSettingActivity.isFinish2="False";
					StartupSecondSettingActivity.isFinish3="False";
					StartupSecondSettingActivity.isFinish4="False";
					new Async_data().execute();
				}
				else
				{	if (Constants.topupType == 1) {
						if (Pref.getIntValue(parent, "dorromex",
								"operatorSelectedIndex") == -1) {
							new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please choose a valid network operator."))
									.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {

												}
											}).show();
						
						}
						else if (countryOperatorItem.topupAmountType == 1
								&& (etAmount.getText().toString().length() == 0
								|| Float.valueOf(etAmount.getText().toString()) < minValue
								|| Float.valueOf(etAmount.getText().toString()) > maxValue)) {

							new AlertDialog.Builder(parent)
									.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
									.setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid amount within the range."))
									.setPositiveButton(
											Localization.sharedInstance(parent).localizedText("Go Back"),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {

												}

											}).show();
							
							return;
						}else if(etPhoneNumber.getText().toString().startsWith("0"))
							{

								new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Phone number Should Not Start with Zero."))
								.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
						}else
								if(etPhoneNumber.getText().toString().length()>=8
								&&etPhoneNumber.getText().toString().length()<=11)
								{
						// lastTransaction is created on first use and then overwritten field by
						// field, so any field not set here keeps its value from an earlier
						// payment.
						if (Constants.lastTransaction == null) {
							Constants.lastTransaction = new TransactionItem();
						}

						Constants.lastTransaction.phoneNumber = countryCode
								+ "-"
								+ etPhoneNumber.getText().toString()
										.replace(" ", "");
						if (countryOperatorItem.topupAmountType == 1) {
							Constants.lastTransaction.topupAmount = Float
									.valueOf(etAmount.getText().toString());
						} else {
							Constants.lastTransaction.topupAmount = topupAmount;
						}
						// network holds "<operator name>-<country name>", unlike saved items,
						// which store the operator name alone. The country index must be valid for
						// getCountries().
						Constants.lastTransaction.network = btnNetwork
								.getText().toString()
								+ "-"
								+ DatabaseUtil
										.getCountries()
										.get(Pref
												.getIntValue(
														parent,
														"dorromex",
														"countrySelectedIndex")).countryName;
						Constants.lastTransaction.dateTime = new Date();
						Constants.lastTransaction.emailId = Pref.getStringValue(parent, "dorromex",
								"email");
						Constants.lastTransaction.countryId = countryOperatorItem.countryId;
						Constants.lastTransaction.operatorId = countryOperatorItem.operatorId;
						Constants.lastTransaction.currencyType = Pref.getIntValue(parent, "dorromex",
								"currencySelectedIndex") == 0 ? "LOCAL" : "USD";

						// topup_type is "0" for a single payment; items saved for multiple top-up
						// carry "1".
						Constants.lastTransaction.topup_type="0";
						if(Constants.lastTransaction.currencyType.endsWith("USD"))
							Constants.lastTransaction.currencyValue = "USD";
						else
							Constants.lastTransaction.currencyValue = getCurrencyValue(countryOperatorItem.countryId);

						Constants.lastTransaction.operatorSelectedIndex = Pref.getIntValue(parent,
										"dorromex",
										"operatorSelectedIndex");
						Constants.lastTransaction.countrySelectedIndex = Pref.getIntValue(parent,
								"dorromex",
								"countrySelectedIndex");
						Constants.lastTransaction.amountSelectedIndex = Pref.getIntValue(parent,
								"dorromex",
								"amountSelectedIndex");

						// Replaces this fragment with FirstConfirmationFragment under the
						// back-stack name "firstConfirmation". Back returns here and onResume runs
						// again.
						FragmentTransaction ft = parent
								.getSupportFragmentManager().beginTransaction();

						FirstConfirmationFragment firstConfirmationFragment = new FirstConfirmationFragment();
						ft.replace(R.id.container, firstConfirmationFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

						ft.addToBackStack("firstConfirmation");
						ft.commit();
			}else{

				new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid phone number."))
				.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			}
					
	} else if (Constants.topupType == 2) {

						// An empty saved list blocks payment in multiple mode.
						if (Constants.multiTransactions.size() == 0) {

							new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please choose at least one topup!"))
							.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
							
							return;
						}

						FragmentTransaction ft = parent
								.getSupportFragmentManager().beginTransaction();

						// An auto top-up (Constants.isauto) is confirmed and subscribed on AutoConfirmation.
						Fragment firstConfirmationFragment = Constants.isauto == 1 ? new AutoConfirmation() : new FirstConfirmationFragment();
						ft.replace(R.id.container, firstConfirmationFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

						ft.addToBackStack("firstConfirmation");
						ft.commit();
					}
				}
				}
		});

		// executePendingTransactions makes the DialogFragment create its dialog now, so
		// getDialog() returns it and the dismiss listener can be attached. Any exception is
		// printed. Closing the menu reruns initValues, so settings changed there appear on the
		// form.
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final MenuFragment newFragment = MenuFragment.newInstance();
					newFragment.show(parent.getSupportFragmentManager(), "Menu");
					parent.getSupportFragmentManager()
							.executePendingTransactions();
					newFragment.getDialog().setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							initValues();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	
	}

	/**
	 * Rebuilds the form from Pref: country, currency database, operator and amount.
	 * countrySelectedIndex must be a valid index into DatabaseUtil.getCountries().
	 * operatorSelectedIndex, when 0 or more, must be a valid index into that country's operators;
	 * otherwise get() throws.
	 */
	public void initValues() {
		int countrySelectedIndex = Pref.getIntValue(parent, "dorromex","countrySelectedIndex");
		CountryItem selectedCountryItem = DatabaseUtil.getCountries().get(countrySelectedIndex);
		countryCode = selectedCountryItem.countryCode;
		tvCountry.setText(selectedCountryItem.countryName);

		
		int currencySelectedIndex = Pref.getIntValue(parent, "dorromex","currencySelectedIndex");

		// Currency index 1 switches to USD.sqlite, and anything else to LOCAL.sqlite.
		// Utils.initDatabase then makes the following DatabaseUtil calls read that file. The
		// selected country above was read before the switch, from the database open at that point.
		if (currencySelectedIndex == 1)
			Constants.DB_NAME = "USD.sqlite";
		else
			Constants.DB_NAME = "LOCAL.sqlite";
		
		Utils.initDatabase(parent);
		
		// USD shows "USD Currency"; local shows "Local Currency - <currencyName>".
		if (currencySelectedIndex == 1) {
			tvCurrency.setText(String.format(
					"%s %s",
					currencySelectedIndex == 0 ? Localization.sharedInstance(parent).localizedText("Local") : Localization.sharedInstance(parent).localizedText("USD"),Localization.sharedInstance(parent).localizedText("Currency")));
		} else {
			tvCurrency.setText(String.format(
					"%s %s - %s",
					currencySelectedIndex == 0 ? Localization.sharedInstance(parent).localizedText("Local") : Localization.sharedInstance(parent).localizedText("USD"),Localization.sharedInstance(parent).localizedText("Currency"),
					getCurrencyValue(selectedCountryItem.countryId)));
		}

		int operatorSelectedIndex = Pref.getIntValue(parent, "dorromex","operatorSelectedIndex");

		if (operatorSelectedIndex >= 0) {
			OperatorItem selectedOperatorItem = DatabaseUtil.getOperators(
					selectedCountryItem.countryId).get(operatorSelectedIndex);
			countryOperatorItem = DatabaseUtil.getCountryOperator(
					selectedCountryItem.countryId,
					selectedOperatorItem.operatorId);
			btnNetwork.setTextColor(Color.BLACK);
			btnNetwork.setText(selectedOperatorItem.operatorName);
			tvProcessedValue.setVisibility(View.VISIBLE);

			Log.e(countryOperatorItem.operatorId + "", countryOperatorItem.topupAmountType + "");

			// Fixed amounts: addtodb builds topupAmounts through ArrayList.toString, which joins
			// entries with ", ". After splitting on ",", every entry but the first therefore
			// begins with a space: "USD 5, USD 10" gives "USD 5" and " USD 10".
			if (countryOperatorItem.topupAmountType == 0) {
				etAmount.setVisibility(View.GONE);
				btnAmount.setVisibility(View.VISIBLE);

				String[] items = countryOperatorItem.topupAmounts.split(",");
				if (Pref.getIntValue(parent, "dorromex","amountSelectedIndex") == -1)
				{
					Pref.setIntValue(parent, "dorromex","amountSelectedIndex", 0);
				}
				try {
					
					// An index beyond the entries throws and is caught, so the button keeps its
					// previous text.
					btnAmount.setText(items[Pref.getIntValue(parent,  "dorromex","amountSelectedIndex")]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String c=" ";
				
				// A null currency was written into the text as "null" when the rows were built. It
				// is replaced with the country's currencyName, so "null 500" becomes
				// "<currencyName> 500".
				if (btnAmount.getText().toString().contains("null")||btnAmount.getText().toString().contains(" null"))
				{
					btnAmount.setText(btnAmount.getText().toString().replace("null", getCurrencyValue(selectedCountryItem.countryId)));
				}

				
				// c holds one space. " USD 10".split(" ") is ["", "USD", "10"], so the amount is
				// at index 2; "USD 5" splits to ["USD", "5"], with the amount at index 1.
				if(btnAmount.getText().toString().charAt(0) == c.charAt(0))
					topupAmount = Float.valueOf(btnAmount.getText().toString().split(" ")[2]); 
				
				else
					topupAmount = Float.valueOf(btnAmount.getText().toString().split(" ")[1]);
			

				
			} else {
				etAmount.setVisibility(View.VISIBLE);
				btnAmount.setVisibility(View.GONE);

				// Range amounts: "USD 5:USD 100" splits on ":" into two "CUR value" halves, and
				// each half is split on a space. Index 1 gives minValue 5 and maxValue 100, and
				// the hint shows both rounded as "5 - 100".
				String[] bounds = countryOperatorItem.topupAmounts.split(":");
				String[] firstBound = bounds[0].split(" ");
				String[] secondBound = bounds[1].split(" ");

				etAmount.setHint(String.format("%s - %s",
						Math.round(Float.parseFloat(firstBound[1])),Math.round(Float.parseFloat(secondBound[1]))));

				minValue = Float.valueOf(firstBound[1]);
				maxValue = Float.valueOf(secondBound[1]);

				// isNew 2 refills the last transaction's amount. The fractional part is dropped by
				// text, for example 12.5 becomes "12" and 20.0 becomes "20". onResume resets isNew
				// after its own refill.
				if (Constants.isNew == 2)
				{
					try {
						String amnt_tmp=String.valueOf(Constants.lastTransaction.topupAmount);
						if(amnt_tmp.contains("."))
						{
							amnt_tmp=amnt_tmp.substring(0, amnt_tmp.indexOf("."));
							etAmount.setText(amnt_tmp);
						}
						else
						{
							etAmount.setText(amnt_tmp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// No operator: a gray prompt on the operator button, the amount field removed, the
			// amount button INVISIBLE so it keeps its space, and the processed value hidden.
			btnNetwork.setTextColor(Color.GRAY);
			btnNetwork.setText(Localization.sharedInstance(parent).localizedText("Select Network Operator"));
			etAmount.setVisibility(View.GONE);
			btnAmount.setVisibility(View.INVISIBLE);
			tvProcessedValue.setVisibility(View.INVISIBLE);
		}

		// Both previews are refreshed even without an operator; setProcessedValue leaves its text
		// alone while countryOperatorItem is null.
		setProcessedValue();
		setProcessedPhoneNumber(selectedCountryItem.countryCode);

		btnSave.setVisibility(View.VISIBLE);
		lvMultiTopup.setVisibility(View.VISIBLE);

		// The service URL table is emptied on each initValues; getServiceUrls is what adds rows to
		// it.
		DatabaseUtil.deleteAllServiceUrls();
		setContent();
	}

	/**
	 * Method to get service URLs
	 * 
	 * @param countryId
	 */
	public void getServiceUrls(int countryId) {
		// Posts cmd 12 with the auth token and country id. On STATUS 0, the MESSAGE value is
		// itself a JSON array in string form. Each object's keys "_1" to "_6" fill one ServiceItem
		// instance, which is refilled and passed to addServiceUrl once per object. A missing
		// STATUS reads as -1 and nothing is stored.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "12");
		params.put("authtoken",
				Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("country_id", String.valueOf(countryId));

		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);

							int status = Utils.getJSONIntValue(object,
									"STATUS", -1);
							if (status == 0) {
								String message = Utils.getJSONStringValue(
										object, "MESSAGE", null);

								final JSONArray jsonArray = new JSONArray(
										message);

								ServiceItem item = new ServiceItem();
								for (int i = 0; i < jsonArray.length(); i++) {
									
									item.url1 = Utils.getJSONStringValue(
											jsonArray.getJSONObject(i),
											"_1", null);
									item.url2 = Utils.getJSONStringValue(
											jsonArray.getJSONObject(i),
											"_2", null);
									item.url3 = Utils.getJSONStringValue(
											jsonArray.getJSONObject(i),
											"_3", null);
									item.url4 = Utils.getJSONStringValue(
											jsonArray.getJSONObject(i),
											"_4", null);
									item.url5 = Utils.getJSONStringValue(
											jsonArray.getJSONObject(i),
											"_5", null);
									
									item.sponsoredText = Utils.getJSONStringValue(
											jsonArray.getJSONObject(i),
											"_6", null);
									
									DatabaseUtil.addServiceUrl(item);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						progress.dismiss();

						new AlertDialog.Builder(parent)
								.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
								.setMessage(
										Localization.sharedInstance(parent).localizedText("Network connection problem."))
								.setPositiveButton(
										Localization.sharedInstance(parent).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
	}

	/**
	 * Sets the header, footer, phone hint and Pay label. localizedText takes the English text as
	 * its key; the footer localizes "NOTE" and then passes the joined string through localizedText
	 * again.
	 */
	public void setContent() {
		if (Constants.topupType == 1) {
			tvHeader1
					.setText(Localization
							.sharedInstance(parent)
							.localizedText(
									"Please select your network operator, fill in your recharge/bill amount, and fill in your phone number."));
		} else {
			tvHeader1
					.setText(Localization
							.sharedInstance(parent)
							.localizedText(
									"Please select your network operator, fill in your recharge/bill amount, and fill in your phone number."
											+ "Use save to log selection and add more numbers before payment."));
		}

		tvFooter2
				.setText(Localization
						.sharedInstance(parent)
						.localizedText(
								Localization.sharedInstance(parent).localizedText(
										"NOTE")
										+ ":Phone number format: Country code-Number. Typical format is 1-314-517-1234 (USA), 44-797-430-1234 (UK), 234-802-767-1234 (NIGERIA)"));

		// With no operator chosen, the button shows a plain prompt after initValues has set its
		// gray text.
		if (Pref.getIntValue(parent, "dorromex","operatorSelectedIndex") == -1) {
			btnNetwork.setText(Localization.sharedInstance(parent).localizedText("Network Operator"));
		}

		etPhoneNumber.setHint(Localization.sharedInstance(parent).localizedText("Phone Number"));
		btnPay.setText("Pay");
	}

	public void setMultiTopupValues() {
		// A new adapter is created on each call over the current values list, so this must be
		// called again whenever values is pointed at another list.
		adapter = new MultiTopupListAdaptor(parent, values);
		lvMultiTopup.setAdapter(adapter);
	}
	
	/**
	 * Method to get currency value 
	 */
	public String getCurrencyValue(int countryId)
	{
		// Linear search over all countries for the id. It returns that country's currencyName, or
		// null when none matches, and reloads the country list on each call.
		String val = null;
		
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i).countryId == countryId) {
				val = countries.get(i).currencyName;
				break;
			}
		}
		return val;
	}

	/**
	 * Method to set processed phone number
	 * @param countryCode  
	 */
	public void setProcessedPhoneNumber(int countryCode) {
		// Inserts a dash after the third character and then, in the already dashed text, after the
		// seventh. "8027671234" becomes "802-7671234" and then "802-767-1234"; with code 234 the
		// line reads "...: 234-802-767-1234". Text of three characters or fewer is shown
		// unchanged.
		String processed = etPhoneNumber.getText().toString();
		if (processed.length() > 3) {
			processed = processed.substring(0, 3) + "-"
					+ processed.substring(3);
		}
		if (processed.length() > 7) {
			processed = processed.substring(0, 7) + "-"
					+ processed.substring(7);
		}
		tvProcessedPhoneNumber.setText(String.format("%s: %d-%s", Localization
				.sharedInstance(parent).localizedText("Processed Phone Number"),
				countryCode, processed));
	}

	/**
	 * Method to set processed values
	 */
	public void setProcessedValue() {
		// Range operators show the raw field text, so an empty field shows only the currency.
		// Fixed operators show topupAmount with two decimals, so 5 appears as "5.00". Nothing
		// changes while countryOperatorItem is null.
		int countrySelectedIndex = Pref.getIntValue(parent, "dorromex",
				"countrySelectedIndex");
		CountryItem selectedCountryItem = DatabaseUtil.getCountries().get(
				countrySelectedIndex);

		Log.e("topupAmount", topupAmount + "");

		if (countryOperatorItem != null) {
			if (countryOperatorItem.topupAmountType == 1) {
				Log.e("in","if");
				tvProcessedValue.setText(String.format("%s: %s %s", Localization
						.sharedInstance(parent)
						.localizedText("Processed Value"),
						getCurrencyValue(selectedCountryItem.countryId),
						etAmount.getText().toString()));
			} else {
				Log.e("in","else");
				tvProcessedValue.setText(String.format("%s: %s %.2f",
						Localization.sharedInstance(parent).localizedText(
								"Processed Value"),
						getCurrencyValue(selectedCountryItem.countryId),
						topupAmount));
			}
		}
	}

	public void onBack() {

	}

	/**
	 * Removes the item from the shared list and from values, which are usually the same list, then
	 * notifies the current adapter so the row disappears.
	 */
	public void onRemoveClicked(TransactionItem item) {
		if (!Constants.multiTransactions.isEmpty()) {
			Constants.multiTransactions.remove(item);
		}
		if (!values.isEmpty()) {
			values.remove(item);
		}
		((MultiTopupListAdaptor)lvMultiTopup.getAdapter()).notifyDataSetChanged(); 

	}


/**
 * Posts cmd 17 for the selected country and copies DATE_UPDATED from the first five objects of
 * MESSAGE into preference keys. Whether or not the JSON parses, the success handler then opens
 * FirstConfirmationFragment through the static parent. On failure it dismisses the static progress
 * dialog and shows an error.
 */
public static void getupdated_date(final Context c ) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "17");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		params.put("country_id",""+DatabaseUtil.getCountries().get(
				Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);


		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {

						try {
							
							JSONObject jobj = new JSONObject(response);
							 JSONArray jsonArray=jobj.getJSONArray("MESSAGE");
							 Pref.setStringValue(c, "dorromex","Exchange_Rates",jsonArray.getJSONObject(0).getString("DATE_UPDATED"));
							Pref.setStringValue(c, "dorromex","Payment_Gateway_Limits",jsonArray.getJSONObject(1).getString("DATE_UPDATED"));
							Pref.setStringValue(c, "dorromex","Fees",jsonArray.getJSONObject(2).getString("DATE_UPDATED"));
							Pref.setStringValue(c, "dorromex","Exchange_Rates",jsonArray.getJSONObject(3).getString("DATE_UPDATED"));
							Pref.setStringValue(c, "dorromex","Exchange_Rates",jsonArray.getJSONObject(4).getString("DATE_UPDATED"));

							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
						
						FirstConfirmationFragment firstConfirmationFragment = new FirstConfirmationFragment();
						ft.replace(R.id.container, firstConfirmationFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack("firstConfirmation");
						ft.commit();
						
						
					}

					@Override
					public void onFailure(Throwable e) {
						progress.dismiss();

						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
					
				});
		
	}
	
	/**
	 * Clears contact_arry, then walks each contact whose HAS_PHONE_NUMBER is above 0. For each one
	 * it queries the numbers by CONTACT_ID and closes the inner cursor.
	 */
	public void get_contact()
	{
	contact_arry.clear();
		ContentResolver cr = parent.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		
		if (cur.getCount() > 0) {
					            while (cur.moveToNext()) {
					                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					                cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					                    Cursor pCur = cr.query(
					                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					                                null, 
					                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					                                new String[]{id}, null);

					                    while (pCur.moveToNext()) {
					                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					                        if(phoneNo.toString().length()>0)
					                        {
					                        }
					                    }
					                    pCur.close();
					                }
					            }
					        }
	}
	
	/**
	 * Posts cmd 2 for the selected country. On success, the stored coefficients for that country
	 * id are deleted first. Every MESSAGE object then adds one entry to each of the seven parallel
	 * lists, and addcoefficients writes them all when the last index is reached. An empty MESSAGE
	 * leaves the rows deleted with nothing added, and a missing key throws JSONException before
	 * the write. Neither this method nor its handler sets isFinish to "True", which
	 * Async_data.check polls for.
	 */
	public static void getcoefficient(final Context c) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "2");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		params.put("country_id",""+DatabaseUtil.getCountries().get(
				Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);

		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							 ArrayList <String> cof_optid=new ArrayList<String>();
							 ArrayList <String> cof_optname=new ArrayList<String>();
							 ArrayList <String> cof_cntid=new ArrayList<String>();
							 ArrayList <String> cof_cntname=new ArrayList<String>();
							 ArrayList <String> gatid=new ArrayList<String>();
							 ArrayList <String> cof_usdcof=new ArrayList<String>();
							 ArrayList <String> cof_localcof=new ArrayList<String>();
							 DatabaseUtil.del_coefficient(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
							 JSONArray optlist=jobj.getJSONArray("MESSAGE");
							for(int i=0;i<optlist.length();i++)
							{
								cof_optid.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
								cof_optname.add(optlist.getJSONObject(i).getString("OPERATOR"));
								cof_cntid.add(optlist.getJSONObject(i).getString("COUNTRY_ID"));
								cof_cntname.add(optlist.getJSONObject(i).getString("COUNTRY"));
								gatid.add(optlist.getJSONObject(i).getString("PAYMENT_GATEWAY_ID"));
								cof_usdcof.add(optlist.getJSONObject(i).getString("USD_COEFFICIENT"));
								cof_localcof.add(optlist.getJSONObject(i).getString("LOCAL_COEFFICIENT"));
								if(i==optlist.length()-1)
								{
									DatabaseUtil.addcoefficients(c,cof_optid,cof_optname,cof_cntid,cof_cntname,gatid,cof_usdcof,cof_localcof);
								}
							
									
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
	}
	
	
		/**
		 * Posts cmd 7, which is not scoped to a country. The gateway table is dropped, recreated
		 * and filled only after the last MESSAGE object is parsed, so an empty array or a parse
		 * error leaves the old table in place.
		 */
		public static void getgetways(final Context c) {
		
	
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "7");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							
							 ArrayList <String> gtw_gtw_id=new ArrayList<String>();
							 ArrayList <String> gtw_gtw_name=new ArrayList<String>();
							 ArrayList <String> gtw_gtw_curr=new ArrayList<String>();
							 ArrayList <String> gtw_gtw_min=new ArrayList<String>();
							 JSONArray countrylist=jobj.getJSONArray("MESSAGE");
							for(int i=0;i<countrylist.length();i++)
							{
								gtw_gtw_id.add(countrylist.getJSONObject(i).getString("ID"));
								gtw_gtw_name.add(countrylist.getJSONObject(i).getString("PAYMENT_GATEWAY"));
								gtw_gtw_curr.add(countrylist.getJSONObject(i).getString("GATEWAY_CURRENCY"));
								gtw_gtw_min.add(countrylist.getJSONObject(i).getString("GATEWAY_MINIMUM_LIMIT"));
								
								if(i==countrylist.length()-1)
								{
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
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
	}

	
	/**
	 * Posts cmd 8. Products are deleted by country name, not id, before parsing. Ten parallel
	 * lists receive one entry per product, and addproducts writes them at the last index.
	 */
	public static void getproductlist(final Context c) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "8");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		params.put("country_id",""+DatabaseUtil.getCountries().get(
				Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
		
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							
							 ArrayList <String> pr_pro_id=new ArrayList<String>();
							 ArrayList <String> pr_opt_id=new ArrayList<String>();
							 ArrayList <String> pr_opt_name=new ArrayList<String>();
							 ArrayList <String> pr_cntry_name=new ArrayList<String>();
							 ArrayList <String> pr_localface=new ArrayList<String>();
							 ArrayList <String> pr_usdface=new ArrayList<String>();
							 ArrayList <String> pr_localup=new ArrayList<String>();
							 ArrayList <String> pr_localdown=new ArrayList<String>();
							 ArrayList <String> pr_usdup=new ArrayList<String>();
							 ArrayList <String> pr_usddown=new ArrayList<String>();
							
							
							 DatabaseUtil.del_products(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryName);
							 JSONArray optlist=jobj.getJSONArray("MESSAGE");
							for(int i=0;i<optlist.length();i++)
							{
								pr_pro_id.add(optlist.getJSONObject(i).getString("PRODUCT_ID"));
								pr_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
								pr_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
								pr_cntry_name.add(optlist.getJSONObject(i).getString("COUNTRY_NAME"));
								
								// Range products carry bounds, fixed products carry face values
								if(optlist.getJSONObject(i).has("LOCAL_LOWER_BOUND"))
								{
									// A product with bounds gets empty face values, and one
									// without bounds gets empty bounds. This keeps all ten lists
									// the same length, so index i always describes one product.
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
								
								if(i==optlist.length()-1)
								{
									
									DatabaseUtil.addproducts(c,pr_pro_id,pr_opt_id,pr_opt_name,pr_cntry_name,pr_localface,pr_usdface,pr_localup,pr_localdown,pr_usdup,pr_usddown);
								}
							
									
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
	}
	
	
	/**
	 * Posts cmd 9. The country's old operators are deleted first. The country id stored with each
	 * operator comes from the current selection, not from the response.
	 */
	public static void getoperatorlist(final Context c) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "9");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		params.put("country_id",""+DatabaseUtil.getCountries().get(
				Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
	
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							 ArrayList <String> opt_country_id=new ArrayList<String>();
							 ArrayList <String> opt_opt_id=new ArrayList<String>();
							 ArrayList <String> opt_opt_name=new ArrayList<String>();
							 DatabaseUtil.del_operator(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
							 JSONArray optlist=jobj.getJSONArray("MESSAGE");
							for(int i=0;i<optlist.length();i++)
							{
								opt_country_id.add(""+DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex","countrySelectedIndex")).countryId);
								opt_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));
								opt_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
								
							
								if(i==optlist.length()-1)
								{
									DatabaseUtil.addopt(c,opt_country_id,opt_opt_id,opt_opt_name);
								
								}
							
									
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
	}
	
	
	/**
	 * Runs on AsyncParsing_create_group's background thread. For each operator it finds the
	 * country name, collects that operator's products in that country, picks the country's
	 * currency from the exchange rates, and calls addtodb to write the USD and local
	 * CountryOperatorItem rows.
	 */
	private void getcountryoperators()
	{
		

		int i,j;
		
		
		for(i=0;i<co_operators.size();i++)
		{
			perticular_country_productsitem.clear();
			
			for(j=0;j<co_countrys.size();j++)
			{
				
				if(co_countrys.get(j).countryId==co_operators.get(i).countryId)
				{
					country_name = co_countrys.get(j).countryName;
					temp1= true;
					break;
				}
			}
		
			for(j=0;j<co_productsitem.size();j++)
			{
				// Products are matched by operator id and by country name, because products carry
				// the country by name.
				if(co_operators.get(i).operatorId== co_productsitem.get(j).operatorId&&country_name.equals(co_productsitem.get(j).countryName))
				{
				
					  perticular_country_productsitem.add(co_productsitem.get(j));
		
				}
				// temp2 is set here when co_productsitem is not empty, and before addtodb in any
				// case, so an empty list does not keep addtodb retrying.
				if(j==co_productsitem.size()-1)
					temp2= true;
			}
		
			
				// The loop has no break, so when several exchange rates share the country, the
				// last one supplies the currency.
				for(int k=0;k<co_exchangerate.size();k++)
				{
					if(co_exchangerate.get(k).countryId==co_operators.get(i).countryId)
					{
						currency = co_exchangerate.get(k).currencyValue;
					
					}
					// As with temp2, temp3 is also set before addtodb.
					if(k==co_exchangerate.size()-1)
						temp3= true;
				}
					
			
			temp1=temp2=temp3=true;
			addtodb(i);
			
	}
		temp=true;
		
		

	}
	/**
	 * Writes two rows for operator i: one with USD amounts through add_c_o_usd_local_face and one
	 * with local amounts through add_c_o_local_local_face. The first product decides whether the
	 * operator is a range or a list of fixed face values; with no products, no rows are written.
	 */
	public void addtodb(int i)
	{
		if(temp1==true&&temp2==true&&temp3==true)
		{
			if(perticular_country_productsitem.size()==0)
			{}
			else
			{
				// A product with no face value is a range, others are fixed face values
				if(perticular_country_productsitem.get(0).usdFaceValue==-1)
				{
					CountryOperatorItem cot_item;
					cot_item=new CountryOperatorItem();
					cot_item.countryId=co_operators.get(i).countryId;
					cot_item.operatorId=co_operators.get(i).operatorId;
			
					cot_item.topupAmountType=1;
					// Range rows: "USD <lower>:USD <upper>". The same CountryOperatorItem is then
					// reused with "<currency> <lower>:<currency> <upper>" for the local row;
					// initValues later splits these on ":" and " ".
					cot_item.topupAmounts="USD "+perticular_country_productsitem.get(0).usdLowerBound+":USD "+perticular_country_productsitem.get(0).usdUpperBound;
					DatabaseUtil.add_c_o_usd_local_face(parent, cot_item);
					
					cot_item.topupAmounts=currency+" "+perticular_country_productsitem.get(0).localLowerBound+":"+currency+" "+perticular_country_productsitem.get(0).localUpperBound;
					DatabaseUtil.add_c_o_local_local_face(parent, cot_item);
											
				}	
					else
					{
						CountryOperatorItem cot_item;
						cot_item=new CountryOperatorItem();
						cot_item.countryId=co_operators.get(i).countryId;
						cot_item.operatorId=co_operators.get(i).operatorId;
						cot_item.topupAmountType=0;
						ArrayList <String> temp = new ArrayList<String>();
						
						
							for(int j=0;j<perticular_country_productsitem.size();j++)
							{
								temp.add("USD"+" "+perticular_country_productsitem.get(j).usdFaceValue);
								
							}
							// ArrayList.toString gives "[USD 5, USD 10]", and stripping the
							// brackets leaves "USD 5, USD 10", the comma list that initValues
							// splits. A null currency becomes "null" in the local entries.
							cot_item.topupAmounts=temp.toString().replace("[", "").replace("]", "");
							
							
							DatabaseUtil.add_c_o_usd_local_face(parent, cot_item);
							ArrayList <String> temp1 = new ArrayList<String>();
							for(int j=0;j<perticular_country_productsitem.size();j++)
							{
								temp1.add(""+currency+" "+perticular_country_productsitem.get(j).localFaceValue);
							}
							cot_item.topupAmounts=temp1.toString().replace("[", "").replace("]", "");
							
							
							DatabaseUtil.add_c_o_local_local_face(parent, cot_item);
						
					}
				}
			
			// Reaching the last operator sets temp, which lets dointent move on.
			if(i==co_operators.size()-1)
			{
				temp=true;	
			}
		}
		else
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			addtodb(i);
		}
		
		
		// Cleared after each operator, so the next operator starts with an empty product list.
		perticular_country_productsitem.clear();
		
	
	}
	
	
	/**
	 * This waits until the dataget_1 to dataget_4 preferences are all 1, checking again one
	 * second later through a Handler, so the main thread it is reached on from
	 * Async_data4.check() is not blocked. dataget_5 is reset by Pay but is not tested here.
	 */
	private void checkint()
	{
		if((Pref.getIntValue(parent, "dorromex","dataget_1")==1)&&(Pref.getIntValue(parent, "dorromex","dataget_2")==1)&&(Pref.getIntValue(parent, "dorromex","dataget_3")==1)&&(Pref.getIntValue(parent, "dorromex","dataget_4")==1))
			{
				new AsyncParsing_get().execute();
		
		}
		else
		{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					checkint();
				}
			}, 1000);
		}
		
	}
	
	
	
	/**
	 * Runs on the main thread from AsyncParsing_create_group.onPostExecute, after
	 * getcountryoperators has set temp. It closes the loading dialog, stops the connectivity timer
	 * and sets the operator index to -1 so the user must choose one. It then pops the back stack
	 * and replaces the container with a new TopupFragment tagged "topup".
	 */
	private void dointent()
	{
		
		if(temp==true)
		{
			pd.dismiss();
			timer.cancel();
			Pref.setIntValue(parent, "dorromex","operatorSelectedIndex",-1);
			parent.getSupportFragmentManager().popBackStack();
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			TopupFragment topupFragment = new TopupFragment();
			ft.replace(R.id.container, topupFragment, "topup");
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
	
	/**
	 * Posts cmd 16 and empties the fee table first. Each MESSAGE object adds its ID, PHONE_PREFIX
	 * and FEE_COEFFICIENT plus a constant update-date string, and add_fee writes them at the last
	 * index.
	 */
	public static void get_Fee_Coefficients(final Context c) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "16");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							 ArrayList <String> freeid=new ArrayList<String>();
							 ArrayList <String> phone_prefix=new ArrayList<String>();
							 ArrayList <String> feecoefficient=new ArrayList<String>();
							 ArrayList <String> update_date=new ArrayList<String>();
							 DatabaseUtil.del_fee_coefficient(c);
							 JSONArray fee_array=jobj.getJSONArray("MESSAGE");
							for(int i=0;i<fee_array.length();i++)
							{
								freeid.add(fee_array.getJSONObject(i).getString("ID"));
								phone_prefix.add(fee_array.getJSONObject(i).getString("PHONE_PREFIX"));
								feecoefficient.add(fee_array.getJSONObject(i).getString("FEE_COEFFICIENT"));
								update_date.add("22/2/2014");
								if(i==fee_array.length()-1)
								{
									DatabaseUtil.add_fee(c,freeid,phone_prefix,feecoefficient,update_date);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
	}
	
	
	/**
	 * First step of the refresh chain started by Pay; it requests the coefficients. Each step's
	 * check() polls every second until its isFinish flag reads "True" and then starts the next
	 * step: Async_data1 gateways, Async_data2 products, Async_data3 operators, Async_data4 fees,
	 * then checkint.
	 */
	public class Async_data extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if(ConnectivityService.checkInternetConnection(parent))
			{
				// Moving the flag from "False" to "Working" keeps a step from sending its request
				// again if the task runs a second time.
				if(StartupSecondSettingActivity.isFinish.equals("False"))
				{
					
					StartupSecondSettingActivity.isFinish="Working";
					getcoefficient(parent);
				}
				
			}
			return null;
		}
		
		  protected void onPreExecute() {
			 super.onPreExecute();
			 // Every 5000 ms, on the UI thread, the task checks for an active network. If there is
			 // none, it closes the loading dialog and shows a full-screen no-internet dialog.
			 // Retry restarts SplashActivity and finishes this activity, Exit only finishes it,
			 // and both cancel the timer.
			 timer = new Timer();
				 timerTask = new TimerTask()
				 {
					@Override
					public void run()
					{
				
						parent.runOnUiThread(new Runnable()
						{

							@Override
							public void run() {
								ConnectivityManager cm =
									        (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);

									NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
									if (activeNetwork == null)
									{
										if(pd!=null)
											pd.dismiss();
										
										LayoutInflater inflater1 = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										View  view=inflater1.inflate(R.layout.no_internet_dig, null);
										progress_no_internet = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
										progress_no_internet.requestWindowFeature(Window.FEATURE_NO_TITLE);
										progress_no_internet.setCancelable(false);
										progress_no_internet.show();
								
										if(view !=null){
											progress_no_internet.setContentView(view);
										}else{
											System.out.println(" - VIEW is NULL -");
										}	
										Button retry=(Button) view.findViewById(R.id.retry);
										Button exit=(Button) view.findViewById(R.id.exit);
										
										retry.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												
												progress_no_internet.dismiss();
												timer.cancel();
												
												Intent i = new Intent(parent, SplashActivity.class);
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
				timer.schedule(timerTask, 0, 5000); //scheduling the task at interval    
		 
			
			// Captured here so AsyncParsing_get can reopen the same database file after the
			// refresh.
			db_name=Constants.DB_NAME;
						
					LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					View  view=inflater.inflate(R.layout.customdialoge, null);
					// Full-screen, non-cancelable loading dialog. It stays until dointent
					// dismisses it or the offline handler closes it.
					pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
					pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pd.setCancelable(false);
					pd.show();
						if(view !=null){
							pd.setContentView(view);
						}else{
							System.out.println(" - VIEW is NULL -");
						}	
			 
		  }
		  
		    protected void onPostExecute(Void result) {
		     super.onPostExecute(result);
		     check();
		   
		    }
		    /**
		     * Polls every second through a Handler until the device is online and isFinish reads
		     * "True", then starts Async_data1. The same pattern repeats in the steps below.
		     */
		    public void check()
		    {
		    if(ConnectivityService.checkInternetConnection(parent)
		    		&& StartupSecondSettingActivity.isFinish.equals("True"))
			{
				new Async_data1().execute();
			}
				else
		    {
				 Runnable runnable = new Runnable() {
					    public void run() {
					    	check();
					    }
					};

					Handler myHandler = new Handler();
					myHandler.postDelayed(runnable, 1000);  
		    
		    }
		    }
	
	}
	
	
	public class Async_data1 extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if(ConnectivityService.checkInternetConnection(parent))
			{
				if(StartupSecondSettingActivity.isFinish1.equals("False"))
				{
					
					StartupSecondSettingActivity.isFinish1="Working";
					TopupFragment.getgetways(parent);
				}
				
			}
			return null;
		}
		
		  protected void onPreExecute() {
		    
		    
		  }
		  
		    protected void onPostExecute(Void result) {
		     super.onPostExecute(result);
		     check();
		   
		    }
		    /**
		     * Waits for isFinish1, the gateways step, before starting the products step.
		     */
		    public void check()
		    {
		    if(ConnectivityService.checkInternetConnection(parent)
		    		&& StartupSecondSettingActivity.isFinish1.equals("True"))
			{
				new Async_data2().execute();
			}
				else
		    {
				 Runnable runnable = new Runnable() {
					    public void run() {
					    	check();
					    }
					};

					Handler myHandler = new Handler();
					myHandler.postDelayed(runnable, 1000);  
		    
		    }
		    }
	
	}
	
	public class Async_data2 extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if(ConnectivityService.checkInternetConnection(parent))
			{
				if(StartupSecondSettingActivity.isFinish2.equals("False"))
				{
					
					StartupSecondSettingActivity.isFinish2="Working";
					TopupFragment.getproductlist(parent);
				}
				
			}
			return null;
		}
		
		  protected void onPreExecute() {
		    
		    
		  }
		  
		    protected void onPostExecute(Void result) {
		     super.onPostExecute(result);
		     check();
		   
		    }
		    /**
		     * Waits for isFinish2, the products step, before starting the operators step.
		     */
		    public void check()
		    {
		    if(ConnectivityService.checkInternetConnection(parent)
		    		&& StartupSecondSettingActivity.isFinish2.equals("True"))
			{
				new Async_data3().execute();
			}
				else
		    {
				 Runnable runnable = new Runnable() {
					    public void run() {
					    	check();
					    }
					};

					Handler myHandler = new Handler();
					myHandler.postDelayed(runnable, 1000);  
		    
		    }
		    }
	
	}
	
	public class Async_data3 extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if(ConnectivityService.checkInternetConnection(parent))
			{
				if(StartupSecondSettingActivity.isFinish3.equals("False"))
				{
					
					StartupSecondSettingActivity.isFinish3="Working";
					TopupFragment.getoperatorlist(parent);
				}
				
			}
			return null;
		}
		
		  protected void onPreExecute() {
		    
		    
		  }
		  
		    protected void onPostExecute(Void result) {
		     super.onPostExecute(result);
		     check();
		   
		    }
		    /**
		     * Waits for isFinish3, the operators step, before starting the fees step.
		     */
		    public void check()
		    {
		    if(ConnectivityService.checkInternetConnection(parent)
		    		&& StartupSecondSettingActivity.isFinish3.equals("True"))
			{
				new Async_data4().execute();
			}
				else
		    {
				 Runnable runnable = new Runnable() {
					    public void run() {
					    	check();
					    }
					};

					Handler myHandler = new Handler();
					myHandler.postDelayed(runnable, 1000);  
		    
		    }
		    }
	
	}
	
	public class Async_data4 extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if(ConnectivityService.checkInternetConnection(parent))
			{
				if(StartupSecondSettingActivity.isFinish4.equals("False"))
				{
					StartupSecondSettingActivity.isFinish4="Working";
					TopupFragment.get_Fee_Coefficients(parent);
				}
				
			}
			return null;
		}
		
		  protected void onPreExecute() {
		    
		    
		  }
		  
		    protected void onPostExecute(Void result) {
		     super.onPostExecute(result);
		     check();
		   
		    }
		    /**
		     * Waits for isFinish4, the fees step, and then hands over to checkint.
		     */
		    public void check()
		    {
		    if(ConnectivityService.checkInternetConnection(parent)
		    		&& StartupSecondSettingActivity.isFinish4.equals("True"))
			{
				checkint();
			}
				else
		    {
				 Runnable runnable = new Runnable() {
					    public void run() {
					    	check();
					    }
					};

					Handler myHandler = new Handler();
					myHandler.postDelayed(runnable, 1000);  
		    
		    }
		    }
	
	}
	
	
	/**
	 * onPreExecute restores the database captured at the start of the refresh on the main thread.
	 * The four tables are then read into the fields on a background thread before
	 * AsyncParsing_create_group starts.
	 */
	class AsyncParsing_get extends AsyncTask<Void, Void, Void>
	{ 
			@Override
			protected void onPreExecute() {
				Constants.DB_NAME=db_name;
				Utils.initDatabase(parent);
			}
		    
		    @Override
		    protected Void doInBackground(Void... params) {
		    	
		    	co_countrys = DatabaseUtil.getCountries();
		    	co_exchangerate =DatabaseUtil.getExchangeRates();
				co_operators = DatabaseUtil.getOperators();
				co_productsitem = DatabaseUtil.getProducts();
		    	
		    	return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		    	new AsyncParsing_create_group().execute();
			}
		    
	}
		
	
	class AsyncParsing_create_group extends AsyncTask<Void, Void, Void>
	{ 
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
	 * Copies the cached contacts into contact_arry in the background and opens the picker only
	 * when at least one exists. is_from_contact is set so the following onResume keeps the typed
	 * fields.
	 */
	class AsyncParsing__contact_add_group_from_db extends AsyncTask<Void, Void, Void>
	{ 
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(parent, "", "Loading ...", true);
				pd.setCancelable(false);
				contact_arry.clear();
			}
		    
		    @Override
		    protected Void doInBackground(Void... params) {
		    	ArrayList<Contavta_bean_topup> arrayList = DatabaseUtil.getAllcontacs(parent);
		    	for(int i=0;i<arrayList.size();i++)
		    	{
		    		Contavta_bean_topup bean= new Contavta_bean_topup();
		    		bean.setName(arrayList.get(i).getName());
		    		bean.setNumber(arrayList.get(i).getNumber());
		    		contact_arry.add(bean);
		    	}
		    	return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		    	pd.dismiss();
				if(contact_arry.size()>0)
				{
					is_from_contact=true;
					  Intent intent=new Intent(parent, Activity_select_phone_number.class);
					  startActivity(intent);
				}
			}
		    
	}
	
	
	class AsyncParsing__contact_add_group extends AsyncTask<Void, Void, Void>
	{ 
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(parent, "", "Loading ...", true);
				pd.setCancelable(false);
				contact_arry.clear();
			}
		    
		    @Override
		    protected Void doInBackground(Void... params) {
		    	// tempnum holds the numbers already added, so a number shared by several contacts
		    	// appears once, under the first name read.
		    	ArrayList<String> tempnum = new ArrayList<String>();
		    	ContentResolver cr = parent.getContentResolver();
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				
				if (cur.getCount() > 0) {
							            while (cur.moveToNext()) {
							                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
							                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

							                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							                    Cursor pCur = cr.query(
							                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							                                null, 
							                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							                                new String[]{id}, null);

							                    while (pCur.moveToNext()) {
							                        // Numbers are normalised by removing "-", spaces and
							                        // parentheses, then one leading zero, and are kept
							                        // only when longer than nine characters. For
							                        // example, "(080) 3123-4567" becomes "08031234567",
							                        // then "8031234567", which has 10 characters and is
							                        // kept.
							                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", "").replace("(","").replace(")","");
							                       if(phoneNo.startsWith("0"))
													{
													 phoneNo=phoneNo.substring(1, phoneNo.length()); 	
													}
							                        
							                        if(phoneNo.toString().length()>9)
							                        {
							                        if(!tempnum.contains(phoneNo))
							                        	{
							                          Contavta_bean_topup bean= new Contavta_bean_topup();
							                       
							                           bean.setNumber(phoneNo);
							                       
							                           bean.setName(name);
							                         
							                           contact_arry.add(bean);
							                           tempnum.add(phoneNo);
							                        	}
							                        }
							                    }
							                    
							                    pCur.close();
							                }
							            }
							        }
				
		    	return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		    	// The list is stored and contacts_added is set even when the list is empty, so
		    	// later taps read the database cache instead of scanning the contacts again.
		    	DatabaseUtil.addcontacts(parent, contact_arry);
				Pref.setBooleanValue(parent, "dorromex","contacts_added", true);
		    	pd.dismiss();
				if(contact_arry.size()>0)
				{
					is_from_contact=true;
					  Intent intent=new Intent(parent, Activity_select_phone_number.class);
					  startActivity(intent);
					
				}
		    	
			}
		    
	}

	/**
	 * Done hides the keyboard, takes focus off both fields and consumes the action. Other actions
	 * return false and keep their default handling.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				etAmount.clearFocus();
				etPhoneNumber.clearFocus();

				return true;
			}
			return false;
		}
	}
	
	/**
	 * Strips all leading zeros from the phone number field
	 */
	public void check_start_with_zero()
	{
		// Each call drops one leading zero and recurses until none remain: "00803" becomes "0803"
		// and then "803", and "000" ends empty. Every setText fires the phone watcher, which
		// refreshes the preview.
		if(etPhoneNumber.getText().toString().startsWith("0"))
		{
			etPhoneNumber.setText(etPhoneNumber.getText().toString().substring(1, etPhoneNumber.length()));
			check_start_with_zero();
			
		}
		
		
	}
	
	/**
	 * Method to show multiple topup tip dialog
	 */
	public void showMultipleTip() {
		// The preference is written from the dismiss listener, so a ticked box counts whether the
		// dialog is closed by Exit or in any other way.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
		LayoutInflater inflater = parent.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_dig_multiple_tip,
				null);
		dialogBuilder.setView(dialogView);

		final CheckBox chbShow = (CheckBox) dialogView
				.findViewById(R.id.chbShow);
		TextView tvExit = (TextView) dialogView.findViewById(R.id.tv_exit);

		TextView t1 = (TextView) dialogView.findViewById(R.id.t1);
		TextView t2 = (TextView) dialogView.findViewById(R.id.t2);
		TextView t3 = (TextView) dialogView.findViewById(R.id.t3);

		t1.setText(Localization.sharedInstance(parent).localizedText(
				"Multiple Topup Tip"));
		t2.setText(Localization
				.sharedInstance(parent)
				.localizedText(
						"Use save to add your selection and clear field for another number"));
		t3.setText(Localization.sharedInstance(parent).localizedText(
				"You can save up to 20 numbers and topup all at once."));
		tvExit.setText(Localization.sharedInstance(parent).localizedText("Exit"));
		chbShow.setText(Localization.sharedInstance(parent)
				.localizedText("Do not show this tip again"));

		final AlertDialog alertDialog = dialogBuilder.create();

		tvExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (chbShow.isChecked())
					Pref.setBooleanValue(parent, "dorromex",
							"showMultipleTip", true);
			}
		});

		alertDialog.show();

	}
	}
