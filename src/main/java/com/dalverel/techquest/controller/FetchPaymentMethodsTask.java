/*
 * Loads the signed-in user's payment methods on a background thread and hands them to the
 * presenter on the UI thread. The GET uses the e-mail kept in SessionStore and headers built by
 * SignedRestTemplate, and its JSON array is parsed into the presenter's list. doInBackground
 * returns null on success and an error text on any failure. onPostExecute closes the progress
 * dialog and uses that result to either show the list or show an alert.
 */
package com.dalverel.techquest.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.model.PaymentMethod;
import com.dalverel.techquest.vervepayment.network.SignedRestTemplate;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.SessionStore;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches the signed-in user's payment methods, then lists them.
 */
class FetchPaymentMethodsTask extends AsyncTask<String, Void, String> {

	final PaymentMethodsPresenter presenter;

	FetchPaymentMethodsTask(PaymentMethodsPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			Context context = PaymentMethodsPresenter.activity2.getApplicationContext();
			// With no stored user the e-mail is null, and String.format writes it as "null" in the
			// path.
			String url = String.format("%1$s/api/v1/quickteller/users/%2$s/paymentmethods",
					ApiConfig.baseUrl, new SessionStore(context).getEmail());
			SignedRestTemplate restTemplate = new SignedRestTemplate(context,
					ApiConfig.clientId, ApiConfig.clientSecret);
			HttpHeaders headers = restTemplate.buildBearerHeaders(url, "GET");
			// Lets the response body be read as plain text, which Gson parses below.
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET,
					new HttpEntity<String>(headers), String.class);
			// Replaces the presenter's list. A JSON body of null makes fromJson return null, so
			// Arrays.asList throws and the error branch runs.
			presenter.paymentMethods = new ArrayList<PaymentMethod>(Arrays.asList(
					presenter.gson.fromJson(response.getBody(), PaymentMethod[].class)));
			return null;
		} catch (Exception e) {
			// String.valueOf logs a null message as "null" instead of passing null.
			Log.e(PaymentMethodsPresenter.TAG, String.valueOf(e.getMessage()));
			return "An error occurred. Please try again";
		}
	}

	@Override
	protected void onPostExecute(String error) {
		DialogHelper.dismissProgress();
		// Null means the list was set; any other value is the text to show.
		if (error == null)
			presenter.showPaymentMethods();
		else
			presenter.showAlert(error);
	}
}
