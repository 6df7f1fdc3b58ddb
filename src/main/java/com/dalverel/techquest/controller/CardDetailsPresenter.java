/*
 * Collects card details from the screen, checks them, and starts a background payment submission
 * for one payment method. The constructor builds the payment endpoint from the configured base
 * URL, the stored e-mail and the method's code. submitCard fills the pin, cvv and expiryDate
 * fields, and SubmitPaymentTask reads them from this object, so they must be set before the task
 * runs. The task reports back through the static showMessage and through finishPayment, which
 * marks the presenter finished and closes the activity.
 */
package com.dalverel.techquest.controller;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.InputValidator;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.PaymentMethod;

public class CardDetailsPresenter extends DialogHelper {

	static final String TAG = CardDetailsPresenter.class.getSimpleName();
	
	String cardNumber;
	
	/**
	 * Used as-is when the payment method does not require a PIN; submitCard replaces it only when
	 * one is required, and likewise for cvv and expiryDate below.
	 */
	String pin = "0000";
	
	String cvv = "000";
	
	/**
	 * Holds the last two year digits followed by two month digits; SubmitPaymentTask keeps only
	 * its last two characters.
	 */
	String expiryDate = "0000";
	
	String cardPan;
	
	String paymentUrl;
	
	PaymentMethod paymentMethod;
	
	Gson gson = new Gson();
	private boolean finished = false;
	
	public CardDetailsPresenter(BaseActivity activity, PaymentMethod  paymentMethod) {
		super(activity);
		this.paymentMethod = paymentMethod;
		paymentUrl = String.format("%1$s/api/v1/quickteller/users/%2$s/paymentmethods/%3$s/payments",
				ApiConfig.baseUrl, new SessionStore(activity).getEmail(), paymentMethod.getPaymentMethodCode());
	}
	
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Static so the background task can call it without a presenter reference; finishOnOk goes to
	 * the Ok button's listener, and the dialog can also be dismissed without pressing Ok because
	 * it is cancelable.
	 */
	public static void showMessage(String message, final boolean finishOnOk) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setPositiveButton("Ok", new OkClickListener(finishOnOk));
		AlertDialog alert = dialog.create();
		alert.show();
	}

	public static void closeDialog(){
		clearSession();
		activity.finish();
	}

	public void finishPayment() {
		finished = true;
		activity.finish();
	}
	
	/**
	 * Every required field is checked even after an earlier one fails, and the task starts only if
	 * all of them pass.
	 */
	public void submitCard() {
		ensureLoggedIn();
		boolean isSuccessful = true;
		InputValidator inputValidator = new InputValidator();
		if(paymentMethod.isRequirePIN()){
			pin = ((EditText)activity.findViewById(11)).getText().toString();
			if(!inputValidator.isValidPin(pin)){
				isSuccessful = false;
			}
		}

		if(paymentMethod.isRequireExpDate()){
			String year = ((EditText)activity.findViewById(14)).getText().toString();
			String month = ((EditText)activity.findViewById(13)).getText().toString();
			if(!inputValidator.isValidMonth(month) || !inputValidator.isValidYear(year)){
				isSuccessful = false;
			}else {
				// For example, year 2027 and month 09 give expiryDate 2709.
				expiryDate = year.substring(year.length() - 2) + month;
			}
		}
		

		if(paymentMethod.isRequireCVV2()){
			cvv = ((EditText)activity.findViewById(12)).getText().toString();
			if(!inputValidator.isValidCvv(cvv)){
				isSuccessful = false;
			}
		}
		
		if (isSuccessful) {
			showProgress("Submitting Payment ... ");
			SubmitPaymentTask submitCardTask = new SubmitPaymentTask(this);
			// The empty array means the task gets no parameters; it reads everything it needs from
			// this presenter.
			submitCardTask.execute(new String[0]);
		} else {
			inputValidator.showErrors(activity.getApplicationContext());
		}
	}
}
