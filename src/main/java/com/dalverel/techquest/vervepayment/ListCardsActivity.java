/*
 * Builds the payment-method screen in code: a heading, then a list view with id 7. It starts the
 * presenter's fetch once the screen is set.
 */
package com.dalverel.techquest.vervepayment;

import android.os.Bundle;
import android.widget.ListView;

import com.dalverel.techquest.controller.PaymentMethodsPresenter;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.ui.Form;

/**
 * Lists the user's payment methods (ListView id 7); a click opens the card details.
 */
public class ListCardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentMethodsPresenter presenter = new PaymentMethodsPresenter(this);

        Form form = new Form(getApplicationContext());
        form.text("Choose a payment method");
        form.add(new ListView(getApplicationContext())).setId(7);
        setContentView(form.view());
        setDisplay();

        // Runs after setContentView and setDisplay, so the list view exists before the fetch
        // starts.
        presenter.fetchPaymentMethods();
    }
}
