/*
 * Turns the card details held by a CardDetailsPresenter into an encrypted payment request and
 * posts it in the background. submitPayment generates a fresh triple-DES key and encrypts the PIN
 * block with it. It passes the key, PAN and a data string to RSA encryption, fills a NewCardData
 * and sends it with bearer headers built using the secure value. A 204 reply marks success; on an
 * HTTP error the body is parsed into QTRequestErrors and turned into a message. showResult then
 * reports the outcome through the presenter and finishes the payment only on success.
 */
package com.dalverel.techquest.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.CryptoHelper;
import com.dalverel.techquest.vervepayment.util.ErrorMessages;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.NewCardData;
import com.dalverel.techquest.vervepayment.model.QTRequestErrors;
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

class SubmitPaymentTask extends AsyncTask {


	final CardDetailsPresenter owner;
	
	/**
	 * Read in showResult to choose the outcome; the returned string only carries the message to
	 * show.
	 */
	private boolean succeeded = false;

	private Gson gson = new Gson();
	/**
	 * Stays at this default when the failure is an exception other than an HTTP client or server
	 * error, so getErrorMessage still receives an instance.
	 */
	private QTRequestErrors errors = new QTRequestErrors();

	public SubmitPaymentTask(CardDetailsPresenter owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return submitPayment((String[])params);
	}

	@Override
	protected void onPostExecute(Object object) {
		showResult((String)object);
	}

	protected String submitPayment(String... params) {
		SessionStore sessionStore = new SessionStore(
				CardDetailsPresenter.activity);
		try {
			
			// Takes the last two characters of expiryDate and appends the cvv; with expiryDate
			// 2709 (year 27, month 09) and cvv 123 this gives 09123.
			String expiry = owner.expiryDate.substring(owner.expiryDate.length() - 2) + owner.cvv;
			CryptoHelper cryptoHelper = new CryptoHelper();
			// A new key for each payment; the same bytes encrypt the PIN block and are passed
			// twice to the RSA call.
			byte[] key = cryptoHelper.generateTripleDesKey();
			String pinData = cryptoHelper.encryptPinBlock(owner.cardNumber,
					owner.pin, expiry,  key );
			NewCardData cardData = new NewCardData();
			// Stored by SendVerificationTask after a 200. If no phone was stored, startsWith below
			// throws NullPointerException, which the generic catch handles, and the default errors
			// are reported.
			String mobileNumber = sessionStore.getPhone();
			// Replace the 234 country prefix with the local leading 0
			String trimmedPhone = mobileNumber;
			// For example, 2348012345678 becomes 08012345678, and numbers without the prefix pass
			// unchanged. The data string gets both forms, while the request body carries only the
			// trimmed one.
			if(mobileNumber.startsWith("234")){
				trimmedPhone = "0" + mobileNumber.substring(3);
			}
			
			String macData = cryptoHelper.buildDataString(mobileNumber, 2, 
					String.valueOf(ApiConfig.transactionAmount), trimmedPhone, 
					ApiConfig.customerNo, String.valueOf(ApiConfig.itemCode));
			

			// RSA public key modulus and exponent used to protect the payment data
			String secure = cryptoHelper.encryptWithRsa("009C7B3BA621A26C4B02F48CFC07EF6EE0AED8E12B4BD11C5CC0ABF80D5206BE69E1891E60FC88E2D565E2FABE4D0CF630E318A6C721C3DED718D0C530CDF050387AD0A30A336899BBDA877D0EC7C7C3FFE693988BFAE0FFBAB71B25468C7814924F022CB5FDA36E0D2C30A7161FA1C6FB5FBD7D05ADBEF7E68D48F8B6C5F511827C4B1C5ED15B6F20555AFFC4D0857EF7AB2B5C18BA22BEA5D3A79BD1834BADB5878D8C7A4B19DA20C1F62340B1F7FBF01D2F2E97C9714A9DF376AC0EA58072B2B77AEB7872B54A89667519DE44D0FC73540BEEAEC4CB778A45EEBFBEFE2D817A8A8319B2BC6D9FA714F5289EC7C0DBC43496D71CF2A642CB679B0FC4072FD2CF",
					"010001", key, key, owner.cardPan, macData);
			cardData.setPaymentCustomerNo(ApiConfig.customerNo);
			cardData.setPaymentItemCode(String.valueOf(ApiConfig.itemCode));
			
			cardData.setPaymentMobileNo(trimmedPhone);
			cardData.setSecure(secure);
			// Matches the 2 passed to buildDataString above.
			cardData.setTtid(2);
			cardData.setTransactionAmount(String.valueOf(ApiConfig.transactionAmount));
			cardData.setPinData(pinData);

			String clientId = ApiConfig.clientId;
			String clientSecret =  ApiConfig.clientSecret;
			SignedRestTemplate restTemplate = new SignedRestTemplate(
					CardDetailsPresenter.activity, clientId, clientSecret);

			
			// The secure value goes into the headers as well as the body.
			HttpHeaders headers = restTemplate.buildBearerHeaders(owner.paymentUrl, "POST", secure, "VVC");
			

			headers.setContentType(MediaType.APPLICATION_JSON);
			
			HttpEntity<NewCardData> entity = new HttpEntity<NewCardData>(
					cardData, headers);

			restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			
			ResponseEntity<String> response = restTemplate.exchange(owner.paymentUrl, HttpMethod.valueOf("POST"), entity,
					String.class);
			
			// Only 204 counts as success; any other success status still returns "success", which
			// showResult then displays as the message.
			if(response.getStatusCode().toString().equals("204")){
				succeeded = true;
			}
			Log.d(CardDetailsPresenter.TAG, "Response code=" + response.getStatusCode());
			Log.d(CardDetailsPresenter.TAG, "Response in string=" + response.toString());
			return "success";

		} catch (HttpClientErrorException e) {
			e.printStackTrace();
			// A body that is not QTRequestErrors JSON, such as an HTML error page, keeps the
			// default errors.
			try {
				errors = gson.fromJson(e.getResponseBodyAsString(), QTRequestErrors.class);
			} catch (JsonSyntaxException notJson) {
				notJson.printStackTrace();
			}
			Log.e(CardDetailsPresenter.TAG, e.getResponseBodyAsString());
		} catch (HttpServerErrorException e){
			e.printStackTrace();
			
			Log.e(CardDetailsPresenter.TAG, e.getResponseBodyAsString());
			// Same parsing as the client-error branch, done after logging.
			try {
				errors = gson.fromJson(e.getResponseBodyAsString(), QTRequestErrors.class);
			} catch (JsonSyntaxException notJson) {
				notJson.printStackTrace();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every failure path, with errors either parsed from the response or left at
		// its default.
		return ErrorMessages.getErrorMessage(errors);
	}

	/**
	 * The progress dialog is dismissed first on both paths. On success the message dialog is
	 * shown, and finishPayment closes the activity at once rather than waiting for Ok.
	 */
	protected void showResult(String response) {
		DialogHelper.dismissProgress();
		if(succeeded){
			owner.showMessage("Transaction successful", true);
			owner.finishPayment();
		}else{
			owner.showMessage(response, false);
		}
	}

}
