package com.jalbenex.payment;

import android.os.Bundle;

/**
 * Receives the end of a payment flow: the flow stage and the result bundle (code under "result").
 */
public interface PaymentListener {
    void onBack(int resultCode, Bundle backInfo);
}
