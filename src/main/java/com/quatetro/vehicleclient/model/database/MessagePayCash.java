/*
 * Serializable public-field holder for payment figures kept as nullable Integers (original cost,
 * pay cash, should pay, coupon, saled count), plus a service standard and a type string.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class MessagePayCash implements Serializable {

    private static final long serialVersionUID = -4521427804665376507L;

    public Integer originalCost;

    public Integer payCash;

    public String serviceStandard;

    public String sType;

    public Integer shouldPay;

    public Integer coupon;

    public Integer saledCount;

    public Long id;


}
