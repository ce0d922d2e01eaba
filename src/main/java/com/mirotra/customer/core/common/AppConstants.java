/*
 * Holds the app's shared constants: string keys and values, payment completion URLs, deep-link
 * prefixes, numeric codes, and time and distance conversion values. Nearly every member is a
 * public static final field that other code reads directly. The class has no methods, and its only
 * other state is two private counters, used once during class initialization to number the request
 * codes. Most values are plain strings, so two constants with the same text refer to the same
 * stored entry.
 */
package com.mirotra.customer.core.common;

import java.util.concurrent.TimeUnit;

public class AppConstants {

    public static final String TENANT_ID = "tenant_id";
    public static final String TENANT_DTOS = "tenant_dtos";
    public static final String USER_CONFIG = "user_config";
    public static final String MENU_STATE = "menu_state";
    public static final String PAYMENT_SUCCESS = "payment_success";
    public static final String ALT_SERVER_PAYMENT_COMPLETE_URL = "https://pay.altserver.example/paymentComplete";
    public static final String PARTNER_PAYMENT_COMPLETE_URL = "https://pay.partner-pos.example/paymentComplete";
    public static final String COM_PAYMENT_COMPLETE_URL = "https://pay.vendor.example/paymentComplete";
    public static final String RU_PAYMENT_COMPLETE_URL = "https://pay.vendor-ru.example/paymentComplete";
    public static final String UK_PAYMENT_COMPLETE_URL = "https://pay.vendor-uk.example/paymentComplete";
    /**
     * Unlike the full URLs above it, this value is only a path, with a slash at each end.
     */
    public static final String PAYMENT_FAILURE_PATH = "/paymentFailure/";
    /**
     * The stored string is not the constant's name in lower case, so code should refer to this
     * constant rather than retype the key text.
     */
    public static final String PAYMENT_ACTIVITY_RESULT = "payment_activty_result";
    public static final String PREFERENCES_NAME = "preferences";
    public static final String PENDING_PHOTO_PATH = "pending_photo_path";
    /**
     * Equals the HTTP status for Created, so comparing a response code with it matches 201 alone
     * and not 200 or other success codes.
     */
    public static final int HTTP_CREATED_CODE = 201;
    public static final String IS_PRE_PAYMENT = "is_pre_payment";
    /**
     * This key contains spaces, unlike the underscore-joined keys around it, and it is still
     * matched character for character.
     */
    public static final String KEY_START_APPLICATION = "key start application";
    public static final String PASSCODE_OPEN = "passcode_open";
    public static final String REQUEST_CODE_KEY = "requestCode";
    public static final String AFTER_REGISTRATION = "after_registration";
    public static final String PUSH_PERMISSION_IS_FIRST_REQUEST = "push_permission_is_first_request";
    public static final String DEVICE_ID = "device_id";
    public static final String REPEAT_ORDER = "repeat_order";
    public static final String BACK_PRESSED_DONT_BLOCKED = "back_pressed_dont_blocked";

    public static final String EXTERNAL_TOKEN = "external_token";

    /**
     * CODE_ZERO and CODE_ZERO_U hold the same value, so code that compares a number against them
     * can't tell which one was meant.
     */
    public static final int CODE_ZERO = 0;
    public static final int CODE_ZERO_U = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4000 = 4000;
    /**
     * Both this and the next constant equal CODE_1, so they are interchangeable wherever only the
     * number is compared.
     */
    public static final int CODE_ONE_LOWER = 1;
    public static final int CODE_ONE_V = 1;
    public static final int LARGE_CODE_100000000 = 100000000;
    public static final int CODE_1904 = 1904;

    public static final int FOUR = 4;

    /**
     * Worked out once at class load: one minute is 60 seconds times 1000, giving 60000.
     */
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Declared as a long literal, so an int multiplied by it is computed in long arithmetic; for
     * example, 3 * 1000L gives 3000L without int overflow.
     */
    public static final long ONE_SECOND_MILLIS = 1000L;
    /**
     * Fifteen minutes converted to milliseconds: 15 * 60 * 1000 = 900000.
     */
    public static final long CACHE_TTL_MILLIS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    /**
     * This value is in seconds, not milliseconds: 3 * 24 * 3600 = 259200. Multiply it by 1000
     * before mixing it with the millisecond constants.
     */
    public static final long THREE_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(3);

    /**
     * Feet per mile is a double while meters per mile below is a float. Mixing them promotes the
     * float to double, and 1609.344f is stored only approximately, so 2 miles comes out near, but
     * not exactly, 3218.688 meters.
     */
    public static final double FEET_PER_MILE = 5280;
    public static final float METERS_PER_MILE = 1609.344f;

    /**
     * Unlike the fields around it, this one is not final, so any code can reassign it and every
     * later reader sees the new value.
     */
    public static String PLACEHOLDER_VALUE = "placeholder";
    public static final String CONTACT_NOT_FOUND_MESSAGE = "Contact with this value does not exist";

