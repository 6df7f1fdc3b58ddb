/*
 * Public-field record of a country-operator pair with five URL slots and sponsored text.
 */
package com.dorromex.entity;

public class ServiceItem {
    public int countryId;
    public int operatorId;
    public String url1;
    public String url2;
    public String url3;
    public String url4;
    public String url5;
    public String sponsoredText;
}
