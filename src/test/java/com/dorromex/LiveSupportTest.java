package com.dorromex;

import static com.dorromex.Payments.await;
import static com.dorromex.Payments.click;
import static com.dorromex.Payments.text;
import static com.dorromex.Payments.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.entity.MessageItem;
import com.dorromex.fragment.LiveSupportFragment;
import com.dorromex.fragment.TopupFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIn;

/** Live support from the menu: query a top-up placed through the app, chat with the agent about it, stop, chat again. */
@RunWith(RobolectricTestRunner.class)
public class LiveSupportTest {

	private final StandIn standIn = StandIn.start();
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void setUp() {
		controller = Payments.menu();
		menu = controller.get();
	}

	@Test
	public void queryChatSendStopAndChatAgain() {
		// paid by gift code, then one left pending on the card page
		Payments.operator(controller);
		standIn.wallet.issueGiftCode("GIFT-L1", "pass-1", "ID 77", 5);
		Payments.pay(menu, "244111222", "10");
		Payments.giftCode(menu, "GIFT-L1");
		String gift = Constants.lastTransaction.transactionId;
		Payments.menuRow(menu, R.id.layout_topup);
		await(menu, TopupFragment.class);
		Payments.pay(menu, "244333444", "20");
		Payments.cardPage(menu);
		click(menu, R.id.btn_close);
		Payments.report(menu);

		Payments.menuRow(menu, R.id.layout_chat);
		await(menu, LiveSupportFragment.class);
		type(menu, R.id.et_search, "244");
		ListView suggestions = (ListView) menu.findViewById(R.id.lv_transaction_id);
		// Only the gift top-up is suggested for "244"; the pending card-page one is left out.
		assertEquals(1, suggestions.getAdapter().getCount());
		assertEquals(gift, suggestions.getAdapter().getItem(0));
		suggestions.performItemClick(null, 0, 0);
		assertEquals(gift, text(menu, R.id.et_search));

		click(menu, R.id.btn_query);
		// The button turning into "Chat" marks the query's answer; the wait allows ten seconds.
		Screens.waitUntil("the query answer", 10000, () -> text(menu, R.id.btn_query).equals("Chat"));
		// The id must be among the status queries the server received.
		assertTrue(queried().contains(gift));
		assertEquals(gift, text(menu, R.id.tv_trans_id));
		assertEquals("MTN Ghana-Ghana", text(menu, R.id.tv_operator));
		assertEquals("233-244111222", text(menu, R.id.tv_phone_number));
		assertEquals("Successful", text(menu, R.id.tv_payment_report));
		assertEquals("Successful", text(menu, R.id.tv_topup_report));

		chatAndSend("My top-up has not arrived");
		// the Enter key sends too
		type(menu, R.id.et_message, "Number 233-244111222");
		EditText message = (EditText) menu.findViewById(R.id.et_message);
		// A down and an up of Enter in the message box send the typed line without the Send
		// button.
		message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Screens.waitUntil("the answer to the line sent by Enter", 10000, () -> chatLines().contains("support@helpdesk.example : Received: Number 233-244111222"));
		assertTrue(chatLines().contains(Setup.EMAIL + " : Number 233-244111222"));

		// Chat requests counted before Stop, so the wait below looks only at requests sent after
		// it.
		int ends = standIn.requests("/api/account/YOUR_SITE_ID/chat/").size();
		click(menu, R.id.btn_query);
		// Stop updates the button, disables Send and adds the end line at once, before the end
		// request is seen.
		assertEquals("Chat", text(menu, R.id.btn_query));
		assertFalse(menu.findViewById(R.id.btn_send).isEnabled());
		assertTrue(chatLines().get(chatLines().size() - 1).endsWith("Chat session is ended..."));
		Screens.waitUntil("the end of the chat", 10000, () -> {
			List<StandIn.Request> requests = standIn.requests("/api/account/YOUR_SITE_ID/chat/");
			// The newest chat request must be the session's end.
			return requests.size() > ends && requests.get(requests.size() - 1).path.endsWith("/end");
		});

		// a new chat starts after Stop
		chatAndSend("Any news?");
	}

	@Test
	public void anIdNotOnThisPhoneIsRefusedBeforeAnyRequest() {
		Payments.menuRow(menu, R.id.layout_chat);
		await(menu, LiveSupportFragment.class);
		type(menu, R.id.et_search, "TX0000");
		click(menu, R.id.btn_query);
		// The refusal comes before any status query, and the button keeps its "Query" label.
		assertEquals("Transaction ID does not exist.", Payments.message(Payments.dialog()));
		assertFalse(queried().contains("TX0000"));
		assertEquals("Query", text(menu, R.id.btn_query));
	}

	/** Chat: the agent greets; a line sent shows with the agent's answer. */
	private void chatAndSend(String line) {
		click(menu, R.id.btn_query);
		assertEquals("Stop", text(menu, R.id.btn_query));
		// The first chat row must be the agent joining before anything is typed.
		Screens.waitUntil("the agent", 10000, () -> chatLines().size() > 0 && chatLines().get(0).startsWith("support@helpdesk.example : Agent has joined chat"));
		type(menu, R.id.et_message, line);
		click(menu, R.id.btn_send);
		Screens.waitUntil("the answer", 10000, () -> chatLines().contains("support@helpdesk.example : Received: " + line));
		assertTrue(chatLines().contains(Setup.EMAIL + " : " + line));
		// Sending clears the message box.
		assertEquals("", text(menu, R.id.et_message));
		String sent = null;
		// Keeps the text of the last line request, so lines sent in an earlier chat of the same
		// test do not count.
		for (StandIn.Request request : standIn.requests("/api/account/YOUR_SITE_ID/chat/"))
			if (request.path.endsWith("/line"))
				sent = request.field("text");
		assertEquals(line, sent);
	}

	/** The transaction ids sent to the top-up server's status query (cmd 3). */
	private List<String> queried() {
		List<String> ids = new ArrayList<>();
		// Only requests whose cmd field is "3" count as status queries.
		for (StandIn.Request request : standIn.requests("/webservices/api.php"))
			if ("3".equals(request.field("cmd")))
				ids.add(request.field("tranx_id"));
		return ids;
	}

	/** The chat rows as shown, below the transaction summary. */
	private List<String> chatLines() {
		ListView list = (ListView) menu.findViewById(R.id.lv_chat);
		ListAdapter adapter = list.getAdapter();
		List<String> lines = new ArrayList<>();
		// Starts after the header views so the summary is skipped; a null adapter gives an empty
		// list, and items with no message are left out.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null && ((MessageItem) adapter.getItem(i)).message != null)
				lines.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_message)).getText().toString());
		return lines;
	}
}
