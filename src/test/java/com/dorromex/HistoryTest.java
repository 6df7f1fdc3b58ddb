package com.dorromex;

import static com.dorromex.Payments.await;
import static com.dorromex.Payments.click;
import static com.dorromex.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.fragment.FirstConfirmationFragment;
import com.dorromex.fragment.SecondConfirmationFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.fragment.TransactionHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.StandIn;

/** Transaction History: the top-ups placed through the app, newest first, each opening its report. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Opaque ARGB colours the report strip is expected to show: red while an order is pending or
     * declined, green once it is paid.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF009900;
    private final StandIn standIn = StandIn.start();
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void setUp() {
        controller = Payments.menu();
        menu = controller.get();
        // The operator is chosen once here, so every top-up in both tests goes to the operator
        // shown as MTN Ghana in the rows.
        Payments.operator(controller);
    }

    /** History from the side menu: the text of each row, top first. */
    private List<String> history() {
        Payments.menuRow(menu, R.id.layout_history);
        // Waits for the history fragment before reading, since the list view does not exist until
        // it is shown.
        await(menu, TransactionHistoryFragment.class);
        return rows();
    }

    private ListView list() {
        // Runs pending main-looper work first, so committed fragment changes and adapter updates
        // are in place before the lookup.
        MenuHost.idle();
        return (ListView) menu.findViewById(R.id.lv_history);
    }

    private List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        // Rows are built through the adapter with no recycled view, so rows out of sight are read
        // too; only the cost label is kept, e.g. "MTN Ghana 233-244111222 [GHS 10.00]".
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_cost)).getText().toString());
        return rows;
    }

    /** Taps a row of the history: its report, once it has the order's status. */
    private void reopen(int row) {
        // Position and id are both the row index; row 0 is the newest top-up.
        list().performItemClick(null, row, row);
        Payments.report(menu);
    }

    private void assertReport(String payment, String topup, String transaction, int colour) {
        assertEquals(payment, text(menu, R.id.tv_payment_report));
        assertEquals(topup, text(menu, R.id.tv_topup_report));
        // Only a prefix is compared, so extra text after the expected words passes; a shown text
        // shorter than the expected one throws instead of failing the assertion.
        assertEquals(transaction, text(menu, R.id.tv_transaction_report).substring(0, transaction.length()));
        assertEquals(colour, ((ColorDrawable) menu.findViewById(R.id.llcolor).getBackground()).getColor());
    }

    private static void fling(View view, float fromX, float toX, float y) {
        // Down, a move at the midpoint 20 ms later and up at 40 ms, all at one height; from 10 to
        // 250 the move lands at 130.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        MenuHost.idle();
    }

    @Test
    public void aCardPageTopupPaidAndAPaypalOneDeclinedShowTheirStatusesInEitherCurrency() {
        // by card page in cedis, the page closed before paying
        Payments.pay(menu, "244111222", "10");
        String card = Payments.cardPage(menu);
        // Closing the page without paying leaves the order pending, which the red report shows.
        click(menu, R.id.btn_close);
        Payments.report(menu);
        assertReport("Pending", "Pending", "Transaction Pending", RED);

        // by PayPal in US dollars, two numbers, declined
        Payments.menuRow(menu, R.id.layout_topup);
        await(menu, TopupFragment.class);
        // Index 1 gives the USD amounts seen in the history rows; index 0, used further down,
        // gives GHS.
        Payments.currency(controller, 1);
        Payments.add(menu, "244555666", "8");
        Payments.add(menu, "244777888", "4");
        click(menu, R.id.btn_pay);
        await(menu, FirstConfirmationFragment.class);
        String paypal = text(menu, R.id.tv_trans_id);
        click(menu, R.id.btn_paypal);
        await(menu, SecondConfirmationFragment.class);
        click(menu, R.id.btn_pay);
        // Waits up to ten seconds for an activity start; getNextStartedActivity also consumes that
        // start.
        Screens.waitUntil("the payment page", 10000,
                () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // The decline is set only once the payment page is open; pausing and resuming then brings
        // the report up with the declined status.
        standIn.orders.markDeclined(paypal);
        controller.pause().resume();
        Payments.report(menu);
        assertReport("UnSuccessful", "UnSuccessful", "Payment Declined", RED);
        // Both numbers of the PayPal top-up have stored rows, and both must reach paymentStatus 2,
        // the value seen with this decline.
        Screens.waitUntil("the status stored for both numbers", 10000,
                () -> Payments.stored(paypal).get(0).paymentStatus == 2 && Payments.stored(paypal).get(1).paymentStatus == 2);

        // the card page paid since; each reopened in US dollars, then in cedis
        standIn.orders.markPaid(card);
        // Newest first: the later PayPal top-up is row 0, one row for both its numbers, shown by
        // its first number and amount.
        assertEquals(List.of("MTN Ghana 233-244555666 [USD 8.00]", "MTN Ghana 233-244111222 [GHS 10.00]"), history());
        reopen(1);
        assertReport("Successful", "Successful", "Transaction Successful", GREEN);
        // Reopening stores paymentStatus 1 while transactionStatus keeps "pending".
        assertEquals(1, Payments.stored(card).get(0).paymentStatus);
        assertEquals("pending", Payments.stored(card).get(0).transactionStatus);
        // Called again only to get back to the list; its rows are not checked.
        history();
        reopen(0);
        assertReport("UnSuccessful", "UnSuccessful", "Payment Declined", RED);

        Payments.menuRow(menu, R.id.layout_topup);
        await(menu, TopupFragment.class);
        // After switching to cedis the same two reports must show the same statuses.
        Payments.currency(controller, 0);
        history();
        reopen(1);
        assertReport("Successful", "Successful", "Transaction Successful", GREEN);
        history();
        reopen(0);
        assertReport("UnSuccessful", "UnSuccessful", "Payment Declined", RED);
    }

    @Test
    public void aNumberFindsOnlyTopupsNotPendingAndDeletingAsksFirst() {
        standIn.wallet.issueGiftCode("GIFT-H1", "pass-1", "ID 77", 5);
        Payments.pay(menu, "244111222", "10");
        Payments.giftCode(menu, "GIFT-H1");
        // Read right after the gift payment, before the next top-up replaces lastTransaction.
        String gift = Constants.lastTransaction.transactionId;
        Payments.menuRow(menu, R.id.layout_topup);
        await(menu, TopupFragment.class);
        Payments.pay(menu, "244333444", "20");
        Payments.cardPage(menu);
        click(menu, R.id.btn_close);
        Payments.report(menu);
        assertEquals(List.of("MTN Ghana 233-244333444 [GHS 20.00]", "MTN Ghana 233-244111222 [GHS 10.00]"), history());

        // the card-page top-up is pending: no suggestion, no row
        ((EditText) menu.findViewById(R.id.et_search)).setText("244");
        // "244" matches both numbers, but only the gift top-up's number is suggested, because the
        // card-page one is still pending.
        ListView suggestions = (ListView) menu.findViewById(R.id.lv_phone_number);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.num).getVisibility());
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("233-244111222", suggestions.getAdapter().getItem(0));
        // Picking the suggestion narrows the history to that number's one row.
        suggestions.performItemClick(null, 0, 0);
        assertEquals(List.of("MTN Ghana 233-244111222 [GHS 10.00]"), rows());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.history).getVisibility());
        list().performItemClick(null, 0, 0);
        Payments.report(menu);
        assertEquals(gift, text(menu, R.id.tv_trans_id));
        // Back to the history, then the search is cleared so both rows return.
        menu.getSupportFragmentManager().popBackStack();
        MenuHost.idle();
        ((EditText) menu.findViewById(R.id.et_search)).setText("");

        // Edit shows the delete icons and a second tap hides them; the first check builds a fresh
        // row, the second reads the laid-out child.
        menu.findViewById(R.id.btn_edit).performClick();
        View row = list().getAdapter().getView(1, null, list());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete).getVisibility());
        menu.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.iv_delete).getVisibility());

        View second = list().getChildAt(1);
        // A swipe right across the second row, at its vertical middle, shows that row's delete
        // icon and no other.
        fling(list(), 10, 250, second.getTop() + second.getHeight() / 2f);
        View delete = list().getChildAt(1).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.iv_delete).getVisibility());

        delete.performClick();
        AlertDialog ask = MenuHost.dialog();
        assertEquals("Are you sure you want to delete this transaction?", MenuHost.message(ask));
        // After the positive button both rows are still listed; the negative button on the next
        // attempt removes the gift row and its stored rows.
        MenuHost.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, rows().size());
        delete.performClick();
        MenuHost.press(MenuHost.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("MTN Ghana 233-244333444 [GHS 20.00]"), rows());
        assertEquals(0, Payments.stored(gift).size());

        // A right swipe on the screen's background goes back.
        int before = menu.getSupportFragmentManager().getBackStackEntryCount();
        fling(menu.findViewById(R.id.parent), 100, 300, 20);
        assertEquals(before - 1, menu.getSupportFragmentManager().getBackStackEntryCount());
    }
}
