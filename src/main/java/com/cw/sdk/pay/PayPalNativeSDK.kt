/*
 * Runs a PayPal one-time payment through Braintree for an order. init must run first, because it
 * stores the two server endpoints and the currency rate that pay relies on. pay signs the order ID
 * and fetches a client token off the main thread. Back on the main thread, createTransaction
 * builds the Braintree fragment, registers a nonce listener and launches checkout. The nonce
 * callback signs the nonce and sends it to the transaction endpoint on another background thread,
 * then ends in either a success toast plus onPayResult or the failure dialog.
 */
package com.cw.sdk.pay

import android.app.AlertDialog
import android.app.ProgressDialog
import android.widget.Toast
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.cw.sdk.CWSDK
import com.cw.sdk.PayParams
import com.cw.sdk.PayResult
import com.cw.sdk.R
import com.cw.sdk.SDKParams
import com.cw.sdk.log.Log
import com.cw.sdk.plugin.CWCustomService
import com.cw.sdk.utils.CWHttpUtils
import com.cw.sdk.utils.EncryptUtils
import com.google.gson.Gson
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * paypal 原生支付
 */
object PayPalNativeSDK {

    internal val TAG = this::class.java.name

    private var mClientTokenUrl: String? = null     // 获取Braintree的client token的服务端接口地址
    private var mCreateTransactionUrl: String? = null   // 向Braintree发起创建交易的服务端接口地址
    /**
     * Multiplies PayParams.price before it is formatted for PayPal; 1.0 leaves the price
     * unchanged.
     */
    private var mCurrencyRate = 1.0     // 货币转换汇率
    /**
     * Both the fragment and the listener are replaced on every createTransaction call, so only the
     * latest payment's objects are held here.
     */
    private var mBraintreeFragment: BraintreeFragment? = null
    private var mBraintreeListener: PaymentMethodNonceCreatedListener? = null

    fun init(params: SDKParams) {
        mClientTokenUrl = params.getString("braintree_get_client_token")
        mCreateTransactionUrl = params.getString("braintree_create_transaction")
        // If getDouble throws (for example, the key is absent or unparsable), the rate falls back
        // to 1.0 instead of failing init.
        mCurrencyRate = try {
            params.getDouble("default_amount_rate")
        } catch (e: Exception) {
            1.0
        }
        Log.d(TAG, "支付初始化：mClientTokenUrl=$mClientTokenUrl, mCreateTransactionUrl=$mCreateTransactionUrl, mCurrencyRate=$mCurrencyRate")
    }

    fun pay(params: PayParams) {
        val clientTokenMap = HashMap<String, String>()
        clientTokenMap["orderID"] = params.orderID
        // The signature is the MD5 of orderID followed directly by appKey, with no separator; the
        // server must rebuild it in the same order.
        val signStr = params.orderID + CWSDK.getInstance().appKey
        val sign = EncryptUtils.md5(signStr)
        clientTokenMap["sign"] = sign
        var braintreeToken: String? = null
        // The HTTP call runs on a worker thread, and braintreeToken carries the result out to the
        // main-thread block below.
        thread {
            braintreeToken = try {
                getBraintreeToken(clientTokenMap)
            } catch (e: Exception) {
                null
            }
            clientTokenMap.clear()
            // The result is handled on the main thread because both branches create dialogs or
            // Braintree UI.
            CWSDK.getInstance().runOnMainThread {
                if (braintreeToken == null) payFailed(null) else createTransaction(params, braintreeToken!!)
            }
        }
    }

    /**
     * 获取用于创建支付交易的BraintreeToken
     */
    internal fun getBraintreeToken(clientTokenMap: HashMap<String, String>): String {
        Log.d("mClientTokenUrl", mClientTokenUrl ?: "null")
        Log.d("clientTokenMap", Gson().toJson(clientTokenMap))
        // Any exception from the request, the JSON parse or a missing "data" key propagates to
        // pay, which treats it as a null token.
        val content = CWHttpUtils.httpGet(mClientTokenUrl, clientTokenMap)
        val json = JSONObject(content)
        Log.d(TAG, json.getString("data"))
        return json.get("data").toString()
    }

