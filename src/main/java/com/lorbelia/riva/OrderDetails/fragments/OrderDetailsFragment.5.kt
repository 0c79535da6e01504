package com.lorbelia.riva.OrderDetails.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.loadingdialog.LoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import net.cachapa.expandablelayout.ExpandableLayout

// This file shows part 4 of 7 of the OrderDetailsFragment class. It holds the click handlers
// for the call, status toggle and copy actions, and the loader for order details.
// Members used here but declared in other parts:
//   private fun orderDetailsLoaded(list: List<*>)
//   private fun orderDetailsFailed(e: Throwable)
//   fun getGlobalClass(): Global
//   private var param1: String?
//   private var param2: String?
class OrderDetailsFragment : Fragment() {
    private var globalClass: Global? = null
    private var loadingView: LoadingView? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var strOrderId:String? = null
    /**
     * getOrderDetails applies !! to this value, so it must stay non-null.
     */
    private var isFromRefresh:Boolean? = false
    var strUserId: String = ""
    private var strPhoneNumer: String = ""

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): OrderDetailsFragment {
            val fragment = OrderDetailsFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            // The values are read back under the keys "param1" and "param2".
            fragment.setArguments(args)
            return fragment
        }
    }




    private fun onCallClick(view: View) {

        // The dialog is not cancelable, so only yes or no closes it.
        var call_builder = AlertDialog.Builder(activity as HomeActivity)
            .setMessage(resources.getString(R.string.call)+" "+strPhoneNumer)
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.yes_a)
            ) { dialog, _ ->

                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+strPhoneNumer))
                // The dialer opens only when CALL_PHONE is granted. Otherwise permission is
                // requested and the intent is not started.
                if (ContextCompat.checkSelfPermission((activity as HomeActivity), android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    getGlobalClass()?.requestCallPermission(activity as HomeActivity)
                } else {
                    dialog.dismiss()
                    startActivity(intent)
                }

                // This runs after both branches, so the dialog also closes when permission had to
                // be requested.
                dialog.dismiss()
            }
            .setNegativeButton(
                resources.getString(R.string.no_a)
            ) { dialog, _ ->
                dialog.dismiss()
            }

        var alert_call = call_builder.create()
        alert_call.show()

        // The message and button views are looked up after show(), when the dialog has created
        // them.
        val txt_message = alert_call.findViewById<TextView>(android.R.id.message) as TextView
        alert_call.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppController.getInstance().getBoldFont())
        alert_call.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppController.getInstance().getBoldFont())
        txt_message.setTypeface(AppController.getInstance().getNormalFont())
    }

    private fun onStatusToggleClick(view: View) {

        // The arrow rotation tracks the state. 180 is set while collapsing and 0 while expanding.
        if (requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).isExpanded) {

            requireView().findViewById<ImageView>(R.id.ivArrowOrderStatus).rotationX = 180f
            requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).collapse()
        } else {

            requireView().findViewById<ImageView>(R.id.ivArrowOrderStatus).rotationX = 0f
            requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).expand()
        }

    }
    private fun onCopyOrderNoClick(view: View) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("", requireView().findViewById<TextView>(R.id.txtOrderNo).text
        )
        clipboard.setPrimaryClip(clip)

        // The text is already on the clipboard before this block, so a failure while building the
        // confirmation dialog is only logged.
        try {
            val inflater = LayoutInflater.from(activity as HomeActivity)
            val dialog_view = inflater.inflate(R.layout.custom_alert, null)

            val alertDialog =
                AlertDialog.Builder(activity as HomeActivity).setView(dialog_view)
                    .show()
            // Non-cancelable, so the dialog closes only through btnContinue.
            alertDialog.setCancelable(false)
            alertDialog.findViewById<TextView>(R.id.txtAlert).visibility = View.GONE
            alertDialog.findViewById<TextView>(R.id.txtAlertMsg).text =
                resources.getString(R.string.text_copied)
            alertDialog.findViewById<Button>(R.id.btnViewCart).visibility = View.GONE
            alertDialog.findViewById<Button>(R.id.btnContinue).text =
                resources.getString(R.string.ok)

            alertDialog.findViewById<TextView>(R.id.txtAlertMsg).setTypeface(
                AppController.getInstance().getNormalFont()
            )
            alertDialog.findViewById<Button>(R.id.btnContinue)
                .setTypeface(AppController.getInstance().getBoldFont())

            alertDialog.findViewById<Button>(R.id.btnContinue).setOnClickListener { alertDialog.dismiss() }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun getOrderDetails(){

        // The overlay is shown only when the load is not a refresh. isFromRefresh must never be
        // null here, or the !! throws.
        if (!isFromRefresh!!){
            // The overlay is attached to HomeActivity with a bottom margin of fifty_dp.
            loadingView = LoadingView.Builder(
                activity as HomeActivity,
                false
            )
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(
                    0,
                    0,
                    0,
                    activity?.resources?.getDimension(R.dimen.fifty_dp)!!.toInt()
                )
                .attachTo(activity as HomeActivity)
            loadingView?.show()
        }

        // The URL is DOMAIN + "v2/customer/orderdetails/" + strUserId + "/" + strOrderId + "/" +
        // storeCode, with MAGENTO_TOKEN appended directly with no separator.
        val requestInterface = RequestInterface.create()
        // The request is built only when mCompositeDisposable is non-null, because the safe call
        // skips evaluating its argument. Work runs on the io scheduler, and both callbacks run on
        // the main thread.
        mCompositeDisposable?.add(
            requestInterface.getOrderDetails(
                globalClass!!.DOMAIN + "v2/customer/orderdetails/" + strUserId + "/" + strOrderId + "/" + AppController.getInstance().storeCode + Global.MAGENTO_TOKEN
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        orderDetailsLoaded(response)
                    },
                    { error -> orderDetailsFailed(error) }

                )
        )
    }

}
