package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS and app-registration service (api/v1/... and msp/api/v1/...): it registers
 * apps, hands out activation codes for the sender phones it is asked about, and keeps the numbers
 * pushed from a phone book under a new Contact Id so that the id can be sized later, and keeps
 * each invitation sent to friends (send-sms). It sends no SMS: the activation code goes back in
 * the reply, as the app expects.
 */
public class SmsServer {

    /** An app registration: what apps/create received. */
    public static final class App {
        public final String authToken, email, clientId, country;

        App(String authToken, String email, String clientId, String country) {
            this.authToken = authToken;
            this.email = email;
            this.clientId = clientId;
            this.country = country;
        }
    }

    /** An invitation: who sends it (send-sms's sender fields) and to which numbers. */
    public static final class Invitation {
        public final String sender, countryCode, operatorId, email;
        public final List<String> numbers;

        Invitation(String sender, String countryCode, String operatorId, String email, List<String> numbers) {
            this.sender = sender;
            this.countryCode = countryCode;
            this.operatorId = operatorId;
            this.email = email;
            this.numbers = numbers;
        }
    }

    public final List<App> apps = new ArrayList<>();
    public final List<Invitation> invitations = new ArrayList<>();
    /** Activation code per phone number (country code + number), the last one asked for. */
    public final Map<String, String> activationCodes = new LinkedHashMap<>();
    /** Pushed numbers per Contact Id. */
    public final Map<String, List<String>> contactIds = new LinkedHashMap<>();

    SmsServer(StandIn standIn) {
        standIn.on("/msp/api/v1/apps/create", this::createApp);
        standIn.on("/api/v1/request-activation", this::requestActivation);
        standIn.on("/api/v1/push-phone-numbers", this::pushNumbers);
        standIn.on("/api/v1/number-of-phone-numbers", this::countNumbers);
        standIn.on("/msp/api/v1/send-sms", this::sendSms);
    }

    /** An invitation from a registered app (auth_token from apps/create) to one or more numbers. */
    private synchronized void sendSms(StandIn.Request request) {
        String token = request.field("auth_token");
        boolean registered = false;
        for (App app : apps)
            registered |= app.authToken.equals(token);
        List<String> numbers = request.fields("phone_number[]");
        if (!registered)
            request.reply("{\"error\":\"true\",\"body\":\"Invalid auth token\"}");
        else if (numbers.isEmpty())
            request.reply("{\"error\":\"true\",\"body\":\"no phone numbers\"}");
        else {
            invitations.add(new Invitation(request.field("sender_name"), request.field("sender_country_code"),
                    request.field("operator_id"), request.field("sender_email"), new ArrayList<>(numbers)));
            request.reply("{\"error\":\"false\",\"body\":{\"sent\":\"" + numbers.size() + "\"}}");
        }
    }

    private synchronized void createApp(StandIn.Request request) {
        String email = request.field("email");
        if (email == null || email.isEmpty()) {
            request.reply("{\"error\":\"true\",\"body\":\"email is required\"}");
            return;
        }
        String token = String.format("app%04d%08x", apps.size() + 1, email.hashCode());
        apps.add(new App(token, email, request.field("client_id"), request.field("installation_country")));
        request.reply("{\"error\":\"false\",\"body\":{\"auth_token\":\"" + token + "\"}}");
    }

    private synchronized void requestActivation(StandIn.Request request) {
        String phone = request.field("phone_number");
        if (phone == null || phone.isEmpty()) {
            request.reply("{\"error\":\"true\",\"body\":\"phone_number is required\"}");
            return;
        }
        String code = String.format("%04d", Math.floorMod((phone + activationCodes.size()).hashCode(), 10000));
        activationCodes.put(phone, code);
        request.reply("{\"error\":\"false\",\"body\":{\"activation_code\":\"" + code + "\"}}");
    }

    private synchronized void pushNumbers(StandIn.Request request) {
        List<String> numbers = request.fields("phone_number[]");
        if (numbers.isEmpty()) {
            request.reply("{\"error\":\"true\",\"body\":\"no phone numbers\"}");
            return;
        }
        String id = "NK" + (1000 + contactIds.size() + 1);
        contactIds.put(id, new ArrayList<>(numbers));
        request.reply("{\"error\":\"false\",\"body\":{\"contact_id\":\"" + id + "\"}}");
    }

    private synchronized void countNumbers(StandIn.Request request) {
        List<String> numbers = contactIds.get(request.field("contact_id"));
        if (numbers == null)
            request.reply("{\"error\":\"true\",\"body\":\"Invalid contact id\"}");
        else
            request.reply("{\"error\":\"false\",\"body\":{\"count\":\"" + numbers.size() + "\"}}");
    }

    /** The numbers pushed under a Contact Id, or an empty list. */
    public synchronized List<String> numbers(String contactId) {
        List<String> numbers = contactIds.get(contactId);
        return numbers == null ? new ArrayList<>() : new ArrayList<>(numbers);
    }
}
