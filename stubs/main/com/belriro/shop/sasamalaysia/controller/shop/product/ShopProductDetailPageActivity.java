// PLACEHOLDER for the issue 7 join: the lead deletes this file.
package com.belriro.shop.sasamalaysia.controller.shop.product;

import androidx.appcompat.app.AppCompatActivity;

public class ShopProductDetailPageActivity extends AppCompatActivity {
}
