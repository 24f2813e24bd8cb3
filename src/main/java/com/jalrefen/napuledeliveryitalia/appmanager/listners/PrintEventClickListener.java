/*
 * Callback run when a print button is tapped.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface PrintEventClickListener {
    void onPrintBtnClick();
}
