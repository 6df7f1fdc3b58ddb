package com.dorromex;

import static com.dorromex.MenuHost.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.fragment.NokTransactionReportFragment;
import com.dorromex.fragment.TransactionHistoryFragment;
import com.dorromex.fragment.TransactionReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MenuActivity menu;

    @Before
    public void storedTopupsAndAMessage() {
        menu = MenuHost.startAfterSetup(app).get();
        // Stored out of time order: the list goes by the time of each.
        MenuHost.topup("T-NEW", "233202222222", 20, "GHS", DAY, 1);
        MenuHost.topup("T-OLD", "233201111111", 10, "GHS", 3 * DAY, 1);
        NokMessageItem sms = new NokMessageItem();
        sms.transactionId = "N-1";
        sms.dateTime = new Date();
        sms.paymentStatus = 1;
        sms.topupStatus = 1;
        sms.transactionStatus = "Successful";
        sms.senderid = "Alice";
        sms.currencyValue = "GHS";
        sms.Amount_charged = 4;
        sms.message = "Hello";
        sms.name.add("Bob");
        sms.numbers.add("233203333333");
        DatabaseUtil.addNokTransactionid(sms);
        DatabaseUtil.addNokTransaction(sms);
        assertTrue(MenuHost.fromMenu(menu, R.id.layout_history) instanceof TransactionHistoryFragment);
    }

    private ListView history() {
        MenuHost.idle();
        return (ListView) menu.findViewById(R.id.lv_history);
    }

    private List<String> rows() {
        ListView list = history();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_cost)).getText().toString());
        return rows;
    }

    private static void fling(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        MenuHost.idle();
    }

    @Test
    public void newestFirstFilteredByANumberAndEachRowOpensItsReport() {
        assertEquals(List.of("Alice [GHS 4.00]", "MTN 233202222222 [GHS 20.00]", "MTN 233201111111 [GHS 10.00]"), rows());

        EditText search = (EditText) menu.findViewById(R.id.et_search);
        search.setText("2222");
        ListView suggestions = (ListView) menu.findViewById(R.id.lv_phone_number);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.num).getVisibility());
        assertEquals("233202222222", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);
        assertEquals(List.of("MTN 233202222222 [GHS 20.00]"), rows());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.history).getVisibility());

        history().performItemClick(null, 0, 0);
        assertTrue(MenuHost.shown(menu) instanceof TransactionReportFragment);
        assertEquals("T-NEW", Constants.lastTransaction.transactionId);

        menu.getSupportFragmentManager().popBackStack();
        MenuHost.idle();
        ((EditText) menu.findViewById(R.id.et_search)).setText("");
        history().performItemClick(null, 0, 0);
        assertTrue(MenuHost.shown(menu) instanceof NokTransactionReportFragment);
        assertEquals("Alice", Constants.lastNokMessageItem.senderid);
    }

    @Test
    public void editModeAndAFlingShowTheDeleteIconAndDeletingAsksFirst() {
        menu.findViewById(R.id.btn_edit).performClick();
        View row = history().getAdapter().getView(1, null, history());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete).getVisibility());
        menu.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.GONE, history().getChildAt(1).findViewById(R.id.iv_delete).getVisibility());

        View second = history().getChildAt(1);
        fling(history(), 10, 250, second.getTop() + second.getHeight() / 2f);
        View delete = history().getChildAt(1).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, history().getChildAt(0).findViewById(R.id.iv_delete).getVisibility());

        delete.performClick();
        AlertDialog ask = MenuHost.dialog();
        assertEquals("Are you sure you want to delete this transaction?", MenuHost.message(ask));
        MenuHost.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows().size());

        delete.performClick();
        MenuHost.press(MenuHost.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Alice [GHS 4.00]", "MTN 233201111111 [GHS 10.00]"), rows());
        Constants.DB_NAME = "LOCAL.sqlite";
        Utils.initDatabase(app);
        assertEquals(2, DatabaseUtil.getAllTransactions().size());

        // A right swipe on the screen's background goes back.
        int before = menu.getSupportFragmentManager().getBackStackEntryCount();
        fling(menu.findViewById(R.id.parent), 100, 300, 20);
        assertEquals(before - 1, menu.getSupportFragmentManager().getBackStackEntryCount());
    }
}
