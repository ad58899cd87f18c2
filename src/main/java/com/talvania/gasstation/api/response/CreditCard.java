/*
 * Gson model for an entry in a station's credit_cards list, holding its id and name.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

public class CreditCard {

    @SerializedName("id")
    private Long id;

    @SerializedName("credit_card_name")
    private String creditCardName;

    public Long getId() {
        return id;
    }

    public String getCreditCardName() {

        return creditCardName;
    }
}
