package com.lorbelia.riva.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Helper.
 */
public class Helper {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Shared single instance. Every Helper uses the same connection, which stays open for the
     * app's life.
     */
    private final DatabaseHelper dbHelper;
    private final Global globalClass;
    private final Context context;

    /**
     * Instantiates a new Helper.
     *
     * @param context the context
     */
    public Helper(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        globalClass = new Global(context);
        this.context = context;

    }

    /**
     * Open.
     *
     * @throws SQLException the sql exception
     */
    public void open() throws SQLException {
            // Returns the helper's cached connection while it is still open.
            database = dbHelper.getWritableDatabase();
      }

    /**
     * Close. The connection is shared by every Helper, on every thread, so it stays open: closing
     * it here would close it under another Helper's read or write.
     */
    public void close() {
    }

    /**
     * Insert products to cart void.
     *
     * @param id        the id
     * @param number    the number
     * @param name      the name
     * @param shortDesc the short desc
     * @param price     the price
     * @param finalD    the final d
     * @param sql       the sql
     * @param url       the url
     * @param quantity  the quantity
     * @param isroot    the isroot
     * @param category  the category
     * @param video_id  the video id
     * @param remain    the remain
     * @param enable    the enable
     * @param index     the index
     * @param celeb_id  the celeb id
     */
    public void insertProductsToCart(String id, String number, String name, String shortDesc, String price, String finalD,
                                     String sql, String url, int quantity,  String isroot, String category, String video_id, int remain, String enable, String index,int celeb_id) {

        // Rows are never merged. Inserting the same entity_id and celeb_id twice gives two rows,
        // and row-counting methods see both.
        ContentValues values = new ContentValues();
        values.put("item_id", id);
        values.put("entity_id", number);
        values.put("name", name);
        values.put("short_description", shortDesc);
        values.put("regular_price_with_tax", price);
        values.put("final_price_with_tax", finalD);
        values.put("is_saleable", sql);
        values.put("image_url", url);
        values.put("quantity", quantity);
        values.put("exclusive", isroot);
        values.put("category", category);
        values.put("video_id", video_id);
        values.put("remain_quantity", remain);
        values.put("enable_product", enable);
        values.put("enable_index", index);
        values.put("celeb_id", celeb_id);
        open();
        database.insert("shoppingcart", null, values);
        close();
    }

    /**
     * Insert products to wishlist.
     *
     * @param itemId the item id
     * @param number the number
     */
    public void insertProductsToWishlist(String itemId, String number) {
        // Stores only the two ids. The other wishlist columns stay null.
        ContentValues values = new ContentValues();
        values.put("item_id",itemId);
        values.put("entity_id",number);
        open();
        database.insert("wishlist", null, values);
    }

    /**
     * Insert products to wishlist.
     *
     * @param id        the id
     * @param number    the number
     * @param name      the name
     * @param shortDesc the short desc
     * @param price     the price
     * @param finalD    the final d
     * @param sql       the sql
     * @param url       the url
     * @param sku       the sku
     */
    public void insertProductsToWishlist(String id, String number, String name, String shortDesc, String price, String finalD,
                                         String sql, String url, String sku) {
        ContentValues values = new ContentValues();
        values.put("item_id", id);
        values.put("entity_id", number);
        values.put("name", name);
        values.put("short_description", shortDesc);
        values.put("regular_price_with_tax", price);
        values.put("final_price_with_tax", finalD);
        values.put("is_saleable", sql);
        values.put("image_url", url);
        values.put("sku", sku);
        open();
        database.insert("wishlist", null, values);
        close();
    }

    /**
     * Insert products to recent.
     *
     * @param id        the id
     * @param number    the number
     * @param name      the name
     * @param shortDesc the short desc
     * @param price     the price
     * @param finalD    the final d
     * @param sql       the sql
     * @param url       the url
     * @param sku       the sku
     */
    public void insertProductsToRecent(String id, String number, String name, String shortDesc, String price, String finalD, String sql, String url, String sku) {
        ContentValues values = new ContentValues();
        values.put("item_id", id);
        values.put("entity_id", number);
        values.put("name", name);
        values.put("short_description", shortDesc);
        values.put("regular_price_with_tax", price);
        values.put("final_price_with_tax", finalD);
        values.put("is_saleable", sql);
        values.put("image_url", url);
        values.put("sku", sku);
        open();
        database.insert("recentproducts", null, values);
        close();
    }

