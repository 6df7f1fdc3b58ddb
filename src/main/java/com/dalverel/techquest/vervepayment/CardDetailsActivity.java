package com.dalverel.techquest.vervepayment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.dalverel.techquest.controller.CardDetailsPresenter;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.model.PaymentMethod;
import com.dalverel.techquest.vervepayment.ui.Form;
import com.dalverel.techquest.vervepayment.util.SessionStore;

/**
 * The details that the chosen payment method asks for: PIN (id 11), expiry month (13) and year
 * (14), CVV (12); "Pay" submits them.
 */
public class CardDetailsActivity extends BaseActivity {

    /** The method chosen in the list. */
    public static PaymentMethod paymentMethod;

    private CardDetailsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paymentMethod must be set before this screen starts; if it is null, the first getter
        // below throws.
        presenter = new CardDetailsPresenter(this, paymentMethod);

        int digits = InputType.TYPE_CLASS_NUMBER;
        // Digits only, shown hidden as they are typed.
        int secret = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        Form form = new Form(getApplicationContext());
        // Views appear in the order they are added; the presenter finds the fields by id, not by
        // position.
        form.text(paymentMethod.getPaymentMethodLongName()).setTextSize(18);
        if (paymentMethod.isRequirePIN())
            form.field(11, "PIN", secret);
        if (paymentMethod.isRequireExpDate()) {
            form.field(13, "Expiry month (MM)", digits);
            form.field(14, "Expiry year (YYYY)", digits);
        }
        if (paymentMethod.isRequireCVV2())
            form.field(12, "CVV", secret);
        // Id 10.
        form.button(10, "Pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.submitCard();
            }
        });
        setContentView(form.view());
        setDisplay();
    }

    /** A paid method ends the whole payment: the status goes back to the merchant application. */
    @Override
    public void finish() {
        // finish also runs on back; status 1 and RESULT_OK are set only for a finished payment,
        // else the result stays RESULT_CANCELED.
        if (presenter.isFinished()) {
            new SessionStore(this).setTransactionStatus(1);
            setResult(RESULT_OK);
        }
        // The result must be set before super.finish for the caller to receive it.
        super.finish();
    }
}
