/*
 * Public-field record linking a country and operator to a top-up amount type and amounts text.
 */
package com.dorromex.entity;

public class CountryOperatorItem {
    public int countryId;
    public int operatorId;
    public int topupAmountType;
    public String topupAmounts;
}
