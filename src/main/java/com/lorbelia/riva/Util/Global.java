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
import android.util.TypedValue;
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
    public static final String DEFAULT_BACKEND = "http://127.0.0.1:8765/";

    public static String backend() {
        String url = System.getProperty(BACKEND_PROPERTY, DEFAULT_BACKEND);
        return url.endsWith("/") ? url : url + "/";
    }

    public static final int REQUEST_CALL_PERMISSION = 101;
    public static final int REQUEST_LOCATION_PERMISSION = 102;
    public static final int REQUEST_CAMERA_PERMISSION = 103;
    public static final int REQUEST_GALLERY_PERMISSION = 104;

    public static String MAGENTO_TOKEN = "";
    public static String MAGENTO_TOKEN_HEADER = "";
    public static String MOB_TOKEN = "";
    public static String strNoImage = backend() + "media/no_image.png";
    public static String REQ_TAG = "riva_request";
    public static String KEY_ISLOGIN = "is_user_login";

    // Texts of the empty pages, filled from the home response.
    public static EmptyPages emptyCart = new EmptyPages();
    public static EmptyPages emptyWishList = new EmptyPages();
    public static EmptyPages addressEmptyPage = new EmptyPages();
    public static EmptyPages orderEmptyPage = new EmptyPages();
    public static EmptyPages storeEmptyPage = new EmptyPages();
    public static EmptyPages productEmptyPage = new EmptyPages();
    public static EmptyPages notificationEmptyPage = new EmptyPages();
    public static EmptyPages promoEmptyPage = new EmptyPages();
    public static String notificationText = "";
    public static ArrayList<PageBanner> pageBanner = new ArrayList<>();

    public static String getMOB_TOKEN() { return MOB_TOKEN; }
    public static String getMAGENTO_TOKEN() { return MAGENTO_TOKEN; }
    public static String getStrNoImage() { return strNoImage; }

    /** Java callers use Global.Companion. */
    public static final class Companion {
        public static String getDynamicStringFromApi(Context context, String value) {
            return Global.getDynamicStringFromApi(context, value);
        }
    }

    private final Context context;

    public final String DOMAIN;
    public final String SECONDARY_DOMAIN;
    public final String device_type = "android";
    public final String api_version = "1";

    // Filter choices of the product listing.
    public String strFilterValueColor = "", strFilterValueSize = "", strFilterValueDiscount = "",
            strFilterValueBrand = "", strFilterValueCategory = "", strFilterValueGender = "";

    public Global(Context context) {
        this.context = context;
        DOMAIN = backend() + "rest/";
        SECONDARY_DOMAIN = backend() + "api/";
    }

    public String getDOMAIN() { return DOMAIN; }
    public String getHOST_DOMAIN() { return backend().substring(0, backend().length() - 1); }
    public String getDevice_type() { return device_type; }
    public String getApi_version() { return api_version; }

    // ---- text and numbers

    /** Drops the trailing separator of a list built with appended commas. */
    public String removeLastCharacter(String str) {
        if (str != null && str.length() > 0) {
            return str.substring(0, str.length() - 1);
        }
        return str == null ? "" : str;
    }

    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int dp2px(int dp) {
        return Math.round(dp2px((float) dp));
    }

    public String firstLetterCaps(Context context, String text) {
        if (TextUtils.isEmpty(text)) return "";
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1).toLowerCase(Locale.getDefault());
    }

    public String getFormattedDateTime(String inFormat, String outFormat, String value) {
        return formatDate(inFormat, outFormat, value, null);
    }

    public String getFormattedGMTToLocalDateTime(String inFormat, String outFormat, String value) {
        return formatDate(inFormat, outFormat, value, TimeZone.getTimeZone("GMT"));
    }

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
        return value == null ? "" : value;
    }

    public static String setDynamicContainStringFromApi(Context context, String value) {
        return getDynamicStringFromApi(context, value);
    }

    /** Digits of a mobile number, without the country code. */
    public static int getMobileNoLimitBasedOnCountry(String countryCode) {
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
        return getMobileNoLimitBasedOnCountry(countryId) == 15;
    }

    /** Arabic-Indic and Persian digits to ASCII digits. */
    public static String arabicToEnglish(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u0660' && c <= '\u0669') out.append((char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9') out.append((char) ('0' + (c - '\u06F0')));
            else out.append(c);
        }
        return out.toString();
    }

    public static String removeUnnamedRoad(String address) {
        if (address == null) return "";
        return address.replace("Unnamed Road,", "").replace("Unnamed Road", "").trim();
    }

    public static String formatNumber(String number) {
        try {
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.parseDouble(number));
        } catch (NumberFormatException | NullPointerException e) {
            return number == null ? "" : number;
        }
    }

    public static BigDecimal convertStringToDecimal(String value) {
        try {
            return new BigDecimal(value == null ? "0" : value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static void handleException(String tag, Throwable throwable) {
        if (Config.SHOW_LOGS) Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    // ---- messages

    public static void showSnackbar(View view, String message) {
        if (view == null || message == null) return;
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showErrorSnackbar(View view) {
        if (view == null) return;
        showSnackbar(view, view.getContext().getString(R.string.common_error));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // ---- permissions

    private static void request(Activity activity, int code, String... permissions) {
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
        Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).crossfade(true).target(imageView).build());
    }

    public static void loadImagesUsingCoilWithSize(Context context, String url, ImageView imageView, int width, int height) {
        Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context).data(url).size(width, height).target(imageView).build());
    }

    public static void loadGifUsingCoil(Context context, String url, ImageView imageView) {
        loadImagesUsingCoil(context, url, imageView);
    }

    public static void loadGifUsingCoilWithSize(Context context, String url, ImageView imageView, int width, int height) {
        loadImagesUsingCoilWithSize(context, url, imageView, width, height);
    }

    // ---- tabs and screens

    public static void setTabFont(TabLayout tabLayout, Context context) {
        setTabFontCart(tabLayout, context, tabLayout == null ? 0 : tabLayout.getSelectedTabPosition());
    }

    /** Bold for the selected tab, regular for the others. */
    public static void setTabFontCart(TabLayout tabLayout, Context context, int selected) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) return;
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                View child = tab.getChildAt(j);
                if (child instanceof TextView) {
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
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabs.getChildAt(i).getLayoutParams();
            params.setMargins(margin, 0, margin, 0);
            tabs.getChildAt(i).requestLayout();
        }
    }

    public static void changeFragmentWithAnimation(Fragment fragment, FragmentActivity activity) {
        if (activity == null) return;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frameContainer, fragment)
                .commitAllowingStateLoss();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Items in the guest bag. */
    public static int getCartCount(Context context) {
        return new Helper(context).getCount("shoppingcart");
    }
}
