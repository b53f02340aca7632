package com.dorrito.stockapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The tutorial: the app's main steps on one page, closed with its button.
 */
public class WalkthroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorrito.stockapp.R.layout.activity_walkthrough);
        findViewById(com.dorrito.stockapp.R.id.done).setOnClickListener(v -> finish());
    }
}
