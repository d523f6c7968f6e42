/*
 * Configures an Anko alert with a single OK button wired to AddressRedirectNoOp, whose handler
 * does nothing, so pressing OK just closes the dialog. CartPageActivity passes the shared instance
 * when a successful checkout check returns a message. invoke forwards to configure and returns
 * Unit to fit Kotlin's function type.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AlertBuilder;

final class AddressRedirectDialogConfig implements Function1<AlertBuilder<? extends DialogInterface>, Unit>
{
    public static final AddressRedirectDialogConfig instance = new AddressRedirectDialogConfig();
    
    AddressRedirectDialogConfig() {
        super();
    }
    
    @Override
    public Unit invoke(final AlertBuilder<? extends DialogInterface> builder) {
        this.configure(builder);
        return Unit.INSTANCE;
    }
    
    public final void configure(final AlertBuilder<? extends DialogInterface> builder) {
        builder.positiveButton(android.R.string.ok, AddressRedirectNoOp.instance);
    }
}
