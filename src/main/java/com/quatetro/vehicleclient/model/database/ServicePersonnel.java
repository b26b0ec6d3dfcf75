/*
 * Serializable public-field holder for a service worker's id, name, type, work number, photo,
 * service count and years, distance and coordinates, service tags, star rating and status.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;
import java.util.List;

public class ServicePersonnel implements Serializable {

    private static final long serialVersionUID = 3802049567248720050L;
    public Long id;
    public String name;
    public String type;
    public String workNo;
    public String headImage;
    public String sCount;
    public String sYear;
    public Double distance;
    public Double latitude;
    public Double longitude;
    public List<String> serviceTags;
    /**
     * Primitive double, so a missing rating reads as 0.0, whereas distance, latitude and longitude
     * stay null.
     */
    public double star;//星级
    public int status;

}
