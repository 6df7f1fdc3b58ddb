/*
 * Collects a target phone number, a share country and an operator, then gathers address-book
 * contacts and opens Activity_select_phone_number_share to pick who to invite. While the stored
 * contacts_added flag is false, Proceed reads the contacts provider, filters and deduplicates the
 * numbers, and caches them in the local database; after that it reads the cache. Public static
 * fields carry state to and from the activities started here: the contact lists, the operator
 * index, the country/number/operator strings, and two flags that onResume uses to choose between
 * reloading operators and refreshing the fields. Every country lookup indexes the share country
 * list with the stored share index, which onCreateView resets to the main country index. Server
 * requests use an async HTTP client whose callbacks dismiss the shared static progress dialog.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Contact_bean;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.OperatorItem;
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
 * Most fields are static, so they are shared by every instance and outlive one view. The view
 * fields (buttons, labels, ll1/ll2) are reassigned on each onCreateView, and those are what the
 * callbacks and tasks write to.
 */
public class ShareFragment extends Fragment{

	Button btnCountry,btnoperator,btn_invite;
	TextView tv_invitefrnd,tv_header1,tv_terms,tv_exit;
	TextView etPhoneNumber,tvProcessedPhoneNumber;
	/**
	 * Assigned in onAttach and used as the Context by every callback, dialog and inner task. The
	 * cast there means the host must be a MenuActivity, or attaching throws ClassCastException.
	 */
	static MenuActivity parent;
	/**
	 * Index into OperatorItems_share that initValues and the contact tasks read. It must be below
	 * the list size whenever the list is non-empty. getoperatorlist sets it back to 0 each time it
	 * loads operators.
	 */
	public static int op_selected=0;
	/**
	 * Read by onResume. When true, a success dialog is shown once before the fields are refreshed.
	 */
	public static boolean is_from_done=false;
	/**
	 * When set, onResume clears it and calls getoperatorlist instead of initValues; the fields are
	 * then refreshed from that request's success callback.
	 */
	public static boolean is_from_country_chng=false;
	LinearLayout ll1,ll2;
	/**
	 * Each contact bean built here appends its string id. This class only adds to the list, so it
	 * grows across runs.
	 */
	public static ArrayList<String> id_selected=new ArrayList<String>();
	/**
	 * The bean list read by the selection activity. Both Proceed tasks clear it in onPreExecute,
	 * and Async_contact clears it in doInBackground, before refilling it.
	 */
	public static ArrayList<Contact_bean> contact_arry=new ArrayList<Contact_bean>();
	/**
	 * Rows collected from the contacts provider and written to the database by
	 * AsyncParsing__getcontact. This class only appends to it.
	 */
	public static ArrayList<Contavta_bean_topup> contact_arry1=new ArrayList<Contavta_bean_topup>();
	/**
	 * A single dialog reference reused by getoperatorlist, register_app and Async_contact, and
	 * dismissed by invite_frnd's callbacks. Each new dialog replaces the reference, so a late
	 * callback dismisses whichever dialog was assigned last.
	 */
	static ProgressDialog progress1;
	/**
	 * Loaded from the database for the share country in onCreateView. getoperatorlist then clears
	 * it and refills it in place from the server.
	 */
	public static ArrayList<OperatorItem> OperatorItems_share;
	/**
	 * Outputs for the selection activity: code is the country id, name is the dialing code
	 * followed by the number, and opt_code is the operator id, or "00000" when there are no
	 * operators.
	 */
	public static String name,code,opt_code;
	/**
	 * Sent as the referral lists by invite_frnd; this class only reads them.
	 */
	ArrayList<String> array_phone_number=new ArrayList<String>();
	ArrayList<String> array_Email=new ArrayList<String>();

