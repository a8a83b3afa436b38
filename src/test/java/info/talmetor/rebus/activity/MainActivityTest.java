/*
 * Checks the main screen: the first-start database build, the sound and music switches together
 * with AudioService, the highscores dialog, the rules page, buying a locked mode, and when the
 * rate prompt appears. The service is built but not started. Tests take each intent the activity
 * sent with nextStartedService and pass it to onStartCommand by hand, so the service reacts only
 * to what a test forwards. Every MediaPlayer created is recorded in order, which lets tests find
 * the music player and the sound players and check their states.
 */
package info.talmetor.rebus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.R;
import info.talmetor.rebus.core.AudioService;
import info.talmetor.rebus.core.rate.AskRateDialogFragment;
import info.talmetor.rebus.core.rate.RateDialogFragment;
import info.talmetor.rebus.core.rate.ResponseDialogFragment;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.dialogFragment.CompleteDialogFragment;
import info.talmetor.rebus.dialogFragment.HighscoreDialogFragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestCase {
    /**
     * Filled by the create listener in creation order; index 0 is the first player made, the music
     * from reinit in the music test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Gives every source a 1000 ms duration and no preparation delay, so shadow players can be
        // created and started for any resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View dialogView(MainActivity activity, String tag) {
        return dialog(activity, tag).getView();
    }

    private AudioService audioService() {
        // Created but never started by the framework; intents reach it only through the test's
        // onStartCommand calls.
        return Robolectric.buildService(AudioService.class).create().get();
    }

    @Test
    public void firstStartBuildsDatabaseBehindSpinnerThenShowsBalanceAndLocks() {
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the database build waits until the test runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLoading_MainActivity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llMain_MainActivity).getVisibility());
        // While the build is held, no database file exists yet.
        assertFalse(context.getDatabasePath("rebusUkraineDB").exists());

        // Runs the held build; start, resume and idle then let its result reach the screen.
        background.remove(0).run();
        controller.start().resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.imgLoading_MainActivity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMain_MainActivity).getVisibility());
        assertEquals("10", ((Button) activity.findViewById(R.id.btnCoins_MainActivity)).getText().toString());
        for (int id : new int[] {R.id.btnSpeedMode_MainActivity, R.id.btnCountMode_MainActivity, R.id.btnFreeMode_MainActivity}) {
            Button mode = activity.findViewById(id);
            // Tag 0 marks a locked mode, shown with a padlock icon.
            assertEquals(0, mode.getTag());
            assertEquals(R.drawable.ic_locked, resourceOf(mode.getCompoundDrawables()[0]));
        }
        SQLiteDatabase db = DBHelper.newInstance(context).getReadableDatabase();
        // 14 levels and 70 rebuses: 5 for each of the 14 title lengths in
        // ConstLocal.mapRebusCount.
        assertEquals(14, DatabaseUtils.queryNumEntries(db, DBHelper.TABLE_LEVEL));
        assertEquals(70, DatabaseUtils.queryNumEntries(db, DBHelper.TABLE_REBUS));
        assertEquals(139, DatabaseUtils.queryNumEntries(db, DBHelper.TABLE_DIC));
        // The main screen sends reinit to the audio service.
        assertEquals(KEY + "actionReinit", nextStartedService().getAction());
    }

    @Test
    public void soundButtonSwitchesSettingIconAndTheServiceSounds() {
        MainActivity activity = start();
        AudioService service = audioService();
        // Forwarding the reinit lets the service read the switches and start the music.
        service.onStartCommand(nextStartedService(), 0, 1);
        // The intent a screen sends to play one click sound.
        Intent click = new Intent(context, AudioService.class).setAction(KEY + "actionStart").putExtra("soundId", R.raw.click);
        ImageButton sound = activity.findViewById(R.id.btnSound_MainActivity);
        assertEquals(R.drawable.ic_sound_on, resourceOf(sound.getDrawable()));

        sound.performClick();
        assertFalse(settings().getBoolean(KEY + "soundOn", true));
        assertEquals(R.drawable.ic_sound_off, resourceOf(sound.getDrawable()));
        Intent changed = nextStartedService();
        assertEquals(KEY + "actionSoundChanged", changed.getAction());
        // The service rereads the sound switch.
        service.onStartCommand(changed, 0, 2);
        // Clearing the list drops the music player, so only sound players are counted below.
        players.clear();
        service.onStartCommand(click, 0, 3);
        // With sound off, the click intent creates no player.
        assertTrue(players.isEmpty());

        sound.performClick();
        assertEquals(R.drawable.ic_sound_on, resourceOf(sound.getDrawable()));
        service.onStartCommand(nextStartedService(), 0, 4);
        service.onStartCommand(click, 0, 5);
        // With sound back on, the click creates a player for the click resource and starts it.
        assertEquals(R.raw.click, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void musicButtonSwitchesSettingIconAndTheLoopingMusic() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        AudioService service = audioService();
        // Reinit with music on creates the looping music player first.
        service.onStartCommand(nextStartedService(), 0, 1);
        MediaPlayer music = players.get(0);
        assertEquals(R.raw.music, shadowOf(music).getSourceResId());
        assertTrue(music.isLooping());
        assertTrue(music.isPlaying());

        ImageButton button = controller.get().findViewById(R.id.btnMusic_MainActivity);
        button.performClick();
        assertFalse(settings().getBoolean(KEY + "musicOn", true));
        assertEquals(R.drawable.ic_music_off, resourceOf(button.getDrawable()));
        service.onStartCommand(nextStartedService(), 0, 2);
        // Music-off releases the player; END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        button.performClick();
        assertEquals(R.drawable.ic_music_on, resourceOf(button.getDrawable()));
        service.onStartCommand(nextStartedService(), 0, 3);
        // Music-on after a release builds a second player rather than reusing the first.
        music = players.get(1);
        assertTrue(music.isPlaying());
        service.onStartCommand(new Intent(KEY + "actionPauseMusic"), 0, 4);
        // Pause keeps the player and only pauses it.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());

        controller.destroy();
        // Destroying the main screen sends the intent that releases the music and stops the
        // service.
        service.onStartCommand(nextStartedService(), 0, 5);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void highscoresDialogShowsStoredScores() {
        // Scores are stored before the screen starts; the dialog shows them as stored.
        settings().setInt(KEY + "highscoreSpeed", 12);
        settings().setInt(KEY + "highscoreCount", 7);
        MainActivity activity = start();
        activity.onBtnScoresClick(null);
        View view = dialogView(activity, HighscoreDialogFragment.TAG);
        assertEquals("12", ((TextView) view.findViewById(R.id.tvSpeed_HighscoreDialogFragment)).getText().toString());
        assertEquals("7", ((TextView) view.findViewById(R.id.tvCount_HighscoreDialogFragment)).getText().toString());
        view.findViewById(R.id.btnBack_HighscoresDialogFragment).performClick();
        idle();
        // The back button dismisses the dialog, so no fragment remains under its tag.
        assertNull(dialog(activity, HighscoreDialogFragment.TAG));
    }

    @Test
    public void rulesScreenShowsTheInstructionsPage() throws Exception {
        start().findViewById(R.id.btnRules_MainActivity).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(RulesActivity.class.getName(), intent.getComponent().getClassName());
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        WebView page = rules.findViewById(R.id.wvMain_RulesActivity);
        // The page is loaded from the app's assets, and its text is read straight from there to
        // check its heading.
        assertEquals("file:///android_asset/instructions-ua.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = rules.getAssets().open("instructions-ua.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Правила гри"));
        }
    }

    @Test
    public void lockedModeOpensForItsPriceOrSendsToTheCoinsScreen() {
        MainActivity activity = start();
        Button speed = activity.findViewById(R.id.btnSpeedMode_MainActivity);
        speed.performClick();
        View dialog = dialogView(activity, CompleteDialogFragment.TAG);
        assertEquals(String.format(activity.getString(R.string.mode_locked), 50),
                ((TextView) dialog.findViewById(R.id.tvText_CompleteDialogFragment)).getText().toString());
        // Speed mode costs 50; with the starting 10 coins, the second button leads to
        // CoinsActivity and the tag stays 0.
        dialog.findViewById(R.id.btn2_CompleteDialogFragment).performClick();
        assertEquals(CoinsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(0, speed.getTag());

        setBalance(60);
        speed.performClick();
        dialogView(activity, CompleteDialogFragment.TAG).findViewById(R.id.btn2_CompleteDialogFragment).performClick();
        // 60 - 50 = 10, and the tag turns to 1 with the unlocked icon.
        assertEquals(10, balance());
        assertEquals("10", ((Button) activity.findViewById(R.id.btnCoins_MainActivity)).getText().toString());
        assertEquals(1, speed.getTag());
        assertEquals(R.drawable.ic_unlocked, resourceOf(speed.getCompoundDrawables()[0]));

        speed.performClick();
        Intent play = nextStartedActivity();
        assertEquals(RebusActivity.class.getName(), play.getComponent().getClassName());
        // An open speed mode starts RebusActivity with mode 2.
        assertEquals(2, play.getIntExtra(KEY + "extraMode", -1));
    }

    @Test
    public void tenthStartAsksForRateAndLaterAsksAgainInTwoDays() {
        // With 9 starts recorded, this start is the tenth, which shows the ask dialog.
        settings().setLong("startCount", 9);
        MainActivity activity = start();
        dialogView(activity, AskRateDialogFragment.TAG).findViewById(R.id.btnYes_AskRateDialogFragment).performClick();
        long before = System.currentTimeMillis();
        dialogView(activity, RateDialogFragment.TAG).findViewById(R.id.btnRateLater_RateDialogFragment).performClick();
        long askTime = settings().getLong("rateAskTime", -1);
        // Rate later stores a time 172800000 ms (48 hours) past the click; the two bounds bracket
        // the click.
        assertTrue(askTime >= before + 172800000L && askTime <= System.currentTimeMillis() + 172800000L);
    }

    @Test
    public void rateChoicesAndWhenThePromptIsShown() {
        settings().setLong("startCount", 8);
        // With 8 starts recorded, the ninth start shows no prompt; the next start, the tenth,
        // does.
        assertNull(dialog(start(), AskRateDialogFragment.TAG));

        MainActivity activity = start();
        dialogView(activity, AskRateDialogFragment.TAG).findViewById(R.id.btnYes_AskRateDialogFragment).performClick();
        dialogView(activity, RateDialogFragment.TAG).findViewById(R.id.btnRateNow_RateDialogFragment).performClick();
        assertEquals("market://details?id=info.talmetor.rebus.rebusukraine", nextStartedActivity().getDataString());
        // Rate now opens the app's store page and sets the ask time to 0, after which the next
        // start shows no prompt.
        assertEquals(0, settings().getLong("rateAskTime", -1));
        assertNull(dialog(start(), AskRateDialogFragment.TAG));

        // A nonzero ask time already past brings the prompt back on the next start.
        settings().setLong("rateAskTime", System.currentTimeMillis() - 1);
        activity = start();
        dialogView(activity, AskRateDialogFragment.TAG).findViewById(R.id.btnYes_AskRateDialogFragment).performClick();
        dialogView(activity, RateDialogFragment.TAG).findViewById(R.id.btnRateNever_RateDialogFragment).performClick();
        // Never also sets the ask time to 0.
        assertEquals(0, settings().getLong("rateAskTime", -1));

        settings().setLong("rateAskTime", System.currentTimeMillis() - 1);
        activity = start();
        dialogView(activity, AskRateDialogFragment.TAG).findViewById(R.id.btnNo_AskRateDialogFragment).performClick();
        assertTrue(dialogView(activity, ResponseDialogFragment.TAG).isShown());
        // No shows a reply dialog and sets the ask time to 0 as well.
        assertEquals(0, settings().getLong("rateAskTime", -1));
    }
}
