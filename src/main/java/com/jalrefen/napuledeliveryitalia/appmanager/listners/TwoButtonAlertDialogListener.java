/*
 * Callbacks for the yes and no buttons of a two-button dialog.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface TwoButtonAlertDialogListener {
    void onYesBtnClick();
    void onNoBtnClick();
}