    /**
     * Insert products to recent search.
     *
     * @param id     the id
     * @param number the number
     * @param name   the name
     * @param url    the url
     */
    public void insertProductsToRecentSearch(String id, String number, String name, String url) {
        ContentValues values = new ContentValues();
        values.put("product_id", id);
        values.put("entity_id", number);
        values.put("name", name);
        values.put("image_url", url);
        open();
        database.insert("recentSearch", null, values);
        close();
    }

    /**
     * Insert timelines.
     *
     * @param groupId    the group id
     * @param timeLineId the time line id
     */
    public void insertTimelines(int groupId, int timeLineId){
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("timeline_id", timeLineId);
        open();
        database.insert("timeline", null, values);
        close();
    }

    /**
     * Get cart products cursor.
     *
     * @return the cursor
     */
    public Cursor getCartProducts() {
        open();
        // Methods that return a Cursor leave the database open so it can be read. The caller owns
        // the cursor.
        String query = "select  entity_id, name, short_description, regular_price_with_tax, final_price_with_tax, is_saleable, image_url, quantity, \"exclusive\",remain_quantity,category,enable_index,celeb_id,video_id from shoppingcart";
        return database.rawQuery(query, null);
    }

    /**
     * Get wishlist products cursor.
     *
     * @return the cursor
     */
    public Cursor getWishlistProducts() {
         open();
        // DISTINCT collapses only rows whose selected columns are all equal.
        String query = "select DISTINCT entity_id, name, short_description, regular_price_with_tax, final_price_with_tax, is_saleable, image_url from wishlist";
        return database.rawQuery(query, null);
    }

    /**
     * Get recent products cursor.
     *
     * @return the cursor
     */
    public Cursor getRecentProducts() {
        open();
        String query = "select DISTINCT entity_id, name, short_description, regular_price_with_tax, final_price_with_tax, is_saleable, image_url from recentproducts";
        return database.rawQuery(query, null);
    }

    /**
     * Get recent search cursor.
     *
     * @return the cursor
     */
    public Cursor getRecentSearch() {
        open();
        String query = "select DISTINCT entity_id,product_id, name, image_url from recentSearch";
        return database.rawQuery(query, null);
    }

    /**
     * Get timeline ids cursor.
     *
     * @return the cursor
     */
    public Cursor getTimelineIds(){
        open();
        String query = "select DISTINCT group_id,timeline_id from timeline";
        return database.rawQuery(query, null);
    }

    /**
     * Get cart products ids cursor.
     *
     * @return the cursor
     */
    public Cursor getCartProductsIds() {
        open();
        String query = "select entity_id from shoppingcart";
        return database.rawQuery(query, null);
    }

    /**
     * Get cart products qty cursor.
     *
     * @return the cursor
     */
    public Cursor getCartProductsQty() {
        open();
        String query = "select quantity from shoppingcart";
        return database.rawQuery(query, null);
    }

    /**
     * Get item id from table cursor.
     *
     * @param tableName   the table name
     * @param entity_id   the entity id
     * @return the cursor
     */
    public Cursor getItemIdFromTable(String tableName, String entity_id) {
        open();
        // tableName goes into the SQL unchanged, so it must name a table that has item_id and
        // entity_id columns.
        String query = "select DISTINCT item_id from " + tableName + " where entity_id=?";
        return database.rawQuery(query, new String[]{entity_id});
    }

    /**
     * Get wishlist products ids cursor.
     *
     * @return the cursor
     */
    public Cursor getWishlistProductsIds() {
        open();
        String query = "select DISTINCT entity_id from wishlist";
        return database.rawQuery(query, null);
    }

    /**
     * Get recentds cursor.
     *
     * @return the cursor
     */
    public Cursor getRecentds() {
        open();
        String query = "select DISTINCT entity_id from recentproducts";
        return database.rawQuery(query, null);
    }

