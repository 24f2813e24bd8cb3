/*
 * Holds app-wide fixed values: the server API root, fragment tags, manager ids, broadcast actions,
 * request codes, and the exact strings used for statuses, order types and notification sounds.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.constant;

public class Constant {

    /**
     * Root that endpoint paths are appended to; the trailing slash is part of the value.
     */
    public static final String API_BASE_URL = "http://api.example/FoodManagerAdmin/index.php/ApiManagerV1/";

    public static final String FRAG_HOME = "FRAG_HOME";
    public static final String FRAG_PRODUCT = "FragProductList";
    public static final String FRAG_WORKING_HOUR = "FragWorkingHourList";
    public static final String FRAG_MESSAGES = "FragMessages";

    /**
     * Manager ids are kept as strings; the store id and its parent id hold the same value.
     */
    public static final String DEMO_MANAGER_ID="4";
    public static final String DIVINA_MANAGER_ID="19";
    public static final String SOKETO_MANAGER_ID="35";
    public static final String SOKETO_PARENT_MANAGER_ID="35";
    public static final String SOKETO_STORE_NAME="Store.example";

    /**
     * APP_NOTIFICATION_COMES is the action MessageBroadcastReceiver sends out.
     */
    public static final String APP_NOTIFICATION_COMES = "APP_NOTIFICATION_COMES";
    public static final String APP_NOTIFICATION_RECEIVE = "APP_NOTIFICATION_RECEIVE";

    /**
     * The two request codes must differ so a result callback can tell a gallery pick from a camera
     * capture.
     */
    public static final int GALLERY_REQUEST_CODE = 1965;
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 1966;
    public static final String COUNTER_PLUS = "plus";
    public static final String COUNTER_MINUS = "minus";

    // update pizaro order
    public static final String PIZARO_UPDATE_PENDING_ORDER = "PIZARO_UPDATE_PENDING_ORDER";
    public static final String PIZARO_UPDATE_PENDING_ORDER_EXPELICIT = "PIZARO_UPDATE_PENDING_ORDER_EXPELICIT";

    public final static String USER_TYPE_ADMIN = "Manager";
    public final static String USER_TYPE_RIDER = "Rider";
    public final static String LANG_CODE_ITALIAN = "it";
    public final static String LANG_CODE_GERMAN = "de";

    public static final String DEVICE_TYPE_ANDROID = "Android";

    /**
     * Content provider authority built from PACKAGE_NAME plus a suffix, paired below with the
     * folder name used for shared files.
     */
    public static final String SHARED_PROVIDER_AUTHORITY = "com.jalrefen.napuledeliveryitalia.appmanager.myfileprovider";
    public static final String SHARED_FOLDER = "shared";

    public static final String RESPONSE_RESULT_YES = "YES";

    public static final String NOTIFICATION_SOUND_DEFAULT = "soundnotify";
    public static final String NOTIFICATION_SOUND_DOORBELL = "Doorbell";
    public static final String NOTIFICATION_SOUND_BOOKING = "soundbookingnotify";

    /**
     * MyAndroidApp uses this to build android.resource sound URIs; it must equal the installed
     * package name or those URIs will not resolve.
     */
    public static final String PACKAGE_NAME = "com.jalrefen.napuledeliveryitalia.appmanager";

    public static final String CURRENCY_SYMBOL = "€";

    /**
     * Order status values; ORDER_STATUS_CANCEL holds "Rejected", not "Cancel".
     */
    public static final String ORDER_STATUS_PENDING = "Pending";
    public static final String ORDER_STATUS_PAYMENT_PENDING = "Payment Pending";
    public static final String ORDER_STATUS_PAYMENT_FAILED = "Payment Failed";

    public static final String ORDER_STATUS_CANCEL = "Rejected";
    public static final String ORDER_STATUS_CONFIRMED = "Confirmed";
    public static final String ORDER_STATUS_DELIVERED = "Delivered";

    /**
     * English status values paired with Italian text: Active with Attivo, Inactive with Non
     * attivo.
     */
    public static final String STATUS_ACTIVE = "Active";
    public static final String STATUS_INACTIVE = "Inactive";
    public static final String STATUS_ACTIVE_STRING = "Attivo";
    public static final String STATUS_INACTIVE_STRING = "Non attivo";

    /**
     * Order type pairs: ORDER_TYPE_HOME_STRING and ORDER_TYPE_PICK_UP are English labels, and the
     * _DATA constants are their Italian counterparts.
     */
    public static final String ORDER_TYPE_HOME_STRING = "Home Delivery";
    public static final String ORDER_TYPE_HOME_DATA = "Consegna a domicilio";
    public static final String ORDER_TYPE_PICK_UP = "Withdrawal";
    public static final String ORDER_TYPE_SHOP_DATA = "Ritiro io";

    /**
     * 24 * 60 * 60 evaluates to 86400, the number of seconds in one day.
     */
    public static final int FCM_UPDATE_TIMER_INTERVAL = 24 * 60 * 60;

    /**
     * Booking statuses are lowercase, unlike the capitalised order statuses, so case-sensitive
     * comparisons must use these exact values.
     */
    public static final String BOOKING_STATUS_PENDING = "pending";
    public static final String BOOKING_STATUS_COMPLETE = "complete";
    public static final String BOOKING_STATUS_REJECT = "reject";

}
