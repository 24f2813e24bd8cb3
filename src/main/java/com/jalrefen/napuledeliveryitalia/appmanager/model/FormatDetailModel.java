package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Format (size) chosen for an ordered line; its price replaces the line's base price.
 */
public class FormatDetailModel {

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
