/*
 * Gson model for one promotion from the promotions endpoint, exposing each field through a
 * read-only getter. Object fields default to null when their key is missing.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

public class Promotion {

    @SerializedName("id")
    private Long id = null;

    @SerializedName("company_id")
    private Long companyId = null;

    @SerializedName("promotion_type_id")
    private Long promotionTypeId = null;

    @SerializedName("company_name")
    private String companyName = null;

    @SerializedName("promotion_url")
    private String promotionUrl = null;

    @SerializedName("promotion_title")
    private String promotionTitle = null;

    @SerializedName("promotion_text")
    private String promotionText = null;

    /**
     * Start and end dates are kept as raw strings rather than Dates. They are not parsed with the
     * client's date format, so callers must parse them themselves.
     */
    @SerializedName("date_start")
    private String dateStart = null;

    @SerializedName("date_end")
    private String dateEnd = null;

    /**
     * Because this field is a primitive, Gson leaves it false when has_locations is missing or
     * null.
     */
    @SerializedName("has_locations")
    private boolean hasLocations = false;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getPromotionTypeId() {
        return promotionTypeId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public boolean getHasLocations() {
        return hasLocations;
    }
}
