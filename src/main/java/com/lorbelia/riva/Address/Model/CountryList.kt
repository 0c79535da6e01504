package com.lorbelia.riva.Address.Model

data class CountryList(
    val combination: Combination
) {
    /**
     * success and status are kept as raw strings, so nothing here turns them into booleans or
     * checks them.
     */
    data class Combination(
        val website: ArrayList<Website>,
        val success: String,
        val status: String,
        val message: String
    ) {
        /**
         * phone_code and zip_required are var but still count in equals and hashCode, so changing
         * them moves a Website already in a hash set or map.
         */
        data class Website(
            val code: String,
            val label: String,
            var phone_code: String,
            var zip_required: String,
            val has_region: String,
            val regions: ArrayList<Region>
        )

        data class Region(
            val city_code: String,
            val city_name: String,
            val has_city: String,
            val cities: ArrayList<City>
        )

        data class City(
            val ct_code: String,
            val ct_name: String
        )
    }
}
