package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the payment service of the card-payment module (com.dalverel): sign-in, users, phone
 * verification tokens, payment methods and payments, under /passport and /api/v1/quickteller. It
 * issued one client id and secret and checks the signed headers of every call with them; it keeps
 * the users, their access tokens, the tokens sent to phones and the verified phones. It cannot open
 * the RSA-sealed card block, and it declines every payment unless a test calls
 * {@link #approveNextPayment()} first.
 */
public class PaymentService {

	public static final String CLIENT_ID = "merchant-client-1";
	public static final String CLIENT_SECRET = "5ecret-of-merchant-client-1";
	/** A user the service already knows, with a card and a wallet; its phone is not verified yet. */
	public static final String USER_EMAIL = "ada@example.com";
	public static final String USER_PASSWORD = "secret123";

	private static final String USERS = "/api/v1/quickteller/users";
	private static final long TOKEN_SECONDS = 43199;

	static final class Method {
		final String code, name;
		final boolean pin, expiry, cvv;

		Method(String code, String name, boolean pin, boolean expiry, boolean cvv) {
			this.code = code;
			this.name = name;
			this.pin = pin;
			this.expiry = expiry;
			this.cvv = cvv;
		}
	}

	static final class User {
		final String email, password;
		final List<Method> methods = new ArrayList<>();
		String phone, pendingPhone, smsToken;

		User(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> accessTokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int approvals;
	/** Every payment asked for, as sent (the sealed block left out), with the answer given. */
	public final List<String> payments = new ArrayList<>();

	PaymentService(StandIn standIn) {
		User ada = new User(USER_EMAIL, USER_PASSWORD);
		ada.methods.add(new Method("C1", "Verve card ending 4321", true, true, true));
		ada.methods.add(new Method("W1", "Quickteller wallet", true, false, false));
		users.put(ada.email, ada);
		standIn.on("/passport/oauth/token", this::token);
		standIn.on(USERS, this::users);
	}

	/** Lets the next payment go through. */
	public synchronized void approveNextPayment() {
		approvals++;
	}

	/** The token last sent by SMS to the user's phone, as the user reads it. */
	public synchronized String sentToken(String email) {
		User user = users.get(email);
		return user == null ? null : user.smsToken;
	}

	private synchronized void token(StandIn.Request request) {
		String auth = request.header("Authorization");
		String[] basic = auth != null && auth.startsWith("Basic ")
				? decode(auth.substring(6)).split(":", 2) : new String[0];
		if (basic.length != 2 || !CLIENT_SECRET.equals(basic[1])) {
			request.reply(401, errors("Unknown client"));
			return;
		}
		if (!signed(request, basic[0]))
			return;
		User user = users.get(request.field("username"));
		if (!"password".equals(request.field("grant_type")) || user == null
				|| !user.password.equals(request.field("password"))) {
			request.reply(401, "{\"error\":\"invalid_grant\"}");
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		// Access tokens never lapse here: the reply gives TOKEN_SECONDS as expires_in, but a token
		// keeps working until the same user signs in again, when the old one is dropped. Under the
		// OAuth 2.0 password grant that this call follows, expires_in is the token's lifetime, so
		// a real service stops accepting the token once that many seconds have passed.
		accessTokens.values().remove(user);
		accessTokens.put(accessToken, user);
		request.reply("{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\",\"expires_in\":"
				+ TOKEN_SECONDS + ",\"USER_EMAIL_ID\":\"" + user.email + "\",\"USER_VERIFIED_PHONE_ID\":"
				+ (user.phone == null ? "null" : "\"" + user.phone + "\"") + "}");
	}

	private synchronized void users(StandIn.Request request) {
		String[] parts = request.path.substring(USERS.length()).split("/");
		if (parts.length <= 1) {
			if (client(request, false) != null)
				register(request);
			return;
		}
		String rest = String.join("/", Arrays.copyOfRange(parts, 2, parts.length));
		User user = users.get(parts[1]);
		if (rest.equals("tokens") || rest.equals("tokens/verify")) {
			if (client(request, false) == null)
				return;
			if (user == null)
				request.reply(404, errors("No such user"));
			else if (rest.equals("tokens"))
				sendToken(request, user);
			else
				verify(request, user);
		} else if (rest.equals("paymentmethods") || rest.matches("paymentmethods/[^/]+/payments")) {
			JsonObject body = rest.equals("paymentmethods") ? null : json(request);
			String secure = body == null ? null : string(body, "secure");
			if (client(request, true, body == null ? new String[0] : new String[] {secure, "VVC"}) == null)
				return;
			if (user == null || accessTokens.get(bearer(request)) != user)
				request.reply(403, errors("Not signed in as this user"));
			else if (body == null)
				request.reply(methods(user));
			else
				pay(request, user, parts[3], body);
		} else
			request.reply(404, errors("No such path"));
	}

	private void register(StandIn.Request request) {
		JsonObject body = json(request);
		String email = string(body, "email"), password = string(body, "password");
		if (email == null || password == null || password.isEmpty())
			request.reply(400, errors("Email and password are required"));
		else if (users.containsKey(email))
			request.reply(403, errors("Email already exists"));
		else {
			User user = new User(email, password);
			user.methods.add(new Method("C1", "Verve card", true, true, true));
			users.put(email, user);
			request.reply(201, "");
		}
	}

	private void sendToken(StandIn.Request request, User user) {
		String phone = string(json(request), "mobileNumber");
		if (phone == null || !phone.matches("\\d{11}")) {
			request.reply(400, errors("Invalid phone number"));
			return;
		}
		user.pendingPhone = phone;
		user.smsToken = String.valueOf(100000 + random.nextInt(900000));
		request.reply(200, "");
	}

	private void verify(StandIn.Request request, User user) {
		if (user.smsToken == null || !user.smsToken.equals(string(json(request), "token"))) {
			request.contentType = "text/plain";
			request.reply(400, "The token is not valid");
			return;
		}
		user.phone = user.pendingPhone;
		user.smsToken = null;
		request.reply(200, "");
	}

	private String methods(User user) {
		StringBuilder out = new StringBuilder("[");
		for (Method method : user.methods)
			out.append(out.length() > 1 ? "," : "").append("{\"paymentMethodCode\":\"").append(method.code)
					.append("\",\"paymentMethodLongName\":\"").append(method.name)
					.append("\",\"requirePIN\":").append(method.pin).append(",\"requireExpDate\":")
					.append(method.expiry).append(",\"requireCVV2\":").append(method.cvv).append('}');
		return out.append(']').toString();
	}

	private void pay(StandIn.Request request, User user, String code, JsonObject body) {
		String amount = string(body, "transactionAmount"), pinData = string(body, "pinData");
		String secure = string(body, "secure");
		boolean known = false;
		for (Method method : user.methods)
			known |= method.code.equals(code);
		String refusal = !known ? "No such payment method"
				: user.phone == null ? "The phone number is not verified"
				: amount == null || !amount.matches("\\d+") ? "Invalid amount"
				: string(body, "paymentCustomerNo") == null || string(body, "paymentItemCode") == null
						? "Missing customer or payment item"
				: pinData == null || !pinData.matches("[0-9a-f]{16}") || secure == null
						|| !secure.matches("[0-9a-f]{512}") ? "Invalid card data" : null;
		boolean approved = refusal == null && approvals > 0;
		if (approved) {
			approvals--;
			request.reply(204, "");
		} else
			request.reply(400, errors(refusal != null ? refusal
					: String.format("Payment of N%d.%02d declined", Long.parseLong(amount) / 100,
							Long.parseLong(amount) % 100)));
		body.remove("secure");
		payments.add(user.email + " " + code + " " + body + " -> " + (approved ? "approved" : "declined"));
	}

	/**
	 * The client the request's auth header names, when its signed headers check out with the
	 * secret issued to it; else null, with a 401 answered.
	 */
	private String client(StandIn.Request request, boolean bearer, String... postData) {
		String auth = request.header("Authorization");
		String clientId = null;
		if (bearer && accessTokens.containsKey(bearer(request)))
			clientId = CLIENT_ID;
		else if (!bearer && auth != null && auth.startsWith("InterswitchAuth "))
			clientId = decode(auth.substring(16));
		return signed(request, clientId, postData) ? clientId : null;
	}

	private boolean signed(StandIn.Request request, String clientId, String... postData) {
		StringBuilder text = new StringBuilder(request.method).append('&')
				.append(encode("https://" + request.host + request.path)).append('&')
				.append(request.header("timestamp")).append('&').append(request.header("nonce")).append('&')
				.append(clientId).append('&').append(CLIENT_SECRET);
		for (String data : postData)
			text.append('&').append(data);
		if (CLIENT_ID.equals(clientId) && "SHA1".equals(request.header("signaturemethod"))
				&& sha1(text.toString()).equals(request.header("signature")))
			return true;
		request.reply(401, errors("Unknown client or bad signature"));
		return false;
	}

	private static String bearer(StandIn.Request request) {
		String auth = request.header("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
	}

	private static JsonObject json(StandIn.Request request) {
		try {
			JsonElement element = JsonParser.parseString(request.body);
			return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String string(JsonObject body, String key) {
		return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
	}

	private static String errors(String message) {
		return "{\"errors\":[{\"message\":\"" + message + "\"}]}";
	}

	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String encode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha1(String text) {
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
