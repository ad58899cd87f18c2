/*
 * Gson wrapper for the promotions reply. It carries a status flag, the promotion types and the
 * promotions as two separate lists, each null when its key is missing.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerPromotionsResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("promotion_types")
    private ArrayList<PromotionType> promotionTypes;

    @SerializedName("promotions")
    private ArrayList<Promotion> promotions;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<PromotionType> getPromotionTypes() {
        return promotionTypes;
    }

    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }
}
