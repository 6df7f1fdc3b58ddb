/*
 * Shows progress spinners and alerts on a host BaseActivity, and sends the user to login when the
 * stored session has no usable token. Both the activity and the progress dialog are static. Each
 * new DialogHelper therefore replaces the host for every instance, and the static dismissProgress
 * and clearSession act on whichever activity was set last. clearSession needs at least one
 * instance to have been constructed first, otherwise activity is null.
 */
package com.dalverel.techquest.vervepayment.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.User;

import java.util.Date;

public class DialogHelper {
	/**
	 * Only one spinner is tracked; each show call overwrites this reference with a newly created
	 * dialog.
	 */
	protected static ProgressDialog progressDialog;
	public String httpMethod = "POST";
	public static BaseActivity activity;

	public DialogHelper(BaseActivity activity) {
		this.activity = activity;
	}

	private void createProgressDialog(String msg){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(msg);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
	}
	public void showProgress(String msg) {
		createProgressDialog(msg);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void showCancelableProgress(String msg, boolean cancelable) {
		createProgressDialog(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void dismissProgress(){
		// This stays null until the first show call, so dismissing before that does nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public static void clearSession(){
		SessionStore sessionStore = new SessionStore(activity.getApplicationContext());
		sessionStore.clear(1);
	}
	public void ensureLoggedIn(){
		SessionStore sessionStore = new SessionStore(activity.getApplicationContext());
		User user = sessionStore.getUser();

		boolean needLogin = false;

		if (user != null){
			String accessToken = user.getAccess_token();
			long expires_in = user.getExpires_in();
			// Divides milliseconds by 1000 to get epoch seconds, and compares expires_in as an
			// absolute time in seconds. For example, now 1000 and expires_in 1000 already count as
			// expired.
			long now = (new Date().getTime()/1000);
			if (accessToken == null || now >= expires_in)
				needLogin = true;
		}else
			needLogin = true;

		if (needLogin)
			activity.proceedToLogin();

	}

	public void showAlert(String message) {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton("Ok", new OkClickListener(this));

		// 3. Get the AlertDialog from create()
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

}
