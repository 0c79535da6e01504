/*
 * Holds only static final String constants shared across the app: intent extra names, key strings
 * mostly named for preferences, and an API query fragment. As compile-time constants, they are
 * inlined into each class that reads them, so a changed value takes effect there only after that
 * class is recompiled. Where a value is used as a stored key, changing it leaves anything saved
 * under the old string out of reach.
 */
package com.lorbelia.riva.Util;

public class Constants {

    // Extras of the product detail screen and of the listing's result.
    public static final String STR_POSITION = "position";
    public static final String Product_Id = "id";
    public static final String ProductImage = "image";
    public static final String ProductName = "name";
    public static final String ProductPrice = "price";


    public static final String PREFS_Country = "is_country";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SHARED_PREF = "ah_firebase";
    public static final String PREFS_FIRST_TIME ="first_time";
    public static final String PREFS_CONTACT_PHONE="contact_phone";
    public static final String PREFS_SUPPORT_EMAIL="support_email";
    public static final String PREFS_SUPPORT_PHONE="support_phone";

    public static final String PREFS_SOCIAL_FACEBOOK="facebook";
    public static final String PREFS_SOCIAL_INSTAGRAM="instagram";
    public static final String PREFS_SOCIAL_TWITTER="twitter";
    public static final String PREFS_SOCIAL_LINKEDIN="linkedin";
    public static final String PREFS_SOCIAL_WHATSAPP="whatsapp";



    public static final String PREFS_NEWS_LETTER_SUBS= "newsletter_subscribed";
    public static final String PREFS_EMAIL_ID= "email_id";
    public static final String PREFS_UPDATE_ALERT_DISPLAYED= "update_alert";
    public static final String PREFS_FIRST_NAME = "first_name";
    public static final String PREFS_LAST_NAME = "last_name";
    public static final String PREFS_PHONE = "phone";
     public static final String PREFS_DOB = "dob";
    public static final String PREFS_GENDER = "gender";
    public static final String PREFS_USER_ID = "user_id";
    public static final String PREFS_iSUserLogged_IN = "is_user_login";
    public static final String PREFS_isSOCIAL_REGISTER = "is_social_register";
    public static final String PREFS_SOCIAL_REGISTER_TYPE = "social_register_type";
    /**
     * These values are digit strings rather than words; only equality with the string used when
     * storing matters, so they must stay as they are for earlier data to be read.
     */
    public static final String PREFS_lati = "18";
    public static final String PREFS_longi = "19";
    public static final String PREFS_Last_Password = "password";
    public static final String PREFS_Last_Email = "last_email_id";
    public static final String PREFS_DEVICE_TOKEN = "124";
    public static final String PREFS_PUSH_ENABLED = "push_enabled";
    public static final String PREFS_ALLOW_FINGER_PRINT = "finger_print";
    public static final String PREFS_PROFILE_IMAGE  = "profile_img";
    public static final String PREF_IsProfileImageChanged  = "is_profile_image_changed";
    public static final String PREFS_COUNTRY_CODE  = "country_code";
    public static final String PREFS_PHONE_CODE  = "phonecode";
    public static final String PREFS_AVAILABLE_TIME  = "available_time";
    public static final String PREFS_CURRENCY  = "currency";
    public static final String PREFS_LOGO = "img";
    public static final String PREFS_STORE_NAME = "KUWAIT";
    public static final String PREFS_STORE_CODE_AR = "ar";
    public static final String PREFS_STORE_CODE_EN = "en";
    /**
     * PREFS_STORE_CODE_EN and PREFS_LANGUAGE both equal "en", so the two are interchangeable
     * wherever only the string is compared.
     */
    public static final String PREFS_LANGUAGE = "en";
    public static final String PREFS_ORDER_STATUS = "pending";
    public static final String PREFS_SHOW_LOCATION_POPUP = "popup";
    public static final String PERMISSION_CHECK ="check_permission";

    public static final String NAME_INNER_CONTAINER = "innerContainer";

    /**
     * Differs from PREFS_FIRST_NAME in value as well as name ("pi" against "first_name"), so the
     * two address different entries.
     */
    public static final String PREFS_FIRST_NAM = "pi";
    public static final String PREFS_CREATE_DATE = "create_date";
    public static final String PREFS_CODE = "code";
    public static final String PREFS_ISOCODE3= "isocode";

    public static final String PREFS_isPHONE_VERIFIED = "is_phone_verified";
    public static final String PREFS_isEMAIL_VERIFIED = "is_email_verified";

    public static final String WALLET_BALANCE = "wallet_balance";
    public static final String WALLET_POINTS = "wallet_points";

    /**
     * Both equal "0", so wherever only the string is compared, either one matches the other.
     */
    public static final String is_phone_verify = "0";
    public static final String is_email_verify = "0";

    // USER specific
    public static final String SELECTED_COUNTRY_CODE = "selected_country_code";
    public static final String SELECTED_COUNTRY = "selected_country";


    // API specific
    public static final String TOKEN = "?token=<API_TOKEN>";
    public static final String KEY_ID = "keyId";
}
