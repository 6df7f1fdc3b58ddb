/*
 * Shows delivery entries as rows of a date and a time; tapping either field edits that entry.
 * Tapping a date records the row index in static fields on NokAddDeliverryDates and opens
 * CalendarFragment in place of the container, on the back stack. Tapping a time opens a 24-hour
 * picker and replaces the entry at that row in NokAddDeliverryDates.mdeliveryDatesBeans. The
 * context must be a MenuActivity.
 */
package com.dorromex.listadaptor;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.activity.MenuActivity;
import com.dorromex.entity.DeliveryDatesBean;
import com.dorromex.fragment.CalendarFragment;
import com.dorromex.fragment.NokAddDeliverryDates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeliveryDatesAdapter extends ArrayAdapter<DeliveryDatesBean> {

    Typeface tf;
    private MenuActivity mContext;
    private ArrayList<DeliveryDatesBean> ExpertcategoryArrayList;
    public DeliveryDatesAdapter(Context maContext, List<DeliveryDatesBean> originalList) {



        super(maContext, R.layout.delivery_dates_list_row,originalList);
        // The cast throws ClassCastException for any other context. The MenuActivity is needed for
        // getSupportFragmentManager in the date click.
        mContext= (MenuActivity) maContext;
        // The cast requires the caller to pass an ArrayList. getCount and getView read this
        // reference.
        ExpertcategoryArrayList=(ArrayList<DeliveryDatesBean>) originalList;
    }

    @Override
    public int getCount() {
        return ExpertcategoryArrayList.size();
    }


    @Override
    public long getItemId (int position)
    {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        View vi = convertView;
        if(vi == null)
        {
            viewholder = new Viewholder();
            vi = LayoutInflater.from(mContext).inflate(R.layout.delivery_dates_list_row, null);

            viewholder.date = (TextView) vi.findViewById(R.id.date);
            viewholder.time = (TextView) vi.findViewById(R.id.time);
            vi.setTag(viewholder);
        }
        else
        {
            viewholder = (Viewholder) vi.getTag();
        }
        // trim() strips surrounding whitespace before display. getDate and getTime must not return
        // null.
        viewholder.date.setText(ExpertcategoryArrayList.get(position).getDate().trim());
        viewholder.time.setText(ExpertcategoryArrayList.get(position).getTime().trim());

        viewholder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // These static values tell NokAddDeliverryDates which row the calendar pick
                // belongs to. Constants.deliverydate is cleared before the calendar opens.
                NokAddDeliverryDates.is_from_calender=true;
                NokAddDeliverryDates.item_click=position;
                Constants.deliverydate=null;

                FragmentTransaction ft=mContext.getSupportFragmentManager().beginTransaction();
                CalendarFragment calendarFragment=new CalendarFragment();
                ft.replace(R.id.container,calendarFragment,"calendar");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding to the back stack lets the back button return from the calendar to the
                // list.
                ft.addToBackStack("calendar");
                ft.commit();


            }
        });

        viewholder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker starts at the current hour and minute.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        DeliveryDatesBean deliveryDatesBean=new DeliveryDatesBean();

                        deliveryDatesBean.setDate(NokAddDeliverryDates.mdeliveryDatesBeans.get(position).getDate());
                        // The parts are joined without zero padding. For example, hour 9 and
                        // minute 5 give "9:5".
                        deliveryDatesBean.setTime(selectedHour+":"+selectedMinute);


                        // Inserting and then removing at position+1 replaces the entry in place.
                        // For example, with [A,B,C] at position 1, add gives [A,N,B,C] and
                        // remove(2) gives [A,N,C].
                        NokAddDeliverryDates.mdeliveryDatesBeans.add(position,deliveryDatesBean);
                        NokAddDeliverryDates.mdeliveryDatesBeans.remove(position+1);
                        // The redraw shows the new time only when mdeliveryDatesBeans is the list
                        // given to the constructor.
                        notifyDataSetChanged();
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


        return vi;
    }


    public class Viewholder
    {
        TextView date;
        TextView time;
    }


}
