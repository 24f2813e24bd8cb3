/*
 * Gson-filled crust choice: its id, name and price text.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Crust added to an ordered line, priced per unit.
 */
public class CrustDetailModel {

    @SerializedName("product_crust_id")
    private String productCrustId;

    @SerializedName("name")
    private String name;

    /**
     * Text, not a number: parse it before adding it to a line total.
     */
    @SerializedName("price")
    private String price;

    public String getProductCrustId() {
        return productCrustId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
