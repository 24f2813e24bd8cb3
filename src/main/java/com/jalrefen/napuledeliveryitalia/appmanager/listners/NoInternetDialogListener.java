/*
 * Callbacks for the close and retry buttons of the no-internet dialog.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface NoInternetDialogListener {
    void onCloseBtnClick();
    void onRetryBtnClick();
}
