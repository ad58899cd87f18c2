/*
 * Gson wrapper for the station list reply, with a status flag, the stations and a last update
 * date. The date is parsed with the client's date format when one was given. Absent keys leave the
 * list and the date null.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class ServerGasStationsResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("gas_stations")
    private ArrayList<GasStation> gasStations;

    @SerializedName("last_update")
    private Date lastUpdate;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<GasStation> getGasStations() {
        return gasStations;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }
}
