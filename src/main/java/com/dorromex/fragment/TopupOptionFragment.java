/*
 * Presents a filterable dialog list of either network operators (choice 1) or voucher amounts
 * (choice 2). The list is built for the country whose index is stored in preferences.
 * `onCreateView` binds the views, attaches listeners and then builds the list. Typing in the field
 * filters the adapter. Tapping an entry stores its index in the full list back into preferences
 * and closes the dialog.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.CountryOperatorItem;
import com.dorromex.entity.OperatorItem;

import java.util.ArrayList;
import java.util.Arrays;

public class TopupOptionFragment extends DialogFragment {

	private MenuActivity parent;
	private RelativeLayout lytMain;
	private EditText etOption;
	private ListView lvOption;

	private String[] values = null;
	/**
	 * Never changed here, so the list always opens scrolled to the top.
	 */
	private int selectedIndex = 0;
	private SelectSettingsAdapter adapter = null;

	static TopupOptionFragment newInstance() {
		TopupOptionFragment f = new TopupOptionFragment();
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_select_options, container, false);
		initComponents(v);
		addEvents();
		initValues();
		return v;
	}

	private void initValues() {
		// Pulls focus to the layout so the filter field is not focused when the dialog opens.
		lytMain.requestFocus();

		// The saved country index must be valid for `DatabaseUtil.getCountries()`.
		CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(parent, "dorromex", "countrySelectedIndex"));

		switch (MenuActivity.getChoose()) {

		case 1:
			ArrayList<OperatorItem> OperatorItems = DatabaseUtil.getOperators(selectedCountryItem.countryId);
			values = new String[OperatorItems.size()];
			for (int i = 0; i < OperatorItems.size(); i++) {
				values[i] = OperatorItems.get(i).operatorName;
			}
			etOption.setHint(Localization.sharedInstance(parent).localizedText("Select Network"));
			break;
		case 2:
			
			// The operator comes from the saved operator index. Its amount string is split on
			// commas with no trimming, so "5,10,20" gives three entries and "5, 10" gives " 10".
			OperatorItem selectedOperatorItem = (OperatorItem) DatabaseUtil.getOperators(selectedCountryItem.countryId).get(Pref.getIntValue(parent, "dorromex", "operatorSelectedIndex"));
			CountryOperatorItem countryOperatorItem = DatabaseUtil.getCountryOperator(selectedCountryItem.countryId, selectedOperatorItem.operatorId);
			values = countryOperatorItem.topupAmounts.split(",");
			etOption.setHint(Localization.sharedInstance(parent).localizedText("Select Voucher Amount"));
			break;
		}
		adapter = new SelectSettingsAdapter(getActivity(), values);
		lvOption.setAdapter(adapter);
		lvOption.setSelection(selectedIndex);
		lvOption.setAdapter(adapter);
		lvOption.setCacheColorHint(Color.WHITE);
		lvOption.setSelection(selectedIndex);
	}

	private void addEvents() {
		etOption.addTextChangedListener(filterTextWatcher);
		etOption.setOnEditorActionListener(new DoneOnEditorActionListener());
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list may be filtered, so the shown entry is looked up in the full list. Its
				// index is saved under the key for the current choice. The dialog then closes.
				int index = Arrays.asList(values).indexOf(lvOption.getItemAtPosition(position));
				switch (MenuActivity.getChoose()) {

				case 1:
					Pref.setIntValue(TopupOptionFragment.this.parent, "dorromex", "operatorSelectedIndex", index);
					// Amounts belong to the operator, so picking an operator resets the amount
					// index to 0.
					Pref.setIntValue(TopupOptionFragment.this.parent, "dorromex", "amountSelectedIndex", 0);
					break;
				case 2:
					Pref.setIntValue(TopupOptionFragment.this.parent, "dorromex", "amountSelectedIndex", index);
					break;

				}
				dismiss();
			}
		});
	}

	public void initComponents(View v) {
		lytMain = (RelativeLayout) v.findViewById(R.id.mainLayout);
		etOption = (EditText) v.findViewById(R.id.et_option);
		lvOption = (ListView) v.findViewById(R.id.lv_option);
	}

	
	/**
	 * `onTextChanged` needs `adapter`, which `initValues` sets during `onCreateView` before the
	 * user can type.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * On the Done key, the keyboard is hidden and focus moves to the layout, and the event is
	 * consumed. Other actions return false so their default handling still runs.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				lytMain.requestFocus();
				return true;
			}
			return false;
		}
	}
}
