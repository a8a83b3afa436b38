/*
 * Drives RebusActivity through the modes chosen by the mode extra. Mode 0 plays a level of the
 * given title length, 1 is free play, 2 is a sixty-second round and 3 is a round that gains time
 * with each rebus. Letters are typed by clicking keyboard keys found by their text. Coins and
 * rebus status are read back through DBHelper, and the audio intents the screen sends are drained
 * and compared. Modes that draw at random are pinned by deleting every rebus but one.
 */
package info.talmetor.rebus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.R;
import info.talmetor.rebus.core.App;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.dialogFragment.CompleteDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rebus screen in each mode. Its timer reads the clock, so the clock here is Robolectric's. */
@Config(instrumentedPackages = "info.talmetor.rebus.activity")
public class RebusActivityTest extends AppTestCase {
    private static final int[] KEYBOARD_LINES = {R.id.line1_FragmentKeyboard, R.id.line2_FragmentKeyboard, R.id.line3_FragmentKeyboard};

    /**
     * charCount is -1 for the modes that don't use a title length.
     */
    private ActivityController<RebusActivity> start(int mode, int charCount) {
        Intent intent = new Intent(context, RebusActivity.class)
                .putExtra(KEY + "extraMode", mode).putExtra(KEY + "extraCharCount", charCount);
        ActivityController<RebusActivity> controller = Robolectric.buildActivity(RebusActivity.class, intent).setup();
        idle();
        return controller;
    }

    private RebusActivity play(int mode, int charCount) {
        return start(mode, charCount).get();
    }

    /** Leaves one rebus in the database, so that the modes that draw one at random draw this. */
    private void onlyRebus(String title) {
        // Deletes every row whose title differs, so draws can only return this one.
        DBHelper.newInstance(context).getWritableDatabase().delete(DBHelper.TABLE_REBUS, "rebusTitle <> ?", new String[] {title});
    }

    private int rebusStatus(String title) {
        try (Cursor cursor = DBHelper.newInstance(context).getReadableDatabase().rawQuery(
                "SELECT rebusStatus FROM rebus WHERE rebusTitle = ?", new String[] {title})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static View key(RebusActivity activity, char letter) {
        for (int line : KEYBOARD_LINES) {
            ViewGroup keys = activity.findViewById(line);
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((TextView) keys.getChildAt(i)).getText().toString().equals(String.valueOf(letter))) return keys.getChildAt(i);
            }
        }
        // A letter found on no key fails the test here.
        throw new AssertionError("no key " + letter);
    }

    private static void type(RebusActivity activity, String word) {
        for (char letter : word.toCharArray()) key(activity, letter).performClick();
        // One idle after the last letter lets the work posted by a solve finish.
        idle();
    }

