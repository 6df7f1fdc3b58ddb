/*
 * Sets up the payment flow and decides where it goes next. parseIntentExtras checks the caller's
 * transaction extras and copies them into the static fields of ApiConfig. ensureLoggedIn picks the
 * next screen from the stored user. completeTransaction returns the stored transaction status and
 * clears it when the screen finishes.
 */
package com.dalverel.techquest.controller;

import android.content.Intent;
import android.util.Log;

import com.dalverel.techquest.vervepayment.VervePayment;
import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.InputValidator;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.User;

import java.util.Date;

public class PaymentController extends DialogHelper {

    /**
     * Static, so each new controller replaces the activity seen by every instance, including ones
     * created earlier.
     */
    private static VervePayment activity;

    public PaymentController(VervePayment activity) {
        super(activity);
        PaymentController.activity = activity;
    }

    /**
     * Reads the status and then writes 0. A second call before a new status is stored returns 0,
     * so VervePayment.finish reports each status once.
     */
    public int completeTransaction() {

        SessionStore sessionStore = new SessionStore(activity);
        int qtTransactionStatus = sessionStore.getTransactionStatus();

        Log.d(getClass().getSimpleName(), "Transaction completed with value " + qtTransactionStatus);

        sessionStore.setTransactionStatus(0);

        return qtTransactionStatus;
    }

    @Override
    public void ensureLoggedIn() {
        boolean proceedToLogin = true;

        showCancelableProgress("Loading ... ", false);

        SessionStore sessionStore = new SessionStore(activity.getApplicationContext());
        User user = sessionStore.getUser();
        if (user != null) {
            String token = user.getAccess_token();
            long expiresInSecs = user.getExpires_in();
            // Milliseconds become seconds because expires_in is compared as an absolute time in
            // seconds. With expires_in 1000 and now 999 the session counts as valid; at 1000 it
            // does not.
            long nowInSecs = new Date().getTime() / 1000;
            String userId = user.getUSER_EMAIL_ID();

            // All three checks must pass, or proceedToLogin stays true and the login screen opens.
            // A valid user with no verified phone id is sent to phone verification before payment
            // methods.
            if (token != null && nowInSecs < expiresInSecs && userId != null) {
                proceedToLogin = false;
                if (user.getUSER_VERIFIED_PHONE_ID() == null)
                    activity.proceedToVerifyPhoneNumber();
                else activity.proceedToPaymentMethods();
            }
        }

        if (proceedToLogin) activity.proceedToLogin();
        // The proceed calls only start activities and return at once, so the progress dialog is
        // dismissed right after routing.
        dismissProgress();
    }

    public boolean parseIntentExtras(Intent receivedIntent) {
        //get intent extras and validate them
        final String apiKey = receivedIntent.getStringExtra("clientId");
        final String secretKey = receivedIntent.getStringExtra("clientSecret");
        final String customerId = receivedIntent.getStringExtra("customerId");
        final String paymentCode = receivedIntent.getStringExtra("paymentCode");
        final String transactionAmount = receivedIntent.getStringExtra("amount");
        // A missing flag counts as a test payment.
        boolean isTest = receivedIntent.getBooleanExtra("isTestPayment", true);

        InputValidator validator = new InputValidator();
        // On failure nothing is written to ApiConfig, so values from an earlier call stay in
        // place.
        if (!validator.validateTransactionData(apiKey, secretKey, customerId, paymentCode, transactionAmount)) {
            return false;
        }

        //prepare global data
        ApiConfig.clientId = apiKey;
        ApiConfig.clientSecret = secretKey;
        ApiConfig.customerNo = customerId;
        ApiConfig.itemCode = paymentCode;
        ApiConfig.transactionAmount = transactionAmount;
        // Sets the host that later request URLs, such as the token verification URL, are built on.
        if (isTest) {
            ApiConfig.baseUrl = "https://sandbox.paymentgateway.example";
        } else {
            ApiConfig.baseUrl = "";
        }
        return true;
    }
}
