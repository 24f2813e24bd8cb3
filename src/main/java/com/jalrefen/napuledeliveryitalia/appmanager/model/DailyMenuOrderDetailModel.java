/*
 * Gson-filled detail of one daily-menu order. Money values, dates and flags arrive as text and are
 * not checked here; the order status and two of the button flags can be changed afterwards, while
 * everything else stays as parsed.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Daily-menu order detail: products, amounts, customer and button flags.
 */
public class DailyMenuOrderDetailModel {

    @SerializedName("user_id")
    private String userId;

    /**
     * Null rather than empty when the reply omits products.
     */
    @SerializedName("products")
    private List<DailyMenuProductModel> products;

    /**
     * Amounts are the server's text; nothing here checks that sub_total minus discount_price
     * matches order_total.
     */
    @SerializedName("sub_total")
    private String subTotal;

    @SerializedName("discount_price")
    private String discountPrice;

    @SerializedName("order_total")
    private String orderTotal;

    /**
     * Raw date and time text; CommonUtils.getFormattedDateItalic can reformat them with Italian
     * names.
     */
    @SerializedName("book_date")
    private String bookDate;

    @SerializedName("book_time")
    private String bookTime;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("payment_type")
    private String paymentType;

    @SerializedName("notes")
    private String notes;

    @SerializedName("order_status")
    private String orderStatus;

    @SerializedName("is_confirm_show")
    private String isConfirmShow;

    @SerializedName("is_delivered_show")
    private String isDeliveredShow;

    @SerializedName("is_cancel")
    private String isCancel;

    public String getUserId() {
        return userId;
    }

    public List<DailyMenuProductModel> getProducts() {
        return products;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getBookDate() {
        return bookDate;
    }

    public String getBookTime() {
        return bookTime;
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

    public String getPaymentType() {
        return paymentType;
    }

    public String getNotes() {
        return notes;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * One of three setters: the status, the confirm flag and the delivered flag can be rewritten
     * after parsing, but isCancel cannot.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getIsConfirmShow() {
        return isConfirmShow;
    }

    public void setIsConfirmShow(String isConfirmShow) {
        this.isConfirmShow = isConfirmShow;
    }

    public String getIsDeliveredShow() {
        return isDeliveredShow;
    }

    public void setIsDeliveredShow(String isDeliveredShow) {
        this.isDeliveredShow = isDeliveredShow;
    }

    /**
     * Has no setter, so the cancel flag keeps the server's value.
     */
    public String getIsCancel() {
        return isCancel;
    }
}
