package com.lorbelia.riva.OrderDetails.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.loadingdialog.LoadingView
import io.reactivex.disposables.CompositeDisposable

class OrderDetailsFragment : Fragment(){

    private var param1: String? = null
    private var param2: String? = null
    private var intent: Bundle? = null
    private var show_notification: Boolean = false
    private var typeBold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var globalClass: Global? = null
    private var loadingView: LoadingView? = null
    private var isFromCheckout: Boolean = false

    private var mCompositeDisposable: CompositeDisposable? = null
    private var typeButton: Typeface? = null

    var strUserId = ""
    private var strOrderId: String? = null
    private var strPaymentType: String? = null
    private var strIsCancelable: String? = null

    private var strjsonobj: String = ""
    /**
     * Stays "Add" unless setStrFrom replaces it.
     */
    private var strFrom: String = "Add"

    private var strPhoneNumer: String = ""
    private var orderModel: OrderResponseModel? = null
    private var layoutManager: GridLayoutManager? = null
    private var lnrMain: LinearLayout? = null

    private var loading: Dialog? = null
    private var myApp: AppController? = null
    private var alertDialogBuilder: AlertDialog.Builder? = null
    private var isFromRefresh:Boolean? = false

    fun getLayoutManager(): GridLayoutManager? {
        return layoutManager
    }

    fun setLayoutManager(layoutManager: GridLayoutManager?) {
        this.layoutManager = layoutManager
    }

    fun getLnrMain(): LinearLayout? {
        return lnrMain
    }

    fun setLnrMain(lnrMain: LinearLayout?) {
        this.lnrMain = lnrMain
    }

    fun getMyApp(): AppController? {
        return myApp
    }

    fun setMyApp(myApp: AppController?) {
        this.myApp = myApp
    }

    fun getOrderModel(): OrderResponseModel? {
        return orderModel
    }

    fun setOrderModel(orderModel: OrderResponseModel?) {
        this.orderModel = orderModel
    }

    fun getGlobalClass(): Global? {
        return globalClass
    }

    fun setGlobalClass(globalClass: Global?) {
        this.globalClass = globalClass
    }

    fun getStrOrderId(): String? {
        return strOrderId
    }

    fun setStrOrderId(strOrderId: String?) {
        this.strOrderId = strOrderId
    }

    /**
     * Never returns null, since the field is non-null and starts as an empty string.
     */
    fun getStrjsonobj(): String? {
        return strjsonobj
    }

    fun setStrjsonobj(strjsonobj: String) {
        this.strjsonobj = strjsonobj
    }

    fun getStrFrom(): String? {
        return strFrom
    }

    fun setStrFrom(strFrom: String) {
        this.strFrom = strFrom
    }

    fun getStrPaymentType(): String? {
        return strPaymentType
    }

    fun setStrPaymentType(strPaymentType: String?) {
        this.strPaymentType = strPaymentType
    }

    fun getStrIsCancelable(): String? {
        return strIsCancelable
    }

    fun setStrIsCancelable(strIsCancelable: String?) {
        this.strIsCancelable = strIsCancelable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, param1 and param2 stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Keeps the whole arguments bundle, so keys beyond param1 and param2 stay readable later.
        // This is null when the fragment was built with the plain constructor instead of
        // newInstance.
        intent = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Passing true would attach it twice.
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    /**
     * Runs only after onCreateView has inflated the layout, so the view already exists here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setTypeFace()
        setOnclick()
    }

    companion object {
        /**
         * Keys must match the ones onCreate reads back. Arguments set here are restored with the
         * fragment after recreation, unlike values passed through the setters below.
         */
        @JvmStatic fun newInstance(param1: String, param2: String) =
                OrderDetailsFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }


}
