/*
 * OK-button handler that DefaultDialog attaches to the alert shown for a failure with an empty
 * message; its onDismiss body takes no action, so pressing OK just closes the alert.
 */
package com.belriro.shop.sasamalaysia.controller.account;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultDismissListener extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
   public static final DefaultDismissListener INSTANCE = new DefaultDismissListener();

   DefaultDismissListener() {
      super(1);
   }

   @Override
   public Unit invoke(DialogInterface dialog) {
      this.onDismiss(dialog);
      return Unit.INSTANCE;
   }

   public final void onDismiss(DialogInterface it) {
   }
}
