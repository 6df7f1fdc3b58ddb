/*
 * Lets the user pick message recipients from a list of groups and stored contacts, or by a contact
 * id checked with a remote service. The choice goes back to NokNewMessageFragment through its
 * static selected_array1 and is_from_contacts_added, and then this fragment is popped off the back
 * stack. Building the view starts AsyncParsing__getcontact, which fills the shared static lists
 * from DatabaseUtil. The sync button re-reads the device address book into the local database and
 * then reloads the list. Done turns the selection into recipients, expanding any group into its
 * members. Each of these steps shows a non-cancelable full-screen progress dialog while it works.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.ContactsCreateGroupBean;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.dorromex.listadaptor.NokMessageSelectContactsAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NokMessageSelectContactsFragment extends Fragment {

    /**
     * Hosting activity, set in onAttach; every dialog, preference, database and content-resolver
     * call below uses it as the context, so those paths need the fragment to be attached.
     */
    private MenuActivity parent;
    ListView lvContacts;
    NokMessageSelectContactsAdapter nokMessageSelectContactsAdapter;
    /**
     * Static and public, but reassigned in initview each time a view is created, so it always
     * points at the newest view's label.
     */
    public static TextView tvAllSelect;
    EditText et_search_name, et_contacts_id;
    LinearLayout ll_sync;
    TextView tv_get_from_contacts_id, tv_cancel, tv_done;
    /**
     * Static lists outlive any one fragment instance. contact_arry is the list the adapter is
     * built on, contact_arry_temp keeps the full loaded copy for restoring after a search, and
     * selected_contact_arry is the current selection. Code here only changes contact_arry in place
     * (clear/addAll), so the adapter keeps seeing the same list object.
     */
    public static ArrayList<ContactsCreateGroupBean> contact_arry = new ArrayList<ContactsCreateGroupBean>();
    public static ArrayList<ContactsCreateGroupBean> contact_arry_temp = new ArrayList<ContactsCreateGroupBean>();
    public static ArrayList<ContactsCreateGroupBean> selected_contact_arry = new ArrayList<ContactsCreateGroupBean>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MenuActivity.
        parent = (MenuActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nok_message_selct_contact, container, false);
        initview(view);
        tvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle compares sizes only. With 5 entries and 5 selected, a tap clears the
                // selection and shows "Select all". With 5 entries and 3 selected, a tap copies
                // all 5 in and shows "De-select all".
                if (contact_arry.size() == selected_contact_arry.size()) {
                    selected_contact_arry.clear();
                    tvAllSelect.setText("Select all");
                } else {
                    // Clearing before addAll keeps an entry from being selected twice.
                    selected_contact_arry.clear();
                    selected_contact_arry.addAll(contact_arry);
                    tvAllSelect.setText("De-select all");
                }
                // Redraws the rows against the changed selection.
                nokMessageSelectContactsAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    private void initview(View view) {
        lvContacts = (ListView) view.findViewById(R.id.lvContacts);
        tvAllSelect = (TextView) view.findViewById(R.id.tvAllSelect);
        et_search_name = (EditText) view.findViewById(R.id.et_search_name);
        et_search_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Non-blank trimmed text is handed to the adapter's filter. Blank text refills
                // contact_arry from contact_arry_temp instead. The null checks matter because the
                // adapter only exists once the first load has finished.
                if (et_search_name.getText().toString().trim().length() > 0) {
                    if (nokMessageSelectContactsAdapter != null) {
                        nokMessageSelectContactsAdapter.filter(et_search_name.getText().toString().trim());
                    }
                } else {
                    if (nokMessageSelectContactsAdapter != null) {
                        contact_arry.clear();
                        contact_arry.addAll(contact_arry_temp);
                        nokMessageSelectContactsAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        et_contacts_id = (EditText) view.findViewById(R.id.et_contacts_id);
        tv_get_from_contacts_id = (TextView) view.findViewById(R.id.tv_get_from_contacts_id);
        tv_get_from_contacts_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A blank or whitespace-only id shows a warning and sends no request.
                if (et_contacts_id.getText().toString().trim().length() == 0) {
                    new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Please enter Contact Id."))
                            .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    numberofphonenunber(parent);

                }
            }
        });

        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel pops the fragment but still sets is_from_contacts_added, leaving
                // selected_array1 as it was.
                parent.getSupportFragmentManager().popBackStack();
                NokNewMessageFragment.is_from_contacts_added = true;
            }
        });
        ll_sync = (LinearLayout) view.findViewById(R.id.ll_sync);
        ll_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sync rebuilds the local contacts table from the device address book, then
                // reloads this list.
                new AsyncParsing__getcontact_formdb().execute();
            }
        });
        tv_done = (TextView) view.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Done converts the current selection into recipients in the background.
                new AsyncParsing_add_contacts().execute();
            }
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example"));
                startActivity(browserIntent);
            }
        });
        ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = parent.getSupportFragmentManager();
                final MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(fm, "Menu");
                // Runs the pending show transaction now, so getDialog() on the next line returns
                // the created dialog rather than null.
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

            }
        });
        // The first load runs each time the view is built, so coming back to this fragment reloads
        // the lists and resets the selection to everything.
        new AsyncParsing__getcontact().execute();
    }

    /**
     * Posts the auth token and client id stored in preferences, together with the trimmed contact
     * id. On a "false" error field it queues one placeholder recipient per returned count and
     * leaves; otherwise it shows a warning. The progress dialog stays up until the response or
     * failure arrives.
     */
    public void numberofphonenunber(final Context c) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("auth_token", Pref.getStringValue(c, "dorromex", "auth_token_share"));
        params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
        params.put("contact_id", et_contacts_id.getText().toString().trim());

        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customdialoge1, null);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait..."));
        final ProgressDialog progress;
        progress = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);
        // The custom layout is installed after show(), because the dialog builds its default
        // content while it is being shown and would otherwise replace it.
        progress.show();
        if (view != null) {
            progress.setContentView(view);
        } else {
            System.out.println(" - VIEW is NULL -");
        }

        client.post("http://sms-api.example/api/v1/number-of-phone-numbers", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    progress.dismiss();
                    JSONObject object = new JSONObject(response);
                    // Both the flag and the count are read as strings. For example, error "false"
                    // and body.count "3" give three blank name/number entries.
                    if (object.getString("error").equals("false")) {
                        int count = Integer.parseInt(object.getJSONObject("body").getString("count"));
                        // One blank recipient per number behind the contact id
                        for (int i = 0; i < count; i++) {
                            Contavta_bean_topup contavta_bean_topup = new Contavta_bean_topup();
                            contavta_bean_topup.setName("");
                            contavta_bean_topup.setNumber("");
                            // Entries are appended without clearing selected_array1, unlike the
                            // Done path, which clears it first.
                            NokNewMessageFragment.selected_array1.add(contavta_bean_topup);
                        }
                        parent.getSupportFragmentManager().popBackStack();
                        NokNewMessageFragment.is_from_contacts_added = true;
                        // Records that the recipients came from a contact id, and which id. The
                        // Done path resets both values.
                        Constants.isfromcontactsid = true;
                        Constants.contacsid = et_contacts_id.getText().toString().trim();
                    } else {
                        new AlertDialog.Builder(parent).setTitle(Localization.sharedInstance(parent).localizedText("Warning!")).setMessage(Localization.sharedInstance(parent).localizedText("Invalid contact id"))
                                .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete JSON body is only printed. The progress dialog was
                    // already dismissed as the first step, so the screen is not left blocked.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                progress.dismiss();
                // c is the context passed in by the caller; the click handler passes parent.
                new AlertDialog.Builder(c).setTitle(Localization.sharedInstance(c).localizedText("Error")).setMessage(Localization.sharedInstance(c).localizedText("Please try again."))
                        .setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }


    /**
     * Numbers collected by the sync task. It is cleared before each sync and written to the
     * database once reading finishes.
     */
    ArrayList<Contavta_bean_topup> my_contact_arry = new ArrayList<Contavta_bean_topup>();

    /**
     * Reads every device contact with a phone number, normalises and de-duplicates the numbers on
     * a background thread, and then replaces the local contacts table.
     */
    class AsyncParsing__getcontact_formdb extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dig7, null);
            pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            pd.show();
            if (view != null) {
                pd.setContentView(view);
            } else {
                System.out.println(" - VIEW is NULL -");
            }
            my_contact_arry.clear();
            // The contacts_added preference stays false from here until the new rows are written
            // in onPostExecute, and only then becomes true.
            Pref.setBooleanValue(parent, "dorromex", "contacts_added", false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> tempnum = new ArrayList<String>();
            ContentResolver cr = parent.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // The table is dropped and recreated before any reading, so afterwards it holds only
            // the numbers from this run.
            DatabaseUtil.dropcontacts(parent);
            DatabaseUtil.createcontacts(parent);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is parsed as an int. Only contacts with a value above zero
                    // get a second query for their phone rows.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Dashes, spaces and parentheses are removed, then one leading zero.
                            // For example, "0 (12) 345-67890" becomes "01234567890" and then
                            // "1234567890" (10 characters), which is kept. "012-345" becomes
                            // "12345" and is dropped by the length check. Other characters, such
                            // as "+", are left in place.
                            String phoneNos = phoneNo.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                            if (phoneNos.startsWith("0")) {
                                phoneNos = phoneNos.substring(1, phoneNos.length());
                            }
                            if (phoneNos.toString().length() > 9) {
                                // tempnum de-duplicates across all contacts. The first contact
                                // reached with a given normalised number keeps it, and later
                                // contacts with the same number are skipped.
                                if (!tempnum.contains(phoneNos)) {
                                    tempnum.add(phoneNos);
                                    Contavta_bean_topup bean_topup = new Contavta_bean_topup();
                                    bean_topup.setName(name);
                                    bean_topup.setNumber(phoneNos);
                                    my_contact_arry.add(bean_topup);
                                }
                            }
                        }
                        // Each per-contact phone cursor is closed once its rows have been read.
                        pCur.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // The rows are written on the UI thread after the dialog is dismissed. The follow-up
            // load then reads them back into the list.
            DatabaseUtil.addcontacts(parent, my_contact_arry);
            Pref.setBooleanValue(parent, "dorromex", "contacts_added", true);
            new AsyncParsing__getcontact().execute();
        }
    }

    /**
     * Builds NokNewMessageFragment's recipient list from the current selection, then returns to
     * that screen.
     */
    class AsyncParsing_add_contacts extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dig6, null);
            pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            pd.show();
            if (view != null) {
                pd.setContentView(view);
            } else {
                System.out.println(" - VIEW is NULL -");
            }
            // Clearing first means Done replaces all earlier recipients, including blank ones
            // added by a contact id.
            NokNewMessageFragment.selected_array1.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < selected_contact_arry.size(); i++) {
                // An is_group of exactly "f" marks a single contact, whose name and number are
                // copied. Any other value is treated as a group and replaced by that group's
                // contacts from the database. Selection order is kept and nothing is
                // de-duplicated, so a contact chosen both directly and through a group appears
                // twice.
                if (selected_contact_arry.get(i).getIs_group().equals("f")) {
                    Contavta_bean_topup contavta_bean_topup = new Contavta_bean_topup();
                    contavta_bean_topup.setName(selected_contact_arry.get(i).getName());
                    contavta_bean_topup.setNumber(selected_contact_arry.get(i).getNumber());
                    NokNewMessageFragment.selected_array1.add(contavta_bean_topup);
                } else {
                    NokNewMessageFragment.selected_array1.addAll(DatabaseUtil.getgroupscontacts(parent, selected_contact_arry.get(i).getGroupId()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            parent.getSupportFragmentManager().popBackStack();
            NokNewMessageFragment.is_from_contacts_added = true;
            // Clears the contact-id markers set by numberofphonenunber, since these recipients
            // come from the list instead.
            Constants.isfromcontactsid = false;
            Constants.contacsid = "";
        }
    }

    class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs those two steps one
         * after the other, so the UI thread sees the finished list.
         */
        final ArrayList<ContactsCreateGroupBean> loaded = new ArrayList<ContactsCreateGroupBean>();

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.customdig_contact, null);
            TextView textView2 = (TextView) view.findViewById(R.id.textView2);
            textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait. Loading contacts."));
            pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            pd.show();
            if (view != null) {
                pd.setContentView(view);
            } else {
                System.out.println(" - VIEW is NULL -");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ContactsCreateGroupBean> tmp = new ArrayList<ContactsCreateGroupBean>();
            // Groups are added first and single contacts after them, so groups head the list.
            tmp = DatabaseUtil.getgroupsforontacs(parent);
            loaded.addAll(tmp);

            tmp = new ArrayList<ContactsCreateGroupBean>();
            tmp = DatabaseUtil.getAllcontacsforadd(parent);

            loaded.addAll(tmp);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // All three shared lists are rebuilt from the same loaded entries, which drops any
            // earlier filter or selection.
            contact_arry.clear();
            contact_arry_temp.clear();
            selected_contact_arry.clear();
            contact_arry.addAll(loaded);
            contact_arry_temp.addAll(loaded);
            // Every loaded entry starts out selected, so the first tap on the toggle de-selects
            // everything.
            selected_contact_arry.addAll(loaded);
            // A new adapter is built on contact_arry each time, so the search filter and the
            // toggle act on this new list.
            nokMessageSelectContactsAdapter = new NokMessageSelectContactsAdapter(parent, contact_arry);
            lvContacts.setAdapter(nokMessageSelectContactsAdapter);
        }
    }
}