    public static final String MODERN_PAYMENT_INSTRUMENTS = "modern_payment_instruments";

    public static final String IS_POPULAR = "is_popular";
    public static final String IS_NEW_ITEM = "is_new_item";
    public static final String QR_STORE_ID = "qr_store_id";
    public static final String QR_SAVED_IN_PREFERENCES = "qr_saved_in_preferences";
    public static final String QR_ALIAS = "qr_alias";

    // Request codes are handed out in sequence from these counters
    private static int nextRequestCode = 1400;
    /**
     * These values are assigned at run time rather than being compile-time constants, so they
     * cannot be used as case labels in a switch. Inserting a field in the middle shifts every
     * later code by one.
     */
    public static final int REQUEST_CODE_1400 = nextRequestCode++;
    public static final int REQUEST_CODE_1401 = nextRequestCode++;
    public static final int REQUEST_CODE_1402 = nextRequestCode++;
    /**
     * Worked from the counter: LOGIN gets 1403, PAYMENT 1404 and ADD_ADDRESS 1405, matching the
     * numbers in the names of the fields around them.
     */
    public static final int REQUEST_CODE_LOGIN = nextRequestCode++;
    public static final int REQUEST_CODE_PAYMENT = nextRequestCode++;
    public static final int REQUEST_CODE_ADD_ADDRESS = nextRequestCode++;
    public static final int REQUEST_CODE_1406 = nextRequestCode++;
    public static final int REQUEST_CODE_1407 = nextRequestCode++;
    public static final int REQUEST_CODE_1408 = nextRequestCode++;
    public static final int REQUEST_CODE_1409 = nextRequestCode++;
    public static final int REQUEST_CODE_1410 = nextRequestCode++;
    public static final int REQUEST_CODE_1411 = nextRequestCode++;
    public static final int REQUEST_CODE_1412 = nextRequestCode++;
    public static final int REQUEST_CODE_1413 = nextRequestCode++;
    public static final int REQUEST_CODE_1414 = nextRequestCode++;
    public static final int REQUEST_CODE_1415 = nextRequestCode++;
    public static final int REQUEST_CODE_1416 = nextRequestCode++;
    public static final int REQUEST_CODE_1417 = nextRequestCode++;
    public static final int REQUEST_CODE_1418 = nextRequestCode++;

    /**
     * A second counter starting at 3000 keeps these codes apart from the 1400 series, which would
     * reach 3000 only after 1600 codes.
     */
    private static int nextSecondaryRequestCode = 3000;
    public static final int REQUEST_CODE_3000 = nextSecondaryRequestCode++;

    public static final String CARD_NAME_REQUIRED = "card_name_required";
    public static final String CARD_INFO = "card_info";
    public static final String MENU_DATE = "menu_date";
    public static final String MEASURE_AMOUNT = "measure_amount";
    public static final String CURRENCY = "currency";
    public static final String PAYMENT_EMAIL = "payment_email";

    public static final String PROFILE = "profile";
    public static final String MENU_ITEM = "menuItem";
    public static final String MENU_MODIFIER = "menuModifier";
    public static final String IS_RELATED_MODIFIER = "is_related_modifier";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_PARENT_ID = "category_parent_id";
    public static final String IS_PLURAL = "is_plural";

    public static final String STORE = "store";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String PARCEL_PAYMENT_INSTRUMENT = "parcel_payment_instrument";
    public static final String ACTION_ON_CREATE = "action_on_create";
    public static final String VD_ID = "vd_id";

    public static final String STORES_MENU = "stores_menu";

    public static final String EX_PROMO_NAME = "ex_promo_name";
    public static final String EX_PROMO_ID = "ex_promo_id";
    public static final String EX_NEWS_NAME = "ex_news_name";
    public static final String EX_NEWS_ID = "ex_news_id";
    public static final String EX_HOME_SCREEN_NAME = "ex_home_screen_name";
    public static final String EX_CUSTOMER_AVATAR_ID = "ex_customer_avatar_id";
    public static final String EX_CUSTOMER_FULL_NAME = "ex_customer_full_name";
    public static final String EX_TIPS_AMOUNT = "ex_tips_amount";
    public static final String EX_WEB_PAYMENT_IN_PROGRESS = "ex_web_payment_in_progress";
    public static final String EX_CUSTOMER_INFO = "ex_customer_info";

    public static final String SHOW_OPEN_NOW = "show_open_now";
    public static final String STORE_ID = "store_id";
    public static final String ORDER_ID = "order_id";
    public static final String PROMO_ID = "promo_id";
    public static final String NEWS_ID = "news_id";
    public static final String CAPTCHA_REQUIRED = "captcha_required";
    public static final String OPEN_MENU = "open_menu";
    public static final String OPEN_CHECKOUT = "open_checkout";
    public static final String IS_FIRST_LAUNCH = "is_first_launch";

    public static final String MAX_POINTS_USE = "max_points_use";

