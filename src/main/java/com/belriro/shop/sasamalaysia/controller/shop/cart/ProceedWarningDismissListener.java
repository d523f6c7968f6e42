/*
 * Shared OK listener for the warning shown when checkout is pressed before the terms box is
 * ticked. It dismisses the warning and sends nothing.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

final class ProceedWarningDismissListener implements DialogInterface.OnClickListener
{
    public static final ProceedWarningDismissListener instance = new ProceedWarningDismissListener();
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
