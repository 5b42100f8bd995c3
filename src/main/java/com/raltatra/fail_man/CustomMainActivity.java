/*
 * Sets up a game activity's ad networks at creation and serves an interstitial by one weighted
 * random draw over the static chance fields. When the drawn network has nothing ready, most
 * branches fall back to AdMob. Reward videos try AdColony or Vungle first and the other as backup.
 * The outcome reaches GameUtils only later, through the SDK listeners. Readiness flags are written
 * by SDK callbacks and read by the show methods, and lifecycle overrides forward events to the
 * SDKs under the same chance checks used at setup. Billing callbacks report owned products to
 * GameUtils and pass the hint-point purchase to consumePurchase.
 */
package com.raltatra.fail_man;

import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.VideoAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.raltatra.engine.GameUtils;
import com.raltatra.engine.MainActivity;
import com.raltatra.engine.Logger;
import com.raltatra.engine.util.Inventory;
import com.raltatra.engine.util.Purchase;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Locale;
import java.util.Map;

public class CustomMainActivity extends MainActivity implements AdColonyAdAvailabilityListener
{
    //sdk chance
    private static double revmobChance = 0.2;
    /**
     * These chances are stacked in this order into cumulative bounds in showInterstitialAd. With
     * the values here the bounds end at 0.2, 0.2, 0.45, 0.45, 0.45, 0.45, 0.55 and 0.7, which
     * leaves 0.3 of draws for the AdMob branch. Several SDKs also skip setup or lifecycle calls
     * when their chance is zero.
     */
    private static double chartboostChance = 0.0;
    private static double adColonyChance = 0.25;
    /**
     * Gates only the Flurry interstitial; initFlurry builds the Flurry agent whatever this value
     * is.
     */
    private static double flurryChance = 0.0;
    /**
     * While zero, initInmobi creates no InMobi interstitial and inmobiInterstitial stays null.
     */
    private static double inmobiChance = 0.0;
    private static double heyzapChance = 0.0;
    /**
     * Being positive, this alone makes initHeyzap start Heyzap and fetch a video, even though
     * heyzapChance is zero.
     */
    private static double heyzapVideoChance = 0.1;
    /**
     * Checked by showVungleVideo only; reward plays from Vungle ignore it.
     */
    private static double vungleChance = 0.15;

    private InterstitialAd admobInterstitial;
    private AdView banner;
    private RevMob revmobSession;
    private RevMobFullscreen revmobFullscreen;
    /**
     * Reset to false at the start of every load and set true by that load's callback, so
     * showRevmobInterstitial shows only an ad it has not shown yet.
     */
    private boolean revmobFullscreenLoaded = false;
    /**
     * These three ids are compared with purchase SKUs. Only the hint-point product is consumed;
     * the others are just reported to GameUtils.
     */
    private String hintPointProductId = "raltatra_trollface_3_hintpoint";
    private String removeAdsProductId = "raltatra_trollface_removeads";
    private String unlockAllProductId = "raltatra_trollface_unlock_all_levels";
    private FlurryAdInterstitial flurryInterstitial = null;
    private InMobiInterstitial inmobiInterstitial  = null;
    /**
     * Both zone flags are written only by onAdColonyAdAvailabilityChange, and they start false
     * until AdColony reports a zone.
     */
    private boolean adColonyZoneReady = false;
    private boolean adColonyRewardZoneReady = false;
    /**
     * While false, the banner branches in initAdmob, onPause, onResume and onStop are all skipped.
     */
    private boolean bannerEnabled = false;

    /**
     * Attached to every AdColony interstitial created in showAdColonyInterstitial; its handlers
     * only log.
     */
    private AdColonyAdListener adColonyListener = new AdColonyAdListener()
    {

        @Override
        public void onAdColonyAdStarted(AdColonyAd ad) {
            Logger.logInfo("AD", "onAdColonyAdStarted");

        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
            Logger.logInfo("AD", "onAdColonyAdAttemptFinished " + ad.a() + " " + ad.b());
        }
    };
    /**
     * Passed to the InMobi interstitial built in initInmobi; a successful load is logged and every
     * other event is ignored.
     */
    private InMobiInterstitial.InterstitialAdListener inmobiListener = new InMobiInterstitial.InterstitialAdListener(){

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inmobi) {
            Logger.logInfo("AD", "on inmobi load succeeded");
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inmobi, InMobiAdRequestStatus status) {
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inmobi) {

        }

