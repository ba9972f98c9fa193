/*
 * Keeps at most one loaded app-open ad and shows it over the activity that is currently started or
 * resumed. The activity callbacks keep currentActivity up to date. onStart either shows the held
 * ad or starts a load for a later start. Dismissing the ad clears it and loads the next one, so
 * each shown ad is used once.
 */
package net.bralenex.namaeAndroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, for users who are not premium.
 * ProcessLifecycleOwner calls onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";

    private final NamaeAndroidApplication application;
    private AppOpenAd appOpenAd = null;
    private boolean isShowingAd = false;
    private Activity currentActivity;

    public AppOpenManager(NamaeAndroidApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Only the exact value "0" counts as a free user. Any other value returns here, so nothing
        // is shown or loaded.
        if (!application.isPremium.equals("0")) {
            return;
        }
        // On the first start after launch no ad has loaded yet, so this start only fetches, and
        // the ad can appear on a later start.
        if (appOpenAd != null && !isShowingAd && currentActivity != null) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad before fetchAd lets its null check pass, so a new ad is
                    // loaded.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }
            });
            // This is set before show, so an ON_START while the ad is on screen takes the else
            // branch. There fetchAd returns at once because appOpenAd is still held.
            isShowingAd = true;
            appOpenAd.show(currentActivity);
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        // A held ad is kept rather than replaced, so a start with no current activity does not
        // throw the loaded ad away.
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            // A failed load leaves appOpenAd null, so the next onStart tries again.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // 広告の取得に失敗
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started and resumed both record the activity, so the ad targets whichever activity came
        // forward most recently.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the current one, so an
        // older activity going away keeps a newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
