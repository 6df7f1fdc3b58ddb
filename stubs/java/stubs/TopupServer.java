package stubs;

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
}
