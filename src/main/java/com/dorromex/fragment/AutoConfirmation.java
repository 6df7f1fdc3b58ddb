/*
 * Shows a confirmation screen for an automatic top-up subscription and sends the subscription
 * request with the card details typed in. The summary is read from shared static state in
 * Constants: lastTransaction when topupType is 1, otherwise the multiTransactions list. initValues
 * rebuilds the screen on every resume and after the menu dialog closes. Dates and the card expiry
 * are picked in other screens and read back from static fields. Pressing pay validates the form,
 * fills product ids for multi top-ups and calls requestMultiTopup, which posts everything and, on
 * success, saves the transactions locally and opens BrowserFragment.
 */
package com.dorromex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.GatewayItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listener.OnSwipeTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/* Confirmation page for an automatic top-up subscription. Payment details are shown for confirmation
 * and the subscription is created with the entered credit card details.*/
@SuppressLint("SimpleDateFormat")
public class AutoConfirmation extends Fragment implements OnClickListener
{

	/**
	 * Host activity, set in onAttach. Every dialog, preference read, fragment transaction and font
	 * load in this class goes through it.
	 */
	private MenuActivity parent;
	private TextView tvHeader1, tvHeader2, tvValue1, tvValue2, tvValue3, tvValue4, tvValue5;
	private TextView tvOperator, tvPhoneNumber, tvAmount, tvTransID, tvEmail;
	private ImageView ivMenu;
	
