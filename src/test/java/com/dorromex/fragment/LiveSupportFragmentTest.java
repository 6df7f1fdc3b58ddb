package com.dorromex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.Screens;
import com.dorromex.Setup;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.MessageItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandIn;

/** Live support: query a saved transaction, chat with the agent about it, stop, chat again. */
@RunWith(RobolectricTestRunner.class)
public class LiveSupportFragmentTest {

	private StandIn standIn;
	private MenuActivity activity;

	@Before
	public void setUp() {
		standIn = StandIn.start();
		activity = Setup.menu();
		// as the menu's Support row does
		activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, new LiveSupportFragment(), "liveSupport");
		ft.addToBackStack("liveSupport");
		ft.commit();
		idle();
	}

	/** The order the top-up screen sent for the top-up (cmd 1), which the buyer then paid. */
	private void orderPaid(String id) {
		RequestParams params = new RequestParams();
		params.put("cmd", "1");
		params.put("authtoken", Pref.getStringValue(activity, "dorromex", "auth_token"));
		params.put("client_id", Pref.getStringValue(activity, "dorromex", "client_id"));
		params.put("tranx_id", id);
		params.put("phone", "2348031234567");
		params.put("product_id", "51");
		params.put("topup_amount", "100");
		final boolean[] answered = {false};
		new AsyncHttpClient().post(Constants.WEBSERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				answered[0] = true;
			}
		});
		Screens.waitUntil("the order", 10000, () -> answered[0]);
		standIn.orders.markPaid(id);
	}

	/** A top-up as the payment screens save it in LOCAL.sqlite; the top-up server knows it when told so. */
	private void saveTopup(String id) {
		String dbName = Constants.DB_NAME;
		Constants.DB_NAME = "LOCAL.sqlite";
		Utils.initDatabase(activity);
		TransactionItem item = new TransactionItem();
		item.topup_type = "1";
		item.phoneNumber = "2348031234567";
		item.topupAmount = 5;
		item.paymentAmount = 5.5f;
		item.network = "Lagos Mobile";
		item.transactionId = id;
		item.dateTime = new Date();
		item.emailId = "buyer@mail.example";
		item.currencyType = "USD";
		item.transactionStatus = "";
		item.currencyValue = "1";
		DatabaseUtil.addTransaction(item);
		Constants.DB_NAME = dbName;
		Utils.initDatabase(activity);
	}

	@Test
	public void queryChatSendStopAndChatAgain() {
		saveTopup("TX5501");
		orderPaid("TX5501");

		type(R.id.et_search, "TX55");
		ListView suggestions = (ListView) view(R.id.lv_transaction_id);
		assertEquals("TX5501", suggestions.getAdapter().getItem(0));
		suggestions.performItemClick(null, 0, 0);
		assertEquals("TX5501", text(R.id.et_search));

		click(R.id.btn_query);
		Screens.waitUntil("the query answer", 10000, () -> text(R.id.btn_query).equals("Chat"));
		assertTrue(queried().contains("TX5501"));
		assertEquals("TX5501", text(R.id.tv_trans_id));
		assertEquals("Lagos Mobile", text(R.id.tv_operator));
		assertEquals("2348031234567", text(R.id.tv_phone_number));
		assertEquals("Successful", text(R.id.tv_payment_report));
		assertEquals("Successful", text(R.id.tv_topup_report));

		chatAndSend("My top-up has not arrived");
		// the Enter key sends too
		type(R.id.et_message, "Phone 2348031234567");
		EditText message = (EditText) view(R.id.et_message);
		message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Screens.waitUntil("the answer to the line sent by Enter", 10000, () -> chatLines().contains("support@helpdesk.example : Received: Phone 2348031234567"));
		assertTrue(chatLines().contains(Setup.EMAIL + " : Phone 2348031234567"));

		int ends = standIn.requests("/api/account/YOUR_SITE_ID/chat/").size();
		click(R.id.btn_query);
		assertEquals("Chat", text(R.id.btn_query));
		assertFalse(view(R.id.btn_send).isEnabled());
		assertTrue(chatLines().get(chatLines().size() - 1).endsWith("Chat session is ended..."));
		Screens.waitUntil("the end of the chat", 10000, () -> {
			List<StandIn.Request> requests = standIn.requests("/api/account/YOUR_SITE_ID/chat/");
			return requests.size() > ends && requests.get(requests.size() - 1).path.endsWith("/end");
		});

		// a new chat starts after Stop
		chatAndSend("Any news?");
	}

	@Test
	public void unknownTransactionIdDoesNotExist() {
		// not saved on this phone: refused before any request
		type(R.id.et_search, "TX0000");
		click(R.id.btn_query);
		assertEquals("Transaction ID does not exist.", dialogMessage());
		assertFalse(queried().contains("TX0000"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// saved on this phone but unknown to the server
		saveTopup("TX0001");
		type(R.id.et_search, "TX0001");
		click(R.id.btn_query);
		Screens.waitUntil("the warning", 10000, () -> "Transaction ID does not exist.".equals(dialogMessage()));
		assertTrue(queried().contains("TX0001"));
		assertEquals("Query", text(R.id.btn_query));
	}

	/** Chat: the agent greets; a line sent shows with the agent's answer. */
	private void chatAndSend(String line) {
		click(R.id.btn_query);
		assertEquals("Stop", text(R.id.btn_query));
		Screens.waitUntil("the agent", 10000, () -> chatLines().size() > 0 && chatLines().get(0).startsWith("support@helpdesk.example : Agent has joined chat"));
		type(R.id.et_message, line);
		click(R.id.btn_send);
		Screens.waitUntil("the answer", 10000, () -> chatLines().contains("support@helpdesk.example : Received: " + line));
		assertTrue(chatLines().contains(Setup.EMAIL + " : " + line));
		assertEquals("", text(R.id.et_message));
		String sent = null;
		for (StandIn.Request request : standIn.requests("/api/account/YOUR_SITE_ID/chat/"))
			if (request.path.endsWith("/line"))
				sent = request.field("text");
		assertEquals(line, sent);
	}

	/** The transaction ids sent to the top-up server's status query (cmd 3). */
	private List<String> queried() {
		List<String> ids = new ArrayList<>();
		for (StandIn.Request request : standIn.requests("/webservices/api.php"))
			if ("3".equals(request.field("cmd")))
				ids.add(request.field("tranx_id"));
		return ids;
	}

	/** The message of the dialog on screen, if any. */
	private static String dialogMessage() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The chat rows as shown, below the transaction summary. */
	private List<String> chatLines() {
		ListView list = (ListView) view(R.id.lv_chat);
		ListAdapter adapter = list.getAdapter();
		List<String> lines = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null && ((MessageItem) adapter.getItem(i)).message != null)
				lines.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_message)).getText().toString());
		return lines;
	}

	/** A view of the live support screen. */
	private View view(int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("liveSupport").getView().findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
		idle();
	}

	private void click(int id) {
		((Button) view(id)).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
