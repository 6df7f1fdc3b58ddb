/*
 * Drives the second setup screen: it takes an email and a discount code, checks the email, saves
 * both to prefs, and on save or left swipe starts a server sync that ends in app registration.
 * getcountries rebuilds the country table and remaps the saved country indexes; getAuthToken then
 * stores a token and client id and starts a connectivity timer and the Async_data to Async_data5
 * chain, where each step requests one dataset and polls its static isFinish flag every second.
 * checkint waits for six dataget prefs, the two parsing tasks build per-operator amount rows, and
 * dointent leads to register_app and requestactivation, which opens MenuActivity.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorromex.R;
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
import com.dorromex.fragment.Supported_country;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listener.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe right and the back key both save the fields and return to StartupFirstSettingActivity, so
 * entered values survive the round trip through prefs.
 */
public class StartupSecondSettingActivity extends Activity {

	Button btnSave;
	private TextView tvHeader1;
	private TextView tvHeader2;
	private TextView tvHeader3;
	private TextView tvHeader4;
	private TextView tvHeader5;
	private TextView tvFooter1;
	private TextView tvFooter2;
	private TextView tvFooter3;
	private TextView tvFooter4;
	private TextView tvTerms;
	View activityRootView;
	private EditText etDiscount;
	private EditText etEmail;
	ImageView imageView;
	String db_name;

	/**
	 * Static step flags for the sync chain, one per AsyncTask: "False" means not started,
	 * "Working" means its request was sent, and "True" lets that step's check start the next step.
	 * Because they are static, they keep their values when the activity is recreated, for example
	 * after the retry button relaunches it.
	 */
	public static String isFinish = "False";
	public static String isFinish1 = "False";
	public static String isFinish2 = "False";
	public static String isFinish3 = "False";
	public static String isFinish4 = "False";
	public static String isFinish5 = "False";

	private static ProgressDialog progress;
	public static ProgressDialog progress1;

	String country_name = null;
	String currency = null;
	int intTime = 0;
	GestureDetector gestureDetector;

	/**
	 * Filled by AsyncParsing_get on a background thread from the local tables and then read by
	 * getcountryoperators; the four lists are replaced as a whole, not appended to.
	 */
	ArrayList<ProductItem> co_productsitem = new ArrayList<ProductItem>();
	/**
	 * Scratch list with the products of the operator being processed; addtodb clears it after
	 * every operator so entries never carry over into the next one.
	 */
	ArrayList<ProductItem> perticular_country_productsitem = new ArrayList<ProductItem>();
	ArrayList<ExchangeRateItem> co_exchangerate = new ArrayList<ExchangeRateItem>();
	ArrayList<OperatorItem> co_operators = new ArrayList<OperatorItem>();
	ArrayList<CountryItem> co_countrys = new ArrayList<CountryItem>();
	ArrayList<CountryOperatorItem> country_optr = new ArrayList<CountryOperatorItem>();

	/**
	 * Each chain step reposts its one-second poll on a handler: Async_data uses handler1,
	 * Async_data1 handler2, Async_data2 handler3, Async_data3 and Async_data4 both use handler4,
	 * and Async_data5 uses handler6.
	 */
	Handler handler1 = new Handler();
	Handler handler2 = new Handler();
	/**
	 * One runnable field is shared by every poll, and each repost overwrites it, so a
	 * removeCallbacks call removes only the most recently created runnable.
	 */
	Runnable runnable = null;
	Handler handler3 = new Handler();
	Handler handler4 = new Handler();
	Handler handler5 = new Handler();
  Handler handler6=new Handler();
	/**
	 * Full-screen progress dialog created by getcountries; as a static field it is reachable from
	 * every success and failure handler and keeps its value between calls.
	 */
	private static ProgressDialog progDialog;
	public static ProgressDialog progress_no_internet;
	TextView t1;

