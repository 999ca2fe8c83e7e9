/*
 * Acts as a pass-through screen opened from the notification: it applies the stored night mode,
 * logs the opening, starts PraisCarrie and then finishes itself.
 */
package welvitia.rheims.bible.sftlaver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import welvitia.rheims.bible.AnalyticsTracker;
import welvitia.rheims.bible.BaseBibleActivity;

public class EnemieAccor extends BaseBibleActivity {
    /**
     * The Mod type.
     */
    int modType;

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // modType defaults to 1 and is passed straight to setDefaultNightMode, so stored values
        // must be AppCompatDelegate night-mode constants.
        this.modType = preferences.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(this.modType);
        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(this, PraisCarrie.class);
        // NO_HISTORY keeps PraisCarrie off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
