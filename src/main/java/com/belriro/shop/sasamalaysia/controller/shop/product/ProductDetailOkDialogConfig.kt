package com.belriro.shop.sasamalaysia.controller.shop.product

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

/** Adds an OK button to the dialog builder. */
internal val ProductDetailOkDialogConfig: AlertBuilder<out DialogInterface>.() -> kotlin.Unit = {
    positiveButton(
        android.R.string.ok,
        ProductDetailOkClickHandler
    )
}
