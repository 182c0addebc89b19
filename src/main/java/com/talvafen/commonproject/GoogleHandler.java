/*
 * Wraps the Google Mobile Ads SDK for one activity, placing banner views and code-built native ads
 * into caller containers and gating an interstitial ad with a counter kept in SharedPreferences.
 * The interstitial path runs in order: initInterstitialAd creates the ad once, then
 * loadInterstitial checks the counter and the network and requests an ad. The SDK callbacks then
 * set adRequested, which showInterstitial and the finish/startActivity wrappers consume. Outcomes
 * reach a one-shot InterstitialActionListener as integer codes. init sets the request
 * configuration and resets the counter, so it runs before loads that depend on the test setting.
 */
package com.talvafen.commonproject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Arrays;

public class GoogleHandler {
    public static String TAG = "GoogleHandler";


    /**
     * Replaces the caller's banner id in loadAdView whenever testAds is true.
     */
    public static final String ADMOB_BANNER_TEST_ID = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Replaces the caller's interstitial id in initInterstitialAd whenever testAds is true.
     */
    public static final String ADMOB_INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/1033173712";

    public static final String ADMOB_INTERSTITIAL_VIDEO_TEST_ID = "ca-app-pub-3940256099942544/8691691433";
    public static final String ADMOB_NATIVE_TEST_ID = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Delay in milliseconds before showSplash dismisses its dialog; 5000 gives five seconds.
     */
    private static final int SPLASH_DURATION = 5000;
    /**
     * Registered as a test device only when testAds is true, in getRequestConfiguration.
     */
    private static final String TEST_DEVICE_ID = "CF0236E1F328F357D5059A65C31C0296";
    /**
     * The constructor sets this to false, so only setTestAds turns it on. It is read when ads are
     * configured or created, so it must be set before init, initInterstitialAd or a banner call.
     */
    private boolean testAds = false;

    /**
     * Threshold for isLoadable: a request is allowed only when the stored running count equals
     * this value. The constructor replaces the default 5 with the value saved under
     * "admob_counter_value", if one exists.
     */
    private int interstitialCounter = 5;

    private InterstitialAd mInterstitialAd;
    /**
     * When true, loadInterstitial builds a progress dialog and requestNewInterstitialAd shows it;
     * showSplash clears this during the splash.
     */
    private boolean showAdLoading = true;
    /**
     * Set true when a load finishes (success or failure) or the loading dialog is cancelled. Set
     * false after a show attempt or when a load is skipped. showInterstitial uses it as its gate.
     */
    private boolean adRequested = false;
    private ProgressDialog progressDialog;
    /**
     * One-shot listener: notifyActionListener clears it after delivering a single code.
     */
    private InterstitialActionListener interstitialActionListener;
    private AppCompatActivity mActivity;
    /**
     * Created from the first context passed to getInstance and then reused.
     */
    private static GoogleHandler googleHandler;
    private SharedPreferences preferences;
    /**
     * Key of the running count that isLoadable compares with interstitialCounter. It is separate
     * from "admob_counter_value", which stores the threshold itself.
     */
    private final String AD_COUNTER = "admob_interstitial_ad_counter_value";
    /**
     * Holds only the most recently created banner, so pause, resume and destroy reach just that
     * one.
     */
    private AdView mAdView;

    /**
     * Current native ad; destroyed and replaced when a newer one loads, and destroyed again in
     * destroy.
     */
    private UnifiedNativeAd nativeAd;


    public GoogleHandler(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        // Every count and flag in this class lives in the private "google_ad" preferences file.
        preferences = mActivity.getSharedPreferences("google_ad", Context.MODE_PRIVATE);
        interstitialCounter = preferences.getInt("admob_counter_value", interstitialCounter);
        setTestAds(false);
    }

