package com.teltaro.model;

/**
 * Plain holder for location and calculation settings; every field starts at 0 or null until its
 * setter runs, and nothing here validates the values.
 */
public class PrayerSettings {

    /**
     * Only a getter and setter touch this; the class itself places no range on it.
     */
    private int calcMethod;
    private int asrMethod;
    /**
     * Write-only here: there is a setter but no getter.
     */
    private int higherLatMethod;
    private String city;
    private String country;
    private String address;
    private String region;
    private String district;
    private String street;
    private String postalCode;
    private String phone;
    private String email;
    /**
     * No-arg constructor leaves all strings null and all ints 0.
     */
    public PrayerSettings() {}

    public int getCalcMethod() {
        return calcMethod;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getAsrMethod() {
        return asrMethod;
    }

    public void setAsrMethod(int asrMethod) {
        this.asrMethod = asrMethod;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setHigherLatMethod(int higherLatMethod) {
        this.higherLatMethod = higherLatMethod;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegion() {
        return region;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDistrict() {
        return district;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStreet() {
        return street;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
