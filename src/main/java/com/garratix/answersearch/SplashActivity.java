/*
 * Shows the splash layout full screen for three seconds, then starts MainActivity and finishes
 * itself. Pressing back cancels the timer first, so MainActivity never starts.
 */
package com.garratix.answersearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends AppCompatActivity {
    boolean backPressed = false;

    @Override
    public void onBackPressed() {
        backPressed = true;
        splashTimer.cancel();
        finish();
        super.onBackPressed();
    }


    /**
     * Calls onFinish once after 3000 ms; the 1000 ms ticks do nothing.
     */
    CountDownTimer splashTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        splashTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps onFinish from starting MainActivity after this activity is
        // destroyed.
        splashTimer.cancel();
        super.onDestroy();
    }
}
