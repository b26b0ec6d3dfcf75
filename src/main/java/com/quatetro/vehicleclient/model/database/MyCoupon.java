/*
 * Serializable view of one of the user's coupons: title, start and end, code, two tag strings,
 * money as text and an int status, all read only through getters.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

/**
 * 我的优惠券
 */
public class MyCoupon implements Serializable {

    /**
     * A fixed serial version id keeps instances serialized earlier readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String start;
    private String end;
    private String code;
    private String grouptag;//非空为赠送的券
    private String servicetag;
    /**
     * Money is a String, so any arithmetic on it requires the caller to parse it first.
     */
    private String money;
    private int status;//1生效 2已使用 3已过期 4停用

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getCode() {
        return code;
    }

    public String getGrouptag() {
        return grouptag;
    }

    public String getServicetag() {
        return servicetag;
    }

    public String getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }
}
