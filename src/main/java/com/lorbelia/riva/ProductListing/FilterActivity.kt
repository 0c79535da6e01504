/*
 * Runs a full-screen filter and sort panel for a product listing: it receives the current color,
 * size, discount and brand lists, the price bounds, the sort choice and several flags as intent
 * extras, and shows one row per filter with a summary, a count and a tick. Tapping a row opens a
 * child screen for that filter with its own request code, and onActivityResult folds the returned
 * list or values back into the shared fields before redrawing only that row. The selection state
 * lives in the is_added flag of each FilterAttribute, so the lists themselves are the state that
 * travels in and out. setData draws every row once at start, the reset link clears selections in
 * place, and both the close icon and the apply button hand the whole state back with RESULT_OK.
 */
package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.suke.widget.SwitchButton

import java.io.Serializable
import java.util.Collections

/**
 * Holds the working copy of every filter for the lifetime of the screen; all rows read and write
 * the fields below, so a child result in one section never touches the others' fields.
 */
class FilterActivity : BaseActivity() {
    /**
     * Each list is replaced wholesale from the intent or from a child result; an item counts as
     * selected when its is_added() flag is true.
     */
    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    /**
     * No intent extra is read into this list, so it starts empty and can only be filled from a
     * result carrying resultCodeCategory.
     */
    private var arrListCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    /**
     * Text form of the chosen price range as passed in or returned by the price screen; setData
     * and the price result overwrite it from their intents.
     */
    private var strPrice_range = ""
    /**
     * Number of active filters; onActivityResult recomputes it through countSelectedFilters, and
     * it is sent back to the caller as "filterCount".
     */
    private var filterCount: Int = 0
    /**
     * The current price bounds chosen by the user, compared with originalMaxPrice to decide
     * whether the price filter is active.
     */
    private var maxPrice: Double = 0.toDouble()
    /**
     * Upper bound of the unfiltered price range; a value of zero or less disables the price row
     * and reset restores maxPrice to it.
     */
    private var originalMaxPrice: Double = 0.toDouble()
    private var minPrice: Double = 0.toDouble()
    /**
     * Availability flag set by the AvailabilityActivity result and shown as a tick and count on
     * its row.
     */
    private var isExcludedChecked: Boolean = false

    /**
     * Distinct request codes, one per child screen, so onActivityResult can tell which section a
     * result belongs to; they must stay unique.
     */
    private var resultCodeColor = 1000
    private var resultCodeSize = 2000
    private var resultCodePrice = 3000
    private var resultCodeCategory = 4000
    private var resultCodeAvailability = 5000
    private var resultCodeDiscount = 6000
    private var resultCodeBrand = 7000

    /**
     * Names and ids of the selected items joined with separators, rebuilt from scratch each time a
     * list is redrawn.
     */
    private var strSizeName = ""
    private var strSizeIds = ""
    private var strColorName = ""
    private var strColorIds = ""
    private var strCategoryName = ""
    private var strCategoryIds = ""
    private var strDiscountName = ""
    private var strDiscountIds = ""
    private var strBrandName = ""
    private var strBrandIds = ""

    /**
     * Sort choice: 0 means price high to low, 1 means low to high, and 3 means no sort chosen.
     */
    private var sort_post = 3

    /**
     * Fonts taken from the AppController singleton in setTypeFace and reused to mark rows with or
     * without a selection.
     */
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeDarkBold: Typeface? = null
    private var typeFilter_Text: Typeface? = null
    private var typeButtonFont: Typeface? = null
    /**
     * Mirrors the sale switch; only the switch listener and the incoming extra change it.
     */
    private var isSaleChecked: Boolean = false
    /**
     * True shows the list layout as selected, false the grid; it defaults to list when no extra is
     * given.
     */
    private var isList = true

