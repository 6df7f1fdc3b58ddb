/*
 * Public-field record linking gateway, country and operator ids to local and USD coefficients.
 */
package com.dorromex.entity;

public class CoefficientItem {
    public int gatewayId;
    public int countryId;
    public int operatorId;
    public float localCoefficient;
    public float usdCoefficient;
    public String operatorName;
    public String countryName;
}
