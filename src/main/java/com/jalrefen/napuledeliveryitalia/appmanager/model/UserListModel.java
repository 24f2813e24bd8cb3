package com.jalrefen.napuledeliveryitalia.appmanager.model;

/**
 * User row of the user list.
 */
public class UserListModel {
}
