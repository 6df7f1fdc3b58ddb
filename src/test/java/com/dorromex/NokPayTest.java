/*
 * Drives the Noksms payment path in Robolectric, from a composed message to the report that
 * follows payment. Each test registers a sender phone with Noksms.main(PHONE_BOOK) and reaches the
 * dates screen or the summary through toDates, toSummary and pickDay. From there it works the
 * delivery-date list, the summary's per-gateway amounts, or a payment by gift code, merchant
 * wallet, card or PayPal. A payment succeeds only when the test first approves the current
 * transactionId at StandIn; the test then checks the report, the last request sent to the pay path
 * and the row DatabaseUtil stored. Screens hand state to each other through statics such as
 * Constants.lastNokMessageItem and NokAddDeliverryDates.mdeliveryDatesBeans, which Noksms.start
 * clears at the start of each test.
 */
package com.dorromex;

import static com.dorromex.Noksms.PHONE_BOOK;
import static com.dorromex.Noksms.alert;
import static com.dorromex.Noksms.app;
import static com.dorromex.Noksms.click;
import static com.dorromex.Noksms.list;
import static com.dorromex.Noksms.screen;
import static com.dorromex.Noksms.text;
import static com.dorromex.Noksms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CalendarView;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.Constants;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.fragment.BrowserFragment;
import com.dorromex.fragment.CalendarFragment;
import com.dorromex.fragment.NokAddDeliverryDates;
import com.dorromex.fragment.NokFirstConfirmationFragment;
import com.dorromex.fragment.NokGiftcodeConfirmationFragment;
import com.dorromex.fragment.NokMainFragment;
import com.dorromex.fragment.NokMerchantConfirmationFragment;
import com.dorromex.fragment.NokMessageSelectContactsFragment;
import com.dorromex.fragment.NokNewMessageFragment;
import com.dorromex.fragment.NokSecondConfirmationFragment;
import com.dorromex.fragment.NokTransactionReportFragment;
import com.dorromex.fragment.TransactionHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubs.StandIn;

/** Delivery dates, the summary, paying for a message and its report. */
@RunWith(RobolectricTestRunner.class)
public class NokPayTest {

    /** Composes "Hello" from Shop1 to the whole phone book and returns on the dates screen. */
    static View toDates(MenuActivity menu) {
        // Each click settles the app and each screen call waits up to five seconds for the
        // expected fragment, so these steps must follow the screen order: main, compose, contact
        // picker, then compose again.
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        click(screen(menu, NokNewMessageFragment.class).getView(), R.id.btn_add_contatct);
        // Done is tapped without ticking any row; the tests later read three contacts from the
        // four PHONE_BOOK entries.
        click(screen(menu, NokMessageSelectContactsFragment.class).getView(), R.id.tv_done);
        // The compose view is looked up again after the picker rather than reusing one taken
        // before it.
        View compose = screen(menu, NokNewMessageFragment.class).getView();
        type(compose, R.id.edtSenderid, "Shop1");
        type(compose, R.id.edtMessage, "Hello");
        click(compose, R.id.tv_send);
        return screen(menu, NokAddDeliverryDates.class).getView();
    }

    /** From the dates screen to the summary, with one date. */
    static View toSummary(MenuActivity menu) {
        // Proceeds with the single row the dates screen starts with, so the summary prices one
        // delivery date.
        click(toDates(menu), R.id.ll_proceed);
        return screen(menu, NokFirstConfirmationFragment.class).getView();
    }

    /** Picks the first row's day in the calendar; returns the dates screen shown again. */
    static View pickDay(MenuActivity menu, View dates, long day) {
        ListView rows = list(dates, R.id.lv_dates);
        // Row 0 is built straight from the adapter rather than taken from the ListView's children,
        // and its date field is clicked to open CalendarFragment.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.date).performClick();
        Noksms.settle();
        View calendar = screen(menu, CalendarFragment.class).getView();
        ((CalendarView) calendar.findViewById(R.id.calendar_view)).setDate(day);
        // Done returns to the dates screen; for a past day an alert also shows, which the caller
        // must answer.
        click(calendar, R.id.done);
        return screen(menu, NokAddDeliverryDates.class).getView();
    }

    /**
     * The newest request StandIn recorded on the pay path; Noksms.last takes the final list
     * element, so it fails when no payment was sent.
     */
    static StandIn.Request lastPay() {
        return Noksms.last("/webservices/v2/index.php/noksms/pay");
    }

