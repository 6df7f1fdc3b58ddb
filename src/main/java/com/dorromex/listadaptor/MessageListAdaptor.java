/*
 * Shows chat messages as rows with an italic date line and a line reading "email : message", with
 * the message text decoded from HTML. Each row's views come from a MessageItemWrapper kept in the
 * row's tag.
 */
package com.dorromex.listadaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.entity.MessageItem;
import com.dorromex.wrapper.MessageItemWrapper;

import java.util.ArrayList;

public class MessageListAdaptor extends BaseAdapter {

	private ArrayList<MessageItem> itemList;
	private Context context = null;
	
	public MessageListAdaptor(Context context, ArrayList<MessageItem> itemList) {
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
		MessageItemWrapper rowWrapper;
		// With a non-null context, this condition is true on every call, so a new row is inflated
		// each time. The tag branch runs only when a recycled row exists and context is null.
		if( row == null || context != null ) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(R.layout.cell_chat_list, null);
			rowWrapper = new MessageItemWrapper(row);
			row.setTag(rowWrapper);	
		} else {
			rowWrapper = (MessageItemWrapper) row.getTag();
		}
		
		MessageItem item = itemList.get(position);
		if( item != null  )
		{
			TextView tvDateTime =  rowWrapper.getDateTimeTextView();
			TextView tvMessage =  rowWrapper.getMessageTextView();
			tvDateTime.setText(item.date);
			tvDateTime.setTypeface(null,Typeface.ITALIC);
			tvDateTime.setTextSize(11);
			// An empty message is shown as empty text, without the email prefix.
			if(item.message.length() == 0)
			{
				tvMessage.setText(String.format("%s", item.message));		
			}
			else
			{
				// Html.fromHtml decodes tags and entities, and the %s format then inserts the
				// result as its plain string.
				tvMessage.setText(String.format("%s : %s", item.email, Html.fromHtml(item.message)));
			}
			tvMessage.setTextSize(11);
			tvMessage.setTypeface(null,Typeface.ITALIC);
			
		}
		return row;
	}
}
