/*
 * Immutable snapshot of a position: a latitude, a longitude and a time value, all fixed at
 * construction and only readable afterwards.
 */
package com.calnevio.pilgrimguide.models;

public class TempLocation {

    private double lati;
    private double lng;
    private long time;

    public TempLocation(double lati, double lng, long time) {
        this.lati = lati;
        this.lng = lng;
        this.time = time;
    }

    public double getLati() {
        return lati;
    }

    public double getLng() {
        return lng;
    }

    public long getTime() {
        return time;
    }
}
