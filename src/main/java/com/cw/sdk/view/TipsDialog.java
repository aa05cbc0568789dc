/*
 * Displays a message with close, negative and positive buttons and reports the choice through its
 * own OnClickListener. It sends 1 after the positive button and 0 whenever the dialog is
 * cancelled: by the negative button, or by back press or outside touch when allowed. The close
 * button dismisses without any callback, since dismiss does not fire the cancel listener.
 */
package com.cw.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.sdk.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private OnClickListener clickListener;

    /**
     * Short form that always allows cancelling.
     */
    public TipsDialog(boolean showConfirm, Context context, String message) {
        this(context, message, true, showConfirm);
    }

    public TipsDialog(@NonNull Context context, String message, boolean allowCancel, boolean showConfirm) {
        super(context, R.style.CustomDialog);

        // With a non-null root the inflater attaches the layout to a throwaway RelativeLayout and
        // returns that wrapper, so the layout root keeps its layout params.
        View content = LayoutInflater.from(context).inflate(R.layout.view_tips, new RelativeLayout(context));
        View closeButton = content.findViewById(R.id.btn_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);
        TextView messageTV = content.findViewById(R.id.message);
        messageTV.setText(message);
        View navButton = content.findViewById(R.id.btn_nav);
        navButton.setClickable(true);
        navButton.setOnClickListener(this);
        if (!showConfirm) {
            navButton.setEnabled(false);
            // INVISIBLE, unlike GONE, still reserves the button's space in the layout.
            navButton.setVisibility(View.INVISIBLE);
        }

        View posButton = content.findViewById(R.id.btn_pos);
        posButton.setClickable(true);
        posButton.setOnClickListener(this);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is read at cancel time, so it may be set after construction.
                if (clickListener != null) {
                    clickListener.onClick(0);
                }
            }
        });
        setContentView(content);
        setCancelable(allowCancel);
        setCanceledOnTouchOutside(allowCancel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_nav) {
            cancel();
        } else if (id == R.id.btn_pos) {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(1);
            }
        }

    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void onClick(int pos);
    }
}
