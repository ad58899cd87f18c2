/*
 * Gson model pairing a promotion type id with its name, as listed under promotion_types in the
 * promotions reply.
 */
package com.talvania.gasstation.api.response;

import com.google.gson.annotations.SerializedName;

public class PromotionType {

    @SerializedName("id")
    private Long id;

    @SerializedName("promotion_type_name")
    private String promotionTypeName;

    public Long getId() {
        return id;
    }

    public String getPromotionTypeName() {
        return promotionTypeName;
    }
}