	/**
	 * Set to "1" by st_ll's listener and "2" by ed_ll's, alongside Constants.Selected; being
	 * public and static, it keeps its value across fragment instances.
	 */
	public static String date_select = "0";
	/**
	 * st_ll and tv_st are bound to the views with end_date ids in initComponents, yet st_ll picks
	 * date 1 and tv_st shows selectedDate1, which is sent as startDate; the ed_ll/tv_ed pair
	 * mirrors this for date 2.
	 */
	LinearLayout st_ll;
    LinearLayout ed_ll;
    TextView tv_st;
    TextView tv_ed;
    EditText sub_name;
    EditText interval;
    
    
    EditText f_name;
    EditText l_name;
    EditText cr_number;
    Button cr_exp_month;
    Button cr_exp_yr;
    EditText cvv;
    Button btn_pay;
	/**
	 * Currency code of the displayed amount, taken from lastTransaction or from the first multi
	 * transaction in initValues.
	 */
	String curr;
	double minamnt;
	int nirmin;
	int usdmin;
    /**
     * Blocking full-screen dialog shown while the subscription request runs; both response
     * callbacks dismiss it.
     */
    private ProgressDialog progress;
    /**
     * Written by the duplicate-ID handler in requestMultiTopup; initValues builds its ID with a
     * local variable of the same name instead.
     */
    String phone;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MenuActivity.
		parent = (MenuActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_auto_confirmation, container, false);
		initComponents(view);
		return view;
	}
	
	public void onResume()
	{
		super.onResume();
		// Running on each resume picks up the current static date and expiry values after
		// returning from the calendar and dropdown screens opened from here.
		initValues();
	}
	
	/**
	 * Binds the views, applies the Arial asset font and wires every listener; it has to run before
	 * initValues, which writes into these views.
	 */
	public void initComponents(View view)
	{
		
		LinearLayout lytParent = (LinearLayout)view.findViewById(R.id.parent);
		lytParent.setOnTouchListener(new OnSwipeTouchListener(){
			@Override
			public void onSwipeRight() 
			{
				// A right swipe anywhere on the layout pops the back stack, returning to the
				// previous screen.
				onBack();
			}
		});
		ImageView imageView = (ImageView)view.findViewById(R.id.ImageView01);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));	
				startActivity(browserIntent);				
			}
		});
		
		tvHeader1 = (TextView)view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView)view.findViewById(R.id.tv_header2);
		tvValue1 = (TextView)view.findViewById(R.id.tv_value1);
		tvValue2 = (TextView)view.findViewById(R.id.tv_value2);
		tvValue3 = (TextView)view.findViewById(R.id.tv_value3);
		tvValue4 = (TextView)view.findViewById(R.id.tv_value4);
		tvValue5 = (TextView)view.findViewById(R.id.tv_value5);
		
        // Each label is bound to the view whose id names the other date: tv_ed to st_date and
        // tv_st to end_date, with the layouts crossed the same way.
        tv_ed=(TextView) view.findViewById(R.id.st_date);
        tv_st=(TextView) view.findViewById(R.id.end_date);
        ed_ll = (LinearLayout)view.findViewById(R.id.st_date_ll);
        st_ll = (LinearLayout)view.findViewById(R.id.end_date_ll);
        
        sub_name=(EditText) view.findViewById(R.id.et_sub_name);
        interval=(EditText) view.findViewById(R.id.et_interval);
        
        f_name=(EditText) view.findViewById(R.id.f_name);
        l_name=(EditText) view.findViewById(R.id.l_name);
        cr_number=(EditText) view.findViewById(R.id.credit_number);
        cr_exp_yr=(Button) view.findViewById(R.id.credit_exp_yr);
        cr_exp_month=(Button)view.findViewById(R.id.credit_exp_month);
        cvv=(EditText)view.findViewById(R.id.cvv);
        btn_pay=(Button) view.findViewById(R.id.btn_pay);
        
        // The font is loaded from assets on each call and shared by all the labels below.
        Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
		tvHeader1.setTypeface(tf, Typeface.BOLD);
		tvHeader2.setTypeface(tf, Typeface.ITALIC);
		tvValue1.setTypeface(tf);
		tvValue2.setTypeface(tf);
		tvValue3.setTypeface(tf);
		tvValue4.setTypeface(tf);
		tvValue5.setTypeface(tf);
		
		tvOperator = (TextView)view.findViewById(R.id.tv_operator);
		tvPhoneNumber = (TextView)view.findViewById(R.id.tv_phone_number);
		tvAmount = (TextView)view.findViewById(R.id.tv_amount);
		tvTransID = (TextView)view.findViewById(R.id.tv_trans_id);
		tvEmail = (TextView)view.findViewById(R.id.tv_email);
		
		tvOperator.setTypeface(tf);
		tvPhoneNumber.setTypeface(tf);
		tvAmount.setTypeface(tf);
		tvTransID.setTypeface(tf);
		tvEmail.setTypeface(tf);
		
		ivMenu = (ImageView)view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				
				// show() only schedules the dialog fragment; executing pending transactions
				// creates its dialog now, so getDialog() below returns it and the dismiss listener
				// can be attached.
				parent.getSupportFragmentManager().executePendingTransactions();
				//Updating labels when the menu is dismissed
				newFragment.getDialog().setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						initValues();
					}
				});
			}
		});
		
		//Opening the calendar to pick the start date
						st_ll.setOnClickListener(new OnClickListener(){
                    	public void onClick(View arg0)
						{
                    		// The calendar replaces this fragment on the back stack, so when it is
                    		// popped this view is recreated and resumed, and initValues shows the
                    		// picked date.
                    		Constants.Selected=1;
                    		date_select="1";
                    		FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                			Fragment Fragment = new CalendarFragment();
                			ft.replace(R.id.container, Fragment, "calendar");
                			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                			ft.addToBackStack("calendar");
                			ft.commit();
                			
						}
                    	});
		
		//Opening the calendar to pick the end date
		ed_ll.setOnClickListener(new OnClickListener(){
        	public void onClick(View arg0)
			{
        		// Same flow as the start date, but marks slot 2, which initValues reads from
        		// Constants.selectedDate2 into tv_ed.
        		Constants.Selected=2;
        		date_select="2";
        		
        		FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
    			Fragment Fragment = new CalendarFragment();
    			ft.replace(R.id.container, Fragment, "calendar");
    			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    			ft.addToBackStack("calendar");
    			ft.commit();
    			
			}
        	}); 
		cr_exp_yr.setOnClickListener(new OnClickListener(){
        	public void onClick(View arg0)
			{
        		
        		// The year and month pickers are separate activities; returning resumes this
        		// fragment, and initValues copies Dropdown_year.dr_year or Dropdown_month.dr_month
        		// into the button text.
        		Intent intent = new Intent(parent, Dropdown_year.class);
        		startActivity(intent);
        		
			}
        	}); 
		
		cr_exp_month.setOnClickListener(new OnClickListener(){
        	public void onClick(View arg0)
			{
        		
        		Intent intent = new Intent(parent, Dropdown_month.class);
        		startActivity(intent);
        		
			}
        	}); 
		
		
		btn_pay.setOnClickListener(new OnClickListener(){
        	public void onClick(View arg0)
			{
				
				
				// A field is rejected only when its text is exactly empty or a single space, so
				// two spaces or a tab still pass; both date labels and both expiry buttons must
				// hold text too.
				if(!sub_name.getText().toString().equals("") && !sub_name.getText().toString().equals(" ") && !interval.getText().toString().equals("") && !interval.getText().toString().equals(" ") && !f_name.getText().toString().equals("") && !f_name.getText().toString().equals(" ") && !l_name.getText().toString().equals("") && !l_name.getText().toString().equals(" ")  && !cr_number.getText().toString().equals("") && !cr_number.getText().toString().equals(" ") && !cr_exp_yr.getText().toString().equals("") && !cr_exp_yr.getText().toString().equals(" ") && !cr_exp_month.getText().toString().equals("") && !cr_exp_month.getText().toString().equals(" ")  && !cvv.getText().toString().equals("") && !cvv.getText().toString().equals(" ")  && !tv_st.getText().toString().equals("") && !tv_st.getText().toString().equals(" ")  && !tv_ed.getText().toString().equals("") && !tv_ed.getText().toString().equals(" "))
				{
				
					// Checks length only: "12" and "1234" are refused, while any three characters
					// pass.
					if(cvv.getText().length()!=3)
					{
						
						AlertDialog.Builder adb = new AlertDialog.Builder(parent);
		            	adb.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
		            	adb.setMessage(Localization.sharedInstance(parent).localizedText("CVV should be only 3 characters"));
		            	adb.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() 
		            	{
		            		public void onClick(DialogInterface dialog, int which)
		            		{
		            			
		            		}
		            	}); 
		            	adb.show();
		            	
					}
		            else
		            {
		            	    // Only multi top-ups (type 2) get product ids looked up from each
		            	    // transaction's country and operator; for either type
		            	    // requestMultiTopup builds its request from multiTransactions.
		            	    if(Constants.topupType==2)
		            	    {
		            	    	
		            	    	for( int i=0 ; i < Constants.multiTransactions.size() ; i++ )
			                    {
		            	    		Constants.multiTransactions.get(i).productId = getProductId(Constants.multiTransactions.get(i).countryId, Constants.multiTransactions.get(i).operatorId);
			                    }
		            	    }            	    
		            	    
		            	    requestMultiTopup();
		            	}
		            }
				
				else
				{   
					AlertDialog.Builder adb = new AlertDialog.Builder(parent);
	            	adb.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
	            	adb.setMessage(Localization.sharedInstance(parent).localizedText("Please Fill All the Fields"));
	            	adb.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() 
	            	{
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            			
	            		}
	            	}); 
	            	adb.show();
	            	
				}	
			}
		}); 
		
		// setting MovementMethod
		tvOperator.setMovementMethod(new ScrollingMovementMethod());
		tvPhoneNumber.setMovementMethod(new ScrollingMovementMethod());
	}
	
	/**
	 * Fills dates, expiry, summary labels and a new transaction ID from the static state. Most
	 * reads sit in try blocks, so a missing transaction only prints a stack trace and leaves the
	 * affected labels as they were.
	 */
	public void initValues()
	{
		
		
		if(Dropdown_month.dr_month != null) {
			cr_exp_month.setText(Dropdown_month.dr_month);
        }
		if(Dropdown_year.dr_year != null) {
			cr_exp_yr.setText(Dropdown_year.dr_year);
        }
		
		if(Constants.selectedDate1 != null){
			// Dates are shown as yyyy-MM-dd, e.g. "2024-03-05"; this text is later sent unchanged
			// as startDate.
			tv_st.setText(new SimpleDateFormat("yyyy-MM-dd").format(Constants.selectedDate1));
    	}
    	if(Constants.selectedDate2 != null){
    		tv_ed.setText(new SimpleDateFormat("yyyy-MM-dd").format(Constants.selectedDate2));
    	}
		
		if(Constants.topupType == 1)
		{
			try 
			{
				tvOperator.setText(Constants.lastTransaction.network);
				tvPhoneNumber.setText(Constants.lastTransaction.phoneNumber);
				curr=Constants.lastTransaction.currencyValue;
				// Example: currencyValue "USD" and topupAmount 5 give "USD 5.00".
				tvAmount.setText(String.format("%s %.2f", Constants.lastTransaction.currencyValue, Constants.lastTransaction.topupAmount));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			String operators = "", phoneNumbers = "";
			float amount = 0;
			// Builds comma-joined lists and a float total; for two transactions "A" and "B" the
			// strings end as "A, B, " and the last two characters are cut below, giving "A, B".
			for(int i = 0; i < Constants.multiTransactions.size(); i++)
			{
				operators = operators + Constants.multiTransactions.get(i).network + ", ";
				phoneNumbers = phoneNumbers + Constants.multiTransactions.get(i).phoneNumber + ", ";
				amount = amount + Constants.multiTransactions.get(i).topupAmount;
				
			}

			// Precondition: multiTransactions must hold at least one item here, since this get(0)
			// is outside the try block.
			curr=Constants.multiTransactions.get(0).currencyValue;
			try 
			{
				tvOperator.setText(operators.subSequence(0, operators.length() - 2));
				tvPhoneNumber.setText(phoneNumbers.subSequence(0, phoneNumbers.length() - 2));
				tvAmount.setText(String.format("%s %.2f", Constants.multiTransactions.get(0).currencyValue, amount));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// setting Transaction ID
		Calendar now = Calendar.getInstance();
		int hours = now.get(Calendar.HOUR_OF_DAY); // 24 hour system
		int minutes = now.get(Calendar.MINUTE);
		int seconds = now.get(Calendar.SECOND);
		int dayOfYear = now.get(Calendar.DAY_OF_YEAR);
		String phone = "";
		if(Constants.topupType == 1)
		{
			try 
			{
				// A phone number shorter than nine characters throws in substring; the exception
				// is caught, phone stays "" and the ID carries only time and day.
				phone = Constants.lastTransaction.phoneNumber.substring(Constants.lastTransaction.phoneNumber.length() - 9, Constants.lastTransaction.phoneNumber.length());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			try 
			{
				phone = Constants.multiTransactions.get(0).phoneNumber.substring(Constants.multiTransactions.get(0).phoneNumber.length() - 9, Constants.multiTransactions.get(0).phoneNumber.length());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// Example: 14:05:09 on day 37 with phone "2348012345678" gives "140509" + "37" +
		// "012345678" = "14050937012345678"; the day is not padded, so IDs vary in length.
		String transID = String.format("%02d%02d%02d%d%s",hours, minutes, seconds, dayOfYear, phone);
		tvTransID.setText(transID);
		if(Constants.topupType == 1)
		{
			try 
			{
				tvEmail.setText(Constants.lastTransaction.emailId);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			try 
			{
				tvEmail.setText(Constants.multiTransactions.get(0).emailId);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		if(Constants.topupType == 1) 
		{
			try 
			{
				// The same ID is stored on the transaction(s); the first multi transaction's copy
				// becomes refId in requestMultiTopup.
				Constants.lastTransaction.transactionId = transID;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Every multi transaction receives the same ID.
			for(int i = 0; i < Constants.multiTransactions.size(); i++)
			{
				try 
				{
					Constants.multiTransactions.get(i).transactionId = transID;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		
		// Updating labels
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Payment Confirmation"));
		// Labels are localized again on every call, so any change to the Localization state made
		// while the menu was open shows once it is dismissed.
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText("* Please select a payment type below to proceed or swipe left to right to go back and edit any of your entries."));
		tvValue1.setText(Localization.sharedInstance(parent).localizedText("Operator") + ":");
		tvValue2.setText(Localization.sharedInstance(parent).localizedText("Phone Number") + ":");
		tvValue3.setText(Localization.sharedInstance(parent).localizedText("Amount") + ":");
		tvValue4.setText(Localization.sharedInstance(parent).localizedText("Trans. ID") + ":");
		tvValue5.setText(Localization.sharedInstance(parent).localizedText("Email") + ":");
		
		
	}
	
	/**
	 * Searches the exchange-rate table for countryId. On a match it writes that countryId into
	 * currencyId of every multi transaction and returns the USD rate; with no match nothing is
	 * changed and 0 is returned. currencyType is not read.
	 */
	public float getExchangeRate(String currencyType, int countryId)
	{
		float exchangeRate = 0;
		
		ArrayList<ExchangeRateItem> exchangeRatesTbl = DatabaseUtil.getExchangeRates();
		
		for(int i = 0; i < exchangeRatesTbl.size(); i++)
		{
			if(countryId == exchangeRatesTbl.get(i).countryId)
			{
				for( int j=0 ; j < Constants.multiTransactions.size() ; j++ )
                {
					Constants.multiTransactions.get(j).currencyId = exchangeRatesTbl.get(i).countryId;
                }
				
				return exchangeRatesTbl.get(i).usdExchangeRate;
			} 
		}
		
		return exchangeRate;
	}
	
	/**
	 * Rate for lastTransaction, chosen by its currency type and by its gateway's currency.
	 * Gateways are looked up by position gatewayId - 1, so gateway ids map to list positions
	 * starting at 1. Each branch that finds a rate also sets lastTransaction.currencyId.
	 */
	public float getExchangeRate()
	{
		float exchangeRate = 0;
		
		ArrayList<ExchangeRateItem> exchangeRatesTbl = DatabaseUtil.getExchangeRates();
		
		ArrayList<GatewayItem> gateways = DatabaseUtil.getGateways();
		GatewayItem gatewayItem = gateways.get(Constants.lastTransaction.gatewayId - 1);
		
		// Three cases: USD on an NGN gateway returns the United States row's naira rate; USD on
		// any other gateway sets currencyId to 244 and returns 1; any other currency returns the
		// country row's USD rate if the gateway currency is USD, else its naira rate.
		if(Constants.lastTransaction.currencyType.equals("USD"))
		{
			if (gatewayItem.gatewayCurrency.equals("NGN")) 
			{
				// Getting the naira rate of the US dollar here.
				for(int i = 0; i < exchangeRatesTbl.size(); i++) 
				{
					// matches() uses a regular expression against the whole string, so the name
					// must be exactly "United States".
					if(exchangeRatesTbl.get(i).countryName.matches("United States")) 
					{
						Constants.lastTransaction.currencyId = exchangeRatesTbl.get(i).countryId;
						return exchangeRatesTbl.get(i).nairaExchangeRate;
					} 
				}
			}
			else
			{
				Constants.lastTransaction.currencyId = 244;
				return 1;
			}
		} 
		else 
		{
			for(int i = 0; i < exchangeRatesTbl.size(); i++) 
			{
				if(Constants.lastTransaction.countryId == exchangeRatesTbl.get(i).countryId) 
				{
					Constants.lastTransaction.currencyId = exchangeRatesTbl.get(i).countryId;
					return gatewayItem.gatewayCurrency.equals("USD") ? exchangeRatesTbl.get(i).usdExchangeRate : exchangeRatesTbl.get(i).nairaExchangeRate;
				} 
			}
		}
		
		// Reached only when no matching row exists; callers then get 0.
		return exchangeRate;
	}
	
	@Override
	public void onClick(View v)
	{
			
	}
	
	public void onBack()
	{
		// Returns to the entry below this fragment on the back stack, the same path as the right
		// swipe.
		parent.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Maps the country id to its name through the countries table, then asks DatabaseUtil for the
	 * product with that name and operator. If no country matches, countryName stays null and is
	 * passed on as is.
	 */
	public int getProductId(int countryId, int operatorId)
	{
		ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
		String countryName = null;
		for (int i = 0; i < countries.size(); i++)
		{
			if (countries.get(i).countryId == countryId)
			{
				countryName = countries.get(i).countryName;
				break;
			}
		}
		
		ProductItem product = DatabaseUtil.getProduct(countryName, operatorId);
		
		return product.productId;
	}
	
	/**
	 * Builds the subscription form from the input fields and multiTransactions, shows a blocking
	 * dialog and posts it; the response handler decides between saving and opening
	 * BrowserFragment, showing a duplicate-ID dialog, or a network-error dialog.
	 */
	public void requestMultiTopup()
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		//First Transactions value as unique transaction id
		params.put("refId", Constants.multiTransactions.get(0).transactionId);
		Log.e("refId",""+Constants.multiTransactions.get(0).transactionId);
		
		// refId above comes from the first transaction, since all of them share the ID set in
		// initValues.
		params.put("subscriptionName", sub_name.getText().toString());
		float paymentAmount = 0;
		ArrayList<String> phoneNumber = new ArrayList<String>();
		ArrayList<String> topupAmount = new ArrayList<String>();
		ArrayList<String> productId = new ArrayList<String>();
		ArrayList<String> topupCurrency = new ArrayList<String>();
		
		// Fills four parallel lists, so index i in each belongs to transaction i, and sums the
		// amounts; 5.0 and 10.0 give a total sent as "15.0".
		for( int i=0 ; i < Constants.multiTransactions.size() ; i++ )
		{
			phoneNumber.add(Constants.multiTransactions.get(i).phoneNumber);
			topupAmount.add(String.valueOf(Constants.multiTransactions.get(i).topupAmount));
			Log.e("Constants.multiTransactions.size()",""+Constants.multiTransactions.get(i).productId);
			productId.add(String.valueOf(Constants.multiTransactions.get(i).productId));
			paymentAmount = paymentAmount + Constants.multiTransactions.get(i).topupAmount;
			// The currency list carries each transaction's countryId.
			topupCurrency.add(String.valueOf(Constants.multiTransactions.get(i).countryId));
			Log.e("topup",""+Constants.multiTransactions.get(i).countryId);
			Log.e("paymentAmount",""+Constants.multiTransactions.get(i).topupAmount);
		}
		
		params.put("amount", String.valueOf(paymentAmount));
		
		params.put("intervalLength", interval.getText().toString());
		
		// Only the start date is sent; the end date shown in tv_ed is not part of the request.
		params.put("startDate", tv_st.getText().toString());
		// invoiceNumber is the stored "discount" preference and authToken the stored "auth_token",
		// both from the "dorromex" preference file.
		params.put("invoiceNumber", Pref.getStringValue(parent, "dorromex", "discount"));
		params.put("authToken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("email", Constants.multiTransactions.get(0).emailId);
		
		params.put("firstName", f_name.getText().toString());
		
		params.put("lastName", l_name.getText().toString());
		
		params.put("creditCardNumber", cr_number.getText().toString());
		
		// The year is sent as the button text. The month is converted from its name: "March" gives
		// "mar" at index 6 of the abbreviation string, 6 / 3 + 1 = 3, sent as "03".
		params.put("expirationYear", cr_exp_yr.getText().toString());
		
		// The month picked in cr_exp_month, sent as its number (01 to 12).
		params.put("expirationMonth", String.format("%02d", "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(cr_exp_month.getText().toString().substring(0, 3).toLowerCase()) / 3 + 1));
		
		params.put("cardCode", cvv.getText().toString());
		
		params.put("os_code", "3");
		// add phone array...
		params.put("phone[]", phoneNumber);
		// The four "[]" keys carry the parallel lists built in the loop, in transaction order.
		Log.e("phoneNumber",""+phoneNumber);
		// add product array..
		params.put("product_id[]", productId);
		Log.e("productId",""+productId);
		// add topupAmount array..
		params.put("topup_amount[]", topupAmount);
		Log.e("topupAmount",""+topupAmount);
		// add topupCurrency array..
		params.put("topup_currency[]", topupCurrency);
		Log.e("topupCurrency",""+topupCurrency);
		
		 // dialog box for progress status.......
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNearbyView = inflater.inflate(R.layout.customdialoge1, null);
        // Not cancelable, so the user cannot leave until a callback dismisses it; the custom
        // layout replaces the content only after show(), and if inflation returned null the
        // default content stays.
        progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress.requestWindowFeature(0x01);
        progress.setCancelable(false);
        progress.show();
        if(customNearbyView != null) 
        {
                progress.setContentView(customNearbyView);
        } 
        else 
        {
                System.out.println(" - VIEW is NULL -");
      }
        
		// Both callbacks run on the handler supplied here; neither one sends the request again.
		client.post("https://api.topup-service.example/autotopup/api/v1/subscribers/create", params, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(String response) 
			{
				try 
				{
					// The dialog is dismissed before parsing, so a JSONException below still
					// leaves the screen usable.
					progress.dismiss();
					JSONObject jsonObject = new JSONObject(response);
					Log.e("response_crate",response);
					
					// STATUS defaults to -1 when absent, so only an explicit 0 counts as success.
					if(Utils.getJSONIntValue(jsonObject, "STATUS", -1) == 0) //Success
					{
						Constants.needQuery = true;
						String DBname=Constants.DB_NAME;
						// The previous name is kept in DBname; the status change and the inserts
						// below run while LOCAL.sqlite is the configured database, and the old
						// name is restored afterwards.
						Constants.DB_NAME="LOCAL.sqlite";
						Utils.initDatabase(parent);
						// mark all the transactions as pending ...
						for(int i = 0; i < Constants.multiTransactions.size(); i++)
						{
							Constants.multiTransactions.get(i).transactionStatus = "pending";
						}
						// On success the server's MESSAGE is kept in Constants.resultURL before
						// BrowserFragment is opened.
						Constants.resultURL=Utils.getJSONStringValue(jsonObject, "MESSAGE", null);
						// save to local database
						for(int i = 0; i < Constants.multiTransactions.size(); i++)
						{
							DatabaseUtil.addTransaction(Constants.multiTransactions.get(i));
						}
						// Both branches run the same steps: replace this fragment with
						// BrowserFragment on the back stack, then restore the previous database
						// name.
						if(Constants.multiTransactions.get(0).gatewayId== 8)
						{
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							Fragment Fragment = new BrowserFragment();
							ft.replace(R.id.container, Fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("browser");
							ft.commit();
							Constants.DB_NAME=DBname;
							Utils.initDatabase(parent);
							
						}
						else
						{
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							Fragment Fragment = new BrowserFragment();
							ft.replace(R.id.container, Fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("browser");
							ft.commit();
							Constants.DB_NAME=DBname;
							Utils.initDatabase(parent);
							
						}
						// Restores the previous name again after either branch, leaving the shared
						// database setting as it was before the request.
						Constants.DB_NAME=DBname;
						Utils.initDatabase(parent); 
					}
					// when duplicate transaction id comes from the server side........
					else
					{
						
						// Only a MESSAGE containing "DUPLICATE TRANSACTION ID" gets a dialog; any
						// other non-zero status just closes the progress dialog without a message.
						if(Utils.getJSONStringValue(jsonObject, "MESSAGE", null).contains("DUPLICATE TRANSACTION ID"))
						{
							AlertDialog.Builder adb = new AlertDialog.Builder(parent);
		                	adb.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
		                	adb.setMessage(Localization.sharedInstance(parent).localizedText("Duplicate ID! A new ID has been created for this transaction."));
		                	adb.setPositiveButton(Localization.sharedInstance(parent).localizedText("OK"), new DialogInterface.OnClickListener() 
		                	{
		                		public void onClick(DialogInterface dialog, int which)
		                		{
		                			// Builds a new ID with the same format as initValues and
		                			// stamps each transaction with it and a new dateTime; nothing
		                			// is resent, so the user must press pay again to post with the
		                			// new refId.
		                			Calendar now = Calendar.getInstance();
		                			int hours = now.get(Calendar.HOUR_OF_DAY); // 24 hour system
		                			int minutes = now.get(Calendar.MINUTE);
		                			int seconds = now.get(Calendar.SECOND);
		                			int dayOfYear = now.get(Calendar.DAY_OF_YEAR);
		                	        
		                			try 
		                			{
		                				// Writes the fragment's phone field, so a number under
		                				// nine characters keeps whatever that field held before.
		                				phone = Constants.multiTransactions.get(0).phoneNumber.substring(Constants.multiTransactions.get(0).phoneNumber.length() - 9, Constants.multiTransactions.get(0).phoneNumber.length());
		                			} 
		                			catch (Exception e) 
		                			{
		                				e.printStackTrace();
		                			}
		                			
		                			String transID = String.format("%02d%02d%02d%d%s",hours, minutes, seconds, dayOfYear, phone);
		                			tvTransID.setText(transID);
		                			for(int i = 0; i < Constants.multiTransactions.size(); i++)
									{
		                				Constants.multiTransactions.get(i).transactionId = transID;
		                				Constants.multiTransactions.get(i).dateTime = new Date();
									}
		                		}
		                	}); 
		                	adb.show();
						} 
					}
					
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e) 
			{
				// Any transport failure closes the progress dialog and shows a network error; the
				// form keeps its input so the user can press pay again.
				progress.dismiss();	
			AlertDialog.Builder adb = new AlertDialog.Builder(parent);
        	adb.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
        	adb.setMessage(Localization.sharedInstance(parent).localizedText("Network connection problem."));
        	adb.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int which)
        		{
        			
        		}
        	}); 
        	adb.show();
				
			}
			
		});
		
	}
}
