/*
 * Public-field record of an operator product with lower bound, upper bound and face value, each
 * held in local currency and in USD.
 */
package com.dorromex.entity;

public class ProductItem {
    public int productId;
    public int operatorId;
    public float localLowerBound;
    public float usdLowerBound;
    public float localUpperBound;
    public float usdUpperBound;
    public float localFaceValue;
    public float usdFaceValue;
    public String operatorName;
    public String countryName;
}
