package stubs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Noksms service (webservices/v2/index.php/noksms/...): the cost of one SMS per
 * destination country, and the payment of a scheduled message. Billing: every payment is declined
 * unless a test approves its transaction id first (approve); an approved card, PayPal or ARB
 * payment gets a payment page back. The message is kept, with the numbers behind a Contact Id,
 * but never sent.
 */
public class NoksmsServer {

    private static final String PATH = "/webservices/v2/index.php/noksms/";
    /** Destination countries (ids of the catalogue) and their cost per SMS in USD. */
    private static final String[][] DESTINATIONS = {
            {"1", "Ghana", "0.04"}, {"2", "Kenya", "0.05"}, {"3", "Nigeria", "0.03"}};

    /** A paid-for message as the app sent it; recipients include the numbers of its Contact Id. */
    public static final class Order {
        public final StandIn.Request request;
        public final List<String> recipients;
        public final boolean paid;

        Order(StandIn.Request request, List<String> recipients, boolean paid) {
            this.request = request;
            this.recipients = recipients;
            this.paid = paid;
        }
    }

    private final StandIn standIn;
    private final Set<String> approved = new HashSet<>();
    public final List<Order> orders = new ArrayList<>();

    NoksmsServer(StandIn standIn) {
        this.standIn = standIn;
        standIn.on(PATH + "getdestinations", this::destinations);
        standIn.on(PATH + "pay", this::pay);
        standIn.on(PATH + "payment-page", this::paymentPage);
    }

    /** The test's own call: the payment of this transaction id will go through. */
    public synchronized void approve(String tranxId) {
        approved.add(tranxId);
    }

    private void destinations(StandIn.Request request) {
        StringBuilder list = new StringBuilder();
        for (String[] d : DESTINATIONS)
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"id\":\"%s\",\"country_name\":\"%s\",\"cost_per_sms\":\"%s\"}", d[0], d[1], d[2]));
        request.reply("{\"STATUS\":0,\"MESSAGE\":[" + list + "]}");
    }

    private synchronized void pay(StandIn.Request request) {
        String tranxId = request.field("tranx_id");
        List<String> recipients = new ArrayList<>(request.fields("recipients[]"));
        if (request.field("contact_id") != null)
            recipients.addAll(standIn.sms.numbers(request.field("contact_id")));
        boolean paid = tranxId != null && approved.contains(tranxId) && !recipients.isEmpty()
                && !request.fields("delivery_date[]").isEmpty();
        orders.add(new Order(request, recipients, paid));
        if (!paid)
            request.reply("{\"STATUS\":\"ERROR\",\"MESSAGE\":\"Payment declined\"}");
        else if ("9".equals(request.field("payment_gateway_id")) || "11".equals(request.field("payment_gateway_id")))
            request.reply("{\"STATUS\":\"OK\",\"MESSAGE\":\"Paid: " + recipients.size() + " recipients\"}");
        else
            request.reply("{\"STATUS\":\"OK\",\"MESSAGE\":\"https://" + request.host + PATH + "payment-page?tranx_id=" + tranxId + "\"}");
    }

    private synchronized void paymentPage(StandIn.Request request) {
        for (Order order : orders)
            if (order.paid && order.request.field("tranx_id").equals(request.field("tranx_id"))) {
                request.replyHtml("<html><head><title>Payment received</title></head><body>Transaction "
                        + request.field("tranx_id") + ": " + order.request.field("transaction_amount") + " paid for "
                        + order.recipients.size() + " recipients.</body></html>");
                return;
            }
        request.reply(404, "<html><body>No such payment</body></html>");
    }
}
