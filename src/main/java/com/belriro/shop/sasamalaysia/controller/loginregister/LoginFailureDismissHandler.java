package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.content.DialogInterface;

import e.m;
import e.s.c.l;
import e.s.d.j;

/**
 * Shared, stateless OK handler for the login failure alert. One instance serves every dialog that
 * uses it.
 */
final class LoginFailureDismissHandler extends j implements l {
    public static final LoginFailureDismissHandler INSTANCE;

    @Override
    public Object c(Object dialog) {
        this.onOkClicked((DialogInterface)dialog);
        return m.a;
    }

    public final void onOkClicked(DialogInterface it) {
        // Nothing to do besides closing the dialog
    }

    LoginFailureDismissHandler() {
        super(1);
    }

    static {
        LoginFailureDismissHandler handler = new LoginFailureDismissHandler();
        INSTANCE = handler;
    }
}
