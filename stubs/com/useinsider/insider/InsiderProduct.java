// Stand-in for an Insider product: what a purchase event would carry.
package com.useinsider.insider;

public class InsiderProduct {
    private final String id, name, currency;
    private final double price;

    public InsiderProduct(String id, String name, double price, String currency) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.currency = currency;
    }
}