    private static String text(RebusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View dialog(RebusActivity activity) {
        DialogFragment dialog = dialog(activity, CompleteDialogFragment.TAG);
        return dialog == null ? null : dialog.getView();
    }

    /** The actions of the intents sent to AudioService since the last call, with the id of each sound played. */
    private List<String> startedServiceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = nextStartedService()) != null; ) {
            actions.add(intent.getAction().substring(KEY.length()) + (intent.hasExtra("soundId") ? " " + intent.getIntExtra("soundId", 0) : ""));
        }
        return actions;
    }

    @Test
    public void levelRebusIsDrawnTypedAndSolvedForACoin() {
        // Mode 0 with length 3 is the first level; its timer is hidden.
        RebusActivity activity = play(0, 3);
        RecyclerView rebus = activity.findViewById(R.id.rvRebus_RebusActivity);
        assertTrue(rebus.getAdapter().getItemCount() > 0);
        assertTrue(rebus.getChildCount() > 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnTimer_RebusActivity).getVisibility());

        type(activity, "ДЯ");
        // Backspace drops the last letter, leaving Д.
        activity.btnBackspaceClick(null);
        assertEquals("Д", text(activity, R.id.tvInput_FragmentKeyboard));
        startedServiceActions();
        type(activity, "УБ");
        // У plays a click; Б completes ДУБ, so it plays done instead.
        assertEquals(List.of("actionStart " + R.raw.click, "actionStart " + R.raw.done), startedServiceActions());
        // A solved level rebus pays 1 coin (10 + 1 = 11), and the input is cleared for the next
        // rebus.
        assertEquals(11, balance());
        assertEquals("11", text(activity, R.id.btnCoins_RebusActivity));
        assertEquals(1, rebusStatus("ДУБ"));
        assertEquals("", text(activity, R.id.tvInput_FragmentKeyboard));
        type(activity, "МАК");
        assertEquals(1, rebusStatus("МАК"));
    }

    @Test
    public void turnedScreenKeepsTheRebusAndTheBoughtTooltip() {
        ActivityController<RebusActivity> controller = start(0, 3);
        controller.get().btnTooltipsClicked(null);
        dialog(controller.get()).findViewById(R.id.btnHideRedundand_TooltipsDialogFragment).performClick();
        // Recreating the activity, as turning the screen does, keeps both the rebus and the bought
        // tooltip, so Я stays disabled.
        RebusActivity activity = controller.recreate().get();
        idle();
        assertTrue(((RecyclerView) activity.findViewById(R.id.rvRebus_RebusActivity)).getAdapter().getItemCount() > 0);
        assertFalse(key(activity, 'Я').isEnabled());
        type(activity, "ДУБ");
        // 10 - 2 for the tooltip + 1 for the solve = 9.
        assertEquals(9, balance());
        assertEquals(1, rebusStatus("ДУБ"));
    }

    @Test
    public void lastRebusOfALevelShowsTheLevelCompleteDialog() {
        DBHelper db = DBHelper.newInstance(context);
        // With ids 0 to 3 solved, РІК is the level's last rebus.
        for (int id = 0; id < 4; id++) db.setRebusStatus(id, 1);
        RebusActivity activity = play(0, 3);
        type(activity, "РІК");
        View dialog = dialog(activity);
        assertEquals(activity.getString(R.string.level_complete), ((TextView) dialog.findViewById(R.id.tvText_CompleteDialogFragment)).getText().toString());
        dialog.findViewById(R.id.btnOk_CompleteDialogFragment).performClick();
        // OK closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooltipsHideLettersAndShowTheWordForCoins() {
        RebusActivity activity = play(0, 3);
        activity.btnTooltipsClicked(null);
        dialog(activity).findViewById(R.id.btnHideRedundand_TooltipsDialogFragment).performClick();
        // Hiding letters costs 2 (10 - 2 = 8); Я leaves the keyboard, while Д stays because the
        // answer uses it.
        assertEquals(8, balance());
        assertFalse(key(activity, 'Я').isEnabled());
        assertTrue(key(activity, 'Д').isEnabled());

        activity.btnTooltipsClicked(null);
        View tooltips = dialog(activity);
        // Hiding was already used for this rebus, so its button is off.
        assertFalse(tooltips.findViewById(R.id.btnHideRedundand_TooltipsDialogFragment).isEnabled());
        tooltips.findViewById(R.id.btnShowWord_TooltipsDialogFragment).performClick();
        assertEquals(5, balance());
        idle();
        // Showing the word costs 3 (8 - 3 = 5). After idle the rebus counts as solved and pays 1,
        // and the keyboard is restored for the next rebus.
        assertEquals(6, balance());
        assertEquals(1, rebusStatus("ДУБ"));
        assertTrue(key(activity, 'Я').isEnabled());

        setBalance(2);
        activity.btnTooltipsClicked(null);
        dialog(activity).findViewById(R.id.btnShowWord_TooltipsDialogFragment).performClick();
        assertEquals(2, balance());
        // With 2 coins the 3-coin word can't be bought; the balance stays and CoinsActivity
        // starts.
        assertEquals(CoinsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speedModeCountsRebusesForSixtySecondsAndPaysForThem() {
        onlyRebus("ДУБ");
        // Mode 2 opens with a start dialog and 60 on the timer.
        RebusActivity activity = play(2, -1);
        View start = dialog(activity);
        assertEquals(activity.getString(R.string.mode_time), ((TextView) start.findViewById(R.id.tvText_CompleteDialogFragment)).getText().toString());
        assertEquals("60", text(activity, R.id.btnTimer_RebusActivity));
        start.findViewById(R.id.btnOk_CompleteDialogFragment).performClick();
        type(activity, "ДУБ");
        // The success counter shows one solved rebus.
        assertEquals("1", text(activity, R.id.btnSuccess_RebusActivity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(dialog(activity));
        // After 59 s there is no result yet; 3 s more pass the 60 s mark and the result dialog
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View result = dialog(activity);
        // The text joins the solved count and the coins earned: one rebus, one coin.
        assertEquals(activity.getString(R.string.time_out) + 1 + activity.getString(R.string.coins_count) + 1,
                ((TextView) result.findViewById(R.id.tvText_CompleteDialogFragment)).getText().toString());
        assertEquals(1, settings().getInt(KEY + "highscoreSpeed", 0));
        // The score of 1 becomes the speed highscore, and the balance is 10 + 1 = 11.
        assertEquals(11, balance());
        result.findViewById(R.id.btnOk_CompleteDialogFragment).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countModeAddsTwentyOneSecondsForEachRebusAndKeepsAHigherHighscore() {
        onlyRebus("ДУБ");
        settings().setInt(KEY + "highscoreCount", 5);
        RebusActivity activity = play(3, -1);
        // Count mode starts at 20 s.
        assertEquals("20", text(activity, R.id.btnTimer_RebusActivity));
        dialog(activity).findViewById(R.id.btnOk_CompleteDialogFragment).performClick();
        type(activity, "ДУБ");

        // One solve adds 21 s, so the round lasts 41 s: no dialog at 40 s, one by 43 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(dialog(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialog(activity).isShown());
        // A score of 1 doesn't replace the stored 5.
        assertEquals(5, settings().getInt(KEY + "highscoreCount", 0));
        assertEquals(11, balance());
    }

    @Test
    public void startDialogClosedWithoutAButtonStillStartsTheRound() {
        RebusActivity activity = play(2, -1);
        dialog(activity, CompleteDialogFragment.TAG).dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Dismissing the start dialog also starts the countdown, which has gone down from 60 after
        // 10 s.
        assertEquals("51", text(activity, R.id.btnTimer_RebusActivity));
    }

    @Test
    public void freeModePaysTwoCoinsForEachRebus() {
        onlyRebus("ДУБ");
        RebusActivity activity = play(1, -1);
        type(activity, "ДУБ");
        // Free mode pays 2 per solve (10, then 12, then 14); the same rebus comes again because it
        // is the only one.
        assertEquals(12, balance());
        type(activity, "ДУБ");
        assertEquals(14, balance());
    }

    @Test
    public void interstitialAdAfterTheFifthRebusPausesAndResumesTheMusic() {
        onlyRebus("ДУБ");
        // Four rebuses shown before make this solve the fifth, which brings the interstitial ad.
        App.setRebusShowedCount(4);
        RebusActivity activity = play(1, -1);
        startedServiceActions();
        type(activity, "ДУБ");
        List<String> actions = startedServiceActions();
        // The first two entries are the clicks for Д and У; after done, the ad pauses and then
        // resumes the music.
        assertEquals(List.of("actionStart " + R.raw.done, "actionPauseMusic", "actionMusicChanged"), actions.subList(2, actions.size()));
        // The count resets after the ad, and the screen stays open.
        assertEquals(0, App.getRebusShowedCount());
        assertFalse(activity.isFinishing());
    }
}
