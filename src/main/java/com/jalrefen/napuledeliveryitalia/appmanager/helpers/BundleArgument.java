/*
 * Bundle key constants whose values match their own names.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

public class BundleArgument {
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String CATEGORY_ID = "CATEGORY_ID";
}
