/*
 * Singleton one-argument Kotlin function used as the OK handler of the failed-login alert; invoke
 * casts its argument to a DialogInterface and returns Unit with no other action, so pressing OK
 * just dismisses the dialog.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LoginFailureDismissHandler extends Lambda implements Function1 {
    public static final LoginFailureDismissHandler INSTANCE;

    @Override
    public Object invoke(Object dialog) {
        this.onOkClicked((DialogInterface)dialog);
        return Unit.INSTANCE;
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
