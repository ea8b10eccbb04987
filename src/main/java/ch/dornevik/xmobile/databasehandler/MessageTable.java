/*
 * Stores messages in one SQLite table and maps its rows to and from MessageModel. The static
 * onCreate and onUpgrade create the table from a database open or upgrade callback. Each instance
 * takes a writable database in its constructor and runs all reads and writes on it. Lookups go by
 * row id, by message number, or by state, optionally narrowed to read messages, and list queries
 * return the newest timestamp first. Every read converts rows through cursorToMessageModel and
 * every write builds its values through messageModelToContentValues, so the two must stay in step
 * with TABLE_CREATE.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.enums.MessageState;

import java.util.ArrayList;
import java.util.List;

public class MessageTable {
	private static final String TAG = MessageTable.class.getSimpleName();

	private static final String TABLE_NAME = "messages";

	private static final String ID = "_id";
	private static final String NR = "nachrichtennummer"; 
	private static final String TIMESTAMP = "timestamp"; 
	private static final String ADMINISTRATOR = "sachbearbeiter"; 
	private static final String SUBJECT = "betreff"; 
	private static final String TEXT = "nachrichtentext"; 
	private static final String STATE = "status"; 
	private static final String NUMBER_OF_ATTACHMENTS = "anzahlanhaenge";  
	private static final String READ = "gelesen";
	private static final String WITH_READ_CONFIRMATION = "lesebestaetigung";

	/**
	 * The helpers fetch columns by name, so adding a column means changing this statement, both
	 * mapping helpers and onUpgrade.
	 */
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + " (" +
		ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		NR + " INTEGER, " +
		TIMESTAMP + " INTEGER, " +
		ADMINISTRATOR + " TEXT, " +
		SUBJECT + " TEXT, " + 
		TEXT + " TEXT, " + 
		STATE + " INTEGER, " + 
		READ + " INTEGER, " + 
		WITH_READ_CONFIRMATION + " INTEGER, " + 
		NUMBER_OF_ATTACHMENTS + " INTEGER);";

	public static final String TABLE_DROP =
			"DROP TABLE IF EXISTS "+TABLE_NAME;
	

	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	private Context context;

	public MessageTable(Context context){
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
    }

    /**
     * Passes oldVersion 0 so the creation step below runs; onUpgrade does not read the target
     * version argument.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * The table exists from version 4 onward, so any stored version below 4 creates it; the final
     * log line runs on every call, whether or not anything changed.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 4) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Message wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Message wurde geupdatet.");
    }
    
    public long insert(MessageModel messageModel) {
        ContentValues contentValues = messageModelToContentValues(messageModel);
        return db.insert(TABLE_NAME, null, contentValues);
    }
    
    /**
     * Matches the row by the model's id and rewrites all other columns from the model, returning
     * the number of rows changed; _id is not in the values, so it stays the same.
     */
    public int update(MessageModel messageModel) {
    	long id = messageModel.getId();
    	
        ContentValues contentValues = messageModelToContentValues(messageModel);
        return db.update(TABLE_NAME, contentValues, ID + "=" + id, null);
    }
    
  	public MessageModel get(long id){
  		Cursor cursor = db.query(TABLE_NAME, null, ID+"="+id, 
                  null, null, null, null, "1");

  		cursor.moveToFirst();

  		MessageModel m = null;

  		if (!cursor.isAfterLast()) m = cursorToMessageModel(cursor);

  		cursor.close();

  		return m;
  	}
  	
  	/**
  	 * The number is matched without an ordering, so if several rows share it, which one comes back
  	 * is not defined; returns null when none matches.
  	 */
  	public MessageModel getWithNr(int nr){
  		Cursor cursor = db.query(TABLE_NAME, null, NR+"="+nr, 
                  null, null, null, null, "1");

  		cursor.moveToFirst();

  		MessageModel m = null;

  		if (!cursor.isAfterLast()) m = cursorToMessageModel(cursor);

  		cursor.close();

  		return m;
  	}
  	
  	/**
  	 * Returns every message in the state, newest timestamp first, or an empty list when none
  	 * match.
  	 */
  	public List<MessageModel> getMessagesWithState(MessageState state){
  		String where = STATE+"="+state.getValue();
  		
  		Cursor cursor = db.query(TABLE_NAME, null, where, 
                  null, null, null, TIMESTAMP+" DESC", null);
  		
  		List<MessageModel> list = new ArrayList<MessageModel>();
  		
  		cursor.moveToFirst();

  		while (!cursor.isAfterLast()) {
  			list.add(cursorToMessageModel(cursor));
  			cursor.moveToNext();
  		}

  		cursor.close();

  		return list;
  	}
    
  	/**
  	 * deleteReadMessagesWithState uses this same condition, so it removes exactly the rows this
  	 * query returns.
  	 */
  	public List<MessageModel> getReadMessagesWithState(MessageState state) {
  		String where = READ+"="+1+ " AND "+STATE+"="+state.getValue();
  		
  		Cursor cursor = db.query(TABLE_NAME, null, where, 
                  null, null, null, TIMESTAMP+" DESC", null);
  		
  		List<MessageModel> list = new ArrayList<MessageModel>();
  		
  		cursor.moveToFirst();

  		while (!cursor.isAfterLast()) {
  			list.add(cursorToMessageModel(cursor));
  			cursor.moveToNext();
  		}

  		cursor.close();

  		return list;
  	}

  	/**
  	 * Sorting by timestamp descending and limiting the result to one row gives the most recent
  	 * message in the state, or null when there is none.
  	 */
  	public MessageModel getMessageWithState(MessageState state) {
  		String where = STATE+"="+state.getValue();
  		Cursor cursor = db.query(TABLE_NAME, null, where,
                  null, null, null, TIMESTAMP+" DESC", "1");

  		cursor.moveToFirst();

  		MessageModel m = null;

  		if (!cursor.isAfterLast()) m = cursorToMessageModel(cursor);

  		cursor.close();

  		return m;
  	}
  	
  	/**
  	 * Counts RECEIVED messages whose READ flag is 0 by loading the full rows and taking the
  	 * cursor's row count.
  	 */
  	public int countUnreadedMessages(){

  		Cursor cursor = db.query(TABLE_NAME, null, STATE+"="+MessageState.RECEIVED.getValue()+" AND "+READ+" = 0",  
                  null, null, null, null, null);
  		
  		int count = cursor.getCount();

  		cursor.close();
  		
  		return count;
  	}
  	
  	/**
  	 * Only the message row is removed; attachment rows that carry this message id stay in the
  	 * attachment table.
  	 */
  	public int delete(MessageModel messageModel) {
        String where = ID + "=" + messageModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteReadMessagesWithState(MessageState state) {
         String where = READ+"="+1+ " AND "+STATE+"="+state.getValue();
         return db.delete(TABLE_NAME, where, null);
    }

  	/**
  	 * A null where clause makes SQLite delete every row of the table, whatever its state.
  	 */
  	public int deleteAll() {
        String where = null;
        return db.delete(TABLE_NAME, where, null);
    }

  	public int deleteAllWithState(MessageState state) {
        String where = STATE+"="+state.getValue(); 
        return db.delete(TABLE_NAME, where, null);
    }
    
    /**
     * Reads each column by name from the current cursor row, so the cursor must include every
     * column; the state integer is turned back into a MessageState through
     * MessageState.getMessageState.
     */
    private MessageModel cursorToMessageModel(Cursor cursor) {
    	MessageModel messageModel = new MessageModel();
    	messageModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
    	messageModel.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
    	messageModel.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
    	messageModel.setAdministrator(cursor.getString(cursor.getColumnIndexOrThrow(ADMINISTRATOR)));
    	messageModel.setSubject(cursor.getString(cursor.getColumnIndexOrThrow(SUBJECT)));
    	messageModel.setText(cursor.getString(cursor.getColumnIndexOrThrow(TEXT)));
    	messageModel.setState(MessageState.getMessageState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE))));
    	messageModel.setNumberOfAttachments(cursor.getInt(cursor.getColumnIndexOrThrow(NUMBER_OF_ATTACHMENTS)));
    	messageModel.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(READ)) != 0);
    	messageModel.setWithReadConfirmation(cursor.getInt(cursor.getColumnIndexOrThrow(WITH_READ_CONFIRMATION)) != 0);
    	
    	return messageModel;
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update keeps the row's id; the state is
     * stored as its integer value.
     */
    private ContentValues messageModelToContentValues(MessageModel messageModel) {
    	  ContentValues cv = new ContentValues();
    	  cv.put(NR, messageModel.getNr());
    	  cv.put(TIMESTAMP, messageModel.getTimestamp());
    	  cv.put(ADMINISTRATOR, messageModel.getAdministrator());
    	  cv.put(SUBJECT, messageModel.getSubject());
    	  cv.put(TEXT, messageModel.getText());
    	  cv.put(WITH_READ_CONFIRMATION, messageModel.isWithReadConfirmation());
    	  cv.put(STATE, messageModel.getState().getValue());
    	  cv.put(NUMBER_OF_ATTACHMENTS, messageModel.getNumberOfAttachments());
    	  // SQLite stores the booleans as 1 or 0. The queries on READ compare against those values,
    	  // and the read side maps any non-zero value to true.
    	  cv.put(READ, messageModel.isRead());

    	  return cv;
    	}
}
