// Stand-in for the Smooch chat SDK: the user's conversation, kept by the app's backend stand-in
// (Global.backend() + "smooch/messages"). Hidden messages (no text) carry metadata only.
package io.smooch.core;

import com.lorbelia.riva.Util.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Global.backend() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String user() {
        User u = User.getCurrentUser();
        return u.getUserId().isEmpty() ? u.getEmail() : u.getUserId();
    }

    /** Sends the message; it runs off the main thread. */
    public void sendMessage(Message message) {
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("user", user())
                        .put("name", message.getName())
                        .put("text", message.getText())
                        .put("metadata", message.getMetadata() == null ? JSONObject.NULL : new JSONObject(message.getMetadata()));
                http("POST", "smooch/messages", body.toString());
            } catch (Exception ignored) {
                // The message is lost, as when the chat service cannot be reached.
            }
        }).start();
    }

    /** The conversation's visible messages, oldest first. Call it off the main thread. */
    public List<Message> getMessages() throws Exception {
        JSONArray array = new JSONObject(http("GET", "smooch/messages?user=" + URLEncoder.encode(user(), "UTF-8"), null)).getJSONArray("messages");
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            if (!m.optString("text").isEmpty()) messages.add(new Message(m.optString("text"), m.optString("name"), null));
        }
        return messages;
    }
}
