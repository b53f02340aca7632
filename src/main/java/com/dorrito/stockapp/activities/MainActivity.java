package com.dorrito.stockapp.activities;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    public static boolean isActive;
    public static boolean isPaused;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        isPaused = true;
    }
}
