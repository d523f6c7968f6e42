/*
 * An alert-button click action that does nothing beyond checking that it received a dialog. One
 * shared instance serves every use; OkDialogFunction attaches it to its OK button.
 */
package com.belriro.shop.sasamalaysia.controller.coupon;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpClickListener extends Lambda implements Function1 {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   NoOpClickListener() {
      super(1);
   }

   public Object invoke(Object dialog) {
      this.onOkClicked((DialogInterface)dialog);
      return Unit.INSTANCE;
   }

   public final void onOkClicked(DialogInterface dialog) {
      // Throws if the dialog is null; otherwise the click has no effect.
      Intrinsics.checkNotNullParameter(dialog, "it");
   }
}
