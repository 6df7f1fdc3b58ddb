package com.dalverel.techquest.controller;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row per payment method, showing its long name.
 */
class PaymentMethodAdapter extends ArrayAdapter<String> {

	final PaymentMethodsPresenter presenter;

	PaymentMethodAdapter(PaymentMethodsPresenter presenter, Context context, String[] names) {
		super(context, android.R.layout.simple_list_item_1, names);
		this.presenter = presenter;
	}
}
