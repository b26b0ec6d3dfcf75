/*
 * Read-only model of the app settings response: a discovery URL, service phone entries, about-page
 * data, share text, named ads and an advertisement with several URLs. There are no setters or
 * constructors that take values, so only a deserializer fills the fields. Each getter returns its
 * field as is, so any part missing from the response is null.
 */
package com.quatetro.vehicleclient.model.bean.response;

import com.quatetro.vehicleclient.model.database.AppTelsInfo;

import java.util.List;
import java.util.Map;

public class AppSettingBean {
    private Distovery distovery;
    private List<AppTelsInfo> tels;
    private About about;
    private Share share;
    /**
     * Ads are keyed by a string name; the getter hands out this same map, so changes made by
     * callers change the bean.
     */
    private Map<String, Ad> ads;
    private Advertisement advertisement;

    public Distovery getDistovery() {
        return distovery;
    }

    public List<AppTelsInfo> getTels() {
        return tels;
    }

    public About getAbout() {
        return about;
    }

    public Share getShare() {
        return share;
    }

    public Map<String, Ad> getAds() {
        return ads;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public static class Distovery {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class About {
        private String image;
        private String tel;
        private String web;

        public String getImage() {
            return image;
        }

        public String getTel() {
            return tel;
        }

        public String getWeb() {
            return web;
        }
    }

    public static class Share {
        private String content;
        private String image;
        private String title;

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Ad {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Advertisement {
        /**
         * getUrls returns this same array, so callers share it with the bean.
         */
        private String[] urls;
        private String title;

        public String[] getUrls() {
            return urls;
        }

        public String getTitle() {
            return title;
        }
    }
}
