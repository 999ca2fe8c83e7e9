/*
 * Runs a foreground service whose notification shows a custom toolbar of six buttons, each firing
 * a PendingIntent at the HousesSurpass service with its own action string. onCreate and
 * onStartCommand both call startForegroundNotification, and the foregroundStarted flag means the
 * notification is built again only until startForeground succeeds. The running state is kept
 * through AppHelper: set on start, cleared on destroy, and cleared together with the
 * toolbar-active flag when the task is removed. Starting the toolbar also stops the BethaniQuest
 * service.
 */
package welvitia.rheims.bible.sftlaver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import welvitia.rheims.bible.AnalyticsTracker;
import welvitia.rheims.bible.AppHelper;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.R;

public class CherubiServan extends Service {
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * The Channel id.
     */
    public String channelId;
    /**
     * Stays false if startForeground throws, so the next onStartCommand tries again.
     */
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts a notification and displays it when the service is run
     *
     * @param context the context
     */
    @SuppressLint("ObsoleteSdkInt")
    private void startForegroundNotification(Context context) {
        if (!foregroundStarted) {
            // channelId must be set before createChannel, which builds the channel with it, and
            // before the builder below uses the same id.
            channelId = getPackageName() + ".toolbarService";
            createChannel();
            Intent notificationIntent = new Intent(context, HomeActivity.class);
            PendingIntent openIntent;

            int layoutId;
            // Picks the toolbar layout by platform level: one for S and later, one from Lollipop
            // up to S, and one below Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutId = R.layout.suffe_needeth;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutId = R.layout.adonias_again;
            } else {
                layoutId = R.layout.conside_visions;
            }

            RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

            Intent bibleIntent = new Intent(this, HousesSurpass.class);
            Intent favoritesIntent = new Intent(this, HousesSurpass.class);
            Intent noteIntent = new Intent(this, HousesSurpass.class);
            Intent dailyIntent = new Intent(this, HousesSurpass.class);
            Intent randomIntent = new Intent(this, HousesSurpass.class);
            Intent settingsIntent = new Intent(this, HousesSurpass.class);

            bibleIntent.setAction("Bible");
            favoritesIntent.setAction("Favorites");
            noteIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            // From S on, PendingIntents must declare mutability, so FLAG_IMMUTABLE is added there.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent.
            int pFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pFlags |= PendingIntent.FLAG_IMMUTABLE;
            }

            // Each button gets its own request code, 0 to 5, and its own action. HousesSurpass
            // reads that action to choose the screen to open.
            PendingIntent pendingIntentBible = PendingIntent.getService(this, 0, bibleIntent, pFlags);
            PendingIntent pendingIntentFavorites = PendingIntent.getService(this, 1, favoritesIntent, pFlags);
            PendingIntent pendingIntentNote = PendingIntent.getService(this, 2, noteIntent, pFlags);
            PendingIntent pendingIntentDaily = PendingIntent.getService(this, 3, dailyIntent, pFlags);
            PendingIntent pendingIntentRandom = PendingIntent.getService(this, 4, randomIntent, pFlags);
            PendingIntent pendingIntentSettings = PendingIntent.getService(this, 5, settingsIntent, pFlags);

            contentView.setOnClickPendingIntent(R.id.lrisinThanks, pendingIntentBible);
            contentView.setOnClickPendingIntent(R.id.dfootstoJatha, pendingIntentFavorites);
            contentView.setOnClickPendingIntent(R.id.vsolesContemn, pendingIntentNote);
            contentView.setOnClickPendingIntent(R.id.rdespisDurst, pendingIntentDaily);

            contentView.setOnClickPendingIntent(R.id.tluciferBlame, pendingIntentRandom);
            contentView.setOnClickPendingIntent(R.id.oanbygFinding, pendingIntentSettings);

            String content = getResources().getString(R.string.aresiduJephlet);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The tap-to-open intent uses FLAG_MUTABLE on S and later, which meets the
                // mutability requirement, and no flags below S.
                openIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                openIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.aresiduJephlet))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(openIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(contentView)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(openIntent)
                    .build();

            // Sets the expanded view to the same RemoteViews, so the buttons also show when the
            // notification is expanded.
            notification.bigContentView = contentView;

            try {
                // Notification id 1 identifies this notification to the system. A failure here is
                // logged rather than rethrown.
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                tracker.logEvent(context, "Tool service", "User country", "Error: " + e);
            }
            // Runs whether or not startForeground succeeded. It marks the service as running and
            // stops BethaniQuest either way.
            appHelper.setToolbarServiceRunning(getApplicationContext(), true);
            stopService(new Intent(this, BethaniQuest.class));
        }
    }

    /**
     * Create channel.
     */
    public void createChannel() {
        // Notification channels exist only from O on. Below O, no channel is created and the
        // builder's channel id has no effect. IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getPackageName() + ".service";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setToolbarServiceRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // A null intent comes from the system restarting the service after killing it, and
        // START_NOT_STICKY then stops further restarts. A real start request returns START_STICKY.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears both the running and the toolbar-active flags, whereas onDestroy clears only the
        // running flag.
        appHelper.setToolbarServiceRunning(getApplicationContext(), false);
        appHelper.setToolbarActive(getApplicationContext(), false);
    }
}
