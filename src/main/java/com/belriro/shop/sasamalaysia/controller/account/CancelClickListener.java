/*
 * Shared, stateless Cancel handler for the logout confirmation dialog; pressing Cancel only
 * dismisses that dialog.
 */
package com.belriro.shop.sasamalaysia.controller.account;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   public static final CancelClickListener INSTANCE = new CancelClickListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
   }
}
