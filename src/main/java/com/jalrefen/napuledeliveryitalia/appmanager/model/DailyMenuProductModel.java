/*
 * Gson-filled name and price of one daily-menu product.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Product of a daily-menu order.
 */
public class DailyMenuProductModel {

    @SerializedName("product_name")
    private String productName;

    /**
     * The price is text; parse it before summing a total.
     */
    @SerializedName("product_price")
    private String productPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }
}
