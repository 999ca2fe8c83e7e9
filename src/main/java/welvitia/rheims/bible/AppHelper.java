/*
 * Bundles the stateless helpers that the app's screens call through one shared instance. Most of
 * them read or write keys in the default shared preferences, so flags such as "toolbarActive",
 * "isRunning", "isPurchased" and "dailyVerse" are shared with every screen that reads the same
 * keys. Others wrap platform calls: they start activities and the toolbar service, set a repeating
 * alarm, save a rendered view to the media store and build share text. The ad helpers read and
 * change static fields on SeconSwear and hand off to InterstitialAdManager, so exit counting and
 * fallback choices depend on those fields being kept current by the ad code.
 */
package welvitia.rheims.bible;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.PermissionRequest;

/** The app's helpers: preferences, settings, formatting, sharing, ads and scheduling. */
public enum AppHelper {
    /**
     * The only constant, which the JVM creates once, so every caller shares AppHelper.INSTANCE;
     * the instance holds no state besides the autostartIntents array.
     */
    INSTANCE;

    /** Request code of the overlay settings screen; the fragment's onActivityResult checks the answer. */
    public static final int OVERLAY_REQUEST = 45;

    /** Autostart / protected-apps screens of some Chinese devices; the first that resolves is opened. */
    public final Intent[] autostartIntents = {
        new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
        new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
        new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
        new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
        new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
        new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
        new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
        new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"))
    };

