package com.lorbelia.riva.ProductListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import de.hdodenhof.circleimageview.CircleImageView

class ProductListingActivity : BaseActivity() {

    class ColorSwatchAdapter(var context: Context, var arrListColors : ArrayList<String>) : RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {

        class ColorHolder (itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            /**
             * The view is not attached here because RecyclerView adds it to the parent itself.
             */
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_color, parent, false)
            return ColorHolder(view)
        }

        override fun getItemCount(): Int {
            // Limit to maximum 4 colors
            var count = 0
            // Seven colors give 4 rows, two give 2, and an empty list gives none, so positions
            // never pass the list size.
            if(arrListColors.size >3 ){
                count = 4
            } else {
                count =  arrListColors.size
            }
            return count
        }

        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            // The entry at this position is passed to Coil as the image source for the swatch.
            Global.loadImagesUsingCoil(context, arrListColors[position], holder.itemView.findViewById<CircleImageView>(R.id.imgColor))
        }
    }
}
