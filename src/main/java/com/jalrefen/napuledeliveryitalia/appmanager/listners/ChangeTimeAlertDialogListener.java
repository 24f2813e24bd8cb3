/*
 * Callbacks from a time dialog: send the given time, or change it.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface ChangeTimeAlertDialogListener {
    void onSendChangeClick(String time);
    void onChangeTimeClick();
}
