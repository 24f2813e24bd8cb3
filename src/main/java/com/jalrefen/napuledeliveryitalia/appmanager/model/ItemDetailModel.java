/*
 * Gson maps one ordered line from JSON. Under the line it nests five lists: formats, extra
 * ingredients, crusts, ingredient groups and default ingredients to remove. It also carries a
 * free-text ingredient note. All fields are read through getters only, and none is set on the
 * device.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One ordered line of an order: product, quantity and price, with its format and extras.
 */
public class ItemDetailModel {

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("item_name")
    private String itemName;

    /**
     * Quantity and price arrive as strings, so a caller doing arithmetic has to parse them; a
     * missing key leaves them null.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("price")
    private String price;

    @SerializedName("format_detail_model")
    private List<FormatDetailModel> formatDetailModel;

    @SerializedName("ingredient_detail_model")
    private List<IngredientDetailModel> ingredientDetailModel;

    @SerializedName("crust_detail_model")
    private List<CrustDetailModel> crustDetailModel;

    /**
     * This and the next list are declared as ArrayList rather than List, like the three lists
     * above, so their getters hand out the concrete type.
     */
    @SerializedName("ingredient_groups_id")
    private ArrayList<IngredientGroupsId> ingredientGroupsId;

    @SerializedName("default_ingredients_to_remove")
    private ArrayList<DefaultIngredientModel> defaultIngredientsToRemove;

    @SerializedName("text_ingredient")
    private String textIngredient;

    public String getCategoryName() {
        return categoryName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public List<FormatDetailModel> getFormatDetailModel() {
        return formatDetailModel;
    }

    public List<IngredientDetailModel> getIngredientDetailModel() {
        return ingredientDetailModel;
    }

    public List<CrustDetailModel> getCrustDetailModel() {
        return crustDetailModel;
    }

    public ArrayList<IngredientGroupsId> getIngredientGroupsId() {
        return ingredientGroupsId;
    }

    public ArrayList<DefaultIngredientModel> getDefaultIngredientsToRemove() {
        return defaultIngredientsToRemove;
    }

    public String getTextIngredient() {
        return textIngredient;
    }
}
