/*
 * Models a server reply carrying a customer's saved shipping addresses and the shipping methods
 * offered with them. The outer class holds a status code, a message and a Data payload. Data wraps
 * the address list in ShippingAddressList and pairs it with methods typed from StockResponseModel.
 * Each renamed property getter gets a Value suffix on the JVM, which frees the plain get-prefixed
 * names for the explicit accessor functions. Only the address entries and the nested
 * ShippingMethod are Serializable.
 */
package com.lorbelia.riva.Address

import com.lorbelia.riva.MyCart.StockResponseModel
import java.io.Serializable
import java.util.ArrayList

/**
 * success keeps its default getter, so getSuccess is generated for it. The other three properties
 * use the hand-written accessors below, and removing a JvmName rename would make the compiler
 * report a clash with the matching get function.
 */
data class AddressData(val success: String, @get:JvmName("statusValue") val status: Int, @get:JvmName("messageValue") val message: String, @get:JvmName("dataValue") val data: Data) {
    fun getStatus(): Int = status
    fun getMessage(): String = message
    fun getData(): Data = data


    /**
     * shipping_address is itself a wrapper whose own shipping_address holds the list, so reaching
     * an entry takes data.getShipping_address().getShipping_address().
     */
    data class Data(
        @get:JvmName("shipping_addressValue") val shipping_address: ShippingAddressList, @get:JvmName("shipping_methodValue") val shipping_method: List<StockResponseModel.ShippingMethod>
    ) {
        fun getShipping_method(): List<StockResponseModel.ShippingMethod> = shipping_method
        fun getShipping_address(): ShippingAddressList = shipping_address

        /**
         * The list is a mutable java.util.ArrayList returned by reference, so changes made through
         * getShipping_address show up in this object.
         */
        data class ShippingAddressList(@get:JvmName("shipping_addressValue") val shipping_address: ArrayList<ShippingAddres>) {
            fun getShipping_address(): ArrayList<ShippingAddres> = shipping_address
            /**
             * Serializable so an address can be passed whole through Java serialization; every
             * field is a String except is_default_shipping, which is an Int.
             */
            data class ShippingAddres(
                @get:JvmName("customer_address_idValue") val customer_address_id: String, @get:JvmName("firstnameValue") val firstname: String, @get:JvmName("lastnameValue") val lastname: String,
                @get:JvmName("companyValue") val company: String, @get:JvmName("country_idValue") val country_id: String,@get:JvmName("country_nameValue") val country_name: String,
                @get:JvmName("streetValue") val street: String, @get:JvmName("blockValue") val block: String, @get:JvmName("houseValue") val house: String,
                @get:JvmName("regionValue") val region: String, @get:JvmName("region_idValue") val region_id: String, @get:JvmName("mobile_numberValue") val mobile_number: String,
                @get:JvmName("telephoneValue") val telephone: String, @get:JvmName("location_typeValue") val location_type: String, @get:JvmName("postcodeValue") val postcode: String,
                @get:JvmName("faxValue") val fax: String, @get:JvmName("cityValue") val city: String, @get:JvmName("address_lineValue") val address_line: String,
                @get:JvmName("notesValue") val notes: String, @get:JvmName("extraValue") val extra: String,
                @get:JvmName("phone_codeValue") var phone_code: String,@get:JvmName("is_default_shippingValue") val is_default_shipping: Int,
                @get:JvmName("latitudeValue") val latitude: String, @get:JvmName("longitudeValue") val longitude: String, @get:JvmName("areaValue") val area: String,
                @get:JvmName("floor_numberValue") val floor_number: String, @get:JvmName("apartment_numberValue") val apartment_number: String
            ) : Serializable {
                fun getCustomer_address_id(): String = customer_address_id
                fun getFirstname(): String = firstname
                fun getLastname(): String = lastname
                fun getCompany(): String = company
                fun getCountry_id(): String = country_id
                fun getCountry_name(): String = country_name
                fun getStreet(): String = street
                fun getBlock(): String = block
                fun getHouse(): String = house
                fun getRegion(): String = region
                fun getRegion_id(): String = region_id
                fun getMobile_number(): String = mobile_number
                fun getTelephone(): String = telephone
                fun getLocation_type(): String = location_type
                fun getPostcode(): String = postcode
                fun getFax(): String = fax
                fun getCity(): String = city
                fun getAddress_line(): String = address_line
                fun getNotes(): String = notes
                fun getExtra(): String = extra
                // phone_code is the only var here, so this can return a value set after
                // construction; data class equals and hashCode include it, so changing it alters
                // both.
                fun getPhone_code(): String = phone_code
                // This and is_default_shipping below return the same Int.
                fun getIs_default_shipping(): Int = is_default_shipping
                fun is_default_shipping(): Int = is_default_shipping
                fun getLatitude(): String = latitude
                fun getLongitude(): String = longitude
                fun getArea(): String = area
                fun getFloor_number(): String = floor_number
                fun getApartment_number(): String = apartment_number
            }
        }

        /**
         * Serializable record of a method's code, title and Double price; Data's shipping_method
         * list uses the StockResponseModel type of the same name.
         */
        data class ShippingMethod(val code: String, val title: String, val shipping_price: Double): Serializable
    }
}
