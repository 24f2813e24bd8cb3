/*
 * Gson builds one group from JSON, turning the nested ingredients array into Ingredient objects.
 * All four fields are read through getters only.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Ingredient group chosen for an ordered line, priced at group level, with its ingredients.
 */
public class IngredientGroupsId {

    @SerializedName("group_ingredient_id")
    private String groupIngredientId;

    @SerializedName("group_name")
    private String groupName;

    /**
     * This is the price of the group as a whole, as text; each Ingredient carries a name and a
     * selected quantity but no price of its own.
     */
    @SerializedName("group_level_price")
    private String groupLevelPrice;

    /**
     * Gson leaves this null when the key is absent from the JSON.
     */
    @SerializedName("ingredients")
    private ArrayList<Ingredient> ingredients;

    public String getGroupIngredientId() {
        return groupIngredientId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLevelPrice() {
        return groupLevelPrice;
    }

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }
}
