/*
 * A dialog button callback that ignores the dialog it is given and returns Unit. One shared
 * instance serves as the OK handler that AlertDialogConfigurator installs.
 */
package com.belriro.shop.sasamalaysia.controller.account.orders;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpDialogHandler extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
        public static final NoOpDialogHandler instance = new NoOpDialogHandler();

        @Override
        public Unit invoke(DialogInterface it) {
            return Unit.INSTANCE;
        }

NoOpDialogHandler() {
        super(1);
        }
        }
