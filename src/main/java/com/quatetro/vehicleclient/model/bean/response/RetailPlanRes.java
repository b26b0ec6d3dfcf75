/*
 * ResultBean response carrying a list of RetailPlan entries; the getter returns the same list
 * reference the setter stored, or null if none was set.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.util.List;

public class RetailPlanRes extends ResultBean {
    private List<RetailPlan> retailPlans;

    public List<RetailPlan> getRetailPlans() {
        return retailPlans;
    }

    public void setRetailPlans(List<RetailPlan> retailPlans) {
        this.retailPlans = retailPlans;
    }
}
