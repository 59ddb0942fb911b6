/*
 * Holds one named place with area, type, coordinates and a fav flag, plus optional ct, id,
 * updateDateTime and old_data. Each field has a getter and setter. Two constructors fill either
 * the basic six or all ten, and the class is Serializable so an instance can be stored or passed
 * whole.
 */
package com.calnevio.pilgrimguide.models;

import java.io.Serializable;

public class HajjLocation implements Serializable {

    private String locName;
    private String locArea;
    private String locType;
    /**
     * Plain doubles default to 0.0 when not set, so an unset coordinate cannot be told apart from
     * a real zero value.
     */
    private double lat;
    private double lng;
    private boolean fav;
    private String ct;
    private String id;
    private long updateDateTime;
    private String old_data;

    public HajjLocation() {
    }

    /**
     * Takes locArea before locType. Fields not set here keep their defaults: null for ct, id and
     * old_data, and 0 for updateDateTime.
     */
    public HajjLocation(String locName, String locArea, String locType, double lat, double lng, boolean fav) {
        this.locName = locName;
        this.locArea = locArea;
        this.locType = locType;
        this.lat = lat;
        this.lng = lng;
        this.fav = fav;
    }

    /**
     * Takes locType before locArea, the opposite of the six-argument constructor, so switching
     * between the two means reordering those two strings at the call site.
     */
    public HajjLocation(String locName, String locType, String locArea, double lat, double lng, boolean fav, String ct, String id, long updateDateTime, String old_data) {
        this.locName = locName;
        this.locType = locType;
        this.locArea = locArea;
        this.lat = lat;
        this.lng = lng;
        this.fav = fav;
        this.ct = ct;
        this.id = id;
        this.updateDateTime = updateDateTime;
        this.old_data = old_data;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public String getLocType() {
        return locType;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public String getLocArea() {
        return locArea;
    }

    public void setLocArea(String locArea) {
        this.locArea = locArea;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(long updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public String getOld_data() {
        return old_data;
    }

    public void setOld_data(String old_data) {
        this.old_data = old_data;
    }
}
