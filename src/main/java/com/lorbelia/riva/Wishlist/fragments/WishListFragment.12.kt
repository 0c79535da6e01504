package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.bumptech.glide.Glide
import java.util.ArrayList
import com.gmail.samehadar.iosdialog.CamomileSpinner

class WishListFragment : Fragment(), OnWishlistClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private var strProductName=""
    private var strParentId = ""

    private lateinit var mActivity: Activity
    private var adapter: WishListAdapter? = null
    private var screenWidth = 0


    inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {
        private val inflater =layoutInflater
        /**
         * Computed once, when the adapter is built, from screenWidth at that moment. For example,
         * a width of 1080 gives 270 + 130 = 400 px wide and 560 px tall; a width of 0 gives 130 by
         * 182.
         */
        var imgWidth = screenWidth / 4 + 130
        var imgHeight = (1.4 * imgWidth.toDouble()).toInt()

        /**
         * instantiateItem returns the inflated page itself, so a page's key is its own view.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }


        override fun instantiateItem(view: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.view_detail_image, null)
            val pDialog: CamomileSpinner = imageLayout.findViewById(R.id.spin)
            val imgImage: ImageView = imageLayout.findViewById(R.id.imgImage)

            val layoutParams = RelativeLayout.LayoutParams(imgWidth, imgHeight)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imgImage.layoutParams = layoutParams
            pDialog.start()
            // Null or empty URLs load Global.strNoImage instead. The override sizes the decoded
            // bitmap to the same box the ImageView was given.
            Glide.with(mActivity).load(if (images[position] != null && images[position] != "") images[position] else Global.strNoImage).override(imgWidth, imgHeight).into(imgImage)
            imgImage.setOnClickListener {
                val mIntent = Intent(activity, ProductDetailActivity::class.java)
                mIntent.putExtra("id", strParentId)
                mIntent.putExtra("cat_id", "765")
                mIntent.putExtra("name", strProductName)
                mIntent.putExtra("size_guide", "")
                mIntent.putExtra("image", images)

                // Shared-element transitions need API 21. The transitionName set here must match
                // the name passed to makeSceneTransitionAnimation.
                if (Build.VERSION.SDK_INT >= 21) {
                    imgImage.transitionName = "imageproduct"
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, imgImage, "imageproduct")
                    startActivity(mIntent, options.toBundle())
                } else {
                    startActivity(mIntent)
                }
            }

            (view as ViewPager).addView(imageLayout)
            return imageLayout
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        /**
         * No page state is saved, so restoreState has nothing to read.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun startUpdate(container: View) {

        }

        override fun finishUpdate(container: View) {

        }

    }
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): WishListFragment {

            // Arguments go into the Bundle so the system can restore them when it recreates the
            // fragment.
            val fragment = WishListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)

            fragment.arguments = args

            return fragment
        }
    }
}
