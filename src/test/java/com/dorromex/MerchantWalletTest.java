package com.dorromex;

import static com.dorromex.Payments.await;
import static com.dorromex.Payments.click;
import static com.dorromex.Payments.text;
import static com.dorromex.Payments.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.fragment.FirstConfirmationFragment;
import com.dorromex.fragment.MerchantConfirmationFragment;
import com.dorromex.fragment.MerchantReportFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.fragment.TransactionHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MerchantWalletTest {

    private final StandIn standIn = StandIn.start();

    /**
     * Expects the first confirmation to be on its way, so the form's Pay must already have been
     * tapped; ends by tapping Pay on the merchant form.
     */
    private static void merchantScreen(MenuActivity menu, String email, String password) {
        await(menu, FirstConfirmationFragment.class);
        click(menu, R.id.btn_merchants);
        await(menu, MerchantConfirmationFragment.class);
        type(menu, R.id.et_merchant_email, email);
        type(menu, R.id.et_merchant_password, password);
        click(menu, R.id.btn_pay);
    }

    /** A finger across the view, left to right or back. */
    private static void swipe(View view, boolean toRight) {
        long t = SystemClock.uptimeMillis();
        // Right goes from x 40 to 440, left from 440 to 40, at height 300; two moves, then up at
        // 50 ms. No looper idle follows, so callers wait for the next screen.
        float from = toRight ? 40 : 440, to = toRight ? 440 : 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 300, 0));
    }

    @Test
    public void theWalletPaysSeveralNumbersAsFarAsItsBalanceGoes() {
        ActivityController<MenuActivity> controller = Payments.menu();
        MenuActivity menu = controller.get();
        // The account the merchant form signs into below.
        standIn.wallet.openMerchantAccount("shop@mail.example", "wallet-pw", 1);
        Payments.operator(controller);
        Payments.add(menu, "244111222", "10");
        Payments.add(menu, "244333444", "20");
        click(menu, R.id.btn_pay);
        merchantScreen(menu, "shop@mail.example", "wallet-pw");

        await(menu, MerchantReportFragment.class);
        Screens.waitUntil("the report", 10000, () -> text(menu, R.id.tv_payment_gateway).length() > 0);
        assertEquals("Qmerchant - GHS 5", text(menu, R.id.tv_payment_gateway));
        String report = text(menu, R.id.tv_transaction_report);
        // The first number is delivered and the second refused for the wallet's balance; both
        // lines sit in one report text.
        assertTrue(report, report.contains("233244111222 - Successful - Top-up delivered"));
        assertTrue(report, report.contains("233244333444 - Unsuccessful - Insufficient merchant balance"));
        StandIn.Request sent = standIn.requests("/webservices/api.php").stream()
                .filter(r -> "14".equals(r.field("cmd"))).findFirst().get();
        assertEquals(standIn.wallet.account("shop@mail.example").passwordMd5, sent.field("merchant_password"));
        String id = Constants.multiTransactions.get(0).transactionId;
        // Both numbers are stored under the first multi-transaction's id.
        assertEquals(2, Payments.stored(id).size());

        // Retry the same transaction: the form shows the two numbers again.
        swipe(menu.findViewById(R.id.parent), true);
        TopupFragment form = await(menu, TopupFragment.class);
        assertEquals(2, Constants.multiTransactions.size());
        assertTrue(form.isResumed());

        // From the history, the report deletes both numbers' rows.
        Payments.menuRow(menu, R.id.layout_history);
        await(menu, TransactionHistoryFragment.class);
        // Row 0 is the merchant top-up, the only one placed in this test.
        shadowOf((ListView) menu.findViewById(R.id.lv_history)).performItemClick(0);
        await(menu, MerchantReportFragment.class);
        click(menu, R.id.iv_delete);
        // The negative button goes through with the delete here, after which both stored rows are
        // gone and the history shows again.
        Payments.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(menu, TransactionHistoryFragment.class);
        assertEquals(0, Payments.stored(id).size());
    }

    @Test
    public void aBadEmailIsRefusedAndAWrongPasswordDeclined() {
        ActivityController<MenuActivity> controller = Payments.menu();
        MenuActivity menu = controller.get();
        standIn.wallet.openMerchantAccount("shop2@mail.example", "right-pw", 10);
        Payments.operator(controller);
        Payments.pay(menu, "244111222", "10");
        // Request count before submitting, so the check below proves the bad email sends nothing.
        int sent = standIn.requests("/webservices/api.php").size();
        merchantScreen(menu, "shop2.mail.example", "right-pw");
        assertEquals("Please enter a valid email address.", Payments.message(Payments.dialog()));
        assertEquals(sent, standIn.requests("/webservices/api.php").size());

        type(menu, R.id.et_merchant_email, "shop2@mail.example");
        type(menu, R.id.et_merchant_password, "wrong-pw");
        click(menu, R.id.btn_pay);
        await(menu, MerchantReportFragment.class);
        Screens.waitUntil("the report", 10000, () -> text(menu, R.id.tv_payment_gateway).length() > 0);
        assertEquals("UnSuccessful", text(menu, R.id.tv_transaction_report));
        // With the wrong password the report reads UnSuccessful, the gateway line shows GHS 0 and
        // the wallet balance stays at 10.
        assertEquals("Qmerchant - GHS 0", text(menu, R.id.tv_payment_gateway));
        assertEquals(10, standIn.wallet.account("shop2@mail.example").balance, 0);

        // A new transaction: the empty form.
        swipe(menu.findViewById(R.id.parent), false);
        await(menu, TopupFragment.class);
        assertEquals("", text(menu, R.id.et_phone_number));
    }
}
