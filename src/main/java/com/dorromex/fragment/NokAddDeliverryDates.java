/*
 * Lets the user build a list of delivery date and time rows for the current Nok message before
 * confirming it. The rows live in the static list mdeliveryDatesBeans, shown by
 * DeliveryDatesAdapter, with a list footer holding add and remove buttons. The view is inflated
 * once per instance and reused on later onCreateView calls. When is_from_calender is set, onResume
 * writes Constants.deliverydate into the row at item_click. Proceed turns every row into a GMT
 * timestamp in Constants.lastNokMessageItem, scales the amount by the number of dates and opens
 * NokFirstConfirmationFragment.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.entity.DeliveryDatesBean;
import com.dorromex.listadaptor.DeliveryDatesAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NokAddDeliverryDates extends Fragment {
    private MenuActivity parent;
    View view;
    LinearLayout ll_proceed;
    DeliveryDatesAdapter adapter;
    /**
     * Index of the row whose date onResume replaces when is_from_calender is set. It must lie in
     * 0..size-1 of mdeliveryDatesBeans at that time.
     */
    public static int item_click;
    /**
     * True between onResume and onPause, so it shows whether this screen is in the foreground.
     */
    public static boolean is_from_lastpage=true;
    public static boolean is_from_calender=false;
    ListView lv_dates;
    /**
     * Static, so it outlives any single instance and is shared by all of them. It is cleared only
     * when an instance inflates its view for the first time.
     */
    public static ArrayList<DeliveryDatesBean> mdeliveryDatesBeans = new ArrayList<DeliveryDatesBean>();
    /**
     * Per-date amount captured once at first inflation. Proceed multiplies this copy rather than
     * the live Amount, so proceeding again after coming back does not compound the total.
     */
    float temp_Amount;
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.parent = (MenuActivity) getActivity();
    }
    @Override
    public void onPause() {
        super.onPause();
        is_from_lastpage =false;
    }



    @Override
    public void onResume() {
        super.onResume();
        is_from_lastpage =true;
        if(is_from_calender)
        {
            is_from_calender =false;
            // The cutoff is now plus 5 minutes. At 10:00, a chosen time of 10:03 gets the warning
            // and 10:05 is accepted. A null deliverydate passes the check but changes nothing.
            Date date = new Date();;
            date = new Date(date.getTime()+1000*60*5);
            if(Constants.deliverydate==null||Constants.deliverydate.getTime() >= date.getTime()) {
                if(Constants.deliverydate!=null){
                    // Only the date part comes from the chosen value. The row keeps its previous
                    // time, taken from the entry at item_click.
                    String currentDate = new SimpleDateFormat("EEEE, MMM dd - yyyy").format(Constants.deliverydate);
                    DeliveryDatesBean d=new DeliveryDatesBean();
                    d.setDate(currentDate.toString());
                    d.setTime(mdeliveryDatesBeans.get(item_click).getTime());
                    // Inserting at item_click shifts the old row to item_click + 1, and removing
                    // that index replaces the row in place while keeping the list order.
                    mdeliveryDatesBeans.add(item_click,d);
                    mdeliveryDatesBeans.remove(item_click+1);
                    adapter.notifyDataSetChanged();
                }
            }
            else{
                new AlertDialog.Builder(parent)
                        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                        .setMessage(Localization.sharedInstance(parent).localizedText("Can't set past date as delivery date "))
                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    }
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            mdeliveryDatesBeans.clear();
            view = inflater.inflate(R.layout.nok_add_delivery_dates, container, false);
            initview(view);
            // Requires Constants.lastNokMessageItem to be set before this screen opens, or this
            // throws NullPointerException.
            temp_Amount=Constants.lastNokMessageItem.Amount;
        }

        // A View can have only one parent, and returning a view still attached to its old
        // container would throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }
    private void initview(final View view) {
        lv_dates = (ListView) view.findViewById(R.id.lv_dates);
        ll_proceed = (LinearLayout) view.findViewById(R.id.ll_proceed);

        ImageView imageView = (ImageView)view.findViewById(R.id.ImageView01);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(browserIntent);
            }
        });


        final ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");

                // run the pending show so that the dialog exists
                parent.getSupportFragmentManager().executePendingTransactions();

                ((MenuFragment) newFragment).getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        });
        RelativeLayout layout_exit = (RelativeLayout) view.findViewById(R.id.rl_exit);
        layout_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Yes pops only the top back stack entry, returning to the previous screen. No
                // just closes the dialog.
                new AlertDialog.Builder(parent)
                        .setTitle(Localization.sharedInstance(parent).localizedText("Warning!"))
                        .setMessage(Localization.sharedInstance(parent).localizedText("Do you want to exit?"))
                        .setPositiveButton(Localization.sharedInstance(parent).localizedText("Yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                parent.getSupportFragmentManager().popBackStack();
                            }
                        }).setNegativeButton(Localization.sharedInstance(parent).localizedText("No"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        });
        ll_proceed.setOnClickListener(new View.OnClickListener() {


            public void onClick(final View arg0) {


                // delivery_dates is rebuilt from scratch on each press, so repeated presses do not
                // append duplicates.
                Constants.lastNokMessageItem.delivery_dates.clear();
                for(int i=0;i<mdeliveryDatesBeans.size();i++) {
                    SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd - yyyy HH:mm");
                    Date convertedDate = new Date();
                    try {
                        // Each row's date and time are joined and parsed in the default time zone
                        // and locale, then written out in GMT. In a zone two hours ahead of GMT, a
                        // 14:30 row becomes 12:30:00 on the same day. A row that fails to parse is
                        // skipped and only printed.
                        convertedDate = formatter.parse(mdeliveryDatesBeans.get(i).getDate()+" "+mdeliveryDatesBeans.get(i).getTime());
                        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String gmtstring=gmtFormat.format(convertedDate);
                        Constants.lastNokMessageItem.delivery_dates.add(gmtstring);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }



                // The total counts the dates that parsed, not the rows. A per-date amount of 2.5
                // with three parsed dates gives 7.5.
                Constants.lastNokMessageItem.Amount=temp_Amount* Constants.lastNokMessageItem.delivery_dates.size();
                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                NokFirstConfirmationFragment noknewmessagefragment = new NokFirstConfirmationFragment();
                ft.replace(R.id.container,noknewmessagefragment, "noknewmessagefragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("noknewmessagefragment");
                ft.commit();
            }
        });
        //initialize view
        //  add data to list
        // set adapter to listview

        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a root and added before setAdapter, so it shows under the
        // rows and carries the plus and minus controls.
        final LinearLayout listFooterView = (LinearLayout)inflater.inflate(R.layout.delivery_dates_footer,null);
        lv_dates.addFooterView(listFooterView);
        adapter=new DeliveryDatesAdapter(parent,mdeliveryDatesBeans);
        lv_dates.setAdapter(adapter);


        final LinearLayout ll_add = (LinearLayout)listFooterView.findViewById(R.id.ll_plus);
        final LinearLayout ll_remove = (LinearLayout)listFooterView.findViewById(R.id.ll_minus);

        if(mdeliveryDatesBeans.size()==0) {
            ll_remove.setEnabled(false);
        }
        // Removes the last row and disables itself once one row remains, so the list always keeps
        // at least one date. For example, 3 rows become 2 with the button still enabled, then 1
        // with it disabled.
        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mdeliveryDatesBeans.remove(mdeliveryDatesBeans.size()-1);
                if(mdeliveryDatesBeans.size()==1) {
                    ll_remove.setEnabled(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Appends a row 5 minutes from now, with the date formatted like the calendar path and the
        // time as HH:mm. It re-enables remove, since at least two rows then exist.
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Date date = new Date();;
                date = new Date(date.getTime()+1000*60*5);
                String currentDate = new SimpleDateFormat("EEEE, MMM dd - yyyy").format(date);
                String time=new SimpleDateFormat("HH:mm").format(date);
                DeliveryDatesBean d=new DeliveryDatesBean();
                d.setDate(currentDate.toString());
                d.setTime(time.toString());
                mdeliveryDatesBeans.add(d);
                adapter.notifyDataSetChanged();
                ll_remove.setEnabled(true);


            }
        });

        // Every new view starts with one default row 5 minutes ahead; remove stays disabled until
        // a second row is added.
        Date date = new Date();;
        date = new Date(date.getTime()+1000*60*5);
        String currentDate = new SimpleDateFormat("EEEE, MMM dd - yyyy").format(date);
        String time=new SimpleDateFormat("HH:mm").format(date);
        DeliveryDatesBean d=new DeliveryDatesBean();
        d.setDate(currentDate.toString());
        d.setTime(time.toString());
        mdeliveryDatesBeans.add(d);
        adapter.notifyDataSetChanged();
        ll_remove.setEnabled(false);
    }}
