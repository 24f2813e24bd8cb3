/*
 * Gson maps one order's detail from JSON, with its lines as nested ItemDetailModel objects, into
 * string fields that callers parse as needed. Most fields are read-only. Setters exist only for
 * the order status, the confirm and delivered flags and the rider's first and last names. They
 * change only this object's fields, and nothing is sent anywhere.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Full order of getOrderDetailV2: ordered lines, amounts, customer, delivery and the flags that
 * decide which buttons the detail screen shows. Amounts are numeric strings.
 */
public class OrderDetailModel {

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("rider_id")
    private String riderId;

    /**
     * Ordered lines are null if the key is missing, and iterating them then throws a
     * NullPointerException.
     */
    @SerializedName("item_detail_model")
    private ArrayList<ItemDetailModel> itemDetailModel;

    /**
     * Each amount from here through walletAmount is kept as the text received. Nothing here
     * derives totalPrice from the others, so it is whatever the JSON said, not a recomputed sum.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("delivery_price")
    private String deliveryPrice;

    @SerializedName("discount_price")
    private String discountPrice;

    @SerializedName("loyalty_price")
    private String loyaltyPrice;

    @SerializedName("total_price")
    private String totalPrice;

    @SerializedName("tip_amount")
    private String tipAmount;

    @SerializedName("wallet_amount")
    private String walletAmount;

    /**
     * Booking date and booking time are separate strings, unlike the single createdAt value below.
     */
    @SerializedName("book_date")
    private String bookDate;

    @SerializedName("book_time")
    private String bookTime;

    @SerializedName("delivery_time")
    private String deliveryTime;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("order_status")
    private String orderStatus;

    /**
     * These flags are strings rather than booleans, so a check compares text, and a missing key
     * gives null rather than false.
     */
    @SerializedName("is_confirm_show")
    private String isConfirmShow;

    @SerializedName("is_delivered_show")
    private String isDeliveredShow;

    @SerializedName("is_cancel")
    private String isCancel;

    /**
     * This is a list of strings of no fixed length; it is null when the key is absent.
     */
    @SerializedName("is_delivered_time_show_array")
    private List<String> isDeliveredTimeShowArray;

    @SerializedName("manager_order_notes")
    private String managerOrderNotes;

    @SerializedName("notes")
    private String notes;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("user_email")
    private String userEmail;

    /**
     * Payment and order type are codes kept as text; their values are not checked here.
     */
    @SerializedName("payment_type")
    private String paymentType;

    @SerializedName("order_type")
    private String orderType;

    @SerializedName("location")
    private String location;

    @SerializedName("address1")
    private String address1;

    @SerializedName("address2")
    private String address2;

    @SerializedName("store_name")
    private String storeName;

    /**
     * The cutlery flag is a string too, like the show flags above.
     */
    @SerializedName("is_require_cutlery")
    private String isRequireCutlery;

    /**
     * Rider names have setters, so they can be filled in after parsing. riderId has no setter and
     * keeps the parsed value.
     */
    @SerializedName("rider_first_name")
    private String riderFirstName;

    @SerializedName("rider_last_name")
    private String riderLastName;

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRiderId() {
        return riderId;
    }

    /**
     * This returns the list itself, not a copy, so changes made by the caller show in this object.
     */
    public ArrayList<ItemDetailModel> getItemDetailModel() {
        return itemDetailModel;
    }

    public String getPrice() {
        return price;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getLoyaltyPrice() {
        return loyaltyPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public String getBookDate() {
        return bookDate;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * This replaces the status in this object only. The confirm and delivered flags are not
     * touched, so they need their own setters called if they must change too.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getIsConfirmShow() {
        return isConfirmShow;
    }

    /**
     * The flag is taken as text, matching the string field.
     */
    public void setIsConfirmShow(String isConfirmShow) {
        this.isConfirmShow = isConfirmShow;
    }

    public String getIsDeliveredShow() {
        return isDeliveredShow;
    }

    public void setIsDeliveredShow(String isDeliveredShow) {
        this.isDeliveredShow = isDeliveredShow;
    }

    public String getIsCancel() {
        return isCancel;
    }

    /**
     * This returns the list itself, so a caller's changes show here.
     */
    public List<String> getIsDeliveredTimeShowArray() {
        return isDeliveredTimeShowArray;
    }

    public String getManagerOrderNotes() {
        return managerOrderNotes;
    }

    public String getNotes() {
        return notes;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getIsRequireCutlery() {
        return isRequireCutlery;
    }

    public String getRiderFirstName() {
        return riderFirstName;
    }

    /**
     * Only the name fields change here; riderId stays as parsed.
     */
    public void setRiderFirstName(String riderFirstName) {
        this.riderFirstName = riderFirstName;
    }

    public String getRiderLastName() {
        return riderLastName;
    }

    public void setRiderLastName(String riderLastName) {
        this.riderLastName = riderLastName;
    }
}
