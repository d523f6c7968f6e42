/*
 * A WebChromeClient with default behaviour, attached to the confirmation WebView.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart

import android.webkit.WebChromeClient

class CartWebChromeClient: WebChromeClient()
