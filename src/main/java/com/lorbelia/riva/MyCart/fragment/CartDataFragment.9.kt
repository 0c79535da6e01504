package com.lorbelia.riva.MyCart.fragment

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.SwipeRevealLayout.ViewBinderHelper
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.ProportionalImageView
import com.bumptech.glide.Glide
import com.gmail.samehadar.iosdialog.CamomileSpinner
import java.util.Locale
import kotlin.math.ceil

class CartDataFragment : Fragment() {
    private  var strUserId: String = ""
    private var globalClass: Global? = null
    private var typeBold: Typeface? = null
    private lateinit var typeNormal: Typeface
    private lateinit var typeMedium: Typeface
    private lateinit var typeSemibold: Typeface

    /**
     * Returning true from onSingleTapUp makes the detector's onTouchEvent report true for a single
     * tap, so a tap can be told apart from a swipe.
     */
    private class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }
    }
    companion object{
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager): CartDataFragment {
            val fragment = CartDataFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            fragment.viewPagerParent = view
            return fragment
        }
    }

    inner class CartListAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private var cartArrayList: ArrayList<AddToCartItemData.Item>? = null


            private lateinit var mContext: Context
            private lateinit var typeBold: Typeface
            private lateinit var typeSemibold: Typeface
            private lateinit var typeNormal: Typeface
            private lateinit var typeMedium: Typeface
            var strUserId: String? = null
            private var colorFinalPrice: Int = 0
            private var colorRegularPrice: Int = 0
            private var colrAmazingPrice: Int = 0
            /**
             * viewBinderHelper, mContext, globalClass and the typefaces are lateinit and must be
             * assigned before the first bind.
             */
            private lateinit var viewBinderHelper: ViewBinderHelper
            private lateinit var globalClass: Global
            override fun onBindViewHolder(
                viewHolderItem: RecyclerView.ViewHolder,
                position: Int
            ) {
                // Every holder in this adapter must be an ItemHolder, and cartArrayList must be
                // set before binding, or these lines throw.
                val productInfoData = viewHolderItem as ItemHolder
                val productInfo = cartArrayList!![position]
                // Swipe state is keyed by the position string; setOpenOnlyOne(true) closes any
                // other open row when one opens.
                viewBinderHelper.bind(productInfoData.getSwipe_Layout(), position.toString());
                viewBinderHelper.setOpenOnlyOne(true);
                // A new detector is made on each bind, tied to this row's item and holder.
                val detector = GestureDetector(mContext, SingleTapConfirm())
                productInfoData.getSwipe_Layout().setOnTouchListener { view, event ->
                    onSwipeTouch(
                        detector,
                        this,
                        productInfo,
                        productInfoData,
                        this@CartDataFragment,
                        view,
                        event
                    )
                }
                // The position stored in the tag lets shared click handlers find the item.
                productInfoData.getTxtRemove().setTag(position)
                productInfoData.getLnrAttribute().setTag(position)
                productInfoData.getTxtProductName().setText(productInfo.getName())
                // OR-ing keeps the view's existing paint flags, so repeating this on each bind is
                // harmless.
                productInfoData.getTxtRegularPrice().setPaintFlags(productInfoData.getTxtRegularPrice().getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG);
                productInfoData.getTxtProductPrice().setText(AppController.getInstance().getPriceFormatted(productInfo.getFinal_price()))
                productInfoData.getTxtQuntity().setText(productInfo.getQuantity().toString())
                try {
                    if (productInfo.getRegular_price() != null && productInfo.getRegular_price()
                            .isNotEmpty()
                    ) {
                        // Normalize the Arabic decimal separator and drop thousands separators
                        productInfo.setRegular_price(
                            productInfo.getRegular_price().replace('٫', '.').trim()
                                .replace(",", "").trim()
                        )
                        // Keep only the text before the first space, so "1,250٫500 KWD" becomes
                        // "1250.500 KWD" and then "1250.500"; the item is mutated, so later binds
                        // see the cleaned value.
                        if (productInfo.getRegular_price().contains(" ")) {
                            productInfo.setRegular_price(
                                productInfo.getRegular_price().split(" ")
                                    .get(0)
                            )
                        }
                        productInfoData.getTxtRegularPrice()
                            .setText(AppController.getInstance().getPriceFormattedWithoutCurrency(productInfo.getRegular_price()))
                    }
                } catch (e: Exception) {
                    // Any parse or format failure falls back to the final price, so the comparison
                    // below treats the item as not discounted.
                    productInfo.setRegular_price(productInfo.getFinal_price())
                }
                // If either price is null, the discount and regular price are hidden and semibold
                // is used for the price.
                if (productInfo.getFinal_price() != null && productInfo.getRegular_price() != null) {
                    if (productInfo.getRegular_price().toDouble() != productInfo.getFinal_price()
                            .toDouble()
                    ) {
                        productInfoData.getTxtProductPrice().setTextColor(colorFinalPrice)
                        productInfoData.getTxtProductPrice().setTypeface(typeBold)
                        productInfoData.getTxtRegularPrice().setVisibility(View.VISIBLE)
                        productInfoData.getTxtDiscountPrice().setVisibility(View.VISIBLE)
                        // Discount rounds down: final 33.3 over regular 100 gives 33.3, ceil makes
                        // 34, so "(66%)" is shown; final 75 over regular 100 shows "(25%)".
                        val price = (productInfo.getFinal_price()
                            .toFloat() / productInfo.getRegular_price()
                            .toFloat()) * 100
                        // Locale.ENGLISH keeps Western digits in the percentage whatever the
                        // device locale is.
                        productInfoData.getTxtDiscountPrice()
                            .setText("(" + java.lang.String.format(
                                Locale.ENGLISH,
                                "%.0f",
                                100 - ceil(price.toDouble())
                            ) + "%)")
                    } else {
                        productInfoData.getTxtProductPrice().setTypeface(typeBold)
                        productInfoData.getTxtDiscountPrice().setVisibility(View.GONE)
                        productInfoData.getTxtProductPrice().setTextColor(colorFinalPrice)
                        productInfoData.getTxtRegularPrice().setVisibility(View.GONE)
                    }
                    if (productInfo.getFinal_price() != null && productInfo.getFinal_price()
                            .isNotEmpty()
                    ) {
                        // This must run after the discount branch: prices at or below the
                        // AppController threshold override the text colour set there, and an empty
                        // final price skips it.
                        val amazingPrice = productInfo.getFinal_price().toDouble()
                        if (amazingPrice <= AppController.getInstance().getAmazingPrice()) {
                            productInfoData.getTxtProductPrice()
                                .setTextColor(colrAmazingPrice)
                        }
                    }

                } else {
                    productInfoData.getTxtProductPrice().setTextColor(colorFinalPrice)
                    productInfoData.getTxtProductPrice().setTypeface(typeSemibold)
                    productInfoData.getTxtRegularPrice().setTextColor(colorRegularPrice)
                    productInfoData.getTxtRegularPrice().setVisibility(View.GONE)
                    productInfoData.getTxtDiscountPrice().setVisibility(View.GONE)
                }

                // Typefaces are set on every bind because recycled rows must not keep styling from
                // a previous item.
                productInfoData.getTxtRegularPrice().setTypeface(typeBold)
                productInfoData.getTxtDiscountPrice().setTypeface(typeBold)
                productInfoData.getTxtQuntity().setTypeface(typeBold)
                productInfoData.getTxtQtyNote().setTypeface(typeNormal)
                productInfoData.getTxtRemove().setTypeface(typeBold)
                productInfoData.getTxtWishList().setTypeface(typeBold)

                productInfoData.itemView.findViewById<TextView>(com.lorbelia.riva.R.id.txtUnitLeft).setTypeface(
                    typeBold
                )
                productInfoData.getTxtProductName().setTypeface(typeBold)
                productInfoData.getTxtBrand().setTypeface(typeNormal)
                productInfoData.getTxtColorNote().setTypeface(typeMedium)
                productInfoData.getTxtSizeNote().setTypeface(typeBold)
                productInfoData.getTxtColor().setTypeface(typeNormal)
                productInfoData.getTxtSize().setTypeface(typeNormal)
                productInfoData.getTxtSold().setTypeface(typeBold)
                productInfoData.getTxtDelete().setTypeface(typeBold)
                productInfoData.getTxtOutOfStock().setTypeface(typeBold)
                productInfoData.getTxtOutStockNote().setTypeface(typeBold)
                productInfoData.getRelSold().setAlpha(0.7F)
                // is_saleable is compared as the string "0"; any other value, null included, is
                // shown as in stock.
                if (productInfo.is_saleable() == "0") {
                    productInfoData.getRelOutOfStock().setVisibility(View.VISIBLE)
                    productInfoData.getTxtOutStockNote().setVisibility(View.VISIBLE)
                    productInfoData.getRelSold().setVisibility(View.VISIBLE)
                    productInfoData.getRelOutBorder().setVisibility(View.GONE)
                } else {
                    productInfoData.getRelOutOfStock().setVisibility(View.GONE)
                    productInfoData.getTxtOutStockNote().setVisibility(View.GONE)
                    productInfoData.getRelOutBorder().setVisibility(View.GONE)
                    productInfoData.getRelSold().setVisibility(View.GONE)
                }

                productInfoData.getTxtDelete().setPaintFlags(productInfoData.getTxtDelete().getPaintFlags() or  Paint.UNDERLINE_TEXT_FLAG)

                // Listeners are set on every bind so they capture this row's current item and
                // position.
                viewHolderItem.itemView.findViewById<ImageView>(com.lorbelia.riva.R.id.ivDelete).setOnClickListener { view ->
                    onDeleteIconClick(
                        productInfoData,
                        view
                    )
                }

                productInfoData.getLinQty().setOnClickListener { view ->
                    onQtyClick(
                        productInfo, this,
                        this@CartDataFragment, productInfoData, position, view
                    )
                }


                // The spinner is started before the Glide request is made for this row.
                viewHolderItem.itemView.findViewById<CamomileSpinner>(com.lorbelia.riva.R.id.spinProgress).start();
                // A null or empty image URL falls back to Global.getStrNoImage().
                Glide.with(mContext).load(if (productInfo.getImage_url() != null && productInfo.getImage_url() != "") productInfo.getImage_url() else Global.getStrNoImage())
                    .listener(ImageLoadListener(viewHolderItem))
                    .into(productInfoData.itemView.findViewById<ProportionalImageView>(com.lorbelia.riva.R.id.imgProduct))
                productInfoData.getTxtDelete().setOnClickListener { view ->
                    onDeleteClick(
                        productInfoData,
                        view
                    )
                }
                productInfoData.getTxtRemove().setOnClickListener(
                    RemoveClickListener(
                        this@CartDataFragment,
                        viewHolderItem, this, productInfo, position
                    )
                )
                productInfoData.getTxtWishList().setOnClickListener { view ->
                    onWishListClick(this,
                        this@CartDataFragment, productInfo, position, view
                    )
                }

                // Only the first two configuration options are shown
                if (strUserId != "") {
                    var strConfigOptions: ArrayList<String> = ArrayList()
                    strConfigOptions = ArrayList(
                        (productInfo.getCnfgDBOPtion().split(","))
                    )

                    var i = 0
                    while (i <= strConfigOptions.size - 1) {
                        // Only the first two comma-separated options are read; later entries are
                        // ignored.
                        if (i == 2) {
                            break
                        }
                        // Labels match case-insensitively in English or Arabic; colour is tested
                        // first, so an entry containing both labels sets only the colour.
                        if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_ar), true)) {
                            //Color
                            productInfoData.getTxtColor().setText(
                                globalClass!!.firstLetterCaps(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                    strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }
                        else if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_ar), true)) {
                            //Size
                            productInfoData.getTxtSize().setText(
                                globalClass!!.firstLetterCaps(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                    strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }
                        i++
                    }
                }
                else {
                    var strConfigOptions: ArrayList<String> = ArrayList()
                    strConfigOptions = ArrayList(
                        (productInfo.getCnfgDBOPtion().split(","))
                    )

                    var i = 0
                    while (i <= strConfigOptions.size - 1) {
                        if (i == 2) {
                            break
                        }
                        if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_ar), true)) {
                            //Color

                            productInfoData.getTxtColor().setText(
                                globalClass!!.firstLetterCaps(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                    strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }
                        else if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_ar), true)) {
                            //Size

                            productInfoData.getTxtSize().setText(globalClass!!.firstLetterCaps(
                                if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }

                        i++
                    }
                }
                productInfoData.getLnrSize().setOnClickListener { view->
                    onSizeClick(productInfo, this@CartDataFragment, productInfoData, view)
                }

            }

        }

}
