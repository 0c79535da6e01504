/*
 * Holds one place as plain string properties, with the coordinates stored as text rather than
 * numbers. Implementing Serializable lets the whole object be written through Java serialization,
 * for instance as an Intent or Bundle extra. Every field starts null and stays null until its
 * setter runs. Nothing here checks values or derives one field from another.
 */
package com.lorbelia.riva.Address.Model;

import java.io.Serializable;

/** A place picked on the map or found by search, with the address parts read from it. */
public class BaseModel implements Serializable {
    /**
     * All fields are strings, latitude and longitude included, so a caller that needs numbers must
     * parse them and handle null or malformed text. No serialVersionUID is declared, so adding,
     * renaming or retyping a field changes the computed one, and objects serialized before the
     * change can no longer be read back.
     */
    private String latitude, longitude, address, placeID, name, governorate, building, area, street, block_no,
            apartment, country, countryCode, postalcode;

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPlaceID() { return placeID; }
    public void setPlaceID(String placeID) { this.placeID = placeID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGovernorate() { return governorate; }
    public void setGovernorate(String governorate) { this.governorate = governorate; }
    public String getBuilding() { return building; }
    public void setBuilding(String building) { this.building = building; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getBlock_no() { return block_no; }
    public void setBlock_no(String block_no) { this.block_no = block_no; }
    public void setApartment(String apartment) { this.apartment = apartment; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getPostalcode() { return postalcode; }
    public void setPostalcode(String postalcode) { this.postalcode = postalcode; }
}
