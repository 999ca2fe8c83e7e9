/*
 * Shows one chapter's verses in a list and handles the per-verse actions: color marks, favorites,
 * notes, copying, sharing, reading aloud, in-chapter search, and moving between chapters. Rows
 * come from a content provider through a CursorLoader. onLoadFinished hands each cursor to a
 * VerseCursorAdapter whose getView adds headings, comments and notes from the database, and most
 * actions restart that loader so marks redraw. Speech uses a static, soft-referenced TextToSpeech
 * engine that startSpeech builds before speakChapter or speakVerse queue text. Ads load through a
 * fallback chain counted by adAttempt, and shared preferences carry settings and the verse picked
 * for the color sheet.
 */
package welvitia.rheims.bible.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import dialogs.ChapterDialogHelper;
import dialogs.FontDialogHelper;
import dialogs.NoteDialogHelper;
import helpers.LinkMovementHelper;
import helpers.SwipeTouchListener;

import welvitia.rheims.bible.SeconSwear;
import welvitia.rheims.bible.BaseBibleActivity;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.NotesActivity;
import welvitia.rheims.bible.VerseShareActivity;
import welvitia.rheims.bible.hyssoparadis.MdotpJohanan;
import welvitia.rheims.bible.hyssoparadis.TrustMacedon;
import welvitia.rheims.bible.R;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;
import welvitia.rheims.bible.sftlaver.PraisCarrie;
import welvitia.rheims.bible.sftlaver.WalkestDaughters;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

/**
 * Acts as its own search listener and loader callback. Query text filters the adapter, and the
 * single loader LOADER_ID supplies the chapter cursor that the adapter draws.
 */
