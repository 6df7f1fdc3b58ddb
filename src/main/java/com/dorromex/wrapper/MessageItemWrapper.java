/*
 * Wraps one message row view and finds its date-time and message text views on first request,
 * caching each so later calls skip the search.
 */
package com.dorromex.wrapper;

import android.view.View;
import android.widget.TextView;

import com.dorromex.R;

public class MessageItemWrapper {
	
	private View rowContents;

	private TextView tvDateTime;
	private TextView tvMessage;

	public MessageItemWrapper(View base) {
		this.rowContents = base;
	}

	public TextView getDateTimeTextView() {
		if (tvDateTime == null) {
			tvDateTime = (TextView) rowContents.findViewById(R.id.tv_date_time);
		}
		return tvDateTime;
	}

	public TextView getMessageTextView() {
		if (tvMessage == null) {
			tvMessage = (TextView) rowContents.findViewById(R.id.tv_message);
		}
		return tvMessage;
	}
}
