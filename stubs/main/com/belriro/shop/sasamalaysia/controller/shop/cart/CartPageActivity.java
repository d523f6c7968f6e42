// PLACEHOLDER for the issue 7 join: the lead deletes this file.
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import androidx.appcompat.app.AppCompatActivity;

public class CartPageActivity extends AppCompatActivity {
}