    /**
     * The layout must be inflated before initializeData, because that method and setData look up
     * views by id straight away.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        initializeData()
        setTypeFace()
        setOnClickListener()
    }

    private fun initializeData() {
        // Each list is replaced only when its extra exists; an extra that exists but holds null
        // makes the !! throw.
        if (intent.hasExtra("colorList")) {
            arrListColor = intent.getParcelableArrayListExtra<ProductData.Data.FilterData.FilterAttribute>("colorList")!!
        }
        if (intent.hasExtra("sizeList")) {
            arrListSize = intent.getParcelableArrayListExtra<ProductData.Data.FilterData.FilterAttribute>("sizeList")!!
        }
        if (intent.hasExtra("discountList")) {
            arrListDiscount = intent.getParcelableArrayListExtra<ProductData.Data.FilterData.FilterAttribute>("discountList")!!
        }
        if (intent.hasExtra("brandList")) {
            arrListBrand = intent.getParcelableArrayListExtra<ProductData.Data.FilterData.FilterAttribute>("brandList")!!
        }
        // A filter row is hidden when its list is empty, so the user never sees a section with
        // nothing to pick.
        if (!arrListColor.isEmpty())
            findViewById<LinearLayout>(R.id.lnrColor).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.lnrColor).visibility = View.GONE
        if (!arrListSize.isEmpty())
            findViewById<LinearLayout>(R.id.lnrSize).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.lnrSize).visibility = View.GONE
        if (!arrListBrand.isEmpty())
            findViewById<LinearLayout>(R.id.lnrBrand).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.lnrBrand).visibility = View.GONE
        if (!arrListCategory.isEmpty())
            findViewById<LinearLayout>(R.id.lnrCategory).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.lnrCategory).visibility = View.GONE

        if (!arrListDiscount.isEmpty())
            findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.VISIBLE
        else findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.GONE

        // The caller sends the sort under "sortBy", while the result goes back under "sort_post".
        if (intent.hasExtra("sortBy")) {
            sort_post = intent.getIntExtra("sortBy", 3)
        }
        // Prices keep their 0.0 defaults when absent, which makes the price row count as
        // un-narrowed only if originalMaxPrice is also 0.0.
        if (intent.hasExtra("maxPrice")) {
            maxPrice = intent.getDoubleExtra("maxPrice", 0.0)
        }
        if (intent.hasExtra("minPrice")) {
            minPrice = intent.getDoubleExtra("minPrice", 0.0)
        }
        if (intent.hasExtra("minPrice")) {
            // originalMaxPrice drives both the price row guard and the reset of maxPrice, so it
            // has to hold the unfiltered top price.
            originalMaxPrice = intent.getDoubleExtra("originalMaxPrice", 0.0)
        }
        if (intent.hasExtra("range")) {
            // Kotlin's toString on a null String gives the text "null", so a present but null
            // extra is stored as that text.
            strPrice_range = intent.getStringExtra("range").toString()
        }
        if (intent.hasExtra("isExcludedChecked")) {
            isExcludedChecked = intent.getBooleanExtra("isExcludedChecked", false)
        }
        if (intent.hasExtra("isSaleChecked")) {
            isSaleChecked = intent.getBooleanExtra("isSaleChecked", false)
        }
        if (intent.hasExtra("isSaleChecked")) {
            isSaleChecked = intent.getBooleanExtra("isSaleChecked", false)
        }
        // Chooses which of the grid and list toggles setData paints as selected.
        if (intent.hasExtra("isList")) {
            isList = intent.getBooleanExtra("isList", false)
        }
        // Draws all rows from the fields just read; it must run after every extra above is loaded.
        setData()
    }

    /**
     * Reads all fonts from AppController.instance and applies them to the static labels; the !!
     * throws if the singleton is not set.
     */
    private fun setTypeFace() {
        typeMedium = AppController.instance!!.semiBold
        typeNormal = AppController.instance!!.normalFont
        typeSemibold = AppController.instance!!.semiBold
        typeBold = AppController.instance!!.boldFont
        typeDarkBold = AppController.instance!!.fontBoldGotham
        typeFilter_Text = AppController.instance!!.mediumfont
        typeButtonFont = AppController.instance!!.buttonFont
        (findViewById<Button>(R.id.btnApplyFilter)).typeface = typeDarkBold
        (findViewById<TextView>(R.id.txtColorCount)).typeface = typeNormal
        (findViewById<TextView>(R.id.txtCatgoryCount)).typeface = typeNormal
        (findViewById<TextView>(R.id.txtSizeCount)).typeface = typeNormal
        (findViewById<TextView>(R.id.txtPriceCount)).typeface = typeNormal
        (findViewById<TextView>(R.id.txtPriceHigh)).typeface = typeBold
        (findViewById<TextView>(R.id.txtSale)).typeface = typeBold
        (findViewById<TextView>(R.id.txtPriceLow)).typeface = typeBold
        (findViewById<TextView>(R.id.txtSortHead)).typeface = typeDarkBold
        (findViewById<TextView>(R.id.txtViewType)).typeface = typeDarkBold
        (findViewById<TextView>(R.id.txtGridView)).typeface = typeBold
        (findViewById<TextView>(R.id.txtListView)).typeface = typeBold
        (findViewById<TextView>(R.id.txtAvailability)).typeface = typeBold
        (findViewById<TextView>(R.id.txtFilterHead)).typeface = typeBold
        (findViewById<TextView>(R.id.txtColor)).typeface = typeBold
        (findViewById<TextView>(R.id.txtColorNote)).typeface = typeBold
        (findViewById<TextView>(R.id.txtBrandNote)).typeface = typeBold
        (findViewById<TextView>(R.id.txtBrandCount)).typeface = typeNormal
        (findViewById<TextView>(R.id.txtDiscount1)).typeface = typeDarkBold
        (findViewById<TextView>(R.id.txtDiscountNote)).typeface = typeBold
        (findViewById<TextView>(R.id.txtFilterNote)).typeface = typeDarkBold
        (findViewById<TextView>(R.id.txtReset)).typeface = typeBold
        (findViewById<TextView>(R.id.txtBrand)).typeface = typeBold
        (findViewById<TextView>(R.id.txtSize)).typeface = typeBold
        (findViewById<TextView>(R.id.txtSizeNote)).typeface = typeBold
        (findViewById<TextView>(R.id.txtPrice)).typeface = typeBold
        (findViewById<TextView>(R.id.txtPriceNote)).typeface = typeBold
        (findViewById<TextView>(R.id.txtCatNote)).typeface = typeBold
        (findViewById<TextView>(R.id.txtCategory)).typeface = typeBold
        (findViewById<TextView>(R.id.txtDiscount1)).typeface = typeDarkBold
    }

