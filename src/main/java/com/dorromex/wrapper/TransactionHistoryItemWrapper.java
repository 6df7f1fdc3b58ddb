/*
 * Holds one transaction-history row view and hands out its child views on demand. Each getter
 * calls findViewById only while its field is still null, stores the result, and returns the cached
 * view afterwards, so an adapter can keep one wrapper per recycled row. A wrapper stays tied to
 * the row given to its constructor.
 */
package com.dorromex.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;

public class TransactionHistoryItemWrapper {

	private View rowContents;
	private TextView tvCost;
	private TextView tvGroup;
	private TextView tvTransID;
	private TextView tvDate;
	private TextView tvTime;
	private ImageView ivDelete;

	private LinearLayout lytParent;
	private LinearLayout lytInfo;

	public TransactionHistoryItemWrapper(View base) {
		this.rowContents = base;
	}

	public TextView getCostTextView() {
		// A null lookup result leaves the field null, so an id missing from the row is searched
		// again on every call.
		if (tvCost == null) {
			tvCost = (TextView) rowContents.findViewById(R.id.tv_cost);
		}
		return tvCost;
	}

	public TextView getGroupTextView() {
		if (tvGroup == null) {
			tvGroup = (TextView) rowContents.findViewById(R.id.tv_group);
		}
		return tvGroup;
	}

	public TextView getTransIDTextView() {
		if (tvTransID == null) {
			tvTransID = (TextView) rowContents.findViewById(R.id.tv_trans_id);
		}
		return tvTransID;
	}

	public TextView getDateTextView() {
		if (tvDate == null) {
			tvDate = (TextView) rowContents.findViewById(R.id.tv_date);
		}
		return tvDate;
	}

	public TextView getTimeTextView() {
		if (tvTime == null) {
			tvTime = (TextView) rowContents.findViewById(R.id.tv_time);
		}
		return tvTime;
	}

	public ImageView getDeleteImageView() {
		if (ivDelete == null) {
			ivDelete = (ImageView) rowContents.findViewById(R.id.iv_delete);
		}
		return ivDelete;
	}

	public LinearLayout getParentLinearLayout() {
		if (lytParent == null) {
			lytParent = (LinearLayout) rowContents.findViewById(R.id.parent);
		}
		return lytParent;
	}

	public LinearLayout getInfoLinearLayout() {
		if (lytInfo == null) {
			lytInfo = (LinearLayout) rowContents.findViewById(R.id.lyt_info);
		}
		return lytInfo;
	}
}
