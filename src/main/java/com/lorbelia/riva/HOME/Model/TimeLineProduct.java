/*
 * A Serializable product holder whose only mutable part is the wishlist flag, changed through
 * set_wishList.
 */
package com.lorbelia.riva.HOME.Model;

import java.io.Serializable;

/** A product shown on a story, with whether it is in the customer's wishlist. */
public class TimeLineProduct implements Serializable {
    /**
     * Declared as Object, so the id has whatever type it was filled with, and callers must convert
     * it themselves.
     */
    private Object product_id;
    private String name;
    private String final_price;
    private String regular_price;
    private String image;
    private boolean is_wishList;

    public Object getProduct_id() { return product_id; }
    public String getName() { return name; }
    public String getFinal_price() { return final_price; }
    public String getRegular_price() { return regular_price; }
    public String getImage() { return image; }
    public boolean is_wishList() { return is_wishList; }
    public void set_wishList(boolean wishList) { is_wishList = wishList; }
}
