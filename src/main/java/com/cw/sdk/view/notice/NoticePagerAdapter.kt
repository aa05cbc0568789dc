/*
 * Builds one image page per notice for the pager in NoticeDialog. Each page loads the notice image
 * with Glide and reacts to a tap according to its forward URL. A URL ending in .apk starts
 * XiaZaiService with the URL and a provider authority, any other non-empty URL opens an
 * ACTION_VIEW activity, and a null or empty URL does nothing. The page view itself is the key
 * returned to the pager, which isViewFromObject and destroyItem depend on.
 */
package com.cw.sdk.view.notice

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.cw.sdk.R
import com.cw.sdk.update.service.XiaZaiService

class NoticePagerAdapter(var context: Context, private val noticeList: List<Notice>):PagerAdapter(){
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return noticeList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent; it is added to the container only at the end, after the click
        // listener is set.
        val view = View.inflate(context, R.layout.item_notice_view, null)
        val notice = noticeList[position]
        Glide.with(context).load(notice.imgUrl).into(view.findViewById<ImageView>(R.id.image_notice_content))
        view.findViewById<ImageView>(R.id.image_notice_content).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url = notice.forwardUrl
                // APK links are downloaded by the update service; other links are opened in a viewer
                if (url != null && url.endsWith(".apk")) {
                    Toast.makeText(context, context.getString(R.string.cw_download_apk), Toast.LENGTH_SHORT).show()
                    val intent = Intent(context, XiaZaiService::class.java)
                    intent.putExtra("url", url)
                    // The authority is built from this app's package name; for example, package
                    // com.example yields com.example.provider.UpdateProvider.
                    intent.putExtra("key_file_provider", context.applicationInfo.packageName + ".provider.UpdateProvider")
                    context.startService(intent)
                }else {
                    if (url != null && url.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        try {
                            // If no app can handle the URL, the tap only prints the exception and
                            // nothing opens.
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