    public static final String TITLE = "title";
    public static final String NOTES = "notes";
    public static final String PARTY_SIZE = "party_size";
    public static final String DATE = "date";

    public static final String SELECT_PERSONAL = "select_personal";
    /**
     * The value is upper case and equals the constant's name, unlike the lower-case keys
     * elsewhere, and keys are case-sensitive.
     */
    public static final String SAVED_STATE_ADDRESS = "SAVED_STATE_ADDRESS";

    public static final String CARD_ID = "card_id";
    public static final String PHONE_NUMBER = "phone_number";

    public static final String PROMO_LIST_FILTER = "promo_list_filter";
    public static final String STORE_LIST_FILTER = "store_list_filter";

    /**
     * The four prefixes share one scheme and differ only in the letter before the trailing slash,
     * so a string that starts with one of them never starts with another.
     */
    public static final String CUSTOMER_DEEP_LINK_PREFIX = "ypos://c/";
    public static final String TABLE_DEEP_LINK_PREFIX = "ypos://t/";
    public static final String STORE_DEEP_LINK_PREFIX = "ypos://s/";
    public static final String ACTION_DEEP_LINK_PREFIX = "ypos://a/";

    public static final String LOGOUT = "logout";

    public static final String PROMO_CODES = "promo_codes";

    public static final String ORDERS = "orders";
    public static final String ORDER = "order";

    public static final String PROFILE_DATA = "profile_data";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ERROR_TEXT = "error_text";
    public static final String ADDRESS = "address";
    public static final String ASSOCIATED_ID = "associated_id";
    public static final String CHANGE_FROM = "change_from";

    public static final String STORE_LIST_DTO = "store_list_dto";
    public static final String SAVED_PHONE = "saved_phone";
    public static final String ORDER_CANCELED = "order_canceled";

    public static final String CLIENT_UUID = "00000000-0000-0000-0000-000000000000";

    public static final String TABLE_ID = "table_id";
    public static final String STORE_DTO = "store_dto";

    public static final String TITLE_REQUIRED = "title_required";
    public static final String POSTAL_REQUIRED = "postal_required";
    public static final String ADDRESS_REQUIRED = "address_required";
    public static final String CVV_REQUIRED = "cvv_required";

    public static final String START_SEARCH = "start_search";

    public static final String EXTRA_SEARCH_FILTER = "extra_search_filter";
    public static final String EXTRA_CHOSEN_LOCATION = "extra_chosen_location";
    public static final String EXTRA_DEFAULT_LOCATION = "extra_default_location";
    public static final String EXTRA_STORE_NAME = "extra_store_name";
    public static final String EXTRA_EVENT_TITLE = "extra_event_title";
    public static final String EXTRA_PROFILE_INFO = "extra_profile_info";

    public static final String EXTRA_CONFIRM_OPTIONS = "extra_confirm_options";
    public static final String EXTRA_AUTH_WEB_VIEW_PARAMS = "extra_auth_web_view_params";
    public static final String EXTRA_WEIGHT = "extra_weight";
    public static final String EXTRA_PAYMENT_INSTRUMENT = "extra_payment_instrument";
    public static final String EXTRA_OLD_PAYMENT_INSTRUMENT = "extra_old_payment_instrument";
    public static final String EXTRA_TENANT_ID = "extra_tenant_id";
    public static final String EXTRA_PROFILE_ADDRESS = "extra_profile_address";

    /**
     * Holds the same text as STORE, so an entry written under either constant is read back under
     * the other.
     */
    public static final String STORE_EXTRA = "store";
    public static final String EXTRA_STORE_ID = "extra_store_id";
    public static final String EXTRA_SHOW_PROFILE = "extra_show_profile";
    public static final String EXTRA_VD_ID = "extra_vd_id";
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    public static final String EXTRA_EVENT_ID = "extra_event_id";
    public static final String EXTRA_EVENT_TEXT = "extra_event_text";

    /**
     * Upper-case value equal to the constant's name, like SAVED_STATE_ADDRESS.
     */
    public static final String ARG_ADD_NEW_ADDRESS_PARAMS = "ARG_ADD_NEW_ADDRESS_PARAMS";

    public static final String ERROR_CLASS_SIMPLE_NAME = "error_class_simple_name";
    public static final String ERROR_CODE = "error_code";
    public static final String IS_OPTIONAL = "is_optional";
    public static final String ORDER_TYPE = "order_type";
    public static final String ORDER_VIEW_TYPE = "orderViewType";
    public static final String IS_ORDER_HAS_DATE = "is_order_has_date";
    public static final String ORDER_DATE = "order_date";
    public static final String ORDER_ITEM = "order_item";

    public static final String ORDER_NUMBER = "order_number";
    public static final String IS_EDITABLE = "is_editable";
    public static final String NAME_DIVIDED = "name_divided";
    public static final String PREVENT_ASAP = "prevent_asap";

}
