/*
 * Composes an SMS order: the screen collects a sender ID, a message text and recipients, prices
 * the send from a locally stored cost table, and hands the result to the delivery-dates screen.
 * Recipients come from two lists. selected_array is kept in step with the token field through the
 * TokenListener callbacks. The static selected_array1 is filled by the group screen or a retry,
 * and Send merges it into selected_array once. A background task loads contacts through
 * DatabaseUtil; they feed the field's suggestions and gate the add-contact button. getcostpersms
 * refreshes the cost table from the web service and clears the costpersms_done preference, and
 * Send builds the NokMessageItem in Constants.lastNokMessageItem only while that preference reads
 * 0.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.ContactsCompletionView;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.ExchangeRateItem;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NokNewMessageFragment extends Fragment implements
		TokenCompleteTextView.TokenListener {
	public static String contacts_id;
	private ContactsCompletionView etPhoneNumber;
	/**
	 * Public and static, so every instance shares it; onResume sets it false on each resume after
	 * the first, and AsyncParsing__addags sets it back to true.
	 */
	public static boolean addtoken = true;
	LinearLayout btn_add_contatct, delete_contacts;
	View view;
	
	static boolean is_from_contacts_added = false;
	View view1;
	
	GridView gridView_Selected_numbers;
	LinearLayout ll_validcontacts;
	
	TextView tv_send;
	ArrayAdapter<Contavta_bean_topup> adapter;
	private MenuActivity parent;
	TextView tv_validcontacts;
	EditText edtMessage;

	EditText edtSenderid;

	/**
	 * True until the first onResume, which lets onResume tell the first resume from later returns
	 * to this screen.
	 */
	boolean is_initial_set = true;
	boolean manuallyadded = false;
	boolean add_contacts = false;
	boolean ime_done_click = false;
	/**
	 * While true, the next Send that passes validation merges selected_array1 into selected_array
	 * and then clears this flag, so repeated taps don't add the picked contacts twice; the
	 * add-contact button sets it back to true.
	 */
	boolean addcontacstomain = true;

	/**
	 * Filled by AsyncParsing__getcontact; the suggestion adapter is built over this list, and the
	 * add-contact button ignores taps while it is empty.
	 */
	public ArrayList<Contavta_bean_topup> contact_arry = new ArrayList<Contavta_bean_topup>();
	/**
	 * Static copy of the same contacts, shared across instances and refilled on each load.
	 */
	public static ArrayList<Contavta_bean_topup> contact_arry1 = new ArrayList<Contavta_bean_topup>();

	/**
	 * Recipients currently in the token field; on Send it also receives selected_array1 and
	 * becomes the list that is priced and stored.
	 */
	public ArrayList<Contavta_bean_topup> selected_array = new ArrayList<Contavta_bean_topup>();
	/**
	 * Static recipients picked outside the token field, filled from the group screen in onResume
	 * and from the last message on retry in initValues; its size is what the summary row shows.
	 */
	public static ArrayList<Contavta_bean_topup> selected_array1 = new ArrayList<Contavta_bean_topup>();
	public ArrayList<Contavta_bean_topup> validcontacts = new ArrayList<Contavta_bean_topup>();

	boolean isTextWatcherAdded = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MenuActivity, or this cast throws ClassCastException; parent then
		// serves as the Context for dialogs, preferences and fragment transactions.
		parent = (MenuActivity) getActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (is_initial_set) {
			is_initial_set = false;
		} else {
			addtoken = false;
		}
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Returning from the group screen replaces the picked contacts with the group's contacts
		// and clears the group's static list, so a later resume does not apply the same group
		// again.
		if (Constants.isfromMygroup) {
			Constants.isfromMygroup = false;
			selected_array.clear();
			selected_array1.clear();
			selected_array1.addAll(NokMyGroupFragment.selected_group_contact_arry);
			NokMyGroupFragment.selected_group_contact_arry.clear();
		}
		// Runs on every resume, so the summary row and any retry data follow the static lists as
		// they stand now.
		initValues();
	}
	
	@Override
	public void onTokenAdded(Object token) {
		Contavta_bean_topup bean_topup = (Contavta_bean_topup) token;
		// No duplicate check: adding an equal bean twice stores it twice.
		selected_array.add(bean_topup);
	}

	@Override
	public void onTokenRemoved(Object token) {
		Contavta_bean_topup bean_topup = (Contavta_bean_topup) token;
		// ArrayList.remove drops only the first entry equal to the token, as decided by the bean's
		// equals.
		selected_array.remove(bean_topup);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only once; a later call, such as when the fragment
		// returns from the back stack, reuses it with its tokens and typed text. The recipient
		// lists are cleared only here, since the static one may still hold another instance's
		// picks.
		if (view == null) {
			view = inflater.inflate(R.layout.nok_new_message_fragment, container, false);
			selected_array.clear();
			selected_array1.clear();
			initview(view);
			initagain();
		}
		ArrayList<Contavta_bean_topup> temp1 = new ArrayList<Contavta_bean_topup>();
		temp1.clear();
		// Tokens that are neither among the picked contacts nor still in the field are added back. Each
		// addObject call fires onTokenAdded, which appends the token to selected_array again, so
		// the originals collected in temp1 are removed afterwards to keep a single copy.
		int count = selected_array.size();
		for (int i = 0; i < count; i++) {
			if (!selected_array1.contains(selected_array.get(i))
					&& !etPhoneNumber.getObjects().contains(selected_array.get(i))) {
				etPhoneNumber.addObject(selected_array.get(i));
				temp1.add(selected_array.get(i));
			}
		}
		selected_array.removeAll(temp1);
		// detach the reused view from its previous parent before returning it
		
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so returning it still attached would make the
		// container's addView throw IllegalStateException.
		if (parent != null) {
			parent.removeView(view);
		}
				
		return view;
	}
	
	private void initagain() {
		
		// A non-zero costpersms_done means the cost table still has to be loaded, so the load
		// starts as soon as the screen is built.
		if (Pref.getIntValue(parent, "dorromex", "costpersms_done")!=0) {
			getcostpersms(parent);
		}
		btn_add_contatct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until the contact load has filled contact_arry.
				if (contact_arry.size()>0) {
					add_contacts = false;
					addcontacstomain = true;
					// Takes the picked contacts back out of selected_array, undoing any earlier
					// merge by Send; with addcontacstomain reset, the next Send merges the new
					// picks once.
					selected_array.removeAll(selected_array1);
					if (NokMessageSelectContactsFragment.selected_contact_arry!=null) {
						NokMessageSelectContactsFragment.selected_contact_arry.clear();
					}
					
					FragmentTransaction ft=parent.getSupportFragmentManager().beginTransaction();
					NokMessageSelectContactsFragment nokMessageSelectContactsFragment = new NokMessageSelectContactsFragment();
					ft.replace(R.id.container, nokMessageSelectContactsFragment,"nokMessageSelectContactsFragment");
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// Added to the back stack so Back returns here, where onCreateView reuses the
					// cached view.
					ft.addToBackStack("noknewmessagefragment");
					ft.commit();
				}
				
			}
		});

		tv_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure shows a warning; each
				// warning's button does nothing but close the dialog.
				Log.e("Send Click", "Send Click");
				// check for sender name should not be empty.
				if (edtSenderid.getText().toString().trim().length() == 0) {
					new AlertDialog.Builder(parent)
							.setTitle(
									Localization.sharedInstance(parent)
											.localizedText("Warning!"))
							.setMessage(
									Localization.sharedInstance(parent)
											.localizedText("Invalid Sender Name"))
							.setPositiveButton(
									Localization.sharedInstance(parent)
											.localizedText("Go Back"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
				// check for sender name must be consist alphebates
				else if (edtSenderid.getText().toString().trim()
						.matches("[0-9]+")) {
					// Reached when the trimmed sender ID is made only of digits, such as "12345";
					// "A12345" or "12-34" goes on to the next check.
					new AlertDialog.Builder(parent)
							.setTitle(
									Localization.sharedInstance(parent)
											.localizedText("Warning!"))
							.setMessage(
									Localization
											.sharedInstance(parent)
											.localizedText(
													"Sender ID must include at least one letter"))
							.setPositiveButton(
									Localization.sharedInstance(parent)
											.localizedText("Go Back"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
				// check for message should not be empty
				else if (edtMessage.getText().toString().trim().length() == 0) {
					new AlertDialog.Builder(parent)
							.setTitle(
									Localization.sharedInstance(parent)
											.localizedText("Warning!"))
							.setMessage(
									Localization.sharedInstance(parent)
											.localizedText("Invalid message"))
							.setPositiveButton(
									Localization.sharedInstance(parent)
											.localizedText("Go Back"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
				// check for numbers should not be empty
				else if (selected_array.size() == 0
						&& selected_array1.size() == 0) {
					// Shown only when both lists are empty, so picked contacts alone pass this
					// check even with an empty token field.
					new AlertDialog.Builder(parent)
							.setTitle(
									Localization.sharedInstance(parent)
											.localizedText("Warning!"))
							.setMessage(
									Localization
											.sharedInstance(parent)
											.localizedText(
													"Please select at least one contact for send message."))
							.setPositiveButton(
									Localization.sharedInstance(parent)
											.localizedText("Go Back"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
				// here actual sending process start.
				else {
					// The merge happens once per pick: if this tap ends without building the
					// message, the next tap does not merge the same contacts again.
					if (addcontacstomain) {
						selected_array.addAll(selected_array1);
						addcontacstomain = false;
					}
					
					// The message is built only after the cost table has been loaded.
					// getcostpersms resets this preference to 0 on success, and initagain and Send
					// start that load whenever the preference is non-zero.
					if (Pref.getIntValue(parent, "dorromex", "costpersms_done")!=0) {
						getcostpersms(parent);
					}
					// Read again because getcostpersms may have changed it; while it is still
					// non-zero, this tap ends here with nothing built.
					if (Pref.getIntValue(parent, "dorromex", "costpersms_done")==0) {
						// countrySelectedIndex indexes the DatabaseUtil country list and picks the
						// country whose cost and currency are used; an index outside that list
						// makes get throw IndexOutOfBoundsException.
						int countrySelectedIndex = Pref
								.getIntValue(parent, "dorromex", "countrySelectedIndex");
						CountryItem selectedCountryItem = DatabaseUtil
								.getCountries().get(countrySelectedIndex);
						Calendar now = Calendar.getInstance();
						// save the last message item object which user send.
						int hour = now.get(Calendar.HOUR_OF_DAY);
						int min = now.get(Calendar.MINUTE);
						int sec = now.get(Calendar.SECOND);
						int day = now.get(Calendar.DAY_OF_YEAR);
						Constants.lastNokMessageItem = new NokMessageItem();
						Constants.lastNokMessageItem.emailId = Pref
								.getStringValue(parent, "dorromex", "email");
						// Joins hour, minute and second (each padded to two digits), the unpadded
						// day of the year, the country code at countrySelectedIndex_nok and the
						// stored phone number without dashes; at 09:05:07 on day 45 with code 44
						// and number 12-34 it gives 09050745441234.
						String transID = String
								.format("%02d%02d%02d%d%s",
										hour,
										min,
										sec,
										day,
										""
												+ DatabaseUtil
														.getCountries()
														.get(Pref.getIntValue(
																parent,
																"dorromex",
																"countrySelectedIndex_nok")).countryCode
												+ Pref.getStringValue(parent,
														"dorromex",
														"nok_phone_number")
														.replace("-", ""));

						Constants.lastNokMessageItem.noofcharacter = edtMessage
								.getText().toString().trim().length();
						Constants.lastNokMessageItem.countryId = selectedCountryItem.countryId;
						Constants.lastNokMessageItem.transactionId = transID;
						Constants.lastNokMessageItem.dateTime = new Date();
						// currencySelectedIndex 0 means LOCAL and any other value means USD; only
						// LOCAL looks up a currency name, which is null when no country matches.
						Constants.lastNokMessageItem.currencyType = Pref
								.getIntValue(parent, "dorromex",
										"currencySelectedIndex") == 0 ? "LOCAL"
								: "USD";
						if (Constants.lastNokMessageItem.currencyType
								.endsWith("USD")) {
							Constants.lastNokMessageItem.currencyValue = "USD";
						} else {
							Constants.lastNokMessageItem.currencyValue = getCurrencyValue(selectedCountryItem.countryId);
						}

						// Counted after the merge, so contacts from both lists count, and a
						// contact present in both lists counts twice.
						Constants.lastNokMessageItem.noofcontacts = selected_array.size();
						ArrayList<String> temp = new ArrayList<String>();
						ArrayList<String> temp1 = new ArrayList<String>();
						temp.clear();
						// "+" is stripped from every number and name, and the two lists stay
						// index-aligned, which initValues relies on when it rebuilds contacts for
						// a retry.
						for (int i = 0; i < selected_array.size(); i++) {
							temp.add(selected_array.get(i).getNumber()
									.replace("+", ""));
							temp1.add(selected_array.get(i).getName()
									.replace("+", ""));
						}
						Constants.lastNokMessageItem.numbers = temp;
						Constants.lastNokMessageItem.name = temp1;
						// The number of parts is the trimmed length divided by 161, rounded up:
						// 161 characters give 1, 162 give 2, 322 give 2 and 323 give 3. Empty text
						// never gets here.
						int noofmessage = 0;
						if (edtMessage.getText().toString().trim().length() % 161 == 0) {
							noofmessage = edtMessage.getText().toString()
									.trim().length() / 161;
						} else {
							noofmessage = (edtMessage.getText().toString()
									.trim().length() / 161) + 1;
						}
						// Per-part price stored for the country; parseFloat throws
						// NumberFormatException if the text is not a number.
						String cost = DatabaseUtil
								.getcost(selectedCountryItem.countryId);
						// For example, 2 parts at a cost of 0.05 sent to 3 contacts give 0.3.
						Float amount = noofmessage * Float.parseFloat(cost)
								* Constants.lastNokMessageItem.noofcontacts;
						// For LOCAL, the total is divided by the country's USD exchange rate from
						// getminamnt_usd, which must run after countryId is set.
						if (!Constants.lastNokMessageItem.currencyType
								.equals("USD")) {
							amount = amount / getminamnt_usd();
						}
						Constants.lastNokMessageItem.Amount = amount;
						Constants.lastNokMessageItem.message = edtMessage
								.getText().toString().trim();
						Constants.lastNokMessageItem.senderid = edtSenderid
								.getText().toString().trim();
						
						// No arguments are passed to the next screen; the priced item is left in
						// Constants.lastNokMessageItem.
						FragmentTransaction ft=parent.getSupportFragmentManager().beginTransaction();
						NokAddDeliverryDates nokAddDeliverryDates = new NokAddDeliverryDates();
						ft.replace(R.id.container, nokAddDeliverryDates,"nokAddDeliverryDates");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack("nokAddDeliverryDates");
						ft.commit();
						
						
					}
				}
			}
		});
	}

	/**
	 * Returns the usdExchangeRate of the first row whose countryId matches the message's country,
	 * and as a side effect writes that countryId into currencyId; with no match it returns 0 and
	 * leaves currencyId unchanged.
	 */
	private float getminamnt_usd() {
		ArrayList<ExchangeRateItem> items = DatabaseUtil.getExchangeRates();
		for (int i = 0; i < items.size(); i++) {
			if (Constants.lastNokMessageItem.countryId == items.get(i).countryId) {
				Constants.lastNokMessageItem.currencyId = items.get(i).countryId;
				return items.get(i).usdExchangeRate;
			}
		}
		return 0.0f;
	}

	public void onBack() {
		// Pops only the top back-stack entry.
		parent.getSupportFragmentManager().popBackStack();
	}

	/**
	 * Linear search of the country list; returns the first match's currencyName, or null when no
	 * country has that ID.
	 */
	public String getCurrencyValue(int countryId) {
		ArrayList<CountryItem> items = DatabaseUtil.getCountries();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).countryId == countryId) {
				return items.get(i).currencyName;
			}
		}
		return null;
	}

	private void initview(View view) {
		// execute runs the task's onPreExecute at once on this thread, so the loading dialog
		// appears before the views below are looked up.
		new AsyncParsing__getcontact().execute();
		
		btn_add_contatct = (LinearLayout) view
				.findViewById(R.id.btn_add_contatct);
		delete_contacts = (LinearLayout) view.findViewById(R.id.delete_contacts);
		etPhoneNumber = (ContactsCompletionView) view
				.findViewById(R.id.etPhoneNumber);
		edtSenderid = (EditText) view.findViewById(R.id.edtSenderid);
		edtMessage = (EditText) view.findViewById(R.id.edtMessage);
		// Makes the keyboard's action key show Done for the token field.
		etPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);

		etPhoneNumber
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View selectedView, int position, long id) {
						ime_done_click = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						if (!isTextWatcherAdded) {
						}
					}
				});
		etPhoneNumber.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the event unconsumed, so the field still handles focus
				// and the cursor; the handler only records the touch.
				add_contacts = true;
				return false;
			}
		});

		delete_contacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: the picked contacts are removed from selected_array while
				// selected_array1 still holds them, and only then is selected_array1 emptied.
				selected_array.removeAll(selected_array1);
				selected_array1.clear();
				tv_validcontacts.setVisibility(View.GONE);
				ll_validcontacts.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
			}
		});

		// The fragment itself receives the token events that keep selected_array in step with the
		// field.
		etPhoneNumber.setTokenListener(this);

		tv_send = (TextView) view.findViewById(R.id.tv_send);
		view1 = (View) view.findViewById(R.id.view1);
		tv_validcontacts = (TextView) view.findViewById(R.id.tv_validcontacts);
		ll_validcontacts = (LinearLayout) view.findViewById(R.id.ll_validcontacts);
		// The summary row starts hidden; initValues shows it when selected_array1 has contacts.
		tv_validcontacts.setVisibility(View.GONE);
		ll_validcontacts.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);

		LinearLayout ll_main_parent = (LinearLayout) view
				.findViewById(R.id.ll_main_parent);

		ll_main_parent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the background closes the keyboard, and returning false
				// leaves the event unconsumed.
				hideKeyboard(parent);
				return false;
			}
		});

		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
		// Hidden from the start, so its click handler runs only if something makes it visible
		// again.
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ad onclick
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.ad-partner.example"));
				startActivity(browserIntent);
			}

		});

		ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(),
						"Menu");
				// show commits its transaction asynchronously; running pending transactions here
				// creates the dialog, so getDialog does not return null on the next line.
				parent.getSupportFragmentManager()
						.executePendingTransactions();

				newFragment.getDialog().setOnDismissListener(
						new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
			}
		});

		RelativeLayout layout_exit = (RelativeLayout) view
				.findViewById(R.id.rl_exit);
		layout_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(parent)
						.setTitle(
								Localization.sharedInstance(parent).localizedText(
										"Warning!"))
						.setMessage(
								Localization.sharedInstance(parent).localizedText(
										"Do you want to exit?"))
						.setPositiveButton(
								Localization.sharedInstance(parent).localizedText(
										"Yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// With a null name and flag 1, which is
										// FragmentManager.POP_BACK_STACK_INCLUSIVE, the whole back
										// stack is popped before the main screen replaces the
										// container.
										parent.getSupportFragmentManager().popBackStack(null
												, 1);
										FragmentTransaction ft=parent.getSupportFragmentManager().beginTransaction();
										NokMainFragment nokmainFragment = new NokMainFragment();
										ft.replace(R.id.container, nokmainFragment);
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										ft.addToBackStack("Nok_Main");
										ft.commit();
									}
								})
						.setNegativeButton(
								Localization.sharedInstance(parent).localizedText(
										"No"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}

	/**
	 * Refreshes the picked-contacts summary, then, once per retry flag, refills the form and the
	 * picked contacts from the last stored message.
	 */
	public void initValues() {
		if (selected_array1.size()>0) {
			tv_validcontacts.setVisibility(View.VISIBLE);
			ll_validcontacts.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			// For example, 3 picked contacts show "3 selected".
			tv_validcontacts.setText(selected_array1.size() + " selected");
			is_from_contacts_added = false;
		}else {
			tv_validcontacts.setVisibility(View.GONE);
			ll_validcontacts.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		
		if (Constants.is_from_retry) {
			// Cleared first, so the form is restored only on the first resume after a retry is
			// requested.
			Constants.is_from_retry = false;
			//check for last message item
			if (Constants.lastNokMessageItem != null) {

				edtMessage.setText(Constants.lastNokMessageItem.message);
				edtSenderid.setText(Constants.lastNokMessageItem.senderid);
				selected_array.clear();
				selected_array1.clear();
				// Rebuilds recipients from the parallel numbers and name lists, so numbers come
				// back without the "+" that Send stripped. They all land in selected_array1 and
				// reach the message only through the Send merge.
				for (int i = 0; i < Constants.lastNokMessageItem.numbers.size(); i++) {
					Contavta_bean_topup bean_topup = new Contavta_bean_topup();
					bean_topup.setName(Constants.lastNokMessageItem.name.get(i));
					bean_topup.setNumber(Constants.lastNokMessageItem.numbers
							.get(i));
					selected_array1.add(bean_topup);
				}
				if (selected_array1.size()>0) {
					tv_validcontacts.setVisibility(View.VISIBLE);
					ll_validcontacts.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
					tv_validcontacts.setText(selected_array1.size() + " contacts selected");
					is_from_contacts_added = false;
				}else {
					tv_validcontacts.setVisibility(View.GONE);
					ll_validcontacts.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Posts the stored auth token and client ID to the destinations service behind a full-screen
	 * progress dialog that the user cannot cancel.
	 */
	public void getcostpersms(final Context c) {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		LayoutInflater inflater = (LayoutInflater) parent
			.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText(Localization.sharedInstance(parent).localizedText(
			"Please wait..."));
		final ProgressDialog progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}
		client.post("https://topup-service.example/webservices/v2/index.php/noksms/getdestinations",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							Log.e("Response", response);
							// The dialog closes before parsing, so after a JSONException it is
							// already gone, costpersms_done keeps its non-zero value, and the next
							// screen build or Send loads again.
							progress1.dismiss();
							
							ArrayList<String> array_id = new ArrayList<String>();
							ArrayList<String> array_country_name = new ArrayList<String>();
							ArrayList<String> array_cost_per_sms = new ArrayList<String>();
							
							// Expects an object whose MESSAGE array holds objects with id,
							// country_name and cost_per_sms; a missing key makes getString throw
							// JSONException before the table is touched.
							JSONObject json_obj1 = new JSONObject(response);
							JSONArray countrylist = json_obj1.getJSONArray("MESSAGE");
							for (int i = 0; i < countrylist.length(); i++) {
								array_id.add(countrylist.getJSONObject(i).getString("id"));
								array_country_name.add(countrylist.getJSONObject(i).getString("country_name"));
								array_cost_per_sms.add(countrylist.getJSONObject(i).getString("cost_per_sms"));
							}
							
							// The table is dropped and recreated so the new rows replace all old
							// ones; the three lists are index-aligned, one entry per destination.
							DatabaseUtil.dropcostpersms(c);
							DatabaseUtil.createcostpersms(c);
							DatabaseUtil.addcostpersms(c, array_id, array_country_name, array_cost_per_sms);
							// Cleared only after the rows are stored; this is the value Send waits
							// for.
							Pref.setIntValue(parent, "dorromex", "costpersms_done", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {

						// costpersms_done is left unchanged on failure, so the next Send starts
						// the load again.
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
													int whichButton) {
											}
										}).show();
					}

				});
	}


	private void setTextSample() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// each name becomes an image span followed by a comma
		for (int i = 0; i < selected_array.size(); i++) {
			TextView tv = (TextView) LayoutInflater.from(parent).inflate(
					R.layout.textview, null);
			tv.setText(selected_array.get(i).getName());
			// The inflated TextView is drawn into a bitmap that stands in for the name.
			BitmapDrawable bd = (BitmapDrawable) convertViewToDrawable(tv);
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());

			sb.append(selected_array.get(i).getName() + ",");
			// The span skips the comma: if the text has length 10 and "Ann," is appended, the
			// length becomes 14 and the span covers 10 to 13, which is "Ann" alone.
			sb.setSpan(
					new ImageSpan(bd),
					sb.length() - (selected_array.get(i).getName().length() + 1),
					sb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		etPhoneNumber.setText(sb);
	}

	// create a bitmap from the view and return it
	private static Object convertViewToDrawable(View view) {
		// An UNSPECIFIED spec lets the view take its natural size, and layout must follow measure
		// before the view can be drawn.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		// The cache bitmap is copied as a mutable ARGB_8888 bitmap before destroyDrawingCache
		// frees it, so the returned drawable keeps its pixels.
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		view.destroyDrawingCache();
		return new BitmapDrawable(viewBmp);
	}

	/**
	 * Does nothing when no view has focus, since there is then no window token to pass;
	 * HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// check if no view has focus:
		if (activity.getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Walks the field's tokens in order, putting each token's toString on its own line under a
	 * heading line.
	 */
	private void updateTokenConfirmation() {
		StringBuilder sb = new StringBuilder("Current tokens:\n");
		for (Object token : etPhoneNumber.getObjects()) {
			sb.append(token.toString());
			sb.append("\n");
		}
	}
	
	class AsyncParsing__addags extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole run.
		 */
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) parent .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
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
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Loops selected_array1.size() times but reads selected_array at each index, so
			// selected_array needs at least that many entries, or get throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < selected_array1.size(); i++) {
				etPhoneNumber.addObject(selected_array.get(i));
				manuallyadded = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Moves the picked contacts into selected_array and empties the static list, then
			// resets the token flags.
			selected_array.addAll(selected_array1);
			selected_array1.clear();
			add_contacts = true;
			addtoken = true;
			is_from_contacts_added = false;
		}
	}

	class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.customdig_contact, null);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent).localizedText(
					"Please wait. Loading contacts."));
			pd= new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setCancelable(false);
			pd.show();
			if (view != null) {
				pd.setContentView(view);
			} else {
				System.out.println(" - VIEW is NULL -");
			}
			
			// Both lists are emptied on the UI thread before the load, so the add-contact button
			// ignores taps until the load returns.
			contact_arry.clear();
			contact_arry1.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// contact_arry is replaced by a new list rather than filled, which is why the adapter
			// is created only afterwards, over that new list.
			contact_arry = DatabaseUtil.getAllcontacs(parent);
			contact_arry1.addAll(contact_arry);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			adapter = new FilteredArrayAdapter<Contavta_bean_topup>(parent,
					R.layout.person_layout, contact_arry) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Row views are reused when one is passed in; each row shows the contact's
					// name and puts its number in the email text view.
					if (convertView == null) {
						LayoutInflater l = (LayoutInflater) getContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						convertView = l
								.inflate(R.layout.person_layout, parent, false);
					}
					Contavta_bean_topup p = getItem(position);
					((TextView) convertView.findViewById(R.id.name)).setText(p
							.getName());
					((TextView) convertView.findViewById(R.id.email))
							.setText(p.getNumber());
					return convertView;
				}

				@Override
				protected boolean keepObject(Contavta_bean_topup obj, String mask) {
					// Case-insensitive prefix match on name or number: the mask "an" keeps "Anna"
					// and "ANDY" but not "Joan".
					mask = mask.toLowerCase();
					return obj.getName().toLowerCase().startsWith(mask)
							|| obj.getNumber().toLowerCase().startsWith(mask);
				}
			};
			etPhoneNumber.setAdapter(adapter);
		}
	}
}
