/*
 * Checks the level list: fourteen rows, one per title length in ConstLocal.mapRebusCount, each
 * showing solved out of total and a lock icon. Open rows start RebusActivity with mode 0 and the
 * row's title length, and locked rows offer a purchase for 25 coins. The last test ties the level
 * sizes to the dictionary.
 */
package info.talmetor.rebus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.R;
import info.talmetor.rebus.adapter.LevelAdapter;
import info.talmetor.rebus.core.ConstLocal;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.dialogFragment.CompleteDialogFragment;
import info.talmetor.rebus.listitem.LevelListItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelActivityTest extends AppTestCase {

    /**
     * Idling lets work posted during setup finish before the list is read.
     */
    private LevelActivity open() {
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View row(LevelActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvLevel_LevelActivity);
        // Builds a fresh row from the adapter rather than reading list children, so any position
        // can be checked and each read shows current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int padlock(View row) {
        return resourceOf(((ImageView) row.findViewById(R.id.imgPadlock_LevelListItem)).getDrawable());
    }

    @Test
    public void levelListShowsFourteenLevelsWithProgressAndLocks() {
        DBHelper db = DBHelper.newInstance(context);
        // Ids 0 to 4 are the five rebuses of the first level, as its 5 / 5 row shows.
        for (int id = 0; id < 5; id++) db.setRebusStatus(id, 1);
        LevelActivity activity = open();
        ListView list = activity.findViewById(R.id.lvLevel_LevelActivity);
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("10", ((TextView) activity.findViewById(R.id.btnCoins_LevelActivity)).getText().toString());

        View first = row(activity, 0);
        assertEquals("Рівень 1", text(first, R.id.tvTitle_LevelListItem));
        assertEquals("5 / 5", text(first, R.id.tvProgress_levelListItem));
        assertEquals(R.drawable.ic_done, padlock(first));
        assertEquals("0 / 5", text(row(activity, 1), R.id.tvProgress_levelListItem));
        assertEquals(R.drawable.ic_unlocked, padlock(row(activity, 1)));
        // Row 1 is open because the first level is done; row 2 stays locked because row 1 has 0 of
        // 5.
        assertEquals(R.drawable.ic_locked, padlock(row(activity, 2)));

        shadowOf(list).performItemClick(1);
        Intent play = nextStartedActivity();
        assertEquals(RebusActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra(KEY + "extraMode", -1));
        // Position 1 is the second level, whose titles have 4 letters, since levels start at
        // length 3.
        assertEquals(4, play.getIntExtra(KEY + "extraCharCount", -1));
    }

    @Test
    public void lockedLevelOpensForTwentyFiveCoinsOrSendsToTheCoinsScreen() {
        LevelActivity activity = open();
        ListView list = activity.findViewById(R.id.lvLevel_LevelActivity);
        shadowOf(list).performItemClick(2);
        // With the default 10 coins the 25-coin price can't be paid, so the second button leads to
        // CoinsActivity and the level stays locked.
        DialogFragment dialog = dialog(activity, CompleteDialogFragment.TAG);
        assertEquals(String.format(activity.getString(R.string.level_locked), 25),
                text(dialog.getView(), R.id.tvText_CompleteDialogFragment));
        dialog.getView().findViewById(R.id.btn2_CompleteDialogFragment).performClick();
        assertEquals(CoinsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.ic_locked, padlock(row(activity, 2)));

        setBalance(30);
        shadowOf(list).performItemClick(2);
        // Closing the dialog without a button spends nothing and starts nothing.
        dialog(activity, CompleteDialogFragment.TAG).dismiss();
        idle();
        assertEquals(30, balance());
        assertNull(nextStartedActivity());
        shadowOf(list).performItemClick(2);
        dialog = dialog(activity, CompleteDialogFragment.TAG);
        dialog.getView().findViewById(R.id.btn2_CompleteDialogFragment).performClick();
        // 30 - 25 = 5. Only the bought level opens; row 1 stays locked because the first level has
        // none solved.
        assertEquals(5, balance());
        assertEquals("5", ((TextView) activity.findViewById(R.id.btnCoins_LevelActivity)).getText().toString());
        assertEquals(R.drawable.ic_unlocked, padlock(row(activity, 2)));
        assertEquals(R.drawable.ic_locked, padlock(row(activity, 1)));
    }

    @Test
    public void levelIsLockedUntilThePreviousIsDoneUnlessBought() {
        // By the expected locks, an item opens when it is first, when the item before it has 5 in
        // its sixth argument, or when its own last argument is 1. Item 3 stays locked after item
        // 2's 4, and item 4 opens by its last argument despite item 3's 0.
        LevelAdapter adapter = new LevelAdapter(context, List.of(
                new LevelListItem(0, 1, "1", 3, 5, 0, 0),
                new LevelListItem(1, 2, "2", 4, 5, 5, 0),
                new LevelListItem(2, 3, "3", 5, 5, 4, 0),
                new LevelListItem(3, 4, "4", 6, 5, 0, 0),
                new LevelListItem(4, 5, "5", 7, 5, 0, 1)));
        assertFalse(adapter.isItemLocked(0));
        assertTrue(adapter.isItemLocked(1));
        assertFalse(adapter.isItemLocked(2));
        assertTrue(adapter.isItemLocked(3));
        assertFalse(adapter.isItemLocked(4));
    }

    @Test
    public void eachLevelCountsAsManyRebusesAsTheGameHasOfItsLength() {
        Map<Integer, Integer> counts = new HashMap<>();
        // Tallies the titles of R.array.dic by length; map equality means every length from 3 to
        // 16 has exactly 5 titles and no other length occurs.
        for (String answer : context.getResources().getStringArray(R.array.dic)) counts.merge(answer.length(), 1, Integer::sum);
        assertEquals(ConstLocal.mapRebusCount, counts);
    }
}
