/*
 * Shows a filterable dialog list of country, language or currency names and saves the user's pick
 * as an index in the "dorromex" preferences. onCreateView finds the views, wires the listeners,
 * then fills the list, in that order because initValues uses etOption and lvOption. The text
 * watcher registered earlier only reaches the adapter when text changes, after initValues has
 * created it. Typing in etOption narrows the SelectSettingsAdapter by prefix, and tapping a row
 * maps the shown name back to its database index, saves it and dismisses. The mode comes from the
 * static MenuActivity.getChoose(), read when filling and again on each click.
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
import com.dorromex.entity.LanguageItem;

import java.util.ArrayList;

/**
 * Dialog that lists countries, languages or currencies, picked by MenuActivity.getChoose(): 1 is
 * country, 2 is language, 3 is currency. The chosen index is saved to the "dorromex" prefs,
 * then the dialog dismisses itself.
 */
public class SelectSettingOptionsFragment extends DialogFragment{
	/**
	 * Set in onAttach by casting the host activity, so the dialog expects a MenuActivity host; it
	 * serves as the Context for every preference and localization call.
	 */
	private MenuActivity parent;
	//layout
	private RelativeLayout lytMain;
	private EditText etOption;
	private ListView lvOption;
	private String[] values = null;
	/**
	 * Row the list scrolls to when opened; it stays 0 in currency mode, which reads no saved
	 * value.
	 */
	private int selectedIndex = 0;
	private ArrayList<CountryItem> countryItems = new ArrayList<CountryItem>();
	private ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
	private SelectSettingsAdapter adapter = null;

	static SelectSettingOptionsFragment newInstance()
	{
		return new SelectSettingOptionsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_select_options, container, false);
		initComponents(v);
		addEvents();
		initValues();

		return v;
	}

	public void initComponents(final View v) {
		lytMain = (RelativeLayout)v.findViewById(R.id.mainLayout);
		etOption = (EditText)v.findViewById(R.id.et_option);
		lvOption = (ListView)v.findViewById(R.id.lv_option);
	}

	public void addEvents(){
		etOption.setOnEditorActionListener(new DoneOnEditorActionListener());
		etOption.addTextChangedListener(filterTextWatcher);
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
				final int choose = MenuActivity.getChoose();
				switch (choose) {
				case 1:
					// The row text is matched, not the position, because filtering can drop rows,
					// so a position in the shown list may differ from the database index; the
					// first country with an equal name wins.
					final String countryName = (String) lvOption.getItemAtPosition(position);

					for (int i = 0; i < DatabaseUtil.getCountries().size(); i++) {
						final CountryItem item  = DatabaseUtil.getCountries().get(i);
						if(item.countryName.equals(countryName)){
							Pref.setIntValue(parent, "dorromex", "countrySelectedIndex", i);
							break;
						}
					}			
					break;
				case 2:
					final String languageName = (String) lvOption.getItemAtPosition(position);
					int languageIndex = -1;
					for (int i = 0; i < DatabaseUtil.getLanguages().size(); i++) {
						final LanguageItem item = DatabaseUtil.getLanguages().get(i);
						if(item.languageName.equals(languageName)){
							Pref.setIntValue(parent, "dorromex", "languageSelectedIndex", i);
							languageIndex = i;
							break;
						}
					}
					// Switches the app's localization to the language whose name sits at the
					// matched index.
					Localization.sharedInstance(parent).setCurrentLocalization(parent, DatabaseUtil.getLanguages().get(languageIndex).languageName);
					break;
				case 3:
					// Position can be saved as-is because currency mode hides the filter box, so
					// the rows always stay in the order LOCAL, USD.
					Pref.setIntValue(parent, "dorromex", "currencySelectedIndex", position);
					break;
				}
				// Reached in every mode, so the dialog closes after any tap, even for a choose
				// value outside 1 to 3, where nothing is saved.
				dismiss();
			}
		});
	}

	public void initValues(){
		// Gives focus to the root layout so etOption does not start focused.
		lytMain.requestFocus();
		switch (MenuActivity.getChoose()) {
		case 1://view countries
			countryItems = DatabaseUtil.getCountries();
			values = new String[countryItems.size()];
			for (int i = 0; i < countryItems.size(); i++) {
				values[i] = countryItems.get(i).countryName;
			}

			// The unfiltered list follows database order, so the saved database index is also the
			// right row to scroll to.
			selectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
			etOption.setHint(Localization.sharedInstance(parent).localizedText("Select Country"));
			break;
		case 2://view languages
			languageItems = DatabaseUtil.getLanguages();
			values = new String[languageItems.size()];
			for (int i = 0; i < languageItems.size(); i++) {
				values[i] = languageItems.get(i).languageName;
			}

			selectedIndex = Pref.getIntValue(parent, "dorromex", "languageSelectedIndex");
			etOption.setHint(Localization.sharedInstance(parent).localizedText("Select Language"));
			break;
		case 3://view currency
			values = new String[]{"LOCAL","USD"};
			etOption.setVisibility(View.GONE);
			break;
		}

		// getActivity() returns a FragmentActivity here, so this call resolves to the adapter's
		// FragmentActivity constructor.
		adapter = new SelectSettingsAdapter(getActivity(), values);
		lvOption.setAdapter(adapter);
		lvOption.setSelection(selectedIndex);

		lvOption.setAdapter(adapter);
		lvOption.setCacheColorHint(Color.WHITE);
		lvOption.setSelection(selectedIndex);
	}

	/**
	 * On the keyboard's Done action, hides the soft keyboard and moves focus back to the root
	 * layout, consuming the event; any other action returns false so default handling still runs.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				lytMain.requestFocus();
				return true;
			}
			return false;
		}
	}

	/**
	 * Refilters on every change; getFilter builds a new Filter each call, but the adapter keeps
	 * the full list, so deleting characters widens the results again.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {

		}
	};
}
