package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Contact_bean;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Push To Noksms" picker over NoksmsFragment.contact_arry: the user ticks the contacts to push;
 * Done uploads their numbers to the SMS service, which keeps them under a new Contact Id. The id
 * goes first into the stored list (nok_sms_id_0..4, newest first, at most five) and is shown by
 * Activity_view_contacts_id when NoksmsFragment resumes.
 */
public class Activity_select_phone_number_noksms extends Activity {
	/** Numbers of the ticked contacts, sent as phone_number[]. The adapter keeps it in step. */
	public static ArrayList<String> phone_number_send = new ArrayList<String>();
	Contact_picker_adapter_noksms adapter;
	TextView tv_cancel, tv_done, tv_selectall, title;
	EditText et_search;
	ListView lvOption;
	ProgressDialog progress1;
	/**
	 * True while all are ticked, matching the tick-all in onCreate and the first "Deselect All"
	 * label.
	 */
	boolean is_selected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_contact_nok);
		// The selection is rebuilt from this load's contacts, every one ticked, and the search
		// starts over this list.
		phone_number_send.clear();
		NoksmsFragment.id_selected.clear();
		for (int i = 0; i < NoksmsFragment.contact_arry.size(); i++) {
			NoksmsFragment.contact_arry.get(i).setSelected("t");
			NoksmsFragment.id_selected.add(NoksmsFragment.contact_arry.get(i).getId());
			phone_number_send.add(NoksmsFragment.contact_arry.get(i).getNumber());
		}
		Contact_picker_adapter_noksms.original = null;

		title = (TextView) findViewById(R.id.Title);
		lvOption = (ListView) findViewById(R.id.lv_option);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_selectall = (TextView) findViewById(R.id.tvAllSelect);
		et_search = (EditText) findViewById(R.id.et_search);
		title.setText(Localization.sharedInstance(this).localizedText("Select Contacts"));
		et_search.setHint(Localization.sharedInstance(this).localizedText("Search"));
		tv_cancel.setText(Localization.sharedInstance(this).localizedText("Cancel"));
		tv_done.setText(Localization.sharedInstance(this).localizedText("Done"));
		tv_selectall.setText(Localization.sharedInstance(this).localizedText("Deselect All"));

		adapter = new Contact_picker_adapter_noksms(this, NoksmsFragment.contact_arry);
		lvOption.setAdapter(adapter);

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tv_selectall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticks or unticks every contact; the label names what the next tap does.
				is_selected = !is_selected;
				// Both lists are rebuilt from scratch, so they never hold duplicates; after a
				// deselect both are empty.
				phone_number_send.clear();
				NoksmsFragment.id_selected.clear();
				for (int i = 0; i < NoksmsFragment.contact_arry.size(); i++) {
					Contact_bean bean = NoksmsFragment.contact_arry.get(i);
					bean.setSelected(is_selected ? "t" : "f");
					if (is_selected) {
						NoksmsFragment.id_selected.add(bean.getId());
						phone_number_send.add(bean.getNumber());
					}
				}
				tv_selectall.setText(Localization.sharedInstance(Activity_select_phone_number_noksms.this).localizedText(is_selected ? "Deselect All" : "Select All"));
				adapter.notifyDataSetChanged();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				push_contacts();
			}
		});
	}

	/**
	 * Uploads the ticked numbers. On success the returned Contact Id is stored and the screen
	 * closes; otherwise the user is told and stays here.
	 */
	public void push_contacts() {
		// Hides the keyboard first so it does not stay over the progress dialog.
		Constants.hideKeyboard(this);
		View view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customdialoge_noksms, null);
		((TextView) view.findViewById(R.id.textView3)).setText(Localization.sharedInstance(this).localizedText("Please wait. Pushing your contacts."));
		progress1 = new ProgressDialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the user cannot leave or tap Done again while the request runs; both
		// callbacks dismiss it.
		progress1.setCancelable(false);
		progress1.show();
		// Set after show, so this layout replaces the one the dialog installs when first shown.
		progress1.setContentView(view);

		RequestParams params = new RequestParams();
		// A key never stored reads as null here.
		params.put("auth_token", Pref.getStringValue(this, "dorromex", "auth_token_share"));
		params.put("client_id", Pref.getStringValue(this, "dorromex", "client_id"));
		params.put("sender_email", Pref.getStringValue(this, "dorromex", "email"));
		// The country code is read at send time, whatever NoksmsFragment holds then.
		params.put("sender_country_code", NoksmsFragment.code);
		params.put("phone_number[]", phone_number_send);
		new AsyncHttpClient().post("http://sms-api.example/api/v1/push-phone-numbers?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.e("response", response);
				progress1.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Only the text "false" is success; a missing error, body or contact_id key
					// throws JSONException and ends in the alert, like a failed request.
					if (obj.getString("error").equals("false")) {
						store_contact_id(obj.getJSONObject("body").getString("contact_id"));
						// Finishes only after the id is stored, so NoksmsFragment finds it on
						// resume.
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when error is not "false" or the reply cannot be read.
				showalert();
			}

			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();
				showalert();
			}
		});
	}

	/** Puts the id in slot 0, moving the others up; with five stored the oldest is dropped. */
	private void store_contact_id(String contact_id) {
		// noksms_count holds the highest used slot index, not the number of ids: -1 (none) becomes
		// 0 on the first push, and at 4 (five stored) it stays 4.
		int count = Math.min(Pref.getIntValue(this, "dorromex", "noksms_count") + 1, 4);
		// Runs from the top down so each slot is copied before it is overwritten; with count 4 the
		// old nok_sms_id_4 is lost.
		for (int i = count; i > 0; i--)
			Pref.setStringValue(this, "dorromex", "nok_sms_id_" + i, Pref.getStringValue(this, "dorromex", "nok_sms_id_" + (i - 1)));
		Pref.setStringValue(this, "dorromex", "nok_sms_id_0", contact_id);
		Pref.setIntValue(this, "dorromex", "noksms_count", count);
		// The text shown, for example "Contact id: 42" for the id "42".
		Constants.view_contcats_id = "Contact id: " + contact_id;
		Constants.is_contacts_id_added = true;
	}

	private void showalert() {
		// The alert's button only closes it; the ticks stay, so Done can be tapped again.
		new AlertDialog.Builder(this)
				.setTitle(Localization.sharedInstance(this).localizedText("Error"))
				.setMessage(Localization.sharedInstance(this).localizedText("Please try again."))
				.setPositiveButton(Localization.sharedInstance(this).localizedText("Go Back"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
