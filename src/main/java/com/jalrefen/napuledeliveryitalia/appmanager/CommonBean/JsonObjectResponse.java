package com.jalrefen.napuledeliveryitalia.appmanager.CommonBean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope whose item comes as a single object in "object", next to RESULT ("YES" on
 * success) and message (a status code).
 */
public class JsonObjectResponse<T> {

    @SerializedName("RESULT")
    private String RESULT;

    @SerializedName("message")
    private String message;

    @SerializedName("object")
    private T object;

    public String getRESULT() {
        return RESULT;
    }

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }
}
