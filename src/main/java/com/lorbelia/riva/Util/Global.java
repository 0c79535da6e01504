/*
 * Mixes per-instance helpers with static ones. An instance fixes its backend addresses from
 * backend() when it is built and formats text, dates and numbers. It also writes the guest bag,
 * recent searches and timeline through the Helper it is handed, and keeps the listing's filter
 * choices in its own fields, so two instances never share filters. The static side holds the
 * session tokens, the empty-page texts, one progress dialog shared by every screen, image loading
 * through Coil and the analytics events. backendUrl is also the rewriter that the Volley queue in
 * AppController applies to every request.
 */
package com.lorbelia.riva.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.lorbelia.riva.HOME.Model.RecentSearchModel;
import com.lorbelia.riva.HOME.Model.EmptyPages;
import com.lorbelia.riva.HOME.Model.PageBanner;
import com.lorbelia.riva.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.lorbelia.riva.Address.AddressData;
import com.lorbelia.riva.Address.Model.BaseModel;
import com.lorbelia.riva.Checkout.Model.OrderResponseModel;
import com.lorbelia.riva.Login.Model.LoginResponseModel;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lorbelia.riva.MyCart.AddToCartItemData;
import com.lorbelia.riva.MyCart.StockResponseModel;
import com.lorbelia.riva.ProductDetail.ProductDetailData;
import com.mastercard.gateway.android.sdk.Gateway;
import com.useinsider.insider.Insider;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.RadioGroup;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import coil.Coil;
import coil.request.ImageRequest;

/**
 * App-wide helpers. Screens hold one instance (globalClass) for the backend addresses, formatting
 * and the local bag writes; the static part holds the tokens, messages, image loading and the
 * texts of the empty pages.
 */
public class Global {

    /**
     * The one setting that points the app at its backend: the system property riva.backend, a
     * base URL ending in "/". Runs and tests set it to the local stand-in server.
     */
    public static final String BACKEND_PROPERTY = "riva.backend";
    /**
     * Used when the riva.backend property is unset.
     */
    public static final String DEFAULT_BACKEND = "http://127.0.0.1:8765/";

    /**
     * The app's one setting for where it talks to: a call to any outside host the code names
     * (IP lookup, maps) goes to the backend under ext/host/path; backend calls stay as they are.
     */
    public static String backendUrl(String url) {
        if (url.startsWith(backend())) return url;
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : backend() + "ext/" + url.substring(scheme + 3);
    }

