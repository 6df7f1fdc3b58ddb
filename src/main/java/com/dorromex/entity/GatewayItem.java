/*
 * Public-field record of a gateway's id, name and currency.
 */
package com.dorromex.entity;

public class GatewayItem {
    public int gatewayId;
    public String gatewayName;
    public String gatewayCurrency;

}