    /**
     * Wires every tappable view; the handlers share the fields above, so they act on whatever
     * state earlier results left behind.
     */
    private fun setOnClickListener() {
        (findViewById<ImageView>(R.id.imgCloseFilter)).setOnClickListener {
            // Closing sends back the same full state as the apply button, including RESULT_OK, so
            // the caller cannot tell the two apart.
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("colorList", arrListColor)
            resultIntent.putParcelableArrayListExtra("sizeList", arrListSize)
            resultIntent.putParcelableArrayListExtra("discountList", arrListDiscount)
            resultIntent.putParcelableArrayListExtra("brandList", arrListBrand)
            // filterCount here is whatever the last setData or onActivityResult left, not a fresh
            // count.
            resultIntent.putExtra("filterCount", filterCount)
            resultIntent.putExtra("maxPrice", maxPrice)
            resultIntent.putExtra("minPrice", minPrice)
            resultIntent.putExtra("range", strPrice_range)
            // The availability flag goes back under "isExcludeChecked", the same key
            // AvailabilityActivity receives and returns.
            resultIntent.putExtra("isExcludeChecked", isExcludedChecked)
            resultIntent.putExtra("isSaleChecked", isSaleChecked)
            resultIntent.putExtra("isList", isList)
            // The sort is read from the radio buttons rather than sort_post: 0 when radHigh is
            // checked, 1 when radLow is, else 3; radLow wins if both were checked.
            var sortPost = 3
            if (findViewById<RadioButton>(R.id.radHigh).isChecked)
                sortPost = 0
            if (findViewById<RadioButton>(R.id.radLow).isChecked)
                sortPost = 1
            resultIntent.putExtra("sort_post", sortPost)
            setResult(Activity.RESULT_OK, resultIntent)
            // The slide-down animation has to follow finish() to replace the default exit
            // animation.
            finish()
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
        }

        (findViewById<LinearLayout>(R.id.lnrAvailability)).setOnClickListener {
            // Passes the current flag so the child can show it; its answer comes back under
            // resultCodeAvailability.
            val intent = Intent(this, AvailabilityActivity::class.java)
            intent.putExtra("isExcludeChecked", isExcludedChecked)
            startActivityForResult(intent, resultCodeAvailability)
        }

        (findViewById<LinearLayout>(R.id.lnrColor)).setOnClickListener {
            // The color row opens its own picker, unlike size, discount and brand, which share
            // FilterAttributesActivity.
            if (arrListColor.size > 0) {
                val intent = Intent(this, ColorActivity::class.java)
                // The list goes out under "arrylist" and the child is expected to return the
                // edited list under the same key.
                intent.putExtra("arrylist", arrListColor as Serializable)
                // The row's label text becomes the child screen's heading.
                intent.putExtra("head", (findViewById<TextView>(R.id.txtColorNote)).text.toString())
                startActivityForResult(intent, resultCodeColor)
            } else
                Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), "Sorry colors are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }

        (findViewById<SwitchButton>(R.id.switchSale)).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // Only the flag changes here; setData reads it back to set the switch and show the
                // reset link.
                isSaleChecked = isChecked
            }
        })
        findViewById<LinearLayout>(R.id.linGrid).setOnClickListener {
            // Grid selected: the grid icon gets its active drawable and label color, the list
            // toggle its inactive ones.
            isList = false
            // Each view is checked for null so a layout variant missing one toggle does not stop
            // the rest from updating.
            if (findViewById<ImageView>(R.id.imgGrid) != null) {
                findViewById<ImageView>(R.id.imgGrid).background = resources?.getDrawable(R.drawable.grid)
            }
            if (findViewById<ImageView>(R.id.imgList) != null) {
                findViewById<ImageView>(R.id.imgList).background = resources?.getDrawable(R.drawable.list_unselected)
            }
            if (findViewById<TextView>(R.id.txtGridView) != null) {
                findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.primary_text_color))
            }
            if (findViewById<TextView>(R.id.txtListView) != null) {
                findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.inactive_icon_color))
            }
        }
        (findViewById<LinearLayout>(R.id.linList)).setOnClickListener {
            // Mirror of the grid handler with the roles swapped.
            isList = true
            if (findViewById<ImageView>(R.id.imgGrid) != null) {
                findViewById<ImageView>(R.id.imgGrid).background = resources?.getDrawable(R.drawable.grid_unselected)
            }
            if (findViewById<ImageView>(R.id.imgList) != null) {
                findViewById<ImageView>(R.id.imgList).background = resources?.getDrawable(R.drawable.list)
            }
            if (findViewById<TextView>(R.id.txtGridView) != null) {
                findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.inactive_icon_color))
            }
            if (findViewById<TextView>(R.id.txtListView) != null) {
                findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.primary_text_color))
            }
        }
        (findViewById<LinearLayout>(R.id.lnrSize)).setOnClickListener {
            // Sizes go through the shared attribute picker with the size label as its heading.
            if (arrListSize.size > 0) {
                val intent = Intent(this, FilterAttributesActivity::class.java)
                intent.putExtra("arrylist", arrListSize as Serializable)
                intent.putExtra("head", (findViewById<TextView>(R.id.txtSizeNote)).text.toString())
                startActivityForResult(intent, resultCodeSize)
            } else {
                Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), "Sorry sizes are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
            }
        }
        (findViewById<LinearLayout>(R.id.lnrDiscount)).setOnClickListener {
            if (arrListDiscount.size > 0) {
                // The discount list is sorted by label ignoring case and then reversed before
                // opening, so labels Alpha, beta, Gamma arrive as Gamma, beta, Alpha; the
                // reordered list is kept in the field.
                arrListDiscount = getAlphabeticalList(arrListDiscount)
                arrListDiscount.reverse()
                val intent = Intent(this, FilterAttributesActivity::class.java)
                intent.putExtra("arrylist", arrListDiscount as Serializable)
                intent.putExtra("head", (findViewById<TextView>(R.id.txtDiscountNote)).text.toString())
                startActivityForResult(intent, resultCodeDiscount)
            } else
                Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), "Sorry discounts are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
        (findViewById<LinearLayout>(R.id.lnrBrand)).setOnClickListener {
            // Brands use the same shared picker; an empty list only shows a snackbar.
            if (arrListBrand.size > 0) {
                val intent = Intent(this, FilterAttributesActivity::class.java)
                intent.putExtra("arrylist", arrListBrand as Serializable)
                intent.putExtra("head", (findViewById<TextView>(R.id.txtBrandNote)).text.toString())
                startActivityForResult(intent, resultCodeBrand)
            } else
                Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), "Sorry brands are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }

        // Tapping the label behaves like tapping the radio button, so both paths end in highToLow.
        findViewById<TextView>(R.id.txtPriceHigh).setOnClickListener {
            findViewById<RadioButton>(R.id.radHigh).performClick()
        }
        (findViewById<RadioButton>(R.id.radHigh)).setOnClickListener {
            // The handler sets both buttons explicitly, which keeps the two sort options exclusive
            // even though they are separate RadioButtons.
            highToLow()
        }

        (findViewById<RadioButton>(R.id.radLow)).setOnClickListener { lowToHigh() }

        findViewById<TextView>(R.id.txtPriceLow).setOnClickListener {
            findViewById<RadioButton>(R.id.radLow).performClick()
        }

        (findViewById<LinearLayout>(R.id.lnrPrice)).setOnClickListener {
            // The price screen opens only when an unfiltered upper bound exists; it receives the
            // current bounds and the original maximum.
            if (originalMaxPrice > 0) {
                val intent = Intent(this, PriceActivity::class.java)
                intent.putExtra("minPrice", minPrice)
                intent.putExtra("maxPrice", maxPrice)
                intent.putExtra("originalMaxPrice", originalMaxPrice)
                startActivityForResult(intent, resultCodePrice)
            } else {
                Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), "Sorry price option not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
            }
        }
        // Apply packs every list, bound and flag into the result and closes; the caller gets the
        // lists with their is_added flags as set here.
        findViewById<Button>(R.id.btnApplyFilter).setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("colorList", arrListColor)
            resultIntent.putParcelableArrayListExtra("sizeList", arrListSize)
            resultIntent.putParcelableArrayListExtra("discountList", arrListDiscount)
            resultIntent.putParcelableArrayListExtra("brandList", arrListBrand)
            resultIntent.putExtra("filterCount", filterCount)
            resultIntent.putExtra("maxPrice", maxPrice)
            resultIntent.putExtra("minPrice", minPrice)
            resultIntent.putExtra("range", strPrice_range)
            resultIntent.putExtra("isExcludeChecked", isExcludedChecked)
            resultIntent.putExtra("isSaleChecked", isSaleChecked)
            resultIntent.putExtra("isList", isList)

            var sortPost = 3
            if ((findViewById<RadioButton>(R.id.radHigh)).isChecked)
                sortPost = 0
            if (findViewById<RadioButton>(R.id.radLow).isChecked)
                sortPost = 1
            resultIntent.putExtra("sort_post", sortPost)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
        }
        (findViewById<TextView>(R.id.txtReset)).setOnClickListener {
            // Reset clears the selection state held in this screen and the row decorations, but
            // keeps the lists themselves so they can be re-picked.
            filterCount = 0
            (findViewById<TextView>(R.id.txtReset)).setTextColor(resources.getColor(R.color.tertiary_color))
            (findViewById<TextView>(R.id.txtReset)).visibility = View.GONE
            strSizeName = ""
            strSizeIds = ""
            strColorName = ""
            strColorIds = ""
            strCategoryName = ""
            strCategoryIds = ""
            strBrandName = ""
            strBrandIds = ""
            strDiscountName = ""
            strDiscountIds = ""
            strPrice_range = ""
            minPrice = 0.0
            // Setting maxPrice back to originalMaxPrice and minPrice to zero makes the price test
            // treat the range as un-narrowed.
            maxPrice = originalMaxPrice
            // With sort_post at 3 and both buttons unchecked, a later apply sends 3.
            sort_post = 3
            (findViewById<RadioButton>(R.id.radLow)).isChecked = false
            (findViewById<RadioButton>(R.id.radHigh)).isChecked = false
            (findViewById<ImageView>(R.id.imgColorTick)).visibility = View.GONE
            (findViewById<ImageView>(R.id.imgCatTick)).visibility = View.GONE
            (findViewById<ImageView>(R.id.imgPriceTick)).visibility = View.GONE
            (findViewById<ImageView>(R.id.imgSizeTick)).visibility = View.GONE
            (findViewById<ImageView>(R.id.imgDiscountTick)).visibility = View.GONE
            (findViewById<ImageView>(R.id.imgBrandTick)).visibility = View.GONE

            (findViewById<TextView>(R.id.txtColorCount)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtSizeCount)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtCatgoryCount)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtPriceCount)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtDiscountCount)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtBrandCount)).visibility = View.GONE

            (findViewById<TextView>(R.id.txtColorNote)).typeface = typeBold
            (findViewById<TextView>(R.id.txtSizeNote)).typeface = typeBold
            (findViewById<TextView>(R.id.txtPriceNote)).typeface = typeBold
            (findViewById<TextView>(R.id.txtCatNote)).typeface = typeBold
            (findViewById<TextView>(R.id.txtDiscountNote)).typeface = typeBold
            (findViewById<TextView>(R.id.txtBrandNote)).typeface = typeBold

            (findViewById<TextView>(R.id.txtColor)).text = ""
            (findViewById<TextView>(R.id.txtSize)).text = ""
            (findViewById<TextView>(R.id.txtCategory)).text = ""
            (findViewById<TextView>(R.id.txtPrice)).text = ""
            (findViewById<TextView>(R.id.txtDiscount1)).text = ""
            (findViewById<TextView>(R.id.txtBrand)).text = ""

            // Selection flags are cleared in place on the color, size, brand and discount lists,
            // so the next apply returns them unselected.
            val colorSize = arrListColor.size
            if (colorSize > 0) {
                for (i in 0 until colorSize) {
                    arrListColor[i].set_added(false)
                }
            }
            val sizeSize = arrListSize.size
            if (sizeSize > 0) {
                for (i in 0 until sizeSize) {
                    arrListSize[i].set_added(false)
                }
            }
            val brandSize = arrListBrand.size
            if (brandSize > 0) {
                for (i in 0 until brandSize) {
                    arrListBrand[i].set_added(false)
                }
            }
            val discountSize = arrListDiscount.size
            if (discountSize > 0) {
                for (i in 0 until discountSize) {
                    arrListDiscount[i].set_added(false)
                }
            }
            // The availability flag is cleared together with its tick and count.
            isExcludedChecked = false
            (findViewById<ImageView>(R.id.imgAvailability)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtAvailabilityCount)).visibility = View.GONE
        }
    }

    /**
     * Records high-to-low as 0, shows and enables the reset link, and keeps the two sort buttons
     * exclusive.
     */
    private fun highToLow() {
        sort_post = 0
        (findViewById<TextView>(R.id.txtReset))?.isEnabled = true
        (findViewById<TextView>(R.id.txtReset))?.visibility = View.VISIBLE
        (findViewById<TextView>(R.id.txtReset))?.setTextColor(resources.getColor(R.color.black))
        findViewById<RadioButton>(R.id.radHigh)?.setChecked(true)
        findViewById<RadioButton>(R.id.radLow)?.setChecked(false)
    }

    /**
     * Same as highToLow but records 1 and checks the low-to-high button.
     */
    private fun lowToHigh() {
        sort_post = 1
        (findViewById<TextView>(R.id.txtReset))?.isEnabled = true
        (findViewById<TextView>(R.id.txtReset))?.visibility = View.VISIBLE
        (findViewById<TextView>(R.id.txtReset))?.setTextColor(resources.getColor(R.color.black))
        findViewById<RadioButton>(R.id.radHigh)?.setChecked(false)
        findViewById<RadioButton>(R.id.radLow)?.setChecked(true)
    }

    /**
     * Redraws every row from the current fields at start; filterCount is only ever increased here,
     * from whatever value it held.
     */
    private fun setData() {
        // Only sorts 0 and 1 check a button and reveal reset; any other value leaves both
        // unchecked.
        when (sort_post) {
            0 -> {
                (findViewById<RadioButton>(R.id.radHigh)).isChecked = true
                (findViewById<TextView>(R.id.txtReset)).visibility = View.VISIBLE
            }
            1 -> {
                (findViewById<RadioButton>(R.id.radLow)).isChecked = true
                (findViewById<TextView>(R.id.txtReset)).visibility = View.VISIBLE
            }
        }
        // Name and id strings are rebuilt from the list each time so earlier joins never leak in.
        strColorName = ""
        strColorIds = ""
        // count is reused per section and reset before each, giving that row's own selected total.
        var count = 0
        val colorSize = arrListColor.size
        if (colorSize > 0) {
            for (i in 0 until colorSize) {
                if (arrListColor[i].is_added()) {
                    // Later items are appended with ", ", so selected labels Red and Blue give
                    // "Red, Blue" with a count of 2.
                    if (strColorName.length > 0) {
                        strColorName = strColorName + ", " + arrListColor[i].getLabel()
                        strColorIds = strColorIds + ", " + arrListColor[i].getId()
                    } else {
                        strColorName = arrListColor[i].getLabel()
                        strColorIds = arrListColor[i].getId()
                    }
                    // Every selected item adds one to the screen-wide total as well as to the row
                    // count.
                    filterCount++
                    count++
                }
            }
        }
        // A non-empty joined name means at least one item is selected, which turns on the tick,
        // the count and the darker label font.
        if (strColorName.length > 0) {
            findViewById<TextView>(R.id.txtColor).text = strColorName
            findViewById<ImageView>(R.id.imgColorTick).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtColorCount).text = count.toString()
            findViewById<TextView>(R.id.txtColorCount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtColorNote).typeface = typeDarkBold
            (findViewById<TextView>(R.id.txtColor)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        } else {
            findViewById<TextView>(R.id.txtColor).text = ""
            findViewById<ImageView>(R.id.imgColorTick).visibility = View.GONE
            findViewById<TextView>(R.id.txtColorCount).visibility = View.GONE
            findViewById<TextView>(R.id.txtColorNote).typeface = typeBold
            (findViewById<TextView>(R.id.txtColor)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        }
        strSizeName = ""
        strSizeIds = ""
        count = 0
        val sizeSize = arrListSize.size
        if (sizeSize > 0) {
            for (i in 0 until sizeSize) {
                if (arrListSize[i].is_added()) {
                    if (strSizeName.length > 0) {
                        strSizeName = strSizeName + ", " + arrListSize[i].getLabel()
                        strSizeIds = strSizeIds + ", " + arrListSize[i].getId()
                    } else {
                        strSizeName = arrListSize[i].getLabel()
                        strSizeIds = arrListSize[i].getId()
                    }
                    filterCount++
                    count++
                }
            }
        }
        if (strSizeName.length > 0) {
            findViewById<TextView>(R.id.txtSize).text = strSizeName
            findViewById<ImageView>(R.id.imgSizeTick).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSizeCount).text = count.toString()
            findViewById<TextView>(R.id.txtSizeCount)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSizeNote).typeface = typeDarkBold
            (findViewById<TextView>(R.id.txtSize)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        } else {
            findViewById<TextView>(R.id.txtSize).text = ""
            findViewById<TextView>(R.id.txtSizeCount).visibility = View.GONE
            findViewById<ImageView>(R.id.imgSizeTick).visibility = View.GONE
            findViewById<TextView>(R.id.txtSizeNote).typeface = typeBold
            (findViewById<TextView>(R.id.txtSize)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        }
        // The range text is read again from the launching intent, replacing any earlier value in
        // the field.
        strPrice_range = intent.getStringExtra("range").toString()
        // The price filter counts as inactive only when the top bound equals the original and the
        // bottom is not above zero; with an original of 500, a range of 0 to 500 is inactive,
        // while 100 to 500 or 0 to 400 is active.
        if (maxPrice == originalMaxPrice && !(minPrice > 0)) {
            findViewById<TextView>(R.id.txtPrice).text = ""
            findViewById<ImageView>(R.id.imgPriceTick).visibility = View.GONE
            findViewById<TextView>(R.id.txtPriceCount).text = "1"
            (findViewById<TextView>(R.id.txtPriceNote)).typeface = typeBold
            (findViewById<TextView>(R.id.txtPriceCount)).visibility = View.GONE
        } else {
            // An active price range counts as one filter whatever its width.
            filterCount++
            findViewById<TextView>(R.id.txtPrice).text = AppController.instance!!.getPriceFormattedWithoutCurrency(minPrice.toString()) + "-" + AppController.instance!!.getPriceFormatted(maxPrice.toString())
            // The lower bound is formatted without currency and the upper with it, giving a single
            // "low-high" summary.
            findViewById<ImageView>(R.id.imgPriceTick).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtPriceCount).text = "1"
            (findViewById<TextView>(R.id.txtPriceNote)).typeface = typeDarkBold
            (findViewById<TextView>(R.id.txtPriceCount)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.txtReset)).visibility = View.VISIBLE
        }
        // Category names and ids are joined with a bare "," rather than ", ", so Shoes and Bags
        // give "Shoes,Bags".
        strCategoryName = ""
        strCategoryIds = ""
        count = 0
        val categorySize = arrListCategory.size
        if (categorySize > 0) {
            for (i in 0 until categorySize) {
                if (arrListCategory[i].is_added()) {
                    if (strCategoryName.length > 0) {
                        strCategoryName = strCategoryName + "," + arrListCategory[i].getLabel()
                        strCategoryIds = strCategoryIds + "," + arrListCategory[i].getId()
                    } else {
                        strCategoryName = arrListCategory[i].getLabel()
                        strCategoryIds = arrListCategory[i].getId()
                    }
                    filterCount++
                    count++
                }
            }
        }
        if (strCategoryName.length > 0) {
            findViewById<TextView>(R.id.txtCategory).setText(strCategoryName)
            findViewById<ImageView>(R.id.imgCatTick).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtCatgoryCount).setText(count.toString())
            findViewById<TextView>(R.id.txtCatgoryCount)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtCatNote).typeface = typeDarkBold
            (findViewById<TextView>(R.id.txtCategory)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        } else {
            (findViewById<TextView>(R.id.txtCatgoryCount)).visibility = View.GONE
            findViewById<ImageView>(R.id.imgCatTick).visibility = View.GONE
            findViewById<TextView>(R.id.txtCategory).text = ""
            findViewById<TextView>(R.id.txtCatNote).typeface = typeBold
            (findViewById<TextView>(R.id.txtCategory)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        }
        // Discount summary follows the color pattern but uses the SubTitleTextSize dimension
        // instead of nine_sp_textsize.
        strDiscountName = ""
        strDiscountIds = ""
        count = 0
        val discountSize = arrListDiscount.size
        if (discountSize > 0) {
            for (i in 0 until discountSize) {
                if (arrListDiscount[i].is_added()) {
                    if (strDiscountName.length > 0) {
                        strDiscountName = strDiscountName + ", " + arrListDiscount[i].getLabel()
                        strDiscountIds = strDiscountIds + ", " + arrListDiscount[i].getId()
                    } else {
                        strDiscountName = arrListDiscount[i].getLabel()
                        strDiscountIds = arrListDiscount[i].getId()
                    }
                    filterCount++
                    count++
                }
            }
        }
        if (strDiscountName.length > 0) {
            findViewById<TextView>(R.id.txtDiscount1).text = strDiscountName
            findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtDiscountCount).text = count.toString()
            findViewById<TextView>(R.id.txtDiscountCount)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtDiscountNote).typeface = typeDarkBold
            (findViewById<TextView>(R.id.txtDiscount1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))
        } else {
            findViewById<TextView>(R.id.txtDiscount1).text = ""
            (findViewById<TextView>(R.id.txtDiscountCount)).visibility = View.GONE
            findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.GONE
            findViewById<TextView>(R.id.txtDiscountNote).typeface = typeBold
            (findViewById<TextView>(R.id.txtDiscount1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))
        }

        // Brand summary follows the color pattern.
        strBrandName = ""
        strBrandIds = ""
        count = 0
        val brandSize = arrListBrand.size
        if (brandSize > 0) {
            for (i in 0 until brandSize) {
                if (arrListBrand[i].is_added()) {
                    if (strBrandName.length > 0) {
                        strBrandName = strBrandName + ", " + arrListBrand[i].getLabel()
                        strBrandIds = strBrandIds + ", " + arrListBrand[i].getId()
                    } else {
                        strBrandName = arrListBrand[i].getLabel()
                        strBrandIds = arrListBrand[i].getId()
                    }
                    filterCount++
                    count++
                }
            }
        }
        if (strBrandName.length > 0) {
            findViewById<TextView>(R.id.txtBrand).text = strBrandName
            findViewById<ImageView>(R.id.imgBrandTick).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtBrandCount).text = count.toString()
            findViewById<TextView>(R.id.txtBrandCount)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtBrandNote).typeface = typeDarkBold
            (findViewById<TextView>(R.id.txtBrand)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        } else {
            findViewById<TextView>(R.id.txtBrand).text = ""
            findViewById<TextView>(R.id.txtBrandCount).visibility = View.GONE
            findViewById<ImageView>(R.id.imgBrandTick).visibility = View.GONE
            findViewById<TextView>(R.id.txtBrandNote).typeface = typeBold
            (findViewById<TextView>(R.id.txtBrand)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
        }
        // The availability row has no count text set here, only its tick and count views shown or
        // hidden.
        if (isExcludedChecked) {
            (findViewById<ImageView>(R.id.imgAvailability)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.txtAvailabilityCount)).visibility = View.VISIBLE
        } else {
            (findViewById<ImageView>(R.id.imgAvailability)).visibility = View.GONE
            (findViewById<TextView>(R.id.txtAvailabilityCount)).visibility = View.GONE
        }

        // Paints the grid and list toggles to match isList, with the same drawables and colors as
        // their click handlers.
        if (isList) {
            if (findViewById<ImageView>(R.id.imgGrid) != null) {
                findViewById<ImageView>(R.id.imgGrid).background = resources?.getDrawable(R.drawable.grid_unselected)
            }
            if (findViewById<ImageView>(R.id.imgList) != null) {
                findViewById<ImageView>(R.id.imgList).background = resources?.getDrawable(R.drawable.list)
            }
            if (findViewById<TextView>(R.id.txtGridView) != null) {
                findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.inactive_icon_color))
            }
            if (findViewById<TextView>(R.id.txtListView) != null) {
                findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.primary_text_color))
            }
        } else {
            if (findViewById<ImageView>(R.id.imgGrid) != null) {
                findViewById<ImageView>(R.id.imgGrid).background = resources?.getDrawable(R.drawable.grid)
            }
            if (findViewById<ImageView>(R.id.imgList) != null) {
                findViewById<ImageView>(R.id.imgList).background = resources?.getDrawable(R.drawable.list_unselected)
            }
            if (findViewById<TextView>(R.id.txtGridView) != null) {
                findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.primary_text_color))
            }
            if (findViewById<TextView>(R.id.txtListView) != null) {
                findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.inactive_icon_color))
            }
        }

        // The switch is set in both branches, and only a true flag also reveals the reset link.
        if (isSaleChecked) {
            (findViewById<SwitchButton>(R.id.switchSale)).isChecked = isSaleChecked
            (findViewById<TextView>(R.id.txtReset)).visibility = View.VISIBLE
        } else {
            (findViewById<SwitchButton>(R.id.switchSale)).isChecked = isSaleChecked
        }

        // Any counted selection or active price range reveals the reset link, even if the sort
        // left it hidden.
        if (filterCount > 0) {
            (findViewById<TextView>(R.id.txtReset)).visibility = View.VISIBLE
        }
    }

    /**
     * Sorts the given list in place by label ignoring case and returns that same list, so the
     * caller's list is reordered too.
     */
    private fun getAlphabeticalList(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList) { cat1, cat2 -> cat1.getLabel().compareTo(cat2.getLabel(), ignoreCase = true) }
        return arrList
    }

    /**
     * Counts selected values across all lists, plus 1 when the price range is narrowed.
     */
    private fun countSelectedFilters(): Int {
        // With two colors and one brand selected and a price of 100 to 500 against an original of
        // 500, the total is 4.
        var total = 0
        // All five lists are counted, so this total also includes categories.
        for (list in listOf(arrListColor, arrListSize, arrListCategory, arrListDiscount, arrListBrand))
            total += list.count { it.is_added() }
        // Uses the same narrowed-price test as setData and the price result branch.
        if (!(maxPrice == originalMaxPrice && !(minPrice > 0))) total++
        return total
    }

    /**
     * Merges a child screen's answer into the matching fields and redraws that row; other rows
     * keep what they showed.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, leaving the state as it was before the child
        // opened.
        if (resultCode == Activity.RESULT_OK) {
            var sortPost: Int
            // Both counters start from zero; only one branch below runs, so count ends up as that
            // section's selected total.
            filterCount = 0
            var count = 0
            if (requestCode == resultCodeColor) {
                // The returned "arrylist" replaces the whole color list, and its is_added flags
                // become the new selection.
                arrListColor = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                strColorName = ""
                strColorIds = ""
                val colorSize = arrListColor.size
                if (colorSize > 0) {
                    for (i in 0 until colorSize) {
                        if (arrListColor[i].is_added()) {
                            if (strColorName.length > 0) {
                                strColorName = strColorName + ", " + arrListColor[i].getLabel()
                                strColorIds = strColorIds + ", " + arrListColor[i].getId()
                            } else {
                                strColorName = arrListColor[i].getLabel()
                                strColorIds = arrListColor[i].getId()
                            }
                            filterCount++
                            count++
                        }
                    }
                }
                if (strColorName.length > 0) {
                    findViewById<TextView>(R.id.txtColor).text = strColorName
                    findViewById<ImageView>(R.id.imgColorTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtColorCount).text = count.toString()
                    findViewById<TextView>(R.id.txtColorCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtColorNote).typeface = typeDarkBold
                    (findViewById<TextView>(R.id.txtColor)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtColor).text = ""
                    findViewById<ImageView>(R.id.imgColorTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtColorCount).visibility = View.GONE
                    findViewById<TextView>(R.id.txtColorNote).typeface = typeBold
                    (findViewById<TextView>(R.id.txtColor)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            } else if (requestCode == resultCodeSize) {
                arrListSize = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                strSizeName = ""
                strSizeIds = ""
                val sizeSize = arrListSize.size
                if (sizeSize > 0) {
                    for (i in 0 until sizeSize) {
                        if (arrListSize[i].is_added()) {
                            if (strSizeName.length > 0) {
                                strSizeName = strSizeName + ", " + arrListSize[i].getLabel()
                                strSizeIds = strSizeIds + ", " + arrListSize[i].getId()
                            } else {
                                strSizeName = arrListSize[i].getLabel()
                                strSizeIds = arrListSize[i].getId()
                            }
                            filterCount++
                            count++
                        }
                    }
                }
                if (strSizeName.length > 0) {
                    findViewById<TextView>(R.id.txtSize).text = strSizeName
                    findViewById<ImageView>(R.id.imgSizeTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSizeCount).text = count.toString()
                    findViewById<TextView>(R.id.txtSizeCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSizeNote).typeface = typeDarkBold
                    (findViewById<TextView>(R.id.txtSize)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtSize).text = ""
                    findViewById<TextView>(R.id.txtSizeCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgSizeTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtSizeNote).typeface = typeBold
                    (findViewById<TextView>(R.id.txtSize)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            } else if (requestCode == resultCodeCategory) {
                arrListCategory = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                strCategoryName = ""
                strCategoryIds = ""
                val categorySize = arrListCategory.size
                if (categorySize > 0) {
                    for (i in 0 until categorySize) {
                        if (arrListCategory[i].is_added()) {
                            if (strCategoryName.length > 0) {
                                strCategoryName = strCategoryName + "," + arrListCategory[i].getLabel()
                                strCategoryIds = strCategoryIds + "," + arrListCategory[i].getId()
                            } else {
                                strCategoryName = arrListCategory[i].getLabel()
                                strCategoryIds = arrListCategory[i].getId()
                            }
                            filterCount++
                            count++
                        }
                    }
                }
                if (strCategoryName.length > 0) {
                    findViewById<TextView>(R.id.txtCategory).setText(strCategoryName)
                    findViewById<ImageView>(R.id.imgCatTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtCatgoryCount).setText(count.toString())
                    findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtCatNote).typeface = typeDarkBold
                    (findViewById<TextView>(R.id.txtCategory)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    (findViewById<TextView>(R.id.txtCatgoryCount)).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgCatTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtCategory).setText("")
                    findViewById<TextView>(R.id.txtCatNote).typeface = typeBold
                    (findViewById<TextView>(R.id.txtCategory)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            } else if (requestCode == resultCodePrice) {
                // Missing extras fall back to 0.0, which a later apply would send back as the
                // bounds.
                maxPrice = data!!.getDoubleExtra("maxPrice", 0.0)
                minPrice = data.getDoubleExtra("minPrice", 0.0)
                // A missing "range" extra becomes the text "null" through toString on a null
                // String.
                strPrice_range = data.getStringExtra("range").toString()
                // Same narrowed-price test as in setData, applied to the bounds just returned.
                if (maxPrice == originalMaxPrice && !(minPrice > 0)) {
                    findViewById<TextView>(R.id.txtPrice).text = ""
                    findViewById<ImageView>(R.id.imgPriceTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtPriceCount).text = "1"
                    (findViewById<TextView>(R.id.txtPriceNote)).typeface = typeBold
                    (findViewById<TextView>(R.id.txtPriceCount)).visibility = View.GONE
                } else {
                    filterCount++
                    findViewById<TextView>(R.id.txtPrice).text = AppController.instance!!.getPriceFormattedWithoutCurrency(minPrice.toString()) + "-" + AppController.instance!!.getPriceFormatted(maxPrice.toString())
                    findViewById<ImageView>(R.id.imgPriceTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtPriceCount).text = "1"
                    (findViewById<TextView>(R.id.txtPriceNote)).typeface = typeDarkBold
                    (findViewById<TextView>(R.id.txtPriceCount)).visibility = View.VISIBLE
                }
            } else if (requestCode == resultCodeAvailability) {
                // The flag changes only when the result actually carries it; otherwise the
                // previous value is redrawn.
                if (data != null && data.hasExtra("isExcludeChecked")) {
                    isExcludedChecked = data.getBooleanExtra("isExcludeChecked", false)
                }
                if (isExcludedChecked) {
                    (findViewById<ImageView>(R.id.imgAvailability)).visibility = View.VISIBLE
                    (findViewById<TextView>(R.id.txtAvailabilityCount)).visibility = View.VISIBLE
                } else {
                    (findViewById<ImageView>(R.id.imgAvailability)).visibility = View.GONE
                    (findViewById<TextView>(R.id.txtAvailabilityCount)).visibility = View.GONE
                }
            } else if (requestCode == resultCodeDiscount) {
                arrListDiscount = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                strDiscountName = ""
                strDiscountIds = ""
                val discountSize = arrListDiscount.size
                if (discountSize > 0) {
                    for (i in 0 until discountSize) {
                        if (arrListDiscount[i].is_added()) {
                            if (strDiscountName.length > 0) {
                                strDiscountName = strDiscountName + ", " + arrListDiscount[i].getLabel()
                                strDiscountIds = strDiscountIds + ", " + arrListDiscount[i].getId()
                            } else {
                                strDiscountName = arrListDiscount[i].getLabel()
                                strDiscountIds = arrListDiscount[i].getId()
                            }
                            filterCount++
                            count++
                        }
                    }
                }
                if (strDiscountName.length > 0) {
                    findViewById<TextView>(R.id.txtDiscount1).text = strDiscountName
                    findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountCount).text = count.toString()
                    findViewById<TextView>(R.id.txtDiscountCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountNote).typeface = typeDarkBold
                    (findViewById<TextView>(R.id.txtDiscount1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtDiscount1).text = ""
                    (findViewById<TextView>(R.id.txtDiscountCount)).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtDiscountNote).typeface = typeBold
                    (findViewById<TextView>(R.id.txtDiscount1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            } else if (requestCode == resultCodeBrand) {
                arrListBrand = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                strBrandName = ""
                strBrandIds = ""
                val brandSize = arrListBrand.size
                if (brandSize > 0) {
                    for (i in 0 until brandSize) {
                        if (arrListBrand[i].is_added()) {
                            if (strBrandName.length > 0) {
                                strBrandName = strBrandName + ", " + arrListBrand[i].getLabel()
                                strBrandIds = strBrandIds + ", " + arrListBrand[i].getId()
                            } else {
                                strBrandName = arrListBrand[i].getLabel()
                                strBrandIds = arrListBrand[i].getId()
                            }
                            filterCount++
                            count++
                        }
                    }
                }
                if (strBrandName.length > 0) {
                    findViewById<TextView>(R.id.txtBrand).text = strBrandName
                    findViewById<ImageView>(R.id.imgBrandTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtBrandCount).text = count.toString()
                    findViewById<TextView>(R.id.txtBrandCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtBrandNote).typeface = typeDarkBold
                    (findViewById<TextView>(R.id.txtBrand)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtBrand).text = ""
                    findViewById<TextView>(R.id.txtBrandCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgBrandTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtBrandNote).typeface = typeBold
                    (findViewById<TextView>(R.id.txtBrand)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            }
            // The running total built in the branch above is replaced by a full recount over every
            // list and the price range.
            filterCount = countSelectedFilters()
            data!!.getBooleanExtra("filter", false)
            // The sort is not part of any child result, so it is taken from the field kept by
            // highToLow and lowToHigh.
            sortPost = sort_post

            // The reset link is enabled and shown when any name, the price range text, a sort of
            // 0, 1 or 2, the availability flag, or a brand or discount choice is set; otherwise it
            // is disabled, hidden and greyed.
            if (strSizeName.length > 0 || strColorName.length > 0 || strCategoryName.length > 0
                    || strPrice_range.isNotEmpty() || sortPost == 0 || sortPost == 1 || sortPost == 2 || isExcludedChecked || (strBrandName.isNotEmpty() || strDiscountName.isNotEmpty())) {
                findViewById<TextView>(R.id.txtReset)?.isEnabled = true
                (findViewById<TextView>(R.id.txtReset)).visibility = View.VISIBLE
                (findViewById<TextView>(R.id.txtReset)).setTextColor(resources.getColor(R.color.black))
            } else {
                findViewById<TextView>(R.id.txtReset)?.isEnabled = false
                (findViewById<TextView>(R.id.txtReset)).visibility = View.GONE
                (findViewById<TextView>(R.id.txtReset)).setTextColor(resources.getColor(R.color.tertiary_color))
            }
            // A child that reports "applyClicked" as true triggers the apply button, so this
            // screen also closes with the merged state in one step.
            if (data.hasExtra("applyClicked"))
                if (data.getBooleanExtra("applyClicked", false))
                    findViewById<Button>(R.id.btnApplyFilter).performClick()
        }
    }

    /**
     * Going back finishes without calling setResult, so the caller receives no filter data; the
     * animation call replaces the default exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
    }
}
