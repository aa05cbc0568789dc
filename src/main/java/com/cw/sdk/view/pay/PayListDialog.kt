/*
 * Shows a list of payment ways in a dialog and sends the chosen one to a payment SDK according to
 * its id. Callers chain setPayList and setPayParams, then call show. With more than one way the
 * dialog appears; with exactly one, it pays at once without showing. A row click from the adapter
 * calls pay and dismisses the dialog. PaymentWall ids post the order to a server URL and open the
 * returned address in a WebViewDialog, which is kept in a field until that dialog is dismissed.
 */
package com.cw.sdk.view.pay

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface.OnDismissListener
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.cw.sdk.CWSDK
import com.cw.sdk.PayParams
import com.cw.sdk.R
import com.cw.sdk.http.HttpCallback
import com.cw.sdk.http.HttpManager
import com.cw.sdk.log.Log
import com.cw.sdk.pay.AdyenSDK
import com.cw.sdk.pay.GooglePaySDK
import com.cw.sdk.pay.MolSDK
import com.cw.sdk.pay.PayPalNativeSDK
import com.cw.sdk.pay.PluginPaySDK
import com.cw.sdk.pay.StripePaySDK
import com.cw.sdk.pay.bean.PayWayItem
import com.cw.sdk.pay.bean.PaymentWallData
import com.cw.sdk.update.utils.KLog
import com.cw.sdk.view.WebViewDialog
import com.google.gson.Gson

class PayListDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private var mPayParams: PayParams? = null
     var mWebViewDialog: WebViewDialog? = null
    /**
     * Starts as an empty list that is handed to the adapter during init. setPayList later replaces
     * this reference and pushes the new list into the adapter.
     */
    private var mPayList: List<PayWayItem>? = ArrayList<PayWayItem>()
    private val mPayListAdapter: PayListAdapter

    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.text_pay_list_title)
        tvTitle.text = context.getString(R.string.cw_pay_list_dialog_title)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_pay_list)
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView.adapter = mPayListAdapter
    }

    private fun initListener()
    {
        findViewById<ImageView>(R.id.image_pay_cancel).setOnClickListener {
            dismiss()
        }
        mPayListAdapter.setOnItemClickListener(object : PayListAdapter.ItemClickListener
        {
            override fun onItemClick(view: View, index: Int) {
                // A null list counts as size 0, so any click is rejected and logged. An index past
                // the end, such as 3 in a list of 3, is rejected the same way.
                if (mPayList?.size?:0 > index)
                {
                    val payWayItem = mPayList!![index]
                    KLog.d("点击了支付方式：${payWayItem.toString()}")
                    // With no pay params no channel can start, so the click returns before pay and
                    // the dialog stays open.
                    if (mPayParams == null)
                    {
                        KLog.e("payParams 为空，请检查数据！")
                        return
                    }
                    pay(payWayItem)
                    dismiss()
                }else
                    KLog.e("支付列表为空！")

            }

        })
    }

    fun pay(payWayItem: PayWayItem) {
        // The chosen item's productId is written onto the shared params before dispatch. If the
        // params are null, the safe call skips the write.
        mPayParams?.productId = payWayItem.productId
        // Dispatch is by string id. For example "6" goes to Stripe, any of "51" to "59" goes to
        // PaymentWall, and an id such as "7" only logs an error.
        when (payWayItem.id) {
            "1" -> GooglePaySDK.getInstance().startPay(mPayParams)
            "5" -> PayPalNativeSDK.pay(mPayParams!!)
            "3" -> MolSDK.getInstance().pay(mPayParams)
            "6" -> StripePaySDK.getInstance().pay(mPayParams)
            "8" -> PluginPaySDK.getInstance().pay(mPayParams)
            "9" -> AdyenSDK.getInstance().pay(mPayParams)
            // PaymentWall channels
            "51", "52", "53", "54", "55", "56", "57", "58", "59" -> {
                dismiss()
                KLog.d("跳转PaymentWall支付对话框")
                // The POST body carries the order id and the item's shortCode. The server answers
                // with the page URL in PaymentWallData.data.
                val pubParams: MutableMap<String, String> = HashMap()
                pubParams["orderID"] = mPayParams?.getOrderID().toString()
                pubParams["psCode"] = payWayItem.shortCode.toString()
                HttpManager.getInstance().doPost(
                    CWSDK.getInstance().getSDKParams().getString("paymentwall_payment_url"),
                    pubParams,
                    object : HttpCallback() {
                        public override fun onResponse(resJson: String) {
                            KLog.d(resJson)
                            val paymentWallData = Gson().fromJson(
                                resJson,
                                PaymentWallData::class.java
                            )
                            // All dialog work is posted to the SDK context's UI thread, because
                            // Android views must only be touched there.
                            CWSDK.getInstance().getContext().runOnUiThread(Runnable {
                                dismiss()
                                // A single WebViewDialog is reused. Its dismiss listener also
                                // closes this dialog and clears the field, so the next PaymentWall
                                // payment builds a new one.
                                if (mWebViewDialog == null) {
                                    mWebViewDialog = WebViewDialog(context)
                                    mWebViewDialog?.setOnDismissListener(OnDismissListener {
                                        dismiss()
                                        mWebViewDialog = null
                                    })
                                }
                                // If the response has no data, an empty URL is loaded.
                                if (mWebViewDialog != null) mWebViewDialog?.loadUrl(paymentWallData?.data ?:"")?.setTitleText(payWayItem.name)?.show()
                            })
                        }

                        public override fun showLoading() {
                        }

                        override fun loadedFinish() {
                        }

                        public override fun onError(msg: String) {
                            CWSDK.getInstance().getContext().runOnUiThread(Runnable {
                                Toast.makeText(context, R.string.cw_payment_failed, Toast.LENGTH_SHORT).show()
                                // A failure shows a toast and reports result code 11, with the
                                // message, through CWSDK.onResult.
                                CWSDK.getInstance().onResult(11, "paymentwall pay failed: $msg")
                            })
                        }
                    })
            }
            else -> KLog.e("支付方式未知， id=" + payWayItem.id)
        }
    }

    fun setPayList(payList: List<PayWayItem>?): PayListDialog {
        Log.d("CWSDK", "payList:" + Gson().toJson(payList))
        mPayList = payList
        // A null payList shows as an empty list.
        mPayListAdapter.update(mPayList ?: ArrayList())
        return this
    }

    fun setPayParams(payParams: PayParams): PayListDialog {
        mPayParams = payParams
        return this
    }

    /**
     * Returns the open PaymentWall web dialog, or null when none exists.
     */
    fun getWebViewDialog(): WebViewDialog? {
        return mWebViewDialog
    }

    override fun show() {
        // Two or more ways show the list, exactly one pays directly, and none only logs. In all
        // three cases onAddedToCart is called afterwards.
        if ((mPayList?.size?:0) > 1) {
            super.show()
        } else if (!mPayList.isNullOrEmpty()) { //如果只有一个支付方式，直接调起支付，不显示选择支付对话框
            pay(mPayList!![0])
        } else {
            KLog.e("支付列表为空！")
        }
        //调用onAddedToCart 通知已点击订单项
        CWSDK.getInstance().onAddedToCart(mPayParams)
    }

    init {
        if (this.window != null) this.window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        // The layout must be set before initView and initListener look up its views. The adapter
        // must be built before both, since each of them uses it.
        setContentView(R.layout.layout_pay_list)
        //调起支付页，不再允许点击外部关闭
        setCanceledOnTouchOutside(false)

        mPayListAdapter = PayListAdapter(context, mPayList);
        initView()
        initListener()
    }
}
