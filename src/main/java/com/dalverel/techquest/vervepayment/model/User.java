package com.dalverel.techquest.vervepayment.model;

/**
 * The signed-in user as the token request returns it; the field names are the JSON keys.
 */
public class User {

	private String access_token;

	/**
	 * The seconds left when received; after SessionStore.saveUser, the epoch second at which the
	 * token runs out.
	 */
	private long expires_in;

	/**
	 * Gson maps by field name, so the upper-case names must match the JSON keys exactly.
	 */
	private String USER_EMAIL_ID;

	private String USER_VERIFIED_PHONE_ID;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getUSER_EMAIL_ID() {
		return USER_EMAIL_ID;
	}

	public String getUSER_VERIFIED_PHONE_ID() {
		return USER_VERIFIED_PHONE_ID;
	}

	public void setUSER_VERIFIED_PHONE_ID(String phone) {
		USER_VERIFIED_PHONE_ID = phone;
	}
}
