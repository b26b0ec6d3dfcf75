/*
 * ResultBean response holding a list of ShopOrderItem entries; the accessors are named
 * getShopOrderItems and setShopOrderItems, while the backing field is called shoppingOrders.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.util.List;

public class ShopOrder extends ResultBean {
    private List<ShopOrderItem> shoppingOrders;

    public List<ShopOrderItem> getShopOrderItems() {
        return shoppingOrders;
    }

    public void setShopOrderItems(List<ShopOrderItem> shoppingOrders) {
        this.shoppingOrders = shoppingOrders;
    }
}
