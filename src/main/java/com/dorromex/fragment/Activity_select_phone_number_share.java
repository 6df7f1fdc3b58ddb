/*
 * Lets the user choose which phone contacts receive an invitation text, then posts the chosen
 * numbers to an SMS gateway. On open it copies the numbers of the ticked rows in
 * ShareFragment.contact_arry into phone_number_send. It shows that same list through the adapter,
 * so ShareFragment.contact_arry, ShareFragment.id_selected and the static lists here act as state
 * shared between both screens. Tapping the title reloads contacts from the device into the local
 * contacts table and ticks them all. The select-all label rebuilds the list from that table with
 * every row ticked or every row cleared. Done sends the numbers with sender details taken from
 * preferences and ShareFragment, and closes the screen on success.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Contact_bean;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_select_phone_number_share extends Activity {
    TextView tv_cancel, tv_done, tv_selectall, tv_time;
    /**
     * Rows rebuilt from the local contacts table by the refresh and select-all tasks, then copied
     * into ShareFragment.contact_arry. The field is static, so every instance of this screen
     * shares it.
     */
    public static ArrayList<Contact_bean> contact_arry = new ArrayList<Contact_bean>();
    /**
     * Deduplicated phone contacts gathered by the refresh task before they are written to the
     * local table.
     */
    public static ArrayList<Contavta_bean_topup> contact_arry1 = new ArrayList<Contavta_bean_topup>();
    /**
     * Numbers sent in the request. They are filled from ShareFragment.contact_arry when the screen
     * opens, follow the row ticks, and are refilled by select all and refresh.
     */
    public static ArrayList<String> phone_number_send = new ArrayList<String>();
    Contact_picker_adapter_share adapter;
    ListView lvOption;
    RelativeLayout lytMain;
    TextView title;
    public static String num_selected;
    ProgressDialog pd;
    ProgressDialog progress1;
    EditText et_search;
    Timer timer1;
    TimerTask timerTask1;
    /**
     * Percentage shown while sending. It is never reset, so a later send in the same instance
     * continues from the value the earlier one reached.
     */
    int intTime = 0;
    /**
     * Whether every row is currently ticked. It starts true, so the label first reads Deselect
     * All, and each select-all run flips it.
     */
    boolean is_selected = true;

    String[] values = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_contact_share);
        Log.e("tagstart", "in");
        // Cleared first because the list is static and may still hold numbers from an earlier
        // visit.
        phone_number_send.clear();
        // Only rows marked "t" are sent; for example, three rows marked t, f, t give two numbers.
        for (int i = 0; i < ShareFragment.contact_arry.size(); i++) {
            if ("t".equals(ShareFragment.contact_arry.get(i).getSelected()))
                phone_number_send.add(ShareFragment.contact_arry.get(i).getNumber());
        }

        lytMain = (RelativeLayout) findViewById(R.id.mainLayout);
        title = (TextView) findViewById(R.id.Title);
        title = (TextView) findViewById(R.id.Title);


        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the title reloads contacts from the device, replacing the whole list and
                // ticking every row.
                new AsyncParsing__getcontact().execute();
            }
        });

        lvOption = (ListView) findViewById(R.id.lv_option);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_selectall = (TextView) findViewById(R.id.tvAllSelect);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint(Localization.sharedInstance(this).localizedText("Search"));
        tv_cancel.setText(Localization.sharedInstance(this).localizedText("Cancel"));
        tv_done.setText(Localization.sharedInstance(this).localizedText("Done"));
        title.setText(Localization.sharedInstance(this).localizedText("Refresh Contact"));
        if (is_selected) {
            tv_selectall.setText(Localization.sharedInstance(this).localizedText("Deselect All"));
        } else {
            tv_selectall.setText(Localization.sharedInstance(this).localizedText("Select All"));
        }

        tv_selectall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new Async_getselect().execute();

            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The full search text is handed to the adapter's filter on each change, not only
                // the typed characters.
                adapter.getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The adapter shares ShareFragment.contact_arry, so the tasks below refresh the view by
        // refilling that list and calling notifyDataSetChanged rather than building a new adapter.
        adapter = new Contact_picker_adapter_share(Activity_select_phone_number_share.this, ShareFragment.contact_arry);

        lvOption.setAdapter(adapter);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        tv_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                register_app();

            }
        });

        lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {



            }
        });

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Hides the soft keyboard that the search field may have opened.
        Constants.hideKeyboard(this);
    }

    /**
     * Shows a full-screen, non-cancelable progress dialog and posts the selected numbers together
     * with the stored email, token and client id and ShareFragment's name, country code and
     * operator id. On success it stores share_registerd as "t", stops the timer, sets
     * ShareFragment.is_from_done and closes. On failure it only dismisses the dialog, and the
     * screen stays open.
     */
    public void register_app() {
        Log.e("in", "friends");
        Constants.hideKeyboard(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.customdialoge_share, null);
        TextView textView2 = (TextView) view.findViewById(R.id.textView3);
        textView2.setText(Localization.sharedInstance(this).localizedText("Please wait. Inviting your friends."));
        final TextView tv_time = (TextView) view.findViewById(R.id.tv_per);
        timer1 = new Timer();
        // Advances the progress percentage shown in the dialog every two seconds
        timerTask1 = new TimerTask() {
            public void run() {

                // Rises by 2 on each tick while below 99: from 0 it shows 2%, 4% … 98%, then 100%,
                // after which it stops changing.
                if (intTime < 99) {
                    intTime = intTime + 2;
                    Log.e("Time", "" + intTime);
                    // The TimerTask runs on the timer's own thread, so the text is set on the UI
                    // thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            tv_time.setText(intTime + "%");

                        }
                    });

                }

            }
        };
        // Runs the first tick at once and then every 2000 ms.
        timer1.schedule(timerTask1, 0, 2 * 1000);

        progress1 = new ProgressDialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress1.setCancelable(false);
        progress1.show();

        // Set after show(), once the dialog has built its own layout, so the custom view replaces
        // that layout.
        if (view != null)
            progress1.setContentView(view);
        else
            System.out.println(" - VIEW is NULL -");

        // The index saved by the settings screen picks the sender's country entry.
        int countrySelectedIndex = Pref.getIntValue(Activity_select_phone_number_share.this, "dorromex", "countrySelectedIndex");
        final CountryItem countryFrom = DatabaseUtil.getCountries().get(countrySelectedIndex);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sender_email", Pref.getStringValue(Activity_select_phone_number_share.this, "dorromex", "email"));
        params.put("auth_token", Pref.getStringValue(Activity_select_phone_number_share.this, "dorromex", "auth_token_share"));
        params.put("client_id", Pref.getStringValue(Activity_select_phone_number_share.this, "dorromex", "client_id"));
        params.put("sender_name", ShareFragment.name);
        Log.e("ShareFragment.name", ShareFragment.name + "   " + ShareFragment.code);
        params.put("sender_country_code", ShareFragment.code);
        params.put("operator_id", ShareFragment.opt_code);
        Log.e("phone_number_send.toString()", "" + phone_number_send);
        // Every selected number is passed as a list under the one "phone_number[]" key.
        params.put("phone_number[]", phone_number_send);


        client.post("https://api.sms-gateway.example/msp/api/v1/send-sms?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                Pref.setStringValue(Activity_select_phone_number_share.this, "dorromex", "share_registerd", "t");
                progress1.dismiss();
                timer1.cancel();
                // Tells ShareFragment that the user left through a completed send.
                ShareFragment.is_from_done = true;
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                progress1.dismiss();
            }


        });
    }

    /**
     * Rereads every device contact that has a phone number, rebuilds the local contacts table from
     * them and shows the result with every row ticked. The blocking dialog stays up for the whole
     * run.
     */
    class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;


        @Override
        protected void onPreExecute() {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_dig7, null);
            TextView textView = (TextView) view.findViewById(R.id.textView2);
            textView.setText("Please wait. Preparing contacts.");
            TextView textView2 = (TextView) view.findViewById(R.id.textView3);
            textView2.setText("You have a lot of contacts. This will take a while.");


            pd = new ProgressDialog(Activity_select_phone_number_share.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            pd.show();

            if (view != null)
                pd.setContentView(view);
            else
                System.out.println(" - VIEW is NULL -");
            // Emptied on the UI thread before the worker fills contact_arry1, so neither list
            // keeps rows from an earlier load.
            contact_arry.clear();
            contact_arry1.clear();
        }


        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> numbers = new ArrayList<String>();
            ContentResolver cr = getContentResolver();
            // One query returns all contacts, then a separate phone query runs for each contact
            // that has a number.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            // The table is dropped and created again, so the new rows replace the old ones rather
            // than adding to them.
            DatabaseUtil.dropcontacts(Activity_select_phone_number_share.this);
            DatabaseUtil.createcontacts(Activity_select_phone_number_share.this);


            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as text and parsed, and contacts without a number
                    // skip the phone query.
                    if (Integer
                            .parseInt(cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr
                                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                + " = ?", new String[]{id},
                                        null);
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur
                                    .getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Cleaned as ShareFragment's import does: without dashes, spaces,
                            // brackets and one leading 0, kept when longer than 9, each number once.
                            String number = phoneNo.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                            if (number.startsWith("0"))
                                number = number.substring(1);
                            // For example, "(080) 123-4567 8" becomes "08012345678", then
                            // "8012345678", which has ten digits and is kept. A number already
                            // seen under an earlier contact is skipped, so that first contact's
                            // name is kept.
                            if (number.length() > 9 && !numbers.contains(number)) {
                                numbers.add(number);
                                Contavta_bean_topup contact_bean = new Contavta_bean_topup();
                                contact_bean.setName(name);
                                contact_bean.setNumber(number);
                                contact_arry1.add(contact_bean);
                            }
                        }
                        pCur.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ids are 0-based positions in the table's order. Each id is also put in
            // ShareFragment.id_selected to mark its row as ticked.
            int id_temp = 0;
            ShareFragment.id_selected.clear();
            // Writes the new contacts and then reads them back, so the list follows the table's
            // order and content rather than contact_arry1's.
            DatabaseUtil.addcontacts(Activity_select_phone_number_share.this, contact_arry1);
            // Flags that the contacts table has been filled.
            Pref.setBooleanValue(Activity_select_phone_number_share.this, "dorromex", "contacts_added", true);

            ArrayList<Contavta_bean_topup> arrayList = DatabaseUtil.getAllcontacs(Activity_select_phone_number_share.this);
            for (int i = 0; i < arrayList.size(); i++) {
                Contact_bean contact_bean = new Contact_bean();
                contact_bean.setName(arrayList.get(i).getName());
                contact_bean.setId("" + id_temp);
                ShareFragment.id_selected.add("" + id_temp);
                id_temp += 1;
                contact_bean.setNumber(arrayList.get(i).getNumber());
                contact_bean.setSelected("t");
                contact_arry.add(contact_bean);

            }
            // The refreshed rows, all ticked, back the list and the numbers to send.
            ShareFragment.contact_arry.clear();
            ShareFragment.contact_arry.addAll(contact_arry);
            phone_number_send.clear();
            for (int i = 0; i < contact_arry.size(); i++)
                phone_number_send.add(contact_arry.get(i).getNumber());
            // Every row is now ticked, so the next select-all tap clears them.
            is_selected = true;
            tv_selectall.setText(Localization.sharedInstance(Activity_select_phone_number_share.this).localizedText("Deselect All"));
            adapter.notifyDataSetChanged();
            pd.dismiss();
        }
    }

