/*
 * Serializable line of a shop order: id, title, description, image path, cash price and plan
 * count, plus a selection flag, which is the only field that can be set.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.io.Serializable;

public class ShopOrderItemInfo implements Serializable {
    private long id;
    private String title;
    private String description;
    private String imgPath;
    private Double cashPrice;
    private int planCount;
    /**
     * This flag is not transient, so a selected state is kept when the item is passed through Java
     * serialization, and it starts false otherwise.
     */
    private boolean select;//本地选中状态

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Double getCashPrice() {
        return cashPrice;
    }

    public int getPlanCount() {
        return planCount;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
