package com.dalverel.techquest.controller;

import android.content.DialogInterface;

import com.dalverel.techquest.vervepayment.base.DialogHelper;

/**
 * "Ok" of a card-details message: closes it, and the screen too when asked.
 */
class OkClickListener implements DialogInterface.OnClickListener {

	private final boolean finishOnOk;

	OkClickListener(boolean finishOnOk) {
		this.finishOnOk = finishOnOk;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Finishes whatever screen DialogHelper.activity holds at the moment of the click.
		if (finishOnOk)
			DialogHelper.activity.finish();
	}
}
