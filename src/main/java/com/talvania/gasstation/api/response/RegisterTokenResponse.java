/*
 * Gson model of the token registration reply. Because a no-arg constructor exists, a missing
 * mobile_device_id keeps the initial 0, and a missing success flag reads as false.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

public class RegisterTokenResponse {

    @SerializedName("mobile_device_id")
    public long mobileDeviceId = 0;

    @SerializedName("success")
    public boolean success;

    public RegisterTokenResponse() {}

    public boolean isSuccess() {
        return success;
    }

    public long getMobileDeviceId() {
        return mobileDeviceId;
    }

}
