package com.belriro.shop.sasamalaysia.controller.account.transaction;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import i.a.a.a_2;

/**
 * Stateless singleton passed to the alert builder. It configures the dialog's single button.
 */
final class AlertOkConfigurator extends Lambda implements Function1<a_2<? extends DialogInterface>, Unit> {

    public static final AlertOkConfigurator INSTANCE = new AlertOkConfigurator();

    AlertOkConfigurator() {
        super(1);
    }

    @Override
    public Unit invoke(a_2<? extends DialogInterface> dialog) {
        configure(dialog);
        return Unit.INSTANCE;
    }

    public final void configure(a_2<? extends DialogInterface> dialog) {
        Intrinsics.checkNotNullParameter(dialog, "$receiver");
        // Pairs the platform OK label with NoOpDialogClickListener, so tapping it runs no action
        // of its own.
        dialog.b(android.R.string.ok, NoOpDialogClickListener.INSTANCE);
    }
}
