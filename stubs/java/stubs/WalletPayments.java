package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the top-up server's two ways to pay without a card (webservices/api.php): the
 * merchant wallet (cmd 10 for one number, cmd 14 for several; the password arrives as its md5) and
 * gift codes (cmd 23 and cmd 24). Billing: it knows no merchant account and no gift code, so every
 * payment is declined, until a test's own call opens an account with a balance in US dollars or
 * issues a gift code worth some US dollars. Then a payment debits the account (each number's
 * amount at the catalogue's rate) or redeems the code once, and the order is kept for cmd 3.
 */
public class WalletPayments {

    public static final class Account {
        public final String email, passwordMd5;
        public double balance;

        Account(String email, String passwordMd5, double balance) {
            this.email = email;
            this.passwordMd5 = passwordMd5;
            this.balance = balance;
        }
    }

    public static final class GiftCode {
        public final String code, password, special;
        public final double value;
        /** The transaction that redeemed it, or null. */
        public String redeemedBy;

        GiftCode(String code, String password, String special, double value) {
            this.code = code;
            this.password = password;
            this.special = special;
            this.value = value;
        }
    }

    private final StandIn standIn;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, GiftCode> giftCodes = new LinkedHashMap<>();

    WalletPayments(StandIn standIn) {
        this.standIn = standIn;
        standIn.topup.command("10", TopupServer.json(request -> merchant(request, one(request, "phone"),
                one(request, "product_id"), one(request, "topup_amount"), one(request, "topup_currency"))));
        standIn.topup.command("14", TopupServer.json(request -> merchant(request, request.fields("phone[]"),
                request.fields("product_id[]"), request.fields("topup_amount[]"), request.fields("topup_currency[]"))));
        standIn.topup.command("23", TopupServer.json(request -> giftCode(request, one(request, "phone"),
                one(request, "product_id"), one(request, "topup_amount"), one(request, "topup_currency"))));
        standIn.topup.command("24", TopupServer.json(request -> giftCode(request, request.fields("phone[]"),
                request.fields("product_id[]"), request.fields("topup_amount[]"), request.fields("topup_currency[]"))));
    }

    /** A test's own call: a merchant account with this balance (US dollars) that pays top-ups. */
    public synchronized Account openMerchantAccount(String email, String password, double usdBalance) {
        Account account = new Account(email, md5(password), usdBalance);
        accounts.put(email, account);
        return account;
    }

    /** A test's own call: a gift code worth usdValue, redeemable once with its password and special id. */
    public synchronized GiftCode issueGiftCode(String code, String password, String special, double usdValue) {
        GiftCode giftCode = new GiftCode(code, password, special, usdValue);
        giftCodes.put(code, giftCode);
        return giftCode;
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    public synchronized GiftCode giftCode(String code) {
        return giftCodes.get(code);
    }

    /** cmd 10 / 14: "000" all paid, "219" some numbers paid (TOPUP_DETAILS), else declined. */
    private synchronized void merchant(StandIn.Request request, List<String> phones, List<String> productIds,
            List<String> amounts, List<String> currencies) throws JSONException {
        if (standIn.topup.refused(request))
            return;
        String problem = refusal(request, phones, productIds, amounts);
        if (problem != null) {
            request.reply(new JSONObject().put("STATUS", "400").put("MESSAGE", problem).toString());
            return;
        }
        Account account = accounts.get(request.field("merchant_email"));
        if (account == null || !account.passwordMd5.equals(request.field("merchant_password"))) {
            standIn.orders.settled(request, phones, productIds, amounts, 2, 2);
            request.reply(new JSONObject().put("STATUS", "301").put("MESSAGE", "Invalid merchant email or password").toString());
            return;
        }
        JSONArray details = new JSONArray();
        int paid = 0;
        double rate = 1;
        for (int i = 0; i < phones.size(); i++) {
            rate = usdRate(i < currencies.size() ? currencies.get(i) : null);
            double cost = Double.parseDouble(amounts.get(i)) * rate;
            boolean enough = cost <= account.balance + 1e-9;
            if (enough) {
                account.balance -= cost;
                paid++;
            }
            details.put(new JSONObject().put("Mobile", phones.get(i)).put("Status", enough ? "Successful" : "Unsuccessful")
                    .put("Message", enough ? "Top-up delivered" : "Insufficient merchant balance"));
        }
        standIn.orders.settled(request, phones, productIds, amounts, paid > 0 ? 1 : 2, paid == phones.size() ? 1 : 2);
        JSONObject reply = new JSONObject().put("MERCHANT_BALANCE", String.valueOf(TopupServer.money(account.balance)))
                .put("EXCHANGE_RATE", String.valueOf(rate));
        if (paid == phones.size())
            reply.put("STATUS", "000").put("MESSAGE", "Top-up delivered");
        else if (paid > 0)
            reply.put("STATUS", "219").put("MESSAGE", "Some numbers were not topped up").put("TOPUP_DETAILS", details);
        else
            reply.put("STATUS", "302").put("MESSAGE", "Insufficient merchant balance");
        request.reply(reply.toString());
    }

    /** cmd 23 / 24: STATUS 0 when the code, its password and special id are good and cover the top-ups. */
    private synchronized void giftCode(StandIn.Request request, List<String> phones, List<String> productIds,
            List<String> amounts, List<String> currencies) throws JSONException {
        if (standIn.topup.refused(request))
            return;
        String problem = refusal(request, phones, productIds, amounts);
        if (problem == null) {
            GiftCode code = giftCodes.get(request.field("giftcode"));
            // Each number's amount at the catalogue's rate, as the merchant wallet debits.
            double cost = 0;
            for (int i = 0; i < amounts.size(); i++)
                cost += Double.parseDouble(amounts.get(i)) * usdRate(i < currencies.size() ? currencies.get(i) : null);
            problem = code == null || !code.password.equals(request.field("password"))
                    || !code.special.equals(request.field("special_identification")) ? "Invalid gift code"
                    : code.redeemedBy != null ? "Gift code already redeemed"
                    : cost > code.value + 1e-9 ? "Gift code value too low" : null;
            if (problem == null)
                code.redeemedBy = request.field("tranx_id");
            standIn.orders.settled(request, phones, productIds, amounts, problem == null ? 1 : 2, problem == null ? 1 : 2);
        }
        request.reply(new JSONObject().put("STATUS", problem == null ? 0 : 1)
                .put("MESSAGE", problem == null ? "Gift code redeemed" : problem).toString());
    }

    /** Why the request is no order at all (new transaction id, known products, their numbers), or null. */
    private String refusal(StandIn.Request request, List<String> phones, List<String> productIds, List<String> amounts) {
        String tranxId = request.field("tranx_id");
        if (tranxId == null || tranxId.isEmpty())
            return "Missing tranx_id";
        if (standIn.orders.order(tranxId) != null)
            return "DUPLICATE TRANSACTION ID " + tranxId;
        if (phones.isEmpty() || phones.size() != productIds.size() || phones.size() != amounts.size())
            return "One product and amount per phone number";
        for (int i = 0; i < phones.size(); i++) {
            TopupServer.Product product;
            try {
                product = standIn.topup.product(Integer.parseInt(productIds.get(i)));
                Double.parseDouble(amounts.get(i));
            } catch (NumberFormatException | NullPointerException e) {
                product = null;
            }
            if (product == null)
                return "Unknown product or amount for " + phones.get(i);
            TopupServer.Country country = standIn.topup.country(standIn.topup.operator(product.operatorId).countryId);
            if (!phones.get(i).startsWith(country.code))
                return "Not a " + country.name + " number: " + phones.get(i);
        }
        return null;
    }

    /** US dollars for one unit of the currency the app names (244 = US dollar, else a country id). */
    private double usdRate(String currency) {
        if (currency == null || currency.equals(String.valueOf(TopupServer.USA)))
            return 1;
        try {
            TopupServer.Country country = standIn.topup.country(Integer.parseInt(currency));
            return country == null ? 1 : country.usdRate;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static List<String> one(StandIn.Request request, String key) {
        List<String> list = new ArrayList<>();
        if (request.field(key) != null)
            list.add(request.field(key));
        return list;
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
