package com.belriro.shop.sasamalaysia.controller.coupon;

import android.content.DialogInterface;

import e.m;
import e.s.c.l;
import e.s.d.i_2;
import e.s.d.j;

/**
 * Dialog setup for a failure with an empty message. Its single button uses NoOpClickListener, so
 * the screen is not left.
 */
final class OkDialogFunction extends j implements l<i.a.a.a_2<? extends DialogInterface>, m> {
   public static final OkDialogFunction INSTANCE = new OkDialogFunction();

   OkDialogFunction() {
      super(1);
   }

   public Object c(Object var1) {
      this.showOkButton((i.a.a.a_2)var1);
      return m.a;
   }

   public final void showOkButton(i.a.a.a_2<? extends DialogInterface> var1) {
      i_2.e(var1, "$receiver");
      var1.b(17039370, (l)NoOpClickListener.INSTANCE);
   }
}
