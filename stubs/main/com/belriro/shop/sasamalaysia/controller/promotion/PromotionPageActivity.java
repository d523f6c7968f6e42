// PLACEHOLDER for the issue 7 join: the lead deletes this file.
package com.belriro.shop.sasamalaysia.controller.promotion;

import androidx.appcompat.app.AppCompatActivity;

public class PromotionPageActivity extends AppCompatActivity {
}
