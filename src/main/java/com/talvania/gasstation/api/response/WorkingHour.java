/*
 * Gson model for one day's opening and closing time, with helpers that shorten the times and
 * compare two entries.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

public class WorkingHour {

    @SerializedName("day_id")
    private int dayId;

    @SerializedName("open_time")
    private String openTime;

    @SerializedName("close_time")
    private String closeTime;

    /**
     * Copies all three fields from another entry. A null argument throws NullPointerException.
     */
    public WorkingHour(WorkingHour workingHour) {
        dayId = workingHour.getDayId();
        openTime = workingHour.getOpenTime();
        closeTime = workingHour.getCloseTime();
    }

    public int getDayId() {
        return dayId;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getOpenTimeShort () {

        // Drops the last three characters, so "08:00:00" becomes "08:00". A null time throws
        // NullPointerException, and a time shorter than three characters throws an index
        // exception.
        return openTime.substring(0, openTime.length() - 3);
    }

    public String getCloseTimeShort () {

        return closeTime.substring(0, closeTime.length() - 3);
    }

    public boolean haveSameTimeAs (WorkingHour otherOne) {

        // The day ids are ignored, and only the open and close strings must match exactly. A null
        // time on this entry throws.
        return this.getOpenTime().equals(otherOne.getOpenTime()) && this.getCloseTime().equals(otherOne.getCloseTime());
    }
}
