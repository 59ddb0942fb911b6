/*
 * Holds one contact as plain fields, with an empty constructor, an all-fields constructor, and a
 * getter and setter per field. Being Serializable, a whole record can be written out only if each
 * ContactList in its list is itself serializable at that time.
 */
package com.calnevio.pilgrimguide.models;

import java.io.Serializable;
import java.util.List;

public class Contact implements Serializable {

    private String trackingNumber;

    private String nameBn;

    private String pId;

    private String photoUrl;

    /**
     * Stored by reference as passed in, and the getter hands back that same reference, so edits to
     * the caller's list show up in this object.
     */
    private List<ContactList> contactLists;

    private String publicUrl;
    /**
     * relation and nameEn have package-private access, unlike the other fields, so classes in this
     * package can read and write them directly as well as through the accessors.
     */
    String relation;
    String nameEn;



    public Contact() {
    }

    /**
     * Seven of the eight arguments are strings, so a swapped pair such as relation and nameEn
     * still compiles; call sites must keep exactly this order, with publicUrl before relation and
     * nameEn.
     */
    public Contact(String trackingNumber, String nameBn, String pId, String photoUrl, List<ContactList> contactLists, String publicUrl, String relation, String nameEn) {
        this.trackingNumber = trackingNumber;
        this.nameBn = nameBn;
        this.pId = pId;
        this.photoUrl = photoUrl;
        this.contactLists = contactLists;
        this.publicUrl = publicUrl;
        this.relation = relation;
        this.nameEn = nameEn;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getNameBn() {
        return nameBn;
    }

    public void setNameBn(String nameBn) {
        this.nameBn = nameBn;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public List<ContactList> getContactLists() {
        return contactLists;
    }

    public void setContactLists(List<ContactList> contactLists) {
        this.contactLists = contactLists;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
