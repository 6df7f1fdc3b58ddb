/*
 * Backs a contact picker list in which each row shows a name, a number and a tick toggle, while
 * the selection itself lives in the static selected_contact_arry of NokMyGroupDetails. The static
 * mainArray is the list on screen and finalArray is an unfiltered copy taken at construction.
 * filter rebuilds mainArray from that copy. Each tick click edits the shared selection, updates
 * the fragment's select-all label and icon, then redraws. Building a new adapter replaces both
 * static lists for all instances.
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
import com.dorromex.fragment.NokMyGroupDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyGroupDetailsContactAdapter extends ArrayAdapter<ContactsCreateGroupBean>{

	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * This is the caller's own list object, so filter's clear and add calls change that list as
	 * well.
	 */
	public static List<ContactsCreateGroupBean> mainArray;
	public static List<ContactsCreateGroupBean> finalArray;
	public MyGroupDetailsContactAdapter(Context mcontext,	ArrayList<ContactsCreateGroupBean> items) {
		// No items reach the superclass, so getCount and getItem are overridden to read mainArray
		// instead.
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
		
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) 
		{
			viewHolder= new ViewHolder();
			convertView = mInflater.inflate(R.layout.create_group_single_row,
					parent, false);
			viewHolder.title=(TextView)convertView.findViewById(R.id.name);
			viewHolder.description= (TextView)convertView.findViewById(R.id.number);
			viewHolder.iv_isselected= (ImageView)convertView.findViewById(R.id.iv_isselected);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}	
		
		viewHolder.title.setText(mainArray.get(position).getName());
		viewHolder.description.setText(mainArray.get(position).getNumber());
		
		// The tick image is set on every bind from the shared selection, so a recycled row shows
		// the right state for its new position.
		if(NokMyGroupDetails.selected_contact_arry.contains(mainArray.get(position)))
		{
			viewHolder.iv_isselected.setImageResource(R.drawable.ticked);
		}
		else
		{
			viewHolder.iv_isselected.setImageResource(R.drawable.emptytick);
		}
		
		viewHolder.iv_isselected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(NokMyGroupDetails.selected_contact_arry.contains(mainArray.get(position)))
				{
					for(int j=0;j<NokMyGroupDetails.selected_contact_arry.size();j++)
					{
						if(NokMyGroupDetails.selected_contact_arry.get(j).equals(mainArray.get(position)))
						{
							NokMyGroupDetails.selected_contact_arry.remove(j);
						}
					}
				}
				else
				{
					NokMyGroupDetails.selected_contact_arry.add(mainArray.get(position));
				}
				// The label is chosen by size alone: with 5 contacts and 5 selected it reads
				// "De-select all", and with 4 selected it reads "Select all".
				if(NokMyGroupDetails.contact_arry.size() == NokMyGroupDetails.selected_contact_arry.size())
				{
					NokMyGroupDetails.tvAllSelect.setText("De-select all");
					NokMyGroupDetails.ivAllSelect.setImageResource(R.drawable.uncheck);
				}
				else{
					NokMyGroupDetails.tvAllSelect.setText("Select all");
					NokMyGroupDetails.ivAllSelect.setImageResource(R.drawable.nok_check);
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
	}
	
	public void filter(String charText) {
		// Matching ignores case on both name and number, so typing "AB" becomes "ab" and keeps a
		// contact named "Abby".
		charText = charText.toLowerCase(Locale.getDefault());
		mainArray.clear();
		// An empty query restores every contact from the unfiltered copy.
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
