/*
 * Gson fills these fields from the JSON keys named in the annotations; there are getters only and
 * no setters, so values stay as parsed.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Extra ingredient added to an ordered line, priced per unit.
 */
public class IngredientDetailModel {

    @SerializedName("product_ingredients_id")
    private String productIngredientsId;

    @SerializedName("name")
    private String name;

    /**
     * Price is kept as the text received, so any sum over it must parse it first.
     */
    @SerializedName("price")
    private String price;

    public String getProductIngredientsId() {
        return productIngredientsId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
