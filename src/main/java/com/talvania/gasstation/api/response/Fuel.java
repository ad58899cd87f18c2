/*
 * Holds one fuel offered at a station, as Gson reads it from a station's fuels list. Ids, name,
 * currency, original price and update date come straight from JSON. price has no annotation, so
 * Gson fills it from a "price" key if one is present. GasStation later overwrites price from
 * originalPrice when discounts or original prices are applied.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Fuel {

    @SerializedName("id")
    private Long id = null;

    @SerializedName("fuel_type_id")
    private Long fuelTypeId = null;

    @SerializedName("fuel_name")
    private String fuelName = null;

    private Double price = null;

    @SerializedName("price_original")
    private Double originalPrice = null;

    @SerializedName("currency")
    private String currency = null;

    /**
     * Parsed with the client's date format when one was given, and otherwise with Gson's default
     * date parsing.
     */
    @SerializedName("price_updated")
    private Date priceUpdated = null;

    public String getFuelName() {
        return fuelName;
    }

    /**
     * Current price of fuel
     **/
    public Double getPrice() {
        return price;
    }

    /**
     * Date of the last price update
     **/
    public Date getPriceUpdated() {
        return priceUpdated;
    }

    /**
     * Currency of the price
     **/
    public String getCurrency() {
        return currency;
    }

    /**
     * Fuel type id
     **/
    public Long getFuelTypeId() {
        return fuelTypeId;
    }

    /**
     * Fuel id
     **/
    public Long getId() {
        return id;
    }


    public void setId(Long id) {
        this.id = id;
    }


    public void setFuelTypeId(Long fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }


    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }


    /**
     * GasStation's discount and reset methods call this. A null price makes GasStation report "--"
     * or null for this fuel.
     */
    public void setPrice(Double price) {
        this.price = price;
    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public void setPriceUpdated(Date priceUpdated) {
        this.priceUpdated = priceUpdated;
    }

    /**
     * Original price of fuel, before discounts
     **/
    public Double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }
}
