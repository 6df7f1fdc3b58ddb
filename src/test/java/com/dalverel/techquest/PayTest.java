package com.dalverel.techquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalverel.techquest.vervepayment.CardDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: choose a payment method, enter its PIN, expiry and CVV, and pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Declared before email because field initialisers run in order and signUpNewUser needs the
     * started app.
     */
    private final MerchantApp app = new MerchantApp().start(MerchantApp.intent("CUST-0042", "10401", "250000"));

    private final String email = app.signUpNewUser();

    public PayTest() {
        app.verifyPhone(email, "08031234567");
        app.clickItem(0);
        app.waitForScreen(CardDetailsActivity.class);
    }

    /**
     * Types the PIN, month, year and CVV in that order; the numeric arguments go to app.type as
     * they stand.
     */
    private void typeCard(String pin, String month, String year, String cvv) {
        app.type(11, pin);
        app.type(13, month);
        app.type(14, year);
        app.type(12, cvv);
    }

    @Test
    public void approvedPaymentEndsWithSuccessForTheCaller() {
        assertTrue(app.texts().contains("Verve card"));
        typeCard("1234", "09", "2027", "123");
        app.standIn.payment.approveNextPayment();
        app.click(10);
        app.waitFor("the payment to end", () -> app.payment().isFinishing());

        assertEquals("Transaction successful", app.dialog());
        assertEquals(Activity.RESULT_OK, app.resultCode());
        assertEquals(1, app.transactionStatus());
        String sent = app.standIn.payment.payments.get(app.standIn.payment.payments.size() - 1);
        // Checks that the last recorded payment body carries the customer number and item code
        // from the start intent, next to each other and in that order.
        assertTrue(sent, sent.contains("\"paymentCustomerNo\":\"CUST-0042\",\"paymentItemCode\":\"10401\""));
    }

    @Test
    public void badCardDetailsOrDeclinedPaymentIsRefused() {
        int before = app.standIn.requests("/api/v1/quickteller/users").size();
        typeCard("12a4", "13", "27", "12");
        app.click(10);
        // The letter in the PIN, month 13 and the short CVV each give a line, while the two-digit
        // year gives none; the unchanged request count shows the click stops before any call to
        // the users endpoint.
        assertEquals("Invalid pin\nMonth must me a number between 1 and 12\nInvalid cvv2\n", app.toast());
        assertEquals(before, app.standIn.requests("/api/v1/quickteller/users").size());

        typeCard("1234", "09", "2027", "123");
        app.click(10);
        app.waitForReply();
        assertEquals("Payment of N2500.00 declined", app.dialog());
        assertTrue(app.screen() instanceof CardDetailsActivity);
        assertFalse(app.payment().isFinishing());
    }

    /** An error page that is not JSON, from the server or for the request, is shown as a failed payment. */
    @Test
    public void anErrorPageThatIsNotJsonEndsInAMessage() {
        typeCard("1234", "09", "2027", "123");
        for (int status : new int[] {502, 400}) {
            app.standIn.on("/api/v1/quickteller/users/" + email + "/", request -> request.reply(status, "<html>Bad gateway</html>"));
            // Clears the last shown dialog so that assertNotNull sees one raised in this round,
            // not the one left by the 502 round.
            ShadowDialog.reset();
            app.click(10);
            app.waitForReply();
            assertNotNull(app.dialog());
            assertTrue(app.screen() instanceof CardDetailsActivity);
            assertFalse(app.payment().isFinishing());
        }
    }
}
