/*
 * Builds the phone screen in code: a phone field with id 5, a Send token button with id 8, and a
 * Cancel button. Each button calls PhoneVerificationPresenter. proceedToVerifyToken opens the
 * token screen for a result.
 */
package com.dalverel.techquest.vervepayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.dalverel.techquest.controller.PhoneVerificationPresenter;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.ui.Form;

/**
 * Asks for the user's phone number (id 5) and has a verification token sent to it.
 */
public class VerifyPhoneActivity extends BaseActivity {

    private PhoneVerificationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PhoneVerificationPresenter(this);

        Form form = new Form(getApplicationContext());
        form.text("Enter your phone number to receive a verification token");
        // The hint is only an example format shown while the field is empty. Id 5 lets the field
        // be found with findViewById.
        form.field(5, "08012345678", InputType.TYPE_CLASS_PHONE);
        form.button(8, "Send token").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.submitPhone();
            }
        });
        // Id 0 leaves the button without an id, because Form skips setId for 0.
        form.button(0, "Cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancelVerification();
            }
        });
        setContentView(form.view());
        setDisplay();
    }

    /**
     * Request code 2 makes the token screen's result come back to this activity's
     * onActivityResult.
     */
    public void proceedToVerifyToken() {
        startActivityForResult(new Intent(this, VerifyTokenActivity.class), 2);
    }
}
