// Stand-in for the Algolia search client: the parameters of one search, sent as JSON.
package com.algolia.search.saas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query {
    private final JSONObject params = new JSONObject();

    private Query set(String name, Object value) {
        try {
            params.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    private static JSONArray array(String... values) {
        JSONArray array = new JSONArray();
        for (String value : values) array.put(value);
        return array;
    }

    public Query setQuery(String query) { return set("query", query); }
    public Query setFacets(String... facets) { return set("facets", array(facets)); }
    public Query setFilters(String filters) { return set("filters", filters); }
    public Query setFacetFilters(JSONArray facetFilters) { return set("facetFilters", facetFilters); }
    public Query setNumericFilters(JSONArray numericFilters) { return set("numericFilters", numericFilters); }
    public Query setRuleContexts(String... contexts) { return set("ruleContexts", array(contexts)); }
    public Query setHitsPerPage(Integer hitsPerPage) { return set("hitsPerPage", hitsPerPage); }
    public Query setPage(Integer page) { return set("page", page); }
    public Query setFacets(String facets) { return set("facets", array(facets)); }
    /**
     * Only the first facet comes back here, where Algolia's getFacets returns the whole array.
     */
    public String getFacets() { JSONArray facets = params.optJSONArray("facets"); return facets == null ? null : facets.optString(0); }
    public Query setRuleContexts(String context) { return set("ruleContexts", array(context)); }
    /**
     * Only the first rule context comes back here, not Algolia's full array.
     */
    public String getRuleContexts() { JSONArray contexts = params.optJSONArray("ruleContexts"); return contexts == null ? null : contexts.optString(0); }
    public String getQuery() { return params.optString("query", null); }
    public JSONArray getFacetFilters() { return params.optJSONArray("facetFilters"); }
    public JSONArray getNumericFilters() { return params.optJSONArray("numericFilters"); }
    public String getFilters() { return params.optString("filters", null); }
    public Integer getHitsPerPage() { return params.has("hitsPerPage") ? params.optInt("hitsPerPage") : null; }
    public Integer getPage() { return params.has("page") ? params.optInt("page") : null; }

    JSONObject toJson() {
        return params;
    }
}
