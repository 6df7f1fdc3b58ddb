/*
 * List-fragment picker for the startup country, language or currency setting, chosen by
 * StartupFirstSettingActivity.getChoose(). It takes labels from the database, or the fixed
 * LOCAL/USD pair for currency, and scrolls to the index saved in the "dorromex" preferences. On a
 * tap it saves the new index and pops back to the previous screen, and choosing a language also
 * switches the app's localization at once.
 */
package com.dorromex.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.LanguageItem;

import java.util.ArrayList;

public class SelectOptionsFragment extends ListFragment
{
	private int selectedIndex = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		StartupFirstSettingActivity parent = (StartupFirstSettingActivity) this.getActivity();

		String[] values = null;

		switch (StartupFirstSettingActivity.getChoose())
		{
			case 1:
				ArrayList<CountryItem> countryItems = DatabaseUtil.getCountries();
				values = new String[countryItems.size()];
				for (int i = 0; i < countryItems.size(); i++)
				{
					values[i] = countryItems.get(i).countryName;
				}
				// Saved indices are positions in this same list, so reading one back scrolls to
				// the row tapped last time.
				selectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
				break;
			case 2:

				ArrayList<LanguageItem> languageItems = DatabaseUtil.getLanguages();
				values = new String[languageItems.size()];
				for (int i = 0; i < languageItems.size(); i++)
				{
					values[i] = languageItems.get(i).languageName;
				}
				selectedIndex = Pref.getIntValue(parent, "dorromex", "languageSelectedIndex");
				break;
			case 3:
				values = new String[] { "LOCAL", "USD" };

				selectedIndex = Pref.getIntValue(parent, "dorromex", "currencySelectedIndex");
				break;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, values)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);

				ViewGroup.LayoutParams params = textView.getLayoutParams();

				// Rows without layout params are left at their default height; otherwise the
				// height is set to 50 pixels.
				if (params != null)
					params.height = 50;

				textView.setTextColor(Color.BLACK);
				textView.setTextSize(13);

				return view;
			}
		};

		setListAdapter(adapter);

		getListView().setCacheColorHint(Color.WHITE);
		getListView().setSelection(selectedIndex);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		StartupFirstSettingActivity parent = (StartupFirstSettingActivity) this.getActivity();

		switch (StartupFirstSettingActivity.getChoose())
		{
			case 1:
				Pref.setIntValue(parent, "dorromex", "countrySelectedIndex", position);
				break;
			case 2:
				Pref.setIntValue(parent, "dorromex", "languageSelectedIndex", position);
				// The language name is looked up again by position, which relies on getLanguages()
				// returning the same order as when the list was built.
				Localization.sharedInstance(parent).setCurrentLocalization(parent, DatabaseUtil.getLanguages().get(position).languageName);
				break;
			case 3:
				Pref.setIntValue(parent, "dorromex", "currencySelectedIndex", position);
				break;
		}

		// Popping the back stack removes this fragment and shows the screen beneath it.
		parent.getSupportFragmentManager().popBackStack();
	}
}
