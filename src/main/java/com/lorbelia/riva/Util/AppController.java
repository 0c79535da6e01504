/*
 * Keeps one process-wide object that screens reach through getInstance or Companion.getInstance,
 * and both return null until onCreate has run. Store, currency, language and login values are not
 * cached: each getter reads SharedPreferencesManager again, so a value written by another screen
 * shows on the next call. Only a language change needs action at once, so onCreate registers this
 * object as a preference listener that reapplies the locale. Fonts are loaded once in onCreate,
 * while the Volley queue and the Picasso instance are built on first use and then reused. The
 * public fields are plain shared state with no locking.
 */
package com.lorbelia.riva.Util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.branch.referral.util.CurrencyType;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelia.riva.HOME.Model.SearchBannerModel;

/**
 * The Application: one instance for the whole app. It holds the chosen store and language (from
 * the preferences that the store and language screens write), the fonts, the price format, the
 * login state, the Volley queue and the state that screens hand to each other.
 */
public class AppController extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Also the default tag that addToRequestQueue puts on untagged requests, so
     * cancelPendingRequests(TAG) cancels all of them at once.
     */
    public static final String TAG = AppController.class.getSimpleName();
    /** Preference key of the chosen language, "en" or "ar". */
    public static final String KEY_LANGUAGE = "lang";

    /**
     * Assigned in onCreate; anything that reads it before then gets null.
     */
    public static AppController instance;

    /** Java callers use AppController.Companion.getInstance(). */
    public static final class Companion {
        public static AppController getInstance() {
            return instance;
        }
    }

    /**
     * Synchronized on the class, yet it only reads the field; it returns the same object as
     * Companion.getInstance.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Built on the first getRequestQueue call; until then cancelPendingRequests has nothing to
     * cancel and does nothing.
     */
    private RequestQueue mRequestQueue;
    private Picasso picasso;

    /**
     * Only two typefaces back all twelve fields. loadFonts gives the regular face to the normal,
     * thin, medium and Arabic-normal slots, and the bold face to the rest.
     */
    private Typeface normalFont, boldFont, semiBold, buttonFont, fontBoldGotham, fontSameBold, fontRev,
            mediumfont, thinFont, boldFontRev, normalArFont, boldArFont;

    // Store state, read from the preferences whenever they change.
    public String ISOCode3 = "";
    /**
     * Empty until setPARSE_DEVICE_TOKEN stores a token; nothing here persists it, so it is gone
     * when the process ends.
     */
    public String PARSE_DEVICE_TOKEN = "";

    // State that screens hand to each other.
    public boolean left_menu_set = false;
    public boolean is_back = false;
    public boolean is_favourite = false;
    public int currentTab = 0;
    public int story_position = 0;
    public double max_price = 0.0;
    /**
     * Starts at Double.MAX_VALUE, so until a screen stores a real limit no finite amount is above
     * it.
     */
    public double codAmt = Double.MAX_VALUE;
    public List<String> codList = new ArrayList<>();
    public ArrayList<Integer> arrListTmLineBadge = new ArrayList<>();
    /**
     * The wildcard type means elements come out as Object and readers must cast them.
     */
    public ArrayList<?> SelectedProductList = new ArrayList<>();
    public String emailID = "";
    /** The search screen's banners and popular searches, copied from the home answer. */
    public SearchBannerModel tempSearchModel = new SearchBannerModel();
    /**
     * Null until initFirebase runs.
     */
    public FirebaseAnalytics firebaseAnalytics;

    // Search keys of the catalog search; the search stand-in serves them all.
    public String productionModeAlgolia = "1";
    public String algoliaAppKeyEng = "catalog";
    public String algoliaApiKeyEng = "catalog-en";
    public String algoliaAppKeyAr = "catalog";
    public String algoliaApiKeyAr = "catalog-ar";
    public String alogliaAppKeyDev = "catalog";
    public String alogliaApiKeyDev = "catalog-dev";

    public String device_type = "android";
    /**
     * Build.BRAND and Build.MODEL are read once, when the instance is created.
     */
    public String device_brand = Build.BRAND;
    public String device_model = Build.MODEL;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDKs start and before the listener is registered, so anything they reach
        // through getInstance already sees this object.
        instance = this;
        // What the Facebook SDK's own start-up provider does when its manifest is merged in.
        com.facebook.FacebookSdk.sdkInitialize(this);
        // The deep-link SDK's instance, which the screens' Branch.getInstance() calls read.
        io.branch.referral.Branch.getAutoInstance(this);
        // SharedPreferences does not hold a strong reference to its listeners; the registration
        // lasts because the listener is the Application itself, which lives as long as the
        // process.
        SharedPreferencesManager.INSTANCE.preferences(this).registerOnSharedPreferenceChangeListener(this);
        loadFonts();
        // Runs at start so the Application's resources follow the stored language before any
        // change is made.
        applyLocale();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the language key needs an action; store and currency values are read again on every
        // call, so their changes need no hook.
        if (KEY_LANGUAGE.equals(key)) {
            applyLocale();
        }
    }

    private void loadFonts() {
        // Each asset is read once here. If a file is missing or unreadable, font() returns a
        // system face in the requested style instead, so the fields are never null.
        Typeface regular = font("fonts/regular.ttf", Typeface.NORMAL);
        Typeface bold = font("fonts/bold.ttf", Typeface.BOLD);
        normalFont = regular;
        thinFont = regular;
        normalArFont = regular;
        mediumfont = regular;
        boldFont = bold;
        semiBold = bold;
        buttonFont = bold;
        fontBoldGotham = bold;
        fontSameBold = bold;
        fontRev = bold;
        boldFontRev = bold;
        boldArFont = bold;
    }

    /**
     * createFromAsset throws a RuntimeException when the asset is missing or bad; the fallback
     * keeps the style, so a missing bold.ttf still yields a bold default face.
     */
    private Typeface font(String asset, int style) {
        try {
            return Typeface.createFromAsset(getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.create(Typeface.DEFAULT, style);
        }
    }

    /**
     * Builds a Locale from the stored code and makes it the process default, so Locale.getDefault,
     * as used by Global.firstLetterCaps, follows it. It then pushes a copy of the current
     * configuration, with that locale, into the Application's resources. Screens based on
     * BaseActivity apply the language to themselves when they are attached.
     */
    private void applyLocale() {
        Locale locale = new Locale(getLang());
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // ---- fonts

    public Typeface getNormalFont() { return normalFont; }
    public Typeface getBoldFont() { return boldFont; }
    public Typeface getSemiBold() { return semiBold; }
    public Typeface getButtonFont() { return buttonFont; }
    public Typeface getFontBoldGotham() { return fontBoldGotham; }
    public Typeface getFontSameBold() { return fontSameBold; }
    public Typeface getFontRev() { return fontRev; }
    public Typeface getMediumfont() { return mediumfont; }
    public Typeface gerMediumFont() { return mediumfont; }
    public Typeface getThinFont() { return thinFont; }
    public Typeface getBoldFontRev() { return boldFontRev; }
    public Typeface getNormalArFont() { return normalArFont; }
    public Typeface getBoldArFont() { return boldArFont; }

    // ---- language

    public String getLang() {
        // Falls back to "en" when nothing is stored; every language check below goes through this
        // read.
        return SharedPreferencesManager.getString(this, KEY_LANGUAGE, "en");
    }

    public String getLanguagePrefrence() {
        return getLang();
    }

    public boolean isLangArebic() {
        // Only the exact text "ar" counts as Arabic; any other stored value, even an unknown code,
        // makes isEnglish true.
        return "ar".equals(getLang());
    }

    public boolean isEnglish() {
        return !isLangArebic();
    }

    public boolean getIsLangEnglish() {
        return isEnglish();
    }

    /** Switches between English and Arabic. */
    public void changeLanguage() {
        // Writes the other of the two codes: "ar" becomes "en" and anything else becomes "ar". The
        // direct applyLocale call sets the locale before this returns, rather than waiting for the
        // listener.
        SharedPreferencesManager.writeString(this, KEY_LANGUAGE, isLangArebic() ? "en" : "ar");
        applyLocale();
    }

    // ---- store

    public String getStoreCodeEng() {
        // The store codes are kept under the keys "en" and "ar" themselves, and each default is
        // its own key. With nothing stored, getStoreCode returns "en" or "ar" according to the
        // language.
        return SharedPreferencesManager.getString(this, "en", "en");
    }

    public String getStoreCodeAr() {
        return SharedPreferencesManager.getString(this, "ar", "ar");
    }

    /** The store code of the chosen country in the current language. */
    public String getStoreCode() {
        return isLangArebic() ? getStoreCodeAr() : getStoreCodeEng();
    }

    public String getSelectedStore() {
        return getStoreCode();
    }

    public String getStoreName() {
        // The name is kept under the key "KUWAIT"; with nothing stored it reads "International".
        return SharedPreferencesManager.getString(this, "KUWAIT", "International");
    }

    public String getEnglishCurrency() {
        // The stored text is both the symbol shown in prices and the code used by getCurrencyCode,
        // decimals() and getCurrencyType; with nothing stored it is "$".
        return SharedPreferencesManager.getString(this, "currency", "$");
    }

    public String getCurrencyCode() {
        return getEnglishCurrency();
    }

    public CurrencyType getCurrencyType() {
        // When getValue gives null for the stored text, the currency type falls back to USD.
        CurrencyType type = CurrencyType.getValue(getEnglishCurrency());
        return type != null ? type : CurrencyType.USD;
    }

    public String getCountryCode() {
        return SharedPreferencesManager.getString(this, "country_code", "");
    }

    public String getISOCode3() {
        // Reads "selected_country_code" with the field's current value as the default, then writes
        // the answer back into the public field. The field therefore keeps the last value read,
        // starting from "".
        ISOCode3 = SharedPreferencesManager.getString(this, "selected_country_code", ISOCode3);
        return ISOCode3;
    }

    /** The Places query part that limits results to the chosen country. */
    public String getCountryLocale() {
        String country = getCountryCode();
        // With country "KW" and language "en" this gives "components=country:KW&language=en"; with
        // no country stored it gives only "language=en".
        return TextUtils.isEmpty(country) ? "language=" + getLang() : "components=country:" + country + "&language=" + getLang();
    }

    public String getReturnUrl() {
        // A new Global is made on each call; its DOMAIN is backend() plus "rest/", so the result
        // is the backend base followed by "rest/payment/return/".
        return new Global(this).DOMAIN + "payment/return/";
    }

    /**
     * Lookups are exact and case-sensitive, so "KW" matches and "kw" does not. Area is required
     * for KW, BH and OM; block is required only for KW.
     */
    private static final List<String> AREA_COUNTRIES = Arrays.asList("KW", "BH", "OM");
    private static final List<String> BLOCK_COUNTRIES = Arrays.asList("KW");

    public boolean isAreaMandatoryForCountry(String countryId) {
        return AREA_COUNTRIES.contains(countryId);
    }

    public boolean isBlockMandatoryForCountry(String countryId) {
        return BLOCK_COUNTRIES.contains(countryId);
    }

    // ---- prices

    private int decimals() {
        // Upper-cased with the English locale so the check holds in any device language. KWD, BHD,
        // OMR and JOD get three decimals; every other code, including the default "$", gets two.
        String currency = getEnglishCurrency().toUpperCase(Locale.ENGLISH);
        return currency.equals("KWD") || currency.equals("BHD") || currency.equals("OMR") || currency.equals("JOD") ? 3 : 2;
    }

    public String getPriceFormattedWithoutCurrency(String price) {
        double value;
        try {
            // Commas are stripped so that already formatted text such as "1,250.5" parses; null,
            // empty or unparseable input formats as zero.
            value = TextUtils.isEmpty(price) ? 0.0 : Double.parseDouble(price.replace(",", ""));
        } catch (NumberFormatException e) {
            value = 0.0;
        }
        // The pattern becomes "#,##0.000" for a three-decimal currency, so "12.5" gives "12.500";
        // with two decimals "1234.5" gives "1,234.50". English symbols keep ASCII digits and the
        // "." separator even while Arabic is the default locale, and DecimalFormat rounds
        // half-even.
        StringBuilder pattern = new StringBuilder("#,##0.");
        for (int i = 0; i < decimals(); i++) pattern.append('0');
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /** The price with the store's currency and decimals, e.g. "KWD 12.500". */
    public String getPriceFormatted(String price) {
        return getEnglishCurrency() + " " + getPriceFormattedWithoutCurrency(price);
    }

    /** Final prices at or under this are shown in the offer colour. */
    public double getAmazingPrice() {
        // The stored text is parsed as it is, with "0" as the default when nothing is stored; a
        // non-number stored there throws NumberFormatException out of this call.
        return Double.parseDouble(SharedPreferencesManager.getString(this, "amazing_price", "0"));
    }

    public void setMax_price(double maxPrice) {
        max_price = maxPrice;
    }

    // ---- session and screen state

    public boolean isLoggedIn() {
        // Same key as Global.KEY_ISLOGIN; false when nothing is stored.
        return SharedPreferencesManager.getBoolean(this, "is_user_login", false);
    }

    public String getPARSE_DEVICE_TOKEN() { return PARSE_DEVICE_TOKEN; }
    public void setPARSE_DEVICE_TOKEN(String token) { PARSE_DEVICE_TOKEN = token; }

    public String getDevice_type() { return device_type; }
    public String getDevice_brand() { return device_brand; }
    public String getDevice_model() { return device_model; }

    public boolean isLeft_menu_set() { return left_menu_set; }
    public void setLeft_menu_set(boolean set) { left_menu_set = set; }

    public void set_back(boolean back) { is_back = back; }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public int getWindowWidth() {
        return getDisplayMetrics().widthPixels;
    }

    // ---- tools

    public void initFirebase() {
        // The user property takes the language at the time of this call; a later change is
        // recorded only if this runs again.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserProperty("app_language", getLang());
    }

    public void printResponse(String response) {
        logD(TAG, response);
    }

    public void logD(String tag, String message) {
        // Config.SHOW_LOGS gates all debug output here, including printResponse and
        // trackScreenView, which only log.
        if (Config.SHOW_LOGS) Log.d(tag, message);
    }

    public void trackScreenView(String screenName) {
        logD("screen", screenName);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public Picasso getPicasso(Context context) {
        // Built once from the application context, even when an activity is passed, so it never
        // holds a screen; later calls ignore their context.
        if (picasso == null) picasso = new Picasso.Builder(context.getApplicationContext()).build();
        return picasso;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(Global::backendUrl));
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes TAG, so every request carries a tag that
        // cancelPendingRequests can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) mRequestQueue.cancelAll(tag);
    }

    public boolean hasNetworkConnection() {
        return isNetworkAvailable(this);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
