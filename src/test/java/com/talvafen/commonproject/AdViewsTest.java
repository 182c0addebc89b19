/*
 * Checks how GoogleHandler places banner and native ad views in a container and how its lifecycle
 * calls reach them. Two Robolectric shadows replace the empty pause, resume and destroy of AdView
 * and UnifiedNativeAd, so each call appends "<unit id or headline> <action>" to the static calls
 * list. setUp clears that list and builds a fresh themed activity, handler and content container
 * for each test. Native ads and interstitials are answered on the main looper, so tests call
 * layOut to run those posted results before asserting on the container's children or on calls.
 */
package com.talvafen.commonproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registering the shadows on the class applies them to every test, including the handler's own
 * calls into AdView and UnifiedNativeAd.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdViewsTest.ShadowAdView.class, AdViewsTest.ShadowUnifiedNativeAd.class})
public class AdViewsTest {
    // Static so the shadows can write to it, since Robolectric creates them and they cannot reach
    // the test instance. Entries keep call order, which the lifecycle test asserts.
    static final List<String> calls = new ArrayList<>();
    private AppCompatActivity activity;
    private GoogleHandler handler;
    private FrameLayout container;

    // Also used by InterstitialTest. The AppCompat theme is set before setup() because
    // AppCompatActivity throws when created without one. setup() then drives the activity through
    // create, start and resume so that views can attach.
    static ActivityController<AppCompatActivity> newActivityController() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup();
    }

    @Before
    public void setUp() {
        calls.clear();
        activity = newActivityController().get();
        // Built with the constructor rather than getInstance, so each test gets its own handler.
        handler = new GoogleHandler(activity);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    // Advancing the main looper by 100 ms runs posted native ad results and any interstitial load,
    // which InterstitialAd delays by LOAD_TIME, 100 ms.
    private void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void bannersFillTheirContainersWithTheirSizes() {
        FrameLayout second = new FrameLayout(activity);
        handler.showBanner(container, "banner");
        handler.showRectangle(second, "rectangle");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Each new banner is added beside the earlier ones, so child 0 is the first banner and
        // later banners follow at index 1.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(1, container.getChildCount());
        assertEquals("banner", banner.getAdUnitId());
        // The expected width is the screen width in dp, truncated: for example, 1080 px at density
        // 2.625 gives 411.43, which the cast turns into 411.
        assertEquals((int) (metrics.widthPixels / metrics.density), banner.getAdSize().getWidth());
        assertEquals(1, second.getChildCount());
        assertSame(AdSize.MEDIUM_RECTANGLE, ((AdView) second.getChildAt(0)).getAdSize());

        // With test ads on, the unit id passed in is expected to be replaced by
        // ADMOB_BANNER_TEST_ID, as the smart banner's assertion shows.
        handler.setTestAds(true);
        handler.showSmartBanner(container, "smart");
        handler.showLargeBanner(second, "large");
        AdView smart = (AdView) container.getChildAt(1);
        assertSame(AdSize.SMART_BANNER, smart.getAdSize());
        assertEquals(GoogleHandler.ADMOB_BANNER_TEST_ID, smart.getAdUnitId());
        assertSame(AdSize.LARGE_BANNER, ((AdView) second.getChildAt(1)).getAdSize());
    }

    @Test
    public void nativeAdShowsOnceLaidOutAndTheNextReplacesIt() {
        handler.showNativeAd(container, "first");
        layOut();
        assertEquals(1, container.getChildCount());
        // A second native ad in the same container replaces the first, and the first is destroyed,
        // so calls holds only "first destroy".
        handler.showNativeAd(container, "second");
        layOut();
        assertEquals(1, container.getChildCount());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) container.getChildAt(0);
        // The headline reads "second" because AdLoader here names the loaded ad after its unit id.
        assertEquals("second", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals(Arrays.asList("first destroy"), calls);
    }

    @Test
    public void nativeAdIsNotShownOfflineOrToAFinishingActivity() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored later; setting it to null makes
        // the device look offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        handler.showNativeAd(container, "offline");
        layOut();
        assertEquals(0, container.getChildCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        handler.showNativeAd(container, "late");
        // The activity finishes after the request but before layOut delivers the ad, so the late
        // ad is expected to be destroyed rather than added.
        activity.finish();
        layOut();
        assertEquals(0, container.getChildCount());
        // No entry for "offline" is expected, only the destroy of the late ad.
        assertEquals(Arrays.asList("late destroy"), calls);
    }

    @Test
    public void nativeAdViewShowsEveryAssetAndHidesAbsentOnes() {
        ColorDrawable icon = new ColorDrawable(0xFF00FF00);
        UnifiedNativeAdView adView = handler.populateUnifiedNativeAd(
                new UnifiedNativeAd("headline", "body", "Install", "advertiser", "store", icon), 0);
        assertEquals("headline", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals("body", ((TextView) adView.getBodyView()).getText().toString());
        assertEquals("advertiser", ((TextView) adView.getAdvertiserView()).getText().toString());
        assertEquals("store", ((TextView) adView.getStoreView()).getText().toString());
        Button button = (Button) adView.getCallToActionView();
        assertEquals("Install", button.getText().toString());
        assertSame(icon, ((ImageView) adView.getIconView()).getDrawable());
        for (View view : Arrays.asList(adView.getBodyView(), adView.getAdvertiserView(), adView.getStoreView(), button, adView.getIconView())) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // The media view is a quarter of the screen height by integer division: a 470 px screen,
        // for example, gives 117.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 4, adView.getMediaView().getLayoutParams().height);
        assertEquals(activity.getColor(R.color.colorPrimary), button.getCurrentTextColor());
        // The badge is the first child of the ad view's first child, a LinearLayout, and its
        // background is expected to be colorPrimaryDark.
        TextView badge = (TextView) ((LinearLayout) adView.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getColor(R.color.colorPrimaryDark), ((ColorDrawable) badge.getBackground()).getColor());

        // Only the headline is given here, so every other asset is null and each of its views is
        // expected to be GONE.
        adView = handler.populateUnifiedNativeAd(new UnifiedNativeAd("headline", null, null, null, null, null), 0);
        for (View view : Arrays.asList(adView.getBodyView(), adView.getAdvertiserView(), adView.getStoreView(), adView.getCallToActionView(), adView.getIconView())) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    @Test
    public void lifecycleReachesNewestBannerAndNativeAdAndResumeLoadsInterstitial() {
        // A one-element array, because the lambda below cannot assign a local variable.
        int[] code = {-1};
        handler.showBanner(container, "old");
        // Of two banners in one container, only the newer one, "new", is expected to receive
        // pause, resume and destroy; "old" never appears in calls.
        handler.showBanner(container, "new");
        handler.showNativeAd(container, "native");
        layOut();
        handler.initInterstitialAd("interstitial");
        handler.init();
        handler.setInterstitialActionListener(c -> code[0] = c);

        handler.pause();
        handler.resume();
        // Resume is expected to load the interstitial; this idle lets that load finish and report
        // 0 to the listener.
        layOut();
        handler.destroy();
        // The native ad is destroyed but is not expected to be paused or resumed, and the banner's
        // entries come first.
        assertEquals(Arrays.asList("new pause", "new resume", "new destroy", "native destroy"), calls);
        assertEquals(0, code[0]);
    }

    // Extends ShadowViewGroup because AdView here is a FrameLayout; the real object supplies the
    // unit id used as the label.
    @Implements(AdView.class)
    public static class ShadowAdView extends ShadowViewGroup {
        @RealObject
        private AdView adView;

        @Implementation
        protected void pause() {
            calls.add(adView.getAdUnitId() + " pause");
        }

        @Implementation
        protected void resume() {
            calls.add(adView.getAdUnitId() + " resume");
        }

        @Implementation
        protected void destroy() {
            calls.add(adView.getAdUnitId() + " destroy");
        }
    }

    // Labels each destroy with the ad's headline, which AdLoader sets to the unit id.
    @Implements(UnifiedNativeAd.class)
    public static class ShadowUnifiedNativeAd {
        @RealObject
        private UnifiedNativeAd nativeAd;

        @Implementation
        protected void destroy() {
            calls.add(nativeAd.getHeadline() + " destroy");
        }
    }
}