	TextView tv_time;
	/**
	 * Percent shown in register_app's dialog, raised by 2 on each timer tick while below 99. From
	 * 0 it reads 2, 4, …, 98, and then 100, after which ticks no longer change it. With a tick
	 * every 4 s starting at once, 100% appears after about 196 s.
	 */
	int intTime=0;
	/**
	 * Drives the percent label; register_app cancels it only after a success response that parses.
	 */
	Timer timer1;
	TimerTask timerTask1;
	/**
	 * Stores the host activity in the static parent before onCreateView runs, because every later
	 * step uses it as its Context.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity)getActivity();
	}
	/**
	 * Running counter for bean ids. Async_contact resets it to 0, but the two Proceed tasks
	 * continue from its current value. For example, after three beans it is 3, so the next run
	 * assigns "3", "4", "5".
	 */
	int id_temp;
	/**
	 * Builds the screen, possibly shows the reward tip and registers the app, copies the main
	 * country into the share country, loads operators from the database, and wires the buttons.
	 * onResume, which runs after this, fills in the field values.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_share, container, false);
		//show tip
		boolean showShareTip = Pref.getBooleanValue(parent, "dorromex", "showShareTip");
		// The tip appears until the user ticks its checkbox; the dialog's dismiss listener then
		// stores true.
		if(!showShareTip){
			showShareTip();
		}

		RelativeLayout layout_exit=(RelativeLayout)view.findViewById(R.id.rl_exit); 
		Log.e("ddd",""+Pref.getIntValue(parent,"dorromex","app_registerd"));
		// Registration runs whenever the stored int is non-zero. A successful response writes 0,
		// so later views skip it; a failure leaves the value, so the next view tries again.
		if(Pref.getIntValue(parent,"dorromex","app_registerd")!=0)
		{
			register_app();
		}
		ll1=(LinearLayout)view.findViewById(R.id.ll1);
		ll2=(LinearLayout)view.findViewById(R.id.ll2);
		// The form panel starts visible and the second panel hidden; only a successful invite
		// swaps them.
		ll1.setVisibility(View.VISIBLE);
		ll2.setVisibility(View.GONE);
		tv_invitefrnd=(TextView)view.findViewById(R.id.tv_invitefrnd);
		tv_header1=(TextView)view.findViewById(R.id.tv_header1);
		tv_terms=(TextView)view.findViewById(R.id.tv_terms);
		tv_exit=(TextView)view.findViewById(R.id.tv_exit);
		tv_invitefrnd.setText(Localization.sharedInstance(parent).localizedText("Invite a friend"));
		tv_header1.setText(Localization.sharedInstance(parent).localizedText("This number will receive bonus credits"));
		tv_terms.setText(Localization.sharedInstance(parent).localizedText("Terms apply"));
		tv_exit.setText(Localization.sharedInstance(parent).localizedText("exit"));
		btnCountry = (Button)view.findViewById(R.id.btnCountry);
		btnoperator = (Button)view.findViewById(R.id.btnoperator);
		btn_invite = (Button)view.findViewById(R.id.btn_invite);
		btn_invite.setText(Localization.sharedInstance(parent).localizedText("Proceed"));
		etPhoneNumber = (TextView)view.findViewById(R.id.etPhoneNumber);	
		tvProcessedPhoneNumber = (TextView)view.findViewById(R.id.tvProcessedPhoneNumber);
		// This uses the same id as tv_terms, so the terms click listener below is attached to that
		// label.
		TextView tv_seet_terms= (TextView)view.findViewById(R.id.tv_terms);

		// Overwrites the share country with the main country each time the view is created, so a
		// share country chosen earlier does not survive re-creation.
		Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_share", Pref.getIntValue(parent, "dorromex", "countrySelectedIndex"));

		ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
		// The stored index must fall within the share country list, or get throws
		// IndexOutOfBoundsException.
		CountryItem selectedCountryItem = countries.get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share"));
		OperatorItems_share = DatabaseUtil.getOperators(selectedCountryItem.countryId);



		btn_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A leading zero is rejected because the dialing code is prepended to the number
				// elsewhere. An empty number passes this check. The button handler is empty
				// because AlertDialog buttons dismiss the dialog themselves.
				if(etPhoneNumber.getText().toString().startsWith("0")){

					new AlertDialog.Builder(parent)
					.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
					.setMessage(Localization.sharedInstance(parent).localizedText("Phone number Should Not Start with Zero."))
					.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

				}
				else{
					// The first Proceed reads the phone's contacts and caches them. Once the flag
					// is true, later clicks read only the cached copy, and the cache is not
					// rebuilt here.
					if(!(Pref.getBooleanValue(parent,"dorromex","contacts_added"))){
						new AsyncParsing__getcontact().execute();
					}
					else{
						new AsyncParsing__getcontact_form_db().execute();
					}

				}

			}
		});


		btnCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both the country and operator buttons open the same activity; only the value
				// passed to MenuActivity.setChoose differs (1 here, 2 below).
				MenuActivity.setChoose(1);
				Intent i = new Intent(parent,Activity_share_country_select.class);				
				startActivity(i);
			}
		});

		btnoperator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MenuActivity.setChoose(2);
				Intent i = new Intent(parent,Activity_share_country_select.class);				
				startActivity(i);
			}
		});






		layout_exit.setOnClickListener(new View.OnClickListener(){

			@Override

			public void onClick(View v) {

				new AlertDialog.Builder(parent)

				.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))

				.setMessage(Localization.sharedInstance(parent).localizedText("Do you want to exit?"))

				.setPositiveButton(Localization.sharedInstance(parent).localizedText("Yes"), new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {



						// Before navigating, resets the shared top-up settings and clears the
						// stored operator index to -1.
						Constants.isauto=0;

						Constants.topupType=1;

						Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);

						// Pops every back-stack entry first, so that after the commit "topup" is
						// the only entry on the stack.
						parent.getSupportFragmentManager().popBackStack(null, 
								FragmentManager.POP_BACK_STACK_INCLUSIVE);

						FragmentTransaction ft =  parent.getSupportFragmentManager().beginTransaction();
						Fragment topupFragment = new TopupFragment();
						ft.replace(R.id.container,topupFragment, "topup");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack("topup");

						ft.commit();
					}

				}).setNegativeButton(Localization.sharedInstance(parent).localizedText("No"), new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}

				}).show();



			}});




		// Adds the terms screen to the back stack so that Back returns to this form.
		tv_seet_terms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				Fragment termsFragment = new TermsConditionsFragment();
				ft.replace(R.id.container, termsFragment);	
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("terms_conditions");
				ft.commit();

			}
		});



		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { 

				// Each edit reads the share country list again, so the dialing code in the label
				// follows the current share index.
				int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share");
				CountryItem selectedCountryItem = DatabaseUtil.getCountriesShare(parent).get(countrySelectedIndex);
				setProcessedPhoneNumber(selectedCountryItem.countryCode);
			}

			public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void  onTextChanged(CharSequence s, int start, int before, int count) { }

		});


		return view;
	}

	/**
	 * Runs after onCreateView and again when the user returns from the activities started here.
	 * Exactly one of two paths runs: a country change reloads operators, and otherwise the fields
	 * are refreshed, with a success dialog first if is_from_done is set.
	 */
	@Override
	public void onResume() {

		super.onResume();
		if(is_from_country_chng){
			is_from_country_chng=false;
			// On this path is_from_done is left untouched, so a pending success dialog is shown on
			// a later resume.
			getoperatorlist(parent);
		}
		else
		{
			if(is_from_done){
				is_from_done=false;
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
				LayoutInflater inflater = parent.getLayoutInflater();
				final View dialogView = inflater.inflate(R.layout.custom_dig_share_success, null);
				dialogBuilder.setView(dialogView);
				TextView tv_succ=(TextView)dialogView.findViewById(R.id.tv_success);
				tv_succ.setText("Successful");
				final TextView tvDone = (TextView)dialogView.findViewById(R.id.tv_exit);
				final AlertDialog alertDialog = dialogBuilder.create();
				tvDone.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				alertDialog.show();	

			}
			// Runs after show(), so the success dialog appears over the refreshed fields.
			initValues();
		}

	}

