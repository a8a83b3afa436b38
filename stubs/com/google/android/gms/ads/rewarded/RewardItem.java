// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members the game calls.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
