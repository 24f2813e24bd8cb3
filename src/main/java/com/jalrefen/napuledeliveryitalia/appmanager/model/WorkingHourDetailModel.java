/*
 * Gson maps one slot from JSON. Every field is a read-only string except countGain, which is an
 * int with a setter.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Working-hour slot with its capacity (no_item) and the count gained so far.
 */
public class WorkingHourDetailModel {

    @SerializedName("id")
    private String id;

    @SerializedName("time_from")
    private String timeFrom;

    @SerializedName("time_to")
    private String timeTo;

    @SerializedName("no_item")
    private String noItem;

    /**
     * Unlike noItem, this is an int, so a missing key leaves 0 rather than null. Comparing it with
     * the capacity needs noItem parsed first, "5" to 5.
     */
    @SerializedName("count_gain")
    private int countGain;

    public String getId() {
        return id;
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

    public int getCountGain() {
        return countGain;
    }

    public void setCountGain(int countGain) {
        this.countGain = countGain;
    }
}
