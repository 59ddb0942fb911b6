/*
 * Plain mutable holder for one weather reading. It has no constructor of its own, so it is filled
 * field by field through setters, and any field never set reads as 0 or null. Temperature,
 * pressure, humidity and wind speed are doubles kept in whatever unit the caller supplies, and
 * nothing here converts or checks them.
 */
package com.calnevio.pilgrimguide.models;

/** Current weather of one city; sunrise and sunset are in seconds. */
public class Weather {

    private int id;
    private String main;
    private String desc;
    private String icon;
    private double temp;
    private double pressure;
    private double humidity;
    private double speed;
    private int clouds;
    /**
     * Multiply by 1000 before building a java.util.Date or Calendar from this value, because those
     * count milliseconds.
     */
    private long sunrise;
    private long sunset;

    public void setId(int id) {
        this.id = id;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getClouds() {
        return clouds;
    }

    public void setClouds(int clouds) {
        this.clouds = clouds;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }
}
