/*
 * Serializable shop order: its id, its line items, the creation time as text, the total cash price
 * as a primitive double (0.0 when missing), and the status string, all read only through getters.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.io.Serializable;
import java.util.List;

public class ShopOrderItem implements Serializable {
    private long id;
    private List<ShopOrderItemInfo> items;
    private String createTime;
    private double totalCashPrice;
    private String status;//PLACED, WAIT_FOR_PAY, PAID, FAILED_TO_PAY, EXPIRED

    public long getId() {
        return id;
    }

    public List<ShopOrderItemInfo> getItems() {
        return items;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getTotalCashPrice() {
        return totalCashPrice;
    }

    public String getStatus() {
        return status;
    }
}
