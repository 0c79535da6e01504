/*
 * Drives the checkout screen's interactive parts around one shared stockModel, which must be
 * non-null before any of them runs. Click handlers park the stock response and request on
 * AppController and start AddressActivity for a result. A dialog picks the delivery slot, and the
 * place-order button validates the form before calling call() with strPayment. setupPayment and
 * setShippingMethod turn stockModel's payment and shipping lists into radio buttons whose
 * listeners write strPayment, Cod_price and strShpngCode, and payment changes rerun setTotal.
 * setStoreCreditWalletData toggles the store-credit button and rebuilds the payment list when no
 * credit is applied, and ItemsAdapter lists stockModel's items.
 */
package com.lorbelia.riva.Checkout

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.mastercard.gateway.android.sdk.Gateway
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_checkout.*
import org.json.JSONObject

/**
 * Checkout screen built from the StockResponseModel passed in the "model" extra. It keeps the
 * chosen payment code in strPayment and the shipping code in strShpngCode, and validates both when
 * the order is placed.
 */
class CheckoutActivity : BaseActivity() {
    /**
     * Every handler reads stockModel only when it is clicked, so the listeners can be attached
     * early. Clicking while stockModel is still null throws at the first !! in that handler.
     */
    private fun setOnCLickListener() {
        // The stock response is placed on AppController before AddressActivity starts, alongside
        // the extras sent in the intent. The answer returns through onActivityResult under
        // ADDRESS_REQUEST_CODE.
        txtStoreChange.setOnClickListener {
            // strStoreID is kept on the activity as well as sent as the StoreID extra, so it still
            // holds the store id after the address screen returns.
            strStoreID = stockModel!!.store._id
            val communicator = application as AppController
            communicator.setResponseStock(stockModel)
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("is_address", store_change)
            intent.putExtra("is_from_checkout", "yes")
            intent.putExtra("storeModel", stockModel!!.store)
            // The next extra reads shipping_method[0], so this click throws
            // IndexOutOfBoundsException when the store has no shipping method. setShippingMethod
            // can remove the pick-up entry from this same list, which changes what index 0 holds.
            intent.putExtra("StoreID", strStoreID)
            // "ShippingID" carries the cost of the first shipping method, not an id.
            intent.putExtra("ShippingID", stockModel!!.shipping_method[0].cost)
            // ADDRESS_REQUEST_CODE keeps this return apart from the address links below, which
            // come back under RESULT_CODE_ADDRESS.
            startActivityForResult(intent, ADDRESS_REQUEST_CODE)
        }
        // arrListDelivery must be non-null here or the !! throws. An empty list makes the click do
        // nothing, so no dialog opens until deliveryTime has stored a non-empty list.
        txtDeliveryTime.setOnClickListener {
            if (arrListDelivery!!.isNotEmpty()) {
                // The dialog is not cancelable and has no buttons, so it closes only when a slot
                // is picked.
                val builder = AlertDialog.Builder(this).setCancelable(false)
                builder.setTitle("delivery_time")
                // setItems takes an array, so the list is copied in the same order. That lets
                // `which` index arrListDelivery directly.
                val stringArray = java.lang.reflect.Array.newInstance(
                    String::class.java,
                    arrListDelivery!!.size
                ) as Array<String?>
                for (i in arrListDelivery!!.indices) {
                    stringArray[i] = arrListDelivery!![i]
                }
                // Picking a slot sets both strDeliveryTime and the label. This keeps the value
                // that place-order checks in step with what is shown.
                builder.setItems(stringArray) { dialog, which ->
                    dialog.dismiss()
                    strDeliveryTime = arrListDelivery!![which]
                    txtDeliveryTime.text = arrListDelivery!![which]
                }
                val alert = builder.create()
                alert.show()
            }
        }
        // The change link and the add-address link start the same flow: the response and request
        // are parked on AppController, and AddressActivity returns under RESULT_CODE_ADDRESS.
        txtChange.setOnClickListener {
            val communicator = application as AppController
            communicator.setResponseStock(stockModel)
            communicator.setRequestStock(modelStockRequest)
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("is_address", is_address)
            intent.putExtra("is_from_checkout", "yes")
            startActivityForResult(intent, RESULT_CODE_ADDRESS)
        }
        // Identical to txtChange, so whichever link is visible starts the same address flow and
        // return.
        txtAddAddress.setOnClickListener {
            val communicator = application as AppController
            communicator.setResponseStock(stockModel)
            communicator.setRequestStock(modelStockRequest)
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("is_address", is_address)
            intent.putExtra("is_from_checkout", "yes")
            startActivityForResult(intent, RESULT_CODE_ADDRESS)
        }
        // The checks run in a fixed order and stop at the first failure, which shows exactly one
        // dialog. Only a chain that passes every earlier check reaches call(strPayment).
        btnPlaceorder.setOnClickListener {
            // Cash on delivery goes through every check below: mobile, civil ID, payment, address
            // and delivery slot.
                if (edtMobile.text.toString().length == 0) {
                    dispErrorDialog("please_enter_mobile_number")
                } else if (edtMobile.text.toString().length != 10) {
                    // Only the length is tested, not the characters. For example, 9 characters
                    // land here and exactly 10 pass.
                    dispErrorDialog("invalid_mobile_number")
                } else if (stockModel!!.isCivilIdRequired && edtCivilID.text.toString().isEmpty()) {
                    // The civil ID is demanded only when the stock response flags it as required.
                    // Otherwise an empty field passes.
                    dispErrorDialog("please_enter_civilid")
                } else if (strPayment == "") {
                    // setupPayment empties strPayment, so this dialog shows until a method is
                    // preselected or a button is checked.
                    dispErrorDialog("please_select_payment_method")
                } else if (is_address) {
                            // While is_address is true the order is blocked here. The same flag
                            // also stops setupPayment from preselecting a method.
                            dispErrorDialog("please_add_address")
                        } else if (strDeliveryTime == "") {
                            // strDeliveryTime is filled by the default in deliveryTime or by a
                            // pick in the slot dialog.
                            dispErrorDialog("Please select delivery slot")
                        } else if (strPayment.equals("knet", ignoreCase = true)) {
                            if (stockModel!!.total.grand_total <= AppController.getInstance().codAmt) {
                                // The online methods share one cap, AppController.codAmt, and the
                                // comparison includes equality. For example, with codAmt 50 a
                                // grand total of 50 proceeds, while 50.5 shows the limit dialog.
                                call(strPayment)
                            } else dispErrorDialog("knet_limit" )
                        } else if (strPayment.equals("MPGSKnet", ignoreCase = true)) {
                            // A zero grand total is accepted for MPGSKnet whatever the cap.
                            if (stockModel!!.total.grand_total == 0.0) call(strPayment) else {
                                // Any non-zero total falls back to the same cap check as knet.
                                if (stockModel!!.total.grand_total <= AppController.getInstance().codAmt) {
                                    call(strPayment)
                                } else dispErrorDialog("knet_limit")
                            }
                        } else if (strPayment.equals("kfast_payment", ignoreCase = true)) {
                            // Same cap as knet, with its own limit message.
                            if (stockModel!!.total.grand_total <= AppController.getInstance().codAmt) {
                                call(strPayment)
                            } else dispErrorDialog("kfast_limt")
                        } else if (strPayment.equals("wallet", ignoreCase = true)) {
                            // The wallet is capped the same way here. Its balance was already
                            // tested by the radio listener when it was checked.
                            if (stockModel!!.total.grand_total <= AppController.getInstance().codAmt) {
                                call(strPayment)
                            } else dispErrorDialog("wallet_limit")
                        }
                        else if (strPayment.equals("upayment_gateway", ignoreCase = true)) {
                            if (stockModel!!.total.grand_total <= AppController.getInstance().codAmt) {
                                call(strPayment)
                            } else dispErrorDialog("upayment_limit")
                        }
                        else if (strPayment.equals("cod")) {
                            // Cash on delivery has no cap, so it goes straight to call once the
                            // checks above have passed.
                            call(strPayment)
                        }
        }
        edtCivilID.setOnFocusChangeListener { _, _ -> }
    }

