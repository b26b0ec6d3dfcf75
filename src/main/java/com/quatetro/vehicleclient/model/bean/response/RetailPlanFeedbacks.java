package com.quatetro.vehicleclient.model.bean.response;

/**
 * One feedback entry: comment text, member name and published time, all strings readable only
 * through getters.
 */
public class RetailPlanFeedbacks {
    private String comment;
    private String memberName;
    private String published;

    public String getComment() {
        return comment;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getPublished() {
        return published;
    }
}
