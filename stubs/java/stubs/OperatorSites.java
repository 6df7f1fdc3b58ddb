package stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network operators' information pages and for the top-up server's cmd 12,
 * which lists an operator's links. Each operator (the catalogue's operators 1-6) has its own
 * site, http://&lt;operator&gt;.operator.example/operator-info/&lt;page&gt;, and this class
 * serves a small page for each of its links, titled after the operator and the page.
 */
public class OperatorSites {

    private static final String PATH = "/operator-info/";

    /** The pages of a site, in the order of cmd 12's "_1".."_5": index, device, plans, customer care, home. */
    private static final String[][] PAGES = {
            {"", "Operator Information"},
            {"device", "Device Activation and Settings"},
            {"plans", "Services, Bundles and Plans"},
            {"customer-care", "Customer Service Express"},
            {"home", "Home"}};

    private static final class Operator {
        final int id;
        final int countryId;
        final String name;

        Operator(int id, int countryId, String name) {
            this.id = id;
            this.countryId = countryId;
            this.name = name;
        }

        String host() {
            return name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".operator.example";
        }
    }

    private final List<Operator> operators = new ArrayList<>();

    OperatorSites(StandIn standIn) {
        operators.add(new Operator(1, 1, "MTN Ghana"));
        operators.add(new Operator(2, 1, "Vodafone Ghana"));
        operators.add(new Operator(3, 2, "Safaricom"));
        operators.add(new Operator(4, 2, "Airtel Kenya"));
        operators.add(new Operator(5, 3, "MTN Nigeria"));
        operators.add(new Operator(6, 3, "Glo"));
        standIn.topup.command("12", this::links);
        standIn.on(PATH, this::page);
    }

    /**
     * cmd 12: the links of the operator_id asked for, or of every operator of country_id; MESSAGE
     * holds one row per operator, "_1".."_5" its pages and "_6" a line naming it.
     */
    private void links(StandIn.Request request) {
        StringBuilder rows = new StringBuilder();
        for (Operator operator : operators) {
            String id = request.field("operator_id");
            String country = request.field("country_id");
            if (id != null ? !id.equals(String.valueOf(operator.id)) : !String.valueOf(operator.countryId).equals(country))
                continue;
            rows.append(rows.length() == 0 ? "" : ",").append('{');
            for (int i = 0; i < PAGES.length; i++)
                rows.append("\"_").append(i + 1).append("\":\"http://").append(operator.host()).append(PATH).append(PAGES[i][0]).append("\",");
            rows.append("\"_6\":\"Information pages of ").append(operator.name).append("\"}");
        }
        if (rows.length() == 0)
            request.reply("{\"STATUS\":1,\"MESSAGE\":\"No such operator\"}");
        else
            request.reply("{\"STATUS\":0,\"MESSAGE\":[" + rows + "]}");
    }

    /** A page of an operator's site: the operator comes from the host, the page from the path. */
    private void page(StandIn.Request request) {
        String page = request.path.substring(PATH.length());
        for (Operator operator : operators)
            if (operator.host().equals(request.host))
                for (String[] known : PAGES)
                    if (known[0].equals(page)) {
                        request.replyHtml("<html><head><title>" + operator.name + ": " + known[1] + "</title></head><body><h1>"
                                + operator.name + "</h1><h2>" + known[1] + "</h2></body></html>");
                        return;
                    }
        request.reply(404, "{\"error\":\"no such page\"}");
    }
}
