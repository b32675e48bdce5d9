/*
 * Tests what only MainActivity does: it starts loading its banner ad, shows the app-wide
 * interstitial when a viewer returns, and writes a preview PDF on request without clearing the
 * form.
 */
package com.jalvezo.invoicemaker;

import static com.jalvezo.invoicemaker.Form.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The jobs that only MainActivity has; FormTest runs those of both screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        newStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLoadsTheBanner() {
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void theInterstitialShowsWhenTheViewerReturns() {
        grant();
        fill(activity);
        click(activity, R.id.create_invoice);
        // The interstitial was loaded by App.onCreate, which Robolectric runs before the activity
        // is built.
        assertTrue(App.mInterstitialAd.isLoaded());
        // Returning a result for the started viewer intent is what shows the ad, after which it no
        // longer counts as loaded.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(App.mInterstitialAd.isLoaded());
    }

    @Test
    public void eachPreviewPdfWritesTheFormWithoutClearingIt() throws Exception {
        fill(activity);
        // previewPDF is called twice here; the second call reads the form again, which the first
        // call left untouched.
        assertEquals(new File(folder(), "preview.pdf"), activity.previewPDF());
        String second = pdfText(activity.previewPDF());
        assertTrue(second, second.contains("Pen 10 3 30.00"));
        assertTrue(second, second.contains("GRAND TOTAL 30.00"));
        assertEquals("Acme Ltd", text(activity, R.id.com_name));
    }
}
