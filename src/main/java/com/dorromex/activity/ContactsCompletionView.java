package com.dorromex.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.entity.Contavta_bean_topup;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Recipient field of the Noksms compose screen: each recipient, picked from the drop-down or
 * typed, shows as a chip with its name.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Contavta_bean_topup> {

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every recipient stays in view as a chip, never folded into a "+N" count.
		allowCollapse(false);
	}

	@Override
	protected View getViewForObject(Contavta_bean_topup contact) {
		LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the parent for its layout parameters but not attached; the returned
		// view is what the chip shows.
		View view = l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
		((TextView) view.findViewById(R.id.name)).setText(contact.getName());
		return view;
	}

	/** Typed text that matches no contact is a number: it is both the name and the number. */
	@Override
	protected Contavta_bean_topup defaultObject(String completionText) {
		Contavta_bean_topup contact = new Contavta_bean_topup();
		// Any typed text is taken as the number, digits or not.
		contact.setName(completionText);
		contact.setNumber(completionText);
		return contact;
	}
}
