/*
 * Lists contacts for picking, showing each contact's name, number and a tick icon. Tapping the
 * icon toggles the contact and keeps three records of the choice in step: the bean's "t"/"f" flag,
 * NoksmsFragment.id_selected (ids, which decides the tick shown) and
 * Activity_select_phone_number_noksms.phone_number_send (numbers). The filter matches names
 * against the typed text, keeps the full list in the static original on first use, and swaps the
 * shown list for the matches. Because original is static, every instance of this adapter shares
 * it.
 */
package com.dorromex.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Contact_bean;

import java.util.ArrayList;
import java.util.List;

public class Contact_picker_adapter_noksms extends BaseAdapter implements Filterable {
	/**
	 * The list on screen. getCount and getView index into it, and publishResults replaces it with
	 * each filter result.
	 */
	private List<Contact_bean> filterarraylist = new ArrayList<Contact_bean>();

	
	/**
	 * Unfiltered list, null until the first filtering. The constructor does not reset it, so it
	 * keeps whatever list an earlier instance stored.
	 */
	public static List<Contact_bean> original;
	private Context activity;
	private static LayoutInflater inflater = null;
	int pos;
	String id;

	/**
	 * Keeps the passed list itself, not a copy, as the shown list. The inflater is static, so each
	 * new adapter overwrites it.
	 */
	public Contact_picker_adapter_noksms(Activity_select_phone_number_noksms activity_select_phone_number_noksms,
			ArrayList<Contact_bean> conArrayList) {
		activity = activity_select_phone_number_noksms;
		filterarraylist = conArrayList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filterarraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean, so callers must read filterarraylist to get
		// the contact.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView( final int position, final View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is, and a new row is inflated only when none is given.
		// Every view below is rewritten, so no stale content stays.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row_contact_share, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView number = (TextView) vi.findViewById(R.id.number);
		ImageView is_selected_iv = (ImageView) vi.findViewById(R.id.is_selected);
		
		
			
		name.setText(filterarraylist.get(position).getName());
		number.setText(filterarraylist.get(position).getNumber());
		
		// The tick follows id_selected, not the bean's flag, so a row stays ticked as long as its
		// id is in that list.
		if (NoksmsFragment.id_selected.contains(filterarraylist.get(position).getId())) 
		{
			is_selected_iv.setImageResource(R.drawable.ticked);
		}
		else 
		{
			is_selected_iv.setImageResource(R.drawable.emptytick);
		}
		
	is_selected_iv.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			
			// The flag is "f" or "t". The bean is replaced by a copy with the flag flipped, in the
			// shown list and in the unfiltered one.
			if (filterarraylist.get(position).getSelected().equals("f")) {

				Contact_bean bean = new Contact_bean();
				bean.setName(filterarraylist.get(position).getName());
				bean.setNumber(filterarraylist.get(position).getNumber());
				bean.setId(filterarraylist.get(position).getId());
				bean.setSelected("t");

				// Runs before the shown entry is replaced, because indexOf has to look up the old
				// bean. While original is still null (no filtering yet), only the shown list is
				// updated.
				if (original != null) original.set(original.indexOf(filterarraylist.get(position)), bean);
				filterarraylist.set(position, bean);

				notifyDataSetChanged();
				
				
				
				// At this point filterarraylist.get(position) is the new copy, which has the same
				// id and number as the old bean.
				NoksmsFragment.id_selected.add(filterarraylist.get(position).getId());
				Activity_select_phone_number_noksms.phone_number_send.add(filterarraylist.get(position).getNumber());

			} else {

				Contact_bean bean = new Contact_bean();
				bean.setName(filterarraylist.get(position).getName());
				bean.setNumber(filterarraylist.get(position).getNumber());
				bean.setId(filterarraylist.get(position).getId());
				bean.setSelected("f");

				if (original != null) original.set(original.indexOf(filterarraylist.get(position)), bean);
				filterarraylist.set(position, bean);

				notifyDataSetChanged();
				// Scans id_selected and removes the entry equal to this row's id, so the next bind
				// shows the empty tick.
				for (int i = 0; i < NoksmsFragment.id_selected.size(); i++) {
					if (NoksmsFragment.id_selected.get(i).equals(filterarraylist.get(position).getId()))
						NoksmsFragment.id_selected.remove(i);

				}

				// Removes the row's number from the outgoing list in the same way as the id above.
				for (int i = 0; i <  Activity_select_phone_number_noksms.phone_number_send.size(); i++) {
					if ( Activity_select_phone_number_noksms.phone_number_send.get(i).equals(filterarraylist.get(position).getNumber()))
						Activity_select_phone_number_noksms.phone_number_send.remove(i);

				}

		
	    }
     }
   });

		return vi;

	}

	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			// Filter runs performFiltering on a worker thread and publishResults on the UI thread,
			// so the shown list is only swapped on the UI thread.
			@SuppressWarnings("unchecked")

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// has the filtered values
				filterarraylist = (ArrayList<Contact_bean>) results.values;

				Log.e("filterarraylist_publishResults", "" + filterarraylist.size());

				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Holds the results of a filtering operation in values
				FilterResults results = new FilterResults();

				// Stores the shown list object itself, not a copy, the first time any query runs.
				if (original == null) {
					original = filterarraylist; // saves the original data in original
				}

				/********
				 * 
				 * If constraint(CharSequence that is received) is null or empty
				 * returns the original values else does the Filtering
				 * by name and returns filterarraylist1(Filtered)
				 * 
				 ********/
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = original.size();
					// An empty query hands back original itself, so after publishResults
					// filterarraylist and original are the same list.
					results.values = original;
				} else {

					// Each query builds a new list, so the list on screen is not changed while
					// the next query runs.
					ArrayList<Contact_bean> filterarraylist1 = new ArrayList<Contact_bean>();
					// Both the query and the name are lower-cased, so the query "Jo" matches both
					// "John" and "MAJOR".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < original.size(); i++) {
						String data = original.get(i).getName();

						if (data.toLowerCase().contains(constraint.toString())) {
							filterarraylist1.add(original.get(i));
						}
					}
					results.count = filterarraylist1.size();
					results.values = filterarraylist1;

				}
				return results;

			}

		};
		return filter;
	}

}
