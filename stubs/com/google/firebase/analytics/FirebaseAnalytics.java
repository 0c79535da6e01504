// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which the registry
// does not serve. Analytics are plain here: events are accepted and nothing is sent or shown.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Names and parameters are not checked here; Firebase drops events that break its naming
     * rules.
     */
    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void setUserId(String id) {
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String VIEW_SEARCH_RESULTS = "view_search_results";
        public static final String SELECT_PROMOTION = "select_promotion";
        public static final String LOGIN = "login";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String ITEM_ID = "item_id";
        public static final String VALUE = "value";
        public static final String QUANTITY = "quantity";
        public static final String ITEMS = "items";
        public static final String SUCCESS = "success";
        public static final String ITEM_LOCATION_ID = "item_location_id";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String TAX = "tax";
        public static final String SHIPPING = "shipping";
        public static final String SEARCH_TERM = "search_term";
        public static final String AFFILIATION = "affiliation";
        public static final String SOURCE = "source";
        public static final String MEDIUM = "medium";
        public static final String LOCATION_ID = "location_id";
        public static final String LOCATION = "location";
        public static final String CAMPAIGN = "campaign";
    }
}
