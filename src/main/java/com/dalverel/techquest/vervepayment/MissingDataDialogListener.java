package com.dalverel.techquest.vervepayment;

import android.content.DialogInterface;

/**
 * "Ok" of the missing-data dialog: back to the merchant application.
 */
public class MissingDataDialogListener implements DialogInterface.OnClickListener {

    private final VervePayment activity;

    public MissingDataDialogListener(VervePayment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Finishing this screen hands control back to the merchant application.
        activity.finish();
    }
}
