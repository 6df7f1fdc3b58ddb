package com.dalverel.techquest.vervepayment.model;

/**
 * Body of the request that checks the token the user received.
 */
public class VerifyTokenData {

	/**
	 * Sent under the key token.
	 */
	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}
