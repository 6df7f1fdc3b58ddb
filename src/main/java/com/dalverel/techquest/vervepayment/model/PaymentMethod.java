package com.dalverel.techquest.vervepayment.model;

/**
 * A card or wallet of the user that the service can charge, and the details it needs to do so.
 */
public class PaymentMethod {

	private String paymentMethodCode;

	private String paymentMethodLongName;

	/**
	 * These flags decide which fields the card screen adds; a key missing from the JSON reads as
	 * false.
	 */
	private boolean requirePIN;

	private boolean requireExpDate;

	private boolean requireCVV2;

	public String getPaymentMethodCode() {
		return paymentMethodCode;
	}

	public String getPaymentMethodLongName() {
		return paymentMethodLongName;
	}

	public boolean isRequirePIN() {
		return requirePIN;
	}

	public boolean isRequireExpDate() {
		return requireExpDate;
	}

	public boolean isRequireCVV2() {
		return requireCVV2;
	}
}
