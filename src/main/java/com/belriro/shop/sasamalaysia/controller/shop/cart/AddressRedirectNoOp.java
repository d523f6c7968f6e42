/*
 * Empty click handler for the OK button that AddressRedirectDialogConfig sets up. invoke calls
 * handle, which has no body, and returns Unit, so the press does nothing beyond the dialog closing
 * itself.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class AddressRedirectNoOp implements Function1<DialogInterface, Unit>
{
    public static final AddressRedirectNoOp instance = new AddressRedirectNoOp();
    
    AddressRedirectNoOp() {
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
