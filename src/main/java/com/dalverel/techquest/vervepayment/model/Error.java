package com.dalverel.techquest.vervepayment.model;

/**
 * One error of the service's error body.
 */
public class Error {

	/**
	 * Filled by Gson from the "message" key of each entry.
	 */
	private String message;

	public String getMessage() {
		return message;
	}
}
