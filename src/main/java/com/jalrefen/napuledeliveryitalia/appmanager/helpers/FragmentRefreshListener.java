/*
 * Single-method callback interface for signalling a refresh.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

public interface FragmentRefreshListener {
    void onRefresh();
}
