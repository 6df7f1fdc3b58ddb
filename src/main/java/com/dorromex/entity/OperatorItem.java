/*
 * Public-field record tying an operator id to its country and name.
 */
package com.dorromex.entity;

public class OperatorItem {
    public int operatorId;
    public int countryId;
    public String operatorName;
}
