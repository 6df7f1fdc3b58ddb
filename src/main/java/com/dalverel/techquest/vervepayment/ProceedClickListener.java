/*
 * Forwards a click on the first screen's Proceed button to VervePayment.proceedWithPayment, along
 * with the clicked view.
 */
package com.dalverel.techquest.vervepayment;

import android.view.View;

/**
 * The "Proceed" button of the first screen.
 */
public class ProceedClickListener implements View.OnClickListener {

    private final VervePayment activity;

    public ProceedClickListener(VervePayment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.proceedWithPayment(view);
    }
}
