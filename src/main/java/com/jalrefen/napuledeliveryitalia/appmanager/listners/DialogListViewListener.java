/*
 * Reports the position of the row tapped in a list dialog.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface DialogListViewListener {
    void onSelectItem(int position);
}