	/**
	 * Requires OperatorItems_share to be non-null and op_selected to be within its range whenever
	 * it is non-empty.
	 */
	public void initValues()
	{
		ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
		CountryItem selectedCountryItem = countries.get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share"));
		btnCountry.setText(selectedCountryItem.countryName);

		if(OperatorItems_share.size()>0)
		{
			btnoperator.setVisibility(View.VISIBLE);

			btnoperator.setText(OperatorItems_share.get(op_selected).operatorName);

		}
		else
		{
			// With no operators the button is hidden, and the contact tasks send "00000" as the
			// operator code.
			btnoperator.setVisibility(View.GONE);
		}

		// The field holds the stored number without its country code, which the share country
		// supplies. setText fires the watcher, which stores the text as share_phone_number.
		etPhoneNumber.setText(Pref.getStringValue(parent, "dorromex", "nok_phone_number"));

		int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share");
		CountryItem selectedCountryItem1 = countries.get(countrySelectedIndex);


		// When the text is empty or only whitespace, the watcher's output (for example "<label>:
		// 234-") is replaced with a placeholder such as "<label>: 234-xxx-xxx-xxxx". When the text
		// is non-empty, the label is rebuilt the same way the watcher did.
		if(etPhoneNumber.getText().toString().trim().length() == 0) {
			tvProcessedPhoneNumber.setText(String.format("%s: %d-%s", 
					Localization.sharedInstance(parent).localizedText("Processed phone number"),
					selectedCountryItem1.countryCode, "xxx-xxx-xxxx"));
		} else {
			setProcessedPhoneNumber(selectedCountryItem1.countryCode);
		}


	}


