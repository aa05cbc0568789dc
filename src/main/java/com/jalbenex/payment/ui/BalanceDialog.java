package com.jalbenex.payment.ui;

import android.view.View;

/**
 * The foldable parts of a balance view, as FoldClickListener toggles them. Nothing creates one yet.
 */
final class BalanceDialog {
    int visibility;
    View contentView;
    View footerView;
    View foldIcon;
}
