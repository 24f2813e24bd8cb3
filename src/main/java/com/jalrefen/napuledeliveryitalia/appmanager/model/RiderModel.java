/*
 * Gson maps the rider login reply: the rider's id and the id of its manager, both as read-only
 * strings.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Rider returned by a rider login.
 */
public class RiderModel {

    @SerializedName("rider_id")
    private String riderId;

    @SerializedName("manager_id")
    private String managerId;

    public String getRiderId() {
        return riderId;
    }

    public String getManagerId() {
        return managerId;
    }
}
