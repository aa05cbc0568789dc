/*
 * Builds a one-button alert dialog: the factory inflates a fixed layout, applies a dialog theme,
 * fills in the title, message and button text, and attaches the caller's click listener to the
 * button.
 */
package com.cw.sdk.view.pay

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cw.sdk.R

class GPAlertDialog : Dialog {

    private constructor(context: Context) : super(context) {

    }

    /**
     * Both constructors are private, so newDialog is the only way to obtain an instance.
     */
    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    companion object {
        @SuppressLint("InflateParams")
        fun newDialog(context: Context ,title: String, content:String, btnText: String, listener: View.OnClickListener): GPAlertDialog {
            val inflater = LayoutInflater.from(context)
            // Inflated without a parent, so root layout parameters in the XML are not applied.
            val view = inflater.inflate(R.layout.cw_gp_alert_dialog,null)

            val dialog = GPAlertDialog(context, R.style.theme_dialog)
            dialog.setContentView(view)

            dialog.findViewById<TextView>(R.id.tv_title).text = title
            dialog.findViewById<TextView>(R.id.tv_message).text = content
            dialog.findViewById<TextView>(R.id.btn_positive).text = btnText
            // The button only runs the given listener; nothing here dismisses the dialog.
            dialog.findViewById<TextView>(R.id.btn_positive).apply {
                setOnClickListener(listener)
            }

            return dialog
        }
    }

}
