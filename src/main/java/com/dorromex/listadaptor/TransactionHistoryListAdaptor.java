/*
 * Renders transaction history rows from a list of TransactionItem. For each item it picks between
 * a top-up layout built from the item's own fields and a message layout whose details are read
 * from the database by transaction id. Both paths fill the same TransactionHistoryItemWrapper
 * views and split the timestamp into date and time text. A delete icon is shown only while
 * Constants.bEdit is set. Delete taps are routed to the fragment tagged "transactionHistory" in
 * the hosting MenuActivity.
 */
package com.dorromex.listadaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.TransactionHistoryFragment;
import com.dorromex.wrapper.TransactionHistoryItemWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TransactionHistoryListAdaptor extends BaseAdapter {
    private Context context = null;
    private ArrayList<TransactionItem> itemList;

    public TransactionHistoryListAdaptor(Context context, ArrayList<TransactionItem> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    /**
     * This field is overwritten on every getView call, so after binding it holds only the last
     * item bound.
     */
    TransactionItem item;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionHistoryItemWrapper rowWrapper = null;
        View row = convertView;
        if(row != null && context == null) {
            rowWrapper = (TransactionHistoryItemWrapper) row.getTag();
        }
        else {
            // A fresh row is inflated without a parent, wrapped, and the wrapper is cached in its
            // tag for later lookups.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.cell_transaction_history, null);
            rowWrapper = new TransactionHistoryItemWrapper(row);
            row.setTag(rowWrapper);
        }

        item = itemList.get(position);
        // The delete listener must act on this row's item, not the last one bound
        final TransactionItem rowItem = item;

        if (item != null) {
            // A phone number marks a top-up transaction; without one, the row is treated as a
            // message and its details come from the database.
            if(item.phoneNumber!=null) {
                TextView tvCost = rowWrapper.getCostTextView();
                TextView tvGroup = rowWrapper.getGroupTextView();
                TextView tvTransID = rowWrapper.getTransIDTextView();
                TextView tvDate = rowWrapper.getDateTextView();
                TextView tvTime = rowWrapper.getTimeTextView();
                ImageView ivDelete = rowWrapper.getDeleteImageView();

                // Only the text before the first hyphen is kept, so "ABC-XYZ" shows as "ABC", and
                // a name without a hyphen is kept whole.
                String netwrk = item.network.split("-")[0];
                // For example, network "ABC", phone "12345", currency "USD" and amount 5.5 render
                // as "ABC 12345 [USD 5.50]".
                tvCost.setText(String.format("%s %s [%s %.2f]", netwrk, item.phoneNumber, item.currencyValue, item.topupAmount));

                // The group label shows for multiple top-ups or for topup_type "1"; topup_type
                // must be non-null when ismultipletopup is false.
                if (item.ismultipletopup) {
                    tvGroup.setVisibility(View.VISIBLE);
                } else if(item.topup_type.equals("1")){
                    tvGroup.setVisibility(View.VISIBLE);
                } else {
                    tvGroup.setVisibility(View.GONE);
                }

                tvTransID.setText(item.transactionId);

                // The pattern yields three space-separated tokens: the date, the clock time and
                // the AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                tvDate.setText(sdf.format(item.dateTime).split(" ")[0]);
                // Tokens 1 and 2 are joined without a space, so "02:30 PM" displays as "02:30PM".
                tvTime.setText(sdf.format(item.dateTime).split(" ")[1] + sdf.format(item.dateTime).split(" ")[2]);

                LinearLayout lytInfo = rowWrapper.getInfoLinearLayout();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lytInfo.getLayoutParams();

                // Both branches set the margin and icon visibility explicitly, so a recycled row
                // never keeps the other mode's layout; edit mode adds a 15-pixel left margin
                // beside the delete icon.
                if (Constants.bEdit) {
                    params.setMargins(15, 0, 0, 0);
                    lytInfo.setLayoutParams(params);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    params.setMargins(0, 0, 0, 0);
                    lytInfo.setLayoutParams(params);
                    ivDelete.setVisibility(View.GONE);
                }

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This cast requires the adapter's context to be a MenuActivity, and the
                        // lookup requires the fragment to be added under the tag
                        // "transactionHistory".
                        MenuActivity activity = (MenuActivity) context;
                        TransactionHistoryFragment transactionHistoryFragment = (TransactionHistoryFragment) (activity.getSupportFragmentManager()).findFragmentByTag("transactionHistory");
                        transactionHistoryFragment.onDeleteClicked(rowItem);
                    }
                });
            }else
            {

                // Message rows take their sender id, currency and charged amount from the stored
                // NokMessageItem, so the lookup must find a record for this transaction id.
                NokMessageItem nokitem=DatabaseUtil.getnokTransaction(context, item.transactionId);
                TextView tvCost = rowWrapper.getCostTextView();
                TextView tvGroup = rowWrapper.getGroupTextView();
                TextView tvTransID = rowWrapper.getTransIDTextView();
                TextView tvDate = rowWrapper.getDateTextView();
                TextView tvTime = rowWrapper.getTimeTextView();
                ImageView ivDelete = rowWrapper.getDeleteImageView();
                tvCost.setText(String.format("%s [%s %.2f]", nokitem.senderid, nokitem.currencyValue, nokitem.Amount_charged));

                // The group label never applies to message rows.
                tvGroup.setVisibility(View.GONE);


                tvTransID.setText(item.transactionId);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                // The same date and time split as the top-up branch is applied to the
                // transaction's own timestamp.
                tvDate.setText(sdf.format(item.dateTime).split(" ")[0]);
                tvTime.setText(sdf.format(item.dateTime).split(" ")[1] + sdf.format(item.dateTime).split(" ")[2]);

                LinearLayout lytInfo = rowWrapper.getInfoLinearLayout();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lytInfo.getLayoutParams();

                // Edit-mode margin and delete visibility follow the same rule as top-up rows.
                if (Constants.bEdit) {
                    params.setMargins(15, 0, 0, 0);
                    lytInfo.setLayoutParams(params);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    params.setMargins(0, 0, 0, 0);
                    lytInfo.setLayoutParams(params);
                    ivDelete.setVisibility(View.GONE);
                }

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuActivity activity = (MenuActivity) context;
                        TransactionHistoryFragment transactionHistoryFragment = (TransactionHistoryFragment) (activity.getSupportFragmentManager()).findFragmentByTag("transactionHistory");
                        transactionHistoryFragment.onDeleteClicked(rowItem);
                    }
                });
            }
        }

        // A null item still returns the row, but its views keep whatever they were last set to.
        return row;
    }
}
