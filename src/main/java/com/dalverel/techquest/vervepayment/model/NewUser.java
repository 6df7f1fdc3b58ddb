/*
 * Holds the e-mail and password of a sign-up request; they are set through setters only.
 */
package com.dalverel.techquest.vervepayment.model;

/**
 * Body of the sign-up request.
 */
public class NewUser {

	private String email;

	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
