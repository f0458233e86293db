/*
 * Runs a single AdMob banner as a framework ad backend, with the banner placed inside an AdBorder
 * that draws the frame, the remove-ad button and the offline fallback. The constructor reads every
 * setting, picks the largest standard size that fits the screen and has an identifier, derives the
 * pixel size and throws if no usable identifier or size results. init() builds the border and the
 * banner view and registers for activity lifecycle events. requestAd() and setAdVisibility() then
 * drive loading and showing. The SDK listener callbacks update the border and forward events to
 * AdManager only while the border is visible.
 */
package com.hg.framework;

import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.hg.framework.manager.AdBackend;
import com.hg.framework.manager.AdBorder;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends AdListener so the instance itself receives the banner's load, open and close events once
 * init() has registered it on the banner view.
 */
public class AdBackendAdmob extends AdListener implements AdBackend, IActivityLifecycleListener {
  /**
   * Null until the first init() call and again after dispose(); the methods that touch it check
   * for null first.
   */
  private AdMobBannerView bannerView;
  private final boolean borderEnabled;
  private final int borderSize;
  private final String borderColor;
  /**
   * One of BANNER, FULL_BANNER or LEADERBOARD, fixed at construction by chooseAdSize.
   */
  private final AdSize adSize;
  /**
   * Width in screen pixels, already scaled by display density, and the full screen width when a
   * border is enabled.
   */
  private final int adWidth;
  /**
   * Height in screen pixels; when a border is enabled it includes the border size, which is added
   * in ad units before scaling.
   */
  private final int adHeight;
  private final String adIdentifier;
  private final String anchor;
  private final boolean removeAdButtonDisabled;
  private final String pluginName;
  private final String offlineBannerUrl;
  private final boolean removeAdBorderClickDisabled;
  /**
   * Passed to the SDK's global request configuration in init(), so it affects every ad request in
   * the process.
   */
  private final List<String> testDeviceIds;
  private final boolean useDfp;
  private final boolean debugLogs;

  /**
   * Created by init() and cleared by dispose(); the SDK callbacks, requestAd() and the animation
   * methods use it without a null check, so they need init() to have run.
   */
  private AdBorder border;
  private boolean initialized = false;

