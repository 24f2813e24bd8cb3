package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.content.Context;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

/**
 * Turns the message code of a refused API reply into the app's text and shows it.
 * A code the app does not know is shown as the server sent it.
 */
public class MessageStatusCode {

    public static void showErrorMessageByStatusCode(String statusCode, Context context) {
        String message;
        if (statusCode == null || statusCode.trim().isEmpty()) {
            message = context.getString(R.string.default_error);
        } else if (statusCode.equals("no_record_found")) {
            message = context.getString(R.string.no_record_found);
        } else if (statusCode.equals("invalid_login")) {
            message = context.getString(R.string.invalid_login);
        } else if (statusCode.equals("required_parameter_missing")) {
            message = context.getString(R.string.required_parameter_missing);
        } else if (statusCode.equals("invalid_request")) {
            message = context.getString(R.string.invalid_request);
        } else {
            message = statusCode;
        }
        CommonUtils.showSnackbarWithoutView(message, context, 0);
    }
}
