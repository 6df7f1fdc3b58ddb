package com.dalverel.techquest.vervepayment.model;

/**
 * Body of the request that sends a verification token to a phone.
 */
public class VerifyPhoneData {

	/**
	 * Sent under the key mobileNumber.
	 */
	private String mobileNumber;

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
