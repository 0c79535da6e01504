/*
 * Binds a horizontal list of collection items into timeline cells that show an image, GIF or video
 * thumbnail, with an optional "new" badge, and routes each tap to a screen or event. Layout sizes,
 * titles, the timeline flag, the group id and the per-position badge list come in through the
 * constructor and are read on every bind. Each bind looks its views up with findViewById on the
 * holder's item view rather than caching them in the holder. A tap is dispatched on the item's
 * collection-group, subcategory, type and media_type flags, in a fixed order of precedence. Some
 * taps start an activity, others post a CollectionData on the default EventBus, and timeline taps
 * also record the view and clear the badge.
 */
package com.lorbelia.riva.HOME.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.Category.Algolia.Editorials.EditorialsActivity
import com.lorbelia.riva.Category.ExtendedCategoryActivity
import com.lorbelia.riva.HOME.Model.CollectionData
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.ProductWebActivity
import com.lorbelia.riva.HOME.SubCollectionActivity
import com.lorbelia.riva.HOME.TimeStoryFragmentActivity
import com.lorbelia.riva.HOME.VideoActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper

import de.hdodenhof.circleimageview.CircleImageView

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

/**
 * The context is dereferenced with !! while the fields are set up, so it must be non-null or
 * construction throws a NullPointerException. When arrlBadge is non-empty, it is indexed by the
 * same positions as dataList and so must be at least as long.
 */
