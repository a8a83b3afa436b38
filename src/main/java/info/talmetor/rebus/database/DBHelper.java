/*
 * Creates, seeds and updates an SQLite store holding levels, numeric parameters (the coin balance
 * and three mode flags), rebus titles and a word dictionary. newInstance closes any earlier helper
 * and opens the database into static fields. The query and update methods read the static db and
 * check only it for null. onCreate fills all four tables in one transaction, using a
 * DatabaseWrapper and a string array resource. unlockLevel and unlockMode check the balance, then
 * debit coins and set a status in a transaction that commits only when both writes report success.
 */
package info.talmetor.rebus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.core.exception.ExceptionWrapper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Passed to the superclass. onUpgrade is empty, so raising this number runs no schema change.
	 */
	private final static int DB_VERSION = 1;
	
	public final static String TABLE_LEVEL = "level";
    public final static String  COLUMN_LEVEL_ID = "_id";
    public final static String  COLUMN_LEVEL_TITLE = "levelTitle";
    public final static String  COLUMN_LEVEL_CHAR_COUNT = "levelCharCount";
    public final static String  COLUMN_LEVEL_STATUS = "levelStatus"; // 0 - locked / 1 - unlocked
    
    private final static String TABLE_PARAMS = "params";
    private final static String COLUMN_PARAM_ID = "_id";
    private final static String COLUMN_PARAM_VALUE = "paramValue";
    /**
     * Row ids in the params table. onCreate seeds the balance with 10 and each mode flag with 0.
     */
    public final static int PARAM_BALANCE_ID = 1;
    public final static int PARAM_SPEED_MODE_ENABLED_ID = 2;
    public final static int PARAM_COUNT_MODE_ENABLED_ID = 3;
    public final static int PARAM_FREE_MODE_ENABLED_ID = 4;
    
    /**
     * Return codes shared by unlockLevel and unlockMode.
     */
    public final static int 	UNLOCK_RESULT_OK = 0;
    public final static int 	UNLOCK_RESULT_ERROR = 1;
    public final static int		UNLOCK_RESULT_NEED_COINS = 2;
    
    public final static String TABLE_REBUS = "rebus";
    public final static String COLUMN_REBUS_ID = "_id";
    public final static String COLUMN_REBUS_STATUS = "rebusStatus"; // 0 - locked / 1 - unlocked
    public final static String COLUMN_REBUS_TITLE = "rebusTitle";
    
    public final static String TABLE_DIC = "dic";
    public final static String COLUMN_DIC_ID = "_id";
    public final static String COLUMN_DIC_TITLE = "dicTitle";
    public final static String COLUMN_DIC_TITLE_REVERSE = "dicTitleReverse";
    public final static String COLUMN_DIC_IMG_TITLE = "dicImageTitle";
	
	/**
	 * Static, so every caller shares the helper and database last set by newInstance.
	 */
	private static DBHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	
	/**
	 * Closes any previous helper before building a new one. If opening fails, the exception goes
	 * to ExceptionWrapper and the new helper is still returned.
	 */
	public static synchronized DBHelper newInstance(Context context) {
	if(dbHelper != null) {
		dbHelper.close();
		dbHelper = null;
	}
		
	dbHelper = new DBHelper(context);
	try {
		// On the first run, opening the database makes SQLiteOpenHelper call onCreate, which
		// builds and seeds the tables.
		db = dbHelper.getReadableDatabase();
	} catch(SQLiteException e) {
		(new ExceptionWrapper(e, false, null)).process();
	}
	
	return dbHelper;
	}
	
	private final Context context;
	private DBHelperListener listener;
    
	private DBHelper(Context context) {
		super(context, "rebusUkraineDB", null, DB_VERSION);
		this.context = context;
		// The listener is set only when the context implements DBHelperListener. It receives the
		// start and end callbacks around onCreate.
		if(context instanceof DBHelperListener) {
			this.listener = (DBHelperListener) context;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Dbg.add('+', null);
		if(listener!=null) listener.onStartOperation();
		// Everything below commits together. If any statement throws, setTransactionSuccessful is
		// never reached and endTransaction rolls all of it back.
		db.beginTransaction();  
        
		try {
		// create LEVEL table
		db.execSQL(
				"CREATE TABLE " + TABLE_LEVEL +
				" (" + 
				"_id INTEGER PRIMARY KEY, levelCharCount INTEGER, levelTitle TEXT, levelStatus INTEGER " +
				"DEFAULT 0" +
				"); "
		);
		
		// Supplies the level and dictionary lists used to seed two of the tables.
		DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
		
		for(LevelDatabaseItem item : dbWrapper.getLevelList()) {
			addToLevelTable(db, item.getId(), item.getCharCount(), item.getLevelName());
		}
				
		// create PARAMS table
		db.execSQL(
				"CREATE TABLE " + TABLE_PARAMS +
				" (" + 
				COLUMN_PARAM_ID + " INTEGER PRIMARY KEY, " + COLUMN_PARAM_VALUE + " INTEGER " +
				"); "
		);
		
		// The balance row (id 1) starts with 10 coins.
		db.execSQL("INSERT INTO " + 
				TABLE_PARAMS + " (" + COLUMN_PARAM_ID + ", " + COLUMN_PARAM_VALUE + ") " +
				"VALUES " + " (" + 1 + ", " + 10 + ");"
		);
		
		// The mode flag rows (ids 2 to 4) start at 0 and are set to 1 only by unlockMode.
		db.execSQL("INSERT INTO " + 
				TABLE_PARAMS + " (" + COLUMN_PARAM_ID + ", " + COLUMN_PARAM_VALUE + ") " +
				"VALUES " + " (" + 2 + ", " + 0 + ");"
		);
		
		db.execSQL("INSERT INTO " + 
				TABLE_PARAMS + " (" + COLUMN_PARAM_ID + ", " + COLUMN_PARAM_VALUE + ") " +
				"VALUES " + " (" + 3 + ", " + 0 + ");"
		);
		
		db.execSQL("INSERT INTO " + 
				TABLE_PARAMS + " (" + COLUMN_PARAM_ID + ", " + COLUMN_PARAM_VALUE + ") " +
				"VALUES " + " (" + 4 + ", " + 0 + ");"
		);
		
		// create REBUS table
		db.execSQL(
				"CREATE TABLE " + TABLE_REBUS +
				" (" + 
				COLUMN_REBUS_ID + " INTEGER PRIMARY KEY, " + COLUMN_REBUS_TITLE + " TEXT, " +
				COLUMN_REBUS_STATUS + " INTEGER " + 
				"DEFAULT 0" +
				"); "
		);
		
		// Rebus ids are array indexes, so the first title gets id 0.
		String[] rebus_names = context.getResources().getStringArray(R.array.dic);
		for (int i=0; i<rebus_names.length; i++) {
			addToRebusTable(db, i, rebus_names[i]);
		}
		
		// create DICTIONARY table
		db.execSQL(
				"CREATE TABLE " + TABLE_DIC +
				" (" + 
				COLUMN_DIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				COLUMN_DIC_TITLE + " TEXT, " + 
				COLUMN_DIC_TITLE_REVERSE + " TEXT, " + 
				COLUMN_DIC_IMG_TITLE + " TEXT " + 
				"); "
		);
		
		// Insert data into DICTIONARY table 
		for(DicDatabaseItem item : dbWrapper.getDicList()) {
			// Ids come from AUTOINCREMENT and follow list order.
			addToDicTable(db, item.getWord(), item.getPicture());
		}
		
		db.setTransactionSuccessful();
		
		} finally {
			// The listener is told the operation ended before endTransaction commits or rolls
			// back.
			if(listener!=null) listener.onEndOperation();
			db.endTransaction();
		}
		
		Dbg.add('-', null);
	}
	
	private void addToLevelTable(SQLiteDatabase db, int old_level_id, int level_char_count, String level_name) {
		// Only the level with id 1 starts unlocked. Every other level starts with status 0.
		int level_status = 0;
		if(old_level_id == 1) level_status = 1;
		
		// The numbers are concatenated into the SQL, while the title is bound as an argument so
		// quotes in it cannot break the statement.
		db.execSQL("INSERT INTO " + 
				TABLE_LEVEL + " (" + 
				COLUMN_LEVEL_ID 	+ ", " + 
				COLUMN_LEVEL_CHAR_COUNT + ", " +
				COLUMN_LEVEL_TITLE 	+ ", " + 
				COLUMN_LEVEL_STATUS + ") " +
				"VALUES " + " (" + 
				old_level_id + ", " + 
				level_char_count + ", " +
				"?, " +
				level_status + ");",
				new Object[] { level_name }
		);
	}
	
	private void addToRebusTable(SQLiteDatabase db, int rebus_id, String rebus_title) {
		db.execSQL("INSERT INTO " + 
				TABLE_REBUS + " (" + 
				COLUMN_REBUS_ID 	+ ", " + 
				COLUMN_REBUS_TITLE 	+ ") " +
				"VALUES " + " (" + 
				rebus_id + ", " +
				"?);",
				new Object[] { rebus_title }
		);
	}
	
	private void addToDicTable(SQLiteDatabase db, String word, String picture) {
		// Also stores the word reversed, so "cat" is saved with "tac" in dicTitleReverse.
		db.execSQL("INSERT INTO " + 
				TABLE_DIC + " (" + 
				COLUMN_DIC_TITLE 	+ ", " +
				COLUMN_DIC_TITLE_REVERSE + ", " +
				COLUMN_DIC_IMG_TITLE + ") " +
				"VALUES " + " (?,?,?);",
				new Object[] {
						word,
						(new StringBuilder(word)).reverse().toString(),
						picture
				}
		);
	}

	 /**
	  * Returns the stored value, or -1 when there is no database, when no single matching row
	  * exists, or when the query throws. Callers compare the result with a price, so -1 counts as
	  * too few coins: unlockLevel's check -1 < 25 returns UNLOCK_RESULT_NEED_COINS.
	  */
	 public synchronized int getParamValue(int paramId) {
		 Dbg.add('+', "paramId=" + paramId);

		 // no database available
		if(db == null) { 
			Dbg.add('-', null);
			return -1; 
		}
		
		 Cursor cursor = null;
		 
		 try {
			 
			 // Reopens the database if it was closed, creating a helper first when none exists.
			 if(!db.isOpen()) {
				 if(dbHelper == null) 
					 dbHelper = new DBHelper(context);
				 
				 db = dbHelper.getReadableDatabase();
			 }
			 
			 cursor = db.query(
					 TABLE_PARAMS,
					 new String[] {
							 COLUMN_PARAM_VALUE
					 },
					 " " + COLUMN_PARAM_ID + " = ? ",
					 new String[] {
							 "" + paramId
					 },
					 null,
					 null,
					 null 
			 );
			 
			 // Succeeds only when exactly one row matches the id.
			 if(cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
				 Dbg.add('-', null);
				 return cursor.getInt(cursor.getColumnIndex(COLUMN_PARAM_VALUE));
			 }

			 Dbg.add('-', null);
			 return -1;
		 } catch(Throwable th) {
			 (new ExceptionWrapper(th, false, null)).process();
		 } finally {
			 if(cursor != null) {
				 if(!cursor.isClosed()) { cursor.close(); }
			 }
		 }

		 return -1;
	 }
	 
	 /**
	  * Returns "" on success, or a message string. An empty operator assigns paramValue. Any other
	  * operator is put into the SQL as arithmetic on the current value: "-" with 25 turns a
	  * balance of 40 into 15.
	  */
	 public String setParamValue(int paramId, String operator, int paramValue) {
		 	if(db == null) return context.getString(R.string.error_was_happened);
		 
			String sql;
			if("".equals(operator)) {
				sql = 
						" UPDATE " 		+ TABLE_PARAMS + " " +
						" SET " 		+ COLUMN_PARAM_VALUE + " = " + paramValue + " " + 
						" WHERE " 		+ COLUMN_PARAM_ID + " = " + paramId;
			} else {
				// check the balance before withdrawing coins
				if(paramId == PARAM_BALANCE_ID && "-".equals(operator)) {
					// A debit larger than the balance is refused before any SQL runs. A balance of
					// 20 and a debit of 25 returns the not-enough-coins message.
					if(getParamValue(PARAM_BALANCE_ID) < paramValue) {
						return context.getString(R.string.not_enought_coins);
					}
				}
				
				sql = 
						" UPDATE " 		+ TABLE_PARAMS + " " +
						" SET " 		+ COLUMN_PARAM_VALUE + " = " + COLUMN_PARAM_VALUE + operator + paramValue + " " + 
						" WHERE " 		+ COLUMN_PARAM_ID + " = " + paramId;
			}

		try {
			db.execSQL(sql);
			return ""; 
		} catch(Throwable th) {
			(new ExceptionWrapper(th, false, null)).process();
		}
		
		return context.getString(R.string.error_was_happened);
	}
	
	/**
	 * Returns true whenever the UPDATE runs without throwing, even if no row has that id.
	 */
	public boolean setRebusStatus(int rebusId, int rebusNewStatus) {
		if(db==null) { return false; }
		
		boolean result = false;
		
		String sql;
		sql = 
				" UPDATE " 		+ TABLE_REBUS + " " +
				" SET " 		+ COLUMN_REBUS_STATUS + " = " + rebusNewStatus + " " + 
				" WHERE " 		+ COLUMN_REBUS_ID + " = " + rebusId;
		
		try {
			db.execSQL(sql);
			result = true; 
		} catch(Throwable th) {
			(new ExceptionWrapper(th, false, null)).process();
		}
		
		return result;
	}
	
	public int unlockLevel(int levelId) {
		// A level costs a fixed 25 coins.
		if(getParamValue(DBHelper.PARAM_BALANCE_ID) < 25) {
			return UNLOCK_RESULT_NEED_COINS;
		}
		
		// The debit and the status change share this transaction.
		db.beginTransaction();
		int result = UNLOCK_RESULT_OK;
		
		// The debit comes first. If setting the level status then fails, the transaction is not
		// marked successful, so endTransaction undoes the debit.
		String msg = setParamValue(DBHelper.PARAM_BALANCE_ID, "-", 25);
		if(setLevelStatus(levelId, 1) && "".equals(msg)) {
			result = UNLOCK_RESULT_OK;
		} else {
			result = UNLOCK_RESULT_ERROR;
		}
		
		if(result == UNLOCK_RESULT_OK) {
			db.setTransactionSuccessful();
		}
		
		db.endTransaction();
		
		if(result == UNLOCK_RESULT_OK) {
			return UNLOCK_RESULT_OK;
		} else {
			return UNLOCK_RESULT_ERROR;
		}
	}
	
	private boolean setLevelStatus(int levelId, int levelNewStatus) {
		if(db==null) { return false; }
		
		boolean result = false;
		
		String sql;
		sql = 
				" UPDATE " 		+ TABLE_LEVEL + " " +
				" SET " 		+ COLUMN_LEVEL_STATUS + " = " + levelNewStatus + " " + 
				" WHERE " 		+ COLUMN_LEVEL_ID + " = " + levelId;
		
		try {
			db.execSQL(sql);
			result = true; 
		} catch(Throwable th) {
			(new ExceptionWrapper(th, false, null)).process();
		}
		
		return result;
	}
	
	public int unlockMode(int modeId) {
		int price = -1;
		// Prices: speed mode 50, count mode 75, free mode 100. Any other id gives price -1 and
		// UNLOCK_RESULT_ERROR.
		switch(modeId) {
		case PARAM_SPEED_MODE_ENABLED_ID:
			price = 50;
			break;
		case PARAM_COUNT_MODE_ENABLED_ID:
			price = 75;
			break;
		case PARAM_FREE_MODE_ENABLED_ID:
			price = 100;
			break;
		}
		if(price == -1) return UNLOCK_RESULT_ERROR;
		
		// With a balance of 60, the count mode (price 75) returns UNLOCK_RESULT_NEED_COINS and
		// writes nothing.
		if(getParamValue(DBHelper.PARAM_BALANCE_ID) < price) {
			return UNLOCK_RESULT_NEED_COINS;
		}
		db.beginTransaction();
		int result = UNLOCK_RESULT_ERROR;
		String msg = setParamValue(DBHelper.PARAM_BALANCE_ID, "-", price);
		// The flag is assigned 1 with the empty operator. The result counts as OK only if both the
		// debit and the flag update returned "".
		if("".equals(setParamValue(modeId, "", 1)) && "".equals(msg)) {
			result = UNLOCK_RESULT_OK;
		} else {
			result = UNLOCK_RESULT_ERROR;
		}
		
		if(result == UNLOCK_RESULT_OK) {
			db.setTransactionSuccessful();
		}
		
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Does nothing, so a version change leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Implemented by a context that wants callbacks around the seeding done in onCreate.
	 */
	public static interface DBHelperListener {
		public void onStartOperation();
		public void onEndOperation();
	}
}
