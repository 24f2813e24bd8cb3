/*
 * Gson maps one rider entry from JSON. Name and surname are separate read-only strings, so a
 * caller wanting a full name joins them.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Rider offered in the order detail's rider drop-down.
 */
public class RiderListModel {

    @SerializedName("rider_id")
    private String riderId;

    @SerializedName("name")
    private String name;

    @SerializedName("surname")
    private String surname;

    public String getRiderId() {
        return riderId;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }
}
