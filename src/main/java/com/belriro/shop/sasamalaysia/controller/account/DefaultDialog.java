package com.belriro.shop.sasamalaysia.controller.account;

import android.content.DialogInterface;

import org.jetbrains.anko.AlertBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Dialog setup used by showResult for a failure with an empty message. Shared as one
 * instance.
 */
final class DefaultDialog extends Lambda<Unit> implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {
   public static final DefaultDialog INSTANCE = new DefaultDialog();

   DefaultDialog() {
      // Arity 1: the function takes a single argument, the builder.
      super(1);
   }

   @Override
   public Unit invoke(AlertBuilder<? extends DialogInterface> builder) {
      this.configureDialog(builder);
      return Unit.INSTANCE;
   }

   // Adds a plain OK button to the alert.
   public final void configureDialog(AlertBuilder<? extends DialogInterface> builder) {
      builder.positiveButton(android.R.string.ok, DefaultDismissListener.INSTANCE);
   }
}
