/*
 * Gson maps one order row from JSON into string fields. After parsing, only the status code and
 * the completed flag can change, each through its setter.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order row of the manager and rider order lists, and the item returned by a status change.
 * Flags and status codes are strings ("0"/"1", "0".."7").
 */
public class OrderListModel {

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("rider_id")
    private String riderId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("book_date")
    private String bookDate;

    @SerializedName("total_price")
    private String totalPrice;

    @SerializedName("delivery_time")
    private String deliveryTime;

    /**
     * The numeric status code and its display name travel side by side. setOrderStatus changes
     * only the code, so orderStatusName keeps the old label until the row is parsed again.
     */
    @SerializedName("order_status")
    private String orderStatus;

    @SerializedName("order_status_name")
    private String orderStatusName;

    /**
     * A missing key leaves these flags null, so comparing with the literal first, as in
     * "1".equals(flag), avoids a NullPointerException.
     */
    @SerializedName("is_confirm_show")
    private String isConfirmShow;

    @SerializedName("is_delivered_show")
    private String isDeliveredShow;

    @SerializedName("is_cancel")
    private String isCancel;

    /**
     * This is null when the key is absent, and the getter returns this list itself.
     */
    @SerializedName("is_delivered_time_show_array")
    private List<String> isDeliveredTimeShowArray;

    /**
     * Unlike OrderDetailModel, the rider name fields have no setters here, so a row keeps the
     * rider it was parsed with.
     */
    @SerializedName("rider_first_name")
    private String riderFirstName;

    @SerializedName("rider_last_name")
    private String riderLastName;

    @SerializedName("is_order_completed")
    private String isOrderCompleted;

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRiderId() {
        return riderId;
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

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Only the code is overwritten; orderStatusName and the show flags stay as parsed.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public String getIsConfirmShow() {
        return isConfirmShow;
    }

    public String getIsDeliveredShow() {
        return isDeliveredShow;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public List<String> getIsDeliveredTimeShowArray() {
        return isDeliveredTimeShowArray;
    }

    public String getRiderFirstName() {
        return riderFirstName;
    }

    public String getRiderLastName() {
        return riderLastName;
    }

    public void setIsOrderCompleted(String isOrderCompleted) {
        this.isOrderCompleted = isOrderCompleted;
    }
}
