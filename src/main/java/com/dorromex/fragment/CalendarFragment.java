package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker opened by the report, auto top-up and delivery-date screens. Done leaves the
 * picked day where the caller reads it on resume (Constants.selectedDate; selectedDate1/2 for
 * AutoConfirmation's start/end; Constants.deliverydate, at the row's own time, for a Noksms
 * delivery date) and pops the calendar.
 */
public class CalendarFragment extends Fragment {

	private FragmentActivity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from attach for the click handler, which needs it for texts and for popping the
		// back stack.
		parent = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar, container, false);
		final CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
		Button btnDone = (Button) view.findViewById(R.id.done);
		btnDone.setText(Localization.sharedInstance(parent).localizedText("Done"));
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar day = Calendar.getInstance();
				day.setTimeInMillis(calendarView.getDate());
				// A fresh Calendar keeps the current time of day; only year, month and day come
				// from the calendar view.
				Calendar picked = Calendar.getInstance();
				picked.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
				Date date = picked.getTime();
				// The delivery-date flag wins; date_select is then left as it was.
				if (NokAddDeliverryDates.is_from_calender) {
					Constants.deliverydate = atRowTime(picked);
				} else {
					Constants.selectedDate = date;
					// date_select must not be null here; "1" and "2" pick the start and end
					// fields.
					if (AutoConfirmation.date_select.equals("1"))
						Constants.selectedDate1 = date;
					else if (AutoConfirmation.date_select.equals("2"))
						Constants.selectedDate2 = date;
					// Reset so a later pick does not overwrite the start or end date again.
					AutoConfirmation.date_select = "0";
				}
				parent.getSupportFragmentManager().popBackStack();
			}
		});
		return view;
	}

	/** The picked day at the time of the delivery-date row being edited. */
	private Date atRowTime(Calendar picked) {
		try {
			Calendar time = Calendar.getInstance();
			// item_click must index mdeliveryDatesBeans. A time of "14:30" sets 14:30:00 on the
			// picked day; if parsing fails the day keeps the current time.
			time.setTime(new SimpleDateFormat("H:m").parse(
					NokAddDeliverryDates.mdeliveryDatesBeans.get(NokAddDeliverryDates.item_click).getTime()));
			picked.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			picked.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			picked.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return picked.getTime();
	}
}
