/*
 * Lets the user pick a phone number and a date range, then totals the top-ups recorded for that
 * number in the local transaction database. Typing in the search field fills a suggestion list
 * with matching numbers from non-pending transactions, and tapping a suggestion copies it back
 * into the field. The start and end buttons set Constants.Selected to 1 or 2 and open a calendar
 * fragment; when this fragment resumes, initValues reads Constants.selectedDate into the matching
 * label, while Constants.selectedStartDate and selectedEndDate keep the other end. Query checks
 * the input, refills data through checkPhoneNumber, and shows the count, the totals in the range
 * for each currency, and the totals for the last 30 days. Every database read points
 * Constants.DB_NAME at LOCAL.sqlite and restores the previous name afterwards.
 */
package com.dorromex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.TransactionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TransactionReviewFragment extends Fragment{
	
	/**
	 * Host activity, set in onAttach. It is the Context for dialogs, localization and database
	 * setup, and it supplies the fragment manager; the cast requires the host to be a
	 * MenuActivity.
	 */
	private MenuActivity parent;
	
	/**
	 * Bottom bar, hidden by the layout listener in onResume while the view is much shorter than
	 * its root view.
	 */
	RelativeLayout lytBottom;

	/**
	 * View with id parent. Its height, compared with the root view's height, tells whether the
	 * soft keyboard is taking up the screen.
	 */
	View activityRootView;
	
	private RelativeLayout lytMain;
	
	private TextView tvHeader1;
	private TextView tvHeader2;
	
	private EditText etSearch;
	private Button btnStartDate;
	private Button btnEndDate;
	private TextView tvSelectedStartDate;
	private TextView tvSelectedEndDate;
	private Button btnQuery;
	
	private ListView lvPhoneNumber;

	private ImageView ivMenu;
	
	/**
	 * Shown whenever the suggestion list is hidden and hidden whenever it is shown, so the two
	 * never compete for space.
	 */
	LinearLayout hide1;
	LinearLayout hide2;
	
	private TextView tvValue1;
	private TextView tvValue2;
	private TextView tvValue3;
	private TextView tvValue4;
	private TextView tvValue5;
	private TextView tvValue6;
	private TextView tvValue7;
	
	private TextView tvPhoneNumber;
	private TextView tvEmail;
	private TextView tvStartDate;
	private TextView tvEndDate;
	private TextView tvCount;
	private TextView tvLocalTotal;
	private TextView tvUsdTotal;
	private TextView tvLastLocalTotal;
	private TextView tvLastUsdTotal;
	
	//Phone Number list view component
    private ArrayList<String> phoneNumberList = new ArrayList<String>();
    private ArrayAdapter phoneNumberListAdaptor;
	
    /**
     * Rows whose number exactly equals the typed text, filled by checkPhoneNumber and read only by
     * the query handler's final branch.
     */
    private ArrayList<TransactionItem> data= new ArrayList<TransactionItem>();
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transaction_review, container, false);
		initComponents(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A height gap over 100 px is taken as the keyboard being open. For example, a root of
		// 1920 px and a view of 1200 px give 720, so the bottom bar is hidden; with a gap of 100
		// or less it shows again.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) {
					lytBottom.setVisibility(View.GONE);
				} else {
					lytBottom.setVisibility(View.VISIBLE);
				}
			}
		});
		// Runs on every resume, so coming back from the calendar reloads the date labels and hides
		// any earlier results.
		initValues();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Back to 0 so that the next time this fragment is set up, initValues defaults the dates
		// to the current month instead of reading a calendar pick.
		Constants.Selected = 0;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void initComponents(View view) {
		lytMain = (RelativeLayout) view.findViewById(R.id.mainLayout);
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
		
		activityRootView = (View) view.findViewById(R.id.parent);
		etSearch = (EditText) view.findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(new DoneOnEditorActionListener());
		btnStartDate = (Button) view.findViewById(R.id.btn_start_date);
		btnEndDate = (Button) view.findViewById(R.id.btn_end_date);
		tvSelectedStartDate = (TextView) view.findViewById(R.id.tv_selected_start_date);
		tvSelectedEndDate = (TextView) view.findViewById(R.id.tv_selected_end_date);
		btnQuery = (Button) view.findViewById(R.id.btn_query);
		lvPhoneNumber = (ListView) view.findViewById(R.id.lv_phone_number);
		hide1 = (LinearLayout) view.findViewById(R.id.hide1);
		hide2 = (LinearLayout) view.findViewById(R.id.hide2);
		tvValue1 = (TextView) view.findViewById(R.id.tv_value1);
		tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
		tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
		tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
		
		lytBottom = (RelativeLayout) view.findViewById(R.id.lyt_bottom);
		
		tvValue5 = (TextView) view.findViewById(R.id.tv_value5);
		tvValue6 = (TextView) view.findViewById(R.id.tv_value6);

		tvValue7 = (TextView) view.findViewById(R.id.tv_value7);
		
		tvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
		tvEmail = (TextView) view.findViewById(R.id.tv_email);
		tvStartDate = (TextView) view.findViewById(R.id.tv_start_date);
		tvEndDate = (TextView) view.findViewById(R.id.tv_end_date);
		tvCount = (TextView) view.findViewById(R.id.tv_transaction_count);
		tvLocalTotal = (TextView) view.findViewById(R.id.tv_local_total_amount);
		tvUsdTotal = (TextView) view.findViewById(R.id.tv_usd_total_amount);
		tvLastLocalTotal = (TextView) view.findViewById(R.id.tv_local_last_total);
		tvLastUsdTotal = (TextView) view.findViewById(R.id.tv_usd_last_total);
		
		// Every edit reruns changePhoneNumberList, which reads the database again and builds a new
		// adapter.
		etSearch.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
            	changePhoneNumberList();
            }

     
            @Override   
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
		lvPhoneNumber.setOnItemClickListener(new OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            // setText fires the text watcher, which makes the list visible again because the
	            // text is now non-empty; the lines below must come after it to hide the list once
	            // more.
	            etSearch.setText(phoneNumberList.get(arg2));
	            lvPhoneNumber.setVisibility(View.GONE);
	            hide1.setVisibility(View.VISIBLE);
	            hide2.setVisibility(View.VISIBLE);
	            InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	            // Moving focus to the main layout takes it away from the search field after the
	            // keyboard is closed.
	            lytMain.requestFocus();
	        }
	    });
		
		btnStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected = 1 tells initValues, when this fragment resumes, to use the calendar's
				// date as the start. The calendar replaces the container and goes on the back
				// stack, so going back returns here.
				Constants.Selected = 1;
				FragmentTransaction	ft = parent.getSupportFragmentManager().beginTransaction();
				CalendarFragment calendarFragment = new CalendarFragment();
				ft.replace(R.id.container, calendarFragment, "calendar");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("calendar");
				ft.commit();
			}
		});
		
		btnEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected = 2 makes initValues put the calendar's date in the end label instead.
				Constants.Selected = 2;
				FragmentTransaction	ft = parent.getSupportFragmentManager().beginTransaction();
				CalendarFragment calendarFragment = new CalendarFragment();
				ft.replace(R.id.container, calendarFragment, "calendar");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("calendar");
				ft.commit();
			}
		});
		
		btnQuery.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				int count = 0;
				Date startDate = null, endDate = null;
				try
				{
					Log.e("hi", "startDate");
					// Both labels hold dd/MM/yyyy text, so parsing gives midnight at the start of
					// each chosen day in the default time zone.
					SimpleDateFormat sdfStartDate = new SimpleDateFormat("dd/MM/yyyy");
					startDate = sdfStartDate.parse(tvSelectedStartDate.getText().toString());
					SimpleDateFormat sdfEndDate = new SimpleDateFormat("dd/MM/yyyy");
					endDate = sdfEndDate.parse(tvSelectedEndDate.getText().toString());

				}catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The checks run in order: empty field, unknown number, then reversed range.
				// checkPhoneNumber runs only when the field is non-empty, and it refills data,
				// which the final branch depends on.
				if (etSearch.getText().toString().length() == 0) {
					new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).
					setMessage(Localization.sharedInstance(parent).localizedText(" input Phone Number.")).
					setPositiveButton(Localization.sharedInstance(parent).localizedText("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} else if (!checkPhoneNumber()) {
					new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).
					setMessage(Localization.sharedInstance(parent).localizedText("Phone Number does not exist.")).
					setPositiveButton(Localization.sharedInstance(parent).localizedText("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} else if (startDate.getTime() > endDate.getTime()){
					new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).
					setMessage(Localization.sharedInstance(parent).localizedText("End Date should be late in Start Date.")).
					setPositiveButton(Localization.sharedInstance(parent).localizedText("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}else {
					// data holds every row that checkPhoneNumber matched.
					showFields(View.VISIBLE);
					tvPhoneNumber.setText(data.get(0).phoneNumber);
					tvEmail.setText(data.get(0).emailId);
					tvStartDate.setText(tvSelectedStartDate.getText().toString());
					tvEndDate.setText(tvSelectedEndDate.getText().toString());
						
						
					float localAmount = 0;
					float usdAmount = 0;
					Date todatdate = null;
					
					Log.e("aadad", ""+data.size());
					
					// Each row's dateTime is formatted and parsed again to drop the time of day,
					// so it compares cleanly with the midnight bounds. For example, with the end
					// set to 05/03 of some year, a row at 18:30 on that day becomes midnight of
					// 05/03, equals endDate, and is counted.
					for (int i = 0; i < data.size(); i++) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						String new123 = sdf.format(data.get(i).dateTime);

						try
						{
							SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
							todatdate = sdfDate.parse(new123);

						}catch (ParseException e) {
							e.printStackTrace();
						}
						
						Log.e("data.get(i).dateTime.getTime()", ""+todatdate.getTime());
						Log.e("startDate.getTime()", ""+startDate.getTime());
						Log.e("endDate.getTime()", ""+endDate.getTime());

						// Every row in the range adds to count whatever its topupStatus, but only
						// rows with topupStatus 1 add their amount. A currencyType that is exactly
						// "USD" goes to the USD total, and any other value goes to the local
						// total.
						if (todatdate.getTime() >= startDate.getTime() && todatdate.getTime() <= endDate.getTime()) {
							count++;
							
							Log.e("topupAmount", ""+data.get(i).topupStatus);
							if (data.get(i).currencyType.matches("USD")) {
								Log.e("topupAmount", ""+data.get(i).topupAmount);
								
								if(data.get(i).topupStatus == 1){
									usdAmount += data.get(i).topupAmount;
								}
							}else {
								if(data.get(i).topupStatus == 1){
									Log.e("topupAmount", ""+data.get(i).topupAmount);
									localAmount += data.get(i).topupAmount;
								}
							}
						}
					}
					
					tvCount.setText(String.valueOf(count));

					// The local totals are labelled with the currencyValue of a matched LOCAL row.
					String localCurrency = data.get(0).currencyValue;
					// The last non-USD row in data sets the label. If every row is USD, the label
					// keeps the first row's currencyValue.
					for (int i = 0; i < data.size(); i++) if (!data.get(i).currencyType.matches("USD")) localCurrency = data.get(i).currencyValue;
					// %.2f prints two decimals, so an amount of 7.5 shows as "7.50" after the
					// currency text.
					tvLocalTotal.setText(String.format("%s %.2f", localCurrency,localAmount));
					tvUsdTotal.setText(String.format("%s %.2f", "USD",usdAmount));
					float localLasstMonthAmount = 0;
					float usdLasstMonthAmount = 0;
					
					// Formatting and parsing again trims today to midnight, the same way the rows
					// are trimmed below.
					Date today = new Date();		
					
					SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
					String fDate = sdfDate.format(today);
					
					try
					{
						SimpleDateFormat todayDate = new SimpleDateFormat("dd/MM/yyyy");
						today = todayDate.parse(fDate);
						
					}catch (ParseException e) {
						e.printStackTrace();
					}
					
					// This loop ignores the chosen start and end dates and checks every row in
					// data against today instead.
					for (int i = 0; i < data.size(); i++) {
						
						// Each row's own day, cut to midnight like today, so the difference is
						// whole days of 86,400,000 ms.
						try {
							todatdate = sdfDate.parse(sdfDate.format(data.get(i).dateTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// Integer division truncates to whole days. A row 30 days old gives 30 and
						// is included, while one 31 days old is left out; rows dated after today
						// give a negative value and are included.
						if ((today.getTime() - todatdate.getTime())/(86400000) <= 30) {
							if (data.get(i).currencyType.matches("USD")) {
								if(data.get(i).topupStatus == 1){
									usdLasstMonthAmount += data.get(i).topupAmount;
								}
							}else {
								if(data.get(i).topupStatus == 1){
									localLasstMonthAmount += data.get(i).topupAmount;
								}
							}
						}
					}
					// Shown as "label:currency amount", with the local currency label taken from
					// the loop above.
					tvLastLocalTotal.setText(String.format("%s:%s %.2f", Localization.sharedInstance(parent).localizedText("Last 30 days Total (LOCAL)"), localCurrency,localLasstMonthAmount));
					tvLastUsdTotal.setText(String.format("%s:%s %.2f", Localization.sharedInstance(parent).localizedText("Last 30 days Total (USD)"), "USD",usdLasstMonthAmount));
				}
			}
		});
		
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// executePendingTransactions commits show at once, so getDialog returns the dialog
				// before the dismiss listener is attached; closing the menu reruns initValues.
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(
					new OnDismissListener() {
				        @Override
				        public void onDismiss(DialogInterface dialog) {
				        	initValues();
				        }
					});
			}
		});
	}

	
	/**
	 * Hides the results and sets the date labels from Constants.Selected: 0 gives the first of
	 * this month through today, 1 takes the start from the calendar, and any other value takes the
	 * end from it. Time.month counts from zero, hence +1; monthDay 9 with month 2 prints as 09/03
	 * followed by the four-digit year.
	 */
	public void initValues() {
		lytMain.requestFocus();
		
		showFields(View.GONE);
		
		if (Constants.Selected == 0) {
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			tvSelectedStartDate.setText(String.format("%02d/%02d/%04d", 1, today.month+1, today.year));
			tvSelectedEndDate.setText(String.format("%02d/%02d/%04d", today.monthDay, today.month+1, today.year));
			// Both defaults are saved so that a later calendar trip for one end keeps the other.
			Constants.selectedStartDate = tvSelectedStartDate.getText().toString();
			Constants.selectedEndDate = tvSelectedEndDate.getText().toString();
		}else if (Constants.Selected == 1) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");		
				tvSelectedStartDate.setText(sdf.format(Constants.selectedDate));
				tvSelectedEndDate.setText(Constants.selectedEndDate);
				Constants.selectedStartDate = tvSelectedStartDate.getText().toString();
			} catch (Exception e) {
				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				tvSelectedStartDate.setText(String.format("%02d/%02d/%04d", 1, today.month+1, today.year));
				tvSelectedEndDate.setText(String.format("%02d/%02d/%04d", today.monthDay, today.month+1, today.year));
				e.printStackTrace();
			}
		}else {
			// The start comes back from the saved value. If formatting the end throws, the end
			// label shows today and is not saved.
			tvSelectedStartDate.setText(Constants.selectedStartDate);
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();

			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");		
				tvSelectedEndDate.setText(sdf.format(Constants.selectedDate));
				Constants.selectedEndDate = tvSelectedEndDate.getText().toString();
			} catch (Exception e) {
				tvSelectedEndDate.setText(String.format("%02d/%02d/%04d", today.monthDay, today.month+1, today.year));
				e.printStackTrace();
			}			
		}
		
		// The suggestion list starts hidden, with hide1 and hide2 shown in its place.
		lvPhoneNumber.setVisibility(View.GONE);
        hide1.setVisibility(View.VISIBLE);
        hide2.setVisibility(View.VISIBLE);
		setContent();
	}
	
	public void setContent() {
		//Localization String
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Reports"));
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText(" enter a phone number and select start/end dates to view a report of all Top-up transactions."));
		
		etSearch.setHint(Localization.sharedInstance(parent).localizedText("Search"));
		btnStartDate.setText(Localization.sharedInstance(parent).localizedText("START"));
		btnEndDate.setText(Localization.sharedInstance(parent).localizedText("END"));
		btnQuery.setText("Query");
		
		tvValue1.setText(Localization.sharedInstance(parent).localizedText("Phone Number")+":");
		tvValue2.setText(Localization.sharedInstance(parent).localizedText("User Email")+":");
		tvValue3.setText(Localization.sharedInstance(parent).localizedText("Start Date")+":");
		tvValue4.setText(Localization.sharedInstance(parent).localizedText("End Date")+":");
		tvValue5.setText(Localization.sharedInstance(parent).localizedText("Transaction Count")+":");
		tvValue6.setText(Localization.sharedInstance(parent).localizedText("Total Topup Amount (LOCAL)")+":");
		tvValue7.setText(Localization.sharedInstance(parent).localizedText("Total Topup Amount (USD)")+":");
	}
	
	public void setValues() {
		
	}
	
	/**
	 * Switches all sixteen result labels and values together. initValues passes GONE, and a
	 * successful query passes VISIBLE.
	 */
	public void showFields(int status) {
		tvValue1.setVisibility(status);
		tvValue2.setVisibility(status);
		tvValue3.setVisibility(status);
		tvValue4.setVisibility(status);
		tvValue5.setVisibility(status);
		tvValue6.setVisibility(status);
		tvValue7.setVisibility(status);
		tvPhoneNumber.setVisibility(status);
		tvEmail.setVisibility(status);
		tvStartDate.setVisibility(status);
		tvEndDate.setVisibility(status);
		tvCount.setVisibility(status);
		tvLocalTotal.setVisibility(status);
		tvUsdTotal.setVisibility(status);
		tvLastLocalTotal.setVisibility(status);
		tvLastUsdTotal.setVisibility(status);
	}
	
	/**
	 * Empty text hides the suggestions. Any other text shows the list in place of hide1 and hide2
	 * and refills it from the database.
	 */
	public void changePhoneNumberList() {
        if (etSearch.length() == 0) {
            lvPhoneNumber.setVisibility(View.GONE);
            hide1.setVisibility(View.VISIBLE);
            hide2.setVisibility(View.VISIBLE);
        } else {
            lvPhoneNumber.setVisibility(View.VISIBLE);
            hide1.setVisibility(View.GONE);
            hide2.setVisibility(View.GONE);
            
        	getPhoneNumberList();
            // The adapter wraps phoneNumberList itself. Each row it draws gets black 13sp text
            // and, where layout params exist, a fixed height of 50 px.
            phoneNumberListAdaptor = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, phoneNumberList){

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    android.view.ViewGroup.LayoutParams params = textView.getLayoutParams();
                    if(params != null) params.height = 50;

                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(13);
                    return view;
                }
            };
            lvPhoneNumber.setAdapter(phoneNumberListAdaptor);
        }
	}
	
	/**
	 * Fills phoneNumberList with the number of every non-pending transaction whose number contains
	 * the typed text. Duplicates are kept, so a number with three such transactions is listed
	 * three times.
	 */
	public void getPhoneNumberList() {
		//Database Operation--------------------------------------------------------------------------------------------
		String dbmane = Constants.DB_NAME;
		// The current database name is saved first, and after reading it is restored and the
		// database set up again, so later code sees the previous database.
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(parent);
		ArrayList<TransactionItem> items = DatabaseUtil.getAllTransactions();
		
		phoneNumberList.clear();
		for (int i = 0; i < items.size(); i++) {
			// matches("pending") must match the whole status, and a null phoneNumber is skipped
			// before contains is called on it.
			if (!items.get(i).transactionStatus.matches("pending") && items.get(i).phoneNumber != null && items.get(i).phoneNumber.contains(etSearch.getText().toString())) {
				phoneNumberList.add(items.get(i).phoneNumber);
			}
		}
		
		Constants.DB_NAME = dbmane;
		Utils.initDatabase(parent);
		//---------------------------------------------------------------------------------------------------------------
	}
	
	/**
	 * Returns true when a non-pending transaction has exactly the typed number. data is left
	 * holding every such row, or is empty when there is no match.
	 */
	public boolean checkPhoneNumber() {
		//Database Operation--------------------------------------------------------------------------------------------
		String dbmane = Constants.DB_NAME;
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(parent);
		ArrayList<TransactionItem> items = DatabaseUtil.getAllTransactions();
		
		data.clear();
		
		for (int i = 0; i < items.size(); i++) {
			// The typed text must equal the stored number exactly; a partial match that was enough
			// for the suggestions fails here.
			if (!items.get(i).transactionStatus.matches("pending") && etSearch.getText().toString().equals(items.get(i).phoneNumber)) {
				
				data.add(items.get(i));
			}
		}
		
		Constants.DB_NAME = dbmane;
		Utils.initDatabase(parent);
		//---------------------------------------------------------------------------------------------------------------
		return data.size() > 0;
	}
	
	/**
	 * Consumes only the Done action, closing the keyboard and moving focus off the field. Any
	 * other action returns false and is left to default handling.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				lytMain.requestFocus();
				return true;
			}
			return false;
		}
	}
}