//select deselecet
    public class Async_getselect extends AsyncTask<Void, Void, Void> {


        /**
         * Toggles every row together. It rebuilds contact_arry from the local table with all rows
         * cleared or all ticked, and refills phone_number_send only when ticking, so after
         * clearing nothing would be sent.
         */
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(Activity_select_phone_number_share.this, "",
                    "Loading ...", true);
            pd.setCancelable(false);
            // Both lists are emptied here, so the send list stays empty while the worker runs.
            contact_arry.clear();
            phone_number_send.clear();
            // is_selected is flipped in doInBackground, so the label names the action after this one.
            if (!is_selected) {
                tv_selectall.setText(Localization.sharedInstance(Activity_select_phone_number_share.this).localizedText("Deselect All"));

            } else {
                tv_selectall.setText(Localization.sharedInstance(Activity_select_phone_number_share.this).localizedText("Select All"));
            }
            // Cleared for both branches, and only the tick-all branch adds the ids back.
            ShareFragment.id_selected.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For example, with is_selected true every row becomes "f" and phone_number_send stays
            // empty. The next run finds false, ticks all rows and adds every number.
            if (is_selected) {
                is_selected = false;
                int id_temp = 0;
                ArrayList<Contavta_bean_topup> arrayList = DatabaseUtil.getAllcontacs(Activity_select_phone_number_share.this);
                for (int i = 0; i < arrayList.size(); i++) {
                    Contact_bean contact_bean = new Contact_bean();
                    contact_bean.setName(arrayList.get(i).getName());
                    contact_bean.setId("" + id_temp);
                    id_temp += 1;
                    contact_bean.setNumber(arrayList.get(i).getNumber());
                    contact_bean.setSelected("f");
                    contact_arry.add(contact_bean);

                }
            } else {
                is_selected = true;
                int id_temp = 0;
                ArrayList<Contavta_bean_topup> arrayList = DatabaseUtil.getAllcontacs(Activity_select_phone_number_share.this);
                for (int i = 0; i < arrayList.size(); i++) {
                    Contact_bean contact_bean = new Contact_bean();
                    contact_bean.setName(arrayList.get(i).getName());
                    contact_bean.setId("" + id_temp);
                    ShareFragment.id_selected.add("" + id_temp);
                    id_temp += 1;
                    contact_bean.setNumber(arrayList.get(i).getNumber());
                    contact_bean.setSelected("t");
                    contact_arry.add(contact_bean);
                    phone_number_send.add(contact_bean.getNumber());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // The rebuilt rows are copied into the adapter's list on the UI thread after the
            // worker has finished.
            ShareFragment.contact_arry.clear();
            ShareFragment.contact_arry.addAll(contact_arry);
            adapter.notifyDataSetChanged();
        }
    }
}
