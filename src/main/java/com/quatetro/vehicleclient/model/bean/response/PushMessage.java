/*
 * Public-field holder for a push message; data stays an unparsed Gson JsonElement, so its shape
 * can differ from one message to the next.
 */
package com.quatetro.vehicleclient.model.bean.response;

import com.google.gson.JsonElement;

public class PushMessage {
    public Integer eventType;
    public String description;
    public String type;
    public JsonElement data;
    public String title;
}
