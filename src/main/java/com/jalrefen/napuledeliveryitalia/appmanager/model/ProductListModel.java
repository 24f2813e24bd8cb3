/*
 * Gson maps one product row from JSON into read-only string fields, the image included as plain
 * text.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Product row of the product list.
 */
public class ProductListModel {

    @SerializedName("product_id")
    private String productId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * Status is text, and its values are not checked here.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("price")
    private String price;

    /**
     * The image is a string as received; nothing here loads or validates it.
     */
    @SerializedName("image")
    private String image;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
