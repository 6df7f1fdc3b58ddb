/*
 * Shows a contact list where each row has a name, a number and a tick icon that selects or
 * deselects that contact. The selection lives in the static list
 * NokCreateGroupFragment.selected_contact_arry, which both this adapter and the fragment read.
 * Each tap also updates the fragment's select-all label and icon. filter() rebuilds the displayed
 * list in place from a snapshot taken when the adapter was built, so the constructor must run
 * before filter() or getView().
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
import com.dorromex.entity.ContactsCreateGroupBean;
import com.dorromex.fragment.NokCreateGroupFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CreateGroupContactAdapter extends ArrayAdapter<ContactsCreateGroupBean> {

    /**
     * Full copy of the contacts taken in the constructor. filter() reads from it and never changes
     * it. It is static, so building a second adapter replaces it.
     */
    public static List<ContactsCreateGroupBean> finalArray;
    /**
     * The list on screen. It is the same object as the constructor argument, so the clear and add
     * calls in filter() also change the caller's list.
     */
    public static List<ContactsCreateGroupBean> mainArray;
    private LayoutInflater mInflater = null;
    private Context context;


    public CreateGroupContactAdapter(Context mcontext, ArrayList<ContactsCreateGroupBean> items) {
        // No list is passed to ArrayAdapter, so its own storage stays empty. getCount and getItem
        // are overridden to read mainArray instead.
        super(mcontext, R.layout.create_group_single_row);
        this.context = mcontext;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mainArray = items;
        // A separate copy is needed because filter() clears mainArray. Without it, the unfiltered
        // contacts would be lost after the first search.
        finalArray = new ArrayList<>();
        finalArray.addAll(mainArray);

    }

    @Override
    public int getCount() {
        // The count follows the current filter result, not the full snapshot.
        return mainArray.size();
    }

    @Override
    public ContactsCreateGroupBean getItem(int position) {
        return mainArray.get(position);
    }




    public static class ViewHolder {

        public TextView title;
        public TextView description;
        public ImageView iv_isselected;

    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // findViewById runs only when a row is first inflated. Recycled rows get their views back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.create_group_single_row,
                    parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.name); // title
            holder.description = (TextView) convertView.findViewById(R.id.number); // description
            holder.iv_isselected = (ImageView) convertView.findViewById(R.id.iv_isselected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.title.setText(mainArray.get(position).getName());
        holder.description.setText(mainArray.get(position).getNumber()); // description


        // contains() matches with the bean's equals, so the tick shown depends on how
        // ContactsCreateGroupBean defines equality.
        if (NokCreateGroupFragment.selected_contact_arry.contains(mainArray.get(position))) { /************ Restores the tick state on scrolling    *****************/
            holder.iv_isselected.setImageResource(R.drawable.ticked);
        } else {
            holder.iv_isselected.setImageResource(R.drawable.emptytick);
        }

        // The listener is set again on every bind, so a recycled row captures its current position
        // rather than the one it was first built for.
        holder.iv_isselected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                if (NokCreateGroupFragment.selected_contact_arry.contains(mainArray.get(position))) { /********** If ticked, then on click it will be unticked and
                                   also removed from selected_contact_arry ****************/
                    for (int i = 0; i < NokCreateGroupFragment.selected_contact_arry.size(); i++) {
                        if (NokCreateGroupFragment.selected_contact_arry.get(i).equals(mainArray.get(position))) {
                            NokCreateGroupFragment.selected_contact_arry.remove(i);

                        }
                    }


                } else {
                    NokCreateGroupFragment.selected_contact_arry.add(mainArray.get(position));/*****************  If not ticked, then on click it will be ticked and
                                   also added to selected_contact_arry ******/

                }

                // Compares the full contact list with the selection, not with the filtered rows.
                // For example, 5 contacts with 5 selected shows De-select all, and 4 selected
                // shows Select all.
                if (NokCreateGroupFragment.contact_arry.size() == NokCreateGroupFragment.selected_contact_arry.size()) {
                    NokCreateGroupFragment.tvAllSelect.setText("De-select all");
                    NokCreateGroupFragment.ivAllSelect.setImageResource(R.drawable.nok_check);
                } else {
                    NokCreateGroupFragment.tvAllSelect.setText("Select all");
                    NokCreateGroupFragment.ivAllSelect.setImageResource(R.drawable.uncheck);
                }

                // Redraws the rows so the tick image matches the updated selection.
                notifyDataSetChanged();
            }
        });


        return convertView;
    }


    // Filters by name or number
    public void filter(String charText) {
        // Both sides are lowercased with the default locale, so matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        mainArray.clear();
        if (charText.length() == 0) {
            mainArray.addAll(finalArray);
        } else {
            for (ContactsCreateGroupBean messageBody : finalArray) {

                // A contact matches if the query appears in either field. For example, "12"
                // matches the number "0123" even if the name has no digits.
                if (messageBody.getName().toLowerCase(Locale.getDefault()).contains(charText)||messageBody.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainArray.add(messageBody);
                }
            }
        }
        notifyDataSetChanged();
    }

}
