package com.belriro.shop.sasamalaysia.controller.account.orders;

import android.content.DialogInterface;

import i.a.a.a_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the "product does not exist" alert in onCartResult. It adds an OK button whose handler
 * does nothing.
 */
final class AlertDialogConfigurator extends Lambda implements Function1<a_2<? extends DialogInterface>, Unit> {
        public static final AlertDialogConfigurator instance = new AlertDialogConfigurator();

        @Override
        public Unit invoke(a_2<? extends DialogInterface> receiver) {
            receiver.b(android.R.string.ok, NoOpDialogHandler.instance);
            return Unit.INSTANCE;
        }

AlertDialogConfigurator() {
        // Arity 1, matching Function1.
        super(1);
        }
        }
