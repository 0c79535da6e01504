/*
 * Models a nested list of countries: a top-level wrapper holds a Combination with status strings
 * and a list of Website entries, each Website holds Regions, and each Region holds Cities. All
 * levels are data classes, so equals, hashCode and copy cover the nested lists too.
 */
package com.lorbelia.riva.Address.Model

data class CountryList(
    val combination: Combination
) {
    data class Combination(
        val website: ArrayList<Website>,
        val success: String,
        val status: String,
        val message: String
    ) {
        data class Website(
            @get:JvmName("codeValue") val code: String,
            @get:JvmName("labelValue") val label: String,
            @get:JvmName("phone_codeValue") var phone_code: String,
            @get:JvmName("zip_requiredValue") var zip_required: String,
            @get:JvmName("has_regionValue") val has_region: String,
            @get:JvmName("regionsValue") val regions: ArrayList<Region>
        ) {
            fun getRegions(): ArrayList<Region> = regions
            fun getHas_region(): String = has_region
            fun getZip_required(): String = zip_required
            /**
             * phone_code and zip_required are var, so they also get setters such as setPhone_code,
             * while the other fields stay read-only.
             */
            fun getPhone_code(): String = phone_code
            fun getLabel(): String = label
            fun getCode(): String = code
        }

        /**
         * The same getter renaming applies here, so getCities and the other methods return the
         * fields under their plain names.
         */
        data class Region(
            @get:JvmName("city_codeValue") val city_code: String,
            @get:JvmName("city_nameValue") val city_name: String,
            @get:JvmName("has_cityValue") val has_city: String,
            @get:JvmName("citiesValue") val cities: ArrayList<City>
        ) {
            fun getCities(): ArrayList<City> = cities
            fun getHas_city(): String = has_city
            fun getCity_name(): String = city_name
            fun getCity_code(): String = city_code
        }

        /**
         * The same renaming pattern applies to this innermost level.
         */
        data class City(
            @get:JvmName("ct_codeValue") val ct_code: String,
            @get:JvmName("ct_nameValue") val ct_name: String
        ) {
            fun getCt_name(): String = ct_name
            fun getCt_code(): String = ct_code
        }
    }
}
