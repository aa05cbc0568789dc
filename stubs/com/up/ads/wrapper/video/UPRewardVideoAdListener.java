// Stand-in for the UPAds SDK's reward video listener.
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdReward();

    void onVideoAdDisplayed();

    void onVideoAdDontReward(String reason);

    void onVideoAdClosed();

    void onVideoAdClicked();
}
