/*
 * Serializable holder for a voucher's id, title, money value, code and end date, plus private
 * start and status fields.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class PayCoupons implements Serializable {

    /**
     * 代金券
     */
    private static final long serialVersionUID = 6575322471807777331L;

    public Long id;
    public String title;//名称
    public Double money;//多少钱
    public String code;//CODE码
    public String end;
    private String start;
    private Long status;
}
