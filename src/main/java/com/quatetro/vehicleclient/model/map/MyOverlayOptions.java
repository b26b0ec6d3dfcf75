/*
 * Mutable pairing of a Baidu map OverlayOptions with extra values kept beside it: a longitude, an
 * image URL, an int status and tag strings. Tags only grow through addTag, and nothing here clears
 * them.
 */
package com.quatetro.vehicleclient.model.map;

import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标注及其对应服务人员的头像、状态、经度和服务类型
 */
public class MyOverlayOptions {
    private OverlayOptions option;
    /**
     * A boxed Double, so it is null until setLng is called.
     */
    private Double lng;
    private String url;
    private int status;
    /**
     * The list is created with the object, so getTags never returns null; the getter returns this
     * same list, so callers' edits change it.
     */
    private List<String> tags = new ArrayList<String>();

    public OverlayOptions getOption() {
        return option;
    }

    public void setOption(OverlayOptions option) {
        this.option = option;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }
}