    public static String backend() {
        // Read on every call, so setting the property at run time moves later requests. A base
        // without a trailing slash gets one, which the "ext/", "rest/" and "api/" joins rely on.
        String url = System.getProperty(BACKEND_PROPERTY, DEFAULT_BACKEND);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The request codes are distinct, so a permission result can be told apart by its code.
     */
    public static final int REQUEST_CALL_PERMISSION = 101;
    public static final int REQUEST_LOCATION_PERMISSION = 102;
    public static final int REQUEST_CAMERA_PERMISSION = 103;
    public static final int REQUEST_GALLERY_PERMISSION = 104;

    /**
     * The tokens start empty and are plain shared statics with no locking; PAYMENT_TOKEN takes a
     * copy of MAGENTO_TOKEN_HEADER when a Global is built.
     */
    public static String MAGENTO_TOKEN = "";
    public static String MAGENTO_TOKEN_HEADER = "";
    public static String MOB_TOKEN = "";
    /**
     * Computed once when the class loads, so unlike DOMAIN it does not follow a later change of
     * the backend property.
     */
    public static String strNoImage = backend() + "media/no_image.png";
    public static String REQ_TAG = "riva_request";
    /**
     * Same key that AppController.isLoggedIn reads.
     */
    public static String KEY_ISLOGIN = "is_user_login";

    // Texts of the empty pages, filled from the home response.
    public static EmptyPages emptyCartPage = new EmptyPages();
    public static EmptyPages emptyWishlistPage = new EmptyPages();
    public static EmptyPages addressEmptyPage = new EmptyPages();
    public static EmptyPages empty_order = new EmptyPages();
    public static EmptyPages storeEmptyPage = new EmptyPages();
    public static EmptyPages empty_product = new EmptyPages();
    public static EmptyPages empty_notification = new EmptyPages();
    public static EmptyPages empty_promotion = new EmptyPages();
    public static String notification_sub_text = "";
    public static ArrayList<PageBanner> pageBanner = new ArrayList<>();

    public static String getNotification_sub_text() { return notification_sub_text; }

    public static String getMOB_TOKEN() { return MOB_TOKEN; }
    public static String getMAGENTO_TOKEN() { return MAGENTO_TOKEN; }
    public static String getStrNoImage() { return strNoImage; }

    /** Java callers use Global.Companion. */
    public static final class Companion {
        /**
         * Delegates to the static method of the same name.
         */
        public static String getDynamicStringFromApi(Context context, String value) {
            return Global.getDynamicStringFromApi(context, value);
        }
    }

    /**
     * Only dp2px uses it, to read the display's scaledDensity.
     */
    private final Context context;

    public final String DOMAIN;
    public final String SECONDARY_DOMAIN;
    public final String device_type = "android";
    public final String api_version = "1";

    // The card gateway (a stand-in that declines cards) and the merchant server, the backend stand-in.
    public final String GATEWAY_API_VERSION = "61";
    public final String GATEWAY_MERCHANT_ID = "RIVA_MERCHANT";
    public final Gateway.Region GATEWAY_REGION = Gateway.Region.EUROPE;
    public final String MERCHANT_SERVER_URL;

    /** The session token the payment update is sent with: the backend token of this run. */
    public final String PAYMENT_TOKEN = MAGENTO_TOKEN_HEADER;

    // Filter choices of the product listing.
    public String strFilterValueColor = "", strFilterValueSize = "", strFilterValueDiscount = "",
            strFilterValueBrand = "", strFilterValueCategory = "", strFilterValueGender = "";

    /**
     * Field initialisers run before this body, so PAYMENT_TOKEN holds whatever
     * MAGENTO_TOKEN_HEADER was at that moment. The three addresses are fixed from backend() here
     * and keep that base for the object's life.
     */
    public Global(Context context) {
        this.context = context;
        DOMAIN = backend() + "rest/";
        SECONDARY_DOMAIN = backend() + "api/";
        MERCHANT_SERVER_URL = backend() + "merchant/";
    }

    public String getDOMAIN() { return DOMAIN; }
    /**
     * backend() always ends in "/", so this drops exactly that slash and gives the base without
     * it.
     */
    public String getHOST_DOMAIN() { return backend().substring(0, backend().length() - 1); }
    public String getDevice_type() { return device_type; }
    public String getApi_version() { return api_version; }

    // ---- text and numbers

    /** Drops the trailing separator of a list built with appended commas. */
    public String removeLastCharacter(String str) {
        // Drops whatever the last character is, comma or not: "a,b," becomes "a,b", and null and
        // empty both give "".
        if (str != null && str.length() > 0) {
            return str.substring(0, str.length() - 1);
        }
        return str == null ? "" : str;
    }

    /**
     * Every caller hands a text-size dimension read in pixels (getDimension, getDimensionPixelSize)
     * and sets the answer as a text size, which is in sp: this gives those pixels back in sp.
     */
    public float dp2px(float px) {
        // For example, 42 px at a scaledDensity of 3.0 gives 14.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public int dp2px(int px) {
        // Rounds to the nearest whole number: 43 px at 3.0 is 14.33 and gives 14.
        return Math.round(dp2px((float) px));
    }

    public String firstLetterCaps(Context context, String text) {
        // The bag hands the value after "Size :", space first.
        text = text == null ? null : text.trim();
        if (TextUtils.isEmpty(text)) return "";
        // Only the first letter is upper-cased and the rest lower-cased, so " small" gives "Small"
        // and "XL" gives "Xl". Both cases follow the default locale that AppController.applyLocale
        // sets.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1).toLowerCase(Locale.getDefault());
    }

    public String getFormattedDateTime(String inFormat, String outFormat, String value) {
        return formatDate(inFormat, outFormat, value, null);
    }

    public String getFormattedGMTToLocalDateTime(String inFormat, String outFormat, String value) {
        return formatDate(inFormat, outFormat, value, TimeZone.getTimeZone("GMT"));
    }

    /**
     * Parses in the given zone, or the device zone when none is given, and always formats in the
     * device zone; that is how the GMT variant turns server time into local time. With pattern
     * "HH:mm" on a device at GMT+3, "10:00" becomes "13:00". Empty input gives "", and text that
     * does not parse, or a bad pattern, comes back unchanged.
     */
    private static String formatDate(String inFormat, String outFormat, String value, TimeZone inZone) {
        if (TextUtils.isEmpty(value)) return "";
        try {
            SimpleDateFormat in = new SimpleDateFormat(inFormat, Locale.ENGLISH);
            if (inZone != null) in.setTimeZone(inZone);
            Date date = in.parse(value);
            return new SimpleDateFormat(outFormat, Locale.ENGLISH).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return value;
        }
    }

    public static String getDynamicStringFromApi(Context context, String value) {
        // Gives the text back as received, with null as "".
        return value == null ? "" : value;
    }

    public static String setDynamicContainStringFromApi(Context context, String value) {
        return getDynamicStringFromApi(context, value);
    }

    /** Digits of a mobile number, without the country code. */
    public static int getMobileNoLimitBasedOnCountry(String countryCode) {
        // Codes are upper-cased first, so "kw" gives 8 like "KW"; null and any unlisted code give
        // 15.
        if (countryCode == null) return 15;
        switch (countryCode.toUpperCase(Locale.ENGLISH)) {
            case "KW": case "BH": case "QA": case "OM":
                return 8;
            case "AE": case "SA": case "JO":
                return 9;
            case "EG":
                return 10;
            default:
                return 15;
        }
    }

    public static boolean isInternational(String countryId) {
        // True for null and for every code without its own digit limit, since only those give 15.
        return getMobileNoLimitBasedOnCountry(countryId) == 15;
    }

    /** Arabic-Indic and Persian digits to ASCII digits. */
    public static String arabicToEnglish(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Arabic-Indic digits U+0660 to U+0669 and the extended ones U+06F0 to U+06F9 map by
            // offset, so U+0663 becomes '3'; every other character is kept.
            if (c >= '\u0660' && c <= '\u0669') out.append((char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9') out.append((char) ('0' + (c - '\u06F0')));
            else out.append(c);
        }
        return out.toString();
    }

    public static String removeUnnamedRoad(String address) {
        if (address == null) return "";
        // The comma form is removed first so no stray comma remains: "Unnamed Road, Block 4" gives
        // "Block 4". Any remaining bare text is then removed and the ends trimmed.
        return address.replace("Unnamed Road,", "").replace("Unnamed Road", "").trim();
    }

    public static String formatNumber(String number) {
        try {
            // Uses English symbols and up to two decimals, so "1234.5" gives "1,234.5" and "7.00"
            // gives "7". Null gives "", and any other text that is not a number is returned as is.
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.parseDouble(number));
        } catch (NumberFormatException | NullPointerException e) {
            return number == null ? "" : number;
        }
    }

    public static BigDecimal convertStringToDecimal(String value) {
        try {
            // Null counts as 0 and surrounding spaces are trimmed; text BigDecimal cannot parse,
            // including grouped numbers such as "1,000", gives zero.
            return new BigDecimal(value == null ? "0" : value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static void handleException(String tag, Throwable throwable) {
        // String.valueOf turns a null message into the text "null"; nothing is logged unless
        // Config.SHOW_LOGS is on.
        if (Config.SHOW_LOGS) Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    // ---- messages

    public static void showSnackbar(View view, String message) {
        // A null view or message shows nothing.
        if (view == null || message == null) return;
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showErrorSnackbar(View view) {
        if (view == null) return;
        // The generic error text is read through the view's own context.
        showSnackbar(view, view.getContext().getString(R.string.common_error));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // ---- permissions

    private static void request(Activity activity, int code, String... permissions) {
        // As soon as one permission is missing, the whole set is requested in one dialog, so
        // location asks for fine and coarse together. When all are granted nothing is requested
        // and no result comes back.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, code);
                return;
            }
        }
    }

    public void requestCallPermission(Activity activity) {
        request(activity, REQUEST_CALL_PERMISSION, Manifest.permission.CALL_PHONE);
    }

    public void requestLocationPermission(Activity activity) {
        request(activity, REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestCameraPermission(Activity activity) {
        request(activity, REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
    }

    public void requestGalleryPermission(Activity activity) {
        request(activity, REQUEST_GALLERY_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- images

    public static void loadImagesUsingCoil(Context context, String url, ImageView imageView) {
        // Coil loads in the background and sets the image on the view when done; only this variant
        // crossfades.
        Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).crossfade(true).target(imageView).build());
    }

    public static void loadImagesUsingCoilWithSize(Context context, String url, ImageView imageView, int width, int height) {
        // Width and height are in pixels and fix the decoded size.
        Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).size(width, height).target(imageView).build());
    }

    public static void loadGifUsingCoil(Context context, String url, ImageView imageView) {
        // Builds the same request as for a still image.
        loadImagesUsingCoil(context, url, imageView);
    }

    public static void loadGifUsingCoilWithSize(Context context, String url, ImageView imageView, int width, int height) {
        loadImagesUsingCoilWithSize(context, url, imageView, width, height);
    }

    // ---- tabs and screens

    public static void setTabFont(TabLayout tabLayout, Context context) {
        // Passes the tab that is currently selected. With a null layout it passes 0, and
        // setTabFontCart then returns at once.
        setTabFontCart(tabLayout, context, tabLayout == null ? 0 : tabLayout.getSelectedTabPosition());
    }

    /** Bold for the selected tab, regular for the others. */
    public static void setTabFontCart(TabLayout tabLayout, Context context, int selected) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) return;
        // Relies on the TabLayout's view tree: child 0 is the strip whose children are the tab
        // views, each a ViewGroup holding its TextView. Any other shape throws ClassCastException
        // on these casts.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                View child = tab.getChildAt(j);
                if (child instanceof TextView) {
                    // The faces come from AppController, so they follow its loadFonts choices.
                    Typeface font = i == selected ? AppController.getInstance().getBoldFont() : AppController.getInstance().getNormalFont();
                    ((TextView) child).setTypeface(font);
                }
            }
        }
    }

    public static void setIndicatorWidth(TabLayout tabLayout, int margin) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) return;
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Needs MarginLayoutParams on each tab; every tab gets the same side margins, and
            // requestLayout applies the change.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabs.getChildAt(i).getLayoutParams();
            params.setMargins(margin, 0, margin, 0);
            tabs.getChildAt(i).requestLayout();
        }
    }

    public static void changeFragmentWithAnimation(Fragment fragment, FragmentActivity activity) {
        if (activity == null) return;
        // Swaps whatever is in R.id.frameContainer, so the activity's layout must contain that
        // view. commitAllowingStateLoss avoids an exception after the state has been saved, but
        // such a change can be lost when the screen is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frameContainer, fragment)
                .commitAllowingStateLoss();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only the lookup result matters: a NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDarkMode(Context context) {
        // Masks the night bits of uiMode; an undefined night setting counts as not dark.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        // Uses the system resources, so the width is the device screen's, not tied to any app or
        // window context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Items in the guest bag. */
    public static int getCartCount(Context context) {
        // Asks a new Helper for the "shoppingcart" count on each call.
        return new Helper(context).getCount("shoppingcart");
    }

    // ---- the guest bag, timeline and recent searches in SQLite

    /** Adds one of a product variant to the guest bag, or one more when the row is there. */
    public void insertUpdateCart(Helper helper, ProductDetailData model, String parentId, String options) {
        // The lookup, the quantity read and the update all use the entity id with the same
        // trailing 0. When a row exists, its quantity goes up by one (2 becomes 3); otherwise a
        // row is inserted with quantity 1 and the prices written as text.
        int count = helper.getCountFromCartWithNullCeleb(model.getEntity_id(), 0);
        if (count > 0) {
            helper.updateProductQuantityInCart(model.getEntity_id(), helper.getQtyFromCart(model.getEntity_id(), 0) + 1, 0);
        } else {
            helper.insertProductsToCart(parentId, model.getEntity_id(), model.getName(), model.getShort_description(),
                    String.valueOf(model.getRegular_price_with_tax()), String.valueOf(model.getFinal_price_with_tax()),
                    String.valueOf(model.getIs_saleable()), model.getImage_url(), 1, model.getDbOptions(), parentId, options,
                    model.getRemaining_quantity(), "1", "0", 0);
        }
    }

    /** Copies a row of the signed-in bag into the guest bag (sign-out, or a bag to merge). */
    public void insertUpdateCartProduct(Helper helper, AddToCartItemData.Item item, String parentId, String options) {
        // An existing row takes the item's quantity rather than adding to it, so a guest row of 2
        // and an item of 3 leave 3. A null available quantity is stored as 0.
        if (helper.getCountFromCartWithNullCeleb(item.getEntity_id(), 0) > 0) {
            helper.updateProductQuantityInCart(item.getEntity_id(), item.getQuantity(), 0);
        } else {
            Integer available = item.getQty_available();
            helper.insertProductsToCart(parentId, item.getEntity_id(), item.getName(), item.getShort_description(), item.getRegular_price(),
                    item.getFinal_price(), item.is_saleable(), item.getImage_url(), item.getQuantity(), item.getCnfgDBOPtion(), parentId, options,
                    available == null ? 0 : available, "1", "0", 0);
        }
    }

    /** Marks a story of a timeline group as seen. */
    /** Puts a product opened from search at the top of the recent searches, once. */
    public void insertUpdateRecentSearch(Helper helper, RecentSearchModel model) {
        // Deleting before inserting keeps a single row per product; the other order would delete
        // the row just added.
        helper.removeProductsFromRecentSearch(model.getEntity_id());
        helper.insertProductsToRecentSearch(model.getId(), model.getEntity_id(), model.getName(), model.getImage_url());
    }

    /**
     * Inserts the group and story pair only when it is not there yet, so viewing a story twice
     * leaves one row.
     */
    public void insertUpdateTimeline(Helper helper, int groupId, int timelineId) {
        if (helper.getCountFromTimeLine(groupId, timelineId) == 0) {
            helper.insertTimelines(groupId, timelineId);
        }
    }

    // ---- filters of the product listing

    public void ClearAllFilters() {
        // Clears only this instance's fields; another Global keeps its own filter values.
        strFilterValueColor = "";
        strFilterValueSize = "";
        strFilterValueDiscount = "";
        strFilterValueBrand = "";
        strFilterValueCategory = "";
        strFilterValueGender = "";
    }

    public void ClearPriceRange() {
        // The price ceiling lives in AppController's shared max_price, so unlike the filters above
        // this clears it for every screen.
        AppController.getInstance().setMax_price(0.0);
    }

    public void unselectAllRadioGroup(Context context, RadioGroup... groups) {
        for (RadioGroup group : groups) {
            // Null groups are skipped; clearCheck notifies each group's change listener with -1.
            if (group != null) group.clearCheck();
        }
    }

    // ---- device

    public boolean isFingerPrintSupported(Context context) {
        // FingerprintManager exists only from M. Support needs the service, the sensor and at
        // least one enrolled finger.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public String convertToBase64(ImageView imageView) {
        // Gives "" when the view shows no bitmap, for example a vector, a colour or nothing at
        // all.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) return "";
        return convertToBase64(((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }

    public String convertToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any transparency, and NO_WRAP keeps the Base64 on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // ---- progress dialog

    private static Dialog progressDialog;

    /**
     * Only one dialog exists at a time, because any earlier one is dismissed first. It cannot be
     * cancelled by the user, so hideDialog is the only way to close it, and the static field holds
     * the activity's dialog until then.
     */
    public static void displayDialog(Activity activity) {
        hideDialog();
        progressDialog = new Dialog(activity, R.style.TranslucentDialog);
        progressDialog.setContentView(R.layout.custom_loading_view);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDialog() {
        // The field is cleared even when the dialog was not showing, so the next displayDialog
        // starts fresh.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    // ---- analytics, handed to the analytics stand-ins

    public void Add_Fb_Event(Activity activity, String currency, String productId, String itemId, String name, String price, String type) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name);
        // A price that does not parse is logged with the value 0.
        double value = convertStringToDecimal(price).doubleValue();
        // Only the exact type "Wishlist" logs the wishlist event; any other type, null included,
        // logs add-to-cart.
        String event = "Wishlist".equals(type) ? AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST : AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
        AppEventsLogger.newLogger(activity).logEvent(event, value, params);
    }

    private static void insiderEvent(String name) {
        // Every helper below tags the event name it passes here.
        Insider.Instance.tagEvent(name).build();
    }

    /**
     * The event name is built from the type: type "banner" gives "home_banner".
     */
    public static void homeEvents(String id, String type, String title) { insiderEvent("home_" + type); }
    public static void itemCategryMain(String title) { insiderEvent("category_main"); }
    public static void categoryViewInsider(String id, String name, String level) { insiderEvent("category_view"); }
    public static void searchInsider(String keyword) { insiderEvent("search"); }
    public static void insiderIdentifier(String userId, String firstName, String lastName, String email, String lang, String country) { insiderEvent("identify"); }
    public static void userLogin(LoginResponseModel model) { insiderEvent("login"); }
    public static void signupStartInsider() { insiderEvent("signup_start"); }
    public static void signupSuccessInsider(String id, String firstName, String lastName, String email, String lang, String country, String category, String subCategory, String product) { insiderEvent("signup_success"); }
    public static void registerFacebookInsider(String id, String firstName, String lastName, String email, String lang, String country, String category, String subCategory, String product) { insiderEvent("register_facebook"); }
    public static void registerGoogleInsider(String id, String firstName, String lastName, String email, String lang, String country, String category, String subCategory, String product) { insiderEvent("register_google"); }
    public static void itemAddedWishlistInsider(String id, String name, String price, String image) { insiderEvent("wishlist_add"); }
    public static void itemAddedToCartInsider(String id, String name, double price, String currency, String image) { insiderEvent("cart_add"); }
    public static void productAddedInsider(String id, String name, String price, String category, String image, int quantity) { insiderEvent("product_added"); }
    public static void cartVisitedInsider() { insiderEvent("cart_visited"); }
    public static void cartVisitedCriteoEvent(Activity activity) { insiderEvent("cart_visited_criteo"); }
    public static void wishlistVisitedInsider() { insiderEvent("wishlist_visited"); }
    public static void wishlistVisitedCriteoEvent(Activity activity) { insiderEvent("wishlist_visited_criteo"); }
    public static void needHelpInsider() { insiderEvent("need_help"); }
    public static void needHelpCriteoEvent(Activity activity) { insiderEvent("need_help_criteo"); }
    public static void liveChatInsider() { insiderEvent("live_chat"); }
    public static void timelineViewed() { insiderEvent("timeline_viewed"); }
    public static void storyView() { insiderEvent("story_view"); }
    public static void beginCheckoutInsider(String quoteId, String count, String total) { insiderEvent("begin_checkout"); }
    public static void clearCartInsider() { insiderEvent("clear_cart"); }
    /** The bag going to checkout (the caller opens the checkout screen itself). */
    public static void proceedToCheckout(Activity activity, ArrayList<AddToCartItemData.Item> items, StockResponseModel stock) { insiderEvent("proceed_to_checkout"); }

    public static void purchaseInsider(OrderResponseModel order) { insiderEvent("purchase"); }

    public static void puchareAdjust(Context context, OrderResponseModel order) {
        AdjustEvent event = new AdjustEvent("purchase");
        // The order id is attached only when an order is given; the event itself is tracked either
        // way.
        if (order != null) event.addCallbackParameter("order_id", order.getOrder_id());
        Adjust.trackEvent(event);
    }

    // ---- addresses as one line of text

    private static String join(String... parts) {
        // Null and blank parts are skipped, and the rest are trimmed and joined with ", ": ("A",
        // null, " ", " B ") gives "A, B".
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            if (out.length() > 0) out.append(", ");
            out.append(part.trim());
        }
        return out.toString();
    }

    public String getAddress(AddressData.Data.ShippingAddressList.ShippingAddres a) {
        return join(a.getStreet(), a.getBlock(), a.getHouse(), a.getArea(), a.getCity(), a.getRegion(), a.getCountry_name());
    }

    public String getShippingAddress(AddressData.Data.ShippingAddressList.ShippingAddres a) {
        // When first and last name are both empty, the joined " " is blank and the name part is
        // dropped; the phone part works the same way.
        return join(a.getFirstname() + " " + a.getLastname(), getAddress(a), a.getPhone_code() + " " + a.getMobile_number());
    }

    public String getOrderShippingAddress(AddressData.Data.ShippingAddressList.ShippingAddres a) {
        return getAddress(a);
    }

    public String getDeliveryAddress(OrderResponseModel.Address a) {
        if (a == null) return "";
        // A null order address gives ""; otherwise the parts follow the same street-to-country
        // order as getAddress.
        return join(a.getStreet(), a.getBlock(), a.getHouse(), a.getArea(), a.getCity(), a.getRegion(), a.getCountry_name());
    }

    public String getAddressWithBaseModel(BaseModel m) {
        // Same street-to-country order as above, using BaseModel's block_no, building and
        // governorate.
        return join(m.getStreet(), m.getBlock_no(), m.getBuilding(), m.getArea(), m.getGovernorate(), m.getCountry());
    }
}
