/*
 * Reads a phone number from the verification screen, checks it, and starts SendVerificationTask
 * with it behind a progress dialog. The task reaches the activity, tokensUrl and the HTTP method
 * through this presenter. cancelVerification clears the stored access token and closes the screen.
 */
package com.dalverel.techquest.controller;

import android.widget.EditText;

import com.dalverel.techquest.vervepayment.VerifyPhoneActivity;
import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.InputValidator;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.network.NetworkUtils;

public class PhoneVerificationPresenter extends DialogHelper {

	static final String TAG = PhoneVerificationPresenter.class.getSimpleName();
	
	
	VerifyPhoneActivity activity3;
	/**
	 * Written by SendVerificationTask just before its request, not by this class.
	 */
	String tokensUrl;
	private EditText phoneField;

	public PhoneVerificationPresenter(VerifyPhoneActivity activity) {
		super(activity);
		this.activity3 = activity;
	}
	
	public void cancelVerification() {
		SessionStore sessionStore = new SessionStore(activity3.getApplicationContext());
		sessionStore.setAccessToken(null);
		activity3.finish();
	}

	/**
	 * Returns silently without a network connection; an invalid number shows the validator's
	 * errors and starts no task.
	 */
	public void submitPhone() {
		if (NetworkUtils.isConnected(activity3.getApplicationContext())) {
			phoneField = (EditText) activity3.findViewById(5);

			String phone = phoneField.getText().toString();
			InputValidator inputValidator = new InputValidator();
			if (!inputValidator.isValidPhone(phone)) {
				inputValidator.showErrors(activity3.getApplicationContext());
			} else {
				showProgress("Loading ... ");
				new SendVerificationTask(this).execute(new String[]{phone});
			}
		}
	}
	
	
	
}
