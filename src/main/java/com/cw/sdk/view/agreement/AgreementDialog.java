/*
 * Consent dialog from cw_dialog_agreement with two agreement names and an accept button. Tapping a
 * visible name opens an AgreementContentWebViewDialog for that name's URL on top of this one;
 * accept reports 1 to the listener set through setClickListener, then closes.
 */
package com.cw.sdk.view.agreement;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cw.sdk.R;

/**
 * Asks the user to accept two agreements; each name opens its page, accepting tells the listener.
 */
public class AgreementDialog extends Dialog {

    /**
     * May stay null; accept then only closes the dialog.
     */
    private OnClickListener clickListener;

    public AgreementDialog(Context context, String name1, String name2, final String url1, final String url2) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setContentView(R.layout.cw_dialog_agreement);
        // Only accepting closes it.
        setCancelable(false);
        initName(R.id.agreement_name_1, name1, url1);
        initName(R.id.agreement_name_2, name2, url2);
        findViewById(R.id.agreement_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while this dialog is still showing.
                if (clickListener != null) clickListener.onClick(1);
                dismiss();
            }
        });
    }

    private void initName(int id, String name, final String url) {
        TextView nameTV = findViewById(id);
        nameTV.setText(name);
        // An empty name hides its line, so the dialog can show a single agreement.
        nameTV.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new page dialog is made on every tap; an empty url leaves it blank.
                new AgreementContentWebViewDialog(getContext(), url).show();
            }
        });
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        /**
         * The only value this class passes is 1, for accept.
         */
        void onClick(int which);
    }
}
