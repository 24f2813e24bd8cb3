/*
 * Gson fills one message from JSON, and it stays read-only once parsed. Both ids are strings, so a
 * caller telling a booking from an order compares bookingId as text, with "0" rather than 0.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Message row; it points to a booking (booking id not "0") or to an order.
 */
public class MessagesModel {

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * Date and time come together as one unparsed string.
     */
    @SerializedName("booking_date_time")
    private String bookingDateTime;

    public String getBookingId() {
        return bookingId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBookingDateTime() {
        return bookingDateTime;
    }
}
