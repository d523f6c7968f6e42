package com.belriro.shop.sasamalaysia.controller.account;

import android.content.DialogInterface;

import i.a.a.a_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Dialog setup used by showErrorMessage when a successful callback carries "failed". Shared as one
 * instance.
 */
final class NoInternetDialog extends Lambda implements Function1<a_2<? extends DialogInterface>, Unit> {
   public static final NoInternetDialog INSTANCE = new NoInternetDialog();

   NoInternetDialog() {
      // Arity 1: the function takes a single argument, the builder.
      super(1);
   }

   @Override
   public Unit invoke(a_2<? extends DialogInterface> builder) {
      this.configureDialog(builder);
      return Unit.INSTANCE;
   }

   // Adds a plain OK button to the alert.
   public final void configureDialog(a_2<? extends DialogInterface> builder) {
      builder.b(android.R.string.ok, NoInternetDismissListener.INSTANCE);
   }
}
