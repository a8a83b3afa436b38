/*
 * Shows the player's coin balance from the database and lets them earn coins by watching a
 * rewarded video ad. onCreate starts loading an ad, and the load callbacks enable or disable the
 * free-coins button. A click pauses the music through AudioService and shows the ad if it has
 * loaded. A reward adds 5 coins to the stored balance. Closing the ad or failing to show it starts
 * a new load and resumes music if the musicOn setting allows it. The balance is reread from the
 * database in onCreate and again in each onResume.
 */
package info.talmetor.rebus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.AudioService;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.database.DBHelper;

public class CoinsActivity extends AppCompatActivity {

    /**
     * Replaced by a new load after each close or failed show, so a click always uses the most
     * recently created ad.
     */
    private RewardedAd rewardedAd;

    private Button btnCoinsFree;
    private Button btnCoins;
    private Button btnCoins100;
    private Button btnCoins200;
    private Button btnCoins500;
    private final Button btnAdBlock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dbg.add('+',null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coins);

        // The load finishes later through its callback, which writes to btnCoinsFree; the null
        // check in setGetRewardButtonParameters covers a callback that runs before that field is
        // set.
        rewardedAd = createAndLoadRewardedAd();

        // region Button settings
        btnCoinsFree = findViewById(R.id.btnGainCoins_CoinsActivity);
        btnCoins = findViewById(R.id.btnCoins_CoinsActivity);

        // Must come after btnCoins is looked up, because refreshBalance writes straight into that
        // button.
        refreshBalance();
        // endregion
        Dbg.add('-',null);
    }

    /**
     * Returns at once, before the load has finished. The button state comes later from the
     * callback: a loaded ad enables the button with the gain-coins text, and a failed load
     * disables it with the try-later text.
     */
    private RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                getString(R.string.rewarded_id_release));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                String btnText = getString(R.string.gain_coins_for_watching);
                setGetRewardButtonParameters(true, btnText);
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                setGetRewardButtonParameters(false, getString(R.string.try_later));
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    @Override
    protected void onResume() {
        Dbg.add('+',null);
        super.onResume();
        // Rereads the balance so that coins earned or spent on other screens while this one was
        // paused are shown on return.
        refreshBalance();
        Dbg.add('-',null);
    }

    /**
     * Back button click handler
     * @param v - view
     */
    public void onBtnBackClick(View v) {
        Dbg.add('+',null);
        this.finish();
        Dbg.add('-',null);
    }

    /**
     * Set balance to button
     */
    @SuppressLint("SetTextI18n")
    public void refreshBalance() {
        Dbg.add('+',null);
        // region Set balance to button
        DBHelper db = DBHelper.newInstance(getApplicationContext());
        try {
            btnCoins.setText(String.valueOf(db.getParamValue(DBHelper.PARAM_BALANCE_ID)));
        } finally {
            if (db != null) db.close();
        }
        // endregion
        Dbg.add('-',null);
    }

    /**
     * Button init
     * @param v - parent view
     * @param btnId - button id
     * @param key - settings key of the price, or empty
     * @return initialized button
     */
    @SuppressLint("SetTextI18n")
    private Button initButton(View v, int btnId, String key) {
        Dbg.add('+',null);
        Button button = v.findViewById(btnId);
        button.setTransformationMethod(null); // Для TextView чтобы текст написанный заглавными буквами не преобразовывался сам в прописные, как в случае с Button
        // region Append ' - price' to button text
        if (!"".equals(key)) {
            SettingsWrapper settingsWrapper = new SettingsWrapper(getApplicationContext());
            String price = settingsWrapper.getString(key, "");
            if (!"".equals(price)) button.setText(button.getText().toString() + " - " + price);
        }
        // endregion
        Dbg.add('-',null);
        return button;
    }

    /**
     * Called from the ad callbacks. Returns without touching the UI while btnCoinsFree is still
     * null.
     */
    public void setGetRewardButtonParameters(boolean buttonIsEnable, String buttonText) {
        Dbg.add('+',null);
        if (btnCoinsFree == null) {
            return;
        }
        btnCoinsFree.setEnabled(buttonIsEnable);
        btnCoinsFree.setText(buttonText);
        Dbg.add('-',null);
    }

    /**
     * Button for get coins click
     * @param v - view
     */
    public void btnGainCoinsClick(View v) {
        Dbg.add('+',null);

        // stop music
        Intent serviceIntent = new Intent(this, AudioService.class);
        // Music is paused before the ad is shown. restoreMusic resumes it only from the close and
        // failed-show callbacks below.
        serviceIntent.setAction("info.talmetor.rebus.rebusukraine.actionPauseMusic");
        this.startService(serviceIntent);

        // ButtonAd click handler
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    super.onRewardedAdOpened();
                }
                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    super.onRewardedAdClosed();
                    // The used ad is replaced with a fresh load. The button stays disabled with
                    // the loading text until the new load callback enables it again.
                    rewardedAd = createAndLoadRewardedAd();

                    String btnText = getString(R.string.loading_video);
                    setGetRewardButtonParameters(false, btnText);
                    restoreMusic();
                }
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    Dbg.add('+',null);
                    // The reward is a fixed 5 coins, whatever amount the RewardItem carries. The
                    // "+" operation adds it to the stored balance, so 20 becomes 25, and
                    // refreshBalance then shows the new value.
                    int coinsCount = 5;
                    DBHelper dbHelper = DBHelper.newInstance(getApplicationContext());
                    dbHelper.setParamValue(DBHelper.PARAM_BALANCE_ID, "+", coinsCount);
                    refreshBalance();
                    Dbg.add('-',null);
                }
                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display
                    super.onRewardedAdFailedToShow(adError);
                    // Same recovery as on close: start a new ad load, disable the button with the
                    // loading text and resume the music.
                    rewardedAd = createAndLoadRewardedAd();

                    String btnText = getString(R.string.loading_video);
                    setGetRewardButtonParameters(false, btnText);
                    restoreMusic();
                }
            };
            rewardedAd.show(this, adCallback);
        }
        Dbg.add('-',null);
    }

    /**
     * Resumes the music that btnGainCoinsClick paused, once the ad is closed or fails to show.
     */
    private void restoreMusic() {
        Dbg.add('+',null);
        // check for need restore music
        boolean musicOn = new SettingsWrapper(getApplicationContext()).getBoolean("info.talmetor.rebus.rebusukraine.musicOn", true);
        if (musicOn) {
            Intent serviceIntent = new Intent(CoinsActivity.this, AudioService.class);
            serviceIntent.setAction("info.talmetor.rebus.rebusukraine.actionMusicChanged");
            CoinsActivity.this.startService(serviceIntent);
        }
        Dbg.add('-',null);
    }
}
