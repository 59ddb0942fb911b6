/*
 * Mutable record of a registered pilgrim in which every field is a string, dates included: values
 * such as "2030-01-01" are kept exactly as given, with no parsing or checking. A profile can be
 * built whole through the nine-argument constructor, whose arguments are positional and must
 * follow the field order, or built empty and filled through setters, in which case any field left
 * unset stays null. The tests store one with Utility.saveProfile and read it back, and after
 * logout its regKey and name read back as empty strings.
 */
package com.calnevio.pilgrimguide.models;

public class Profile {

    private String regKey;
    private String name;
    private String id;
    private String passportNumber;
    private String expiryDate;
    private String dateOfBirth;
    /**
     * Holds HTML: the profile page loads this string as it is into its WebView, and a server
     * refresh replaces it.
     */
    private String details;
    private String photoUrl;
    private String location;

    public Profile() {
    }

    public Profile(String regKey, String name, String id, String passportNumber, String expiryDate, String dateOfBirth, String details, String photoUrl, String location) {
        this.regKey = regKey;
        this.name = name;
        this.id = id;
        this.passportNumber = passportNumber;
        this.expiryDate = expiryDate;
        this.dateOfBirth = dateOfBirth;
        this.details = details;
        this.photoUrl = photoUrl;
        this.location = location;
    }

    public String getRegKey() {
        return regKey;
    }

    public void setRegKey(String regKey) {
        this.regKey = regKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
