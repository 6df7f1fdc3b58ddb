package stubs;

/**
 * Stand-in for the top-up server (webservices/api.php, form POSTs with cmd). Its answers come
 * from its own small catalogue; later issues add the commands their screens call.
 */
public class TopupServer {

    private final StandIn standIn;

    TopupServer(StandIn standIn) {
        this.standIn = standIn;
        standIn.on("/webservices/api.php", this::api);
    }

    private void api(StandIn.Request request) {
        String cmd = request.field("cmd");
        request.reply(404, "{\"STATUS\":1,\"MESSAGE\":\"unknown cmd " + cmd + "\"}");
    }
}
