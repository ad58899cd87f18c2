/*
 * Request body that carries a newly issued messaging token to the registration endpoint.
 */
package com.talvania.gasstation.api.request;

public class TokenData {

    public String newToken = null;

    public TokenData(String newToken) {
        this.newToken = newToken;
    }
}
