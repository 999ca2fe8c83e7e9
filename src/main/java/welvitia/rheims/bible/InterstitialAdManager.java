/*
 * Keeps one AdMob interstitial, loads it with the last known location when SeconSwear.location has
 * one, and shows it on request unless AppHelper asks for a fallback ad instead.
 * interstitialFailures, a static field of SeconSwear, caps retries after failed loads. Closing a
 * shown ad immediately starts loading the next one under the admob_inter_next unit. Failures,
 * clicks and closes are each logged through AnalyticsTracker.
 */
package welvitia.rheims.bible;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Enum singleton holding one interstitial; its loaded state is kept in
 * SeconSwear.interstitialLoaded.
 */
public enum InterstitialAdManager
{
  INSTANCE;

  public InterstitialAd interstitialAd;
  private boolean adShown;
  private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
  private final AppHelper appHelper = AppHelper.INSTANCE;

  /**
   * Works on the current interstitialAd field, so loadInterstitial must assign the new ad before
   * calling it.
   */
  private void loadAd()
  {
    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

    Location lastLocation = SeconSwear.location;
    if(lastLocation != null)
    {
      adRequestBuilder.setLocation(
          lastLocation);
    }

    AdRequest adRequest = adRequestBuilder.build();

    interstitialAd.loadAd(adRequest);
  }

  public void loadInterstitial(final String adUnitId, final Context context)
  {
    interstitialAd = null;
    interstitialAd = new InterstitialAd(context);
    interstitialAd.setAdUnitId(adUnitId);
    loadAd();

    this.interstitialAd.setAdListener(new AdListener()
    {
      @Override
      public void onAdLeftApplication()
      {
      }

      @Override
      public void onAdOpened()
      {
      }

      @Override
      public void onAdLoaded()
      {
        SeconSwear.interstitialLoaded = true;
      }

      @Override
      public void onAdFailedToLoad(LoadAdError adError)
      {
        SeconSwear.interstitialLoaded = false;
        SeconSwear.interstitialFailures++;

        // This class never resets interstitialFailures, so retries stop for good once it reaches
        // 3: starting from 0, the first and second failures each trigger a reload and the third
        // does not.
        if(SeconSwear.interstitialFailures < 3)
        {
          loadInterstitial(adUnitId, context);
        }

        analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + adError.toString());
      }

      @Override
      public void onAdClicked()
      {
        analytics.logEvent(context, "Admob", "Interstitial", "Click");
      }

      @Override
      public void onAdClosed()
      {
        analytics.logEvent(context, "Admob", "Interstitial", "Closed");
        SeconSwear.interstitialLoaded = false;
        // The next ad uses the admob_inter_next unit instead of the unit id passed to the first
        // load.
        loadInterstitial(context.getResources().getString(R.string.admob_inter_next),context);
      }
    });
  }

  public synchronized boolean showInterstitial(Context context)
  {
    adShown = false;
    // The fallback takes precedence over the interstitial, and the method then returns false
    // because adShown stays false.
    if(appHelper.shouldShowFallbackAd(context))
    {
      appHelper.showFallbackAd(context, "");
    }
    else
    {
      if((interstitialAd != null) && SeconSwear.interstitialLoaded)
      {
        // Mode 1 relies on the loaded flag alone; any other mode also asks the ad itself through
        // isLoaded before showing it.
        if(SeconSwear.interstitialMode == 1)
        {
          interstitialAd.show();
          adShown = true;
        }
        else
        {
          if(interstitialAd.isLoaded())
          {
            interstitialAd.show();
            adShown = true;
          }
        }
      }
    }

    // True only when interstitialAd.show() was called during this invocation.
    return adShown;
  }

  /** Drops the interstitial after a screen has asked for it; the next load starts a fresh one. */
  public void release()
  {
    interstitialAd = null;
    adShown = false;
    SeconSwear.interstitialLoaded = false;
  }

}
