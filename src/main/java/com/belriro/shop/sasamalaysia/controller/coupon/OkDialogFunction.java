/*
 * Sets up an alert builder with the platform OK button and a click action that does nothing, so OK
 * only closes the alert. One shared instance is used; CouponScannerPageActivity passes it for its
 * no-internet alert.
 */
package com.belriro.shop.sasamalaysia.controller.coupon;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;

final class OkDialogFunction extends Lambda implements Function1 {
   public static final OkDialogFunction INSTANCE = new OkDialogFunction();

   OkDialogFunction() {
      super(1);
   }

   public Object invoke(Object builder) {
      this.showOkButton((AlertBuilder)builder);
      return Unit.INSTANCE;
   }

   public final void showOkButton(AlertBuilder<? extends DialogInterface> builder) {
      // The builder must not be null. The OK button gets the shared NoOpClickListener, so no
      // further action runs on click.
      Intrinsics.checkNotNullParameter(builder, "$receiver");
      builder.positiveButton(android.R.string.ok, (Function1)NoOpClickListener.INSTANCE);
   }
}
