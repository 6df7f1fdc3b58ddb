package com.dalverel.techquest.controller;

import android.os.AsyncTask;

import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.ui.LoginViewFactory;
import com.dalverel.techquest.vervepayment.util.SessionStore;

/**
 * Requests the access token off the UI thread (after signing the user up, in sign-up mode), then
 * closes the sign-in screen or shows why it failed.
 */
public class LoginTask extends AsyncTask<String, Void, String> {

	/** Set by the register button around its call of login(): the task it starts signs up first. */
	public static boolean signUp = false;

	final LoginPresenter presenter;
	private final boolean register;

	public LoginTask(LoginPresenter presenter) {
		this.presenter = presenter;
		// The flag is copied when the task is built, so resetting it after login() leaves this
		// task in sign-up mode.
		register = signUp;
	}

	@Override
	protected String doInBackground(String... params) {
		// Either call returns the message for the failure alert; success is read from
		// presenter.loggedIn.
		return register ? presenter.registerUser() : presenter.requestAccessToken();
	}

	@Override
	protected void onPostExecute(String message) {
		DialogHelper.dismissProgress();
		if (presenter.loggedIn) {
			// The password is kept only after a successful sign-in with the box ticked; a missing
			// box keeps nothing.
			if (presenter.rememberMeBox != null && presenter.rememberMeBox.isChecked())
				new SessionStore(LoginPresenter.activity).setPassword(
						LoginViewFactory.passwordField().getText().toString());
			LoginPresenter.activity.finish();
		} else
			presenter.showAlert(message);
	}
}
