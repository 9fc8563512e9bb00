package com.belrelor.jxhclocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

public class SplashActivity extends Activity {

    /**
     * Finishing after starting MainActivity keeps the splash out of the back stack.
     */
    public void onSplashStop() {
        Intent intent = new Intent(this,MainActivity.class);
        this.startActivity(intent);
        finish();
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
