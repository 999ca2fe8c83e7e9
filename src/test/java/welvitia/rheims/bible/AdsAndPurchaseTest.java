/*
 * Robolectric tests that open the verses, daily and chapters screens with no ad fill. They check
 * that the web banner is the fallback, that screens carry on when no interstitial is available,
 * what the interstitial manager reports as shown, and the purchase path. The tests steer the
 * screens through the default preferences of the test application. Robolectric gives each test a
 * fresh application, so preferences set in one test do not reach another.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import billing.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import welvitia.rheims.bible.hyssoparadis.DwellinHoppet;
import welvitia.rheims.bible.hyssoparadis.HesebBecaus;
import welvitia.rheims.bible.ui.VersesActivity;

/** The ad chain of the verses screen on the ad stand-ins, and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {

    /**
     * This is the same default preferences file the screens read, so edits made here change how
     * they behave.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens Genesis 1 with a chapter count of 50, then idles the main looper so queued ad and
     * loading work finishes before the caller asserts.
     */
    private static VersesActivity openGenesis1() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersesActivity.class);
        intent.putExtra("Book", 1);
        intent.putExtra("Chap", 1);
        intent.putExtra("ChapQuant", 50);
        intent.putExtra("BookName", "Genesis");
        VersesActivity activity = Robolectric.buildActivity(VersesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unfilledAdsFallBackToTheWebBannerOnThisMachine() {
        VersesActivity activity = openGenesis1();
        // The verses screen's banner WebView must both have loaded the fallback page and be
        // visible.
        WebView banner = activity.findViewById(R.id.ortnhuVcfnw);
        assertEquals("http://localhost:8080/a/welvitia.rheims.bible.banner.html",
                shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void unfilledAdsOfTheDailyScreenFallBackToTheWebBanner() {
        VerseShareActivity daily = Robolectric.buildActivity(VerseShareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8080/a/welvitia.rheims.bible.banner.html",
                shadowOf((WebView) daily.findViewById(R.id.iframe_view)).getLastLoadedUrl());
    }

    @Test
    public void interstitialsWithoutFillAreSkipped() {
        // The chapter title asks for an interstitial: with no fill the chapters screen stays.
        Intent book = new Intent().putExtra("Book", 1).putExtra("BookName", "Genesis");
        HesebBecaus chapters = Robolectric.buildActivity(HesebBecaus.class, book).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) chapters.findViewById(R.id.gequallyWater)).performClick();
        // No next activity and a screen that is not finishing show that the click neither
        // navigated nor closed anything.
        assertNull(shadowOf(chapters).getNextStartedActivity());
        assertFalse(chapters.isFinishing());

        // After more than one run, yes on the exit dialog asks for the exit interstitial and,
        // without fill, still closes the app.
        prefs().edit().putInt("numRun", 2).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        // isRunning is read with a default of true, so false proves the exit path wrote it.
        assertFalse(prefs().getBoolean("isRunning", true));
    }

    @Test
    public void interstitialIsReportedShownOnlyWhenItIsShown() {
        InterstitialAdManager ads = InterstitialAdManager.INSTANCE;
        // The ad is created but never loaded, so its own loaded check answers false.
        ads.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        SeconSwear.interstitialLoaded = true;
        try {
            // mode 1 shows on the loaded flag; otherwise the ad itself, which is not loaded, decides
            SeconSwear.interstitialMode = 1;
            assertTrue(ads.showInterstitial(RuntimeEnvironment.getApplication()));
            SeconSwear.interstitialMode = 0;
            assertFalse(ads.showInterstitial(RuntimeEnvironment.getApplication()));
        } finally {
            // release runs even when an assertion fails, because INSTANCE is shared by every test
            // in the process.
            ads.release();
        }
    }

    @Test
    public void purchasedScreenAsksForNoAdAndHidesTheFooter() {
        prefs().edit().putBoolean("isPurchased", true).apply();
        VersesActivity activity = openGenesis1();
        // A null last URL means the banner WebView was never asked to load anything.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.ortnhuVcfnw)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.atheopGessen).getVisibility());
    }

    @Test
    public void onlyAPaidAnswerRemovesTheAds() {
        DwellinHoppet screen = Robolectric.buildActivity(DwellinHoppet.class).setup().get();
        screen.findViewById(R.id.purchase_button).performClick();
        // The billing client answers unpaid by default; answerNextPaid below sets a paid answer
        // for the next purchase.
        assertFalse(prefs().getBoolean("isPurchased", false));
        assertEquals(screen.getString(R.string.purchase_unpaid),
                ((TextView) screen.findViewById(R.id.purchase_text)).getText().toString());
        assertFalse(screen.isFinishing());

        BillingClient.answerNextPaid();
        screen.findViewById(R.id.purchase_button).performClick();
        assertTrue(prefs().getBoolean("isPurchased", false));
        assertTrue(screen.isFinishing());
    }
}
