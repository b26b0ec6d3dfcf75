/*
 * Response envelope parsed from API JSON. result holds the status code, and each data section is
 * kept as a raw JsonElement until the caller asks for it as a concrete type. Each getter converts
 * its own section through toObject, so the class passed in decides the section's shape.
 */
package com.quatetro.vehicleclient.utils;

import com.google.gson.JsonElement;
import com.quatetro.vehicleclient.control.helper.GsonHelper;

/**
 * 接口返回结果
 */
public class ApiResult {
    public int result;
    public JsonElement staffs;
    public JsonElement staff;
    public JsonElement coupons;
    private JsonElement historyOrders;
    private JsonElement cards;
    private JsonElement notice;
    private JsonElement activities;
    private JsonElement rateData;
    private JsonElement payments;

    private static <T> T toObject(JsonElement element, Class<T> clazz) {
        // A section absent from the response stays null and yields null, not an empty object.
        return element == null ? null : GsonHelper.jsonToObject(element.toString(), clazz);
    }

    public <T> T getHistoryOrders(Class<T> clazz) {
        return toObject(historyOrders, clazz);
    }

    public <T> T getCoupons(Class<T> clazz) {
        return toObject(coupons, clazz);
    }

    public <T> T getCards(Class<T> clazz) {
        return toObject(cards, clazz);
    }

    public <T> T getNotice(Class<T> clazz) {
        return toObject(notice, clazz);
    }

    public <T> T getActivities(Class<T> clazz) {
        return toObject(activities, clazz);
    }

    public <T> T getRateData(Class<T> clazz) {
        return toObject(rateData, clazz);
    }

    public <T> T getPayments(Class<T> clazz) {
        return toObject(payments, clazz);
    }
}
