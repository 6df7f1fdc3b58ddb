/*
 * Fragment for entering an activation code, hosted by MenuActivity and swapped into its container
 * view. On first creation it imports the device address book in a background task, cleaning and
 * de-duplicating numbers into a shared static list and then into the local database, with a
 * percentage dialog that a timer advances meanwhile. The Activate button compares the typed code
 * with the one held in shared preferences, which requestactivation writes from the server
 * response; on a match it shows a thank-you screen for two seconds, then clears the back stack and
 * opens CardOnFilePAgeFragment. Resend clears the stored code and returns to ActiviationFragment,
 * while activationvalidation instead asks the server and opens TopupFragment on success. The two
 * network methods share the progress1 dialog field, and each fragment switch pops the whole back
 * stack first, except the server check, which only replaces.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Contact_bean;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;
import com.dorromex.fragment.MenuFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification screen; all UI, preference and database work goes through the parent activity
 * captured in onAttach.
 */
public class ActivationVarificationStartupFragment extends Fragment {
    Button btnActivate;
    Button btnCountry;
    EditText etActivationCode;
    TextView tvProcessedPhoneNumber,tv_exit,tvResendCode,tv_time;
    /**
     * Host activity used as Context everywhere below, so any handler firing before onAttach or
     * after detach would have no usable parent.
     */
    private MenuActivity parent;
    TextView t1,t3;
    /**
     * Static, so both lists are shared by all instances of this fragment and outlive any one of
     * them.
     */
    public static ArrayList<Contact_bean> contact_arry=new ArrayList<Contact_bean>();
    /**
     * Filled by the contact import task and handed whole to DatabaseUtil.addcontacts when the task
     * ends.
     */
    public static ArrayList<Contavta_bean_topup> contact_arry1=new ArrayList<Contavta_bean_topup>();
    /**
     * Keeps the host for later use; the cast throws ClassCastException if the fragment is attached
     * to any activity other than MenuActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parent = (MenuActivity) getActivity();
    }

    /**
     * Runs on every resume, after onCreateView on first display; initValues has an empty body, so
     * this adds nothing beyond the super call.
     */
    @Override
    public void onResume() {
        super.onResume();
        initValues();
    }

