/*
 * Shows reward tiers one at a time, each unlocked by watching a rewarded video ad. Construction
 * picks the first unclaimed tier from the "rewards" array. onCreate builds a horizontal list of
 * that tier's items and wires one button: while isWatched is false it shows the ad, and once the
 * ad listener sets isWatched it sends a claim request on a background thread. A claim with state 1
 * opens RewardsDialog with the tier's items and calls nextLevel, which marks the tier claimed,
 * moves currentIndex on and resets the button. show sizes the window from the screen height and
 * closes the dialog at once when hasGift is false.
 */
package com.cw.sdk.view.ad

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cw.sdk.CWSDK
import com.cw.sdk.R
import com.cw.sdk.log.Log
import com.cw.sdk.utils.CWHttpUtils
import com.cw.sdk.view.loading.KProgressHUD
import com.up.ads.UPRewardVideoAd
import com.up.ads.wrapper.video.UPRewardVideoAdListener

import kotlin.concurrent.thread

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is used for UI-thread posts, toasts and getting the ad instance.
 */
class WatchAdDialog(data: JSONObject, private var activity: Activity) : Dialog(activity, R.style.itemStoreDialog) {

    /**
     * Tiers in order. Each one carries claimed, adId, productId and an items array, and nextLevel
     * writes claimed=true back into this same array.
     */
    var rewards: JSONArray = data.optJSONArray("rewards")
    /**
     * Index of the tier being shown and claimed. Both adapters, the notice text and the claim
     * request read it.
     */
    var currentIndex = 0

    /**
     * Time of the last accepted tap on the watch/claim button. Taps less than 1000 ms after it are
     * dropped.
     */
    var lastClick: Long = 0
    /**
     * Runs the scan during construction, so currentIndex points at the first unclaimed tier before
     * onCreate reads it.
     */
    init {
        init()
    }

