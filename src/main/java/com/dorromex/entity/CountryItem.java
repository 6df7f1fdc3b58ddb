/*
 * Public-field record of a country's id, name, dialing code, phone number length and currency.
 */
package com.dorromex.entity;

public class CountryItem {
    public int countryId;
    public String countryName;
    public int countryCode;
    public int phoneNumberLength;
    public String currencyName;
}
