/*
 * Lists payment cards, marks the selected one with a check icon, and lets a tap on a row select
 * exactly one card. It changes the caller's list directly and, on a tap, copies the chosen card's
 * id, description and PIN into static fields of the card payment activity.
 */
package com.dorromex.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.CardPatmentActivityFirst;
import com.dorromex.entity.CardItem;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<CardItem> {

	private ArrayList<CardItem> cardItems;
	private LayoutInflater layoutInflater;

	public CardListAdapter(Context context, ArrayList<CardItem> clonesTitles) {
		// Resource 0 is never used because getView inflates its own layout, and rows come from
		// cardItems rather than the base class's list.
		super(context, 0);
		this.cardItems = clonesTitles;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cardItems.size();
	}

	@Override
	public CardItem getItem(int position) {
		return cardItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		// Recycled rows reuse the Holder kept in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.card_list_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivisselected = (ImageView) convertView
					.findViewById(R.id.iv_isselected);
			holder.llSelect = (LinearLayout) convertView
					.findViewById(R.id.ll_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_name.setText(cardItems.get(position).getCard_description());

		if (cardItems.get(position).isSelected()) {
			holder.ivisselected.setVisibility(View.VISIBLE);
		} else {
			holder.ivisselected.setVisibility(View.GONE);
		}

		// The listener is set again on every bind so a recycled row acts on its current position;
		// with three cards, tapping row 2 clears rows 0 and 1 and marks row 2, so after the redraw
		// only row 2 shows the check.
		holder.llSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cardItems.size(); i++) {
					cardItems.get(i).setSelected(false);
				}
				cardItems.get(position).setSelected(true);
				notifyDataSetChanged();
				CardPatmentActivityFirst.selectedCardID = cardItems.get(
						position).getId();
				CardPatmentActivityFirst.selectedCardDetails = cardItems.get(
						position).getCard_description();
				CardPatmentActivityFirst.selectedCardPin = cardItems.get(
						position).getPin();
			}
		});

		return convertView;
	}

	public static class Holder {
		public TextView tv_name;
		public ImageView ivisselected;
		LinearLayout llSelect;
	}

}
