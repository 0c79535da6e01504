/*
 * Lets the user pick a price range on a two-thumb seek bar and returns the chosen bounds to the
 * calling screen as an activity result. onCreate sets up the toolbar first, then init wires the
 * views. The incoming extras seed min_value and max_value, the seek-bar listener keeps them
 * current, and both the apply button and back navigation send them back. The "filter" and
 * "applyClicked" extras are true when the result comes from apply and false when it comes from
 * back.
 */
package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.lorbelia.riva.R
import com.lorbelia.riva.RangeSeekBar.RangeSeekBar
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager

class PriceActivity : BaseActivity() {

    private lateinit var mToolbar: Toolbar
    private lateinit var typeNormal: Typeface
    private lateinit var typeSemiBold: Typeface
    private lateinit var typeBold: Typeface
    private lateinit var typeDarkBold: Typeface
    private lateinit var globalClass: Global
    /**
     * Only the seek-bar listener sets this, so a result sent before any drag carries an empty
     * "range" extra.
     */
    private var strPriceRange = ""
    private var strCurrency = ""
    private var max_value = 0.0
    private var min_value = 0.0
    /**
     * Upper end of the seek bar's scale; the lower end is fixed at 0.0.
     */
    private var originalMaxPrice = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.price_activity)
        initToolbar()
        init()
    }

    private fun initToolbar() {
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        var icons: Drawable? = null
        // When isLangArebic is true the up indicator is the right-pointing arrow, otherwise the
        // left-pointing one; either way it is tinted black.
        if (AppController.getInstance().isLangArebic)
            icons = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            icons = resources.getDrawable(R.drawable.ic_arrow_left)
        icons!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        icons.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(icons)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        (findViewById<TextView>(R.id.txtHead)).setText(resources.getString(R.string.price))
    }

    private fun init() {

        globalClass = Global(this)
        findViewById<TextView>(R.id.txtHead).setTypeface(AppController.getInstance().boldFont)
        typeNormal = AppController.getInstance().normalFont
        typeSemiBold = AppController.getInstance().semiBold
        typeBold = AppController.getInstance().boldFont
        typeDarkBold = AppController.getInstance().boldFont
        findViewById<TextView>(R.id.txtRange).setTypeface(typeBold)
        findViewById<Button>(R.id.btnApply).setTypeface(typeDarkBold)
        findViewById<TextView>(R.id.txtApply).setTypeface(typeBold)

        findViewById<TextView>(R.id.txtApply).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtApply).setText(resources.getString(R.string.clear))
        findViewById<TextView>(R.id.txtApply).setTextColor(resources.getColor(R.color.black))

        strCurrency = SharedPreferencesManager.getString(this, "currency", "KWD")
        // Missing extras default to 0.0, so with no originalMaxPrice the scale collapses to
        // 0.0..0.0.
        max_value = intent.getDoubleExtra("maxPrice", 0.0)
        min_value = intent.getDoubleExtra("minPrice", 0.0)
        originalMaxPrice = intent.getDoubleExtra("originalMaxPrice", 0.0)

        val rangeBar = findViewById<RangeSeekBar<Double>>(R.id.rangeBar)
        val txtRange = findViewById<TextView>(R.id.txtRange)

        rangeBar.setRangeValues(0.0, originalMaxPrice)
        rangeBar.selectedMinValue = min_value
        rangeBar.selectedMaxValue = max_value

        rangeBar.alwaysActive = true

        rangeBar.setNotifyWhileDragging(true)

        // Shows the full scale, not the selection, and is not updated while dragging. For example,
        // originalMaxPrice 250.0 with currency "KWD" shows "0 - " plus the formatted 250.0, then "
        // KWD".
        txtRange.text = "0 - " + AppController.getInstance().getPriceFormattedWithoutCurrency(originalMaxPrice.toString()) + " " + strCurrency

        // Notify-while-dragging is on, so this runs on every thumb move and keeps the fields
        // current. Dragging to 10.0 and 90.0 makes strPriceRange "10.0-90.0".
        rangeBar.setOnRangeSeekBarChangeListener { bar, minValue, maxValue ->
            strPriceRange = minValue.toString() + "-" + maxValue
            max_value = maxValue.toDouble()
            min_value = minValue.toDouble()
        }

        // Resets the selection to the whole scale. strPriceRange is not changed here, so it keeps
        // the text from the last drag.
        findViewById<TextView>(R.id.txtRange).setOnClickListener {
            min_value = 0.0
            max_value = originalMaxPrice
            rangeBar.selectedMinValue = min_value
            rangeBar.selectedMaxValue = max_value
        }

        findViewById<Button>(R.id.btnApply).setOnClickListener {
            val data = Intent()
            data.putExtra("maxPrice", max_value)
            data.putExtra("minPrice", min_value)
            data.putExtra("range", strPriceRange)
            data.putExtra("filter", true)
            data.putExtra("applyClicked", true)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        // The "clear" label reuses the range text's reset handler instead of repeating the reset
        // steps.
        findViewById<TextView>(R.id.txtApply).setOnClickListener {
            findViewById<TextView>(R.id.txtRange).performClick()
        }
    }

    /**
     * Back still reports RESULT_OK with the current bounds, but sets both flags to false so the
     * caller can tell it apart from apply.
     */
    override fun onBackPressed() {
        val data = Intent()
        data.putExtra("maxPrice", max_value)
        data.putExtra("minPrice", min_value)
        data.putExtra("range", strPriceRange)
        data.putExtra("filter", false)
        data.putExtra("applyClicked", false)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow goes through onBackPressed, so it sends the same false-flagged
            // result.
            android.R.id.home -> {
               onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

    }
}
