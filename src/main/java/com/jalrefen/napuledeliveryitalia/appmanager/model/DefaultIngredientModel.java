package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Default ingredient the customer asked to leave out of an ordered line.
 */
public class DefaultIngredientModel {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