	/**
	 * Saves the raw text, then shows it with dashes after 3 and 6 digits. For example,
	 * "8012345678" becomes "801-234-5678" and is shown as "<label>: 234-801-234-5678" when
	 * countryCode is 234.
	 */
	public void setProcessedPhoneNumber(int countryCode) {

		String processed = etPhoneNumber.getText().toString();


		// Saves the number before dashes are added, so the stored value matches what was typed.
		Pref.setStringValue(parent, "dorromex", "share_phone_number", processed);

		// The second check runs on the string that already has one dash, so index 7 falls after
		// the sixth digit. "1234" becomes "123-4", "123456" becomes "123-456" with no second dash,
		// and "1234567" becomes "123-456-7".
		if(processed.length() > 3) {
			processed = processed.substring(0, 3) + "-" + processed.substring(3);
		}

		if(processed.length() > 7) {
			processed = processed.substring(0, 7) + "-" + processed.substring(7);
		}


		tvProcessedPhoneNumber.setText(String.format("%s: %d-%s", 
				Localization.sharedInstance(parent).localizedText("Processed phone number"),
				countryCode, processed));
	}


	/**
	 * Posts the invite command with the stored credentials, the typed number, the referral lists
	 * and the share country's dialing code. Both callbacks dismiss progress1, so a dialog must
	 * already be assigned to it before this is called.
	 */
	public void invite_frnd(){
		Log.e("in","friends");

		int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share");
		ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
		CountryItem selectedCountryItem = countries.get(countrySelectedIndex);


		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "18");
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("email_address", Pref.getStringValue(parent, "dorromex", "email"));
		params.put("phone_number", etPhoneNumber.getText().toString());		
		params.put("message", "Hi, Check out Quick Airtime App http://youtu.be/eHmA40ax7hA . Simple, Secure, Smart & Cheaper. Download here - http://app-download.example/m/app_download.php");	
		params.put("referral_phone_numbers[]", array_phone_number);
		params.put("referral_emails[]", array_Email);		
		params.put("sender_country_code", ""+selectedCountryItem.countryCode);
		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.e("vsf", response);
				progress1.dismiss();

