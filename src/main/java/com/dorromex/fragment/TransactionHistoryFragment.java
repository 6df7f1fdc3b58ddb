/*
 * Shows the stored transactions in a list, with a search box that first offers matching phone
 * numbers and then narrows the list to one number. Transaction lists are read from LOCAL.sqlite by
 * saving Constants.DB_NAME, switching it, calling Utils.initDatabase, reading, then restoring the
 * saved name and reinitialising. The list state sits in static fields that the static
 * reloadHistoryData and getTransactionHistoryList use, so those only work after onAttach and
 * onCreateView have set parent, etSearch and lvHistory. Tapping a row stores it in Constants
 * fields and replaces R.id.container with one of three report fragments, while flings on a row
 * show or hide its delete icon.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.TransactionItem;
import com.dorromex.listadaptor.TransactionHistoryListAdaptor;
import com.dorromex.listener.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Collections;

public class TransactionHistoryFragment extends Fragment {

	private Button btnEdit;
	/**
	 * Static so the static reload methods can read the search text; it holds the view of the most
	 * recently created instance.
	 */
	private static EditText etSearch;
	private RelativeLayout lytMain;
	private ListView lvPhoneNumber; 
	/**
	 * Set in onAttach; the static methods use it as the Context for database setup and for the
	 * list adaptor.
	 */
	private static MenuActivity parent; 
	private static ListView lvHistory;
	private ImageView ivMenu;
	private TextView tvHeader1;
	/**
	 * Suggestions shown in lvPhoneNumber, rebuilt in place by getPhoneNumberList; a suggestion tap
	 * reads it by the tapped position.
	 */
	private ArrayList<String> phoneNumberList = new ArrayList<String>(); 
	private ArrayAdapter phoneNumberListAdaptor;
	private static TransactionHistoryListAdaptor historyListAdaptor;
	/**
	 * Rows behind lvHistory; the row click handler indexes it by list position, so it must be the
	 * same list the adaptor shows. After a reload without search text it is the same object as
	 * historyList_temp.
	 */
	private static ArrayList<TransactionItem> historyList = new ArrayList<TransactionItem>();
	private static ArrayList<TransactionItem> historyList_temp = new ArrayList<TransactionItem>();
	private static ArrayList<TransactionItem> historyList_temp1 = new ArrayList<TransactionItem>();
	View activityRootView;
	/**
	 * Two panels shown one at a time: his is the view with id history, num the view with id num
	 * that holds the suggestions.
	 */
	LinearLayout his,num;
	
	/**
	 * Acts only when an EditText has focus; etSearch's window token is used because the fragment's
	 * views share one window.
	 */
	private void hideSoftKeyboard() {
		if(parent.getCurrentFocus()!=null && parent.getCurrentFocus() instanceof EditText){
				InputMethodManager inputMethodManager =(InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    	inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		    }
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity is not a MenuActivity.
		parent = (MenuActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_transaction_history, container,false);
		// Needed by the layout listener and by the background touch handler that initComponents
		// installs, so it is assigned before initComponents runs.
		activityRootView = view.findViewById(R.id.parent);
		initComponents(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Emptied before the reload so stale rows are not kept; getTransactionHistoryList clears
		// them again.
		historyList.clear();
		historyList_temp.clear();
		historyList_temp1.clear();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	// Difference in pixels between the window's root view and this layout.
	        	int heightDiff = activityRootView.getRootView().getHeight()-activityRootView.getHeight();
	            if(heightDiff > 100) {
	            } 
	        }
	    });
		// initValues runs first so Constants.bEdit is already false when reloadHistoryData builds
		// the adaptor.
		initValues();
		reloadHistoryData();
	}
	
	public void initComponents(View view){
		LinearLayout lytParent = (LinearLayout) view.findViewById(R.id.parent);
		lvHistory = (ListView) view.findViewById(R.id.lv_history);
		his = (LinearLayout) view.findViewById(R.id.history);
		num = (LinearLayout) view.findViewById(R.id.num);
		// A right swipe on the background pops the back stack, returning to the previous fragment.
		final OnSwipeTouchListener swipeBack = new OnSwipeTouchListener() {
            public void onSwipeRight() {
            	parent.getSupportFragmentManager().popBackStack();
            }
        };
		// lytParent is the same view as activityRootView: one listener hides the keyboard and the
		// suggestions on a background touch and hands the touch on to the swipe-back detector.
		activityRootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				his.setVisibility(View.VISIBLE);
		        num.setVisibility(View.GONE); 
				// The swipe detector's result decides whether the touch counts as consumed.
				return swipeBack.onTouch(v, event);
			}
		});	
		his.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				// Returning false leaves the touch unconsumed so views inside the panel still
				// receive it.
				return false;
			}
		});	
		lytMain = (RelativeLayout) view.findViewById(R.id.mainLayout);
		btnEdit = (Button) view.findViewById(R.id.btn_edit);
		etSearch = (EditText) view.findViewById(R.id.et_search);
		lvPhoneNumber = (ListView) view.findViewById(R.id.lv_phone_number);
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1); 
		ImageView imageView = (ImageView)view.findViewById(R.id.ImageView02);
		// The icon is hidden, so its click handler only runs if the icon is made visible
		// elsewhere.
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				startActivity(browserIntent);
			}
		});
		
		ivMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				// show only queues a transaction; running it now creates the dialog, so getDialog
				// below returns it instead of null.
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			        @Override
			        public void onDismiss(DialogInterface dialog) {
			            // After the menu closes, the header text and edit mode are reapplied.
			            initValues();
			        }
			    });
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed check means text of only spaces also reloads, but
				// getTransactionHistoryList compares the untrimmed text with "", so "  " still
				// filters by a phone number equal to "  ".
				if(etSearch.getText().toString().trim().length()==0)
				{
					reloadHistoryData();
				}
				// Runs on every change, including clearing the box, so the panels switch back to
				// the history when the text is empty.
				changePhoneNumberList();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		etSearch.setOnEditorActionListener(new DoneOnEditorActionListener());

		lvPhoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires the text watcher, which calls changePhoneNumberList and shows the
				// suggestions again, so the panel reset below must come after it.
				etSearch.setText(phoneNumberList.get(position));
				reloadHistoryData();
				InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                his.setVisibility(View.VISIBLE);
                num.setVisibility(View.GONE);
				// Moving focus to the main layout takes it off the search box.
				lytMain.requestFocus();

			}
		});

		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Set for every tapped row, before the report type is chosen.
				Constants.isModify = true;
				// A null phone number marks a NOK entry, handled by the branch at the end of this
				// method.
				if(historyList.get(position).phoneNumber != null){
					if (historyList.get(position).ismultipletopup) {
						// Multiple top-ups and rows with topup_type "1" both use topupType 2 with
						// Constants.multiTransactions; other rows use topupType 1 with
						// Constants.lastTransaction.
						Constants.topupType = 2;
						if (Constants.multiTransactions == null) {
							Constants.multiTransactions = new ArrayList<TransactionItem>();
						}
						// Cleared so rows gathered by an earlier tap do not remain.
						Constants.multiTransactions.clear();
						// Collects every stored row that shares the tapped row's transactionId,
						// leaving out the tapped row itself, so a multiple top-up report lists its
						// sibling entries. The table is read again on every pass of the loop.
						// Transactions are kept in LOCAL.sqlite, whatever the currency.
						String dbmane = Constants.DB_NAME;
						Constants.DB_NAME = "LOCAL.sqlite";
						Utils.initDatabase(TransactionHistoryFragment.parent);
						for (int m = 0; m < DatabaseUtil.getAllTransactions("all").size(); m++) {
							if (historyList.get(position).equals(DatabaseUtil.getAllTransactions("all")
									.get(m))) {

							} else {

								if (historyList.get(position).transactionId
										.equals(DatabaseUtil.getAllTransactions("all").get(m).transactionId)) {
									Log.e("Constants.multiTransactions",
											"Constants.multiTransactions");
									Constants.multiTransactions.add(DatabaseUtil.getAllTransactions("all").get(m));
								}
							}
						}
						// Restores the previous database only after the loop, since every
						// getAllTransactions call in it needs LOCAL.sqlite.
						Constants.DB_NAME = dbmane;
						Utils.initDatabase(TransactionHistoryFragment.parent);

						// Gateway 14 selects the merchant report, judged by the first gathered
						// row. That report opens only when an active network exists; without one,
						// the tap only updates the Constants fields.
						if (Constants.multiTransactions.get(0).gatewayId == 14) {
							ConnectivityManager cm = (ConnectivityManager) TransactionHistoryFragment.parent
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
							if (activeNetwork != null) {
								Log.e("Constants.multiTransactions",
										"" + Constants.multiTransactions.size());
								FragmentTransaction ft = TransactionHistoryFragment.parent
										.getSupportFragmentManager().beginTransaction();
								MerchantReportFragment reportFragment = new MerchantReportFragment();
								ft.replace(R.id.container, reportFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("merchantReport");
								ft.commit();
							}

						} else {
							Log.e("Constants.multiTransactions",
									"" + Constants.multiTransactions.size());
							FragmentTransaction ft = TransactionHistoryFragment.parent
									.getSupportFragmentManager().beginTransaction();
							TransactionReportFragment reportFragment = new TransactionReportFragment();
							ft.replace(R.id.container, reportFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack("transactionReport");
							ft.commit();
						}
					}

					else {

						if (historyList.get(position).topup_type.equals("1")) {
							Constants.topupType = 2;
							// A new one-item list, unlike the multiple case, which clears and
							// refills the existing list.
							Constants.multiTransactions = new ArrayList<TransactionItem>();
							Constants.multiTransactions.add(historyList
									.get(position));
							if (Constants.multiTransactions.get(0).gatewayId == 14) {
								FragmentTransaction ft = TransactionHistoryFragment.parent
										.getSupportFragmentManager().beginTransaction();
								MerchantReportFragment reportFragment = new MerchantReportFragment();
								ft.replace(R.id.container, reportFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("merchantReport");
								ft.commit();
							} else {
								FragmentTransaction ft = TransactionHistoryFragment.parent
										.getSupportFragmentManager().beginTransaction();
								TransactionReportFragment reportFragment = new TransactionReportFragment();
								ft.replace(R.id.container, reportFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("transactionReport");
								ft.commit();
							}

						} else {
							Constants.topupType = 1;
							Constants.lastTransaction = historyList.get(position);
							// As above, gateway 14 selects the merchant report, here with no
							// network check.
							if (Constants.lastTransaction.gatewayId == 14) {
								FragmentTransaction ft = TransactionHistoryFragment.parent
										.getSupportFragmentManager().beginTransaction();
								MerchantReportFragment reportFragment = new MerchantReportFragment();
								ft.replace(R.id.container, reportFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("merchantReport");
								ft.commit();
							} else {
								FragmentTransaction ft = TransactionHistoryFragment.parent
										.getSupportFragmentManager().beginTransaction();
								TransactionReportFragment reportFragment = new TransactionReportFragment();
								ft.replace(R.id.container, reportFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("transactionReport");
								ft.commit();
							}

						}

					}
				}else{

					// The stored NOK entry takes the row's payment, top-up and transaction
					// statuses.
					Constants.lastNokMessageItem = DatabaseUtil.getnokTransaction(TransactionHistoryFragment.parent, historyList.get(position).transactionId)	;
					Constants.lastNokMessageItem.paymentStatus = historyList.get(position).paymentStatus;
					Constants.lastNokMessageItem.topupStatus = historyList.get(position).topupStatus;
					Log.e(""+historyList.get(position).paymentStatus, ""+historyList.get(position).topupStatus);
					Constants.lastNokMessageItem.transactionStatus = historyList.get(position).transactionStatus;

					// Adds the NOK report under the back-stack tag nokTransactionReportFragment,
					// so Back returns to this list.
					FragmentTransaction ft = TransactionHistoryFragment.parent
							.getSupportFragmentManager().beginTransaction();
					NokTransactionReportFragment nokTransactionReportFragment = new NokTransactionReportFragment();
					ft.replace(R.id.container, nokTransactionReportFragment);	
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack("nokTransactionReportFragment");
					ft.commit();

				}
			}
		});

		// Gesture detection
		final GestureDetector gestureDetector = new GestureDetector(
				parent, new MyGestureDetector(lvHistory));
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Taps still reach the list because SimpleOnGestureListener's onDown returns
				// false; a handled fling returns true and is consumed here.
				return gestureDetector.onTouchEvent(event);
			}
		};
		lvHistory.setOnTouchListener(gestureListener);

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Icon shows the action the next press will take: done while editing, edit
				// otherwise.
				if (Constants.bEdit)
					btnEdit.setBackgroundResource(R.drawable.edit);
				else
					btnEdit.setBackgroundResource(R.drawable.done);
				Constants.bEdit = !Constants.bEdit;

				// Rebuilds the adaptor so the rows are redrawn for the new Constants.bEdit value.
				reloadHistoryData();
			}
		});

	}
	
	public void initValues(){
		his.setVisibility(View.VISIBLE );
        num.setVisibility(View.GONE); 
		Constants.bEdit = false;
		// bEdit was just set to false, so this always picks the edit icon.
		if (Constants.bEdit)
			btnEdit.setBackgroundResource(R.drawable.done);
		else
			btnEdit.setBackgroundResource(R.drawable.edit);
		// Header text is looked up through Localization each time, so it follows the current
		// language when the menu closes.
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Transaction History"));
	}
	
	public void onDeleteClicked(final TransactionItem item) {

		// Cancel sits on the positive button and only dismisses; Delete is the negative button and
		// runs the removal.
		new AlertDialog.Builder(parent)
		.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
		.setMessage(Localization.sharedInstance(parent).localizedText("Are you sure you want to delete this transaction?"))
		.setPositiveButton(Localization.sharedInstance(parent).localizedText("Cancel"),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setNegativeButton(Localization.sharedInstance(parent).localizedText("Delete"),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trace: if DB_NAME is X, it becomes LOCAL.sqlite, the deletes run,
				// reloadHistoryData saves and restores LOCAL.sqlite, and the last two lines return
				// to X.
				String dbmane = Constants.DB_NAME;
				Constants.DB_NAME = "LOCAL.sqlite";
				Utils.initDatabase(parent);
				DatabaseUtil.deleteTransaction(item);
				// The matching NOK entry is removed too, so the item leaves the list whichever
				// kind it is.
				DatabaseUtil.deleteNOkTransaction(item);
				// The reload runs while LOCAL.sqlite is still selected, so the list reflects the
				// deletes.
				reloadHistoryData();
				Constants.DB_NAME = dbmane;
				Utils.initDatabase(parent);
			}
		}).show();
	}
	
	public static void reloadHistoryData() {
		
		// Fills historyList first; the adaptor is then built over whatever list historyList refers
		// to after that call, since it may be reassigned.
		getTransactionHistoryList();
		historyListAdaptor = new TransactionHistoryListAdaptor(parent,
				historyList);
		lvHistory.setAdapter(historyListAdaptor);
		historyListAdaptor.notifyDataSetChanged();
	}
	
	