public class VersesActivity extends BaseBibleActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Book and chapter come from the launching intent extras "Book" and "Chap". They are the
     * values sent to the loader and used for navigation, titles and share texts.
     */
    private int bookNumber;
    private int chapterNumber;
    /**
     * One-based verse number from the "Ver" extra, where 0 means none. A value of 5 scrolls the
     * list to row 4 and gives that verse a highlight background in getView.
     */
    private int selectedVerse;
    /**
     * Number of chapters in this book, from "ChapQuant". It decides where "next" crosses into the
     * following book and when the next arrow is greyed.
     */
    private int chapterCount;
    /**
     * Set to 1 when the chapter is opened from the daily-verse notification ("Daily" extra).
     * onCreate then saves the reading position and cancels that notification, and getView paints
     * the selected verse in inverted colors. Any nonzero value also makes navigateChapter finish
     * this instance.
     */
    private int dailyFlag;
    /**
     * Number of books, read from the "bookTotal" preference with 0 as default. Together with book
     * 1, it bounds prev/next navigation.
     */
    private int bookTotal;
    private String bookName;
    /**
     * Value returned by database.getBookNumber for bookNumber. The header, comment and note
     * lookups key on this value rather than on bookNumber, so it must be set before the adapter
     * binds rows.
     */
    private int bookIndex;
    /**
     * Set by startSpeech from preferences that store tenths. A stored 12 gives 1.2, and 0 (unset)
     * falls back to 0.8 for pitch and 1.1 for rate.
     */
    private double speechPitch;
    private double speechRate;
    private ProgressDialog progressDialog;
    private LinearLayout navLayout;
    private ListView verseList;
    private ImageView soundButton;
    private ImageView commentsButton, notesButton, numbersButton;
    private ViewGroup rootView;
    private TextView titleView;
    /**
     * "Ver" for chapters opened by navigateChapter. onResume shows an interstitial only for these,
     * and only when needsRefresh is false and nothing was purchased.
     */
    private String referer;
    /**
     * Display switches kept under preference keys of the same names, defaulting to true.
     * toggleOption flips them and builds a new adapter, because the adapter captures them when it
     * is created.
     */
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * Cursor last taken from the adapter by an item click, the context menu or getView. It is used
     * to read the "mark" column of the row being handled, and onDestroy closes it.
     */
    private Cursor currentCursor;
    /**
     * Full-screen overlay with a spinner that covers the list from onCreate until the first
     * onLoadFinished hides it.
     */
    private RelativeLayout loadingLayout;
    private VerseCursorAdapter verseAdapter;
    private int backgroundColor;
    private int textColor;
    private int highlightColor;
    private int accentColor;
    private int mutedTextColor;
    private int imageBackground;
    /**
     * Holder of the row most recently bound in getView. onDestroy clears it.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    /**
     * 1 for light and 2 for dark, stored under "modType". These match
     * AppCompatDelegate.MODE_NIGHT_NO and MODE_NIGHT_YES, which is why onCreate passes the value
     * straight to setDefaultNightMode. getView and the options menu key their dark-mode colors and
     * titles on 2.
     */
    private int nightMode;
    /**
     * A single loader serves the whole activity. initLoader starts it in onCreate, and every later
     * refresh calls restartLoader with this id.
     */
    private static final int LOADER_ID = 112;
    /**
     * Cursor position where speakChapter starts queueing. The progress listener advances it after
     * each finished verse, so listening again after a stop resumes at the next unread verse
     * instead of the first.
     */
    private int speakIndex;
    /**
     * Row count of the cursor last read by speakChapter. onDone compares speakIndex with it to
     * detect the end of the chapter.
     */
    private int verseCount;
    private String audioLanguage;
    /**
     * True once the engine reports SUCCESS in onInit, and false after an init or utterance error.
     * While it is false, the listen actions go through startSpeech instead of speaking directly.
     */
    private boolean ttsReady;
    private Dialog exitDialog;
    private TextView emptyView;
    /**
     * True while the search view is expanded or a non-empty query is typed. speakChapter and
     * speakVerse refuse to speak during this time, because the adapter then holds filtered rows.
     */
    private boolean searching;
    /**
     * Set after the matching helper dialog has been shown. The lifecycle methods use these flags
     * to dismiss that helper's dialog only when it was opened from here.
     */
    private boolean fontSizeOpened;
    private boolean notesOpened;
    private boolean chaptersOpened;
    private WebView webView;
    /**
     * Set when this instance is rebuilt after rotation, restarted, or handed a new intent. It
     * keeps onResume from showing the interstitial again on those returns.
     */
    private boolean needsRefresh;
    private LinearLayout adContainer;
    /**
     * Counts ad sources that failed or were skipped, starting at 1. Each loader checks it, and
     * once it exceeds 6 it loads the web banner instead, which ends the back-and-forth between the
     * Facebook and AdMob loaders.
     */
    private int adAttempt = 1;
    /**
     * Set by the WebView client when a page load reports an error. It is cleared when the next
     * page starts.
     */
    private boolean pageError;
    /**
     * Read from "isPurchased". When true, no ad loader starts, the ad container is hidden and
     * onResume skips the interstitial.
     */
    private boolean purchased;
    /**
     * Saved voice record from "pref_audio_voices", split on semicolons in onInit. When it is null
     * or has no semicolon, the engine keeps its default voice.
     */
    private String audioVoices;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeAdContainer;
    private AdView adView;
    private NativeAdView googleNativeAdView;
    private NativeAd nativeAd;
    private int fontSize;
    /**
     * Cursor columns bound by the adapter. The verse number and the text go to the view ids at the
     * same index in columnIds.
     */
    private final String[] columnNames = {"numero", "texto"};
    private final int[] columnIds = {R.id.fengaddiXqfst,
            R.id.lkindreBeyon
    };
    private UtteranceProgressListener speechProgressListener;
    /**
     * Static, so one engine is shared across instances and survives recreation until releaseSpeech
     * stops it, shuts it down and clears the field. Because it is a SoftReference, get() can
     * return null, so callers test it before use.
     */
    private static SoftReference<TextToSpeech> speechRef;
    private AppCompatActivity hostActivity;
    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity.
     * onNewIntent posts its delayed message here.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Last runnable posted on handler. onPause and onDestroy remove it so the message does not
     * appear after the screen leaves.
     */
    private Runnable pendingRunnable;
    /**
     * Kept from onCreateOptionsMenu so toggleOption can retitle the show/hide items. It is null
     * until the menu is built, and toggleOption allows for that.
     */
    private Menu optionsMenu;
    /**
     * Color and action sheet created by showVerseColorSheet. It is dismissed and nulled on
     * navigation, pause, resume, destroy and any sheet click, so an old sheet never stays open
     * behind a new one.
     */
    private BottomSheetDialog bottomSheet;

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Tries an AdMob native ad when appUtils.getNativeAdMode returns 1, and goes straight to the
     * AdMob banner for any other mode. With AdMob off or no container, it counts an attempt and
     * moves to Facebook. Example with both networks off: attempt 1 native, 2 Facebook, 3 native, 4
     * Facebook, 5 native, 6 Facebook, then at 7 the web banner loads.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempt <= 6) {
            if (SeconSwear.admobEnabled && adContainer != null) {
                switch (appUtils.getNativeAdMode(context)) {
                    case 1:
                        final AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.vtwiceRedempt));
                        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd ad) {
                                // The ad can arrive after the activity has started finishing or
                                // rotating. In that case it is destroyed instead of being attached
                                // to a view tree that is going away.
                                boolean isDestroyed = false;
                                // Activity.isDestroyed exists only from API 17, so older devices
                                // rely on isFinishing and isChangingConfigurations alone.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    isDestroyed = isDestroyed();
                                }
                                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                    ad.destroy();
                                    return;
                                }
                                // Only one native ad is held at a time. The previous ad is
                                // destroyed before the new one takes its place and its view
                                // replaces the container's contents.
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                                nativeAd = ad;
                                googleNativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.shewed_arctur, null);
                                appUtils.populateNativeAdView(ad, googleNativeAdView, false);
                                adContainer.removeAllViews();
                                adContainer.addView(googleNativeAdView);
                            }
                        });
                        // Video creatives in the native ad start muted.
                        VideoOptions adOptions = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();
                        builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(adOptions).build());
                        com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
                        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(context, "Admob", "Native", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Native", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // A failed native load removes its view, counts one attempt and
                                // falls back to the banner, which checks the counter again.
                                adContainer.removeView(googleNativeAdView);
                                analytics.logEvent(context, "Admob", "Native", "Error: " + adError);
                                advanceAdAttempt();
                                loadAdmobBanner();
                            }
                        }).build().loadAd(adRequest.build());
                        break;
                    default:
                        loadAdmobBanner();
                        break;
                }
            } else {
                advanceAdAttempt();
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Adds a banner sized by appUtils.getAdSize to the container and loads it. When AdMob is off,
     * control passes to Facebook without counting an attempt, because loadFacebookAd counts its
     * own skip. A load error removes the banner, counts one attempt and tries Facebook.
     */
    private void loadAdmobBanner() {
        if (adAttempt <= 6) {
            if (SeconSwear.admobEnabled && adContainer != null) {
                adView = new AdView(context);
                adView.setAdSize(appUtils.getAdSize(context, hostActivity));
                adView.setAdUnitId(getString(R.string.opronoNicen));
                adContainer.setGravity(Gravity.CENTER);
                com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
                adContainer.addView(adView);
                adView.loadAd(adRequest.build());
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(adView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + adError);
                        advanceAdAttempt();
                        loadFacebookAd();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Final fallback of the ad chain. It shows the WebView slot and loads a banner page whose
     * address joins a string resource, "a/", the package name and ".banner.html". It does nothing
     * when offline or when the layout has no such WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        boolean isNetworkAvailable = appUtils.isOnline(this);
        if (!isNetworkAvailable) {
            return;
        }
        webView = findViewById(R.id.ortnhuVcfnw);
        if (webView == null) return;
        webView.setVisibility(View.VISIBLE);
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Hardware layers are used from API 19 (KitKat), and software layers below that.
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings webSettings = webView.getSettings();
        if (currentAPIVersion >= 21) {
            // Third-party cookie control exists only from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // pageError is cleared when each page starts and set by onReceivedError, so only a
                // load that reported an error leaves the banner hidden when it finishes.
                if (pageError) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, and true means the app
                // handled it. Non-web schemes and the banner page stay inside the view, while any
                // other http, https or market link, such as a tapped https ad link, is passed to
                // appUtils.openUrl.
                if (url == null) return false;
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://")) {
                    return false;
                }
                if (url.endsWith(".banner.html")) {
                    return false;
                } else {
                    appUtils.openUrl(context, url);
                    return true;
                }
            }

        });
        webView.loadUrl(getResources().getString(R.string.tmasteBdsty) + "a/" + getPackageName() + ".banner.html");
    }

    /**
     * Loads a Facebook native banner when appUtils.canShowFacebookAds and
     * SeconSwear.facebookEnabled allow it and the container exists. Otherwise it counts an attempt
     * and hands over to loadAdmobNative. Past six attempts it loads the web banner instead.
     */
    private void loadFacebookAd() {
        if (adAttempt <= 6) {
            boolean canShowAds = appUtils.canShowFacebookAds(this);
            boolean facebookEnabled = SeconSwear.facebookEnabled;
            if (!canShowAds || !facebookEnabled || adContainer == null) {
                advanceAdAttempt();
                loadAdmobNative();
            } else {
                nativeBannerAd = new NativeBannerAd(context, getString(R.string.rtemplHosts));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // On error the Facebook view is removed, one attempt is counted, and the
                        // AdMob native loader takes over with the higher count.
                        adContainer.removeView(nativeAdContainer);
                        advanceAdAttempt();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is first unregistered from any earlier views, then a freshly
                        // inflated layout is added and registered.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.jdavidUikrn);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(VersesActivity.this);
                                // Inflated without attaching, so the layout gets the parent's
                                // layout params and is added once, on the next step.
                                nativeAdContainer = (LinearLayout) inflater.inflate(R.layout.hearke_sleep, nativeAdLayout, false);
                            }
                            if (nativeAdContainer != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeAdContainer);
                                MediaView nativeAdIconView = nativeAdContainer.findViewById(R.id.lcattleKvfj);
                                TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.bworksDiscov);
                                TextView nativeAdBody = nativeAdContainer.findViewById(R.id.tespousHeads);
                                Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.uhardesWhereup);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = findViewById(R.id.wthenArtifi);
                                // The AdChoices icon goes into its own container. The container is
                                // cleared first so that repeated loads do not stack several icons.
                                AdOptionsView adOptionsView = new AdOptionsView(VersesActivity.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.fprecioThecu));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Icon, title, body and button all accept taps.
                                // registerViewForInteraction ties clicks and impressions on these
                                // views to this ad.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(nativeAdContainer, nativeAdIconView, clickableViews);
                            }
                        } else {
                            // This branch hands over to AdMob without counting an attempt.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContainer);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Only increment of the counter that the three ad loaders compare with 6.
     */
    private void advanceAdAttempt() {
        adAttempt++;
    }

    /**
     * Flips one display switch: 1 comments, 2 notes, 3 numbers. The button tint and the menu
     * title, when the menu exists, follow the new state, and the value is saved under its
     * preference key. When the database holds no notes at all, option 2 shows a message and leaves
     * the flag unchanged, though the adapter is still rebuilt below.
     */
    private void toggleOption(int option) {
        // Hides the no-results view left from a search, since the list is about to be reloaded.
        emptyView.setVisibility(View.GONE);
        MenuItem commentMenu = null;
        MenuItem noteMenu = null;
        MenuItem numbersMenu = null;
        if (optionsMenu != null) {
            commentMenu = optionsMenu.findItem(R.id.comen);
            noteMenu = optionsMenu.findItem(R.id.note);
            numbersMenu = optionsMenu.findItem(R.id.numbers);
        }
        SharedPreferences.Editor editor;
        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
                    if (commentMenu != null) {
                        commentMenu.setTitle(getResources().getString(R.string.weliasiPursued));
                    }
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                    if (commentMenu != null) {
                        commentMenu.setTitle(getResources().getString(R.string.zordaineEnteret));
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // The notes cursor is opened only for its row count and is closed at once.
                Cursor notesCursor = database.getNotes();
                int noteCount = notesCursor.getCount();
                notesCursor.close();
                if (noteCount == 0) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hwoundsBlasphe)), "LONG", 2);
                    break;
                }
                if (showNotes) {
                    showNotes = false;
                    notesButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
                    if (noteMenu != null)
                        noteMenu.setTitle(getResources().getString(R.string.nblemiGisor));
                } else {
                    showNotes = true;
                    notesButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                    if (noteMenu != null)
                        noteMenu.setTitle(getResources().getString(R.string.swondeLions));
                }
                editor = preferences.edit();
                editor.putBoolean("showNotes", showNotes).apply();
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
                    if (numbersMenu != null)
                        numbersMenu.setTitle(getResources().getString(R.string.glongerCursed));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                    if (numbersMenu != null)
                        numbersMenu.setTitle(getResources().getString(R.string.eqwfhuEnkindl));
                }
                editor = preferences.edit();
                editor.putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // The adapter captures the three flags when it is built, so a new one is needed for the
        // change to show. It starts with no cursor and gets rows only when onLoadFinished runs for
        // the loader call below. The search filter is carried over to the new adapter.
        FilterQueryProvider filterQueryProvider = verseAdapter.getFilterQueryProvider();
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseAdapter.setFilterQueryProvider(filterQueryProvider);
        verseList.setAdapter(verseAdapter);
        LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, this);
        appUtils.animateView(verseList, 650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Stops and shuts down the shared engine, drops the static reference and the utterance
     * listener, and returns the sound button to its idle tint. It is called before startSpeech
     * builds a new engine, and on back, on a night-mode switch and in onDestroy.
     */
    private void releaseSpeech() {
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
            speechRef.get().shutdown();
            speechRef = null;
        }
        if (speechProgressListener != null) {
            speechProgressListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        }
    }

    /**
     * Stops only the current queue and keeps the engine for reuse, unlike releaseSpeech. Used on
     * pause, stop and chapter navigation.
     */
    private void stopSpeech() {
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
        }
    }

    /**
     * Builds a new TextToSpeech engine on the Google engine package and speaks once it has
     * initialized. Mode 1 reads the chapter from the adapter's cursor, mode 2 reads the given
     * verse, and any other mode only closes the spinner. A cancellable spinner shows while the
     * engine starts, and its title depends on whether a verse number was passed. Language, voice,
     * rate and pitch are read from the default shared preferences on each call.
     */
    private void startSpeech(final int mode, final String speakVerse, final String speakVerseNumber) {
        progressDialog = new ProgressDialog(context);
        if (speakVerseNumber != null && !speakVerseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.btowardInsom));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.wsixtyTempte));
        }
        progressDialog.setMessage(getResources().getString(R.string.njeremiaMeant));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // A dialog cannot be shown for a finishing activity, so the spinner appears only while the
        // host is alive.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            progressDialog.show();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = prefs.getString("pref_audio_lang", getString(R.string.krevengKicha));
        audioVoices = prefs.getString("pref_audio_voices", null);
        speechRate = prefs.getInt("pref_audio_speed", 0);
        speechPitch = prefs.getInt("pref_audio_voice", 0);
        // Example: a stored speed of 15 gives 15 / 10 = 1.5, and a stored voice value of 9 gives a
        // pitch of 0.9. Zero means the setting was never chosen, so the fixed defaults apply.
        if (speechRate == 0) {
            speechRate = 1.1;
        } else {
            speechRate = (float) speechRate / 10;
        }
        if (speechPitch == 0) {
            speechPitch = 0.8;
        } else {
            speechPitch = (float) speechPitch / 10;
        }
        // The engine is built on the application context so it does not hold this activity. The
        // static reference outlives the instance until releaseSpeech drops it, as it does here for
        // an engine left from an earlier request.
        releaseSpeech();
        speechRef = new SoftReference<>(new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // onInit runs some time after the constructor returns, so language, pitch,
                        // rate and voice can only be applied here.
                        if (status == TextToSpeech.SUCCESS) {
                            try {
                                if (speechRef != null && speechRef.get() != null) {
                                    speechRef.get().setLanguage(new Locale(audioLanguage));
                                    speechRef.get().setPitch((float) speechPitch);
                                    speechRef.get().setSpeechRate((float) speechRate);
                                }
                                // Voice objects and setVoice exist from API 21.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    if (audioVoices != null &&
                                            audioVoices.contains(";") && audioVoices.length() > 1) {
                                        // The saved voice is a semicolon-separated record: name,
                                        // locale with an underscore, quality, latency, network
                                        // flag, and a bracketed comma list of features. For
                                        // example, fields en_US, 300, 200, false and [a,b] become
                                        // Locale("en","US"), quality 300, latency 200, no network,
                                        // and the features {a, b}.
                                        final String[] voiceArray = audioVoices.split(";");
                                        if (voiceArray.length > 1) {
                                            final String[] localeArray = voiceArray[1].split("_");
                                            // substring drops the first and last characters, which
                                            // are the brackets around the feature list.
                                            final String voiceFeatures =
                                                    voiceArray[5].substring(1, voiceArray[5].length() - 1);
                                            String[] voiceFeatureArray = voiceFeatures.split(",");
                                            HashSet<String> voiceFeatureSet = new HashSet<>(Arrays.asList(voiceFeatureArray));
                                            if (voiceArray[0].contains("male")) {
                                                voiceFeatureSet.add("male");
                                            } else {
                                                if (voiceArray[0].contains("female")) {
                                                    voiceFeatureSet.add("female");
                                                }
                                            }
                                            Voice voice = new Voice(voiceArray[0],
                                                    new Locale(localeArray[0], localeArray[1]),
                                                    Integer.parseInt(voiceArray[2]),
                                                    Integer.parseInt(voiceArray[3]),
                                                    Boolean.parseBoolean(voiceArray[4]),
                                                    voiceFeatureSet);
                                            if (speechRef != null && speechRef.get() != null) {
                                                speechRef.get().setVoice(voice);
                                            }
                                        }
                                    }
                                }
                                // Marked ready before speaking, because speakChapter and
                                // speakVerse return early while ttsReady is false.
                                ttsReady = true;
                                if (mode == 1) {
                                    speakChapter(verseAdapter.getCursor());
                                } else if (mode == 2) {
                                    speakVerse(speakVerse, speakVerseNumber);
                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (NullPointerException e) {
                            }
                        } else if (status == TextToSpeech.ERROR) {
                            // An init failure clears readiness, so the next listen request goes
                            // through startSpeech again instead of speaking.
                            ttsReady = false;
                            progressDialog.dismiss();
                            Toast.makeText(hostActivity,
                                    getResources().getStringArray(R.array.qgladnesOchran)[0], Toast.LENGTH_LONG).show();
                        }
                    }
                }, "com.google.android.tts"));
        // The listener is attached right after construction, before onInit may have run, so it
        // already sees the first utterance. onStart and onRangeStart close the spinner as soon as
        // speech begins.
        if (speechRef.get() != null) {
            speechRef.get().setOnUtteranceProgressListener(speechProgressListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // speakIndex counts finished verse utterances of the chapter. It returns to 0
                    // when it reaches verseCount or when a single-verse utterance ends. Otherwise
                    // it records the cursor position where speakChapter will resume.
                    if (speakIndex == verseCount || utteranceId.equals("Verse")) {
                        // Posted to the list because view changes must run on the main thread.
                        verseList.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Example with three verses: their finished utterances raise speakIndex
                        // 0→1→2→3. The next onDone seen at 3 resets it to 0, so the following
                        // listen starts again with the book and chapter header.
                        speakIndex = 0;
                    } else if (utteranceId.equals("Chapter")) {
                        speakIndex++;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // Any failed utterance resets the chapter position and readiness, so the next
                    // request rebuilds the engine through startSpeech.
                    speakIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // Like onDone, this runs off the main thread, so the message is posted.
                    verseList.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(hostActivity,
                                    getResources().getStringArray(R.array.qgladnesOchran)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the legacy parameter map for speak and playSilence. "utteranceId" is the value of
     * TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, so the id reaches the progress listener. The ids
     * used are "Chapter", "Verse", "Header" and "Silence", and only the first two change
     * speakIndex in onDone.
     */
    private HashMap<String, String> buildUtteranceParams(String utteranceId) {
        HashMap<String, String> ttsParams = new HashMap<>();
        ttsParams.put("utteranceId", utteranceId);
        return ttsParams;
    }

    /**
     * Queues the chapter starting at cursor position speakIndex. From position 0 it first speaks
     * the book name and chapter number. Each verse then gets any database heading and its text,
     * followed by pauses of 900 and 800 ms. Verse text uses the id "Chapter", which the listener
     * counts to know where to resume.
     */
    private void speakChapter(Cursor cursor) {
        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        // A toast replaces speech before the engine is ready, and during a search, when the cursor
        // holds only the matching verses.
        if (!ttsReady || searching) {
            Toast.makeText(hostActivity,
                    getResources().getStringArray(R.array.qgladnesOchran)[0], Toast.LENGTH_LONG).show();
            return;
        }
        if (speechRef == null || speechRef.get() == null) {
            return;
        }
        HashMap<String, String> htsChapter = buildUtteranceParams("Chapter");
        HashMap<String, String> htsHeader = buildUtteranceParams("Header");
        HashMap<String, String> htsSilence = buildUtteranceParams("Silence");
        // appUtils.shouldShowAudioHint decides whether the short audio hint appears before
        // playback starts.
        if (appUtils.shouldShowAudioHint(context)) {
            appUtils.showMessage(context, rootView, String.valueOf(
                    getResources().getText(R.string.jtributMambre)), "SHORT", 4);
        }
        soundButton.setColorFilter(getResources().getColor(R.color.bdragginThine));
        // The header and its one-second pause are queued only on a fresh start, not when resuming
        // partway through.
        if (speakIndex == 0) {
            speechRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, htsHeader);
            speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, htsSilence);
        }
        if (cursor != null && !cursor.isClosed()) {
            // verseCount is set here so the listener can tell when the last verse has finished.
            verseCount = cursor.getCount();
            // moveToPosition fails when speakIndex is past the end, for example 5 on a four-verse
            // cursor. In that case no verse is queued.
            if (cursor.moveToPosition(speakIndex)) {
                do {
                    final int verseNumberIndex = cursor.getColumnIndexOrThrow("numero");
                    // Verse numbers are stored as text, and parseInt turns them into the key for
                    // getHeader.
                    int verseNumberInt = Integer.parseInt(cursor.getString(verseNumberIndex));
                    String verseHeading = database.getHeader(bookIndex, chapterNumber, verseNumberInt);
                    if (verseHeading != null && !verseHeading.equals("")) {
                        speechRef.get().speak(verseHeading, TextToSpeech.QUEUE_ADD, null);
                        speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, htsSilence);
                    }
                    final int verseTextIndex = cursor.getColumnIndexOrThrow("texto");
                    String verseText = cursor.getString(verseTextIndex);
                    if (verseText != null && !verseText.equals("")) {
                        speechRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, htsChapter);
                        speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, htsSilence);
                    }
                } while (cursor.moveToNext());
            }
            speechRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, htsChapter);
        }
    }

    /**
     * Speaks one verse: a header made of the book name, chapter and verse number joined by spaces,
     * a 1000 ms pause, any heading for that verse, then the text under id "Verse". onDone treats
     * that id as the end of playback. Before the engine is ready, during a search, or with no
     * engine, it only shows the error toast.
     */
    public void speakVerse(final String speakVerse, final String speakVerseNumber) {
        if (ttsReady && !searching) {
            if (speechRef != null && speechRef.get() != null) {
                HashMap<String, String> htsVerse = buildUtteranceParams("Verse");
                HashMap<String, String> htsHeader = buildUtteranceParams("Header");
                HashMap<String, String> htsSilence = buildUtteranceParams("Silence");
                if (appUtils.shouldShowAudioHint(context)) {
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.jtributMambre)), "SHORT", 4);
                }
                soundButton.setColorFilter(getResources().getColor(R.color.bdragginThine));
                speechRef.get().speak(bookName + " " + chapterNumber + " " + speakVerseNumber, TextToSpeech.QUEUE_ADD, htsHeader);
                speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, htsSilence);
                // The verse number comes in as text from the row's number view and is parsed to
                // look up the heading.
                String verseHeading = database.getHeader(bookIndex, chapterNumber, Integer.parseInt(speakVerseNumber));
                if (verseHeading != null && !verseHeading.equals("")) {
                    speechRef.get().speak(verseHeading, TextToSpeech.QUEUE_ADD, null);
                    speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, htsSilence);
                }
                speechRef.get().speak(speakVerse, TextToSpeech.QUEUE_ADD, htsVerse);
                speechRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, htsVerse);
                return;
            }
        }
        Toast.makeText(hostActivity,
                getResources().getStringArray(R.array.qgladnesOchran)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * Sets up the screen in this order: orientation bookkeeping, action bar with a tappable title,
     * flags from preferences, the ad provider chosen by appUtils.getAdProvider, colors, intent
     * extras, the list with its loader and adapter, then buttons and gestures. The loader is
     * started before the adapter exists. Its results reach whichever adapter is set when
     * onLoadFinished runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.present_incens);
        // SeconSwear.lastOrientation is shared by every instance. When it differs from the current
        // orientation, this instance is a rebuild after rotation, and needsRefresh suppresses the
        // interstitial in onResume.
        int orientationCheck = getResources().getConfiguration().orientation;
        // The first instance after the process starts only records the orientation, so it is never
        // treated as a rebuild.
        if (SeconSwear.lastOrientation != 0) {
            if (SeconSwear.lastOrientation != orientationCheck) {
                needsRefresh = true;
                SeconSwear.lastOrientation = orientationCheck;
            }
        } else {
            SeconSwear.lastOrientation = orientationCheck;
        }
        hostActivity = this;
        final ActionBar bar = getSupportActionBar();
        // The window theme and app settings are applied before the flags and colors below are
        // read.
        appUtils.applyWindowTheme(context, getWindow());
        appUtils.loadSettings(context.getApplicationContext());
        appUtils.applySettings(context.getApplicationContext());
        rootView = findViewById(android.R.id.content);
        navLayout = findViewById(R.id.zcoastsAlso);
        adContainer = findViewById(R.id.atheopGessen);
        emptyView = findViewById(android.R.id.empty);
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            final View titleBarView = LayoutInflater.from(this).inflate(R.layout.there_jesus, null);
            titleView = titleBarView.findViewById(R.id.gequallyWater);
            bar.setCustomView(titleBarView);
            bar.setDisplayShowCustomEnabled(true);
        }
        // The default font size is a string resource parsed as an integer. onResume turns the
        // stored value into a font scale.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.bsmuyPgfoj)));
        bookTotal = preferences.getInt("bookTotal", 0);
        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        showNumbers = preferences.getBoolean("showNumbers", true);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        nightMode = preferences.getInt("modType", 1);
        purchased = preferences.getBoolean("isPurchased", false);
        SeconSwear.versesOpenCount++;
        SeconSwear.storedSetting = preferences.getString("pdissemJoining", "DEFAULT");
        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }
        LinearLayout content = findViewById(R.id.contenido);
        // Ads load only when the device is online, the noBanner flag is off and nothing was
        // purchased. Provider 0 hides the container and removes the content padding left for it.
        // Providers 1 to 4 start at Facebook, AdMob native, the web banner or the AdMob banner,
        // and each falls through the chain on failure.
        if (appUtils.isOnline(context) && !noBanner && !purchased) {
            switch (appUtils.getAdProvider(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        content.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadFacebookAd();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }
        // This check runs even offline, so a purchase or noBanner hides the ad slot whether or not
        // a loader started.
        if (noBanner || purchased) {
            adContainer.setVisibility(View.GONE);
            content.setPadding(0, 0, 0, 0);
        }
        backgroundColor = getResources().getColor(R.color.efiveVfdmg);
        textColor = getResources().getColor(R.color.bdragginThine);
        highlightColor = getResources().getColor(R.color.fprecioThecu);
        accentColor = getResources().getColor(R.color.msnailYgdb);
        mutedTextColor = getResources().getColor(R.color.lthrasheBsmut);
        // Applies the stored mode to the whole app. The menu_night item changes it and then
        // recreates the activity.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookNumber = bundle.getInt("Book");
            chapterNumber = bundle.getInt("Chap");
            selectedVerse = bundle.getInt("Ver");
            chapterCount = bundle.getInt("ChapQuant");
            bookName = bundle.getString("BookName");
            dailyFlag = bundle.getInt("Daily");
            referer = bundle.getString("Referer");
            // Opening the daily verse saves its chapter under "last" plus the book name and its
            // book under "lastBook", then clears the daily notification.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(WalkestDaughters.NOTIFICATION_ID);
                }
            }
        }
        verseList = findViewById(android.R.id.list);
        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(scrollListener);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.lforasmuThroat);
        // The spinner is both the list's empty view and the centered 100x100 child of the overlay
        // added over the content. onLoadFinished hides the overlay.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.efiveVfdmg));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.
                LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        rootView.addView(loadingLayout);
        // initLoader reuses an existing loader with this id, and forceLoad starts a query right
        // away.
        LoaderManager.getInstance(hostActivity).initLoader(LOADER_ID, null, this).forceLoad();
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookIndex must be set before the adapter binds any row, because getView looks up
        // headings, comments and notes with it.
        bookIndex = database.getBookNumber(bookNumber);
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseList.setAdapter(verseAdapter);
        // Posted so that it runs after the list has laid out its rows. Positions start at 0, so
        // verse 7 scrolls to row 6. Exceptions while scrolling are caught and dropped.
        if (selectedVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        verseList.smoothScrollToPositionFromTop(selectedVerse - 1, 0, 120);
                        verseList.setSelection(selectedVerse - 1);
                    } catch (Exception e) {
                    }
                }
            });
        }
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VersesActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        ImageView prev = findViewById(R.id.prev);
        ImageView next = findViewById(R.id.next);
        // The prev arrow is greyed at book 1 chapter 1, and next at the last chapter of book
        // bookTotal, the two points where navigateChapter starts nothing.
        if (bookNumber == 1 && chapterNumber == 1) {
            prev.setColorFilter(getResources().getColor(R.color.sdespiAwake));
        } else {
            prev.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        }
        if (bookNumber == bookTotal && chapterNumber == chapterCount) {
            next.setColorFilter(getResources().getColor(R.color.sdespiAwake));
        } else {
            next.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        }
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("prev");
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("next");
            }
        });
        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        // Toggles playback. With no engine or nothing speaking, it reads the chapter, building the
        // engine first when it is not ready. Otherwise it stops speech and restores the idle tint.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speechRef == null || speechRef.get() == null ||
                        !speechRef.get().isSpeaking()) {
                    if (ttsReady) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        startSpeech(1, "", "");
                    }
                } else {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                }
            }
        });
        commentsButton = findViewById(R.id.comments);
        // A resource value of "0" turns comments off for the app: the button is hidden and gets no
        // listener. The notes button below follows the same rule with its own resource.
        if (getResources().getString(R.string.yparablLascivi).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            if (showComments) {
                commentsButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
            } else {
                commentsButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
            }
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(1);
                }
            });
        }
        notesButton = findViewById(R.id.notes);
        if (getResources().getString(R.string.rpruniAssem).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            if (showNotes) {
                notesButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
            } else {
                notesButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
            }
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        if (showNumbers) {
            numbersButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        } else {
            numbersButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
        }
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(3);
            }
        });
        ImageView textSizeButton = findViewById(R.id.text);
        textSizeButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        textSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Font");
                }
                FontDialogHelper.INSTANCE.show(context, selectedVerse, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                fontSizeOpened = true;
            }
        });
        // Long-pressing a row opens the verse menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(verseList);
        // A tap toggles the verse's mark. An unmarked row ("0" in the mark column) opens the color
        // sheet with its id, position, current background, number and text. A marked row is set
        // back to 0 at once and fades to the page background. The loader restarts in both cases so
        // rows redraw from fresh data.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentCursor = (Cursor) verseAdapter.getItem(position);
                if (currentCursor == null) return;
                // Rows carry their VerseViewHolder as a tag. The number and text are read from the
                // bound views rather than from the cursor.
                final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                String verseText = String.valueOf(holder.verseView.getText());
                String itemVerseNumberStr = String.valueOf(holder.numberView.getText());
                final String markUpId = String.valueOf(id);
                final int markIndex = currentCursor.getColumnIndexOrThrow("mark");
                String markValue = currentCursor.getString(markIndex);
                // Rows get their colors through setBackgroundColor, which installs a
                // ColorDrawable. Its color is where the fade animation starts.
                final int viewColor = ((ColorDrawable) view.getBackground()).getColor();
                if (markValue.equals("0")) {
                    showVerseColorSheet(markUpId, position, viewColor, itemVerseNumberStr, verseText);
                } else {
                    database.setMark(markUpId, 0);
                    appUtils.animateBackgroundColor(context, view, viewColor, backgroundColor, 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.ifindEzechia)),
                            "SHORT", 3);
                }
                view.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, VersesActivity.this);
            }
        });

        // A one-character query reloads the whole chapter, and two or more characters run
        // database.searchVerses. For example, "l" shows every verse and "lo" shows only matches.
        // An empty constraint returns the cursor the adapter already holds. toggleOption copies
        // this provider onto each new adapter.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                }
                if (constraint.length() > 1) {
                    return database.searchVerses(bookNumber, chapterNumber, constraint.toString());
                } else {
                    return database.getVerses(bookNumber, chapterNumber);
                }
            }
        });
        // Tapping the title opens the chapter picker for this book.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterDialogHelper.INSTANCE.show(context, bookNumber, chapterCount, bookName);
                chaptersOpened = true;
            }
        });
        // The swipe listener sits on the list itself. A right swipe goes to the previous chapter,
        // a left swipe to the next, and down and up show or hide the navigation bar.
        verseList.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeDown() {
                navLayout.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                navLayout.setVisibility(LinearLayout.GONE);
            }
        });
        // Background image choice passed to the share-as-image screen.
        imageBackground = appUtils.getImageBackground(context);
    }

    /**
     * Runs when the loader's data becomes unusable. The adapter gives up its cursor, and the old
     * cursor that swapCursor returns is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final Cursor oldCursor;
        if (verseAdapter != null) {
            oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * The provider at CarcasTrumpe's versUri receives the chapter number in the selection slot and
     * the book number in the sort-order slot, with no projection or arguments. The id and args are
     * not used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        final Uri versesUri = CarcasTrumpe.getInstance().versUri;
        return new CursorLoader(context, versesUri, null,
                String.valueOf(chapterNumber), null,
                String.valueOf(bookNumber));
    }

    /**
     * Hides the loading overlay even when no usable cursor arrived. A live cursor is moved to its
     * first row and swapped in. swapCursor does not close the cursor it replaces.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            verseAdapter.swapCursor(data);
        }
    }

    /**
     * Runs on each change of the query text. An empty string clears the filter, ends search mode
     * and restarts the loader so the full chapter returns. Any other text filters through the
     * adapter's FilterQueryProvider.
     */
    @Override
    public synchronized boolean onQueryTextChange(final String newText) {
        searching = true;
        if (newText != null && newText.equals("")) {
            verseAdapter.getFilter().filter("");
            searching = false;
            LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, this);
        } else {
            // The empty view shows only while no verse matches.
            verseAdapter.getFilter().filter(newText, new android.widget.Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
        return true;
    }

    /**
     * Returning false leaves submission to the SearchView's default handling, since typing has
     * already filtered the list.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        return false;
    }

    /**
     * Releases speech first, then counts back presses in the shared SeconSwear.exitCounter.
     * Presses 1 to 9 go back normally, while the 10th and any later press before a reset open the
     * exit dialog instead. Yes ends the task, More opens the address in R.string.ymcyizTrophim and
     * then ends the task, and No resets the counter and goes back normally.
     */
    @Override
    public void onBackPressed() {
        releaseSpeech();
        SeconSwear.exitCounter++;
        if (SeconSwear.exitCounter >= 10) {
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            final LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layoutExit = (LinearLayout)
                    inflater.inflate(R.layout.answe_throu, null);
            Button buttonYes = layoutExit.findViewById(R.id.yes);
            Button buttonMore = layoutExit.findViewById(R.id.more);
            Button buttonNo = layoutExit.findViewById(R.id.no);
            exitDialog.setContentView(layoutExit);
            // The dialog is shown only while the host is not finishing, because a dialog needs a
            // live window.
            if (hostActivity != null && !hostActivity.isFinishing()) {
                exitDialog.show();
            }
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    SeconSwear.exitCounter = 0;
                    SeconSwear.activityVisible = false;
                    appUtils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            buttonMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    SeconSwear.exitCounter = 0;
                    if (analytics != null) {
                        analytics.logEvent(context, "Exit menu", "Button", "More");
                    }
                    final Intent intent =
                            new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.ymcyizTrophim)));
                    startActivity(intent);
                    appUtils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeconSwear.exitCounter = 0;
                    exitDialog.dismiss();
                    // VersesActivity.super reaches the base back behavior from inside the
                    // listener, skipping this override's counting.
                    VersesActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the activity visible, scales fonts, resumes the ads, closes any leftover color sheet
     * and, for chapters reached by navigation, shows the interstitial.
     */
    @Override
    public void onResume() {
        super.onResume();
        SeconSwear.activityVisible = true;
        // fontSize is placed after "1." to form the scale. For example, 2 gives "1.2f", parsed as
        // 1.2, and 15 gives 1.15. Float.parseFloat accepts the trailing f.
        final String convertedFontSize = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(convertedFontSize));
        if (adView != null) {
            adView.resume();
        }
        if (appUtils.isOnline(this)) {
            // The banner WebView is resumed only when the device is online, which mirrors the
            // check in onPause.
            if (webView != null) {
                webView.onResume();
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (referer != null && referer.equals("Ver") && !needsRefresh && !purchased) {
            appUtils.showInterstitial(context, hostActivity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech but keeps the engine, resets the sound tint and destroys the AdMob native ad.
     * The font dialog is dismissed after super.onStop when it was opened here.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        SeconSwear.activityVisible = false;
        if (speechProgressListener != null) {
            speechProgressListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onStop();
        if (fontSizeOpened) {
            FontDialogHelper.INSTANCE.dismiss();
        }
    }

    /**
     * Handles the long-press menu for one verse. The verse id is the adapter row id. Number, text,
     * comment and note come from the row holder's views, and share texts for Facebook, WhatsApp
     * and other targets are built before the switch. Favorites and marks restart the loader so the
     * row redraws.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        currentCursor = (Cursor) verseAdapter.getItem(position);
        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final LinearLayout menuView = (LinearLayout) info.targetView;
        final VerseCursorAdapter.VerseViewHolder listHolder = (VerseCursorAdapter.VerseViewHolder) menuView.getTag();
        TextView verseNumberView = listHolder.numberView;
        TextView verseView = listHolder.verseView;
        TextView commentView = listHolder.commentView;
        TextView noteView = listHolder.noteView;
        final String markUpId = String.valueOf(info.id);
        String itemVerseNumberStr = String.valueOf(verseNumberView.getText());
        String itemVerseStr = String.valueOf(verseView.getText());
        String commentsStr = String.valueOf(commentView.getText());
        String notesStr = String.valueOf(noteView.getText());
        String fbVerseStr = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), itemVerseNumberStr, itemVerseStr);
        String otherVerseStr = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), itemVerseNumberStr, itemVerseStr);
        String waVerseStr = appUtils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), itemVerseNumberStr, itemVerseStr);
        switch (item.getItemId()) {
            case R.id.fav:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                }
                // The boolean from toggleFavorite chooses which of the two messages is shown.
                if (database.toggleFavorite(markUpId)) {
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.lfootmServi)), "SHORT", 1);
                } else {
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.sgoodWrough)), "SHORT", 1);
                }
                LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, this);
                return true;
            case R.id.mark:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Mark");
                }
                // Same mark toggle as a tap on the row, but the fade is animated with 0 as its
                // last argument instead of dailyFlag.
                ColorDrawable drawable = (ColorDrawable) menuView.getBackground();
                final int viewColor = drawable.getColor();
                final int markIndex = currentCursor.getColumnIndexOrThrow("mark");
                final String markValue = currentCursor.getString(markIndex);
                if (markValue.equals("0")) {
                    showVerseColorSheet(markUpId, position, viewColor, itemVerseNumberStr, itemVerseStr);
                } else {
                    database.setMark(markUpId, 0);
                    appUtils.animateBackgroundColor(context, menuView, viewColor,
                            backgroundColor, 300, 0);
                    appUtils.showMessage(context, rootView,
                            String.valueOf(getResources().getText(R.string.ifindEzechia)), "SHORT", 3);
                }
                LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, this);
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Listen");
                }
                // Stops speech if it is playing. Otherwise it speaks this verse, building the
                // engine first with mode 2 when it is not ready.
                if (speechRef == null || speechRef.get() == null ||
                        !speechRef.get().isSpeaking()) {
                    if (ttsReady) {
                        speakVerse(itemVerseStr, itemVerseNumberStr);
                    } else {
                        startSpeech(2, itemVerseStr, itemVerseNumberStr);
                    }
                } else {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                }
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Notes");
                }
                NoteDialogHelper.INSTANCE.show(context, Integer.parseInt(markUpId), 0);
                notesOpened = true;
                return true;
            // 7777 is the copy-note item that onCreateContextMenu adds only when the row shows a
            // note. It copies the note text.
            case 7777:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                            notesStr);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                }
                return true;
            // Sends plain text straight to the WhatsApp package, and only when appUtils reports
            // that app installed. A missing activity is caught so the menu does not crash.
            case R.id.whats:
                if (appUtils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent intentWhatsApp = new Intent();
                        intentWhatsApp.setAction(Intent.ACTION_SEND);
                        intentWhatsApp.setPackage("com.whatsapp");
                        intentWhatsApp.putExtra(Intent.EXTRA_TEXT, waVerseStr);
                        intentWhatsApp.setType("text/plain");
                        startActivity(intentWhatsApp);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;
            // A chooser lets the user pick any app that accepts plain text.
            case R.id.share:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pplayingJpxn));
                intent.putExtra(Intent.EXTRA_TEXT, otherVerseStr);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.tstujcPharise)));
                return true;
            // Facebook's ShareDialog receives the verse as a quote and a store URL built from the
            // package name with referral parameters.
            case R.id.face:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbVerseStr)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(content);
                return true;
            case R.id.copy:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipCopy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipCopy != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                            otherVerseStr);
                    clipCopy.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                }
                // An empty comment copies nothing and shows no message.
                if (!commentsStr.equals("")) {
                    ClipboardManager commentClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (commentClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                                commentsStr);
                        commentClipboard.setPrimaryClip(clip);
                        appUtils.showMessage(context, rootView, String.valueOf(
                                getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                    }
                }
                return true;
            // Opens the image share screen with the verse's text, number, book, chapter and
            // background. The action is set to the current time, so each launch carries a distinct
            // action string.
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }
                Intent imageIntent = new Intent(context, VerseShareActivity.class);
                imageIntent.putExtra("ChapQuant", chapterCount);
                imageIntent.putExtra("v_text", itemVerseStr);
                imageIntent.putExtra("b_name", bookName);
                imageIntent.putExtra("v_number", Integer.parseInt(itemVerseNumberStr));
                imageIntent.putExtra("c_number", chapterNumber);
                imageIntent.putExtra("b_id", bookNumber);
                imageIntent.putExtra("imgBg", imageBackground);
                imageIntent.putExtra("ref", "Verses");
                imageIntent.putExtra("from", "verse");
                imageIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imageIntent);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Moves one chapter back or forward by starting a new VersesActivity with Referer "Ver", after
     * closing the color sheet and stopping speech. Within a book only the chapter changes. At
     * chapter 1, "prev" opens the previous book at its last chapter. After the last chapter,
     * "next" opens the next book at chapter 1. Book 1 chapter 1 and the last chapter of book
     * bookTotal start nothing. The target chapter is saved under "last" plus the book name.
     */
    public void navigateChapter(final String direction) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case "prev":
                stopSpeech();
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    final Intent intent = new Intent(this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    // Only a screen opened from the daily verse finishes itself. Other chapters
                    // stay on the back stack.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // Example: "prev" from book 5 chapter 1 opens book 4 at chapter
                    // getChapterCount(4), which is also passed as its chapter count. Book 1 gives
                    // 0 and breaks out before any transition.
                    final int newBook = bookNumber - 1;
                    if (newBook == 0) break;
                    String newBookName = database.getBookName(newBook);
                    int newChapterCount = database.getChapterCount(newBook);
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + newBookName, String.valueOf
                            (newChapterCount));
                    editor.apply();
                    final Intent intent = new Intent(this, VersesActivity.class);
                    intent.putExtra("Book", newBook);
                    intent.putExtra("Chap", newChapterCount);
                    intent.putExtra("ChapQuant", newChapterCount);
                    intent.putExtra("BookName", newBookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                // The prev transition follows both prev branches. The next branch sets its own
                // inside each start.
                VersesActivity.this.overridePendingTransition(R.anim.jesei_heave, R.anim.reapers_drink);
                break;
            case "next":
                stopSpeech();
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf
                            (chapterNumber + 1));
                    editor.apply();
                    final Intent intent = new Intent(this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                    VersesActivity.this.overridePendingTransition(R.anim.droppin_horeb, R.anim.rulers_uncir);
                } else {
                    // Past the last chapter of book bookTotal the condition fails, and nothing
                    // starts.
                    final int newBook = bookNumber + 1;
                    if (newBook <= bookTotal) {
                        String newBookName = database.getBookName(newBook);
                        int newChapterCount = database.getChapterCount(newBook);
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("last" + newBookName, String.valueOf(1));
                        editor.apply();
                        final Intent intent = new Intent(this, VersesActivity.class);
                        intent.putExtra("Book", newBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", newChapterCount);
                        intent.putExtra("BookName", newBookName);
                        intent.putExtra("Referer", "Ver");
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        VersesActivity.this.overridePendingTransition(R.anim.droppin_horeb, R.anim.rulers_uncir);
                    }
                }
                break;
        }
    }

    /**
     * Inflates the verse menu and fits it to the pressed row. Copy-comment hides when comments are
     * off by resource, or when the comment is empty or equals R.string.oprevaGlass. With notes on
     * and a note that is neither empty nor R.string.wdeepnesRecompe, the note item is retitled and
     * a copy-note item with id 7777 is added at order 9. WhatsApp shows only when installed, and
     * the favorite and mark titles reflect the verse's state.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.father_covenan, menu);
        MenuItem favMenu = menu.findItem(R.id.fav);
        MenuItem markMenu = menu.findItem(R.id.mark);
        MenuItem whatsAppMenu = menu.findItem(R.id.whats);
        MenuItem noteMenu = menu.findItem(R.id.note);
        MenuItem copyCommentMenu = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout menuView = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder listHolder = (VerseCursorAdapter.VerseViewHolder) menuView.getTag();
        TextView commentView = listHolder.commentView;
        TextView noteView = listHolder.noteView;
        String commentsStr = String.valueOf(commentView.getText());
        String verseId = String.valueOf(info.id);
        String notesStr = String.valueOf(noteView.getText());
        if (getResources().getString(R.string.yparablLascivi).equals("0")) {
            copyCommentMenu.setVisible(false);
        }
        if (commentsStr.equals("") || commentsStr.contentEquals(context.getResources().getText(R.string.oprevaGlass))) {
            copyCommentMenu.setVisible(false);
        }
        if (getResources().getString(R.string.rpruniAssem).equals("0")) {
            noteMenu.setVisible(false);
        } else if (!notesStr.equals("") && !notesStr.contentEquals(context.getResources().getText(R.string.wdeepnesRecompe))) {
            noteMenu.setTitle(getResources().getText(R.string.vkyhegWeapon));
            menu.add(0, 7777, 9, context.getResources().getText(R.string.useekCater));
        }
        whatsAppMenu.setVisible(appUtils.isWhatsAppInstalled(context));
        if (database.isFavorite(verseId)) {
            favMenu.setTitle(getResources().getText(R.string.hitselWrtu));
        }
        // A row whose background still equals the page background counts as unmarked for the mark
        // title.
        if (((ColorDrawable) menuView.getBackground()).getColor() == backgroundColor) {
            markMenu.setTitle(getResources().getText(R.string.npriesWorkers));
        } else {
            markMenu.setTitle(getResources().getText(R.string.ksamsoRedeeme));
        }
    }

    /**
     * Returns a VerseCursorAdapter that starts with no cursor, binds "numero" and "texto" to the
     * row layout, and overrides getView to decorate each row. The three flags are captured by
     * value, while the body also re-reads the activity's fields. Comments and notes show only when
     * both agree, and numbers hide only when both are off.
     */
    public VerseCursorAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new VerseCursorAdapter(context, R.layout.followe_eliada,
                null,
                columnNames, columnIds, 2) {
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // The adapter's cursor is kept in currentCursor, and super.getView binds this
                // position's row, so the mark and bis columns read below belong to the same verse.
                currentCursor = getCursor();
                View v = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                TextView txtVerse = currentHolder.verseView;
                final TextView txtVerseNumber = currentHolder.numberView;
                final TextView txtComment = currentHolder.commentView;
                final TextView txtNotes = currentHolder.noteView;
                final TextView txtHeading = currentHolder.headingView;
                final ImageView btnMenu = currentHolder.menuButton;
                final ImageView btnShare = currentHolder.shareButton;
                final String verseText = String.valueOf(txtVerse.getText());
                // The text is bound as a plain string, then set again through Html.fromHtml so
                // that markup stored in the verse renders as styled text.
                txtVerse.setText(Html.fromHtml(verseText));
                btnMenu.setColorFilter(context.getResources().getColor(R.color.fprecioThecu));
                btnShare.setColorFilter(context.getResources().getColor(R.color.lsittethLife));
                final String markValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String bisValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                final String verseNumberText = txtVerseNumber.getText().toString();
                final int verseNumber = Integer.parseInt(verseNumberText);
                // The adapter row id is the verse id used by the note dialog opened from this row.
                final int verseId = (int) verseAdapter.getItemId(position);
                // A resource value of "1" enables headings. A null heading hides the view, so
                // recycled rows do not keep an old heading.
                boolean headingsEnabled = context.getResources().getString(R.string.rinundaAnoth).equals("1");
                String extraText;
                if (headingsEnabled) {
                    extraText = database.getHeader(bookIndex, chapterNumber, verseNumber);
                    if (extraText != null) {
                        txtHeading.setVisibility(View.VISIBLE);
                        txtHeading.setText(extraText);
                    } else {
                        txtHeading.setVisibility(View.GONE);
                    }
                } else {
                    txtHeading.setVisibility(View.GONE);
                }
                boolean commentsEnabled = context.getResources().getString(R.string.yparablLascivi).equals("1");
                if (commentsEnabled && showComments) {
                    txtComment.setMovementMethod(LinkMovementHelper.getInstance());
                    // Comment HTML is rendered with LinkMovementHelper as its movement method so
                    // that links inside it respond to taps.
                    extraText = database.getComment(bookIndex, chapterNumber, verseNumber);
                    if (extraText != null && VersesActivity.this.showComments) {
                        txtComment.setVisibility(View.VISIBLE);
                        txtComment.setText(Html.fromHtml(extraText));
                    } else {
                        txtComment.setVisibility(View.GONE);
                        txtComment.setText("");
                    }
                } else {
                    txtComment.setVisibility(View.GONE);
                    txtComment.setText("");
                }

                boolean notesEnabled = context.getResources().getString(R.string.rpruniAssem).equals("1");
                if (notesEnabled && showNotes) {
                    extraText = database.getNote(bookIndex, chapterNumber, verseNumber);
                    if (extraText != null && VersesActivity.this.showNotes) {
                        txtNotes.setVisibility(View.VISIBLE);
                        String firstNotePart;
                        // Only the text before the first "|" is shown. For example, a stored note
                        // "Grace|more" displays "Grace".
                        firstNotePart = extraText.split("\\|")[0];
                        txtNotes.setText(firstNotePart);
                    } else {
                        txtNotes.setVisibility(View.GONE);
                        txtNotes.setText("");
                    }
                } else {
                    txtNotes.setVisibility(View.GONE);
                    txtNotes.setText("");
                }
                // A daily-opened screen paints its selected, unmarked verse in inverted colors.
                // Every other row starts from the page colors, and then its mark or the
                // selected-verse color may change the background.
                if (dailyFlag == 1 && verseNumber == selectedVerse && markValue.equals("0")) {
                    v.setBackgroundColor(highlightColor);
                    txtVerse.setTextColor(backgroundColor);
                    txtVerseNumber.setTextColor(accentColor);
                    btnMenu.setColorFilter(accentColor);
                    txtHeading.setTextColor(accentColor);
                    btnShare.setColorFilter(context.getResources()
                            .getColor(R.color.umeekneHowever));
                } else {
                    v.setBackgroundColor(backgroundColor);
                    txtVerse.setTextColor(textColor);
                    txtVerseNumber.setTextColor(highlightColor);
                    btnMenu.setColorFilter(highlightColor);
                    txtHeading.setTextColor(mutedTextColor);
                    btnShare.setColorFilter(context.getResources()
                            .getColor(R.color.lsittethLife));
                    final int numColor = Integer.parseInt(markValue);
                    if (!markValue.equals("0")) {
                        // The mark is a color number stored as text. getMarkerName turns it into the
                        // name that getMarkerColor expects.
                        v.setBackgroundColor(appUtils.getMarkerColor(context, appUtils.getMarkerName(numColor)));
                        if (nightMode == 2) {
                            txtHeading.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                            btnShare.setColorFilter(context.getResources()
                                    .getColor(R.color.bdragginThine));
                            btnMenu.setColorFilter(context.getResources()
                                    .getColor(R.color.msnailYgdb));
                            txtVerseNumber.setTextColor(context.getResources()
                                    .getColor(R.color.msnailYgdb));
                        }
                    } else {
                        // An unmarked row gets a separate color when it is the selected verse and
                        // the page background otherwise, which resets rows recycled from marked
                        // verses.
                        v.setBackgroundColor(verseNumber == selectedVerse ?
                                getResources().getColor(R.color.kgrantetOzcqi)
                                : backgroundColor);
                    }
                }

                // A "1" in the bis column shows the verse in italics. Other values reset the
                // typeface, because views are recycled.
                if (bisValue.equals("1")) {
                    txtVerse.setTypeface(null, Typeface.ITALIC);
                } else {
                    txtVerse.setTypeface(null, Typeface.NORMAL);
                }
                // The number column keeps a 10 dp width and becomes INVISIBLE rather than GONE, so
                // the verse text keeps a small indent.
                if (!VersesActivity.this.showNumbers && !showNumbers) {
                    txtVerseNumber.setWidth(appUtils.dpToPx(context, 10.0F));
                    txtVerseNumber.setVisibility(View.INVISIBLE);
                }
                // Listeners are set on every bind because a recycled view would otherwise keep the
                // callbacks of the verse it showed before.
                txtNotes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteDialogHelper.INSTANCE.show(context, verseId, 0);
                        notesOpened = true;
                    }
                });

                // openContextMenu on the row's button passes up to the list registered for context
                // menus, which supplies this row's menu info, so the same verse menu opens.
                btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                // The share button posts this row's verse to Facebook, using the text as it was
                // before HTML rendering.
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareLinkContent content;
                        String fbVerse = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber),
                                String.valueOf(verseNumber), verseText);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        content = new ShareLinkContent.Builder()
                                .setQuote(fbVerse)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(VersesActivity.this).show(content);
                    }
                });
                return v;
            }
        };
    }

    /**
     * Inflates two menu resources, sets up the search view with a hint naming the book and
     * chapter, and titles the toggle items from the current flags. Expanding search sets searching
     * and tints the sound button as disabled, and collapsing clears both. The menu is kept for
     * toggleOption.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dreamed_matte, menu);
        inflater.inflate(R.menu.justl_esteeme, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.bbringetShadow);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.kcoveriUnbeli) + " " + bookName + " " + chapterNumber + "...");
        // The query listener is attached only when SearchManager is available. Without it, typing
        // does not filter the list.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem commentMenu = menu.findItem(R.id.comen);
        MenuItem noteMenu = menu.findItem(R.id.note);
        MenuItem numbersMenu = menu.findItem(R.id.numbers);
        MenuItem lightDarkItem = menu.findItem(R.id.menu_night);
        if (showComments) {
            commentMenu.setTitle(getResources().getString(R.string.zordaineEnteret));
        }
        if (showNotes) {
            noteMenu.setTitle(getResources().getString(R.string.swondeLions));
        }
        if (showNumbers) {
            numbersMenu.setTitle(getResources().getString(R.string.eqwfhuEnkindl));
        }
        if (nightMode == 2) {
            lightDarkItem.setTitle(getResources().getString(R.string.uafterwBetwe));
        }
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                }
                searching = true;
                soundButton.setColorFilter(getResources().getColor(R.color.rifjbWroug));
                return true;
            }
        });
        optionsMenu = menu;
        return true;
    }

    /**
     * Branches that open another screen only set intent and fall through to the single
     * startActivity at the end. Branches for dialogs, speech, toggles and night mode return early.
     * Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;
        final int id = item.getItemId();
        if (id == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        } else if (id == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, TrustMacedon.class);
        } else if (id == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (id == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, MdotpJohanan.class);
        } else if (id == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            }
            ChapterDialogHelper.INSTANCE.show(context, bookNumber, chapterCount, bookName);
            chaptersOpened = true;
            return true;
        } else if (id == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
            }
            if (speechRef == null || speechRef.get() == null ||
                    !speechRef.get().isSpeaking()) {
                if (ttsReady) {
                    speakChapter(verseAdapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
            } else {
                speechRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
            }
            return true;
        } else if (id == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        } else if (id == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
        } else if (id == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        } else if (id == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
            }
            intent = new Intent(this, VerseShareActivity.class);
            // The daily-verse list is read by index: 0 chapter count, 1 text, 2 book number, 3
            // book name, 4 verse number, 5 chapter number, 7 image background. Index 6 is not
            // read. With an empty list, the share screen starts without extras.
            ArrayList<String> dailyVerse = appUtils.getDailyVerse(context);
            if (dailyVerse.size() > 0) {
                int dailyChapterCount = Integer.parseInt(dailyVerse.get(0));
                String dailyText = dailyVerse.get(1);
                int dailyBookNumber = Integer.parseInt(dailyVerse.get(2));
                String dailyBookName = dailyVerse.get(3);
                int dailyVerseNumber = Integer.parseInt(dailyVerse.get(4));
                int dailyChapterNumber = Integer.parseInt(dailyVerse.get(5));
                int dailyImageBackground = Integer.parseInt(dailyVerse.get(7));
                intent.putExtra("ChapQuant", dailyChapterCount);
                intent.putExtra("v_text", dailyText);
                intent.putExtra("b_name", dailyBookName);
                intent.putExtra("v_number", dailyVerseNumber);
                intent.putExtra("c_number", dailyChapterNumber);
                intent.putExtra("b_id", dailyBookNumber);
                intent.putExtra("imgBg", dailyImageBackground);
                intent.putExtra("from", "daily");
            }
        } else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Random");
            }
            // The random entry starts the share screen with no extras.
            intent = new Intent(this, VerseShareActivity.class);
        } else if (id == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            }
            FontDialogHelper.INSTANCE.show(context, selectedVerse, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
            fontSizeOpened = true;
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, welvitia.rheims.bible.hyssoparadis.DwellinHoppet.class);
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(this, PraisCarrie.class);
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Night");
            }
            // Switches between 1 and 2, saves the choice, releases speech and recreates the
            // activity so the new theme applies.
            if (nightMode == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = 1;
            }
            preferences.edit().putInt("modType", nightMode).apply();
            releaseSpeech();
            recreate();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Releases what the activity created: the speech engine, ad objects, the WebView, the
     * container's children, the adapter and its cursor, the pending message, its dialogs, and the
     * helper dialogs opened from here. The visible flag is cleared before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        releaseSpeech();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (notesOpened) {
            NoteDialogHelper.INSTANCE.dismiss();
        }
        if (chaptersOpened) {
            ChapterDialogHelper.INSTANCE.dismiss();
        }
        if (fontSizeOpened) {
            FontDialogHelper.INSTANCE.dismiss();
        }
        SeconSwear.activityVisible = false;
        super.onDestroy();
    }

    /**
     * Takes a new launch sent to this existing instance. The intent replaces getIntent, and
     * needsRefresh suppresses the interstitial. A nonzero "From" extra reloads the chapter and,
     * 300 ms later, shows one of two messages: type 1 or any other value. Book and chapter are not
     * read again, so the shown chapter does not change.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsRefresh = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            final int notificationType = extras.getInt("From");
            if (notificationType != 0) {
                LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, this);
                final int alertMessage;
                if (notificationType == 1) {
                    alertMessage = R.string.rwatchinAbidin;
                } else {
                    alertMessage = R.string.nimpugnProper;
                }
                // The runnable is kept so that onPause and onDestroy can cancel the message before
                // it appears.
                handler.postDelayed(pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appUtils.showMessage(context, rootView, String.valueOf(
                                getResources().getText(alertMessage)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Mirrors onStop for speech and the sound tint. It also pauses the WebView when online and
     * pauses the AdMob banner, closes the chapter dialog and color sheet, and cancels the pending
     * message.
     */
    @Override
    public void onPause() {
        super.onPause();
        SeconSwear.activityVisible = false;
        stopSpeech();
        if (speechProgressListener != null) {
            speechProgressListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.fprecioThecu));
        }
        if (appUtils.isOnline(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (chaptersOpened) {
            ChapterDialogHelper.INSTANCE.dismiss();
        }
        if (adView != null) {
            adView.pause();
        }
        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Plain Handler subclass used only for the delayed message in onNewIntent. Its constructor
     * takes the activity.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(VersesActivity versesActivity) {
            WeakReference<VersesActivity> mWeakActivity = new WeakReference<>(versesActivity);
        }
    }

    /**
     * A restart means the user is coming back to this screen, so onResume skips the interstitial.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        needsRefresh = true;
    }

    /**
     * Up navigation behaves exactly like back, including the exit counter and the speech release.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** The color sheet layouts (shared with TrustMacedon) name this handler. */
    public void qmyrtleOursel(View view) {
        onBottomMenuClick(view);
    }

    /**
     * Handles a tap in the color sheet. The verse it acts on comes from the preferences written by
     * showVerseColorSheet: id, number, text, list position and prior row color, with defaults "1",
     * "1", "", 0 and backgroundColor. Color entries store that color's mark code. Paired case
     * labels share one action, which repeats the matching context-menu action, and the loader
     * restarts after any tap.
     */
    public void onBottomMenuClick(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        String verseId = preferences.getString("ver_id_color", "1");
        String verseNumber = preferences.getString("wgivingDesolaber", "1");
        String verseText = preferences.getString("ver_text", "");
        int versePosition = preferences.getInt("ver_position_color", 0);
        int priorColor = preferences.getInt("ver_prior_color", backgroundColor);
        // The row view is found from the saved position. If that row has scrolled out of view, the
        // animation targets whatever appUtils.getViewByPosition returns.
        final View currentView = appUtils.getViewByPosition(versePosition, verseList);
        String shareText = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        // A successful mark animates from the previous color to the chosen one; otherwise the animation is reversed.
        switch (view.getId()) {
            case R.id.gray:
                // The code stored by setMark is what getView later turns back into this color
                // through getMarkerName and getMarkerColor.
                if (database.setMark(verseId, appUtils.getMarkCode("SoftGray"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftGray"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftGray"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.blue:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftBlue"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftBlue"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftBlue"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftPink"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftPink"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftPink"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftSkyblue"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftSkyblue"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftSkyblue"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftMarineblue"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftMarineblue"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftMarineblue"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftYellow"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftYellow"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftYellow"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftOrange"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftOrange"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftOrange"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftViolet"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftViolet"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftViolet"),
                            priorColor, 300, dailyFlag);
                }
                break;

            case R.id.green:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftGreen"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftGreen"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftGreen"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (database.setMark(verseId, appUtils.getMarkCode("SoftBrown"))) {
                    appUtils.animateBackgroundColor(context, currentView, priorColor,
                            appUtils.getMarkerColor(context, "SoftBrown"), 300, dailyFlag);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
                } else {
                    appUtils.animateBackgroundColor(context, currentView, appUtils.getMarkerColor(context, "SoftBrown"),
                            priorColor, 300, dailyFlag);
                }
                break;
            case R.id.dfootstoJatha:
            case R.id.txt_favorites:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                }
                // The boolean from toggleFavorite chooses which of the two messages is shown, as
                // in the context menu.
                if (database.toggleFavorite(verseId)) {
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.lfootmServi)), "SHORT", 1);
                } else {
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.sgoodWrough)), "SHORT", 1);
                }
                break;
            case R.id.qjoathEkfog:
            case R.id.txt_note:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                // The saved verse id is parsed back to an integer for the note dialog.
                NoteDialogHelper.INSTANCE.show(context, Integer.parseInt(verseId), 0);
                notesOpened = true;
                break;
            case R.id.ysrhuwRuled:
            case R.id.txt_copy:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                            verseText);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(
                            getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                }
                break;
            case R.id.ulongeBwfjd:
            case R.id.uexactedToget:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pplayingJpxn));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.tstujcPharise)));
                break;
            case R.id.jembraceOrder:
            case R.id.txt_img:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                }
                Intent imageIntent = new Intent(context, VerseShareActivity.class);
                imageIntent.putExtra("ChapQuant", chapterCount);
                imageIntent.putExtra("v_text", verseText);
                imageIntent.putExtra("b_name", bookName);
                imageIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                imageIntent.putExtra("c_number", chapterNumber);
                imageIntent.putExtra("b_id", bookNumber);
                imageIntent.putExtra("imgBg", imageBackground);
                imageIntent.putExtra("ref", "Verses");
                imageIntent.putExtra("from", "verse");
                imageIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imageIntent);
                break;
        }
        // Restarting the loader redraws the rows so the new mark or favorite state shows.
        view.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(LOADER_ID, null, this);
    }

    /**
     * Saves the chosen verse in shared preferences, where onBottomMenuClick reads it back. It then
     * inflates the sheet layout, one for API 21 and above and another below, into a new
     * BottomSheetDialog kept in bottomSheet. The work is posted with runOnUiThread, so views are
     * touched only on the main thread. The sheet is shown only while the host is not finishing.
     */
    public void showVerseColorSheet(final String markUpId, final int versePosition, final int priorColor,
                                    final String itemVerseNumberStr, final String itemVerseStr) {
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", markUpId);
                editor.putInt("ver_position_color", versePosition);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("wgivingDesolaber", itemVerseNumberStr);
                editor.putString("ver_text", itemVerseStr);
                // apply updates the in-memory values at once and writes to disk later, so the
                // sheet's click handler can read them as soon as it is tapped.
                editor.apply();
                LayoutInflater dialogInflater;
                int resource;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    resource = R.layout.fathe_magni;
                } else {
                    resource = R.layout.chanaan_custo;
                }
                dialogInflater = getLayoutInflater();
                View sheetView = dialogInflater.inflate(resource, null);
                bottomSheet = new BottomSheetDialog(VersesActivity.this);
                bottomSheet.setContentView(sheetView);
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }
}
