package stubs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the top-up server (webservices/api.php, form POSTs with cmd). Its answers come
 * from its own small catalogue. Each command is registered with command(cmd, route); the
 * services beside this class register the commands of their screens in their constructors.
 */
public class TopupServer {

    private final Map<String, StandIn.Route> commands = new LinkedHashMap<>();

    TopupServer(StandIn standIn) {
        standIn.on("/webservices/api.php", this::api);
        command("3", this::transactionStatus);
    }

    public synchronized void command(String cmd, StandIn.Route route) {
        commands.put(cmd, route);
    }

    private void api(StandIn.Request request) throws java.io.IOException {
        StandIn.Route route;
        synchronized (this) {
            route = commands.get(request.field("cmd"));
        }
        if (route == null)
            request.reply(404, "{\"STATUS\":1,\"MESSAGE\":\"unknown cmd " + request.field("cmd") + "\"}");
        else
            route.handle(request);
    }

    /** Transactions this server has taken, by tranx_id: {TOPUP_STATUS, PAYMENT_STATUS}, 0 pending, 1 successful. */
    private final Map<String, int[]> transactions = new HashMap<>();

    /** A test's own call: the server has taken the top-up tranxId, with these statuses. */
    public synchronized void setTransactionStatus(String tranxId, int topupStatus, int paymentStatus) {
        transactions.put(tranxId, new int[] {topupStatus, paymentStatus});
    }

    /** cmd 3: the status of a transaction this server has taken; STATUS "001" for any other id. */
    private synchronized void transactionStatus(StandIn.Request request) {
        int[] status = transactions.get(request.field("tranx_id"));
        if (status == null)
            request.reply("{\"STATUS\":\"001\",\"MESSAGE\":\"No transaction " + request.field("tranx_id") + "\"}");
        else
            request.reply("{\"STATUS\":\"000\",\"MESSAGE\":[{\"TOPUP_STATUS\":" + status[0] + ",\"PAYMENT_STATUS\":" + status[1] + "}]}");
    }
}
