/*
 * Shows a checklist of filter attributes passed in through the launching intent, lets the user
 * tick items one by one or all at once, and returns the list to the caller as an activity result.
 * onCreate runs toolbar setup, then init, then fonts, then listeners. init must run before the
 * listeners are used, because they read arrListColor and adapter. The adapter and the activity
 * share one attribute list, so ticking a row changes the same objects that the result intent later
 * carries. Apply returns with "filter" and "applyClicked" true, while the up button and back key
 * return the same list with both false.
 */
package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import kotlinx.android.synthetic.main.filter_item.view.*
import kotlinx.android.synthetic.main.filter_list.*
import java.io.Serializable

class FilterAttributesActivity : BaseActivity() {
    /**
     * Working list of attributes; each element's is_added flag is the selection state that every
     * result intent sends back.
     */
    var arrListColor= ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var mToolbar: Toolbar? = null
    private var adapter: FilterAdapter? = null
    private var typeNormal: Typeface? = null
    private var typeSemiBold: Typeface? = null
    private var typeButtonFont: Typeface? = null
    private var typeBold: Typeface? = null
    var boolFilter = false
    private var globalClass: Global? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_list)
        initToolbar()
        init()
        setTypeface()
        setOnClickListener()
    }

    private fun initToolbar() {
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Arabic layouts get a right-pointing back arrow and others a left-pointing one; both are
        // tinted black before being set as the up indicator.
        if (AppController.instance.isLangArebic) {
            val backArrow = resources.getDrawable(R.drawable.ic_arrow_right)
            backArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            backArrow.setVisible(true, true)
            supportActionBar!!.setHomeAsUpIndicator(backArrow)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        } else {
            val backArrow = resources.getDrawable(R.drawable.ic_arrow_left)
            backArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            backArrow.setVisible(true, true)
            supportActionBar!!.setHomeAsUpIndicator(backArrow)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        }
        // The header text is supplied by the caller under the "head" extra.
        txtHead.text = intent.getStringExtra("head")

    }

    private fun init() {
        globalClass = Global(this@FilterAttributesActivity)
        // The attribute list arrives under the "arrylist" key, the same key used when the list is
        // returned.
        arrListColor = intent.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
        boolFilter = intent.getBooleanExtra("filter", false)
        // Sets the Select all / Clear all toggle from the incoming selections before the list is
        // shown.
        handleAction(arrListColor)
        adapter = FilterAdapter(this@FilterAttributesActivity, arrListColor)
        // A span count of 1 lays the rows out as a single vertical column.
        val mLayoutManager = GridLayoutManager(this@FilterAttributesActivity, 1)
        rcyFilterList.layoutManager = mLayoutManager
        adapter!!.notifyDataSetChanged()
        rcyFilterList.adapter = adapter

    }

    private fun setTypeface() {
        txtHead.typeface = AppController.instance.boldFont
        typeNormal = AppController.instance.normalFont
        typeSemiBold = AppController.instance.semiBold
        typeButtonFont = AppController.instance.buttonFont
        typeBold = AppController.instance.boldFont
        txtClearAll.typeface = typeBold
        txtAll.typeface = typeBold
        btnApply.typeface = typeBold
    }

    private fun setOnClickListener() {
        // Apply sends back the edited list with both flags true, marking the selection as
        // confirmed.
        btnApply.setOnClickListener {
            val intent = Intent()
            intent.putExtra("arrylist", arrListColor as Serializable)
            intent.putExtra("filter", true)
            intent.putExtra("applyClicked", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Select all marks every attribute as added and swaps the toggle to Clear all;
        // notifyDataSetChanged rebinds the rows so each tick icon refreshes.
        txtAll.setOnClickListener {
            for (model in arrListColor) {
                model.is_added = true

            }
            txtAll.visibility = View.GONE
            txtClearAll.visibility = View.VISIBLE
            adapter!!.notifyDataSetChanged()
        }
        // Clear all mirrors Select all: it unmarks every item and shows Select all again.
        txtClearAll.setOnClickListener {
            for (model in arrListColor) {
                model.is_added = false
            }
            txtAll.visibility = View.VISIBLE
            txtClearAll.visibility = View.GONE

            adapter!!.notifyDataSetChanged()
        }


    }

    /**
     * init passes arrListColor itself as filterItem, so reads through filterItem and writes
     * through arrListColor touch the same elements.
     */
    public inner class FilterAdapter(private val mContext: Context, private val filterItem: ArrayList<ProductData.Data.FilterData.FilterAttribute>) : RecyclerView.Adapter<FilterAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_item, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.itemView.txtName.typeface = typeNormal
            println("Here i am filter value   "+ filterItem[position].label)
            // Label text passes through Global.setDynamicContainStringFromApi before display.
            holder.itemView.txtName.text = Global.setDynamicContainStringFromApi(mContext, filterItem[position].label)
            if (filterItem[position].is_added)
                holder.itemView.imgTick.setImageResource(R.drawable.ic_checked)
            else
                holder.itemView.imgTick.setImageResource(R.drawable.ic_unchecked)

            // Tapping a row flips that attribute's flag, updates its icon at once, recomputes the
            // toggle, then rebinds all rows. Example: with one of three items ticked, unticking it
            // leaves zero added, so handleAction shows Select all.
            holder.itemView.setOnClickListener {
                if (filterItem[position].is_added) {
                    arrListColor[position].is_added = false
                    holder.itemView.imgTick.setImageResource(R.drawable.ic_unchecked)
                } else {
                    arrListColor[position].is_added = true
                    holder.itemView.imgTick.setImageResource(R.drawable.ic_checked)
                }
                handleAction(arrListColor)
                adapter!!.notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return filterItem.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    /**
     * Counts selected attributes; any count above zero shows Clear all, and zero shows Select all.
     * For example, 2 of 5 ticked gives a count of 2, so Clear all is visible.
     */
    private fun handleAction(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {
        var bool = 0
        for (model in arrList) {
            if (model.is_added) {
                bool++
            }
        }
        if (bool > 0) {
            txtAll.visibility = View.GONE
            txtClearAll.visibility = View.VISIBLE
        } else {
            txtAll.visibility = View.VISIBLE
            txtClearAll.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation returns the list with "filter" and "applyClicked" false but still uses
            // RESULT_OK, so the caller receives any ticks made on this screen.
            android.R.id.home -> {
                val intent = Intent()
                intent.putExtra("arrylist", arrListColor as Serializable)
                intent.putExtra("filter", false)
                intent.putExtra("applyClicked", false)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The back key behaves like the up button, returning RESULT_OK with both flags false; super is
     * not called, so finish() alone closes the screen.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("arrylist", arrListColor as Serializable)
        intent.putExtra("filter", false)
        intent.putExtra("applyClicked", false)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
