package com.belriro.shop.sasamalaysia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The main screen: the entries to the app's top-level screens. */
public final class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
