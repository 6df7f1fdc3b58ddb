/*
 * Dialog picker for the startup settings, chosen by StartupFirstSettingActivity.getChoose(): 1 is
 * country, 2 is language and 3 is currency. onCreateView inflates the layout and then runs
 * initComponents, addEvents and initValues in that order, because the later two use the views the
 * first one looks up. A tap writes the row position to the matching key in the "dorromex"
 * preferences and dismisses the dialog. Nothing here filters the list, so row positions equal
 * database indices.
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
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.LanguageItem;

import java.util.ArrayList;

public class SelectOptionFragment extends DialogFragment
{
	private StartupFirstSettingActivity parent = null;
	Context context = getActivity();
	private RelativeLayout lytMain;
	private EditText etOption;
	private ListView lvOption;
	private String[] values = null;
	private int selectedIndex = 0;

	private ArrayList<CountryItem> countryItems = new ArrayList<CountryItem>();
	private ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
	private SelectSettingsAdapter adapter = null;

	static SelectOptionFragment newInstance()
	{
		return new SelectOptionFragment();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host must be a StartupFirstSettingActivity; the cast fails for any other activity.
		this.parent = (StartupFirstSettingActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_select_options, container, false);

		initComponents(v);
		addEvents();
		initValues();

		return v;
	}

	public void initComponents(View v)
	{
		lytMain = (RelativeLayout) v.findViewById(R.id.mainLayout);
		etOption = (EditText) v.findViewById(R.id.et_option);
		lvOption = (ListView) v.findViewById(R.id.lv_option);
	}

	public void addEvents()
	{
		etOption.setOnEditorActionListener(new DoneOnEditorActionListener());
		etOption.addTextChangedListener(filterTextWatcher);
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				switch (StartupFirstSettingActivity.getChoose())
				{
					case 1:
						// arg2 is the row position and is stored directly as the database index,
						// which holds only because this list is never filtered.
						Pref.setIntValue(parent, "dorromex", "countrySelectedIndex", arg2);
						break;
					case 2:

						Pref.setIntValue(parent, "dorromex", "languageSelectedIndex", arg2);
						break;
					case 3:
						Pref.setIntValue(parent, "dorromex", "currencySelectedIndex", arg2);
						break;
				}

				dismiss();
			}
		});
	}

	public void initValues()
	{

		// Focus moves to the container so that the search box does not start out focused.
		lytMain.requestFocus();

		switch (StartupFirstSettingActivity.getChoose())
		{
			case 1:
				countryItems = DatabaseUtil.getCountries();
				values = new String[countryItems.size()];
				for (int i = 0; i < countryItems.size(); i++)
				{
					values[i] = countryItems.get(i).countryName;
				}
				selectedIndex = Pref.getIntValue(this.parent, "dorromex", "countrySelectedIndex");
				etOption.setHint(Localization.sharedInstance(parent).localizedText("Select Country"));
				break;
			case 2:
				languageItems = DatabaseUtil.getLanguages();
				values = new String[languageItems.size()];
				for (int i = 0; i < languageItems.size(); i++)
				{
					values[i] = languageItems.get(i).languageName;
				}
				selectedIndex = Pref.getIntValue(this.parent, "dorromex", "languageSelectedIndex");
				etOption.setHint(Localization.sharedInstance(parent).localizedText("Select Language"));
				break;
			case 3:
				// Currency has a fixed two-entry list and no search box. selectedIndex is not read
				// from preferences here, so it keeps its earlier value, which is 0 on first use.
				values = new String[] { "LOCAL", "USD" };
				etOption.setVisibility(View.GONE);
				break;
		}

		adapter = new SelectSettingsAdapter(getActivity(), values);

		lvOption.setAdapter(adapter);

		lvOption.setSelection(selectedIndex);

		lvOption.setAdapter(adapter);

		lvOption.setCacheColorHint(Color.WHITE);

		lvOption.setSelection(selectedIndex);
	}

	/**
	 * Handles the keyboard's Done action by hiding the soft keyboard and moving focus back to the
	 * container. It returns true only for Done, so other actions keep their default handling.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				lytMain.requestFocus();
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * All three callbacks are empty, so typing in the search box does not change the list.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
}
