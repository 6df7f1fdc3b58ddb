/*
 * Dismisses a presenter's alert when Ok is pressed and does nothing more. Unlike the controller
 * listener of the same name, it never finishes the screen.
 */
package com.dalverel.techquest.vervepayment.base;

import android.content.DialogInterface;

/**
 * "Ok" of a presenter's alert: closes it.
 */
public class OkClickListener implements DialogInterface.OnClickListener {

	private final DialogHelper helper;

	public OkClickListener(DialogHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
