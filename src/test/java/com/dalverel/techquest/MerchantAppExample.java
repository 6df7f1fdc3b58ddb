package com.dalverel.techquest;

import com.dalverel.techquest.vervepayment.CardDetailsActivity;
import com.dalverel.techquest.vervepayment.ListCardsActivity;
import com.dalverel.techquest.vervepayment.VerifyPhoneActivity;
import com.dalverel.techquest.vervepayment.VerifyTokenActivity;
import com.dalverel.techquest.vervepayment.ui.LoginViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentService;

/**
 * Example, not a test: plays a merchant application that starts the payment module by Intent, then
 * the user who signs in (or up), verifies a phone and pays; prints what each screen shows and what
 * the merchant application gets back. Input comes from -D properties (defaults in brackets):
 * email [the stand-in's known user; any other e-mail is signed up], password, phone [08012345678],
 * method [0], pin [1234], month [09], year [2027], cvv [123], customer [CUST-0042], item [10401],
 * amount in kobo [250000]. The stand-in declines the payment (only a test may approve one): the
 * user closes the message and goes back, and the merchant application gets its result.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppExample {

    private MerchantApp app;

    /**
     * Reads a -D system property, falling back to the default given.
     */
    private static String in(String name, String value) {
        return System.getProperty(name, value);
    }

    private void show(String step) {
        System.out.println("\n== " + step + ": " + app.screen().getClass().getSimpleName());
        for (String text : app.texts())
            System.out.println("   " + text);
        if (app.dialog() != null)
            System.out.println("   dialog: " + app.dialog());
        if (app.toast() != null)
            System.out.println("   toast: " + app.toast().trim().replace("\n", " / "));
    }

    /**
     * Card fields a payment method does not show are skipped.
     */
    private void typeIfShown(int id, String name, String value) {
        if (app.screen().findViewById(id) != null)
            app.type(id, in(name, value));
    }

    @Test
    public void payAsAMerchantApp() {
        String email = in("email", PaymentService.USER_EMAIL);
        app = new MerchantApp().start(MerchantApp.intent(in("customer", "CUST-0042"), in("item", "10401"),
                in("amount", "250000")));
        show("Started by the merchant app");
        // A dialog right at the start means the Intent was refused; OK hands the result straight
        // back.
        if (app.dialog() != null) {
            app.clickDialogOk();
            System.out.println("\nResult to the merchant app: code " + app.resultCode()
                    + ", qtTransactionStatus " + app.transactionStatus());
            return;
        }

        LoginViewFactory.emailField().setText(email);
        LoginViewFactory.passwordField().setText(in("password", PaymentService.USER_PASSWORD));
        show("Typed the sign-in");
        // Id 4 signs in the known user; id 3 signs up any other e-mail.
        app.click(email.equals(PaymentService.USER_EMAIL) ? 4 : 3);
        app.waitForReply();
        // If the method list is already showing, phone verification is skipped.
        if (!(app.screen() instanceof ListCardsActivity)) {
            app.waitForScreen(VerifyPhoneActivity.class);
            app.type(5, in("phone", "08012345678"));
            show("Signed in; typed the phone");
            app.click(8);
            app.waitForScreen(VerifyTokenActivity.class);
            String token = app.standIn.payment.sentToken(email);
            System.out.println("\n(SMS to the phone: token " + token + ")");
            app.type(6, token);
            show("Typed the token");
            app.click(9);
            app.waitForScreen(ListCardsActivity.class);
        }
        // The method list loads in the background.
        app.waitForReply();
        show("Payment methods");

        app.clickItem(Integer.parseInt(in("method", "0")));
        app.waitForScreen(CardDetailsActivity.class);
        typeIfShown(11, "pin", "1234");
        typeIfShown(13, "month", "09");
        typeIfShown(14, "year", "2027");
        typeIfShown(12, "cvv", "123");
        show("Typed the card details");
        app.click(10);
        app.waitForReply();
        show("Pressed Pay");

        System.out.println("\nThe service kept: " + app.standIn.payment.payments);
        if (app.dialog() != null)
            app.clickDialogOk();
        // Each back finishes the top screen and settle closes it, until the payment screen itself
        // is finishing.
        while (!app.payment().isFinishing())
            app.back();
        // RESULT_OK is -1.
        System.out.println("Went back; result to the merchant app: code " + app.resultCode()
                + " (RESULT_OK = -1), qtTransactionStatus " + app.transactionStatus());
    }
}
