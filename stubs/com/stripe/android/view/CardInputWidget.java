// Stand-in for Stripe's CardInputWidget (3.x): a row of three fields (number, expiry "MM/YY", CVC),
// usable from a layout; getCard() gives the typed card, or null when a field is empty or unparsable.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Locale;

public class CardInputWidget extends LinearLayout {
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = addField(context, "1234 5678 9012 3456", InputType.TYPE_CLASS_NUMBER, 3f);
        expiryField = addField(context, "MM/YY",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 1f);
        cvcField = addField(context, "CVC",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 1f);
    }

    private EditText addField(Context context, String hint, int inputType, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setCardNumber(String number) {
        numberField.setText(number);
    }

    /** Year as 2 or 4 digits; shown as MM/YY. */
    public void setExpiryDate(int month, int year) {
        expiryField.setText(String.format(Locale.US, "%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvc) {
        cvcField.setText(cvc);
    }

    public Card getCard() {
        String number = numberField.getText().toString().trim();
        String expiry = expiryField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();
        String[] parts = expiry.split("/");
        if (number.isEmpty() || cvc.isEmpty() || parts.length != 2) {
            return null;
        }
        try {
            int month = Integer.parseInt(parts[0].trim());
            int year = Integer.parseInt(parts[1].trim());
            return new Card(number, month, year, cvc);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
