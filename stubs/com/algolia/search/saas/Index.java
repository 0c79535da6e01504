// Stand-in for the Algolia search client: one index (a store's catalog, with its sort replicas).
package com.algolia.search.saas;

import org.json.JSONObject;

public class Index {
    private final Client client;
    private final String name;

    Index(Client client, String name) {
        this.client = client;
        this.name = name;
    }

    public void searchAsync(Query query, CompletionHandler handler) {
        // Parameters go as a JSON object here, not Algolia's encoded params string.
        client.call("POST", "1/indexes/" + name + "/query", query.toJson(), handler);
    }

    public void getObjectAsync(String objectID, CompletionHandler handler) {
        client.call("GET", "1/indexes/" + name + "/" + objectID, null, handler);
    }
}
