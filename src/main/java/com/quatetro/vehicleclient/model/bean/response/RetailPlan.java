/*
 * Serializable model of one retail plan: title, description, cash and original prices, sold count,
 * image path, on-sale flag and a list of key/value attributes. Only the image path can be changed
 * once the object is filled.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.io.Serializable;
import java.util.List;

public class RetailPlan implements Serializable {
    private long id;
    private String title;
    private String description;
    /**
     * Prices are boxed Doubles, so they are null when absent, and unboxing one without a null
     * check throws NullPointerException.
     */
    private Double cashPrice;
    private Double originalPrice;
    private int soldCount;
    private String imgPath;
    private boolean onSale;
    private List<PlanAttr> planAttrs;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Double getCashPrice() {
        return cashPrice;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public List<PlanAttr> getPlanAttrs() {
        return planAttrs;
    }

    /**
     * PlanAttr is Serializable so that a plan and its attribute list can be serialized as one
     * object.
     */
    public static class PlanAttr implements Serializable {
        private String k;
        private String v;

        public String getK() {
            return k;
        }

        public String getV() {
            return v;
        }
    }
}
