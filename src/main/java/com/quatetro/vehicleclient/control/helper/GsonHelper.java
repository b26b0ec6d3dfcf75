/*
 * Converts between JSON and objects through one shared Gson instance, which Gson allows across
 * threads.
 */
package com.quatetro.vehicleclient.control.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON与对象互转
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    /**
     * @return 解析失败时为null
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            // JsonSyntaxException is a subclass of JsonParseException, so malformed text is caught
            // here too.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
