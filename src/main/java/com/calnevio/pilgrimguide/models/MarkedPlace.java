/*
 * Holds one place's title, set once in the constructor and only read afterwards.
 */
package com.calnevio.pilgrimguide.models;

public class MarkedPlace {

    private String title;

    public MarkedPlace(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