/**
 * Retrieve all transaction from database and show on the History page
 */	
	public static void getTransactionHistoryList() {
		String dbmane = Constants.DB_NAME;
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(parent);
		historyList.clear();
		historyList_temp.clear();
		historyList_temp1.clear();
		ArrayList<TransactionItem> items =  DatabaseUtil.getAllTransactions(); 
		// Exact comparison with "": any text, even spaces, takes the filtered branch.
		if (etSearch.getText().toString().equals("")) {
			// Copies the rows in reverse of database order: items [A, B, C] give [C, B, A].
			for (int i = items.size(); i > 0; i--) {
				historyList_temp.add(items.get(i-1));
				Log.e("int o",items.get(i-1).transactionId);
			}

			// From here historyList and historyList_temp are one object, so clearing either
			// empties both.
			historyList = historyList_temp;
			Constants.DB_NAME = dbmane;
			Utils.initDatabase(parent);
		} else {
			for (int i = 0; i < items.size(); i++) {
				// With search text, rows whose status is exactly "pending" are left out. Only rows
				// whose phone number equals the whole text are kept (Noksms rows have none), then
				// the order is reversed to match the unfiltered view.
				if (!items.get(i).transactionStatus
						.matches("pending")) {
					if (etSearch.getText().toString().equals(items.get(i).phoneNumber)) {
						historyList.add(items.get(i));
					}
				}
			}
			Log.e("int o456",""+historyList.size());
			// Reverses in place, so matching rows also appear in reverse of database order.
			Collections.reverse(historyList);
			Log.e("int o456_1",""+historyList_temp1.size());
			Constants.DB_NAME = dbmane;
			Utils.initDatabase(parent);
		}

	}
	
