/*
 * One fragment class serves both pager pages, and its "type" argument ("lang" or "store") decides
 * which section is visible. Each instance, on view creation, requests an API token, stores it in
 * Global, and then loads the store list into a RecyclerView. Tapping a language tells the host
 * activity to move to page two. Tapping a store saves its codes, name and currency to preferences
 * and clears the cart and wishlist tables. It then switches the app language if the choice differs
 * from the start language and restarts into HomeActivity. A loading overlay is shown before the
 * token request and hidden when a request ends.
 */
package com.lorbelia.riva.ChangeStore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Model.GetTokenResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.RequestInterfaceForIP
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.firebase.analytics.FirebaseAnalytics
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys; newInstance and onCreate use the same literal strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SelectLangStoreOnStartFragment : Fragment() {
    private var param1: String? = null
    private var mActivity: Activity? = null
    private var type: String? = null
    var adapter: SelectStoreAdapter? = null
    private var helper: Helper? = null
    private var cd: ConnectionDetector? = null
    private var globalClass: Global? = null
    /**
     * Start values that the tapped store's values overwrite before they are written to
     * preferences.
     */
    private var strStoreCodeEn = "en"
    private var strStoreCodeAr = "ar"
    private var strStoreName = "International"
    private var strCurrency = "$"

    private var mCompositeDisposable: CompositeDisposable? = null
    var myApp: AppController? = null
    var layoutManager: GridLayoutManager? = null
    private var loadingView: LoadingView? = null
    private var relMainHolder: RelativeLayout? = null
    /**
     * Records the app language when the page is built. The store click compares it with the chosen
     * language to decide whether to call changeLanguage.
     */
    private var initialLang:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast ties this fragment to SelectLangOnStartActivity; any other host throws
        // ClassCastException.
        mActivity = activity as SelectLangOnStartActivity
        mCompositeDisposable = CompositeDisposable()
        globalClass = Global(mActivity!!)
        cd = ConnectionDetector(mActivity!!)
        helper = Helper(mActivity!!)
        myApp = AppController.getInstance()
        arguments?.let {
            param1 = it.getString("param1")
            type = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_lang_store_on_start, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up before initializeFields, because the token error handler shows its snackbar on
        // this view.
        relMainHolder = view.findViewById(R.id.relMainHolder)
        initializeFields()
        setFonts()
        setOnClickListener()
    }

    private fun initializeFields() {

        // Any type other than "lang", including null, shows the store section.
        if (type == "lang") {
            requireView().findViewById<LinearLayout>(R.id.linChangeLanguage).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linChangeStore).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linChangeLanguage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linChangeStore).visibility = View.VISIBLE

        }
        initialLang = if (myApp!!.isLangArebic) "ar" else "en"
        // Runs on both pages, since the pager creates both fragments at once.
        getToken()
    }

    private fun setOnClickListener() {

        // Each tap passes a fixed code; setPageTwo stores it and moves the pager.
        requireView().findViewById<TextView>(R.id.txtEnglish).setOnClickListener {
            (activity as SelectLangOnStartActivity).setPageTwo("en")
        }
        requireView().findViewById<TextView>(R.id.txtArabic).setOnClickListener {
            (activity as SelectLangOnStartActivity).setPageTwo("ar")

        }

    }

    private fun setFonts() {

        // Only "en" takes this branch. The empty strLang before a language is picked gives the
        // Arabic title and font, until setUserVisibleHint calls this again.
        if ((activity as SelectLangOnStartActivity).strLang == "en") {
            requireView().findViewById<TextView>(R.id.txtTitleStore).typeface = AppController.getInstance().fontSameBold
            // Lowercases and then capitalizes the first letter, for example "SELECT YOUR COUNTRY"
            // becomes "Select your country".
            requireView().findViewById<TextView>(R.id.txtTitleStore).text = resources.getString(R.string.select_your_country).lowercase().capitalize()

        } else {
            requireView().findViewById<TextView>(R.id.txtTitleStore).text = resources.getString(R.string.select_your_country_ar)
            requireView().findViewById<TextView>(R.id.txtTitleStore).typeface = AppController.getInstance().fontRev

        }

        requireView().findViewById<TextView>(R.id.txtTitleLang).typeface = AppController.getInstance().fontRev
        requireView().findViewById<TextView>(R.id.txtSubTitleLang).typeface = AppController.getInstance().fontSameBold

        requireView().findViewById<TextView>(R.id.txtArabic).typeface = AppController.getInstance().fontRev
        requireView().findViewById<TextView>(R.id.txtEnglish).typeface = AppController.getInstance().normalFont
    }

    private fun getToken() {
        val apiService = RequestInterfaceForIP.create()
        // setting up loadingView dialog
        if (!mActivity!!.isFinishing) {
            val builder = LoadingView.Builder(mActivity!!, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, 0)
            loadingView = builder.attachTo(mActivity!!)
            loadingView!!.show()
        }
        // The request runs on the IO scheduler and its result arrives on the main thread. The
        // composite holds the subscription.
        mCompositeDisposable?.add(
            apiService.getToken(globalClass!!.SECONDARY_DOMAIN + "get-token")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response -> handleTokenResponse(response) }
                ) { error -> handleTokenError(error) }
        )
    }

    private fun handleTokenResponse(getToken: GetTokenResponseModel) {

        val status = getToken.status
        // Only status 200 stores the tokens and goes on to the store list. Any other status, or a
        // null one, hides the loading overlay.
        if (status != null) {
            if (status == 200) {
                // Two tokens are read from data and stored in Global for later requests.
                val magentoToken = getToken.data?.access_token_mangento.toString()
                val mobToken = getToken.data?.access_token_mob.toString()
                Global.MAGENTO_TOKEN_HEADER = magentoToken
                // The header copy keeps the bare token, and this copy is a query string appended
                // to URLs such as the one in getCountries.
                Global.MAGENTO_TOKEN = "?token=" + magentoToken
                Global.MOB_TOKEN = mobToken
                // On success the overlay stays up, and getCountries hides it when the store list
                // request ends.
                getCountries()
            }
        }
        if (status != 200 && !mActivity!!.isFinishing) {
            loadingView?.hide()
        }
    }

    /**
     * Hides the overlay and, once the root view is found, shows a generic error snackbar.
     */
    private fun handleTokenError(error: Throwable) {
        if (!mActivity!!.isFinishing) {
            loadingView?.hide()
        }
        relMainHolder?.let { Global.showErrorSnackbar(it) }
    }

    private fun getCountries() {
        val apiService = RequestInterface.create()
        // The URL is DOMAIN + "allstores" + "?token=…", so it depends on handleTokenResponse
        // having set MAGENTO_TOKEN first.
        mCompositeDisposable?.add(apiService.getCountryStores(globalClass!!.DOMAIN + "allstores" + Global.MAGENTO_TOKEN)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Both outcomes hide the overlay first, unless the activity is finishing.
                if (!mActivity!!.isFinishing) {
                    if (loadingView != null && loadingView != null) {
                        loadingView!!.hide()
                    }
                }
                // Here the status is compared as the string "200", while the token response
                // compares an integer.
                if (it.combination.status == "200") {
                    // The websites list is cast to ArrayList for the adapter, which also receives
                    // the language chosen on page one.
                    adapter = SelectStoreAdapter(mActivity!!, it.combination.websites as ArrayList<Websites>, (activity as SelectLangOnStartActivity).strLang)
                    view?.findViewById<RecyclerView>(R.id.rvStoreList)?.layoutManager = LinearLayoutManager((activity as SelectLangOnStartActivity))
                    adapter!!.notifyDataSetChanged()
                    // Setting the adapter makes the list bind its rows.
                    requireView().findViewById<RecyclerView>(R.id.rvStoreList).adapter = adapter
                } else {
                    // A non-200 status shows the server's message instead of a list.
                    Global.showSnackbar(relMainHolder!!, it.combination.message)
                }
            }, {
                // A failed store request only hides the overlay and shows no message.
                if (!mActivity!!.isFinishing) {
                    if (loadingView != null && loadingView != null) {
                        loadingView!!.hide()
                    }
                }
            })
        )
    }

    /**
     * Builds one row per store. Each bind reads the host activity's strLang to choose the name,
     * font and layout direction.
     */
    inner class SelectStoreAdapter(private val mContext: Context, private val storeList: ArrayList<Websites>, val language: String) : RecyclerView.Adapter<SelectStoreAdapter.MyViewHolder>() {
        private var productWidth: Int = 0
        private var screenWidth: Int = 0
        private var productheight: Int = 0
        private var screenHeight: Int = 0
        private var arrListImage = ArrayList<ImageView>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lv_select_store_on_start, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * Binding sets the text, the click handler, the flag and the size fields for the row at
         * this position.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val displayMetrics = mContext.resources.displayMetrics

            if ((activity as SelectLangOnStartActivity).strLang == "en") {
                holder.itemView.findViewById<TextView>(R.id.txtCountryName).text = storeList[position].name
                holder.itemView.findViewById<TextView>(R.id.txtCountryName).typeface = AppController.getInstance().normalFont
                holder.itemView.layoutDirection = View.LAYOUT_DIRECTION_LTR

            } else {
                holder.itemView.findViewById<TextView>(R.id.txtCountryName).typeface = AppController.getInstance().fontRev
                holder.itemView.findViewById<TextView>(R.id.txtCountryName).text = storeList[position].name_ar
                holder.itemView.layoutDirection = View.LAYOUT_DIRECTION_RTL

            }

            // The row id is set to its position, and the click loop below uses it to find the
            // matching index.
            holder.itemView.id = position
            // Saves the chosen store, clears cart and wishlist, then opens the home screen
            holder.itemView.setOnClickListener { v ->
                try {
                    // Walks the indices 0 to size-1 and runs the body only where i equals the row
                    // id. For example, with 5 stores and a tap on row 2, the body runs once at i =
                    // 2. An empty list skips everything.
                    var i = 0
                    val l = storeList.size
                    if (l > 0) {
                        do {
                            if (holder.itemView.id == i) {
                                strStoreCodeEn = storeList[position].store_code_en
                                strStoreCodeAr = storeList[position].store_code_ar
                                strStoreName = storeList[position].name
                                strCurrency = storeList[position].currency_code_en

                                // The helper is opened before both table deletes and closed after
                                // them.
                                helper?.open()
                                helper?.deleteAll("shoppingcart")
                                helper?.deleteAll("wishlist")
                                helper?.close()
                                AppController.getInstance().left_menu_set = false
                                // Setting "first_time" to "no" marks setup as done. The keys "en"
                                // and "ar" hold the store code for each language, "KUWAIT" holds
                                // the store name, and "currency" holds the currency code.
                                SharedPreferencesManager.writeString(mContext, "first_time", "no")
                                SharedPreferencesManager.writeString(mContext, "en", strStoreCodeEn)
                                SharedPreferencesManager.writeString(mContext, "ar", strStoreCodeAr)
                                SharedPreferencesManager.writeString(mContext, "KUWAIT", strStoreName)
                                SharedPreferencesManager.writeString(mContext, "currency", strCurrency)
                                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext)
                                //Lang_handel
                                if(initialLang!=(activity as SelectLangOnStartActivity).strLang){
                                    if ((activity as SelectLangOnStartActivity).strLang == "en") {
                                        myApp?.changeLanguage()
                                    } else if ((activity as SelectLangOnStartActivity).strLang == "ar") {
                                        myApp?.changeLanguage()

                                    }
                                }
                                // Runs after any language change, so the recorded property
                                // reflects myApp.lang at that point.
                                mFirebaseAnalytics.setUserProperty("app_language", myApp!!.lang)

                                val intent = Intent(mContext, HomeActivity::class.java)
                                // CLEAR_TASK together with NEW_TASK clears the back stack, so
                                // HomeActivity becomes the only screen; finish() also closes this
                                // activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent)
                                mActivity!!.finish()
                            }
                            ++i
                        } while (i < l)
                    }
                } catch (e: Exception) {
                    // Any exception in the click is printed, and the screen stays as it was.
                    e.printStackTrace()
                }

            }

            // A code not in this list sets no flag, so the row keeps whatever image its layout or
            // recycled view already had.
            when (storeList[position].code) {
                "kuwait" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.kuwait))
                "bahrain" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.bahrain))
                "ksa" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.ksa))
                "uae" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.uae))
                "base" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.international))
                "oman" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.oman))
                "qatar" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag).setImageDrawable(ContextCompat.getDrawable( mContext, R.drawable.qatar))
            }

            screenWidth = displayMetrics.widthPixels
            productWidth = screenWidth
            // Height is width / 1.75, truncated. For example, a width of 1080 gives 617, and
            // screenHeight then becomes 308.
            productheight = (screenWidth.toDouble() / 1.75).toInt()
            screenHeight = productheight / 2

            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, productheight)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        override fun getItemCount(): Int {
            return storeList.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * With the single-argument FragmentPagerAdapter this is called as pages change. Once the list
     * has loaded, it reapplies fonts and rebinds rows, so the language picked on page one takes
     * effect.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && adapter != null) {
            setFonts()
            adapter?.notifyDataSetChanged()
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SelectLangStoreOnStartFragment().apply {
                // The arguments are read back in onCreate under the same keys.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
