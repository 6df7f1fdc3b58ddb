/*
 * Runs the first setup step. It shows the stored country, language, currency and network operator,
 * sends the first three choices to Activity_settings for editing, picks the operator from a
 * dialog, and checks the phone number before moving on. All choices live in the "dorromex"
 * preferences and are read again on every resume, so edits made in Activity_settings appear on
 * return. Proceed saves nok_phone_number, hides the keyboard, opens StartupSecondSettingActivity
 * and finishes the host.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.activity.StartupSecondSettingActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.OperatorItem;

import java.util.ArrayList;

/**
 * First setup screen: country, language and currency through Activity_settings, the user's phone
 * number and network operator, then on to StartupSecondSettingActivity.
 */
public class StartupFirstSettingFragment extends Fragment implements View.OnClickListener {

	/** Dismissed by DatabaseUtil.addExchangeRates when the exchange rates are stored. */
	public static ProgressDialog progress1;

	StartupFirstSettingActivity parent;

	TextView tvHeader1, tvFooter1, tvFooter2;
	Button btnCountry, btnLanguage, btnCurrency, btnOperator, btnSave;
	EditText etPhoneNumber;

	ArrayList<OperatorItem> operatorItems;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to StartupFirstSettingActivity, whose setChoose the
		// selection buttons call.
		parent = (StartupFirstSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first_setting, container, false);

		// The splash wiped the settings: every index the setup reads must point into its list.
		if (Pref.getIntValue(parent, "dorromex", "countrySelectedIndex") == -1) {
			Pref.setIntValue(parent, "dorromex", "countrySelectedIndex", 0);
			Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_share", 0);
			Pref.setIntValue(parent, "dorromex", "countrySelectedIndex_nok", 0);
		}
		if (Pref.getIntValue(parent, "dorromex", "languageSelectedIndex") == -1)
			Pref.setIntValue(parent, "dorromex", "languageSelectedIndex", 0);
		if (Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == -1)
			Pref.setIntValue(parent, "dorromex", "currencySelectedIndex", 0);

		tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
		tvFooter1 = (TextView) view.findViewById(R.id.tv_footer1);
		tvFooter2 = (TextView) view.findViewById(R.id.tv_footer2);
		btnCountry = (Button) view.findViewById(R.id.btn_select_country);
		btnLanguage = (Button) view.findViewById(R.id.btn_select_language);
		btnCurrency = (Button) view.findViewById(R.id.btn_select_currency);
		btnOperator = (Button) view.findViewById(R.id.btn_operator);
		btnSave = (Button) view.findViewById(R.id.btn_save);
		etPhoneNumber = (EditText) view.findViewById(R.id.et_phonenumber);

		btnCountry.setOnClickListener(this);
		btnLanguage.setOnClickListener(this);
		btnCurrency.setOnClickListener(this);
		btnOperator.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Values are read here, not in onCreateView, because Activity_settings changes the stored
		// indexes while this screen is hidden.
		initValues();
	}

	public void initValues() {
		int countryIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
		btnCountry.setText(DatabaseUtil.getCountries().get(countryIndex).countryName);
		btnLanguage.setText(DatabaseUtil.getLanguages().get(
				Pref.getIntValue(parent, "dorromex", "languageSelectedIndex")).languageName);
		// Currency index 0 shows LOCAL and any other value shows USD; a wiped index was set to 0
		// above, so a fresh setup starts on LOCAL.
		btnCurrency.setText((Pref.getIntValue(parent, "dorromex", "currencySelectedIndex") == 0) ? "LOCAL" : "USD");

		// The operator belongs to the country: a new country asks for it again.
		operatorItems = DatabaseUtil.getOperators(DatabaseUtil.getCountries().get(countryIndex).countryId);
		// The saved operator id is compared as text with each operator of the current country, and
		// the last match wins. When nothing matches, the saved id is set to null, which Proceed
		// then rejects until an operator is picked.
		String operatorName = null;
		for (OperatorItem item : operatorItems)
			if (String.valueOf(item.operatorId).equals(Pref.getStringValue(parent, "dorromex", "operator_nok")))
				operatorName = item.operatorName;
		if (operatorName == null)
			Pref.setStringValue(parent, "dorromex", "operator_nok", null);
		btnOperator.setText(operatorName != null ? operatorName
				: Localization.sharedInstance(parent).localizedText("Select Network Operator"));

		tvHeader1.setText(Localization.sharedInstance(parent).localizedText("Device Activation and Settings"));
		tvFooter1.setText(Localization.sharedInstance(parent).localizedText("* Local - Selected Country Currency"));
		tvFooter2.setText(Localization.sharedInstance(parent).localizedText("* USD - United States Dollar Currency"));
		etPhoneNumber.setHint(Localization.sharedInstance(parent).localizedText("Phone Number"));
		btnSave.setText(Localization.sharedInstance(parent).localizedText("Proceed"));
	}

	@Override
	public void onClick(View v) {
		if (v == btnCountry || v == btnLanguage || v == btnCurrency) {
			// The host records 1, 2 or 3 for the country, language or currency button before
			// Activity_settings opens.
			parent.setChoose(v == btnCountry ? 1 : v == btnLanguage ? 2 : 3);
			startActivity(new Intent(parent, Activity_settings.class));
		} else if (v == btnOperator) {
			// Names keep operatorItems order, so the dialog's which index maps straight back into
			// operatorItems.
			String[] names = new String[operatorItems.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = operatorItems.get(i).operatorName;
			new AlertDialog.Builder(parent)
					.setTitle(Localization.sharedInstance(parent).localizedText("Select Network Operator"))
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Pref.setStringValue(parent, "dorromex", "operator_nok",
									String.valueOf(operatorItems.get(which).operatorId));
							// Labels are rebuilt at once, because choosing from the dialog does
							// not pause or resume this fragment.
							initValues();
						}
					}).show();
		} else if (v == btnSave) {
			// The checks run in order, and only the first failure is shown. "0801234567" fails on
			// the leading zero; "1234567" (7 characters) fails on length; a valid 10-character
			// number with no operator fails on the operator. Length counts every character left
			// after trim.
			String phoneNumber = etPhoneNumber.getText().toString().trim();
			String message = null;
			if (phoneNumber.startsWith("0"))
				message = "Phone number Should Not Start with Zero.";
			else if (phoneNumber.length() < 8 || phoneNumber.length() > 12)
				message = "Please enter a valid phone number.";
			else if (Pref.getStringValue(parent, "dorromex", "operator_nok") == null)
				message = "Please choose a valid network operator.";
			// The message is an English key passed through Localization; on failure nothing is
			// saved and the screen stays.
			if (message != null) {
				new AlertDialog.Builder(parent)
						.setTitle(Localization.sharedInstance(parent).localizedText("Error"))
						.setMessage(Localization.sharedInstance(parent).localizedText(message))
						.setPositiveButton(Localization.sharedInstance(parent).localizedText("OK"), null).show();
				return;
			}
			// The number is saved only after every check passes, and finish removes this step, so
			// Back from the second step does not return here.
			Pref.setStringValue(parent, "dorromex", "nok_phone_number", phoneNumber);
			Constants.hideKeyboard(parent);
			startActivity(new Intent(parent, StartupSecondSettingActivity.class));
			parent.finish();
		}
	}
}
