/*
 * Shows the store credit balance and transaction history for the user id stored under user_id. It
 * loads once on create and again on each swipe-to-refresh, but only when a connection is
 * available. onCreate sets up the toolbar, fonts and listeners, and only then calls
 * getStoreCreditTransactions. That method sends an RxJava request on an IO thread and passes the
 * parsed model to handleResponse, or the failure to handleError, on the main thread. The
 * isFromRefresh flag, set by the refresh listener and read by the fetch, decides whether the
 * full-screen LoadingView appears or the swipe spinner stands in for it.
 */
package com.lorbelia.riva.MyAccount

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_store_credit_transaction.*

class StoreCreditTransActivity : BaseActivity() {
    private lateinit var appController: AppController
    private var mToolbar: Toolbar? = null
    private lateinit var globalClass: Global
    private var loading: Dialog? = null
    // Read once in init from the user_id preference and placed as a path segment of the request
    // URL.
    private var strUserId: String = ""
    // Created in init before any fetch runs, so in the normal flow the null check in
    // getStoreCreditTransactions passes and the request is added here.
    private var mCompositeDisposable: CompositeDisposable? = null
    private lateinit var cd: ConnectionDetector
    // True while a fetch was started by pull-to-refresh; it stops the LoadingView from showing and
    // is reset at the end of handleResponse.
    private var isFromRefresh: Boolean = false
    private var loadingView: LoadingView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_credit_transaction)
        init()
        setFont()
        onClickListeners()
        // The fetch comes last because it needs cd, globalClass, strUserId and the RecyclerView
        // layout manager, all set up in init.
        if (cd.isConnectingToInternet)
            getStoreCreditTransactions()
        else
            Global.showSnackbar(swipe_refresh_layout, resources.getString(R.string.noInternet))
    }

    private fun init() {
        appController=applicationContext as AppController
        mCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(this)
        globalClass=Global(this)
        strUserId=SharedPreferencesManager.getString(this, "user_id", "")
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; the built-in
        // title is hidden and txtHead shows the heading instead.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        // When isLangArebic is set the up arrow uses ic_arrow_right, otherwise ic_arrow_left;
        // SRC_ATOP then tints the chosen icon black while keeping its shape.
        if (AppController.getInstance().isLangArebic)
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.setText(resources.getString(R.string.my_wallet))
        txtHead.setTypeface(AppController.getInstance().boldFont)

        rvStoreCredit.setLayoutManager(LinearLayoutManager(this))

        // A pull sets isFromRefresh before fetching, so no LoadingView is stacked over the swipe
        // spinner; the spinner shows for a fixed 1000 ms and is hidden before the request starts,
        // not when it finishes.
        swipe_refresh_layout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            isFromRefresh = true
            swipe_refresh_layout.setRefreshing(true)
            // Fetching data from server
            swipe_refresh_layout.postDelayed(Runnable {
                swipe_refresh_layout.setRefreshing(false)
                if (cd.isConnectingToInternet)
                    getStoreCreditTransactions()
                else
                    Global.showSnackbar(swipe_refresh_layout, resources.getString(R.string.noInternet))
            }, 1000)
        })
    }

    private fun setFont() {
        txtEmpty.setTypeface(appController.boldFont)
        txtNoTransDesc.setTypeface(appController.normalFont)
        txtStartShopping.setTypeface(appController.semiBold)

        txtBalanceLabel.setTypeface(appController.boldFont)
        txtBalanceDesc.setTypeface(appController.normalFont)
        txtBalanceAmount.setTypeface(appController.boldFont)
        txtTransactionHistory.setTypeface(appController.boldFont)
    }

    private fun onClickListeners() {
        txtStartShopping.setOnClickListener {
            val intent = Intent(this@StoreCreditTransActivity, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK ends every activity in the current task, so
            // HomeActivity becomes the only screen and back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /*
    * Fetches the store credit balance and transactions from the server
    * */
    private fun getStoreCreditTransactions() {
        // Only a non-refresh fetch builds and shows the LoadingView; loadingView stays null until
        // the first such fetch, which is why the handlers hide it with safe calls.
        if (!isFromRefresh) {
            loadingView = LoadingView.Builder(this, false)
                    .setProgressColorResource(R.color.black)
                    .setBackgroundColorRes(R.color.bg_color)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .setCustomMargins(0, 0, 0, 0)
                    .attachTo(this)
            loadingView!!.show()
        }

        val ri = RequestInterface.create()
        if (mCompositeDisposable != null) {
            // The URL is DOMAIN + "customer/storecredit/" + user id + "/" + store code +
            // MAGENTO_TOKEN; for example, user 42 and store code en give DOMAIN +
            // customer/storecredit/42/en followed by the token. subscribeOn runs the call on the
            // IO scheduler, and observeOn delivers both callbacks on the main thread, where they
            // may touch views.
            mCompositeDisposable!!.add(ri.getStoreCreditTransactions(
                    globalClass.DOMAIN + "customer/storecredit/" + strUserId + "/" + AppController.getInstance().storeCode + Global.MAGENTO_TOKEN)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { storeCreditTransResponseModel ->
                                this.handleResponse(
                                        storeCreditTransResponseModel
                                )
                            },
                            { error -> this.handleError(error) }
                    ))
        }
    }

    //handling response of the store credit transactions api call
    private fun handleResponse(storeCreditTransResponseModel: StoreCreditTransResponseModel) {
        loadingView?.hide()
        // status is compared as the string "200"; any other value shows the empty state plus the
        // server message in a snackbar.
        if (storeCreditTransResponseModel.status == "200") {
            // The response must carry at least one balance entry; only the first entry's amount is
            // shown, passed as text through getPriceFormatted.
            txtBalanceAmount.setText(AppController.getInstance().getPriceFormatted(storeCreditTransResponseModel.balance!!.get(0).amount.toString()))
            // transactions is a list of lists and only its first inner list is shown; if that list
            // is empty the empty state replaces everything, including the balance card whose
            // amount was just set.
            if (storeCreditTransResponseModel.transactions != null && storeCreditTransResponseModel.transactions != null && !storeCreditTransResponseModel.transactions!!.get(0)!!.isEmpty()) {
                val adapter: StoreCreditTransAdapter = StoreCreditTransAdapter(this, storeCreditTransResponseModel.transactions!!.get(0)!!)
                rvStoreCredit.adapter = adapter
                rvStoreCredit.visibility = View.VISIBLE
                relBalance.visibility = View.VISIBLE
                lnrNoItems.visibility = View.GONE
                txtTransactionHistory.visibility = View.VISIBLE
            } else {
                lnrNoItems.visibility = View.VISIBLE
                rvStoreCredit.visibility = View.GONE
                relBalance.visibility = View.GONE
                txtTransactionHistory.visibility = View.GONE
            }
        } else {
            lnrNoItems.visibility = View.VISIBLE
            rvStoreCredit.visibility = View.GONE
            relBalance.visibility = View.GONE
            txtTransactionHistory.visibility = View.GONE
            Snackbar.make(findViewById(R.id.swipe_refresh_layout), storeCreditTransResponseModel.message.toString(), Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
        // Reset so that the next fetch not started by a pull shows the LoadingView again.
        isFromRefresh = false
    }

    // Any network or parsing failure shows the same empty state as a non-200 status, but without a
    // snackbar message.
    fun handleError(error: Throwable) {
        loadingView?.hide()
        lnrNoItems.visibility = View.VISIBLE
        rvStoreCredit.visibility = View.GONE
        relBalance.visibility = View.GONE
        txtTransactionHistory.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean { // return to previous activity when back clicked
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /*
    * Adapter for store credit transaction listing
    * */
    inner class StoreCreditTransAdapter(private val mContext: Context, private val arrListStoreCreditTrans: ArrayList<StoreCreditTransTransactionModel>) : RecyclerView.Adapter<StoreCreditTransAdapter.ViewHolder>() {

        /**
         * Built once in init from the adapter's context and reused for every row inflation.
         */
        internal val layoutInflater: LayoutInflater


        init {
            layoutInflater = LayoutInflater.from(mContext)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            // attachToRoot is false because RecyclerView adds the inflated row to the list itself.
            val view = layoutInflater.inflate(R.layout.lv_item_store_credit_trans, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {

            val model = arrListStoreCreditTrans[i]
            viewHolder.txtBalanceLabel.setTypeface(AppController.getInstance().normalFont)
            viewHolder.txtBalance.setTypeface(AppController.getInstance().boldFont)

            viewHolder.txtBalanceChangeLabel.setTypeface(AppController.getInstance().normalFont)
            viewHolder.txtBalanceChange.setTypeface(AppController.getInstance().boldFont)

            viewHolder.txtCreatedAtLabel.setTypeface(AppController.getInstance().normalFont)
            viewHolder.txtCreatedAt.setTypeface(AppController.getInstance().boldFont)

            viewHolder.txtCommentLabel.setTypeface(AppController.getInstance().normalFont)
            viewHolder.txtComment.setTypeface(AppController.getInstance().boldFont)

            viewHolder.txtBalance.setText(AppController.getInstance().getPriceFormatted(model.balance_amount.toString()))
            // A negative delta is shown in red, with its minus sign removed before formatting and
            // put back in front; for example -25.5 becomes "-" plus the formatted 25.5. Null, zero
            // and positive deltas take the green branch with no sign added.
            if (model.balance_delta != null && model.balance_delta.toDouble() < 0) {
                viewHolder.txtBalanceChange.setTextColor(resources.getColor(R.color.red))
                viewHolder.txtBalanceChange.setText("-" + AppController.getInstance().getPriceFormatted(model.balance_delta.toString().replace("-", "")))
            } else {
                viewHolder.txtBalanceChange.setText(AppController.getInstance().getPriceFormatted(model.balance_delta.toString()))
                viewHolder.txtBalanceChange.setTextColor(resources.getColor(R.color.green_button_color))
            }
            // created_at is expected in yyyy-MM-dd HH:mm:ss and is rewritten by
            // getFormattedDateTime into the MMM dd, yyyy HH:mm:ss a display pattern.
            viewHolder.txtCreatedAt.setText(globalClass.getFormattedDateTime("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy HH:mm:ss a", model.created_at.toString()))
            viewHolder.txtComment.setText(model.message.toString())
        }


        override fun getItemCount(): Int {
            return arrListStoreCreditTrans.size
        }

        /*
        * Custom ViewHolder class
        * */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val txtBalanceLabel: TextView
            val txtBalance: TextView
            val txtBalanceChangeLabel: TextView
            val txtBalanceChange: TextView
            val txtCreatedAtLabel: TextView
            val txtCreatedAt: TextView
            val txtCommentLabel: TextView
            val txtComment: TextView

            /**
             * Each row view is looked up once when the holder is created, so onBindViewHolder
             * reuses these references instead of searching the row again.
             */
            init {
                txtBalanceLabel = view.findViewById(R.id.txtBalanceLabel)
                txtBalance = view.findViewById(R.id.txtBalance)
                txtBalanceChangeLabel = view.findViewById(R.id.txtBalanceChangeLabel)
                txtBalanceChange = view.findViewById(R.id.txtBalanceChange)
                txtCreatedAtLabel = view.findViewById(R.id.txtCreatedAtLabel)
                txtCreatedAt = view.findViewById(R.id.txtCreatedAt)
                txtCommentLabel = view.findViewById(R.id.txtCommentLabel)
                txtComment = view.findViewById(R.id.txtComment)
            }

        }
    }
}
