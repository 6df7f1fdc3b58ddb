/*
 * Lets the user pick a locally stored transaction by its ID, confirms its status with the web
 * service, and then opens a live chat session about it. The field chatStatus is a three-step state
 * machine that the one query button drives: 0 means no confirmed transaction, 1 means confirmed
 * and ready to chat, and 2 means a chat is running. Local lookups swap the global
 * Constants.DB_NAME to the local database and back, so other code keeps its own database. The chat
 * service starts on a background task and reports back through mHandler, which appends MessageItem
 * rows to chatList and rebuilds the list adapter.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.chat.ChatApiException;
import com.dorromex.chat.ChatLineEvent;
import com.dorromex.chat.LivePersonChatService;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.GatewayItem;
import com.dorromex.entity.MessageItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listadaptor.MessageListAdaptor;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LiveSupportFragment extends Fragment implements OnClickListener{

	
	/**
	 * Set in onAttach and used as the Context for dialogs, localization, preferences and the
	 * database; the cast throws ClassCastException if the hosting activity is not a MenuActivity.
	 */
	private MenuActivity parent;
	/**
	 * The layout listener in onResume compares this view's height with the window root's height to
	 * tell whether the soft keyboard is open.
	 */
	View activityRootView;
	RelativeLayout lytBottom;
	private RelativeLayout lytMain;
	private LinearLayout lytTransactionId;
	private ListView lvTransactionId;
	private ScrollView svChat;
	private EditText etSearch, etMessage;
	private Button btnQuery, btnSend;
	/**
	 * Blocks a second transaction query while one is pending or after one succeeds. It is reset on
	 * resume, on any edit of the search field, and on a network failure.
	 */
	boolean q_clicked = false;
	private TextView tvHeader1, tvHeader2;
	private ListView lvChat;
	private ImageView ivMenu;
	/**
	 * Moves from 0 to 1 only in the query success callback; onClick then toggles it between 1 and
	 * 2 for Chat and Stop.
	 */
	private int chatStatus = 0;
	private String server = "api.liveperson.net";
	private String siteID = "YOUR_SITE_ID";
	private static final String TAG = "LivePersonChat";
	private static final boolean D = true;
	/**
	 * These are Message.what values for mHandler: MESSAGE_WRITE carries a String the user sent,
	 * and MESSAGE_READ carries a received ChatLineEvent.
	 */
	public static final int MESSAGE_STATE_CHANGE  = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
	private LivePersonChatService mChatService;
	/**
	 * Created in startChat; sendMessage empties it and uses it to clear the message field after
	 * each send.
	 */
	private StringBuffer mOutStringBuffer;
	private ProgressDialog progress;
	private ArrayAdapter transactionIdListAdaptor;
	/**
	 * Backs the suggestion adapter and is refilled in place, so a position in onItemClick indexes
	 * this list directly.
	 */
	private ArrayList<String> transactionIdList = new ArrayList<String>();
	/**
	 * Rows shown in lvChat; the query success callback adds one empty MessageItem, which Chat
	 * clears before the session starts.
	 */
	private ArrayList<MessageItem> chatList  = new ArrayList<MessageItem>();
	private MessageListAdaptor messageListAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// During onAttach, getActivity already returns the activity passed in, so parent is set
		// before onCreateView uses it.
		parent = (MenuActivity)getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		q_clicked = false;
		// A gap of more than 100 pixels between the window root and this view is taken as the
		// keyboard being open; for example, a 1920 root and a 1100 view give 820, which hides the
		// bottom bar.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener () {
					@Override
			        public void onGlobalLayout() {
			             
			            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
			            if (heightDiff > 100) { 
			            	// keyboard is showing
			            	lytBottom.setVisibility(View.GONE);            
			            }else {
			            // keyboard is hidden
			            lytBottom.setVisibility(View.VISIBLE);
			            }
			            
			        }
				});
		// Resets focus, disables message input until a chat starts, and reapplies the localized
		// texts.
		initValues();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_live_support, container, false);
		activityRootView = view.findViewById(R.id.parent);
		
		initComponents(view);
		
		return view;
	}
	
	
	public void initComponents(View view) {
		lytMain = (RelativeLayout) view.findViewById(R.id.mainLayout);
		lytBottom = (RelativeLayout) view.findViewById(R.id.lyt_bottom);
		svChat = (ScrollView) view.findViewById(R.id.sv_chat);
		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) view.findViewById(R.id.header2);
		// This uses parent, which onAttach has already set, because onAttach runs before
		// onCreateView.
		Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
		tvHeader2.setTypeface(tf, Typeface.ITALIC);
		etSearch = (EditText) view.findViewById(R.id.et_search);
		etMessage = (EditText) view.findViewById(R.id.et_message);
		btnQuery = (Button) view.findViewById(R.id.btn_query);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnQuery.setTypeface(tf, Typeface.ITALIC);
		btnSend.setTypeface(tf, Typeface.ITALIC);
		lvChat = (ListView) view.findViewById(R.id.lv_chat);
		ImageView imageView = (ImageView)view.findViewById(R.id.ImageView02);
		// The image starts hidden; its click listener opens a web page in the browser only while
		// the image is visible.
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				        Uri.parse("http://www.vendor.example"));
				startActivity(browserIntent);
			}
		});
		lvTransactionId = (ListView) view.findViewById(R.id.lv_transaction_id);
		lytTransactionId = (LinearLayout) view.findViewById(R.id.lyt_transaction_id);
		lytTransactionId.setVisibility(View.GONE);
		lvTransactionId.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int position,
					long id) {
				etSearch.setText(transactionIdList.get(position));
				// setText above fires the search watcher, which makes the suggestion list visible
				// again for non-empty text, so it must be hidden after setText and not before.
				lytTransactionId.setVisibility(View.GONE);
				InputMethodManager imm =  (InputMethodManager)etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				lytMain.requestFocus();
				
			}
		});
		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		
		btnQuery.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the ID makes any earlier query outdated, so Query is allowed to run
				// again.
				q_clicked = false;
				changeTransactionIdList();
			}
		});
		etSearch.setOnEditorActionListener(new DoneOnEditorActionListener());
		ivMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				
				// Forces the dialog show to finish now, so that getDialog() returns the dialog
				// before the dismiss listener is attached.
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// After the menu closes, the localized strings are reread and message
						// input is disabled again.
						initValues();
					}
				});
				
			}
		});
		
		etMessage.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With focus, the bottom bar is hidden, the chat area's 55-pixel bottom margin is
				// removed, and the window switches to ADJUST_RESIZE so the keyboard shrinks the
				// layout. Losing focus undoes all three, with ADJUST_NOTHING. Both cases then
				// scroll to the last row.
				if (hasFocus) {
					lytBottom.setVisibility(View.GONE);
		            // The cast requires svChat's parent to be a LinearLayout; any other parent
		            // throws ClassCastException.
		            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)svChat.getLayoutParams();
		            layoutParams.setMargins(0, 0, 0, 0);
		            svChat.setLayoutParams(layoutParams);
		            parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		            lvChat.setSelection(lvChat.getCount() - 1);
		        }else {
		            lytBottom.setVisibility(View.VISIBLE);
		            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)svChat.getLayoutParams();
		            layoutParams.setMargins(0, 0, 0, 55);
		            svChat.setLayoutParams(layoutParams);
					parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					lvChat.setSelection(lvChat.getCount() - 1);
		        }
			}
		});
		etMessage.setOnEditorActionListener(new DoneOnEditorActionListener());
		btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage(etMessage.getText().toString());
			}
		});
		
	}
	

	public void initValues() {
		lytMain.requestFocus();
		btnSend.setEnabled(false);
		etMessage.setEnabled(false);
		
		setContent();
	}

	public void setContent() {
		// Each text is looked up through Localization, using its English wording as the key.
		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Live Support"));
		tvHeader2.setText(Localization.sharedInstance(parent).localizedText("Please enter a valid Transaction Identification number and click query to enable Live Support."));
		btnQuery.setText(Localization.sharedInstance(parent).localizedText("Query"));
		etSearch.setHint(Localization.sharedInstance(parent).localizedText("Transaction ID") + "......");
		etMessage.setHint(Localization.sharedInstance(parent).localizedText("Message") + "......");
	}

	
	@Override
	public void onClick(View v) {
		if (v.equals(btnQuery)) {
			if (chatStatus == 0) {
				// The && short-circuit skips the database lookup when the field is empty. A match
				// also stores the transaction in Constants.lastTransaction, which queryTransaction
				// reads.
				if (etSearch.length() != 0 && getTransaction()) {
					if (!q_clicked) {
						q_clicked = true;
						queryTransaction();
					}
				} else  {
				    	new AlertDialog.Builder(parent)
				        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
				        .setMessage(Localization.sharedInstance(parent).localizedText("Transaction ID does not exist."))
				        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) { 
				            }
				         })
				        .show();
				}
			} else if (chatStatus == 1){
				// state 3: chat service already connected
				if (mChatService != null && mChatService.getState() == 3) {
					return;
				}
				
				chatList.clear();
				new AsyncParsing_chat().execute();
				chatStatus = 2;
				btnQuery.setText(Localization.sharedInstance(parent).localizedText("Stop"));
				btnQuery.setBackgroundResource(R.drawable.redbutton);
				etMessage.setEnabled(true);
				btnSend.setEnabled(true);
				
			} else if (chatStatus == 2) {
				// Stop ends the chat session, changes the UI state back to "Chat" and adds a local
				// notice line.
				if (mChatService != null) stopChat();
				chatStatus = 1;
				btnQuery.setText(Localization.sharedInstance(parent).localizedText("Chat"));
				btnQuery.setBackgroundResource(R.drawable.bluebutton);
				etMessage.setEnabled(false);
				btnSend.setEnabled(false);
				MessageItem mi = new MessageItem();
				mi.message = Localization.sharedInstance(parent).localizedText("Chat session is ended") + "...";
				chatList.add(mi);
				reloadChatList();
			}
		}
	}
	
	/**
	 * Both the search field and the message field use this listener. Done hides the keyboard in
	 * either field, and Enter in either field sends the message field's text.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				lytMain.requestFocus();
				return true;
			}
			// actionId 0 is IME_NULL, sent by a hardware or plain Enter key. Only the key-up
			// sends, so one press sends one message; the key-down is consumed, as TextView passes
			// the key-up on only then.
			if (( actionId == 0 && event.getAction() == KeyEvent.ACTION_UP)) {
				String message = etMessage.getText().toString();
				sendMessage(message);
			}
			Log.i("LivePersonChat", "END onEditorAction");
			// The && short-circuit means event is read only when actionId is 0. Every other
			// action, except Done handled above, returns false so default handling runs.
			return actionId == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		}
	}
	
	public void changeTransactionIdList() {
		// INVISIBLE keeps the suggestion area's space in the layout, while GONE, used elsewhere,
		// removes it.
		if (etSearch.length() == 0) {
			lytTransactionId.setVisibility(View.INVISIBLE);
		} else {
			lytTransactionId.setVisibility(View.VISIBLE);
			
			getTransactionIdList();
			
			// The adapter is rebuilt on every edit over the same refilled list.
			transactionIdListAdaptor = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, transactionIdList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
			        View view = super.getView(position, convertView, parent);
			        TextView textView = (TextView) view.findViewById(android.R.id.text1);        
			        ViewGroup.LayoutParams params = textView.getLayoutParams();
			        if(params!=null) {
			            // Fixes each suggestion row at 50 pixels by changing the existing params
			            // object.
			            params.height = 50; // set height here
			        }
			        textView.setTextColor(Color.BLACK);
			        textView.setTextSize(13);
			        
			        return view;
			    }
			};
			lvTransactionId.setAdapter(transactionIdListAdaptor);
		}
	}
	
	public void getTransactionIdList() {
		// read from the local transaction database, then switch back
		String dbmane = Constants.DB_NAME;
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(parent);
		
		ArrayList<TransactionItem> tempTransactionLiteItemList = DatabaseUtil.getAllTransactions();
		transactionIdList.clear();
		// A row is kept unless its status matches the whole regex "pending", so "Pending" is kept.
		// Its ID must also contain the typed text: typing "12" keeps "A1234" and "9120".
		for (int i = 0; i < tempTransactionLiteItemList.size(); i++) {
			if (!tempTransactionLiteItemList.get(i).transactionStatus.matches("pending")
					&& tempTransactionLiteItemList.get(i).transactionId.contains(etSearch.getText().toString())) {
				transactionIdList.add(tempTransactionLiteItemList.get(i).transactionId);
			}
		}
		
		// Restores the name saved above and reopens that database, so later code, including
		// getGatewayName, reads the original database.
		Constants.DB_NAME = dbmane;
		Utils.initDatabase(parent);
	}
	
	/**
	 * Matches on exact ID equality with no status filter, and the first match wins. Both exit
	 * paths restore the saved database name.
	 */
	public boolean getTransaction() {
		String dbmane = Constants.DB_NAME;
		// Same database swap as getTransactionIdList. On a match the previous name is restored
		// before returning.
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(parent);
		
		// find transaction from ID
		ArrayList<TransactionItem> transactionList = DatabaseUtil.getAllTransactions();
		
		for (int i = 0; i < transactionList.size(); i ++) {
			if (transactionList.get(i).transactionId.equals(etSearch.getText().toString())) {
				Constants.lastTransaction = transactionList.get(i);
				Constants.DB_NAME = dbmane;
				Utils.initDatabase(parent);
				return true;
			}
		}
		
		Constants.DB_NAME = dbmane;
		Utils.initDatabase(parent);
		return false;
	}

	/**
	 * Posts command "3" with the stored auth token, client id and the selected transaction ID. A
	 * non-cancelable progress dialog blocks the screen until a callback dismisses it.
	 */
	public void queryTransaction() {
		AsyncHttpClient client= new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "3");
		params.put("authtoken", Pref.getStringValue(parent, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("tranx_id", Constants.lastTransaction.transactionId);
		
		progress= new ProgressDialog(parent);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        progress.show();
		
		client.post(Constants.WEBSERVICE_URL, params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					progress.dismiss();
					JSONObject jsonObject = new JSONObject(response);
					// STATUS 0 means found; a missing STATUS defaults to -1 and falls to the
					// warning branch. In that branch q_clicked stays true, so a new query needs an
					// edit of the ID.
					if (Utils.getJSONIntValue(jsonObject, "STATUS", -1) == 0) {
						// MESSAGE holds a JSON array encoded as a string. Its first element
						// carries the two statuses, and each defaults to -1 when absent.
						JSONArray jsonMessageObject = new JSONArray(Utils.getJSONStringValue(jsonObject, "MESSAGE", null));
						Constants.lastTransaction.topupStatus = Utils.getJSONIntValue(jsonMessageObject.getJSONObject(0), "TOPUP_STATUS", -1);
						Constants.lastTransaction.paymentStatus = Utils.getJSONIntValue(jsonMessageObject.getJSONObject(0), "PAYMENT_STATUS", -1);
						LinearLayout footerView = (LinearLayout) parent.getLayoutInflater().inflate(R.layout.footer_chat_list, null);
						TextView tvOperator = (TextView) footerView.findViewById(R.id.tv_operator);
						TextView tvPhoneNumber = (TextView) footerView.findViewById(R.id.tv_phone_number);
						TextView tvEmail = (TextView) footerView.findViewById(R.id.tv_email);
						TextView tvGateway = (TextView) footerView.findViewById(R.id.tv_gateway);
						TextView tvPaymentReport = (TextView) footerView.findViewById(R.id.tv_payment_report);
						TextView tvTopupReport = (TextView) footerView.findViewById(R.id.tv_topup_report);
						TextView amount = (TextView) footerView.findViewById(R.id.tv_amount);
						TextView trnsid = (TextView) footerView.findViewById(R.id.tv_trans_id);
						
						// Concatenating with an empty string makes the String overload of setText
						// apply, whatever the numeric type of the amount.
						amount.setText(""+Constants.lastTransaction.topupAmount);
						trnsid.setText(Constants.lastTransaction.transactionId);
						tvOperator.setText(Constants.lastTransaction.network);
						tvPhoneNumber.setText(Constants.lastTransaction.phoneNumber);
						tvEmail.setText(Constants.lastTransaction.emailId);
						tvGateway.setText(getGatewayName(Constants.lastTransaction.gatewayId));
						// Only the value 1 counts as success, so 0 and the -1 default both show
						// "UnSuccessful" in the red color.
						tvPaymentReport.setText(Constants.lastTransaction.paymentStatus == 1 ? "Successful" : "UnSuccessful");
						tvTopupReport.setText(Constants.lastTransaction.topupStatus == 1 ? "Successful" : "UnSuccessful");
						tvPaymentReport.setTextColor(Constants.lastTransaction.paymentStatus == 1 ? 
								getResources().getColor(R.color.LightGreenColor) : getResources().getColor(R.color.RedColor));
						tvTopupReport.setTextColor(Constants.lastTransaction.topupStatus == 1 ? 
								getResources().getColor(R.color.LightGreenColor) : getResources().getColor(R.color.RedColor));
						// The transaction summary goes in as a list header, so it scrolls with the
						// chat rows and counts in lvChat.getCount().
						lvChat.addHeaderView(footerView);
						
						MessageItem mi = new MessageItem();
						chatList.add(mi);
						lvChat.setAdapter(messageListAdapter);
						
						// The button now reads Chat, and the next click takes the chatStatus 1
						// branch in onClick.
						chatStatus = 1;
						btnQuery.setText(Localization.sharedInstance(parent).localizedText("Chat"));
						btnQuery.setBackgroundResource(R.drawable.bluebutton);
					} else {
						new AlertDialog.Builder(parent)
					        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
					        .setMessage(Localization.sharedInstance(parent).localizedText("Transaction ID does not exist."))
					        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) { 
					            }
					         })
					        .show();
					}
				} catch (JSONException e) {
					// The progress dialog was already dismissed at the top of the try, but
					// q_clicked stays true here.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				progress.dismiss();
				// After a network failure, the user may press Query again without editing the ID.
				q_clicked = false;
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

	/**
	 * Scans the gateways in the currently selected database and returns null when none matches;
	 * TextView shows null as empty text.
	 */
	public String getGatewayName(int gatewayId) {
		String gatewayName = null;
		
		ArrayList<GatewayItem> gateways = DatabaseUtil.getGateways();
		
		for (int i = 0; i < gateways.size(); i ++) {
			if (gateways.get(i).gatewayId == gatewayId) {
				gatewayName = gateways.get(i).gatewayName;
				break;
			}
		}
		
		return gatewayName;
	}
	
	/**
	 * Runs startChat off the main thread. Its pre and post steps are empty, so the screen updates
	 * only through mHandler.
	 */
	class AsyncParsing_chat extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			startChat();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
	}
		
	private void startChat(){
    	try {
			// The service gets mHandler, so its reports are delivered on the thread that created
			// the fragment.
			mChatService = new LivePersonChatService(parent,mHandler);
	    	mOutStringBuffer = new StringBuffer("");
			mChatService.initSession(server, siteID);
			mChatService.startChat();
		} catch (IOException e) {
			// Each failure is only logged, so the screen stays in chatStatus 2 with input enabled.
			Log.e(TAG,"Couldn't initiate chat",e);
		} catch (ChatApiException e) {
			Log.e(TAG,"Couldn't initiate chat",e);
		} catch (URISyntaxException e) {
			Log.e(TAG,"Couldn't initiate chat",e);
		} catch (IllegalStateException e) {
			Log.e(TAG,"Couldn't initiate chat",e);
		} catch (XmlPullParserException e) {
			Log.e(TAG,"Couldn't initiate chat",e);
		}
    		  
    }
	
    /**
     * Called only when mChatService is non-null; a URISyntaxException from stop is logged and
     * otherwise ignored.
     */
    private void stopChat(){
    	try {
    		mChatService.stop();
		} catch (URISyntaxException e) {
			Log.e(TAG,"Couldn't terminate chat");
		}
    	Log.e(TAG,"-- ON STOP --");
    }
    
    /**
     * Each handled message adds a row and rebuilds the list. Timestamps use the device clock on a
     * 12-hour clock with an AM/PM marker.
     */
    private final Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	    	switch(msg.what){
			case MESSAGE_WRITE:
				
				String content = (String)msg.obj;
				MessageItem mi = new MessageItem();
				mi.type = "user";
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
				Date d = new Date();
		        mi.date = df.format(d);
		        // User rows show the email saved in preferences under "dorromex".
		        mi.email = Pref.getStringValue(parent, "dorromex", "email");
				mi.message = content;
				chatList.add(mi);
				reloadChatList();
				break;
			case MESSAGE_READ:
				ChatLineEvent cle = (ChatLineEvent)msg.obj;
				String senderName = cle.senderName;
				// skip the echo of our own lines
				if(!(senderName.equalsIgnoreCase("You"))){
				
					MessageItem mi1 = new MessageItem();
					mi1.type = "agency";
					SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
					Date d1 = new Date();
			        mi1.date = df1.format(d1);
			        mi1.email = "support@helpdesk.example";
					mi1.message = cle.content;
					chatList.add(mi1);
					reloadChatList();
				}
				break;
			}
	    }

    };
    	
	 
    /**
     * Text is dropped silently when no service exists, when it has not reached state 3, or when
     * the text is empty.
     */
    private void sendMessage(String message) {	 
    	// state 3: chat service connected
    	if (mChatService == null || mChatService.getState() != 3){
    		return;    	
    	}
    	if (message.length() > 0) {
    		try {
				mChatService.sendMessage(message);
			} catch (IllegalStateException e) {
				Log.e(TAG,"Couldn't send message",e);
			} catch (IOException e) {
				Log.e(TAG,"Couldn't send message",e);
			} catch (ChatApiException e) {
				Log.e(TAG,"Couldn't send message",e);
			} catch (URISyntaxException e) {
				Log.e(TAG,"Couldn't send message",e);
			} catch (XmlPullParserException e) {
				Log.e(TAG,"Couldn't send message",e);
			}
    		// The field is cleared after the attempt, whether or not the send threw.
    		mOutStringBuffer.setLength(0);
    		etMessage.setText(mOutStringBuffer);
    	}
    }

	public void reloadChatList() {
		
		getChatList();

		// A new adapter is built over the same chatList on each call, and setSelection then
		// scrolls to the last row, including the header in the count.
		messageListAdapter = new MessageListAdaptor(parent, chatList);
		lvChat.setAdapter(messageListAdapter);
		messageListAdapter.notifyDataSetChanged();
		
		lvChat.setSelection(lvChat.getCount() - 1);
		
	}
	
	public void getChatList() {
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any running session when the fragment is destroyed, whatever chatStatus is.
        if (mChatService != null) {
	        try {
	        	mChatService.stop();
			} catch (URISyntaxException e) {
				Log.e(TAG,"Problem destroying chat service");
			}
        }
        Log.e(TAG,"--- ON DESTROY ---");
    }

}
