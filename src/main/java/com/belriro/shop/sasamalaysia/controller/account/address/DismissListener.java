/*
 * Shared stateless dialog button listener that only dismisses its dialog; the delete prompt's
 * cancel button uses it.
 */
package com.belriro.shop.sasamalaysia.controller.account.address;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
