/*
 * Pairs one RetailPlan with an int count, one entry of the cartItems list in RetailPlanCarS; count
 * is 0 until setCount is called.
 */
package com.quatetro.vehicleclient.model.bean.response;

public class RetailPlanCar {
    private RetailPlan retailPlan;
    private int count;

    public RetailPlan getRetailPlan() {
        return retailPlan;
    }

    public void setRetailPlan(RetailPlan retailPlan) {
        this.retailPlan = retailPlan;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
