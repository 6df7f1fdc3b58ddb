/*
 * Shows the user's groups as rows with a group name, a member count and a tick icon that selects
 * or deselects that group. The selection lives in the static list
 * NokMyGroupFragment.selected_array_myGroupLists, shared with the fragment, and each tap updates
 * the fragment's select-all label. filter() rebuilds the displayed list in place from a snapshot
 * taken when the adapter was built.
 */
package com.dorromex.listadaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.entity.MyGroupList;
import com.dorromex.fragment.NokMyGroupFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyGroupAdapter extends ArrayAdapter<MyGroupList> {

    /**
     * Full copy of the groups made in the constructor and read by filter(). It is static, so a new
     * adapter replaces it.
     */
    public static List<MyGroupList> finalArray;
    /**
     * The displayed list. It is the same object as the constructor argument, so filter() also
     * clears and refills the caller's list.
     */
    public static List<MyGroupList> mainArray;

    private LayoutInflater mInflater = null;
    private Context context;


    public MyGroupAdapter(Context mcontext, ArrayList<MyGroupList> items) {
        // ArrayAdapter gets no list here; getCount and getItem read mainArray instead.
        super(mcontext, R.layout.my_group_single_row);
        this.context = mcontext;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mainArray = items;
        finalArray = new ArrayList<>();
        // The copy keeps every group available after filter() clears mainArray.
        finalArray.addAll(mainArray);

    }

    @Override
    public int getCount() {
        return mainArray.size();
    }

    @Override
    public MyGroupList getItem(int position) {
        return mainArray.get(position);
    }

    public static class ViewHolder {

        public TextView title;
        public TextView description;
        public ImageView iv_isselected;

    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are looked up once per inflated row and then reused through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_group_single_row,
                    parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.name); // title
            holder.description = (TextView) convertView.findViewById(R.id.number); // description
            holder.iv_isselected = (ImageView) convertView.findViewById(R.id.iv_isselected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.title.setText(mainArray.get(position).getGroup_name());
        holder.description.setText(mainArray.get(position).getGropu_member_count()); // description


        // Membership uses MyGroupList's equals to decide which tick image to show.
        if (NokMyGroupFragment.selected_array_myGroupLists.contains(mainArray.get(position))) { /************ Restores the tick state on scrolling    *****************/
            holder.iv_isselected.setImageResource(R.drawable.ticked);
        } else {
            holder.iv_isselected.setImageResource(R.drawable.emptytick);
        }

        // The listener is reattached on each bind so it acts on the row's current position.
        holder.iv_isselected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                if (NokMyGroupFragment.selected_array_myGroupLists.contains(mainArray.get(position))) { /********** If ticked, then on click it will be unticked and
                                   also removed from selected_array_myGroupLists ****************/
                    for (int i = 0; i < NokMyGroupFragment.selected_array_myGroupLists.size(); i++) {
                        if (NokMyGroupFragment.selected_array_myGroupLists.get(i).equals(mainArray.get(position))) {
                            NokMyGroupFragment.selected_array_myGroupLists.remove(i);

                        }
                    }


                } else {
                    NokMyGroupFragment.selected_array_myGroupLists.add(mainArray.get(position));/*****************  If not ticked, then on click it will be ticked and
                                   also added to selected_array_myGroupLists ******/

                }

                // Compares all groups with the selection, ignoring the filter. For example, 3
                // groups with 3 selected shows De-select all. Only the label changes here, not an
                // icon.
                if (NokMyGroupFragment.array_myGroupLists.size() == NokMyGroupFragment.selected_array_myGroupLists.size()) {
                    NokMyGroupFragment.tvAllSelect.setText("De-select all");

                } else {
                    NokMyGroupFragment.tvAllSelect.setText("Select all");
                }

                // Redraws so every row's tick matches the selection.
                notifyDataSetChanged();
            }
        });


        return convertView;
    }


    // Filters by group name
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first means an empty query restores every group from finalArray. A non-empty
        // query keeps only groups whose lowercased name contains it; for example, "fam" matches
        // "Family".
        mainArray.clear();
        if (charText.length() == 0) {
            mainArray.addAll(finalArray);
        } else {
            for (MyGroupList messageBody : finalArray) {

                if (messageBody.getGroup_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainArray.add(messageBody);
                }
            }
        }
        notifyDataSetChanged();
    }

}
