/*
 * Shows the contacts of one saved group, whose id and name come from NokMyGroupFragment, and lets
 * the user edit its name and members. On creation, a members-only list is loaded in the
 * background. The first Edit press reloads every stored contact with the members pre-marked, and
 * the next press validates the input, writes the group back and then reloads the members-only
 * list. The three AsyncTask classes and the click handlers share the static contact lists and the
 * is_editable flag, so each loading task clears those lists before refilling them. Either the text
 * buttons or their icon twins are shown, depending on whether the saved language is English.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.ContactsCreateGroupBean;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.LanguageItem;
import com.dorromex.listadaptor.MyGroupDetailsContactAdapter;

import java.util.ArrayList;

public class NokMyGroupDetails extends Fragment {
	TextView tv_cancel, tv_done;

	EditText et_group_name, et_search;
	Button btn_save;
	private MenuActivity parent;
	ListView lvContacts;

	/**
	 * Rows handed to the list adapter; contact_arry_temp keeps the unfiltered copy of the same
	 * beans, which the search watcher uses to refill this list.
	 */
	public static ArrayList<ContactsCreateGroupBean> contact_arry = new ArrayList<ContactsCreateGroupBean>();
	public static ArrayList<ContactsCreateGroupBean> contact_arry_temp = new ArrayList<ContactsCreateGroupBean>();
	/**
	 * Beans currently counted as chosen; the save task writes exactly these to the group, and
	 * select-all compares this list's size with contact_arry.
	 */
	public static ArrayList<ContactsCreateGroupBean> selected_contact_arry = new ArrayList<ContactsCreateGroupBean>();
	/**
	 * Phone numbers that the loading tasks test membership against; both tasks clear it just
	 * before calling DatabaseUtil.getgroupdata.
	 */
	public static ArrayList<String> group_contacts = new ArrayList<String>();
	MyGroupDetailsContactAdapter myGroupDetailsContactAdapter;

	/**
	 * False in the read-only view. The first Edit press sets it and scheduling a save clears it;
	 * select-all and btn_save do nothing unless it is true.
	 */
	Boolean is_editable = false;
	public static TextView tvAllSelect;
	public static ImageView ivAllSelect;
	ImageView iv_cancel,iv_done;

	/**
	 * Runs before onCreateView, so parent is already set when initview reads preferences and
	 * builds dialogs with it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.nok_create_group_fragment, container, false);
		initview(v);
		tvAllSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored in read-only mode. In edit mode this toggles: when every row is selected
				// the selection empties, otherwise it becomes the whole current list, e.g. 3 of 5
				// selected becomes 5 of 5.
				if (is_editable) {
					if (contact_arry.size() == selected_contact_arry.size()) {

						selected_contact_arry.clear();
						tvAllSelect.setText("Select all");
						ivAllSelect.setImageResource(R.drawable.nok_check);
					} else {
						selected_contact_arry.clear();
						selected_contact_arry.addAll(contact_arry);
						tvAllSelect.setText("De-select all");
						ivAllSelect.setImageResource(R.drawable.uncheck);
					}
					myGroupDetailsContactAdapter.notifyDataSetChanged();
				}

			}
		});
		return v;
	}

	/**
	 * Looks up the views, wires the icon buttons to their text counterparts and installs the
	 * search, edit, save, cancel and menu handlers, then starts the members-only load.
	 */
	private void initview(View v) {

		lvContacts = (ListView) v.findViewById(R.id.lvContacts);

		tvAllSelect = (TextView) v.findViewById(R.id.tvAllSelect);
		tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
		iv_done = (ImageView) v.findViewById(R.id.iv_done);
		ivAllSelect = (ImageView) v.findViewById(R.id.ivAllSelect);
		iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
		tv_done = (TextView) v.findViewById(R.id.tv_done);

		iv_done.setImageResource(R.drawable.nok_edit);
		
		// Each icon only forwards to the matching text view's click, so the behaviour lives in one
		// handler whichever set of controls is visible.
		iv_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_done.performClick();

			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_cancel.performClick();

			}
		});
		ivAllSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tvAllSelect.performClick();

			}
		});
		
		
		
		
		// Looks up the saved language index in the language list. English shows the text controls;
		// any other language shows the icon controls instead.
		if (((LanguageItem) DatabaseUtil
				.getLanguages()
				.get(Pref.getIntValue(parent, "dorromex",
						"languageSelectedIndex"))).languageName
				.toLowerCase().equals("english")) {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_done.setVisibility(View.VISIBLE);
			tvAllSelect.setVisibility(View.VISIBLE);
			
			iv_cancel.setVisibility(View.GONE);
			iv_done.setVisibility(View.GONE);
			ivAllSelect.setVisibility(View.GONE);
		} else {
			tv_cancel.setVisibility(View.GONE);
			tv_done.setVisibility(View.GONE);
			tvAllSelect.setVisibility(View.GONE);
			iv_cancel.setVisibility(View.VISIBLE);
			iv_done.setVisibility(View.VISIBLE);
			ivAllSelect.setVisibility(View.VISIBLE);
		}
		btn_save = (Button) v.findViewById(R.id.btn_save);
		et_group_name = (EditText) v.findViewById(R.id.et_group_name);
		et_group_name.setText(NokMyGroupFragment.groupname);
		et_search = (EditText) v.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A non-empty trimmed query is handed to the adapter's filter. An empty one
				// rebuilds contact_arry from contact_arry_temp, undoing earlier filtering. Both
				// branches do nothing until a loading task has created the adapter.
				if (et_search.getText().toString().trim().length() > 0) {
					if (myGroupDetailsContactAdapter != null) {
						myGroupDetailsContactAdapter.filter(et_search.getText()
								.toString().trim());
					}
				} else {
					if (myGroupDetailsContactAdapter != null) {
						contact_arry.clear();
						contact_arry.addAll(contact_arry_temp);
						myGroupDetailsContactAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				parent.getSupportFragmentManager().popBackStack();
			}
		});
		// The label reads Edit at first, changes to +Edit after entering edit mode, and returns to
		// Edit when a save finishes.
		tv_done.setText("Edit");
		tv_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the search first lets the watcher restore the full list before either
				// saving or reloading.
				et_search.setText("");
				// A second press saves through btn_save. A first press enters edit mode and
				// reloads all contacts, so that non-members can be picked.
				if (is_editable) {
					btn_save.performClick();
				} else {
					is_editable = true;
					new AsyncParsing__getcontact().execute();
					tv_done.setText("+Edit");

				}
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (is_editable) {
					// The name must be 1 to 16 characters after trimming: "  Family " passes as 6
					// characters, while an empty or 17-character name shows the warning.
					if (et_group_name.getText().toString().trim().length() == 0
							|| et_group_name.getText().toString().trim()
									.length() > 16) {
						new AlertDialog.Builder(parent)
								.setTitle(
										Localization.sharedInstance(parent)
												.localizedText("Warning!"))
								.setMessage(
										Localization
												.sharedInstance(parent)
												.localizedText(
														"Please enter valid name of group."))
								.setPositiveButton(Localization
										.sharedInstance(parent).localizedText(
												"Go Back"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} else if (selected_contact_arry.size() < 2) {
						// At least two contacts must stay selected. With one or none, a warning is
						// shown and is_editable stays true, so the user remains in edit mode.
						new AlertDialog.Builder(parent)
								.setTitle(
										Localization.sharedInstance(parent)
												.localizedText("Warning!"))
								.setMessage(
										Localization
												.sharedInstance(parent)
												.localizedText(
														"Please select more than 1 entry to create group."))
								.setPositiveButton(Localization
										.sharedInstance(parent).localizedText(
												"Go Back"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} else {
						// is_editable is cleared as soon as the task is scheduled, not when it
						// finishes.
						new AsyncParsing__create_group().execute();
						is_editable = false;
					}
				}

			}
		});
		// Opens the device browser at a fixed address.
		ImageView imageView = (ImageView) v.findViewById(R.id.ImageView01);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.vendor-site.example"));
				startActivity(browserIntent);
			}
		});

		ImageView ivMenu = (ImageView) v.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				// Running the pending transaction synchronously makes show() create the dialog
				// now, so getDialog() returns the dialog by the time the dismiss listener is
				// attached.
				parent.getSupportFragmentManager()
						.executePendingTransactions();

				newFragment.getDialog().setOnDismissListener(
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

							}
						});
			}
		});
		// Initial read-only load; it builds the adapter that search and select-all rely on.
		new AsyncParsing__getcontact_notedit().execute();

	}

	/**
	 * Saves the edited group: renames it, removes its stored members, inserts one row per selected
	 * contact, and finally reloads the read-only view.
	 */
	class AsyncParsing__create_group extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertLayout = inflater.inflate(R.layout.customdialoge1, null);
			TextView textView2 = (TextView) alertLayout
					.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent)
					.localizedText("Please wait..."));
			// A full-screen, non-cancelable dialog blocks input while the database work runs. Its
			// title feature is requested before show(), and its content is then replaced by the
			// custom Please wait layout.
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (alertLayout != null) {
				pd.setContentView(alertLayout);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
			// Only the displayed list is emptied here. selected_contact_arry is kept because
			// doInBackground reads it.
			contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {

			DatabaseUtil.updategroup(parent, NokMyGroupFragment.groupid,
					et_group_name.getText().toString().trim());
			// The old membership rows are deleted before the selected ones are inserted, so any
			// contact dropped from the selection leaves the group.
			DatabaseUtil.deletegroupdata(parent, NokMyGroupFragment.groupid);

			for (int i = 0; i < selected_contact_arry.size(); i++) {
				DatabaseUtil.add_group_data(parent,
						selected_contact_arry.get(i).getName(),
						selected_contact_arry.get(i).getNumber(),
						NokMyGroupFragment.groupid);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Reloading rebuilds the adapter from the database, so the list shows what was
			// actually stored.
			new AsyncParsing__getcontact_notedit().execute();

			tv_done.setText("Edit");
		}
	}

	/**
	 * Loads only the group's members, each marked selected, for the read-only view.
	 */
	class AsyncParsing__getcontact_notedit extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertLayout = inflater.inflate(R.layout.customdialoge1, null);
			TextView textView2 = (TextView) alertLayout
					.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent)
					.localizedText("Please wait..."));
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (alertLayout != null) {
				pd.setContentView(alertLayout);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
			// All three shared lists are emptied on the UI thread before the background query
			// refills them.
			contact_arry.clear();
			contact_arry_temp.clear();
			selected_contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			group_contacts.clear();
			DatabaseUtil.getgroupdata(parent, NokMyGroupFragment.groupid);

			ArrayList<Contavta_bean_topup> get_all_contacts = new ArrayList<Contavta_bean_topup>();

			get_all_contacts = DatabaseUtil.getAllcontacs(parent);

			// Walks every stored contact and keeps each one whose number is in group_contacts, so
			// several contacts sharing a member's number are all kept.
			for (int i = 0; i < get_all_contacts.size(); i++) {
				if (group_contacts.contains(get_all_contacts.get(i).getNumber())) {
					ContactsCreateGroupBean bean_topup = new ContactsCreateGroupBean();
					bean_topup.setName(get_all_contacts.get(i).getName());
					bean_topup.setNumber(get_all_contacts.get(i).getNumber());
					bean_topup.setIsselected("t");
					contact_arry.add(bean_topup);
					contact_arry_temp.add(bean_topup);
					selected_contact_arry.add(bean_topup);
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Every bean here went into both lists, so the sizes always match and the label always
			// reads De-select all, even for an empty group.
			if (contact_arry.size() == selected_contact_arry.size()) {
				tvAllSelect.setText("De-select all");
				ivAllSelect.setImageResource(R.drawable.nok_check);
			} else {
				tvAllSelect.setText("Select all");
				ivAllSelect.setImageResource(R.drawable.uncheck);
			}
			// A fresh adapter is built on each load and bound to the list view.
			myGroupDetailsContactAdapter = new MyGroupDetailsContactAdapter(
					parent, contact_arry);
			lvContacts.setAdapter(myGroupDetailsContactAdapter);

		}
	}

	/**
	 * Edit-mode load: lists every stored contact, marking members with t and pre-selecting them,
	 * and marking non-members with f and leaving them unselected.
	 */
	class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertLayout = inflater.inflate(R.layout.customdialoge1, null);
			TextView textView2 = (TextView) alertLayout
					.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent)
					.localizedText("Please wait..."));
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (alertLayout != null) {
				pd.setContentView(alertLayout);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
			contact_arry.clear();
			contact_arry_temp.clear();
			selected_contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			group_contacts.clear();
			DatabaseUtil.getgroupdata(parent, NokMyGroupFragment.groupid);

			ArrayList<Contavta_bean_topup> get_all_contacts = new ArrayList<Contavta_bean_topup>();

			get_all_contacts = DatabaseUtil.getAllcontacs(parent);

			for (int i = 0; i < get_all_contacts.size(); i++) {
				// With 5 stored contacts of which 2 are members, contact_arry and
				// contact_arry_temp each receive 5 beans and selected_contact_arry receives 2.
				if (group_contacts.contains(get_all_contacts.get(i).getNumber())) {
					ContactsCreateGroupBean bean_topup = new ContactsCreateGroupBean();
					bean_topup.setName(get_all_contacts.get(i).getName());
					bean_topup.setNumber(get_all_contacts.get(i).getNumber());
					bean_topup.setIsselected("t");
					contact_arry.add(bean_topup);
					contact_arry_temp.add(bean_topup);
					selected_contact_arry.add(bean_topup);
				} else {
					ContactsCreateGroupBean bean_topup = new ContactsCreateGroupBean();
					bean_topup.setName(get_all_contacts.get(i).getName());
					bean_topup.setNumber(get_all_contacts.get(i).getNumber());
					bean_topup.setIsselected("f");
					contact_arry.add(bean_topup);
					contact_arry_temp.add(bean_topup);
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			pd.dismiss();
			// The label shows whether all rows start out selected; in the 5-contact, 2-member
			// example it reads Select all.
			if (contact_arry.size() == selected_contact_arry.size()) {
				tvAllSelect.setText("De-select all");
				ivAllSelect.setImageResource(R.drawable.nok_check);
			} else {
				tvAllSelect.setText("Select all");
				ivAllSelect.setImageResource(R.drawable.uncheck);
			}
			myGroupDetailsContactAdapter = new MyGroupDetailsContactAdapter(
					parent, contact_arry);
			lvContacts.setAdapter(myGroupDetailsContactAdapter);

		}
	}
}
