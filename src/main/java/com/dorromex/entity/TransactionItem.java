/*
 * Mutable record of one top-up: the payer, country, operator, gateway, product and phone number,
 * the top-up and payment amounts, the statuses, and the list indexes chosen on screen.
 */
package com.dorromex.entity;

import java.util.Date;

public class TransactionItem {
    public String emailId;
    public int countryId;
    public int operatorId;
    public int gatewayId;
    public String network;
    public String topup_type;
    public String phoneNumber;
    public String currencyType;
    public int currencyId;
    public int productId;
    public float topupAmount;
    public float paymentAmount;
    public Date dateTime;
    public int topupStatus;
    public int paymentStatus;
    public String transactionId;
    public String transactionStatus;
    public int amountSelectedIndex;
    public int operatorSelectedIndex;
    public int countrySelectedIndex;
    public String currencyValue;
    /**
     * Marks a transaction that is part of a multiple top-up; it is false unless set.
     */
    public boolean ismultipletopup;
}
