package com.belriro.shop.sasamalaysia.controller.loginregister;

import e.m;
import e.s.c.l;
import e.s.d.j;

import i.a.a.a_2;

/**
 * Alert setup for a failed login. It adds one OK button wired to LoginFailureDismissHandler.
 */
final class LoginFailureAlert extends j implements l {
    public static final LoginFailureAlert INSTANCE;

    @Override
    public Object c(Object builder) {
        this.configure((a_2)builder);
        return m.a;
    }

    public final void configure(a_2 builder) {
        builder.b(android.R.string.ok, LoginFailureDismissHandler.INSTANCE);
    }

    LoginFailureAlert() {
        super(1);
    }

    static {
        LoginFailureAlert alert = new LoginFailureAlert();
        INSTANCE = alert;
    }
}
