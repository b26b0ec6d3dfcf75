/*
 * Response for the recommendation data: result code, message, promotion URL, invite code and a
 * list of GiftListApi entries.
 */
package com.quatetro.vehicleclient.model.database;

import java.util.List;

public class RecommendApi {

    public Integer result;
    public String promotionUrl;
    public String message;
    public String inviteCode;
    public List<GiftListApi> gift;

}
