/*
 * Holds the values of a payment request. They are filled through setters only, and nothing here
 * reads them back.
 */
package com.dalverel.techquest.vervepayment.model;

/**
 * Body of the payment request.
 */
public class NewCardData {

	private String paymentCustomerNo;

	private String paymentItemCode;

	private String paymentMobileNo;

	private String secure;

	/**
	 * An int, so it stays 0 when setTtid is never called.
	 */
	private int ttid;

	/**
	 * Kept as a string; ApiConfig gives the amount in kobo.
	 */
	private String transactionAmount;

	private String pinData;

	public void setPaymentCustomerNo(String paymentCustomerNo) {
		this.paymentCustomerNo = paymentCustomerNo;
	}

	public void setPaymentItemCode(String paymentItemCode) {
		this.paymentItemCode = paymentItemCode;
	}

	public void setPaymentMobileNo(String paymentMobileNo) {
		this.paymentMobileNo = paymentMobileNo;
	}

	public void setSecure(String secure) {
		this.secure = secure;
	}

	public void setTtid(int ttid) {
		this.ttid = ttid;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public void setPinData(String pinData) {
		this.pinData = pinData;
	}
}
