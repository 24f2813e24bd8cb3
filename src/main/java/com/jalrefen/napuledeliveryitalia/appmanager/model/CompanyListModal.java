package com.jalrefen.napuledeliveryitalia.appmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Company that can be sent the "order in delivery" push.
 */
public class CompanyListModal {

    @SerializedName("company_name")
    private String company_name;

    public String getCompany_name() {
        return company_name;
    }
}
