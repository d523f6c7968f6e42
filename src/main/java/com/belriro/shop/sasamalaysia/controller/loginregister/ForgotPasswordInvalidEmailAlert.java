/*
 * Singleton Kotlin function that configures the Anko alert for an invalid email: invoke casts its
 * argument to an AlertBuilder and adds an OK button handled by ForgotPasswordDismissHandler, which
 * only closes the dialog.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;

final class ForgotPasswordInvalidEmailAlert extends Lambda implements Function1 {
    public static final ForgotPasswordInvalidEmailAlert INSTANCE;

    @Override
    public Object invoke(Object builder) {
        this.configure((AlertBuilder)builder);
        return Unit.INSTANCE;
    }

    public final void configure(AlertBuilder builder) {
        builder.positiveButton(android.R.string.ok, ForgotPasswordDismissHandler.INSTANCE);
    }

    ForgotPasswordInvalidEmailAlert() {
        super(1);
    }

    static {
        // Built once in the static initializer, so every alert shares this one stateless instance.
        ForgotPasswordInvalidEmailAlert alert = new ForgotPasswordInvalidEmailAlert();
        INSTANCE = alert;
    }
}
