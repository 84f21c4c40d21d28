/*
 * Checks that one advertising-id lookup object reports the outcome of each run through the
 * callback it was built with, once per run. The anonymous callback appends whatever either of its
 * methods receives to heard, so the list's size and order show how many reports came and what each
 * one was.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The advertising-id lookup reports to its caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {
    /**
     * Filled by both callback methods in call order; the test reads it only after join, or after
     * the direct run returns.
     */
    private final List<Object> heard = new ArrayList<>();
    private final an callback = new an() {
        @Override
        public void c(AdvertisingIdClient.Info info) {
            heard.add(info);
        }

        @Override
        public void d(Exception e) {
            heard.add(e);
        }
    };

    @Test
    public void reportsTheOutcomeToTheCallback() throws Exception {
        ll lookup = new ll(new il(), RuntimeEnvironment.getApplication(), callback);
        // Off the main thread, on a machine without Google Play services.
        Thread worker = new Thread(lookup);
        worker.start();
        worker.join();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof GooglePlayServicesNotAvailableException);

        // Run again, directly on the test's own thread, the same lookup reports an
        // IllegalStateException and logs the message checked last.
        lookup.run();
        assertEquals(2, heard.size());
        assertTrue(heard.get(1) instanceof IllegalStateException);
        assertEquals("Exception while getting advertising Id info", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg);
    }
}
