// Stand-in for the Mobile Ads API (play-services-ads, not served by any registry), written from the
// project's callers: only the members the app calls. It loads no ad: every load ends in a "no fill" error.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
