package com.dalverel.techquest.vervepayment.util;

/**
 * The payment the merchant application asked for, and the service it goes to.
 */
public class ApiConfig {

	/**
	 * Null until set; requests read these when they are built, so they must be filled before the
	 * first request.
	 */
	public static String clientId;

	public static String clientSecret;

	public static String customerNo;

	public static String itemCode;

	/** In kobo. */
	public static String transactionAmount;

	public static String baseUrl;
}
