package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.content.DialogInterface;

import e.m;
import e.s.c.l;
import e.s.d.j;

/**
 * Shared, stateless OK handler for the invalid-email alert. One instance serves every dialog that
 * uses it.
 */
final class ForgotPasswordDismissHandler extends j implements l {
    public static final ForgotPasswordDismissHandler INSTANCE;

    @Override
    public Object c(Object dialog) {
        this.onOkClicked((DialogInterface)dialog);
        return m.a;
    }

    public final void onOkClicked(DialogInterface it) {
        // Nothing to do besides closing the dialog
    }

    ForgotPasswordDismissHandler() {
        super(1);
    }

    static {
        ForgotPasswordDismissHandler handler = new ForgotPasswordDismissHandler();
        INSTANCE = handler;
    }
}