class TimeLineAdapter constructor(private val dataList: ArrayList<CollectionListItemModel>,
                                  private val context: Activity?,
                                  private val image_Height: Int,
                                  private val image_Width: Int,
                                  private val image_Margin: Int,
                                  private val top_margin: Int,
                                  private val bottom_margin: Int,
                                  private val collectionTitle: String,
                                  private val collectionSubTitle: String,
                                  private val is_timeline: String,
                                  private var group_id: Int,
                                  var arrlBadge: ArrayList<Int>?,
                                  private val typeNormal: Typeface,
                                  private val typeSemibold: Typeface,
                                  private val typeBold: Typeface,
                                  var fromHome: Boolean)
    : RecyclerView.Adapter<TimeLineAdapter.ViewHolder>() {
    /**
     * Both helpers are built eagerly from the forced non-null context and are used only by
     * timeline taps, to record that an item was viewed.
     */
    private val globalClass: Global = Global(context!!)
    private val helper = Helper(context!!)
    private var fiveDpMargin = 5
    private var amazingPrice = AppController.instance.amazingPrice
    var colorFinalPrice: Int = context?.resources?.getColor(R.color.primary_text) ?: 0
    var colorRegularPrice: Int = context?.resources?.getColor(R.color.regular_price) ?: 0
    var colorAmazingPrice: Int = context?.resources?.getColor(R.color.final_price) ?: 0

    /**
     * Property initializers and the init block run in declaration order, so this value is read
     * before init runs, and the fifteen and twenty dp values are read after it.
     */
    private var tenDpMargin = context?.resources?.getDimension(R.dimen.ten_dp)!!.toInt()

    init {
        // replaces the default margin with the dimension resource
        fiveDpMargin = context!!.resources.getDimension(R.dimen.five_dp).toInt()
    }

    private var fifteenDpMargin: Int = context!!.resources.getDimension(R.dimen.fifteen_dp).toInt()
    private var twentyDpMargin: Int = context!!.resources.getDimension(R.dimen.twenty_dp).toInt()

    /**
     * The cell is inflated with attachToRoot false because RecyclerView attaches the item view
     * itself; the parent's context is kept in the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.home_timeline_view, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Views are reused, so every visibility and layout value set in one branch is also set in the
     * other branches; otherwise a recycled cell would keep the state of the item it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // When either the title or the subtitle is the string "0", the cell root gets a bottom
        // margin of tenDpMargin.
        if (collectionTitle == "0" || collectionSubTitle == "0") {
            params.setMargins(0, 0, 0, tenDpMargin)
            holder.itemView.findViewById<RelativeLayout>(R.id.relTimeLine).layoutParams = params
        }

        // The image is sized to the fixed width and height passed to the adapter; its margins are
        // filled in further down, depending on position and language.
        val params1 = LinearLayout.LayoutParams(image_Width, image_Height)
        val params2 = LinearLayout.LayoutParams(image_Width, context?.resources?.getDimension(R.dimen.fifteen_dp)?.toInt()
                ?: 0)
        val params3 = LinearLayout.LayoutParams(image_Width, LinearLayout.LayoutParams.WRAP_CONTENT)
        holder.itemView.findViewById<ImageView>(R.id.imgBrandTimeLine).visibility = View.VISIBLE
        // This media_type check ignores case, while the tap handler below matches "V", "E", "I"
        // and "G" case-sensitively.
        if (dataList[position].media_type.equals("I", true)) {
            // For images, the brand view is loaded and then hidden, and only the circular view
            // stays on screen. A non-empty image URL is loaded as a still image; otherwise
            // media_file is loaded as a GIF.
            if (dataList[position].getImage() != null && dataList[position].getImage()?.equals("", ignoreCase = false) == false)
                Global.loadImagesUsingCoil(context as Activity, dataList[position].getImage(), holder.itemView.findViewById(R.id.imgBrandTimeLine)) else
                Global.loadGifUsingCoil(context as Activity, dataList[position].media_file, holder.itemView.findViewById(R.id.imgBrandTimeLine))
            holder.itemView.findViewById<ImageView>(R.id.imgBrandTimeLine).visibility = View.GONE

            if (dataList[position].getImage() != null && dataList[position].getImage()?.equals("", ignoreCase = false) == false)
                Global.loadImagesUsingCoil(context as Activity, dataList[position].getImage(), holder.itemView.findViewById(R.id.circular_image)) else
                Global.loadGifUsingCoil(context, dataList[position].media_file, holder.itemView.findViewById(R.id.circular_image))
        } else if (dataList[position].media_type.equals("V", true)) {
            // Videos show their thumbnail, or Global.strNoImage when it is null or empty. The
            // brand view is hidden, and this branch does not load the circular view.
            Global.loadImagesUsingCoil(context as Activity,if (dataList[position].media_thumbnail != null && dataList[position].media_thumbnail != "") dataList[position].media_thumbnail else Global.strNoImage,holder.itemView.findViewById(R.id.imgBrandTimeLine))
            holder.itemView.findViewById<ImageView>(R.id.imgBrandTimeLine).visibility = View.GONE
        } else {
            // Any other media type puts media_file into the brand view as a GIF when it is
            // non-empty. If it is empty, the still image is used, or the placeholder when that is
            // empty too. The circular view gets the same image-or-GIF choice as the image branch,
            // and the brand view stays visible.
            if (dataList[position].media_file != null && dataList[position].media_file != "") {
                Global.loadGifUsingCoil(context as Activity, dataList[position].media_file, holder.itemView.findViewById(R.id.imgBrandTimeLine))
            } else {
                Global.loadImagesUsingCoil(context as Activity, if (dataList[position].getImage() != null && dataList[position].getImage()?.equals("", ignoreCase = false) == false)
                    dataList[position].getImage() else Global.strNoImage, holder.itemView.findViewById(R.id.imgBrandTimeLine))
            }

            if (dataList[position].getImage() != null && dataList[position].getImage()?.equals("", ignoreCase = false) == false)
                Global.loadImagesUsingCoil(context, dataList[position].getImage(), holder.itemView.findViewById(R.id.circular_image)) else
                Global.loadGifUsingCoil(context, dataList[position].media_file, holder.itemView.findViewById(R.id.circular_image))
            holder.itemView.findViewById<ImageView>(R.id.imgBrandTimeLine).visibility = View.VISIBLE
        }

        // The badge shows only when all of these hold: is_timeline is "1", arrlBadge is non-empty,
        // and the entry at this position is 0. In every other case it is hidden.
        if (is_timeline == "1") {
            if (arrlBadge != null && arrlBadge!!.size > 0) {
                if ((arrlBadge != null) && (arrlBadge!![position] == 0)) {
                    // Only the first cell gets explicit badge layout params, aligned to the top
                    // and to the right in Arabic or the left otherwise. Example for the non-Arabic
                    // case: margins are left 10dp, top 5dp, right 5dp, bottom 5dp. In the Arabic
                    // case the 10dp moves to the right side.
                    if (position == 0) {
                        val RP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        RP.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        if (AppController.instance.isLangArebic()){
                            RP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            RP.setMargins(fiveDpMargin, fiveDpMargin, tenDpMargin, fiveDpMargin)
                        }else{
                            RP.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            RP.setMargins(tenDpMargin, fiveDpMargin, fiveDpMargin, fiveDpMargin)
                        }
                        holder.itemView.findViewById<TextView>(R.id.txtNewBadge).layoutParams = RP
                    }

                    holder.itemView.findViewById<TextView>(R.id.txtNewBadge).visibility = View.VISIBLE
                } else holder.itemView.findViewById<TextView>(R.id.txtNewBadge).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.txtNewBadge).visibility = View.GONE
            }
        }else{
            holder.itemView.findViewById<TextView>(R.id.txtNewBadge).visibility = View.GONE
        }

        // The first cell gets image_Margin on both sides; later cells get it on one side only, the
        // left in Arabic and the right otherwise. Example with image_Margin 8 in English: the
        // first cell is 8/0/8/0 and later cells are 0/0/8/0, so each gap between cells is 8.
        if (position == 0) {
            params1.setMargins(image_Margin, 0, image_Margin, 0)
            params2.setMargins(image_Margin, context?.resources?.getDimension(R.dimen.five_dp)?.toInt() ?: 0, image_Margin, 0)
        }else {
            if (AppController.instance.isLangArebic()) {
                params1.setMargins(image_Margin, 0, 0, 0)
                params2.setMargins(image_Margin, context?.resources?.getDimension(R.dimen.five_dp)?.toInt()
                        ?: 0, 0, 0)
            } else {
                params1.setMargins(0, 0, image_Margin, 0)
                params2.setMargins(0, context?.resources?.getDimension(R.dimen.five_dp)?.toInt()
                        ?: 0, image_Margin, 0)
            }
        }

        holder.itemView.findViewById<ImageView>(R.id.imgBrandTimeLine).layoutParams = params1

        // The circular image's existing LinearLayout params are changed in place rather than
        // replaced. The first cell gets a 5dp start and end margin, and later cells get only the
        // 5dp end margin.
        if (position == 0) {
            val paramsS: LinearLayout.LayoutParams = holder.itemView.findViewById<CircleImageView>(R.id.circular_image).layoutParams as LinearLayout.LayoutParams
            paramsS.marginStart = context?.resources?.getDimension(R.dimen.five_dp)?.toInt()!!
            val paramsSE: LinearLayout.LayoutParams = holder.itemView.findViewById<CircleImageView>(R.id.circular_image).layoutParams as LinearLayout.LayoutParams
            paramsSE.marginEnd = context?.resources?.getDimension(R.dimen.five_dp)?.toInt()!!
        } else {
            val paramsSM: LinearLayout.LayoutParams = holder.itemView.findViewById<CircleImageView>(R.id.circular_image).layoutParams as LinearLayout.LayoutParams
            paramsSM.marginEnd = context?.resources?.getDimension(R.dimen.five_dp)?.toInt()!!
        }

        holder.itemView.findViewById<TextView>(R.id.txtNewBadge).typeface = typeBold

        // The listener reads the position captured when the cell was bound. The branches are
        // checked in order, and only the first one that matches runs; an item that matches none of
        // them does nothing when tapped.
        holder.itemView.findViewById<LinearLayout>(R.id.lnrMainTimeLine).setOnClickListener { view: View? ->
            if (dataList[position].has_collection_groups != null && dataList[position].has_collection_groups == 1) {

                // An item that has collection groups opens the sub-collection screen before the
                // timeline and type checks are reached, passing its id, its title and the fromHome
                // flag.
                val intent = Intent(context, SubCollectionActivity::class.java)
                intent.putExtra("id", dataList[position].id)

                intent.putExtra("name", dataList[position].title)
                intent.putExtra("from_home", fromHome)
                context!!.startActivity(intent)
            } else if (is_timeline == "1") {
                // id is forced non-null and parsed with toInt, so a null or non-numeric id throws
                // here. This happens before the badge is hidden and before navigation.
                globalClass.insertUpdateTimeline(helper, group_id, dataList[position].id!!.toInt())
                holder.itemView.findViewById<TextView>(R.id.txtNewBadge).visibility = View.GONE
                // The badge is hidden on this cell right away. The position is also marked as seen
                // in the app-wide badge list, which keeps the state outside this adapter.
                AppController.instance.arrListTmLineBadge[position] = 1

                val i = Intent(context, TimeStoryFragmentActivity::class.java)
                // The whole list is passed as a Serializable together with the tapped position, so
                // the story screen can start at that item and page through the rest. Two home
                // events are then logged, one labelled "Collection Group" and one labelled "Time
                // Line".
                i.putExtra("arrList", dataList as Serializable)
                i.putExtra("post", position)
                i.putExtra("group_id", group_id)
                context!!.startActivity(i)
                Global.homeEvents(group_id.toString(), "Collection Group", collectionTitle)
                Global.homeEvents(group_id.toString(), "Time Line", collectionTitle)
            } else {
                // The subcategory check comes before the type checks, so an item with
                // has_subcategory 1 always opens the extended category screen, whatever its type.
                if (dataList[position].has_subcategory != null && dataList[position].has_subcategory == 1) {
                    val intentCat = Intent(context, ExtendedCategoryActivity::class.java)
                    intentCat.putExtra("model", dataList[position])
                    context!!.startActivity(intentCat)
                } else if (dataList[position].type.equals("P", true)) {
                    // Each analytics call is wrapped so that an exception from logging is
                    // swallowed and does not stop the navigation that follows.
                    try {
                        Global.homeEvents(dataList[position].type_id.toString(), "Product", dataList[position].title.toString())
                    } catch (e: Exception) {
                    }

                    // When has_term is 1, a product opens the web screen with banner_height 0;
                    // otherwise it opens the native product detail screen using type_id.
                    if (dataList[position].has_term != null && dataList[position].has_term == 1) {
                        val i = Intent(context, ProductWebActivity::class.java)
                        i.putExtra("banner_height", 0)
                        i.putExtra("model", dataList[position])
                        context!!.startActivity(i)
                    } else {
                        val i = Intent(context, ProductDetailActivity::class.java)
                        i.putExtra("id", dataList[position].type_id)
                        i.putExtra("name", dataList[position].title)
                        context!!.startActivity(i)
                    }
                } else if (dataList[position].type.equals("C", true)) {

                    // A Branch VIEW_ITEMS event is logged for every category tap. The canonical
                    // identifier "Category/<title>" is set only when the title is non-empty.
                    val branchUniversalObject = BranchUniversalObject()
                    if (dataList[position].title != null && !(dataList[position].title!!.length == 0))
                        branchUniversalObject.setCanonicalIdentifier("Category/${dataList[position].title}")
                    BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                            .addContentItems(branchUniversalObject)
                            .logEvent(context)

                    if (dataList[position].title != null && !(dataList[position].title!!.length == 0)) {
                        Global.itemCategryMain(dataList[position].title.toString())
                    }


                    // A category with terms opens the web screen with this row's image height as
                    // banner_height. Without terms, the adapter starts no screen itself and
                    // instead posts a CollectionData carrying that height and the item to the
                    // default EventBus.
                    if (dataList[position].has_term != null && dataList[position].has_term?.equals(1) == true) {
                        val i = Intent(context, ProductWebActivity::class.java)
                        i.putExtra("banner_height", image_Height)
                        i.putExtra("model", dataList[position])
                        context!!.startActivity(i)
                        try {
                            Global.homeEvents(dataList[position].type_id.toString(), "Collection With Terms", dataList[position].title.toString())
                        } catch (e: Exception) {
                        }
                    } else {
                        EventBus.getDefault().post(CollectionData(image_Height, dataList[position]))
                        try {
                            Global.homeEvents(dataList[position].type_id.toString(), "Category", dataList[position].title.toString())
                        } catch (e: Exception) {
                        }
                    }
                } else if (dataList[position].media_type != null && dataList[position].media_type.equals("V", ignoreCase = false)) {
                    val i = Intent(context, VideoActivity::class.java)
                    i.putExtra("video_path", dataList[position].media_file)
                    i.putExtra("name", dataList[position].title)
                    context!!.startActivity(i)

                } else if (dataList[position].type.equals("E", ignoreCase = false)) {
                    context!!.startActivity(Intent(context, EditorialsActivity::class.java)
                            .putExtra("id", dataList[position].type_id)
                            .putExtra("name", dataList[position].title))
                    try {
                        Global.homeEvents(dataList[position].type_id.toString(), "edits", dataList[position].title.toString())
                    } catch (e: Exception) {
                    }

                } else if ((dataList[position].media_type != null && dataList[position].media_type.equals("I", ignoreCase = false)
                                || dataList[position].media_type != null && dataList[position].media_type.equals("G", ignoreCase = false)) && !fromHome) {
                    if (dataList[position].category_id != null && dataList[position].category_id.toString().length > 0)
                        dataList[position].type_id = dataList[position].category_id.toString()
                    if (dataList[position].category_path != null && dataList[position].category_path?.length != 0)
                        dataList[position].path = dataList[position].category_path
                    if (dataList[position].category_level != null && dataList[position].category_level?.length != 0)
                        dataList[position].lvl = dataList[position].category_level
                    if (dataList[position].name != null && dataList[position].name?.length != 0)
                        dataList[position].title = dataList[position].name

                    EventBus.getDefault().post(CollectionData(image_Height, dataList[position]))

                }
            }
        }
    }

    /**
     * The item count comes from dataList alone, and the badge list is indexed against these same
     * positions.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The holder keeps only the item view and its context. bind has an empty body and is not
     * called by this adapter, which does all of its binding in onBindViewHolder.
     */
    class ViewHolder constructor(view: View, val activity: Context)
        : RecyclerView.ViewHolder(view) {

        fun bind(dataList: List<CollectionListItemModel>, context: Activity?, image_Width: Int, image_Height: Int, image_Margin: Int) {

        }

    }
}
