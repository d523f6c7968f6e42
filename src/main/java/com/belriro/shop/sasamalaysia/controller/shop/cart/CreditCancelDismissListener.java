package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

/**
 * Cancel in the credit dialog: closes it without touching CartStore or sending a request.
 */
final class CreditCancelDismissListener implements DialogInterface.OnClickListener
{
    public static final CreditCancelDismissListener instance = new CreditCancelDismissListener();
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
