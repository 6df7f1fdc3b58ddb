/*
 * Covers paying a top-up with cards saved on file. payByVisa takes a new install through
 * activation, the saved-cards PIN and the side menu to a Visa payment. Each test then either
 * confirms the PIN, picks a saved card and enters the PIN again, or pays on the card page without
 * a PIN. cards records the saved cards and payments, and stored() reads back the row the app kept
 * in its local database under the last transaction id.
 */
package com.dorromex;

import static com.dorromex.Payments.await;
import static com.dorromex.Payments.click;
import static com.dorromex.Payments.text;
import static com.dorromex.Payments.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorromex.activity.CardOnFilePAgeFragment;
import com.dorromex.activity.CardPatmentActivityFirst;
import com.dorromex.activity.CardPatmentActivitySecond;
import com.dorromex.activity.GetCardPage;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CardItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.BrowserFragment;
import com.dorromex.fragment.FirstConfirmationFragment;
import com.dorromex.fragment.SecondConfirmationFragment;
import com.dorromex.fragment.ShareFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.fragment.TransactionReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.CardsOnFile;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest {

    /**
     * Cards are saved under the registered number, which is 233 followed by the number set up at
     * first run, with this PIN.
     */
    private static final String REGISTERED = "233" + Setup.PHONE, PIN = "4321";
    /**
     * Started per test instance; its cards part holds the saved cards, the payments made and the
     * card page address.
     */
    private final CardsOnFile cards = StandIn.start().cards;

    /**
     * A new user: first-run setup, the activation code, the PIN of the saved cards; then from the
     * menu (the device's menu key) a top-up paid by Visa, up to its Pay.
     */
    private static MenuActivity payByVisa() {
        return payByVisa(false);
    }

    /** The same, or (usdMulti) two numbers in US dollars. */
    private static MenuActivity payByVisa(boolean usdMulti) {
        Payments.install();
        ActivityController<MenuActivity> controller = Payments.open(MenuActivity.class);
        MenuActivity menu = controller.get();
        // The code that first-run setup kept in the preferences is typed back to activate.
        type(menu, R.id.etActivationCode, Pref.getStringValue(menu, "dorromex", "activation_code"));
        click(menu, R.id.btn_Activate);
        await(menu, CardOnFilePAgeFragment.class);
        type(menu, R.id.et_pin, PIN);
        click(menu, R.id.btn_proceed);
        await(menu, ShareFragment.class);
        // The device's menu key opens the side menu dialog, found by its tag Menu.
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("Menu")).getDialog().findViewById(R.id.layout_topup).performClick();
        await(menu, TopupFragment.class);
        Payments.operator(controller);
        // The currency is set to USD, two numbers with 8 and 4 are saved, and Pay covers both.
        if (usdMulti) {
            Payments.currency(controller, 1);
            Payments.add(menu, "244111222", "8");
            Payments.add(menu, "244333444", "4");
            click(menu, R.id.btn_pay);
        } else
            Payments.pay(menu, "244111222", "10");
        await(menu, FirstConfirmationFragment.class);
        click(menu, R.id.btn_visa);
        await(menu, SecondConfirmationFragment.class);
        click(menu, R.id.btn_pay);
        return menu;
    }

    /**
     * Fails unless exactly one row is kept under the last transaction's id.
     */
    private static TransactionItem stored() {
        List<TransactionItem> rows = Payments.stored(Constants.lastTransaction.transactionId);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void aPinKeptAtActivationPaysWithAChosenSavedCard() {
        cards.saveCard(REGISTERED, PIN, "VISA **** 1111");
        cards.saveCard(REGISTERED, PIN, "MASTERCARD **** 2222");
        MenuActivity menu = payByVisa();
        await(menu, GetCardPage.class);
        // The PIN typed at activation is kept with the card details read back from the local
        // database.
        List<CardItem> kept = DatabaseUtil.get_Card_Details(menu);
        assertEquals(2, kept.size());
        assertEquals(PIN, kept.get(1).getPin());

        type(menu, R.id.et_pin, PIN);
        click(menu, R.id.tv_confirm_pin);
        await(menu, CardPatmentActivityFirst.class);
        ListView list = menu.findViewById(R.id.lv_cards);
        // List rows exist only once populated, which getChildAt needs.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // Row 1 is the second card saved, the MASTERCARD one.
        list.getChildAt(1).findViewById(R.id.ll_select).performClick();
        click(menu, R.id.tv_proceed);
        await(menu, CardPatmentActivitySecond.class);
        assertEquals("MASTERCARD **** 2222", text(menu, R.id.tv_Selectedcarddetais));

        // A wrong PIN is refused on screen, and cards records no payment for this order.
        type(menu, R.id.et_pin, "9999");
        click(menu, R.id.tv_proceed);
        assertEquals("Please enter correct pin.", Payments.message(Payments.dialog()));
        assertEquals(null, cards.payment(Constants.lastTransaction.transactionId));

        type(menu, R.id.et_pin, PIN);
        click(menu, R.id.tv_proceed);
        await(menu, TransactionReportFragment.class);
        // The report's status arrives after its request, so the text is polled.
        Screens.waitUntil("the status", 10000, () -> text(menu, R.id.tv_transaction_report).equals("Transaction Successful"));
        CardsOnFile.Payment payment = cards.payment(Constants.lastTransaction.transactionId);
        // The payment must use the card that was chosen, not the first one.
        assertEquals("MASTERCARD **** 2222", cards.card(payment.cardId).description);
        assertEquals(1, stored().paymentStatus);
        assertEquals(1, stored().topupStatus);
    }

    @Test
    public void aMultipleTopupInUsDollarsPaidWithASavedCardIsStoredPaid() {
        cards.saveCard(REGISTERED, PIN, "VISA **** 1111");
        MenuActivity menu = payByVisa(true);
        await(menu, GetCardPage.class);
        type(menu, R.id.et_pin, PIN);
        click(menu, R.id.tv_confirm_pin);
        await(menu, CardPatmentActivityFirst.class);
        ListView list = menu.findViewById(R.id.lv_cards);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.ll_select).performClick();
        click(menu, R.id.tv_proceed);
        await(menu, CardPatmentActivitySecond.class);
        type(menu, R.id.et_pin, PIN);
        click(menu, R.id.tv_proceed);
        Payments.report(menu);
        // Both top-ups are stored under the id of the first one, so two rows come back; one is
        // checked for payment and the other for the top-up.
        List<TransactionItem> rows = Payments.stored(Constants.multiTransactions.get(0).transactionId);
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).paymentStatus);
        assertEquals(1, rows.get(1).topupStatus);
    }

    @Test
    public void withoutPinTheTopupIsPaidOnTheCardPage() {
        MenuActivity menu = payByVisa();
        await(menu, GetCardPage.class);
        // With no cards saved, paying without a PIN opens this order's card page in the app's web
        // view.
        click(menu, R.id.btn_pay_without_pin);
        await(menu, BrowserFragment.class);
        String id = Constants.lastTransaction.transactionId;
        assertEquals(CardsOnFile.CARD_PAGE + id, shadowOf((WebView) menu.findViewById(R.id.wv_url)).getLastLoadedUrl());
        // Until the page is paid, the stored row stays pending.
        assertEquals("pending", stored().transactionStatus);

        // The order is marked paid before closing, so the report reads it as successful.
        cards.markPaid(id);
        click(menu, R.id.btn_close);
        await(menu, TransactionReportFragment.class);
        assertEquals("Transaction Successful", text(menu, R.id.tv_transaction_report));
        assertEquals(1, stored().paymentStatus);
    }
}
