/*
 * Gson model for one company location from the locations endpoint. Each field is filled from the
 * JSON key named in its annotation and exposed through a read-only getter. Object fields stay null
 * when their key is missing.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyLocation {

    @SerializedName("id")
    private Long id;

    @SerializedName("company_id")
    private Long companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("location_name")
    private String locationName;

    @SerializedName("location")
    private String location;

    @SerializedName("address")
    private String address;

    @SerializedName("phone")
    private String phone;

    @SerializedName("phone_mobile")
    private String phoneMobile;

    /**
     * Stays null, not empty, when the reply has no working_hours key.
     */
    @SerializedName("working_hours")
    private List<WorkingHour> workingHours;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * This field is neither static nor transient, so Gson treats it as an ordinary field named
     * "TAG" when reading or writing this type.
     */
    String TAG = "CompanyLocation";

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Joins the street address and location with a newline. A null part appears as the text
     * "null", so address "A" with a null location gives "A\nnull".
     */
    public String getFullAddress() {

        return getAddress() + "\n" + getLocation();
    }

    public List<WorkingHour> getWorkingHours() {

        return workingHours;
    }
}
