package com.teltaro.model;

/**
 * Hours and minutes are stored apart and have no getters here, so they can only be written.
 */
public class UtcOffsetSetting {

    /**
     * Nothing ties the sign of this to the sign of the minutes.
     */
    private int offsetHours;
    private int offsetMinutes;
    private String cityName;
    private String countryName;
    public UtcOffsetSetting() {}

    public String getCityName() {
        return cityName;
    }

    public void setOffsetHours(int offsetHours) {
        this.offsetHours = offsetHours;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
