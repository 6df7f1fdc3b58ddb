/*
 * Turns a tap on a row into the presenter's selected method and passes it to CardDetailsActivity
 * through its static field. It then opens that screen for a result with request code 2.
 */
package com.dalverel.techquest.controller;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalverel.techquest.vervepayment.CardDetailsActivity;

/**
 * A click on a payment method opens its card details.
 */
class PaymentMethodClickListener implements AdapterView.OnItemClickListener {

	final PaymentMethodsPresenter presenter;

	PaymentMethodClickListener(PaymentMethodsPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes the presenter's list, so the rows must keep the list's order.
		presenter.selectedPaymentMethod = presenter.paymentMethods.get(position);
		CardDetailsActivity.paymentMethod = presenter.selectedPaymentMethod;
		PaymentMethodsPresenter.activity2.startActivityForResult(
				new Intent(PaymentMethodsPresenter.activity2, CardDetailsActivity.class), 2);
	}
}