    /**
     * Get item id from wish list string.
     *
     * @param productId the product id
     * @return the string
     */
    public String getItemIdFromWishList(String productId) {
        // Returns the item_id of the last matching row, or "" when nothing matches.
        String value = "";
        open();
        String query = "select DISTINCT item_id from wishlist where entity_id=?";
        Cursor c = database.rawQuery(query, new String[]{productId});
        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                value = c.getString(0);
             } while (c.moveToNext());
        }
        return value;
    }

    /**
     * Get cart products ids qty cursor.
     *
     * @return the cursor
     */
    public Cursor getCartProductsIdQty() {
        open();
        String query = "select  entity_id, quantity, category, video_id,celeb_id from shoppingcart";
        return database.rawQuery(query, null);
    }

    /**
     * Remove products from cart.
     *
     * @param mProductIds the m product ids
     * @param celeb_id    the celeb id
     */
    public void removeProductsFromCart(String mProductIds,String celeb_id){
        open();
        // celeb_id is bound as text. The INTEGER column's affinity makes "0" compare equal to 0.
        // Only rows matching both values are removed.
        database.delete("shoppingcart", "entity_id = ? AND  celeb_id  = ?", new String[]{mProductIds, String.valueOf(celeb_id)});
        close();
    }

    /**
     * Remove products from wishlist.
     *
     * @param mProductIds the m product ids
     */
    public void removeProductsFromWishlist(String mProductIds){
        open();
        database.delete("wishlist", "entity_id=?", new String[]{mProductIds});
        close();
    }

    /**
     * Get count int.
     *
     * @param from the from
     * @return the int
     */
    public int getCount(String from ) {
        open();
        // from is inserted as a table name unchanged and must have an entity_id column. Duplicate
        // rows are counted.
        String query = "select  entity_id from " + from;
        Cursor cursor = database.rawQuery(query, null);
        int count = cursor.getCount();
        close();
        return count;
    }
    /**
     * Update product quantity in cart.
     *
     * @param entity_id the entity id
     * @param quantity  the quantity
     * @param celeb_id  the celeb id
     */
    public void updateProductQuantityInCart(String entity_id, int quantity, int celeb_id) {
        try {

            if (String.valueOf(celeb_id) == null  || String.valueOf(celeb_id).isEmpty()) {
                celeb_id = 0;
            }
        } catch (Exception e) {
            e.printStackTrace(); celeb_id = 0;
            }
            ContentValues cv = new ContentValues();
            cv.put("quantity", quantity);
            open();
            database.update("shoppingcart", cv, "entity_id = ? AND  celeb_id  = ?", new String[]{entity_id, String.valueOf(celeb_id)});
            close();
    }

    /**
     * Get qty from cart int.
     *
     * @param entity_id the entity id
     * @param celeb_id  the celeb id
     * @return the int
     */
    public int getQtyFromCart(String entity_id, int celeb_id) {
        open();
        String query = "select  quantity from shoppingcart where entity_id=? AND celeb_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{entity_id, String.valueOf(celeb_id)});
        // Returns 1 when no row matches.
        int count = 1;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("quantity"));
        }
        close();
        return count;
    }

    /**
     * Get count from cart int.
     *
     * @param entity_id the entity id
     * @return the int
     */
    public int getCountFromCart(String entity_id) {
        open();
        String query = "select  quantity from shoppingcart where entity_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{entity_id});
        // Counts rows for this entity across all celeb_ids.
        int count = cursor.getCount();
        close();
        return count;
    }

    /**
     * Get count from cart with null celeb int.
     *
     * @param entity_id the entity id
     * @param celeb_id  the celeb id
     * @return the int
     */
    public int getCountFromCartWithNullCeleb(String entity_id, int celeb_id) {
        open();
        String query = "select  quantity from shoppingcart where entity_id=? AND celeb_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{entity_id, String.valueOf(celeb_id)});
        int count = cursor.getCount();
        close();
        return count;
    }

    /**
     * Get count from cart with celebs int.
     *
     * @param entity_id the entity id
     * @param celeb_id  the celeb id
     * @return the int
     */
    public int getCountFromCartWithCelebs(String entity_id, int celeb_id) {
        open();
        // Counts distinct quantities, not rows. For example, quantities 2, 2 and 3 give 2.
        String query = "select DISTINCT quantity from shoppingcart where entity_id=? AND celeb_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{entity_id, String.valueOf(celeb_id)});
        int count = cursor.getCount();
        close();
        return count;
    }

    /**
     * Get count from time line int.
     *
     * @param groupId    the group id
     * @param timeLineId the time line id
     * @return the int
     */
    public int getCountFromTimeLine(int groupId, int timeLineId) {
        open();
        // The ids are quoted, but INTEGER affinity still matches them. Because of DISTINCT on
        // group_id, the result is 0 or 1.
        String query = "select DISTINCT group_id from timeline where group_id='" + groupId + "' AND timeline_id='" + timeLineId + "'";
        Cursor cursor = database.rawQuery(query, null);
        return cursor.getCount();
    }

    /**
     * Get celeb from cart int.
     *
     * @param celeb_id the celeb id
     * @return the int
     */
    public int getCelebFromCart(int celeb_id) {
         open();
        // Counts distinct quantities for this celeb_id. For example, rows with 1, 1 and 2 give 2.
        String query = "select DISTINCT quantity from shoppingcart where celeb_id='" + celeb_id + "'";
        Cursor cursor = database.rawQuery(query, null);
        int count = cursor.getCount();
        close();
        return count;
    }

    /**
     * Get count from wishlist int.
     *
     * @param entity_id the entity id
     * @return the int
     */
    public int getCountFromWishlist(String entity_id) {
        open();
        String query = "select DISTINCT entity_id from wishlist where entity_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{entity_id});
        int count = cursor.getCount();
        close();
        return count;
    }

    /**
     * Delete all.
     *
     * @param from the from
     */
    public void deleteAll(String from) {
        open();
        // from is a table name used unchanged. Rows go but the table stays. For notifications,
        // AUTOINCREMENT keeps new ids from reusing old ones.
        database.execSQL("delete from " + from);
        close();
    }

    /**
     * Update size.
     *
     * @param number      the number
     * @param oldentityId the oldentity id
     * @param isRoot      the is root
     * @param id          the id
     */
    public void updateSize(String number, String oldentityId, String isRoot, String id) {
        // Moves a cart row from oldentityId to number. When equal, count stays 0 and only
        // exclusive and video_id are rewritten.
        int count = 0;
        if (!oldentityId.equals(number)) {
            open();
            String query = "select  quantity from shoppingcart where entity_id=? AND video_id=?";
            Cursor cursor = database.rawQuery(query, new String[]{number, id});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("quantity"));
            }
            close();
        }
        // If number already has quantity with this video_id, for example 2, the celeb_id 0 row of
        // oldentityId is deleted. The number row with celeb_id 0 becomes 3.
        if (count>0){
            open();
            database.delete("shoppingcart", "entity_id = ? AND  celeb_id  = ?", new String[]{oldentityId, "0"});
            ContentValues cv = new ContentValues();
            cv.put("quantity", count + 1);
            database.update("shoppingcart", cv, "entity_id = ? AND  celeb_id  = ?", new String[]{number, "0"});
            close();
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("entity_id", number);
            cv.put("exclusive", isRoot);
            cv.put("video_id", id);
            open();
            // Matches every row with oldentityId, whatever its celeb_id.
            database.update("shoppingcart", cv, "entity_id = ? " , new String[]{oldentityId});
            close();
        }
    }

    /**
     * Delete first.
     */
    public void deleteFirst() {
        open();
        // item_id is TEXT, so the smallest is chosen as a string: "10" sorts before "9". Every row
        // sharing that item_id is deleted, and an empty table is left unchanged.
        database.execSQL("delete from wishlist where item_id in (select item_id from wishlist order by item_id LIMIT 1);");
        close();
    }

    public void removeProductsFromRecent(String key){
        open();
        database.delete("recentproducts", "entity_id=?", new String[]{key});
        close();
    }
    public void removeProductsFromRecentSearch(String key){
        open();
        database.delete("recentSearch", "entity_id=?", new String[]{key});
        close();
    }
    public Cursor getCartTotal()
    {
        open();
        String query = "select entity_id, final_price_with_tax, quantity from shoppingcart";
        return database.rawQuery(query, null);
    }

    public void addNotification(String message) {

        ContentValues values = new ContentValues();
        values.put("message", message);
        // 0 means unread, matching the column default.
        values.put("read", 0);


        open();
        database.insert("notifications", null, values);
        close();
    }

    public int getUnreadNotificationCount(){
        int count = 0;
        open();
        String query = "SELECT * FROM notifications where read=0";
        Cursor cursor = database.rawQuery(query, null);
        count = cursor.getCount();
        cursor.close();
        close();
        return count;
    }

    public void clearNotification() {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        open();
        // Marks every unread notification as read.
        database.update("notifications", cv, "read = ? ", new String[]{"0"});
        close();
    }

    /** An amount in the store's format, without the currency. */
    public String priceFormat(Double price) {
        return AppController.getInstance().getPriceFormattedWithoutCurrency(String.valueOf(price == null ? 0.0 : price));
    }

    public int toPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public String numberFormat(int number) {
        return Global.formatNumber(String.valueOf(number));
    }

    /** The signed-in customer's data, or null for a guest. */
    public Map<String, String> getLoginSharedData() {
        if (!SharedPreferencesManager.getBoolean(context, Constants.PREFS_iSUserLogged_IN, false)) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : new String[]{PreferenceKeys.CUSTOMER_ID, Constants.PREFS_EMAIL_ID, Constants.PREFS_FIRST_NAME, Constants.PREFS_LAST_NAME, Constants.PREFS_PHONE}) {
            data.put(key, SharedPreferencesManager.getString(context, key, ""));
        }
        return data;
    }
}