    /**
     * The first call fixes the activity, and later calls return the same instance whatever context
     * they pass. The context must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public static GoogleHandler getInstance(Context context) {
        if (googleHandler == null) {
            googleHandler = new GoogleHandler((AppCompatActivity) context);
        }
        return googleHandler;
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    public void init() {
        // Storing the count equal to the threshold makes the first isLoadable check after init
        // succeed.
        resetCounter();
        MobileAds.setRequestConfiguration(getRequestConfiguration());
        MobileAds.initialize(mActivity);
    }

    private RequestConfiguration getRequestConfiguration() {
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        if (testAds) {
            builder.setTestDeviceIds(Arrays.asList(TEST_DEVICE_ID));
        }
        return builder.build();
    }

    public void setTestAds(boolean testAds) {
        this.testAds = testAds;
    }

    /**
     * Persists the threshold so the next constructor reads it back; the running count under
     * AD_COUNTER is left unchanged.
     */
    public void setInterstitialCounter(int interstitialCounter) {
        this.interstitialCounter = interstitialCounter;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("admob_counter_value", interstitialCounter);
        editor.apply();
        editor.commit();
    }

    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Besides resuming the banner, each resume tries an interstitial load, and each attempt
     * advances the counter through isLoadable.
     */
    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        loadInterstitial();
    }

    /**
     * Shows only after a load has finished; otherwise nothing happens and no listener code is
     * sent.
     */
    public void onBackPressed() {
        if (adRequested) {
            showInterstitial();
        }
    }


    /**
     * Without a network nothing is requested and no callback follows. Each call builds a fresh
     * AdLoader for the given unit id.
     */
    public void showNativeAd(final ViewGroup nativeContainer, String id) {
        if (isNetworkAvailable()) {
            AdLoader.Builder builder = new AdLoader.Builder(mActivity, id);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // If the activity is gone or being recreated, the new ad is destroyed instead
                    // of shown.
                    if (!isActivityDestroyed() && !mActivity.isFinishing() && !mActivity.isChangingConfigurations()) {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                        // The container is cleared only on success, so a failed load leaves its
                        // previous content in place.
                        nativeContainer.removeAllViews();
                        // Build the ad view once the container has been measured
                        nativeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener first makes the view build run once, after
                                // layout has given the container a height.
                                nativeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                UnifiedNativeAdView unifiedNativeAdView = populateUnifiedNativeAd(nativeAd, nativeContainer.getHeight());
                                nativeContainer.addView(unifiedNativeAdView);
                            }
                        });
                    } else {
                        unifiedNativeAd.destroy();
                    }
                }
            });
            // Failure only calls super, so the caller gets no signal that the native load failed.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }
            };
            builder.withAdListener(adListener);

            // Video assets start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }
    }

    /**
     * Builds the native layout in code: the ad view holds a vertical container. The container
     * holds an "Ad" label, a header (an icon plus a column with headline, advertiser and a store
     * row), a media view, body text and a call-to-action button. Each asset view is registered on
     * the ad view so the SDK can find it. Optional assets that are null are then hidden.
     */
    public UnifiedNativeAdView populateUnifiedNativeAd(UnifiedNativeAd nativeAd, int height) {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(params);
        LinearLayout container = new LinearLayout(mActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        // Keeps at least 50dp of height even when most optional assets are hidden.
        container.setMinimumHeight(dpToPx(50));
        container.setLayoutParams(params);

        TextView adType = new TextView(mActivity);
        adType.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(15), dpToPx(15)));
        adType.setText("Ad");
        adType.setTextSize(10);
        adType.setTextColor(Color.WHITE);
        adType.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
        container.addView(adType);


        LinearLayout header = new LinearLayout(mActivity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setLayoutParams(params);
        header.setPadding(dpToPx(5), 0, 0, 0);


        ImageView iconView = new ImageView(mActivity);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dpToPx(60), dpToPx(60));
        iconParams.setMargins(dpToPx(2), dpToPx(0), dpToPx(2), dpToPx(0));
        iconView.setAdjustViewBounds(true);
        iconView.setLayoutParams(iconParams);
        header.addView(iconView);
        adView.setIconView(iconView);

        //title and description
        LinearLayout titleAndDescription = new LinearLayout(mActivity);
        titleAndDescription.setOrientation(LinearLayout.VERTICAL);
        titleAndDescription.setPadding(0, dpToPx(2), 0, 0);
        titleAndDescription.setLayoutParams(params);

        TextView title = new TextView(mActivity);
        title.setLayoutParams(params);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);

        titleAndDescription.addView(title);
        adView.setHeadlineView(title);


        TextView description = new TextView(mActivity);
        description.setLayoutParams(params);
        description.setTextColor(Color.BLACK);
        titleAndDescription.addView(description);
        // The view named description is registered as the advertiser view, so it shows
        // getAdvertiser, not the body.
        adView.setAdvertiserView(description);


        //Store
        LinearLayout ratingAndStore = new LinearLayout(mActivity);

        ratingAndStore.setOrientation(LinearLayout.HORIZONTAL);
        ratingAndStore.setGravity(Gravity.CENTER_VERTICAL);
        ratingAndStore.setLayoutParams(params);

        titleAndDescription.addView(ratingAndStore);

        TextView store = new TextView(mActivity);
        // A width of 0 with weight 1 lets the store text take whatever width is left in its row.
        store.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        store.setTextColor(Color.BLACK);
        store.setTextSize(12);
        store.setText("Google Play");
        store.setSingleLine(true);
        ratingAndStore.addView(store);
        adView.setStoreView(store);

        header.addView(titleAndDescription);
        container.addView(header);


        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();

        MediaView mediaView = new MediaView(mActivity);
        // The media height is a quarter of the screen height, e.g. 1920 px tall gives 480 px.
        mediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.heightPixels * .25f)));
        container.addView(mediaView);
        adView.setMediaView(mediaView);


        TextView body = new TextView(mActivity);
        body.setLayoutParams(params);
        body.setPadding(dpToPx(5), dpToPx(3), dpToPx(5), dpToPx(3));
        body.setTextColor(Color.BLACK);
        container.addView(body);
        adView.setBodyView(body);


        Button button = new Button(mActivity);
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(40));
        buttonParam.setMargins(dpToPx(5), dpToPx(2), dpToPx(5), dpToPx(5));
        button.setLayoutParams(buttonParam);
        button.setTextColor(mActivity.getResources().getColor(R.color.colorPrimary));


        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dpToPx(4));
        shape.setStroke(dpToPx(2), mActivity.getResources().getColor(R.color.colorPrimary));
        button.setBackground(shape);
        button.setTextSize(12);

        container.addView(button);

        adView.setCallToActionView(button);


        // All asset views are registered above before the tree is attached and the texts are
        // filled in.
        adView.addView(container);


        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());


        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }


        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);

        return adView;
    }

    private void observerView(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showLogMessage(view.getWidth() + "-" + view.getHeight());
            }
        });
    }

    public void showSmartBanner(ViewGroup banner, String id) {
        loadAdView(banner, id, AdSize.SMART_BANNER);
    }

    /**
     * Converts the screen width to dp for the adaptive size, e.g. 1080 px at density 2.625 gives
     * 411 dp after truncation. The SDK then picks an anchored banner height for the current
     * orientation.
     */
    public void showBanner(ViewGroup banner, String id) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        int adWidth = (int) (widthPixels / density);
        AdSize adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
        loadAdView(banner, id, adaptiveAdSize);
    }

    public void showLargeBanner(ViewGroup largeBanner, String id) {
        loadAdView(largeBanner, id, AdSize.LARGE_BANNER);
    }

    public void showRectangle(ViewGroup rectangle, String id) {
        loadAdView(rectangle, id, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Each call creates a new AdView and overwrites mAdView. It appends to the container without
     * clearing it, so repeated calls stack banners.
     */
    private void loadAdView(ViewGroup banner, String id, AdSize adSize) {

        mAdView = new AdView(mActivity);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(testAds ? ADMOB_BANNER_TEST_ID : id);
        banner.addView(mAdView);
        AdRequest adRequest = getAdRequest();
        mAdView.loadAd(adRequest);

    }

    public void initInterstitialAd(String id) {
        // Only the first call takes effect; later calls with another id are ignored.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(testAds ? ADMOB_INTERSTITIAL_TEST_ID : id);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Code 4 is sent once the shown interstitial closes.
                    notifyActionListener(4);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (progressDialog != null && !isActivityDestroyed()) {
                        progressDialog.dismiss();
                    }
                    // A failed load still sets the flag, so the next showInterstitial reaches its
                    // not-loaded branch and reports code 1.
                    adRequested = true;
                    notifyActionListener(1);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (progressDialog != null && !isActivityDestroyed()) {
                        progressDialog.dismiss();
                    }
                    adRequested = true;
                    notifyActionListener(0);
                }
            });
        }
    }

    public void loadInterstitial() {
        // Does nothing while an ad is already loaded.
        if (!isInterstitialLoaded()) {
            if (showAdLoading) {
                // The dialog is only built here; requestNewInterstitialAd shows it.
                initProgressDialog();
            }
            // isLoadable runs first and advances the counter even when the network check then
            // fails. If initInterstitialAd has not been called, the request step does nothing and
            // no code is sent.
            if (isLoadable() && isNetworkAvailable()) {
                requestNewInterstitialAd();
            } else {
                adRequested = false;
                notifyActionListener(3);
            }
        }
    }

    public void setShowAdLoading(boolean showAdLoading) {
        this.showAdLoading = showAdLoading;
    }

    /**
     * Builds a new dialog on each load attempt. Cancelling it by back or outside touch sets
     * adRequested and sends code 2. The ad request itself is not cancelled.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("loading...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adRequested = true;
                notifyActionListener(2);
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void showToastMessage(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private void showLogMessage(String msg) {
        Log.d(TAG, msg);
    }


    /**
     * Replaces any earlier listener, which then receives no code.
     */
    public void loadInterstitial(InterstitialActionListener listener) {
        this.interstitialActionListener = listener;
        loadInterstitial();
    }

    /**
     * The loading dialog appears only when an interstitial object exists to load.
     */
    private void requestNewInterstitialAd() {
        if (mInterstitialAd != null) {
            if (showAdLoading && progressDialog != null) {
                progressDialog.show();
            }
            AdRequest adRequest = getAdRequest();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    /**
     * There are three outcomes. A finished load with an ad ready shows it, and code 4 follows on
     * close. A finished load without an ad sends code 1. No finished load sends code 1 as well.
     * Clearing the flag gives each finished load exactly one show attempt.
     */
    public void showInterstitial() {
        if (isAdRequested()) {
            if (isInterstitialLoaded()) {
                mInterstitialAd.show();
            } else {
                notifyActionListener(1);
            }
            adRequested = false;
        } else {
            notifyActionListener(1);
        }
    }

    public void showInterstitial(InterstitialActionListener listener) {
        this.interstitialActionListener = listener;
        showInterstitial();
    }

    private boolean isInterstitialLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Below API 17 the activity can't tell, and counts as alive.
     */
    private boolean isActivityDestroyed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed();
    }

    /**
     * Calls init, so the counter resets, and turns off the loading dialog for the splash.
     * Inflating with a null root drops the root's XML layout parameters. The dialog cannot be
     * cancelled and is dismissed by a Handler bound to the calling thread's looper.
     */
    public void showSplash(int layout) {
        init();
        showAdLoading = false;
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(layout, null);
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Clears the dim flag so the area behind the translucent splash is not darkened.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed()) {
                    dialog.dismiss();
                }
                // Restored even if the activity was destroyed and the dialog left alone.
                showAdLoading = true;
            }
        }, SPLASH_DURATION);
    }

    public void finish() {
        showInterstitial();
        mActivity.finish();
    }

    /**
     * The new activity is launched first, then the show attempt runs.
     */
    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
        showInterstitial();
    }

    public void startActivityForResult(Intent intent, int code) {
        mActivity.startActivityForResult(intent, code);
        showInterstitial();
    }


    /**
     * Same gate as showInterstitial, but the listener is set first so the caller always gets a
     * code: 4 after a shown ad closes, otherwise 1.
     */
    public void processInterstitialWithAction(InterstitialActionListener action) {
        this.interstitialActionListener = action;
        if (adRequested) {
            showInterstitial();
        } else {
            notifyActionListener(1);
        }
    }

    public void onActivityResult() {
        showInterstitial();
    }

    /**
     * A connected or connecting network counts as available. Any exception from the lookup counts
     * as no network.
     */
    private boolean isNetworkAvailable() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return connected;
    }

    /**
     * Returns whether the stored count equals the threshold, then advances the count when an
     * interstitial exists. With threshold 5 after a reset: call 1 sees 5 (true, stores 0), calls 2
     * to 6 see 0 to 4 (false, store 1 to 5), and call 7 is true again. So one request in six
     * checks passes. Wrapping above the threshold to 0 also recovers a lowered threshold, e.g.
     * saved 7 with threshold 5 becomes 8, then 0.
     */
    private boolean isLoadable() {
        int savedValue = preferences.getInt(AD_COUNTER, interstitialCounter);
        final SharedPreferences.Editor editor = preferences.edit();
        int value = savedValue;
        boolean isLoadable = savedValue == interstitialCounter;
        if (mInterstitialAd != null) {
            value = isLoadable ? 0 : savedValue + 1;
            if (value > interstitialCounter) {
                value = 0;
            }
            editor.putInt(AD_COUNTER, value);
            editor.apply();
            editor.commit();
        }
        showLogMessage(value + "-" + isLoadable);
        return isLoadable;
    }

    private void updateCounter() {
        int savedValue = preferences.getInt(AD_COUNTER, interstitialCounter);
        final SharedPreferences.Editor editor = preferences.edit();
        boolean isLoadable = savedValue == interstitialCounter;
        int value = isLoadable ? 0 : savedValue + 1;
        if (value > interstitialCounter) {
            value = 0;
        }
        showLogMessage(value + "-" + isLoadable);
        editor.putInt(AD_COUNTER, value);
        editor.apply();
        editor.commit();
    }

    /**
     * Makes the next isLoadable check return true.
     */
    public void resetCounter() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AD_COUNTER, interstitialCounter);
        editor.apply();
        editor.commit();
    }

    /**
     * Flips a stored flag on each call and returns the value from before the flip: false on first
     * use, then true, false, and so on.
     */
    public boolean isGoogleAd() {
        String ad = "admob_toggle_ad_network";
        boolean selected = preferences.getBoolean(ad, false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ad, !selected);
        editor.apply();
        editor.commit();
        return selected;
    }


    public void setInterstitialActionListener(InterstitialActionListener interstitialActionListener) {
        this.interstitialActionListener = interstitialActionListener;
    }

    public boolean isAdRequested() {
        return adRequested;
    }

    /**
     * Codes sent with no listener set are dropped, and each listener receives at most one code.
     */
    private void notifyActionListener(int code) {
        if (interstitialActionListener != null) {
            interstitialActionListener.performAction(code);
            interstitialActionListener = null;
        }
    }

    // Codes: 0 loaded, 1 failed or not available, 2 cancelled, 3 not loadable or no network, 4 closed
    public interface InterstitialActionListener {
        void performAction(int code);
    }

    /**
     * The result is truncated, e.g. 15 dp at density 2.625 is 39.375, which becomes 39 px.
     */
    private int dpToPx(int dps) {
        return (int) (dps * mActivity.getResources().getDisplayMetrics().density);
    }
}
