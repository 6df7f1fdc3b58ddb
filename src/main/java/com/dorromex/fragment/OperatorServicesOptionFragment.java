/*
 * Shows a plain list picker for either countries or operators, depending on
 * MenuActivity.getChoose(): 1 lists countries, and 2 lists the operators of the currently selected
 * service country. Labels come from the database. A tap stores the chosen position in
 * MenuActivity's static selection state, and the fragment then pops itself off the back stack to
 * return to the previous screen.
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

import com.dorromex.activity.MenuActivity;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.entity.OperatorItem;

import java.util.ArrayList;

public class OperatorServicesOptionFragment extends ListFragment
{
	private MenuActivity parent = null;
	String[] values = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		parent = (MenuActivity) getActivity();

		ArrayList<CountryItem> countries = DatabaseUtil.getCountries();
		// This lookup runs before the switch, so the stored service country index must be in range
		// even when the country list is being shown.
		CountryItem selectedCountryItem = countries.get(MenuActivity.getServiceCountrySelectedIndex());
		
		switch (MenuActivity.getChoose())
		{
			case 1:
			{
				ArrayList<CountryItem> CountryItems = DatabaseUtil.getCountries();
				values = new String[CountryItems.size()];
				for (int i = 0; i < CountryItems.size(); i++)
				{
					values[i] = CountryItems.get(i).countryName;
				}
			}
				break;
			case 2:
			{
				ArrayList<OperatorItem> OperatorItems = DatabaseUtil.getOperators(selectedCountryItem.countryId);
				values = new String[OperatorItems.size()];
				for (int i = 0; i < OperatorItems.size(); i++)
				{
					values[i] = OperatorItems.get(i).operatorName;
				}
			}
				break;
		}

		// Rows reuse the stock single-line layout, and getView only restyles it: a row height of
		// 50 pixels where layout params exist, and 13sp black text.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.parent, android.R.layout.simple_list_item_1, values)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);

				ViewGroup.LayoutParams params = textView.getLayoutParams();

				if (params != null)
					params.height = 50;

				textView.setTextColor(Color.BLACK);
				textView.setTextSize(13);

				return view;
			}
		};

		setListAdapter(adapter);

		getListView().setCacheColorHint(Color.WHITE);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		switch (MenuActivity.getChoose())
		{
			case 1:
				MenuActivity.setServiceCountrySelectedIndex(position);
				// Operator positions belong to one country's list, so picking a country clears the
				// operator choice to -1 rather than keep a position from another country's list.
				MenuActivity.setServiceOperatorSelectedIndex(-1);
				break;
			case 2:
				MenuActivity.setServiceOperatorSelectedIndex(position);
				break;
		}

		parent.getSupportFragmentManager().popBackStack();
	}
}
