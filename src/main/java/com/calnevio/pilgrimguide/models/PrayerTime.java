/*
 * Carries one prayer's name and time as display strings, plus a header string; all three are set
 * once at construction and cannot change afterwards.
 */
package com.calnevio.pilgrimguide.models;

public class PrayerTime {

    private String header;
    private String prayerName;
    private String prayerTime;

    public PrayerTime(String header, String prayerName, String prayerTime) {
        this.header = header;
        this.prayerName = prayerName;
        this.prayerTime = prayerTime;
    }

    public String getPrayerName() {
        return prayerName;
    }

    public String getPrayerTime() {
        return prayerTime;
    }
}
