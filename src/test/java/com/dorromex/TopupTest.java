/*
 * Exercises top-up inside the menu activity. Each test works on whichever fragment sits in
 * R.id.container, through the helpers at the bottom. Picker and option screens are separate
 * activities: they are taken with Screens.next, and once they finish, back() pauses and resumes
 * the menu controller. Results are read from three places: the fragment's views, the orders and
 * requests StandIn records, and the local transactions database. setUp leaves the menu built and
 * the tip dialog it shows on start closed.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.AlarmReceiver;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.Activity_Networkoperater;
import com.dorromex.fragment.Activity_select_phone_number;
import com.dorromex.fragment.BrouserSettings;
import com.dorromex.fragment.BrowserFragment;
import com.dorromex.fragment.FirstConfirmationFragment;
import com.dorromex.fragment.SecondConfirmationFragment;
import com.dorromex.fragment.LiveSupportFragment;
import com.dorromex.fragment.NokFragment;
import com.dorromex.fragment.NoksmsFragment;
import com.dorromex.fragment.OperatorServicesFragment;
import com.dorromex.fragment.ShareFragment;
import com.dorromex.fragment.TermsConditionsFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.fragment.TransactionHistoryFragment;
import com.dorromex.fragment.TransactionReviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubs.StandIn;
import stubs.TopupOrders;

/** Top-up from the menu: the form, how to pay, the card page or PayPal, the transaction report. */
@RunWith(RobolectricTestRunner.class)
public class TopupTest {

	/**
	 * ARGB values with full alpha, compared against the ColorDrawable colour of the report's
	 * llcolor view.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF009900;
	/**
	 * JUnit makes a new instance for each test method, so StandIn.start() runs once per test, and
	 * before setUp.
	 */
	private final StandIn standIn = StandIn.start();
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void setUp() {
		// These static flags are put back to false before each test, so each test starts from the
		// same values.
		Constants.needQuery = false;
		Constants.isModify = false;
		// Each entry is an id, a name and a number. The second number is the one the contact
		// picker leaves out in the card-page test.
		Phonebook.install(new String[] {"1", "Esi Boateng", "0202 155 5123"}, new String[] {"2", "Kwame Asante", "024-412-3457"});

		Setup.done();
		Pref.setIntValue(RuntimeEnvironment.getApplication(), "dorromex", "show_share_fragment", 1);
		// The menu is built from the start intent left queued once Setup.done has run, so it gets
		// that intent's extras.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(MenuActivity.class, started).setup();
		menu = controller.get();
		// Assumes the menu shows a dialog on start. If none has been shown, getLatestAlertDialog
		// returns null and setUp fails here.
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the multiple top-up tip
	}

	@Test
	public void everyMenuRowOpensItsScreen() {
		// Each row holds the clickable row id, the id of its label, the expected label text, and
		// the fragment class expected in the container after the click.
		Object[][] rows = {{R.id.layout_service, R.id.tv_value2, "Operator Services", OperatorServicesFragment.class},
				{R.id.layout_history, R.id.tv_value3, "Transaction History", TransactionHistoryFragment.class},
				{R.id.layout_chat, R.id.tv_value4, "Support", LiveSupportFragment.class},
				{R.id.layout_nok, R.id.tv_value10, "Noksms", NokFragment.class},
				{R.id.layout_settings, R.id.tv_value5, "Push To Noksms", NoksmsFragment.class},
				{R.id.layout_reports, R.id.tv_value6, "Reports", TransactionReviewFragment.class},
				{R.id.layout_terms, R.id.tv_value7, "General", TermsConditionsFragment.class},
				{R.id.layout_share, R.id.tv_value14, "Share", ShareFragment.class},
				{R.id.layout_topup, R.id.tv_value1, "Topup", TopupFragment.class}};
		// Opens the menu fragment tagged "Menu" once. After each row click, the menu key below
		// reopens it if it has gone.
		click(R.id.iv_menu);
		for (Object[] row : rows) {
			if (menu.getSupportFragmentManager().findFragmentByTag("Menu") == null) // the menu key
				menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			View list = menu.getSupportFragmentManager().findFragmentByTag("Menu").getView();
			assertEquals(row[2], ((TextView) list.findViewById((Integer) row[1])).getText().toString());
			list.findViewById((Integer) row[0]).performClick();
			// Unchecked cast from Object: row[3] is always a Fragment class in the table above.
			screen((Class<? extends Fragment>) row[3]);
			// Closes the latest alert if one is showing, so it cannot cover the menu for the next
			// row.
			for (AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog(); dialog != null && dialog.isShowing(); )
				dialog.dismiss();
		}
	}

