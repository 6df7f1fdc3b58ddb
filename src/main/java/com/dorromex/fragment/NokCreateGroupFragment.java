/*
 * Lets the user name a group, pick contacts from the app's local contact table and save them as a
 * group. When the view is created, initview wires the controls and starts
 * AsyncParsing__getcontact, which fills three static lists from DatabaseUtil: contact_arry is the
 * list the adapter shows and search narrows, contact_arry_temp is the full copy used to restore
 * it, and selected_contact_arry holds the chosen entries. The sync control runs
 * AsyncParsing__getcontact_formdb, which rebuilds the local table from the device's contacts and
 * then reruns the load. Saving checks the name and how many contacts are picked, then
 * AsyncParsing__create_group writes the group and its members and pops the back stack.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.dorromex.entity.LanguageItem;
import com.dorromex.listadaptor.CreateGroupContactAdapter;

import java.util.ArrayList;

public class NokCreateGroupFragment extends Fragment {
	/**
	 * Set in onAttach and used throughout as the Context, the fragment manager host and the Pref
	 * owner.
	 */
	private MenuActivity parent;
	Button btn_save;
	EditText et_group_name;
	EditText et_search;
	LinearLayout ll_sync;

	/**
	 * Set to true only after a group has been saved; because it is static it outlives this
	 * fragment instance, and nothing here resets it.
	 */
	public static boolean is_from_create_group = false;

	/**
	 * The adapter wraps this list, so search and select-all change it in place and must be
	 * followed by notifyDataSetChanged.
	 */
	public static ArrayList<ContactsCreateGroupBean> contact_arry = new ArrayList<ContactsCreateGroupBean>();

	/**
	 * Unfiltered copy of the loaded contacts; clearing the search text copies it back into
	 * contact_arry.
	 */
	public static ArrayList<ContactsCreateGroupBean> contact_arry_temp = new ArrayList<ContactsCreateGroupBean>();
	/**
	 * Filled with every loaded contact, so a fresh screen starts with all entries selected.
	 */
	public static ArrayList<ContactsCreateGroupBean> selected_contact_arry = new ArrayList<ContactsCreateGroupBean>();

	ListView lvContacts;
	CreateGroupContactAdapter createGroupContactAdapter;
	public static TextView tvAllSelect;
	public static ImageView ivAllSelect;
	TextView tv_cancel;
	TextView tv_done;
	ImageView iv_done;
	ImageView iv_cancel;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MenuActivity, or this cast throws ClassCastException.
		parent = (MenuActivity) this.getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.nok_create_group_fragment,
				container, false);
		this.initview(view);

		// Compares list sizes rather than contents: with 5 contacts and all 5 selected it clears
		// the selection, but if a search has narrowed contact_arry to 2 while 5 are selected, the
		// sizes differ and the selection is replaced by just those 2 visible entries.
		tvAllSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
				createGroupContactAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Finds the views and attaches their listeners, shows either text or icon controls depending
	 * on the stored language, and ends by starting the contact load.
	 */
	private void initview(View view) {

		lvContacts = (ListView) view.findViewById(R.id.lvContacts);
		tvAllSelect = (TextView) view.findViewById(R.id.tvAllSelect);

		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		iv_done = (ImageView) view.findViewById(R.id.iv_done);
		ivAllSelect = (ImageView) view.findViewById(R.id.ivAllSelect);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_done = (TextView) view.findViewById(R.id.tv_done);

		// Each icon forwards to its text counterpart through performClick, so a text control and
		// its icon share one handler.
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

		ll_sync = (LinearLayout) view.findViewById(R.id.ll_sync);

		ll_sync.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncParsing__getcontact_formdb().execute();
			}
		});

		// The stored language index selects an entry from DatabaseUtil.getLanguages(); only a name
		// equal to "english", ignoring case, shows the text labels, and any other language shows
		// the icons instead.
		LanguageItem languageitem = DatabaseUtil.getLanguages()
				.get(Pref.getIntValue(parent, "dorromex",
						"languageSelectedIndex"));
		if (languageitem.languageName.toLowerCase().equals("english")) {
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

		btn_save = (Button) view.findViewById(R.id.btn_save);
		et_group_name = (EditText) view.findViewById(R.id.et_group_name);
		et_search = (EditText) view.findViewById(R.id.et_search);

		// A non-empty trimmed query is passed to the adapter's filter; an empty one restores
		// contact_arry from the full copy. Before the first load finishes the adapter is null, so
		// typing then has no effect.
		et_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_search.getText().toString().trim().length() > 0) {
					if (createGroupContactAdapter != null) {
						createGroupContactAdapter.filter(et_search.getText()
								.toString().trim());
					}
				} else {
					if (createGroupContactAdapter != null) {
						contact_arry.clear();
						contact_arry.addAll(contact_arry_temp);
						createGroupContactAdapter.notifyDataSetChanged();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				parent.getSupportFragmentManager().popBackStack();
			}
		});

		tv_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Done runs the same validation and save as btn_save.
				btn_save.performClick();
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Constants.hideKeyboard(parent);
				// The trimmed name must be 1 to 16 characters: "  Team  " trims to 4 and passes,
				// while a blank or 17-character name shows the warning below.
				if (et_group_name.getText().toString().trim().length() != 0 && et_group_name.getText().toString().trim().length() <= 16) {
					// A group needs at least two selected contacts; with 0 or 1 selected the
					// warning is shown and nothing is saved.
					if (selected_contact_arry.size() < 2) {
						new AlertDialog.Builder(parent)
								.setTitle(
										Localization.sharedInstance(parent)
												.localizedText("Warning!"))
								.setMessage(
										Localization
												.sharedInstance(parent)
												.localizedText(
														"Please select more than 1 entry to create group."))
								.setPositiveButton(
										Localization.sharedInstance(parent)
												.localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					} else {
						new AsyncParsing__create_group().execute();
					}
				} else {
					new AlertDialog.Builder(parent)
							.setTitle(
									Localization.sharedInstance(parent)
											.localizedText("Warning!"))
							.setMessage(
									Localization
											.sharedInstance(parent)
											.localizedText(
													"Please enter valid name of group."))
							.setPositiveButton(
									Localization.sharedInstance(parent)
											.localizedText("Go Back"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});

		final ImageView ImageView01 = (ImageView) view
				.findViewById(R.id.ImageView01);
		ImageView01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.vendor-site.example"));
				startActivity(browserIntent);
			}
		});

		final ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
		iv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				// Forces the pending show transaction to run now, so getDialog() returns the
				// dialog before the dismiss listener is attached.
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(
						new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
			}
		});
		// Runs each time the view is created, so the lists are refilled from the local table on
		// every visit.
		this.new AsyncParsing__getcontact().execute();

	}

	/**
	 * Saves the group on a background thread behind a modal, non-cancelable wait dialog, then
	 * leaves the screen.
	 */
	class AsyncParsing__create_group extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			final LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.customdialoge1, null);
			final TextView textView2 = (TextView) view
					.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent)
					.localizedText("Please wait..."));
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (view != null)
				pd.setContentView(view);
			else
				System.out.println(" - VIEW is NULL -");
			// Members come from selected_contact_arry, which this step leaves untouched.
			contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Group ids come from a counter kept in preferences: a stored value of 3 gives this
			// group id "4", and 4 is written back before any rows are added.
			int group_id = Pref.getIntValue(parent, "dorromex",
					"group_id");
			group_id++;
			Pref.setIntValue(parent, "dorromex", "group_id",
					group_id);

			DatabaseUtil.add_group(parent, group_id + "", et_group_name
					.getText().toString().trim());

			// Adds one member row for each selected contact, with the same id string as the group
			// row.
			for (int i = 0; i < selected_contact_arry.size(); i++) {
				DatabaseUtil.add_group_data(parent,
						selected_contact_arry.get(i).getName(),
						selected_contact_arry.get(i).getNumber(), group_id + "");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// The flag is set before popBackStack, so it is already true when the screen is left.
			is_from_create_group = true;
			parent.getSupportFragmentManager().popBackStack();

		}
	}

	/**
	 * Loads the local contacts table into the three static lists and attaches a new adapter on the
	 * UI thread.
	 */
	class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			final LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.customdialoge1, null);
			final TextView textView2 = (TextView) view
					.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent)
					.localizedText("Please wait..."));
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (view != null)
				pd.setContentView(view);
			else
				System.out.println(" - VIEW is NULL -");
			// All three lists are cleared first, so a reload after a sync does not duplicate
			// entries.
			contact_arry.clear();
			contact_arry_temp.clear();
			selected_contact_arry.clear();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			ArrayList<ContactsCreateGroupBean> temp = new ArrayList<ContactsCreateGroupBean>();
			temp = DatabaseUtil.getAllcontacsforadd(parent);
			// The same result goes into all three lists, which is why every contact starts out
			// selected.
			contact_arry.addAll(temp);
			contact_arry_temp.addAll(temp);
			selected_contact_arry.addAll(temp);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// A new adapter is built on every load and wraps contact_arry itself, not a copy.
			createGroupContactAdapter = new CreateGroupContactAdapter(parent,
					contact_arry);
			lvContacts.setAdapter(createGroupContactAdapter);

		}
	}

	/**
	 * Collects the normalized name and number pairs found during a sync; it is cleared at the
	 * start of each sync.
	 */
	ArrayList<Contavta_bean_topup> my_contact_arry = new ArrayList<Contavta_bean_topup>();

	/**
	 * Rebuilds the local contacts table from the device address book, then reloads the screen.
	 */
	class AsyncParsing__getcontact_formdb extends
			AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			final LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.custom_dig7, null);
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (view != null)
				pd.setContentView(view);
			else
				System.out.println(" - VIEW is NULL -");

			my_contact_arry.clear();
			// Stays false while the table is being rebuilt and becomes true only after the new
			// rows are written in onPostExecute.
			Pref.setBooleanValue(parent, "dorromex",
					"contacts_added", false);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			ArrayList<String> tempnum = new ArrayList<String>();
			ContentResolver cr = parent.getContentResolver();
			Cursor cur = cr
					.query(ContactsContract.Contacts.CONTENT_URI, null,
							null, null, null);

			// The local table is dropped and recreated before reading, so it stays empty until
			// addcontacts runs after the scan.
			DatabaseUtil.dropcontacts(parent);
			DatabaseUtil.createcontacts(parent);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// Phone rows are queried only for contacts whose HAS_PHONE_NUMBER value is
					// above zero.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?",
										new String[] { id }, null);
						while (pCur.moveToNext()) {
							// Dashes, spaces and parentheses are stripped and one leading 0 is
							// dropped: "(012) 345-6789" becomes "0123456789", then "123456789",
							// whose 9 characters fail the length check and are skipped;
							// "+15551234567" keeps its plus sign and is accepted.
							String phoneNo = pCur
									.getString(
											pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replace("-", "").replace(" ", "")
									.replace("(", "").replace(")", "");

							// Drop the leading trunk prefix
							if (phoneNo.startsWith("0"))
								phoneNo = phoneNo.substring(1, phoneNo.length());

							// Numbers are deduplicated after normalization across all contacts, so
							// when two contacts share a number the first one read keeps it.
							if (phoneNo.toString().length() > 9
									&& !tempnum.contains(phoneNo)) {
								tempnum.add(phoneNo);
							} else {
								continue;
							}

							if (phoneNo.toString().length() > 9) {
								Contavta_bean_topup bean_topup = new Contavta_bean_topup();
								bean_topup.setName(name);
								bean_topup.setNumber(phoneNo);
								my_contact_arry.add(bean_topup);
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
			pd.dismiss();

			// The collected rows are written after the dialog closes; then the flag is set and a
			// new load task reads the rebuilt table into the lists.
			DatabaseUtil.addcontacts(parent, my_contact_arry);

			Pref.setBooleanValue(parent, "dorromex",
					"contacts_added", true);
			new AsyncParsing__getcontact().execute();
		}
	}

}
