/*
 * Stores message attachments in one SQLite table and converts between its rows and
 * MessageAttachmentModel objects. The static onCreate and onUpgrade build and migrate the table
 * from a database open or upgrade callback. Each instance takes a writable database in its
 * constructor and runs all inserts, updates, queries and deletes on it. Rows are read through
 * cursorToMessageAttachmentModel and written through MessageAttachmentModelToContentValues, so
 * those two helpers and TABLE_CREATE must list the same columns. Attachments belong to a message
 * through the stored message id, and getNextAttachmentToSend hands out those in the SENDING state
 * one at a time, oldest first.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.enums.AttachmentState;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachmentTable {
	private static final String TAG = MessageAttachmentTable.class.getSimpleName();

	private static final String TABLE_NAME = "messageattachment";

	private static final String ID = "_id";
	private static final String MESSAGE_ID = "nachrichtenid";
	private static final String STATE = "status";
	private static final String NAME = "nameanhang";
	private static final String NUMBER_OF_SENDING_ATTEMPTS = "anzahlfehlversuche";

	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + " (" +
		ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		MESSAGE_ID + " INTEGER, " +
		STATE + " INTEGER, " +
		NAME + " TEXT, " +
		NUMBER_OF_SENDING_ATTEMPTS + " INTEGER);";

	public static final String TABLE_DROP =
			"DROP TABLE IF EXISTS "+TABLE_NAME;


	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	private Context context;

	public MessageAttachmentTable(Context context){
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
    }

    /**
     * Runs every upgrade step from version 0, so a new database gets TABLE_CREATE and then the
     * state renumbering, which changes no rows on an empty table.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Only oldVersion is read: each step runs when the stored version is below the version that
     * introduced it, so the steps must stay in ascending order, and a database at version 4 to 21
     * gets only the renumbering.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 4) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle MessageAttachment wurde erstellt.");
        }

        // The updates run so that no value is written onto one that still has to move: 3 becomes 4
        // first, which frees 3 for the old 1, then 2 becomes 1 and 0 becomes 2. A row with old
        // state 1 therefore ends at 3; running 1 to 3 before 3 to 4 would push it on to 4.
        if (oldVersion < 22) {
            // Renumber the stored attachment states
            db.execSQL("UPDATE messageattachment SET status=4 WHERE status=3");
            db.execSQL("UPDATE messageattachment SET status=3 WHERE status=1");
            db.execSQL("UPDATE messageattachment SET status=1 WHERE status=2");
            db.execSQL("UPDATE messageattachment SET status=2 WHERE status=0");
        }
        Log.i(TAG, "Tabelle MessageAttachment wurde geupdatet.");
    }
    
    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed; the model's
     * own id is not used.
     */
    public long insert(MessageAttachmentModel messageAttachement) {
        ContentValues contentValues = MessageAttachmentModelToContentValues(messageAttachement);
        return db.insert(TABLE_NAME, null, contentValues);
    }
    
    /**
     * Rewrites every stored column of the row whose _id equals the model's id and returns the
     * number of rows changed, which is 0 when no such row exists.
     */
    public int update(MessageAttachmentModel messageAttachmentModel) {
    	long id = messageAttachmentModel.getId();
    	
        ContentValues contentValues = MessageAttachmentModelToContentValues(messageAttachmentModel);
        return db.update(TABLE_NAME, contentValues, ID + "=" + id, null);
    }
    
    /**
     * Takes the SENDING attachment with the smallest _id, which with AUTOINCREMENT is the one
     * inserted first; returns null when no attachment is in that state.
     */
    public MessageAttachmentModel getNextAttachmentToSend(){
    	Cursor cursor = db.query(TABLE_NAME, null, STATE+"="+AttachmentState.SENDING.getValue(), 
                null, null, null, ID+" ASC", "1");

		cursor.moveToFirst();

		MessageAttachmentModel m = null;

		if (!cursor.isAfterLast()) m = cursorToMessageAttachmentModel(cursor);

		cursor.close();

		return m;
    }
        
  	public MessageAttachmentModel get(long id){
  		Cursor cursor = db.query(TABLE_NAME, null, ID+"="+id, 
                  null, null, null, null, "1");
  		
  		cursor.moveToFirst();

  		MessageAttachmentModel m = null;

  		if (!cursor.isAfterLast()) m = cursorToMessageAttachmentModel(cursor);

  		cursor.close();
  		
  		return m;
  	}
  	
  	public List<MessageAttachmentModel> getAttachmentsWithMessageId(long messageId) {
  		String where = MESSAGE_ID+"="+messageId;
  		
  		Cursor cursor = db.query(TABLE_NAME, null, where, 
                  null, null, null, null, null);
  		
  		List<MessageAttachmentModel> list = new ArrayList<MessageAttachmentModel>();

  		cursor.moveToFirst();

  		while (!cursor.isAfterLast()) {
  			list.add(cursorToMessageAttachmentModel(cursor));
  			cursor.moveToNext();
  		}

  		cursor.close();

  		return list;
  	}

    /**
     * Returns true as soon as one attachment of the message exists, although the query loads all
     * matching rows.
     */
    public boolean isExistsAttachmentWithMessageId(long messageId) {
  		String where = MESSAGE_ID+"="+messageId;

  		Cursor cursor = db.query(TABLE_NAME, null, where,
                  null, null, null, null, null);

  		cursor.moveToFirst();

  		boolean exist = !cursor.isAfterLast();

  		cursor.close();

  		return exist;
  	}
  	
  	public int delete(MessageAttachmentModel messageAttachmentModel) {
        String where = ID + "=" + messageAttachmentModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Removes all attachments of the given message in one statement; MessageTable.delete removes
     * only the message row, so attachment rows stay until this is called.
     */
    public int delete(MessageModel messageModel) {
        String where = MESSAGE_ID + "=" + messageModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }
    
    /**
     * Expects a cursor positioned on a row that holds all five columns, as the null projection in
     * the queries provides; getColumnIndexOrThrow throws if one is missing.
     */
    private MessageAttachmentModel cursorToMessageAttachmentModel(Cursor cursor) {
    	MessageAttachmentModel messageAttachmentModel = new MessageAttachmentModel();
    	messageAttachmentModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
    	messageAttachmentModel.setMessageId(cursor.getLong(cursor.getColumnIndexOrThrow(MESSAGE_ID)));
    	messageAttachmentModel.setState(AttachmentState.getAttachmentState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE))));
    	messageAttachmentModel.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
    	messageAttachmentModel.setNumberOfSendingAttempts(cursor.getInt(cursor.getColumnIndexOrThrow(NUMBER_OF_SENDING_ATTEMPTS)));

      return messageAttachmentModel;
    }
    
    private ContentValues MessageAttachmentModelToContentValues(MessageAttachmentModel messageAttachmentModel) {
    	ContentValues cv = new ContentValues();
		cv.put(MESSAGE_ID, messageAttachmentModel.getMessageId());
		cv.put(STATE, messageAttachmentModel.getState().getValue());
		cv.put(NAME, messageAttachmentModel.getName());
        cv.put(NUMBER_OF_SENDING_ATTEMPTS, messageAttachmentModel.getNumberOfSendingAttempts());

      return cv;
    }
}
