/*
 * Builds ExampleActivity and checks its test device ids, its banner's unit id and the codes its
 * interstitial reports on resume and on back press.
 */
package com.talvafen.commonproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void exampleSetsUpTestAdsBannerAndInterstitial() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Idling 100 ms lets the interstitial load started in onResume finish and report 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(Collections.singletonList("CF8E42B1AA22AF3A0F3958975CD69A28"),
                MobileAds.getRequestConfiguration().getTestDeviceIds());
        AdView banner = (AdView) activity.banner.getChildAt(0);
        assertEquals(GoogleHandler.ADMOB_BANNER_TEST_ID, banner.getAdUnitId());
        assertEquals(0, activity.interstitialCode);

        activity.onBackPressed();
        // 4 is reported once the shown ad closes, and the same callback finishes the activity.
        assertEquals(4, activity.interstitialCode);
        assertTrue(activity.isFinishing());

        // MobileAds keeps its configuration statically; a handler without setTestAds(true) is
        // expected to leave no test ids after init.
        new GoogleHandler(activity).init();
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().isEmpty());
    }
}
