/*
 * Collects a next-of-kin phone number, posts an activation request, and on a readable reply stores
 * the returned activation code and swaps in the verification fragment. The country button shows
 * the code of the country whose list index is saved under countrySelectedIndex_nok. Tapping it
 * opens a separate selection activity, and onResume reads that index again so the label shows the
 * pick on return. The activate button saves the trimmed number to preferences before
 * requestactivation runs, because the request reads the number back from preferences, not from the
 * field.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.fragment.Activity_NOk_country_select;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiviationFragment extends Fragment {

    /**
     * Set in onAttach by casting the host activity, so this fragment can only be hosted by
     * MenuActivity; any other host throws ClassCastException.
     */
    private MenuActivity parent;

    EditText etPhonenumber;

    Button btnActiviate,btnCountry;
    /**
     * Shared between requestactivation and its callbacks; each request replaces it, and either
     * callback dismisses whichever dialog it holds at that moment.
     */
    ProgressDialog progress1;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        parent = (MenuActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: if the saved index points at a CountryItem whose countryCode is "44", the
        // button reads "+44".
        btnCountry.setText("+"+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(parent
                , "dorromex", "countrySelectedIndex_nok"))).countryCode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.startup_activation_fragment, container, false);
        initview(view);

        ScrollView scrollView1 = (ScrollView)view.findViewById(R.id.scrollView1);
        // Returning false leaves the touch to the ScrollView, so scrolling still works while any
        // touch also hides the keyboard.
        scrollView1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Constants.hideKeyboard(parent);
                return false;
            }
        });
        return view ;
    }

    private void initview(View view) {
        etPhonenumber = (EditText) view.findViewById(R.id.etPhonenumber);
        btnActiviate = (Button) view.findViewById(R.id.btn_activiate);
        btnCountry = (Button) view.findViewById(R.id.btn_select_country);

        btnCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                MenuActivity.setChoose(1);
                Intent i = new Intent(parent,Activity_NOk_country_select.class);
                startActivity(i);
            }
        });
        btnActiviate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Empty or whitespace-only input does nothing: no save, no request and no message.
                if (etPhonenumber.getText().toString().trim().length()>0)
                {
                    // Must come before requestactivation, which builds phone_number from this
                    // stored value.
                    Pref.setStringValue(parent, "dorromex", "nok_phone_number", etPhonenumber.getText().toString().trim());
                    requestactivation(parent);
                    Constants.hideKeyboard(parent);
                }

            }
        });
    }

    public void requestactivation (final Context c)
    {
        LayoutInflater build = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1 = build.inflate(R.layout.customdialoge1, null);
        // Full-screen and not cancelable, so it blocks all input until onSuccess or onFailure
        // dismisses it.
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();

        // If inflation gave no view, the dialog keeps its default content but still blocks the
        // screen.
        if (v1 != null)
        {
            progress1.setContentView(v1);
        }
        else
        {
            System.out.println(" - VIEW is NULL -");
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("auth_token", Pref.getStringValue(c, "dorromex", "auth_token_share"));
        params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
        // The sender country is sent as the CountryItem's countryId, while phone_number below uses
        // its countryCode.
        params.put("sender_country_code", ((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
                c, "dorromex", "countrySelectedIndex_nok"))).countryId+"");
        params.put("operator_id", Pref.getStringValue(c, "dorromex", "operator_nok"));
        params.put("email_address",Pref.getStringValue(c, "dorromex", "email"));
        // Plain concatenation with no "+" or separator: countryCode "44" and a stored number
        // "7700900123" give "447700900123".
        params.put("phone_number",((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
                c, "dorromex", "countrySelectedIndex_nok"))).countryCode
                +Pref.getStringValue(c, "dorromex", "nok_phone_number"));
        client.post("https://sms-api.example/api/v1/request-activation?",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try
                {
                    Log.e("response",response);
                    // The dialog is dismissed before parsing, so it closes even when the JSON is
                    // malformed. A JSONException is reported, and the user stays on this screen.
                    progress1.dismiss();
                    JSONObject jsonobject=new JSONObject(response);
                    // getJSONObject and getString throw JSONException when "body" or
                    // "activation_code" is missing, which leads to the error alert below.
                    JSONObject body = jsonobject.getJSONObject("body");
                    Pref.setStringValue(c, "dorromex", "activation_code", body.getString("activation_code"));
                    FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                    ActivationVarificationStartupFragment nokmainFragment = new ActivationVarificationStartupFragment();
                    // No addToBackStack call, so Back does not return to this screen after the
                    // swap.
                    ft.replace(R.id.container, nokmainFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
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
                // Network or HTTP failure: the blocking dialog is closed first so the alert can be
                // used.
                progress1.dismiss();
                AlertDialog.Builder alertinfo = new AlertDialog.Builder(c);
                alertinfo.setTitle(Localization.sharedInstance(c).localizedText("Error"));
                alertinfo.setMessage(Localization.sharedInstance(c).localizedText("Please try again."));
                // The empty listener means the button only closes the alert; the user stays here
                // to retry.
                alertinfo.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertinfo.show();
            }
        });
    }

}
