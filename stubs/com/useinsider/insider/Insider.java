// Stand-in for the Insider marketing SDK, which the registry does not serve. Events and purchases
// are accepted and nothing is sent. Its message center is kept by the app's backend stand-in
// (Global.backend() + "insider/messages"): the messages sent within a window of dates, newest first.
package com.useinsider.insider;

import com.lorbelia.riva.Util.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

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

    /**
     * Up to limit messages sent between the two dates, whichever comes first, in the device's
     * language; the callback runs off the main thread, with no messages when the message center
     * can't be reached.
     */
    public void getMessageCenterData(int limit, Date startDate, Date endDate, MessageCenterData callback) {
        long from = Math.min(startDate.getTime(), endDate.getTime());
        long to = Math.max(startDate.getTime(), endDate.getTime());
        new Thread(() -> {
            JSONArray messages = new JSONArray();
            try (InputStream in = new URL(Global.backend() + "insider/messages?limit=" + limit + "&from=" + from + "&to=" + to
                    + "&lang=" + Locale.getDefault().getLanguage()).openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                messages = new JSONObject(bytes.toString("UTF-8")).getJSONArray("messages");
            } catch (Exception ignored) {
                // No messages, as when the message center cannot be reached.
            }
            callback.loadMessageCenterData(messages);
        }).start();
    }
}
