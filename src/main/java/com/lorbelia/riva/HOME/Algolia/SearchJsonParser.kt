/*
 * Turns one search-hit JSONObject into a SearchList, taking prices from the price entry keyed by
 * the currency string. A null input returns null. A missing thumbnail_url, image_url or price
 * object, currency entry, or default key throws JSONException.
 */
package com.lorbelia.riva.HOME.Algolia

import com.lorbelia.riva.HOME.Model.SearchList

import org.json.JSONException
import org.json.JSONObject

class SearchJsonParser {
    @Throws(JSONException::class)
    fun parse(jsonObject: JSONObject?, strCurrency: String, regualar_price_json_key: String): SearchList? {
        var list: SearchList? = null
        if (jsonObject != null) {
            val name = jsonObject.optString("name")
            val qty = jsonObject.optString("stock_qty")
            val id = jsonObject.optString("objectID")
            // "http:" is put in front of the raw value without any checks.
            val image =
                "http:" +
                    jsonObject.getString("thumbnail_url")
            val image_url =
                "http:" +
                    jsonObject.getString("image_url")
            val final_price =
                jsonObject.getJSONObject("price").getJSONObject(strCurrency).getString("default")
            val regular_price =
                jsonObject.getJSONObject("price").getJSONObject(strCurrency).optString("default_original_formated")

            // Picks the regular price in order. If the formatted original contains the currency
            // string, that string is removed, so "USD 20.00" with "USD" becomes " 20.00", space
            // included. Otherwise the caller's key is used if present. Otherwise the final price's
            // default is used.
            val final_regular_price = if (regular_price.contains(strCurrency)){
                jsonObject.getJSONObject("price").getJSONObject(strCurrency).optString("default_original_formated", "000").replace(strCurrency,"")
            }
            else if (jsonObject.getJSONObject("price").getJSONObject(strCurrency).has(regualar_price_json_key)){
                jsonObject.getJSONObject("price").getJSONObject(strCurrency).getString(regualar_price_json_key)
            }
            else{
                jsonObject.getJSONObject("price").getJSONObject(strCurrency).getString("default")
            }
            // optString returns an empty string, not null, for missing keys, so absent fields
            // still build a SearchList with empty values.
            if (name != null && qty != null && id != null) {
                list = SearchList(name, qty, id, image,image_url,final_regular_price,final_price)
            }
        } else {
            return null
        }
        return list
    }
}
