package com.lorbelia.riva.Checkout

import android.content.Intent
import android.os.Build
import android.widget.RelativeLayout
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.Checkout.Model.CouponRequestModel
import com.lorbelia.riva.Checkout.Model.OrderRequest
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.Checkout.Model.UpdatePayReqModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.OrderDetails.OrderSummaryActivity
import com.lorbelia.riva.Otp.huawei.HuaweiOtpCheckActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.otp.VerifyOtpActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CheckoutActivity : BaseActivity() {
    private var strUserId = ""
    private var strPayment = ""
    private var strCouponCode = ""
    private var creditAmount = ""
    private var RESULT_CODE_CANCELORDER = 2000
    private var strOrderId = ""
    private var strStoreID = ""
    private var strDeliveryTime = ""
    private var strShpngCode = ""


    private var ADDRESS_REQUEST_CODE = 9000

    private var globalClass: Global? = null
    private var helper: Helper? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var orderModelTemp: OrderResponseModel? = null
    private var stockModel: StockResponseModel? = null

    private var strMobile = ""
    private var isFromMasterCard: Boolean = false

    private var strGrandTotal = ""
    private fun createOrder() {
        showProgress()

        // An empty or missing address id is replaced by a blank address, so the order request
        // sends empty strings instead of null; any other address fields the model held are
        // dropped.
        if (stockModel!!.shipping_address.customer_address_id == null || stockModel!!.shipping_address.customer_address_id!!.length == 0) {
            stockModel!!.shipping_address = AddressData.Data.ShippingAddressList.ShippingAddres("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 1, "", "", "", "", "")
        }
        val ri = RequestInterface.create()

        val jobj = OrderRequest(strUserId, stockModel!!.quote_id, stockModel!!.shipping_address.customer_address_id, strShpngCode, strPayment, strStoreID, strDeliveryTime, strMobile, AppController.getInstance().storeCode!!, AppController.getInstance().getPARSE_DEVICE_TOKEN(), globalClass!!.device_type, Build.MODEL, globalClass!!.api_version, Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().getStoreName())


        // Work runs on the IO scheduler and results arrive on the main thread, so the handlers can
        // touch views. The disposable is held in the composite.
        mCompositeDisposable?.add(ri.createOrder(globalClass!!.DOMAIN + "v3/customer/createorder", jobj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleError))
    }

    private fun handleResponse(orderModel: OrderResponseModel) {
        dismissProgress()

        if (orderModel.status == 200) {
            strOrderId = orderModel.order_id
            // Prices and options are copied by index from the cart, so this relies on the server
            // returning items in cart order. If the counts differ, the server's values are kept
            // unchanged.
            if (orderModel.ordered_items.size == stockModel!!.items.size) {
                for (i in 0..(orderModel.ordered_items.size - 1)) {
                    orderModel.ordered_items[i].final_price = stockModel?.items?.get(i)?.final_price.toString()
                    orderModel.ordered_items[i].configurable_option = stockModel?.items?.get(i)?.configurable_option!!
                }
            }



            // The card flow keeps the order and its grand total for the later payment update. The
            // local cart is not cleared on this path.
            if (isFromMasterCard) {
                strGrandTotal = orderModel.total.grandtotal
                orderModelTemp = orderModel
                masterCardConfiguration()

            } else {
                // This label is only for the analytics user property. Any payment code other than
                // the three listed is reported as "CC".
                var payment_type = ""
                if (strPayment.equals("free")) {
                    payment_type = "FREE"
                } else if (strPayment.equals("knet_cc")) {
                    payment_type = "K-NET"
                } else if (strPayment.equals("cashondelivery")) {
                    payment_type = "COD"
                } else {
                    payment_type = "CC"
                }
                val mFirebaseAnalytics =
                        FirebaseAnalytics.getInstance(this@CheckoutActivity)
                mFirebaseAnalytics!!.setUserProperty("payment_method", payment_type)

                // The local cart and wishlist tables are cleared once the order exists, before
                // leaving the screen.
                helper!!.open()
                helper!!.deleteAll("shoppingcart")
                helper!!.deleteAll("wishlist")
                helper!!.close()

                if (orderModel.ordered_items.size == stockModel!!.items.size) {
                    for (i in 0..(orderModel.ordered_items.size - 1)) {
                        orderModel.ordered_items[i].final_price = stockModel?.items?.get(i)?.final_price.toString()
                        orderModel.ordered_items[i].configurable_option = stockModel?.items?.get(i)?.configurable_option!!
                    }
                }


                // A "success" payment status sends the user to the web payment page. Its result
                // comes back under RESULT_CODE_CANCELORDER.
                if (orderModel.payment_status != null && orderModel.payment_status.equals("success")) {

                    val intent = Intent(this@CheckoutActivity, WebPaymentActivity::class.java)
                    intent.putExtra("errorurl", orderModel.failure)
                    intent.putExtra("sucessurl", orderModel.success)
                    intent.putExtra("paymenturl", orderModel.payment_url)
                    intent.putExtra("model", orderModel)
                    intent.putExtra("credit_used", creditAmount)
                    startActivityForResult(intent, RESULT_CODE_CANCELORDER)
                } else {

                    // For cash on delivery, otp_required 1 opens an OTP screen and 2 goes straight
                    // to the summary. Any other value, including null, opens nothing and only
                    // shows the snackbar below.
                    if (payment_type == "COD") {


                        if (orderModel.otp_required != null && orderModel.otp_required == 1) {
                            // A result of 0 means Huawei Mobile Services are available. Only this
                            // branch waits for a result, under ADDRESS_REQUEST_CODE.
                            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this@CheckoutActivity) == 0) {
                                val intent = Intent(this@CheckoutActivity, HuaweiOtpCheckActivity::class.java)
                                intent.putExtra("flag", "normal")
                                intent.putExtra("model", orderModel)
                                intent.putExtra("credit_used", creditAmount)
                                startActivityForResult(intent, ADDRESS_REQUEST_CODE)
                            } else {
                                val intent = Intent(this@CheckoutActivity, VerifyOtpActivity::class.java)
                                intent.putExtra("flag", "normal")
                                intent.putExtra("model", orderModel)
                                intent.putExtra("credit_used", creditAmount)
                                startActivity(intent)
                            }
                         }else if (orderModel.otp_required != null && orderModel.otp_required == 2) {
                            val intent = Intent(this@CheckoutActivity, OrderSummaryActivity::class.java)
                            intent.putExtra("flag", "normal")
                            intent.putExtra("model", orderModel)
                            intent.putExtra("credit_used", creditAmount)
                            startActivity(intent)
                        }
                    } else {
                        val intent = Intent(this@CheckoutActivity, OrderSummaryActivity::class.java)
                        intent.putExtra("flag", "normal")
                        intent.putExtra("model", orderModel)
                        intent.putExtra("credit_used", creditAmount)
                        startActivity(intent)

                    }
                }
                val mainLayout = findViewById(R.id.relMain) as RelativeLayout
                Global.showSnackbar(mainLayout, orderModel.message)
            }
        } else if (orderModel.message == "Please specify a shipping method.") {
            val mainLayout = findViewById(R.id.relMain) as RelativeLayout

            Global.showSnackbar(mainLayout, resources.getString(R.string.please_change_shipping))
        } else {
            val mainLayout = findViewById(R.id.relMain) as RelativeLayout

            Global.showSnackbar(mainLayout, orderModel.message)
        }
    }

    /**
     * Both order creation and coupon redemption report failures here. The progress indicator is
     * dismissed before the snackbar is shown.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        val mainLayout = findViewById(R.id.relMain) as RelativeLayout

        Global.showErrorSnackbar(mainLayout)
    }


    /**
     * This requires orderModelTemp from the card branch of handleResponse. Clearing the flag makes
     * the next order response take the normal path.
     */
    private fun updatePayment(jobj: UpdatePayReqModel, is_success: Boolean) {
        showProgress()
        isFromMasterCard = false

        val ri = RequestInterface.create()

        mCompositeDisposable?.add(ri.updatePayment(globalClass!!.DOMAIN + "customer/updatepayment",
                jobj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            dismissProgress()
                            // The server's payment fields are merged into the kept order, so the
                            // summary shows the final payment state.
                            orderModelTemp!!.payment_method = response.payment_method
                            orderModelTemp!!.order_status = response.order_status
                            orderModelTemp!!.result = response.result
                            orderModelTemp!!.payid = response.payid

                            orderModelTemp!!.ref = response.ref
                            orderModelTemp!!.trackid = response.trackid

                            val intent = Intent(this@CheckoutActivity, OrderSummaryActivity::class.java)
                            intent.putExtra("flag", "normal")
                            intent.putExtra("is_suceess", is_success)
                            intent.putExtra("model", orderModelTemp)
                            intent.putExtra("credit_used", creditAmount)
                            startActivity(intent)
                        },
                        { error ->
                            val mainLayout = findViewById(R.id.relMain) as RelativeLayout
                            // The raw exception text is shown to the user.
                            Global.showSnackbar(mainLayout, error.toString());
                            dismissProgress()
                        }
                ))


    }

    /**
     * This reuses the order response handlers, so a coupon reply goes through the same status and
     * message checks as order creation.
     */
    private fun applyCoupon() {
        showProgress()

        val ri = RequestInterface.create()


        val jobj = CouponRequestModel(strUserId, strCouponCode, AppController.getInstance().storeCode!!)

        mCompositeDisposable?.add(ri.redeemCoupon(globalClass!!.DOMAIN + "v2/customer/redeemcouponcode", jobj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleError))
    }
}
