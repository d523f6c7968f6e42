package com.belriro.shop.sasamalaysia.controller.loginregister;

import e.m;
import e.s.c.l;
import e.s.d.j;

import i.a.a.a_2;

/**
 * Alert setup for a rejected email. It adds one OK button wired to ForgotPasswordDismissHandler,
 * which leaves the user on the page.
 */
final class ForgotPasswordInvalidEmailAlert extends j implements l {
    public static final ForgotPasswordInvalidEmailAlert INSTANCE;

    @Override
    public Object c(Object builder) {
        this.configure((a_2)builder);
        return m.a;
    }

    public final void configure(a_2 builder) {
        builder.b(android.R.string.ok, ForgotPasswordDismissHandler.INSTANCE);
    }

    ForgotPasswordInvalidEmailAlert() {
        super(1);
    }

    static {
        ForgotPasswordInvalidEmailAlert alert = new ForgotPasswordInvalidEmailAlert();
        INSTANCE = alert;
    }
}
