/*
 * Gson fills these private fields by name from the lookup answer; there are no setters, and a
 * field missing from the answer stays null.
 */
package com.lorbelia.riva.Util;

/** The IP-to-country answer: the ISO code of the country the device is in. */
public class CurrentLocationResponseModel {
    private String status;
    private String country;
    private String countryCode;

    public String getStatus() { return status; }
    public String getCountry() { return country; }
    public String getCountryCode() { return countryCode; }
}
