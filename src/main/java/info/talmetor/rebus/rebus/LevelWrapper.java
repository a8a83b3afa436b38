/*
 * Loads level and rebus rows from the SQLite database into list items. Each public method opens
 * its own DBHelper, reads through a readable database and a cursor, and closes both in finally
 * blocks, so no connection outlives a call. Per-level rebus totals come from
 * ConstLocal.mapRebusCount keyed by title length, while solved counts and rows come from the
 * database. Query errors are reported through ExceptionWrapper, and the methods then return the
 * list built so far.
 */
package info.talmetor.rebus.rebus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.talmetor.rebus.core.ConstLocal;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.core.exception.ExceptionWrapper;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.listitem.DetailListItem;
import info.talmetor.rebus.listitem.LevelListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads level and rebus lists from the database
 */
public class LevelWrapper {

    private final Context context;

    public LevelWrapper(Context context) {
        this.context = context;
    }

    public List<LevelListItem> getLevelList() {
        Dbg.add('+', null);
        List<LevelListItem> list = new ArrayList<>();
        // A new helper is made for each call; the outer finally closes it even when the query
        // fails or the database is null.
        DBHelper rebusHelper = DBHelper.newInstance(context);
        try {
            SQLiteDatabase db = rebusHelper.getReadableDatabase();
            if (null != db) {
                Cursor cursor = null;
                try {
                    // For each level, the correlated subquery counts rebus rows with rebusStatus 1
                    // whose title length equals that level's levelCharCount and returns the count
                    // as levelDone; a level with levelCharCount 5 and three solved 5-letter titles
                    // gets levelDone 3.
                    String sql = " SELECT  `t1`.*,  (       SELECT COUNT(*)        FROM `rebus` t2        WHERE `t2`.`rebusStatus` = 1        AND LENGTH(`t2`.`rebusTitle`) = `t1`.`levelCharCount`   ) as levelDone  FROM `level` `t1`  ORDER BY `t1`.`_id` ";
                    cursor = db.rawQuery(sql, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int charCount = cursor.getInt(cursor.getColumnIndex("levelCharCount"));
                            // The total is taken from the constant map, not from the database, so
                            // it need not match the number of rebus rows of that length.
                            int rebusCount = ConstLocal.mapRebusCount.get(charCount);
                            // The item id is the list size before adding, so items are numbered 0,
                            // 1, 2 in _id order.
                            LevelListItem item = new LevelListItem(
                                    list.size(),
                                    cursor.getInt(cursor.getColumnIndex("_id")),
                                    cursor.getString(cursor.getColumnIndex("levelTitle")),
                                    charCount,
                                    rebusCount,
                                    cursor.getInt(cursor.getColumnIndex("levelDone")),
                                    cursor.getInt(cursor.getColumnIndex("levelStatus"))
                            );
                            list.add(item);
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable e) {
                    // a failed query is reported and returns the items read so far
                    new ExceptionWrapper(e, false, null).process();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                new ExceptionWrapper(new Exception("getReadableDatabase returned null"), false, null).process();
            }
        } finally {
            if (rebusHelper != null) {
                rebusHelper.close();
            }
        }

        Dbg.add('-', null);

        return list;
    }

    /**
     * Get a list with all rebus for the specified level from database
     *
     * @param charCount length of text of rebus for which the query is execution
     * @return list of DetailListItem
     */
    public List<DetailListItem> getDetailLevelList(int charCount) {
        Dbg.add('+', null);
        List<DetailListItem> list = new ArrayList<>();

        DBHelper rebusHelper = DBHelper.newInstance(context);
        // Unlike getLevelList, the catch below also covers getReadableDatabase. Its errors are
        // reported and an empty list is returned.
        try {
            SQLiteDatabase db = rebusHelper.getReadableDatabase();
            if (null != db) {
                Cursor cursor = null;
                try {
                    // -1 means no length was given; the finally blocks still run and close the
                    // helper, and the cursor is still null.
                    if (charCount == -1) {
                        // no length given: empty list
                        Dbg.add('-', null);
                        return list;
                    }

                    // charCount is an int, so concatenating it yields plain SQL such as
                    // LENGTH(rebusTitle) = 5.
                    String whereClause = " LENGTH(rebusTitle) = " + charCount;
                    // Caps the rows at the level's total from the map; if the map holds 20 for
                    // length 5, at most 20 five-letter rebus rows are read.
                    String limit = String.valueOf(ConstLocal.mapRebusCount.get(charCount));
                    // Null columns select every column; no order is given, so rows come in
                    // whatever order SQLite returns.
                    cursor = db.query("rebus", null, whereClause, null, null, null, null, limit);

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            list.add(
                                    new DetailListItem(
                                            list.size(),
                                            cursor.getInt(cursor.getColumnIndex("_id")),
                                            cursor.getString(cursor.getColumnIndex("rebusTitle")),
                                            cursor.getInt(cursor.getColumnIndex("rebusStatus"))
                                    )
                            );
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                new ExceptionWrapper(new Exception("getReadableDatabase returned null"), false, null).process();
            }
        } catch (Throwable e) {
            // a failed query is reported and returns the items read so far
            new ExceptionWrapper(e, false, null).process();
        } finally {
            if (rebusHelper != null) {
                rebusHelper.close();
            }
        }

        Dbg.add('-', null);

        return list;
    }
}
