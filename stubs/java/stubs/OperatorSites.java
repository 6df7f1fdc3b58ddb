package stubs;

import java.util.Locale;

/**
 * Stand-in for the network operators' own web sites, the pages that the top-up server's cmd 12
 * links to (TopupOrders): https://www.&lt;operator&gt;.example/ and its device-settings, bundles
 * and customer-care pages, one site per operator of the top-up server's catalogue. Each page is
 * a small one, titled after its operator and what it is about.
 */
public class OperatorSites {

    /** The pages of a site: path after the host, and title. */
    private static final String[][] PAGES = {
            {"/", "Home"},
            {"/device-settings", "Device Activation and Settings"},
            {"/bundles", "Services, Bundles and Plans"},
            {"/customer-care", "Customer Service Express"}};

    private final TopupServer topup;

    OperatorSites(StandIn standIn) {
        topup = standIn.topup;
        // The sites' paths are those of a whole host, so this answers what no other service does.
        standIn.on("/", this::page);
    }

    private void page(StandIn.Request request) {
        TopupServer.Operator operator = null;
        for (TopupServer.Country country : topup.countries())
            for (TopupServer.Operator candidate : topup.operators(country.id))
                if (request.host.equals("www." + candidate.name.toLowerCase(Locale.US).replace(' ', '-') + ".example"))
                    operator = candidate;
        for (String[] page : PAGES)
            if (operator != null && page[0].equals(request.path)) {
                request.replyHtml("<html><head><title>" + operator.name + ": " + page[1] + "</title></head><body><h1>"
                        + operator.name + "</h1><h2>" + page[1] + "</h2></body></html>");
                return;
            }
        request.reply(404, "{\"error\":\"no such path\"}");
    }
}
