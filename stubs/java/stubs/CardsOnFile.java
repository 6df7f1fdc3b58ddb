package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the saved-card payment API (webservices/v2/index.php/cards/... and
 * QAT/transactionlookup, whatever host the screen names): it lists the cards kept for a registered
 * phone number when the account's PIN is given, takes top-ups paid on its card page (cards/activate
 * for one number, cards/pay without a card for several) and charges a saved card (cards/pay with
 * card_id and pin). Billing: it keeps no card of its own, so a page payment stays unpaid until a
 * test's own call marks it paid or declined, and only a card a test saved with its own call can be
 * charged. The lookup answers each transaction's payment and top-up status.
 */
public class CardsOnFile {

    public static final String CARD_PAGE = "https://cards.topup-service.example/cards/checkout/";
    private static final String API = "/webservices/v2/index.php/";

    public static final class Card {
        public final String id, registeredPhone, pin, description;

        Card(String id, String registeredPhone, String pin, String description) {
            this.id = id;
            this.registeredPhone = registeredPhone;
            this.pin = pin;
            this.description = description;
        }
    }

    /** One top-up paid through this API, as the app sent it. */
    public static final class Payment {
        public final String transactionId, cardId, paymentAmount, email;
        public final List<String> phones;
        public int paymentStatus, topupStatus;

        Payment(StandIn.Request request, List<String> phones) {
            transactionId = request.field("transaction_id");
            cardId = request.field("card_id");
            paymentAmount = request.field("payment_amount");
            email = request.field("email_address");
            this.phones = phones;
        }
    }

    private final StandIn standIn;
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();

    CardsOnFile(StandIn standIn) {
        this.standIn = standIn;
        standIn.on(API + "cards/fetch", TopupServer.json(this::fetch));
        standIn.on(API + "cards/activate", TopupServer.json(request -> pay(request, list(request.field("phone_number")))));
        standIn.on(API + "cards/pay", TopupServer.json(request -> pay(request, request.field("phone_number") != null
                ? list(request.field("phone_number")) : request.fields("phone_number[]"))));
        standIn.on(API + "QAT/transactionlookup", TopupServer.json(this::lookup));
        standIn.on("/cards/checkout/", this::page);
    }

    /** A test's own call: a card kept for the registered phone (country code + number) under its PIN. */
    public synchronized Card saveCard(String registeredPhone, String pin, String description) {
        Card card = new Card("card" + (cards.size() + 1), registeredPhone, pin, description);
        cards.put(card.id, card);
        return card;
    }

    /** A test's own call: the buyer paid on the card page, and the top-up is delivered. */
    public synchronized void markPaid(String transactionId) {
        payments.get(transactionId).paymentStatus = payments.get(transactionId).topupStatus = 1;
    }

    /** A test's own call: the card page declined the payment. */
    public synchronized void markDeclined(String transactionId) {
        payments.get(transactionId).paymentStatus = payments.get(transactionId).topupStatus = 2;
    }

    public synchronized Card card(String id) {
        return cards.get(id);
    }

    public synchronized Payment payment(String transactionId) {
        return payments.get(transactionId);
    }

    /** cards/fetch: MESSAGE is the card list, or a text when the PIN opens no cards. */
    private synchronized void fetch(StandIn.Request request) throws JSONException {
        if (standIn.topup.refused(request))
            return;
        JSONArray found = new JSONArray();
        for (Card card : cards.values())
            if (card.registeredPhone.equals(request.field("registered_phone_number")) && card.pin.equals(request.field("pin")))
                found.put(new JSONObject().put("id", card.id).put("card_description", card.description));
        request.reply(new JSONObject().put("STATUS", "SUCCESS")
                .put("MESSAGE", found.length() > 0 ? found : "No cards on file for this PIN").toString());
    }

    /** cards/activate and cards/pay: a saved card is charged at once, else the card page's address. */
    private synchronized void pay(StandIn.Request request, List<String> phones) throws JSONException {
        if (standIn.topup.refused(request))
            return;
        String transactionId = request.field("transaction_id");
        String cardId = request.field("card_id");
        Card card = cardId == null ? null : cards.get(cardId);
        String problem = transactionId == null || transactionId.isEmpty() ? "Missing transaction_id"
                : payments.containsKey(transactionId) ? "Duplicate transaction_id " + transactionId
                : phones.isEmpty() || phones.size() != request.fields("product_id").size()
                        + request.fields("product_id[]").size() ? "One product per phone number"
                : cardId != null && (card == null || !card.pin.equals(request.field("pin"))) ? "Invalid card or pin" : null;
        if (problem != null) {
            request.reply(new JSONObject().put("STATUS", "ERROR").put("MESSAGE", new JSONObject().put("error", problem)).toString());
            return;
        }
        Payment payment = new Payment(request, phones);
        payments.put(transactionId, payment);
        if (card != null)
            payment.paymentStatus = payment.topupStatus = 1;
        request.reply(new JSONObject().put("STATUS", "SUCCESS").put("MESSAGE", card != null
                ? new JSONObject().put("transaction_id", transactionId)
                : new JSONObject().put("redirect", CARD_PAGE + transactionId)).toString());
    }

    /** QAT/transactionlookup: the payment's status and each number's top-up status. */
    private synchronized void lookup(StandIn.Request request) throws JSONException {
        if (standIn.topup.refused(request))
            return;
        Payment payment = payments.get(request.field("transaction_id"));
        if (payment == null) {
            request.reply(new JSONObject().put("STATUS", "ERROR").put("MESSAGE", "invalid transaction id").toString());
            return;
        }
        JSONArray details = new JSONArray();
        for (String phone : payment.phones)
            details.put(new JSONObject().put("phone_number", phone).put("topup_status", payment.topupStatus));
        request.reply(new JSONObject().put("STATUS", "SUCCESS").put("MESSAGE", new JSONObject()
                .put("payment_status", payment.paymentStatus).put("topup_details", details)).toString());
    }

    /** The card page of a payment: what is to be paid, and whether it is. */
    private synchronized void page(StandIn.Request request) {
        Payment payment = payments.get(request.path.substring("/cards/checkout/".length()));
        if (payment == null) {
            request.reply(404, "<html><body>No such payment</body></html>");
            return;
        }
        request.replyHtml("<html><head><title>Card payment " + payment.transactionId + "</title></head><body><p>Top-up of "
                + String.join(", ", payment.phones) + "</p><p>To pay: " + payment.paymentAmount + "</p><p>"
                + (payment.paymentStatus == 1 ? "Paid" : payment.paymentStatus == 2 ? "Declined" : "Not paid")
                + "</p></body></html>");
    }

    private static List<String> list(String value) {
        List<String> list = new ArrayList<>();
        if (value != null)
            list.add(value);
        return list;
    }
}
