package com.belriro.shop.sasamalaysia.controller.shop.product

import android.content.DialogInterface

import i.a.a.a_2

/** Adds an OK button to the dialog builder. */
internal val ProductDetailOkDialogConfigC: a_2<out DialogInterface>.() -> kotlin.Unit = {
    b(
        android.R.string.ok,
        ProductDetailOkClickHandlerC
    )
}