        @Override
        public void onAdDismissed(InMobiInterstitial inmobi) {

        }

        @Override
        public void onAdInteraction(InMobiInterstitial inmobi, Map<Object, Object> params) {

        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inmobi, Map<Object, Object> rewards) {

        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inmobi) {

        }

    };
	 /**
	  * Returns true from each should-request and should-display hook, so Chartboost is never
	  * blocked by this delegate.
	  */
	 private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
	        @Override
	        public boolean shouldRequestInterstitial(String location) {
	            Log.i("CB", "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
	           return true;
	        }

	        @Override
	        public boolean shouldDisplayInterstitial(String location) {
	            Log.i("CB", "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
	            return true;
	        }

	        @Override
	        public void didCacheInterstitial(String location) {
	            Log.i("CB", "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
	        }

	        @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                Log.i("CB", String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
                return true;
            }

	        @Override
	        public void didCompleteRewardedVideo(String location, int reward) {
	            Logger.logInfo("AD", "didCompleteRewardedVideo:" + location + Integer.toString(reward));
	            // The location and reward amount go to GameUtils unchanged.
	            GameUtils.onWatchRewardOver(location, reward);
	        }

	        @Override
	        public void didDismissRewardedVideo(String location) {
	            Logger.logInfo("AD", "didDismissRewardedVideo");
	        }

	    };

	/**
	 * Registered on the VunglePub singleton in initVungle, so the plays started by showVungleVideo
	 * and by showVungleRewardVideo both go through this one listener.
	 */
	private final EventListener vungleListener = new EventListener(){

            @Override
            @Deprecated
            public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

            }

            @Override
            public void onAdStart() {
            }

            @Override
            public void onAdEnd(boolean isComplete, boolean isCTAClicked) {
                // A completed view reports a reward of 1 under an empty location; an ad ended
                // early reports failure under the same empty location.
                if (isComplete)
                    GameUtils.onWatchRewardOver("", 1);
                else
                    GameUtils.onWatchRewardFailed("");
            }

            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {

            }

            @Override
            public void onAdUnavailable(String reason) {

            }
	    
	};
	
	 /**
	  * Registered in initAdColony only when adColonyChance is positive. Results are reported under
	  * the location "adcolonyReward".
	  */
	 private AdColonyV4VCListener adColonyRewardListener = new AdColonyV4VCListener()
	 {

         @Override
         public void onAdColonyV4VCReward(AdColonyV4VCReward rewardEvent) {
             Logger.logInfo("AD", "onAdColonyV4VCReward:" + Boolean.toString(rewardEvent.a()));
             if (rewardEvent.a())
                 GameUtils.onWatchRewardOver("adcolonyReward", 1);
             else
                 GameUtils.onWatchRewardFailed("adcolonyReward");
         }
     };
         
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.logInfo("LIFE", "CustomMainActivity.onCreate");

        super.onCreate(savedInstanceState);

        // The content view must be set before findViewById can find gameLayout.
        setContentView(R.layout.game_layout);

        layout = findViewById(R.id.gameLayout);

        loadAssets();
        showSplash(R.mipmap.splash);
        logAdChances();
        // initAdmob, initChartboost and initVungle set up their SDK whatever the chances are, and
        // initFlurry always starts the Flurry agent. The remaining init methods check their own
        // chance fields first.
        initRevmob();
        initAdmob();
        initChartboost();

        initFlurry();
        initAdColony();
        initInmobi();
        initHeyzap();
        initVungle();
    }

    /**
     * Vungle is set up regardless of vungleChance, because showRewardVideo plays reward videos from
     * it without checking that chance.
     */
    public void initVungle()
    {
        VunglePub.getInstance().init(this, getString(R.string.VungleAppID));
        VunglePub.getInstance().setEventListeners(this.vungleListener);
    }

    public void initHeyzap()
    {
        // Starts Heyzap when either Heyzap chance is positive. The video is fetched at once so
        // that VideoAd.isAvailable in showHeyzapVideo can become true.
        if (CustomMainActivity.heyzapChance > 0 || CustomMainActivity.heyzapVideoChance > 0)
        {
            HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", CustomMainActivity.this);
            VideoAd.fetch();
        }
    }

    public void initInmobi(){
        if (CustomMainActivity.inmobiChance > 0)
        {
            InMobiSdk.init(getApplicationContext(), "YOUR_INMOBI_ACCOUNT_ID");
            // The placement resource is parsed as a long. A non-numeric value throws
            // NumberFormatException out of onCreate, but only when inmobiChance is positive.
            inmobiInterstitial = new InMobiInterstitial(getApplicationContext(), Long.parseLong(getString(R.string.InmobiPlacementID)), inmobiListener);
            // A first load is started here so that isReady can be true by the first show.
            inmobiInterstitial.load();
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean isZoneAvailable, String zoneId) {
        // The interstitial zone is checked first, so if both resources held the same id only
        // adColonyZoneReady would follow it. An unknown id is logged and changes neither flag.
        if (getString(R.string.AdcolonyZoneID).equals(zoneId))
            adColonyZoneReady = isZoneAvailable;
        else if (getString(R.string.AdcolonyRewardZoneID).equals(zoneId))
            adColonyRewardZoneReady = isZoneAvailable;
        else
            Logger.logError("AD", "onAdColonyAdAvailabilityChange, unknow adcolony zoneID " + zoneId);

        Logger.logInfo("AD", "onAdColonyAdAvailabilityChange:" + Boolean.toString(isZoneAvailable) + " " + zoneId + " " + adColonyZoneReady + " " + adColonyRewardZoneReady);
    }

    public void initAdColony()
    {
        //init adcolony
        Logger.logInfo("AD", "setupAdColony");
        // Configures AdColony only when adColonyChance is positive. A reward zone resource of
        // "none" configures just the interstitial zone. No availability is then expected for a
        // reward zone, so adColonyRewardZoneReady is not expected to turn true and showRewardVideo
        // falls back to Vungle. Listeners are added after configure.
        if (adColonyChance > 0)
        {
            if (getString(R.string.AdcolonyRewardZoneID).equals("none"))
            {
                Logger.logInfo("AD", "has no adcolony reward video");
                AdColony.configure(this, "version:1.1.3,store:google", this.getString(R.string.AdcolonyAppID), this.getString(R.string.AdcolonyZoneID));
            }
            else
                AdColony.configure(this, "version:1.1.3,store:google", this.getString(R.string.AdcolonyAppID), this.getString(R.string.AdcolonyZoneID), this.getString(R.string.AdcolonyRewardZoneID));
            AdColony.addV4VCListener(adColonyRewardListener);
            AdColony.addAdAvailabilityListener(this);
        }
    }

    public void initFlurry()
    {
        // The analytics agent starts regardless of flurryChance, with a 5000 ms session
        // continuation window and uncaught-exception capture turned off.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withLogLevel(Log.INFO)
                .withContinueSessionMillis(5000)
                .withCaptureUncaughtExceptions(false)
                .withPulseEnabled(true)
                .build(getApplicationContext(), getString(R.string.flurry_ID));

        // The interstitial is created and fetched only when its chance is positive; otherwise
        // showFlurryInterstitial creates it on demand.
        if (CustomMainActivity.flurryChance > 0)
        {
            flurryInterstitial = new FlurryAdInterstitial(this, this.getString(R.string.flurry_ADSpace));
            flurryInterstitial.fetchAd();
        }
    }

    public void logAdChances()
    {
        Logger.logInfo("AD", "setupADSdkChance:" + Locale.getDefault().getCountry() + " cb chance:" + Double.toString(CustomMainActivity.chartboostChance) +
                " revmob chance:" + Double.toString(CustomMainActivity.revmobChance) + " adcolonyChance:" + Double.toString(CustomMainActivity.adColonyChance) +
                " inmobiChance "  + Double.toString(CustomMainActivity.inmobiChance) + " vungleChance " + Double.toString(CustomMainActivity.vungleChance) +
                " fluryADChance " + Double.toString(CustomMainActivity.flurryChance));

    }

    @Override
    public String getOpenUrlTip()
    {
        return this.getString(R.string.open_url_tip);
    }

    @Override
    protected void onDestroy()
    {
        // Call the super first.
        super.onDestroy();
        // Matches the chartboostChance check used in onStart, onPause, onResume and onStop, even
        // though initChartboost starts Chartboost unconditionally.
        if (chartboostChance > 0)
            Chartboost.onDestroy(this);
    }

    @Override
    public String getAppShortName()
    {
        return this.getString(R.string.AppShortName);
    }

    public void initAdmob()
    {
        Logger.logInfo("AD", "setupAdmob ");
        //init admob ad
        MobileAds.initialize(getApplicationContext(), this.getString(R.string.Admob_AppID));
        // The interstitial exists only from here on; showAdmobInterstitial checks for null in case
        // it is called before this runs.
        this.admobInterstitial = new InterstitialAd(this);
        this.admobInterstitial.setAdUnitId(this.getString(R.string.Admob_UnitID));
        // Closing an ad is the only event that requests a new one, so each shown interstitial is
        // followed by a fresh load.
        this.admobInterstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                Logger.logInfo("AD", "OnAdmob Closed");
                requestAdmobInterstitial();
            }
        });
        // Initial load, so an ad can be ready by the first showInterstitialAd.
        requestAdmobInterstitial();

        if (bannerEnabled)
        {
        }
    }

    public void loadRevmobFullscreen() {
        Logger.logInfo("AD", "loadRevmobFullscreen");
        // The flag is cleared before the new request, so a fullscreen that was already shown is
        // not treated as ready while the next one loads.
        revmobFullscreenLoaded = false;
        // In the listener, only the no-argument callback that logs "Fullscreen loaded" sets the
        // flag; the other callbacks only log.
        this.revmobFullscreen = this.revmobSession.a(this, new RevMobAdsListener() {
            @Override
            public void a(String message) {
                Log.i("RevMob", "Fullscreen not received.");
            }

            @Override
            public void b() {
                Log.i("RevMob", "Fullscreen dismissed.");
            }

            @Override
            public void c() {
                Log.i("RevMob", "Fullscreen clicked.");
            }

            @Override
            public void d() {
                Log.i("RevMob", "Fullscreen displayed.");
            }

            @Override
            public void a() {
                Log.i("RevMob", "Fullscreen loaded.");
                revmobFullscreenLoaded = true;
            }
        });
    }

    public void initRevmob()
    {
        // Sets up RevMob when the app is starting
        if (revmobChance > 0) {
            Logger.logInfo("AD", "setupRevmob");
            // When the callback logging a session not started fires, it calls initRevmob again and
            // builds a new session. The session-started callback requests a fullscreen.
            this.revmobSession = RevMob.a(this.instance, new RevMobAdsListener() {
                @Override
                public void b(String message) {
                    Logger.logInfo("AD", "onRevMobSessionNotStarted");
                    initRevmob();
                }

                @Override
                public void e() {
                    Logger.logInfo("AD", "onRevMobSessionIsStarted");
                    loadRevmobFullscreen();
                }
            }, this.getString(R.string.Revmob_MediaID));
            // A load is also requested right away, so one may be requested twice, here and on
            // session start. Each request resets the loaded flag.
            loadRevmobFullscreen();
        }
    }

    public void initChartboost()
    {
        Logger.logInfo("AD", "setupChartboost");
        // Chartboost is started and given its delegate even when chartboostChance is zero.
        Chartboost.startWithAppId(this, getString(R.string.Chartboost_ID), getString(R.string.Chartboost_SIG));
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(this.chartboostDelegate);
        Chartboost.onCreate(this);
    }

    /**
     * Returns nothing, and a started play is not a reward; the reward or failure arrives later
     * through the Chartboost, Vungle or AdColony listeners.
     */
    @Override
    public void showRewardVideo()
    {
        double rand = Math.random();
        Logger.logInfo("AD", "showRewardVideo " + rand);
        boolean success = false;
        // About 30% of draws try AdColony first and the rest try Vungle first, each with the other
        // as backup. For example, rand 0.12 tries AdColony; if the reward zone is not ready it
        // tries Vungle, and if Vungle is not playable either it reports failure.
        if (rand < 0.3)
        {
            success = showAdColonyRewardVideo();
            if (!success)
            {
                success = showVungleRewardVideo();
            }
        }
        else
        {
            success = showVungleRewardVideo();
            if (!success)
            {
                success = showAdColonyRewardVideo();
            }
        }

        // Reported under "Default" only when both networks failed to start.
        if (!success)
            GameUtils.onWatchRewardFailed("Default");
    }

    @Override
    public void showInterstitialAd()
    {
        // Each bound adds one chance to the previous bound. Because the branches test with <= in
        // the same order, a network whose chance is zero shares the previous bound and can never
        // be picked. If the chances summed to 1 or more, the AdMob branch could not be reached,
        // since Math.random is below 1.
        double revShowRange = CustomMainActivity.revmobChance;
        double cbShowRange = CustomMainActivity.chartboostChance + revShowRange;
        double adcolonyShowRange = CustomMainActivity.adColonyChance + cbShowRange ;
        double flurryShowRange = CustomMainActivity.flurryChance + adcolonyShowRange;
        double inmobiShowRange = CustomMainActivity.inmobiChance + flurryShowRange;
        double heyzapShowRange = CustomMainActivity.heyzapChance + inmobiShowRange;
        double heyzapVideoShowRange = CustomMainActivity.heyzapVideoChance + heyzapShowRange;
        double vungleShowRange = CustomMainActivity.vungleChance + heyzapVideoShowRange;
        double randomNum = Math.random();


        Logger.logInfo("AD", "showInterstitialAD revRange:" + Double.toString(revShowRange) +
                " chartboostRange:" + Double.toString(cbShowRange) +
                " AdColonyRange:" + Double.toString(adcolonyShowRange) +
                " flurryRange:" + Double.toString(flurryShowRange) +
                " rangeShowInmobi:" + Double.toString(inmobiShowRange) +
                " rangeShowHeyzap:" + Double.toString(heyzapShowRange) +
                " rangeShowHeyzapVideo " + Double.toString(heyzapVideoShowRange) +
                " rangeShowVungle:" + Double.toString(vungleShowRange) +
                " randomNum:" + randomNum);
        boolean success = false;

        // For example, randomNum 0.5 exceeds the bounds 0.2, 0.2 and the four bounds of 0.45, but
        // is at most 0.55, so it reaches showHeyzapVideo(true).
        if (randomNum <= revShowRange)
        {
            Logger.logInfo("AD", "fuck show revMob");
            success = showRevmobInterstitial();
        }
        else if (randomNum <= cbShowRange)
        {
            Logger.logInfo("AD", "fuck show charboost");
            success = showChartboostInterstitial(true);
        }
        else if (randomNum <= adcolonyShowRange)
        {
            Logger.logInfo("AD", "fuck show adcolony");
            success = showAdColonyInterstitial(true);
        }
        else if (randomNum <= flurryShowRange)
        {
            Logger.logInfo("AD", "fuck show flurry");
            success = showFlurryInterstitial();
        }
        else if (randomNum <= inmobiShowRange)
        {
            Logger.logInfo("AD", "fuck show inmobi");
            success = showInmobiInterstitial(true);
        }
        else if(randomNum <= heyzapShowRange)
        {
            Logger.logInfo("AD", "fuck show heyzap intersitial");
            success = showHeyzapInterstitial();
        }
        else if (randomNum <= heyzapVideoShowRange)
        {
            Logger.logInfo("AD", "fuck show heyzap video");
            success = showHeyzapVideo(true);
        }
        else if (randomNum <= vungleShowRange)
        {
            Logger.logInfo("AD", "fuck show vungle");
            success = showVungleVideo(true);
        }
        else
        {
            Logger.logInfo("AD", "fuck show admob");
            success = showAdmobInterstitial();
            Logger.logInfo("AD", "after showAdmobInterstitial :" + Boolean.toString(success));

            if (!success)
            {
                // When AdMob has nothing loaded, RevMob is tried; if RevMob is also not ready,
                // showRevmobInterstitial tries AdMob once more.
                success = showRevmobInterstitial();
            }
        }

        Logger.logInfo("AD", "showInterstitialAD over " + Boolean.toString(success));
        // Failure is reported only after the chosen network and its fallbacks have all returned
        // false.
        if (!success)
            GameUtils.onShowInterstitialFailed();
    }

    /**
     * A new load is requested whether or not an ad was shown. Relies on initInmobi having
     * created inmobiInterstitial whenever inmobiChance is positive.
     */
    public boolean showInmobiInterstitial(boolean bShowIfNotSuccess)
    {
        Logger.logInfo("AD", "try showInmobiInterstitial");
        boolean success = false;
        if (CustomMainActivity.inmobiChance > 0)
        {
            if (inmobiInterstitial.isReady())
            {
                success = true;
                inmobiInterstitial.show();
                Logger.logInfo("AD", "showInmobiInterstitial");

            }
            inmobiInterstitial.load();
        }


        // The fallback to AdMob applies only when the caller asks for it; showInterstitialAd
        // always passes true.
        if (!success && bShowIfNotSuccess)
            success = showAdmobInterstitial();
        return success;
    }

    public boolean showRevmobInterstitial()
    {
        Logger.logInfo("AD", "try showRevmobInterstitial:isloaded:" + Boolean.toString(revmobFullscreenLoaded));
        boolean success = false;
        // Needs a positive chance, a session and a loaded fullscreen. A missing session or a
        // fullscreen still loading sends the call to AdMob instead.
        if (revmobChance > 0 && revmobSession != null && revmobFullscreenLoaded) {
            Logger.logInfo("AD", "showRevmobInterstitial");
            revmobFullscreen.a();
            // Reloading right after the show clears the loaded flag, so later calls fall back to
            // AdMob until the new fullscreen arrives.
            loadRevmobFullscreen();
            success = true;
        } else {
            success = showAdmobInterstitial();
        }
        return success;
    }

    public boolean showHeyzapInterstitial()
    {
        // Reports success without checking whether Heyzap has an interstitial ready, so
        // showInterstitialAd never falls back from this branch.
        com.heyzap.sdk.ads.InterstitialAd.display(this);
        return true;
    }

    public boolean showHeyzapVideo(boolean bShowIfNotSuccess)
    {
        Logger.logInfo("AD", "try showHeyzapVideo");
        boolean success = false;
        if (heyzapVideoChance > 0 && VideoAd.isAvailable())
        {
            Logger.logInfo("AD", "do showHeyzapVideo");
            VideoAd.display(this);
            // A new video is fetched right after display, so the next isAvailable check has one to
            // find.
            VideoAd.fetch();
            success = true;
        }
        else if (bShowIfNotSuccess)
            success = showAdmobInterstitial();

        return success;
    }

    /**
     * The shared fallback for the other show methods, and it has no fallback of its own. It
     * returns true only when an interstitial had loaded and was shown; a null or unloaded
     * interstitial returns false.
     */
    public boolean showAdmobInterstitial()
    {
        Logger.logInfo("AD", "try showAdmobInterstitial");
        boolean success = true;
        if (this.admobInterstitial != null && this.admobInterstitial.isLoaded()) {
            Logger.logInfo("AD", "showAdmobInterstitial");
            this.admobInterstitial.show();
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    public boolean showChartboostInterstitial(boolean bShowIfNotSuccess)
    {
        boolean success = false;
        Logger.logInfo("AD", "try showChartboostInterstitial ");
        // Every Chartboost call uses the "Default" location. A new interstitial is cached after
        // each show, so hasInterstitial can pass on the next call.
        if (chartboostChance > 0 && Chartboost.hasInterstitial("Default")) {
            Logger.logInfo("AD", "showChartboostInterstitial ");
            Chartboost.showInterstitial("Default");
            success = true;
            Chartboost.cacheInterstitial("Default");
        }
        else if (bShowIfNotSuccess)
            success = showAdmobInterstitial();
        return success;
    }

    /**
     * Incentivized play. Unlike showVungleVideo it ignores vungleChance and has no AdMob fallback,
     * because showRewardVideo handles the fallback itself.
     */
    public boolean showVungleRewardVideo()
    {
        Logger.logInfo("AD", "try showVungleRewardVideo " + Boolean.toString(VunglePub.getInstance().isAdPlayable()));
        boolean success = false;
        if (VunglePub.getInstance().isAdPlayable())
        {

            Logger.logInfo("AD", "do showVungleRewardVideo " + Boolean.toString(VunglePub.getInstance().isAdPlayable()));
            AdConfig config = new AdConfig();
            // The incentivized flag sets this play apart from showVungleVideo, which calls playAd
            // with no config.
            config.setIncentivized(true);
            VunglePub.getInstance().playAd(config);

            success = true;
        }

        return success;

    }
    /**
     * Gated by vungleChance, unlike showVungleRewardVideo, and falls back to AdMob only when the
     * caller asks.
     */
    public boolean showVungleVideo(boolean bShowIfNotSuccess)
    {
        boolean success = false;
        Logger.logInfo("AD", "try showVungleVideo ");
        if (vungleChance > 0 && VunglePub.getInstance().isAdPlayable())
        {

            Logger.logInfo("AD", "do showVungleVideo ");
            VunglePub.getInstance().playAd();
            success = true;
        }
        else if (bShowIfNotSuccess)
            success = showAdmobInterstitial();

        return success;
    }
    /**
     * Checks no chance field. The reward zone flag can only turn true after initAdColony
     * configured AdColony, which happens only when adColonyChance is positive.
     */
    public boolean showAdColonyRewardVideo()
    {
        Logger.logInfo("AD", "try showAdcolonyRewardVideo "  + Boolean.toString(adColonyRewardZoneReady));
        boolean success = false;
        if (adColonyRewardZoneReady)
        {
            // A new ad object for the reward zone is built on each call.
            AdColonyV4VCAd res = new AdColonyV4VCAd(this.getString(R.string.AdcolonyRewardZoneID));
            res.j().k().p();
            success = true;
        }
        return success;
    }

    public boolean showAdColonyInterstitial(boolean bShowIfNotSuccess)
    {
        Logger.logInfo("AD", "try showAdColonyInterstitial ");
        boolean success = false;
        // Both the chance and the zone flag must hold. A fresh video ad carrying adColonyListener
        // is created for each show.
        if (adColonyChance > 0 && adColonyZoneReady) {
            Logger.logInfo("AD", "do showAdColonyInterstitial ");
            success = true;

            new AdColonyVideoAd().withListener(adColonyListener).j();

        }
        else if (bShowIfNotSuccess)
            success = showAdmobInterstitial();
        return success;
    }

    public boolean showFlurryInterstitial()
    {
        boolean success = false;
        if (flurryChance > 0)
        {
            Logger.logInfo("AD", "try showFlurryInterstitial ");
            // The show is taken only when an interstitial exists and isReady; a fresh fetch
            // follows, so the next call may find one ready.
            if (flurryInterstitial != null && flurryInterstitial.isReady())
            {
                Logger.logInfo("AD", "showFlurryInterstitial ");
                flurryInterstitial.displayAd();
                flurryInterstitial.fetchAd();
                success = true;
            }
            else
            {
                // When nothing was ready, the interstitial is created here if initFlurry did not
                // create it, then fetched for later. This call itself falls back to AdMob.
                if (flurryInterstitial == null)
                    flurryInterstitial = new FlurryAdInterstitial(this, this.getString(R.string.flurry_ADSpace));
                flurryInterstitial.fetchAd();
                success = showAdmobInterstitial();
            }
        }
        else
            success = showAdmobInterstitial();

        return success;
    }

    @Override
    public void onPurchaseSucceeded(Purchase purchase)
    {
        Logger.logInfo("IAB", "CustomMainActivity:onBuyIABProductSuccess " + purchase.getSku());
        // Every successful SKU is reported to GameUtils before the consume decision.
        GameUtils.OnBuyProductSucceed(purchase.getSku());
        if (purchase.getSku().equals(hintPointProductId))
        {
            Logger.logInfo("IAB", "try consumePurchaseProduct");
            // Only the hint-point product is consumed; remove-ads and unlock-all purchases stay
            // owned.
            consumePurchase(purchase);
        } else {
            Logger.logInfo("IAB", "no need consumePurchaseProduct " + purchase.getSku());
        }
    }

    @Override
    public void onInventoryLoaded(Inventory inventory)
    {
        Logger.logInfo("IAB", "CustomMainActivity:onGetIABInventory");
        Logger.logInfo("IAB", "owner products " + inventory.hasPurchase(removeAdsProductId)
                + " unlockAll:" + inventory.hasPurchase(unlockAllProductId));

        // A hint-point purchase still owned when the inventory loads is reported again and then
        // consumed.
        if (inventory.hasPurchase(hintPointProductId)) {
            Purchase purchase = inventory.getPurchase(hintPointProductId);
            GameUtils.OnBuyProductSucceed(hintPointProductId);
            consumePurchase(purchase);
        }

        // Remove-ads and unlock-all are reported on every inventory load, so GameUtils is told
        // again each time the inventory loads.
        if(inventory.hasPurchase(removeAdsProductId)){
            GameUtils.OnBuyProductSucceed(removeAdsProductId);
        }

        if(inventory.hasPurchase(unlockAllProductId)){
            GameUtils.OnBuyProductSucceed(unlockAllProductId);
        }
    }


    /**
     * The banner is paused before super.onPause and the SDKs after it. AdColony is paused only
     * when adColonyChance is positive, matching its setup in initAdColony.
     */
    @Override
    protected void onPause()
    {
        if (bannerEnabled && banner != null)
        {
            Logger.logInfo("AD", "pause banner");
            banner.pause();
        }

        super.onPause();
        if (chartboostChance > 0)
            Chartboost.onPause(this);
        if (adColonyChance > 0)
            AdColony.c();
        VunglePub.getInstance().onPause();
    }

    @Override
    protected void onResume()
    {
        Logger.logInfo("AD", "onResume");

        // The banner is resumed and given a new ad request before super.onResume; the SDKs resume
        // after it, under the same chance checks as onPause.
        if (bannerEnabled  && banner != null)
        {
            Logger.logInfo("AD", "resume banner");
            banner.resume();
            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
        }

        Logger.logInfo("AD", "before call super onResume");

        super.onResume();
        if (chartboostChance > 0)
            Chartboost.onResume(this);
        if (adColonyChance > 0)
            AdColony.resume(this);
        VunglePub.getInstance().onResume();


        Logger.logInfo("AD", "onResume over");
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        boolean ret = false;
        // Chartboost is asked first only when its chance is positive. Otherwise ret stays false
        // and the game and Heyzap get the press.
        if (chartboostChance > 0)
            ret = Chartboost.onBackPressed();

        if (!ret) {
            // GameUtils is notified before Heyzap handles the press, and Heyzap's result is not
            // used further.
            GameUtils.onBackKeyPressed();
            ret = HeyzapAds.onBackPressed();
            if (ret) {

            }
        }


    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (chartboostChance > 0) {
            Chartboost.onStart(this);
        }
    }

    @Override
    public void onStop() {
        // The banner is destroyed before super.onStop, and the Flurry interstitial after it
        // whenever one exists.
        if (bannerEnabled && banner != null)
        {
            banner.destroy();
        }
        super.onStop();
        if (chartboostChance > 0)
            Chartboost.onStop(this);
        if (flurryInterstitial != null)
            flurryInterstitial.destroy();

    }


    @Override
    public String getPublicKey()
    {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    /**
     * Called at startup and after every close; the emulator is registered as a test device on each
     * request.
     */
    private void requestAdmobInterstitial()
    {
        Logger.logInfo("AD", "requestAdmobInterstitial");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        this.admobInterstitial.loadAd(adRequest);
    }


    /**
     * Shows the given image as the GL view's background and posts a task that clears it after 2000
     * ms. That task also calls System.gc.
     */
    public void showSplash(int resId)
    {
        this.glView.setBackgroundResource(resId);

        boolean success = mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                glView.setBackgroundResource(0);
                System.gc();
            }
        }, 2000);

        // The background is set again only when the delayed clear was posted.
        if (success)
            this.glView.setBackgroundResource(resId);
    }
}
