// Stand-in for the Algolia search client (com.algolia:algoliasearch-android), which the registry
// does not serve. Searches go to the app's backend stand-in (Global.backend()), which searches its
// catalog and answers in Algolia's JSON shape. Answers reach the handler on the main thread.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import com.lorbelia.riva.Util.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Client {
    public enum MultipleQueriesStrategy { NONE, STOP_IF_ENOUGH_MATCHES }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String applicationID;
    private final String apiKey;

    public Client(String applicationID, String apiKey) {
        this.applicationID = applicationID;
        this.apiKey = apiKey;
    }

    public Index getIndex(String indexName) {
        return new Index(this, indexName);
    }

    /**
     * Returns nothing here, so a search cannot be cancelled, where Algolia's client returns a
     * Request.
     */
    public void multipleQueriesAsync(List<IndexQuery> queries, MultipleQueriesStrategy strategy, CompletionHandler handler) {
        try {
            JSONArray requests = new JSONArray();
            for (IndexQuery q : queries) {
                // Parameters go as a JSON object here, not as Algolia's encoded params string.
                requests.put(new JSONObject().put("indexName", q.indexName).put("params", q.query.toJson()));
            }
            // The strategy goes out as the enum constant's name, not Algolia's lower camel-case
            // form.
            call("POST", "1/indexes/*/queries", new JSONObject().put("requests", requests).put("strategy", strategy.name()), handler);
        } catch (org.json.JSONException e) {
            handler.requestCompleted(null, new AlgoliaException(e.getMessage()));
        }
    }

    void call(String method, String path, JSONObject body, CompletionHandler handler) {
        EXECUTOR.execute(() -> {
            JSONObject result = null;
            AlgoliaException error = null;
            try {
                // One attempt at one host here, with no retry or fallback host as Algolia's client
                // has.
                HttpURLConnection connection = (HttpURLConnection) new URL(Global.backend() + path).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("X-Algolia-Application-Id", applicationID);
                connection.setRequestProperty("X-Algolia-API-Key", apiKey);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                String text = bytes.toString("UTF-8");
                if (status < 400) result = new JSONObject(text);
                else error = new AlgoliaException("HTTP " + status + ": " + text);
            } catch (Exception e) {
                error = new AlgoliaException(String.valueOf(e.getMessage()));
            }
            JSONObject content = result;
            AlgoliaException failure = error;
            main.post(() -> handler.requestCompleted(content, failure));
        });
    }
}
