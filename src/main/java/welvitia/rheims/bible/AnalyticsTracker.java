/*
 * Sends app events to Firebase Analytics and to the Facebook app events logger through a single
 * enum instance. initFirebase and initFacebook must run first; until then the matching client is
 * null and its events are dropped without error. logEvent sends only when AppHelper reports
 * analytics enabled, while logScreen sends screen_view to Firebase without that check.
 */
package welvitia.rheims.bible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
  INSTANCE;

  private FirebaseAnalytics firebaseAnalytics;
  private static AppEventsLogger facebookLogger;

  /**
   * Each client gets the same call in its own shape: ("Admob", "Interstitial", "Click") becomes
   * Firebase event "Admob" with Action=Interstitial and Label=Click, and Facebook event "Admob"
   * with key Interstitial set to Click.
   */
  public void logEvent(@NonNull Context context, final String category, final String action,
                       final String label) {
    if (AppHelper.INSTANCE.isAnalyticsEnabled(context)) {
      if (this.firebaseAnalytics != null) {
        final Bundle bundle = new Bundle();
        bundle.putString("Action", action);
        bundle.putString("Label", label);
        // Spaces become underscores in the Firebase event name only, so category "Book List" is
        // logged there as "Book_List".
        this.firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
      }
      if (facebookLogger != null) {
        final Bundle bundle = new Bundle();
        bundle.putString(action, label);
        facebookLogger.logEvent(category, bundle);
      }
    }
  }

  public void logScreen(@NonNull Activity activity, final String screenName) {
    if (this.firebaseAnalytics != null) {
      final Bundle bundle = new Bundle();
      bundle.putString("screen_name", screenName);
      // getLocalClassName gives the activity class name relative to the app package.
      bundle.putString("screen_class", activity.getLocalClassName());
      this.firebaseAnalytics.logEvent("screen_view", bundle);
    }
  }

  public void initFirebase(@NonNull final Context context) {
    this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public void initFacebook(@NonNull final Context context) {
    facebookLogger = AppEventsLogger.newLogger(context);
  }

}
