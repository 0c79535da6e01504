package com.lorbelia.riva.OrderDetails.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.MyAccount.fragment.AccountFragment
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController

class OrderDetailsFragment : Fragment() {

    private var myApp: AppController? = null
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    private var alertDialogBuilder: AlertDialog.Builder? = null
    private var showNotification = false

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): OrderDetailsFragment {
            // Arguments go in a Bundle under "param1" and "param2" so they are restored when the
            // system recreates the fragment.
            val fragment = OrderDetailsFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

    private fun showCancelDialog(view: View) {

        // The dialog is not cancelable, so back and outside taps do nothing. Only "yes" or "no"
        // closes it.
        alertDialogBuilder= AlertDialog.Builder(this.activity as Context?)

        // set message of alert dialog
        alertDialogBuilder!!.setMessage(resources.getString(R.string.cancel_order_alert))
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.yes))
            { dialog, id ->
                try {
                    // Any exception from cancelOrder is caught, so the dialog below is still
                    // dismissed.
                    cancelOrder()
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
                dialog.dismiss()}
            .setNegativeButton(resources.getString(R.string.no))
            { dialog, id ->
                dialog.dismiss()}

        // create alert dialog
        val alertDialog = alertDialogBuilder!!.create()

        // show alert dialog
        alertDialog.show()

        // The message view and buttons exist only once the dialog is created, so the fonts are
        // applied after show(). Moving this above show() would find no view.
        val messageText = alertDialog.findViewById(android.R.id.message) as TextView

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppController.instance.boldFont)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppController.instance.boldFont)
        messageText.typeface = AppController.instance.normalFont

    }

    /**
     * The clicked view is unused. The parameter only gives the method a click-listener shape.
     */
    private fun goHome(view: View){
        sendToHome()
    }

    private fun hideNotification(view:View){

        // This looks the panel up from the fragment's root view rather than the clicked view.
        slideDown(requireView().findViewById(R.id.relNotification))
    }

    private fun openNotificationSettings(view:View) {

        // This is set before leaving for the settings screen, and nothing shown here resets it.
        showNotification = true

        val intent = Intent()

        // The notification settings screen takes different extras depending on the Android version
        if (Build.VERSION.SDK_INT > 25) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // From API 26 the app's package is passed in the public EXTRA_APP_PACKAGE extra.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity?.packageName)
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // On API 21–25 the same screen reads the plain "app_package" and "app_uid" extras
            // instead.
            intent.putExtra("app_package", activity?.packageName)
            intent.putExtra("app_uid", activity?.applicationInfo?.uid)
        } else {
            // Below API 21 there is no per-app notification screen, so this opens the app details
            // page, chosen by a "package:" URI.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" +(activity?.packageName?:null))

        }

        startActivity(intent)

    }

    /**
     * This must run after the view exists, because requireView() throws before onCreateView or
     * after it is destroyed. A null font leaves that TextView on the default typeface.
     */
    private fun setTypeFace(){

        requireView().findViewById<TextView>(R.id.txtOrderNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtOrderNo).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtCopyOrderId).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtShippingDetails).typeface = myApp?.boldFont
        requireView().findViewById<TextView>(R.id.txtStatusLabel).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtOrdered).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtOrderedTime).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtShipped).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtShippedTime).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtDelivered).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtDeliverTime).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtItems).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtDeliveryAddress).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtPaymentType).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtNameNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtName).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtEmailNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtEmail).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtAddressNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtAddress).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtPhoneNumberNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtPhoneNumber).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtPayment).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtPaidWith).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtShippingMethod).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtShippingMethodNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtSubtotalNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtCodChargesNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtDiscountNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtStoreCreditNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtDiscount).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtStoreCredit).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtCodCharges).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtSubtotal).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtShippingChargesNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtShippingCharges).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtPlacedOnNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtPlacedOn).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtError).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtGrandTotalNoteBottom).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtGrandTotalBottom).typeface = typeBold


    }

    private fun sendToHome(){
        // This only acts when hosted inside an AccountFragment. With any other parent, or none,
        // nothing happens.
        if (parentFragment is AccountFragment) {
            (parentFragment as AccountFragment).popBack()
        }
    }

    /**
     * Each id must be in this fragment's layout, or findViewById returns null and setting the
     * listener fails.
     */
    private fun setOnclick() {
        requireView().findViewById<TextView>(R.id.txtPhoneNumber).setOnClickListener{view-> setOnclickLambda11(view)}
        requireView().findViewById<RelativeLayout>(R.id.relShipping).setOnClickListener{view-> setOnclickLambda12(view)}
        requireView().findViewById<TextView>(R.id.txtCopyOrderId).setOnClickListener{view-> setOnclickLambda14(view)}
    }

}
