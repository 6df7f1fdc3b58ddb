/*
 * Drives the reports screen end to end. Each test places top-ups through the top-up form and the
 * payment steps in Payments, then opens the reports from the side menu. It fills the number search
 * and the two date pickers and reads the query's labels or its refusal dialog. Dates are set on
 * the calendar relative to now, and day() formats the same offsets for comparison.
 */
package com.dorromex;

import static com.dorromex.MenuHost.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.fragment.CalendarFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.fragment.TransactionReviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.StandIn;

/** Reports: what the top-ups placed through the app add up to for one number. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Created per test instance, before setUp; its wallet issues the gift codes the payments use.
     */
    private final StandIn standIn = StandIn.start();
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    /**
     * Each test starts at the top-up form after first-run setup, with the first operator picked
     * and GIFT-R1 issued with the password and special id that Payments.giftCode types.
     */
    @Before
    public void setUp() {
        controller = Payments.menu();
        menu = controller.get();
        Payments.operator(controller);
        standIn.wallet.issueGiftCode("GIFT-R1", "pass-1", "ID 77", 5);
    }

    /** From the report just shown, the top-up form again. */
    private void topupForm() {
        Payments.menuRow(menu, R.id.layout_topup);
        Payments.await(menu, TopupFragment.class);
    }

    private void openReports() {
        Payments.menuRow(menu, R.id.layout_reports);
        Payments.await(menu, TransactionReviewFragment.class);
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * The button opens the calendar screen. The date is set daysAgo days before now, and Done must
     * bring back the review screen.
     */
    private void pick(int button, long daysAgo) {
        menu.findViewById(button).performClick();
        assertTrue(MenuHost.shown(menu) instanceof CalendarFragment);
        ((CalendarView) menu.findViewById(R.id.calendar_view)).setDate(System.currentTimeMillis() - daysAgo * DAY);
        menu.findViewById(R.id.done).performClick();
        assertTrue(MenuHost.shown(menu) instanceof TransactionReviewFragment);
    }

    /**
     * Uses the same dd/MM/yyyy form as the date labels; for example, daysAgo 60 gives the date 60
     * days before today.
     */
    private static String day(long daysAgo) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    @Test
    public void countsAndTotalsForANumberOverTheRangeAndTheLast30Days() {
        standIn.wallet.issueGiftCode("GIFT-R2", "pass-1", "ID 77", 5);
        Payments.pay(menu, "244111222", "10");
        Payments.giftCode(menu, "GIFT-R1");
        topupForm();
        Payments.pay(menu, "244111222", "5");
        Payments.giftCode(menu, "NO-SUCH-CODE"); // declined: counted, not added up
        topupForm();
        Payments.pay(menu, "244333444", "9"); // another number
        Payments.giftCode(menu, "GIFT-R2");
        topupForm();
        Payments.pay(menu, "244111222", "7");
        Payments.cardPage(menu); // pending: left out
        Payments.click(menu, R.id.btn_close);
        Payments.report(menu);
        topupForm();
        // Settings switches the currency to USD (row 1), so the top-up of 2 below is recorded in
        // dollars.
        Payments.currency(controller, 1);
        standIn.wallet.issueGiftCode("GIFT-R3", "pass-1", "ID 77", 5);
        Payments.pay(menu, "244111222", "2");
        Payments.giftCode(menu, "GIFT-R3");
        openReports();

        ((EditText) menu.findViewById(R.id.et_search)).setText("1112");
        ListView suggestions = (ListView) menu.findViewById(R.id.lv_phone_number);
        // The first suggestion is the number with 233 and a dash in front; that row is then
        // clicked.
        assertEquals(3, suggestions.getAdapter().getCount());
        assertEquals("233-244111222", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);

        pick(R.id.btn_start_date, 60);
        pick(R.id.btn_end_date, 0);
        assertEquals(day(60), text(R.id.tv_selected_start_date));
        assertEquals(day(0), text(R.id.tv_selected_end_date));
        // Four top-ups went to this number, and the pending card one is left out, so 3 count: 10
        // paid and 5 declined in GHS, and 2 in USD. Only paid ones add up, giving GHS 10.00 and
        // USD 2.00, and all of them fall within the last 30 days too.
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("233-244111222", text(R.id.tv_phone_number));
        assertEquals(day(60), text(R.id.tv_start_date));
        assertEquals("3", text(R.id.tv_transaction_count));
        assertEquals("GHS 10.00", text(R.id.tv_local_total_amount));
        assertEquals("USD 2.00", text(R.id.tv_usd_total_amount));
        assertEquals("Last 30 days Total (LOCAL):GHS 10.00", text(R.id.tv_local_last_total));
        assertEquals("Last 30 days Total (USD):USD 2.00", text(R.id.tv_usd_last_total));

        // a range that ends yesterday leaves today's top-ups out
        pick(R.id.btn_end_date, 1);
        // With the end moved to yesterday nothing matches, while the last-30-days line still shows
        // GHS 10.00 because it does not follow the chosen range.
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("0", text(R.id.tv_transaction_count));
        assertEquals("GHS 0.00", text(R.id.tv_local_total_amount));
        assertEquals("USD 0.00", text(R.id.tv_usd_total_amount));
        assertEquals("Last 30 days Total (LOCAL):GHS 10.00", text(R.id.tv_local_last_total));
    }

    @Test
    public void anEmptyOrUnknownNumberAndAnEndBeforeTheStartAreRefused() {
        Payments.pay(menu, "244111222", "10");
        Payments.giftCode(menu, "GIFT-R1");
        openReports();
        menu.findViewById(R.id.btn_query).performClick();
        // Each refusal shows a dialog, dismissed with its positive button before the next query.
        assertEquals(" input Phone Number.", MenuHost.message(MenuHost.dialog()));
        MenuHost.press(MenuHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        ((EditText) menu.findViewById(R.id.et_search)).setText("233-244999999");
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("Phone Number does not exist.", MenuHost.message(MenuHost.dialog()));
        MenuHost.press(MenuHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        // A start of today and an end 60 days back puts the end before the start.
        pick(R.id.btn_start_date, 0);
        pick(R.id.btn_end_date, 60);
        ((EditText) menu.findViewById(R.id.et_search)).setText("233-244111222");
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("End Date should be late in Start Date.", MenuHost.message(MenuHost.dialog()));
        // No count is shown when the query is refused.
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.tv_transaction_count).getVisibility());
    }
}
