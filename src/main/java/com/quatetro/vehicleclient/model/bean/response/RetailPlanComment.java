/*
 * Plain data holder for a list of RetailPlanFeedbacks; the getter returns the same list reference
 * the setter stored.
 */
package com.quatetro.vehicleclient.model.bean.response;

import java.util.List;

public class RetailPlanComment {
    private List<RetailPlanFeedbacks> retailPlanFeedbacks;

    public List<RetailPlanFeedbacks> getRetailPlanFeedbacks() {
        return retailPlanFeedbacks;
    }

    public void setRetailPlanFeedbacks(List<RetailPlanFeedbacks> retailPlanFeedbacks) {
        this.retailPlanFeedbacks = retailPlanFeedbacks;
    }
}
