/*
 * Lists the queued top-up transactions. Each row shows the operator name, the phone number without
 * dashes, the currency and the amount, plus a remove control. Removing asks for confirmation in a
 * localized dialog, then passes the item to the TopupFragment attached under the tag "topup" and
 * redraws. The context must be a MenuActivity for that removal path.
 */
package com.dorromex.listadaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Localization;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.OperatorItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.wrapper.MultiTopupItemWrapper;

import java.util.ArrayList;

public class MultiTopupListAdaptor extends BaseAdapter {

	private ArrayList<TransactionItem> itemList;
	private Context context = null;
	
	public MultiTopupListAdaptor(Context context, ArrayList<TransactionItem> itemList) {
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

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		MultiTopupItemWrapper rowWrapper;
		// With a non-null context, every call inflates a fresh row and wrapper, and recycled rows
		// are not reused.
		if( row == null || context != null ) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(R.layout.cell_multi_topup, null);
			rowWrapper = new MultiTopupItemWrapper(row);
			row.setTag(rowWrapper);	
		} else {
			rowWrapper = (MultiTopupItemWrapper) row.getTag();
		}
		
		final TransactionItem item = itemList.get(position);
		if( item != null  )
		{
			TextView tvTopup =  rowWrapper.getDateTimeTextView();
			TextView tvRemove =  rowWrapper.getMessageTextView();
			
			// The operator is looked up through the item's country and its selected index. For
			// example, operator Op, phone "555-123-4567", currency "USD" and amount 10.5 give "Op
			// -  5551234567  -  USD 10.50".
			tvTopup.setText(String.format("%s  -  %s  -  %s %.2f", ((OperatorItem) DatabaseUtil.getOperators(item.countryId).get(item.operatorSelectedIndex)).operatorName, item.phoneNumber.replace("-",""), item.currencyValue, item.topupAmount));
			Typeface.createFromAsset(context.getAssets(),  "fonts/arial.ttf");
			tvTopup.setTextSize(13);
			tvTopup.setSelected(true);
			
			tvRemove.setTextSize(13);
			tvRemove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog's title, message and buttons all pass through Localization. The
					// message uses the phone number with its dashes.
					new AlertDialog.Builder(context)
					.setTitle(Localization.sharedInstance(context).localizedText("Remove"))
					.setMessage(Localization.sharedInstance(context).localizedText("Are you sure you want to remove this record ") + ((OperatorItem) DatabaseUtil.getOperators(item.countryId).get(item.operatorSelectedIndex)).operatorName + " - " + item.phoneNumber)
					.setPositiveButton(Localization.sharedInstance(context).localizedText("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 		
						MenuActivity screen = (MenuActivity) context;
						// Requires a TopupFragment added under the tag "topup". If none is found,
						// findFragmentByTag returns null and the call below throws.
						TopupFragment fragment = (TopupFragment) screen.getSupportFragmentManager().findFragmentByTag("topup"); 
						Log.e("Fragment",""+fragment);
						fragment.onRemoveClicked(item);
						// Redraws from itemList. The row disappears only if onRemoveClicked
						// changes that same list.
						notifyDataSetChanged();
					}
				})
				.setNegativeButton(Localization.sharedInstance(context).localizedText("Cancel"), new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the default dismissal of the dialog.
					public void onClick(DialogInterface dialog, int which) {  
						
					}
				}).show();		
				}
			});
		
		}
		return row;
	}
}
