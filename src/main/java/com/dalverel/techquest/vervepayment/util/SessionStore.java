package com.dalverel.techquest.vervepayment.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalverel.techquest.vervepayment.model.User;
import com.google.gson.Gson;

import java.util.Date;

/**
 * The signed-in user, the phone numbers and the last transaction's status, kept on the device.
 */
public class SessionStore {

	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String PENDING_PHONE = "pendingPhone";
	private static final String TRANSACTION_STATUS = "transactionStatus";

	private final SharedPreferences prefs;
	private final Gson gson = new Gson();

	public SessionStore(Context context) {
		// One private file holds every key; clear() wipes all of them, password and transaction
		// status included.
		prefs = context.getSharedPreferences("vervepayment", Context.MODE_PRIVATE);
	}

	public User getUser() {
		String json = prefs.getString(USER, null);
		// Null when no user has been saved.
		return json == null ? null : gson.fromJson(json, User.class);
	}

	/**
	 * The service gives expires_in as the seconds the token has left; it is kept as the time (in
	 * seconds) at which the token runs out, which is what the session checks compare with now.
	 */
	public void saveUser(User user) {
		// Example: now is 1,700,000,000 s and expires_in is 3600, so 1,700,003,600 is stored. The
		// passed User is changed; saving the same object twice adds the time twice.
		user.setExpires_in(new Date().getTime() / 1000 + user.getExpires_in());
		putUser(user);
	}

	/**
	 * Writes the user as it is, with no expiry conversion, so the setters below do not shift the
	 * expiry again.
	 */
	private void putUser(User user) {
		// commit writes synchronously, so the value is stored when this returns.
		prefs.edit().putString(USER, gson.toJson(user)).commit();
	}

	/** Every caller passes 1: the whole session is forgotten. */
	public void clear(int level) {
		// The level is not read.
		prefs.edit().clear().commit();
	}

	public String getAccessToken() {
		User user = getUser();
		return user == null ? null : user.getAccess_token();
	}

	public void setAccessToken(String accessToken) {
		User user = getUser();
		// With no saved user, the token is dropped.
		if (user != null) {
			user.setAccess_token(accessToken);
			putUser(user);
		}
	}

	/** The user's e-mail, which is the user's id on the service. */
	public String getUserId() {
		User user = getUser();
		return user == null ? null : user.getUSER_EMAIL_ID();
	}

	public String getEmail() {
		return getUserId();
	}

	public String getPassword() {
		return prefs.getString(PASSWORD, null);
	}

	public void setPassword(String password) {
		prefs.edit().putString(PASSWORD, password).commit();
	}

	/** The number a verification token was sent to. */
	public void setPhone(String phone) {
		prefs.edit().putString(PENDING_PHONE, phone).commit();
	}

	public String getPendingPhoneNumber() {
		return prefs.getString(PENDING_PHONE, null);
	}

	public void setVerifiedPhoneNumber(String phone) {
		User user = getUser();
		// Needs a saved user: with none, getUser returns null and this throws.
		user.setUSER_VERIFIED_PHONE_ID(phone);
		putUser(user);
	}

	/** The user's verified phone, else the one a token was last sent to. */
	public String getPhone() {
		User user = getUser();
		if (user != null && user.getUSER_VERIFIED_PHONE_ID() != null)
			return user.getUSER_VERIFIED_PHONE_ID();
		return getPendingPhoneNumber();
	}

	public int getTransactionStatus() {
		// 0 when never set; the card screen writes 1 for a finished payment.
		return prefs.getInt(TRANSACTION_STATUS, 0);
	}

	public void setTransactionStatus(int status) {
		prefs.edit().putInt(TRANSACTION_STATUS, status).commit();
	}
}
