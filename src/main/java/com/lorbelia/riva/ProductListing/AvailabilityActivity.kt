/*
 * Screen that lets the user toggle one exclude flag and hands it back to the caller as an activity
 * result. The flag starts from the "isExcludeChecked" extra. Each tap on the row or its label
 * flips it and swaps the tick icon. Apply returns the flag with "filter" set to true, and the
 * toolbar up button returns it with "filter" set to false. Both paths finish with RESULT_OK, so
 * the caller can tell them apart only by the "filter" extra.
 */
package com.lorbelia.riva.ProductListing

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity

import kotlinx.android.synthetic.main.activity_availability.*

class AvailabilityActivity : BaseActivity() {

    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null

    // Current toggle state: read from the launching intent in init and written into both result
    // intents.
    private var isExcluded = false

    private var mToolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_availability)
        init()
    }

    fun init() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar);
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var drawable: Drawable? = null
        // When isLangArebic() is true the right-pointing arrow is used, otherwise the left one;
        // either is tinted black before it becomes the up indicator.
        if(AppController.getInstance().isLangArebic())
            drawable = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            drawable = resources.getDrawable(R.drawable.ic_arrow_left)
        drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        drawable.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        txtHead.setTypeface(AppController.getInstance().getBoldFont())
        txtHead.text = resources.getString(R.string.availability)

        typeNormal = AppController.getInstance().getNormalFont()
        txtExclude.setTypeface(typeNormal)
        // Defaults to false when the extra is absent; only the checked icon is set here, so the
        // unchecked image comes from the layout.
        isExcluded = intent.getBooleanExtra("isExcludeChecked", false)
        if (isExcluded)
            imgTick.setImageResource(R.drawable.ic_checked)
        typeBold = AppController.getInstance().getBoldFont()
        lnrPrice.setOnClickListener(View.OnClickListener {
            isExcluded = !isExcluded
            if (isExcluded)
                imgTick.setImageResource(R.drawable.ic_checked)
            else
                imgTick.setImageResource(R.drawable.ic_unchecked)
        })
        // Same toggle logic as the row listener, so a tap on the label text flips the state too.
        txtExclude.setOnClickListener(View.OnClickListener {
            isExcluded = !isExcluded
            if (isExcluded)
                imgTick.setImageResource(R.drawable.ic_checked)
            else
                imgTick.setImageResource(R.drawable.ic_unchecked)
        })

        btnApply.setTypeface(typeBold)
        btnApply.setOnClickListener(View.OnClickListener {
            var intent: Intent = Intent()
            intent.putExtra("isExcludeChecked", isExcluded)
            intent.putExtra("filter", true)
            setResult(RESULT_OK, intent)
            finish()
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            var intent: Intent = Intent()
            intent.putExtra("isExcludeChecked", isExcluded)
            // Up navigation still reports the current toggle, but marks filter false so the caller
            // knows Apply was not pressed.
            intent.putExtra("filter", false)
            setResult(RESULT_OK, intent)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
