/*
 * Gives every screen that extends it the shared helper and analytics singletons and, once
 * super.onCreate has run, its own context, the application context, the default preferences and
 * the database. Subclasses must call super.onCreate before they read these fields, because the
 * fields stay null until then.
 */
package welvitia.rheims.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import data.BibleDatabase;

/** The screens' base: hands them the helper, analytics, default preferences, context and database. */
public class BaseBibleActivity extends AppCompatActivity {
    protected AppHelper appUtils = AppHelper.INSTANCE;
    protected AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    protected SharedPreferences prefs;
    protected SharedPreferences preferences;
    protected Context context;
    protected Context appContext;
    protected BibleDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        // prefs and preferences are two names for one preferences object, so a write through
        // either one is seen through the other.
        prefs = preferences = PreferenceManager.getDefaultSharedPreferences(this);
        database = BibleDatabase.getInstance(this);
    }
}
