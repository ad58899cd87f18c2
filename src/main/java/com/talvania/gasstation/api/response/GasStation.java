/*
 * Gson model for one station from the station list endpoint, plus price helpers keyed by a fuel
 * type id. The lookups scan fuels in list order and use the first fuel whose type id matches,
 * returning a formatted price, its raw value or its update date. The price each lookup reads lives
 * in each Fuel's price field. applyDiscounts rewrites those prices from original prices and
 * loyalty card discounts, and applyOriginalPrice resets them, so lookups reflect whichever of the
 * two ran last.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;
import com.talvania.gasstation.model.AdditionalService;
import com.talvania.gasstation.model.LoyaltyCardDiscount;

import java.util.Date;
import java.util.List;

public class GasStation {

    @SerializedName("id")
    private Long id;

    @SerializedName("company_id")
    private Long companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("station_name")
    private String stationName;

    @SerializedName("location")
    private String location;

    @SerializedName("address")
    private String address;

    @SerializedName("phone")
    private String phone;

    @SerializedName("phone_mobile")
    private String phoneMobile;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("fuels")
    private List<Fuel> fuels;

    @SerializedName("additional_services")
    private List<AdditionalService> additionalServices;

    @SerializedName("credit_cards")
    private List<CreditCard> creditCards;

    @SerializedName("working_hours")
    private List<WorkingHour> workingHours;

    String TAG = "GasStation";

    public String getStationName() {
        return stationName;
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

    public List<Fuel> getFuels() {

        return fuels;
    }

    public List<AdditionalService> getAdditionalServices() {

        return additionalServices;
    }

    public List<CreditCard> getCreditCards() {

        return creditCards;
    }

    public List<WorkingHour> getWorkingHours() {

        return workingHours;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Long getId() {
        return id;
    }

    public String getFullAddress() {

        return getAddress() + "\n" + getLocation();
    }

    /**
     * Returns "--" when the fuel list is null, when no fuel matches, or when the first match has
     * no price. "%.2f" uses the device's default locale, so a price of 1.4 may show as "1.40" or
     * "1,40". A null currency is printed as "null".
     */
    public String getFuelPrice(int selectedFuelType, boolean includeCurrency) {

        if (this.getFuels() != null) {

            for (Fuel currentFuel : this.getFuels()) {

                // The Long type id is unboxed for this comparison, so every fuel scanned before a
                // match must have a non-null type id.
                if (currentFuel.getFuelTypeId() == selectedFuelType) {

                    if (currentFuel.getPrice() != null) {

                        if (includeCurrency) {
                            return String.format("%.2f", currentFuel.getPrice()) + " " + currentFuel.getCurrency();
                        }
                        else {
                            return String.format("%.2f", currentFuel.getPrice());
                        }
                    }
                    else {
                        return "--";
                    }
                }
            }
            return "--";
        }
        else {
            return "--";
        }
    }

    /**
     * Returns the first matching fuel's update date even when its price is null. It returns null
     * when the list is null or no fuel matches.
     */
    public Date getFuelPriceUpdated(int selectedFuelType) {

        if (this.getFuels() != null) {

            for (Fuel currentFuel : this.getFuels()) {
                if (currentFuel.getFuelTypeId() == selectedFuelType) {
                    return currentFuel.getPriceUpdated();
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * The numeric counterpart of getFuelPrice. It returns null in each case where that method
     * returns "--".
     */
    public Double getFuelPriceDouble(int selectedFuelType) {

        if (this.getFuels() != null) {

            for (Fuel currentFuel : this.getFuels()) {

                if (currentFuel.getFuelTypeId() == selectedFuelType) {

                    if (currentFuel.getPrice() != null) {
                        return currentFuel.getPrice();
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
        else {

            return null;
        }
    }

    /**
     * Matches discounts to fuels by fuel id, not by fuel type id. The discounts list must be
     * non-null whenever fuels is non-null. For example, an original price of 1.50 with a discount
     * amount of 0.10 gives a price of 1.40. A fuel with no matching discount gets its original
     * price back.
     */
    public void applyDiscounts(List<LoyaltyCardDiscount> discounts) {

        if (this.getFuels() != null) {

            for (Fuel currentFuel : this.getFuels()) {

                boolean discountExist = false;
                // Every discount is checked, so if several match the same fuel, the last one in
                // the list decides the price.
                for (LoyaltyCardDiscount currentDiscount : discounts) {

                    if (currentFuel.getId() != null && currentFuel.getId().equals(currentDiscount.getFuel_id())) {
                        discountExist = true;
                        // A matching discount with no amount, or a fuel with no original price,
                        // clears the price to null, which the lookups report as "--" or null.
                        if (currentDiscount.getDiscount_amount() != null && currentFuel.getOriginalPrice() != null) {
                            currentFuel.setPrice(currentFuel.getOriginalPrice() - currentDiscount.getDiscount_amount());
                        }
                        else currentFuel.setPrice(null);
                    }
                }
                if (!discountExist)
                    currentFuel.setPrice(currentFuel.getOriginalPrice());
            }
        }
    }

    /**
     * Undoes any earlier applyDiscounts by copying each original price back, including a null one.
     */
    public void applyOriginalPrice() {

        if (this.getFuels() != null) {
            for (Fuel currentFuel : this.getFuels()) {
                currentFuel.setPrice(currentFuel.getOriginalPrice());
            }
        }
    }
}
