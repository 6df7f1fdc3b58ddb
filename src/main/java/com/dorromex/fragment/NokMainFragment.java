/*
 * Hub screen for NOK messaging, hosted by MenuActivity. On the first view creation it imports the
 * device's phone contacts into the local database on a background task, and then, if the
 * "costpersms_done" preference is non-zero, posts to a web service and rebuilds the local
 * cost-per-SMS table from the reply. Its buttons replace the container with the new-message,
 * create-group or my-groups screens, and the exit row resets top-up state and returns to the
 * top-up screen. The static parent set in onAttach carries every dialog, preference and
 * transaction, so onAttach must run before any of the other methods here.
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
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NokMainFragment extends Fragment {
	/**
	 * Static, so all instances share it and the most recently attached activity wins. It is read
	 * by the view setup, both background callbacks and getcostpersms.
	 */
	private static MenuActivity parent;
	TextView tv_New_Message, tv_Create_Groups, tv_My_Groups;

	public NokMainFragment() {
	}

	/**
	 * Buffer for the contact import: onPreExecute clears it, doInBackground fills it off the UI
	 * thread, and onPostExecute writes it to the database.
	 */
	ArrayList<Contavta_bean_topup> contact_arry = new ArrayList<Contavta_bean_topup>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MenuActivity.
		parent = (MenuActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static flag is set elsewhere. It is cleared before navigating so that coming back to
		// this screen later does not redirect to My Groups again.
		if (NokCreateGroupFragment.is_from_create_group == true) {
			NokCreateGroupFragment.is_from_create_group = false;
			FragmentTransaction ft = parent.getSupportFragmentManager()
					.beginTransaction();
			NokMyGroupFragment nokMyGroupFragment = new NokMyGroupFragment();
			ft.replace(R.id.container, nokMyGroupFragment, "nokMyGroupFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("nokMyGroupFragment");
			ft.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nok_main_fragment, container,
				false);
		initview(view);
		// Only one of the two branches starts the cost refresh. The import path calls
		// getcostpersms from onPostExecute after the contacts are stored, and "contacts_added" is
		// only set to true there, so later views skip straight to the refresh.
		if (Pref.getBooleanValue(parent, "dorromex",
				"contacts_added") == false) {
			new AsyncParsing__getcontact().execute();
		} else {
			if (Pref.getIntValue(parent, "dorromex",
					"costpersms_done") != 0) {
				getcostpersms(parent);
			}
		}
		tv_New_Message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.lastNokMessageItem = null;
				// Each navigation replaces the container and adds the transaction to the back
				// stack, so Back pops back to this screen.
				FragmentTransaction ft = parent.getSupportFragmentManager()
						.beginTransaction();
				NokNewMessageFragment noknewmessagefragment = new NokNewMessageFragment();
				ft.replace(R.id.container, noknewmessagefragment,
						"noknewmessagefragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("noknewmessagefragment");
				ft.commit();
			}
		});
		tv_Create_Groups.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction ft = parent.getSupportFragmentManager()
						.beginTransaction();
				NokCreateGroupFragment nokCreateGroupFragment = new NokCreateGroupFragment();
				ft.replace(R.id.container, nokCreateGroupFragment,
						"nokCreateGroupFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("nokCreateGroupFragment");
				ft.commit();
			}
		});
		tv_My_Groups.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction ft = parent.getSupportFragmentManager()
						.beginTransaction();
				NokMyGroupFragment nokMyGroupFragment = new NokMyGroupFragment();
				ft.replace(R.id.container, nokMyGroupFragment, "nokMyGroupFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("nokMyGroupFragment");
				ft.commit();
			}
		});
		return view;
	}

	private void initview(View view) {
		this.tv_New_Message = (TextView) view
				.findViewById(R.id.tv_New_Message);
		this.tv_My_Groups = (TextView) view
				.findViewById(R.id.tv_My_Groups);
		this.tv_Create_Groups = (TextView) view
				.findViewById(R.id.tv_Create_Groups);
		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.vendor-site.example"));
				startActivity(browserIntent);
			}
		});
		ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
		iv_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				// Forces the pending show transaction to run now, so the DialogFragment has
				// created its dialog before getDialog() is called on the next line.
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
							}
						});
			}
		});

		RelativeLayout layout_exit = (RelativeLayout) view
				.findViewById(R.id.rl_exit);
		layout_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(parent)
						.setTitle(
								Localization.sharedInstance(parent)
										.localizedText("Warning!"))
						.setMessage(
								Localization.sharedInstance(parent)
										.localizedText("Do you want to exit?"))
						.setPositiveButton(
								Localization.sharedInstance(parent)
										.localizedText("Yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Resets these three top-up settings before leaving the
										// NOK section.
										Constants.isauto = 0;
										Constants.topupType = 1;
										Pref.setIntValue(
												parent,
												"dorromex",
												"operatorSelectedIndex",
												-1);
										// Popping with a null name and POP_BACK_STACK_INCLUSIVE
										// clears every back-stack entry, so TopupFragment ends up
										// as the only entry.
										parent.getSupportFragmentManager()
												.popBackStack(
														null,
														FragmentManager.POP_BACK_STACK_INCLUSIVE);
										FragmentTransaction ft = parent
												.getSupportFragmentManager()
												.beginTransaction();
										TopupFragment topupFragment = new TopupFragment();
										ft.replace(R.id.container,
												topupFragment, "topup");
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										ft.addToBackStack("topup");
										ft.commit();
									}
								})
						.setNegativeButton(
								Localization.sharedInstance(parent)
										.localizedText("No"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
			}
		});

	}

	public void initValues() {
	}

	/**
	 * Runs in three phases. onPreExecute shows a full-screen, non-cancelable wait dialog on the UI
	 * thread, doInBackground reads the contacts provider, and onPostExecute stores the results and
	 * starts the cost refresh.
	 */
	class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			LayoutInflater li = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.custom_dig7, null);
			TextView tv = (TextView) view.findViewById(R.id.textView2);
			tv.setText("Please wait. Preparing contacts.");
			TextView tv2 = (TextView) view.findViewById(R.id.textView3);
			tv2.setText("You have a lot of contacts. This will take a while.");
			pd = new ProgressDialog(parent,
					android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (view != null) {
				// The custom layout replaces the dialog's content after show().
				pd.setContentView(view);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
			contact_arry.clear();
		}

		protected Void doInBackground(Void... emp) {
			ArrayList<String> tempnum = new ArrayList<String>();
			ContentResolver cr = parent.getContentResolver();

			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);
			// The contacts table is dropped and recreated before reading. The new rows are only
			// inserted in onPostExecute, so the table stays empty while the scan runs.
			DatabaseUtil.dropcontacts(parent);
			DatabaseUtil.createcontacts(parent);
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// HAS_PHONE_NUMBER is read as a string and parsed. Only contacts with a value
					// above zero get the per-contact query on the Phone table, filtered by
					// CONTACT_ID.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);
						while (pCur.moveToNext()) {
							// Normalization removes dashes, spaces and parentheses. For example,
							// "(012) 345-6789" becomes "0123456789", then "123456789" after the
							// leading-zero strip below.
							String phoneNo = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replace("-", "").replace(" ", "")
									.replace("(", "").replace(")", "");
							// Only one leading zero is removed, so "0044..." becomes "044...".
							if (phoneNo.startsWith("0")) {
								phoneNo = phoneNo
										.substring(1, phoneNo.length());
							}
							// Numbers of nine characters or fewer are dropped. The example above
							// has nine characters, so it is skipped, while "+447911123456" (13
							// characters, plus sign kept) is stored.
							if (phoneNo.toString().length() > 9) {
								// tempnum removes duplicates across all contacts. When several
								// contacts share a normalized number, only the first contact the
								// cursor reaches keeps its name.
								if (!tempnum.contains(phoneNo)) {
									tempnum.add(phoneNo);
									Contavta_bean_topup bean_topup = new Contavta_bean_topup();
									bean_topup.setName(name);
									bean_topup.setNumber(phoneNo);
									contact_arry.add(bean_topup);
								}
							}

						}
						// The phone cursor is closed once per contact before the outer cursor
						// moves on.
						pCur.close();
					}
				}
			}
			cur.close();
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the scan has finished. Setting "contacts_added" here
			// means an import that does not reach this point runs again on the next view creation.
			DatabaseUtil.addcontacts(parent, contact_arry);
			Pref.setBooleanValue(parent, "dorromex",
					"contacts_added", true);
			if (Pref.getIntValue(parent, "dorromex",
					"costpersms_done") != 0) {
				getcostpersms(parent);
			}
			// The wait dialog is dismissed only after the cost refresh has shown its own dialog.
			// Its window may already be gone if the activity was recreated meanwhile.
			try {
				pd.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the auth token and client id from preferences. The context c is used for preferences,
	 * the database and the failure alert, while the wait dialog is built from parent.
	 */
	public void getcostpersms(final Context c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken", Pref.getStringValue(c,
				"dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(c,
				"dorromex", "client_id"));
		LayoutInflater li = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.customdialoge1, null);
		TextView tv = (TextView) view.findViewById(R.id.textView2);
		tv.setText(Localization.sharedInstance(parent).localizedText(
				"Please wait..."));
		final ProgressDialog progress1 = new ProgressDialog(parent,
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}
		client.post("https://topup-service.example/webservices/v2/index.php/noksms/getdestinations", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final String response) {
						try {
							// The dialog is dismissed before parsing, so a JSONException still
							// leaves no dialog on screen.
							progress1.dismiss();
							ArrayList<String> array_id = new ArrayList<String>();
							ArrayList<String> array_country_name = new ArrayList<String>();
							ArrayList<String> array_cost_per_sms = new ArrayList<String>();
							JSONObject jObject = new JSONObject(response);
							JSONArray countrylist = jObject
									.getJSONArray("MESSAGE");
							// The three lists stay index-aligned, with entry i of each coming from
							// the same object. A missing key throws JSONException before any
							// database call, which leaves the existing table untouched.
							for (int i = 0; i < countrylist.length(); i++) {
								array_id.add(countrylist.getJSONObject(i)
										.getString("id"));
								array_country_name
										.add(countrylist.getJSONObject(i)
												.getString("country_name"));
								array_cost_per_sms
										.add(countrylist.getJSONObject(i)
												.getString("cost_per_sms"));
							}
							// The whole table is dropped, recreated and refilled, so the stored
							// rows always mirror the latest successful reply.
							DatabaseUtil.dropcostpersms(c);
							DatabaseUtil.createcostpersms(c);
							DatabaseUtil.addcostpersms(c, array_id,
									array_country_name, array_cost_per_sms);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// On failure the cost table is left as it was. The alert's only button has
						// an empty handler, so the click just closes the alert.
						progress1.dismiss();
						new AlertDialog.Builder(c)
								.setTitle(
										Localization.sharedInstance(c)
												.localizedText("Error"))
								.setMessage(
										Localization.sharedInstance(c)
												.localizedText(
														"Please try again."))
								.setPositiveButton(
										Localization.sharedInstance(c)
												.localizedText("Go Back"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										}).show();
					}
				});
	}
}
