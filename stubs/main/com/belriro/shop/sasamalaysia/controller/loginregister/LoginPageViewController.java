// PLACEHOLDER for the issue 7 join: the lead deletes this file.
package com.belriro.shop.sasamalaysia.controller.loginregister;

import androidx.appcompat.app.AppCompatActivity;

public class LoginPageViewController extends AppCompatActivity {
}
