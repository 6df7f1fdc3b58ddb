/*
 * Backs a one-column list of strings that its Filter narrows by case-insensitive prefix. Each
 * constructor does the same work: keep the activity and the array, then fetch a LayoutInflater
 * from that activity; they differ only in the parameter type they accept. getCount, getItem and
 * getView all read myData, which publishResults swaps for each filtered array. original keeps the
 * first array the filter saw, so every new constraint starts from the full set.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorromex.R;

import java.util.ArrayList;

public class SelectSettingsAdapter extends BaseAdapter implements Filterable {
	/**
	 * Scratch list reused on each filtering pass; the lock matters because Filter runs
	 * performFiltering on a background thread.
	 */
	ArrayList<String> Filtered = new ArrayList<String>();
	private Activity activity;
	private String[] myData;
	/**
	 * Static, so each construction replaces the one inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	public SelectSettingsAdapter(Operatrservice_activity operatrservice_activity,String[] myData2) {
		this.activity = operatrservice_activity;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Dropdown_year activity_topupaccept_action_bar2,String[] myData2) {
		this.activity = activity_topupaccept_action_bar2;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Dropdown_month dropdown_month, String[] myData2) {
		this.activity = dropdown_month;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Activity_Globle activity_Globle,String[] myData2) {
		this.activity = activity_Globle;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Activity_share_country_select activity_share_country_select,String[] myData2) {
		this.activity = activity_share_country_select;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Activity_NOk_country_select activity_Nok_country_select,String[] myData2) {
		this.activity = activity_Nok_country_select;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SelectSettingsAdapter(Supported_country supported_country,String[] myData2) {
		this.activity = supported_country;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Activity_Networkoperater activity_get_sim_detail, String[] myData2) {
		this.activity = activity_get_sim_detail;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Activity_Globle_Setting activity_Globle_Setting,String[] myData2) {
		this.activity = activity_Globle_Setting;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public SelectSettingsAdapter(Activity_settings activity_topupaccept_action_bar2,String[] myData2) {
		this.activity = activity_topupaccept_action_bar2;
		myData = myData2;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Used by SelectSettingOptionsFragment, which passes its getActivity() result.
	 */
	public SelectSettingsAdapter(FragmentActivity fragmentActivity,String[] myData) {
		activity = fragmentActivity;
		this.myData = myData;

		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myData.length;
	}

	@Override
	public Object getItem(final int position) {
		return myData[position];
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions within the current, possibly filtered, array, so the same id can mean
		// different entries after a new filter.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Reuses the recycled row when the ListView offers one; otherwise it inflates llist_text
		// with no parent, so the layout parameters on that file's root view are not applied.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.llist_text, null);

		final TextView title = (TextView) vi.findViewById(R.id.textView1);

		title.setText(myData[position]);
		title.setTag(myData[position]);

		return vi;
	}

	/**
	 * Full array, captured on the first filtering pass and never reset afterwards.
	 */
	private String[] original;

	@Override
	public Filter getFilter() {
		final Filter filter = new Filter() {

			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// Runs on the UI thread; e.g. three names narrowed to one makes getCount() return
				// 1 and getView draw only that entry.
				myData = (String[]) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				final FilterResults results = new FilterResults();

				// No filter has replaced myData yet at this point, so myData still holds the full
				// array passed to the constructor.
				if (original == null)
					original = myData;
				/**
				 * if constraint is empty return the original names
				 */
				if (constraint == null || constraint.length() == 0) {

					results.values = original;
					results.count = original.length;

				} else {

					final String[] filtered;
					synchronized (Filtered) {
					Filtered.clear();
					final String filterPattern = constraint.toString().toLowerCase();

					/**
					 * In this loop, you'll filter through original array and
					 * copy matching objects into filtered
					 */
					for (int i = 0; i < original.length; i++) {
						final String data = original[i];
						// Both sides are lowercased with the default locale: with original
						// {"Spain", "Sweden", "Peru"} and constraint "S", the pattern is "s" and
						// the result is {"Spain", "Sweden"}, since "peru" does not start with "s".
						if (data.toLowerCase().startsWith(filterPattern.toString() ))
							Filtered.add(data);
					}

					// Copied into a new array inside the lock so the result does not share the
					// reused Filtered list.
					filtered = new String[Filtered.size()];
					Filtered.toArray(filtered);
					}

					results.count = filtered.length;
					results.values = filtered;
				}

				return results;
			}

		};

		return filter;
	}
}
