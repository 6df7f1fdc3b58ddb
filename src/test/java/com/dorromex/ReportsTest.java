package com.dorromex;

import static com.dorromex.MenuHost.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.fragment.CalendarFragment;
import com.dorromex.fragment.TransactionReviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MenuActivity menu;

    @Before
    public void openReports() {
        menu = MenuHost.startAfterSetup(app).get();
        NokMessageItem sms = new NokMessageItem();
        sms.transactionId = "N-1";
        sms.dateTime = new Date();
        sms.transactionStatus = "Successful";
        DatabaseUtil.addNokTransactionid(sms);
        assertTrue(MenuHost.fromMenu(menu, R.id.layout_reports) instanceof TransactionReviewFragment);
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private void pick(int button, long daysAgo) {
        menu.findViewById(button).performClick();
        assertTrue(MenuHost.shown(menu) instanceof CalendarFragment);
        ((CalendarView) menu.findViewById(R.id.calendar_view)).setDate(System.currentTimeMillis() - daysAgo * DAY);
        menu.findViewById(R.id.done).performClick();
        assertTrue(MenuHost.shown(menu) instanceof TransactionReviewFragment);
    }

    private static String day(long daysAgo) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    @Test
    public void countsAndTotalsForANumberOverTheRangeAndTheLast30Days() {
        MenuHost.topup("R-1", "233201111111", 10, "GHS", 0, 1);
        MenuHost.topup("R-2", "233201111111", 2, "USD", 60000, 2);
        MenuHost.topup("R-3", "233201111111", 5, "GHS", 10 * DAY, 1);
        MenuHost.topup("R-4", "233201111111", 3, "USD", 45 * DAY, 1);
        MenuHost.topup("R-5", "233201111111", 7, "GHS", 90 * DAY, 1);
        MenuHost.topup("R-6", "233202222222", 9, "GHS", 0, 1);

        ((EditText) menu.findViewById(R.id.et_search)).setText("2011");
        ListView suggestions = (ListView) menu.findViewById(R.id.lv_phone_number);
        assertEquals(5, suggestions.getAdapter().getCount());
        assertEquals("233201111111", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);

        pick(R.id.btn_start_date, 60);
        pick(R.id.btn_end_date, 0);
        assertEquals(day(60), text(R.id.tv_selected_start_date));
        assertEquals(day(0), text(R.id.tv_selected_end_date));

        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("233201111111", text(R.id.tv_phone_number));
        assertEquals(day(60), text(R.id.tv_start_date));
        assertEquals("4", text(R.id.tv_transaction_count));
        assertEquals("GHS 15.00", text(R.id.tv_local_total_amount));
        assertEquals("USD 3.00", text(R.id.tv_usd_total_amount));
        assertEquals("Last 30 days Total (LOCAL):GHS 15.00", text(R.id.tv_local_last_total));
        assertEquals("Last 30 days Total (USD):USD 0.00", text(R.id.tv_usd_last_total));
    }

    @Test
    public void anEmptyOrUnknownNumberAndAnEndBeforeTheStartAreRefused() {
        MenuHost.topup("R-1", "233201111111", 10, "GHS", 0, 1);
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals(" input Phone Number.", MenuHost.message(MenuHost.dialog()));
        MenuHost.press(MenuHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        ((EditText) menu.findViewById(R.id.et_search)).setText("233209999999");
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("Phone Number does not exist.", MenuHost.message(MenuHost.dialog()));
        MenuHost.press(MenuHost.dialog(), DialogInterface.BUTTON_POSITIVE);

        pick(R.id.btn_start_date, 0);
        pick(R.id.btn_end_date, 60);
        ((EditText) menu.findViewById(R.id.et_search)).setText("233201111111");
        menu.findViewById(R.id.btn_query).performClick();
        assertEquals("End Date should be late in Start Date.", MenuHost.message(MenuHost.dialog()));
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.tv_transaction_count).getVisibility());
    }
}
