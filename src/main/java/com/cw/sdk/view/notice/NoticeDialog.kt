/*
 * Shows a list of notices one page at a time in a dialog that does not cancel on an outside touch.
 * It has a single button that moves to the next page and closes the dialog on the last one. The
 * constructor's list feeds a NoticePagerAdapter, and onCreate inflates the layout before initView
 * and initListener look up views. The button label changes on two paths: the click handler moves
 * the pager forward, and the page-change listener relabels the button on every page selection.
 */
package com.cw.sdk.view.notice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.cw.sdk.R
import com.cw.sdk.update.utils.KLog

class NoticeDialog(context: Context, private val noticeList: List<Notice>): Dialog(context, R.style.DialogStyle) {

    private var mCurrentItemPosition = 0
    /**
     * Page count, set only in initView; it stays 0 if the list is empty.
     */
    private var mTotalItem = 0

    init {
        window?.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_notice_dialog)
        setCanceledOnTouchOutside(false)
        initView()
        initListener()
    }

    private fun initView() {
        // An empty list dismisses at once, so no adapter is set and mTotalItem stays 0.
        if (noticeList.isEmpty()) {
            dismiss()
            return
        }
        // The page-change listener is added only later in initListener, so a single first page
        // that is also the last gets its close label here.
        if (noticeList.size == 1) {
            findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_close)
        }
        mTotalItem = noticeList.size
        findViewById<ViewPager>(R.id.pager_notice).adapter = NoticePagerAdapter(context, noticeList)
    }
    private fun initListener() {
        findViewById<TextView>(R.id.text_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCurrentItemPosition = findViewById<ViewPager>(R.id.pager_notice).currentItem
                if (mCurrentItemPosition >= 0) {
                    // Example with 3 notices: on page 0 or 1 the pager moves to the next page; on
                    // page 2, 2+1 is not below 3, so the dialog closes.
                    if (mCurrentItemPosition + 1 < mTotalItem) {
                        if (mCurrentItemPosition + 1 == mTotalItem) {
                            findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_close)
                        }
                        findViewById<ViewPager>(R.id.pager_notice).currentItem = mCurrentItemPosition + 1
                    }else {
                        dismiss()
                    }
                }
            }

        })
        findViewById<ViewPager>(R.id.pager_notice).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Runs for swipes and for the click handler's page change, setting the close label on
            // the last page and the next label otherwise.
            override fun onPageSelected(position: Int) {
                KLog.d("pageSelected_position=$position")
                mCurrentItemPosition = position
                if (position + 1 == mTotalItem) {
                    findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_close)
                }else {
                    findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_next)
                }
            }

        })
    }
}
