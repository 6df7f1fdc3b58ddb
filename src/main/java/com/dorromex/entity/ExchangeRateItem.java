/*
 * Public-field record of a country's exchange rates against naira and USD, with display names.
 */
package com.dorromex.entity;

public class ExchangeRateItem {
    public int countryId;
    public float nairaExchangeRate;
    public float usdExchangeRate;
    public String countryName;
    public String currencyValue;
}
