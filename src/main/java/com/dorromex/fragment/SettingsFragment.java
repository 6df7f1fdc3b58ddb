/*
 * Shows and edits the user's settings (email, country, language and currency), and when Save
 * confirms a new country it refreshes that country's data from the web service before opening
 * TopupFragment. The country being picked is kept in the "countrySelectedIndex_temp" preference
 * until Save compares it with the saved index. A changed country starts a chain of AsyncTasks:
 * Async_data through Async_data5 each start one download while its
 * StartupSecondSettingActivity.isFinish flag reads "False", then poll once a second until that
 * flag reads "True" before starting the next step. After the last step, checkint waits for all six
 * dataget preferences to equal 1, AsyncParsing_get loads countries, rates, operators and products
 * from DatabaseUtil, and AsyncParsing_create_group writes one USD row and one local row for each
 * operator. dointent then closes the progress dialog, stops the connection timer, stores the email
 * and switches to TopupFragment.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dorromex.entity.LanguageItem;
import com.dorromex.entity.OperatorItem;
import com.dorromex.entity.ProductItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a MenuActivity. Preferences are all read and written under the "dorromex" name,
 * and the download helpers below are static so they only need a Context.
 */
public class SettingsFragment extends Fragment {
    /**
     * Set in onAttach. It is the Context for every preference access, dialog, database write and
     * fragment transaction in this class.
     */
    private MenuActivity parent;

    private ImageView ivMenu;
    private TextView tvHeader1;
    private TextView tvHeader2;
    private TextView tvHeader3;
    private TextView tvFooter1;
    private TextView tvFooter2;
    private EditText etEmail;
    private Button btnCountry;
    private Button btnLanguage;
    private Button btnCurrency;
    private Button btnSave;
    
    /**
     * Hidden by the global layout listener added in onResume while the keyboard takes up the
     * screen.
     */
    private RelativeLayout lytBottom;
    /**
     * Its height is compared with the window root's height to detect the soft keyboard.
     */
    View activityRootView;
    
    /**
     * The saved country index read when the view is created. Save compares it with the "_temp"
     * preference to learn whether the user picked another country.
     */
    int temp_country_selected_index;
    
