/*
 * Flattens a multi-index search response, a "results" array whose entries each hold a "hits"
 * array, into one list of SearchList items. The language key is chosen from the app language ("ar"
 * gives "default_original_formated", anything else gives "default"). SearchJsonParser receives
 * that key and the app's English currency for each hit. A hit that fails to parse is skipped, and
 * a hit is kept only if its "_highlightResult" object has a "name" object.
 */
package com.lorbelia.riva.HOME.Algolia;

import com.lorbelia.riva.HOME.Model.SearchList;
import com.lorbelia.riva.Util.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsJsonParser {
    private SearchJsonParser productParser;

    public SearchResultsJsonParser() {
        productParser = new SearchJsonParser();
    }

    public ArrayList<SearchList> parseResults(JSONObject jsonObject) {

        ArrayList<SearchList> arrListSearchList = new ArrayList<>();

        try {

            String langName = "";
            // The currency is read once and reused for every hit.
            String currencyId = AppController.Companion.getInstance().getEnglishCurrency();

            if (AppController.Companion.getInstance().getLang().equals("ar")) {
                langName = "default_original_formated";
            } else {
                langName = "default";
            }

            if (jsonObject != null) {
                // getJSONArray throws if "results" is missing or not an array. The outer catch
                // then returns an empty list rather than null.
                for (int index=0; index<jsonObject.getJSONArray("results").length(); index++) {
                    JSONObject resultObject = jsonObject.getJSONArray("results").getJSONObject(index);
                    JSONArray hitsArray = resultObject.optJSONArray("hits");

                    // If any result lacks a hits array, the whole call returns null and drops hits
                    // already gathered. For example, results [{hits:[a]}, {}] yields null, not
                    // [a].
                    if (hitsArray != null) {
                        for (int i = 0; i < hitsArray.length(); i++) {
                            JSONObject hitObject = hitsArray.optJSONObject(i);

                            if (hitObject != null) {

                                SearchList searchList = null;
                                // This inner try makes one bad hit skip only itself, not the rest
                                // of the loop.
                                try {
                                    searchList = productParser.parse(hitObject, currencyId, langName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (searchList != null) {
                                    JSONObject jsonObject1 = hitObject.optJSONObject("_highlightResult");

                                    // Hits without a name highlight are dropped even after they
                                    // parse successfully.
                                    if(jsonObject1!=null ){
                                        if(jsonObject1.optJSONObject("name")!=null){
                                            arrListSearchList.add(searchList);
                                        }
                                    }
                                }
                            }
                        }
                    } else
                        return null;
                }
            } else
                return null;
        } catch (Exception e) {
            // Any other exception ends parsing, and the items collected so far are still returned.
            e.printStackTrace();
        }


        return arrListSearchList;
    }
}
