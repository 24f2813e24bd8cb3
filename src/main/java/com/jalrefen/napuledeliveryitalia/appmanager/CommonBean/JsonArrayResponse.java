package com.jalrefen.napuledeliveryitalia.appmanager.CommonBean;

import com.google.gson.annotations.SerializedName;
import com.jalrefen.napuledeliveryitalia.appmanager.model.RiderListModel;

import java.util.ArrayList;

/**
 * Reply envelope whose items come as a list in "data". Besides RESULT ("YES" on success) and
 * message (a status code such as "no_record_found"), some replies carry extra top-level fields.
 */
public class JsonArrayResponse<T> {

    @SerializedName("RESULT")
    private String RESULT;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ArrayList<T> data;

    @SerializedName("parent_manager_id")
    private String parentManagerId;

    @SerializedName("rider_list")
    private ArrayList<RiderListModel> riderList;

    @SerializedName("invoice_html")
    private String invoiceHtml;

    public String getRESULT() {
        return RESULT;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public String getParentManagerId() {
        return parentManagerId;
    }

    public ArrayList<RiderListModel> getRiderList() {
        return riderList;
    }

    public String getInvoiceHtml() {
        return invoiceHtml;
    }
}
