/*
 * Wraps one top-up row view, finding and caching its top-up and remove text views on first
 * request; the getters return those two views.
 */
package com.dorromex.wrapper;

import android.view.View;
import android.widget.TextView;

import com.dorromex.R;

public class MultiTopupItemWrapper {

	private View rowContents;

	private TextView tvTopup;
	private TextView tvRemove;

	public MultiTopupItemWrapper(View base) {
		this.rowContents = base;
	}

	public TextView getDateTimeTextView() {
		if (tvTopup == null) {
			tvTopup = (TextView) rowContents.findViewById(R.id.tv_topup);
		}
		return tvTopup;
	}

	public TextView getMessageTextView() {
		if (tvRemove == null) {
			tvRemove = (TextView) rowContents.findViewById(R.id.tv_remove);
		}
		return tvRemove;
	}
}
