package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the top-up server's orders (webservices/api.php) and for the payment page it sends
 * buyers to. cmd 1 (one number) and cmd 13 (several) keep the order and answer the URL of its
 * payment page; cmd 3 answers an order's status. Payment is billing: an order stays unpaid
 * (PAYMENT_STATUS and TOPUP_STATUS 0) until a test's own call marks it paid (then the top-up is
 * delivered: both 1) or declined (both 2). Also cmd 12 (an operator's service pages) and cmd 17
 * (when the catalogue was last updated), from the top-up server's catalogue.
 */
public class TopupOrders {

    public static final String PAYMENT_PAGE = "https://payments.topup-portal.example/checkout/";

    /** One order as the app sent it, with its status. */
    public static final class Order {
        public final String tranxId, cmd, gateway, email, paymentAmount, paymentCurrency;
        public final List<String> phones, productIds, amounts;
        public int paymentStatus, topupStatus;

        Order(StandIn.Request request, List<String> phones, List<String> productIds, List<String> amounts) {
            tranxId = request.field("tranx_id");
            cmd = request.field("cmd");
            gateway = request.field("payment_gateway");
            email = request.field("email");
            paymentAmount = request.field("payment_amount");
            paymentCurrency = request.field("payment_currency");
            this.phones = phones;
            this.productIds = productIds;
            this.amounts = amounts;
        }
    }

    private final TopupServer topup;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final String updated = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    TopupOrders(StandIn standIn) {
        topup = standIn.topup;
        topup.command("1", TopupServer.json(request -> order(request, list(request.field("phone")),
                list(request.field("product_id")), list(request.field("topup_amount")))));
        topup.command("13", TopupServer.json(request -> order(request, request.fields("phone[]"),
                request.fields("product_id[]"), request.fields("topup_amount[]"))));
        topup.command("3", TopupServer.json(this::status));
        topup.command("12", TopupServer.json(this::servicePages));
        topup.command("17", TopupServer.json(this::updates));
        standIn.on("/checkout/", this::paymentPage);
    }

    /** The order with this transaction id, or null. */
    public synchronized Order order(String tranxId) {
        return orders.get(tranxId);
    }

    /** A test's own call: the buyer paid the order, and the top-up is delivered. */
    public synchronized void markPaid(String tranxId) {
        orders.get(tranxId).paymentStatus = orders.get(tranxId).topupStatus = 1;
    }

    /** A test's own call: the payment service declined the order. */
    public synchronized void markDeclined(String tranxId) {
        orders.get(tranxId).paymentStatus = orders.get(tranxId).topupStatus = 2;
    }

    /** An order settled at once by another way to pay (merchant wallet, gift code): cmd 3 reports it. */
    public synchronized void settled(StandIn.Request request, List<String> phones, List<String> productIds,
            List<String> amounts, int paymentStatus, int topupStatus) {
        Order order = new Order(request, phones, productIds, amounts);
        order.paymentStatus = paymentStatus;
        order.topupStatus = topupStatus;
        orders.put(order.tranxId, order);
    }

    private synchronized void order(StandIn.Request request, List<String> phones, List<String> productIds,
            List<String> amounts) throws JSONException {
        if (topup.refused(request))
            return;
        String tranxId = request.field("tranx_id");
        String problem = tranxId == null || tranxId.isEmpty() ? "Missing tranx_id"
                : orders.containsKey(tranxId) ? "DUPLICATE TRANSACTION ID " + tranxId
                : phones.isEmpty() || phones.size() != productIds.size() || phones.size() != amounts.size()
                        ? "One product and amount per phone number" : null;
        for (int i = 0; problem == null && i < phones.size(); i++)
            problem = refusal(phones.get(i), productIds.get(i), amounts.get(i));
        if (problem != null) {
            request.reply(new JSONObject().put("STATUS", 1).put("MESSAGE", problem).toString());
            return;
        }
        orders.put(tranxId, new Order(request, phones, productIds, amounts));
        request.reply(new JSONObject().put("STATUS", 0).put("MESSAGE", PAYMENT_PAGE + tranxId).toString());
    }

    /** Why the catalogue cannot top up this number with this product and amount, or null. */
    private String refusal(String phone, String productId, String amount) {
        TopupServer.Product product;
        try {
            product = topup.product(Integer.parseInt(productId));
        } catch (NumberFormatException e) {
            product = null;
        }
        if (product == null)
            return "Unknown product " + productId;
        TopupServer.Operator operator = topup.operator(product.operatorId);
        TopupServer.Country country = topup.country(operator.countryId);
        if (phone == null || !phone.startsWith(country.code) || phone.length() < country.code.length() + 8)
            return "Not a " + country.name + " number: " + phone;
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException | NullPointerException e) {
            return "Not an amount: " + amount;
        }
        // the app names the operator's first product and sends the amount in the currency the
        // buyer chose (local, or US dollars): it has to be one the operator offers
        for (TopupServer.Product offer : topup.products(operator.id))
            if (value >= offer.localLow && value <= offer.localHigh
                    || value >= TopupServer.money(offer.localLow * country.usdRate)
                    && value <= TopupServer.money(offer.localHigh * country.usdRate))
                return null;
        return "Amount " + amount + " not offered by " + operator.name;
    }

    /** cmd 3: the status of an order this server took; STATUS "001" for any other id. */
    private synchronized void status(StandIn.Request request) throws JSONException {
        if (topup.refused(request))
            return;
        Order order = orders.get(request.field("tranx_id"));
        if (order == null)
            request.reply(new JSONObject().put("STATUS", "001").put("MESSAGE", "No transaction " + request.field("tranx_id")).toString());
        else
            request.reply(new JSONObject().put("STATUS", "000").put("MESSAGE", new JSONArray().put(new JSONObject()
                    .put("TOPUP_STATUS", order.topupStatus).put("PAYMENT_STATUS", order.paymentStatus))).toString());
    }

    /** The payment service's page for an order: what is to be paid, and whether it is. */
    private void paymentPage(StandIn.Request request) {
        Order order = order(request.path.substring("/checkout/".length()));
        if (order == null) {
            request.reply(404, "<html><body>No such order</body></html>");
            return;
        }
        request.replyHtml("<html><head><title>Pay order " + order.tranxId + "</title></head><body><p>Top-up of "
                + String.join(", ", order.phones) + "</p><p>To pay: " + order.paymentAmount + " (currency "
                + order.paymentCurrency + ")</p><p>" + (order.paymentStatus == 1 ? "Paid" : order.paymentStatus == 2
                ? "Declined" : "Not paid") + "</p></body></html>");
    }

    /** cmd 12: the service pages of the operator (the first one of the catalogue when none is given). */
    private void servicePages(StandIn.Request request) throws JSONException {
        if (topup.refused(request))
            return;
        TopupServer.Operator operator;
        try {
            operator = topup.operator(Integer.parseInt(request.field("operator_id")));
        } catch (NumberFormatException e) {
            operator = null;
        }
        if (operator == null) {
            request.reply(new JSONObject().put("STATUS", 1).put("MESSAGE", "Unknown operator " + request.field("operator_id")).toString());
            return;
        }
        String site = "https://www." + operator.name.toLowerCase(Locale.US).replace(' ', '-') + ".example/";
        request.reply(new JSONObject().put("STATUS", 0).put("MESSAGE", new JSONArray().put(new JSONObject()
                .put("_1", site).put("_2", site + "device-settings").put("_3", site + "bundles")
                .put("_4", site + "customer-care").put("_5", site).put("_6", operator.name + " services"))).toString());
    }

    /** cmd 17: when each part of the catalogue was last updated (this stand-in's start). */
    private void updates(StandIn.Request request) throws JSONException {
        if (topup.refused(request))
            return;
        JSONArray list = new JSONArray();
        for (String part : new String[] {"Exchange Rates", "Payment Gateway Limits", "Fees", "Products", "Operators"})
            list.put(new JSONObject().put("TABLE", part).put("DATE_UPDATED", updated));
        request.reply(new JSONObject().put("STATUS", 0).put("MESSAGE", list).toString());
    }

    private static List<String> list(String value) {
        List<String> list = new ArrayList<>();
        if (value != null)
            list.add(value);
        return list;
    }
}
