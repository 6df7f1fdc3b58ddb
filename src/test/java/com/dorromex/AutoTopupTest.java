/*
 * Walks an automatic top-up from the menu to the payment page using Payments' static helpers. Two
 * numbers are added and the subscription form is filled in, and a two-digit CVV is refused before
 * anything reaches the service. With a three-digit CVV, the WebView loads the service page for the
 * reference id, and the test checks the kept subscription and the two locally stored pending rows.
 */
package com.dorromex;

import static com.dorromex.Payments.await;
import static com.dorromex.Payments.click;
import static com.dorromex.Payments.text;
import static com.dorromex.Payments.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CalendarView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.fragment.AutoConfirmation;
import com.dorromex.fragment.AutoTopupFragment;
import com.dorromex.fragment.BrowserFragment;
import com.dorromex.fragment.CalendarFragment;
import com.dorromex.fragment.Dropdown_month;
import com.dorromex.fragment.Dropdown_year;
import com.dorromex.fragment.TopupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import stubs.AutoTopupService;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AutoTopupTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    /** A row that opens the calendar; the day picked there, Done. */
    private static void date(MenuActivity menu, int row, long millis) {
        // Clicking the row shows CalendarFragment; after Done the helper waits for
        // AutoConfirmation again, so later typing lands on that form.
        click(menu, row);
        await(menu, CalendarFragment.class);
        ((CalendarView) menu.findViewById(R.id.calendar_view)).setDate(millis);
        click(menu, R.id.done);
        await(menu, AutoConfirmation.class);
    }

    @Test
    public void anAutoTopupSubscribesTheNumbersWithACard() {
        ActivityController<MenuActivity> controller = Payments.menu();
        MenuActivity menu = controller.get();
        Payments.menuRow(menu, R.id.auto_ll);
        await(menu, AutoTopupFragment.class);
        click(menu, R.id.new_topup);
        await(menu, TopupFragment.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.auto_ll).getVisibility());
        Payments.operator(controller);
        Payments.add(menu, "244111222", "10");
        Payments.add(menu, "244333444", "15");
        click(menu, R.id.btn_pay);

        await(menu, AutoConfirmation.class);
        type(menu, R.id.et_sub_name, "Family");
        type(menu, R.id.et_interval, "30");
        // The first date is two days ahead and the second is 180 days after that.
        long start = System.currentTimeMillis() + 2 * DAY;
        date(menu, R.id.end_date_ll, start);
        date(menu, R.id.st_date_ll, start + 180 * DAY);
        // The end_date_ll row is given the earlier day, and the test expects that day in
        // yyyy-MM-dd form both in the end_date text and as the subscription's startDate.
        String startDate = new SimpleDateFormat("yyyy-MM-dd").format(start);
        assertEquals(startDate, text(menu, R.id.end_date));
        type(menu, R.id.f_name, "Ama");
        type(menu, R.id.l_name, "Owusu");
        type(menu, R.id.credit_number, "4111111111111111");
        click(menu, R.id.credit_exp_month);
        // Index 2 in the month dropdown shows as "March" and is kept as "03"; index 3 in the year
        // dropdown is kept as the current year plus 3.
        Payments.pick(controller, Payments.open(Dropdown_month.class), 2);
        click(menu, R.id.credit_exp_yr);
        Payments.pick(controller, Payments.open(Dropdown_year.class), 3);
        assertEquals("March", text(menu, R.id.credit_exp_month));

        type(menu, R.id.cvv, "12");
        click(menu, R.id.btn_pay);
        assertEquals("CVV should be only 3 characters", Payments.message(Payments.dialog()));
        // The reference id is the first queued transaction's id; a null subscription under it
        // shows that the refused CVV sent nothing.
        String refId = Constants.multiTransactions.get(0).transactionId;
        assertNull(StandIn.start().autoTopup.subscription(refId));

        type(menu, R.id.cvv, "123");
        click(menu, R.id.btn_pay);
        await(menu, BrowserFragment.class);
        assertEquals(AutoTopupService.PAGE + refId, shadowOf((WebView) menu.findViewById(R.id.wv_url)).getLastLoadedUrl());
        AutoTopupService.Subscription kept = StandIn.start().autoTopup.subscription(refId);
        assertEquals("Family", kept.name);
        assertEquals(startDate, kept.startDate);
        assertEquals("03", kept.expirationMonth);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3), kept.expirationYear);
        // Numbers are kept with the 233- prefix, and the amount "25.0" is the sum of the two
        // entries, 10 + 15.
        assertEquals(Arrays.asList("233-244111222", "233-244333444"), kept.phones);
        assertEquals("25.0", kept.amount);
        assertEquals(2, Payments.stored(refId).size());
        assertEquals("pending", Payments.stored(refId).get(0).transactionStatus);
    }
}
