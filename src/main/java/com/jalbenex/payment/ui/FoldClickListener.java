/*
 * Toggles the collapsible section of a BalanceDialog. Each click reads the content view's
 * visibility into owner.visibility, then shows or hides the content and footer together and swaps
 * the fold icon, looked up by drawable name.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.util.ResourceUtil;

final class FoldClickListener implements View.OnClickListener {
    final BalanceDialog owner;
    final Context context;

    FoldClickListener(BalanceDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
    	owner.visibility = owner.contentView.getVisibility();
        // An INVISIBLE content view matches neither branch, so the click changes nothing.
        if(owner.visibility==View.GONE) {
        	owner.contentView.setVisibility(View.VISIBLE);
        	owner.foldIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "mol_unfolder"));
        	owner.footerView.setVisibility(View.VISIBLE);
        } else if(owner.visibility==View.VISIBLE) {
        	owner.contentView.setVisibility(View.GONE);
        	owner.foldIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "mol_folder"));
        	owner.footerView.setVisibility(View.GONE);
        }
    }
}
