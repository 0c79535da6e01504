/*
 * Shows a screen of questions and answers fetched from the server as an expandable list. On
 * creation it sets up the toolbar and back arrow, then, only when a connection is reported,
 * requests the list for the current language on an IO thread. Back on the main thread it hands the
 * items to FAQAdapter. Each row renders its answer as HTML through MyTagHandler and opens or
 * closes on tap, storing that state in its Data item so recycled rows are restored.
 */
package com.lorbelia.riva.FAQ

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.loadingdialog.LoadingView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_faq.*
import kotlinx.android.synthetic.main.lv_faq_items.view.*

import org.xml.sax.XMLReader

class FAQActivity : BaseActivity() {
    private lateinit var mToolbar: Toolbar
    var layoutManager: GridLayoutManager? = null

    private lateinit var typeNormal: Typeface
    private lateinit var typeMedium: Typeface
    private lateinit var typeSemibold: Typeface
    private lateinit var typeBold: Typeface

    private lateinit var globalClass: Global
    lateinit var myApp: AppController
    private lateinit var cd: ConnectionDetector


    /**
     * When true, getFAQ skips creating and showing the loading overlay.
     */
    private var isFromRefresh: Boolean = false
    private lateinit var loadingView: LoadingView
    /**
     * Holds the FAQ request subscription; created in init before getFAQ runs.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq )
        init()

        setTypeface()


    }

    /**
     * Must run before setTypeface, which reads the myApp set here, and prepares everything getFAQ
     * uses: the disposable, globalClass and the connection check.
     */
    private fun init() {
        mCompositeDisposable = CompositeDisposable()
        myApp  = applicationContext as AppController
        cd  = ConnectionDetector(this)
        globalClass  = Global(this)

        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) // show back button
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The back arrow points right when isLangArebic() is true and left otherwise, then is
        // tinted black with SRC_ATOP so only its drawn pixels take the colour.
        val upArrow = if (AppController.getInstance().isLangArebic()) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


        txtHead.text = resources.getString(R.string.faqs)


