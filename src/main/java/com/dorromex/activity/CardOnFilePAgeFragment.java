/*
 * Asks for a PIN inside MenuActivity and, unless it is blank, fetches the user's cards on file
 * from the server before moving on to ShareFragment. A blank PIN skips the request and goes
 * straight to ShareFragment. Otherwise the PIN is saved in preferences and posted with the stored
 * auth token, client id, email, device id and phone number. A full-screen dialog blocks input
 * until the reply arrives. A reply whose MESSAGE holds a JSON array rebuilds the local card table
 * before the same navigation runs.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorromex.R;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CardItem;
import com.dorromex.entity.CountryItem;
import com.dorromex.fragment.ShareFragment;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardOnFilePAgeFragment extends Fragment {
    /**
     * Set by casting the host in onAttach, so this fragment works only inside a MenuActivity; any
     * other host throws ClassCastException on attach.
     */
    private MenuActivity parent;
    EditText etPin;
    Button btnProceed;
    ProgressDialog progress1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = (MenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_on_file_fragment, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        etPin = (EditText) view.findViewById(R.id.et_pin);
        btnProceed = (Button) view.findViewById(R.id.btn_proceed);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only whitespace counts as empty here because of trim(); a PIN of spaces takes
                // the skip path too.
                if (etPin.getText().toString().trim().length() == 0) {
                    // A null name with INCLUSIVE pops every back stack entry, so "Nok_Main"
                    // becomes the only entry and the next back press empties the stack, which
                    // makes MenuActivity.onBackPressed finish the activity.
                    parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                    ShareFragment shareFragment = new ShareFragment();
                    ft.replace(R.id.container, shareFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack("Nok_Main");
                    ft.commit();
                } else {
                    // The untrimmed text is what gets saved, while the request and the stored
                    // cards use the trimmed PIN.
                    Pref.setStringValue(parent, "dorromex", "QAT_pin", etPin.getText().toString());
                    fetchcardonfile(parent);
                }
            }
        });
    }

    /**
     * The argument is used only for the auth token and client id; the other preferences and the
     * dialog are read through parent.
     */
    public void fetchcardonfile(Context c) {
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customdialoge1, null);
        progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog stays until onSuccess or onFailure dismisses it.
        progress1.setCancelable(false);
        progress1.show();
        // setContentView comes after show() because show() builds the dialog's own layout first;
        // the custom view set afterwards replaces it.
        if (view != null) {
            progress1.setContentView(view);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        // This default is sent only if the ANDROID_ID lookup below throws.
        String u_dev_id = "351600050009838";
        try {
            u_dev_id = android.provider.Settings.Secure.getString(parent.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // Http Request Params Object
        RequestParams params = new RequestParams();

        params.put("authtoken", Pref.getStringValue(c, "dorromex", "auth_token"));
        params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
        params.put("email_address", Pref.getStringValue(parent, "dorromex", "email"));
        params.put("pin", etPin.getText().toString().trim());
        params.put("device_id", u_dev_id);
        // The phone number joins the country code at the saved country index with the saved local
        // number, e.g. code "44" and number "12345" give "4412345"; the saved index must be a
        // valid position in DatabaseUtil.getCountries().
        params.put("registered_phone_number", ((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex_nok"))).countryCode + (Pref.getStringValue(parent, "dorromex", "nok_phone_number")));

        // Make Http call
        client.post("https://service.example/webservices/v2/index.php/cards/fetch", params, new AsyncHttpResponseHandler() {

            // When the response returned by REST has Http
            // response code '200'
            @Override
            public void onSuccess(String response) {
                // Hide Progress Dialog
                progress1.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // With no MESSAGE key nothing else happens: the dialog is closed but the user
                    // stays on this screen.
                    if (jsonObject.has("MESSAGE")) {
                        try {
                            String Message = jsonObject.getString("MESSAGE");
                            // A JSON array in MESSAGE holds the cards on file
                            if (Message.startsWith("[")) {
                                JSONArray array = jsonObject.getJSONArray("MESSAGE");
                                // The fetched list replaces the cards kept before.
                                DatabaseUtil.drop_Card_Details_Table(parent);
                                // Recreating right after dropping means an empty array leaves an
                                // empty table rather than no table.
                                DatabaseUtil.Create_Card_Details_Table(parent);
                                for (int i = 0; i < array.length(); i++) {
                                    CardItem cardItem = new CardItem();
                                    cardItem.setId(array.getJSONObject(i).getString("id"));
                                    cardItem.setCard_description(array.getJSONObject(i).getString("card_description"));
                                    // Each card stores the PIN as it reads in the field when the
                                    // reply arrives.
                                    cardItem.setPin(etPin.getText().toString().trim());
                                    DatabaseUtil.Add_Card_Details(parent, cardItem);

                                }

                            }
                            // Reached for any MESSAGE value, array or not, unless reading the
                            // array throws first, in which case the inner catch leaves the user
                            // here.
                            parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                            ShareFragment shareFragment = new ShareFragment();
                            ft.replace(R.id.container, shareFragment);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack("Nok_Main");
                            ft.commit();
                        } catch (JSONException ex) {

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // When the response returned by REST has Http
            // response code other than '200'
            @Override
            public void onFailure(Throwable e) {
                // Hide Progress Dialog
                progress1.dismiss();
            }
        });

    }


}
