/*
 * Holds one tent entry: a label, coordinates, and optionally ct, id, updateDateTime and old_data,
 * with a getter and setter for each. The three-argument constructor leaves the optional strings
 * null and updateDateTime at 0. Serializable.
 */
package com.calnevio.pilgrimguide.models;

import java.io.Serializable;

public class Tent implements Serializable {

    /**
     * The field shares the class name, so getTent and setTent read and write this label string,
     * not a Tent object.
     */
    private String tent;
    private double lat;
    private double lng;
    private String ct;
    private String id;
    private long updateDateTime;
    private String old_data;

    public Tent() {
    }

    /**
     * Coordinates come after updateDateTime here, while the short constructor takes them right
     * after the label; lat precedes lng in both.
     */
    public Tent(String tent, String ct, String id, long updateDateTime, double lat, double lng, String old_data) {
        this.tent = tent;
        this.ct = ct;
        this.id = id;
        this.updateDateTime = updateDateTime;
        this.lat = lat;
        this.lng = lng;
        this.old_data = old_data;
    }

    public Tent(String tent, double lat, double lng) {
        this.tent = tent;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTent() {
        return tent;
    }

    public void setTent(String tent) {
        this.tent = tent;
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
