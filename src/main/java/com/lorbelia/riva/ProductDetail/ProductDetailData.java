/*
 * Carries one product of the product detail answer: its texts, prices with and without tax,
 * images, stock flags, option lists and the upsell and match-look products, with a nested type for
 * each kind of list entry. Field names follow the answer's keys, so Gson, which the SerializedName
 * annotation shows in use, maps them by name, and only saleable is renamed. Every list passes
 * through arrayList on construction. The class and all its nested types are Serializable, so the
 * whole tree can be written out as one object, and any new nested field must be Serializable too.
 */
package com.lorbelia.riva.ProductDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product as the product detail answer describes it: texts, prices, images, stock and its
 * configurable options (colour, size ...), with the products shown beside it.
 */
public class ProductDetailData implements Serializable {
    /**
     * All of these are kept as String, rating and the ids included, so code that needs a number
     * from them must parse the text itself.
     */
    private String entity_id, type_id, prod_type_id, sku, name, meta_title, meta_description, rating,
            description, short_description, meta_keyword;
    /**
     * The custom, bundle and configurable option lists share one element type, ConfigurableOption,
     * and any of them is null when the answer leaves it out or the constructor was given null.
     */
    private ArrayList<ConfigurableOption> custom_options;
    /**
     * Prices are primitive doubles, so a price missing from the answer reads as 0.0 rather than
     * null.
     */
    private double regular_price_with_tax, regular_price_without_tax, final_price_with_tax, final_price_without_tax;
    /**
     * The answer's key is is_saleable; this annotation maps it onto saleable, while getIs_saleable
     * and the constructor's is_saleable parameter keep the answer's name outward.
     */
    @com.google.gson.annotations.SerializedName("is_saleable")
    private int saleable;
    private String image_url, product_type;
    private ArrayList<ConfigurableOption> bundle_options;
    private String total_reviews_count;
    private ArrayList<String> gallery;
    /**
     * is_in_stock is text, not a boolean, and getIs_in_stock returns it exactly as given.
     */
    private String video_url, url, buy_now_url, is_in_stock;
    private boolean is_wishlisted;
    private ArrayList<ConfigurableOption> configurable_option;
    private ArrayList<Upsell> upsell;
    private ArrayList<MatchLook> match_look;
    /** The chosen options as text, "Color : Red,Size : M,", kept with a bag row. */
    private String dbOptions;
    private boolean is_added;
    private int remaining_quantity;
    private int show_sale_badge;

    /**
     * Gson can create the object through this constructor, so fields absent from the answer keep
     * Java defaults: null strings and lists, 0 for numbers and false for flags.
     */
    public ProductDetailData() {
    }

    /** Keeps the caller's list itself when it is an ArrayList, so options shared by slots stay one list. */
    static <T> ArrayList<T> arrayList(List<T> list) {
        // Null stays null, and an ArrayList comes back as the very object passed in, so later
        // changes by the caller show here. Any other List, such as a LinkedList or an unmodifiable
        // list, is copied into a new ArrayList. The unchecked cast holds because the instanceof
        // test runs first.
        return list == null || list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
    }

    /**
     * Sets every field in one call; the five lists go through arrayList, and everything else is
     * stored as given, with no checks on prices, counts or texts.
     */
    public ProductDetailData(String entity_id, String type_id, String prod_type_id, String sku, String name,
                             String meta_title, String meta_description, String rating, String description,
                             String short_description, String meta_keyword, List<ConfigurableOption> custom_options,
                             double regular_price_with_tax, double regular_price_without_tax, double final_price_with_tax,
                             double final_price_without_tax, int is_saleable, String image_url, String product_type,
                             List<ConfigurableOption> bundle_options, String total_reviews_count, List<String> gallery,
                             String video_url, String url, String buy_now_url, String is_in_stock, boolean is_wishlisted,
                             List<ConfigurableOption> configurable_option, List<Upsell> upsell,
                             List<MatchLook> match_look, String dbOptions, boolean is_added, int remaining_quantity,
                             int show_sale_badge) {
        this.entity_id = entity_id;
        this.type_id = type_id;
        this.prod_type_id = prod_type_id;
        this.sku = sku;
        this.name = name;
        this.meta_title = meta_title;
        this.meta_description = meta_description;
        this.rating = rating;
        this.description = description;
        this.short_description = short_description;
        this.meta_keyword = meta_keyword;
        this.custom_options = arrayList(custom_options);
        this.regular_price_with_tax = regular_price_with_tax;
        this.regular_price_without_tax = regular_price_without_tax;
        this.final_price_with_tax = final_price_with_tax;
        this.final_price_without_tax = final_price_without_tax;
        this.saleable = is_saleable;
        this.image_url = image_url;
        this.product_type = product_type;
        this.bundle_options = arrayList(bundle_options);
        this.total_reviews_count = total_reviews_count;
        this.gallery = arrayList(gallery);
        this.video_url = video_url;
        this.url = url;
        this.buy_now_url = buy_now_url;
        this.is_in_stock = is_in_stock;
        this.is_wishlisted = is_wishlisted;
        this.configurable_option = arrayList(configurable_option);
        this.upsell = arrayList(upsell);
        this.match_look = arrayList(match_look);
        this.dbOptions = dbOptions;
        this.is_added = is_added;
        this.remaining_quantity = remaining_quantity;
        this.show_sale_badge = show_sale_badge;
    }