	@Test
	public void singleTopupFromContactsPaidThroughTheCardPage() {
		pick(R.id.btn_network_operator, "Vodafone Ghana");
		pick(R.id.btn_amount, "GHS 10.0");
		click(R.id.btn_add_contatct);
		Activity_select_phone_number contacts = Screens.next(Activity_select_phone_number.class, 5000);
		ListView list = (ListView) contacts.findViewById(R.id.lv_option);
		assertEquals(1, list.getAdapter().getCount()); // 244123457 is too short for a number
		// Position 0 is the only row left, Esi Boateng.
		list.performItemClick(null, 0, 0);
		back(contacts);
		// The contact's "0202 155 5123" arrives with its spaces and leading zero dropped. The
		// processed line then adds 233 and dashes.
		assertEquals("2021555123", text(R.id.et_phone_number));
		assertEquals("Processed Phone Number: 233-202-155-5123", text(R.id.tv_processed_phone_number));
		click(R.id.btn_pay);

		screen(FirstConfirmationFragment.class);
		assertEquals("Vodafone Ghana-Ghana", text(R.id.tv_operator));
		assertEquals("233-2021555123", text(R.id.tv_phone_number));
		assertEquals("GHS 10.00", text(R.id.tv_amount));
		// The id is used to look up the order on StandIn and to build the payment page URL. It
		// ends with the last nine digits of 2021555123.
		String id = text(R.id.tv_trans_id);
		assertTrue(id, id.endsWith("021555123"));
		click(R.id.btn_visa);

		screen(SecondConfirmationFragment.class);
		assertEquals("GHS 10.00", text(R.id.tv_topup_amount));
		// Vodafone Ghana through Interswitch costs 1.06 a cedi, and its prefix 2021 a fee of 1.03
		assertEquals("GHS 10.92", text(R.id.tv_charged_amount));
		click(R.id.btn_pay);

		screen(BrowserFragment.class);
		// The card page is the order's page on StandIn, with the transaction id appended.
		assertEquals(TopupOrders.PAYMENT_PAGE + id, Constants.resultURL);
		TopupOrders.Order order = standIn.orders.order(id);
		assertEquals("[2332021555123]", order.phones.toString());
		assertEquals("[10.0]", order.amounts.toString());
		// 10 × 1.06 = 10.60 cedis, × 100 = 1060.0. The 1.03 prefix fee is not part of the amount
		// sent.
		assertEquals("1060.0", order.paymentAmount); // in naira, 100 a cedi
		// This is the only stored transaction, and it stays pending until the order is marked
		// paid.
		assertEquals("pending", transactions().get(0).transactionStatus);

		// the browser's options: copy the link, open it outside
		browserOption(R.id.copy_link);
		ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(Constants.resultURL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		browserOption(R.id.open_chrome);
		// Taken off the queue, so any later peek in this test sees only newer starts.
		Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + Constants.resultURL, outside.getAction() + " " + outside.getDataString());

		// The order is marked paid before the browser closes, so the report that follows reads the
		// paid status.
		standIn.orders.markPaid(id);
		click(R.id.btn_close);
		Payments.report(menu);
		assertEquals("Successful", text(R.id.tv_payment_report));
		assertEquals("Successful", text(R.id.tv_topup_report));
		assertEquals("Transaction Successful", text(R.id.tv_transaction_report));
		assertEquals(GREEN, colour(R.id.llcolor));

		// swipe left to right: the same top-up again
		swipe(R.id.touch, 300);
		screen(TopupFragment.class);
		assertEquals("Vodafone Ghana", text(R.id.btn_network_operator));
		// The amount button's text carries surrounding spaces, hence trim.
		assertEquals("GHS 10.0", text(R.id.btn_amount).trim());
		assertEquals("2021555123", text(R.id.et_phone_number));

		// the report again from the history, where it can be deleted
		click(R.id.iv_menu);
		menu.getSupportFragmentManager().findFragmentByTag("Menu").getView().findViewById(R.id.layout_history).performClick();
		screen(TransactionHistoryFragment.class);
		ListView history = (ListView) view(R.id.lv_history);
		// Position 0 is the single transaction made above.
		history.performItemClick(null, 0, 0);
		Payments.report(menu);
		assertEquals(id, text(R.id.tv_trans_id));
		click(R.id.iv_delete);
		// Here it is the negative button that deletes: the history comes back and no transactions
		// remain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		screen(TransactionHistoryFragment.class);
		assertEquals(0, transactions().size());
	}