    internal fun createTransaction(params: PayParams, braintreeToken: String) {
        val context = CWSDK.getInstance().context
        val dialog = ProgressDialog(context).apply {
            setMessage("paying")
        }
        try {
            // newInstance rejects an invalid authorization string with InvalidArgumentException,
            // which the catch below turns into payFailed.
            mBraintreeFragment = BraintreeFragment.newInstance(CWSDK.getInstance().context, braintreeToken)
            mBraintreeListener = object : PaymentMethodNonceCreatedListener {
                override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
                    Log.d(TAG, "支付完成回调>>>paymentMethodNonce=$paymentMethodNonce")
                    dialog.dismiss()
                    val nonce = paymentMethodNonce?.nonce
                    val transactionMap = HashMap<String, String>()
                    transactionMap.clear()
                    transactionMap["orderID"] = params.orderID
                    transactionMap["paymentMethodNonce"] = nonce ?: ""
                    // The nonce signature is the nonce, then orderID, then appKey concatenated,
                    // which differs from the token request's signature.
                    val signStr = paymentMethodNonce!!.nonce + params.orderID + CWSDK.getInstance().appKey
                    val sign = EncryptUtils.md5(signStr)
                    transactionMap["sign"] = sign
                    Log.d(TAG, "sign=$sign")
                    Log.d(TAG, Gson().toJson(transactionMap))
                    var payJsonObject: JSONObject? = null
                    // The network call is kept off the main thread; payJsonObject stays null if
                    // the request or parse throws.
                    thread {
                        payJsonObject = try {
                            getPayCompleteData(transactionMap)
                        } catch (e: Exception) {
                            null
                        }
                        transactionMap.clear()
                        CWSDK.getInstance().runOnMainThread {
                            // apply returns its non-null receiver, so the elvis branch runs only
                            // when payJsonObject is null.
                            payJsonObject?.apply {
                                // Only state "1" counts as success; any other value, including a
                                // missing one (optString gives ""), shows the failure dialog with
                                // the server's data text.
                                if (optString("state") == "1") {
                                    Log.d(TAG, "支付成功！orderID=${params.orderID}")
                                    paySuccess(optString("data"))
                                    val result = PayResult().apply {
                                        productID = params.productId
                                        productName = params.productName
                                        extension = Gson().toJson(params)
                                    }
                                    CWSDK.getInstance().onPayResult(result)
                                } else {
                                    payFailed(optString("data"))
                                }
                            } ?: payFailed(null)
                        }
                    }
                }
            }

            // The listener is attached before checkout starts so the nonce callback reaches this
            // payment.
            mBraintreeFragment?.addListener(mBraintreeListener)
            // The Locale.US format guarantees a dot separator. For example, price 99 with rate 1.0
            // gives "99.00"; the fraction "00" has no nonzero digit, so "99" is sent. Price 9.5
            // gives "9.50", and because "50" contains 5 it stays "9.50".
            var pricePayPal = String.format(Locale.US, "%.2f", params.price * mCurrencyRate)
            val priceSplit = pricePayPal.split(".")       // [99, 00]
            if (priceSplit.size > 1 && !Regex("[1-9]").containsMatchIn(priceSplit[1])) {
                pricePayPal = priceSplit[0]
            }
            setupBraintreeAndStartExpressCheckout(pricePayPal)       // 开始调起PayPal支付
        } catch (e: InvalidArgumentException) {
            Log.e(TAG, e.toString())
            payFailed(e.message)
            return
        }
        // The progress dialog is only shown when checkout launched without an exception; the nonce
        // callback dismisses it.
        dialog.show()
    }

    /**
     * 创建Braintree交易请求支付
     */
    internal fun getPayCompleteData(transactionMap: HashMap<String, String>): JSONObject {
        Log.d("mCreateTransactionUrl", mCreateTransactionUrl ?: "")
        Log.d("transactionMap", Gson().toJson(transactionMap))
        // Any exception thrown here is caught in the nonce callback and reported as
        // payFailed(null).
        val content = CWHttpUtils.httpGet(mCreateTransactionUrl, transactionMap)
        val json = JSONObject(content)
        Log.d(TAG, content.toString())
        return json
    }


    /**
     * 设置BraintreeFragment并跳转PayPal进行支付
     */
    private fun setupBraintreeAndStartExpressCheckout(orderPrice: String) {
        Log.d(TAG, "正在跳转PayPal支付中...")
        Log.d(TAG, if (mBraintreeFragment == null) "mBraintreeFragment is null" else "schemeUrl=${mBraintreeFragment?.returnUrlScheme}" + "-hasFetchedPaymentMethodNonce=" + mBraintreeFragment?.hasFetchedPaymentMethodNonces())
        // The currency comes from the SDK-wide params at each call, not from a value cached in
        // init.
        val currencyCode = CWSDK.getInstance().sdkParams.getString("paypal_currency_code")
        Log.d(TAG, "orderPrice=$orderPrice, currency_code=$currencyCode")
        // The "authorize" intent is passed for every one-time payment request built here.
        val request = PayPalRequest(orderPrice)
                .currencyCode(currencyCode)
                .intent("authorize")
        // starting the Checkout UI.
        PayPal.requestOneTimePayment(mBraintreeFragment, request)
    }

    /**
     * 支付成功提示
     */
    internal fun paySuccess(msg: String?) {
        // msg is the "data" text returned by the transaction endpoint.
        Toast.makeText(CWSDK.getInstance().context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * 支付失败回调
     */
    internal fun payFailed(msg: String?) {
        val context = CWSDK.getInstance().context
        // The dialog can only be closed with a button; the positive button opens the customer
        // service screen.
        val dialog = AlertDialog.Builder(context)
                .setTitle(context.resources.getString(R.string.cw_payment_failed))
                .setMessage(msg)
                .setNegativeButton(context.resources.getString(R.string.cw_dialog_cancel)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(context.resources.getString(R.string.cw_contact_service)) { _, _ -> CWCustomService.getInstance().show() }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Every failure path, whether a token, parse, server-state or argument error, reports code
        // 11 to CWSDK after showing the dialog.
        CWSDK.getInstance().onResult(11, "paypal pay failed")
    }


}
