/*
 * Entry screen that a merchant app starts with transaction extras and gets a result from. onCreate
 * validates the extras through PaymentController. onResume either shows a missing-data dialog or,
 * the first time only, starts login routing. Child screens use request code 1 for login and 2 for
 * phone verification and card listing; onActivityResult uses these codes to retry routing or
 * finish. finish always returns RESULT_OK with the stored transaction status.
 */
package com.dalverel.techquest.vervepayment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalverel.techquest.controller.PaymentController;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.ui.PaymentViewFactory;

public class VervePayment extends BaseActivity {

    /**
     * False when the intent extras failed validation; set once in onCreate.
     */
    private boolean proceedWithApp;

    /**
     * Makes routing start only on the first resume, not on every return to this screen.
     */
    private boolean proceeded;

    static PaymentController vervePaymentFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Quickteller");
        setContentView(PaymentViewFactory.create(getApplicationContext()));

        setDisplay();

        Intent intent = getIntent();
        vervePaymentFactory = new PaymentController(this);

        proceedWithApp = vervePaymentFactory.parseIntentExtras(intent);

        Button button = (Button) findViewById(1);
        button.setOnClickListener(new ProceedClickListener(this));

    }

    @Override
    public void proceedToLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), 1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!proceedWithApp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The merchant application did not supply all required data necessary to complete the transaction. Please contact application developer");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Ok",
                    new MissingDataDialogListener(this));
            builder.create().show();
        } else if (!proceeded) {
            proceeded = true;
            vervePaymentFactory.ensureLoggedIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A success from code 2 ends the flow. A login success (code 1) reruns routing, which now
        // finds the stored user, and a login cancel ends the flow. A cancel from code 2 leaves
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == 2) finish();
        else if (resultCode == RESULT_OK && requestCode == 1)
            vervePaymentFactory.ensureLoggedIn();
        else if (resultCode == RESULT_CANCELED && requestCode == 1) finish();
    }


    @Override
    public void finish() {
        // completeTransaction also resets the stored status to 0.
        int qtTransactionStatus = vervePaymentFactory.completeTransaction();
        Intent data = new Intent();
        data.putExtra("qtTransactionStatus", qtTransactionStatus);
        setResult(RESULT_OK, data);
        super.finish();
    }


    public void proceedToPaymentMethods() {
        startActivityForResult(new Intent(this, ListCardsActivity.class),
                2);
    }

    public void proceedWithPayment(View view) {
        vervePaymentFactory.ensureLoggedIn();
    }

    public void proceedToVerifyPhoneNumber() {
        startActivityForResult(new Intent(this, VerifyPhoneActivity.class),
                2);
    }

}