    /**
     * Rebuilds the payment buttons from payment_methods and drops any previous selection and
     * cash-on-delivery charge.
     */
    private fun setupPayment() {
        // Removing the old buttons first keeps repeated calls, such as the one from
        // setStoreCreditWalletData, from stacking duplicate buttons.
        radioGroup.removeAllViews()
        strPayment = ""
        Cod_price = 0.0
        strPaymentReusable = ""
        val paymentOptionLayout = LinearLayout.LayoutParams(
            GridLayout.LayoutParams.MATCH_PARENT,
            GridLayout.LayoutParams.WRAP_CONTENT
        )
        // Each listener below captures its own i, so a toggled button always reads its own entry
        // of payment_methods.
        for (i in stockModel!!.payment_methods.indices) {
            val radioButton = RadioButton(this)
            // The button id is the index into payment_methods, so radioGroup.check(id) selects the
            // matching method.
            radioButton.id = i
            radioButton.gravity = Gravity.CENTER_VERTICAL
            radioButton.text = " " + stockModel!!.payment_methods[i].method_label
            paymentOptionLayout.weight = 1f
            paymentOptionLayout.setMargins(0, 0, 10, helper!!.toPx(20))
            radioButton.gravity = Gravity.CENTER_VERTICAL
            // Copies codList and appends an upper-case form of each entry. The index range is
            // fixed before the loop, so only the original entries are converted. For example,
            // ["cod"] becomes ["cod", "COD"]. Every entry must be a String or the cast throws.
            val names: MutableList<Any?> =
                ArrayList<Any?>(AppController.getInstance().codList as Collection<Any?>)
            for (j in names.indices) {
                names.add((names[j] as String).toUpperCase())
            }
            // stockModel.order must be non-null here. The call runs once per method.
            pendingPayment(stockModel!!.order!!.payrespons)
            // The first method whose upper-cased code is in the list is preselected, along with
            // its charge. No method is preselected while is_address is true.
            if (strPayment.isEmpty() && names.contains(stockModel!!.payment_methods[i].method_code.toUpperCase()) && !is_address) {
                strPayment = stockModel!!.payment_methods[i].method_code
                Cod_price = stockModel!!.payment_methods[i].amount
            }
            val checked = stockModel!!.payment_methods[i].method_code.equals(strPayment, ignoreCase = true)
            radioButton.isEnabled = true
            // The listener is attached only after isChecked is set, so this initial check runs
            // neither the listener nor setTotal.
            radioButton.isChecked = checked
            radioButton.typeface = myApp!!.normalFont
            // Every change, checked or not, clears strPaymentReusable and recalculates the totals
            // at the end.
            radioButton.setOnCheckedChangeListener { compoundButton, checked ->
                strPaymentReusable = ""
                if (checked) {
                    // check() unchecks the previously checked button. That button's listener then
                    // zeroes Cod_price and calls setTotal before this one sets the new method and
                    // its charge.
                    radioGroup.check(radioButton.id)
                    strPayment = stockModel!!.payment_methods[i].method_code
                    Cod_price = stockModel!!.payment_methods[i].amount
                    if (strPayment.equals("wallet", ignoreCase = true)) {
                        // The wallet is refused when the balance is zero or below the grand total.
                        // The button is also disabled, so it cannot be chosen again until the list
                        // is rebuilt.
                        if (stockModel!!.total.store_credit.balance == 0.0 || stockModel!!.total.store_credit.balance < stockModel!!.total.grand_total) {
                            radioGroup.clearCheck()
                            radioButton.isChecked = false
                            strPayment = ""
                            radioButton.isEnabled = false
                            // The "8" in the message is swapped for the currency and the
                            // shortfall. For example, a total of 12.500 with a balance of 10.000
                            // shows 2.500.
                            dispErrorDialog(getString(R.string.min_wallet_balance_8).replace(
                                        "8",
                                        getString(R.string.cur)
                                            + helper!!.priceFormat(
                                        stockModel!!.total.grand_total - stockModel!!.total.store_credit.balance
                                    )
                                ))
                        }
                    }
                } else {
                    if (!strPayment.equals("cod", ignoreCase = true)) radioButton.isEnabled = true
                    // Unchecking always drops the cash-on-delivery charge before the totals are
                    // recalculated.
                    Cod_price = 0.0
                }
                // Because both branches end here, switching methods runs setTotal twice: first
                // from the unchecked button, then from the newly checked one.
                setTotal()
            }
            // Only methods coded "wallet" or with enableForCheckout other than "no" are attached
            // to the group. Buttons for the other methods are built but never added.
            if (stockModel!!.payment_methods[i].method_code.equals("wallet",ignoreCase=true)
                || !stockModel!!.payment_methods[i].enableForCheckout.equals("no",ignoreCase=true)) {
                paymentOptionLayout.setMargins(0, 0, 10, 0)
                radioGroup.addView(radioButton, paymentOptionLayout)

            }

        }
        // If either view is missing, the resulting exception is printed and the visibility stays
        // as it was.
        try {
            // With no payment methods, the group is hidden and the "no payment" note is shown
            // instead.
            if (stockModel!!.payment_methods.size == 0) {
                val txtNoPayment = findViewById<TextView>(R.id.txtNoPayment)
                val lnr_no_payment = findViewById<LinearLayout>(R.id.lnr_no_payment)
                txtNoPayment.typeface = myApp!!.normalFont
                txtNoPayment.visibility = View.VISIBLE
                lnr_no_payment.visibility = View.VISIBLE
                radioGroup.visibility = View.GONE
            } else {
                val txtNoPayment = findViewById<TextView>(R.id.txtNoPayment)
                val lnr_no_payment = findViewById<LinearLayout>(R.id.lnr_no_payment)
                radioGroup.visibility = View.VISIBLE
                txtNoPayment.visibility = View.GONE
                lnr_no_payment.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the slot list for the picker and, when the shown store is the selected one, fills in
     * its default slot.
     */
    private fun deliveryTime(arrList: ArrayList<String>) {
        // An empty list leaves the previous slot state untouched.
        if (arrList.size != 0) {
            // The list is kept by reference, so later changes the caller makes to arrList show up
            // in the picker.
            arrListDelivery = arrList
            // A default slot is filled in only when the displayed store is the selected store.
            // Otherwise the user must pick one.
            if (stockModel!!.store._id == stockModel!!.selected_store_id) {
                txtDeliveryTime.text = globalClass!!.getDeliveryTime(stockModel!!.store)
                // The value is read back from the view, so strDeliveryTime equals exactly the text
                // displayed.
                strDeliveryTime = txtDeliveryTime.text.toString()
            }
        }
    }

    /**
     * Switches the store-credit button between its apply state (nothing applied) and its remove
     * state.
     */
    private fun setStoreCreditWalletData() {
        if (stockModel!!.total.store_credit.applied <= 0.0
        ) {
            strPaymentReusable = "applyStoreCredit"
            txtStoreCredit.setText("")
            btnApplyStoreCredit.setText(getString(R.string.apply))
            btnApplyStoreCredit.setBackgroundColor(resources.getColor(R.color.red))
            btnApplyStoreCredit.setEnabled(true)
            // A wallet selection is dropped while no credit is applied, and the payment list is
            // rebuilt.
            if (strPayment.equals("wallet", ignoreCase = true)) {
                radioGroup.clearCheck()
                strPayment = ""
            }
            // setupPayment resets strPayment, Cod_price and strPaymentReusable and rebuilds every
            // button. Any selection made before this branch is therefore dropped.
            setupPayment()
        } else {
            strPaymentReusable = ""
            btnApplyStoreCredit.setText(R.string.removeStoreCredit)
            btnApplyStoreCredit.setBackgroundColor(resources.getColor(R.color.green_theme))
            btnApplyStoreCredit.setEnabled(true)
        }
        // The balance line is the label, a space, then the currency followed by the formatted
        // balance with no space between them.
        txtCreditBalance.setText(
            getString(R.string.store_credit_balance_label)
                    + " " + getString(R.string.cur)
                    + "" + helper!!.priceFormat(stockModel!!.total.store_credit.balance)
        )
        // English puts a space between the label and the currency; other languages do not.
        if (AppController.getInstance().getIsLangEnglish()) {
            // The label's "8" is replaced with the currency, and the currency is appended again
            // right before the amount.
            txtStoreAppliedCredit.setText(
                (getString(R.string.applied_store_credit_label).replace("8", getString(R.string.cur))
                        + " " + getString(R.string.cur)
                        + helper!!.priceFormat(java.lang.Double.valueOf(stockModel!!.total.store_credit.applied)))
            )
        } else {
            txtStoreAppliedCredit.setText(
                (getString(R.string.applied_store_credit_label).replace("8", getString(R.string.cur))
                        + getString(R.string.cur)
                        + "" + helper!!.priceFormat(java.lang.Double.valueOf(stockModel!!.total.store_credit.applied)))
            )
        }
        // Credit cannot be applied with no balance or with nothing left to pay.
        if (stockModel!!.total.store_credit.balance <= 0.0 || stockModel!!.total.grand_total <= 0.0
        ) {
            // This overrides the setEnabled(true) from both branches above. For example, a balance
            // of 5 with a grand total of 0 leaves the button disabled.
            btnApplyStoreCredit.setEnabled(false)
        } else {
            btnApplyStoreCredit.setEnabled(true)
        }
        // Clears a wallet code that has no checked button behind it, so strPayment never names an
        // unselected method.
        if (strPayment.equals("wallet", ignoreCase = true)
            && radioGroup.checkedRadioButtonId == -1
        ) {
            radioGroup.clearCheck()
            strPayment = ""
        }
    }

    /**
     * Builds the shipping buttons. Failures are printed and swallowed, so a bad list leaves the
     * group partly built.
     */
    private fun setShippingMethod() {
        var temp: StockResponseModel.ShippingMethod? = null
        try {
            // With more than one method, the store pick-up entry is renamed and then removed from
            // the list. If none matches, remove(null) leaves the list unchanged.
            if (stockModel!!.shipping_method.size > 1) {
                for (i in stockModel!!.shipping_method.indices) {
                    if (stockModel!!.shipping_method[i].description != null && stockModel!!.shipping_method[i].description!!
                            .equals("Store Pick-up details")
                    ) {
                        temp = stockModel!!.shipping_method[i]
                        temp!!.title = "Store Pick up Details"
                        break
                    }
                }
                // The removal changes stockModel's own list for every later reader, including the
                // store-change click that reads shipping_method[0].
                stockModel!!.shipping_method.remove(temp)
            }
            val methodLayoutParams = LinearLayout.LayoutParams(
                GridLayout.LayoutParams.WRAP_CONTENT,
                GridLayout.LayoutParams.WRAP_CONTENT
            )
            if (stockModel!!.shipping_method != null && stockModel!!.shipping_method.size > 0) {
                if (!TextUtils.isEmpty(strShpngCode)) {
                    (radioGroup2.findViewWithTag<View>(strShpngCode) as? RadioButton)?.isChecked = true
                } else {
                    // The default is simply the first method in the list. It is chosen before the
                    // active filter below, so it may name a method that gets no button.
                    strShpngCode = stockModel!!.shipping_method[0].code
                    (radioGroup2.findViewWithTag<View>(strShpngCode) as? RadioButton)?.isChecked = true
                }
                for (i in stockModel!!.shipping_method.indices) {
                    // Only methods marked active "yes" get a button. Button ids are list indexes,
                    // and tags are method codes for findViewWithTag.
                    if (stockModel!!.shipping_method[i].active.equals("yes", ignoreCase = true)) {
                        val radioButton = RadioButton(this)
                        radioButton.id = i
                        radioButton.tag = stockModel!!.shipping_method[i].code
                        radioButton.gravity = Gravity.CENTER_VERTICAL
                        // A free method shows the applied label. txtRemove is hidden in both
                        // branches.
                        if (stockModel!!.shipping_method[i].cost == 0.0) {
                            txtApplied.visibility = View.VISIBLE
                            txtRemove.visibility = View.GONE
                            // txtShipping is overwritten on each pass, so it ends with the title
                            // of the last active method.
                            txtShipping.text = " " + stockModel!!.shipping_method[i].title
                        } else {
                            txtApplied.visibility = View.GONE
                            txtRemove.visibility = View.GONE
                            txtShipping.text = " " + stockModel!!.shipping_method[i].title
                        }
                        // The match ignores case, and strShpngCode is then set to the list's own
                        // spelling of the code.
                        if (stockModel!!.shipping_method[i].code.equals(strShpngCode, ignoreCase = true)) {
                            radioButton.isChecked = true
                            strShpngCode = stockModel!!.shipping_method[i].code
                            // The cost is truncated to an Int. For example, 1.5 becomes 1.
                            rdNormalshipId = stockModel!!.shipping_method[i].cost.toInt()
                        }
                        methodLayoutParams.weight = 1f
                        methodLayoutParams.setMargins(0, 0, 10, helper!!.toPx(20))
                        radioButton.gravity = Gravity.CENTER_VERTICAL
                        radioGroup2.addView(radioButton, methodLayoutParams)
                        // Unchecking does nothing here: only the newly checked button updates
                        // strShpngCode. A shipping change does not call setTotal.
                        radioButton.setOnCheckedChangeListener { compoundButton, checked ->
                            if (checked) {
                                radioGroup2.check(radioButton.id)
                                strShpngCode = stockModel!!.shipping_method[i].code
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the activity's stockModel directly rather than holding a copy, so the rows follow
     * whatever the model holds when the list is laid out.
     */
    inner class ItemsAdapter() :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        init {
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemsViewHolder(
                LayoutInflater.from(this@CheckoutActivity).inflate(R.layout.row_product, parent, false)
            )
        }

        override fun getItemCount(): Int {
            // stockModel must be non-null by the time the RecyclerView asks for the count.
            return stockModel!!.items.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast relies on onCreateViewHolder, which only ever creates ItemsViewHolder.
            val view: ItemsViewHolder = holder as ItemsViewHolder
            val model: StockResponseModel.Item = stockModel!!.items[position]
            // Any exception while binding is swallowed. Fields not yet set keep whatever the
            // reused row last showed.
            try {
                view.txtName.text = model.product.name
                // For quantities other than 1 the store location text is cleared. Quantity is
                // truncated to an Int before formatting.
                if (model.product.qty.toInt() != 1) {
                    view.txtQty.text = (getString(R.string.qty)
                            + " : " + helper!!.numberFormat(model.product.qty.toInt()))
                    view.txtStoreLocation.setText("")
                } else {
                    view.txtQty.text = (getString(R.string.qty)
                            + " : " + helper!!.numberFormat(model.product.qty.toInt()))
                }

                // The price is shown as formatted by priceFormat, without the currency string that
                // other labels add.
                view.txtPrice.setText(
                    helper!!.priceFormat(
                        model.calculatedPrice
                    )
                )
                handleProductImage(view, model)
                view.txtPrice.setTypeface(myApp!!.normalFont)
                view.txtName.setTypeface(myApp!!.semiBold)
                view.txtQty.setTypeface(myApp!!.normalFont)
                view.txtStoreLocation.setTypeface(myApp!!.normalFont)
            } catch (e: Exception) {
            }
        }

        private fun handleProductImage(view: ItemsViewHolder, model: StockResponseModel.Item) {
            // Only the first product image is loaded. An item with no images throws here, and the
            // bind's catch absorbs it, so the image and the typefaces that follow stay unset.
            AppController.getInstance().getPicasso(view.imgProduct.context)
                .load(model.product.product_images[0])
                .placeholder(Helper.getPlaceholderImage(this@CheckoutActivity))
                .error(Helper.getPlaceholderImage(this@CheckoutActivity))
                .into(view.imgProduct)
        }

        /**
         * The row's views are looked up once per holder, so binding avoids repeated findViewById
         * calls.
         */
        private inner class ItemsViewHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var txtName: TextView = itemView.findViewById(R.id.txtName) as TextView
            var txtPrice: TextView = itemView.findViewById(R.id.txtPrice) as TextView
            var txtQty: TextView = itemView.findViewById(R.id.txtQty) as TextView
            var txtStoreLocation: TextView = itemView.findViewById(R.id.txtStoreLocation) as TextView
            var imgProduct: ImageView = itemView.findViewById(R.id.imgProduct) as ImageView

        }
    }
}
