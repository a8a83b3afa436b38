/*
 * Checks DBHelper's coin rules on a database from newInstance(context). Spending more than the
 * balance is refused with a message, and unlocks that cost coins say why they fail. The second
 * test adds SQLite triggers that abort updates, so the unlocks fail inside the database, and then
 * checks that their charge was not kept.
 */
package info.talmetor.rebus.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.R;

public class DBHelperTest extends AppTestCase {

    @Test
    public void coinsAreNotSpentBeyondTheBalance() {
        DBHelper db = DBHelper.newInstance(context);
        // "-" subtracts. 11 is more than the starting 10, so the not_enought_coins text comes back
        // and the balance stays 10. Success returns "".
        assertEquals(context.getString(R.string.not_enought_coins), db.setParamValue(DBHelper.PARAM_BALANCE_ID, "-", 11));
        assertEquals(10, db.getParamValue(DBHelper.PARAM_BALANCE_ID));
        assertEquals(DBHelper.UNLOCK_RESULT_NEED_COINS, db.unlockLevel(2));
        assertEquals(DBHelper.UNLOCK_RESULT_NEED_COINS, db.unlockMode(DBHelper.PARAM_COUNT_MODE_ENABLED_ID));
        assertEquals(DBHelper.UNLOCK_RESULT_ERROR, db.unlockMode(7));
        assertEquals("", db.setParamValue(DBHelper.PARAM_BALANCE_ID, "-", 10));
        assertEquals(0, db.getParamValue(DBHelper.PARAM_BALANCE_ID));
    }

    @Test
    public void failedUnlockIsReportedAndItsChargeRolledBack() {
        DBHelper db = DBHelper.newInstance(context);
        // Sets the balance to 100, as checked below.
        db.setParamValue(DBHelper.PARAM_BALANCE_ID, "", 100);
        // RAISE(ABORT) makes each matching UPDATE fail, so the unlock fails after the point where
        // it would charge coins.
        db.getWritableDatabase().execSQL("CREATE TRIGGER refuse_mode BEFORE UPDATE ON params WHEN NEW._id = 2 BEGIN SELECT RAISE(ABORT, 'refused'); END");
        db.getWritableDatabase().execSQL("CREATE TRIGGER refuse_level BEFORE UPDATE ON level BEGIN SELECT RAISE(ABORT, 'refused'); END");

        assertEquals(DBHelper.UNLOCK_RESULT_ERROR, db.unlockMode(DBHelper.PARAM_SPEED_MODE_ENABLED_ID));
        // The balance is still 100, so the charge made for the failed unlock was rolled back.
        assertEquals(100, db.getParamValue(DBHelper.PARAM_BALANCE_ID));
        assertEquals(0, db.getParamValue(DBHelper.PARAM_SPEED_MODE_ENABLED_ID));
        assertEquals(DBHelper.UNLOCK_RESULT_ERROR, db.unlockLevel(2));
        assertEquals(100, db.getParamValue(DBHelper.PARAM_BALANCE_ID));
    }
}
