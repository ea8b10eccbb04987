/*
 * Stores per-order control records for package items (delivered and returned quantities, a note
 * and an edited flag) in a local SQLite table, and converts them to and from
 * OrderPackageItemControlModel objects. Each instance opens the shared writable database in its
 * constructor, and every read, write and delete goes through that handle. Reads pass through two
 * private query helpers that map each row with cursorToPackageItemControlModel. Insert and update
 * build their column values with packageItemControlModelToContentValues. The rows of an order are
 * selected by the order id column together with the origin column, so a dispo order and a plain
 * order with the same id keep separate records.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;

import java.util.ArrayList;
import java.util.List;

public class OrderPackageItemControlTable {

	private static final String TAG = OrderPackageItemControlTable.class
			.getSimpleName();

	private Context context;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	private static final String TABLE_NAME = "dispoPackageItemControls";

	public static final String ID = "_id";
	public static final String SERVER_ID = "serverId";
	public static final String NR = "nr";
	/**
	 * For dispo-order rows this column holds the dispo order's server id, and for plain-order rows
	 * it holds the order's nr, as the two deleteAllFromOrder overloads show; the origin column
	 * tells which meaning applies.
	 */
	public static final String ORDER_ID = "dispoOrderServerId";
	public static final String PACKAGE_ITEM_NR = "packageItemNr";
	public static final String QUANTITY_DELIVERED = "quantityDelivered";
	public static final String QUANTITY_RETURNED = "quantityReturned";
	public static final String NOTE = "note";
	// Flag "Liefermenge bearbeitet", gespeichert in der Spalte "text"
	public static final String QUANTITY_DELIVERED_EDITED = "text";
	public static final String ORDER_ORIGIN = "orderOrigin";

	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
			+ SERVER_ID + " INTEGER" + ", " + NR + " INTEGER" + ", "
			+ ORDER_ID + " INTEGER" + ", " + PACKAGE_ITEM_NR + " INTEGER" + ", "
			+ QUANTITY_DELIVERED + " REAL" + ", " + QUANTITY_RETURNED + " REAL"
			+ ", " + NOTE + " TEXT" + ", " + QUANTITY_DELIVERED_EDITED
			+ " INTEGER" + " );";

	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	/**
	 * Takes the helper singleton and opens the writable database once, and every method of the
	 * instance reuses that handle.
	 */
	public OrderPackageItemControlTable(Context context) {
		this.context = context;

		// DbHelper Instanz erstellen
		dbHelper = DatabaseHelper.getInstance(this.context);

		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Datebank erzeugen
	 */
	public static void onCreate(Context context, SQLiteDatabase db) {
		// Builds the table by replaying every upgrade step from version 0, so a fresh database
		// gets the same schema as an upgraded one, including the origin column.
		onUpgrade(context, db, 0, 98);
	}

	/**
	 * Steps are chosen by the old version: below 37 the table is created, and below 65 orderOrigin
	 * is added with default 0. Example: oldVersion 40 skips creation and only adds the column,
	 * while oldVersion 70 runs neither step and only logs.
	 */
	public static void onUpgrade(Context paramContext,
			SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
		if (oldVersion < 37) {
			paramSQLiteDatabase.execSQL("CREATE TABLE "
					+ TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER, nr INTEGER, dispoOrderServerId INTEGER, packageItemNr INTEGER, quantityDelivered REAL, quantityReturned REAL, note TEXT, text INTEGER );");
			Log.i(TAG, "Tabelle PackageItemControls wurde erstellt.");
		}
		if (oldVersion < 65) {
			paramSQLiteDatabase
					.execSQL("ALTER TABLE "
							+ TABLE_NAME
							+ " ADD COLUMN "
							+ ORDER_ORIGIN
							+ " INTEGER DEFAULT 0");
		}

		Log.i(TAG, "Tabelle PackageItemControls wurde geupdatet.");
	}

	/**
	 * Ein Elemente in der Datenbank speichern
	 */
	public long insert(OrderPackageItemControlModel element) {
		// The model's id is not among the values, so SQLite assigns _id; the return value is that
		// new row id, or -1 if the insert fails.
		ContentValues cv = packageItemControlModelToContentValues(element);
		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Ein Elemente in der Datenbank updaten
	 */
	public int update(OrderPackageItemControlModel element) {
		// Overwrites every mapped column of the row whose _id equals the model's id, and returns
		// the number of rows changed, which is 0 when no such row exists.
		String where = ID + "=" + element.getId();
		ContentValues cv = packageItemControlModelToContentValues(element);
		return db.update(TABLE_NAME, cv, where, null);
	}

	public OrderPackageItemControlModel get(long id) {
		// Returns null when no row has this _id.
		String where = ID + "=" + id;
		return query(where, null);
	}

	public List<OrderPackageItemControlModel> getAll(DispoOrderModel order) {
		// Uses the dispo order's server id and accepts origin DISPO_ORDER or UNDEFINED, sorted by
		// package item number, which is the same filter as getAll(int, OrderOrigin) with a
		// non-ORDER origin.
		String where = ORDER_ID + "=" + order.getServerId();
		where += " AND (" + ORDER_ORIGIN + "="
				+ OrderOrigin.DISPO_ORDER.getValue() + " OR "
				+ ORDER_ORIGIN + "=" + OrderOrigin.UNDEFINED.getValue()
				+ ")";
		return query(where, PACKAGE_ITEM_NR + " ASC", null);
	}

	/**
	 * Alle Elemente eines Auftrags in der Datenbank
	 */
	public List<OrderPackageItemControlModel> getAll(int orderId,
			OrderOrigin orderOrigin) {
		// Any origin other than ORDER, null included, takes the dispo branch. Example: getAll(12,
		// ORDER) matches only rows with order id 12 and origin ORDER, while getAll(12,
		// DISPO_ORDER) also matches rows of order 12 whose origin is UNDEFINED.
		String where = ORDER_ID + "=" + orderId;
		if (orderOrigin == OrderOrigin.ORDER) {
			where += " AND " + ORDER_ORIGIN + "=" + OrderOrigin.ORDER.getValue();
		} else {
			// Dispo-Aufträge schliessen Elemente ohne definierte Herkunft ein
			where += " AND (" + ORDER_ORIGIN + "="
					+ OrderOrigin.DISPO_ORDER.getValue() + " OR "
					+ ORDER_ORIGIN + "=" + OrderOrigin.UNDEFINED.getValue()
					+ ")";
		}

		String order = PACKAGE_ITEM_NR + " ASC";
		return query(where, order, null);
	}

	/**
	 * Alle Elemente in der Datenbank
	 */
	public List<OrderPackageItemControlModel> getAll() {
		// Covers the rows of all orders, sorted by nr rather than by package item number.
		return query(null, NR + " ASC", null);
	}

	private OrderPackageItemControlModel query(String where, String order) {
		// Asks SQLite for at most one row and returns null when nothing matches; the cursor is
		// closed before returning.
		String limit = "1";
		Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null,
				order, limit);

		OrderPackageItemControlModel item = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			item = cursorToPackageItemControlModel(cursor);
		}
		// Cursor schließen
		cursor.close();
		return item;
	}

	/**
	 * Rückgabe alle Elemente, die der "where" und "order" entsprechen
	 */
	private List<OrderPackageItemControlModel> query(String where, String order,
			String limit) {
		// Liste erstellen und mit Array der Daten befüllen
		Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null,
				order, limit);

		List<OrderPackageItemControlModel> list = new ArrayList<>();
		// Walks the cursor from first to past-last, so an empty result gives an empty list, never
		// null.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			list.add(cursorToPackageItemControlModel(cursor));
		}
		// Cursor schließen
		cursor.close();
		return list;
	}

	public long countRecords() {
		// Counts every row of the table, whatever its order or origin.
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}

	public int delete(OrderPackageItemControlModel route) {
		// Since _id is the primary key, at most one row is removed; the return value is 1 or 0.
		String where = ID + "=" + route.getId();
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAllFromOrder(DispoOrderModel dispoOrder) {

		// Also removes UNDEFINED-origin rows, but leaves rows of a plain order with the same id
		// untouched; the return value is the number of rows deleted.
		String where = ORDER_ID + "=" + dispoOrder.getServerId();
		where += " AND (" + ORDER_ORIGIN + "="
				+ OrderOrigin.DISPO_ORDER.getValue() + " OR " + ORDER_ORIGIN
				+ "=" + OrderOrigin.UNDEFINED.getValue() + ")";
		return db.delete(TABLE_NAME, where, null);
	}
	
	public int deleteAllFromOrder(OrderModel order) {

		// Keys on the order's nr and touches only rows with origin ORDER.
		String where = ORDER_ID + "=" + order.getNr();
		where += " AND " + ORDER_ORIGIN + "="
				+ OrderOrigin.ORDER.getValue();
		return db.delete(TABLE_NAME, where, null);
	}


	private OrderPackageItemControlModel cursorToPackageItemControlModel(
			Cursor cursor) {
		OrderPackageItemControlModel item = new OrderPackageItemControlModel();
		int idx = -1;
		// Columns are looked up by name, so their order in the table does not matter, but
		// getColumnIndexOrThrow throws if a column such as orderOrigin is absent, so the table
		// must have gone through the version-65 step.
		idx = cursor.getColumnIndexOrThrow(ID);
		item.setId(cursor.getLong(idx));

		idx = cursor.getColumnIndexOrThrow(ORDER_ORIGIN);
		item.setOrderOrigin(OrderOrigin.getOrderOrigin(cursor.getInt(idx)));

		idx = cursor.getColumnIndexOrThrow(SERVER_ID);
		item.setServerId(cursor.getInt(idx));

		idx = cursor.getColumnIndexOrThrow(NR);
		item.setNr(cursor.getInt(idx));

		idx = cursor.getColumnIndexOrThrow(ORDER_ID);
		item.setOrderId(cursor.getInt(idx));

		idx = cursor.getColumnIndexOrThrow(PACKAGE_ITEM_NR);
		item.setPackageItemNr(cursor.getInt(idx));

		idx = cursor.getColumnIndexOrThrow(QUANTITY_DELIVERED);
		item.setQuantityDelivered(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(QUANTITY_RETURNED);
		item.setQuantityReturned(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(NOTE);
		item.setNote(cursor.getString(idx));

		idx = cursor.getColumnIndexOrThrow(QUANTITY_DELIVERED_EDITED);
		int editedInt = cursor.getInt(idx);
		// Any non-zero stored value counts as edited: for example, 1 reads as true and 0 as false.
		boolean edited = editedInt == 0 ? false : true;
		item.setQuantityDeliveredEdited(edited);

		return item;
	}

	private ContentValues packageItemControlModelToContentValues(
			OrderPackageItemControlModel item) {
		// Every column except _id is mapped, and getOrderOrigin() must not be null, because
		// getValue would then throw a NullPointerException.
		ContentValues cv = new ContentValues();
		cv.put(ORDER_ORIGIN, item.getOrderOrigin().getValue());
		cv.put(SERVER_ID, item.getServerId());
		cv.put(NR, item.getNr());
		cv.put(ORDER_ID, item.getOrderId());
		cv.put(PACKAGE_ITEM_NR, item.getPackageItemNr());
		cv.put(QUANTITY_DELIVERED, item.getQuantityDelivered());
		cv.put(QUANTITY_RETURNED, item.getQuantityReturned());
		cv.put(NOTE, item.getNote());
		// The Boolean is bound as 1 or 0 in the INTEGER column, which the non-zero check in
		// cursorToPackageItemControlModel reads back correctly.
		cv.put(QUANTITY_DELIVERED_EDITED, item.isQuantityDeliveredEdited());

		return cv;
	}
}
