package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the top-up server (webservices/api.php, form POSTs with cmd). Its answers come
 * from its own small catalogue below (the countries and operators of src/main/sql/catalogue.sql,
 * with their products, coefficients, gateways, fees and exchange rates), filtered by the request's
 * values. It hands out a token and client id per device (cmd 4) and refuses the other commands
 * without them. Each command is registered with command(cmd, route); the services beside this
 * class register the commands of their screens in their constructors.
 */
public class TopupServer {

    public static final class Country {
        public final int id;
        public final String name, code, currency;
        /** US dollars and naira for one unit of the local currency. */
        public final double usdRate, nairaRate;
        boolean served = true;

        Country(int id, String name, String code, String currency, double usdRate, double nairaRate) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.currency = currency;
            this.usdRate = usdRate;
            this.nairaRate = nairaRate;
        }
    }

    public static final class Operator {
        public final int id, countryId;
        public final String name, phonePrefix;
        /** Fee factor for numbers with phonePrefix; margin added to each gateway's coefficient. */
        public final double fee, margin;

        Operator(int id, int countryId, String name, String phonePrefix, double fee, double margin) {
            this.id = id;
            this.countryId = countryId;
            this.name = name;
            this.phonePrefix = phonePrefix;
            this.fee = fee;
            this.margin = margin;
        }
    }

    public static final class Gateway {
        public final int id;
        public final String name, currency;
        public final int minimum;
        /** The gateway's charge on top of the top-up, as a fraction. */
        public final double charge;

        Gateway(int id, String name, String currency, int minimum, double charge) {
            this.id = id;
            this.name = name;
            this.currency = currency;
            this.minimum = minimum;
            this.charge = charge;
        }
    }

    /** A range product (lower and upper bound in local currency) or a fixed face value (lower == upper). */
    public static final class Product {
        public final int id, operatorId;
        public final double localLow, localHigh;
        public final boolean range;

        Product(int id, int operatorId, double localLow, double localHigh, boolean range) {
            this.id = id;
            this.operatorId = operatorId;
            this.localLow = localLow;
            this.localHigh = localHigh;
            this.range = range;
        }
    }

    /** A device the server has given a token (cmd 4), with what it sent. */
    public static final class Client {
        public final String id, token, deviceId;
        public String email, phone, discount;

        Client(String id, String token, String deviceId) {
            this.id = id;
            this.token = token;
            this.deviceId = deviceId;
        }
    }

    /** The United States row of the exchange rates: the app converts USD to naira through it. */
    public static final int USA = 244;
    private static final double NAIRA_PER_USD = 1500;

    private final List<Country> countries = new ArrayList<>();
    private final List<Operator> operators = new ArrayList<>();
    private final List<Gateway> gateways = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Random random = new Random();

    private final Map<String, StandIn.Route> commands = new LinkedHashMap<>();

    TopupServer(StandIn standIn) {
        countries.add(new Country(1, "Ghana", "233", "GHS", 1 / 15.0, NAIRA_PER_USD / 15));
        countries.add(new Country(2, "Kenya", "254", "KES", 1 / 130.0, NAIRA_PER_USD / 130));
        countries.add(new Country(3, "Nigeria", "234", "NGN", 1 / NAIRA_PER_USD, 1));
        operators.add(new Operator(1, 1, "MTN Ghana", "2441", 1.02, 0.00));
        operators.add(new Operator(2, 1, "Vodafone Ghana", "2021", 1.03, 0.01));
        operators.add(new Operator(3, 2, "Safaricom", "7221", 1.02, 0.00));
        operators.add(new Operator(4, 2, "Airtel Kenya", "7331", 1.03, 0.01));
        operators.add(new Operator(5, 3, "MTN Nigeria", "8031", 1.01, 0.00));
        operators.add(new Operator(6, 3, "Glo", "8051", 1.02, 0.01));
        // Ids 1-9 in order: the app picks a gateway by position, id - 1 (setup appends its own PayPal
        // row after them). Gift codes are worth US dollars.
        gateways.add(new Gateway(1, "Interswitch", "NGN", 100, 0.05));
        gateways.add(new Gateway(2, "Google Checkout", "USD", 1, 0.04));
        gateways.add(new Gateway(3, "Visa", "USD", 1, 0.04));
        gateways.add(new Gateway(4, "eTranzact", "NGN", 100, 0.05));
        gateways.add(new Gateway(5, "Verve", "NGN", 100, 0.05));
        gateways.add(new Gateway(6, "Amazon Payments", "USD", 1, 0.04));
        gateways.add(new Gateway(7, "Paypal", "USD", 10, 0.04));
        gateways.add(new Gateway(8, "Google Wallet", "USD", 1, 0.04));
        gateways.add(new Gateway(9, "Gift code", "USD", 0, 0.00));
        // Range products: one per operator; fixed ones: several face values.
        products.add(new Product(11, 1, 1, 500, true));
        products.add(new Product(21, 2, 5, 5, false));
        products.add(new Product(22, 2, 10, 10, false));
        products.add(new Product(23, 2, 20, 20, false));
        products.add(new Product(31, 3, 10, 10000, true));
        products.add(new Product(41, 4, 50, 50, false));
        products.add(new Product(42, 4, 100, 100, false));
        products.add(new Product(43, 4, 200, 200, false));
        products.add(new Product(51, 5, 50, 50000, true));
        products.add(new Product(61, 6, 100, 100, false));
        products.add(new Product(62, 6, 200, 200, false));
        products.add(new Product(63, 6, 500, 500, false));
        products.add(new Product(64, 6, 1000, 1000, false));

        standIn.on("/webservices/api.php", this::api);
        command("11", json(this::countries));
        command("4", json(this::authToken));
        command("32", json(this::verveSettings));
        command("2", json(this::coefficients));
        command("7", json(this::gateways));
        command("8", json(this::products));
        command("9", json(this::operators));
        command("16", json(this::fees));
        command("6", json(this::exchangeRates));
    }

    /** A route that builds its answer with org.json. */
    public interface JsonRoute {
        void handle(StandIn.Request request) throws JSONException;
    }

    public static StandIn.Route json(JsonRoute route) {
        return request -> {
            try {
                route.handle(request);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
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

    // ---- read access for the other services and for tests ----

    public synchronized List<Country> countries() {
        return new ArrayList<>(countries);
    }

    public synchronized Country country(int id) {
        for (Country country : countries)
            if (country.id == id)
                return country;
        return null;
    }

    public synchronized List<Operator> operators(int countryId) {
        List<Operator> found = new ArrayList<>();
        for (Operator operator : operators)
            if (operator.countryId == countryId)
                found.add(operator);
        return found;
    }

    public synchronized Operator operator(int id) {
        for (Operator operator : operators)
            if (operator.id == id)
                return operator;
        return null;
    }

    public synchronized List<Product> products(int operatorId) {
        List<Product> found = new ArrayList<>();
        for (Product product : products)
            if (product.operatorId == operatorId)
                found.add(product);
        return found;
    }

    public synchronized Product product(int id) {
        for (Product product : products)
            if (product.id == id)
                return product;
        return null;
    }

    public synchronized List<Gateway> gateways() {
        return new ArrayList<>(gateways);
    }

    public synchronized Gateway gateway(int id) {
        for (Gateway gateway : gateways)
            if (gateway.id == id)
                return gateway;
        return null;
    }

    /** What one unit of a top-up costs through a gateway: 1 + the gateway's charge + the operator's margin. */
    public double coefficient(int operatorId, int gatewayId) {
        return round(1 + gateway(gatewayId).charge + operator(operatorId).margin);
    }

    public synchronized Client client(String clientId) {
        return clientId == null ? null : clients.get(clientId);
    }

    /**
     * Refuses a request without a valid authtoken and client_id (answers it and returns true):
     * HTTP 401, so the app's onFailure shows its error.
     */
    public boolean refused(StandIn.Request request) {
        Client client = client(request.field("client_id"));
        String token = request.field("authtoken");
        if (token != null && !token.isEmpty() && client != null && client.token.equals(token))
            return false;
        request.reply(401, "{\"STATUS\":1,\"MESSAGE\":\"" + (token == null || token.isEmpty() ? "Missing authtoken"
                : client == null ? "Unknown client_id" : "Invalid authtoken") + "\"}");
        return true;
    }

    /** A test's own call: the server stops (or starts again) serving a country. */
    public synchronized void setServed(int countryId, boolean served) {
        country(countryId).served = served;
    }

    // ---- the commands ----

    /** cmd 11: the countries served. */
    private synchronized void countries(StandIn.Request request) throws JSONException {
        JSONArray list = new JSONArray();
        for (Country country : countries)
            if (country.served)
                list.put(new JSONObject().put("ID", country.id).put("COUNTRY", country.name)
                        .put("COUNTRY_CODE", country.code).put("CURRENCY", country.currency));
        reply(request, list);
    }

    /** cmd 4: a token and client id for the device (the same client when the device asks again). */
    private synchronized void authToken(StandIn.Request request) throws JSONException {
        String device = request.field("device_id");
        String email = request.field("Email");
        if (device == null || device.isEmpty() || email == null || !email.contains("@")) {
            request.reply("{\"STATUS\":1,\"MESSAGE\":\"Email and device_id are required\"}");
            return;
        }
        Client client = null;
        for (Client known : clients.values())
            if (known.deviceId.equals(device))
                client = known;
        if (client == null) {
            client = new Client(String.valueOf(1000 + clients.size() + 1), Long.toHexString(random.nextLong()), device);
            clients.put(client.id, client);
        }
        client.email = email;
        client.phone = request.field("phone_number");
        client.discount = request.field("discount_code");
        request.reply(new JSONObject().put("STATUS", 0)
                .put("MESSAGE", new JSONObject().put("Token", client.token).put("Client_ID", client.id)).toString());
    }

    /** cmd 32: the Verve gateway's settings for this client. */
    private void verveSettings(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        Gateway verve = gateway(5);
        JSONArray params = new JSONArray()
                .put(new JSONObject().put("NAME", "client_id").put("VALUE", "verve-" + request.field("client_id")))
                .put(new JSONObject().put("NAME", "client_secret").put("VALUE", Integer.toHexString(request.field("authtoken").hashCode())))
                .put(new JSONObject().put("NAME", "merchant_account").put("VALUE", "MA" + request.field("client_id")))
                .put(new JSONObject().put("NAME", "payment_code").put("VALUE", "0" + request.field("client_id")));
        reply(request, new JSONArray().put(new JSONObject().put("GATEWAY_NAME", verve.name).put("GATEWAY_ID", verve.id)
                .put("MINIMUM_AMOUNT", verve.minimum).put("GATEWAY_CURRENCY", verve.currency).put("PARAMS", params)));
    }

    /** cmd 2: the coefficient of each operator of the country through each gateway (PayPal, gift codes included). */
    private void coefficients(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        JSONArray list = new JSONArray();
        for (Country country : requested(request))
            for (Operator operator : operators(country.id))
                for (Gateway gateway : gateways()) {
                    double coefficient = coefficient(operator.id, gateway.id);
                    list.put(new JSONObject().put("OPERATOR_ID", operator.id).put("OPERATOR", operator.name)
                            .put("COUNTRY_ID", country.id).put("COUNTRY", country.name).put("PAYMENT_GATEWAY_ID", gateway.id)
                            .put("USD_COEFFICIENT", coefficient).put("LOCAL_COEFFICIENT", coefficient));
                }
        reply(request, list);
    }

    /** cmd 7: the payment gateways with their minimums. */
    private synchronized void gateways(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        JSONArray list = new JSONArray();
        for (Gateway gateway : gateways)
            list.put(new JSONObject().put("ID", gateway.id).put("PAYMENT_GATEWAY", gateway.name)
                    .put("GATEWAY_CURRENCY", gateway.currency).put("GATEWAY_MINIMUM_LIMIT", gateway.minimum));
        reply(request, list);
    }

    /** cmd 8: the products of the country's operators, in local currency and in USD. */
    private void products(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        JSONArray list = new JSONArray();
        for (Country country : requested(request))
            for (Operator operator : operators(country.id))
                for (Product product : products(operator.id)) {
                    JSONObject item = new JSONObject().put("PRODUCT_ID", product.id).put("OPERATOR_ID", operator.id)
                            .put("OPERATOR_NAME", operator.name).put("COUNTRY_NAME", country.name);
                    if (product.range)
                        item.put("LOCAL_LOWER_BOUND", product.localLow).put("LOCAL_UPPER_BOUND", product.localHigh)
                                .put("USD_LOWER_BOUND", money(product.localLow * country.usdRate))
                                .put("USD_UPPER_BOUND", money(product.localHigh * country.usdRate));
                    else
                        item.put("LOCAL_FACE_VALUE", product.localLow).put("USD_FACE_VALUE", money(product.localLow * country.usdRate));
                    list.put(item);
                }
        reply(request, list);
    }

    /** cmd 9: the operators of the country. */
    private void operators(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        JSONArray list = new JSONArray();
        for (Country country : requested(request))
            for (Operator operator : operators(country.id))
                list.put(new JSONObject().put("OPERATOR_ID", operator.id).put("OPERATOR_NAME", operator.name));
        reply(request, list);
    }

    /** cmd 16: the fee factor by phone prefix, of the country's operators (all when no country_id). */
    private void fees(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        JSONArray list = new JSONArray();
        for (Country country : request.field("country_id") == null ? countries() : requested(request))
            for (Operator operator : operators(country.id))
                list.put(new JSONObject().put("ID", operator.id).put("PHONE_PREFIX", operator.phonePrefix)
                        .put("FEE_COEFFICIENT", operator.fee));
        reply(request, list);
    }

    /** cmd 6: the exchange rates of the country (all when no country_id) and of the US dollar. */
    private void exchangeRates(StandIn.Request request) throws JSONException {
        if (refused(request))
            return;
        JSONArray list = new JSONArray();
        for (Country country : request.field("country_id") == null ? countries() : requested(request))
            list.put(new JSONObject().put("ID", country.id).put("COUNTRY", country.name)
                    .put("USD_EXCHANGE_RATE", round(country.usdRate)).put("CURRENCY_VALUE", country.currency)
                    .put("NAIRA_EXCHANGE_RATE", round(country.nairaRate)));
        list.put(new JSONObject().put("ID", USA).put("COUNTRY", "United States").put("USD_EXCHANGE_RATE", 1)
                .put("CURRENCY_VALUE", "USD").put("NAIRA_EXCHANGE_RATE", NAIRA_PER_USD));
        reply(request, list);
    }

    /** The served country named by the request's country_id (none if it names no such country). */
    private List<Country> requested(StandIn.Request request) {
        List<Country> found = new ArrayList<>();
        try {
            Country country = country(Integer.parseInt(request.field("country_id")));
            if (country != null && country.served)
                found.add(country);
        } catch (NumberFormatException e) {
            // no such country: nothing found
        }
        return found;
    }

    private static void reply(StandIn.Request request, JSONArray message) throws JSONException {
        request.reply(new JSONObject().put("STATUS", 0).put("MESSAGE", message).toString());
    }

    /** An amount in US dollars, as the server states it: to the cent. */
    public static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }
}
