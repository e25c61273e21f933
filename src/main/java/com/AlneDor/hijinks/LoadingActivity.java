package com.AlneDor.hijinks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.AlneDor.hijinks.Model.AppStorage;
import com.alnedor.hijinks.R;

// This is a simple activity that displays the splash image over a solid background, and after a
// second or on a click moves on to either the intro screen or the main screen.

public class LoadingActivity extends AppCompatActivity {
    RelativeLayout rootLayout;
    ImageView backgroundView;
    Handler handler = new Handler();

    /**
     * This screen finishes, so back on the next one does not return here. Once it is finishing, a
     * later tap or the delay opens nothing more.
     */
    public void startNextActivity()
    {
        if (isFinishing()) {
            return;
        }
        Intent i;
        // New users see the intro first. Everyone else goes straight to the main screen.
        if (AppStorage.isNewUser(this)) {
            i = new Intent(this, IntroActivity.class);
        }
        else {
            i = new Intent(this, MainActivity.class);
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        rootLayout = findViewById(R.id.rootView);
        // An opaque fill shows behind the splash image wherever the image does not cover the root
        // view.
        rootLayout.setBackgroundColor(Color.argb(255, 164, 147, 218));
        backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setImageResource(R.drawable.splash);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Navigate on a brief delay so the screen stays visible for a second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startNextActivity();
            }
        }, 1000);

        // Add click listeners on the image and background in case you want to dismiss early.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNextActivity();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNextActivity();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delay starts again when the screen resumes.
        handler.removeCallbacksAndMessages(null);
    }
}