  /**
   * Creates a new AdBackendAdmob instance. All settings are passed through the hashmap
   * which maps the keys from the config files to a string representation of the values.
   * 
   * @param name Name of this AdBackend instance
   * @param settings HashMap containing all the settings
   * @throws IllegalArgumentException if the plugin cannot create a valid ad from the provided settings
   */
  public AdBackendAdmob(final String name, final HashMap<String, String> settings) {
      pluginName = name;
      debugLogs = FrameworkWrapper.getBooleanProperty("admob.debug.logs", settings, false);
      String bannerIdentifier = FrameworkWrapper.getStringProperty("admob.banner.id", settings, "");
      if (bannerIdentifier.isEmpty()) {
        bannerIdentifier = null;
      }
      String tabletIdentifier = FrameworkWrapper.getStringProperty("admob.tablet.id", settings, "");
      if (tabletIdentifier.isEmpty()) {
        tabletIdentifier = null;
      }
      String leaderboardIdentifier = FrameworkWrapper.getStringProperty("admob.leaderboard.id", settings, "");
      if (leaderboardIdentifier.isEmpty()) {
        leaderboardIdentifier = null;
      }
      borderEnabled = FrameworkWrapper.getBooleanProperty("admob.border.enabled", settings, false);
      borderSize = borderEnabled ? FrameworkWrapper.getIntegerProperty("admob.border.size", settings, 16) : 0;

      // Offsets stay zero when a border is enabled, so the size choice then uses the full decor
      // view.
      int offsetX = 0;
      int offsetY = 0;
      
      if (!borderEnabled) {
        // The configured offsets are scaled by the cocos2d scale factor so they can be subtracted
        // from the decor view's pixel size in chooseAdSize.
        float scaleFactor = FrameworkWrapper.getFloatProperty("admanager.internal.cocos2d.scalefactor", settings, 1.0f);
        offsetX = (int)(FrameworkWrapper.getIntegerProperty("admob.border.x", settings, 0) * scaleFactor);
        offsetY = (int)(FrameworkWrapper.getIntegerProperty("admob.border.y", settings, 0) * scaleFactor);
      }
      DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
      
      adSize = chooseAdSize((tabletIdentifier != null), (leaderboardIdentifier != null), offsetX, offsetY);

      // chooseAdSize returns LEADERBOARD only when a leaderboard id exists, and FULL_BANNER only
      // when a tablet id exists, so this mapping yields null only in the BANNER fallback without a
      // banner id.
      if (adSize == AdSize.LEADERBOARD) {
        adIdentifier = leaderboardIdentifier;
      } else if (adSize == AdSize.FULL_BANNER) {
        adIdentifier = tabletIdentifier;
      } else if (adSize == AdSize.BANNER) {
        adIdentifier = bannerIdentifier;
      } else {
        adIdentifier = null;
      }

      int h;

      if (borderEnabled && borderSize > 0) {
        // with a border the banner spans the full screen width
        // and the border is added to the banner's height.
        adWidth = metrics.widthPixels;
        h = adSize.getHeight() + borderSize;
      } else {
        // Example without a border: BANNER is 320x50, so at density 2 the size is 640 by 100
        // pixels.
        adWidth = (int)(adSize.getWidth() * metrics.density);
        h = adSize.getHeight();
      }

      // Example with a border of 16 on a BANNER at density 2: h is 50 + 16 = 66, so adHeight is
      // 132, while adWidth is the screen's pixel width.
      adHeight = (int)(h * metrics.density);

      useDfp = FrameworkWrapper.getBooleanProperty("admob.use.dfp", settings, false);

      anchor = FrameworkWrapper.getStringProperty("admob.anchor", settings, "top|center");
      borderColor = FrameworkWrapper.getStringProperty("admob.border.colorARGB", settings, "FF000000");
      // The remove-ad button is disabled by default unless a border is enabled; AdBorder receives
      // the inverse as its button flag.
      removeAdButtonDisabled = FrameworkWrapper.getBooleanProperty("admob.disable.removead.button", settings, !borderEnabled);
      offlineBannerUrl = FrameworkWrapper.getStringProperty("admob.offlinebanner.url", settings, null);
      removeAdBorderClickDisabled = FrameworkWrapper.getBooleanProperty("admob.disable.removead.border.click", settings, false);
      
      testDeviceIds = new ArrayList<String>();
      // DO NOT ADD OTHER DEVICES HERE!
      testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
      
      // Semicolon-separated ids are appended after the built-in one; each piece is added as it
      // stands, without trimming.
      final String testIds = FrameworkWrapper.getStringProperty("admob.debug.test.devices", settings, null);
      if (testIds != null) {
        String[] ids = testIds.split(";");
        if (ids != null) {
          for (int i = 0; i < ids.length; i++) {
            testDeviceIds.add(ids[i]);
          }
        }
      }
      
      // Validation runs last, so every field is assigned before the exception; the error log names
      // each missing piece before the constructor throws.
      if (adIdentifier == null || adWidth == 0 || adHeight == 0) {
        StringBuilder builder = new StringBuilder();
        builder.append("AdBackendAdMob(");
        builder.append(pluginName);
        builder.append("): ctor()\n");
        builder.append("    ERROR creating the plugin");
        
        if (adIdentifier == null) {
          builder.append("\n");
          builder.append("    Missing ad identifier that fits the current screen resolution, use either ");
          builder.append("admob.banner.id");
          builder.append(", ");
          builder.append("admob.tablet.id");
          builder.append(" or ");
          builder.append("admob.leaderboard.id");
          builder.append("to set a valid identifier");
        }
        
        if (adWidth == 0 || adHeight == 0) {
          builder.append("\n");
          builder.append("    Failed to determine the correct ad size");
        }

        FrameworkWrapper.logError(builder.toString());
        throw new IllegalArgumentException("Failed to create AdBackendAdMob module: " + pluginName);
      }
      
  }

