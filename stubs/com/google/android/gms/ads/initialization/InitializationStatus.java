// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members the game calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
