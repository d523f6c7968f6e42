/*
 * Singleton Kotlin function that configures the Anko alert shown after a rejected login: invoke
 * casts its argument to an AlertBuilder and adds an OK button handled by
 * LoginFailureDismissHandler, which only closes the dialog.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;

final class LoginFailureAlert extends Lambda implements Function1 {
    public static final LoginFailureAlert INSTANCE;

    @Override
    public Object invoke(Object builder) {
        this.configure((AlertBuilder)builder);
        return Unit.INSTANCE;
    }

    public final void configure(AlertBuilder builder) {
        builder.positiveButton(android.R.string.ok, LoginFailureDismissHandler.INSTANCE);
    }

    LoginFailureAlert() {
        super(1);
    }

    static {
        LoginFailureAlert alert = new LoginFailureAlert();
        INSTANCE = alert;
    }
}