	/**
	 * Percentage label inside progDialog's custom view. It is assigned only in getcountries, so
	 * getAuthToken, the chain tasks and register_app rely on getcountries having run first.
	 */
	TextView tv_time;
	/**
	 * Repeating connectivity check created in getAuthToken; it is canceled in onDestroy, by the
	 * retry and exit buttons, and after activation succeeds.
	 */
	Timer timer;
	TimerTask timerTask;
	String u_dev_id;
  /**
   * temp tells dointent that addtodb has handled the last operator; temp1 and temp3 record that a
   * country match and an exchange-rate row were seen, and addtodb writes only when they are set.
   */
  boolean temp = false;
  boolean temp1 = false;
  boolean temp2 = false;
  boolean temp3 = false;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_setting);
		RelativeLayout lytMain = (RelativeLayout) findViewById(R.id.mainLayout);
		try {
			// The device id sent with the auth request is the platform's ANDROID_ID.
			u_dev_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			// If reading it throws, a fixed id is used so the later request still carries a value.
			u_dev_id = "351600050009838";
		}
		// Focus goes to the main layout so neither input field holds the initial focus.
		lytMain.requestFocus();

		// activityRootView is the view measured by the layout listener added in onResume.
		activityRootView = findViewById(R.id.parent);
		initComponents();

	}

	@Override
	public void onResume() {
		super.onResume();
		// When this flag is set, clearing it before finishing keeps it from also closing the next
		// instance of this screen.
		if (Supported_country.is_exit_clicked) {
			Supported_country.is_exit_clicked = false;
			finish();
		} else {
			// The sync resumes only with a connection; offline, an open progDialog is closed
			// instead.
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {
				if (Supported_country.is_from_country_selected) {
					// A new screen: its progress dialog and the country indexes come from getcountries.
					Supported_country.is_from_country_selected = false;
					getcountries(this);
				}
			} else if (progDialog != null && progDialog != null
					&& progDialog.isShowing()) {
				progDialog.dismiss();
			}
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

			// Runs on every resume so the texts follow the current localization.
			initValues();
		}
	}
  @Override
  protected void onDestroy() {
    // Stops the 5-second connectivity task so it does not keep firing after the activity is gone.
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }
  @Override
  public void onBackPressed() {
    // Saving first lets initComponents prefill the same values when this screen is opened again.
    saveInfo();
    Intent i = new Intent(StartupSecondSettingActivity.this,
            StartupFirstSettingActivity.class);
    startActivity(i);
    finish();
  }
  /* This method initialize views. */
  public void initComponents() {
    LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parent);
    ScrollView touch = (ScrollView) findViewById(R.id.touch);

    imageView = (ImageView) findViewById(R.id.core);
    // Tapping the image opens a fixed web page in the browser.
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
        startActivity(browserIntent);
      }

    });
    tvTerms = (TextView) findViewById(R.id.tv_terms);
    t1 = (TextView) findViewById(R.id.t1);
    // The localized link text plus a period is underlined over its full length; tapping it opens a
    // fixed terms page.
    SpannableString content = new SpannableString(Localization.sharedInstance(this).localizedText("Terms and Conditions")+".");
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    tvTerms.setText(content);
    tvTerms.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.topupvendor.example/page.php?id=5"));
        startActivity(browserIntent);
      }
    });
    btnSave = (Button) findViewById(R.id.btn_save);
    btnSave.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // saveInfo must run before getcountries because register_app and requestactivation read
        // the email and discount from prefs, not from the fields.
        if (checkValues()) {
          saveInfo();
          if (!etDiscount.getText().toString().equals(null) || !etDiscount.getText().toString().equals(" ")) {

            // The button starts the sync only when a connection is present; offline, the click
            // saves the fields and does nothing more.
            if (ConnectivityService.checkInternetConnection(StartupSecondSettingActivity.this)) {
              getcountries(StartupSecondSettingActivity.this);
            }
          }
        } else {
          // Shown when the email fails the pattern; its button only closes the dialog, and nothing
          // is saved on this path.
          new AlertDialog.Builder(StartupSecondSettingActivity.this)
                  .setTitle(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Error"))
                  .setMessage(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Please enter a valid email address."))
                  .setPositiveButton(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                  }).show();
        }
      }
    });

    // Swipes on the parent layout act like the save button when going left and like the back key
    // when going right.
    parentLayout.setOnTouchListener(new OnSwipeTouchListener() {

      public void onSwipeLeft() {
        if (checkValues()) {
          saveInfo();
          if (!etDiscount.getText().toString().equals(null) || !etDiscount.getText().toString().equals(" ")) {
            getcountries(StartupSecondSettingActivity.this);
          }
        } else {
          new AlertDialog.Builder(StartupSecondSettingActivity.this)
                  .setTitle(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Error"))
                  .setMessage(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Please enter a valid email address."))
                  .setPositiveButton(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                  }).show();
        }
      }

      public void onSwipeRight() {

        saveInfo();
        Intent i = new Intent(StartupSecondSettingActivity.this,
                StartupFirstSettingActivity.class);
        startActivity(i);
        finish();
      }

    });

    // The scroll view gets its own swipe handling; this left swipe saves and calls getcountries
    // with no further test.
    touch.setOnTouchListener(new OnSwipeTouchListener() {

      public void onSwipeLeft() {

        if (checkValues()) {
          saveInfo();
          getcountries(StartupSecondSettingActivity.this);
        } else {
          new AlertDialog.Builder(StartupSecondSettingActivity.this)
                  .setTitle(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Error"))
                  .setMessage(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Please enter a valid email address."))
                  .setPositiveButton(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                  }).show();
        }
      }

      public void onSwipeRight() {
        saveInfo();
        Intent i = new Intent(StartupSecondSettingActivity.this,
                StartupFirstSettingActivity.class);
        startActivity(i);
        finish();
      }

    });
    tvHeader1 = (TextView) findViewById(R.id.tv_header1);
    tvHeader2 = (TextView) findViewById(R.id.tv_header2);
    tvHeader3 = (TextView) findViewById(R.id.tv_header3);
    tvHeader4 = (TextView) findViewById(R.id.tv_header4);
    tvHeader5 = (TextView) findViewById(R.id.tv_header5);
    tvFooter1 = (TextView) findViewById(R.id.tv_footer1);
    tvFooter2 = (TextView) findViewById(R.id.tv_footer2);
    tvFooter3 = (TextView) findViewById(R.id.tv_footer3);
    tvFooter4 = (TextView) findViewById(R.id.tv_footer4);
    etEmail = (EditText) findViewById(R.id.et_email);
    etEmail.setOnEditorActionListener(new DoneOnEditorActionListener());
    // Both fields are prefilled from prefs, so values saved by saveInfo on an earlier visit
    // reappear here.
    String email = Pref.getStringValue(this, "dorromex", "email");
    etEmail.setText(email);
    etDiscount = (EditText) findViewById(R.id.et_discount);
    etDiscount.setOnEditorActionListener(new DoneOnEditorActionListener());

    // A blank discount was stored by saveInfo as a fixed placeholder code, and that code is what
    // shows here.
    String discount =
            Pref.getStringValue(this, "dorromex", "discount");
    etDiscount.setText(discount);
    // One font from the app assets is applied to every label, the button and both fields, each
    // with its own style.
    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
    tvHeader1.setTypeface(tf, Typeface.ITALIC);
    tvHeader2.setTypeface(tf, Typeface.BOLD);
    tvHeader3.setTypeface(tf, Typeface.ITALIC);
    tvHeader4.setTypeface(tf, Typeface.ITALIC);
    tvHeader5.setTypeface(tf, Typeface.ITALIC);
    tvFooter1.setTypeface(tf, Typeface.ITALIC);
    tvFooter2.setTypeface(tf, Typeface.ITALIC);
    tvFooter3.setTypeface(tf, Typeface.ITALIC);
    tvFooter4.setTypeface(tf, Typeface.ITALIC);
    btnSave.setTypeface(tf, Typeface.BOLD_ITALIC);
    etDiscount.setTypeface(tf, Typeface.ITALIC);
    etEmail.setTypeface(tf, Typeface.ITALIC);

  }

	/**
	 * On the Done action it hides the soft keyboard and clears focus from both fields, returning
	 * true to consume the action; any other action returns false and keeps the default handling.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				etEmail.clearFocus();
				etDiscount.clearFocus();
				return true;
			}
			return false;
		}
	}

	/* This method initialize the values those are displayed on views. */
	public void initValues() {
		// Every text goes through Localization, so a change of language shows up on the next
		// resume.
		tvHeader1
				.setText(Localization
						.sharedInstance(this)
						.localizedText(
								"Please complete your app setup by filling in your email address and discount code."));
		tvHeader2.setText(Localization.sharedInstance(this).localizedText("NOTE")
				+ ":");
		tvHeader3
				.setText(Localization.sharedInstance(this).localizedText(
						"Transaction reports will be sent to this email address"));
		tvHeader4
				.setText(Localization
						.sharedInstance(this)
						.localizedText(
								"You can change your email address in the future on the settings page."));
		tvHeader5
				.setText(Localization.sharedInstance(this)
						.localizedText(
								"You will be unable to change your app discount code after setup"));
		etEmail.setHint(Localization.sharedInstance(this).localizedText(
				"Email Address"));
		etDiscount.setHint(Localization.sharedInstance(this).localizedText(
				"Discount Code"));
		btnSave.setText(Localization.sharedInstance(this).localizedText("Save"));
		t1
				.setText(Localization.sharedInstance(this).localizedText(
						"By proceeding, I agree to")
						+ " ");
	}

	/* This method save the user's inserted information into shares preferences. */
	public void saveInfo() {

		// The email is stored as typed; checkValues runs only on the save and left-swipe paths, so
		// back and right swipe can store text that fails the pattern.
		Pref.setStringValue(this, "dorromex", "email",
				etEmail.getText().toString());
		// matches("") is true only for empty text, so a blank field stores a fixed placeholder
		// code while a field holding only spaces is stored as it is.
		Pref.setStringValue(
				this,
				"dorromex",
				"discount",
				etDiscount.getText().toString().matches("") ? "1111111"
						: etDiscount.getText().toString());

	}

	/* This method check the inserted valid email address or not. */
	public boolean checkValues() {
		return EMAIL_ADDRESS_PATTERN.matcher(etEmail.getText().toString())
				.matches();
	}

	/* This method is used for the authenticate of application. */
	public void getAuthToken() {

		// tv_time exists only after getcountries has built the dialog, and getcountries is the
		// only caller of this method in the class.
		tv_time.setText("10%");
		Log.e("getAuthToken", "getAuthToken");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Posts to the shared web service with the email, the stored discount, the device id and a
		// phone number.
		params.put("cmd", "4");
		params.put("os_code", "3");
		params.put("Email", etEmail.getText().toString());
		params.put("discount_code",
				Pref.getStringValue(this, "dorromex",
						"discount"));
		params.put("device_id", u_dev_id);
		ArrayList<CountryItem> countryItem = DatabaseUtil.getCountries();
		// countrySelectedIndex_nok was just remapped by getcountries to the row position in the
		// rebuilt table; an index past the end throws before any request is sent.
		final int countryIndex = 	  Pref.getIntValue(StartupSecondSettingActivity.this,
			  	"dorromex",
			  	"countrySelectedIndex_nok");
		String countryCode = 	String.valueOf(countryItem.get(countryIndex).countryCode);
		String nokPhoneNumber =
				Pref.getStringValue(this,
		  "dorromex",
		  "nok_phone_number");
		// The phone number is the country code and the stored number joined as text, so code 44
		// and "7000000000" give "447000000000".
		params.put("phone_number", countryCode+nokPhoneNumber);

		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.e("response", "received");
            Log.e("Working", "4");
						try {
							try {
								// The dismiss sits in its own try, so any failure there is printed
								// and parsing still goes on.
								progress.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject jsonObject = new JSONObject(response);
							int status =
									Utils.getJSONIntValue(jsonObject,
													"STATUS", -1);
							// A STATUS of 0 means success. A missing STATUS defaults to -1, and
							// is then reported like any other failure.
							if (status == 0) {
								// Token and client id both come from the MESSAGE object; a missing
								// key throws JSONException and skips every step after it.
								String token =
										jsonObject
												.getJSONObject("MESSAGE")
												.getString("Token");
								String Client_ID =
										jsonObject
												.getJSONObject("MESSAGE")
												.getString("Client_ID");
								// Stored before the dataset requests, because each of them reads
								// auth_token and client_id from prefs.
								Pref.setStringValue(StartupSecondSettingActivity.this,
										"dorromex",
										"auth_token",
										token);
								Pref.setStringValue(StartupSecondSettingActivity.this,
										"dorromex",
										"client_id",
										Client_ID);
								// Started without waiting for its result; it runs alongside the
								// dataset chain and writes only its own prefs.
								getvervesdkdata(StartupSecondSettingActivity.this);
			/*Detect Internet*/
                if (ConnectivityService
                							.checkInternetConnection(StartupSecondSettingActivity.this)) {
                       // The chain starts only when at least one of the six datasets is not marked
                       // 1; when all six already read 1, this handler starts neither the timer nor
                       // the chain.
                       if((Pref.getIntValue(StartupSecondSettingActivity.this,
																									"dorromex",
																									"dataget_1") != 1 ||Pref.getIntValue(StartupSecondSettingActivity.this,
																												"dorromex",
																												"dataget_2") != 1
																								||Pref.getIntValue(StartupSecondSettingActivity.this,
																									"dorromex",
																									"dataget_3") != 1
																								||Pref.getIntValue(StartupSecondSettingActivity.this,
																									"dorromex",
																									"dataget_4") != 1
																								||Pref.getIntValue(StartupSecondSettingActivity.this,
																									"dorromex",
																									"dataget_5") != 1
																								||Pref.getIntValue(StartupSecondSettingActivity.this,
																									"dorromex",
																									"dataget_6") != 1)){

                         if (ConnectivityService
																									.checkInternetConnection(StartupSecondSettingActivity.this)) {

																						// Any earlier timer is canceled before the field is
																						// replaced, so only one connectivity task is
																						// running.
																						if (timer != null) {
																							timer.cancel();
																						}
																						timer = new Timer();
																						// The timer thread only hands work to the main
																						// thread, because dialogs and views must be touched
																						// there.
																						timerTask = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									public void run() {
																										ConnectivityManager cm =
																												(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
																										NetworkInfo activeNetwork =
																												cm.getActiveNetworkInfo();
																										// With no active network the sync dialog is closed
																										// and a full-screen, non-cancelable dialog offers
																										// retry or exit.
																										if (activeNetwork == null) {
																											if (progDialog != null
																															&& progDialog.isShowing()) {
																												progDialog.dismiss();

																											}
																											LayoutInflater inflater =
																															(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
																											View view =
																															inflater.inflate(
																																			R.layout.no_internet_dig,
																																			null);
																											progress_no_internet =
																															new ProgressDialog(
																																			StartupSecondSettingActivity.this,
																																			android.R.style.Theme_Light_NoTitleBar_Fullscreen);
																											progress_no_internet
																															.requestWindowFeature(Window.FEATURE_NO_TITLE);
																											progress_no_internet
																															.setCancelable(false);

																											if (!progress_no_internet.isShowing()) {
																												progress_no_internet.show();
																											}
																											if (view != null) {
																												progress_no_internet.setContentView(view);
																											} else {
																												System.out
																																.println(" - VIEW is NULL -");
																											}

																											// Both buttons are looked up in the inflated
																											// no-internet layout, not in the activity's own
																											// layout.
																											Button retry =
																															(Button) view
																																			.findViewById(R.id.retry);
																											Button exit =
																															(Button) view
																																			.findViewById(R.id.exit);

																											retry.setOnClickListener(new View.OnClickListener() {

																												@Override
																												public void onClick(View v) {
																													// Retry stops the timer and the pending polls, then
																													// relaunches this activity; the static isFinish
																													// flags keep their values across the relaunch.
																													progress_no_internet
																																	.dismiss();
																													timer.cancel();
																													if (handler1 != null) {
																														handler1.removeCallbacks(runnable);
																													}
																													if (handler2 != null) {
																														handler2.removeCallbacks(runnable);
																													}
																													if (handler3 != null) {
																														handler3.removeCallbacks(runnable);
																													}
																													if (handler4 != null) {
																														handler4.removeCallbacks(runnable);
																													}
																													if (handler5 != null) {
																														handler5.removeCallbacks(runnable);
																													}



																													Intent intent =
																																	new Intent(
																																					StartupSecondSettingActivity.this,
																																					StartupSecondSettingActivity.class);
																													startActivity(intent);
																													finish();
																												}
																											});

																											// Exit stops the timer and closes this screen
																											// without relaunching it.
																											exit.setOnClickListener(new View.OnClickListener() {

																												@Override
																												public void onClick(View v) {
																													progress_no_internet
																																	.dismiss();
																													timer.cancel();

																													finish();

																												}
																											});

																										}
																									}
																								});
																							}
																						};
																						// check connectivity every 5 seconds
																						timer.schedule(timerTask, 0, 5000);
																						// The chain starts right after scheduling, and the
																						// timer's first check runs with no delay.
																						new Async_data().execute();
																					}
                      }
											}
								} else {
									// Any STATUS other than 0 ends the flow here with an error
									// dialog, after closing progDialog.
									if (progDialog != null && progDialog.isShowing()) {
										progDialog.dismiss();
									}
									new AlertDialog.Builder(StartupSecondSettingActivity.this)
											.setTitle(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Error"))
											.setMessage(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Could not obtain auth token."))
											.setPositiveButton(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Go Back"), null).show();
								}
						}

						 catch (JSONException e) {
							// A malformed body is only printed; no dialog is shown for it.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// A failed auth request shows a generic error; the user can start over
						// with save or a left swipe.
						new AlertDialog.Builder(StartupSecondSettingActivity.this)
								.setTitle(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Error"))
								.setMessage(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("No network message."))
								.setPositiveButton(Localization.sharedInstance(StartupSecondSettingActivity.this).localizedText("Go Back"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}
				});

	}


	/**
	 * Each static fetcher takes a Context so it can read prefs and write the local database; this
	 * one sends the selected country's id, looked up through countrySelectedIndex.
	 */
	public static void getcoefficient(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "2");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		// The country id is found by list position, so countrySelectedIndex must point into the
		// current country table or get throws.
		params.put("country_id", DatabaseUtil.getCountries()
				.get(Pref.getIntValue(c, "dorromex",
						"countrySelectedIndex")).countryId
				+ "");
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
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
							JSONObject jsonObject = new JSONObject(response);
							// The selected country's stored coefficients are removed first, and
							// the response rows then take their place.
							DatabaseUtil.del_coefficient(
									c,
									DatabaseUtil.getCountries()
											.get(Pref.getIntValue(
													c,
													"dorromex",
													"countrySelectedIndex")).countryId
											+ "");
							JSONArray optlist = jsonObject
									.getJSONArray("MESSAGE");
							// Seven parallel lists are filled in step, so index i across all of
							// them forms one row.
							for (int i = 0; i < optlist.length(); i++) {
								cof_optid.add(optlist.getJSONObject(i)
										.getString("OPERATOR_ID"));
								cof_optname.add(optlist.getJSONObject(i)
										.getString("OPERATOR"));
								cof_cntid.add(optlist.getJSONObject(i)
										.getString("COUNTRY_ID"));
								cof_cntname.add(optlist.getJSONObject(i)
										.getString("COUNTRY"));
								gatid.add(optlist.getJSONObject(i)
										.getString(
												"PAYMENT_GATEWAY_ID"));
								cof_usdcof
										.add(optlist.getJSONObject(i)
												.getString(
														"USD_COEFFICIENT"));
								cof_localcof
										.add(optlist
												.getJSONObject(i)
												.getString(
														"LOCAL_COEFFICIENT"));
								// The write happens once, on the last element, so an empty MESSAGE
								// array writes nothing.
								if (i == optlist.length() - 1) {
									DatabaseUtil.addcoefficients(c, cof_optid,
											cof_optname, cof_cntid, cof_cntname,
											gatid, cof_usdcof, cof_localcof);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}


	/**
	 * Fetches the payment gateways; unlike the other dataset requests it carries no country id.
	 */
	public static void getgetways(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "7");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							Log.e("gateway response", response);
							ArrayList<String> gtw_gtw_id = new ArrayList<String>();
							ArrayList<String> gtw_gtw_name = new ArrayList<String>();
							ArrayList<String> gtw_gtw_curr = new ArrayList<String>();
							ArrayList<String> gtw_gtw_min = new ArrayList<String>();

							JSONObject jsonObject = new JSONObject(response);
							JSONArray countrylist = jsonObject
									.getJSONArray("MESSAGE");

							for (int i = 0; i < countrylist.length(); i++) {
								gtw_gtw_id
										.add(countrylist.getJSONObject(i)
												.getString("ID"));
								gtw_gtw_name
										.add(countrylist
												.getJSONObject(i)
												.getString("PAYMENT_GATEWAY"));
								gtw_gtw_curr
										.add(countrylist
												.getJSONObject(i)
												.getString(
														"GATEWAY_CURRENCY"));

								gtw_gtw_min
										.add(countrylist
												.getJSONObject(i)
												.getString(
														"GATEWAY_MINIMUM_LIMIT"));
								// On the last element one fixed extra gateway row is appended,
								// then the table is dropped, recreated and filled, so three server
								// rows become four stored rows. With an empty array the old table
								// stays as it was.
								if (i == countrylist.length() - 1) {
									gtw_gtw_id.add("7");
									gtw_gtw_name.add("Paypal");
									gtw_gtw_curr.add("USD");
									gtw_gtw_min.add("10");
									DatabaseUtil.dropgateways(c);
									DatabaseUtil.creategateways(c);
									DatabaseUtil.addgateways(c, gtw_gtw_id,
											gtw_gtw_name, gtw_gtw_curr,
											gtw_gtw_min);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}


	public static void getproductlist(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "8");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		params.put("country_id", DatabaseUtil.getCountries()
				.get(Pref.getIntValue(c, "dorromex",
						"countrySelectedIndex")).countryId
				+ "");
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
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
							JSONObject jsonObject = new JSONObject(response);
							// The selected country's products are removed by country name rather
							// than by id before the new rows are parsed.
							DatabaseUtil.del_products(
									c,
									DatabaseUtil.getCountries()
											.get(Pref.getIntValue(
													c,
													"dorromex",
													"countrySelectedIndex")).countryName
											+ "");
							JSONArray optlist = jsonObject
									.getJSONArray("MESSAGE");
							for (int i = 0; i < optlist.length(); i++) {
								pr_pro_id
										.add(optlist.getJSONObject(i)
												.getString("PRODUCT_ID"));
								pr_opt_id
										.add(optlist.getJSONObject(i)
												.getString("OPERATOR_ID"));
								pr_opt_name
										.add(optlist.getJSONObject(i)
												.getString("OPERATOR_NAME"));
								pr_cntry_name
										.add(optlist.getJSONObject(i)
												.getString("COUNTRY_NAME"));
								// A row with LOCAL_LOWER_BOUND is a range product and gets blank
								// face values; any other row gets face values and blank bounds, so
								// all ten lists keep the same length.
								if (optlist.getJSONObject(i).has(
										"LOCAL_LOWER_BOUND")) {
									pr_localface.add("");
									pr_usdface.add("");
									pr_localdown
											.add(optlist
													.getJSONObject(i)
													.getString(
															"LOCAL_LOWER_BOUND"));
									pr_localup
											.add(optlist
													.getJSONObject(i)
													.getString(
															"LOCAL_UPPER_BOUND"));
									pr_usddown
											.add(optlist.getJSONObject(i)
													.getString("USD_LOWER_BOUND"));
									pr_usdup.add(optlist.getJSONObject(i)
											.getString("USD_UPPER_BOUND"));
								} else {
									pr_localface
											.add(optlist
													.getJSONObject(i)
													.getString(
															"LOCAL_FACE_VALUE"));
									pr_usdface
											.add(optlist
													.getJSONObject(i)
													.getString("USD_FACE_VALUE"));
									pr_localdown.add("");
									pr_localup.add("");
									pr_usddown.add("");
									pr_usdup.add("");
								}
								// All products are written in one call after the last row; with an
								// empty array only the earlier removal takes effect.
								if (i == optlist.length() - 1) {
									DatabaseUtil.addproducts(c, pr_pro_id,
											pr_opt_id, pr_opt_name,
											pr_cntry_name, pr_localface,
											pr_usdface, pr_localup, pr_localdown,
											pr_usdup, pr_usddown);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}


	/**
	 * Fetches exchange rates and currency values for the selected country.
	 */
	public static void getcurrencyinfodatabase(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "6");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		params.put("country_id", DatabaseUtil.getCountries()
				.get(Pref.getIntValue(c, "dorromex",
						"countrySelectedIndex")).countryId
				+ "");
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ArrayList<String> curr_country_id = new ArrayList<String>();
							ArrayList<String> curr_country_name = new ArrayList<String>();
							ArrayList<String> curr_country_usdexchngerate = new ArrayList<String>();
							ArrayList<String> curr_country_ngnexchangerate = new ArrayList<String>();
							ArrayList<String> curr_country_currency = new ArrayList<String>();
							JSONObject jsonObject = new JSONObject(response);
							JSONArray countrylist = jsonObject
									.getJSONArray("MESSAGE");

							// Five parallel lists are filled in step, one entry per country row.
							for (int i = 0; i < countrylist.length(); i++) {
								curr_country_id
										.add(countrylist.getJSONObject(i)
												.getString("ID"));
								curr_country_name
										.add(countrylist.getJSONObject(i)
												.getString("COUNTRY"));

								curr_country_usdexchngerate
										.add(countrylist
												.getJSONObject(i)
												.getString(
														"USD_EXCHANGE_RATE"));
								curr_country_currency
										.add(countrylist
												.getJSONObject(i)
												.getString("CURRENCY_VALUE"));
								curr_country_ngnexchangerate
										.add(countrylist
												.getJSONObject(i)
												.getString(
														"NAIRA_EXCHANGE_RATE"));
								// The table is dropped, recreated and filled only on the last
								// element, so an empty array leaves the existing rates in place.
								if (i == countrylist.length() - 1) {
									DatabaseUtil.dropexchnge(c);
									DatabaseUtil.createExchangeRates(c);
									DatabaseUtil.addExchangeRates(c,
											curr_country_id,
											curr_country_name,
											curr_country_currency,
											curr_country_usdexchngerate,
											curr_country_ngnexchangerate);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}


	/**
	 * Fetches the operators of the selected country.
	 */
	public static void getoperatorlist(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "9");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		params.put("country_id", DatabaseUtil.getCountries()
				.get(Pref.getIntValue(c, "dorromex",
						"countrySelectedIndex")).countryId
				+ "");
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						try {
							ArrayList<String> opt_country_id = new ArrayList<String>();
							ArrayList<String> opt_opt_id = new ArrayList<String>();
							ArrayList<String> opt_opt_name = new ArrayList<String>();
							JSONObject jsonObject = new JSONObject(response);
							// The selected country's operators are removed before the response is
							// parsed.
							DatabaseUtil.del_operator(
									c,
									DatabaseUtil.getCountries()
											.get(Pref.getIntValue(
													c,
													"dorromex",
													"countrySelectedIndex")).countryId
											+ "");
							JSONArray optlist = jsonObject
									.getJSONArray("MESSAGE");
							for (int i = 0; i < optlist.length(); i++) {
								// Each row's country id comes from the selected country in prefs
								// rather than from the response.
								opt_country_id.add(DatabaseUtil.getCountries()
										.get(Pref.getIntValue(c,
												"dorromex",
												"countrySelectedIndex")).countryId
										+ "");
								opt_opt_id.add(optlist.getJSONObject(i)
										.getString("OPERATOR_ID"));
								opt_opt_name.add(optlist.getJSONObject(i)
										.getString("OPERATOR_NAME"));
								// The operators are written in one call after the last row, so an
								// empty array writes nothing.
								if (i == optlist.length() - 1) {
									DatabaseUtil.addopt(c, opt_country_id,
											opt_opt_id, opt_opt_name);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}


	/**
	 * Fetches fee coefficients keyed by phone prefix for the selected country.
	 */
	public static void get_Fee_Coefficients(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "16");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		params.put("country_id", DatabaseUtil.getCountries()
				.get(Pref.getIntValue(c, "dorromex",
						"countrySelectedIndex")).countryId
				+ "");
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ArrayList<String> freeid = new ArrayList<String>();
							ArrayList<String> phone_prefix = new ArrayList<String>();
							ArrayList<String> feecoefficient = new ArrayList<String>();
							ArrayList<String> update_date = new ArrayList<String>();
							JSONObject jsonObject = new JSONObject(response);
							// All stored fee coefficients are removed, with no country filter,
							// before the new ones are parsed.
							DatabaseUtil.del_fee_coefficient(c);
							JSONArray fee_array = jsonObject
									.getJSONArray("MESSAGE");
							for (int i = 0; i < fee_array.length(); i++) {
								freeid.add(fee_array.getJSONObject(i).getString(
										"ID"));
								phone_prefix
										.add(fee_array
												.getJSONObject(i)
												.getString(
														"PHONE_PREFIX"));
								feecoefficient
										.add(fee_array
												.getJSONObject(i)
												.getString(
														"FEE_COEFFICIENT"));
								// Every row gets the same fixed update-date text.
								update_date.add("22/2/2014");
								// The fees are written in one call after the last row, so an empty
								// array writes nothing.
								if (i == fee_array.length() - 1) {
									DatabaseUtil.add_fee(c, freeid,
											phone_prefix, feecoefficient,
											update_date);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}

	/**
	 * For each operator it finds the country name and currency, collects that operator's products
	 * for that country, and calls addtodb for the same index. It runs on
	 * AsyncParsing_create_group's background thread and uses the lists loaded by AsyncParsing_get.
	 */
	private void getcountryoperators() {
		for (int i = 0; i < co_operators.size(); i++) {
			for (int j = 0; j < co_countrys.size(); j++) {
				// The first country with the same id gives the name; country_name is a field, so
				// when no country matches it keeps the previous operator's value.
				if (co_countrys.get(j).countryId == co_operators.get(i).countryId) {
					country_name = co_countrys.get(j).countryName;

              temp1 = true;
					break;
				}
			}
			// A product is kept only when both the operator id and the country name match, so one
			// operator id found in two countries gets its products split by country.
			for (int j = 0; j < co_productsitem.size(); j++) {
				if (co_operators.get(i).operatorId == co_productsitem.get(j).operatorId) {
					if (country_name.equals(co_productsitem.get(j).countryName)) {
						perticular_country_productsitem.add(co_productsitem
								.get(j));

					}
				}
          if(j==co_productsitem.size()-1){
          temp2 = true;
          }
			}
			// Every exchange-rate row is scanned without a break, so the last row with the
			// country's id decides the currency.
			for (int k = 0; k < co_exchangerate.size(); k++) {
				if (co_exchangerate.get(k).countryId == co_operators.get(i).countryId) {
					currency = co_exchangerate.get(k).currencyValue;
				}
        // temp3 is set only when co_exchangerate has at least one row. addtodb checks temp3, so
        // an empty exchange-rate table makes it skip the write.
        if(k==co_exchangerate.size()-1){
        temp3 = true;
        }
			}
			// addtodb is called for every operator, matched or not, because it also clears the
			// scratch list and sets temp on the last index.
			addtodb(i);

		}

	}

	/**
	 * Reached from AsyncParsing_create_group.onPostExecute on the main thread; it waits until temp
	 * is set or there are no operators, sleeping 1 second between checks by calling itself.
	 */
	private void dointent() {
    // addtodb sets temp on the last index in both of its branches, so after a complete background
    // pass this check passes at once.
    if (temp || co_operators.size() == 0) {
      if (progDialog != null && progDialog.isShowing()) {
      }
      // Registration runs next, and its success leads to requestactivation.
      register_app(StartupSecondSettingActivity.this);
    } else {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      dointent();
    }
	}
  /**
   * Waits until all six dataget prefs read 1 and then starts the local-table read. It is reached
   * from Async_data5.check on the main thread, so each 1-second wait sleeps that thread.
   */
  public void checkint(){
    if (Pref.getIntValue(StartupSecondSettingActivity.this, "dorromex",
            "dataget_1") == 1
            && Pref.getIntValue(StartupSecondSettingActivity.this,
            "dorromex", "dataget_2") == 1
            && Pref.getIntValue(
            StartupSecondSettingActivity.this,
            "dorromex",
            "dataget_3") == 1 && Pref.getIntValue(
            StartupSecondSettingActivity.this, "dorromex",
            "dataget_4") == 1 && Pref.getIntValue(
            StartupSecondSettingActivity.this, "dorromex",
            "dataget_5") == 1 && Pref.getIntValue(
            StartupSecondSettingActivity.this, "dorromex",
            "dataget_6") == 1) {
        new AsyncParsing_get().execute();
    }else{
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      checkint();
    }

  }



	/**
	 * Writes the two top-up amount rows, one in USD and one in local currency, for operator i,
	 * using the products gathered by getcountryoperators. When the flags it checks are not all
	 * set, nothing is written for operator i.
	 */
	public void addtodb(int i) {
    if (temp1 && temp1
            &&temp3) {
			if (perticular_country_productsitem.size() != 0) {
				// A positive local lower bound on the first product selects the range form, type
				// 1; only that first product's bounds are used even when more products were
				// collected.
				if (perticular_country_productsitem.get(0).localLowerBound > 0) {
					CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
					countryOperatorItem.countryId = co_operators.get(i).countryId;
					countryOperatorItem.operatorId = co_operators.get(i).operatorId;
					countryOperatorItem.topupAmountType = 1;
					// The range string has the form "USD low:USD high". For example, bounds 1 and
					// 50 give "USD 1.0:USD 50.0" when the bounds are doubles.
					countryOperatorItem.topupAmounts = "USD "
							+ perticular_country_productsitem.get(0).usdLowerBound
							+ ":USD "
							+ perticular_country_productsitem.get(0).usdUpperBound;
					// The same item is written for USD first and only then gets local amounts for
					// the second write, so each add call must come before the next overwrite of
					// topupAmounts.
					DatabaseUtil.add_c_o_usd_local_face(this, countryOperatorItem);
					// With currency "X" and local bounds that print as 100 and 5000, the string is
					// "X 100:X 5000".
					countryOperatorItem.topupAmounts = currency
							+ " "
							+ perticular_country_productsitem.get(0).localLowerBound
							+ ":" + currency + " "
							+ perticular_country_productsitem.get(0).localUpperBound;
					DatabaseUtil.add_c_o_local_local_face(this,
							countryOperatorItem);
				} else {
					CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
					countryOperatorItem.countryId = co_operators.get(i).countryId;
					countryOperatorItem.operatorId = co_operators.get(i).operatorId;
					// Without a positive lower bound, type 0 lists the face value of every
					// collected product.
					countryOperatorItem.topupAmountType = 0;
					// Inside this block temp and temp1 are local lists that hide the boolean
					// fields of the same names.
					ArrayList<String> temp = new ArrayList<String>();
					for (int j = 0; j < perticular_country_productsitem.size(); j++) {
						temp.add("USD "
								+ perticular_country_productsitem.get(j).usdFaceValue);
					}
					// For face values printing as 5 and 10, toString gives "[USD 5, USD 10]", and
					// stripping the brackets leaves "USD 5, USD 10".
					countryOperatorItem.topupAmounts = temp.toString()
							.replace("[", "").replace("]", "");
					DatabaseUtil.add_c_o_usd_local_face(this, countryOperatorItem);
					ArrayList<String> temp1 = new ArrayList<String>();
					for (int j = 0; j < perticular_country_productsitem.size(); j++) {
						temp1.add(currency
								+ " "
								+ perticular_country_productsitem.get(j).localFaceValue);
					}
					countryOperatorItem.topupAmounts = temp1.toString()
							.replace("[", "").replace("]", "");
					DatabaseUtil.add_c_o_local_local_face(this,
							countryOperatorItem);
				}

			}
			// temp is set on the last operator whether or not that operator had products, which
			// releases dointent.
			if (i == co_operators.size() - 1) {
        temp=true;
			}
		} else {
			// The flags are set before this call on the same thread, so they cannot change here.
			if (i == co_operators.size() - 1) {
				temp = true;
			}
		}
		// Clearing here resets the per-operator product list so the next operator starts empty. The
		// list is also cleared when the operator is skipped.
		perticular_country_productsitem.clear();

	}

	/**
	 * Builds the progress dialog, then refreshes the country table from the server and continues
	 * with getAuthToken if the selected country still exists.
	 */
	public void getcountries(final Context c) {

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("cmd", "11");

	  // The dialog's custom view holds the percentage label and two localized lines of text.
	  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	  View view = inflater.inflate(R.layout.custom_dig_time, null);
	  tv_time =(TextView)view.findViewById(R.id.tv_per);
	  TextView t1=(TextView)view.findViewById(R.id.t1);
	  TextView t2=(TextView)view.findViewById(R.id.t2);
	  t1.setText(Localization.sharedInstance(this).localizedText("Please wait"));
	  t2.setText(Localization.sharedInstance(this).localizedText("Updating App Parameters"));
	  tv_time.setText("2%");
	  // A new non-cancelable dialog replaces progDialog on every call.
	  progDialog = new ProgressDialog(this,
			  android.R.style.Theme_Light_NoTitleBar_Fullscreen);

	  progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  progDialog.setCancelable(false);
	  if (progDialog != null && !progDialog.isShowing()) {
		  progDialog.show();
	  }

	  if (view != null) {
		  progDialog.setContentView(view);
	  } else {
		  System.out.println(" - VIEW is NULL -");
	  }
		params.put("api", "call");
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
              Log.e("Working", "11");
							ArrayList<String> cntry_country_id = new ArrayList<String>();
							ArrayList<String> cntry_country_name = new ArrayList<String>();
							ArrayList<String> cntry_country_code = new ArrayList<String>();
							ArrayList<String> cntry_country_phno_size = new ArrayList<String>();
							ArrayList<String> cntry_country_currency = new ArrayList<String>();
							JSONObject jsonObject = new JSONObject(response);
							JSONArray countrylist = jsonObject
									.getJSONArray("MESSAGE");

							for (int i = 0; i < countrylist.length(); i++) {
								cntry_country_id.add(countrylist
										.getJSONObject(i).getString(
												"ID"));
								cntry_country_name.add(countrylist
										.getJSONObject(i).getString(
												"COUNTRY"));

								cntry_country_code
										.add(countrylist.getJSONObject(i)
												.getString(
														"COUNTRY_CODE"));
								cntry_country_currency
										.add(countrylist.getJSONObject(i)
												.getString(
														"CURRENCY"));
								// Every country gets the same fixed phone length "20".
								cntry_country_phno_size.add("20");
							}
							// The selected country's id is read from the old table before it is
							// dropped, so the choice can be found again after rows change
							// position.
							int id = DatabaseUtil
									.getCountries()
									.get(Pref.getIntValue(
											c,
											"dorromex",
											"countrySelectedIndex")).countryId;
							// The country table is dropped, recreated and filled even when the
							// array is empty.
							DatabaseUtil.dropcountrys(c);
							DatabaseUtil.createcountrytable(c);
							DatabaseUtil.addcountry(c, cntry_country_id,
									cntry_country_name, cntry_country_code,
									cntry_country_phno_size,
									cntry_country_currency);
							// The test compares text, so id 12 matches "12" but not "012".
							if (cntry_country_id.contains(id + "")) {
								// The new position is written to all three index prefs; a country
								// that moves from row 3 to row 5 sets each of them to 5.
								for (int i = 0; i < DatabaseUtil.getCountries()
										.size(); i++) {
									if (DatabaseUtil.getCountries().get(i).countryId == id) {
										Pref.setIntValue(
												StartupSecondSettingActivity.this,
												"dorromex",
												"countrySelectedIndex",
												i);
										Pref.setIntValue(
												StartupSecondSettingActivity.this,
												"dorromex",
												"countrySelectedIndex_share",
												i);
										Pref.setIntValue(
												StartupSecondSettingActivity.this,
												"dorromex",
												"countrySelectedIndex_nok",
												i);
										break;
									}
								}
								// Continues only after the indexes are remapped, because
								// getAuthToken reads countrySelectedIndex_nok.
								getAuthToken();
							} else {
								// If the selected country is no longer listed, the user picks
								// another; on return, onResume calls getcountries again when
								// is_from_country_selected is true.
								progDialog.dismiss();
								Intent i = new Intent(c, Supported_country.class);
								startActivity(i);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// A failed country request closes the dialog and shows an error, leaving
						// the stored tables unchanged.
						e.printStackTrace();
						if (progDialog != null && progDialog.isShowing()) {
							progDialog.dismiss();
						}
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}

	/**
	 * Fetches payment gateway settings and stores the first entry's name, id, minimum amount and
	 * currency plus four PARAMS values in prefs.
	 */
	public static void getvervesdkdata(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "32");
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray countrylist = jsonObject
									.getJSONArray("MESSAGE");
							JSONObject verve_object2 = countrylist
									.getJSONObject(0);
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_GATEWAY_NAME",
									verve_object2
											.getString("GATEWAY_NAME"));
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_GATEWAY_ID",
									verve_object2
											.getString("GATEWAY_ID"));
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_MINIMUM_AMOUNT",
									verve_object2
											.getString("MINIMUM_AMOUNT"));
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_GATEWAY_CURRENCY",
									verve_object2
											.getString("GATEWAY_CURRENCY"));
							// PARAMS values are read by position 0 to 3, so their order in the
							// response decides which pref each lands in; fewer than four entries
							// throws after the earlier prefs are written.
							JSONArray array_params = verve_object2
									.getJSONArray("PARAMS");
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_CLIENT_ID",
									array_params
											.getJSONObject(0)
											.getString(
													"VALUE"));
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_CLIENT_SECRET",
									array_params
											.getJSONObject(1)
											.getString(
													"VALUE"));
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_MERCHANT_ACCOUNT",
									array_params
											.getJSONObject(2)
											.getString(
													"VALUE"));
							Pref.setStringValue(
									c,
									"dorromex",
									"VERVE_PAYMENT_CODE",
									array_params
											.getJSONObject(3)
											.getString(
													"VALUE"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization
												.sharedInstance(c)
												.localizedText(
														"Could not obtain auth token."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}


	/**
	 * Requests an activation code from a separate service, authenticating with auth_token_share
	 * from register_app rather than with auth_token.
	 */
	public void requestactivation(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth_token", Pref.getStringValue(c,
				"dorromex", "auth_token_share"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		int countryIndex = 	Pref.getIntValue(c,
				"dorromex",
				"countrySelectedIndex_nok");
		// sender_country_code carries the selected country's id, not its dialing code.
		params.put("sender_country_code", DatabaseUtil
				.getCountries().get(countryIndex)
				.countryId+"");
		String valueOperator =
				Pref.getStringValue(c,
				"dorromex",
				"operator_nok");
		params.put("operator_id", valueOperator);
		String valueEmail = Pref.getStringValue(c,
				"dorromex",
				"email");
		params.put("email_address", valueEmail);
		ArrayList<CountryItem> countryItem = DatabaseUtil.getCountries();
		String countryCode = 	String.valueOf(countryItem.get(countryIndex).countryCode);
		String nokPhoneNumber =
				Pref.getStringValue(c,
				"dorromex",
				"nok_phone_number");
		// The phone number has the same format as in getAuthToken: country code followed by the
		// stored number.
		String valueFinalNo =
				 countryCode+nokPhoneNumber;
		params.put("phone_number", valueFinalNo);
		client.post("https://smsrelay.example/api/v1/request-activation?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							Log.e("response", "received");
							// On success the dialog is closed, activation_code is stored,
							// MenuActivity is opened, the timer is stopped and this screen is
							// finished.
							progDialog.dismiss();
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
						Pref.setStringValue(c, "dorromex",
									"activation_code",
									jsonObjectBody.getString("activation_code"));
							Intent intent =
										new Intent(
														StartupSecondSettingActivity.this,
														MenuActivity.class);
							startActivity(intent);
							// timer was created in getAuthToken, which runs earlier on the only
							// path in this class that reaches this call.
							timer.cancel();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply without "body" or "activation_code" shows an error, and
							// progDialog is already closed at that point.
							new AlertDialog.Builder(c)
									.setTitle(Localization.sharedInstance(c).localizedText("Error"))
									.setMessage(Localization.sharedInstance(c).localizedText("Please try again."))
									.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), null).show();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization.sharedInstance(c).localizedText(
												"Please try again."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}

	/**
	 * Registers the app with the email, discount code, client id and installation country, stores
	 * the returned auth_token_share, and then requests activation. On failure it closes the
	 * progress dialog and shows an error.
	 */
	public void register_app(final Context c) {
		Log.e("in","friends");
		tv_time.setText("95%");
		// The index comes from countrySelectedIndex but is used on the list from
		// getCountriesShare, so both lists need the same row order.
		int countrySelectedIndex = Pref.getIntValue(c, "dorromex",
				"countrySelectedIndex");
		CountryItem c_item = DatabaseUtil.getCountriesShare(c).get(
				countrySelectedIndex);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("email",
				Pref.getStringValue(c, "dorromex", "email"));
		params.put(
				"discount_code",
				Pref.getStringValue(c, "dorromex",
						"discount"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
  // The installation country is sent by name, not by id.
  params.put("installation_country",
    c_item.countryName + "");
		params.put("os_code", "3");
		client.post("https://api.appmaker.example/msp/api/v1/apps/create?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.e("response", "received");
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("body");
							// app_registerd is set to 0 and auth_token_share is stored before
							// requestactivation, which reads that token from prefs.
							Pref.setIntValue(c, "dorromex",
									"app_registerd", 0);
							Pref.setStringValue(c, "dorromex",
									"auth_token_share",
									jsonObject2.getString("auth_token"));
							requestactivation(StartupSecondSettingActivity.this);
						} catch (JSONException e) {
							// A malformed reply closes the dialog without showing an error
							// message.
							e.printStackTrace();
							if (progDialog != null && progDialog.isShowing()) {
								progDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(Throwable e) {
						Log.e("response", "fail");
						if (progDialog != null && progDialog.isShowing()) {
							progDialog.dismiss();
						}
						new AlertDialog.Builder(c)
								.setTitle(Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(Localization.sharedInstance(c).localizedText("Please try again."))
								.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), null).show();
					}
				});
	}

	/**
	 * Fetches the cost per SMS for each destination; Async_data calls it only while
	 * costpersms_done is not 0.
	 */
	public void getcostpersms(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		client.post("https://topupvendor.example/webservices/v2/index.php/noksms/getdestinations", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ArrayList<String> array_id = new ArrayList<String>();
							ArrayList<String> array_country_name = new ArrayList<String>();
							ArrayList<String> array_cost_per_sms = new ArrayList<String>();
							JSONObject jsonObject = new JSONObject(response);
							JSONArray countrylist = jsonObject
									.getJSONArray("MESSAGE");
							for (int i = 0; i < countrylist.length(); i++) {
								array_id.add(countrylist.getJSONObject(i)
										.getString("id"));
								array_country_name.add(countrylist
										.getJSONObject(i).getString(
												"country_name"));
								array_cost_per_sms
										.add(countrylist.getJSONObject(i)
												.getString(
														"cost_per_sms"));
							}
							// Unlike the other fetchers, the table is rebuilt after the loop, so
							// an empty array still leaves an empty new table.
							DatabaseUtil.dropcostpersms(c);
							DatabaseUtil.createcostpersms(c);
							DatabaseUtil.addcostpersms(c, array_id,
									array_country_name, array_cost_per_sms);
							// Setting costpersms_done to 0 keeps later runs of Async_data from
							// fetching this again.
							Pref.setIntValue(StartupSecondSettingActivity.this,
									"dorromex",
									"costpersms_done", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c).localizedText("Error"))
								.setMessage(
										Localization.sharedInstance(c).localizedText(
												"Please try again."))
								.setPositiveButton(
										Localization.sharedInstance(c).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					}
				});

	}

	/**
	 * Reads the four local tables in the background and then starts AsyncParsing_create_group.
	 */
	class AsyncParsing_get extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Restores the database name saved by Async_data.onPreExecute and initializes the
			// database before reading from it.
			Constants.DB_NAME = db_name;
			Utils.initDatabase(StartupSecondSettingActivity.this);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The list fields are replaced on the background thread; getcountryoperators reads
			// them only after this task's onPostExecute.
			co_countrys = DatabaseUtil.getCountries();
			co_exchangerate = DatabaseUtil.getExchangeRates();
			co_operators = DatabaseUtil.getOperators();
			co_productsitem = DatabaseUtil.getProducts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			new AsyncParsing_create_group().execute();
		}

	}

	class AsyncParsing_create_group extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.customdialoge, null);
			// Progress moves to 92% while the amount rows are built.
			tv_time.setText("92%");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getcountryoperators runs off the main thread and touches only the database and
			// fields, no views.
			getcountryoperators();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the main thread, dointent decides when registration may start.
			dointent();
		}

	}

	/**
	 * First chain step, at 16%: fetches coefficients, then its check polls every second until
	 * isFinish is "True" and starts Async_data1.
	 */
	public class Async_data extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Records the current database name for AsyncParsing_get to restore later.
			db_name = Constants.DB_NAME;
			tv_time.setText("16%");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.e("Async_data","Async_data");
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {


				// Only a "False" flag issues work, so a step already "Working" or "True" is not
				// requested twice.
				if (isFinish.equals("False")) {


					// The cost-per-SMS fetch is started alongside the first dataset while
					// costpersms_done is not 0.
					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "costpersms_done") != 0) {
						getcostpersms(StartupSecondSettingActivity.this);
					}


					// A dataset already marked 1 lets this step pass without a request.
					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "dataget_1") == 1) {
						isFinish = "True";
					} else {
						isFinish = "Working";
						// getcoefficient returns at once; its response arrives later through the
						// HTTP client's callback.
						getcoefficient(StartupSecondSettingActivity.this);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			check();
		}

		/**
		 * Each check either starts the next step or reposts itself after 1 second, with no limit
		 * on how many times.
		 */
		public void check() {

			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)
					&& isFinish.equals("True")) {
				if (progress != null && progress.isShowing()) {

				}
				handler1.removeCallbacks(runnable);
				new Async_data1().execute();
			} else {

				runnable = new Runnable() {

					@Override
					public void run() {
						check();
					}
				};
				handler1.postDelayed(runnable, 1000);

			}
		}

	}

	/**
	 * Second step, at 32%: fetches gateways unless dataget_2 is 1, then waits for isFinish1 before
	 * starting Async_data2.
	 */
	public class Async_data1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tv_time.setText("32%");

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {


				if (isFinish1.equals("False")) {

					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "dataget_2") == 1) {
						isFinish1 = "True";
					} else {
						isFinish1 = "Working";
						getgetways(StartupSecondSettingActivity.this);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			check();
		}

		public void check() {

			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)
					&& isFinish1.equals("True")) {

				handler2.removeCallbacks(runnable);
				new Async_data2().execute();
			} else {

				runnable = new Runnable() {

					@Override
					public void run() {
						check();
					}
				};
				handler2.postDelayed(runnable, 1000);

			}
		}

	}

	/**
	 * Third step, at 48%: fetches products unless dataget_3 is 1, then waits for isFinish2 before
	 * starting Async_data3.
	 */
	public class Async_data2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tv_time.setText("48%");

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {


				if (isFinish2.equals("False")) {

					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "dataget_3") == 1) {
						isFinish2 = "True";
					} else {
						isFinish2 = "Working";
						getproductlist(StartupSecondSettingActivity.this);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			check();
		}

		public void check() {


			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)
					&& isFinish2.equals("True")) {
				handler3.removeCallbacks(runnable);
				new Async_data3().execute();
			} else {

				runnable = new Runnable() {

					@Override
					public void run() {
						check();
					}
				};
				handler3.postDelayed(runnable, 1000);

			}

		}

	}

	/**
	 * Fourth step, at 64%: fetches operators unless dataget_4 is 1, then waits for isFinish3
	 * before starting Async_data4.
	 */
	public class Async_data3 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tv_time.setText("64%");

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {

				if (isFinish3.equals("False")) {
					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "dataget_4") == 1) {
						isFinish3 = "True";
					} else {
						isFinish3 = "Working";
						getoperatorlist(StartupSecondSettingActivity.this);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			check();
		}

		public void check() {
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)
					&& isFinish3.equals("True")) {

				handler4.removeCallbacks(runnable);
				new Async_data4().execute();
			} else {

				runnable = new Runnable() {

					@Override
					public void run() {
						check();
					}
				};
				handler4.postDelayed(runnable, 1000);

			}
		}

	}

	/**
	 * Fifth step, with no change to the percentage: fetches fee coefficients unless dataget_5 is
	 * 1, then waits for isFinish4 before starting Async_data5.
	 */
	public class Async_data4 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {

				if (isFinish4.equals("False")) {
					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "dataget_5") == 1) {
						isFinish4 = "True";
					} else {
						isFinish4 = "Working";
						get_Fee_Coefficients(StartupSecondSettingActivity.this);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			check();
		}

		public void check() {
			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)
					&& isFinish4.equals("True")) {
				handler4.removeCallbacks(runnable);
				new Async_data5().execute();
			} else {

				runnable = new Runnable() {

					@Override
					public void run() {
						check();
					}
				};
				handler4.postDelayed(runnable, 1000);

			}

		}
	}

	/**
	 * Last step, at 88%: fetches exchange rates unless dataget_6 is 1, then waits for isFinish5
	 * and hands over to checkint.
	 */
	public class Async_data5 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tv_time.setText("88%");

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)) {


				if (isFinish5.equals("False")) {


					if (Pref.getIntValue(StartupSecondSettingActivity.this,
							"dorromex", "dataget_6") == 1) {
						isFinish5 = "True";
					} else {
						isFinish5 = "Working";
						getcurrencyinfodatabase(StartupSecondSettingActivity.this);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			check();
		}

		public void check() {

			if (ConnectivityService
					.checkInternetConnection(StartupSecondSettingActivity.this)
					&& isFinish5.equals("True")) {

				if (progDialog != null && progDialog.isShowing()) {

				}
				handler6.removeCallbacks(runnable);
				// checkint waits for all six dataget prefs, not just the flags checked by the
				// chain.
				checkint();
			} else {

				runnable = new Runnable() {

					@Override
					public void run() {
						check();
					}
				};
				handler6.postDelayed(runnable, 1000);

			}
		}

	}

}
