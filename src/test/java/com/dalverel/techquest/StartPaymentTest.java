/*
 * Checks how the payment module reacts to the Intent a merchant application starts it with. With
 * all extras present, it opens sign-in and copies customer, item and amount into ApiConfig's
 * static fields. With clientSecret removed, it shows a refusal dialog, and OK finishes the
 * activity with RESULT_OK and a transaction status of 0.
 */
package com.dalverel.techquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalverel.techquest.vervepayment.LoginActivity;
import com.dalverel.techquest.vervepayment.util.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: a merchant application starts a payment. */
@RunWith(RobolectricTestRunner.class)
public class StartPaymentTest {

    @Test
    public void startWithDataGoesOnToSignIn() {
        MerchantApp app = new MerchantApp().start(MerchantApp.intent("CUST-0042", "10401", "250000"));

        assertTrue(app.screen() instanceof LoginActivity);
        assertTrue(app.texts().contains("Sign in to Quickteller"));
        assertEquals("CUST-0042", ApiConfig.customerNo);
        assertEquals("10401", ApiConfig.itemCode);
        // The amount stays the same string that was passed to MerchantApp.intent, not a parsed
        // number.
        assertEquals("250000", ApiConfig.transactionAmount);
    }

    @Test
    public void missingDataIsRefusedAndOkReturnsToTheCaller() {
        Intent intent = MerchantApp.intent("CUST-0042", "10401", "250000");
        // Removing this one extra is enough for the refusal, although customer, item and amount
        // are still set.
        intent.removeExtra("clientSecret");
        MerchantApp app = new MerchantApp().start(intent);

        assertEquals("The merchant application did not supply all required data necessary to complete "
                + "the transaction. Please contact application developer", app.dialog());
        app.clickDialogOk();
        assertTrue(app.payment().isFinishing());
        assertEquals(Activity.RESULT_OK, app.resultCode());
        assertEquals(0, app.transactionStatus());
    }
}
