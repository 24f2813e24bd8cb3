/*
 * Gson maps one sub-category from JSON into three read-only strings. categoryId links it back to
 * its parent category.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sub-category of a product category, shown as a chip.
 */
public class SubCategoryModel {

    @SerializedName("sub_category_id")
    private String subCategoryId;

    @SerializedName("sub_category_name")
    private String subCategoryName;

    /**
     * This is the parent category's id, as text.
     */
    @SerializedName("category_id")
    private String categoryId;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
