/*
 * Reports a tapped chip's position together with its category id.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.listners;

public interface OnChipsItemClickListener {
    void onItemClicked(int position, String categoryId);
}
