package info.talmetor.rebus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.R;

public class CoinsActivityTest extends AppTestCase {

    @Test
    public void rewardedVideoAddsFiveCoins() {
        CoinsActivity activity = Robolectric.buildActivity(CoinsActivity.class).setup().get();
        idle();
        Button balance = activity.findViewById(R.id.btnCoins_CoinsActivity);
        Button gain = activity.findViewById(R.id.btnGainCoins_CoinsActivity);
        assertEquals("10", balance.getText().toString());
        assertTrue(gain.isEnabled());
        assertEquals(activity.getString(R.string.gain_coins_for_watching), gain.getText().toString());

        // A second video after the first plays too: each one shown adds 5 and resumes the music.
        for (int coins : new int[] {15, 20}) {
            gain.performClick();
            assertEquals(KEY + "actionPauseMusic", nextStartedService().getAction());
            idle();
            assertEquals(coins, balance());
            assertEquals(String.valueOf(coins), balance.getText().toString());
            assertEquals(KEY + "actionMusicChanged", nextStartedService().getAction());
            assertTrue(gain.isEnabled());
        }
    }

    @Test
    public void videoClosedEarlyOrNotShownPaysNothingAndResumesTheMusic() {
        CoinsActivity activity = Robolectric.buildActivity(CoinsActivity.class).setup().get();
        idle();
        Button gain = activity.findViewById(R.id.btnGainCoins_CoinsActivity);
        for (boolean failsToShow : new boolean[] {false, true}) {
            ReflectionHelpers.setField(activity, "rewardedAd", new RewardedAd(activity, "") {
                @Override
                public boolean isLoaded() {
                    return true;
                }

                @Override
                public void show(Activity shownOn, RewardedAdCallback callback) {
                    if (failsToShow) callback.onRewardedAdFailedToShow(new AdError());
                    else callback.onRewardedAdClosed();
                }
            });
            gain.performClick();
            assertEquals(KEY + "actionPauseMusic", nextStartedService().getAction());
            assertEquals(KEY + "actionMusicChanged", nextStartedService().getAction());
            idle();
            assertEquals(10, balance());
            assertTrue(gain.isEnabled());
        }
    }
}
