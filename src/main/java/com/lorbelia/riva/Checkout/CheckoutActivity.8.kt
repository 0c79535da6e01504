package com.lorbelia.riva.Checkout

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.MyCart.StockResponseModel_NOADD
import com.lorbelia.riva.OrderDetails.OrderCancelRequestModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.WheelView
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CheckoutActivity : BaseActivity() {
    private lateinit var adapter: ItemsAdapter
    private var stockModel: StockResponseModel? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null
    private var modelStockRequest: StockRequestModel? = null
    private var strUserId: String = ""

    private var loading: Dialog? = null
    private var strPayment = ""
    private var strOrderId = ""
    private var storeChange = false
    private var strStoreID: String = ""
    private var strDeliveryTime = ""
    private var arrListDelivery: ArrayList<String>? = null
    private var strShpngCode: String = ""
    private var isPayment = false
    private var dialog: AlertDialog? = null


    private fun cancelOrder() {

        showProgress()
        val ri = RequestInterface.create()

        // storeCode must be non-null here, or this throws before any request is made.
        val model = OrderCancelRequestModel(strUserId, strOrderId, AppController.getInstance().storeCode!!)

        // The cancel result is not inspected. Success and failure both only dismiss the progress
        // dialog.
        mCompositeDisposable?.add(ri.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    dismissProgress()
                }) {
                    dismissProgress()
                })

    }


    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeButton: Typeface? = null

    private fun checkStock(strAddressId: String?) {
        showProgress()
        val ri = RequestInterface.create()
        // A null or blank address id is sent as an empty string.
        modelStockRequest!!.address_id =
            if (strAddressId.isNullOrBlank()) "" else strAddressId!!
        modelStockRequest!!.pickup_store_id = strStoreID

        modelStockRequest!!.payment_method = strPayment

        modelStockRequest!!.shipping_method = strShpngCode

        // The civil ID is read from the field at request time, not cached.
        modelStockRequest!!.civilid = findViewById<EditText>(R.id.edtCivilID).text.toString()
        mCompositeDisposable?.add(ri.checkCartItemStock(globalClass!!.DOMAIN + "v5/customer/cartitemstock", modelStockRequest!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ stockCart(it) }) {
                    handleStockError(it)
                })


    }
    private fun stockCart(model: StockResponseModel) {
        dismissProgress()
        // A "200" status with an empty item list is treated as a failure and shows the server
        // message.
        if (model.status == "200" && model.items.size >0) {

            stockModel = model

            // A missing store credit is replaced with zeros so later total calculations can read
            // it without null checks.
            if (model.total.store_credit == null) {
                model.total.store_credit = StockResponseModel.StoreCreditModel(0.0, 0.0, 0.0)
            }

            // While isPayment is set, the current payment selection is kept. Otherwise the payment
            // options are rebuilt. The flag is cleared after every successful response, so it
            // affects only one refresh.
            if (!isPayment) {
                val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
                // The listener is removed before clearCheck so that clearing the group doesn't
                // trigger the payment-change handler.
                radioGroup.setOnCheckedChangeListener(null)
                radioGroup.clearCheck()
                setupPayment()
            }
            isPayment = false

            setTotal()
            deliveryTime(model.delivery_time_slots)
        } else if (model.status == "355") {
            val layout = findViewById<RelativeLayout>(R.id.relMain)
            Global.showSnackbar(layout, model.message)
        } else {
            val layout = findViewById<RelativeLayout>(R.id.relMain)
            Global.showSnackbar(layout, model.message)
        }

    }

    /**
     * The error itself is ignored: any failure of the address-based stock check falls back to the
     * no-address request, and the progress dialog stays up until that second call finishes.
     */
    fun handleStockError(error: Throwable) {
        check_stock_for_no_address()
    }

    private fun check_stock_for_no_address() {
        val ri = RequestInterface.create()
        // The address is forced empty here. The civil ID is not reset, so whatever checkStock last
        // set is sent again.
        modelStockRequest!!.address_id=""
        modelStockRequest!!.pickup_store_id = strStoreID
        modelStockRequest!!.payment_method = strPayment
        modelStockRequest!!.shipping_method = strShpngCode
        // This endpoint is the same as in checkStock, but the response is parsed as
        // StockResponseModel_NOADD.
        mCompositeDisposable?.add(ri.checkCartItemStock_NOADDRESS(globalClass!!.DOMAIN + "v5/customer/cartitemstock", modelStockRequest!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                        stockCart_NOADDRESS(it)
                }) { handleStockError_NOADD(it) })
    }





    private fun stockCart_NOADDRESS(emptyAddstockModel: StockResponseModel_NOADD) {
        dismissProgress()
        if (emptyAddstockModel.status == "200" && emptyAddstockModel.items.size > 0) {

            // A null option list becomes an empty one before it is copied into StockResponseModel.
            if(emptyAddstockModel.configurable_option == null)
               emptyAddstockModel.configurable_option = ArrayList()

            // This placeholder address exists only so a StockResponseModel can be built. Its first
            // field is the literal text "null", not a null value.
            val addres = AddressData.Data.ShippingAddressList.ShippingAddres("null", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", 0,
                "", "", "", "", "")
            // The no-address response is copied into a StockResponseModel so that setupPayment,
            // setTotal and deliveryTime read a single type through stockModel.
            val model = StockResponseModel(emptyAddstockModel.quote_id,
                emptyAddstockModel.status,emptyAddstockModel.success,emptyAddstockModel.message,emptyAddstockModel.items,emptyAddstockModel.outofstock_items,emptyAddstockModel.zeroprice_items,
                addres,
                emptyAddstockModel.shipping_method,emptyAddstockModel.payment_methods,emptyAddstockModel.configurable_option,emptyAddstockModel.total,emptyAddstockModel.free_shipping_above,emptyAddstockModel.checkout_message,emptyAddstockModel.storepickup_enabled,emptyAddstockModel.store_list,emptyAddstockModel.delivery_time_slots,emptyAddstockModel.isCivilIdRequired,emptyAddstockModel.civilid)

            stockModel = model
            if (!isPayment) {
                setupPayment()
            }
            isPayment = false
            setTotal()
            deliveryTime(model.delivery_time_slots)
        } else if(emptyAddstockModel.status=="355"){
            val layout = findViewById<RelativeLayout>(R.id.relMain)
            Global.showSnackbar(layout, emptyAddstockModel.message)
        }

    }

    fun handleStockError_NOADD(error: Throwable) {
        dismissProgress()
        val layout = findViewById<RelativeLayout>(R.id.relMain)
        Global.showErrorSnackbar(layout)
    }

    private fun showDeliveryTiming() {
        val dialog = BottomSheetDialog(this);
        val bottomSheet = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
        dialog.setContentView(bottomSheet);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        val wheelView = bottomSheet.findViewById<WheelView>(R.id.wheelView)
        val txt_done = bottomSheet.findViewById<TextView>(R.id.txtDone)
        val txtHead = bottomSheet.findViewById<TextView>(R.id.txtHead)
        txtHead.typeface = typeBold
        txt_done.typeface = typeBold
        var iSelectedTime = 0
        val strDeliveryTiming = java.util.ArrayList<String>()
        // arrListDelivery must already be set before this opens. An empty list gives the wheel no
        // items.
        if (arrListDelivery!!.size > 0) {
            for (i in arrListDelivery!!.indices) {
                strDeliveryTiming.add(arrListDelivery!![i])
            }
        }
        wheelView.setItems(strDeliveryTiming)
        if (strDeliveryTiming.size > 0) {
            for (j in strDeliveryTiming.indices) {
                if (strDeliveryTime.trim() == strDeliveryTiming[j].trim()) {
                    iSelectedTime = j
                    break
                }
            }
        }
        // If the saved time matches no slot, or matches the first one, index 0 is selected.
        if (iSelectedTime > 0) {
            wheelView.setSeletion(iSelectedTime)
        } else {
            wheelView.setSeletion(0)
        }

        // Tapping the header closes the sheet and keeps the previous time.
        txtHead.setOnClickListener{
            dialog.dismiss()
        }
        txt_done.setOnClickListener {
            dialog.dismiss()

            if (strDeliveryTiming.size != 0) {
                // This guards against a wheel index that is past the end of the slot list.
                if (wheelView.seletedIndex < strDeliveryTiming.size) {
                    findViewById<TextView>(R.id.txtDeliveryTime).text = strDeliveryTiming[wheelView.seletedIndex]
                    strDeliveryTime = strDeliveryTiming[wheelView.seletedIndex]
                }
            }
        }
        dialog.show()

    }
    fun showStores(storeList: ArrayList<StockResponseModel.Stores>) {
            if(storeList.size > 0 ) {
                val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                val alertDialogBuilder = AlertDialog.Builder(this)
                val dialogView: View = inflater.inflate(R.layout.dialog_store, null)
                val txtStoreHead = dialogView.findViewById<TextView>(R.id.txtStoreHead)
                val lv = dialogView.findViewById<RecyclerView>(R.id.lvStore)
                val btnContinue = dialogView.findViewById<Button>(R.id.btnContinue)
                txtStoreHead.typeface = typeSemibold
                btnContinue.typeface = typeButton
                try {
                    val addressAdapterAlert = StoreListAdapter(this@CheckoutActivity, storeList, 0.0, 0.0)

                    lv.layoutManager = LinearLayoutManager(this@CheckoutActivity)
                    addressAdapterAlert.notifyDataSetChanged()
                    lv.adapter = addressAdapterAlert

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                btnContinue.setOnClickListener {
                    // The dialog field holds the store dialog assigned below. The click can only
                    // happen after that assignment.
                    dialog!!.dismiss()
                    // Choosing a store clears the shipping code and the delivery option, and marks
                    // the store as changed.
                    strShpngCode = ""
                    findViewById<RadioGroup>(R.id.radioGroupDelivery).clearCheck()
                    storeChange = true
                }

                alertDialogBuilder.setView(dialogView)
                dialog = alertDialogBuilder.create()
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.window!!.attributes.windowAnimations = R.style.animationdialog
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.show()
                // Once shown, the dialog can't be dismissed with back or an outside tap. Only
                // Continue closes it.
                dialog!!.setCancelable(false)
                dialog!!.setOnDismissListener {
                }

            } else {
                // With no stores, the store section is hidden instead of showing an empty dialog.
                findViewById<LinearLayout>(R.id.lnrStoreLayout).visibility=View.GONE
                val view:View = findViewById<RelativeLayout>(R.id.relMain)
                Global.showSnackbar(view, resources.getString(R.string.no_store))
            }



        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showProgress() {
        // Any loading dialog that is still showing is dismissed before a new one replaces it, so
        // only one is visible at a time.
        loading?.let {
            if (it.isShowing)
                it.dismiss()
        }
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading?.show()
        loading?.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        // It is safe to call this when no loading dialog was ever created.
        loading?.let {
            it.dismiss()
        }
    }
}
