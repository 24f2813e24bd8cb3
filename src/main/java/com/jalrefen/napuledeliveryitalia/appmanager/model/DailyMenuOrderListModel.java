/*
 * Gson-filled summary row of a daily-menu order; all fields are read-only text, with no setters.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Daily-menu order row of the daily-menu order lists.
 */
public class DailyMenuOrderListModel {

    /**
     * DailyMenuOrderDetailModel has no id field, so this value is what identifies the order.
     */
    @SerializedName("daily_menu_order_id")
    private String dailyMenuOrderId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    /**
     * The date and time stay raw; format them with CommonUtils.getFormattedDate, which returns
     * unmatched text unchanged.
     */
    @SerializedName("book_date")
    private String bookDate;

    @SerializedName("book_time")
    private String bookTime;

    /**
     * The total is the server's text; parse it before summing or comparing.
     */
    @SerializedName("order_total")
    private String orderTotal;

    @SerializedName("order_status")
    private String orderStatus;

    /**
     * Flags are strings, not booleans, and are null when the key is absent.
     */
    @SerializedName("is_confirm_show")
    private String isConfirmShow;

    @SerializedName("is_delivered_show")
    private String isDeliveredShow;

    public String getDailyMenuOrderId() {
        return dailyMenuOrderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBookDate() {
        return bookDate;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getIsConfirmShow() {
        return isConfirmShow;
    }

    public String getIsDeliveredShow() {
        return isDeliveredShow;
    }
}