    /**
     * Only some fields have getters, and of those only entity_id, image_url, dbOptions and
     * remaining_quantity can be changed after the object is built.
     */
    public String getEntity_id() { return entity_id; }
    public void setEntity_id(String entity_id) { this.entity_id = entity_id; }
    public String getSku() { return sku; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getShort_description() { return short_description; }
    public double getRegular_price_with_tax() { return regular_price_with_tax; }
    public double getFinal_price_with_tax() { return final_price_with_tax; }
    public int getIs_saleable() { return saleable; }
    public String getImage_url() { return image_url; }
    public void setImage_url(String image_url) { this.image_url = image_url; }
    public String getProduct_type() { return product_type; }
    /**
     * The list getters return the stored list itself, so a caller adding to it or clearing it
     * changes this product, and anything else holding that list, directly.
     */
    public ArrayList<String> getGallery() { return gallery; }
    public String getVideo_url() { return video_url; }
    public String getIs_in_stock() { return is_in_stock; }
    public ArrayList<ConfigurableOption> getConfigurable_option() { return configurable_option; }
    public ArrayList<Upsell> getUpsell() { return upsell; }
    public ArrayList<MatchLook> getMatch_look() { return match_look; }
    public String getDbOptions() { return dbOptions; }
    public void setDbOptions(String dbOptions) { this.dbOptions = dbOptions; }
    public int getRemaining_quantity() { return remaining_quantity; }
    public void setRemaining_quantity(int remaining_quantity) { this.remaining_quantity = remaining_quantity; }
    public int getShow_sale_badge() { return show_sale_badge; }

    /** One configurable option (a colour or size list) and its values. */
    public static class ConfigurableOption implements Serializable {
        private String type, attribute_id, attribute_code;
        private ArrayList<Attribute> attributes;
        /** "Yes" on the last option of a product. */
        public String is_last;
        /**
         * Selection state starts as false when the constructor builds the option, and
         * setIs_selected changes it in place on this object, so every holder of the same option
         * sees the change.
         */
        private Boolean is_selected = false;

        /**
         * The attribute list goes through arrayList, so an ArrayList passed in stays the caller's
         * own list.
         */
        public ConfigurableOption(String type, String attribute_id, String attribute_code, List<Attribute> attributes, String is_last) {
            this.type = type;
            this.attribute_id = attribute_id;
            this.attribute_code = attribute_code;
            this.attributes = arrayList(attributes);
            this.is_last = is_last;
        }

        public String getType() { return type; }
        public String getAttribute_id() { return attribute_id; }
        public String getAttribute_code() { return attribute_code; }
        public ArrayList<Attribute> getAttributes() { return attributes; }
        public void setAttributes(ArrayList<Attribute> attributes) { this.attributes = attributes; }
        /**
         * Returns the public is_last field under the same name, which Java allows; other code can
         * also set that field directly, and this method then reads the new value.
         */
        public String is_last() { return is_last; }
        public Boolean getIs_selected() { return is_selected; }
        public void setIs_selected(Boolean selected) { is_selected = selected; }

        /** One value of an option: its text, id, swatch image and the images of that variant. */
        public static class Attribute implements Serializable {
            private String value, option_id;
            private boolean should_select;
            private String attribut_image_url, entity_id;
            private ArrayList<String> images;
            /**
             * This is the selection state kept on the object, separate from should_select, which
             * comes with the data and has no setter.
             */
            private Boolean is_selected = false;

            public Attribute(String value, String option_id, boolean should_select, String attribut_image_url,
                             String entity_id, List<String> images) {
                this.value = value;
                this.option_id = option_id;
                this.should_select = should_select;
                this.attribut_image_url = attribut_image_url;
                this.entity_id = entity_id;
                this.images = arrayList(images);
            }

            public String getValue() { return value; }
            public String getOption_id() { return option_id; }
            public boolean getShould_select() { return should_select; }
            public String getAttribut_image_url() { return attribut_image_url; }
            /**
             * Returns the same field as getAttribut_image_url.
             */
            public String getImage_url() { return attribut_image_url; }
            public String getEntity_id() { return entity_id; }
            public ArrayList<String> getImages() { return images; }
            public Boolean is_selected() { return is_selected; }
            public void set_selected(Boolean selected) { is_selected = selected; }
        }
    }

    /** A product offered beside this one. */
    public static class Upsell implements Serializable {
        /**
         * Upsell has no constructor and no setters, so these private fields are filled only by
         * reflection, as Gson does. An Upsell made with new has null texts and a price of 0.0.
         */
        private String entity_id, name, image_url;
        private double final_price_with_tax;

        public String getEntity_id() { return entity_id; }
        public String getName() { return name; }
        public String getImage_url() { return image_url; }
        public double getFinal_price_with_tax() { return final_price_with_tax; }
    }

    /** A product that completes the look of this one. */
    public static class MatchLook implements Serializable {
        private String entity_id, name, image_url;
        private double final_price_with_tax;

        /**
         * Unlike Upsell, a MatchLook can also be built in code with all four values.
         */
        public MatchLook(String entity_id, String name, String image_url, double final_price_with_tax) {
            this.entity_id = entity_id;
            this.name = name;
            this.image_url = image_url;
            this.final_price_with_tax = final_price_with_tax;
        }

        public String getEntity_id() { return entity_id; }
        public String getName() { return name; }
        public String getImage_url() { return image_url; }
        public double getFinal_price_with_tax() { return final_price_with_tax; }
    }
}
