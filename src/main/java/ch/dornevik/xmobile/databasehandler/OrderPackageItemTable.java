/*
 * Keeps the package items of orders (mark, quantity, product title, weight, volume and further
 * measures, plus artikelnr and the two flags ladenok and abladenok) in a local SQLite table and
 * maps them to OrderPackageItemModel objects. The constructor opens the shared writable database,
 * and every method uses that one handle. Queries go through a single-row helper and a list helper
 * that convert rows with cursorToPackageItemModel. Insert and update build their values with
 * packageItemModelToContentValues. Items belong to an order through the order id column plus the
 * origin column, so a dispo order and a plain order with the same id keep separate items.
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
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;

import java.util.ArrayList;
import java.util.List;

public class OrderPackageItemTable {

	private static final String TAG = OrderPackageItemTable.class
			.getSimpleName();

	private Context context;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	private static final String TABLE_NAME = "dispoPackageItems";
	public static final String ID = "_id";
	public static final String SERVER_ID = "serverId";
	public static final String NR = "nr";
	/**
	 * For dispo-order items this column holds the dispo order's server id, and for plain-order
	 * items it holds the order's nr, as the two deleteAllFromOrder overloads show; the origin
	 * column tells which meaning applies.
	 */
	public static final String ORDER_ID = "dispoOrderServerId";
	public static final String MARK = "mark";
	public static final String QUANTITY = "quantity";
	public static final String PACKAGE_ITEM_NR = "packageItemNr";
	public static final String PRODUCT_TITLE = "productTitle";
	public static final String WEIGHT = "weight";
	public static final String VOLUME = "volume";
	public static final String LOADING_METER = "loadingMeter";
	public static final String PALLET = "pallet";
	public static final String QUANTITY_CUSTOM = "quantityCustom";
	public static final String NOTE = "note";
	public static final String ORDER_ORIGIN = "orderOrigin";
	/**
	 * These three columns arrive with the version-97 step, and rows that existed before it receive
	 * the defaults given in those ALTER statements.
	 */
	public static final String ARTIKELNR = "artikelnr";
	public static final String LADENOK = "ladenok";
	public static final String ABLADENOK = "abladenok";

	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
			+ SERVER_ID + " INTEGER" + ", " + NR + " INTEGER" + ", "
			+ ORDER_ID + " INTEGER" + ", " + MARK + " TEXT" + ", " + QUANTITY
			+ " REAL" + ", " + PACKAGE_ITEM_NR + " INTEGER" + ", "
			+ PRODUCT_TITLE + " TEXT" + ", " + WEIGHT + " REAL" + ", "
			+ VOLUME + " REAL" + ", " + LOADING_METER + " REAL" + ", "
			+ PALLET + " REAL" + ", " + QUANTITY_CUSTOM + " REAL" + ", " + NOTE
			+ " TEXT" + " );";

	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	/**
	 * Takes the helper singleton and opens the writable database once, and every method reuses
	 * that handle.
	 */
	public OrderPackageItemTable(Context context) {
		this.context = context;

		// DbHelper Instanz erstellen
		dbHelper = DatabaseHelper.getInstance(this.context);

		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Datebank erzeugen
	 */
	public static void onCreate(Context context, SQLiteDatabase db) {
		// Replays every upgrade step from version 0, so a fresh install gets the columns added at
		// 65 and 97 as well.
		onUpgrade(context, db, 0, 98);
	}

	/**
	 * Steps are chosen by the old version: below 37 the table is created, below 65 orderOrigin is
	 * added, and below 97 artikelnr, ladenok and abladenok are added. Example: oldVersion 90 runs
	 * only the three version-97 ALTERs, and oldVersion 97 runs none. Each step must run only
	 * against a table that lacks its columns, because SQLite rejects adding a column that already
	 * exists.
	 */
	public static void onUpgrade(Context paramContext,
			SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
		if (oldVersion < 37) {
			paramSQLiteDatabase
					.execSQL("CREATE TABLE "
							+ TABLE_NAME
							+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER, nr INTEGER, dispoOrderServerId INTEGER, mark TEXT, quantity REAL, packageItemNr INTEGER, productTitle TEXT, weight REAL, volume REAL, loadingMeter REAL, pallet REAL, quantityCustom REAL, note TEXT );");
			Log.i(TAG, "Tabelle PackageItems wurde erstellt.");
		}
		if (oldVersion < 65) {
			paramSQLiteDatabase
					.execSQL("ALTER TABLE "
							+ TABLE_NAME
							+ " ADD COLUMN "
							+ ORDER_ORIGIN
							+ " INTEGER DEFAULT 0");
		}
		if (oldVersion < 97) {
			paramSQLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
					+ ARTIKELNR + " TEXT DEFAULT ''");
			paramSQLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
					+ LADENOK + " INTEGER DEFAULT 0");
			paramSQLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
					+ ABLADENOK + " INTEGER DEFAULT 0");
		}

		Log.i(TAG, "Tabelle PackageItems wurde geupdatet.");
	}

	/**
	 * Ein Elemente in der Datenbank speichern
	 */
	public long insert(OrderPackageItemModel element) {
		// The model's id is not written, so SQLite assigns _id; the result is the new row id, or
		// -1 if the insert fails.
		ContentValues cv = packageItemModelToContentValues(element);
		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Ein Elemente in der Datenbank updaten
	 */
	public int update(OrderPackageItemModel element) {
		// Overwrites all mapped columns of the row with the model's _id, and returns how many rows
		// changed, which is 0 if that id is absent.
		String where = ID + "=" + element.getId();
		ContentValues cv = packageItemModelToContentValues(element);
		return db.update(TABLE_NAME, cv, where, null);
	}

	public OrderPackageItemModel get(long id) {
		// Returns null when no row has this _id.
		String where = ID + "=" + id;
		return query(where, null);
	}

	/**
	 * Alle Elemente eines Auftrags in der Datenbank
	 */
	public List<OrderPackageItemModel> getAll(int orderId,
			OrderOrigin orderOrigin) {
		// Any origin other than ORDER, null included, takes the dispo branch. Example: getAll(7,
		// ORDER) matches only rows with order id 7 and origin ORDER, while getAll(7, DISPO_ORDER)
		// also includes rows of order 7 whose origin is UNDEFINED. Results are sorted by package
		// item number.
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
	 * Return all package items of order
	 */
	public List<OrderPackageItemModel> getAllOfOrder(int orderId,
			OrderOrigin orderOrigin) {
		// Builds exactly the same filter and sort as getAll(int, OrderOrigin), so both methods
		// return the same items for the same arguments.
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
	public List<OrderPackageItemModel> getAll() {
		// Covers the items of every order, sorted by nr instead of by package item number.
		return query(null, NR + " ASC", null);
	}

	private OrderPackageItemModel query(String where, String order) {
		// Asks for at most one row and returns null when nothing matches, closing the cursor
		// before returning.
		String limit = "1";
		Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null,
				order, limit);

		OrderPackageItemModel item = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			item = cursorToPackageItemModel(cursor);
		}
		// Cursor schließen
		cursor.close();
		return item;
	}

	/**
	 * Rückgabe alle Elemente, die der "where" und "order" entsprechen
	 */
	private List<OrderPackageItemModel> query(String where, String order,
			String limit) {
		// Liste erstellen und mit Array der Daten befüllen
		Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null,
				order, limit);

		List<OrderPackageItemModel> list = new ArrayList<>();
		// Iterates from the first row to past-last, so no match yields an empty list rather than
		// null.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			list.add(cursorToPackageItemModel(cursor));
		}
		// Cursor schließen
		cursor.close();
		return list;
	}

	public long countRecords() {
		// Counts all rows of the table across every order and origin.
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}

	public int delete(OrderPackageItemModel route) {
		// Deletes by local _id, the primary key, so at most one row is removed and the result is 1
		// or 0.
		String where = ID + "=" + route.getId();
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAllFromOrder(DispoOrderModel dispoOrder) {
		// Keys on the dispo order's server id and also removes UNDEFINED-origin items, while items
		// of a plain order with the same id stay in place.
		String where = ORDER_ID + "=" + dispoOrder.getServerId();
		where += " AND (" + ORDER_ORIGIN + "="
				+ OrderOrigin.DISPO_ORDER.getValue() + " OR " + ORDER_ORIGIN
				+ "=" + OrderOrigin.UNDEFINED.getValue() + ")";
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAllFromOrder(OrderModel order) {
		// Keys on the order's nr and deletes only rows whose origin is ORDER.
		String where = ORDER_ID + "=" + order.getNr();
		where += " AND " + ORDER_ORIGIN + "="
				+ OrderOrigin.ORDER.getValue();
		return db.delete(TABLE_NAME, where, null);
	}

	private OrderPackageItemModel cursorToPackageItemModel(Cursor cursor) {
		OrderPackageItemModel item = new OrderPackageItemModel();

		int idx = -1;

		// Columns are found by name, so getColumnIndexOrThrow throws if any of them is missing;
		// the table therefore needs the version-65 and version-97 columns before rows can be read.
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

		idx = cursor.getColumnIndexOrThrow(MARK);
		item.setMark(cursor.getString(idx));

		idx = cursor.getColumnIndexOrThrow(QUANTITY);
		item.setQuantity(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(PACKAGE_ITEM_NR);
		item.setPackageItemNr(cursor.getInt(idx));

		idx = cursor.getColumnIndexOrThrow(PRODUCT_TITLE);
		item.setProductTitle(cursor.getString(idx));

		idx = cursor.getColumnIndexOrThrow(WEIGHT);
		item.setWeight(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(VOLUME);
		item.setVolume(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(LOADING_METER);
		item.setLoadingMeter(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(PALLET);
		item.setPallet(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(QUANTITY_CUSTOM);
		item.setQuantityCustom(cursor.getFloat(idx));

		idx = cursor.getColumnIndexOrThrow(NOTE);
		item.setNote(cursor.getString(idx));

		idx = cursor.getColumnIndexOrThrow(ARTIKELNR);
		item.setArtikelNr(cursor.getString(idx));

		idx = cursor.getColumnIndexOrThrow(LADENOK);
		// Only a stored 1 reads as true; 0, or any other number, reads as false. This matches the
		// 1/0 written by packageItemModelToContentValues.
		item.setLadenOk(cursor.getInt(idx) == 1);

		idx = cursor.getColumnIndexOrThrow(ABLADENOK);
		item.setAbladenOk(cursor.getInt(idx) == 1);

		return item;
	}

	private ContentValues packageItemModelToContentValues(OrderPackageItemModel item) {
		// Maps every column except _id, and getOrderOrigin() must be non-null, or getValue throws
		// a NullPointerException.
		ContentValues cv = new ContentValues();
		cv.put(SERVER_ID, item.getServerId());
		cv.put(ORDER_ORIGIN, item.getOrderOrigin().getValue());
		cv.put(NR, item.getNr());
		cv.put(ORDER_ID, item.getOrderId());
		cv.put(MARK, item.getMark());
		cv.put(QUANTITY, item.getQuantity());
		cv.put(PACKAGE_ITEM_NR, item.getPackageItemNr());
		cv.put(PRODUCT_TITLE, item.getProductTitle());
		cv.put(WEIGHT, item.getWeight());
		cv.put(VOLUME, item.getVolume());
		cv.put(LOADING_METER, item.getLoadingMeter());
		cv.put(PALLET, item.getPallet());
		cv.put(QUANTITY_CUSTOM, item.getQuantityCustom());
		cv.put(NOTE, item.getNote());
		cv.put(ARTIKELNR, item.getArtikelNr());
		// The flags are written explicitly as 1 or 0 so that the equals-one check in
		// cursorToPackageItemModel gives back the same booleans.
		cv.put(LADENOK, item.getLadenOk() ? 1 : 0);
		cv.put(ABLADENOK, item.getAbladenOk() ? 1 : 0);

		return cv;
	}
}