	@Test
	public void multipleTopupPaidWithPaypalStaysUnpaid() {
		// "120" has no space, so save types it into et_amount. "GHS 20.0" below is picked from the
		// list instead.
		save("MTN Ghana", "120", "244555666");
		save("Vodafone Ghana", "GHS 20.0", "202155599");
		ListView list = (ListView) view(R.id.lv_multiple_topup);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Vodafone Ghana  -  233202155599  -  GHS 20.00", ((TextView) second.findViewById(R.id.tv_topup)).getText().toString());
		// Removes the second entry. The positive button confirms, and the list goes down to one
		// entry.
		second.findViewById(R.id.tv_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil("the removal", 1000, () -> list.getAdapter().getCount() == 1);
		save("MTN Ghana", "60", "244777888");
		click(R.id.btn_pay);

		screen(FirstConfirmationFragment.class);
		// The operators and numbers of the two remaining entries are joined with ", ". The amount
		// is 120 + 60 = 180.
		assertEquals("MTN Ghana, MTN Ghana", text(R.id.tv_operator));
		assertEquals("233-244555666, 233-244777888", text(R.id.tv_phone_number));
		assertEquals("GHS 180.00", text(R.id.tv_amount));
		String id = text(R.id.tv_trans_id);
		click(R.id.btn_paypal);

		screen(SecondConfirmationFragment.class);
		// 180 × 1.04 = 187.20.
		assertEquals("GHS 187.20", text(R.id.tv_charged_amount)); // MTN Ghana through PayPal: 1.04
		click(R.id.btn_pay);
		// PayPal starts an outside activity with the page URL rather than showing BrowserFragment,
		// so the test waits for a start intent instead.
		Screens.waitUntil("the payment page", 10000,
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TopupOrders.PAYMENT_PAGE + id, browser.getDataString());
		TopupOrders.Order order = standIn.orders.order(id);
		assertEquals("[233244555666, 233244777888]", order.phones.toString());
		assertEquals("[120.0, 60.0]", order.amounts.toString());
		assertEquals("7 244", order.gateway + " " + order.paymentCurrency);
		// One transaction is stored for each number in the order.
		assertEquals(2, transactions().size());

		// back from the browser without paying
		controller.pause().resume();
		Payments.report(menu);
		assertEquals("Pending", text(R.id.tv_payment_report));
		assertEquals("Transaction Pending", text(R.id.tv_transaction_report));
		assertEquals(RED, colour(R.id.llcolor));
	}

	@Test
	public void refusalsDeclinedPaymentAndCountryChange() {
		pick(R.id.btn_network_operator, "Vodafone Ghana");
		pick(R.id.btn_amount, "GHS 20.0");
		click(R.id.btn_network_operator); // the networks looked at, left without a pick
		Activity_Networkoperater networks = Screens.next(Activity_Networkoperater.class, 5000);
		Screens.waitUntil("the list", 5000, () -> ((ListView) networks.findViewById(R.id.lv_option)).getAdapter() != null);
		// onBackPressed finishes the picker with no row chosen, as back() asserts next.
		networks.onBackPressed();
		back(networks);
		assertEquals("GHS 20.0", text(R.id.btn_amount).trim());
		// "2021" is too short to pass, so pay shows an alert instead of the confirmation.
		type(R.id.et_phone_number, "2021");
		click(R.id.btn_pay);
		assertEquals("Please enter a valid phone number.", alert());

		type(R.id.et_phone_number, "0202155577");
		click(R.id.btn_pay);
		screen(FirstConfirmationFragment.class);
		String id = text(R.id.tv_trans_id);
		click(R.id.btn_paypal); // 10 US dollars at 15 cedis a dollar
		// GHS 20 is below the GHS 150 minimum, 10 × 15, so PayPal is refused and the card routes
		// stay open.
		assertEquals("Paypal minimum amount is GHS 150.0", alert());
		click(R.id.btn_mastercard);
		screen(SecondConfirmationFragment.class);
		click(R.id.btn_pay);
		screen(BrowserFragment.class);
		// Declined before closing, so the report reads the declined status.
		standIn.orders.markDeclined(id);
		click(R.id.btn_close);

		Payments.report(menu);
		assertEquals("UnSuccessful", text(R.id.tv_payment_report));
		assertTrue(text(R.id.tv_transaction_report).startsWith("Payment Declined"));
		assertEquals(RED, colour(R.id.llcolor));

		Pref.setIntValue(menu, "dorromex", "countrySelectedIndex", 1); // Kenya, chosen in the settings
		// Right (+300) asks for a retry and left (−300) for a new top-up. Both are refused while
		// the index differs from the one the transaction was made under.
		swipe(R.id.touch, 300);
		assertEquals("Your Country is changed. You cannot do Retry Transaction for this country.", alert());
		swipe(R.id.touch, -300);
		assertEquals("Your Country is changed. You cannot do New Transaction for this country.", alert());
		Pref.setIntValue(menu, "dorromex", "countrySelectedIndex", 0);
		// With the index back at 0, the left swipe opens an empty top-up form.
		swipe(R.id.touch, -300);
		screen(TopupFragment.class);
		assertEquals("", text(R.id.et_phone_number));
	}

	@Test
	public void theWeeklyAlarmDownloadsTheCatalogueAgainAtTheNextPay() {
		// Counts cmd 8 requests before the alarm, so the wait below can look for exactly one more.
		int downloads = productDownloads();
		// The receiver is called directly, with the menu as its context and an empty intent.
		new AlarmReceiver().onReceive(menu, new Intent());
		pick(R.id.btn_network_operator, "Vodafone Ghana");
		pick(R.id.btn_amount, "GHS 20.0");
		type(R.id.et_phone_number, "202155577");
		click(R.id.btn_pay);
		// Up to 20 seconds for one more cmd 8 request to reach StandIn and for dataget_5 to read
		// 1.
		Screens.waitUntil("the catalogue downloaded again", 20000, () -> productDownloads() == downloads + 1
				&& Pref.getIntValue(menu, "dorromex", "dataget_5") == 1);
		assertEquals("0", Pref.getStringValue(menu, "dorromex", "seven_days"));
		screen(TopupFragment.class);
	}

	/**
	 * Counts the requests StandIn recorded on the API path whose cmd field is "8".
	 */
	private int productDownloads() {
		int count = 0;
		for (StandIn.Request request : standIn.requests("/webservices/api.php"))
			if ("8".equals(request.field("cmd")))
				count++;
		return count;
	}

	// ---- helpers ----

	/** Picks the operator and amount (a list entry, or typed), types the number and saves. */
	private void save(String operator, String amount, String phone) {
		pick(R.id.btn_network_operator, operator);
		// An amount containing a space is taken as a list entry (for example "GHS 20.0"). Any
		// other amount (for example "120") is typed.
		if (amount.contains(" "))
			pick(R.id.btn_amount, amount);
		else
			type(R.id.et_amount, amount);
		type(R.id.et_phone_number, phone);
		click(R.id.btn_save_topup);
	}

	/** Opens the picker behind a button and taps the row with this text. */
	private void pick(int button, String row) {
		click(button);
		Activity_Networkoperater picker = Screens.next(Activity_Networkoperater.class, 5000);
		ListView list = (ListView) picker.findViewById(R.id.lv_option);
		// The picker may set its adapter after it starts, so rows are read only once an adapter is
		// there.
		Screens.waitUntil("the list", 5000, () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().trim().equals(row)) {
				list.performItemClick(null, i, i);
				back(picker);
				return;
			}
		// Reached only when no row matches. The picker is then left open.
		throw new AssertionError("no row " + row);
	}

	/**
	 * Opens the browser's option screen from the share button, taps one option, and expects that
	 * screen to finish.
	 */
	private void browserOption(int option) {
		click(R.id.btn_share);
		BrouserSettings options = Screens.next(BrouserSettings.class, 5000);
		options.findViewById(option).performClick();
		back(options);
	}

	/** The activity on top has finished: the menu comes back to the front. */
	private void back(Activity finished) {
		// Fails if the picker or option screen was not finished by the tap.
		assertTrue(finished.isFinishing());
		// Pausing and resuming the controller brings the menu back to resumed, as on returning to
		// the front.
		controller.pause().resume();
		Screens.waitUntil("the menu", 1000, () -> true);
	}

	private ArrayList<TransactionItem> transactions() {
		// The database name is set before initDatabase, which opens the database with the menu as
		// its context. Both run again on each call.
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(menu);
		return DatabaseUtil.getAllTransactions("all");
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T screen(Class<T> type) {
		Screens.waitUntil(type.getSimpleName(), 10000,
				() -> type.isInstance(menu.getSupportFragmentManager().findFragmentById(R.id.container)));
		return (T) menu.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private View view(int id) {
		// Looks up the id only inside the fragment currently in R.id.container. If there is no
		// fragment there, this throws NullPointerException.
		return menu.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		Screens.waitUntil("the click", 1000, () -> true);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int colour(int id) {
		// Throws ClassCastException if the background is not a plain ColorDrawable.
		return ((ColorDrawable) view(id).getBackground()).getColor();
	}

	/** The message of the alert showing, which is then closed. */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the latest dialog is not showing, for example when the action passed without an
		// alert.
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// The message is read after dismiss; the shadow still holds it.
		return shadowOf(dialog).getMessage().toString();
	}

	/** A fling across the view, dx pixels (left to right when positive). */
	private void swipe(int id, float dx) {
		View view = view(id);
		long t = android.os.SystemClock.uptimeMillis();
		// For dx 300 the fling runs from 20 to 320. For dx −300 it starts at 320 and ends at 20,
		// so x never goes below 20.
		float x = dx > 0 ? 20 : 20 - dx;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		// Move and up come 30 and 60 ms after down, with the move at the halfway x and y held at
		// 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, 100, 0));
		Screens.waitUntil("the swipe", 1000, () -> true);
	}
}
