/*
 * Lists the game's levels and handles the choice of one. Each onResume reloads the balance and
 * rebuilds the adapter from LevelWrapper. Tapping an unlocked level starts RebusActivity for that
 * level's char count. Tapping a locked level opens CompleteDialogFragment, whose choice comes back
 * through onCompleteDialogClose. That method either opens CoinsActivity or calls onUnlockLevel.
 * onUnlockLevel acts on the code returned by DBHelper.unlockLevel and refreshes the list only on
 * success.
 */
package info.talmetor.rebus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import info.talmetor.rebus.R;
import info.talmetor.rebus.adapter.LevelAdapter;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.core.exception.ExceptionWrapper;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.dialogFragment.CompleteDialogFragment;
import info.talmetor.rebus.listitem.LevelListItem;
import info.talmetor.rebus.rebus.LevelWrapper;

import java.util.List;

public class LevelActivity extends AppCompatActivity
        implements CompleteDialogFragment.CompleteDialogListener {

    // region Internal
    private LevelAdapter levelAdapter;
    // endregion

    // region UI
    private Button btnCoins;
    /**
     * Its adapter is set in refreshLevelList, called from onResume, and not in onCreate.
     */
    private ListView lvLevel;
    // endregion

    // region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dbg.add('+',null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level);

        btnCoins = findViewById(R.id.btnCoins_LevelActivity);
        lvLevel = findViewById(R.id.lvLevel_LevelActivity);

        // Reads levelAdapter at click time, so it uses whichever adapter refreshLevelList
        // installed most recently.
        lvLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LevelActivity.this.levelAdapter.isItemLocked(position)) {
                    // The 25 here is used only in the dialog texts. The amount actually taken is
                    // decided inside DBHelper.unlockLevel, which gets only the level id.
                    int unlocCoinsCount = 25;
                    int levelId = LevelActivity.this.levelAdapter.getItemLevelId(position);
                    // Dialog for choice 'Let's go to get coins or Back'
                    CompleteDialogFragment cdf = CompleteDialogFragment.newInstance(
                            String.format(getString(R.string.level_locked), unlocCoinsCount)
                            , getString(R.string.back)
                            , getString(R.string.get_coins)
                            , String.format(getString(R.string.open_item), unlocCoinsCount)
                            , R.drawable.ic_back
                            , R.drawable.ic_coin
                            , R.drawable.ic_unlocked
                            , true
                            , levelId);
                    // The tag string names this dialog inside the fragment manager.
                    cdf.show(getSupportFragmentManager()
                            , "info.talmetor.rebus.rebusukraine.completeDialogFragment");
                } else {
                    // getItem returns Object, so the item is cast back to LevelListItem before it
                    // is handed on.
                    LevelActivity.this.onLevelListItemClick(
                            (LevelListItem) (LevelActivity.this.levelAdapter.getItem(position))
                    );
                }
            }
        });
        Dbg.add('-',null);
    }

    /**
     * Refresh levels list
     */
    public void refreshLevelList() {
        Dbg.add('+',null);
        LevelWrapper levelWrapper = new LevelWrapper(getApplicationContext());
        List<LevelListItem> levelList = levelWrapper.getLevelList();
        // A new adapter is built from fresh data on every refresh, rather than the old one being
        // updated in place.
        levelAdapter = new LevelAdapter(getApplicationContext(), levelList);
        lvLevel.setAdapter(levelAdapter);
        if (levelAdapter != null) levelAdapter.notifyDataSetChanged();
        Dbg.add('-',null);
    }

    @Override
    protected void onResume() {
        Dbg.add('+',null);
        super.onResume();

        // The balance and the list are both read again from the database each time the screen
        // returns, for example after CoinsActivity has added coins.
        refreshBalance();
        refreshLevelList();

        Dbg.add('-',null);
    }
    // endregion

    // region Internal funcs
    /**
     * Set balance to button
     */
    @SuppressLint("SetTextI18n")
    private void refreshBalance() {
        Dbg.add('+',null);
        // region Set balance to button
        DBHelper db = DBHelper.newInstance(getApplicationContext());
        try {
            // The db is closed in finally, so the connection is released even if the read or
            // setText fails.
            btnCoins.setText(String.valueOf(db.getParamValue(DBHelper.PARAM_BALANCE_ID)));
        } finally {
            if (db != null) db.close();
        }
        // endregion
        Dbg.add('-',null);
    }
    // endregion

    // region Event handlers
    /**
     * Level list item click handler. Start play with selected level
     * @param levelListItem - level list item
     */
    public void onLevelListItemClick(LevelListItem levelListItem) {
        Dbg.add('+',"item=" + levelListItem.toString());
        Intent intent = new Intent(LevelActivity.this, RebusActivity.class);
        intent.putExtra(RebusActivity.EXTRA_FRAGMENT_TYPE, RebusActivity.FRAGMENT_TYPE_MAIN);
        // RebusActivity is given the level only as its char count, not as a level id.
        intent.putExtra(RebusActivity.EXTRA_CHARCOUNT, levelListItem.getCharCount());
        startActivity(intent);
        Dbg.add('-',null);
    }

    /**
     * Диалог закрывается с каким-то результатом
     */
    @Override
    public void onCompleteDialogClose(int resultBtnId, boolean isFinish, int levelId) {
        Dbg.add('+',"btnId=" + resultBtnId + "|isFinish=" + isFinish + "|itemId" + levelId);
        // btn1 opens CoinsActivity and btn2 attempts the unlock. Any other button id just lets the
        // dialog close with no further action.
        if (resultBtnId == R.id.btn1_CompleteDialogFragment) {
            startActivity(new Intent(this, CoinsActivity.class));
        } else if (resultBtnId == R.id.btn2_CompleteDialogFragment) {
            // A levelId of -1 skips the unlock.
            if (levelId != -1) {
                onUnlockLevel(levelId);
            }
        }
        Dbg.add('-',null);
    }

    /**
     * Unlock level
     * @param levelId - level id
     */
    public void onUnlockLevel(int levelId) {
        Dbg.add('+',"id=" + levelId);
        DBHelper db = DBHelper.newInstance(getApplicationContext());
        boolean success = false;
        try {
            // Code 0 shows the new balance and marks success. Code 1 throws into the catch below.
            // Code 2 opens CoinsActivity. Any other value falls through and does nothing.
            int errorCode = db.unlockLevel(levelId);
            switch (errorCode) {
                case 0:
                    // level is unlocked, the list is refreshed even if the balance display fails
                    success = true;
                    btnCoins.setText(String.valueOf(db.getParamValue(DBHelper.PARAM_BALANCE_ID)));
                    break;
                case 1:
                    throw new Exception("Error while unlock level " + levelId);
                case 2:
                    onBtnCoinsClick(btnCoins); // Open CoinsActivity
                    break;
            }
        } catch (Throwable e) {
            // Catching Throwable sends both the code-1 exception and any database failure to
            // ExceptionWrapper instead of letting them propagate.
            new ExceptionWrapper(e, false, null).process();
        } finally {
            if (db != null) db.close();
        }
        // Runs after finally has closed db, and only for code 0. refreshLevelList reads through
        // its own LevelWrapper.
        if (success) refreshLevelList();
        Dbg.add('-',null);
    }

    /**
     * Balance button click handler
     * @param v - view
     */
    public void onBtnCoinsClick(View v) {
        Dbg.add('+',null);
        // Also called directly by onUnlockLevel when unlockLevel returns code 2, with btnCoins
        // passed as the view.
        Intent intent = new Intent(this, CoinsActivity.class);
        startActivity(intent);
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
    // endregion
}
