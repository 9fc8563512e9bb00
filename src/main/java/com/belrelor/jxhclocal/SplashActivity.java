/*
 * Shows a plain full-screen view in getBackgroundColor's colour for one second, then opens
 * MainActivity and finishes itself.
 */
package com.belrelor.jxhclocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class SplashActivity extends Activity {

    private static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        // The Handler is created on the main thread inside onCreate, so the launch runs there
        // after SPLASH_MILLIS.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, SPLASH_MILLIS);
    }

    public void onSplashStop() {
        Intent intent = new Intent(this,MainActivity.class);
        this.startActivity(intent);
        // Finishing removes the splash, so Back from MainActivity does not return to it.
        finish();
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
