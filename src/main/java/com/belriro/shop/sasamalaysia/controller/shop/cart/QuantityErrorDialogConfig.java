/*
 * Configures the Anko alert for a failed checkout check whose message is "true", which
 * CartPageActivity shows as the quantity error text. It adds one OK button wired to
 * QuantityErrorNoOp, and invoke forwards to configure and returns Unit.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AlertBuilder;

final class QuantityErrorDialogConfig implements Function1<AlertBuilder<? extends DialogInterface>, Unit>
{
    public static final QuantityErrorDialogConfig instance = new QuantityErrorDialogConfig();
    
    QuantityErrorDialogConfig() {
        super();
    }
    
    @Override
    public Unit invoke(final AlertBuilder<? extends DialogInterface> builder) {
        this.configure(builder);
        return Unit.INSTANCE;
    }
    
    public final void configure(final AlertBuilder<? extends DialogInterface> builder) {
        builder.positiveButton(android.R.string.ok, QuantityErrorNoOp.instance);
    }
}