    @Test
    public void datesAreAddedRemovedAndPickedAndMultiplyTheAmount() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        View dates = toDates(menu);
        ListView rows = list(dates, R.id.lv_dates);
        View minus = dates.findViewById(R.id.ll_minus);
        // The dates screen starts with one row, and minus is disabled so the list cannot drop
        // below one.
        assertEquals(1, NokAddDeliverryDates.mdeliveryDatesBeans.size());
        assertFalse(minus.isEnabled());
        // Two pluses make three rows and enable minus; one minus brings the count back to two.
        click(dates, R.id.ll_plus);
        click(dates, R.id.ll_plus);
        assertTrue(minus.isEnabled());
        click(dates, R.id.ll_minus);
        assertEquals(2, NokAddDeliverryDates.mdeliveryDatesBeans.size());

        // One day in milliseconds: 24 x 3600 x 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        // A day in the past is refused with an alert, which must be dismissed before the next
        // pick.
        dates = pickDay(menu, dates, System.currentTimeMillis() - day);
        assertEquals("Can't set past date as delivery date ", alert());
        Noksms.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        Date tomorrow = new Date(System.currentTimeMillis() + day);
        dates = pickDay(menu, dates, tomorrow.getTime());
        // The picked day is kept in the first bean as text in the EEEE, MMM dd - yyyy pattern, in
        // the default locale and time zone.
        assertEquals(new SimpleDateFormat("EEEE, MMM dd - yyyy").format(tomorrow), NokAddDeliverryDates.mdeliveryDatesBeans.get(0).getDate());
        rows = list(dates, R.id.lv_dates);
        // The row's time field opens a TimePickerDialog, which the test takes as the latest dialog
        // Robolectric recorded.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 5);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Minutes are stored without zero padding, so 21 and 5 give "21:5", not "21:05".
        assertEquals("21:5", NokAddDeliverryDates.mdeliveryDatesBeans.get(0).getTime());