    private var hasGift: Boolean = false
    /**
     * Scans from index 0 and stops at the first tier whose claimed flag is not true, setting
     * hasGift and currentIndex to it. For example, flags [true, true, false] give currentIndex 2.
     * If every tier is claimed, neither field is written.
     */
    private fun init(){
        for (i in 0 until rewards.length()){
            var reward = rewards.optJSONObject(i)
            var isClaimed: Boolean = reward.optBoolean("claimed")
            if (!isClaimed){
                hasGift = true
                currentIndex = i
                break
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.cw_watch_ad_dialog)
        // Only the close button or the end of the tiers dismisses this dialog.
        setCanceledOnTouchOutside(false)

        // 产品列表
        var productRecyclerView = findViewById<RecyclerView>(R.id.productRecyclerView)
        productRecyclerView.addItemDecoration(SpaceItemDecoration())
        // The adapter reads currentIndex on every call, so notifyDataSetChanged in nextLevel is
        // enough to show the next tier's items.
        productRecyclerView.adapter = object : RecyclerView.Adapter<MyViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
                var itemView = LayoutInflater.from(context).inflate(R.layout.cw_watch_ad_product, parent, false)
                // Each cell takes the list's full height and a third of its width, so exactly
                // three cells fill the row.
                itemView.layoutParams.height = productRecyclerView.height
                itemView.layoutParams.width = productRecyclerView.width / 3
                return MyViewHolder(itemView)
            }

            override fun getItemCount(): Int {
                var reward = rewards.optJSONObject(currentIndex)
                if (reward!=null){
                    // A tier without an items array shows an empty list.
                    return reward.optJSONArray("items")?.length()?:0
                }
                return 0
            }

            override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
                var reward = rewards.optJSONObject(currentIndex)
                var itemlist = reward?.optJSONArray("items")
                var item = itemlist?.optJSONObject(position)
                if (item!=null){
                    var tvNum = holder.itemView.findViewById<TextView>(R.id.tvNum)
                    var ivProduct = holder.itemView.findViewById<ImageView>(R.id.ivProduct)
                    Glide.with(context).load(item.optString("icon")).apply(RequestOptions().centerInside()).into(ivProduct)
                    // A missing count is formatted as 0.
                    tvNum.text = java.lang.String.format(context.getString(R.string.cw_watch_ad_item_count),item.optInt("count"))
                }
            }

        }
        productRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // 观看
        findViewById<TextView>(R.id.btnWatchAndClaim).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (System.currentTimeMillis() - lastClick < 1000) {
                    return
                }
                lastClick = System.currentTimeMillis()
                // isWatched decides what the same button does: show the ad for the current tier's
                // adId, or claim the reward.
                if (!isWatched) {
                    // 显示广告
                    mVideoAd.show(rewards.optJSONObject(currentIndex).optString("adId"))
                } else {
                    // 领取
                    val context = CWSDK.getInstance().context

                    val hud = KProgressHUD(context)
                    hud.show()

                    // The request runs off the main thread. Every view change is posted back
                    // through activity.runOnUiThread.
                    thread {
                        try {
                            val claimUrl = CWSDK.getInstance().sdkParams.getString("watch_ad_claim_url")
                            val params = mutableMapOf(
                                "userID" to CWSDK.getInstance().uToken.userID.toString(),
                                "roleID" to CWSDK.getInstance().roleData.roleID,
                                "serverID" to CWSDK.getInstance().roleData.serverID,
                                "productId" to rewards.optJSONObject(currentIndex).optString("productId"),
                                "deviceID" to CWSDK.getInstance().cwDeviceID
                            )
                            // An HTTP failure, or a reply that is not JSON, lands in the catch
                            // block, which hides the HUD and shows the failure toast.
                            val result = CWHttpUtils.httpGet(claimUrl, params)
                            activity.runOnUiThread {
                                hud.dismiss()
                            }
                            val model = JSONObject(result)
                            val claimState = model.optInt("state")
                            Log.d("ClaimState:", claimState.toString())

                            // Only state 1 counts. Any other state just hides the HUD and leaves
                            // the button in claim mode, so the user can tap again.
                            if (claimState == 1) {
                                activity.runOnUiThread {
                                    // The items are read before nextLevel moves currentIndex. Both
                                    // steps run in order in the same UI-thread block.
                                    val items = rewards.optJSONObject(currentIndex).optJSONArray("items") ?: JSONArray()
                                    WatchAdDialog.RewardsDialog(items, this@WatchAdDialog.context).show()
                                    // 下一关
                                    nextLevel()
                                }
                            }
                        } catch (e: Exception) {
                            activity.runOnUiThread {
                                if (hud.isShowing) {
                                    hud.dismiss()
                                }
                                Toast.makeText(activity, activity.getString(R.string.cw_watch_ad_claim_failed), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

            }
        })

        // 关闭
        findViewById<ImageButton>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })


        // 提示
        var notice = findViewById<TextView>(R.id.tvWatchToGetNotice)
        // Shows a 1-based tier number and the total. For example, currentIndex 1 of 4 tiers shows
        // 2 and 4.
        notice.text = java.lang.String.format(context.getString(R.string.cw_watch_ad_notice),currentIndex+1,rewards.length())
        // Must come after setContentView, because initAd looks up the button.
        initAd()
    }

    /**
     * Marks the current tier claimed and advances. Moving past the last tier dismisses the dialog
     * with the used-up toast instead of refreshing.
     */
    fun nextLevel(){
        rewards.getJSONObject(currentIndex).put("claimed",true)
        currentIndex++
        if(currentIndex > rewards.length() - 1) {
            dismiss()
            Toast.makeText(activity, activity.getString(R.string.cw_watch_ad_today_used), Toast.LENGTH_SHORT).show()
            return
        }
        // Rescans from index 0, so currentIndex skips tiers already flagged claimed. For example,
        // flags [false, true, false] go 0 → 1 → 2 after claiming tier 0.
        init()
        // 提示
        var notice = findViewById<TextView>(R.id.tvWatchToGetNotice)
        notice.text = java.lang.String.format(context.getString(R.string.cw_watch_ad_notice),currentIndex+1,rewards.length())

        // 更新列表
        findViewById<RecyclerView>(R.id.productRecyclerView).adapter?.notifyDataSetChanged()

        // 更新按钮
        var btn = findViewById<TextView>(R.id.btnWatchAndClaim)
        btn.setBackgroundResource(R.mipmap.cw_watch_ad_button_video)
        btn.text = context.getString(R.string.cw_watch_ad_btn_watch)
        btn.requestLayout()
        // Resets the button's mode so the next tap shows a new ad.
        isWatched = false
    }
    /**
     * Set true by onVideoAdReward and cleared by nextLevel.
     */
    var isWatched = false

    override fun show() {
        // super.show() comes first so that onCreate has run and the window exists before it is
        // resized.
        super.show()
        val dialogWindow = window
        val windowManager = dialogWindow!!.windowManager
        val display = windowManager.defaultDisplay
        val p = getWindow()!!.getAttributes()
        val size = Point()
        display.getSize(size)
        // The height is a fixed fraction of the screen height, and the width keeps a 966:723
        // ratio. A 1080-pixel-high screen gives about 723 by 966.
        p.height = (size.y * .66944444444444444444444444444444).toInt()
        p.width = (p.height * 966 / 723)
        getWindow()!!.setAttributes(p)
        hideBottomUIMenu(getWindow())
        // mVideoAd is already set here, because the first super.show() runs onCreate, which calls
        // initAd.
        if (!hasGift){
            mVideoAd.destroy()
            dismiss()
            Toast.makeText(activity, activity.getString(R.string.cw_watch_ad_today_used), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows a given items array in the same cell layout and closes only through its own close tab.
     */
    class RewardsDialog(private val items: JSONArray, context: Context) : Dialog(context, R.style.itemStoreDialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.cw_watch_ad_rewards)
            setCanceledOnTouchOutside(false)

            var rewardsRecyclerView = findViewById<RecyclerView>(R.id.rewardsRecyclerView)
            rewardsRecyclerView.addItemDecoration(SpaceItemDecoration())
            // Sized and bound the same way as the main list, but from the fixed items array, not
            // from a tier index.
            rewardsRecyclerView.adapter = object : RecyclerView.Adapter<MyViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
                    var itemView = LayoutInflater.from(context).inflate(R.layout.cw_watch_ad_product, parent, false)
                    itemView.layoutParams.height = rewardsRecyclerView.height
                    itemView.layoutParams.width = rewardsRecyclerView.width / 3
                    return MyViewHolder(itemView)
                }

                override fun getItemCount(): Int {
                    return items.length()
                }

                override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
                    var item = items.optJSONObject(position)
                    if (item!=null){
                        var tvNum = holder.itemView.findViewById<TextView>(R.id.tvNum)
                        var ivProduct = holder.itemView.findViewById<ImageView>(R.id.ivProduct)
                        Glide.with(context).load(item.optString("icon")).apply(RequestOptions().centerInside()).into(ivProduct)
                        tvNum.text = java.lang.String.format(context.getString(R.string.cw_watch_ad_item_count), item.optInt("count"))
                    }
                }

            }
            rewardsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            // 关闭
            findViewById<TextView>(R.id.tvTabClose).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                   dismiss()
                }
            })
        }

        override fun show() {
            super.show()
            val dialogWindow = window
            val windowManager = dialogWindow!!.windowManager
            val display = windowManager.defaultDisplay
            val p = getWindow()!!.getAttributes()
            val size = Point()
            display.getSize(size)
            // A 1080-pixel-high screen gives a height of about 502 and a width of about 932
            // (932:502 ratio).
            p.height = (size.y * .4648148148148148).toInt()
            p.width = (p.height * 932 / 502)
            getWindow()!!.setAttributes(p)
            hideBottomUIMenu(getWindow())


        }


    }

    /**
     * Plain holder. The bind methods look up the child views each time.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Centres fewer than three items by splitting the unused thirds of the row into equal gaps.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        // 不足三项时平均分配左右间距
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // An empty list gets no offsets.
            if (parent.adapter?.itemCount == 0) {
                return
            }

            if (parent.adapter != null && (parent.adapter!!.itemCount < 3)) {
                // There are itemCount+1 gaps: a right gap on every item, plus a left gap on the
                // first. With width 900 and one item, the offset is 2*300/2 = 300 on each side.
                // With two items, it is 1*300/3 = 100.
                val offset = (3 - parent.adapter!!.itemCount) * (parent.width / 3) / (1 + parent.adapter!!.itemCount)
                outRect.right = offset
                if (parent.getChildAdapterPosition(view) == 0) {
                    // 第一个
                    outRect.left = offset
                }
            } else if (parent.adapter != null && (parent.adapter!!.itemCount >= 3)) {
                // Three or more items fill the row with no spacing, and the rest scroll.
                outRect.right = 0
                outRect.left = 0
            }

        }
    }
    /**
     * Set in initAd during onCreate. show() relies on it already being set.
     */
    private lateinit var mVideoAd: UPRewardVideoAd

    private fun initAd(){
        // Takes the instance from UPRewardVideoAd.getInstance and sets this dialog's listener on
        // it.
        mVideoAd = UPRewardVideoAd.getInstance(activity)
        findViewById<TextView>(R.id.btnWatchAndClaim).setBackgroundResource(R.mipmap.cw_watch_ad_button_video)
        mVideoAd.setUpVideoAdListener(object : UPRewardVideoAdListener{
            // A finished ad switches the button to claim mode. The next tap then sends the claim
            // request instead of showing another ad.
            override fun onVideoAdReward() { //观看完成发送奖励
                isWatched = true
                val button: TextView = findViewById(R.id.btnWatchAndClaim)
                button.text = context.getString(R.string.cw_watch_ad_btn_claim)
                button.setBackgroundResource(R.mipmap.cw_watch_ad_button_reward)
                button.requestLayout()
            }

            override fun onVideoAdDisplayed() {
                println("onVideoAdDisplayed")
            }

            override fun onVideoAdDontReward(s: String?) {
                println("onVideoAdDontReward")
            }

            override fun onVideoAdClosed() {
                println("onVideoAdClosed")
            }

            override fun onVideoAdClicked() { //点击广告跳转到详情页
                println("onVideoAdClicked")
            }
        })

    }

}

/**
 * Hides the navigation bar. API levels 12 to 18 also hide the status bar, 19 and above use
 * immersive mode, and API 11 or lower is left unchanged.
 */
fun hideBottomUIMenu(window: Window?) {
    // 隐藏虚拟按键，并且全屏
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
        val v = window!!.decorView
        v.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        //for new api versions.
        val decorView = window!!.decorView
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        decorView.systemUiVisibility = uiOptions
    }
}