    /** Colours the status bar with the theme's colorPrimaryDark. */
    public void applyWindowTheme(Context context, Window window) {
        // resolveAttribute fills this holder; with resolveRefs true, a reference to a colour
        // resource is followed so value.data ends up holding the final ARGB colour.
        TypedValue value = new TypedValue();
        // A null window is skipped, and a theme without the attribute leaves the bar untouched
        // instead of painting it with an unfilled value.
        if (window != null && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, value, true)) {
            // The window draws the status bar's background only while this flag is set, so without
            // it setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(value.data);
        }
    }

    /** Applies the user's text scale to the screen's resources. */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // The caller's Configuration object is changed in place and carries the new scale
        // afterwards; for example, 1.3f makes sp-sized text 30% larger.
        configuration.fontScale = scale;
        // Only this context's Resources are updated; views that are already inflated keep their
        // text sizes until they are created again.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /** Opens the home screen, telling it which screen sent the user there (HomeActivity reads "Ref"). */
    public void openScreen(Context context, String referrer) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("Ref", referrer);
        // CLEAR_TOP removes any activities above an existing HomeActivity in the task, so the user
        // goes back to it instead of stacking a new copy; NEW_TASK lets the call work from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Returns true if the overlay permission is held; otherwise opens its settings screen from the fragment. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Before Android M the overlay permission is granted at install, so the check ends early,
        // and the short-circuit keeps canDrawOverlays, which only exists from M, from being called
        // on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // The "package:" data makes the settings screen open directly on this app's entry instead
        // of on the full list of apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // The answer arrives later in the fragment's onActivityResult under OVERLAY_REQUEST, so a
        // false return means the caller has to check canDrawOverlays again at that point.
        fragment.startActivityForResult(intent, OVERLAY_REQUEST);
        return false;
    }

    /** A runtime permission request from a fragment, with the app's rationale dialog. */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String... perms) {
        // The request is tied to the fragment, so EasyPermissions reports the result to that
        // fragment; several permissions in perms are asked for together, under one rationale.
        return new PermissionRequest.Builder(fragment, requestCode, perms)
            .setRationale(context.getString(R.string.permission_rationale))
            .setPositiveButtonText(context.getString(R.string.permission_ok))
            .setNegativeButtonText(context.getString(R.string.permission_cancel))
            .setTheme(R.style.popupRationaleStyle)
            .build();
    }

    /** The settings switch "pref_toolbar": the toolbar notification is wanted. */
    public boolean isToolbarEnabled(Context context) {
        // False when the key was never written, so the toolbar stays off on a fresh install.
        return getPreferences(context).getBoolean("pref_toolbar", false);
    }

    /** Starts the toolbar notification service (a foreground service from Android O). */
    public void startToolbarService(Context context) {
        // The active flag is stored before the service is asked to start, so it is already set by
        // the time the service runs.
        setToolbarActive(context, true);
        // ContextCompat uses startForegroundService from Android O and plain startService before
        // it; on O and later the service must call startForeground soon after it starts, or the
        // system stops it.
        androidx.core.content.ContextCompat.startForegroundService(context,
                new Intent(context, welvitia.rheims.bible.sftlaver.CherubiServan.class));
    }

    /** Stored while the toolbar service shows its notification. */
    public void setToolbarServiceRunning(Context context, boolean running) {
        // apply writes to disk in the background, but the new value is visible at once to later
        // reads in the same process.
        getPreferences(context).edit().putBoolean("toolbarServiceRunning", running).apply();
    }

    /** Stored while the toolbar is on for the app's task; cleared when the task is removed. */
    public void setToolbarActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("toolbarActive", active).apply();
    }

    /** Only a paid purchase ("isPurchased") unlocks the app. */
    public boolean isUnlocked(Context context) {
        // Defaults to false, so the app stays locked until the purchase flow stores true under
        // this key.
        return getPreferences(context).getBoolean("isPurchased", false);
    }

    /** The gate (the start screen, with its interstitial) is on while an ad network is enabled. */
    public boolean isGateEnabled(Context context) {
        // Reads only the static flags on SeconSwear, so the answer follows whatever those flags
        // hold at the moment of the call.
        return SeconSwear.admobEnabled || SeconSwear.facebookEnabled;
    }

    /** The daily-verse time used until the user picks one, as "H:MM". */
    public String getDefaultTime() {
        // The hour has no leading zero; scheduleDailyVerse splits on ':' and parses each part, so
        // "8:00" gives hour 8 and minute 0.
        return "8:00";
    }

    /** A readable label for a part of a voice name: region codes become country names, words are capitalised. */
    public String localizeName(String name) {
        StringBuilder label = new StringBuilder();
        // Trimming first and splitting on runs of whitespace keeps repeated spaces from producing
        // empty words; a blank name still splits into one empty string, which the check below
        // skips.
        for (String word : name.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String part = word;
            // Only words of exactly two letters are taken as region codes, such as "gb" or "US";
            // longer words and words with digits are kept as written.
            if (word.length() == 2 && Character.isLetter(word.charAt(0)) && Character.isLetter(word.charAt(1))) {
                // The Locale has an empty language and the upper-cased code as its region, and
                // getDisplayCountry names that region in the device's default language;
                // Locale.ROOT keeps the upper-casing from following language rules such as the
                // Turkish dotted i.
                String country = new java.util.Locale("", word.toUpperCase(java.util.Locale.ROOT)).getDisplayCountry();
                // getDisplayCountry returns the code itself or an empty string for an unknown
                // region, so in those cases the word is kept as it is.
                if (!country.isEmpty() && !country.equalsIgnoreCase(word)) {
                    part = country;
                }
            }
            // A space is added only between words, so the label never starts or ends with one.
            if (label.length() > 0) {
                label.append(' ');
            }
            // Only the first character is upper-cased and the rest is left as it is; for example,
            // "female gb" becomes "Female United Kingdom" on an English device.
            label.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return label.toString();
    }

    /**
     * Every helper here uses this one store, the app's default preferences file, which androidx
     * preference screens also write to by default, so settings keys and app-state keys sit side by
     * side.
     */
    public SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- daily / random verse, share as image, daily-verse notification ----

    /** The placeholder backgrounds of the verse image. */
    private static final int[] VERSE_BACKGROUNDS = {R.drawable.share_bg_one, R.drawable.share_bg_two,
            R.drawable.share_bg_three, R.drawable.share_bg_four};

    /** Preference holding the day's verse that WalkestDaughters picked. */
    private static final String DAILY_VERSE_KEY = "dailyVerse";

    /** True if an app with this package name is installed. */
    public boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package it cannot see; on Android 11
        // and later, packages the manifest does not make visible are also reported as absent.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True if the Facebook app, Messenger or Facebook Lite is installed. */
    public boolean isFacebookInstalled(Context context) {
        // Any one of the three packages is enough, and the checks stop at the first one found.
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.lite");
    }

    /**
     * True if the Instagram package is installed, checked with isPackageInstalled.
     */
    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** Which ad the verse-image screen starts with (0/1 Facebook native, 2 AdMob native, 3 web banner). */
    public int getBannerType(Context context) {
        // Falls back to 2 until a value is stored, so a fresh install starts with the AdMob native
        // ad.
        return getPreferences(context).getInt("bannerType", 2);
    }

    /** 1 asks AdMob for a native ad, any other value for a banner. */
    public int getNativeAdMode(Context context) {
        // Falls back to 1 until a value is stored, so AdMob is asked for a native ad by default.
        return getPreferences(context).getInt("nativeAdMode", 1);
    }

    /** A background drawable for the verse image, picked at random. */
    public int getImageBackground(Context context) {
        // Each call creates a new Random and picks one of the four entries with equal chance, so
        // the same background can come up twice in a row.
        return VERSE_BACKGROUNDS[new java.util.Random().nextInt(VERSE_BACKGROUNDS.length)];
    }

    /** The background drawable getImageBackground gave; the first one when none was given (0). */
    public android.graphics.drawable.Drawable getBackgroundDrawable(Context context, int background) {
        // 0 is never a valid resource id, which is why it can stand for "none given" and fall back
        // to the first background.
        return androidx.core.content.ContextCompat.getDrawable(context, background != 0 ? background : VERSE_BACKGROUNDS[0]);
    }

    /** The verse size in sp: the base size, larger for shorter verses so the image stays filled. */
    public float getTextSize(int baseSize, String text) {
        // A null text counts as length 0 and so gets the largest size.
        int length = text == null ? 0 : text.length();
        // The limits include their end values; with base 20, a verse of 60 characters gives 32,
        // 120 gives 27, 200 gives 23 and 300 stays at 20.
        if (length <= 80) {
            return baseSize * 1.6f;
        } else if (length <= 160) {
            return baseSize * 1.35f;
        } else if (length <= 280) {
            return baseSize * 1.15f;
        }
        return baseSize;
    }

    /** Pixels to density-independent pixels. */
    public int pxToDp(Context context, int px) {
        // The float division is rounded to the nearest integer; at density 2.0, 300 px gives 150
        // dp and 301 px gives 151, because 150.5 rounds up.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Draws a laid-out view into a bitmap. */
    public android.graphics.Bitmap getBitmapFromView(android.view.View view) {
        // Each side is at least 1 because createBitmap throws for a width or height of zero, which
        // is what a view that was never measured reports; such a view gives a 1×1 bitmap.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                Math.max(view.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        // view.draw paints the view and its children onto a canvas that writes into the bitmap, at
        // the view's current size and state.
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG in the pictures (folder, or the app's name when empty) with the
     * title and description, and returns its content Uri for sharing; null when it cannot be saved.
     * Before Android 10 the storage permission is needed: without it (hasPermission false and not
     * granted since) nothing is saved. replace removes an earlier image of the same name first.
     */
    public Uri getImageUri(Context context, android.graphics.Bitmap bitmap, boolean hasPermission, String title,
                           String description, String name, String folder, boolean replace) {
        // From Android 10 on, inserting into the media store needs no storage permission; below
        // it, either the caller's flag or a fresh permission check is enough, and without both the
        // method returns before touching the resolver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasPermission
                && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        android.content.ContentResolver resolver = context.getContentResolver();
        Uri collection = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String fileName = name + ".jpg";
        try {
            if (replace) {
                try {
                    // Matching is by display name only, so every image in the collection with this
                    // file name is a candidate, whatever folder it sits in.
                    resolver.delete(collection, android.provider.MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{fileName});
                } catch (SecurityException e) {
                    // none of ours to replace (another app's image of that name is left alone)
                }
            }
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(android.provider.MediaStore.Images.Media.TITLE, title);
            values.put(android.provider.MediaStore.Images.Media.DESCRIPTION, description);
            values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from Android 10; on older releases the media store picks
            // the location itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A null or empty folder falls back to the app's name, so folder "" stores the
                // image under Pictures/ followed by the app name.
                String album = folder == null || folder.isEmpty() ? context.getString(R.string.app_name) : folder;
                values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/" + album);
            }
            // insert creates the media row and returns null when the provider refuses it; in that
            // case nothing is written.
            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                return null;
            }
            // The stream writes into the file behind the new row; a null stream makes the method
            // return null.
            java.io.OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return null;
            }
            // finally closes the stream even if compress throws, so the file is not left open.
            try {
                // 90 is the JPEG quality on the 0 to 100 scale.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return uri;
        } catch (java.io.IOException | SecurityException e) {
            return null;
        }
    }

    /** Opens an address in the browser or the store app. */
    public void openUrl(Context context, String url) {
        // The system picks the handler from the scheme, so http addresses usually open a browser
        // and store addresses the store app; when nothing can handle the address, startActivity
        // throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets the daily-verse alarm at time "H:M" (today, or tomorrow once it has passed), repeating
     * each "day" or "week"; "never" cancels it. The alarm fires the receiver class named (in
     * sftlaver) with alarmId as request code; storeTime 1 also keeps the time under key.
     */
    public void scheduleDailyVerse(int alarmId, String time, Context context, String frequency, String receiver, int storeTime, String key) {
        // The time is stored before anything else, so it is kept even when the frequency is
        // "never" or the alarm service is missing.
        if (storeTime == 1) {
            getPreferences(context).edit().putString(key, time).apply();
        }
        Intent intent = new Intent();
        // The receiver name is a simple class name joined to the sftlaver package, and
        // setClassName makes the broadcast explicit so only that receiver gets it.
        intent.setClassName(context.getPackageName(), "welvitia.rheims.bible.sftlaver." + receiver);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent with the new data;
        // FLAG_IMMUTABLE exists only from M, hence the version check.
        int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= android.app.PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code together with the intent identifies the PendingIntent, so a later call
        // with the same alarmId and receiver replaces the earlier alarm, and "never" cancels
        // exactly that alarm.
        android.app.PendingIntent alarmIntent = android.app.PendingIntent.getBroadcast(context, alarmId, intent, flags);
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service the method ends quietly; a time stored above stays stored.
        if (alarmManager == null) {
            return;
        }
        if ("never".equals(frequency)) {
            alarmManager.cancel(alarmIntent);
            return;
        }
        // The time must contain a colon with a number on each side; otherwise the parsing below
        // throws before any alarm is set.
        String[] parts = time.split(":");
        // The calendar starts at the current moment in the default time zone; only the time of day
        // is replaced, so the date stays today.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(java.util.Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        // At 09:15, a time of "8:00" gives today at 08:00, which has passed, so the alarm moves to
        // tomorrow at 08:00; at 07:00 it stays today. A time equal to now also moves, so the alarm
        // is never set for the current instant.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(java.util.Calendar.DAY_OF_YEAR, 1);
        }
        // Every frequency except "week" repeats daily, including "day" and any unknown value; a
        // week is 7 × INTERVAL_DAY = 604,800,000 ms.
        long interval = "week".equals(frequency) ? android.app.AlarmManager.INTERVAL_DAY * 7 : android.app.AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP fires on wall-clock time and wakes the device; from KitKat on, setRepeating
        // is inexact, so the system may deliver the alarm somewhat late to batch it with others.
        alarmManager.setRepeating(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, alarmIntent);
    }

    /**
     * The day's verse stored by WalkestDaughters: 0 chapter count, 1 text, 2 book id, 3 book name,
     * 4 verse number, 5 chapter, 6 and 7 the background drawable. Empty until the first one.
     */
    public java.util.ArrayList<String> getDailyVerse(Context context) {
        java.util.ArrayList<String> fields = new java.util.ArrayList<>();
        try {
            // The "[]" default makes a missing key read as an empty list; getString also turns
            // stored numbers into their text form.
            org.json.JSONArray stored = new org.json.JSONArray(getPreferences(context).getString(DAILY_VERSE_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                fields.add(stored.getString(i));
            }
        } catch (org.json.JSONException e) {
            // Corrupt stored data throws, and clearing the list drops any fields already read, so
            // callers get either every field or none.
            fields.clear();
        }
        return fields;
    }

    /** Stores the day's verse in getDailyVerse's order. */
    public void setDailyVerse(Context context, java.util.List<String> fields) {
        // JSONArray keeps the list order, which is how getDailyVerse's field positions survive the
        // round trip.
        getPreferences(context).edit().putString(DAILY_VERSE_KEY, new org.json.JSONArray(fields).toString()).apply();
    }

    // ---- verse lists (favourites, highlights, notes): messages, rows, marks, sharing ----

    /** Shows a short ("SHORT") or long ("LONG") message about an action on a verse. */
    public void showMessage(Context context, android.view.View view, String message, String duration) {
        // Anything other than exactly "LONG", including null, gives the short duration.
        android.widget.Toast.makeText(context, message,
                "LONG".equals(duration) ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The same message; type tells which action it reports (0 copy/info, 1 favourite, 2 other, 3 mark). */
    public void showMessage(Context context, android.view.View view, String message, String duration, int type) {
        showMessage(context, view, message, duration);
    }

    /** Fades a row's background from one colour to another, starting after startDelay ms. */
    public void animateBackgroundColor(Context context, final android.view.View view, int fromColor, int toColor, int duration, int startDelay) {
        // A null view, such as a row that no longer exists, is ignored.
        if (view == null) {
            return;
        }
        // ArgbEvaluator blends each colour channel on its own, so the middle frame between opaque
        // red and opaque blue is an even purple rather than the integer midpoint of the two
        // values.
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                // The animated value is an Integer because both end colours were boxed into
                // Integers by ofObject.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Density-independent pixels to pixels. */
    public int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel; for example, 16 dp at density 2.75 gives 44
        // px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The digits of a text, e.g. "3:" gives "3". */
    public String extractNumber(String text) {
        // Every non-digit is removed, so "12:3" gives "123" rather than 12, and text with no
        // digits gives "", which Integer.parseInt rejects.
        return text.replaceAll("[^0-9]", "");
    }

    /** The verse text format chosen in the settings ("pdissemJoining", "DEFAULT" until chosen). */
    public String getTextFormat(Context context) {
        // Falls back to "DEFAULT" until the setting is chosen.
        return getPreferences(context).getString("pdissemJoining", "DEFAULT");
    }

    /** Formats a text for the chosen format; "DEFAULT", the only format the settings store, keeps it as it is. */
    public String formatText(String text, String format) {
        return text;
    }

    /** The row view at a list position (header rows count), bound anew if it is off screen. */
    public android.view.View getViewByPosition(int position, android.widget.ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // For example, with position 10 first on screen and 6 rows shown, positions 10 to 15 are
        // visible.
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // A row off screen is built anew by the adapter with no parent, so changes to it do
            // not appear in the list.
            return listView.getAdapter().getView(position, null, listView);
        }
        // Child indexes count from the first visible row, so position 12 in that example is child
        // 2.
        return listView.getChildAt(position - first);
    }

    /** True if WhatsApp is installed. */
    public boolean isWhatsAppInstalled(Context context) {
        // True if the WhatsApp package is installed, checked with isPackageInstalled.
        return isPackageInstalled(context, "com.whatsapp");
    }

    /** Opens a chapter of a book on the verses screen at the given verse (extras read by ui.VersesActivity). */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // The extra names must match the ones VersesActivity reads, or the screen gets its
        // defaults instead.
        Intent intent = new Intent(context, welvitia.rheims.bible.ui.VersesActivity.class);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Book", bookId);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("Daily", daily);
        // Starting an activity from a context that is not an activity needs NEW_TASK, or
        // startActivity throws; an activity context starts the screen in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The text shared for a verse: "FB" gives the reference and the quoted verse (the link goes in the
     * post), "WA" the same with the reference in bold, then the app name and store link, any other
     * type the plain reference, verse, app name and store link.
     */
    public String buildShareText(Context context, String type, String bookName, String chapter, String verse, String text) {
        // For example, "John", "3" and "16" give the reference "John 3:16".
        String reference = bookName + " " + chapter + ":" + verse;
        if ("FB".equals(type)) {
            // The Facebook text is only the leading symbol, the reference and the quoted verse,
            // with no app name or link.
            return "\u271D " + reference + "\n\n\"" + text + "\"";
        }
        // The link is built from the package name, so it points at whichever package this build
        // runs as.
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        if ("WA".equals(type)) {
            // Text between asterisks shows in bold in WhatsApp.
            reference = "*" + reference + "*";
        }
        // For "WA" this gives the symbol and *John 3:16*, a blank line, the quoted verse, a blank
        // line, the app name, a blank line and the store link.
        return "\u271D " + reference + "\n\n\"" + text + "\"\n\n" + context.getString(R.string.app_name) + "\n\n" + link;
    }

    /** Marker names; a mark stores its marker's colour (ARGB), as the older screens do (1 = default, 0 = not marked). */
    private static final String[] MARKERS = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue", "SoftMarineblue",
            "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};

    /** The colours of MARKERS, in the same order. */
    private static final int[] MARKER_COLORS = {R.color.mark_gray, R.color.mark_blue, R.color.mark_pink, R.color.mark_skyblue,
            R.color.mark_marineblue, R.color.mark_yellow, R.color.mark_orange, R.color.mark_violet, R.color.mark_green, R.color.mark_brown};

    /** The stored mark of a marker name: its colour. */
    public int getMarkCode(String markerName) {
        // Resolves the colour through the application object from SeconSwear.getInstance, so it
        // needs no context; an unknown name gets the yellow colour through getMarkerColor's
        // fallback.
        return getMarkerColor(SeconSwear.getInstance(), markerName);
    }

    /** The marker name of a stored mark, "SoftYellow" (the default mark colour) for 1 or any other value. */
    public String getMarkerName(int markCode) {
        for (int i = 0; i < MARKERS.length; i++) {
            // Resolved colours are compared, so if two markers shared a colour value, the one
            // earlier in MARKERS would win.
            if (androidx.core.content.ContextCompat.getColor(SeconSwear.getInstance(), MARKER_COLORS[i]) == markCode) {
                return MARKERS[i];
            }
        }
        // 0, which means not marked, also ends here as "SoftYellow", so callers have to check for
        // 0 themselves before calling.
        return "SoftYellow";
    }

    /** The row colour of a marker name. */
    public int getMarkerColor(Context context, String markerName) {
        // indexOf needs an exact, case-sensitive match; "softyellow" is not found.
        int index = java.util.Arrays.asList(MARKERS).indexOf(markerName);
        // A name that is not found gives -1, which picks index 5, the yellow entry, matching
        // getMarkerName's default.
        return androidx.core.content.ContextCompat.getColor(context, MARKER_COLORS[index < 0 ? 5 : index]);
    }

    /** The address of a menu section ("str" store, "vid" videos); empty when the app has none. */
    private String getSectionUrl(Context context, String section) {
        // Any section other than "str" and "vid" has no address.
        if ("str".equals(section)) {
            return context.getString(R.string.section_store_url);
        }
        if ("vid".equals(section)) {
            return context.getString(R.string.section_video_url);
        }
        return "";
    }

    /** A section's menu item is shown only when the section has an address. */
    public boolean isSectionEnabled(Context context, String section) {
        // An empty string resource is therefore enough to hide a section's menu item.
        return !getSectionUrl(context, section).isEmpty();
    }

    /** Opens a section's address in the browser or store app. */
    public void openSection(Context context, String section) {
        String url = getSectionUrl(context, section);
        if (url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Unlike openUrl, the missing-handler case is caught here, so the tap simply does nothing.
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no app opens the address
        }
    }

    // ---- home and chapters screens ----

    /** The app-state preferences: the same default store as getPreferences. */
    public SharedPreferences getPrefs(Context context) {
        // Both methods return the same file, so values written through either one are visible
        // through the other.
        return getPreferences(context);
    }

    /** True when a network connection is up. */
    public boolean isOnline(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline; isConnected also rules out
        // a network that is still connecting.
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Exit from home with the interstitial: every exitCount-th exit shows it (through
     * InterstitialAdManager), then the app is closed as the other exit buttons do.
     */
    public void showExitInterstitial(int exitCount, Context context) {
        // The counter is static, so it is shared by every screen and starts again at 0 in a new
        // process; with exitCount 3, exits one and two only count, and the third shows the ad and
        // resets the counter.
        SeconSwear.exitCounter++;
        if (SeconSwear.exitCounter >= exitCount) {
            SeconSwear.exitCounter = 0;
            InterstitialAdManager.INSTANCE.showInterstitial(context);
        }
        // The application context keeps the write from depending on the activity that is about to
        // finish; shouldFinish later reads this flag.
        setRunning(context.getApplicationContext(), false);
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity; a context that is not an activity only clears the flag.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).finishAffinity();
        }
    }

    /** Stores whether the app is running; the exit buttons clear it, a counted launch sets it. */
    public void setRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("isRunning", running).apply();
    }

    /**
     * A screen brought back from the recent-apps list after the user closed the app from the
     * exit dialog finishes instead of showing again.
     */
    public boolean shouldFinish(android.app.Activity activity) {
        // The system sets this flag when an activity is started again from the recent-apps list.
        boolean fromHistory = (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        // The default of true means an app that never wrote the flag is never finished here; a
        // normal launch lacks the history flag, so it ignores the stored value.
        return fromHistory && !getPreferences(activity).getBoolean("isRunning", true);
    }

    /** Whether a home screen is in front (SeconSwear.activityVisible). */
    public void setActive(boolean active, android.app.Activity activity) {
        // Only the static field is written and nothing is stored, so the value is lost when the
        // process ends.
        SeconSwear.activityVisible = active;
    }

    /**
     * A counted launch: logs it, marks the app running and, for "tool", brings back the toolbar
     * notification when the user has it switched on.
     */
    public void trackLaunch(Context context, AnalyticsTracker tracker, String source) {
        // A null tracker only skips the logging; the rest of the launch still runs.
        if (tracker != null) {
            tracker.logEvent(context, "Launch", "Run", source);
        }
        setRunning(context, true);
        // Only a launch from "tool" brings the service back, and only while "pref_toolbar" is on.
        if ("tool".equals(source) && isToolbarEnabled(context)) {
            startToolbarService(context);
        }
    }

    /** Asks the user to look at the developer's other apps on Google Play. */
    public void showPromo(final AnalyticsTracker tracker, final Context context, android.app.Activity activity) {
        // Showing a dialog for an activity that is finishing would fail, so the dialog is skipped.
        if (activity.isFinishing()) {
            return;
        }
        // The dialog is built on the activity, which provides its window, while the click handler
        // uses the context for logging and opening the address.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.home_promo_title)
                .setMessage(R.string.home_promo_body)
                .setPositiveButton(R.string.home_promo_open, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (tracker != null) {
                            tracker.logEvent(context, "Promo", "Click", "Open");
                        }
                        openUrl(context, context.getString(R.string.exit_url));
                    }
                })
                .setNegativeButton(R.string.home_promo_later, null)
                .show();
    }

    /** Fades the view in over the given milliseconds. */
    public void animateView(android.view.View view, int duration) {
        // Alpha is set to 0 first, so the fade always starts from invisible, even for a view that
        // was already showing, and ends fully opaque.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    /** Loads the interstitial unless one is loaded already, and hands back its manager. */
    public InterstitialAdManager loadAd(Context context) {
        // The static flag keeps an interstitial that is already loaded from being requested again.
        if (!SeconSwear.interstitialLoaded) {
            InterstitialAdManager.INSTANCE.loadInterstitial(context.getString(R.string.interstitial_ad_unit_id), context);
        }
        return InterstitialAdManager.INSTANCE;
    }

    /** Opens the app's page on Google Play and remembers that the user was asked ("rateMeCall"). */
    public void rateApp(Context context) {
        // The flag is stored before the page opens, so the user counts as asked even if nothing
        // can open the page.
        getPreferences(context).edit().putInt("rateMeCall", 1).apply();
        // The market scheme opens the store app directly where one is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Without a store app the web page is tried instead; openUrl throws again if nothing
            // can open it.
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /** The chapter last opened in this book ("last" + book name), or null. */
    public String getLastChapter(Context context, String bookName) {
        // The key joins "last" and the book name, so "Genesis" is stored under "lastGenesis"; a
        // book never opened gives null.
        return getPreferences(context).getString("last" + bookName, null);
    }

    /** Shows the dialog of the given kind ("dial": rate the app) and hands it back. */
    public android.app.Dialog buildDialog(final Context context, String kind) {
        // show() needs a context that can host a window, such as an activity.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Any other kind gives a dialog with no title, message or buttons.
        if ("dial".equals(kind)) {
            builder.setTitle(R.string.home_rate_title)
                    .setMessage(R.string.home_rate_body)
                    .setPositiveButton(R.string.home_menu_rateus, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            rateApp(context);
                        }
                    })
                    .setNegativeButton(R.string.home_promo_later, null);
        }
        // show() builds and displays the dialog; returning it lets the caller dismiss it.
        return builder.show();
    }

    /** The version of the home-screen shortcut; a stored "ShorcutInstalled" below it asks again. */
    public int getShortcutVersion(Context context) {
        // The string resource must hold a whole number, or parseInt throws NumberFormatException;
        // for example, a version of "3" with a stored 2 asks again.
        return Integer.parseInt(context.getString(R.string.home_shortcut_version));
    }

    /** True when the launcher can pin a shortcut. */
    public boolean shouldShowShortcut(Context context) {
        // AndroidX answers true where the launcher can pin shortcuts, on Android O and later or
        // through its compatibility path on older launchers.
        return androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the start screen and stores its version. */
    public void createShortcut(Context context) {
        Intent launch = new Intent(context, welvitia.rheims.bible.hyssoparadis.GreatAbhor.class);
        // An action is set because a shortcut's intent must have one, or build() throws.
        launch.setAction(Intent.ACTION_MAIN);
        androidx.core.content.pm.ShortcutInfoCompat shortcut = new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.title))
                .setIcon(androidx.core.graphics.drawable.IconCompat.createWithResource(context, R.drawable.home_book))
                .setIntent(launch)
                .build();
        // true only means the request was sent to the launcher, so the version is stored even if
        // the user then declines the launcher's prompt.
        if (androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
        }
    }

    /** The user's switch for Facebook ads ("facebookAds", on until turned off). */
    public boolean isFacebookEnabled(Context context) {
        // Falls back to true, so Facebook ads stay on until the user turns them off.
        return getPreferences(context).getBoolean("facebookAds", true);
    }

    /** The ad source the verses screens start with ("adProvider"; 2 = AdMob until set). */
    public int getAdProvider(Context context) {
        // Falls back to 2 until a value is stored.
        return getPreferences(context).getInt("adProvider", 2);
    }

    /** True when the media volume, which speech uses, is below a quarter of its range. */
    public boolean isVolumeLow(Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The quarter uses integer division: with a maximum of 15 the limit is 3, so levels 0 to 2
        // are low; with a maximum of 7 the limit is 1, so only 0 is low.
        return audio != null && audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)
                < audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) / 4;
    }

    /** The language code of the app's current locale, e.g. "en". */
    public String getLanguage(Context context) {
        // Takes the primary locale of the resources' current configuration.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** A book name as shown in a language: trimmed, its first letter upper case by that language's rules. */
    public String localizeBookName(String name, String language) {
        // A name that is empty after trimming is returned as "".
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        // Upper-casing follows the given language's rules, so "genesis" with "en" gives "Genesis",
        // and with "tr" a leading "i" becomes the dotted capital İ.
        return trimmed.substring(0, 1).toUpperCase(new java.util.Locale(language)) + trimmed.substring(1);
    }

    /** Lets the volume keys of a reading screen set the media volume that speech uses. */
    public void prepareActivity(android.app.Activity activity) {
        // Without this, the volume keys change the ringer volume whenever no sound is playing,
        // rather than the speech volume.
        activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    /** Logs the request and asks the launcher to pin the shortcut (createShortcut). */
    public void installShortcut(Context context, AnalyticsTracker tracker) {
        // A null tracker only skips the logging; the pin request is still made.
        if (tracker != null) {
            tracker.logEvent(context, "Shortcut", "Install", "Verses");
        }
        createShortcut(context);
    }

    // ---- verses screen (ui.VersesActivity) ----

    /** Facebook native ads are asked for only while the user's switch is on and the Facebook app is installed. */
    public boolean canShowFacebookAds(Context context) {
        // The switch is read first, so the package checks run only while Facebook ads are on.
        return isFacebookEnabled(context) && isFacebookInstalled(context);
    }

    /** An anchored adaptive banner as wide as the activity's screen. */
    public com.google.android.gms.ads.AdSize getAdSize(Context context, android.app.Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The width is cut to whole dp; for example, 1080 px at density 2.625 gives 411 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
    }

    /** Fills an AdMob native ad view (shewed_arctur) with the ad; withBody shows the body line too. */
    public void populateNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                     com.google.android.gms.ads.nativead.NativeAdView adView, boolean withBody) {
        // The asset views are registered before setNativeAd, because the SDK tracks clicks and
        // impressions on the views registered when the ad is set.
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_headline));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        ((android.widget.TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((android.widget.TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing body or withBody set to false sets the body view to GONE, so it takes no space
        // in the layout.
        if (withBody && nativeAd.getBody() != null) {
            ((android.widget.TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(android.view.View.VISIBLE);
        } else {
            adView.getBodyView().setVisibility(android.view.View.GONE);
        }
        // This call comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /** Shows the interstitial over the activity (InterstitialAdManager). */
    public void showInterstitial(Context context, android.app.Activity activity) {
        // Only the activity is passed on, so the interstitial is shown over that screen.
        InterstitialAdManager.INSTANCE.showInterstitial(activity);
    }

    /** The hint on how to stop reading is shown the first three times speech starts. */
    public boolean shouldShowAudioHint(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The counter goes up each time true is returned: calls one to three return true and store
        // 1, 2 and 3, and the fourth call sees 3 and returns false without writing.
        int shown = preferences.getInt("audioHintShown", 0);
        if (shown >= 3) {
            return false;
        }
        preferences.edit().putInt("audioHintShown", shown + 1).apply();
        return true;
    }

    /** Reads the text format setting into the shared state the verse lists format with. */
    public void loadSettings(Context context) {
        // The chained assignment gives both static fields the same format string.
        SeconSwear.translation = SeconSwear.verseFormat = getTextFormat(context);
    }

    /** Applies the stored day/night choice ("modType": 1 day, 2 night) to the app. */
    public void applySettings(Context context) {
        // The stored values are passed straight through; AppCompatDelegate's MODE_NIGHT_NO is 1
        // and MODE_NIGHT_YES is 2, so 1 means day and 2 means night, and the default of 1 keeps
        // the day theme.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(getPreferences(context).getInt("modType", 1));
    }

    // ---- analytics and interstitial fallback ----

    /** Analytics events are sent only when the build enables them (R.bool.analytics_enabled). */
    public boolean isAnalyticsEnabled(Context context) {
        // The bool resource is set per build, so the answer cannot change while the app runs.
        return context.getResources().getBoolean(R.bool.analytics_enabled);
    }

    /** The promo stands in for the interstitial once its loads have failed three times, and never after a purchase. */
    public boolean shouldShowFallbackAd(Context context) {
        // All three conditions must hold: a loaded interstitial always wins, fewer than three
        // failures keep waiting for it, and a purchase turns the fallback off.
        return !SeconSwear.interstitialLoaded && SeconSwear.interstitialFailures >= 3 && !isUnlocked(context);
    }

    /** Shows the promo in place of the interstitial when a screen is in front. */
    public void showFallbackAd(Context context, String label) {
        // The event is logged even when the context is not an activity and no promo can be shown.
        AnalyticsTracker.INSTANCE.logEvent(context, "Fallback", "Show", label);
        // Only an activity can host the dialog, so other contexts get the log entry alone.
        if (context instanceof android.app.Activity) {
            showPromo(AnalyticsTracker.INSTANCE, context, (android.app.Activity) context);
        }
    }
}
