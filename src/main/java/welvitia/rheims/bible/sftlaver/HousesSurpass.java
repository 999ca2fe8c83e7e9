/*
 * Handles taps on the notification toolbar on IntentService's worker thread. For each intent it
 * reads the action string, logs it, stores it under ExtraData and then opens the matching screen
 * in a new task. When AppHelper reports the app locked and the gate enabled, any non-null action
 * goes to GreatAbhor with the action attached instead. Daily copies the stored daily verse into
 * extras for VerseShareActivity, while Random opens the same screen without extras.
 */
package welvitia.rheims.bible.sftlaver;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import welvitia.rheims.bible.AnalyticsTracker;
import welvitia.rheims.bible.AppHelper;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.NotesActivity;
import welvitia.rheims.bible.VerseShareActivity;
import welvitia.rheims.bible.hyssoparadis.GreatAbhor;
import welvitia.rheims.bible.hyssoparadis.TrustMacedon;

import java.util.ArrayList;

public class HousesSurpass extends IntentService {
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    /**
     * Instantiates a new Houses surpass.
     */
    public HousesSurpass() {
        // The string passed to super names the worker thread that runs onHandleIntent.
        super("notificationIntentService");
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        Intent notificationIntent = null;
        String notificationString = null;

        // Closing the notification shade by broadcast is tried only below S, because from S on the
        // system restricts that broadcast. A failure is logged and handling continues.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                tracker.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        if (intent != null) {
            notificationString = intent.getAction();
            tracker.logEvent(context, "Toolbar", "Action", notificationString);
        }

        // Written even when the action is null. Putting a null string removes the ExtraData key.
        prefs.getPreferences(context).edit().putString("ExtraData", notificationString).apply();

        if (notificationString != null) {
            // Screens open directly when the app is unlocked or the gate is off. Otherwise the
            // action is handed to GreatAbhor.
            if (prefs.isUnlocked(context) || !prefs.isGateEnabled(context)) {
                switch (notificationString) {
                    case "Settings":
                        notificationIntent = new Intent(context, PraisCarrie.class);
                        break;
                    case "Bible":
                        notificationIntent = new Intent(context, HomeActivity.class);
                        break;
                    case "Favorites":
                        notificationIntent = new Intent(context, TrustMacedon.class);
                        break;
                    case "Notes":
                        notificationIntent = new Intent(context, NotesActivity.class);
                        break;
                    case "Daily":
                        notificationIntent = new Intent(context, VerseShareActivity.class);
                        ArrayList<String> dailyVerse = prefs.getDailyVerse(context);
                        int chapterCount = 0;
                        String verseText = "", bookName = "";
                        int verseNumber = 0, chapterNumber = 0, bookId = 0, imgBg = 0;
                        // The entries are read by position: 0 chapter count, 1 text, 2 book id, 3 book
                        // name, 4 verse number, 5 chapter number, 7 imgBg, with 6 not read. A
                        // non-empty list needs at least eight entries with numbers in the parsed
                        // slots. An empty list opens VerseShareActivity with no extras.
                        if (dailyVerse.size() > 0) {
                            chapterCount = Integer.parseInt(dailyVerse.get(0));
                            verseText = dailyVerse.get(1);
                            bookId = Integer.parseInt(dailyVerse.get(2));
                            bookName = dailyVerse.get(3);
                            verseNumber = Integer.parseInt(dailyVerse.get(4));
                            chapterNumber = Integer.parseInt(dailyVerse.get(5));
                            imgBg = Integer.parseInt(dailyVerse.get(7));

                            notificationIntent.putExtra("ChapQuant", chapterCount);
                            notificationIntent.putExtra("v_text", verseText);
                            notificationIntent.putExtra("b_name", bookName);
                            notificationIntent.putExtra("v_number", verseNumber);
                            notificationIntent.putExtra("c_number", chapterNumber);
                            notificationIntent.putExtra("b_id", bookId);
                            notificationIntent.putExtra("imgBg", imgBg);
                            notificationIntent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        notificationIntent = new Intent(context, VerseShareActivity.class);
                        break;
                    // An unknown action leaves notificationIntent null, so nothing is started.
                    default:
                        break;
                }
            } else {
                notificationIntent = new Intent(context, GreatAbhor.class);
                notificationIntent.putExtra("Action", notificationString);
            }
        }

        if (notificationIntent != null) {
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP clears any
            // activities above an existing instance of the target in that task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(notificationIntent);
        }
    }
}
