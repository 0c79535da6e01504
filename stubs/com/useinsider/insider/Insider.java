// Stand-in for the Insider marketing SDK, which the registry does not serve. Plain: events and
// purchases are accepted and nothing is sent; its message center has no messages.
package com.useinsider.insider;

import org.json.JSONArray;

import java.util.Date;

public class Insider {
    public static final Insider Instance = new Insider();

    private final InsiderUser currentUser = new InsiderUser();

    public interface MessageCenterData {
        void loadMessageCenterData(JSONArray messages);
    }

    public InsiderUser getCurrentUser() {
        return currentUser;
    }

    public InsiderEvent tagEvent(String name) {
        return new InsiderEvent(name);
    }

    public InsiderProduct createNewProduct(String id, String name, String[] taxonomy, String imageUrl, double price, String currency) {
        return new InsiderProduct(id, name, price, currency);
    }

    public void itemPurchased(String saleId, InsiderProduct product) {
    }

    public void getMessageCenterData(int limit, Date startDate, Date endDate, MessageCenterData callback) {
        callback.loadMessageCenterData(new JSONArray());
    }
}
