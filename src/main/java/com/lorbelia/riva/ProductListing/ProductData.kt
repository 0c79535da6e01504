/*
 * Models a product-listing response as nested data classes: a status envelope holds a Data block
 * with products, page counts, filter groups and the highest product price. Product, NewObject and
 * PageInfo only hold values. FilterData and FilterAttribute are both Serializable and Parcelable,
 * and each creator reads fields back in exactly the order writeToParcel wrote them. Each list of
 * attributes goes into the parcel as a count and then its elements, and FilterAttribute recurses
 * through arrSubcat, so a whole tree of filter options can pass through a Parcel.
 */
package com.lorbelia.riva.ProductListing

import android.os.Parcel
import android.os.Parcelable
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.model.AssociateProductModel
import java.io.Serializable

data class ProductData(
    val success: String,
    val status: Int,
    val message: String,
    val data: Data
) {
    /**
     * max_productprice sits beside the lists as a single value for the whole listing, apart from
     * any one product's price strings.
     */
    data class Data(
        val products: ArrayList<Product>,
        val page_info: ArrayList<PageInfo>,
        val filterData: ArrayList<FilterData>,
        val max_productprice : Double,
    ) {
        /**
         * Many fields are var so that screens can change a product in place, such as its wishlist
         * flag or video playback state. arrListMultipleProduct holds further Product values, so
         * one Product can stand for a group of products.
         */
        data class Product(val entity_id: String,
                      val short_description: String,
                      val name: String,
                      var regular_price: String,
                      val final_price: String,
                      val is_saleable: String,
                      val image_url: String,
                      val has_custom_options: Boolean,
                      val custom_options: String,
                      val associated_products: ArrayList<*>? = null,
                      val show_container_grid: Int? = 0,
                      var container_width: String? = "",
                      val configurable_option:ArrayList<String>,
                      var is_wishList: Boolean,
                      var show_sale_badge: String,
                      var sale_img: String,
                      var sale_img_h: String,
                      var sale_img_w: String,
                      var brand: String?,
                      var arrListColors:ArrayList<String>? = ArrayList(),
                      var mediaType:String? = null,
                      val mediaFile:String? = null,
                      var is_videoPlaying:Boolean? = false,
                      var cachePath: String? = "",
                      var hasMultipleBannerInOne : Boolean? = false,
                      var arrListMultipleProduct : ArrayList<Product>? =null,
                      var hasMargin : Boolean? = false

        )

        /** The "new" badge of a pattern tile's product. */
        data class NewObject(val is_new: String, val new_product_image_url: String,
                             val new_product_image_width: String, val new_product_image_height: String)

        /**
         * Holds the total_pages and total_items counts that come with a listing page.
         */
        data class PageInfo(val total_pages: Int,
                       val total_items: Int)

        /**
         * Implements both Serializable and Parcelable, and only the Parcelable path has
         * hand-written code here.
         */
        data class FilterData(val filter_type: String,
                         val filter_name: String,
                         val filter_attributes: ArrayList<FilterAttribute>) : Serializable, Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(filter_type)
                parcel.writeString(filter_name)
                // The size goes first so createFromParcel knows how many attributes to read. An
                // empty list writes just 0.
                parcel.writeInt(filter_attributes.size)
                for(filter_attribute in filter_attributes){
                    filter_attribute.writeToParcel(parcel, flags)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            // Naming the companion CREATOR gives the class the static CREATOR field that Parcel
            // looks for when it rebuilds a FilterData.
            companion object CREATOR : Parcelable.Creator<FilterData> {
                override fun createFromParcel(parcel: Parcel): FilterData {
                    // Reads the two strings in the order they were written. The as String cast
                    // throws if readString returns null.
                    val filterData = FilterData(
                        filter_type = parcel.readString() as String,
                        filter_name = parcel.readString() as String,
                        filter_attributes = arrayListOf<FilterAttribute>()
                    )
                    val len1 = parcel.readInt()
                    for (i in 0 until len1){
                        // filter_attributes is a val, but the ArrayList behind it is mutable, so
                        // the object is built first and then filled.
                        filterData.filter_attributes.add(FilterAttribute.CREATOR.createFromParcel(parcel))
                    }
                    return filterData
                }

                override fun newArray(size: Int): Array<FilterData?> {
                    return arrayOfNulls(size)
                }
            }
            // The JvmName annotations rename the generated accessors so they don't clash on the
            // JVM with the explicit accessor functions declared below.
            data class FilterAttribute(@get:JvmName("idValue") val id: String,
                                       @get:JvmName("labelValue") val label: String,
                                       @get:JvmName("is_addedValue") @set:JvmName("set_addedValue") var is_added: Boolean = false,
                                       @get:JvmName("is_checkedValue") @set:JvmName("set_checkedValue") var is_checked: Boolean = false,
                                       var position: Int,
                                       var icon_url: String,
                                       var category_id:String,
                                       var arrSubcat:ArrayList<FilterAttribute>
            ) : Serializable, Parcelable {
                // The filter screens also read and set these through Java-style accessors.
                fun getId(): String = id
                fun getLabel(): String = label
                fun is_added(): Boolean = is_added
                fun set_added(added: Boolean) { is_added = added }
                fun is_checked(): Boolean = is_checked
                fun set_checked(checked: Boolean) { is_checked = checked }

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(id)
                    parcel.writeString(label)
                    // The flags are written as 1 or 0, and createFromParcel turns any nonzero int
                    // back into true.
                    parcel.writeInt(if (is_added) 1 else 0)
                    parcel.writeInt(if (is_checked) 1 else 0)
                    parcel.writeInt(position)
                    parcel.writeString(icon_url)
                    parcel.writeString(category_id)
                    // Sub-attributes are written recursively. For an attribute with two leaf
                    // children, the parcel holds its seven fields and a 2, then each child's seven
                    // fields followed by 0.
                    parcel.writeInt(arrSubcat.size)
                    for (sub in arrSubcat){
                        sub.writeToParcel(parcel, flags)
                    }
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<FilterAttribute> {
                    override fun createFromParcel(parcel: Parcel): FilterAttribute {
                        // The fields are read in the same order writeToParcel writes them.
                        // Changing the order on one side breaks every field read after that point.
                        val filterAttribute = FilterAttribute(
                            id = parcel.readString() as String,
                            label = parcel.readString() as String,
                            is_added = parcel.readInt() != 0,
                            is_checked = parcel.readInt() != 0,
                            position = parcel.readInt(),
                            icon_url = parcel.readString() as String,
                            category_id = parcel.readString() as String,
                            arrSubcat = arrayListOf<FilterAttribute>()
                        )

                        val len1 = parcel.readInt()
                        for (i in 0 until len1) {
                            // This recursive call mirrors writeToParcel, so each nested level is
                            // read with its own count before control returns to the parent.
                            filterAttribute.arrSubcat.add(CREATOR.createFromParcel(parcel))
                        }

                        return filterAttribute
                    }

                    override fun newArray(size: Int): Array<FilterAttribute?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
