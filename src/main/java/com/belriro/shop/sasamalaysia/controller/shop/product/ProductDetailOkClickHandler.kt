package com.belriro.shop.sasamalaysia.controller.shop.product

import android.content.DialogInterface

/** OK button handler that does nothing when clicked. */
internal val ProductDetailOkClickHandler: (DialogInterface) -> Unit = { }
