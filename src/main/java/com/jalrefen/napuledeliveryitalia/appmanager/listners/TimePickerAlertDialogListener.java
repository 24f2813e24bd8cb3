/*
 * Hands back the time chosen in a picker dialog, as text.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface TimePickerAlertDialogListener {
    void onTimeSelected(String time);
}
