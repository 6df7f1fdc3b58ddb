/*
 * Checks signing in and signing up on the login screen of the payment module, driven through a
 * MerchantApp started with a fixed customer, payment code and amount. Each test types into the
 * fields from LoginViewFactory, clicks by view id, then waits for VerifyPhoneActivity or for a
 * reply, and reads the signed-in e-mail back from SessionStore. The last test shows that a
 * malformed e-mail is refused on the device with no new /passport request, while a wrong password
 * is sent and refused by the service.
 */
package com.dalverel.techquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalverel.techquest.vervepayment.LoginActivity;
import com.dalverel.techquest.vervepayment.VerifyPhoneActivity;
import com.dalverel.techquest.vervepayment.ui.LoginViewFactory;
import com.dalverel.techquest.vervepayment.util.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentService;

/** Job 2: sign in, or sign up and be signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own MerchantApp and
     * payment screen.
     */
    private final MerchantApp app = new MerchantApp().start(MerchantApp.intent("CUST-0042", "10401", "250000"));

    private void typeLogin(String email, String password) {
        LoginViewFactory.emailField().setText(email);
        LoginViewFactory.passwordField().setText(password);
    }

    @Test
    public void signInGoesOnToPhoneVerification() {
        typeLogin(PaymentService.USER_EMAIL, PaymentService.USER_PASSWORD);
        app.click(4);
        app.waitForScreen(VerifyPhoneActivity.class);

        // Reaching the phone screen must leave the typed e-mail in the session.
        assertEquals(PaymentService.USER_EMAIL, new SessionStore(app.screen()).getEmail());
        assertTrue(app.texts().contains("Enter your phone number to receive a verification token"));
    }

    @Test
    public void signUpSignsTheNewUserIn() {
        // newEmail gives an address no earlier sign-up in this run has used.
        String email = MerchantApp.newEmail();
        typeLogin(email, "pass-word-1");
        app.click(3);
        app.waitForScreen(VerifyPhoneActivity.class);

        assertEquals(email, new SessionStore(app.screen()).getEmail());
    }

    @Test
    public void badEmailOrWrongPasswordIsRefused() {
        // Equal /passport request counts before and after prove that the malformed address was
        // never sent.
        int before = app.standIn.requests("/passport").size();
        typeLogin("ada.example.com", "secret123");
        app.click(4);
        assertEquals("Enter a valid email\n", app.toast());
        assertEquals(before, app.standIn.requests("/passport").size());

        typeLogin(PaymentService.USER_EMAIL, "not-the-password");
        app.click(4);
        // This waits until the sign-in call's progress dialog is gone, so the alert is there to
        // read.
        app.waitForReply();
        assertEquals("Invalid username or password. Please try again", app.dialog());
        // A refused sign-in leaves the user on LoginActivity.
        assertTrue(app.screen() instanceof LoginActivity);
    }
}
