/*
 * Closes a progress dialog when run, but only if it is still showing; ContactUsPageActivity posts
 * one one second after showing the dialog.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import android.app.ProgressDialog;

final class DismissProgressTask implements Runnable {
    final ProgressDialog dialog;

    DismissProgressTask(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
