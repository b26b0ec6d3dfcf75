/*
 * ResultBean response holding a list of RetailPlanCar entries; the setter stores the given list
 * reference as is, and the list is null until set.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.util.List;

public class RetailPlanCarS extends ResultBean {
    private List<RetailPlanCar> cartItems;

    public List<RetailPlanCar> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<RetailPlanCar> cartItems) {
        this.cartItems = cartItems;
    }
}
