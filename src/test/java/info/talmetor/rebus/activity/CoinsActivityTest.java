/*
 * Checks the coins screen. It opens with the starting balance of 10, and each click on the gain
 * button pauses the music, credits 5 coins in the database and on screen, then resumes the music.
 * Two clicks therefore give 15, then 20.
 */
package info.talmetor.rebus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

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
            // The pause intent is sent at the click itself; the credit only lands after the looper
            // runs.
            assertEquals(KEY + "actionPauseMusic", nextStartedService().getAction());
            idle();
            assertEquals(coins, balance());
            assertEquals(String.valueOf(coins), balance.getText().toString());
            assertEquals(KEY + "actionMusicChanged", nextStartedService().getAction());
            assertTrue(gain.isEnabled());
        }
    }
}
