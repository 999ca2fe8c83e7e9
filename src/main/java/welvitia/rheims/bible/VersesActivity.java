/*
 * Shows one chapter of a book as a scrolling list of verses and lets the reader mark, share, copy,
 * favorite, annotate and listen to them. onCreate reads the Book, Chap, Ver, ChapQuant, BookName
 * and Daily extras, opens BibleDatabase, builds the list adapter and starts loader 112, whose
 * cursor arrives through onLoadFinished. Mark and favorite actions restart that loader so the rows
 * are rebound from the database. Marking goes through showMarkSheet, which stores the chosen verse
 * in SharedPreferences for onActionClick to read when a sheet button is tapped. Speech uses a
 * TextToSpeech engine created in onResume and released in onPause, onStop, onBackPressed and
 * onDestroy, and the ad slot is filled by a chain of providers bounded by adAttempts.
 */
package welvitia.rheims.bible;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import data.BibleDatabase;
import dialogs.ChapterDialogHelper;
import dialogs.FontDialogHelper;
import dialogs.NoteDialogHelper;
import helpers.LinkMovementHelper;
import helpers.SwipeTouchListener;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;
import welvitia.rheims.bible.sftlaver.WalkestDaughters;

public class VersesActivity extends BaseBibleActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    private String bookName;
    /**
     * Book number from the "Book" extra; it is the key for the loader, the database lookups and
     * the book-boundary checks in navigateChapter.
     */
    private Integer bookNumber;
    /**
     * Chapter shown, from the "Chap" extra; chapter 1 and chapter chapterCount are the points
     * where navigateChapter crosses into another book.
     */
    private Integer chapterNumber;
    /**
     * Verse from the "Ver" extra; a nonzero value scrolls the list to that verse, and with
     * dailyFlag 1 that verse row is highlighted unless it already carries a mark.
     */
    private Integer verseNumber;
    /**
     * Chapter count of the current book, from the "ChapQuant" extra; when chapterNumber equals it,
     * "next" moves to chapter 1 of the following book.
     */
    private Integer chapterCount;
    /**
     * Value returned by getBookNumber(bookNumber), used as the first key when the adapter looks up
     * headers, comments and notes for each verse.
     */
    private Integer versionId;
    /**
     * Highest book number, read from the "bookTotal" preference with default 0; with 0 every
     * "next" past the last chapter returns without navigating.
     */
    private int bookTotal;
    private ListView verseList;
    private TextView titleView;
    private SharedPreferences prefs;
    /**
     * Preferred text size; 0 keeps the layout's own sizes, and a positive value drives the sizes
     * of verse text, numbers, headers, comments and notes.
     */
    private int fontSize;
    private int imgBg;
    private BookCursorAdapter verseAdapter;
    private BibleDatabase bibleRepository;
    /**
     * Value of the "Daily" extra; 1 saves the reading position, cancels the notification and
     * highlights the target verse, and any nonzero value makes navigateChapter finish this
     * activity before starting the next one.
     */
    private Integer dailyFlag;
    private String langCode;
    private Context mContext;
    /**
     * The same activity as mContext, used as the LoaderManager owner when restarting loader 112
     * from listeners and callbacks.
     */
    private AppCompatActivity loaderOwner;
    private AdView mAdmobBanner;
    private String audioLang;
    /**
     * Pitch and speed are stored as tenths in preferences and converted to engine factors in
     * onResume.
     */
    private double audioPitch;
    private double audioSpeed;
    private String audioVoices;
    private RelativeLayout overlay;
    private TextToSpeech tts;
    private SpeechProgressListener progressListener;
    /**
     * Set once the TextToSpeech engine reports SUCCESS; both speak methods do nothing until then.
     */
    private boolean ttsReady;
    /**
     * True while the search view is expanded or a filter is typed; speech is refused then because
     * the adapter cursor may hold only the filtered verses.
     */
    private boolean searchActive;
    private ImageView commentsIcon;
    private ImageView notesIcon;
    private ImageView numbersButton;
    private LinearLayout menuTop;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    private LinearLayout adLayout;
    private UnifiedNativeAdView mAdmobNativeView;
    private com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetDialog;
    private int mColorWhite;
    private int mColorBlack;
    private int mColorMark;
    private int colorPrimary;
    private int yellowColor;
    private MediaView mediaView;
    /**
     * Counts ad attempts starting at 1; each failure or skipped provider raises it, and once it
     * passes 6 every ad method falls through to customIframeBanner.
     */
    private int adAttempts = 1;
    private NativeAdLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adView;
    private ImageView soundIcon;
    private WebView webView;
    private final FontDialogHelper fontHelper = new FontDialogHelper(this);
    private final ChapterDialogHelper chapterHelper = new ChapterDialogHelper(this);
    private final NoteDialogHelper noteDialog = new NoteDialogHelper(this);
    private final AppHelper utils = AppHelper.INSTANCE;
    /**
     * Cursor columns bound in order to the row views in views, so "_id" fills ver_id, "numero"
     * ver_numero, "texto" ver_texto, "mark" ver_mark and "bis" ver_bis; the two arrays must stay
     * the same length and order.
     */
    private final String[] cols = new String[]{"_id", "numero", "texto", "mark", "bis"};
    /**
     * The row code later reads these TextViews back to get the id, number, text, mark color and
     * footnote flag of a verse, so each id here must hold the matching column.
     */
    private final int[] views = new int[]{R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};

    // Ad sources are tried in turn until one loads; after six attempts the iframe banner is used.
    @SuppressLint("InflateParams")
    private void customAdmob() {
        // Example of the chain from provider 1 with native mode 1, where every load fails:
        // Facebook fails (2), native fails (3), banner fails (4), Facebook fails (5), native fails
        // (6), banner fails (7), then customFacebookNative sees 7 and calls customIframeBanner.
        if (adAttempts <= 6) {
            if (SeconSwear.admobEnabled && adLayout != null) {
                // Native mode 1 requests a unified native ad; any other mode goes straight to the
                // adaptive banner without counting an attempt.
                if (utils.getNativeAdMode(mContext) == 1) {
                    AdLoader adLoader = new AdLoader.Builder(mContext.getApplicationContext(), getString(R.string.admob_native))
                            .forUnifiedNativeAd(unifiedNativeAd -> {
                                // The ad view is inflated without a parent and attached to
                                // adLayout only after populateNativeAd has filled it.
                                mAdmobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.hosanna_shaveth, null);
                                populateNativeAd(unifiedNativeAd, mAdmobNativeView);
                                adLayout.addView(mAdmobNativeView);
                            }).withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    analytics.logEvent(mContext, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.logEvent(mContext, "Admob", "Native", "Closed");
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    // A failed native load removes any ad view left in the slot,
                                    // counts the attempt and moves on to the AdMob banner rather
                                    // than to Facebook.
                                    adLayout.removeView(mAdmobNativeView);
                                    analytics.logEvent(mContext, "Admob", "Native", "Error: " + adError.toString());
                                    nextAdAttempt();
                                    customAdmobBanner();
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build())
                            .build();
                    AdRequest.Builder builder = new AdRequest.Builder();
                    Location loc = SeconSwear.location;
                    // The request carries the location held in SeconSwear only when one is
                    // present; otherwise the request has no location.
                    if (loc != null) builder.setLocation(loc);
                    adLoader.loadAd(builder.build());
                } else customAdmobBanner();
            } else {
                nextAdAttempt();
                customFacebookNative();
            }
        } else customIframeBanner();
    }

    /**
     * Adaptive banner attempt; if AdMob is off or there is no ad slot it hands over to
     * customFacebookNative without raising adAttempts.
     */
    private void customAdmobBanner() {
        if (adAttempts <= 6) {
            if (SeconSwear.admobEnabled && adLayout != null) {
                mAdmobBanner = new AdView(mContext.getApplicationContext());
                // The size is computed from the current screen width, see getAdaptiveBannerSize.
                mAdmobBanner.setAdSize(getAdaptiveBannerSize());
                mAdmobBanner.setAdUnitId(getString(R.string.admob_banner));
                adLayout.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                Location loc = SeconSwear.location;
                if (loc != null) builder.setLocation(loc);
                // The banner is added to the slot before the request starts, and on failure the
                // listener takes it out again so the next provider gets an empty slot.
                adLayout.addView(mAdmobBanner);
                mAdmobBanner.loadAd(builder.build());
                mAdmobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adLayout.removeView(mAdmobBanner);
                        analytics.logEvent(mContext, "Admob", "Banner", "Error: " + adError.toString());
                        // Counting before calling the next provider is what bounds the AdMob and
                        // Facebook fallback loop at six tries.
                        nextAdAttempt();
                        customFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(mContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(mContext, "Admob", "Banner", "Click");
                    }
                });
            } else
                customFacebookNative();
        } else customIframeBanner();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void customIframeBanner() {
        // Nothing is shown when the device is offline, and the method ends the chain, so no
        // further provider is tried.
        if (utils.isOnline(this)) {
            webView = findViewById(R.id.iframe_banner);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // KitKat and later render the web banner on a hardware layer, older versions on a
                // software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links are handed to utils.openUrl and the WebView load is
                        // cancelled by returning true; any other scheme, or a null URL, loads
                        // inside the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            utils.openUrl(mContext, url);
                            return true;
                        } else return false;
                    }
                });
                // The page address is server_url followed by "a/", the package name and
                // ".banner.html".
                String url = getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html";
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Binds a loaded AdMob native ad to the inflated view: each view role is registered on the ad
     * view first, then filled from the ad, and setNativeAd runs last so the ad is attached to
     * views that already carry its content.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        mediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // Without an icon the first ad image fills the icon view; with neither, the icon view
        // keeps whatever the layout supplies.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
        } else ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Missing body or call-to-action text hides that view with INVISIBLE, which keeps its
        // space in the layout.
        if (nativeAd.getBody() == null) adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Registering the ad last, after all views are set, lets the SDK track clicks and
        // impressions on the filled views.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Sole place the attempt counter grows; see adAttempts for the limit.
     */
    private void nextAdAttempt() {
        adAttempts++;
    }

    /**
     * Facebook native banner attempt; when Facebook is off by either setting or there is no slot,
     * it counts an attempt and tries AdMob.
     */
    private void customFacebookNative() {
        if (adAttempts <= 6) {
            // Both the stored user setting (isFacebookEnabled) and the SeconSwear.facebookEnabled
            // switch must be on.
            if (utils.isFacebookEnabled(this) && SeconSwear.facebookEnabled && adLayout != null) {
                nativeBannerAd = new NativeBannerAd(mContext.getApplicationContext(), getString(R.string.fb_native));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(mContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // On error the previously inflated adView, if any, is removed from
                        // adLayout before AdMob is tried.
                        adLayout.removeView(adView);
                        nextAdAttempt();
                        customAdmob();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The load callback can find the field null; that case is logged and sent
                        // to AdMob without counting an attempt.
                        if (nativeBannerAd != null) {
                            // Unregistering first detaches the ad from any views it was bound to
                            // before binding it to the newly inflated layout.
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.native_banner_ad_container);
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(VersesActivity.this);
                            // Inflating with attachToRoot false gives the LinearLayout itself,
                            // which is then added to the container explicitly.
                            adView = (LinearLayout) inflater.inflate(R.layout.abomination_inhabitants, nativeAdLayout, false);
                            if (adView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(adView);
                                com.facebook.ads.MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The ad-choices icon is tinted with the app's primary color at 14
                                // dp and placed first in its container after old icons are
                                // cleared.
                                AdOptionsView adOptionsView = new AdOptionsView(VersesActivity.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Icon, title, body and button all become clickable for the ad;
                                // the icon view also serves as the ad's icon target.
                                nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            analytics.logEvent(mContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(adView);
                            customAdmob();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(mContext, "Facebook", "Native", "Click");
                    }
                };

                // The listener is attached through the load config built from the same ad object.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                nextAdAttempt();
                customAdmob();
            }
        } else customIframeBanner();
    }

    /**
     * Stops and shuts down the engine and drops the progress listener; the null checks let it run
     * from several lifecycle methods in a row, and onResume builds a new engine afterwards.
     */
    private void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (progressListener != null) {
            progressListener = null;
        }
    }

    /**
     * Converts the display width to dp and asks AdMob for an anchored adaptive banner of that
     * width in the current orientation.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Example: 1080 pixels at density 2.75 gives 392 dp after truncation.
        int widthDp = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Saves the verse id, list position, current background color, number and text to preferences
     * before opening the sheet, because the sheet's buttons reach onActionClick with only the
     * clicked view and read the verse from there.
     */
    public void showMarkSheet(String verseId, int position, int previousColor, String verNumber, String verseText) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.putInt("ver_prior_color", previousColor);
        editor.putString("ver_number", verNumber);
        editor.putString("ver_text", verseText);
        editor.apply();
        // Lollipop and later use one sheet layout and older versions another; both route their
        // buttons to onActionClick, directly or through onColorSelected.
        int layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            layout = R.layout.branches_desolate;
        else layout = R.layout.iniquity_barley;
        View view = getLayoutInflater().inflate(layout, null);
        mBottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    /**
     * Writes the inverted "showNumbers" flag and recreates the activity, so onCreate reads the new
     * value and the adapter binds rows with or without numbers.
     */
    public void toggleNumbers() {
        boolean flag;
        if (showNumbers) {
            flag = false;
            numbersButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else flag = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showNumbers", flag);
        editor.apply();
        // The color filter set just above is overwritten when recreate rebuilds the screen from
        // preferences.
        recreate();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first result hides the loading overlay placed in onCreate; swapCursor leaves closing
        // of the replaced cursor to the loader that owns it.
        overlay.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
    }

    /** The sheet layout branches_desolate, shared with NotesActivity, names this handler. */
    public void onColorSelected(View view) { onActionClick(view); }

    /**
     * Handles every button on the mark sheet using the verse saved by showMarkSheet: color buttons
     * store the mark and animate the row, the other buttons copy, share, favorite, annotate or
     * open the image share screen, and afterwards the list reloads and the sheet closes.
     */
    public void onActionClick(View view) {
        // verseId holds the verse _id stored by showMarkSheet. It defaults to "1"
        // when nothing was stored.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        // Without a stored previous color the animation starts from white.
        int previousColor = prefs.getInt("ver_prior_color", mColorWhite);
        // The stored position counts the chapter header at list position 0, so it maps to the same
        // row that was tapped, if that row is still on screen.
        View viewItem = utils.getViewByPosition(position, verseList);
        // Built once for the share button; "Other" selects the plain share format, as opposed to
        // "FB" or "WA" used in the context menu.
        String textToCopy = utils.buildShareText(mContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        int gris = getResources().getColor(R.color.hforwardBurdens);
        int azul = getResources().getColor(R.color.dbabylonBrought);
        int verde = getResources().getColor(R.color.rbroughtHousehold);
        int celestina = getResources().getColor(R.color.ioblationsCleanse);
        int marina = getResources().getColor(R.color.eeleazarPain);
        int rosa = getResources().getColor(R.color.mnationsShall);
        int amarilla = getResources().getColor(R.color.dforeskinsTemple);
        int naranjada = getResources().getColor(R.color.xjebusiteRestored);
        int violeta = getResources().getColor(R.color.coverseersThem);
        int cafe = getResources().getColor(R.color.lstrictlyJerusalem);

        // Each color button follows one pattern: setMark(verseId, color) returning true animates
        // from the previous color to the new one and shows mark_ok; false animates back from the
        // new color to the previous one.
        switch (view.getId()) {
            case R.id.orange:
                if (bibleRepository.setMark(verseId, naranjada)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, naranjada, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, naranjada, previousColor, 300, dailyFlag);
                break;
            case R.id.btn_img:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Share as img");
                Intent i = new Intent(mContext, VerseShareActivity.class);
                i.putExtra("ChapQuant", chapterCount);
                i.putExtra("v_text", verseText);
                i.putExtra("b_name", bookName);
                // The stored verse number must be numeric; the default "1" applies when nothing
                // was saved.
                i.putExtra("v_number", Integer.parseInt(verseNumber));
                i.putExtra("c_number", chapterNumber);
                i.putExtra("b_id", bookNumber);
                i.putExtra("imgBg", imgBg);
                i.putExtra("ref", "Verses");
                i.putExtra("from", "verse");
                // A distinct action string per launch makes each intent unique so extras from an
                // earlier launch are not reused.
                i.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i);
                break;
            case R.id.yellow:
                if (bibleRepository.setMark(verseId, amarilla)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, amarilla, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, amarilla, previousColor, 300, dailyFlag);
                break;
            case R.id.btn_copy:
                if (analytics != null) analytics.logEvent(mContext, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verseText);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
            case R.id.blue:
                if (bibleRepository.setMark(verseId, azul)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, azul, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, azul, previousColor, 300, dailyFlag);
                break;
            case R.id.green:
                if (bibleRepository.setMark(verseId, verde)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, verde, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, verde, previousColor, 300, dailyFlag);
                break;
            case R.id.brown:
                if (bibleRepository.setMark(verseId, cafe)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, cafe, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, cafe, previousColor, 300, dailyFlag);
                break;
            case R.id.gray:
                if (bibleRepository.setMark(verseId, gris)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, gris, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, gris, previousColor, 300, dailyFlag);
                break;
            case R.id.skyblue:
                if (bibleRepository.setMark(verseId, celestina)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, celestina, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, celestina, previousColor, 300, dailyFlag);
                break;
            case R.id.marineblue:
                if (bibleRepository.setMark(verseId, marina)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, marina, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, marina, previousColor, 300, dailyFlag);
                break;
            case R.id.pink:
                if (bibleRepository.setMark(verseId, rosa)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, rosa, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, rosa, previousColor, 300, dailyFlag);
                break;
            case R.id.btn_favorites:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Bottom menu", "Favorites");
                // toggleFavorite returns true when the verse becomes a favorite and false when it
                // is removed, and the message follows that result.
                if (bibleRepository.toggleFavorite(verseId))
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                else
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                break;
            case R.id.btn_note:
                if (analytics != null) analytics.logEvent(mContext, "Chapter", "Bottom menu", "Notes");
                // The note dialog is keyed by the verse _id, so the stored id must parse as an
                // integer.
                noteDialog.show(Integer.parseInt(verseId));
                break;
            case R.id.btn_share:
                if (analytics != null) analytics.logEvent(mContext, "Chapter", "Menu", "Share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToCopy);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text, with share_text
                // as the subject.
                Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share));
                startActivity(shareIntent);
                break;
            case R.id.violet:
                if (bibleRepository.setMark(verseId, violeta)) {
                    utils.animateBackgroundColor(mContext, viewItem, previousColor, violeta, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else utils.animateBackgroundColor(mContext, viewItem, violeta, previousColor, 300, dailyFlag);
                break;
        }

        // Marks the clicked sheet button as selected before the sheet is dismissed.
        view.setSelected(true);
        // Restarting loader 112 rebinds every row from the database, so the stored mark or
        // favorite is what the list finally shows after the animation.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        // Guarded because this handler can also run without a sheet having been opened by
        // showMarkSheet.
        if (mBottomSheetDialog != null) mBottomSheetDialog.dismiss();
    }

    /**
     * Reads the whole chapter aloud from the given cursor, or stops speech if it is already
     * running, so the sound button acts as a toggle.
     */
    public void speakChapter(Cursor data) {
        if (analytics != null)
            analytics.logEvent(mContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        if (utils.isVolumeLow(mContext))
            utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        // Speech is refused before the engine is ready and while a search is active.
        if (ttsReady && !searchActive) {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            // A running utterance is stopped and the sound icon returns to the primary color.
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                // Queues the book name and chapter, a one-second pause, then every verse text
                // followed by an 800 ms pause, all with QUEUE_ADD so they play in order.
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000L, TextToSpeech.QUEUE_ADD, null);
                // The title is already queued when a missing or closed cursor ends the method, so
                // only the book and chapter are spoken.
                if (data == null || data.isClosed()) return;
                if (data.moveToFirst()) {
                    do {
                        // Verses are taken from the "texto" column of each row from the first
                        // onward; an empty cursor adds nothing after the title.
                        int verseindex = data.getColumnIndex("texto");
                        String text = data.getString(verseindex);
                        tts.speak(text, TextToSpeech.QUEUE_ADD, map);
                        tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                    } while (data.moveToNext());
                }
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    /**
     * Opens the neighboring chapter as a new VersesActivity: "prev" and "next" move one chapter,
     * crossing into the previous or next book at a book's edge, and any other direction does
     * nothing.
     */
    public void navigateChapter(String direction) {
        int index;
        int exitAnim = 0;
        int enterAnim = 0;
        Intent chapterIntent;

        // The direction string is mapped to 0 for previous, 1 for next and -1 for anything else,
        // which the default case discards.
        switch (direction) {
            case "next":
                index = 1;
                break;
            case "prev":
                index = 0;
                break;
            default:
                index = -1;
        }

        switch (index) {
            case 0:
                if (tts != null && tts.isSpeaking()) tts.stop();
                exitAnim = R.anim.slide_out_right;
                enterAnim = R.anim.slide_in_left;
                // Example: book 3, chapter 1 goes to book 2 at its last chapter, say 50, passing
                // 50 as both Chap and ChapQuant.
                if (chapterNumber == 1) {
                    int cBook = bookNumber - 1;
                    // Book 1, chapter 1 has no previous chapter, so nothing happens and no
                    // transition is applied.
                    if (cBook == 0) return;
                    String spBook = utils.localizeBookName(bibleRepository.getBookName(cBook), langCode);
                    int cQuant = bibleRepository.getChapterCount(cBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The target chapter is saved under "last" plus the localized book name, so
                    // that book reopens at that chapter.
                    editor.putString("last" + spBook, String.valueOf(cQuant));
                    editor.apply();
                    chapterIntent = new Intent(VersesActivity.this, VersesActivity.class);
                    chapterIntent.putExtra("Book", cBook);
                    chapterIntent.putExtra("Chap", cQuant);
                    chapterIntent.putExtra("ChapQuant", cQuant);
                    chapterIntent.putExtra("BookName", spBook);
                    // With a nonzero dailyFlag this screen is finished first and does not stay on
                    // the back stack.
                    if (dailyFlag != 0) finish();
                    startActivity(chapterIntent);
                } else {
                    int cChap = chapterNumber - 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(cChap));
                    editor.apply();
                    chapterIntent = new Intent(VersesActivity.this, VersesActivity.class);
                    chapterIntent.putExtra("Book", bookNumber);
                    chapterIntent.putExtra("Chap", cChap);
                    chapterIntent.putExtra("ChapQuant", chapterCount);
                    chapterIntent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) finish();
                    startActivity(chapterIntent);
                }
                break;
            case 1:
                if (tts != null && tts.isSpeaking()) tts.stop();
                exitAnim = R.anim.slide_out_left;
                enterAnim = R.anim.slide_in_right;
                // equals compares the boxed Integer values; the last chapter moves to chapter 1 of
                // the next book.
                if (chapterNumber.equals(chapterCount)) {
                    int cBook = bookNumber + 1;
                    // Beyond bookTotal there is no next book, so the method returns without
                    // navigating.
                    if (cBook > bookTotal) return;
                    String spBook = utils.localizeBookName(bibleRepository.getBookName(cBook), langCode);
                    int cQuant = bibleRepository.getChapterCount(cBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The next book is recorded as opened at chapter 1.
                    editor.putString("last" + spBook, String.valueOf(1));
                    editor.apply();
                    chapterIntent = new Intent(VersesActivity.this, VersesActivity.class);
                    chapterIntent.putExtra("Book", cBook);
                    chapterIntent.putExtra("Chap", 1);
                    chapterIntent.putExtra("ChapQuant", cQuant);
                    chapterIntent.putExtra("BookName", spBook);
                    if (dailyFlag != 0) finish();
                    startActivity(chapterIntent);
                } else {
                    int cChap = chapterNumber + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(cChap));
                    editor.apply();
                    chapterIntent = new Intent(VersesActivity.this, VersesActivity.class);
                    chapterIntent.putExtra("Book", bookNumber);
                    chapterIntent.putExtra("Chap", cChap);
                    chapterIntent.putExtra("ChapQuant", chapterCount);
                    chapterIntent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) finish();
                    startActivity(chapterIntent);
                }
                break;
            default:
                return;
        }

        // Previous slides the new chapter in from the left and next from the right.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Same pattern as toggleNumbers, for the "showComments" preference that decides whether
     * commentary rows appear.
     */
    public void toggleComments() {
        boolean flag;
        if (showComments) {
            flag = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else flag = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showComments", flag);
        editor.apply();
        recreate();
    }

    /**
     * Speaks one verse prefixed with the book, chapter and verse number, or stops speech if it is
     * already running.
     */
    public void speakVerse(String verse, String verseNumber) {
        if (utils.isVolumeLow(mContext))
            utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        if (ttsReady && !searchActive) {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else if (tts != null) {
                // The reference and the one-second pause carry no utterance id, so only the verse
                // itself, queued with the map, reports completion to SpeechProgressListener.
                tts.speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000L, TextToSpeech.QUEUE_ADD, null);
                tts.speak(verse, TextToSpeech.QUEUE_ADD, map);
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    /**
     * Same pattern as toggleNumbers, for the "showNotes" preference that decides whether note rows
     * appear.
     */
    public void toggleNotes() {
        boolean flag;
        if (showNotes) {
            flag = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else flag = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showNotes", flag);
        editor.apply();
        recreate();
    }

    @Override
    public void onBackPressed() {
        // The animation mirrors "prev" in navigateChapter, sliding back to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        releaseTts();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout layout = (RelativeLayout) info.targetView;
        TextView verseId = layout.findViewById(R.id.ver_id);
        TextView verseNumber = layout.findViewById(R.id.ver_numero);
        TextView verseText = layout.findViewById(R.id.ver_texto);
        TextView markColor = layout.findViewById(R.id.ver_mark);
        TextView footnote = layout.findViewById(R.id.ver_bis);
        String colorStr = String.valueOf(markColor.getText());
        String verseIdStr = String.valueOf(verseId.getText());
        String numberStr = String.valueOf(verseNumber.getText());
        String textStr = String.valueOf(verseText.getText());
        // Three share texts are built for the Facebook, WhatsApp and plain formats, even though
        // each menu item uses at most one.
        String linkShare = utils.buildShareText(mContext, "FB", bookName, String.valueOf(chapterNumber), numberStr, textStr);
        String textToCopy = utils.buildShareText(mContext, "Other", bookName, String.valueOf(chapterNumber), numberStr, textStr);
        String whatsShare = utils.buildShareText(mContext, "WA", bookName, String.valueOf(chapterNumber), numberStr, textStr);
        switch (item.getItemId()) {
            case R.id.listen:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Listen");
                speakVerse(textStr, numberStr);
                return true;
            case R.id.whats:
                // The WhatsApp item is only visible when the app is installed, and this check
                // repeats that before sending; a missing target activity is ignored.
                if (utils.isWhatsAppInstalled(mContext)) {
                    try {
                        if (analytics != null)
                            analytics.logEvent(mContext, "Chapter", "Menu", "Whatsapp");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Setting the package sends the text straight to WhatsApp without a
                        // chooser.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, whatsShare);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.fav:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Favorites");
                if (bibleRepository.toggleFavorite(verseIdStr))
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                else
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                // Restarting the loader refreshes the row so the menu title and list reflect the
                // new favorite state next time.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                if (analytics != null) analytics.logEvent(mContext, "Chapter", "Menu", "Mark");
                // Rows get their background from setBackgroundColor, so the background is a
                // ColorDrawable whose color becomes the animation start.
                ColorDrawable cd = (ColorDrawable) layout.getBackground();
                int currentColor = cd.getColor();
                // A mark column of "0" means the verse is unmarked and opens the color sheet; any
                // other value removes the mark by storing 0.
                if (colorStr.equals("0"))
                    showMarkSheet(verseIdStr, position, currentColor, numberStr, textStr);
                else {
                    bibleRepository.setMark(verseIdStr, 0);
                    // Removal animates to white and passes 0 as the flag, unlike the sheet path,
                    // which passes dailyFlag.
                    utils.animateBackgroundColor(mContext, layout, currentColor, mColorWhite, 300, 0);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Notes");
                // The note dialog needs the numeric verse _id read from the row.
                noteDialog.show(Integer.parseInt(verseIdStr));
                return true;
            case R.id.face:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Facebook");
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setQuote(linkShare);
                // The shared link points to the app's store page with referrer parameters naming
                // the app and the fb medium; the verse text travels as the quote.
                builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                ShareLinkContent content = builder.build();
                ShareDialog dialog = new ShareDialog(this);
                dialog.show(content);
                return true;
            case R.id.copy:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(textToCopy);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.share_as_img:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Menu", "Share with img");
                Intent i = new Intent(mContext, VerseShareActivity.class);
                i.putExtra("ChapQuant", chapterCount);
                i.putExtra("v_text", textStr);
                i.putExtra("b_name", bookName);
                // The verse number text must parse as an integer; with numbers hidden the row
                // holds "0", which is what gets passed.
                i.putExtra("v_number", Integer.parseInt(numberStr));
                i.putExtra("c_number", chapterNumber);
                i.putExtra("b_id", bookNumber);
                i.putExtra("imgBg", imgBg);
                i.putExtra("ref", "Verses");
                i.putExtra("from", "verse");
                i.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i);
                return true;
            case R.id.share:
                if (analytics != null) analytics.logEvent(mContext, "Chapter", "Menu", "Share");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToCopy);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share));
                startActivity(shareIntent);
                return true;
            default:
                // Items not handled here go to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saying_chodchod);
        mContext = this;
        loaderOwner = this;
        ActionBar actionBar = getSupportActionBar();
        utils.applyWindowTheme(mContext, getWindow());
        menuTop = findViewById(R.id.menuTop);
        adLayout = findViewById(R.id.adLayout);
        utils.prepareActivity(this);
        imgBg = utils.getImageBackground(mContext);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.assembly_garments, null);
            titleView = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        prefs = utils.getPreferences(mContext);

        langCode = utils.getLanguage(mContext);
        // fontSize 0 means no size preference; the three show flags default to true, so comments,
        // notes and numbers appear until turned off.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        // Either the noBanner or the isPurchased preference turns the ad area off.
        boolean noAds = prefs.getBoolean("noBanner", false);
        int modType = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
        // SeconSwear.screenCount is a static counter shared across screens, so the shortcut offer
        // can come from the second counted screen onward.
        SeconSwear.screenCount++;
        // The shortcut is installed only when the stored version differs from getShortcutVersion
        // and shouldShowShortcut allows it.
        if (SeconSwear.screenCount >= 2 && shortcutInstalled != utils.getShortcutVersion(mContext) && utils.shouldShowShortcut(mContext)) {
            utils.installShortcut(mContext, analytics);
        }
        if (analytics != null) analytics.logScreen(this, "Verses");
        LinearLayout footer = findViewById(R.id.footer);
        LinearLayout layout = findViewById(R.id.contenido);

        // Ads are requested only when online and not disabled; the provider number chooses which
        // stage of the chain starts.
        if (utils.isOnline(mContext) && !noAds && !isPurchased) {
            switch (utils.getAdProvider(this)) {
                // Provider 0 empties the ad slot, hides the footer and removes the content
                // padding, then starts the Facebook native attempt.
                case 0:
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        footer.setVisibility(View.GONE);
                        layout.setPadding(0, 0, 0, 0);
                    }
                    customFacebookNative();
                    break;
                case 1:
                    customFacebookNative();
                    break;
                case 2:
                    customAdmob();
                    break;
                case 3:
                    customIframeBanner();
                    break;
            }
        }
        // With ads turned off the footer is hidden and padding removed so the verse list fills the
        // screen.
        if (noAds || isPurchased) {
            footer.setVisibility(View.GONE);
            layout.setPadding(0, 0, 0, 0);
        }
        mColorWhite = getResources().getColor(R.color.colorWhite);
        mColorBlack = getResources().getColor(R.color.colorBlack);
        mColorMark = getResources().getColor(R.color.colorMark);
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        yellowColor = getResources().getColor(R.color.colorYellow);
        // The stored modType, default 1 (MODE_NIGHT_NO), is applied as the app-wide night mode.
        AppCompatDelegate.setDefaultNightMode(modType);
        Bundle args = getIntent().getExtras();
        // The list, loader, database and most listeners are set up only when extras are present.
        if (args != null) {
            bookNumber = args.getInt("Book");
            chapterNumber = args.getInt("Chap");
            verseNumber = args.getInt("Ver");
            chapterCount = args.getInt("ChapQuant");
            bookName = args.getString("BookName");
            dailyFlag = args.getInt("Daily");
            // A daily opening saves this chapter as the last read one for the book, stores the
            // book as lastBook and cancels the notification with WalkestDaughters.NOTIFICATION_ID.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager != null)
                    manager.cancel(WalkestDaughters.NOTIFICATION_ID);
            }
            // Text filtering is enabled on the list; the typed filter is applied through
            // verseAdapter in onQueryTextChange.
            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            // A white overlay with a spinner covers the whole content until onLoadFinished() hides
            // it and swaps in the loaded cursor.
            overlay = new RelativeLayout(this);
            overlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            // The same spinner is the list's empty view and the overlay's centered child; a view
            // has one parent, so after overlay.addView it sits inside the overlay.
            ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pb.setIndeterminate(true);
            verseList.setEmptyView(pb);

            // The overlay's spinner is 100 by 100 pixels, centered.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlay.addView(pb, params);

            ViewGroup root = findViewById(android.R.id.content);
            root.addView(overlay);

            // Loader id 112 is the one every restartLoader call in this class uses; the cursor
            // arrives in onLoadFinished.
            LoaderManager.getInstance(this).initLoader(112, null, this);
            bibleRepository = new BibleDatabase(this);
            bibleRepository.open();
            titleView.setText(bookName + " " + chapterNumber);
            // versionId must be set before rows are bound, since getView uses it for every header,
            // comment and note lookup.
            versionId = bibleRepository.getBookNumber(bookNumber);

            LinearLayout chapTitle = new LinearLayout(this);
            chapTitle.setOrientation(LinearLayout.VERTICAL);

            TextView chapterIndicator = new TextView(this);
            chapterIndicator.setText(bookName + " " + chapterNumber);

            // Example: fontSize 18 gives a 31 sp chapter heading; without a size preference the
            // heading is 34 sp.
            if (fontSize > 0) chapterIndicator.setTextSize(fontSize + 13);
            else chapterIndicator.setTextSize(34);

            chapterIndicator.setTextColor(getResources().getColor(R.color.colorPrimary));
            chapterIndicator.setPadding(utils.dpToPx(mContext, 15), utils.dpToPx(mContext, 15), 0,
                    utils.dpToPx(mContext, 15));
            chapterIndicator.setGravity(Gravity.START);

            // A newly created LinearLayout has no layout params yet, so the else branch gives it
            // AbsListView params with full width and wrapped height for use as a list row.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) chapTitle.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            chapTitle.setPadding(0, utils.dpToPx(mContext, 10), 0, 0);
            chapTitle.setLayoutParams(lp);
            chapTitle.addView(chapterIndicator);

            // The header is not selectable and occupies list position 0, so position n in the list
            // is the n-th verse row.
            verseList.addHeaderView(chapTitle, null, false);

            // Tapping the chapter heading opens the chapter picker for this book.
            chapterIndicator.setOnClickListener(view ->
                    chapterHelper.show(bookNumber, chapterCount, bookName)
            );
            // The adapter starts without a cursor; onLoadFinished supplies it and filtering
            // replaces it.
            verseAdapter = new BookCursorAdapter(this,
                    R.layout.courage_inventions, null, cols, views, 0) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView verseId = view.findViewById(R.id.ver_id);
                    TextView verseText = view.findViewById(R.id.ver_texto);
                    TextView verseNumber = view.findViewById(R.id.ver_numero);
                    TextView markColor = view.findViewById(R.id.ver_mark);
                    TextView footnote = view.findViewById(R.id.ver_bis);
                    TextView commentary = view.findViewById(R.id.ver_com);
                    TextView hNote = view.findViewById(R.id.ver_nota);
                    TextView header = view.findViewById(R.id.ver_head);
                    ImageView menu = view.findViewById(R.id.ver_menu);
                    ImageView fb_share = view.findViewById(R.id.share_fb);

                    // The bound verse text is HTML and is rendered into styled text here; the raw
                    // string is also the text shared to Facebook.
                    String text = String.valueOf(verseText.getText());
                    verseText.setText(Html.fromHtml(text));
                    menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    fb_share.setColorFilter(getResources().getColor(R.color.colorFB));
                    String colorStr = String.valueOf(markColor.getText());
                    String footnoteStr = String.valueOf(footnote.getText());
                    // Verse number and id come from the bound numero and _id columns and must be
                    // numeric.
                    int number = Integer.parseInt(verseNumber.getText().toString());
                    int verseIdInt = Integer.parseInt(verseId.getText().toString());
                    String linkShare = utils.buildShareText(mContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(number), text);

                    // The headers, commentaries and notary string resources act as switches: "1"
                    // turns the feature on, anything else hides it for every row.
                    if (getResources().getString(R.string.headers).equals("1")) {
                        String mHeader = bibleRepository.getHeader(versionId, chapterNumber, number);
                        if (mHeader == null) {
                            header.setVisibility(View.GONE);
                        } else {
                            header.setVisibility(View.VISIBLE);
                            header.setText(mHeader);
                            if (fontSize > 0) header.setTextSize(fontSize + 3);
                        }
                    } else {
                        header.setVisibility(View.GONE);
                    }
                    // A comment shows only when the database has one for this verse and
                    // showComments is on; it is rendered as HTML with clickable links, 4 sp below
                    // the chosen size.
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        commentary.setMovementMethod(LinkMovementHelper.getInstance());
                        String comment = bibleRepository.getComment(versionId, chapterNumber, number);
                        if (comment != null && showComments) {
                            commentary.setVisibility(View.VISIBLE);
                            commentary.setText(Html.fromHtml(comment));
                            if (fontSize > 0) commentary.setTextSize(fontSize - 4);
                        } else commentary.setVisibility(View.GONE);
                    } else commentary.setVisibility(View.GONE);

                    // Notes show only when present and showNotes is on.
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String hNotes = bibleRepository.getNote(versionId, chapterNumber, number);
                        if (hNotes != null && showNotes) {
                            hNote.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is displayed; example: "See Gen
                            // 1|extra" shows "See Gen 1".
                            hNote.setText(hNotes.split("\\|")[0]);
                            if (fontSize > 0) hNote.setTextSize(fontSize - 4);
                        } else hNote.setVisibility(View.GONE);
                    } else hNote.setVisibility(View.GONE);
                    // On a daily opening the target verse is drawn inverted, with primary
                    // background and white text, but only while it has no mark of its own.
                    if (dailyFlag == 1 && number == VersesActivity.this.verseNumber && colorStr.equals("0")) {
                        view.setBackgroundColor(colorPrimary);
                        verseText.setTextColor(mColorWhite);
                        verseNumber.setTextColor(yellowColor);
                        menu.setColorFilter(yellowColor);
                        fb_share.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        view.setBackgroundColor(mColorWhite);
                        verseText.setTextColor(mColorBlack);
                        verseNumber.setTextColor(colorPrimary);
                        menu.setColorFilter(colorPrimary);
                        fb_share.setColorFilter(getResources().getColor(R.color.colorFB));
                        // The mark column holds "0" for none, "1" for the default mark color
                        // mColorMark, or a stored color value used directly as the background.
                        int mark = Integer.parseInt(colorStr);
                        if (mark == 1) mark = mColorMark;
                        view.setBackgroundColor(colorStr.equals("0") ? mColorWhite : mark);
                    }
                    // A "bis" value of "1" shows the verse text in italics; any other value is
                    // normal.
                    if (footnoteStr.equals("1"))
                        verseText.setTypeface(null, Typeface.ITALIC);
                    else verseText.setTypeface(null, Typeface.NORMAL);
                    // Numbers are 2 sp above the verse text size.
                    if (fontSize > 0) {
                        verseNumber.setTextSize(fontSize + 2);
                        verseText.setTextSize(fontSize);
                    }
                    // Hidden numbers use INVISIBLE, so the number still takes its space.
                    if (!showNumbers) {
                        verseNumber.setText("0");
                        verseNumber.setVisibility(View.INVISIBLE);
                    }

                    // Tapping a note opens the note dialog for this verse's _id.
                    hNote.setOnClickListener(v -> noteDialog.show(verseIdInt));
                    // The request travels up to the ListView, which supplies the row's
                    // AdapterContextMenuInfo to onCreateContextMenu and onContextItemSelected.
                    menu.setOnClickListener(v -> openContextMenu(v));

                    fb_share.setOnClickListener(v -> {
                        if (analytics != null)
                            analytics.logEvent(mContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                        builder.setQuote(linkShare);
                        builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                        ShareLinkContent content = builder.build();
                        ShareDialog dialog = new ShareDialog(VersesActivity.this);
                        dialog.show(content);
                    });

                    return view;
                }
            };
            verseList.setAdapter(verseAdapter);

            // Posting delays the jump until the list has been laid out; because the header is
            // position 0, selection n lands on verse row n.
            if (verseNumber != 0)
                verseList.post(() -> verseList.setSelection(verseNumber));

            ImageView toHome = findViewById(R.id.home);
            toHome.setOnClickListener(v -> {
                Intent i = new Intent(VersesActivity.this, HomeActivity.class);
                startActivity(i);
            });
            ImageView prev = findViewById(R.id.prev);
            ImageView next = findViewById(R.id.next);
            int disabledColor = getResources().getColor(R.color.colorGray);
            int enabledColor = getResources().getColor(R.color.colorPrimary);
            // The arrows are only grayed at the very first and very last chapter; they stay
            // clickable, and navigateChapter returns without effect there.
            prev.setColorFilter(bookNumber == 1 && chapterNumber.equals(1) ? disabledColor : enabledColor);
            next.setColorFilter(bookNumber == bookTotal && chapterNumber.equals(chapterCount) ? disabledColor : enabledColor);

            prev.setOnClickListener(view -> navigateChapter("prev"));
            next.setOnClickListener(view -> navigateChapter("next"));

            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            // The sound button speaks whatever cursor the adapter holds at the time of the tap.
            soundIcon.setOnClickListener(view -> speakChapter(verseAdapter.getCursor()));
            commentsIcon = findViewById(R.id.comments);
            // With commentaries switched off the comments toggle is hidden; otherwise its tint
            // shows whether comments are on.
            if (getResources().getString(R.string.commentaries).equals("0")) commentsIcon.setVisibility(View.GONE);
            else {
                commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.colorPrimary) :
                        getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(view -> toggleComments());
            }
            notesIcon = findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")) notesIcon.setVisibility(View.GONE);
            else {
                notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.colorPrimary) :
                        getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(view -> toggleNotes());
            }
            numbersButton = findViewById(R.id.numbers);
            // The numbers button is always shown and tinted by the showNumbers preference.
            numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.colorPrimary) :
                    getResources().getColor(R.color.colorBlack));
            numbersButton.setOnClickListener(view -> toggleNumbers());

            ImageView fontIcon = findViewById(R.id.text);
            fontIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            fontIcon.setOnClickListener(view -> {
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Click", "Font");
                fontHelper.show(verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
            });

            // Registering the list lets a long press on a row open the verse context menu.
            registerForContextMenu(verseList);

            // Tapping a verse either opens the color sheet for an unmarked verse or clears the
            // mark of a marked one, as the "mark" context item does.
            verseList.setOnItemClickListener((adapterView, view, position, id) -> {
                RelativeLayout rowLayout = view.findViewById(R.id.ver_holder);
                String idStr = String.valueOf(((TextView) rowLayout.findViewById(R.id.ver_id)).getText());
                String colorStr = String.valueOf(((TextView) rowLayout.findViewById(R.id.ver_mark)).getText());
                String textStr = String.valueOf(((TextView) rowLayout.findViewById(R.id.ver_texto)).getText());
                String numberStr = String.valueOf(((TextView) rowLayout.findViewById(R.id.ver_numero)).getText());

                // The row background is always set through setBackgroundColor in getView, which is
                // why it can be read as a ColorDrawable.
                ColorDrawable cd = (ColorDrawable) view.getBackground();
                int color = cd.getColor();

                // The list position passed on includes the header offset and is what onActionClick
                // later uses to find the row.
                if (colorStr.equals("0"))
                    showMarkSheet(idStr, position, color, numberStr, textStr);
                else {
                    bibleRepository.setMark(idStr, 0);
                    utils.animateBackgroundColor(mContext, rowLayout, color, mColorWhite, 300, dailyFlag);
                    utils.showMessage(mContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                view.setSelected(true);
                // Reloading rebinds the tapped row with its stored mark after the animation.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VersesActivity.this);
            });
        }

        // An empty filter keeps the current cursor, two or more characters search this chapter,
        // and a single character reloads the whole chapter without filtering.
        verseAdapter.setFilterQueryProvider(constraint -> {
            if (constraint == null || constraint.length() == 0)
                return verseAdapter.getCursor();
            else if (constraint.length() > 1)
                return bibleRepository.searchVerses(bookNumber, chapterNumber, constraint.toString());
            else
                return bibleRepository.getVerses(bookNumber, chapterNumber);
        });

        // The action bar title opens the chapter picker, like the heading in the list.
        titleView.setOnClickListener(view -> chapterHelper.show(bookNumber, chapterCount, bookName));

        // Swiping down shows the top menu and up hides it; left goes to the next chapter and right
        // to the previous, matching the slide animations.
        verseList.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                menuTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                menuTop.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.beautiful_therefore, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The target view is the row layout, so its bound TextViews give the verse id.
        RelativeLayout layout = (RelativeLayout) info.targetView;
        String id = String.valueOf(((TextView) layout.findViewById(R.id.ver_id)).getText());
        if (getResources().getString(R.string.notary).equals("0")) note.setVisible(false);
        // The WhatsApp item appears only when WhatsApp is installed.
        if (utils.isWhatsAppInstalled(mContext)) whats.setVisible(true);
        else whats.setVisible(false);
        if (bibleRepository.isFavorite(id)) fav.setTitle(getResources().getText(R.string.fav_del));
        ColorDrawable cd = (ColorDrawable) layout.getBackground();
        int currentColor = cd.getColor();
        // A white background is taken as unmarked and offers "mark"; any other color, including
        // the daily highlight, offers mark removal.
        if (currentColor == mColorWhite) mark.setTitle(getResources().getText(R.string.mark));
        else mark.setTitle(getResources().getText(R.string.mark_del));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tents_handful, menu);
        inflater.inflate(R.menu.strength_lying, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The search hint names the current book and chapter, since searches cover this chapter
        // only.
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");

        // The search view gets searchable info and listeners only when the search service is
        // available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        menu.findItem(R.id.notes);
        MenuItem comments = menu.findItem(R.id.comen);
        MenuItem notes = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);

        // Menu titles are switched to the hide variants when the matching option is on; otherwise
        // the resource titles are kept.
        if (showComments)
            comments.setTitle(getResources().getString(R.string.menu_hide_com));
        if (showNotes) notes.setTitle(getResources().getString(R.string.menu_hide_note));

        if (showNumbers) numbers.setTitle(getResources().getString(R.string.hide_num));
        // Expanding the search marks search as active and grays the sound icon; collapsing clears
        // the flag and reloads the chapter so the unfiltered verses return.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(mContext, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(
                        R.color.colorGray));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));

                // Restarting the loader replaces the filtered cursor with the full chapter from
                // the provider.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, VersesActivity.this);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        releaseTts();
        if (bibleRepository != null) bibleRepository.close();
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        if (mAdmobNativeView != null) mAdmobNativeView.destroy();
        if (mAdmobBanner != null) mAdmobBanner.destroy();
        if (webView != null) webView.destroy();
        if (adLayout != null) adLayout.removeAllViews();
        if (mediaView != null) mediaView.removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        switch (item.getItemId()) {
            case R.id.init:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Home");
                i = new Intent(VersesActivity.this, HomeActivity.class);
                break;
            case R.id.chapters:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Chap modal");
                chapterHelper.show(bookNumber, chapterCount, bookName);
                return true;
            case R.id.listen:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Listen");
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.favorites:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Favorites");
                i = new Intent(VersesActivity.this, welvitia.rheims.bible.hyssoparadis.TrustMacedon.class);
                break;
            case R.id.notes:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Notes");
                i = new Intent(VersesActivity.this, NotesActivity.class);
                break;
            case R.id.highlighted:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Highlighted");
                i = new Intent(VersesActivity.this, welvitia.rheims.bible.hyssoparadis.MdotpJohanan.class);
                break;
            case R.id.menu_settings:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Settings");
                i = new Intent(VersesActivity.this, welvitia.rheims.bible.sftlaver.PraisCarrie.class);
                break;
            case R.id.text_size:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Text size");
                fontHelper.show(verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                return true;
            case R.id.comen:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;
            case R.id.note:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;
            case R.id.numbers:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Show numbers");
                toggleNumbers();
                return true;
            case R.id.menu_ads:
                if (analytics != null)
                    analytics.logEvent(mContext, "Chapter", "Top Menu", "Remove ads");
                i = new Intent(VersesActivity.this, welvitia.rheims.bible.hyssoparadis.DwellinHoppet.class);
                break;

        }
        // A null intent means no case matched.
        if (i == null) return super.onOptionsItemSelected(item);
        else {
            startActivity(i);
            return true;
        }
    }

    @Override
    public void onPause() {
        releaseTts();
        if (utils.isOnline(this) && webView != null) webView.onPause();
        if (mAdmobBanner != null) mAdmobBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdmobBanner != null) mAdmobBanner.resume();
        if (utils.isOnline(this) && webView != null) webView.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        audioLang = settings.getString("pref_audio_lang", getString(R.string.tts_lang));
        audioVoices = settings.getString("pref_audio_voices", null);
        // Speed and pitch come from the default shared preferences, not the prefs field used
        // elsewhere.
        audioSpeed = settings.getInt("pref_audio_speed", 0);
        audioPitch = settings.getInt("pref_audio_voice", 0);
        // Stored values are tenths: 0 means unset and gives 1.1 speed and 0.8 pitch, and otherwise
        // 15 gives 1.5.
        audioSpeed = audioSpeed == 0 ? 1.1 : (float) audioSpeed / 10;
        audioPitch = audioPitch == 0 ? 0.8 : (float) audioPitch / 10;
        // The engine is requested from the com.google.android.tts package and configured in the
        // init callback once it reports SUCCESS.
        tts = new TextToSpeech(mContext.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                ttsReady = true;
                try {
                    // Language, pitch, optional voice and speed are applied in that order; a
                    // NullPointerException in this block is swallowed, leaving the engine with
                    // whatever was set before it.
                    tts.setLanguage(new Locale(audioLang));
                    tts.setPitch((float) audioPitch);
                    // Stored voice format: name;lang_country;quality;latency;networkRequired;[features]
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";")) {
                        // Example: fields[1] "en_US" splits into language "en" and country "US"
                        // for the voice locale.
                        String[] voiceFields = audioVoices.split(";");
                        String[] localeParts = voiceFields[1].split("_");
                        // The features field is wrapped in brackets; substring strips the first
                        // and last character, so "[a,b]" becomes "a,b" before splitting on commas.
                        String theFeatures = voiceFields[5].substring(1, voiceFields[5].length() - 1);
                        String[] arrayFeatures = theFeatures.split(",");
                        Set<String> setFeatures = new HashSet<>(Arrays.asList(arrayFeatures));
                        // "female" is checked first because the name "female" also contains
                        // "male".
                        if (voiceFields[0].contains("female")) setFeatures.add("female");
                        else if (voiceFields[0].contains("male")) setFeatures.add("male");
                        // Quality, latency and the network flag are parsed from fields 2 to 4.
                        Voice voice = new Voice(voiceFields[0], new Locale(localeParts[0], localeParts[1]), Integer.parseInt(voiceFields[2]), Integer.parseInt(voiceFields[3]), Boolean.parseBoolean(voiceFields[4]), setFeatures);
                        tts.setVoice(voice);
                    }
                    tts.setSpeechRate((float) audioSpeed);
                } catch (NullPointerException ignored) {
                }
            }
        }, "com.google.android.tts");
        // The listener is set right after construction, before the engine has finished
        // initializing.
        progressListener = new SpeechProgressListener();
        tts.setOnUtteranceProgressListener(progressListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        releaseTts();
        super.onStop();
    }

    @Override
    public boolean onQueryTextChange(String newFilter) {
        searchActive = true;
        verseAdapter.getFilter().filter(newFilter);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = CarcasTrumpe.getInstance().versUri;
        return new CursorLoader(this, contentUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        verseAdapter.swapCursor(null);
    }

    /**
     * Resets the sound icon once queued speech reports completion.
     */
    public class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // Progress callbacks come from the speech engine's thread, so the icon change is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
        }
    }
}
