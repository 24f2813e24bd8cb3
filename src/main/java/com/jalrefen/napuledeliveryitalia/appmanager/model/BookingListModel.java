/*
 * Gson-filled table reservation; every field is server text except the list of delivered-time
 * entries, and nothing here checks or converts values.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Table reservation, both as a list row and as the detail.
 */
public class BookingListModel {

    @SerializedName("book_id")
    private String bookId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("status")
    private String status;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("num")
    private String num;

    /**
     * Raw server text; CommonUtils.getFormattedDate can reformat it, and it hands the text back
     * unchanged when it does not fit the input pattern.
     */
    @SerializedName("book_date")
    private String bookDate;

    @SerializedName("book_time")
    private String bookTime;

    @SerializedName("type")
    private String type;

    @SerializedName("note")
    private String note;

    /**
     * Show flags are strings, not booleans; Gson leaves each one null when the reply lacks its
     * key.
     */
    @SerializedName("is_confirm_show")
    private String isConfirmShow;

    @SerializedName("is_delivered_show")
    private String isDeliveredShow;

    @SerializedName("is_cancel")
    private String isCancel;

    /**
     * Also null, not empty, when the reply omits the key, so check it before iterating.
     */
    @SerializedName("is_delivered_time_show_array")
    private List<String> isDeliveredTimeShowArray;

    public String getBookId() {
        return bookId;
    }

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNum() {
        return num;
    }

    public String getBookDate() {
        return bookDate;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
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
}
