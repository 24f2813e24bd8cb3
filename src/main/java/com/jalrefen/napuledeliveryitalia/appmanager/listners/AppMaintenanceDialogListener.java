/*
 * Callback for when a dialog's close button is tapped.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface AppMaintenanceDialogListener {
    void onCloseBtnClick();
}
