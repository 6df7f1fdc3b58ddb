/*
 * Backs the contact and group picker for sending a message, with the selection held in the static
 * selected_contact_arry of NokMessageSelectContactsFragment. mainArray is the visible list and
 * finalArray is the unfiltered copy made at construction. filter narrows mainArray by name or
 * number. Rows flagged as groups get their own background colour. Each tick click toggles
 * membership in the shared selection, updates the fragment's select-all text and redraws. The
 * static lists are replaced whenever another adapter is built.
 */
package com.dorromex.listadaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.entity.ContactsCreateGroupBean;
import com.dorromex.fragment.NokMessageSelectContactsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NokMessageSelectContactsAdapter extends ArrayAdapter<ContactsCreateGroupBean> {
	
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * This holds the list passed to the constructor itself, so filtering also clears and refills
	 * the caller's list.
	 */
	public static List<ContactsCreateGroupBean> mainArray;
	public static List<ContactsCreateGroupBean> finalArray;
	
	public NokMessageSelectContactsAdapter(Context mcontext,	ArrayList<ContactsCreateGroupBean> items) {
		// The superclass gets no items, so the count and item lookups below read mainArray
		// directly.
		super(mcontext, R.layout.create_group_single_row);
		this.context = mcontext;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainArray = items;
		finalArray = new ArrayList<ContactsCreateGroupBean>();
		finalArray.addAll(mainArray);
	}
	
	public int getCount() {
		return mainArray.size();
	}

	public ContactsCreateGroupBean getItem(int position) {
		return mainArray.get(position);
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Views are found once per inflated row and cached in a ViewHolder tag, so recycled rows
		// skip the lookups.
		if (convertView == null) 
		{
			viewHolder= new ViewHolder();
			convertView = mInflater.inflate(R.layout.create_group_single_row,
					parent, false);
			viewHolder.title=(TextView)convertView.findViewById(R.id.name);
			viewHolder.description= (TextView)convertView.findViewById(R.id.number);
			viewHolder.iv_isselected= (ImageView)convertView.findViewById(R.id.iv_isselected);
			viewHolder.ll_main= (LinearLayout)convertView.findViewById(R.id.ll_main);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}	
		
		viewHolder.title.setText(mainArray.get(position).getName());
		viewHolder.description.setText(mainArray.get(position).getNumber());
		
		// Ticked or empty is recomputed on every bind because recycled rows carry the previous
		// position's image.
		if(NokMessageSelectContactsFragment.selected_contact_arry.contains(mainArray.get(position)))
		{
			viewHolder.iv_isselected.setImageResource(R.drawable.ticked);
		}
		else
		{
			viewHolder.iv_isselected.setImageResource(R.drawable.emptytick);
		}
		
		// getIs_group must return a non-null value; "t" marks a group and selects the group
		// background, and any other value uses the plain one.
		if(mainArray.get(position).getIs_group().equals("t"))
		{
			viewHolder.ll_main.setBackgroundColor(Color.parseColor("#F2DCDB"));
		}
		else
		{
			viewHolder.ll_main.setBackgroundColor(Color.parseColor("#F2F2F2"));
		}
		
		viewHolder.iv_isselected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(NokMessageSelectContactsFragment.selected_contact_arry.contains(mainArray.get(position)))
				{
					for(int j=0;j<NokMessageSelectContactsFragment.selected_contact_arry.size();j++)
					{
						if(NokMessageSelectContactsFragment.selected_contact_arry.get(j).equals(mainArray.get(position)))
						{
							NokMessageSelectContactsFragment.selected_contact_arry.remove(j);
						}
					}
				}
				else
				{
					NokMessageSelectContactsFragment.selected_contact_arry.add(mainArray.get(position));
				}
				// Only the label text changes here: equal sizes, such as 3 contacts with 3
				// selected, show "De-select all", and anything else shows "Select all".
				if(NokMessageSelectContactsFragment.contact_arry.size() == NokMessageSelectContactsFragment.selected_contact_arry.size())
				{
					NokMessageSelectContactsFragment.tvAllSelect.setText("De-select all");
				}
				else{
					NokMessageSelectContactsFragment.tvAllSelect.setText("Select all");
				}	
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	public static class ViewHolder
	{
		public TextView title;
		public TextView description;
		public ImageView iv_isselected;
		/**
		 * This is the row container whose background shows whether the entry is a group.
		 */
		public LinearLayout ll_main;
		
	}
	
	public void filter(String charText) {
		// The query and each candidate's name and number are lowered with the default locale, so
		// the match is case-insensitive.
		charText = charText.toLowerCase(Locale.getDefault());
		mainArray.clear();
		// An empty query copies back the full unfiltered list.
		if (charText.length() == 0) {
			mainArray.addAll(finalArray);
		} 
		else 
		{
			for ( ContactsCreateGroupBean msgBdy:  finalArray) 
			{
				if (msgBdy.getName().toLowerCase(Locale.getDefault()).contains(charText) || msgBdy.getNumber().toLowerCase(Locale.getDefault()).contains(charText) )
				{
					mainArray.add(msgBdy);
				}
			}
		}
		notifyDataSetChanged();
	}

}