        click(dates, R.id.ll_proceed);
        View summary = screen(menu, NokFirstConfirmationFragment.class).getView();
        // Two rows remain after plus, plus, minus.
        assertEquals("2", text(summary, R.id.tv_no_of_delivery_dates));
        // 1 part x 0.04 USD x 3 recipients = 1.80 cedis at 0.0667 USD each, for each of 2 dates
        assertEquals("GHS 3.60", text(summary, R.id.tv_amount));
        // Proceeding also fills delivery_dates on the message item, one entry per row.
        assertEquals(2, Constants.lastNokMessageItem.delivery_dates.size());
        // The expected first entry is tomorrow at 21:05:00 local time, written in GMT as
        // yyyy-MM-dd HH:mm:ss, so the picked local time must reach the item converted to GMT.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTime(tomorrow);
        at.set(java.util.Calendar.HOUR_OF_DAY, 21);
        at.set(java.util.Calendar.MINUTE, 5);
        // Seconds are zeroed because the picker sets none; milliseconds do not appear in the
        // pattern.
        at.set(java.util.Calendar.SECOND, 0);
        assertEquals(gmt.format(at.getTime()), Constants.lastNokMessageItem.delivery_dates.get(0));
    }

    @Test
    public void eachGatewayChargesAtLeastItsMinimum() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        View summary = toSummary(menu);
        // The summary echoes the composed message: "Hello" has 5 characters, and three of the
        // phone book's numbers are counted.
        assertEquals("Hello", text(summary, R.id.tv_message));
        assertEquals("3", text(summary, R.id.tv_no_of_contacts));
        assertEquals("5", text(summary, R.id.tv_no_of_character));
        assertEquals("user@mail.example", text(summary, R.id.tv_email));
        // The id shown is the one held in Constants.lastNokMessageItem, the same id the payment
        // tests approve at StandIn.
        assertEquals(Constants.lastNokMessageItem.transactionId, text(summary, R.id.tv_trans_id));

        click(summary, R.id.btn_visa);
        View card = screen(menu, NokSecondConfirmationFragment.class).getView();
        // 1 part x 0.04 USD x 3 recipients at 0.0667 USD a cedi; above Interswitch's 100 naira (1 cedi)
        assertEquals("GHS 1.80", text(card, R.id.tv_topup_amount));
        // When the computed amount is above the gateway's minimum, the top-up and charged amounts
        // agree.
        assertEquals("GHS 1.80", text(card, R.id.tv_charged_amount));
        assertEquals("Service Provided by Interswitch Ltd", text(card, R.id.tv_gateway_message));
        // Popping the back stack returns to the summary, so another gateway can be tried on the
        // same transaction.
        menu.getSupportFragmentManager().popBackStack();
        click(screen(menu, NokFirstConfirmationFragment.class).getView(), R.id.btn_paypal);
        card = screen(menu, NokSecondConfirmationFragment.class).getView();
        // PayPal's 10 USD at 0.0667 USD a cedi
        assertEquals("GHS 150.00", text(card, R.id.tv_charged_amount));
        // The chosen gateway is recorded on the message item; 7 is the id the PayPal pay request
        // also carries.
        assertEquals(7, Constants.lastNokMessageItem.gatewayId);
    }

    @Test
    public void aGiftCodePaymentIsStoredReportedAndRetried() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        // payByGiftCode approves the transaction at StandIn before paying, which is why the report
        // reads Successful.
        View report = Noksms.payByGiftCode(menu, toSummary(menu));
        String id = Constants.lastNokMessageItem.transactionId;
        assertEquals("Successful", text(report, R.id.tv_transaction_report));
        assertEquals("Gift code", text(report, R.id.tv_payment_gateway));
        assertEquals("GHS 1.80", text(report, R.id.tv_amount));
        // The bar shows the success colour, also checked on the history path; the decline test
        // expects a different colour.
        assertEquals(0xFF009900, ((ColorDrawable) report.findViewById(R.id.llcolor).getBackground()).getColor());
        // Delete is hidden on the report reached straight after paying; from history it can be
        // tapped.
        assertEquals(View.INVISIBLE, report.findViewById(R.id.iv_delete).getVisibility());
        StandIn.Request paid = lastPay();
        // A gift code payment carries gateway id 9 and the code typed in payByGiftCode.
        assertEquals("9", paid.field("payment_gateway_id"));
        assertEquals("GC-123", paid.field("gift_code"));
        // Recipients are sent without punctuation or a leading zero, so "0803 111 2222" becomes
        // 8031112222; the Kenyan number keeps 254, and Dee's 12345 is left out.
        assertEquals(Arrays.asList("8031112222", "8053334444", "254700555666"), paid.fields("recipients[]"));
        // The transaction is stored under its id, with the message and the names in phone book
        // order.
        NokMessageItem stored = DatabaseUtil.getnokTransaction(app, id);
        assertEquals("Hello", stored.message);
        assertEquals(Arrays.asList("Ann", "Bo", "Cy"), stored.name);

        // Retry reopens the compose screen, filled with the stored message, the sender id and the
        // three contacts.
        click(report, R.id.btn_retry);
        View compose = screen(menu, NokNewMessageFragment.class).getView();
        assertEquals("Hello", text(compose, R.id.edtMessage));
        assertEquals("Shop1", text(compose, R.id.edtSenderid));
        assertEquals("3 contacts selected", text(compose, R.id.tv_validcontacts));
    }

    @Test
    public void theReportOpensFromHistoryAndIsDeletedThere() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        Noksms.payByGiftCode(menu, toSummary(menu));
        String id = Constants.lastNokMessageItem.transactionId;
        // With the current item cleared, the report must come from what history loads from the
        // database.
        Constants.lastNokMessageItem = null;

        Noksms.menuRow(menu, R.id.layout_history);
        ListView history = list(screen(menu, TransactionHistoryFragment.class).getView(), R.id.lv_history);
        // Waits for the history rows before the first one is clicked.
        Noksms.settle();
        history.performItemClick(null, 0, 0);
        View report = screen(menu, NokTransactionReportFragment.class).getView();
        // Opened from history, the report puts the message text in tv_operator.
        assertEquals("Hello", text(report, R.id.tv_operator));
        assertEquals("Successful", text(report, R.id.tv_transaction_report));
        assertEquals(0xFF009900, ((ColorDrawable) report.findViewById(R.id.llcolor).getBackground()).getColor());
        click(report, R.id.iv_delete);
        assertEquals("Are you sure you want to delete this transaction?", alert());
        // On this dialog the negative button deletes; history shows again afterwards.
        Noksms.answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        screen(menu, TransactionHistoryFragment.class);
        // A deleted transaction reads back as an item whose message is null, not as a null item.
        assertEquals(null, DatabaseUtil.getnokTransaction(app, id).message);
    }

    @Test
    public void aMerchantWalletPaymentIsReported() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        StandIn standIn = StandIn.start();
        click(toSummary(menu), R.id.btn_merchants);
        View wallet = screen(menu, NokMerchantConfirmationFragment.class).getView();
        // Approval comes after the transaction id exists and before pay; without it the payment is
        // declined.
        standIn.noksms.approve(Constants.lastNokMessageItem.transactionId);
        type(wallet, R.id.et_merchant_email, "shop@mail.example");
        type(wallet, R.id.et_merchant_password, "secret");
        click(wallet, R.id.btn_pay);
        View report = screen(menu, NokTransactionReportFragment.class).getView();
        assertEquals("Qmerchant", text(report, R.id.tv_payment_gateway));
        assertEquals("Successful", text(report, R.id.tv_payment_report));
        StandIn.Request paid = lastPay();
        // The password is not sent as typed: the request holds a fixed 32-hex-digit value in place
        // of "secret".
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", paid.field("merchant_password"));
    }

    @Test
    public void aCardPaymentOpensItsPageInTheAppAndThenTheReport() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        StandIn standIn = StandIn.start();
        click(toSummary(menu), R.id.btn_visa);
        View card = screen(menu, NokSecondConfirmationFragment.class).getView();
        String id = Constants.lastNokMessageItem.transactionId;
        standIn.noksms.approve(id);
        click(card, R.id.btn_pay);
        // A card payment opens BrowserFragment inside the app, loaded with the payment page for
        // this transaction id.
        View page = screen(menu, BrowserFragment.class).getView();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_url)).getLastLoadedUrl().endsWith("/noksms/payment-page?tranx_id=" + id));
        // Gateway 1 is the card gateway; the amount sent is the computed 1.80, compared within
        // 0.01 because it is parsed as a double.
        assertEquals("1", lastPay().field("payment_gateway_id"));
        assertEquals(1.8, Double.parseDouble(lastPay().field("transaction_amount")), 0.01);
        // Closing the page leads to the report.
        click(page, R.id.btn_close);
        View report = screen(menu, NokTransactionReportFragment.class).getView();
        assertEquals("Successful", text(report, R.id.tv_transaction_report));
        assertEquals("GHS 1.80", text(report, R.id.tv_amount));
        // Only one back stack entry remains under the report.
        assertEquals(1, menu.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPaypalPaymentOpensItsPageAndThenTheReport() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        StandIn standIn = StandIn.start();
        click(toSummary(menu), R.id.btn_paypal);
        View card = screen(menu, NokSecondConfirmationFragment.class).getView();
        standIn.noksms.approve(Constants.lastNokMessageItem.transactionId);
        click(card, R.id.btn_pay);
        // PayPal leaves the app: an ACTION_VIEW intent for the payment page, read from the
        // activities Robolectric recorded as started.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/noksms/payment-page?tranx_id=" + Constants.lastNokMessageItem.transactionId));
        // SplashActivity.open_shk_dig is true once the outside page has been opened.
        assertTrue(SplashActivity.open_shk_dig);
        StandIn.Request paid = lastPay();
        assertEquals("7", paid.field("payment_gateway_id"));
        // PayPal is charged its minimum of 150.0, not the computed 1.80.
        assertEquals("150.0", paid.field("transaction_amount"));

        // Pausing and resuming MenuActivity stands for the return from the browser; the report
        // shows after it.
        Noksms.back(menu);
        View report = screen(menu, NokTransactionReportFragment.class).getView();
        assertEquals("Successful", text(report, R.id.tv_transaction_report));
        assertEquals("Paypal", text(report, R.id.tv_payment_gateway));
    }

    @Test
    public void declinedPaymentsBadEmailsAndBlankCodesAreRefused() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        StandIn standIn = StandIn.start();
        click(toSummary(menu), R.id.btn_merchants);
        View wallet = screen(menu, NokMerchantConfirmationFragment.class).getView();
        // An invalid merchant email is stopped by an alert before any payment request is sent.
        type(wallet, R.id.et_merchant_email, "not an email");
        click(wallet, R.id.btn_pay);
        assertEquals("Please enter a valid email address.", alert());
        menu.getSupportFragmentManager().popBackStack();

        click(screen(menu, NokFirstConfirmationFragment.class).getView(), R.id.btn_giftcodex);
        View gift = screen(menu, NokGiftcodeConfirmationFragment.class).getView();
        // Counting pay requests shows that a blank gift code sends none.
        int asked = standIn.requests("/webservices/v2/index.php/noksms/pay").size();
        click(gift, R.id.btn_pay);
        assertEquals(asked, standIn.requests("/webservices/v2/index.php/noksms/pay").size());
        menu.getSupportFragmentManager().popBackStack();

        // This transaction was never approved at StandIn, so the card payment is declined.
        click(screen(menu, NokFirstConfirmationFragment.class).getView(), R.id.btn_visa);
        click(screen(menu, NokSecondConfirmationFragment.class).getView(), R.id.btn_pay);
        View report = screen(menu, NokTransactionReportFragment.class).getView();
        assertEquals("UnSuccessful", text(report, R.id.tv_transaction_report));
        assertEquals("UnSuccessful", text(report, R.id.tv_payment_report));
        // The failure colour, unlike the success colour of the other reports.
        assertEquals(0xFFFF0000, ((ColorDrawable) report.findViewById(R.id.llcolor).getBackground()).getColor());
        // No payment page is opened for a declined card payment.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // A declined transaction is still stored with its message.
        assertEquals("Hello", DatabaseUtil.getnokTransaction(app, Constants.lastNokMessageItem.transactionId).message);
    }
}
