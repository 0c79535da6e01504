/*
 * Serializable value objects for the bag, nested three deep: the bag, its rows, and each row's
 * chosen options with their value. Every value is set through a constructor. Afterwards only a
 * row's quantity and regular price have setters, and is_saleable and cnfgDBOPtion are public
 * fields that any caller may write. A list passed in as an ArrayList is kept as the same instance,
 * so the caller and this object share it.
 */
package com.lorbelia.riva.MyCart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The bag as the cart answer (or the guest bag in SQLite) gives it: its rows and a status. */
public class AddToCartItemData implements Serializable {
    private ArrayList<Item> items;
    private String status;
    private String success;
    private String message;

    public AddToCartItemData(List<Item> items, String status, String success, String message) {
        // Keeps null as null and an ArrayList as the same object; any other List is copied into a
        // new ArrayList. Example: Arrays.asList(a, b) becomes a fresh two-element ArrayList, while
        // a passed ArrayList stays shared with the caller.
        this.items = items == null || items instanceof ArrayList ? (ArrayList<Item>) items : new ArrayList<>(items);
        this.status = status;
        this.success = success;
        this.message = message;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bag.
     */
    public ArrayList<Item> getItems() { return items; }
    public String getStatus() { return status; }
    public String getSuccess() { return success; }
    public String getMessage() { return message; }

    /** One bag row. */
    public static class Item implements Serializable {
        /**
         * Prices and the subtotal are strings, so any arithmetic on them needs parsing first.
         */
        private String item_id, entity_id, short_description, name, image_url, regular_price, final_price;
        /**
         * quantity is a primitive int and can't be null, while qty_available can be.
         */
        private int quantity;
        private Integer qty_available;
        private String subtotal;
        public String is_saleable;
        public String cnfgDBOPtion;
        private ArrayList<ConfigurableOption> configurable_option;
        private String parent_id;

        public Item(String item_id, String entity_id, String short_description, String name, String image_url,
                    String regular_price, String final_price, int quantity, Integer qty_available, String subtotal,
                    String is_saleable, String cnfgDBOPtion, List<ConfigurableOption> configurable_option, String parent_id) {
            this.item_id = item_id;
            this.entity_id = entity_id;
            this.short_description = short_description;
            this.name = name;
            this.image_url = image_url;
            this.regular_price = regular_price;
            this.final_price = final_price;
            this.quantity = quantity;
            this.qty_available = qty_available;
            this.subtotal = subtotal;
            this.is_saleable = is_saleable;
            this.cnfgDBOPtion = cnfgDBOPtion;
            // The same rule as the bag's items: null stays null, an ArrayList is shared, and any
            // other List is copied.
            this.configurable_option = configurable_option == null || configurable_option instanceof ArrayList
                    ? (ArrayList<ConfigurableOption>) configurable_option : new ArrayList<>(configurable_option);
            this.parent_id = parent_id;
        }

        public String getItem_id() { return item_id; }
        public String getEntity_id() { return entity_id; }
        public String getShort_description() { return short_description; }
        public String getName() { return name; }
        public String getImage_url() { return image_url; }
        public String getRegular_price() { return regular_price; }
        public void setRegular_price(String regular_price) { this.regular_price = regular_price; }
        public String getFinal_price() { return final_price; }
        public int getQuantity() { return quantity; }
        /**
         * The value is not checked: zero or a negative quantity is stored as given.
         */
        public void setQuantity(int quantity) { this.quantity = quantity; }
        public Integer getQty_available() { return qty_available; }
        public String getSubtotal() { return subtotal; }
        /**
         * Named like the field, and returns the field's String as it is, not a boolean.
         */
        public String is_saleable() { return is_saleable; }
        public String getCnfgDBOPtion() { return cnfgDBOPtion; }
        public ArrayList<ConfigurableOption> getConfigurable_option() { return configurable_option; }
        public String getParent_id() { return parent_id; }

        /** The option chosen for a bag row, such as its size. */
        public static class ConfigurableOption implements Serializable {
            /**
             * One chosen option holds a single Attributes value, not a list of choices.
             */
            private String type, attribute_id, attribute_code;
            private Attributes attributes;

            public ConfigurableOption(String type, String attribute_id, String attribute_code, Attributes attributes) {
                this.type = type;
                this.attribute_id = attribute_id;
                this.attribute_code = attribute_code;
                this.attributes = attributes;
            }

            public String getType() { return type; }
            public String getAttribute_id() { return attribute_id; }
            public String getAttribute_code() { return attribute_code; }
            public Attributes getAttributes() { return attributes; }

            /** The chosen value. */
            public static class Attributes implements Serializable {
                private String value, option_id, image_url;

                /**
                 * There are no setters, so an Attributes is fixed once built.
                 */
                public Attributes(String value, String option_id, String image_url) {
                    this.value = value;
                    this.option_id = option_id;
                    this.image_url = image_url;
                }

                public String getValue() { return value; }
                public String getOption_id() { return option_id; }
                public String getImage_url() { return image_url; }
            }
        }
    }
}
