/*
 * Shows one Bible verse as a shareable card and fills an ad slot next to it from several ad
 * networks. onCreate takes the verse from the launching intent, else from saved state, else from a
 * random database row, builds the quote and reference text, and starts whichever ad loader the
 * banner type selects. The AdMob native, AdMob banner and Facebook native loaders call one another
 * when one fails or is skipped, and they share the adAttempts counter; once it passes 6, the web
 * banner loads instead. Share buttons check storage permission through EasyPermissions, and both
 * the grant and the deny callbacks end in shareImage, which renders the card to a bitmap and sends
 * it through a chooser.
 */
package welvitia.rheims.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import data.BibleDatabase;
import welvitia.rheims.bible.sftlaver.FrowarConsu;

public class VerseShareActivity extends BaseBibleActivity implements EasyPermissions.PermissionCallbacks {

	/**
	 * reference is built in onCreate as "book chapter:verse", and imageKey is built from the
	 * package name plus the ids; both go with the bitmap to helper.getImageUri when sharing.
	 * referrer comes from the "ref" extra and decides where back navigation goes.
	 */
	private String verseText, bookName, reference, imageKey, referrer;
	/**
	 * adAttempts starts at 1 and grows by one for each failed or skipped ad network. Every loader
	 * checks it against 6 before trying, so it bounds how long the fallback chain runs before
	 * switching to the web banner.
	 */
	private int verseNumber, chapterNumber, chapterCount, bookId, adAttempts = 1;
	/**
	 * isRandomVerse is set only when neither extras nor saved state supplied a verse. Reload then
	 * relaunches without extras, so a new random verse is drawn.
	 */
	private boolean isRandomVerse;
	private RelativeLayout verseContainer;
	private UnifiedNativeAdView admobNativeAdView;
	private Context appContext;
	private final AppHelper helper = AppHelper.INSTANCE;
	/**
	 * nativeAdLayoutRes and fbAdLayoutRes hold the layouts inflated when a native ad arrives.
	 * onCreate sets defaults, and layoutRunnable replaces them once the ad container height is
	 * known.
	 */
	private int backgroundImage, nativeAdLayoutRes, fbAdLayoutRes, verseTextSize;
	private LinearLayout adContainer, fbAdContainer;
	private MediaView admobMediaView;
	private NativeAd fbNativeAd;
	private com.facebook.ads.MediaView fbMediaView, fbIconView;
	private NativeAdLayout fbAdLayout;
	private NativeAdListener fbNativeAdListener;
	private WebView bannerWebView;
	private AdView admobBannerView;
	/**
	 * layoutRunnable is posted to the ad container and removed again in onPause and onDestroy, so
	 * it does not run against a screen that is going away.
	 */
	private Runnable layoutRunnable;

