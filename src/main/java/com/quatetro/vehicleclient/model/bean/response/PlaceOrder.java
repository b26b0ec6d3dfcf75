/*
 * Response bean for a placed order, extending ResultBean with the order's id, its RetailPlan
 * items, a status string and a total cash price, all held through plain getters and setters that
 * do no checking.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.math.BigDecimal;
import java.util.List;

public class PlaceOrder extends ResultBean {
    private long id;
    private List<RetailPlan> items;
    private String status;//orderstatus
    /**
     * BigDecimal keeps the total as an exact decimal; it stays null until setTotalCashPrice is
     * called.
     */
    private BigDecimal totalCashPrice;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<RetailPlan> getItems() {
        return items;
    }

    public void setItems(List<RetailPlan> items) {
        this.items = items;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getTotalCashPrice() {
        return totalCashPrice;
    }

    public void setTotalCashPrice(BigDecimal totalCashPrice) {
        this.totalCashPrice = totalCashPrice;
    }
}
