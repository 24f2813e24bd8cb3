/*
 * Drop-down entry with an id, a shown name and a selected flag that starts false.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of a drop-down list (id and shown name) with its selected mark.
 */
public class DropDownListDataModel {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("selected")
    private boolean selected;

    public DropDownListDataModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * CommonUtils.clearLastSelection resets this to false on every entry of a list.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
