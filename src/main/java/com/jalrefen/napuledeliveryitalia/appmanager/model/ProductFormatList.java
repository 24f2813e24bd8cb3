/*
 * Gson maps one product format from JSON into read-only string fields.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Format of a product with its price and its percentage of the base price.
 */
public class ProductFormatList {

    @SerializedName("product_format_id")
    private String productFormatId;

    @SerializedName("name")
    private String name;

    /**
     * The absolute price and the percentage are both stored as received and neither is derived
     * from the other. A base of 10.00 at 50 percent is not corrected here if price says otherwise.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("price_in_percentage")
    private String priceInPercentage;

    /**
     * The default marker is text, not a boolean.
     */
    @SerializedName("is_default")
    private String isDefault;

    public String getProductFormatId() {
        return productFormatId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceInPercentage() {
        return priceInPercentage;
    }

    public String getIsDefault() {
        return isDefault;
    }
}
