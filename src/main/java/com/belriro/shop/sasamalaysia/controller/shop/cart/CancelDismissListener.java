/*
 * Shared click listener for the referral dialog's cancel button. It only dismisses the dialog and
 * leaves referralCode and any saved code unchanged.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnClickListener
{
    public static final CancelDismissListener instance = new CancelDismissListener();
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
