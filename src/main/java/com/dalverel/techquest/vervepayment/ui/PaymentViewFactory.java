package com.dalverel.techquest.vervepayment.ui;

import android.content.Context;
import android.view.View;

/**
 * The module's first screen: its name and the button (id 1) that goes on with the payment.
 */
public class PaymentViewFactory {

    public static View create(Context context) {
        Form form = new Form(context);
        form.text("Quickteller").setTextSize(20);
        form.text("Pay with your card");
        // Id 1 lets the caller find the button and attach its listener.
        form.button(1, "Proceed");
        return form.view();
    }
}
