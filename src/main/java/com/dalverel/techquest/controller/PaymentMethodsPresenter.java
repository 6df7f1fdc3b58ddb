/*
 * Lists the payment methods fetched for the user and lets one be picked. fetchPaymentMethods shows
 * a progress dialog and starts FetchPaymentMethodsTask. Later, showPaymentMethods turns the
 * paymentMethods list into long names for a PaymentMethodAdapter on the list view, and
 * PaymentMethodClickListener handles taps. The activity and the enabled flag are static, so every
 * instance shares them.
 */
package com.dalverel.techquest.controller;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dalverel.techquest.vervepayment.ListCardsActivity;
import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.model.PaymentMethod;

import java.util.List;

public class PaymentMethodsPresenter extends DialogHelper {

	static final String TAG = PaymentMethodsPresenter.class.getSimpleName();
	
	/**
	 * Holds the activity of the most recently constructed presenter; showPaymentMethods finds its
	 * views through it.
	 */
	static ListCardsActivity activity2;

	private static boolean enabled = true;
	List<PaymentMethod> paymentMethods;
	Gson gson = new Gson();
	PaymentMethod selectedPaymentMethod;
	String selectedName;
	
	public PaymentMethodsPresenter(ListCardsActivity activity) {
		super(activity);
		PaymentMethodsPresenter.activity2 = activity;
	}
	

	public void clearPaymentMethods() {
		if(paymentMethods != null){
			paymentMethods.clear();
		}
	}

	public void fetchPaymentMethods() {
		Log.d(TAG, "Fetch payment methods called");
		showCancelableProgress("Fetching Payment Methods ... ",false);
		new FetchPaymentMethodsTask(this).execute(new String[]{""});
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		PaymentMethodsPresenter.enabled = enabled;
	}

	/**
	 * paymentMethods must be set before this runs, or size() throws NullPointerException. Names
	 * keep list order, so position i in the adapter's names matches paymentMethods.get(i).
	 */
	public void showPaymentMethods() {
		ListView listview = (ListView) activity2.findViewById(7);
		listview.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
		listview.setDividerHeight(1);

		String[] paymentMethodNames = new String[paymentMethods.size()];
		for (int i = 0; i < paymentMethods.size(); i++) {
			paymentMethodNames[i] = paymentMethods.get(i)
					.getPaymentMethodLongName();
		}
		PaymentMethodAdapter adapter = new PaymentMethodAdapter(this,
				activity2.getApplicationContext(), paymentMethodNames);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new PaymentMethodClickListener(this));
	}
}
