package com.dorromex.listadaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.fragment.Activity_select_phone_number;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over contacts that filters by name. The displayed list and the unfiltered list are
 * static, so every instance shares them.
 */
public class Contact_picker_adapter extends BaseAdapter implements Filterable {

    public static List<Contavta_bean_topup> filterarraylist = new ArrayList<>();
    public static List<Contavta_bean_topup> original;
    private Context activity;

    private static LayoutInflater inflater = null;

    String id;
    int pos;

    /**
     * The passed list becomes the shared displayed list without a copy, so later changes to it
     * show up here.
     */
    public Contact_picker_adapter(Activity_select_phone_number abc_acyivity, ArrayList<Contavta_bean_topup> name) {
        activity = abc_acyivity;
        filterarraylist = name;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The count follows the filtered list after publishResults, not the full contact list.
        return filterarraylist.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the contact; callers must look the contact up in
        // filterarraylist.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view; a recycled row is rebound
            // below with the current position's data.
            vi = inflater.inflate(R.layout.list_row_contact, null);
        }
        TextView name = (TextView) vi.findViewById(R.id.name); // title
        TextView number = (TextView) vi.findViewById(R.id.number);

        name.setText(filterarraylist.get(position).getName());
        number.setText(filterarraylist.get(position).getNumber());


        return vi;
    }


    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Replaces the displayed list with the filter's result list. On a non-empty query
                // this is a new list built for that search.
                filterarraylist = (ArrayList<Contavta_bean_topup>) results.values; // has the filtered values
                Log.e("filterarraylist_publishResults", "" + filterarraylist.size());
                notifyDataSetChanged(); // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values

                // The first filter call captures the full list. Because original is static and set
                // only once, a later adapter keeps filtering the first list it saw.
                if (original == null) {
                    original = filterarraylist; // saves the original data
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null or empty returns the original values
                 *  else does the filtering by name and returns filterarraylist1
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = original.size();
                    results.values = original;
                } else {

                    // Both sides are lowercased, so the name match ignores case. A contact with a
                    // null name would throw here.
                    constraint = constraint.toString().toLowerCase();
                    ArrayList<Contavta_bean_topup> filterarraylist1 = new ArrayList<>();
                    for (int i = 0; i < original.size(); i++) {
                        String data = original.get(i).getName();
                        if (data.toLowerCase().contains(constraint.toString())) {
                            filterarraylist1.add(original.get(i));
                        }

                    }
                    // set the Filtered result to return
                    results.count = filterarraylist1.size();
                    results.values = filterarraylist1;
                }
                return results;
            }
        };
        return filter;
    }
}
