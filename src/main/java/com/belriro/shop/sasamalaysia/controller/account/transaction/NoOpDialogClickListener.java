/*
 * Click handler for the OK button that AlertOkConfigurator adds. invoke hands the dialog to
 * onClick, which only checks that it is non-null, so a click does nothing beyond the dialog's own
 * handling.
 */
package com.belriro.shop.sasamalaysia.controller.account.transaction;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpDialogClickListener extends Lambda<Unit> implements Function1<DialogInterface, Unit> {

    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    NoOpDialogClickListener() {
        super(1);
    }

    @Override
    public Unit invoke(DialogInterface dialogInterface) {
        onClick(dialogInterface);
        return Unit.INSTANCE;
    }

    public final void onClick(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
    }
}
