/*
 * Gson-filled booking time slot; every value, seat counts included, arrives as text.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Booking time slot with its seats (no_item) and the seats still free.
 */
public class BookingHourListModel {

    @SerializedName("id")
    private String id;

    @SerializedName("time")
    private String time;

    @SerializedName("time_from")
    private String timeFrom;

    @SerializedName("time_to")
    private String timeTo;

    /**
     * Counts are strings here, so callers must parse them before doing arithmetic.
     */
    @SerializedName("no_item")
    private String noItem;

    @SerializedName("remaining_item")
    private String remainingItem;

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getNoItem() {
        return noItem;
    }

    public String getRemainingItem() {
        return remainingItem;
    }

    /**
     * The only setter: the free-seat count can change after parsing, while the other fields keep
     * the server's values.
     */
    public void setRemainingItem(String remainingItem) {
        this.remainingItem = remainingItem;
    }
}
