/*
 * Application object that keeps a static reference to itself and a set of static fields that the
 * screens read and write as shared state while the app runs. onCreate starts Firebase analytics,
 * initializes the Facebook SDK and then Facebook analytics, and finally asks the interstitial
 * manager to load the ad unit named in resources. getInstance returns null until onCreate has run.
 * The run count is not stored here but read straight from the default preferences.
 */
package welvitia.rheims.bible;

import android.app.Application;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;

/**
 * The application: holds the state that the screens share while the app runs, and starts
 * analytics and the interstitial when the app starts.
 */
public class SeconSwear extends Application {
    private static SeconSwear instance;

    public static Location location;
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean interstitialLoaded;
    public static int interstitialFailures;
    public static int interstitialMode;
    public static boolean activityVisible;
    public static int exitCounter;
    public static int lastOrientation;
    public static String storedSetting;
    public static int versesOpenCount;
    public static int screenCount;
    public static int pageIndex;
    public static int screenMode;
    public static int sessionCount;
    public static String translation;
    public static String verseFormat;

    /**
     * Unlike the other state, this is an instance field, so callers reach it through getInstance;
     * only the getter and setter below touch it.
     */
    private int pendingPermission;

    public static SeconSwear getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls, so getInstance already returns this application while they
        // run.
        instance = this;
        AnalyticsTracker.INSTANCE.initFirebase(this);
        FacebookSdk.sdkInitialize(this);
        AnalyticsTracker.INSTANCE.initFacebook(this);
        InterstitialAdManager.INSTANCE.loadInterstitial(getString(R.string.interstitial_ad_unit_id), this);
    }

    public int getPendingPermission() {
        return pendingPermission;
    }

    public void setPendingPermission(int pendingPermission) {
        this.pendingPermission = pendingPermission;
    }

    /** The number of runs that HomeActivity counts under "numRun". */
    public int getRunCount() {
        // Returns 0 when "numRun" has never been written.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("numRun", 0);
    }
}
