/*
 * Posts the phone number to the current user's tokens endpoint in the background and moves on to
 * token entry when the server accepts it. doInBackground runs the request off the main thread, and
 * onPostExecute reacts on the main thread. The outcome comes from the succeeded field, not from
 * the returned string, since "success" is also returned for replies other than 200.
 */
package com.dalverel.techquest.controller;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.VerifyPhoneData;
import com.dalverel.techquest.vervepayment.network.SignedRestTemplate;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

class SendVerificationTask extends AsyncTask {

	final PhoneVerificationPresenter presenter;
	/**
	 * Written in the background step and read in onPostExecute; AsyncTask makes fields set in
	 * doInBackground visible in onPostExecute.
	 */
	private boolean succeeded = false;

	public SendVerificationTask(PhoneVerificationPresenter presenter2) {
		super();
		presenter = presenter2;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast works because the presenter passes a String[]; an Object[] built any other way
		// would throw ClassCastException.
		return sendVerification((String[])params);
	}

	@Override
	protected void onPostExecute(Object object) {
		onVerificationResult((String)object);
	}

	protected String sendVerification(String... params) {
		try {

			VerifyPhoneData obj = new VerifyPhoneData();
			obj.setMobileNumber(params[0]);
			SessionStore sessionStore = new SessionStore(presenter.activity3.getApplicationContext());
			String userId = sessionStore.getUserId();
			// Built for each request from the stored user id and kept on the presenter.
			presenter.tokensUrl = String.format("%1$s/api/v1/quickteller/users/%2$s/tokens",ApiConfig.baseUrl, userId);
			String clientId = ApiConfig.clientId;
			String clientSecret = ApiConfig.clientSecret;

			SignedRestTemplate restTemplate = new SignedRestTemplate(
					presenter.activity3.getApplicationContext(), clientId, clientSecret);

			// The same URL and method go into the signature and into exchange below, so they must
			// change together.
			HttpHeaders headers = restTemplate
					.buildInterswitchAuthHeaders(presenter.tokensUrl, presenter.httpMethod);

			headers.setContentType(MediaType.APPLICATION_JSON);

			HttpEntity<VerifyPhoneData> entity = new HttpEntity<VerifyPhoneData>(
					obj, headers);

			restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			
			ResponseEntity<String> response = restTemplate.exchange(presenter.tokensUrl,
					HttpMethod.valueOf(presenter.httpMethod), entity,
					String.class);
			
			// Only a 200 saves the phone in SessionStore and counts as success; other success
			// statuses still return "success" but leave succeeded false.
			if(response.getStatusCode().toString().equals("200")){
				sessionStore.setPhone(params[0]);
				succeeded = true;
			}
			Log.d(PhoneVerificationPresenter.TAG, "Response code=" + response.getStatusCode());
			Log.d(PhoneVerificationPresenter.TAG, "Response in string=" + response.toString());
			return "success";

		} catch (HttpClientErrorException e) {
			e.printStackTrace();
			Log.e(PhoneVerificationPresenter.TAG, e.getResponseBodyAsString());
		} catch (HttpServerErrorException e){
			e.printStackTrace();
			
			Log.e(PhoneVerificationPresenter.TAG, e.getResponseBodyAsString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "exception";
	}

	/**
	 * The response string is not consulted. The progress dialog is dismissed on both paths, after
	 * navigating or showing the error toast.
	 */
	protected void onVerificationResult(String response) {
		if(succeeded){
			presenter.activity3.proceedToVerifyToken();
		}else{
			Toast.makeText(presenter.activity3.getApplicationContext(), "An error occurred. Please try again",
					Toast.LENGTH_LONG).show();
		}
		DialogHelper.dismissProgress();
	}

}
