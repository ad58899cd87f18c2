/*
 * Gson model of the reference data reply. It bundles companies, fuel types, loyalty cards,
 * additional services and loyalty card discounts with a last update date, and each list is null if
 * its key is absent.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;
import com.talvania.gasstation.model.AdditionalService;
import com.talvania.gasstation.model.Company;
import com.talvania.gasstation.model.FuelType;
import com.talvania.gasstation.model.LoyaltyCard;
import com.talvania.gasstation.model.LoyaltyCardDiscount;

import java.util.Date;
import java.util.List;

public class ServerDatabaseResponse {

    /**
     * This field has no annotation, unlike the others, so Gson reads it from the JSON key "status"
     * by its field name.
     */
    private boolean status;

    /**
     * Parsed with the client's date format when one was given on the first getClient call.
     */
    @SerializedName("last_update")
    private Date lastUpdate;

    @SerializedName("companies")
    private List<Company> companies;

    @SerializedName("fuel_types")
    private List<FuelType> fuelTypes;

    @SerializedName("loyalty_cards")
    private List<LoyaltyCard> loyaltyCards;

    @SerializedName("additional_services")
    private List<AdditionalService> additionalServices;

    /**
     * These entries have the element type that GasStation.applyDiscounts takes, and that method
     * matches each one to a station's fuels by fuel id.
     */
    @SerializedName("loyalty_card_discounts")
    private List<LoyaltyCardDiscount> loyaltyCardDiscounts;

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public boolean isStatus() {
        return status;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public List<FuelType> getFuelTypes() {
        return fuelTypes;
    }

    public List<LoyaltyCard> getLoyaltyCards() {
        return loyaltyCards;
    }

    public List<AdditionalService> getAdditionalServices() {
        return additionalServices;
    }

    public List<LoyaltyCardDiscount> getLoyaltyCardDiscounts() {
        return loyaltyCardDiscounts;
    }
}
