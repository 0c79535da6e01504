/*
 * Grid screen for picking colour filter entries, each shown as a round swatch image fetched from
 * the server by its label. The FilterAttribute list arrives in the "arrylist" extra. The adapter,
 * the select-all and clear-all links, and handleAction all read and change that one arrListColor
 * list in place through is_added/set_added. handleAction keeps the header links consistent:
 * clear-all shows once any entry is added, and select-all shows otherwise. Apply and up navigation
 * both return the list with RESULT_OK, and they differ only in the "filter" and "applyClicked"
 * flags.
 */
package com.lorbelia.riva.ProductListing

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_color.*

class ColorActivity : BaseActivity() {

    // Passed to the adapter by reference, so toggles made in the grid or by the header links land
    // in this same list, which is what gets returned.
    var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var filterAdapter: FilterAdapter? = null

    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeButtonFont: Typeface? = null
    private var typeBold: Typeface? = null

    private var globalClass: Global? = null
    private var mToolbar: Toolbar? = null

    var isAnyColorSelected = false
    var boolFilter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_color)
        init()
    }

    private fun init() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar);
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var drawable: Drawable? = null
        if(AppController.getInstance().isLangArebic())
            drawable = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            drawable = resources.getDrawable(R.drawable.ic_arrow_left)
        drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        drawable.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // The "head" extra is required; if it is missing, the !! throws.
        txtHead.text = intent.getStringExtra("head")!!
        txtHead.setTypeface(AppController.getInstance().getBoldFont())

        typeNormal = AppController.getInstance().getNormalFont()
        typeSemibold= AppController.getInstance().getSemiBold()
        typeButtonFont = AppController.getInstance().getButtonFont()
        typeBold = AppController.getInstance().getBoldFont()

        txtClearAll.setTypeface(typeBold)
        txtAll.setTypeface(typeBold)
        btnApply.setTypeface(typeBold)

        globalClass = Global(this)
        arrListColor = intent.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
        boolFilter = intent.getBooleanExtra("filter", false)
        // Runs before the adapter exists, so the header links already match the incoming selection
        // when the grid first draws.
        handleAction(arrListColor)

        // Any exception during adapter setup is caught and ignored, so the screen still opens.
        try {
            // Four swatches per row.
            rvColor.layoutManager = GridLayoutManager(this, 4)
            filterAdapter = FilterAdapter(this, arrListColor)
            rvColor.adapter = filterAdapter
            filterAdapter?.notifyDataSetChanged()
        }catch (e: Exception) {}

        txtClearAll.setOnClickListener(View.OnClickListener {
            // j is incremented before use, so j-1 walks indexes 0 to size-1; the size check keeps
            // the do-while from running once on an empty list.
            var j = 0
            var i = arrListColor.size
            if (i > 0) {
                do {
                    j++
                    arrListColor.get(j-1).set_added(false)
                } while (j < i)
            }
            // With nothing added, only select-all is offered.
            txtAll.visibility = View.VISIBLE
            txtClearAll.visibility = View.GONE
            filterAdapter!!.notifyDataSetChanged()
        })

        // Mirror of clear-all: marks every entry added, using the same do-while indexing.
        txtAll.setOnClickListener(View.OnClickListener {
            var j = 0
            var i = arrListColor.size
            if (i > 0) {
                do {
                    j++
                    arrListColor.get(j-1).set_added(true)
                } while (j < i)
            }
            txtAll.visibility = View.GONE
            txtClearAll.visibility = View.VISIBLE
            filterAdapter!!.notifyDataSetChanged()
        })

        // Returns the edited list with filter and applyClicked both true.
        btnApply.setOnClickListener(View.OnClickListener {
            var intent = Intent()
            intent.putExtra("arrylist", arrListColor)
            intent.putExtra("filter",true)
            intent.putExtra("applyClicked",true)
            setResult(RESULT_OK, intent)
            finish()
        })
    }

    // Counts added entries to choose the header link; for example, 3 entries with 1 added gives n
    // = 1, so clear-all is shown and select-all is hidden.
    private fun handleAction(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {
        var n = 0
        var j = 0
        var i = arrList.size
        if (i > 0) {
            do {
                j++
                if (arrList.get(j-1).is_added())
                    n++
            } while (j < i)
        }

        // Each pass overwrites isAnyColorSelected, so only the last entry decides it: labels [Red,
        // No] leave it false, [No, Red] leave it true, and an empty list leaves it unchanged.
        var j1 = 0
        var i1 = arrListColor.size
        if (i1 > 0) {
            do {
                j1++
                isAnyColorSelected = !(arrListColor.get(j1-1).label.equals("No", true))
            } while (j1 < i1)
        }

        if (n > 0) {
            txtAll.visibility = View.GONE
            txtClearAll.visibility = View.VISIBLE
        } else {
            txtAll.visibility = View.VISIBLE
            txtClearAll.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Back through the toolbar still returns the list, with any toggles made, but with filter
        // and applyClicked false.
        if (item.itemId == android.R.id.home) {
            var intent = Intent()
            intent.putExtra("arrylist", arrListColor)
            intent.putExtra("filter",false)
            intent.putExtra("applyClicked",false)
            setResult(RESULT_OK, intent)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Inner class, so it can reach the activity's arrListColor, handleAction, filterAdapter and
    // resources directly.
    inner class FilterAdapter(private val mContext: Context, filterItem: ArrayList<ProductData.Data.FilterData.FilterAttribute>) : RecyclerView.Adapter<FilterAdapter.MyViewHolder>() {

        private val filterItem: ArrayList<ProductData.Data.FilterData.FilterAttribute>?
        private var globalClass: Global? = null
        init {
            globalClass = Global(mContext)
            this.filterItem = filterItem
        }

        /**
         * Using the position as the view type gives each row its own type, so RecyclerView never
         * reuses one row's holder for a different position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.color_swatch_items, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.txtName).setTypeface(AppController.getInstance().getNormalFont())

            val dynamicString = Global.getDynamicStringFromApi(mContext, filterItem!!.get(position).label)
            holder.itemView.findViewById<TextView>(R.id.txtName).text = dynamicString


            // The swatch URL is the host domain plus the label lower-cased with spaces turned into
            // hyphens; for example, "Light Blue" loads /media/wysiwyg/swatch/light-blue.png,
            // requested at twenty_five_dp square. A null label throws at !!.
            Glide.with(mContext).asBitmap()
                    .load(globalClass?.getHOST_DOMAIN() + "/media/wysiwyg/swatch/" + filterItem!!.get(position).label!!.toLowerCase().replace(" ", "-", false) + ".png")
                    .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                    .listener(object : RequestListener<Bitmap> {
                        // Returning false leaves failure handling to Glide's normal path.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        // Rounds the loaded bitmap with a 600 px corner radius and places the
                        // result on the imgColor view of this row.
                        override fun onResourceReady(resource1: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            val round1 = getRoundedCornerBitmap(resource1!!, 600)
                            val imageTarget = target as ImageViewTarget<*>
                            val glideDrawable1 = BitmapDrawable(resources, round1)
                            val img = holder.itemView.findViewById<CircleImageView>(R.id.imgColor)
                            img.setImageDrawable(glideDrawable1)

                            return false
                        }
                    })
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.imgColor))

            // The border drawable marks added entries, so the selection is visible after each
            // rebind.
            if (filterItem!!.get(position).is_added())
                holder.itemView.findViewById<CircleImageView>(R.id.imgBorder).background = mContext.resources.getDrawable(R.drawable.bg_color_swatch_border)
            else
                holder.itemView.findViewById<CircleImageView>(R.id.imgBorder).background = mContext.resources.getDrawable(R.drawable.bg_swatch)

            // A tap flips is_added on the shared list, refreshes the header links through
            // handleAction, and then rebinds the whole grid so the borders update.
            holder.itemView.setOnClickListener(View.OnClickListener {
                if (filterItem!!.get(position).is_added())
                    arrListColor.get(position).set_added(false)
                else
                    arrListColor.get(position).set_added(true)

                handleAction(arrListColor)
                filterAdapter!!.notifyDataSetChanged()
            })
        }

        /**
         * Paints a rounded rectangle as a mask, then draws the source with SRC_IN so only source
         * pixels inside that shape remain; the mask's colour never shows, only its alpha matters.
         */
        fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val color = -0xbdbdbe
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = pixels.toFloat()

            paint.setAntiAlias(true)
            // Clears to fully transparent so pixels outside the rounded shape stay empty.
            canvas.drawARGB(0, 0, 0, 0)
            paint.setColor(color)
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            canvas.drawBitmap(bitmap, rect, rect, paint)

            return output
        }

        override fun getItemCount(): Int {
            return filterItem!!.size
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        }
    }
}
