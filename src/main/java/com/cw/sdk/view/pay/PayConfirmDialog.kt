/*
 * Shows a purchase confirmation with the converted amount and the currency code, and opens any of
 * three agreement pages in a web view dialog. The buy button reaches the BuyNowListener only when
 * the acceptance check box is ticked; otherwise it shows a toast. The init block sets the content
 * view before wiring anything, because both setup steps look views up by id.
 */
package com.cw.sdk.view.pay

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.cw.sdk.PayParams
import com.cw.sdk.R
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog

class PayConfirmDialog(
    context: Context,
    val params: PayParams,
    private val currencyRate: Double
) : Dialog(context, R.style.DialogStyle) {
    private val termsServiceUrl = "https://www.sample-publisher.example/a/Terms"
    private val privacyPolicyUrl = "https://www.sample-publisher.example/a/Privacy"
    private val refundPolicyUrl = "https://www.sample-publisher.example/a/Terms/#rfd"

    init {
        window?.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Must come before initView and initListener; before it, findViewById returns null and
        // their calls on the results would throw.
        setContentView(R.layout.layout_pay_confirm)
        setCanceledOnTouchOutside(false)
        initView()
        initListener()
    }

    private fun initView() {
        findViewById<TextView>(R.id.text_pay_confirm_title).text = ""
        // The amount is price times currencyRate, printed with Double.toString and no rounding, so
        // price 10 at rate 1.5 shows "15.0".
        findViewById<TextView>(R.id.text_pay_confirm_amount).text = (params.price * currencyRate).toString()
        findViewById<TextView>(R.id.text_pay_confirm_unit).text = params.currencyCode
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.image_pay_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.btn_pay_confirm_buy).setOnClickListener{
            val check = findViewById<CheckBox>(R.id.check_pay_confirm_accept)
            // The box is read at click time, so ticking it after opening the dialog is honoured.
            if(check.isChecked){
                // If no listener was set, a ticked box makes the click do nothing.
                listener?.onBuyNow()
            }else{
                Toast.makeText(getContext(), "Please accept protocol", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.text_pay_confirm_terms_service).setOnClickListener {
            // Each tap creates and shows a new dialog.
            val dialog = AgreementContentWebViewDialog(getContext(), termsServiceUrl)
            dialog.show()
        }

        findViewById<TextView>(R.id.text_pay_confirm_ds).setOnClickListener {
            val dialog = AgreementContentWebViewDialog(getContext(), privacyPolicyUrl)
            dialog.show()
        }

        findViewById<TextView>(R.id.text_pay_confirm_pp).setOnClickListener {
            val dialog = AgreementContentWebViewDialog(getContext(), refundPolicyUrl)
            dialog.show()
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this is set to null after the init block.
     * Clicks read it only later, so a listener set through setOnBuyNowListener after construction
     * is the one used.
     */
    private var listener: BuyNowListener? = null

    fun setOnBuyNowListener(listener: BuyNowListener) {
        this.listener = listener
    }

    interface BuyNowListener {
        fun onBuyNow()
    }


}
