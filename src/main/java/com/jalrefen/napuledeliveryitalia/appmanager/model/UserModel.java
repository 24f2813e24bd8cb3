/*
 * Gson maps the manager login reply into read-only string fields. They cover identity, store,
 * three notification topic names and a printer setting.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Manager (store) returned by a manager login.
 */
public class UserModel {

    @SerializedName("manager_id")
    private String managerId;

    @SerializedName("store_name")
    private String storeName;

    @SerializedName("phone")
    private String phone;

    /**
     * Two order topics and one booking topic come as separate strings; nothing here subscribes to
     * them.
     */
    @SerializedName("topic_notification1")
    private String topicNotification1;

    @SerializedName("topic_notification2")
    private String topicNotification2;

    @SerializedName("topic_booking_notification")
    private String topicBookingNotification;

    /**
     * The printer setting is text, not a boolean, so a check compares strings, and a missing key
     * gives null.
     */
    @SerializedName("is_bluetooth_printer_enabled")
    private String isBluetoothPrinterEnabled;

    public String getManagerId() {
        return managerId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPhone() {
        return phone;
    }

    public String getTopicNotification1() {
        return topicNotification1;
    }

    public String getTopicNotification2() {
        return topicNotification2;
    }

    public String getTopicBookingNotification() {
        return topicBookingNotification;
    }

    public String getIsBluetoothPrinterEnabled() {
        return isBluetoothPrinterEnabled;
    }
}
