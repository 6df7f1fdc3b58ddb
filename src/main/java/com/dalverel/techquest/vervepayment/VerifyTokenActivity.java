/*
 * Builds the token screen in code: a numeric field with id 6, a Verify button with id 9, and a
 * Cancel button. Both buttons call VerifyTokenPresenter. proceedToPaymentMethods opens the list of
 * payment methods for a result.
 */
package com.dalverel.techquest.vervepayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.dalverel.techquest.controller.VerifyTokenPresenter;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.ui.Form;

/**
 * Asks for the token (id 6) that was sent to the phone.
 */
public class VerifyTokenActivity extends BaseActivity {

    private VerifyTokenPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VerifyTokenPresenter(this);

        Form form = new Form(getApplicationContext());
        form.text("Enter the token sent to your phone");
        // Digits only; id 6 lets the field be found with findViewById.
        form.field(6, "Token", InputType.TYPE_CLASS_NUMBER);
        form.button(9, "Verify").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.submitToken();
            }
        });
        // Id 0 gives the button no id, as Form skips setId for 0.
        form.button(0, "Cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.close();
            }
        });
        setContentView(form.view());
        setDisplay();
    }

    /**
     * Request code 2 brings the list screen's result back to this activity.
     */
    public void proceedToPaymentMethods() {
        startActivityForResult(new Intent(this, ListCardsActivity.class), 2);
    }
}
