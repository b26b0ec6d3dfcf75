/*
 * Gift entry with a nullable Integer money and a servicetag string, as listed in
 * RecommendApi.gift.
 */
package com.quatetro.vehicleclient.model.database;

public class GiftListApi {
    public Integer money;
    public String servicetag;
}
