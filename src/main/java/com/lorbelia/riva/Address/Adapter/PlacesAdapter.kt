/*
 * Shows BaseModel results, each with a name and an address, in a list that recycles its rows. The
 * adapter keeps its own two copies of the list it is given. It serves the count, the items and the
 * rows from the filtered copy, not from ArrayAdapter's internal list. Each row stores an
 * ErgebnisHolder in its tag, so a recycled row can be filled again without looking up its views.
 */
package com.lorbelia.riva.Address.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.lorbelia.riva.Address.Model.BaseModel
import com.lorbelia.riva.R
import java.util.ArrayList

/**
 * No list is passed to super, so ArrayAdapter's own list stays empty. getCount and getItem are
 * overridden to read mListFilter instead.
 */
class PlacesAdapter(protected var mContext: Context, objects: ArrayList<BaseModel>) :
    ArrayAdapter<BaseModel>(mContext, android.R.layout.simple_list_item_1) {
    protected var mListOriginal: ArrayList<BaseModel>? = null
    protected var mListFilter: ArrayList<BaseModel>? = null

    init {
        // ArrayList(objects) makes a shallow copy, so later adds or removes on the caller's list
        // do not change what this adapter shows.
        mListOriginal = ArrayList(objects)
        mListFilter = ArrayList(objects)
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val h: ErgebnisHolder
        // The item is read before the row is inflated or reused. A position at or beyond
        // mListFilter's size throws here.
        val res = mListFilter!![position]
        if (view == null) {
            val inflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.places_item, parent, false)
            h = ErgebnisHolder()
            h.txtTitle = view!!.findViewById(R.id.txtTitle) as TextView
            h.txtAddress = view.findViewById(R.id.txtAddress) as TextView
            // The holder is stored in the tag so the else branch can reuse these TextViews when
            // this row is recycled.
            view.setTag(h)
        } else {
            h = view.getTag() as ErgebnisHolder
        }
        h.txtTitle!!.setText(res.getName())
        h.txtAddress!!.setText(res.getAddress())
        return view
    }

    override fun getCount(): Int {
        return mListFilter!!.size
    }

    override fun getItem(position: Int): BaseModel {
        return mListFilter!![position]
    }

    class ErgebnisHolder {
        var txtTitle: TextView? = null
        var txtAddress: TextView? = null
    }
}