        // Without a connection no request is made and the list stays empty, with no message shown.
        if (cd.isConnectingToInternet) {
            getFAQ()

        }
    }

    /**
     * Reads fonts from myApp, so it relies on init having assigned it; only the header text
     * actually gets a typeface here.
     */
    private fun setTypeface() {
        typeMedium = myApp.semiBold
        typeNormal = myApp.normalFont
        typeSemibold = myApp.semiBold
        typeBold = myApp.boldFont

        txtHead.setTypeface(typeBold)


    }

    private fun getFAQ() {
        // When isFromRefresh is false, a black cyclic loading overlay is attached over this
        // activity and shown; both the success and error callbacks hide it.
        if (!isFromRefresh) {
            loadingView = LoadingView.Builder(this, false)
                    .setProgressColorResource(R.color.black)
                    .setBackgroundColorRes(R.color.bg_color)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .setCustomMargins(0, 0, 0, 0)
                    .attachTo(this)
                    .also {
                        it.show()
                    }
        }

        var ri = RequestInterface.create()
        if (mCompositeDisposable != null) {
            // The URL is SECONDARY_DOMAIN followed by faq?lang= and myApp.lang, so with a lang of
            // en it ends in faq?lang=en. The work runs on the IO scheduler and results arrive on
            // the main thread, which the view updates below require.
            this!!.mCompositeDisposable!!.add(ri.getFAQ(
                    Global.MOB_TOKEN,
                    globalClass.SECONDARY_DOMAIN + "faq?lang=" + myApp.lang
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ model ->
                        loadingView.hide()
                        // Any status other than 200 leaves the list unset without feedback; an
                        // error likewise only hides the overlay.
                        if (model.status == 200) {
                            // model.data is cast to ArrayList, and a new adapter and
                            // LinearLayoutManager are installed on each successful response.
                            var adapter = FAQAdapter(this, model.data as ArrayList<Data>)
                            rcyFaq.layoutManager = LinearLayoutManager(this)
                            adapter.notifyDataSetChanged()
                            rcyFaq.adapter = adapter


                        }

                    }, { error ->
                        loadingView.hide()
                    }))
        }
    }


    /**
     * The toolbar's home button closes the activity; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Binds each Data item to an expandable row; faqList is the list received from the server, and
     * its is_open flags keep each row's expanded state across view recycling.
     */
    inner class FAQAdapter(private val mContext: Context, private val faqList: ArrayList<Data>) : RecyclerView.Adapter<FAQAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.lv_faq_items, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


            holder.itemView.txtQuestion.text = faqList[position].question
            holder.itemView.txtQuestion.typeface = AppController.getInstance().boldFont

            holder.itemView.txtAnswer.typeface = AppController.getInstance().normalFont
            // The answer is parsed as HTML with MyTagHandler receiving the tags, so list items get
            // bullet or number prefixes; a new handler per row keeps its counters separate for
            // each answer.
            holder.itemView.txtAnswer.text =  Html.fromHtml(faqList[position].answer, null, MyTagHandler())
            holder.itemView.id = position
            holder.lnrAnswer.tag = faqList[position]
            var h = holder.lnrAnswer.tag
            holder.imgArrow.setColorFilter(mContext.resources.getColor(R.color.black))
            // Rows are recycled, so every view is reset from is_open here: open shows the answer,
            // turns the arrow 90 degrees (270 when isLangArebic() is true) and hides the divider,
            // while closed reverses all three.
            if (faqList[position].is_open){
                holder.lnrAnswer.visibility = View.VISIBLE
                if (AppController.getInstance().isLangArebic()) {
                    holder.imgArrow.setRotation(270f)
                } else {
                    holder.imgArrow.setRotation(90f)
                }
                holder.lnrDivline.visibility = View.GONE
            }else {
                holder.lnrAnswer.visibility = View.GONE
                holder.imgArrow.setRotation(0f)
                holder.lnrDivline.visibility = View.VISIBLE
            }


                // The tap toggles on the answer's current visibility and writes the new state back
                // to the item, so a later rebind of this position shows the same state; the
                // listener captures position as it was at bind time.
                holder.relQuestion.setOnClickListener(View.OnClickListener {
                    if (holder.lnrAnswer.visibility != View.VISIBLE) {
                        faqList[position].is_open = true
                        holder.lnrAnswer.visibility = View.VISIBLE
                        if (AppController.getInstance().isLangArebic()) {
                            holder.imgArrow.setRotation(270f)
                        } else {
                            holder.imgArrow.setRotation(90f)
                        }
                        holder.lnrDivline.visibility = View.GONE
                    } else {
                        faqList[position].is_open = false
                        holder.lnrAnswer.visibility = View.GONE
                        holder.imgArrow.setRotation(0f)
                        holder.lnrDivline.visibility = View.VISIBLE
                    }
                })

        }

        override fun getItemCount(): Int {
            return faqList.size
        }

        /**
         * Caches the row's container views; the text views are reached through synthetic
         * properties on itemView instead.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var relQuestion: RelativeLayout
            var lnrAnswer: LinearLayout
            var imgArrow: ImageView
            var lnrDivline: LinearLayout

            init {


                relQuestion = itemView.findViewById(R.id.relQuestion)
                lnrAnswer = itemView.findViewById(R.id.lnrAnswer)
                imgArrow = itemView.findViewById(R.id.imgArrow)
                lnrDivline = itemView.findViewById(R.id.lnrDivline)

            }
        }
    }

    /**
     * Adds list prefixes for tags the Html parser passes here: parent records whether the latest
     * list tag was ul or ol, and index counts numbered items for this handler.
     */
    inner class MyTagHandler : Html.TagHandler {
        var parent: String? = null
        var first = true
        var index = 1

        // Called for both the opening and closing tag, so "first" toggles to emit the prefix only once per item.
        override fun handleTag(opening: Boolean, tag: String, output: Editable,
                               xmlReader: XMLReader) {
            if (tag == "ul") {
                parent = "ul"
            } else if (tag == "ol") {
                parent = "ol"
            }
            // For an ol with two items, the opening li appends a newline, a tab and 1., then index
            // becomes 2; the closing li only resets first; the second opening li appends 2. in the
            // same way. Under ul each item gets a bullet instead, and if no ul or ol has been
            // seen, parent is null and items are numbered. A tag named &nbsp; is treated the same
            // way as li.
            if (tag == "li" || tag == "&nbsp;")
            {
                if (parent == "ul") {
                    if (first) {
                        output.append("\n\t\u2022")
                        first = false
                    } else {
                        first = true
                    }
                } else {
                    if (first) {
                        output.append("\n\t" + index + ". ")
                        first = false
                        index++
                    } else {
                        first = true
                    }
                }
            }
        }
    }


}
