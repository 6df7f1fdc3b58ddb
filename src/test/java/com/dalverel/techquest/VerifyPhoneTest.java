/*
 * Drives phone verification for a newly signed-up user. A valid number and the token the service
 * sends lead to the card list, with the phone kept in the session. A short number is refused by a
 * toast and a wrong token by a dialog, and each refusal leaves the same screen shown.
 */
package com.dalverel.techquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalverel.techquest.vervepayment.ListCardsActivity;
import com.dalverel.techquest.vervepayment.VerifyPhoneActivity;
import com.dalverel.techquest.vervepayment.VerifyTokenActivity;
import com.dalverel.techquest.vervepayment.util.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: verify the phone with the token sent to it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneTest {

    /**
     * JUnit makes a new instance for each test method, so these initializers give every test its
     * own app and its own newly signed-up e-mail.
     */
    private final MerchantApp app = new MerchantApp().start(MerchantApp.intent("CUST-0042", "10401", "250000"));
    private final String email = app.signUpNewUser();

    @Test
    public void tokenSentToThePhoneVerifiesIt() {
        app.verifyPhone(email, "08031234567");

        assertTrue(app.screen() instanceof ListCardsActivity);
        assertEquals("08031234567", new SessionStore(app.screen()).getUser().getUSER_VERIFIED_PHONE_ID());
        assertTrue(app.texts().contains("- Verve card"));
    }

    @Test
    public void badPhoneOrTokenIsRefused() {
        app.type(5, "0803123");
        app.click(8);
        // The toast text ends with a newline, and the comparison includes it.
        assertEquals("Invalid phone number\n", app.toast());
        assertTrue(app.screen() instanceof VerifyPhoneActivity);

        app.type(5, "08031234567");
        app.click(8);
        app.waitForScreen(VerifyTokenActivity.class);
        app.type(6, "000000");
        app.click(9);
        app.waitForReply();
        assertEquals("The token is not valid", app.dialog());
        assertTrue(app.screen() instanceof VerifyTokenActivity);
    }
}
