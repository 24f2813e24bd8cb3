/*
 * Gson maps a product's detail from JSON, with its formats as nested ProductFormatList objects;
 * all fields are read through getters only.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Product detail: base price, status and formats.
 */
public class ProductDetailModel {

    /**
     * The base price is text and is the figure a format's percentage refers to.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("status")
    private String status;

    @SerializedName("product_format_list")
    private ArrayList<ProductFormatList> productFormatList;

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<ProductFormatList> getProductFormatList() {
        return productFormatList;
    }
}
