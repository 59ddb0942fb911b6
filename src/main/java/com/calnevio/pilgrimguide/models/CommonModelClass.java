/*
 * A plain data holder with getters and setters and no logic. Gson builds it through its implicit
 * no-argument constructor, so any String field missing from the cached JSON keeps its "" default
 * instead of null. An explicit null in the JSON still sets null.
 */
package com.calnevio.pilgrimguide.models;

/**
 * One list item of news, information, historical places, Hajj procedure and emergency contacts.
 * Gson writes and reads it in the cache files; updateDateTime is in seconds.
 */
public class CommonModelClass {

    private String title = "";
    private String details = "";
    private String image = "";
    private String video = "";
    private String audio = "";
    /**
     * With Gson's default naming, the field names, old_data among them, are the JSON keys as they
     * stand.
     */
    private String old_data = "";
    /**
     * Latitude and longitude are kept as text, and this class has setters for them but no getters.
     */
    private String lat = "";
    private String lon = "";
    private String webview = "";
    private String icon = "";
    /**
     * Another text field, empty by default like the rest.
     */
    private String ct = "";
    private String id = "";
    /**
     * Seconds, as the class comment says; 0 when the JSON has no value.
     */
    private long updateDateTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getOld_data() {
        return old_data;
    }

    public void setOld_data(String old_data) {
        this.old_data = old_data;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getWebview() {
        return webview;
    }

    public void setWebview(String webview) {
        this.webview = webview;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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
}
