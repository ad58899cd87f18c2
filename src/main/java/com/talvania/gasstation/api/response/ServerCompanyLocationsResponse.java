/*
 * Gson wrapper for the company locations reply. It holds a status flag and the list under the
 * "locations" key, which is null rather than empty when that key is absent.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerCompanyLocationsResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("locations")
    private ArrayList<CompanyLocation> companyLocations;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<CompanyLocation> getCompanyLocations() {

        return companyLocations;
    }
}
