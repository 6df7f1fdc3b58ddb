package com.dalverel.techquest.controller;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

/**
 * One row per payment method, showing its long name in the light theme of the module's screens.
 */
class PaymentMethodAdapter extends ArrayAdapter<String> {

	final PaymentMethodsPresenter presenter;

	PaymentMethodAdapter(PaymentMethodsPresenter presenter, Context context, String[] names) {
		// The rows follow the light theme whatever the caller's theme. The names must be in the
		// order of presenter.paymentMethods, since a click's position indexes that list.
		super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light),
				android.R.layout.simple_list_item_1, names);
		this.presenter = presenter;
	}
}
