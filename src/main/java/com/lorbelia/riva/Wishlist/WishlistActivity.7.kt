package com.lorbelia.riva.Wishlist

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList

class WishlistActivity : BaseActivity(), OnWishlistClickListener {

    private var mCompositeDisposable: CompositeDisposable? = null
    private var loading: Dialog? = null
    private var cd: ConnectionDetector? = null
    private var globalClass: Global? = null
    private var adapter: WishListAdapter? = null
    private var listPosition: Int = 0
    private var isFromRefresh: Boolean? = false

    /**
     * The four lists below are indexed alike, so [option][value] names the same value in each;
     * they must be kept the same size.
     */
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null //per option: LinearLayouts of its values
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null //per option: type names of its values
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null //per option: selection flags of its values
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null //per option: TextViews of its values


    /**
     * Does nothing when there is no connection. Each call replaces mCompositeDisposable with a new
     * one.
     */
    private fun deleteFromWishList(strCustomerId: String, strItemId: String, strEntity_Id: String, position: Int) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgress()
            mCompositeDisposable = CompositeDisposable()
            val requestInterface = RequestInterface.create()
            // Throws if no store code has been set.
            val storeCode = AppController.getInstance().storeCode!!
            val removeFromWishList = RemoveFromWishList(strCustomerId, strItemId, storeCode)
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(
                    requestInterface.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", removeFromWishList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ responseBody: WIshListtemData ->
                            if (responseBody.status == "200") {
                                if (null != responseBody.message)
                                    Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), responseBody.message!!, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show()

                                // The local wishlist copy is only updated after the server reports
                                // status "200".
                                Helper(this@WishlistActivity).removeProductsFromWishlist(strEntity_Id)

                                if (listPosition != 0)
                                    listPosition--
                                listPosition = position
                                adapter!!.removeItem(position)
                                isFromRefresh = true
                                dismissProgress()
                            } else {
                                dismissProgress()
                                if (null != responseBody.message)
                                    Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), responseBody.message!!, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show()
                            }
                            // The empty state is checked after both success and failure, so it
                            // shows once the last item is gone.
                            if (adapter!!.itemCount == 0) {
                                findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
                            }
                        }, { throwable ->
                            dismissProgress()
                            loadWishList()
                            adapter!!.notifyDataSetChanged()
                        })
                )
            }
        }
    }

    /**
     * Selects value `position` of option `parent_position` and unselects the rest. Values whose
     * text already has the stroke_color set by setDisableState are skipped, so disabled values
     * stay disabled and keep their flag.
     */
    private fun setSelectedColor(parent_position: Int, position: Int) {
        val size = arrLstArrTextConfig!![parent_position].size
        if (size > 0) {
            var i = 0
            while (i < size) {
                val tvSizeTxt = arrLstArrTextConfig!![parent_position][i]
                val strType = arrLstArrTypeConfig!![parent_position][i]
                val llTxt = arrLstArrLayoutConfig!![parent_position][i]
                if (i == position) {
                    setSelectedState(tvSizeTxt, strType, llTxt)
                    arrLstArrConfigBool!![parent_position][i] = true
                } else {
                    if (tvSizeTxt.currentTextColor != resources.getColor(R.color.stroke_color)) {
                        setUnSelectedState(tvSizeTxt, strType, llTxt)
                        arrLstArrConfigBool!![parent_position][i] = false
                    }
                }
                i++
            }
        }
    }

    /**
     * Each call creates a new dialog. dismissProgress only reaches the one created last.
     */
    private fun showProgress() {
        loading = Dialog(this@WishlistActivity, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        if (loading != null)
            loading!!.dismiss()
    }

    /**
     * Joins all lines without their line breaks, e.g. "a\nb" becomes "ab". A read error ends the
     * loop and returns what was read so far. The stream is not closed here.
     */
    private fun convertToString(inStream: InputStream): String {
        val ins = InputStreamReader(inStream)
        val buff = BufferedReader(ins)

        var line: String? = ""
        var total = ""
        try {
            while (line != null) {
                line = buff.readLine()
                if (null != line)
                    total += line
                else
                    break
            }
        } catch (e: Exception) {
        }
        return total
    }

    /**
     * Runs on every resume, so a logged-in user's list is reloaded each time the screen returns.
     * Logged-out users always see the empty state.
     */
    override fun onResume() {
        super.onResume()
        if (SharedPreferencesManager.getBoolean(this@WishlistActivity, "is_user_login", false)) {
            findViewById<TextView>(R.id.txtWishlistNote).text = resources.getString(R.string.save_wishlist_loggedin)
            if (!cd!!.isConnectingToInternet)
                Global.showSnackbar(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), resources.getString(R.string.noInternet))
            else
                loadWishList()
        } else {
            findViewById<TextView>(R.id.txtWishlistNote).text =
                resources.getString(R.string.save_your_favourite_items_so_you_don_t_lose_right_of_them)
            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
        }
    }

    /**
     * Unselects every option after `parent_position`, e.g. 4 options with parent_position 1 gives
     * totalChilds 2, so options 2 and 3 are reset. When parent_position is the last option,
     * nothing is reset.
     */
    private fun resetChildViewsToUnsel(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var parent_position = parent_position
        var totalChilds = arrLstCustomOptions.size - 1 - parent_position
        while (totalChilds > 0) {
            parent_position++
            totalChilds--
            val size = arrLstArrTextConfig!![parent_position].size
            if (size > 0) {
                var i = 0
                while (i < size) {
                    val tvSizeTxt = arrLstArrTextConfig!![parent_position][i]
                    val strType = arrLstArrTypeConfig!![parent_position][i]
                    val llTxt = arrLstArrLayoutConfig!![parent_position][i]
                    setUnSelectedState(tvSizeTxt, strType, llTxt)
                    arrLstArrConfigBool!![parent_position][i] = false
                    i++
                }
            }
        }
    }

    /**
     * Only "Size" values, matched exactly, are styled through their TextView. Every other type
     * only changes the background of its layout.
     */
    private fun setSelectedState(txt: TextView, strType: String, llAttrSelColor: LinearLayout) {
        if (strType == "Size") {
            txt.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            txt.setTextColor(resources.getColor(R.color.white))
            txt.setBackgroundResource(R.drawable.attributes_sel_border)
            txt.isEnabled = true
        } else {
            llAttrSelColor.setBackgroundResource(R.drawable.attribute_sel_color_border)
        }
    }

    /**
     * Paints a filled rounded rectangle, then draws the bitmap with SRC_IN so that only pixels
     * inside the rectangle are kept. The fill colour itself never shows, and the corners stay
     * transparent.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        // Clears the output to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    /**
     * A disabled "Size" value takes stroke_color as its text colour, which setSelectedColor uses
     * to recognise it.
     */
    private fun setDisableState(txt: TextView, strType: String, llColor: LinearLayout) {
        if (strType == "Size") {
            txt.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            txt.setTextColor(resources.getColor(R.color.stroke_color))
            txt.setBackgroundResource(R.drawable.attributes_disable_border)
            txt.isEnabled = false
        } else {
            llColor.setBackgroundResource(R.drawable.attributes_disable_color_border)
        }
    }

    private fun setUnSelectedState(txt: TextView, strType: String, llUnSelectedColor: LinearLayout) {
        if (strType == "Size") {
            txt.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            txt.setTextColor(resources.getColor(R.color.secondary_color))
            txt.setBackgroundResource(R.drawable.attributes_unsel_border)
            txt.isEnabled = true
        } else {
            llUnSelectedColor.setBackgroundResource(R.drawable.attributes_unsel_color_border)
        }
    }

    override fun OnWishlistClicked(item: Item) {
        moveToCart(item)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar home button closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)

    }

    override fun OnQuantityClicked(item: Item, position: Int) {
    }

}
