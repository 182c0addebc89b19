/*
 * Forwards the activity's lifecycle to the one GoogleHandler from getInstance and sends the back
 * press through its interstitial, so the handler's callback decides when the activity finishes.
 */
package com.talvafen.commonproject;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An app's activity as it uses GoogleHandler: test ads, a banner at the bottom, and an
 * interstitial that resume() loads and the back press shows before the activity closes.
 */
public class ExampleActivity extends AppCompatActivity {
    /**
     * Package-private so ExampleActivityTest can read the container and the last interstitial
     * code; -1 means no code has been reported yet.
     */
    FrameLayout banner;
    int interstitialCode = -1;
    private GoogleHandler googleHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because AppCompatActivity requires an
        // AppCompat theme.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        banner = new FrameLayout(this);
        setContentView(banner);

        googleHandler = GoogleHandler.getInstance(this);
        // Test ads are turned on before init and showBanner, so the banner gets
        // ADMOB_BANNER_TEST_ID, as ExampleActivityTest expects.
        googleHandler.setTestAds(true);
        googleHandler.init();
        googleHandler.showBanner(banner, "ca-app-pub-0000000000000000/0000000000");
        googleHandler.initInterstitialAd("ca-app-pub-0000000000000000/1111111111");
        googleHandler.setInterstitialActionListener(code -> interstitialCode = code);
    }

    @Override
    public void onBackPressed() {
        // finish() runs inside the callback, so the activity closes only once the handler reports
        // a code.
        googleHandler.showInterstitial(code -> {
            interstitialCode = code;
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleHandler.resume();
    }

    @Override
    protected void onPause() {
        googleHandler.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        googleHandler.destroy();
        super.onDestroy();
    }
}