				// Shows the second panel and pauses for one second before leaving this screen.
				ll1.setVisibility(View.GONE);
				ll2.setVisibility(View.VISIBLE);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}



				// On success, resets state and navigates the same way as the Yes button of the
				// exit dialog.
				Constants.isauto=0;

				Constants.topupType=1;

				Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);

				parent.getSupportFragmentManager().popBackStack(null, 
						FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction ft =  parent.getSupportFragmentManager().beginTransaction();
				Fragment topupFragment = new TopupFragment();
				ft.replace(R.id.container,topupFragment, "topup");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("topup");

				ft.commit();



			}

			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();

				new AlertDialog.Builder(parent)
				.setTitle(Localization.sharedInstance(parent).localizedText("Error"))
				.setMessage(Localization.sharedInstance(parent).localizedText("Could not obtain auth token."))
				.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			}
		});



	}
	/**
	 * Shows progress1, posts the operator command for the share country, and on success replaces
	 * the contents of OperatorItems_share before refreshing the fields. If the response does not
	 * parse, the list stays empty and initValues is not called, so the buttons keep their previous
	 * text.
	 */
	public void getoperatorlist(final Context c)  {

		LayoutInflater li1 = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li1.inflate(R.layout.customdialoge1, null);
		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// The window feature must be requested before show(). The custom content view, set after
		// show(), replaces the default progress layout.
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if(view != null){
			progress1.setContentView(view);
		}else{
			System.out.println(" - VIEW is NULL -");
		}				

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "9");
		params.put("authtoken", Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
		ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
		CountryItem selectedCountryItem = countries.get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex_share"));
		params.put("country_id", ""+selectedCountryItem.countryId);

		client.post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try{
					// The list is cleared before parsing, so it is emptied even if parsing then
					// fails.
					OperatorItems_share.clear();
					progress1.dismiss();
					JSONObject object = new JSONObject(response);
					Log.e("operatrs",""+object);
					JSONArray optlist = object.getJSONArray("MESSAGE");

					// An empty operator array refreshes the fields with an empty list, which hides
					// the operator button.
					if(optlist.length() == 0) {
						initValues();
					}
					else
					{
						for(int i=0;i<optlist.length();i++)
						{
							OperatorItem item=new OperatorItem();
							ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
							CountryItem selectedCountryItem = countries.get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex_share"));
							item.operatorId = selectedCountryItem.countryId;
							// This assignment replaces the country id written above. A non-numeric
							// OPERATOR_ID throws NumberFormatException, which the JSONException
							// handler does not catch.
							item.operatorId = Integer.parseInt(optlist.getJSONObject(i).getString("OPERATOR_ID"));
							item.operatorName = optlist.getJSONObject(i).getString("OPERATOR_NAME");
							OperatorItems_share.add(item);
							// Both calls run on every iteration, so when the loop ends the
							// selection is 0 and the operator button shows the first operator.
							ShareFragment.op_selected=0;
							initValues();
						}

					}

				}catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();

				new AlertDialog.Builder(c)
				.setTitle(Localization.sharedInstance(c).localizedText("Error"))
				.setMessage(Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
				.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			}
		});

	}

	/**
	 * Shows a progress dialog whose percent label is advanced by a timer, then posts the stored
	 * email, discount code, client id and the main country's name to the registration endpoint. On
	 * a parsed success it stores 0 as the registration flag and saves body.auth_token.
	 */
	public void register_app(){
		Log.e("in","friends");

		LayoutInflater li1 = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li1.inflate(R.layout.customdialoge1, null);
		// The timer writes to this label inside the dialog layout, not to the field of the same
		// name.
		final TextView tv_time=(TextView)view.findViewById(R.id.tv_per);
		timer1 = new Timer();
		timerTask1 = new TimerTask() {

			@Override
			public void run() {
				if(intTime < 99)
				{
					intTime = intTime + 2;
					Log.e("Time", intTime + "");
					// TimerTask.run executes on the timer's own thread, so the label update is
					// posted to the UI thread.
					parent.runOnUiThread(new Runnable() {

						public void run() {
							tv_time.setText(intTime+"%");

						}
					});

				}
			}
		};
		// The first tick runs at once, and later ticks follow every 4000 ms.
		timer1.schedule(timerTask1,0,4000);

		progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if(view != null){
			progress1.setContentView(view);
		}else{
			System.out.println(" - VIEW is NULL -");
		}	

		// Reads the main country index, not the share index. This runs before onCreateView copies
		// one into the other.
		int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
		ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
		CountryItem selectedCountryItem = countries.get(countrySelectedIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("email",Pref.getStringValue(parent, "dorromex", "email"));
		params.put("discount_code", Pref.getStringValue(parent, "dorromex", "discount"));
		params.put("client_id",Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("installation_country",""+selectedCountryItem.countryName);
		params.put("os_code", "3");  
		client.post("https://api.mobile-backend.example/msp/api/v1/apps/create?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				Log.e("response", response);
				try {
					// The response must contain a "body" object with an "auth_token" string. If
					// either is missing, JSONException leaves the flag unchanged, so registration
					// is attempted again on the next view creation.
					JSONObject jsonObject2 = new JSONObject(response).getJSONObject("body");

					Pref.setIntValue(parent, "dorromex", "app_registerd",0);
					Pref.setStringValue(parent, "dorromex", "auth_token_share", jsonObject2.getString("auth_token"));


					progress1.dismiss();
					timer1.cancel();

				}
				catch (JSONException e1) {
					e1.printStackTrace();
					progress1.dismiss();
				}

			}

			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();
				Log.e("response", "fail");
			}
		});



	}



	/**
	 * Proceed path used when contacts are already cached. It turns the database rows into
	 * selectable beans, fills the static outputs, and opens the selection activity.
	 */
	class AsyncParsing__getcontact_form_db extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;


		@Override
		protected void onPreExecute() {
			LayoutInflater li1 = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li1.inflate(R.layout.custom_dig7, null);
			TextView textView2=(TextView)view.findViewById(R.id.textView2);
			TextView textView3=(TextView)view.findViewById(R.id.textView3);
			textView2.setText("Please wait. Preparing contacts.");
			textView3.setText("You have a lot of contacts. This will take a while.");
			pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if(view != null){
				pd.setContentView(view);
			}else{
				System.out.println(" - VIEW is NULL -");
			}	
			// Clears the list on the UI thread, before doInBackground appends to it.
			contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Reads the cache on the worker thread. Each bean gets the next counter id and is
			// pre-selected with "t".
			ArrayList<Contavta_bean_topup> contact_arry2=DatabaseUtil.getAllcontacs(parent);
			for(int i=0;i<contact_arry2.size();i++){
				Contact_bean b1=new Contact_bean();	
				b1.setName(contact_arry2.get(i).getName());
				b1.setId(""+id_temp);
				id_selected.add(""+id_temp);
				id_temp=id_temp+1;
				b1.setNumber(contact_arry2.get(i).getNumber());
				b1.setSelected("t");
				contact_arry.add(b1);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {


			int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share");
			ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
			CountryItem selectedCountryItem = countries.get(countrySelectedIndex);
			// Derives the outputs from the share country and the current operator index at the
			// moment the task completes.
			code=""+selectedCountryItem.countryId;
			// The sender is the share country's code plus the typed number.
			name=""+selectedCountryItem.countryCode+etPhoneNumber.getText().toString();

			if(OperatorItems_share.size()>0)
			{
				opt_code=OperatorItems_share.get(op_selected).operatorId+"";
			}
			else
			{
				opt_code="00000";
			}

			// The activity is started before the dialog is dismissed. Both read the static fields
			// set just above.
			Intent i = new Intent(parent,Activity_select_phone_number_share.class);				
			startActivity(i);	
			pd.dismiss();
			pd.dismiss();

		}
	}
	/**
	 * First-run Proceed path. It reads every contact with a phone number from the provider,
	 * normalizes and filters the numbers, rebuilds the database table, then proceeds exactly like
	 * the database path.
	 */
	class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;


		@Override
		protected void onPreExecute() {
			LayoutInflater li1 = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li1.inflate(R.layout.custom_dig7, null);
			TextView textView2=(TextView)view.findViewById(R.id.textView2);
			TextView textView3=(TextView)view.findViewById(R.id.textView3);
			textView2.setText("Please wait. Preparing contacts.");
			textView3.setText("You have a lot of contacts. This will take a while.");
			pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if(view != null){
				pd.setContentView(view);
			}else{
				System.out.println(" - VIEW is NULL -");
			}	
			contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<String> tempnum=new ArrayList<String>();

			ContentResolver cr = parent.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,   null, null, null, null);
			// Drops and recreates the table before reading, so only this run's rows remain. They
			// are inserted in onPostExecute.
			DatabaseUtil.dropcontacts(parent);
			DatabaseUtil.createcontacts(parent);
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(
							cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex(
							ContactsContract.Contacts.DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as a string; only values above 0 lead to the
					// per-contact phone query.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(
							ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
								new String[]{id}, null);

						while (pCur.moveToNext()) 
						{
							String phoneNo = pCur.getString(pCur.getColumnIndex(
									ContactsContract.CommonDataKinds.Phone.NUMBER));   
							// Removes dashes, spaces and parentheses but keeps '+'. For example,
							// "+234 801 234 5678" becomes "+2348012345678", which has 14
							// characters and is kept.
							String temp1 = phoneNo.replace("-", "");
							String temp2 = temp1.replace(" ", "");
							String temp3 = temp2.replace("(", "");
							String temp4 = temp3.replace(")", "");



							// Only one leading zero is removed. "(080) 123-4567" becomes
							// "0801234567" and then "801234567", whose 9 characters fail the
							// length check below.
							if(temp4.startsWith("0"))
							{
								temp4=temp4.substring(1, temp4.length());
							}

							// Keeps only numbers of at least 10 characters after normalization.
							if(temp4.toString().length()>9)
							{	
								// Deduplicates across all contacts in this run, so a number shared
								// by two contacts is stored once, under the first name read.
								if(!tempnum.contains(temp4))
								{
									tempnum.add(temp4);

									Contavta_bean_topup b1=new Contavta_bean_topup();								

									b1.setName(name);

									b1.setNumber(temp4);

									contact_arry1.add(b1);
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

			// Writes the rows on the UI thread and sets the flag so later clicks take the database
			// path. It then reads the table back, so the beans come from what was stored.
			DatabaseUtil.addcontacts(parent,contact_arry1);
			Pref.setBooleanValue(parent, "dorromex", "contacts_added", true);
			ArrayList<Contavta_bean_topup> contact_arry2=DatabaseUtil.getAllcontacs(parent);
			for(int i=0;i<contact_arry2.size();i++){
				Contact_bean b1=new Contact_bean();	
				b1.setName(contact_arry2.get(i).getName());
				b1.setId(""+id_temp);
				id_selected.add(""+id_temp);
				id_temp=id_temp+1;
				b1.setNumber(contact_arry2.get(i).getNumber());
				b1.setSelected("t");
				contact_arry.add(b1);
			}
			// As on the database path: the share country and the typed number.
			int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_share");
			ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
			CountryItem selectedCountryItem = countries.get(countrySelectedIndex);
			code=""+selectedCountryItem.countryId;
			name=""+selectedCountryItem.countryCode+etPhoneNumber.getText().toString();
			if(OperatorItems_share.size()>0)
			{
				opt_code=OperatorItems_share.get(op_selected).operatorId+"";
			}
			else
			{
				opt_code="00000";
			}

			Intent i = new Intent(parent,Activity_select_phone_number_share.class);				
			startActivity(i);	
			pd.dismiss();


		}
	}

	/**
	 * Builds beans straight from the contacts provider without the database. Its outputs use the
	 * separate "_nok" country index and the stored nok_phone_number instead of the share index and
	 * the typed field.
	 */
	public class Async_contact extends AsyncTask<Void, Void, Void>{


		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			LayoutInflater li1 = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li1.inflate(R.layout.customdig_contact, null);

			TextView textView2=(TextView)view.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait. Loading contacts."));
			progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress1.setCancelable(false);
			progress1.show();
			if(view != null){
				progress1.setContentView(view);
			}else{
				System.out.println(" - VIEW is NULL -");
			}	

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress1.dismiss();
			// Reads a different index key from the Proceed tasks, so it may name another country
			// than the share country.
			int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok");
			ArrayList<CountryItem> countries = DatabaseUtil.getCountriesShare(parent);
			CountryItem selectedCountryItem = countries.get(countrySelectedIndex);
			code=""+selectedCountryItem.countryId;
			name=selectedCountryItem.countryCode+Pref.getStringValue(parent, "dorromex", "nok_phone_number");
			if(OperatorItems_share.size()>0)
			{
				opt_code=OperatorItems_share.get(op_selected).operatorId+"";
			}
			else
			{
				opt_code="00000";
			}

			Intent i = new Intent(parent,Activity_select_phone_number_share.class);				
			startActivity(i);	

		}


		@Override
		protected Void doInBackground(Void... params) {
			// Clears the list and resets the id counter on the worker thread, so this task's ids
			// start again at "0".
			contact_arry.clear();
			id_temp=0;

			ContentResolver cr = parent.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,   null, null, null, null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(
							cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex(
							ContactsContract.Contacts.DISPLAY_NAME));

					if (Integer.parseInt(cur.getString(cur.getColumnIndex(
							ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
								new String[]{id}, null);

						while (pCur.moveToNext()) 
						{
							String phoneNo = pCur.getString(pCur.getColumnIndex(
									ContactsContract.CommonDataKinds.Phone.NUMBER));  
							// Every non-empty number is kept, with no length filter, leading-zero
							// removal or deduplication. Spaces, parentheses, '+' and dashes are
							// stripped, so "+234 (801) 234-5678" becomes "2348012345678".
							if(phoneNo.toString().length()>0)
							{
								String temp1=phoneNo.replace(" ", "");
								String temp2=temp1.replace("(", "");
								String temp3=temp2.replace(")", "");
								String temp4=temp3.replace("+", "");
								String temp5=temp4.replace("-", "");
								Log.e(name,temp5);
								Contact_bean b1=new Contact_bean();	
								b1.setName(name);
								b1.setId(""+id_temp);
								id_selected.add(""+id_temp);
								id_temp=id_temp+1;
								b1.setNumber(temp5);
								b1.setSelected("t");
								contact_arry.add(b1);
							}
						}
						pCur.close();
					} 
				}
			}
			return null;

		}
	}

	/**
	 * Shows the reward tip for the main country, read by index from getCountries rather than the
	 * share list. It stores showShareTip when the dialog closes with the box ticked.
	 */
	public void showShareTip()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
		LayoutInflater inflater = parent.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.custom_dig_share_tip, null);
		dialogBuilder.setView(dialogView);

		int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
		CountryItem selectedCountryItem = countries.get(countrySelectedIndex);

		TextView tvExit = (TextView)dialogView.findViewById(R.id.tv_exit);
		TextView tvCountryname = (TextView)dialogView.findViewById(R.id.tv_country_name);
		TextView tvDefault=(TextView)dialogView.findViewById(R.id.tv_default);
		TextView tv1=(TextView)dialogView.findViewById(R.id.tv_1);
		TextView tv2=(TextView)dialogView.findViewById(R.id.tv_2);
		TextView t1=(TextView)dialogView.findViewById(R.id.t1);
		TextView t2=(TextView)dialogView.findViewById(R.id.t2);
		TextView tv3=(TextView)dialogView.findViewById(R.id.tv_3);
		TextView tv4=(TextView)dialogView.findViewById(R.id.tv_4);
		final CheckBox chbShow=(CheckBox)dialogView.findViewById(R.id.chbShow);
		
		t1.setText(Localization.sharedInstance(parent).localizedText("Powered by shareapps.net"));
		tvExit.setText(Localization.sharedInstance(parent).localizedText("Exit"));
		t2.setText(Localization.sharedInstance(parent).localizedText("Invite Friends Topup Reward"));
		chbShow.setText(Localization.sharedInstance(parent).localizedText("Do not show this notification again"));


		String currType=null;							
		// Currency index 0 means local currency, and any other value means USD. Only the local
		// case rewrites the reward labels; in the USD case they keep the text they were inflated
		// with.
		if(Pref.getIntValue(parent, "dorromex", "currencySelectedIndex")==0)
		{							
			currType="LOCAL";
		}
		else
		{							
			currType="USD";
		}
		if(!currType.endsWith("USD"))

		{

			// convert the USD reward amounts into the local currency

			float local_invite=(float) (0.02 /getexchangerate_usd(selectedCountryItem.countryId));
			// Each USD amount is divided by that country's rate. With a rate of 0.005, 2.00 /
			// 0.005 gives 400.00, shown as "100 Friends - <currency> 400.00". String.format uses
			// the default locale, so the decimal separator can be a comma.
			float local_friend100=(float) (2.00/getexchangerate_usd(selectedCountryItem.countryId));
			float local_friend200=(float) (4.00/getexchangerate_usd(selectedCountryItem.countryId));
			float local_friend500=(float) (10.00/getexchangerate_usd(selectedCountryItem.countryId));
			float local_friend1000=(float) (20.00/getexchangerate_usd(selectedCountryItem.countryId));
			tvDefault.setText(selectedCountryItem.currencyName+" " +String.format("%.2f", local_invite)+" / Friend");
			tv1.setText("100 Friends"+" - "+selectedCountryItem.currencyName+" "+String.format("%.2f", local_friend100));
			tv2.setText("200 Friends"+" - "+selectedCountryItem.currencyName+" "+String.format("%.2f", local_friend200));
			tv3.setText("500 Friends"+" - "+selectedCountryItem.currencyName+" "+String.format("%.2f",local_friend500));
			tv4.setText("1000 Friends"+" - "+selectedCountryItem.currencyName+" "+String.format("%.2f",local_friend1000));



		}


		tvCountryname.setText(selectedCountryItem.countryName);


		final AlertDialog alertDialog = dialogBuilder.create();

		tvExit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		// Fires on every dismissal, including the Exit label, and stores the flag only when the
		// box is checked.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(chbShow.isChecked()){
					Pref.setBooleanValue(parent, "dorromex", "showShareTip", true);
				}
			}
		});

		alertDialog.show();	
	}

	/**
	 * Scans the database rates linearly and returns the first rate whose countryId matches, or 0
	 * when none matches. Each call queries the database again, and showShareTip calls it five
	 * times.
	 */
	private float getexchangerate_usd(int id) {

		float usd_exchangerate = 0;
		ArrayList<ExchangeRateItem>exchnagerateitems=DatabaseUtil.getExchangeRates();
		for(int i=0;i<exchnagerateitems.size();i++){
			if(id==exchnagerateitems.get(i).countryId)
			{
				int countryid=exchnagerateitems.get(i).countryId;
				Log.e("exchngrate", ""+exchnagerateitems.get(i).usdExchangeRate);
				usd_exchangerate=exchnagerateitems.get(i).usdExchangeRate;
				break;
			}
		}
		return usd_exchangerate;

	}

}
