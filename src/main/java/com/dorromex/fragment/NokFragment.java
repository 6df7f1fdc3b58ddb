/*
 * Runs a form where the user picks a country and an operator, enters a name and a phone number,
 * and requests an activation code, then switches the container to the activation verification
 * screen. onAttach stores the host MenuActivity, onCreateView wires the views and loads operators
 * for the country index kept under the "_nok" preference key, and onResume fills the form from
 * Pref or first refetches operators when a country-change flag is set. Text watchers write the
 * name and number back to Pref as they change, so the form is rebuilt with them. Three posts (app
 * registration, operator lookup, activation request) each show a full-screen progress dialog held
 * in one static field and dismiss it from their callbacks.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.OperatorItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NokFragment extends Fragment {
	Button btnoperator;
	private MenuActivity parent;
	/**
	 * Shared by all three request methods; each one replaces it with a new dialog before posting,
	 * and its callbacks dismiss whatever this field holds when they run.
	 */
	static ProgressDialog progress1;
	/**
	 * Index into OperatorItems_nok used for the operator label and for the activation request;
	 * getoperatorlist resets it to 0 after reloading the list.
	 */
	public static int op_selected = 0;
	/**
	 * Checked and cleared in onResume to choose between refetching operators and just refilling
	 * the form.
	 */
	public static boolean is_from_country_chng = false;
	/**
	 * Static operator list for the NOK country; getoperatorlist clears and refills this same list
	 * object rather than assigning a new one.
	 */
	public static ArrayList<OperatorItem> OperatorItems_nok;
	ScrollView scrollView1;
	Button btnCountry, btnActivate;
	EditText etPhoneNumber, etName;
	TextView tvProcessedPhoneNumber, tv_exit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because every later method uses parent as its Context, and onAttach runs
		// before onCreateView and onResume.
		parent = (MenuActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the fetch, so a second resume without a new country change
		// goes straight to initValues; after a refetch, initValues runs from the success callback
		// instead.
		if (NokFragment.is_from_country_chng) {
			NokFragment.is_from_country_chng = false;
			getoperatorlist(parent);
		} else {
			initValues();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nok_fragment, container, false);
		initview(view);
		// A nonzero flag starts registration; a successful register_app writes 0, so later views
		// skip it, while a failed one leaves the flag and the next view creation tries again.
		if (Pref.getIntValue(parent, "dorromex", "app_registerd") != 0)
			register_app();
		scrollView1 = (ScrollView) view.findViewById(R.id.scrollView1);

		// Returning false hides the keyboard on any touch without consuming the event, so
		// scrolling still works.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Constants.hideKeyboard(parent);
				return false;
			}
		});

		// Copies the main country selection into the NOK key each time the view is built, so this
		// form starts from the main country and later picks change only the NOK copy.
		Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_nok",
				Pref.getIntValue(parent, "dorromex",
						"countrySelectedIndex"));
		final int countrySelectedIndex_nok = Pref.getIntValue(parent,
				"dorromex", "countrySelectedIndex_nok");

		final CountryItem selectedCountryItem_nok = (CountryItem) DatabaseUtil.getCountries()
				.get(countrySelectedIndex_nok);
		// Must be set before onResume, which reads OperatorItems_nok in initValues.
		OperatorItems_nok = DatabaseUtil
				.getOperators(selectedCountryItem_nok.countryId);

		RelativeLayout layout_exit = (RelativeLayout) view
				.findViewById(R.id.rl_exit);
		layout_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						parent);
				alert.setTitle(Localization.sharedInstance(parent)
						.localizedText("Warning!"));
				alert.setMessage(Localization.sharedInstance(parent)
						.localizedText("Do you want to exit?"));
				alert.setPositiveButton(Localization.sharedInstance(parent)
						.localizedText("Yes"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Before leaving, resets the shared top-up globals and clears the
								// stored operator index to -1.
								Constants.isauto = 0;
								Constants.topupType = 1;
								Pref.setIntValue(parent, "dorromex",
										"operatorSelectedIndex", -1);
								// Popping with a null name and INCLUSIVE empties the whole back
								// stack, so the new TopupFragment becomes the only entry.
								parent.getSupportFragmentManager()
										.popBackStack(null,
												FragmentManager.POP_BACK_STACK_INCLUSIVE);

								FragmentTransaction ft = parent
										.getSupportFragmentManager().beginTransaction();
								TopupFragment topupFragment = new TopupFragment();
								ft.replace(R.id.container, topupFragment, "topup");
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack("topup");
								ft.commit();

							}
						});
				alert.setNegativeButton(Localization.sharedInstance(parent)
						.localizedText("No"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alert.show();
			}
		});

		btnCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both the country and operator buttons open the same activity; the value passed
				// to setChoose (1 here, 2 for operator) is the only difference between them.
				MenuActivity.setChoose(1);
				Intent i = new Intent(parent,
						Activity_NOk_country_select.class);
				startActivity(i);
			}
		});

		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Saves on every keystroke so initValues can restore the name when the view is
				// rebuilt.
				Pref.setStringValue(parent, "dorromex", "nok_name",
						etName.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the NOK country on each edit so the preview follows a country changed in
				// another screen.
				int countrySelectedIndex = Pref.getIntValue(parent,
						"dorromex", "countrySelectedIndex_nok");
				CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries()
						.get(countrySelectedIndex);
				setProcessedPhoneNumber(selectedCountryItem.countryCode);
			}
		});

		btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Constants.hideKeyboard(parent);
				// Checks run in order and stop at the first failure: empty name, then a leading
				// zero after trimming, then length. For example, " 0712345678" fails the zero
				// check, although its length would pass.
				if (etName.getText().toString().trim().length() == 0) {

					final AlertDialog.Builder alert = new AlertDialog.Builder(
							parent);
					alert.setTitle(Localization.sharedInstance(parent)
							.localizedText("Warning!"));
					alert.setMessage(Localization.sharedInstance(parent)
							.localizedText("Invalid name."));
					alert.setPositiveButton(
							Localization.sharedInstance(parent).localizedText(
									"Go Back"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alert.show();
				} else if (etPhoneNumber.getText().toString().trim()
						.startsWith("0")) {

					final AlertDialog.Builder alert = new AlertDialog.Builder(
							parent);
					alert.setTitle(Localization.sharedInstance(parent)
							.localizedText("Warning!"));
					alert.setMessage(Localization.sharedInstance(parent)
							.localizedText(
									"Phone number Should Not Start with Zero."));
					alert.setPositiveButton(
							Localization.sharedInstance(parent).localizedText(
									"Go Back"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alert.show();
				} else if (etPhoneNumber.getText().toString().length() < 8
						|| etPhoneNumber.getText().toString().length() > 12) {

					final AlertDialog.Builder alert = new AlertDialog.Builder(
							parent);
					alert.setTitle(Localization.sharedInstance(parent)
							.localizedText("Warning!"));
					alert.setMessage(Localization.sharedInstance(parent)
							.localizedText("Please enter a valid phone number."));
					alert.setPositiveButton(
							Localization.sharedInstance(parent).localizedText(
									"Go Back"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alert.show();
				} else if (!OperatorItems_nok.isEmpty()) {
					requestactivation(parent);
				}

			}
		});

		btnoperator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuActivity.setChoose(2);
				Intent i = new Intent(parent,
						Activity_NOk_country_select.class);
				startActivity(i);
			}
		});

		return view;
	}

	private void initview(View view) {
		btnCountry = (Button) view.findViewById(R.id.btnCountry);
		btnActivate = (Button) view.findViewById(R.id.btn_Activate);
		btnoperator = (Button) view.findViewById(R.id.btnoperator);
		tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);
		etName = (EditText) view.findViewById(R.id.etName);
		tvProcessedPhoneNumber = (TextView) view
				.findViewById(R.id.tvProcessedPhoneNumber);
		ImageView imgLogo = (ImageView) view.findViewById(R.id.ImageView01);
		// The logo is hidden, so its browser listener only fires if something makes it visible
		// again.
		imgLogo.setVisibility(View.GONE);

		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.vendor.example"));
				startActivity(browserIntent);
			}
		});

		ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment newFragment = MenuFragment.newInstance();
				// show() only commits a transaction; executing pending transactions creates the
				// dialog now, so getDialog() below does not return null.
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				parent.getSupportFragmentManager().executePendingTransactions();

				newFragment.getDialog().setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
			}
		});
	}

	public void initValues() {
		final CountryItem countryItem = (CountryItem) DatabaseUtil.getCountries().get(
				Pref.getIntValue(parent, "dorromex",
						"countrySelectedIndex_nok"));
		// All lookups here use the NOK country index, which onCreateView copied from the main
		// selection.
		btnCountry.setText(countryItem.countryName);


		// setText on these fields fires their text watchers, so the phone watcher also rebuilds
		// the processed number and the name watcher writes back the same name.
		etPhoneNumber.setText(Pref.getStringValue(parent, "dorromex",
				"nok_phone_number"));
		etName.setText(Pref.getStringValue(parent, "dorromex",
				"nok_name"));

		final int countrySelectedIndex = Pref.getIntValue(parent,
				"dorromex", "countrySelectedIndex_nok");
		final CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries()
				.get(countrySelectedIndex);


		// An empty list gives an empty label instead of indexing with op_selected.
		btnoperator
				.setText(OperatorItems_nok.isEmpty() ? "" : OperatorItems_nok.get(op_selected).operatorName);


		// Empty or all-blank input shows a placeholder; for country code 44 the text is "Processed
		// phone number: 44-xxx-xxx-xxxx".
		if (etPhoneNumber.getText().toString().trim().length() == 0) {
			tvProcessedPhoneNumber.setText(String.format("%s: %d-%s", Localization.sharedInstance(parent).localizedText("Processed phone number"), selectedCountryItem.countryCode, "xxx-xxx-xxxx"));
		} else {
			setProcessedPhoneNumber(selectedCountryItem.countryCode);
		}
	}

	public void setProcessedPhoneNumber(int countryCode) {
		String processed = etPhoneNumber.getText().toString();
		// The raw digits are stored before the hyphens are added, so Pref never holds the
		// formatted form.
		Pref.setStringValue(parent, "dorromex", "nok_phone_number",
				processed);
		// Hyphens go after the 3rd and then the 6th digit; the second check uses index 7 because
		// the first hyphen already added one character. "5551234567" becomes "555-1234567" and
		// then "555-123-4567", shown as "1-555-123-4567" for code 1; "12345" becomes only
		// "123-45".
		if (processed.length() > 3) {
			processed = processed.substring(0, 3) + "-"
					+ processed.substring(3);
		}
		if (processed.length() > 7) {
			processed = processed.substring(0, 7) + "-"
					+ processed.substring(7);
		}
		tvProcessedPhoneNumber.setText(String.format(
				"%s: %d-%s",
				Localization.sharedInstance(parent).localizedText(
						"Processed phone number"), countryCode, processed));
	}

	/**
	 * Fetches the operators for the NOK country, replaces OperatorItems_nok with them, resets the
	 * selection and refreshes the form.
	 */
	public void getoperatorlist(final Context c) {
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.customdialoge1, null);

		progress1 = new ProgressDialog(parent,
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		// The title feature is dropped before show(), because window features must be requested
		// before content is set; the custom layout then replaces the dialog's content once it is
		// showing.
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only a request callback closes it.
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "9");
		params.put("authtoken",
				Pref.getStringValue(c, "dorromex", "auth_token"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));

		// The country is sent as its numeric id, turned into a string by concatenation.
		params.put("country_id", ""
				+ ((CountryItem) DatabaseUtil
						.getCountries()
						.get(Pref.getIntValue(c, "dorromex",
								"countrySelectedIndex_nok"))).countryId);
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// Dismissed before parsing, so the dialog closes even if the JSON is
							// bad.
							progress1.dismiss();
							JSONObject jobj = new JSONObject(response);
							// The operators are expected as an array under "MESSAGE", each object
							// carrying OPERATOR_ID as a string and OPERATOR_NAME.
							JSONArray optlist = jobj.getJSONArray("MESSAGE");
							ArrayList<OperatorItem> items = new ArrayList<OperatorItem>();
							for (int i = 0; i < optlist.length(); i++) {
								OperatorItem item = new OperatorItem();
								item.operatorId = ((CountryItem) DatabaseUtil
										.getCountries()
										.get(Pref
												.getIntValue(
														c,
														"dorromex",
														"countrySelectedIndex_nok"))).countryId;
								item.operatorId = Integer
										.parseInt(optlist.getJSONObject(i)
												.getString("OPERATOR_ID"));
								item.operatorName = optlist.getJSONObject(i)
										.getString("OPERATOR_NAME");
								items.add(item);
							}
							// Filled into a temporary list first, so a JSONException partway
							// through leaves OperatorItems_nok as it was.
							OperatorItems_nok.clear();
							OperatorItems_nok.addAll(items);
							op_selected = 0;
							// Refreshes the button label and the preview from the new list, with
							// op_selected now pointing at its first entry.
							initValues();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						progress1.dismiss();
						final AlertDialog.Builder alert = new AlertDialog.Builder(
								c);
						alert.setTitle(Localization.sharedInstance(c)
								.localizedText("Error"));
						alert.setMessage(Localization.sharedInstance(c)
								.localizedText("Could not obtain auth token."));
						alert.setPositiveButton(
								Localization.sharedInstance(c).localizedText(
										"Go Back"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alert.show();
					}
				});
	}

	/**
	 * Posts the activation request and, on a body with an activation_code, stores the code and
	 * shows the verification fragment.
	 */
	public void requestactivation(final Context c) {
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.customdialoge1, null);

		progress1 = new ProgressDialog(parent,
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Uses the token that register_app stored under "auth_token_share", not the "auth_token"
		// key used by getoperatorlist.
		params.put("auth_token", Pref.getStringValue(c, "dorromex",
				"auth_token_share"));
		params.put("client_id",
				Pref.getStringValue(c, "dorromex", "client_id"));
		params.put("sender_country_code", ""
				+ ((CountryItem) DatabaseUtil
						.getCountries()
						.get(Pref.getIntValue(c, "dorromex",
								"countrySelectedIndex_nok"))).countryId);

		params.put("operator_id", "" + OperatorItems_nok.get(op_selected).operatorId);

		// The chosen operator id is saved before the post, so it stays in Pref even if the request
		// fails.
		Pref.setStringValue(c, "dorromex", "operator_nok", ""
				+ OperatorItems_nok.get(op_selected).operatorId);
		params.put("email_address",
				Pref.getStringValue(c, "dorromex", "email"));
		// The int country code and the trimmed number are joined by string concatenation: code 44
		// and "7123456789" give "447123456789".
		params.put("phone_number", ((CountryItem) DatabaseUtil
				.getCountries()
				.get(Pref.getIntValue(c, "dorromex",
						"countrySelectedIndex_nok"))).countryCode
				+ etPhoneNumber.getText().toString().trim());

		client.post("https://nok.example/api/v1/request-activation?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						try {
							progress1.dismiss();
							JSONObject jobj = new JSONObject(response);
							JSONObject jsonObjectBody = jobj
									.getJSONObject("body");
							// Stored so the activation verification screen can read it from Pref.
							Pref.setStringValue(c, "dorromex",
									"activation_code",
									jsonObjectBody.getString("activation_code"));

							FragmentTransaction ft = parent
									.getSupportFragmentManager().beginTransaction();
							ActivationVarificationFragment activationvarificationFragment = new ActivationVarificationFragment();
							// No addToBackStack here, so Back does not undo this replace to return
							// to the form.
							ft.replace(R.id.container, activationvarificationFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.commit();

						} catch (JSONException e) {
							// A response without body.activation_code lands here and shows the
							// same retry message as a network failure.
							e.printStackTrace();
							new AlertDialog.Builder(c)
									.setTitle(Localization.sharedInstance(c).localizedText("Error"))
									.setMessage(Localization.sharedInstance(c).localizedText("Please try again."))
									.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), null).show();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						progress1.dismiss();

						final AlertDialog.Builder alert = new AlertDialog.Builder(
								c);
						alert.setTitle(Localization.sharedInstance(c)
								.localizedText("Error"));
						alert.setMessage(Localization.sharedInstance(c)
								.localizedText("Please try again."));
						alert.setPositiveButton(
								Localization.sharedInstance(c).localizedText(
										"Go Back"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alert.show();

					}
				});
	}

	/**
	 * Registers the app with the stored email, discount code and client id, and on success saves
	 * the returned auth token for requestactivation.
	 */
	public void register_app() {
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.customdialoge1, null);
		// Only this method sets the progress text; the other two use the layout as inflated.
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText(Localization.sharedInstance(parent).localizedText(
				"Please wait..."));

		progress1 = new ProgressDialog(parent,
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);
		progress1.show();
		if (view != null) {
			progress1.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}

		// Reads the main country index, not the NOK copy, and sends that country's name as the
		// installation country.
		final int countrySelectedIndex = Pref.getIntValue(parent,
				"dorromex", "countrySelectedIndex");
		final CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries()
				.get(countrySelectedIndex);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("email",
				Pref.getStringValue(parent, "dorromex", "email"));
		params.put("discount_code",
				Pref.getStringValue(parent, "dorromex", "discount"));
		params.put("client_id",
				Pref.getStringValue(parent, "dorromex", "client_id"));
		params.put("installation_country",
				"" + selectedCountryItem.countryName);
		params.put("os_code", "3");
		client.post("https://api.vendor.example/msp/api/v1/apps/create?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						try {
							JSONObject jobj = new JSONObject(response);
							JSONObject jsonObjectBody = jobj
									.getJSONObject("body");
							// Writing 0 marks registration as done for the check in onCreateView.
							Pref.setIntValue(parent, "dorromex",
									"app_registerd", 0);
							Pref.setStringValue(parent, "dorromex",
									"auth_token_share",
									jsonObjectBody.getString("auth_token"));
							progress1.dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
							// Parse errors and network failures only close the dialog; the flag
							// stays unchanged, so registration runs again on the next view
							// creation.
							progress1.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						progress1.dismiss();
					}
				});
	}

}
