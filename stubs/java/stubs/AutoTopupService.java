package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the auto top-up subscription service (autotopup/api/v1/subscribers/create): it checks
 * and keeps each subscription the app creates (refId, name, interval, start date, card holder and
 * card, the numbers with their products and amounts) and answers the address of the
 * subscription's page, which shows it. Billing: a subscription waits for its card to be charged
 * and stays inactive unless a test's own call activates it.
 */
public class AutoTopupService {

    public static final String PAGE = "https://api.topup-service.example/autotopup/subscriptions/";

    /** One subscription as the app sent it. */
    public static final class Subscription {
        public final String refId, name, amount, interval, startDate, email, firstName, lastName;
        public final String cardNumber, expirationMonth, expirationYear, cardCode;
        public final List<String> phones, productIds, amounts, currencies;
        public boolean active;

        Subscription(StandIn.Request request) {
            refId = request.field("refId");
            name = request.field("subscriptionName");
            amount = request.field("amount");
            interval = request.field("intervalLength");
            startDate = request.field("startDate");
            email = request.field("email");
            firstName = request.field("firstName");
            lastName = request.field("lastName");
            cardNumber = request.field("creditCardNumber");
            expirationMonth = request.field("expirationMonth");
            expirationYear = request.field("expirationYear");
            cardCode = request.field("cardCode");
            phones = request.fields("phone[]");
            productIds = request.fields("product_id[]");
            amounts = request.fields("topup_amount[]");
            currencies = request.fields("topup_currency[]");
        }
    }

    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();

    AutoTopupService(StandIn standIn) {
        standIn.on("/autotopup/api/v1/subscribers/create", TopupServer.json(this::create));
        standIn.on("/autotopup/subscriptions/", this::page);
    }

    public synchronized Subscription subscription(String refId) {
        return subscriptions.get(refId);
    }

    /** A test's own call: the card was charged and the subscription runs. */
    public synchronized void activate(String refId) {
        subscriptions.get(refId).active = true;
    }

    private synchronized void create(StandIn.Request request) throws JSONException {
        Subscription subscription = new Subscription(request);
        String problem = refusal(request, subscription);
        if (problem != null) {
            request.reply(new JSONObject().put("STATUS", 1).put("MESSAGE", problem).toString());
            return;
        }
        subscriptions.put(subscription.refId, subscription);
        request.reply(new JSONObject().put("STATUS", 0).put("MESSAGE", PAGE + subscription.refId).toString());
    }

    /** Why the subscription cannot be kept, or null. */
    private String refusal(StandIn.Request request, Subscription s) {
        if (request.field("authToken") == null || request.field("authToken").isEmpty())
            return "Missing authToken";
        for (String field : new String[] {s.refId, s.name, s.amount, s.interval, s.startDate, s.firstName, s.lastName})
            if (field == null || field.trim().isEmpty())
                return "Missing subscription field";
        if (subscriptions.containsKey(s.refId))
            return "DUPLICATE TRANSACTION ID " + s.refId;
        if (!s.interval.matches("\\d+") || !s.startDate.matches("\\d{4}-\\d{2}-\\d{2}"))
            return "Invalid interval or start date";
        if (s.cardNumber == null || !s.cardNumber.matches("\\d{12,19}") || s.cardCode == null || !s.cardCode.matches("\\d{3,4}"))
            return "Invalid card number or card code";
        Calendar now = Calendar.getInstance();
        try {
            int year = Integer.parseInt(s.expirationYear), month = Integer.parseInt(s.expirationMonth);
            if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
                return "Card expired";
        } catch (NumberFormatException e) {
            return "Invalid expiration date";
        }
        if (s.phones.isEmpty() || s.phones.size() != s.productIds.size() || s.phones.size() != s.amounts.size())
            return "One product and amount per phone number";
        return null;
    }

    /** The subscription's page: what it tops up, when, and whether it runs. */
    private synchronized void page(StandIn.Request request) {
        Subscription s = subscriptions.get(request.path.substring("/autotopup/subscriptions/".length()));
        if (s == null) {
            request.reply(404, "<html><body>No such subscription</body></html>");
            return;
        }
        request.replyHtml("<html><head><title>Subscription " + s.name + "</title></head><body><p>" + String.join(", ", s.phones)
                + ": " + s.amount + ", interval length " + s.interval + ", from " + s.startDate + "</p><p>Card ending "
                + s.cardNumber.substring(s.cardNumber.length() - 4) + "</p><p>" + (s.active ? "Active" : "Awaiting card authorisation")
                + "</p></body></html>");
    }
}