/**
 * show phone number list from history according to typed number on the History page
 */	
	public void changePhoneNumberList() {
		// Uses the raw length, so text of only spaces still opens the suggestions panel.
		if (etSearch.length() == 0) {
			his.setVisibility(View.VISIBLE );
            num.setVisibility(View.GONE); 
		}
		else{
			his.setVisibility(View.GONE );
            num.setVisibility(View.VISIBLE); 
			getPhoneNumberList();

			// A new adaptor over phoneNumberList is set on each change; getView styles each
			// suggestion row.
			phoneNumberListAdaptor = new ArrayAdapter<String>(this.parent, android.R.layout.simple_list_item_1,phoneNumberList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view =super.getView(position, convertView, parent);

					TextView textView=(TextView) view.findViewById(android.R.id.text1);

					ViewGroup.LayoutParams params = textView.getLayoutParams();
					if (params != null) {
						// Height set in raw pixels, 50 px, when the row's layout params exist.
						params.height = 50;
					}
					textView.setTextColor(Color.BLACK);
					// setTextSize with a float value uses scaled pixels, so 13 sp.
					textView.setTextSize(13);
					return view;
				}
			};



			lvPhoneNumber.setAdapter(phoneNumberListAdaptor);
		}
	}
	
	public void getPhoneNumberList() {
		String dbmane = Constants.DB_NAME;
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(parent);
		ArrayList<TransactionItem> items =  DatabaseUtil.getAllTransactions(); 
		// The database is restored right after the single read; the loop below only uses the
		// copied rows.
		Constants.DB_NAME = dbmane;
		Utils.initDatabase(parent);
		phoneNumberList.clear();
		// Each matching row adds its number, so a number used in three transactions appears three
		// times, in database order. A row that throws, for example with a null field, is logged
		// and skipped.
		for(int i=0; i< items.size(); i++){
			try{

				if (!items.get(i).transactionStatus
						.matches("pending")) {
					// Substring match: typing "712" matches "0712345678".
					if (items.get(i).phoneNumber.contains(etSearch.getText()
							.toString()))
						phoneNumberList.add(items.get(i).phoneNumber);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	
	/**
	 * Acts only on the keyboard's Done action; other actions return false so the default handling
	 * runs.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Moving focus to the main layout takes it off the search box once the keyboard
				// closes.
				lytMain.requestFocus();

				handled = true;
			}
			return handled;
		}
	}

	/**
	 * Fling listener bound to one ListView that reveals or hides the delete icon of the row where
	 * the fling started.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * All three thresholds are compared with raw pixel and pixel-per-second values from
		 * MotionEvent.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		private ListView list;

		public MyGestureDetector(ListView list) {
			this.list = list;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is ignored as a scroll and
				// returns false.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// Example: start x 300, end x 150 gives 150 > 120, so a fast leftward fling hides
				// the icon; the reverse direction shows it.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					hideDeleteButton(e1);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					showDeleteButton(e1);
				}
			} catch (Exception e) {
			}
			// Any other fling, including one that threw inside the try, counts as handled.
			return true;
		}

		private boolean showDeleteButton(MotionEvent e1) {
			// pointToPosition gives -1 when the point is on no row; the child lookup then gets a
			// negative index and null, so nothing changes.
			int pos = list.pointToPosition((int) e1.getX(), (int) e1.getY());
			return showDeleteButton(pos);
		}

		private boolean showDeleteButton(int pos) {
			boolean found = false;
			// Adapter position to visible-child index: with first visible position 5, position 7
			// is child 2.
			View child = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (child != null) {
				final ImageView delete = (ImageView) child.findViewById(R.id.iv_delete);
				final LinearLayout lytInfo = (LinearLayout) child
						.findViewById(R.id.lyt_info);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lytInfo.getLayoutParams();
				if (delete != null && delete.getVisibility() == View.GONE) {
					delete.setVisibility(View.VISIBLE);
					// The 15 px left margin shifts the row's info block while the icon is visible.
					params.setMargins(15, 0, 0, 0);
					lytInfo.setLayoutParams(params);
				}
				// True whenever a row view exists, even if the icon was already shown.
				found = true;
			}
			return found;
		}

		private boolean hideDeleteButton(MotionEvent e1) {
			int pos = list.pointToPosition((int) e1.getX(), (int) e1.getY());
			return hideDeleteButton(pos);
		}

		private boolean hideDeleteButton(int pos) {
			boolean found = false;
			View child = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (child != null) {
				final ImageView delete = (ImageView) child.findViewById(R.id.iv_delete);
				final LinearLayout lytInfo = (LinearLayout) child.findViewById(R.id.lyt_info);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lytInfo.getLayoutParams();
				if (delete != null && delete.getVisibility() == View.VISIBLE) {
					delete.setVisibility(View.GONE);
					// Margin goes back to zero, undoing the shift made when the icon was shown.
					params.setMargins(0, 0, 0, 0);
					lytInfo.setLayoutParams(params);
				}
				found = true;
			}
			return found;
		}
	}

}
