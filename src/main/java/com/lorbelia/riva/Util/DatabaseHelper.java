/*
 * Creates and opens the app's one SQLite database, which holds the cart, wishlist, recent
 * products, recent search, timeline and notification tables. The constructor first works out the
 * databases directory. It then probes the file, and if the probe open fails it creates the file
 * through getWritableDatabase followed by close, so onCreate runs on a fresh install. getInstance
 * hands every caller the same helper. When the schema number passed to the superclass changes,
 * onUpgrade drops the listed tables and rebuilds them through onCreate, and every connection
 * opened has write-ahead logging switched off in onOpen.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "Riva.db";//Name of the DB
    private int version;
    /**
     * EXCLUSIVE carries its own double quotes because exclusive is an SQL keyword; the quoted form
     * lets the CREATE statement use it as a column name.
     */
    private static final String SHOPPING_CART = "shoppingcart",
            WISHLIST = "wishlist", EXCLUSIVE = "\"exclusive\"",
            RECENT_PRODUCTS = "recentproducts",
            RECENT_SEARCH = "recentSearch",
            TIME_LINE = "timeline",
            CELEBRITY_ID = "celeb_id",
            ENTITY_ID = "entity_id",
            ITEM_ID = "item_id",
            SKU = "sku",
            NAME = "name",
            SHORT_DESC = "short_description",
            REGULAR_PRICE = "regular_price_with_tax",
            FINAL_PRICE = "final_price_with_tax",
            IS_SALABLE = "is_saleable",
            IMAGE_URL = "image_url",
            PRODUCT_ID = "product_id",
            CATEGORY = "category",
            GROUP_ID = "group_id",
            TIMELINE_ID = "timeline_id",
            REMAINING_QUANTITY = "remain_quantity",
            ENABLED_PRODUCT = "enable_product",
            INDEX = "enable_index",
            VIDEO_ID = "video_id",
            QUANTITY = "quantity", ID = "id", NOTIFICATION = "notifications", MESSAGE = "message",
            HAS_READ = "read";
    private final Context myContext;
    private static DatabaseHelper databaseHelper;
    private String DB_PATH = null;
    private SQLiteDatabase myDataBase;

    public DatabaseHelper(Context myContext) {
        // 45 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on the next
        // open, which empties the tables that method drops.
        super(myContext, DB_NAME, null, 45);
        this.myContext = myContext;
        // From API 17 the data directory is read from ApplicationInfo, while older releases get
        // the conventional /data/data/<package> path; both end in /databases/, the folder where
        // SQLiteOpenHelper keeps DB_NAME.
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
        }

        // Runs while the object is still being built, so onCreate or onUpgrade can fire inside the
        // constructor; any failure is only printed, and the helper is still returned.
        try {
            createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy single instance: the first caller's Context is kept for the life of the process, and
     * the contexts passed by later callers are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cart rows have no primary key or unique constraint, so inserting the same product twice
        // gives two rows that differ at most in their other columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SHOPPING_CART + "(" + ITEM_ID + " TEXT," + ENTITY_ID + " TEXT," + NAME + " TEXT," + SHORT_DESC + " TEXT,"
                        + REGULAR_PRICE + " TEXT," + FINAL_PRICE + " TEXT," + IS_SALABLE + " TEXT," + IMAGE_URL + " TEXT," + QUANTITY + " INTEGER," + EXCLUSIVE + " TEXT,"
                        + CATEGORY + " TEXT," + VIDEO_ID + " TEXT," + REMAINING_QUANTITY + " INTEGER," + ENABLED_PRODUCT + " TEXT," + INDEX + " TEXT," + CELEBRITY_ID + " INTEGER" + ")"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + WISHLIST + "(" + ITEM_ID + " TEXT," + ENTITY_ID + " TEXT," + NAME + " TEXT," + SHORT_DESC + " TEXT,"
                + REGULAR_PRICE + " TEXT," + FINAL_PRICE + " TEXT," + IS_SALABLE + " TEXT," + IMAGE_URL + " TEXT," + SKU + " TEXT" + ")"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + RECENT_PRODUCTS + "(" + ITEM_ID + " TEXT," + ENTITY_ID + " TEXT," + NAME + " TEXT," + SHORT_DESC + " TEXT,"
                + REGULAR_PRICE + " TEXT," + FINAL_PRICE + " TEXT," + IS_SALABLE + " TEXT," + IMAGE_URL + " TEXT," + SKU + " TEXT" + ")"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + RECENT_SEARCH + "(" + PRODUCT_ID + " TEXT," + ENTITY_ID + " TEXT," + NAME + " TEXT," + IMAGE_URL + " TEXT" + ")"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TIME_LINE + "(" + GROUP_ID + " INTEGER," + TIMELINE_ID + " INTEGER" + ")"
        );

        // The only table with a key: id autoincrements, and read defaults to 0, so a new message
        // counts as unread.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTIFICATION + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MESSAGE + " TEXT," + HAS_READ + " INTEGER  DEFAULT 0" + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Drops five tables along with their rows; notifications is not dropped, and onCreate's IF
        // NOT EXISTS leaves that table and its rows as they were.
        if (oldversion < newversion) {
            db.execSQL("DROP TABLE IF EXISTS " + SHOPPING_CART);
            db.execSQL("DROP TABLE IF EXISTS " + WISHLIST);
            db.execSQL("DROP TABLE IF EXISTS " + RECENT_PRODUCTS);
            db.execSQL("DROP TABLE IF EXISTS " + RECENT_SEARCH);
            db.execSQL("DROP TABLE IF EXISTS " + TIME_LINE);
            onCreate(db);
        }
    }

    private void createDataBase() {
        // A successful probe means nothing more is done; otherwise getWritableDatabase creates the
        // file and runs onCreate, and close releases that connection straight away.
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            this.getWritableDatabase();
            this.close();
        }
    }

    /**
     * Prueft ob Datenbank existiert
     *
     * @return true ob Datenbank vorhanden
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            File databse = new File(myPath);
            // The read-write open only serves as a probe and is closed at once; a missing file, a
            // directory at that path, or an SQLiteException all give false.
            if (databse.exists() && !databse.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (SQLiteException e) {
        }
        if (checkDB != null)
            checkDB.close();
        return checkDB != null ? true : false;
    }

    /**
     * Kopiert Datenbank
     * <p>
     * Kopiert DB von ASsets in Data/Database dieser App
     *
     * @throws IOException
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    @Override
    public synchronized void close() {
        // myDataBase is closed only if it was assigned and is still open; super.close then closes
        // the connection that SQLiteOpenHelper itself holds.
        if (myDataBase != null && myDataBase.isOpen()) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Applied on every open, so the file is used without a write-ahead log whichever caller
        // opened it.
        db.disableWriteAheadLogging();
    }

}
