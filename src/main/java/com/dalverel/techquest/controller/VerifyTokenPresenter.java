/*
 * Reads the verification token typed on the token screen, checks it, and starts VerifyTokenTask
 * with it behind a progress dialog. close clears the stored access token and finishes the
 * activity. The activity field is static, so it refers to the screen of the most recently
 * constructed presenter.
 */
package com.dalverel.techquest.controller;

import android.widget.EditText;

import com.dalverel.techquest.vervepayment.VerifyTokenActivity;
import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.InputValidator;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.network.NetworkUtils;

public class VerifyTokenPresenter extends DialogHelper {

	static final String TAG = VerifyTokenPresenter.class.getSimpleName();
	
	String token;
	static VerifyTokenActivity activity4;
	
	private EditText tokenField;

	public VerifyTokenPresenter(VerifyTokenActivity activity) {
		super(activity);
		activity4 = activity;
	}

	/**
	 * Returns silently without a network connection; an invalid token shows the validator's errors
	 * and starts no task.
	 */
	public void submitToken() {
		if (NetworkUtils.isConnected(activity4.getApplicationContext())) {
			tokenField = (EditText) activity4.findViewById(6);

			String newToken = tokenField.getText().toString();
			InputValidator inputValidator = new InputValidator();
			if (!inputValidator.isValidToken(newToken)) {
				inputValidator.showErrors(activity4.getApplicationContext());
			} else {
				showProgress("Loading ... ");
				new VerifyTokenTask(this).execute(new String[]{newToken});
			}
		}
	}
	
	public void close() {
		SessionStore sessionStore = new SessionStore(activity4.getApplicationContext());
		sessionStore.setAccessToken(null);
		activity4.finish();
	}
}