    /**
     * The co_ lists are replaced whole by AsyncParsing_get from the database and then read by
     * getcountryoperators.
     */
    ArrayList<ProductItem> co_productsitem = new ArrayList<ProductItem>();
    /**
     * Scratch list of the products that belong to the operator being processed. It is cleared at
     * the start of each operator and again at the end of addtodb.
     */
    ArrayList<ProductItem> perticular_country_productsitem = new ArrayList<ProductItem>();
    ArrayList<ExchangeRateItem> co_exchangerate = new ArrayList<ExchangeRateItem>();
    ArrayList<OperatorItem> co_operators = new ArrayList<OperatorItem>();
    ArrayList<CountryItem> co_countrys = new ArrayList<CountryItem>();
    /**
     * Not read or written by the methods shown in this class.
     */
    ArrayList<CountryOperatorItem> country_optr = new ArrayList<CountryOperatorItem>();
    boolean settingsflag = false;
    /**
     * temp becomes true once the group build has handled the last operator, or at once when there
     * are no operators, and dointent waits for it. temp1 to temp3 gate addtodb: the country was
     * found, the products were scanned and the rates were scanned.
     */
    boolean temp = false;
    boolean temp1 = false;
    boolean temp2 = false;
    boolean temp3 = false;
    
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
    		  "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
    		  "\\@" +
    		  "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
    		  "(" +
    		  "\\." +
    		  "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
    		  ")+"
    		  );
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = (MenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        
        // The layout's "parent" view, used later for the keyboard height check.
        activityRootView = (View) view.findViewById(R.id.parent);
        lytBottom = (RelativeLayout) view.findViewById(R.id.lyt_bottom);
        
        // The saved index is copied into "_temp", so the pickers change only the copy. The saved
        // value stays as the reference Save compares against.
        temp_country_selected_index = Pref.getIntValue(parent, "dorromex",
        		"countrySelectedIndex");
        Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_temp", temp_country_selected_index);
        
        // parent is already set by onAttach here, which initComponents needs for the font asset
        // and the saved email.
        initComponents(view);
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if(Pref.getIntValue(parent, "dorromex","dataget_1")==1
        		&& Pref.getIntValue(parent, "dorromex","dataget_2")==1
        		&& Pref.getIntValue(parent, "dorromex","dataget_3")==1
        		&& Pref.getIntValue(parent, "dorromex","dataget_4")==1
        		&& Pref.getIntValue(parent, "dorromex","dataget_5")==1
        		&& Pref.getIntValue(parent, "dorromex","dataget_6")==1)
        {
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hide the bottom layout while the soft keyboard is shown
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A gap of more than 100 pixels is taken as the keyboard being open. For example,
                // a 1920 root with a 1100 content view gives 820, so the bottom bar is hidden.
                if (heightDiff > 100) {
                    lytBottom.setVisibility(View.GONE);
                }
                else {
                    lytBottom.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Re-reads every button text and localized label from the current preferences on each
        // qualifying resume, such as returning from a picker activity.
        initValues();
    }
    }
    
    /**
     * Binds the views, applies the font and registers the listeners once per created view. Values
     * that depend on the data tables are filled later by initValues.
     */
    public void initComponents(View view) {
    	
        // Gives the initial focus to the main layout rather than to the email field.
        view.findViewById(R.id.mainLayout).requestFocus();
    	
        tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
        tvHeader2 = (TextView) view.findViewById(R.id.tv_header2);
        tvHeader3 = (TextView) view.findViewById(R.id.tv_header3);
        tvFooter1 = (TextView) view.findViewById(R.id.tv_footer1);
        tvFooter2 = (TextView) view.findViewById(R.id.tv_footer2);
        
        // Set Font Type
        Typeface tf = Typeface.createFromAsset(parent.getAssets(), "fonts/arial.ttf");
        // One asset font is shared by all five labels. Only tvHeader2 uses the regular style; the
        // others are italic.
        tvHeader1.setTypeface(tf, Typeface.ITALIC);
        tvHeader2.setTypeface(tf);
        tvHeader3.setTypeface(tf, Typeface.ITALIC);
        tvFooter1.setTypeface(tf, Typeface.ITALIC);
        tvFooter2.setTypeface(tf, Typeface.ITALIC);
        
        etEmail = (EditText) view.findViewById(R.id.et_email);
        // Lets the keyboard's Done action close the keyboard and drop focus from the email field.
        etEmail.setOnEditorActionListener(new DoneOnEditorActionListener());
        
        btnCountry = (Button) view.findViewById(R.id.btn_select_country);
        btnLanguage = (Button) view.findViewById(R.id.btn_select_language);
        btnCurrency = (Button) view.findViewById(R.id.btn_select_currency);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        
        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        
        // Prefills the saved email. Save writes it back only after the text passes the pattern.
        etEmail.setText(Pref.getStringValue(parent, "dorromex", "email"));
        
        btnCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// Records which picker is being opened (1 for country, 2 for language, 3 for
            	// currency) as a static value on MenuActivity before starting it.
            	MenuActivity.setChoose(1);
                Intent i = new Intent(parent, Activity_Globle.class);
                startActivity(i);
            }
        });
        
        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	MenuActivity.setChoose(2);
                Intent i = new Intent(parent, Activity_Globle.class);
                startActivity(i);
            }
        });
        
        btnCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	MenuActivity.setChoose(3);
                // Currency opens Activity_Globle_Setting, while country and language share
                // Activity_Globle.
                Intent i = new Intent(parent, Activity_Globle_Setting.class);
                startActivity(i);
            }
        });
        
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// matches() needs the whole text to fit the pattern, so leading or trailing spaces
				// make the address invalid.
				if (!EMAIL_ADDRESS_PATTERN.matcher(etEmail.getText().toString()).matches()) {
			           // The dialog only informs the user. Its button does nothing besides closing
			           // it, and no preference is changed on this path.
			           new AlertDialog.Builder(parent)
		               .setTitle(Localization.sharedInstance(parent).localizedText("Error"))
		               .setMessage(Localization.sharedInstance(parent).localizedText("Please enter a valid email address."))
		               .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"),
		                   new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int whichButton)
		                       {
		                       }
		                   }
		               ).show();
			    } else {
				
			    	// The country counts as changed when the picker left a "_temp" index different
			    	// from the one read at view creation.
			    	if(temp_country_selected_index != Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_temp"))
			        {
			        		int index = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_temp");
			        		// This is committed before the downloads start, because each download
			        		// reads countrySelectedIndex to build its country_id and to delete
			        		// that country's old rows.
			        		Pref.setIntValue(parent, "dorromex", "countrySelectedIndex", index);
			        		// The "_share" copy is kept equal to the committed index on both Save
			        		// paths.
			        		Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_share", index);
			        		
			        		// Clearing the six flags makes checkint wait for fresh data, and it
			        		// makes onResume skip its setup until the data is complete again.
			        		Pref.setIntValue(parent, "dorromex","dataget_1",0);
					        Pref.setIntValue(parent, "dorromex","dataget_2",0);
					        Pref.setIntValue(parent, "dorromex","dataget_3",0);
					        Pref.setIntValue(parent, "dorromex","dataget_4",0);
					        Pref.setIntValue(parent, "dorromex","dataget_5",0);
					        Pref.setIntValue(parent, "dorromex","dataget_6",0);
					        
					        // Each chain step starts its download only while its flag reads
					        // "False", so all six are reset before the chain begins.
					        StartupSecondSettingActivity.isFinish = "False";
					        StartupSecondSettingActivity.isFinish1 = "False";
					        StartupSecondSettingActivity.isFinish2 = "False";
					        StartupSecondSettingActivity.isFinish3 = "False";
					        StartupSecondSettingActivity.isFinish4 = "False";
					        StartupSecondSettingActivity.isFinish5 = "False";
					        
						
					        // The first step's onPreExecute shows the progress dialog and starts
					        // the connection timer. Navigation happens later in dointent.
					        new Async_data().execute();
			        }
			        else
			        {
			        	Log.e("temp_country_selected_index", ""+temp_country_selected_index);
			        	
			        	// The country did not change, so the saved index is written back unchanged
			        	// along with its "_share" copy.
			        	Pref.setIntValue(parent, "dorromex", "countrySelectedIndex", temp_country_selected_index);
			        	Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_share", temp_country_selected_index);
			        	
			        	Pref.setStringValue(parent, "dorromex", "email", etEmail.getText().toString());
			            // An operator index of -1 clears any earlier operator choice before the
			            // top-up screen opens.
			            Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);
				            
				    	// Pops this screen's back-stack entry, then replaces the container with a
				    	// new TopupFragment recorded under the name "topupFragment".
				    	parent.getSupportFragmentManager().popBackStack();
				    	FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
		                TopupFragment TopupFragment1 = new TopupFragment();
		                ft.replace(R.id.container, TopupFragment1);
		                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		                ft.addToBackStack("topupFragment");
		                ft.commit();
			        }
			    }
				
			}
		});
        
        // Opens the menu as a dialog fragment and refreshes this screen when the dialog closes,
        // because the language may have changed in it.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                // Runs the show transaction at once, so that getDialog() can return the created
                // dialog on the next line.
                parent.getSupportFragmentManager().executePendingTransactions();
                
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initValues();
                    }
                });
            }
        });
    }
    
    /**
     * Fills the button texts from preferences and applies the chosen language. The stored country
     * and language indexes must be valid positions in DatabaseUtil's lists, or get() throws.
     */
    public void initValues() {
    	
    	Log.e("in", "init");
    	
    	// pd is static, so the dialog closed here may come from an earlier refresh or from another
    	// instance of this fragment.
    	if(pd!=null)
    		pd.dismiss();

    	// Both branches show the pending "_temp" country (the saved one until a pick), so a later
    	// resume keeps showing the country that Save will apply. Both branches clear the flag.
    	if(SplashActivity.is_from_globle_setting)
    	{
    		btnCountry.setText(DatabaseUtil.getCountries().get(Pref.getIntValue(parent,
        			"dorromex", "countrySelectedIndex_temp")).countryName);
        	SplashActivity.is_from_globle_setting = false;
    	}
    	else
    	{
    		btnCountry.setText(DatabaseUtil.getCountries().get(Pref.getIntValue(parent,
            		"dorromex", "countrySelectedIndex_temp")).countryName);
    		SplashActivity.is_from_globle_setting = false;
    	}
    	
    	// The language index selects an entry of DatabaseUtil.getLanguages(), which is cast to
    	// LanguageItem for its display name.
    	btnLanguage.setText(((LanguageItem) DatabaseUtil.getLanguages().get(
            	Pref.getIntValue(parent, "dorromex", "languageSelectedIndex"))).languageName);
    	
    	
    	// The language name shown on the button selects the localization. This must run after that
    	// text is set and before setContent looks up strings.
    	Localization.sharedInstance(parent).setCurrentLocalization(parent, btnLanguage.getText().toString());
    	
        
    	// Index 0 shows "LOCAL" and any other stored value shows "USD". For example, 1 gives
    	// "USD".
    	btnCurrency.setText((Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0)? "LOCAL" : "USD");
    	
    	setContent();
    }
    
    /**
     * Looks up each label through Localization in its current language. The Save button text is
     * set without a lookup.
     */
    public void setContent() {
    	tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Please edit your email address and select country, currency & language."));
    	tvHeader2.setText(Localization.sharedInstance(parent).localizedText("NOTE") +":");
    	tvHeader3.setText(Localization.sharedInstance(parent).localizedText("All transaction reports will be sent to this email."));
    	tvFooter1.setText(Localization.sharedInstance(parent).localizedText("* Local - Selected Country Currency"));
    	tvFooter2.setText(Localization.sharedInstance(parent).localizedText("* USD - United States Dollar Currency"));
    	etEmail.setHint(Localization.sharedInstance(parent).localizedText("Email Address") + "......");
    	btnSave.setText("Save");
    }
    
    /**
     * Asks the web service (cmd 2) for the coefficients of the saved country and replaces that
     * country's rows with the reply. The post is asynchronous, so this returns before any reply
     * and the rows are written later in onSuccess.
     */
    public static void getcoefficient(final Context c) {
        
        AsyncHttpClient client = new AsyncHttpClient();
        
        RequestParams params = new RequestParams();
        
        params.put("cmd", "2");
        params.put("authtoken", Pref.getStringValue(c,  "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c,  "dorromex", "client_id"));
        // country_id is the countryId of the country list entry at the saved index, sent as a
        // string.
        params.put("country_id", ""+DatabaseUtil.getCountries().get(
            	Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
        
        client.post(Constants.WEBSERVICE_URL,params,new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response)
            {
                try
                {
                	
                	ArrayList<String>    cof_optid   = new ArrayList<String>();
                	ArrayList<String>    cof_optname = new ArrayList<String>();
                	ArrayList<String>    cof_cntid   = new ArrayList<String>();
                	ArrayList<String>    cof_cntname = new ArrayList<String>();
                	ArrayList<String>    gatid     	 = new ArrayList<String>();
                	ArrayList<String>    cof_usdcof       = new ArrayList<String>();
                	ArrayList<String>    cof_localcof     = new ArrayList<String>();
                	
                	 // Old rows are deleted before parsing. A reply with an empty MESSAGE array,
                	 // or one that fails to parse, therefore leaves this country with no
                	 // coefficient rows.
                	 DatabaseUtil.del_coefficient(c,"" + DatabaseUtil.getCountries().get(
                         	Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
 
                	// The reply must be an object whose MESSAGE is an array. Otherwise
                	// getJSONArray throws JSONException, which is caught and printed below.
                	JSONObject root = new JSONObject(response);
                    JSONArray optlist = root.getJSONArray("MESSAGE");
                    for (int i = 0; i < optlist.length(); i++)
                    {
                    	// The seven lists grow in step, so position i in each list holds the
                    	// fields of one row.
                    	cof_optid.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));cof_optname.add(optlist.getJSONObject(i).getString("OPERATOR"));  
                    	cof_cntid.add(optlist.getJSONObject(i).getString("COUNTRY_ID"));cof_cntname.add(optlist.getJSONObject(i).getString("COUNTRY"));
                    	gatid.add(optlist.getJSONObject(i).getString("PAYMENT_GATEWAY_ID"));
                    	cof_usdcof.add(optlist.getJSONObject(i).getString("USD_COEFFICIENT"));
                    	cof_localcof.add(optlist.getJSONObject(i).getString("LOCAL_COEFFICIENT"));
                    	
                        // Rows are stored in one call after the last element is parsed. A missing
                        // key on any element throws before this point, so nothing is stored.
                        if(i==optlist.length()-1)
                        {
                        	DatabaseUtil.addcoefficients(c, cof_optid,cof_optname,cof_cntid,cof_cntname,gatid,cof_usdcof,cof_localcof);
                           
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
                // The same message is shown for every failure of this request, with a button that
                // only closes the dialog.
                new AlertDialog.Builder(c)
                .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                .setMessage(
                    Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
                .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }
                ).show();
            }
        });
    }
    
    /**
     * Fetches the payment gateway list (cmd 7), which is not tied to a country, and rebuilds the
     * gateway table from it.
     */
    public static void getgetways(final Context c)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        
        params.put("cmd", "7");
        params.put("authtoken", Pref.getStringValue(c,  "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c,  "dorromex", "client_id"));
        
        client.post(Constants.WEBSERVICE_URL,params,new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response)
            {
                try
                {
                	ArrayList<String>    gtw_gtw_id   = new ArrayList<String>();
                    ArrayList<String>    gtw_gtw_name   = new ArrayList<String>();
                    ArrayList<String>    gtw_gtw_curr        = new ArrayList<String>();
                    ArrayList<String>    gtw_gtw_min       = new ArrayList<String>();
                      
                    JSONObject root = new JSONObject(response);
                    Log.e("gateways", ""+root);
                    JSONArray countrylist = root.getJSONArray("MESSAGE");
                    for (int i = 0; i < countrylist.length(); i++)
                    {
                    	gtw_gtw_id.add(countrylist.getJSONObject(i).getString("ID"));gtw_gtw_name.add(countrylist.getJSONObject(i).getString("PAYMENT_GATEWAY"));  
                    	gtw_gtw_curr.add(countrylist.getJSONObject(i).getString("GATEWAY_CURRENCY"));gtw_gtw_min.add(countrylist.getJSONObject(i).getString("GATEWAY_MINIMUM_LIMIT"));
                        
                        // Drop, create and insert happen only inside the last iteration, so an
                        // empty MESSAGE array keeps the old gateway table as it is.
                        if(i==countrylist.length()-1)
                        {
                        	  /*-----Paypal Hard Coded-----*/
                        	  gtw_gtw_id.add("7"); gtw_gtw_name.add("Paypal");
                              // One fixed row (id "7", currency "USD", minimum "10") is appended
                              // after the server rows, so the table holds one row more than the
                              // reply.
                              gtw_gtw_curr.add("USD"); gtw_gtw_min.add("10");
                        
                              // The table is dropped and created again before the insert, so rows
                              // from earlier replies never remain.
                              DatabaseUtil.dropgateways(c);
                              DatabaseUtil.creategateways(c);
                              DatabaseUtil.addgateways(c, gtw_gtw_id,gtw_gtw_name,gtw_gtw_curr,gtw_gtw_min);
                        
                           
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
                new AlertDialog.Builder(c)
                .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                .setMessage(
                    Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
                .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }
                ).show();
            }
        });
    }
    
    /**
     * Fetches the products for the saved country (cmd 8) and replaces that country's product rows
     * with them.
     */
    public static void getproductlist(final Context c) {
        
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        
        params.put("cmd", "8");
        params.put("authtoken", Pref.getStringValue(c,  "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c,  "dorromex", "client_id"));
        params.put("country_id", ""+DatabaseUtil.getCountries().get(
            	Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
        
        client.post(Constants.WEBSERVICE_URL,params,new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response)
            {
                try
                {
                	ArrayList<String>    pr_pro_id   = new ArrayList<String>();
                	ArrayList<String>    pr_opt_id   = new ArrayList<String>();
                	ArrayList<String>    pr_opt_name = new ArrayList<String>();
                	ArrayList<String>    pr_cntry_name = new ArrayList<String>();
                	ArrayList<String>    pr_localface     = new ArrayList<String>();
                	ArrayList<String>    pr_usdface       = new ArrayList<String>();
                	ArrayList<String>    pr_localup       = new ArrayList<String>();
                	ArrayList<String>    pr_localdown     = new ArrayList<String>();
                	ArrayList<String>    pr_usdup     	 = new ArrayList<String>();
                	ArrayList<String>    pr_usddown       = new ArrayList<String>();
                	
                	// Deletion is keyed by the country name, while the request sends the country
                	// id.
                	DatabaseUtil.del_products(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c,
                			"dorromex", "countrySelectedIndex")).countryName);
                	JSONObject root = new JSONObject(response);
                	JSONArray optlist = root.getJSONArray("MESSAGE");
                    for (int i = 0; i < optlist.length(); i++)
                    {
                    	pr_pro_id.add(optlist.getJSONObject(i).getString("PRODUCT_ID"));pr_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));  
                    	pr_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));pr_cntry_name.add(optlist.getJSONObject(i).getString("COUNTRY_NAME"));
                        
                        // Range products carry bounds, fixed products carry face values
                        if(optlist.getJSONObject(i).has("LOCAL_LOWER_BOUND"))
                        {
                        	// Every row adds one entry to all ten lists, with "" in the unused
                        	// columns, so the lists stay aligned. For example, a range row with
                        	// bounds 100 and 5000 adds "" to both face lists and its bounds to the
                        	// four bound lists.
                        	pr_localface.add("");
            				pr_usdface.add("");
            				// Only the presence of LOCAL_LOWER_BOUND decides the branch. The other
            				// three bound keys must then be present, or getString throws.
            				pr_localdown.add(optlist.getJSONObject(i).getString("LOCAL_LOWER_BOUND"));pr_localup.add(optlist.getJSONObject(i).getString("LOCAL_UPPER_BOUND"));
            				pr_usddown.add(optlist.getJSONObject(i).getString("USD_LOWER_BOUND"));pr_usdup.add(optlist.getJSONObject(i).getString("USD_UPPER_BOUND"));
                        }
                        else
                        {
                        	pr_localface.add(optlist.getJSONObject(i).getString("LOCAL_FACE_VALUE"));pr_usdface.add(optlist.getJSONObject(i).getString("USD_FACE_VALUE"));
                        	pr_localdown.add("");pr_localup.add("");
            				pr_usddown.add("");pr_usdup.add("");
                        }
                        
                        if(i==optlist.length()-1)
                        {
                        	
                            // Stored once after the last element. Bounds are passed as upper then
                            // lower, the reverse of the order in which the lists are declared.
                            DatabaseUtil.addproducts(c, pr_pro_id, pr_opt_id, pr_opt_name, pr_cntry_name, pr_localface,
            				pr_usdface, pr_localup, pr_localdown,pr_usdup ,pr_usddown);
                           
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
                new AlertDialog.Builder(c)
                .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                .setMessage(
                    Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
                .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }
                ).show();
            }
        });
    }
    
    /**
     * Fetches the operators for the saved country (cmd 9) and replaces that country's operator
     * rows with them.
     */
    public static void getoperatorlist(final Context c)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        
        RequestParams params = new RequestParams();
        
        params.put("cmd", "9");
        params.put("authtoken", Pref.getStringValue(c,  "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c,  "dorromex", "client_id"));
        params.put("country_id", ""+DatabaseUtil.getCountries().get(
            	Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
        
        client.post(Constants.WEBSERVICE_URL,params,new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response)
            {
                try
                {
                	ArrayList<String>    opt_country_id = new ArrayList<String>();
                	ArrayList<String>    opt_opt_id   = new ArrayList<String>();
                	ArrayList<String>    opt_opt_name = new ArrayList<String>();
                	
                	// Existing operators of the country are deleted by country id before the reply
                	// is parsed.
                	DatabaseUtil.del_operator(c,""+DatabaseUtil.getCountries().get(Pref.getIntValue(c,
                			"dorromex", "countrySelectedIndex")).countryId);
                	JSONObject root = new JSONObject(response);
                	JSONArray optlist = root.getJSONArray("MESSAGE");
                    for (int i = 0; i < optlist.length(); i++)
                    {
                    	// The country id of each row comes from the saved preference rather than
                    	// from the reply.
                    	opt_country_id.add(""+DatabaseUtil.getCountries().get(Pref.getIntValue(c,
            			"dorromex", "countrySelectedIndex")).countryId);
                    	opt_opt_id.add(optlist.getJSONObject(i).getString("OPERATOR_ID"));  
                    	opt_opt_name.add(optlist.getJSONObject(i).getString("OPERATOR_NAME"));
            		    if(i==optlist.length()-1)
                        {
            		    	Log.e("opt_opt_id", ""+opt_opt_id.size());
            		    	// Stored once after the last element, so an empty reply leaves the
            		    	// country with no operators.
            		    	DatabaseUtil.addopt(c,opt_country_id,opt_opt_id,opt_opt_name);
                           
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
                new AlertDialog.Builder(c)
                .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                .setMessage(
                    Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
                .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }
                ).show();
            }
        });
    }
    
    /**
     * Closes the keyboard on the Done action and returns true so the event counts as handled.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Any other action returns false, leaving it to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                
                // Clearing focus keeps the email field from reopening the keyboard.
                etEmail.clearFocus();
                handled = true;
            }
            return handled;
        }
    }
    
    
      /**
       * Runs on AsyncParsing_create_group's background thread. For each operator it finds the
       * operator's country name, collects that operator's products in that country and reads the
       * country's currency, then calls addtodb with the operator index to write the rows.
       */
      private void getcountryoperators()
    {
    	// With no operators nothing is written, so the refresh is complete at once.
    	if(co_operators.size()==0)
    		temp=true;
    	for(int i=0;i<co_operators.size();i++)
    	{
    		
        	// Each operator starts with an empty product list.
        	perticular_country_productsitem.clear();
        	
        	for(int j= 0; j<co_countrys.size();j++)
        	{
        		
        		// The first country whose id matches supplies the name used to filter products.
        		if(co_countrys.get(j).countryId==co_operators.get(i).countryId)
        		{
        		      country_name= co_countrys.get(j).countryName;
        		      temp1=true;
        		      break;
        		}
        		
        	}
        	
        	for(int j= 0; j<co_productsitem.size();j++)
        	{
        		
        		// A product is kept only when both its operator id matches and its countryName
        		// equals the name just found. For example, for operator 12 in country "A",
        		// products with operatorId 12 under country "B" are skipped.
        		if(co_operators.get(i).operatorId==co_productsitem.get(j).operatorId && country_name.equals(co_productsitem.get(j).countryName))
        		{
        			 perticular_country_productsitem.add(co_productsitem.get(j));
        		}
        		
        		// temp2 is set after the last product is checked, and again below once the loop
        		// ends.
        		if(j==co_productsitem.size()-1)
        		{
        			temp2=true;
        		}
        	}
        	
        	for(int k= 0; k<co_exchangerate.size();k++)
        	{
    		    
        		// There is no break here, so when several rates share the country id, the last one
        		// supplies currency.
        		if(co_exchangerate.get(k).countryId==co_operators.get(i).countryId)
        		{
        		      Log.e("in", "in");
        		    currency=  co_exchangerate.get(k).currencyValue;
        			}		
        		
        		// As with temp2, temp3 is also set below once the loop ends.
        		if(k==co_exchangerate.size()-1)
        		{
        			temp3=true;
        		}
        		
       	}
        	
     
        	// The lists were loaded whole before this runs, so every check above is complete.
        	temp1=true;
        	temp2=true;
        	temp3=true;
        	// addtodb runs synchronously for each operator, so rows are written in operator order
        	// on this thread.
        	addtodb(i);
        	
    	}
    	
    }
    
    
    /**
     * Writes two rows for operator i from the collected products: one with USD amounts through
     * add_c_o_usd_local_face and one with local amounts through add_c_o_local_local_face. An
     * operator with no matching products writes nothing but still counts toward the last-index
     * check.
     */
    public  void addtodb(int i)
    {
    	
    	// Rows are written only when all three flags are set.
    	if(temp1&&temp2&&temp3)
		{
			if(perticular_country_productsitem.size()!=0)
    		{
   		// A product with no face value is a range product, others are fixed face values
   		if(perticular_country_productsitem.get(0).usdFaceValue==-1)
   		{
   			Log.e("in", perticular_country_productsitem.size()+" if");
   			CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
   			countryOperatorItem.countryId = co_operators.get(i).countryId;
			countryOperatorItem.operatorId = co_operators.get(i).operatorId;
			// Type 1 marks a range of amounts, and type 0 below marks a list of fixed amounts.
			countryOperatorItem.topupAmountType = 1;
			// The range is written as lower and upper joined by ":". For example, bounds that
			// print as 1 and 50 give "USD 1:USD 50".
			countryOperatorItem.topupAmounts = "USD "+perticular_country_productsitem.get(0).usdLowerBound + ":"
   					+ "USD "+perticular_country_productsitem.get(0).usdUpperBound;
   			
			DatabaseUtil.add_c_o_usd_local_face(parent, countryOperatorItem);
			
			 // The same item is reused, and topupAmounts is rewritten after the USD call, so the
			 // USD row must be written first. For example, currency "KES" with local bounds that
			 // print as 50 and 5000 gives "KES 50:KES 5000".
			 countryOperatorItem.topupAmounts = currency+" "+perticular_country_productsitem.get(0).localLowerBound + ":"
   					+currency+" "+perticular_country_productsitem.get(0).localUpperBound;
		
			 DatabaseUtil.add_c_o_local_local_face(parent, countryOperatorItem);
					
   		}
   		
   		else
   		{
   			Log.e("in", perticular_country_productsitem.size()+" else");
   			
   			CountryOperatorItem countryOperatorItem = new CountryOperatorItem();
   			countryOperatorItem.countryId = co_operators.get(i).countryId;
			countryOperatorItem.operatorId = co_operators.get(i).operatorId;
   			// The list of fixed values is built from every collected product, not only the first.
   			countryOperatorItem.topupAmountType = 0;
    		
    		// Inside this block the local list named temp hides the boolean field of the same
    		// name.
    		ArrayList<String> temp= new ArrayList<String>();
    	for(int j=0;j<perticular_country_productsitem.size();j++)
   		{
    	
    		temp.add("USD "+perticular_country_productsitem.get(j).usdFaceValue);
    	}
    	
    		// Strips the brackets from ArrayList.toString(). For example, "[USD 5, USD 10]"
    		// becomes "USD 5, USD 10".
    		countryOperatorItem.topupAmounts = temp.toString().replace("[","").replace("]","");
    	
   		 DatabaseUtil.add_c_o_usd_local_face(parent, countryOperatorItem);
   		 ArrayList<String> temp1= new ArrayList<String>();
   		for(int j=0;j<perticular_country_productsitem.size();j++)
   		{
    	
    		// Each local face value is prefixed with the currency read for this operator's
    		// country. For example, "KES" and 500 give "KES 500".
    		temp1.add(currency+" "+perticular_country_productsitem.get(j).localFaceValue);
    	}
    	
    		countryOperatorItem.topupAmounts = temp1.toString().replace("[","").replace("]","");
    		DatabaseUtil.add_c_o_local_local_face(parent, countryOperatorItem) ;
		
    	}
    		}
    		
   				
    	// Handling the last operator index sets temp, which lets dointent move on.
    	if(i==co_operators.size()-1)
    	{
    		  temp=true;
    	   }
			
		}
		else 
		{
			// If any flag is still false, this sleeps one second and retries recursively. The
			// caller sets all three flags first, so this is not reached from getcountryoperators().
			try {
				Thread.sleep(1000);
		          }
				catch (InterruptedException e) {
					e.printStackTrace();
				}
		    
			addtodb(i);
		}
    	
    	// Clears the scratch list so the next operator starts empty.
    	perticular_country_productsitem.clear();
    }
    
    
    
	/**
	 * Checks again one second later through a Handler until all six dataget preferences equal 1,
	 * without blocking the calling thread.
	 */
	private void checkint() 
	{
	// Runs on the main thread, where the Handler below is created, so each retry is posted to that
	// thread's queue.
	if(Pref.getIntValue(parent, "dorromex","dataget_1")==1
	 		&& Pref.getIntValue(parent, "dorromex","dataget_2")==1
		    && Pref.getIntValue(parent, "dorromex","dataget_3")==1
		    && Pref.getIntValue(parent, "dorromex","dataget_4")==1
		    && Pref.getIntValue(parent, "dorromex","dataget_5")==1
		    && Pref.getIntValue(parent, "dorromex","dataget_6")==1)
	{
		// All six data sets are complete, so the tables are loaded for the group build.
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
	 * Moves to TopupFragment once temp is true. Until then it sleeps one second on the calling
	 * thread and checks again.
	 */
	private void dointent() {
		
		if(temp)
		{
			// The dialog and timer were created in Async_data.onPreExecute. Cancelling the timer
			// stops its five-second network checks from running after this screen is left.
			pd.dismiss();
			timer.cancel();
	    	
	    	// On the changed-country path the email is stored only here, after the refresh has
	    	// finished.
	    	Pref.setStringValue(parent, "dorromex", "email", etEmail.getText().toString());
	        Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);
		            
		    	parent.getSupportFragmentManager().popBackStack();
		    	FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                TopupFragment TopupFragment1 = new TopupFragment();
                ft.replace(R.id.container, TopupFragment1);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack("topupFragment");
                ft.commit();
		    
		}
		else 
		{
			try {
				Thread.sleep(1000);
		          }
				catch (InterruptedException e) {
					e.printStackTrace();
				}
		    
			dointent();
		}
}
	
	/**
	 * Static fields, so they are shared across all instances of this fragment.
	 */
	private static ProgressDialog pd;
	private static ProgressDialog progress_no_internet;
	/**
	 * Created for each refresh in Async_data.onPreExecute and cancelled in dointent or by the
	 * no-internet dialog buttons.
	 */
	Timer timer;
	TimerTask timerTask;
	
/**
 * Loads the four data lists from the database. It first restores the database name that Async_data
 * captured when the refresh began, then calls Utils.initDatabase with it.
 */
class AsyncParsing_get extends AsyncTask<Void, Void, Void>
{
	
	@Override
	protected void onPreExecute()
	{
		Constants.DB_NAME = db_name;
		Utils.initDatabase(parent);
		
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// The lists are replaced on the background thread. onPostExecute runs afterward, so the
		// group build sees the new lists.
		co_countrys = DatabaseUtil.getCountries();
		co_exchangerate = DatabaseUtil.getExchangeRates();
		co_operators = DatabaseUtil.getOperators();
		co_productsitem = DatabaseUtil.getProducts();
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// Starts the group build only after the lists have been loaded.
		new AsyncParsing_create_group().execute();
	}

}

	/**
	 * Runs getcountryoperators off the main thread, then hands over to dointent.
	 */
	class AsyncParsing_create_group extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			getcountryoperators();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)	
		{
			// dointent() waits until temp is true. temp is set after addtodb has handled the
			// last operator index, or at once when there are no operators.
			dointent();
			
		}
	}	
	
	
	/**
	 * First step of the refresh chain: starts the coefficient download, then polls its flag before
	 * starting Async_data1.
	 */
	public  class Async_data  extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{   
			Log.i("isFinisg", StartupSecondSettingActivity.isFinish);
			// Starts the download only while a connection exists and isFinish reads "False".
			// Setting it to "Working" keeps a second run from sending another request; with no
			// connection nothing starts and check() keeps polling.
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish.equals("False"))
			{
				StartupSecondSettingActivity.isFinish="Working";
				// The request is asynchronous, so doInBackground returns right after sending it.
				getcoefficient(parent);
				Log.i("getcoefficient", "bgbgbgbg");
			}
			
			return null;
		}
		
	
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Log.e("getcoefficient", "post");
			// onPostExecute runs on the main thread, so check() and its Handler run there as well.
			check();
			
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
	     // Poll the connection every 5 seconds and offer retry/exit when it is lost
	     timer = new Timer();
		 // Timer runs this task on its own thread, so the UI work inside is moved to the main
		 // thread through runOnUiThread.
		 timerTask = new TimerTask() {
	    	 @Override
	    	 public void run() {
	    	  parent.runOnUiThread(new Runnable() {
	    	     public void run() 
	    	     {
	    	  ConnectivityManager cm =
	    	            (ConnectivityManager)parent.getSystemService(Context.CONNECTIVITY_SERVICE);

	    	  NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    	  // A null active network is treated as no connection.
	    	  if (networkInfo == null) {
	    		  
	    		  if(pd!=null)
	    	        pd.dismiss();
	    	  
	    		  LayoutInflater li = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      	      View view = li.inflate(R.layout.no_internet_dig, null);
	      	      
	      		progress_no_internet = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	      		progress_no_internet.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      		progress_no_internet.setCancelable(false);
	      		progress_no_internet.show();

	      	    if (view != null)
	      	    	progress_no_internet.setContentView(view);
	      	    else
	      	      System.out.println(" - VIEW is NULL -");
	    	     
	      	  final Button retry=(Button)view.findViewById(R.id.retry);
	    	  final Button exit=(Button)view.findViewById(R.id.exit);
	    	  
	    	  retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Retry restarts the app from SplashActivity and finishes the current
					// activity.
					progress_no_internet.dismiss();
					 timer.cancel();
					 Intent intent = new Intent(parent, SplashActivity.class);
					 parent.startActivity(intent);
					 parent.finish();
				}
			});
	      	  
	            exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Exit stops the timer and finishes the activity.
					progress_no_internet.dismiss();
					 timer.cancel();
					 parent.finish();
				}
			});
	      	  
	    	  } 
	    	     }
	    	 });
	    	 }};
	    	 
	    	 // First check at once, then every 5000 ms until cancelled.
	    	 timer.schedule(timerTask, 0, 5000); 
			// Captured so that AsyncParsing_get can restore Constants.DB_NAME before reading the
			// tables.
			db_name = Constants.DB_NAME;
			
			LayoutInflater li = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    View view = li.inflate(R.layout.customdialoge, null);
    	    
		// A full-screen progress dialog that cannot be cancelled by the user. initValues, dointent
		// or a connection check that finds no network closes it.
		pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setCancelable(false);

		if(!pd.isShowing())
		{
			pd.show();
		}
		
	  if (view != null)
	        pd.setContentView(view);
	    else
	      System.out.println(" - VIEW is NULL -");
		}
		
		

		/**
		 * Starts Async_data1 once the coefficient flag reads "True" while a connection exists.
		 * Otherwise it posts itself again after 1000 ms, with no limit on retries.
		 */
		public   void check() 
		{
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish.equals("True"))
			{
				new Async_data1().execute();
			}
			else 
			{
				Runnable runnable = new Runnable() 
		    	{ 
		        public void run() 
		        {
		        	check();
		        	
		        } 
		    	};
		    	
		    	Handler handler = new Handler() ;
		    	handler.postDelayed(runnable, 1000);
			}
				 
		}
	}
	
	/**
	 * Second step: downloads the gateways under isFinish1, then waits for that flag before
	 * starting Async_data2.
	 */
	public  class Async_data1  extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			Log.e("getgetways", "bg");
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish1.equals("False"))
			{
				StartupSecondSettingActivity.isFinish1="Working";
				getgetways(parent);
				
				
			}
			return null;
		}
		
	

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Log.e("getgetways", "post");
			check();
			
		}


		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		

		public   void check() 
		{
			// Moves on only when the gateway flag reads "True" and a connection exists. Otherwise
			// it retries in one second.
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish1.equals("True"))
			{
				new Async_data2().execute();
			}
			else 
			{
				Runnable runnable = new Runnable() 
		    	{ 
		        public void run() 
		        {
		        	check();
		        	
		        } 
		    	};
		    	
		    	Handler handler = new Handler() ;
		    	handler.postDelayed(runnable, 1000);
			
			}
				 
		}
	}
	
	/**
	 * Third step: downloads the products under isFinish2, then waits before starting Async_data3.
	 */
	public  class Async_data2  extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			Log.e("getproductlist", "bg");
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish2.equals("False"))
			{
				StartupSecondSettingActivity.isFinish2="Working";
				getproductlist(parent);
				
				
			}
			
			return null;
		}
		
	
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			check();
			
		}


		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		

		public   void check() 
		{
			// Moves on only when the product flag reads "True" and a connection exists. Otherwise
			// it retries in one second.
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish2.equals("True"))
			{
				new Async_data3().execute();

			}
			else 
			{	

				Runnable runnable = new Runnable() 
		    	{ 
		        public void run() 
		        {
		        	check();
		        	
		        } 
		    	};
		    	
		    	Handler handler = new Handler() ;
		    	handler.postDelayed(runnable, 1000);
			}
				 
		}
	}
	
	/**
	 * Fourth step: downloads the operators under isFinish3, then waits before starting
	 * Async_data4.
	 */
	public  class Async_data3  extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			Log.e("getoperatorlist", "bg");
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish3.equals("False"))
			{
				StartupSecondSettingActivity.isFinish3="Working";
				getoperatorlist(parent);
				
				
			}
			return null;
		}
		
	

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Log.e("getoperatorlist", "post");
			check();
			
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		

		public   void check() 
		{
			// Moves on only when the operator flag reads "True" and a connection exists. Otherwise
			// it retries in one second.
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish3.equals("True"))
			{
				
				new Async_data4().execute();
	

			}
			
			else 
			{
				Runnable runnable = new Runnable() 
		    	{ 
		        public void run() 
		        {
		        	check();
		        	
		        } 
		    	};
		    	
		    	Handler handler = new Handler() ;
		    	handler.postDelayed(runnable, 1000);

				
			}
				 
		}
	}

	
	/**
	 * Fifth step: downloads the fee coefficients under isFinish4, then waits before starting
	 * Async_data5.
	 */
	public  class Async_data4  extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			Log.e("getoperatorlist", "bg");
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish4.equals("False"))
			{
				StartupSecondSettingActivity.isFinish4="Working";
				get_Fee_Coefficients(parent);
				
				
			}
			return null;
		}
		
	

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Log.e("getoperatorlist", "post");
			check();
			
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		

		public   void check() 
		{
			// Moves on only when the fee flag reads "True" and a connection exists. Otherwise it
			// retries in one second.
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish4.equals("True"))
			{
				new Async_data5().execute();
				
			}
			
			else 
			{
				Runnable runnable = new Runnable() 
		    	{ 
		        public void run() 
		        {
		        	check();
		        	
		        } 
		    	};
		    	
		    	Handler handler = new Handler() ;
		    	handler.postDelayed(runnable, 1000);

				
			}
				 
		}
	}
	

	
	/**
	 * Last step: downloads the exchange rates under isFinish5, then hands over to checkint.
	 */
	public  class Async_data5  extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			Log.e("getoperatorlist", "bg");
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish5.equals("False"))
			{
				StartupSecondSettingActivity.isFinish5="Working";
				getcurrencyinfodatabase(parent);
				
			}
			return null;
		}
		
	

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Log.e("getoperatorlist", "post");
			check();
			
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		

		public   void check() 
		{
			// After the last flag reads "True", checkint still waits for all six dataget
			// preferences to equal 1.
			if(ConnectivityService.checkInternetConnection(parent)&&StartupSecondSettingActivity.isFinish5.equals("True"))
			{
				checkint();
			}
			
			else 
			{
				Runnable runnable = new Runnable() 
		    	{ 
		        public void run() 
		        {
		        	check();
		        	
		        } 
		    	};
		    	
		    	Handler handler = new Handler() ;
		    	handler.postDelayed(runnable, 1000);

				
			}
				 
		}
	}	

    String db_name;
    /**
     * Set by getcountryoperators for the current operator and read by addtodb when it builds the
     * local amount texts.
     */
    String country_name=null;
    String currency= null;
    
    /**
     * Fetches the exchange rates (cmd 6) and rebuilds the exchange rate table. Unlike the other
     * per-country requests, the table is dropped whole rather than cleared for one country.
     */
    public static void getcurrencyinfodatabase(final Context c) {
        
        AsyncHttpClient client = new AsyncHttpClient();
        
        RequestParams params = new RequestParams();
        
        params.put("cmd", "6");
        params.put("authtoken", Pref.getStringValue(c,  "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c,  "dorromex", "client_id"));
        params.put("country_id", ""+DatabaseUtil.getCountries().get(
            	Pref.getIntValue(c, "dorromex", "countrySelectedIndex")).countryId);
        
        client.post(Constants.WEBSERVICE_URL,params,new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response)
            {
                try
                {
                	
                	ArrayList<String>    curr_country_id = new ArrayList<String>();
				    ArrayList<String>    curr_country_name   = new ArrayList<String>();
				    ArrayList<String>    curr_country_usdexchngerate = new ArrayList<String>();
					ArrayList<String>    curr_country_ngnexchangerate = new ArrayList<String>();
					ArrayList<String>    curr_country_currency = new ArrayList<String>();
                    
                	 JSONObject root = new JSONObject(response);
                	 JSONArray countrylist = root.getJSONArray("MESSAGE");
                    for (int i = 0; i < countrylist.length(); i++)
                    {
                    	curr_country_id.add(countrylist.getJSONObject(i).getString("ID"));curr_country_name.add(countrylist.getJSONObject(i).getString("COUNTRY"));  
                    	curr_country_usdexchngerate.add(countrylist.getJSONObject(i).getString("USD_EXCHANGE_RATE"));curr_country_currency.add(countrylist.getJSONObject(i).getString("CURRENCY_VALUE"));
                    	curr_country_ngnexchangerate.add(countrylist.getJSONObject(i).getString("NAIRA_EXCHANGE_RATE"));
                        

                        // Drop, create and insert happen only inside the last iteration, so an
                        // empty reply keeps the old table.
                        if(i==countrylist.length()-1)
                        {
                        	DatabaseUtil.dropexchnge(c);
                            DatabaseUtil.createExchangeRates(c);
                        	// The currency values are passed before the two rate lists, which is a
                        	// different order from the one in which the lists are declared.
                        	DatabaseUtil.addExchangeRates(c,curr_country_id,curr_country_name,curr_country_currency,curr_country_usdexchngerate,
                        			curr_country_ngnexchangerate);
                            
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
                new AlertDialog.Builder(c)
                .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                .setMessage(
                    Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
                .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }
                ).show();
            }
        });
        
    }
	
	
	
	 /**
	  * Fetches the fee coefficients (cmd 16), which are not tied to a country, and replaces every
	  * stored fee row.
	  */
	 public static void get_Fee_Coefficients(final Context c) {
	        
	        AsyncHttpClient client=new AsyncHttpClient();
	        RequestParams params = new RequestParams();

	        params.put("cmd", "16");
			params.put("authtoken", Pref.getStringValue(c,  "dorromex", "auth_token"));
			params.put("client_id", Pref.getStringValue(c,  "dorromex", "client_id"));
			
			client.post(Constants.WEBSERVICE_URL,params,new AsyncHttpResponseHandler() {

				@Override
                public void onSuccess(String response)
                {
                    try
                    {
                    	
                    	ArrayList<String>    freeid = new ArrayList<String>();
                    	ArrayList<String>    phone_prefix   = new ArrayList<String>();
                    	ArrayList<String>    feecoefficient = new ArrayList<String>();
                    	ArrayList<String>    update_date = new ArrayList<String>();

                       	// All fee rows are deleted before parsing, so an empty or unparsable reply
                       	// leaves the table empty.
                       	DatabaseUtil.del_fee_coefficient(c);
                     	
                    	JSONObject root = new JSONObject(response);
                    	JSONArray fee_array = root.getJSONArray("MESSAGE");
                        for (int i = 0; i < fee_array.length(); i++)
                        {
                        	freeid.add(fee_array.getJSONObject(i).getString("ID"));phone_prefix.add(fee_array.getJSONObject(i).getString("PHONE_PREFIX"));  
                        	feecoefficient.add(fee_array.getJSONObject(i).getString("FEE_COEFFICIENT"));update_date.add("22/2/2014");
                            

                            if(i==fee_array.length()-1)
                            {
                            	// The four aligned lists are stored in one call after the last
                            	// element.
                            	DatabaseUtil.add_fee(c, freeid,phone_prefix,feecoefficient,update_date);
                               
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
                    new AlertDialog.Builder(c)
                    .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                    .setMessage(
                        Localization.sharedInstance(c).localizedText("Could not obtain auth token."))
                    .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        }
                    ).show();
                }
            });
	 }
    
	
}
