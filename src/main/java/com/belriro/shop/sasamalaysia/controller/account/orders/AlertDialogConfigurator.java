/*
 * Configures an Anko alert builder with a single positive OK button whose handler is
 * NoOpDialogHandler. The activity passes this shared instance when showing its product-missing
 * alert.
 */
package com.belriro.shop.sasamalaysia.controller.account.orders;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;

final class AlertDialogConfigurator extends Lambda<Unit> implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {
        public static final AlertDialogConfigurator instance = new AlertDialogConfigurator();

        @Override
        public Unit invoke(AlertBuilder<? extends DialogInterface> receiver) {
            receiver.positiveButton(android.R.string.ok, NoOpDialogHandler.instance);
            return Unit.INSTANCE;
        }

AlertDialogConfigurator() {
        // Arity one: the builder is the only argument.
        super(1);
        }
        }
