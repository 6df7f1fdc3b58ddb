/*
 * Pays for top-ups with a gift code issued on the StandIn wallet. The first test pays two numbers
 * with one code, then checks the report, the code's redeemedBy, the last api request and both
 * local rows as Successful. The second shows that a blank code sends nothing and keeps the screen,
 * and that the terms link opens out of the app. It then shows that an unknown code ends in an
 * UnSuccessful report and an Unsuccessful local row.
 */
package com.dorromex;

import static com.dorromex.Payments.await;
import static com.dorromex.Payments.click;
import static com.dorromex.Payments.text;
import static com.dorromex.Payments.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.fragment.FirstConfirmationFragment;
import com.dorromex.fragment.GiftcodeConfirmationFragment;
import com.dorromex.fragment.TransactionReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeTest {

    /** From the top-up form to the gift code screen, with its code, password and special id typed. */
    private static GiftcodeConfirmationFragment giftCodeScreen(MenuActivity menu, String code) {
        // Callers must already have pressed Pay on the top-up form, which shows
        // FirstConfirmationFragment; its gift code button leads on.
        await(menu, FirstConfirmationFragment.class);
        click(menu, R.id.btn_giftcodex);
        GiftcodeConfirmationFragment screen = await(menu, GiftcodeConfirmationFragment.class);
        type(menu, R.id.et_giftcode, code);
        // The password and special id match those that aGiftCodePaysSeveralNumbers issues with its
        // code, so only the code differs between the two tests.
        type(menu, R.id.et_password, "pass-1");
        type(menu, R.id.et_special, "ID 77");
        return screen;
    }

    @Test
    public void aGiftCodePaysSeveralNumbers() {
        ActivityController<MenuActivity> controller = Payments.menu();
        MenuActivity menu = controller.get();
        StandIn standIn = StandIn.start();
        Payments.operator(controller);
        standIn.wallet.issueGiftCode("GIFT-0001", "pass-1", "ID 77", 5);
        Payments.add(menu, "244111222", "10");
        Payments.add(menu, "244333444", "20");
        click(menu, R.id.btn_pay);
        giftCodeScreen(menu, "GIFT-0001");
        click(menu, R.id.btn_pay);

        await(menu, TransactionReportFragment.class);
        assertEquals("Transaction Successful", text(menu, R.id.tv_transaction_report));
        // Numbers come back with the 233- prefix, joined by a comma and a space.
        assertEquals("233-244111222, 233-244333444", text(menu, R.id.tv_phone_number));
        assertEquals("Gift code", text(menu, R.id.tv_payment_gateway));
        String id = Constants.multiTransactions.get(0).transactionId;
        // redeemedBy holds the first queued transaction's id, and both numbers' rows are stored
        // under that one id.
        assertEquals(id, standIn.wallet.giftCode("GIFT-0001").redeemedBy);
        StandIn.Request sent = standIn.requests("/webservices/api.php").get(standIn.requests("/webservices/api.php").size() - 1);
        assertEquals("24", sent.field("cmd"));
        assertEquals(Arrays.asList("1", "1"), sent.fields("topup_currency[]"));
        // 30 cedis in the gift-code gateway's currency (US dollars, 15 cedis each)
        assertEquals(2.0, Double.parseDouble(sent.field("payment_amount")), 0.01);
        assertEquals(2, Payments.stored(id).size());
        for (com.dorromex.entity.TransactionItem row : Payments.stored(id))
            assertEquals("Successful", row.transactionStatus);
    }

    @Test
    public void aDeclinedGiftCodeIsReportedAndAnEmptyOneSendsNothing() {
        ActivityController<MenuActivity> controller = Payments.menu();
        MenuActivity menu = controller.get();
        StandIn standIn = StandIn.start();
        Payments.operator(controller);
        Payments.pay(menu, "244111222", "10");
        // Two spaces count as an empty code: the same screen object stays shown and the request
        // count does not change.
        GiftcodeConfirmationFragment screen = giftCodeScreen(menu, "  ");
        int sent = standIn.requests("/webservices/api.php").size();
        click(menu, R.id.btn_pay);
        assertSame(screen, Payments.shown(menu));
        assertEquals(sent, standIn.requests("/webservices/api.php").size());

        click(menu, R.id.tv_terms);
        Intent terms = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms link leaves the app as a view Intent for the provider page with id 6.
        assertEquals("https://www.codeprovider.example/page.php?id=6", terms.getDataString());

        type(menu, R.id.et_giftcode, "NO-SUCH-CODE");
        click(menu, R.id.btn_pay);
        await(menu, TransactionReportFragment.class);
        assertEquals("UnSuccessful", text(menu, R.id.tv_payment_report));
        // Constants.lastTransaction points at the declined payment; its stored status reads
        // "Unsuccessful", while the report shows "UnSuccessful".
        assertEquals("Unsuccessful", Payments.stored(Constants.lastTransaction.transactionId).get(0).transactionStatus);
        // The attempt does not create the unknown code on the wallet.
        assertNull(standIn.wallet.giftCode("NO-SUCH-CODE"));
    }
}
