/*
 * Turns one alarm broadcast into a stored daily verse and a notification. It reads a random verse
 * and reorders its fields, together with the book's chapter count and the current background, into
 * the list that setDailyVerse stores. From the same values it builds the VerseShareActivity intent
 * and posts it on the daily_verse channel. When the database returns no verse, nothing is stored
 * or posted.
 */
package welvitia.rheims.bible.sftlaver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import data.BibleDatabase;
import welvitia.rheims.bible.AppHelper;
import welvitia.rheims.bible.R;
import welvitia.rheims.bible.VerseShareActivity;

/**
 * Fired by the daily-verse alarm (AppHelper.scheduleDailyVerse): picks the day's verse, stores it
 * for getDailyVerse and posts notification 3010, whose tap opens it in VerseShareActivity.
 */
public class WalkestDaughters extends BroadcastReceiver {
    /** The id the verse screens and settings cancel. */
    public static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppHelper helper = AppHelper.INSTANCE;
        BibleDatabase database = BibleDatabase.getInstance(context);
        // 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text
        ArrayList<String> verse = database.getRandomVerse();
        if (verse.isEmpty()) {
            return;
        }
        // parseInt throws if the book id is not numeric, which ends onReceive before anything is
        // stored.
        int bookId = Integer.parseInt(verse.get(1));
        int chapterCount = database.getChapterCount(bookId);
        // This single background value fills slots 6 and 7 and the imgBg extra, so the stored
        // verse and the opened screen match.
        int background = helper.getImageBackground(context);

        // The order getDailyVerse's callers read: 0 chapter count, 1 text, 2 book id, 3 book name,
        // 4 verse number, 5 chapter, 6 and 7 the background drawable (HomeActivity reads 6 as
        // backgroundImg, everyone passes 7 on as imgBg).
        ArrayList<String> daily = new ArrayList<>();
        daily.add(String.valueOf(chapterCount));
        daily.add(verse.get(4));
        daily.add(verse.get(1));
        daily.add(verse.get(3));
        daily.add(verse.get(0));
        daily.add(verse.get(2));
        daily.add(String.valueOf(background));
        daily.add(String.valueOf(background));
        helper.setDailyVerse(context, daily);

        Intent open = new Intent(context, VerseShareActivity.class);
        open.putExtra("ChapQuant", chapterCount);
        open.putExtra("v_text", verse.get(4));
        open.putExtra("b_name", verse.get(3));
        // Verse and chapter go into the intent as ints, unlike the strings in the stored list.
        open.putExtra("v_number", Integer.parseInt(verse.get(0)));
        open.putExtra("c_number", Integer.parseInt(verse.get(2)));
        open.putExtra("b_id", bookId);
        open.putExtra("imgBg", background);
        open.putExtra("from", "daily");
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP clears
        // whatever sits above a VerseShareActivity already in the task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 and later reject a PendingIntent that
        // states no mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The fixed request code with FLAG_UPDATE_CURRENT makes each alarm update the existing
        // pending intent's extras instead of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service the verse has still been stored; only the notification
        // is skipped.
        if (manager == null) {
            return;
        }
        // Creating a channel that already exists leaves the user's settings for it unchanged, so
        // calling this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // For example, book name Genesis, chapter 1 and verse 3 give "Genesis 1:3".
        String reference = verse.get(3) + " " + verse.get(2) + ":" + verse.get(0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.daily_title) + " · " + reference)
                .setContentText(verse.get(4))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(verse.get(4)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id replaces the previous day's notification instead of stacking a new one, and
        // auto-cancel removes it when tapped.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
