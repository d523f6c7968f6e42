package com.belriro.shop.sasamalaysia.controller.coupon;

import android.content.DialogInterface;

import e.m;
import e.s.c.l;
import e.s.d.i_2;
import e.s.d.j;

/**
 * Button handler for the no-connection dialog. Closing the dialog is all that happens, and the
 * scanner stays open.
 */
final class NoOpClickListener extends j implements l<DialogInterface, m> {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   NoOpClickListener() {
      super(1);
   }

   public Object c(Object var1) {
      this.onOkClicked((DialogInterface)var1);
      return m.a;
   }

   public final void onOkClicked(DialogInterface var1) {
      i_2.e(var1, "it");
   }
}