	@SuppressLint("InflateParams")
	private void loadNativeAd() {
		// Past six attempts, the native and banner options are given up and the web banner is
		// shown instead.
		if (adAttempts > 6) {
			loadWebBanner();
			return;
		}
		// With AdMob off or no container, this counts as a used attempt and control moves to the
		// Facebook native loader.
		if (!SeconSwear.admobEnabled || adContainer == null) {
			advanceAdAttempt();
			loadFacebookNativeAd();
			return;
		}
		// Mode 1 asks for a native ad; any other mode goes straight to the AdMob banner without
		// counting an attempt.
		if (helper.getNativeAdMode(appContext) == 1) {
			AdLoader adLoader = new AdLoader.Builder(getApplicationContext(),
					appContext.getString(R.string.admob_native))
					.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
						@Override
						public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
							// The view is inflated with a null parent, then filled and added to
							// the container, so it is attached only after its assets are set.
							admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
									.inflate(nativeAdLayoutRes, null);
							populateNativeAdView(unifiedNativeAd, admobNativeAdView);
							adContainer.addView(admobNativeAdView);
						}
					}).withAdListener(new AdListener() {
						@Override
						public void onAdClicked() {
							analytics.logEvent(appContext,"Admob", "Native", "Click");
						}

						@Override
						public void onAdClosed() {
							analytics.logEvent(appContext,"Admob", "Native", "Closed");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError error) {
							// On failure, any added view is removed, the attempt is counted and
							// the chain continues with the AdMob banner. Example: starting at 1, a
							// native failure makes it 2, a banner failure makes it 3, a Facebook
							// error makes it 4, and so on until 7 routes to the web banner.
							adContainer.removeView(admobNativeAdView);
							analytics.logEvent(appContext,"Admob", "Native", "Error: " + error.toString());
							advanceAdAttempt();
							loadAdmobBannerAd();

						}
					}).withNativeAdOptions(new NativeAdOptions.Builder()
							.setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
							.build())
					.build();
			AdRequest.Builder builder = new AdRequest.Builder();
			// A shared location, when present, is attached to the request; otherwise the request
			// is sent without one.
			if (SeconSwear.location != null) {
				builder.setLocation(SeconSwear.location);
			}
			adLoader.loadAd(builder.build());
		} else {
			loadAdmobBannerAd();
		}
	}

	/**
	 * Builds the rationale dialog that EasyPermissions shows before asking. The request code
	 * chosen by afterClick (12 to 15) comes back in the permission callbacks and decides which
	 * share target is used.
	 */
	private PermissionRequest buildPermissionDialog(int requestCode, String permission) {
		PermissionRequest.Builder builder = new PermissionRequest.Builder(this,
				requestCode, permission);
		builder.setRationale(appContext.getString(R.string.no_permission));
		builder.setPositiveButtonText(appContext.getString(R.string.exit_yes));
		builder.setNegativeButtonText(appContext.getString(R.string.exit_no));
		builder.setTheme(R.style.popupRationaleStyle);
		return builder.build();
	}

	private void shareImage(View verseContainer, boolean requestPermissions, String apps) {
		// The card view is drawn into a bitmap and handed to helper.getImageUri with the
		// reference, verse text and imageKey; requestPermissions tells it whether storage
		// permission was granted. A null Uri means nothing is shared and no chooser opens.
		Bitmap bitmap = helper.getBitmapFromView(verseContainer);
		Uri bmpUri = helper.getImageUri(this.appContext, bitmap, requestPermissions,
				reference, verseText, imageKey, "", true);

		Intent iShare = new Intent(Intent.ACTION_SEND); // set intent
		iShare.setType("image/jpeg");
		if (bmpUri != null) {
			iShare.putExtra(Intent.EXTRA_STREAM, bmpUri);
			iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
			iShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
			// apps selects the target: "wp", "fb" and "ig" pin the intent to one package when that
			// app is installed. Any other value, such as "all", leaves the package unset, so the
			// chooser lists every app that accepts image/jpeg.
			switch (apps) {
				case "wp": // Whatsapp
                    if (helper.isWhatsAppInstalled(this.appContext)) {
                        try {
                            if (analytics != null) {
                                analytics.logEvent(appContext,"After", "Share image", "Whatsapp");
                            }
                            iShare.setPackage("com.whatsapp");
                        } catch (ActivityNotFoundException e) {
                            break;
                        }
                    }
                    break;
				case "fb": // Facebook
					if (helper.isFacebookInstalled(this.appContext)) {
						if (analytics != null) {
							analytics.logEvent(appContext,"After", "Share image", "Facebook");
						}
						// The Facebook packages are tried in this order and the first installed
						// one is used; if none matches, the intent stays unpinned.
						if (helper.isPackageInstalled(appContext, "com.facebook.katana")) { // FB App
							iShare.setPackage("com.facebook.katana");
						} else if (helper.isPackageInstalled(appContext, "com.facebook.orca")) { // FB Messenger
							iShare.setPackage("com.facebook.orca");
						} else if (helper.isPackageInstalled(appContext, "com.facebook.android")) {
							iShare.setPackage("com.facebook.android");
						} else if (helper.isPackageInstalled(appContext, "com.facebook.lite")) { // FB Lite
							iShare.setPackage("com.facebook.lite");
						}
					}
					break;
				case "ig": // Instagram
					if (helper.isInstagramInstalled(this.appContext)) {
						try {
							if (analytics != null) {
								analytics.logEvent(appContext,"After", "Share image", "Instagram");
							}
							iShare.setPackage("com.instagram.android");
						} catch (ActivityNotFoundException e) {
							break;
						}
					}
					break;
				default:
					break;
			}
			// With a package set, the chooser offers only that app; without one, it shows all
			// matching targets.
			startActivity(Intent.createChooser(iShare, getResources().getString(
					R.string.share)));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebBanner() {
		// Nothing happens when the device is offline or the layout has no iframe_view.
		if (!helper.isOnline(this)) {
			return;
		}
		bannerWebView = findViewById(R.id.iframe_view);
		if (bannerWebView == null) {
			return;
		}
		bannerWebView.setVisibility(View.VISIBLE);
		// Hardware layers are used from KitKat on, software layers before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE,
					null);
		} else {
			bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		WebSettings webSettings = bannerWebView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(
					bannerWebView, true);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(true);
		// http, https and market links go to helper.openUrl, and true is returned so the WebView
		// itself does not navigate. Any other scheme, or a null url, loads inside the WebView.
		bannerWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null
						&& (url.startsWith("http://")
						|| url.startsWith("https://") || url.startsWith("market://"))) {
					helper.openUrl(appContext, url);
					return true;
				}
				return false;
			}
		});

		// The page address is server_url + "a/" + package name + ".banner.html", so each app
		// package gets its own banner page.
		bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/"
				+ getPackageName() + ".banner.html");
	}

	/**
	 * This is the only place the counter moves. The loaders call it before handing off, so the
	 * six-attempt limit is eventually reached.
	 */
	private void advanceAdAttempt() {
		adAttempts++;
	}

	private void loadFacebookNativeAd() {
		if (adAttempts > 6) {
			loadWebBanner();
			return;
		}
		// The Facebook native ad needs the Facebook app installed, the network enabled and a
		// container; otherwise the attempt is counted and the AdMob native loader is tried.
		if (!helper.isFacebookInstalled(this) || !SeconSwear.facebookEnabled || adContainer == null) {
			advanceAdAttempt();
			loadNativeAd();
			return;
		}
		fbNativeAd = new NativeAd(this, getString(R.string.fb_native));
		fbNativeAdListener = new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// An error removes the inflated Facebook view, counts the attempt and falls back
				// to the AdMob native loader.
				analytics.logEvent(appContext,"Facebook", "Native", "Error: " + adError.getErrorMessage());
				adContainer.removeView(fbAdContainer);
				advanceAdAttempt();
				loadNativeAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// If the ad object has been cleared, as onDestroy does, the view is removed and
				// the AdMob native loader is called without counting an attempt.
				if (fbNativeAd == null) {
					analytics.logEvent(appContext,"Facebook", "Native", "Error: null onAdLoaded");
					adContainer.removeView(fbAdContainer);
					loadNativeAd();
					return;
				}
				// Clears any earlier binding before the new views are registered.
				fbNativeAd.unregisterView();

				// Inflate Native Ad into Container
				fbAdLayout = findViewById(R.id.native_banner_ad_container);
				fbAdLayout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
				// The layout is inflated against fbAdLayout for its layout parameters but not
				// attached; it is added by hand after the null check.
				fbAdContainer = (LinearLayout) inflater.inflate(fbAdLayoutRes, fbAdLayout, false);
				if (fbAdContainer == null || fbAdLayout == null) {
					return;
				}
				fbAdLayout.addView(fbAdContainer);

				fbIconView = fbAdContainer.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = fbAdContainer.findViewById(R.id.native_ad_title);
				TextView nativeAdBody = fbAdContainer.findViewById(R.id.native_ad_body);
				fbMediaView = fbAdContainer.findViewById(R.id.native_ad_media);
				Button nativeAdCallToAction = fbAdContainer.findViewById(R.id.native_ad_call_to_action);

				// Set the Text.
				nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
				nativeAdBody.setText(fbNativeAd.getAdBodyText());
				nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

				// Add adChoices icon
				LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
				AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this, fbNativeAd, fbAdLayout);
				adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.colorPrimary));
				adOptionsView.setSingleIcon(true);
				adOptionsView.setIconSizeDp(15);
				// The AdChoices container is emptied first, so repeated loads never stack more
				// than one options icon.
				adChoicesContainer.removeAllViews();
				adChoicesContainer.addView(adOptionsView, 0);

				// Register the icon, title, body and CTA button to listen for clicks.
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(fbIconView);
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdBody);
				clickableViews.add(nativeAdCallToAction);
				fbNativeAd.registerViewForInteraction(
						fbAdContainer,
						fbMediaView,
						fbIconView,
						clickableViews);
			}

			@Override
			public void onAdClicked(Ad ad) {
				analytics.logEvent(appContext,"Facebook", "Native", "Click");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		};
		// Load a new ad marked with the listener created above.
		fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbNativeAdListener).build());
	}

	private void loadAdmobBannerAd() {
		if (adAttempts > 6) {
			loadWebBanner();
			return;
		}
		// Here a disabled AdMob hands straight to Facebook without counting an attempt; the
		// Facebook loader counts it if it cannot run either.
		if (!SeconSwear.admobEnabled || adContainer == null) {
			loadFacebookNativeAd();
			return;
		}
		admobBannerView = new AdView(getApplicationContext());

		// The width comes from getAdaptiveBannerSize, so the banner matches the current screen
		// width.
		admobBannerView.setAdSize(getAdaptiveBannerSize());
		admobBannerView.setAdUnitId(appContext.getString(R.string.admob_banner));
		adContainer.setGravity(Gravity.CENTER);
		AdRequest.Builder builder = new AdRequest.Builder();
		if (SeconSwear.location != null) {
			builder.setLocation(SeconSwear.location);
		}
		// The view is added to the container before loading, so it holds the slot when the ad
		// arrives. The listener set below handles clicks, closes and failures.
		adContainer.addView(admobBannerView);
		admobBannerView.loadAd(builder.build());

		admobBannerView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClicked() {
				analytics.logEvent(appContext,"Admob", "Banner", "Click");
			}

			@Override
			public void onAdClosed() {
				analytics.logEvent(appContext,"Admob", "Banner", "Closed");
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				// A failed banner is removed, the attempt is counted and the Facebook native
				// loader is tried next.
				adContainer.removeView(admobBannerView);
				analytics.logEvent(appContext,"Admob", "Banner", "Error: " + error.toString());
				advanceAdAttempt();
				loadFacebookNativeAd();
			}
		});
	}

	private AdSize getAdaptiveBannerSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Pixels divided by density give the width in dp, truncated to an int; a 1080 px wide
		// screen at density 2.75 gives 392 dp.
		int adWidth = (int) (widthPixels / density);

		// Anchored adaptive banner size for the current orientation.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		// Set the media view.
		admobMediaView = adView.findViewById(R.id.admobnativead_media);
		adView.setMediaView(admobMediaView);

		// Set other ad assets.
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

		// Without an icon, fall back to the first image.
		if (nativeAd.getIcon() == null) {
			List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
			// With no images either, nothing is set on the icon view.
			if (images.size() > 0) {
				((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
			}
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
		}

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

		// These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
		// check before trying to display them.
		if (nativeAd.getBody() == null) {
			// INVISIBLE rather than GONE keeps the space, so the layout does not shift when an
			// asset is missing.
			adView.getBodyView().setVisibility(View.INVISIBLE);
		} else {
			adView.getBodyView().setVisibility(View.VISIBLE);
			((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		}
		if (nativeAd.getCallToAction() == null) {
			adView.getCallToActionView().setVisibility(View.INVISIBLE);
		} else {
			adView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		}

		// Assign native ad object to the native view.
		admobMediaView.setMediaContent(nativeAd.getMediaContent());
		// FIT_CENTER scales the whole image to fit inside the media view.
		admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		// setNativeAd comes last, after every asset view has been assigned and filled.
		adView.setNativeAd(nativeAd);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation reuses the back logic, so a screen opened without a referrer goes to
		// HomeActivity.
		onBackPressed();
		return true;
	}

	public void afterClick(View v) {
		Intent intent;
		// Handles clicks wired from the layout. The share buttons use request codes 12 for all
		// apps, 13 for Facebook, 14 for WhatsApp and 15 for Instagram, and both permission
		// callbacks match these codes.
		switch (v.getId()) {
            case R.id.bibleName:
            case R.id.imgVerse:
                intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
			case R.id.btn_share:
				// With permission, the card is shared at once; without it, the dialog is shown and
				// sharing continues in onPermissionsGranted or onPermissionsDenied.
				if (EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(verseContainer, true, "all");
				} else {
					// Do not have permissions, request them now
					PermissionRequest request = buildPermissionDialog(12,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					EasyPermissions.requestPermissions(request);
				}
				break;
			case R.id.btn_face:
				if (EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(verseContainer, true, "fb");
				} else {
					PermissionRequest request = buildPermissionDialog(13,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					EasyPermissions.requestPermissions(request);
				}
				break;
			case R.id.btn_whats:
				if (EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(verseContainer, true, "wp");
				} else {
					PermissionRequest request = buildPermissionDialog(14,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					EasyPermissions.requestPermissions(request);
				}
				break;
			case R.id.btn_ig:
				if (EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(verseContainer, true, "ig");
				} else {
					PermissionRequest request = buildPermissionDialog(15,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					EasyPermissions.requestPermissions(request);
				}
				break;
			case R.id.btn_reload:
				// Reload starts a fresh copy of this screen and finishes the current one;
				// CLEAR_TOP keeps copies from stacking.
				intent = new Intent(this, VerseShareActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// A chosen verse is passed again, with the background from
				// helper.getImageBackground. A random verse passes nothing, so the new instance
				// draws another random verse. No "ref" is passed, so back from the new instance
				// goes to HomeActivity.
				if (!isRandomVerse) {
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("v_text", verseText);
					intent.putExtra("b_name", bookName);
					intent.putExtra("v_number", verseNumber);
					intent.putExtra("c_number", chapterNumber);
					intent.putExtra("b_id", bookId);
					intent.putExtra("imgBg", helper.getImageBackground(appContext));
				}
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Even when permission is denied, the image is still shared, with false telling
		// getImageUri that the permission is missing.
		analytics.logEvent(appContext,"Permission", "Write external", "Denied");
		switch (requestCode) {
			case 12:
				shareImage(verseContainer, false, "all");
				break;
			case 13:
				shareImage(verseContainer, false, "fb");
				break;
			case 14:
				shareImage(verseContainer, false, "wp");
				break;
			case 15:
				shareImage(verseContainer, false, "ig");
				break;
			default:
				break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// A granted request repeats the share the user asked for, with true as the permission
		// flag.
		analytics.logEvent(appContext,"Permission", "Write external", "Granted");
		switch (requestCode) {
			case 12:
				shareImage(verseContainer, true, "all");
				break;
			case 13:
				shareImage(verseContainer, true, "fb");
				break;
			case 14:
				shareImage(verseContainer, true, "wp");
				break;
			case 15:
				shareImage(verseContainer, true, "ig");
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Without a referrer, null or empty, open HomeActivity first so back does not leave the
		// app. Either way this screen finishes.
		if (referrer == null || referrer.equals("")) {
			Intent mainIntent = new Intent(this, HomeActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, since window features must be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = VerseShareActivity.this;
		//5.0+ layout
		setContentView((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.grievous_mine
				: R.layout.themselves_prophecy);
		ActionBar actionBar = getSupportActionBar();
		helper.applyWindowTheme(this.appContext,
				getWindow());

		verseContainer = findViewById(R.id.verseImg);
		adContainer = findViewById(R.id.afterAds);
		FrowarConsu verseTextView = findViewById(R.id.verseTitle);
		TextView verseNumberTextView = findViewById(R.id.verseNumber);
		TextView pkgNameView = findViewById(R.id.pkgName);
		pkgNameView.setText(this.appContext.getPackageName());
		nativeAdLayoutRes = R.layout.jacobs_shall;
		fbAdLayoutRes = R.layout.twentieth_samaria;
		// These are defaults until layoutRunnable measures the ad container; 15 is also the base
		// size used for the verse text below.
		verseTextSize = 15;

		if (actionBar != null) {
			actionBar.hide();
		}

		// Capture Screen analytics view
		if (analytics != null) {
			analytics.logScreen(this, "After");
		}

		SharedPreferences purchased = helper
				.getPrefs(appContext);
		// Either flag in the prefs, or being offline, skips all ads.
		boolean isPurchased = purchased.getBoolean("isPurchased", false);
		boolean noBanner = purchased.getBoolean("noBanner", false);
		if (helper.isOnline(appContext) && !noBanner && !isPurchased) {
			// Online and ads not turned off: load banner ads
			int bannerSelect = helper.getBannerType(this);
			// Type 0 clears the container and then starts with Facebook native; 1 also starts with
			// Facebook native; 2 starts with AdMob native; 3 goes straight to the web banner; any
			// other value loads nothing.
			switch (bannerSelect) {
				case 0:
					if (adContainer != null) {
						adContainer.removeAllViews();
					}
					loadFacebookNativeAd();
					break;
				case 1:
					loadFacebookNativeAd();
					break;
				case 2:
					loadNativeAd();
					break;
				case 3:
					loadWebBanner();
					break;
				default:
					break;
			}
		}

		Bundle extra = getIntent().getExtras();
		// Intent extras take priority. The saved Bundle is read only when the intent has no
		// extras, and the database only when neither exists.
		if (extra != null) {
			// Verse passed in by the caller
			verseText = extra.getString("v_text");
			bookName = extra.getString("b_name");
			verseNumber = extra.getInt("v_number");
			chapterNumber = extra.getInt("c_number");
			bookId = extra.getInt("b_id");
			chapterCount = extra.getInt("ChapQuant");
			backgroundImage = extra.getInt("imgBg");
			// referrer is set only here and from saved state; random verses leave it null, so back
			// goes to HomeActivity.
			referrer = extra.getString("ref");
			extra.getString("from");
		} else if (savedInstanceState != null) {
			// Restore value of members from saved state
			verseText = savedInstanceState.getString("v_text");
			bookName = savedInstanceState.getString("b_name");
			verseNumber = savedInstanceState.getInt("v_number");
			chapterNumber = savedInstanceState.getInt("c_number");
			bookId = savedInstanceState.getInt("b_id");
			chapterCount = savedInstanceState.getInt("ChapQuant");
			backgroundImage = savedInstanceState.getInt("imgBg");
			referrer = savedInstanceState.getString("ref");
		} else {
			// No verse given, show a random verse
			// Database access operations
			isRandomVerse = true;
			// The row layout is index 0 verse number, 1 book id, 2 chapter, 3 book name and 4
			// verse text. An empty result leaves the fields at null and 0.
			BibleDatabase dbHelper = new BibleDatabase(this.appContext);
			dbHelper.open();
			ArrayList<String> data = dbHelper.getRandomVerse();
			if (data.size() > 0) {
				verseText = data.get(4);
				bookName = data.get(3);
				verseNumber = Integer.parseInt(data.get(0));
				chapterNumber = Integer.parseInt(data.get(2));
				bookId = Integer.parseInt(data.get(1));
				chapterCount = dbHelper.getChapterCount(bookId);
				backgroundImage = helper.getImageBackground(appContext);
			}
			dbHelper.close();
		}

		// The ids are joined without separators: package "x", book 1, chapter 12 and verse 3 give
		// "x_1123".
		imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

		// Set Verse Image BG
		verseContainer.setBackground(helper.getBackgroundDrawable(appContext,
				backgroundImage));

		// Fade In animation
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		verseContainer.startAnimation(fadeIn);

		// Set Verse Title
		StringBuilder verseTitle = new StringBuilder();
		verseTitle.append("\"");
		verseTitle.append(verseText);
		verseTitle.append("\"");

		StringBuilder referenceBuilder = new StringBuilder();
		// For example, book "John", chapter 3 and verse 16 give "John 3:16".
		referenceBuilder.append(bookName).append(" ").append(chapterNumber).append(":").append(verseNumber);
		reference = referenceBuilder.toString();

		// helper.getTextSize receives the base size and the quoted text, so the final sp size can
		// depend on the text.
		verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.getTextSize(verseTextSize, verseTitle.toString()));
		verseTextView.setText(verseTitle.toString());

		verseNumberTextView.setText(reference);
		verseTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The verse text and the reference both open the verse's chapter with the same
				// arguments.
				helper.openChapter(appContext, bookName, chapterNumber,
						bookId, verseNumber, chapterCount, 1);
			}
		});
		verseNumberTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helper.openChapter(appContext, bookName, chapterNumber,
						bookId, verseNumber, chapterCount, 1);
			}
		});
		// Pick ad layouts and text size from the height of the ad container
		layoutRunnable = new Runnable() {
			@Override
			public void run() {
				// The height in dp picks the tier: up to 150 is small, up to 190 medium, up to 200
				// large, and anything above is big. A 170 dp container gets text size 12 and the
				// jacobs_shall and twentieth_samaria layouts.
				int containerHeightDp = helper.pxToDp(appContext, adContainer.getHeight());
				if (containerHeightDp <= 150) {
					//small screen
					verseTextSize = 9;
					nativeAdLayoutRes = R.layout.searcheth_board;
					fbAdLayoutRes = R.layout.heaven_habitation;
				} else if (containerHeightDp > 150 && containerHeightDp <= 190) {
					//medium screen
					verseTextSize = 12;
					nativeAdLayoutRes = R.layout.jacobs_shall;
					fbAdLayoutRes = R.layout.twentieth_samaria;
				} else if (containerHeightDp > 190 && containerHeightDp <= 200) {
					verseTextSize = 13;
					nativeAdLayoutRes = R.layout.stumble_divining;
					fbAdLayoutRes = R.layout.syrians_neither;
				} else {
					//big screen
					verseTextSize = 17;
					nativeAdLayoutRes = R.layout.children_pouring;
					fbAdLayoutRes = R.layout.debbora_cubits;
				}
			}

		};
		// Run once the ad container has been laid out
		adContainer.post(layoutRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each ad view and the web view are destroyed so no ad keeps running after the screen is
		// gone.
		if (admobNativeAdView != null) {
			admobNativeAdView.destroy();
		}

		if (admobBannerView != null) {
			admobBannerView.destroy();
		}

		if (bannerWebView != null) {
			bannerWebView.destroy();
		}

		if (admobMediaView != null) {
			admobMediaView.removeAllViews();
		}

		if (adContainer != null) {
			adContainer.removeCallbacks(layoutRunnable);
		}

		if (adContainer != null) {
			adContainer.removeAllViews();
		}
		// The Facebook ad is destroyed and set to null, so onAdLoaded's null check stops if it is
		// called afterwards.
		if (fbNativeAd != null) {
			fbNativeAd.destroy();
			fbNativeAd.unregisterView();
			fbNativeAd = null;
		}
		if (fbAdLayout != null) {
			fbAdLayout.removeAllViews();
			fbAdLayout = null;
		}

		if (fbNativeAdListener != null) {
			fbNativeAdListener = null;
		}
		if (fbIconView != null) {
			fbIconView.destroy();
		}
		if (fbMediaView != null) {
			fbMediaView.destroy();
		}
	}

	@Override
	public void onPause() {
		// The web banner is paused only when online; the AdMob banner is paused whenever it
		// exists.
		if (helper.isOnline(this)) {
			if (bannerWebView != null) {
				bannerWebView.onPause();
			}
		}
		if (admobBannerView != null) {
			admobBannerView.pause();
		}
		if (adContainer != null) {
			adContainer.removeCallbacks(layoutRunnable);
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied with the original request code.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		if (admobBannerView != null) {
			admobBannerView.resume();
		}
		if (helper.isOnline(this)) {
			if (bannerWebView != null) {
				bannerWebView.onResume();
			}
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match what onCreate reads back, so a recreated screen without extras restores
		// the same verse and referrer.
		outState.putInt("ChapQuant", chapterCount);
		outState.putString("v_text", verseText);
		outState.putString("b_name", bookName);
		outState.putInt("v_number", verseNumber);
		outState.putInt("c_number", chapterNumber);
		outState.putInt("b_id", bookId);
		outState.putInt("imgBg", backgroundImage);
		outState.putString("ref", referrer);
	}

}