  /**
   * Decides if the screen is big enough in order to hold the next size or not.
   * Also checks if it is wise to use this size, because the aspect ratio could be terrible.
   * 
   * @param showTabletAds Do we have a valid identifier for the tablet size?
   * @param showLeaderboardAds Do we have a valid identifier for the leaderboard size?
   * @param leftOffset Pixels to subtract from the width
   * @param bottomOffset Pixels to subtract from the height
   */
  private AdSize chooseAdSize(boolean showTabletAds, boolean showLeaderboardAds, int leftOffset, int bottomOffset) {
  	// Sizes are compared in density-independent units, the same units AdSize.getWidth and
  	// getHeight use.
  	DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
    View v = FrameworkWrapper.getActivity().getWindow().getDecorView();

    // Example: a 1080x1920 decor view at density 2 with no offsets gives w = 540 and h = 960.
    // LEADERBOARD needs a width of 728 and fails, while FULL_BANNER needs 468 wide and 60 high
    // against 960 * 0.2 = 192, so it is picked if a tablet id exists.
    float w = (v.getWidth() - leftOffset) / metrics.density;
    float h = (v.getHeight() - bottomOffset) / metrics.density;

    // The 0.2 factor keeps the banner at no more than a fifth of the usable height, and the larger
    // size is tried first.
    if (showLeaderboardAds && w >= AdSize.LEADERBOARD.getWidth() && (h * 0.2f) >= AdSize.LEADERBOARD.getHeight()) {
    	return AdSize.LEADERBOARD;
    }

    if (showTabletAds && w >= AdSize.FULL_BANNER.getWidth() && (h * 0.2f) >= AdSize.FULL_BANNER.getHeight()) {
    	return AdSize.FULL_BANNER;
    }

    return AdSize.BANNER;
  }

/**
 * Converts the AdMob error code to the internal framework error code
 * 
 * @param error AdMob error code
 * @return Matching framework error code
 */
private AdError toAdError(int error) {
      // Only the three listed SDK codes have framework counterparts; any other code is reported as
      // unknown.
      switch (error) {
      case AdRequest.ERROR_CODE_NO_FILL:
        return AdError.AD_ERROR_NO_FILL;

      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        return AdError.AD_ERROR_INVALID_REQUEST;

      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        return AdError.AD_ERROR_NETWORK;

      default:
        return AdError.AD_ERROR_UNKNOWN;
      }
  }

  /**
   * Fires an error callback or loads a new ad.
   */
  private void loadBannerOrFail() {
    // Without a banner view no request can be made, so the border is told the ad failed and
    // listeners get an invalid-request failure at once.
    if (bannerView == null) {
      border.adFailed();
      AdManager.fireOnRequestAdFailure(pluginName, AdError.AD_ERROR_INVALID_REQUEST);
    } else {
      bannerView.loadAd();
    }
  }

/**
 * Called when the Ad is no longer visible.
 */
  private void onAdHidden() {
  }

