/*
 * Reports the position of the item clicked in a popup list.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface ListPopUpListWindowClickListener {
    void onItemClicked(int position);
}
