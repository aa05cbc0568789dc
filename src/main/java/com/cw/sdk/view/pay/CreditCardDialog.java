/*
 * Shows a modal card-entry dialog for a purchase, with the product name, the price scaled by an
 * optional SDK rate and shown after a currency prefix, and the app icon. Card details come from a
 * Stripe CardInputWidget. The constructor inflates the layout, onCreate binds the views and wires
 * the buttons, and show applies the window sizing once the dialog exists. A valid card is handed
 * to the BtnClickListener, and an invalid one raises a toast.
 */
package com.cw.sdk.view.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.sdk.CWSDK;
import com.cw.sdk.PayParams;
import com.cw.sdk.R;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;

public class CreditCardDialog extends Dialog {

    private Button             cancelBtn;

    private Button             confirmBtn;

    private BtnClickListener   btnClickListener;

    private CardInputWidget    cardInputWidget;

    private ImageView          icon;

    private TextView           title;

    private TextView           money;

    private final PayParams    params;

    /**
     * Screen size in pixels. It is read in onCreate and used by setDialogWindowAttr to size the
     * window.
     */
    private int                width;

    private int                height;

    public CreditCardDialog(Context context, PayParams params, BtnClickListener btnClickListener) {
        super(context, R.style.alertDialog);
        this.btnClickListener = btnClickListener;
        this.params = params;

        // The content view is set here, before onCreate runs, so the findViewById calls in
        // onCreate find the inflated views.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_stripe_card,
            null);
        setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches won't close the dialog, so the cancel button is the way
        // out.
        setCancelable(false);

        cancelBtn = findViewById(R.id.btn_cancel);
        confirmBtn = findViewById(R.id.btn_confirm);
        cardInputWidget = findViewById(R.id.card_input_widget);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.productDesc);
        money = findViewById(R.id.money);
        this.title.setText(params.getProductName());
        String currencyPrefix = CWSDK.getInstance().getSDKParams().getString("default_currency_prefix");
        Double rate = 1.0;
        // If the rate parameter is absent or unreadable, the exception is swallowed and the price
        // is shown unconverted.
        try {
            rate = CWSDK.getInstance().getSDKParams().getDouble("default_amount_rate");
        } catch (Exception e) {
            // keep the default rate of 1.0
        }
        // For a price of 10 and a rate of 6.5, the text is the prefix followed by 65.0, since the
        // product is a double.
        this.money.setText(currencyPrefix + String.valueOf(params.getPrice() * rate));

        ApplicationInfo appInfo = null;

        PackageManager pm = null;

        try {
            pm = getContext().getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }

        Drawable appIcon = pm.getApplicationIcon(appInfo);

        if (appIcon != null) {
            this.icon.setBackgroundDrawable(appIcon);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card is forwarded only when the widget returns one and it passes validateCard.
                // Nothing here dismisses the dialog, so it stays open after a successful click.
                if (cardInputWidget.getCard() != null
                    && cardInputWidget.getCard().validateCard()) {
                    if (btnClickListener != null) {
                        btnClickListener.onBuyClick(cardInputWidget.getCard());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.invalid_card_data,
                        Toast.LENGTH_SHORT).show();
                }

            }
        });

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.width = wm.getDefaultDisplay().getWidth();
        this.height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so width and height are filled before
        // setDialogWindowAttr reads them.
        super.show();
        setDialogWindowAttr();
    }

    public void setDialogWindowAttr() {
        Window window = getWindow();
        WindowManager.LayoutParams lp;
        if (window != null) {
            lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Portrait uses the full screen width. In landscape the width is 1.2 times the height,
            // so 1920x1080 gives 1080 + 216 = 1296.
            if (width < height) {
                lp.width = width;
            } else {
                lp.width = (int) (height + height * 0.2);
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
    }

    public interface BtnClickListener {
        /**
         * Receives the validated card from the confirm button.
         */
        void onBuyClick(Card card);
    }
}
