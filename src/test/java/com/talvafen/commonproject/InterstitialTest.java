/*
 * Drives GoogleHandler's interstitial flow on a fresh activity: loading with its progress dialog,
 * the counter that decides which load calls request an ad, failure codes, the navigation helpers
 * that show a loaded ad before acting, the splash screen and the ad network toggle. Codes arrive
 * through callbacks into the codes list. The tests expect 0 for a loaded ad, 4 for a shown ad that
 * closed, and 1, 2 and 3 for the failures listed in failuresReportTheirCodes, with 3 also for a
 * call the counter skips. InterstitialAd here answers a load 100 ms later on the main looper, so
 * tests idle before showing.
 */
package com.talvafen.commonproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Kept so destroyActivityLeaving can take the activity through pause, stop and destroy.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private GoogleHandler handler;

    @Before
    public void setUp() {
        controller = AdViewsTest.newActivityController();
        activity = controller.get();
        handler = new GoogleHandler(activity);
    }

    /**
     * 100 ms matches InterstitialAd's LOAD_TIME, so one idle completes a pending load.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Destroys the activity and, as the system does, removes the window that its dialog leaves. */
    private void destroyActivityLeaving(Dialog dialog) {
        controller.pause().stop().destroy();
        activity.getWindowManager().removeViewImmediate(dialog.getWindow().getDecorView());
    }

    private void loadEveryCall() {
        // With a counter of 0, every call is expected to request an ad, as the navigation test's
        // repeated loads show.
        handler.setInterstitialCounter(0);
        handler.init();
        handler.initInterstitialAd("interstitial");
    }

    /** Calls loadInterstitial that many times, showing each ad loaded after one more call while it waits; returns the calls that loaded. */
    private List<Integer> loadingCalls(GoogleHandler handler, int calls) {
        List<Integer> loading = new ArrayList<>();
        for (int call = 1; call <= calls; call++) {
            codes.clear();
            handler.loadInterstitial(codes::add);
            idle();
            // A call that requests an ad reports exactly [0] after the idle; any other call must
            // report [3].
            if (codes.equals(Collections.singletonList(0))) {
                loading.add(call);
                // One more call is made while the ad waits, and the counter is expected to ignore
                // it; showInterstitial then clears the ad, so the next call starts with none.
                handler.loadInterstitial(codes::add);
                handler.showInterstitial();
            } else {
                assertEquals(Collections.singletonList(3), codes);
            }
        }
        return loading;
    }

    @Test
    public void loadShowsDialogThenReportsLoadedAndShowReportsClosed() {
        loadEveryCall();
        handler.loadInterstitial(codes::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(handler.isAdRequested());
        handler.showInterstitial(codes::add);
        assertEquals(Arrays.asList(0, 4), codes);
        assertFalse(handler.isAdRequested());

        handler.setShowAdLoading(false);
        handler.loadInterstitial(codes::add);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());

        // The load from the earlier call completes here. A new load is then left pending with its
        // dialog showing while the activity is destroyed, and the final idle delivers it; the test
        // passes if nothing throws.
        idle();
        handler.setShowAdLoading(true);
        handler.showInterstitial();
        handler.loadInterstitial();
        destroyActivityLeaving(ShadowDialog.getLatestDialog());
        idle();
    }

    @Test
    public void oneCallInSixLoadsCountingOnlyCallsWithNoWaitingAdOrInterstitial() {
        handler.init();
        // These two calls come before initInterstitialAd, when there is no interstitial, and are
        // expected not to advance the counter.
        handler.loadInterstitial();
        handler.loadInterstitial();
        handler.initInterstitialAd("interstitial");
        // One in six: call 1 loads, calls 2 to 6 report 3, call 7 loads, and so on up to 13. The
        // extra call inside loadingCalls would shift this pattern if it were counted.
        assertEquals(Arrays.asList(1, 7, 13), loadingCalls(handler, 13));
    }

    @Test
    public void counterIsKeptForANewHandlerAndAStoredCountAboveItWraps() {
        handler.init();
        handler.initInterstitialAd("interstitial");
        assertEquals(Arrays.asList(1), loadingCalls(handler, 5));
        // Calls 2 to 5 above were skips. After this setting, the next load is expected on the
        // fourth call.
        handler.setInterstitialCounter(2);
        assertEquals(Arrays.asList(4), loadingCalls(handler, 4));

        // A new handler on the same activity loads at calls 1 and 4 rather than the 1 and 7 of a
        // fresh count, so the stored value carries over.
        GoogleHandler next = new GoogleHandler(activity);
        next.init();
        next.initInterstitialAd("interstitial");
        assertEquals(Arrays.asList(1, 4), loadingCalls(next, 6));
    }

    @Test
    public void failuresReportTheirCodes() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, showing and loading both fail at once, and no loading dialog is
        // ever created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        handler.showInterstitial(codes::add);
        loadEveryCall();
        handler.loadInterstitial(codes::add);
        idle();
        assertEquals(Arrays.asList(1, 3), codes);
        assertNull(ShadowDialog.getLatestDialog());

        // A new handler with an empty unit id, for which InterstitialAd reports a failed load.
        GoogleHandler empty = new GoogleHandler(activity);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        empty.init();
        empty.initInterstitialAd("");
        empty.loadInterstitial(codes::add);
        idle();
        // The request flag stays set after a failed load and is cleared only by the show that
        // follows.
        assertTrue(empty.isAdRequested());
        empty.showInterstitial(codes::add);
        assertFalse(empty.isAdRequested());

        empty.init();
        empty.loadInterstitial(codes::add);
        // Cancelling the loading dialog ends the load with code 2.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // show with nothing loaded, offline, empty unit id, its show, cancelled
        assertEquals(Arrays.asList(1, 3, 1, 1, 2), codes);
    }

    @Test
    public void navigationShowsTheLoadedInterstitial() {
        loadEveryCall();
        // Nothing is loaded yet, so this call reports 1 at once.
        handler.processInterstitialWithAction(codes::add);
        handler.loadInterstitial(codes::add);
        // The load has not finished and no listener is set, so this back press reports nothing.
        handler.onBackPressed();
        idle();
        handler.setInterstitialActionListener(codes::add);
        // This time the loaded ad is shown, and once it closes it reports 4 to the listener.
        handler.onBackPressed();
        assertEquals(Arrays.asList(1, 0, 4), codes);

        Intent intent = new Intent(activity, AppCompatActivity.class);
        handler.loadInterstitial();
        idle();
        // Each navigation helper is expected to carry out its action after showing the loaded ad;
        // only processInterstitialWithAction and finish below add codes.
        handler.startActivity(intent);
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
        handler.loadInterstitial();
        idle();
        handler.startActivityForResult(intent, 7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        handler.loadInterstitial();
        idle();
        handler.onActivityResult();
        handler.loadInterstitial();
        idle();
        handler.processInterstitialWithAction(codes::add);
        handler.loadInterstitial();
        idle();
        handler.setInterstitialActionListener(codes::add);
        handler.finish();
        assertEquals(Arrays.asList(1, 0, 4, 4, 4), codes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashRunsInitAndHidesLoadingDialogsUntilItCloses() {
        // Test ads are on, so the init run by showSplash sets the test device ids asserted below.
        handler.setTestAds(true);
        handler.setInterstitialCounter(0);
        handler.initInterstitialAd("interstitial");
        handler.showSplash(android.R.layout.simple_list_item_1);
        assertEquals(Collections.singletonList("CF8E42B1AA22AF3A0F3958975CD69A28"),
                MobileAds.getRequestConfiguration().getTestDeviceIds());
        Dialog splash = ShadowDialog.getLatestDialog();
        // The splash dialog fills the window height and ignores back presses.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, splash.getWindow().getAttributes().height);
        splash.onBackPressed();
        assertTrue(splash.isShowing());
        handler.loadInterstitial(codes::add);
        // While the splash is showing, a load opens no loading dialog of its own.
        assertSame(splash, ShadowDialog.getLatestDialog());

        // The splash closes within 5000 ms, after which a load shows its dialog again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(splash.isShowing());
        handler.showInterstitial();
        handler.loadInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A splash is left showing when the activity is destroyed; the idle that follows checks
        // that its timed close raises nothing.
        handler.showSplash(android.R.layout.simple_list_item_1);
        destroyActivityLeaving(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    @Test
    public void adNetworkToggleAlternatesAndIsKept() {
        // Each call flips the answer: false, then true. The third call, made on a new handler,
        // gives false, which matches the alternation.
        assertFalse(handler.isGoogleAd());
        assertTrue(handler.isGoogleAd());
        assertFalse(new GoogleHandler(activity).isGoogleAd());
    }
}
