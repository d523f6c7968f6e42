/*
 * OK handler for the quantity error alert. handle is empty, so invoke just returns Unit and the
 * press does nothing beyond the dialog closing.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class QuantityErrorNoOp implements Function1<DialogInterface, Unit>
{
    public static final QuantityErrorNoOp instance = new QuantityErrorNoOp();
    
    QuantityErrorNoOp() {
        super();
    }
    
    @Override
    public Unit invoke(final DialogInterface dialogInterface) {
        this.handle(dialogInterface);
        return Unit.INSTANCE;
    }
    
    public final void handle(final DialogInterface dialogInterface) {
    }
}
