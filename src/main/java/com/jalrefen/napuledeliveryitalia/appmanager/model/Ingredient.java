package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Ingredient of an ingredient group with the quantity the customer selected.
 */
public class Ingredient {

    @SerializedName("name")
    private String name;

    @SerializedName("selected_quantity")
    private String selectedQuantity;

    public String getName() {
        return name;
    }

    public String getSelectedQuantity() {
        return selectedQuantity;
    }
}
