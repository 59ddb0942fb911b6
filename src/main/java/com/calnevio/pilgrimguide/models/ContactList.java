package com.calnevio.pilgrimguide.models;

import java.io.Serializable;

/** One number of a contact, as Gson maps it from the server's "contact" items. */
public class ContactList implements Serializable {

    private String type;
    private String addedBy;
    private String number;
    private String id;
    private String updateTime;

    public String getType() {
        return type;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public String getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
