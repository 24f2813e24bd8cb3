/*
 * String tag constants, one per screen, each value spelled like the constant's name in camel case.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

public class FragmentTAG {
    public static final String FRAG_HOME                    ="FragHome";
    public static final String FRAG_PRODUCT_DETAIL          ="FragProductDetail";
    public static final String FRAG_ORDER_DETAIL            ="FragOrderDetail";
    public static final String FRAG_LOGIN                   ="FragLogin";
}
