package com.calnevio.pilgrimguide.models;

/**
 * A health centre from the places nearby search: its name, address (vicinity) and position.
 */
public class HealthCareCentre {

    private String name;
    private String address;
    private double lat;
    private double lng;

    public HealthCareCentre(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
