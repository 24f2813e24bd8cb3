/*
 * Gson-filled product category with its id, shown name and nested sub-categories.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Product category shown as a chip, with its sub-categories.
 */
public class CategoryModel {

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("name")
    private String name;

    /**
     * Null, not empty, when the reply has no subcategory_data key; callers should check it.
     */
    @SerializedName("subcategory_data")
    private ArrayList<SubCategoryModel> subcategoryData;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SubCategoryModel> getSubcategoryData() {
        return subcategoryData;
    }
}