  @Override
  public void dispose() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): dispose()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // Unregisters first so onPause and onResume stop reaching a banner that is about to be
    // destroyed.
    PluginRegistry.unregisterActivityLifecycleListener(this);

    if (bannerView != null) {
      onAdHidden();
      bannerView.destroy();
      bannerView = null;
    }
    
    if (border != null) {
      // Takes the border and the ad view it holds off screen; a later init() builds a new border.
      border.removeFromSuperView();
      border = null;
    }
  }

  @Override
  public int getAdHeight() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): getAdHeight()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    return adHeight;
  }

  @Override
  public int getAdWidth() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): getAdWidth()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    return adWidth;
  }

  @Override
  public void init() {
      // Called on every init(), before the initialized check, unlike the setup that follows.
      MobileAds.initialize(FrameworkWrapper.getActivity());

    // Unscaled ad units; the border handles its own scaling and the border size.
    Point size = new Point(adSize.getWidth(), adSize.getHeight());
    
      // The border is built on the first init() call and again after dispose(). The check below
      // keeps SDK setup, listener registration and the banner view from being created twice. The
      // size passed here is in unscaled ad units.
      if (border == null) {
        border = new AdBorder(FrameworkWrapper.getActivity(), size, anchor, borderColor,
                            (borderEnabled ? borderSize : 0), offlineBannerUrl, pluginName,
                            !removeAdButtonDisabled, removeAdBorderClickDisabled);
      }

      if (initialized) {
        return;
      }
      
      // The test device list is applied once, before the banner view is created, so the first
      // request already uses it.
      RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
      builder.setTestDeviceIds(testDeviceIds);
      MobileAds.setRequestConfiguration(builder.build());
      // Registration lets onPause and onResume forward to the banner view.
      PluginRegistry.registerActivityLifecycleListener(this);
    
      bannerView = new AdMobBannerView(useDfp, adIdentifier, adSize);

      bannerView.setAdListener(this);
      // The border must exist before this call, which is why it is built above the initialized
      // check.
      border.setAdView(bannerView.getAdView());
      initialized = true;
    
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): init()\n" +
                                "    SDK Version: " + MobileAds.getVersion().toString() + "\n" +
                                "    Ad Identifier: " + adIdentifier + "\n" +
                                "    DFP enabled: " + (useDfp ? "true" : "false") + "\n" +
                                "    Ad Size: " + adSize.getWidth() + "x" + adSize.getHeight() + "\n" +
                                "    Ad Size (scaled): " + adWidth + "x" + adHeight + "\n" +
                                "    Ad alignment: " + anchor + "\n" +
                                "    Border enabled: " + (!borderEnabled ? "false" : "true") + "\n" +
                                "    Border size: " + borderSize + "\n" +
                                "    Border color: " + borderColor + "\n" +
                                "    Offline Banner: " + offlineBannerUrl + "\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }

  @Override
  public void onAdClosed() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): onAdClosed()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // Closed events reach AdManager only while the border is shown, and the same rule holds for
    // load, failure and open events below.
    if (border.isVisible()) {
      AdManager.fireOnDismissAd(pluginName);
    }
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error) {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): onAdFailedToLoad()\n" +
                                "    Error: " + error.getCode() +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // The border is told about the failure even when hidden, so its own state stays current while
    // framework listeners hear nothing.
    border.adFailed();
    if (border.isVisible()) {
      // The SDK's error code is mapped to a framework code; unmapped codes become
      // AD_ERROR_UNKNOWN.
      AdManager.fireOnRequestAdFailure(pluginName, toAdError(error.getCode()));
    }
  }

  @Override
  public void onAdLoaded() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): onAdLoaded()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // Always updates the border; AdManager hears of success only if the border is visible.
    border.adReceived();
    if (border.isVisible()) {
      AdManager.fireOnRequestAdSuccess(pluginName);
    }
  }

  @Override
  public void onAdOpened() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): onAdOpened()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    if (border.isVisible()) {
      AdManager.fireOnPresentAd(pluginName);
    }
  }
  

  @Override
  public void onCreate() {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onRestart() {
  }

  @Override
  public void onPause() {
      // Forwards the activity pause to the banner; it does nothing before init() or after
      // dispose().
      if (bannerView != null) {
        bannerView.pause();
      }
  }

  @Override
  public void onResume() {
      if (bannerView != null) {
        bannerView.resume();
      }
  }

  @Override
  public void requestAd() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): requestAd()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // The ad view can be missing after setAdVisibility(false) destroyed it on API level 19, so it
    // is rebuilt and reattached before loading.
    if (bannerView != null && bannerView.getAdView() == null) {     
        bannerView.createAdView(useDfp, adIdentifier, adSize);
      border.setAdView(bannerView.getAdView());
    }
    // The border is made visible before loading so the load callbacks pass their visibility check
    // and report to AdManager.
    border.setVisible(true);
    loadBannerOrFail();
  }

  @Override
  public void setAdVisibility(boolean visible) {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): setAdVisibility()\n" +
                                "    Visibility: " + (visible ? "true" : "false") + "\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // Acts only on a real change, so repeated calls with the same value neither reload nor pause
    // the banner, and nothing happens before init().
    if (border != null && border.isVisible() != visible) {
      if (visible) {
        if (bannerView != null) {
          if (bannerView.getAdView() == null) {     
        	  bannerView.createAdView(useDfp, adIdentifier, adSize);
            border.setAdView(bannerView.getAdView());
          }
          // Showing resumes the paused banner and asks for a fresh ad instead of reusing the last
          // one.
          bannerView.resume();
          
          loadBannerOrFail();
        }
      } else {
        if (bannerView != null) {
          bannerView.pause();
          // On API level 19 only, hiding also destroys the ad view and detaches it from the
          // border; requestAd() and the show path above rebuild it.
          if (FrameworkWrapper.getSDKVersion() == Build.VERSION_CODES.KITKAT) {
            bannerView.destroyAdView();
            border.setAdView(null);
          }
          onAdHidden();
        }
      }
    // The border's visibility is updated last, after the banner has been resumed or paused.
    border.setVisible(visible);
    }
  }

  @Override
  public void startRemoveAdButtonAnimation() {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): startRemoveAdButtonAnimation()\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // Animation state lives in the border; this only forwards the call.
    border.startRemoveAdButtonAnimation();
  }

  @Override
  public void stopRemoveAdButtonAnimation(boolean reenableButton) {
    if (debugLogs) {
      FrameworkWrapper.logDebug("AdBackendAdMob(" + pluginName + "): stopRemoveAdButtonAnimation()\n" +
                                "    Reenable Button: " + (reenableButton ? "true" : "false") + "\n" +
                                "    Thread: " + FrameworkWrapper.getThreadInfo());
    }
    // The flag tells the border whether the remove-ad button becomes usable again once the
    // animation stops.
    border.stopRemoveAdButtonAnimation(reenableButton);
  }
}
