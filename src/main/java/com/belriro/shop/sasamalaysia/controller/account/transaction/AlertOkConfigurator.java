/*
 * Sets up an Anko alert with one positive button, labelled with the platform's OK string, whose
 * click handler does nothing. The activity uses the single shared INSTANCE for its no-data alert.
 */
package com.belriro.shop.sasamalaysia.controller.account.transaction;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;

final class AlertOkConfigurator extends Lambda<Unit> implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {

    public static final AlertOkConfigurator INSTANCE = new AlertOkConfigurator();

    AlertOkConfigurator() {
        super(1);
    }

    @Override
    public Unit invoke(AlertBuilder<? extends DialogInterface> dialog) {
        configure(dialog);
        return Unit.INSTANCE;
    }

    public final void configure(AlertBuilder<? extends DialogInterface> dialog) {
        // Throws if the builder passed in is null.
        Intrinsics.checkNotNullParameter(dialog, "$receiver");
        dialog.positiveButton(android.R.string.ok, NoOpDialogClickListener.INSTANCE);
    }
}