    /**
     * Builds the view, starts the one-time contact import, and wires the exit, activate and resend
     * actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.startup_verification_fragment, container, false);
        // The contacts_added flag is set only in onPostExecute, so if the import never finishes it
        // runs again the next time this view is created.
        if (!Pref.getBooleanValue(parent, "dorromex", "contacts_added")) {
            new AsyncParsing__getcontact().execute();
        }


        // Must run before the listeners below, because btnActivate and tvResendCode are only
        // assigned inside initview.
        initview(rootView);
        final ScrollView scrollView=(ScrollView)rootView.findViewById(R.id.scrollView1);
        // Any touch on the scroll area hides the soft keyboard; returning false lets the
        // ScrollView still scroll on the same event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Constants.hideKeyboard(parent);
                return false;
            }
        });
        RelativeLayout layout_exit=(RelativeLayout)rootView.findViewById(R.id.rl_exit);
        // Hidden with GONE, so the exit confirmation below cannot be reached until something makes
        // this layout visible.
        layout_exit.setVisibility(View.GONE);
        layout_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(parent)
                        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                        .setMessage(Localization.sharedInstance(parent).localizedText("Do you want to exit?"))
                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Resets shared top-up state before leaving, so TopupFragment
                                // starts with these defaults and an operator index of -1.
                                Constants.isauto = 0;
                                Constants.topupType = 1;

                                Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);

                                // Passing null with POP_BACK_STACK_INCLUSIVE empties the whole
                                // back stack, so Back from the new screen cannot return here.
                                parent.getSupportFragmentManager().popBackStack(null,
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                // Replace the contents of the container with the new fragment
                                FragmentTransaction ft = parent
                                        .getSupportFragmentManager().beginTransaction();

                                TopupFragment topupFragment = new TopupFragment();
                                // Tagged "topup" both as fragment tag and back-stack name, so
                                // other code can look it up by that tag.
                                ft.replace(R.id.container,topupFragment, "topup");

                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                ft.addToBackStack("topup");
                                ft.commit();
                            }
                        }).setNegativeButton(Localization.sharedInstance(parent).localizedText("No"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();


            }
        });

        // Three outcomes: empty input, mismatch with the stored code, or success leading to the
        // card screen.
        btnActivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constants.hideKeyboard(parent);

                // Trimmed before the length test, so input of only spaces counts as empty and
                // shows the warning.
                if(etActivationCode.getText().toString().trim().length()==0){
                    new AlertDialog.Builder(parent)
                            .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                            .setMessage(Localization.sharedInstance(parent).localizedText("Please enter the activation code."))
                            .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }else if(!etActivationCode.getText().toString().trim().equals(Pref.getStringValue(parent, "dorromex",
                        "activation_code"))){

                    // A stored code of null also lands here, since equals on a non-empty string is
                    // false against null; after Resend clears the code, every entry fails until a
                    // new code is stored.
                    new AlertDialog.Builder(parent)
                            .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                            .setMessage(Localization.sharedInstance(parent).localizedText("Activation code doesn't match."))
                            .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();


            }else{

                    // Local progress1 here is a separate dialog from the field of the same name,
                    // so the network methods cannot dismiss it.
                    LayoutInflater layoutInflater1=(LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View popUpView1=layoutInflater1.inflate(R.layout.custom_dig_thnkyou,null);
                    // A full-screen, non-cancelable dialog blocks all input for the two seconds
                    // the thank-you layout is shown.
                    final ProgressDialog progress1=new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                    progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progress1.setCancelable(false);
                    if(progress1 != null && !progress1.isShowing()){
                        progress1.show();
                    }
                    if(popUpView1 != null){

                        progress1.setContentView(popUpView1);
                    }
                    else{
                        System.out.println(" - VIEW is NULL -");
                    }

                    // Show the thank-you screen briefly before moving on
                    Handler h=new Handler();
                    // The Handler is created on the UI thread inside the click, so the Runnable
                    // runs there after 2000 ms and may touch views and fragments.
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            progress1.dismiss();


                            // Written before navigating; the same value is written by
                            // activationvalidation on server success.
                            Pref.setIntValue(parent, "dorromex",
                                    "phone_registerd", 0);

                            // Clears the stack again so CardOnFilePAgeFragment becomes the only
                            // entry, recorded under the name "Nok_Main".
                            parent.getSupportFragmentManager().popBackStack(null,
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            // Replace the contents of the container with the new fragment
                            FragmentTransaction ft = parent
                                    .getSupportFragmentManager().beginTransaction();
                            CardOnFilePAgeFragment cardOnFilePAgeFragment=new CardOnFilePAgeFragment();
                            ft.replace(R.id.container, cardOnFilePAgeFragment);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack("Nok_Main");
                            ft.commit();


                        }}, 2000);

                }

            }
        });

        tvResendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removing the stored code means the local match check fails until
                // requestactivation stores a fresh one.
                Pref.setStringValue(parent, "dorromex",
                        "activation_code", null);

                // Back stack is emptied and the activation entry screen becomes the single entry,
                // named "nok".
                parent.getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Replace the contents of the container with the new fragment
                FragmentTransaction ft = parent
                        .getSupportFragmentManager().beginTransaction();
                ActiviationFragment nokFragment = new ActiviationFragment();
                ft.replace(R.id.container, nokFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack("nok");
                ft.commit();

            }
        });

        return rootView;
    }

    /**
     * Looks up the widgets, sets their localized texts, and wires the logo and menu buttons;
     * callers rely on it assigning btnActivate, etActivationCode and tvResendCode.
     */
    private void initview(View view) {
        btnActivate = (Button) view.findViewById(R.id.btn_Activate);
        etActivationCode = (EditText) view.findViewById(R.id.etActivationCode);
        tvResendCode = (TextView) view.findViewById(R.id.tvResendCode);
        t1=(TextView)view.findViewById(R.id.tv_1);
        t3=(TextView)view.findViewById(R.id.tv_3);
        ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the logo's web page in whatever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example"));
                startActivity(browserIntent);
            }
        });
        // All visible strings go through Localization by their English key, so the texts depend on
        // the current language table.
        t1.setText(Localization.sharedInstance(getActivity()).localizedText("Activation"));
        t3.setText(Localization.sharedInstance(getActivity()).localizedText("Enter your activation code."));
        etActivationCode.setHint(Localization.sharedInstance(getActivity()).localizedText("Activation code"));
        btnActivate.setText(Localization.sharedInstance(getActivity()).localizedText("Activate"));
        tvResendCode.setText(Localization.sharedInstance(getActivity()).localizedText("Resend activation code"));
        ImageView ivMenu=(ImageView)view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() commits the dialog fragment asynchronously; executePendingTransactions
                // forces it through so getDialog() returns the created dialog rather than null.
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        });


    }


    /**
     * Hook called from onResume; its body is empty.
     */
    public void initValues() {


    }


    // Strips leading zeros from the number
    public String checkzerp(String ph)
    {
        // Returns the suffix from the first non-zero character, e.g. "0070" gives "70"; an empty
        // or all-zero string such as "000" is returned unchanged.
        for( int i=0; i<ph.length(); ++i )
        {
            if( ph.charAt(i) != '0' )
            {
                String strdd=ph.substring(i, ph.length());
                return strdd;
            }
        }
        return ph;
    }
    /**
     * Checks the typed code with the server; shows the blocking progress1 dialog, posts the form,
     * and dismisses the dialog in both callbacks.
     */
    public void activationvalidation(final Context c) {
        LayoutInflater layoutInflater1=(LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpView1=layoutInflater1.inflate(R.layout.customdialoge1,null);
        // Assigns the shared field so the response callbacks below close this dialog.
        progress1=new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if(popUpView1 != null){
            progress1.setContentView(popUpView1);
        }
        else{
            System.out.println(" - VIEW is NULL -");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Token and client id come from preferences written elsewhere; a missing key is sent as
        // whatever Pref returns for it.
        params.put("auth_token", Pref.getStringValue(c, "dorromex",
                "auth_token_share"));
        params.put("client_id", Pref.getStringValue(c, "dorromex",
                "client_id"));
        params.put("activation_code",etActivationCode.getText().toString());
        // Phone number is the dialling code of the country at the stored index plus the stored
        // local number; that index must lie within the list from DatabaseUtil.getCountries().
        params.put("phone_number", ((CountryItem) DatabaseUtil.getCountries()
                .get(Pref.getIntValue(c, "dorromex",
                        "countrySelectedIndex_nok"))).countryCode+Pref.getStringValue(c, "dorromex",
                "nok_phone_number"));
        // Response is expected as JSON with an "error" field and, on failure, a "body" message to
        // show.
        client.post("http://api.textgate.example/api/v1/activate", params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                progress1.dismiss();
                try {
                    JSONObject JsonObject = new JSONObject(response);
                    // getString coerces values to text, so a JSON boolean false also equals
                    // "false" and counts as success.
                    if(JsonObject.getString("error").equals("false")){
                        Pref.setIntValue(parent, "dorromex",
                                "phone_registerd", 0);

                        // Unlike the other switches, this one does not pop the back stack or add
                        // to it, so the previous entries stay in place.
                        FragmentTransaction ft = parent
                                .getSupportFragmentManager().beginTransaction();
                        TopupFragment nokmainFragment = new TopupFragment();
                        ft.replace(R.id.container, nokmainFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.commit();
                    }else{
                        new AlertDialog.Builder(c)
                                .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                                .setMessage(JsonObject.getString("body"))
                                .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Throwable e) {
                // Hide Progress Dialog
                progress1.dismiss();
                // Network or HTTP failure shows an error dialog whose message is the localized
                // text of an empty key.
                new AlertDialog.Builder(c)
                        .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                        .setMessage(Localization.sharedInstance(c).localizedText(""))
                        .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            }
        });
    }

    /**
     * Shared by activationvalidation and requestactivation; whichever ran last owns it, so
     * overlapping calls would leave the earlier dialog open.
     */
    ProgressDialog progress1;

    /**
     * Asks the server to send an activation code and stores the code it returns for the local
     * comparison on Activate.
     */
    public void requestactivation(final Context c) {
        LayoutInflater layoutInflater1=(LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpView1=layoutInflater1.inflate(R.layout.customdialoge1,null);
        progress1=new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();
        if(popUpView1 != null){
            progress1.setContentView(popUpView1);
        }
        else{
            System.out.println(" - VIEW is NULL -");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("auth_token", Pref.getStringValue(c, "dorromex",
                "auth_token_share"));
        params.put("client_id", Pref.getStringValue(c, "dorromex",
                "client_id"));
        // sender_country_code uses the country's id, while phone_number below prefixes its
        // dialling code; both read the same stored country index.
        params.put("sender_country_code", ""+((CountryItem) DatabaseUtil.getCountries()
                .get(Pref.getIntValue(c, "dorromex",
                        "countrySelectedIndex_nok"))).countryId);
        params.put("operator_id", Pref.getStringValue(c,
                "dorromex", "operator_nok"));
        params.put("email_address",Pref.getStringValue(c, "dorromex",
                "email"));
        params.put("phone_number", ((CountryItem) DatabaseUtil.getCountries()
                .get(Pref.getIntValue(c, "dorromex",
                        "countrySelectedIndex_nok"))).countryCode+Pref.getStringValue(c, "dorromex",
                "nok_phone_number"));


        // On success the JSON must contain a "body" object holding "activation_code".
        client.post("https://api.textgate.example/api/v1/request-activation?", params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {

                    // Dismissed first inside the try, so the dialog closes even when parsing fails
                    // below.
                    progress1.dismiss();

                    JSONObject JsonObject = new JSONObject(response);
                    // A missing body or code throws JSONException, handled below with a retry
                    // message instead of storing anything.
                    JSONObject Jsonbody = JsonObject.getJSONObject("body");
                    // This stored value is what the Activate button compares the typed code
                    // against.
                    Pref.setStringValue(c, "dorromex",
                            "activation_code", Jsonbody.getString("activation_code"));

                    new AlertDialog.Builder(c)
                            .setTitle(Localization.sharedInstance(c).localizedText("Quick Airtime"))
                            .setMessage(Localization.sharedInstance(c).localizedText("Activation code sent to your phone number."))
                            .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(c)
                            .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                            .setMessage(Localization.sharedInstance(c).localizedText("Please try again."))
                            .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), null).show();
                }


            }

            @Override
            public void onFailure(Throwable e) {
                // Failure path mirrors the parse error: close the dialog and ask the user to
                // retry.
                progress1.dismiss();
                new AlertDialog.Builder(c)
                        .setTitle(Localization.sharedInstance(c).localizedText("Error"))
                        .setMessage(Localization.sharedInstance(c).localizedText("Please try again."))
                        .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            }
        });
    }

    /**
     * Runs once per view creation while contacts_added is false; pre and post steps run on the UI
     * thread, the contact scan in the background.
     */
    class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            LayoutInflater layoutInflater1=(LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog layout carries the explanation texts and the tv_per label that the timer
            // updates.
            final View popUpView1=layoutInflater1.inflate(R.layout.custom_dig7,null);
            TextView textView2 = (TextView)popUpView1.findViewById(R.id.textView2);

            textView2.setText(Localization.sharedInstance(getActivity()).localizedText("Preparing contacts for bulk sms"));
            TextView textView3 = (TextView)popUpView1.findViewById(R.id.textView3);

            textView3.setText(Localization.sharedInstance(getActivity()).localizedText("You have a lot of contacts. This will take a while."));
            final TextView tv_time=(TextView)popUpView1.findViewById(R.id.tv_per);
            // Simulated progress percentage while contacts are loaded
            timer1 = new Timer();
            // Shows a paced percentage, not real progress: it is unrelated to how many contacts
            // are read.
            timerTask1=new TimerTask() {
                @Override
                public void run() {
                    // Adds 2 per tick while below 99, so from 0 it reaches 98, then one more tick
                    // shows 100 and it stops growing.
                    if(intTime<99)
                    {
                        intTime=intTime+2;
                        Log.e("Time", ""+intTime);
                        // TimerTask runs on the Timer's own thread, so the label update is posted
                        // to the UI thread.
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_time.setText(intTime+"%");
                            }
                        });
                    }
                }
            };
            // First tick at once, then every 4000 ms; reaching 100% takes 49 further ticks, about
            // 196 seconds, unless the task ends first.
            timer1.schedule(timerTask1, 0, 4000);
            // Full-screen, non-cancelable, so the user waits until onPostExecute dismisses it.
            pd=new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            pd.show();
            if(popUpView1 != null){
                pd.setContentView(popUpView1);
            }
            else{
                System.out.println(" - VIEW is NULL -");
            }
            // Clears the other static list; the import below fills contact_arry1.
            contact_arry.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Numbers already kept, used to drop duplicates across all contacts, not just within
            // one.
            ArrayList<String> tempnum=new ArrayList<String>();
            ContentResolver cr = parent.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            // Drop and create first, so the table holds only this run's contacts when
            // onPostExecute adds them.
            DatabaseUtil.dropcontacts(parent);
            DatabaseUtil.createcontacts(parent);

            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur
                            .getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is read as text and parsed; only contacts with a value
                    // above 0 get a phone query.
                    if (Integer
                            .parseInt(cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // Fetches all phone rows of this contact by matching CONTACT_ID to the
                        // contact's _ID.
                        Cursor pCur = cr
                                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                + " = ?", new String[]{id},
                                        null);
                        while (pCur.moveToNext()) {

                            // Removes dashes, spaces and parentheses only; other characters such
                            // as '+' or '.' remain.
                            String phoneNo = pCur
                                    .getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    .replace("-", "").replace(" ", "")
                                    .replace("(", "").replace(")", "");
                            // After checkzerp only an all-zero string still starts with '0', so
                            // this strips one more, e.g. "000" becomes "00".
                            phoneNo=checkzerp(phoneNo);
                            if(phoneNo.startsWith("0"))
                            {
                                phoneNo=phoneNo.substring(1, phoneNo.length());
                            }

                            // Keeps numbers longer than 9 characters, e.g. "0712 345 678" becomes
                            // "712345678" (9) and is skipped, while "+254712345678" (13) is kept.
                            if(phoneNo.toString().length()>9){
                                // First contact seen with a number keeps it; later contacts with
                                // the same cleaned number are not added.
                                if(!tempnum.contains(phoneNo))
                                {
                                    tempnum.add(phoneNo);
                                    Contavta_bean_topup bean_topup=new Contavta_bean_topup();
                                    bean_topup.setName(name);
                                    bean_topup.setNumber(phoneNo);
                                    contact_arry1.add(bean_topup);
                                }
                            }

                        }

                        // Closes each phone cursor once its rows are read, before moving to the
                        // next contact.
                        pCur.close();
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops the percentage timer and the dialog together, so no more label updates follow.
            pd.dismiss();
            timer1.cancel();
            // Stores the collected contacts, then sets the flag that keeps the import from running
            // again.
            DatabaseUtil.addcontacts(parent, contact_arry1);
            Pref.setBooleanValue(parent,
                    "dorromex", "contacts_added", true);

        }

    }

    /**
     * Percentage shown by the timer; written on the timer thread, read on the UI thread, and never
     * reset in this class, so it counts per fragment instance.
     */
    int intTime = 0;
    /**
     * Created in onPreExecute and cancelled in onPostExecute.
     */
    Timer timer1;
    TimerTask timerTask1;

}
