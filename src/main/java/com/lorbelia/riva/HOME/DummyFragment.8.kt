/*
 * A fragment that receives story progress events and contains a pager adapter that shows a list of
 * image URL strings as a looping carousel. The adapter reports a fixed page count and maps each
 * page index onto the list by modulo. For each page it inflates an item view, shows a progress bar
 * and has Glide load the image. It removes the view when the pager destroys that page. The adapter
 * calls requireContext and requireActivity, so pages can only be built while the fragment is
 * attached.
 */
package com.lorbelia.riva.HOME

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.github.demono.AutoScrollViewPager
import java.util.Objects

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        TODO()
    }

    fun resetChildViewsToUnsel(
        parent_position: Int,
        arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>
    ) {
        TODO()
    }

    fun setAttributeOptions(
        post: Int,
        arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>,
        is_size: Boolean
    ) {
        TODO()
    }

    private fun setUnSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        TODO()
    }

    private fun setDisableState(textView: TextView, strType: String, layout: LinearLayout) {
        TODO()
    }

    private fun setSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        TODO()
    }

    fun setSelectedColor(parent_position: Int, position: Int) {
        TODO()
    }

    /**
     * bannerData must hold at least one entry, because instantiateItem takes the page index modulo
     * its size.
     */
    inner class ImagePagerAdapter(private val bannerData: ArrayList<String>) : PagerAdapter() {
        /**
         * Gives the real number of distinct images, which getCount does not report.
         */
        val noOfPages: Int get() = bannerData.size

        /**
         * The fixed count of 1000 lets the pager keep scrolling and cycle through the images again
         * and again, whatever the size of bannerData.
         */
        override fun getCount(): Int {
            return 1000
        }

        /**
         * Each page's key is the inflated view itself, which instantiateItem returns.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun instantiateItem(container: ViewGroup, pos: Int): Any {
            // With 3 images, page 7 gives 7 % 3 = 1, so it shows the second image.
            val position = pos % bannerData.size
            val inflater: LayoutInflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The view is inflated without attaching, because it is added to the container
            // explicitly below.
            val view: View = inflater.inflate(R.layout.item_viewpager_product, container, false)
            val model = bannerData[position]

            val pbar: ProgressBar = view.findViewById(R.id.progress)

            val productImage: ImageView = view.findViewById(R.id.imgViewPgr)
            // The touch listener is attached only when the fragment's listener is not null.
            listener?.let { productImage.setOnTouchListener(it) }

            // The bar stays visible until onResourceReady hides it, so after a failed load it
            // remains shown beside the error placeholder.
            pbar.visibility = View.VISIBLE
            try {
                Glide.with(requireActivity())
                    .load(model)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves Glide to apply the error drawable to the
                            // target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            pbar.visibility = View.GONE
                            // Returning false lets Glide put the drawable into productImage
                            // itself.
                            return false
                        }
                    }).into(productImage)
            } catch (e: Exception) {
                // An exception while building the request, such as requireActivity throwing when
                // the fragment is detached, is only printed. The page is still added without an
                // image.
                e.printStackTrace()
            }
            // The view must be both added and returned, so that isViewFromObject can match it to
            // its page.
            Objects.requireNonNull(container).addView(view)

            return view
        }

        /**
         * The container is cast to ViewPager, and the key object is the view that instantiateItem
         * returned for this page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }
}
