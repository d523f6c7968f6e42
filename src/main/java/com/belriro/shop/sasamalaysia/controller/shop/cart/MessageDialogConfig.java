/*
 * Configures the Anko alert CartPageActivity shows when a loaded cart arrives with a non-empty
 * message: one OK button wired to MessageDialogNoOp. invoke forwards to configure and returns Unit
 * so the shared instance fits Kotlin's one-argument function type.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AlertBuilder;

final class MessageDialogConfig implements Function1<AlertBuilder<? extends DialogInterface>, Unit>
{
    public static final MessageDialogConfig instance = new MessageDialogConfig();
    
    MessageDialogConfig() {
        super();
    }
    
    @Override
    public Unit invoke(final AlertBuilder<? extends DialogInterface> builder) {
        this.configure(builder);
        return Unit.INSTANCE;
    }
    
    public final void configure(final AlertBuilder<? extends DialogInterface> builder) {
        builder.positiveButton(android.R.string.ok, MessageDialogNoOp.instance);
    }
}
