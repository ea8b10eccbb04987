/*
 * Stores orders in one SQLite table and converts each row to and from an OrderModel. The table's
 * columns come from TABLE_CREATE plus a chain of ALTER TABLE steps in onUpgrade, and onCreate
 * replays that chain from version 0, so a fresh database goes through the same steps as an
 * upgraded one. Each OrderTable instance takes a writable database from DatabaseHelper in its
 * constructor and uses it for all its queries. Writes go through orderModelToContentValues and
 * reads through cursorToOrderModel, which finds each column by name. Rows are selected by _id, by
 * order number, by OrderState or by DetailState; negative order numbers act as temporary numbers,
 * handed out by getNextTmpNr and picked up by getOrderToSend.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.Language;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderTable {
	/**
	 * Log tag for the messages onUpgrade writes, taken from the class's simple name.
	 */
	private static final String TAG = OrderTable.class.getSimpleName();

	/**
	 * Helper returned by DatabaseHelper.getInstance; the constructor uses it only to open the
	 * database below.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Writable handle opened in the constructor and shared by every insert, update, query and
	 * delete of this instance.
	 */
	private SQLiteDatabase db;

	/**
	 * Table name used by TABLE_CREATE, TABLE_DROP, each ALTER step and every query, so renaming it
	 * here renames it everywhere in this class.
	 */
	private static final String TABLE_NAME = "auftrag";

	// Auftragsdaten
	private static final String NR = "auftragsnummer";
	/**
	 * NR, declared just above, is an INTEGER column that can hold negative temporary numbers from
	 * getNextTmpNr; get(int) matches on it, getOrderToSend selects rows where it is below zero,
	 * and getNextTmpNr sorts on it.
	 */
	private static final String TYPE = "auftragsart";
	
	/**
	 * Row key, declared INTEGER PRIMARY KEY AUTOINCREMENT. orderModelToContentValues never puts
	 * it, so SQLite assigns it on insert and update leaves it as it is, while get(long), update
	 * and delete match rows on it.
	 */
	private static final String ID = "_id";
	
	// Kundendaten
	private static final String CUSTOMER_NR = "kundennummer";
	private static final String CUSTOMER_NAME1 = "kundenname_1";
	private static final String CUSTOMER_NAME2 = "kundenname_2";
	private static final String CUSTOMER_STREET = "kundenstrasse";
	private static final String CUSTOMER_COUNTRY = "kundenland";
	private static final String CUSTOMER_ZIP = "kundenplz";
	private static final String CUSTOMER_PLACE = "kundenort";
	private static final String CUSTOMER_CONTACT_PERSON = "kontaktperson";
	private static final String CUSTOMER_CONTACT_PHONE = "kontakttelefon";
	/**
	 * Address-type columns such as this one hold the integer from AddressType.getValue() and are
	 * turned back into an AddressType through AddressType.getAddressType when a row is read.
	 */
	private static final String CUSTOMER_ADDRESS_TYPE = "customer_address_type";
	/**
	 * Coordinates are REAL columns added with default 0. Customer, dump, load and unload
	 * coordinates are read with getFloat, while construction-area ones are read with getDouble.
	 */
	private static final String CUSTOMER_LATITUDE = "customer_latitude";
	private static final String CUSTOMER_LONGITUDE = "customer_longitude";
	/**
	 * Declared TEXT with default ''. It holds whatever Language.getValue() returns and is read
	 * back through Language.getLanguage.
	 */
	private static final String CUSTOMER_LANGUAGE = "customer_language";
	
	/**
	 * Planned times are INTEGER columns read with getLong. The start time is the sort key of
	 * getTodoOrders (ascending) and getDoneOrders (descending).
	 */
	private static final String PLANNED_START_TIME = "ausfuehrungsdatum_von";
	private static final String PLANNED_END_TIME = "ausfuehrungsdatum_bis";	
	/**
	 * Execution start and end are stored twice, as text in these two columns and as long values in
	 * EXECUTION_START_TIME and EXECUTION_END_TIME. Each form is written and read on its own, and
	 * nothing in this class derives one from the other.
	 */
	private static final String EXECUTION_START_TIME_STRING = "execution_start_time_string";
	private static final String EXECUTION_END_TIME_STRING = "execution_end_time_string";
	private static final String EXECUTION_START_TIME = "execution_start_time";
	private static final String EXECUTION_END_TIME = "execution_end_time";
	/**
	 * Added with default 0, so rows that existed before this column read back a time of 0.
	 */
	private static final String ACTUAL_START_TIME = "actual_start_time";
	private static final String ACTUAL_END_TIME = "actual_end_time";
	
	// Baustellendaten
	private static final String CONSTRUCTIONAREA_OR_OBJECT = "baustelle_objekt";
	/**
	 * INTEGER id, separate from the TEXT construction-area number below. It was added later with
	 * default 0.
	 */
	private static final String CONSTRUCTIONAREA_ID = "baustellen_id";
	private static final String CONSTRUCTIONAREA_NR = "baustellennummer";
	private static final String CONSTRUCTIONAREA_DESCRIPTION = "baustellenbezeichnung";
	private static final String CONSTRUCTIONAREA_STREET = "baustellenstrasse";
	private static final String CONSTRUCTIONAREA_COUNTRY = "baustellenland";
	private static final String CONSTRUCTIONAREA_ZIP = "baustellenplz";
	private static final String CONSTRUCTIONAREA_PLACE = "baustellenort";
	private static final String CONSTRUCTIONAREA_CUSTOMER_REFERENCE = "baustellenkundenreferenz";
	private static final String CONSTRUCTIONAREA_CONTACT_PERSON = "constructionarea_contact_person";
	private static final String CONSTRUCTIONAREA_CONTACT_PHONE = "constructionarea_contact_phone";
	private static final String CONSTRUCTIONAREA_LONGITUDE = "constructionarea_longitude"; 
	private static final String CONSTRUCTIONAREA_LATITUDE = "constructionarea_latitude";
	/**
	 * Holds a list of text lines as one TEXT value with ';' as the separator, joined by
	 * Helper.getStringFromList on write and split by Helper.getListFromString on read.
	 */
	private static final String CONSTRUCTIONAREA_TEXTLINES = "constructionarea_textlines";
	private static final String CONSTRUCTIONAREA_ADDRESS_TYPE = "constructionarea_address_type";
	
	/**
	 * A separate column from DUMP_NR_1024. Both are written and read independently.
	 */
	private static final String DUMP_NR = "dump_nr";
	private static final String DUMP_DESCRIPTION = "dump_description";
	private static final String DUMP_NAME1 = "dump_name1";
	private static final String DUMP_NAME2 = "dump_name2";
	private static final String DUMP_STREET = "dump_street";
	private static final String DUMP_ZIP = "dump_zip";
	private static final String DUMP_PLACE = "dump_place";
	private static final String DUMP_COUNTRY = "dump_country";
	/**
	 * REAL column read back with getFloat.
	 */
	private static final String DUMP_CONTENT_1014 = "dump_content_1014";	
	private static final String DUMP_ADDRESS_TYPE = "dump_address_type";
	private static final String DUMP_LATITUDE = "dump_latitude";
	private static final String DUMP_LONGITUDE = "dump_longitude";	

	// Ladeadresse (Start-Adresse)
		private static final String LOAD_ADDRESS_EXISTS = "ladeadresse_vorhanden";
        /**
         * Added with default 0. Unlike the unload address, the load address also has the
         * LOAD_ADDRESS_EXISTS flag declared just above, which is stored as 1 or 0.
         */
        private static final String LOAD_ADDRESS_ID = "load_address_id";
		private static final String LOAD_NAME1 = "ladename_1";
		private static final String LOAD_NAME2 = "ladename_2";
		private static final String LOAD_STREET = "ladestrasse";
		private static final String LOAD_COUNTRY = "ladeland";
		private static final String LOAD_ZIP = "ladeplz";
		private static final String LOAD_PLACE = "ladeort";
		private static final String LOAD_CONTACT_PERSON = "ladekontaktperson";
		private static final String LOAD_CONTACT_PHONE = "ladetelefon";
		private static final String LOAD_ADDRESS_TYPE = "load_address_type";
		private static final String LOAD_LATITUDE = "load_latitude";
		private static final String LOAD_LONGITUDE = "load_longitude";
	
	// Abladeadresse (Ziel-Adresse)
        private static final String UNLOAD_ADDRESS_ID = "unload_address_id";
		/**
		 * The unload-address columns mirror the load-address ones, except that there is no exists
		 * flag for them.
		 */
		private static final String UNLOAD_NAME1 = "abladename_1";
		private static final String UNLOAD_NAME2 = "abladename_2";
		private static final String UNLOAD_STREET = "abladestrasse";
		private static final String UNLOAD_COUNTRY = "abladeland";
		private static final String UNLOAD_ZIP = "abladeplz";
		private static final String UNLOAD_PLACE = "abladeort";
		private static final String UNLOAD_CONTACT_PERSON = "abladekontaktperson";
		private static final String UNLOAD_CONTACT_PHONE = "abladetelefon";
		private static final String UNLOAD_ADDRESS_TYPE = "unload_address_type";
		private static final String UNLOAD_LATITUDE = "unload_latitude";
		private static final String UNLOAD_LONGITUDE = "unload_longitude";		
	
	// Strecke
		private static final String ROUTE_NR = "route_nr";
		private static final String ROUTE_TEXT = "route_text";
		private static final String ROUTE_DESCRIPTION_1 = "route_description_1";
		private static final String ROUTE_DESCRIPTION_2 = "route_description_2";
	
	// Auftrag
		private static final String SKIP_ORDER = "muldenauftrag";
		private static final String SKIP_NR = "muldennummer";
		private static final String SKIP_TYPE = "muldentyp";
		private static final String SKIP_TYPE_DESCRIPTION = "muldentypbezeichnung";
		private static final String NUMBER_OF_SKIPS = "anzahl_mulden";
		private static final String SKIP_MOVEMENT_TYPE = "bewegungsart";
		private static final String NUMBER_OF_TEXTLINES = "anzahl_textzeilen";
		/**
		 * Holds the order's text lines as a JSON array of strings produced by Gson.
		 * NUMBER_OF_TEXTLINES is a separate integer and is not derived from this list.
		 */
		private static final String TEXT = "text";
		private static final String NUMBER_OF_EFFORTS = "anzahl_leistungen";
		private static final String REPEAT = "mit_wiederholung";		
		private static final String MATERIAL_DESCRIPTION = "material_description";
		private static final String MATERIAL_UNIT = "material_unit";
		/**
		 * JSON array of strings, handled like TEXT. It is a separate column from PAYLOAD_1743,
		 * which is plain text.
		 */
		private static final String PAYLOAD = "payload";
		
		// Fahrzeug und Fahrer (Gruppe)
		private static final String VEHICLE_EXISTS = "fahrzeug_vorhanden";
		/**
		 * INTEGER column, but the value is narrowed to short when it is read, as are the trailer
		 * and driver numbers.
		 */
		private static final String VEHICLE_NR = "fahrzeug_nr";
		private static final String VEHICLE_DESCRIPTION = "fahrzeug_bezeichnung";
		private static final String VEHICLE_POLICE_NR = "fahrzeug_polizei_nr";
		private static final String VEHICLE_INVENTORY_NR = "vehicle_inventory_nr";
		private static final String VEHICLE_TYPE = "vehicle_type";
		private static final String TRAILER_EXISTS = "anhaenger_vorhanden";
		private static final String TRAILER_NR = "anhaenger_nr";
		private static final String TRAILER_DESCRIPTION = "anhaenger_bezeichnung";
		private static final String TRAILER_POLICE_NR = "anhaenger_polizei_nr";
		private static final String DRIVER_EXISTS = "fahrer_vorhanden";
		private static final String DRIVER_NR = "fahrer_nr";
		private static final String DRIVER_FORENAME = "fahrer_vorname";
		private static final String DRIVER_NAME = "fahrer_nachname";
		/**
		 * Declared TEXT with default ''; it is copied as a string in both directions.
		 */
		private static final String DRIVER_SIGNATURE = "fahrer_signatur";
		private static final String CO_DRIVER_NAME = "co_driver_name";
		private static final String CO_DRIVER2_NAME = "co_driver2_name";
		/**
		 * The column name is camel case, unlike its neighbours; it is used as it stands in the
		 * ALTER step and both mappings.
		 */
		private static final String RESPONSIBLE_PERSON = "responsiblePerson";
		
		/**
		 * INTEGER with default 0. It is copied as is in both directions.
		 */
		private static final String COPIED_FROM_ORDER_NR = "copied_from_order";
		// Auftrag
		private static final String PROJECT = "projektblock";
		private static final String PRINT_LOADTIMES = "print_loadtimes";
		private static final String PRINT_UNLOADTIMES = "print_unloadtimes";
		private static final String KM = "km";
		
		// Unterschriften
		private static final String SIGNATURE_CONDITIONALLY = "signature_conditionally";
		private static final String SIGNATURE_CUSTOMER_NOT_PRESENT = "signature_customer_not_present";
		private static final String SIGNATURE_RECEIVING_REFUSED = "signature_receiving_refused";
		private static final String SIGNATURE_DRIVE_ON = "signature_drive_on";
		/**
		 * INTEGER column narrowed to short on read.
		 */
		private static final String SIGNATURE_DRIVE_ON_ID = "signature_drive_on_id";
		private static final String SIGNATURE_PENDING = "signature_pending";
		
		
		private static final String SIGNATURE_NOTE = "signature_note";
		
		// Auftragsabschluss
		private static final String COPY_INVOICE = "copy_invoice";
		/**
		 * TEXT column that sits next to the COPY_INVOICE flag; the two are written and read
		 * separately.
		 */
		private static final String COPY_INVOICE_EMAIL_ADDRESS = "copy_invoice_email_address";
		
		// Mandator
		private static final String MANDATOR_NR = "mandator_nr";
		private static final String MANDATOR_DESCRIPTION = "mandator_description";
	
		// Auftragsdrucke
		private static final String CHARGING_OF_CUSTOMER = "charging_of_customer_1024";
		private static final String NUMBER_OF_AXIS_1029 = "anzahl_achsen";
		private static final String DUMP_DESCRIPTION_1023 = "bez_deponie";
		private static final String MATERIAL_TYPE_DESCRIPTION_1023 = "bez_materialart";
		private static final String MATERIAL_TYPE_UNIT_1023 = "einheit_materialart";
		private static final String VEHICLE_TYPE_1023 = "fahrzeug_art_auftrag";
		private static final String SPECIAL_ADDITION_1023 = "auftrag_spezialzusatz";
		/**
		 * INTEGER column narrowed to short on read.
		 */
		private static final String NUMBER_OF_MOVEMENTS_1023 = "anzahl_fuhren";
		private static final String ORDER_QUANTITY_UNIT_1023 = "auftrag_mengeneinheit";
		/**
		 * Quantities are REAL columns read back with getFloat.
		 */
		private static final String ORDER_QUANTITY_1023 = "auftrag_menge";
		private static final String ORDER_QUANTITY_TOTAL_1023 = "auftrag_totalmenge";
		private static final String WITHOUT_DUMP_1023 = "ohne_deponie";
		private static final String START_TIME_1023 = "zeit_ausfuehrung";
		private static final String END_TIME_1023 = "zeit_spaetestens";
		private static final String MWST_NR_1023 = "mwst_nr";
		private static final String LSVA_KM_1023 = "lsva_km";
		private static final String REFERENCE_1120 = "reference_1120";
		private static final String PURCHASER_1947 = "besteller";
		
		// Auftragsrückmeldungen
		private static final String DUMP_NR_1024 = "deponie_nr";
		private static final String DELIVERY_NOTE_NR_1024 = "lieferschein_nr";
		private static final String DRIVER_NOTE = "bemerkung_fahrer";
		private static final String DRIVER_INTERNAL_NOTE = "driver_internal_note";
		private static final String MATERIAL_DESCRIPTION_1014 = "material_description_1014";
		/**
		 * Added as a REAL column, yet it is handled as a flag: written as 1 or 0 and read with
		 * getInt, where any non-zero value means true.
		 */
		private static final String WEIGHING_1014 = "weighing_1014";
		private static final String DELIVERY_NOTE_NR_1088 = "delivery_note_nr_1088";
		private static final String VEHICLE_GROUP_DESCRIPTION_1091 = "vehicle_group_description_1091";
		private static final String PRO_MOBIL_1326 = "pro_mobil_1326";
		private static final String EXECUTION_TEXT = "execution_text_1387";
		/**
		 * Plain TEXT column copied as a string, unlike PAYLOAD, which is decoded as JSON.
		 */
		private static final String PAYLOAD_1743 = "payload_1743";
		private static final String EVALUATION_1344 = "evaluation_1344";
		
		/**
		 * INTEGER with default 0, copied as is in both directions.
		 */
		private static final String CURRENT_RIDE = "current_ride";
	
	// Status
		private static final String STATE = "status";
		/**
		 * Holds DetailState.getValue(); countUnreadedOrders selects on it.
		 */
		private static final String DETAIL_STATE = "detailstatus";
		/**
		 * These four columns each hold a DetailState value, stored and read the same way as
		 * DETAIL_STATE. Only this first one is part of TABLE_CREATE; the other three come from
		 * ALTER steps.
		 */
		private static final String DETAIL_STATE_BEFORE_INTERRUPTION = "detailstatus_vor_unterbrechung";
		private static final String DETAIL_STATE_BEFORE_WAITTIME = "detailstate_before_waittime";
		private static final String DETAIL_STATE_BEFORE_PAUSE = "detailstate_before_pause";
		private static final String DETAIL_STATE_BEFORE_CRANETIME = "detailstate_before_cranetime";
		/**
		 * Both flags are stored as 1 or 0 and read as true for any non-zero value.
		 */
		private static final String LOAD_FINISHED_CURRENT_RUN = "ladeauftrag_abgeschlossen_aktueller_durchgang";
		private static final String UNLOAD_FINISHED_CURRENT_RUN = "abladeauftrag_abgeschlossen_aktueller_durchgang";
		private static final String DELIVERY_RECEIPT_AFTER_ORDER_FINISHED_SENT = "delivery_receipt_after_order_finished_sent";
	
		/**
		 * Base schema only. Many columns that the mappings use are not in it and exist only once
		 * the ALTER steps in onUpgrade have run. Creating the table from this string alone would
		 * make cursorToOrderModel throw on the first missing column.
		 */
		public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + 
						ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
						// Auftragsdaten
						NR + " INTEGER, " +
						TYPE + " TEXT, " + 
						// Kundendaten
						CUSTOMER_NR + " INTEGER, " +
						CUSTOMER_NAME1 + " TEXT, " +
						CUSTOMER_NAME2 + " TEXT, " +
						CUSTOMER_STREET + " TEXT, " + 
						CUSTOMER_COUNTRY + " TEXT, " + 
						CUSTOMER_ZIP + " TEXT, " +
						CUSTOMER_PLACE + " TEXT, " + 
						CUSTOMER_CONTACT_PERSON + " TEXT, " + 
						CUSTOMER_CONTACT_PHONE + " TEXT, " + 
						// Zeiten
						PLANNED_START_TIME + " INTEGER, " + 
						PLANNED_END_TIME + " INTEGER, " + 
						// Baustelle / Objekt
						CONSTRUCTIONAREA_OR_OBJECT + " INTEGER, " + 
						CONSTRUCTIONAREA_NR + " TEXT, " +
						CONSTRUCTIONAREA_DESCRIPTION + " TEXT, " +
						CONSTRUCTIONAREA_STREET + " TEXT, " +
						CONSTRUCTIONAREA_COUNTRY + " TEXT, " +
						CONSTRUCTIONAREA_ZIP + " TEXT, " +
						CONSTRUCTIONAREA_PLACE + " TEXT, " +
						// Ladeadresse
						LOAD_ADDRESS_EXISTS + " INTEGER, " + 
						LOAD_NAME1 + " TEXT, " +
						LOAD_NAME2 + " TEXT, " +
						LOAD_STREET + " TEXT, " +
						LOAD_COUNTRY + " TEXT, " +
						LOAD_ZIP + " TEXT, " +
						LOAD_PLACE + " TEXT, " +
						LOAD_CONTACT_PERSON + " TEXT, " + 
						LOAD_CONTACT_PHONE + " TEXT, " +
						// Abladeadresse
						UNLOAD_NAME1 + " TEXT, " +
						UNLOAD_NAME2 + " TEXT, " +
						UNLOAD_STREET + " TEXT, " +
						UNLOAD_COUNTRY + " TEXT, " +
						UNLOAD_ZIP + " TEXT, " +
						UNLOAD_PLACE + " TEXT, " +
						UNLOAD_CONTACT_PERSON + " TEXT, " + 
						UNLOAD_CONTACT_PHONE + " TEXT, " +
						// Mulde
						SKIP_ORDER + " INTEGER, " +
						SKIP_NR + " TEXT, " +
						SKIP_TYPE + " TEXT, " +
						SKIP_TYPE_DESCRIPTION + " TEXT, " + 
						NUMBER_OF_SKIPS + " INTEGER, " +
						SKIP_MOVEMENT_TYPE + " TEXT, " +
						// Text
						NUMBER_OF_TEXTLINES + " INTEGER, " +
						TEXT + " TEXT, " +
						// Wiederholung
						NUMBER_OF_EFFORTS + " INTEGER, " +
						REPEAT + " INTEGER, " + 
						// Fahrzeug Fahrer Gruppe
						VEHICLE_EXISTS + " INTEGER, " +
						VEHICLE_NR + " INTEGER, " +
						VEHICLE_DESCRIPTION + " TEXT, " +
						VEHICLE_POLICE_NR + " TEXT, " +
						TRAILER_EXISTS + " INTEGER, " +
						TRAILER_NR + " INTEGER, " +
						TRAILER_DESCRIPTION +" TEXT, " +
						TRAILER_POLICE_NR + " TEXT, " +
						DRIVER_EXISTS + " INTEGER, " +
						DRIVER_NR + " INTEGER, " +
						DRIVER_FORENAME + " TEXT, " +
						DRIVER_NAME + " TEXT, "  +
						// Z1023
						PROJECT + " INTEGER, " +
						NUMBER_OF_AXIS_1029 + " INTEGER, " +
						DUMP_DESCRIPTION_1023 + " TEXT, " +
						MATERIAL_TYPE_DESCRIPTION_1023 + " TEXT, " +
						MATERIAL_TYPE_UNIT_1023 + " TEXT, " +
						VEHICLE_TYPE_1023 + " TEXT, " +
						SPECIAL_ADDITION_1023 + " TEXT, " +
						NUMBER_OF_MOVEMENTS_1023 + " INTEGER, " +
						ORDER_QUANTITY_UNIT_1023 + " TEXT, " +
						ORDER_QUANTITY_1023 + " REAL, " +
						ORDER_QUANTITY_TOTAL_1023 + " REAL, " +
						WITHOUT_DUMP_1023 + " INTEGER, " +
						// Status
						STATE + " INTEGER, " + 
						START_TIME_1023 + " INTEGER, " +
						END_TIME_1023 + " INTEGER, " +
						DETAIL_STATE + " INTEGER, " +
						MWST_NR_1023 + " TEXT, " + 
						LSVA_KM_1023 + " INTEGER, " +
						PURCHASER_1947 + " TEXT, " +
						DETAIL_STATE_BEFORE_INTERRUPTION + " INTEGER, " +
						LOAD_FINISHED_CURRENT_RUN + " INTEGER, " +
						UNLOAD_FINISHED_CURRENT_RUN + " INTEGER " + 
				" );"; 
		
		/**
		 * Used only by the version-6 step of onUpgrade.
		 */
		public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
		
		/**
		 * A fresh database is treated as an upgrade from version 0, so every block in onUpgrade
		 * runs in order.
		 */
		public static void onCreate(Context context, SQLiteDatabase db) {
			
			// This upper bound must be at least the highest version checked in onUpgrade. If a
			// block with a bound above 98 is added, this number has to be raised as well, or new
			// installs would skip that block and miss its columns.
			onUpgrade(context, db, 0, 98);
		}

		/**
		 * Each block runs when oldVersion is below its bound, and the blocks run in ascending
		 * order, so an upgrade applies every step newer than the stored version. For example,
		 * upgrading from 60 runs the blocks with bounds 61, 62, 67, 70, 72, 74, 82, 83, 86, 90,
		 * 93, 96 and 98, which is thirteen blocks. Only oldVersion is compared.
		 */
		public static void onUpgrade(Context context, SQLiteDatabase db,
				int oldVersion, int newVersion) {
			
			// Databases below version 5 first get the base table.
			if (oldVersion < 5) {
				db.execSQL(TABLE_CREATE);
				
				Log.i(TAG, "Tabelle Aufträge wurde erstellt.");
			}
			
			// Below version 6 the table is dropped and created again from TABLE_CREATE, so any
			// rows held before version 6 are lost. On a fresh database this follows directly after
			// the block above.
			if (oldVersion < 6) {
				
				db.execSQL(TABLE_DROP);
				db.execSQL(TABLE_CREATE);
				
			} 
			
			// From here on every step only adds columns. Existing rows take the DEFAULT given, 0
			// or '', while columns from TABLE_CREATE have no default and stay NULL unless a write
			// sets them.
			if (oldVersion < 9) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_NR_1024 + " INTEGER DEFAULT 0");
				
			}
			
			if (oldVersion < 12) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DELIVERY_NOTE_NR_1024 + " TEXT DEFAULT ''");			
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DRIVER_NOTE + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 13) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + CONSTRUCTIONAREA_ID + " INTEGER DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + COPIED_FROM_ORDER_NR + " INTEGER DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + MATERIAL_DESCRIPTION_1014 + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_CONTENT_1014 + " REAL DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + WEIGHING_1014 + " REAL DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DELIVERY_NOTE_NR_1088 + " TEXT DEFAULT ''");
				
			}	
			
			if (oldVersion < 14) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + VEHICLE_INVENTORY_NR + " TEXT DEFAULT ''");				
		
				db.execSQL("ALTER TABLE " + TABLE_NAME +
						" ADD COLUMN " + CHARGING_OF_CUSTOMER + " INTEGER DEFAULT 0");
			}
			
			// DUMP_NR and DUMP_DESCRIPTION are added here, separate from the earlier DUMP_NR_1024
			// column.
			if (oldVersion < 15) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_NR + " INTEGER DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_DESCRIPTION + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 16) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DETAIL_STATE_BEFORE_WAITTIME + " INTEGER DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + CURRENT_RIDE + " INTEGER DEFAULT 0");
			}
			
			if (oldVersion < 18) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DETAIL_STATE_BEFORE_PAUSE + " INTEGER DEFAULT 0");
				
			}
			
			if (oldVersion < 19) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME +
						" ADD COLUMN " + VEHICLE_GROUP_DESCRIPTION_1091 + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + EXECUTION_START_TIME + " INTEGER DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + EXECUTION_END_TIME + " INTEGER DEFAULT 0");
				
			}
			
			if (oldVersion < 24) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + CONSTRUCTIONAREA_CONTACT_PERSON + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + CONSTRUCTIONAREA_CONTACT_PHONE + " TEXT DEFAULT ''");
				
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_NAME1 + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_NAME2 + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_STREET + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_ZIP + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_PLACE + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + 
						" ADD COLUMN " + DUMP_COUNTRY + " TEXT DEFAULT ''");
				
			}
			
			if (oldVersion < 28) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MATERIAL_DESCRIPTION + " TEXT DEFAULT ''");
				
			}
			
			if (oldVersion < 32) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DETAIL_STATE_BEFORE_CRANETIME + " INTEGER DEFAULT 0");
				
			}
			
			if (oldVersion < 33) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EXECUTION_TEXT + " TEXT DEFAULT ''");
				
			}
			
			if (oldVersion < 34) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DRIVER_SIGNATURE + " TEXT DEFAULT ''");
				
			}
			
			if (oldVersion < 40) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ACTUAL_START_TIME + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ACTUAL_END_TIME + " INTEGER DEFAULT 0");
				
			}
			
			if (oldVersion < 41) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PRINT_LOADTIMES + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PRINT_UNLOADTIMES + " INTEGER DEFAULT 0");
			}
			
			if (oldVersion < 42) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PRO_MOBIL_1326 + " INTEGER DEFAULT 0");
			}
			
			if (oldVersion < 43) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CO_DRIVER_NAME + " TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KM + " INTEGER DEFAULT 0");
			}
			
		
			if (oldVersion < 45) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_CONDITIONALLY + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_CUSTOMER_NOT_PRESENT + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_NOTE + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 47) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONSTRUCTIONAREA_LONGITUDE + " REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONSTRUCTIONAREA_LATITUDE + " REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONSTRUCTIONAREA_TEXTLINES + " TEXT DEFAULT ''");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COPY_INVOICE + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COPY_INVOICE_EMAIL_ADDRESS + " TEXT DEFAULT ''");
			}
			
			
			if (oldVersion < 49) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_RECEIVING_REFUSED + " INTEGER DEFAULT 0");
			}
			
			if (oldVersion < 51) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PAYLOAD_1743 + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 54) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + REFERENCE_1120 + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 55) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MANDATOR_NR + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MANDATOR_DESCRIPTION + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 56) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ROUTE_NR + " INTEGER DEFAULT 0");				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ROUTE_TEXT + " TEXT DEFAULT ''");				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ROUTE_DESCRIPTION_1 + " TEXT DEFAULT ''");				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ROUTE_DESCRIPTION_2 + " TEXT DEFAULT ''");		
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MATERIAL_UNIT + " TEXT DEFAULT ''");				
			}
			
			if (oldVersion < 57) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PAYLOAD + " TEXT DEFAULT ''");				
			}
			// Largest single step: it adds the address type and coordinates for the customer,
			// construction area, dump, load and unload addresses, plus the load and unload address
			// ids.
			if (oldVersion < 61) {
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CUSTOMER_ADDRESS_TYPE + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CUSTOMER_LATITUDE + " REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CUSTOMER_LONGITUDE + " REAL DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONSTRUCTIONAREA_ADDRESS_TYPE + " INTEGER DEFAULT 0");				
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_ADDRESS_TYPE + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_LATITUDE + " REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_LONGITUDE + " REAL DEFAULT 0");			
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_ID + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_TYPE + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_LATITUDE + " REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_LONGITUDE + " REAL DEFAULT 0");
				
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_ID + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_TYPE + " INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_LATITUDE + " REAL DEFAULT 0");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_LONGITUDE + " REAL DEFAULT 0");
			}
			
			if (oldVersion < 62) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + VEHICLE_TYPE + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 67) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + RESPONSIBLE_PERSON + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 70) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EVALUATION_1344 + " TEXT DEFAULT ''");
			}
			
			if (oldVersion < 72) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CO_DRIVER2_NAME + " TEXT DEFAULT ''");
			} 
			
			if (oldVersion < 74) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DELIVERY_RECEIPT_AFTER_ORDER_FINISHED_SENT + " INTEGER DEFAULT 0");
			}
			
			if (oldVersion < 82) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_DRIVE_ON + " INTEGER DEFAULT 0");
			}
			
			if (oldVersion < 83) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CUSTOMER_LANGUAGE + " TEXT DEFAULT ''");
			}
			if (oldVersion < 86) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DRIVER_INTERNAL_NOTE + " TEXT DEFAULT ''");
			}
			if (oldVersion < 90) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_PENDING + " INTEGER DEFAULT 0");
			}
			if (oldVersion < 93) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EXECUTION_START_TIME_STRING + " TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EXECUTION_END_TIME_STRING + " TEXT DEFAULT ''");
			}
			if (oldVersion < 96) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_DRIVE_ON_ID + " INTEGER DEFAULT 0");
			}
			// Currently the last step. A new column needs a new block after this one with a higher
			// bound, matching entries in both mapping methods, and a raised bound in onCreate.
			if (oldVersion < 98) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONSTRUCTIONAREA_CUSTOMER_REFERENCE + " TEXT DEFAULT ''");
			}
			
			// Logged once the chain finishes, whichever blocks ran.
			Log.i(TAG, "Tabelle Aufträge wurde geupdatet.");
			
		}	
		
		/**
		 * Each instance opens its database handle here, so the object is ready for queries as soon
		 * as it is constructed.
		 */
		public OrderTable(Context context) {
			dbHelper = DatabaseHelper.getInstance(context);
			// getWritableDatabase may create or upgrade the database on first use, which runs
			// onCreate or onUpgrade through the helper.
			db = dbHelper.getWritableDatabase();
		}
		
		/**
		 * Returns the new row id that SQLite assigns to _id, or -1 if the insert fails. The
		 * model's own id is neither sent nor updated by this method.
		 */
		public long insert(OrderModel order) {
			ContentValues values = orderModelToContentValues(order);
			return db.insert(TABLE_NAME, null, values);
		}
		
		/**
		 * Matches the row by the model's _id and rewrites every mapped column. Returns the number
		 * of rows changed, which is 0 when no row has that id.
		 */
		public int update(OrderModel order) {
			String where = ID + "=" + order.getId();
			
			ContentValues values = orderModelToContentValues(order);
			
			return db.update(TABLE_NAME, values, where, null);
		}
		
		/**
		 * Looks up by _id because the parameter is long. Overload resolution decides which column
		 * is used: get(5L) matches _id 5, while get(5) with an int argument matches order number
		 * 5.
		 */
		public OrderModel get(long orderNr) { 
			String where = ID + "=" + orderNr;
			
			// Limit "1" caps the result at one row; null is returned when nothing matches.
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null, "1");
			c.moveToFirst();
			
			OrderModel order = null;
			
			// After moveToFirst on an empty cursor, the position is past the end, so this check is
			// what yields the null result.
			if (!c.isAfterLast())
				order = cursorToOrderModel(c);
			
			c.close();
			
			return order;
		}
		
		/**
		 * Looks up by order number NR, not by row id, and returns null when no row has that
		 * number. If several rows share the number, which one is returned is not fixed, since
		 * there is no ORDER BY.
		 */
		public OrderModel get(int orderNr) { 
			String where = NR + "=" + orderNr;
			
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null, "1");
			c.moveToFirst();
			
			OrderModel order = null;
			
			if (!c.isAfterLast())
				order = cursorToOrderModel(c);
			
			c.close();
			
			return order;
		}
		
		/**
		 * Returns every row in the order SQLite yields without ORDER BY; the list is empty, not
		 * null, when the table is empty.
		 */
		public List<OrderModel> getAll() {
			Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
			
			List<OrderModel> orders = new ArrayList<OrderModel>();
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				orders.add(cursorToOrderModel(c));
				c.moveToNext();
			}
			
			c.close();
			
			return orders;
		}
		
		/**
		 * Picks a row whose order number is negative, meaning a temporary number from
		 * getNextTmpNr. There is no ORDER BY and no limit; only the first row of the result is
		 * converted, so with several such rows the one returned is not fixed. Returns null when
		 * none exist.
		 */
		public OrderModel getOrderToSend() {
			
			Cursor c = db.query(TABLE_NAME, null, NR + "<0", null, null, null, null); 
			c.moveToFirst();
			
			OrderModel order = null;
			
			if (!c.isAfterLast()) {
				order = cursorToOrderModel(c);
			}
			
			c.close();
			
			return order;
		}
		
		public List<OrderModel> getTodoOrders(){		
			String where = STATE + "=" + OrderState.TODO.getValue();
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, PLANNED_START_TIME + " ASC", null);
			
			List<OrderModel> orders = new ArrayList<OrderModel>();
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				orders.add(cursorToOrderModel(c));
				c.moveToNext();
			}
			
			c.close();
			
			return orders;
		}
		
		/**
		 * Returns the first row whose state is ACTIVE, or null. If more than one row is ACTIVE,
		 * which one comes back is not fixed because there is no ORDER BY.
		 */
		public OrderModel getActiveOrder() {
			String where = STATE + "=" + OrderState.ACTIVE.getValue();
			
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null, "1");
			c.moveToFirst();
			
			OrderModel order = null;
			
			if (!c.isAfterLast())
				order = cursorToOrderModel(c);
			
			c.close();
			
			return order;
		}
		
		/**
		 * Returns all DONE orders with the latest planned start first.
		 */
		public List<OrderModel> getDoneOrders(){
			String where = STATE + "=" + OrderState.DONE.getValue();						
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, PLANNED_START_TIME + " DESC", null);
			
			List<OrderModel> orders = new ArrayList<OrderModel>();
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				orders.add(cursorToOrderModel(c));
				c.moveToNext();
			}
			
			c.close();
			
			return orders;
		}
		
		/**
		 * Counts rows whose detail state equals DetailState.EMPFANGEN. The count comes from the
		 * cursor's getCount, and no row is converted.
		 */
		public int countUnreadedOrders() {
			String where = DETAIL_STATE + "=" + DetailState.EMPFANGEN.getValue();						
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null, null);
			
			int count = c.getCount();
			
			c.close();
			
			return count;
		}
	
		/**
		 * Counts the rows that getTodoOrders would return, using the same state filter.
		 */
		public int countTodoOrders() {
			String where = STATE + "=" + OrderState.TODO.getValue();						
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null, null);
			
			int count = c.getCount();
			
			c.close();
			
			return count;
		}
		
		/**
		 * Counts the rows that getDoneOrders would return, using the same state filter.
		 */
		public int countDoneOrders() {
			String where = STATE + "=" + OrderState.DONE.getValue();						
			Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null, null);
			
			int count = c.getCount();
			
			c.close();
			
			return count;
		}
		
		
		// Temporary order numbers are negative; the next one is one below the lowest existing number.
		public int getNextTmpNr() {
			// Sorting by NR ascending with limit 1 returns the row with the lowest order number,
			// so a single row is enough to find the next temporary number.
			Cursor c = db.query(TABLE_NAME, null, null, null, null, null, NR + " ASC", "1");
			c.moveToFirst();
			
			// On an empty table this is skipped and the result is -1.
			if (!c.isAfterLast()) {
				OrderModel order = cursorToOrderModel(c);
				
				// Only a negative lowest number produces a derived value. For example, with
				// numbers -3, 10 and 25 the lowest is -3 and the result is -4. With numbers 10 and
				// 25 the result falls through to -1.
				if (order.getNr()<0) {
					c.close();
					return order.getNr()-1;
				}
			}
			
			c.close();
			
			// -1 is the first temporary number, used when no negative number exists yet.
			return -1;
		}
		
		/**
		 * Deletes by the model's _id and returns the number of rows removed, which is 0 when the
		 * id is not present.
		 */
		public int delete(OrderModel order) {
			String where = ID + "=" + order.getId();
			
			return db.delete(TABLE_NAME, where, null);
		}
		
		/**
		 * Builds one OrderModel from the cursor's current row. Callers position the cursor and
		 * advance it themselves. Every read method here uses it, including getNextTmpNr, which
		 * needs only the number.
		 */
		private OrderModel cursorToOrderModel(Cursor c) {
			OrderModel order = new OrderModel();
			
			// Each column is found by name with getColumnIndexOrThrow, so a column missing from
			// the table makes this throw IllegalArgumentException. Every column read here
			// therefore has to exist after onUpgrade has run.
			order.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
			order.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
			order.setType(c.getString(c.getColumnIndexOrThrow(TYPE)));
			
			order.setCustomerNr(c.getInt(c.getColumnIndexOrThrow(CUSTOMER_NR)));
			order.setCustomerName1(c.getString(c.getColumnIndexOrThrow(CUSTOMER_NAME1)));
			order.setCustomerName2(c.getString(c.getColumnIndexOrThrow(CUSTOMER_NAME2)));
			order.setCustomerStreet(c.getString(c.getColumnIndexOrThrow(CUSTOMER_STREET)));
			order.setCustomerCountry(c.getString(c.getColumnIndexOrThrow(CUSTOMER_COUNTRY)));
			order.setCustomerZip(c.getString(c.getColumnIndexOrThrow(CUSTOMER_ZIP)));
			order.setCustomerPlace(c.getString(c.getColumnIndexOrThrow(CUSTOMER_PLACE)));
			order.setCustomerContactPerson(c.getString(c.getColumnIndexOrThrow(CUSTOMER_CONTACT_PERSON)));
			order.setCustomerContactPhone(c.getString(c.getColumnIndexOrThrow(CUSTOMER_CONTACT_PHONE)));		
			// Stored integers are turned back into enum values through the enums' own lookups; the
			// write side stores getValue() of the same enums.
			order.setCustomerAddressType(AddressType.getAddressType(c.getInt(c.getColumnIndexOrThrow(CUSTOMER_ADDRESS_TYPE))));
			order.setCustomerLanguage(Language.getLanguage(c.getString(c.getColumnIndexOrThrow(CUSTOMER_LANGUAGE))));			
			order.setCustomerLatitude(c.getFloat(c.getColumnIndexOrThrow(CUSTOMER_LATITUDE)));
			order.setCustomerLongitude(c.getFloat(c.getColumnIndexOrThrow(CUSTOMER_LONGITUDE)));			
					
			order.setPlannedStartTime(c.getLong(c.getColumnIndexOrThrow(PLANNED_START_TIME)));
			order.setPlannedEndTime(c.getLong(c.getColumnIndexOrThrow(PLANNED_END_TIME)));
			order.setExecutionStartTimeString(c.getString(c.getColumnIndexOrThrow(EXECUTION_START_TIME_STRING)));
			order.setExecutionEndTimeString(c.getString(c.getColumnIndexOrThrow(EXECUTION_END_TIME_STRING)));			
			order.setExecutionStartTimeL(c.getLong(c.getColumnIndexOrThrow(EXECUTION_START_TIME)));
			order.setExecutionEndTimeL(c.getLong(c.getColumnIndexOrThrow(EXECUTION_END_TIME)));	
			order.setActualStartTime(c.getLong(c.getColumnIndexOrThrow(ACTUAL_START_TIME)));
			order.setActualEndTime(c.getLong(c.getColumnIndexOrThrow(ACTUAL_END_TIME)));	
			
			order.setConstructionAreaOrObject(c.getInt(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_OR_OBJECT)));
			order.setConstructionAreaId(c.getInt(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_ID)));
			order.setConstructionAreaNr(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_NR)));
			order.setConstructionAreaDescription(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_DESCRIPTION)));
			order.setConstructionAreaStreet(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_STREET)));
			order.setConstructionAreaCountry(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_COUNTRY)));
			order.setConstructionAreaZip(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_ZIP)));
			order.setConstructionAreaPlace(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_PLACE)));
			order.setConstructionCustomerReference(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_CUSTOMER_REFERENCE)));
			order.setConstructionAreaContactPerson(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_CONTACT_PERSON)));
			order.setConstructionAreaContactPhone(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_CONTACT_PHONE)));
			// Construction-area coordinates are read as double, while the customer, dump, load and
			// unload coordinates are read as float.
			order.setConstructionAreaLongitude(c.getDouble(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_LONGITUDE)));
			order.setConstructionAreaLatitude(c.getDouble(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_LATITUDE)));
			// Splits the ';'-joined string written by orderModelToContentValues back into a list.
			// Rows from before that column existed hold ''.
			order.setConstructionAreaTextlines(Helper.getListFromString(c.getString(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_TEXTLINES)), ";"));
			order.setConstructionAreaAddressType(AddressType.getAddressType(c.getInt(c.getColumnIndexOrThrow(CONSTRUCTIONAREA_ADDRESS_TYPE))));		
			
			order.setDumpNr(c.getInt(c.getColumnIndexOrThrow(DUMP_NR)));
			order.setDumpDescription(c.getString(c.getColumnIndexOrThrow(DUMP_DESCRIPTION)));		
			order.setDumpName1(c.getString(c.getColumnIndexOrThrow(DUMP_NAME1)));
			order.setDumpName2(c.getString(c.getColumnIndexOrThrow(DUMP_NAME2)));		
			order.setDumpStreet(c.getString(c.getColumnIndexOrThrow(DUMP_STREET)));
			order.setDumpZip(c.getString(c.getColumnIndexOrThrow(DUMP_ZIP)));
			order.setDumpPlace(c.getString(c.getColumnIndexOrThrow(DUMP_PLACE)));
			order.setDumpCountry(c.getString(c.getColumnIndexOrThrow(DUMP_COUNTRY)));
			order.setDumpAddressType(AddressType.getAddressType(c.getInt(c.getColumnIndexOrThrow(DUMP_ADDRESS_TYPE))));
			order.setDumpLatitude(c.getFloat(c.getColumnIndexOrThrow(DUMP_LATITUDE)));
			order.setDumpLongitude(c.getFloat(c.getColumnIndexOrThrow(DUMP_LONGITUDE)));			
			
			// Flag columns hold 0 or 1; any non-zero integer reads as true.
			order.setLoadAddressExists(c.getInt(c.getColumnIndexOrThrow(LOAD_ADDRESS_EXISTS)) != 0);
			order.setLoadAddressId(c.getInt(c.getColumnIndexOrThrow(LOAD_ADDRESS_ID)));
			order.setLoadName1(c.getString(c.getColumnIndexOrThrow(LOAD_NAME1)));
			order.setLoadName2(c.getString(c.getColumnIndexOrThrow(LOAD_NAME2)));
			order.setLoadStreet(c.getString(c.getColumnIndexOrThrow(LOAD_STREET)));
			order.setLoadCountry(c.getString(c.getColumnIndexOrThrow(LOAD_COUNTRY)));
			order.setLoadZip(c.getString(c.getColumnIndexOrThrow(LOAD_ZIP)));
			order.setLoadPlace(c.getString(c.getColumnIndexOrThrow(LOAD_PLACE)));	
			order.setLoadAddressType(AddressType.getAddressType(c.getInt(c.getColumnIndexOrThrow(LOAD_ADDRESS_TYPE))));	
			order.setLoadLatitude(c.getFloat(c.getColumnIndexOrThrow(LOAD_LATITUDE)));
			order.setLoadLongitude(c.getFloat(c.getColumnIndexOrThrow(LOAD_LONGITUDE)));
			order.setLoadContactPerson(c.getString(c.getColumnIndexOrThrow(LOAD_CONTACT_PERSON)));
			order.setLoadContactPhone(c.getString(c.getColumnIndexOrThrow(LOAD_CONTACT_PHONE)));		
			
			order.setUnloadAddressId(c.getInt(c.getColumnIndexOrThrow(UNLOAD_ADDRESS_ID)));
			order.setUnloadName1(c.getString(c.getColumnIndexOrThrow(UNLOAD_NAME1)));
			order.setUnloadName2(c.getString(c.getColumnIndexOrThrow(UNLOAD_NAME2)));
			order.setUnloadStreet(c.getString(c.getColumnIndexOrThrow(UNLOAD_STREET)));
			order.setUnloadCountry(c.getString(c.getColumnIndexOrThrow(UNLOAD_COUNTRY)));
			order.setUnloadZip(c.getString(c.getColumnIndexOrThrow(UNLOAD_ZIP)));
			order.setUnloadPlace(c.getString(c.getColumnIndexOrThrow(UNLOAD_PLACE)));
			order.setUnloadAddressType(AddressType.getAddressType(c.getInt(c.getColumnIndexOrThrow(UNLOAD_ADDRESS_TYPE))));
			order.setUnloadLatitude(c.getFloat(c.getColumnIndexOrThrow(UNLOAD_LATITUDE)));
			order.setUnloadLongitude(c.getFloat(c.getColumnIndexOrThrow(UNLOAD_LONGITUDE)));
			order.setUnloadContactPerson(c.getString(c.getColumnIndexOrThrow(UNLOAD_CONTACT_PERSON)));
			order.setUnloadContactPhone(c.getString(c.getColumnIndexOrThrow(UNLOAD_CONTACT_PHONE)));		
			
			order.setRouteNr(c.getInt(c.getColumnIndexOrThrow(ROUTE_NR)));
			order.setRouteText(c.getString(c.getColumnIndexOrThrow(ROUTE_TEXT)));
			order.setRouteDescription1(c.getString(c.getColumnIndexOrThrow(ROUTE_DESCRIPTION_1)));
			order.setRouteDescription2(c.getString(c.getColumnIndexOrThrow(ROUTE_DESCRIPTION_2)));			
			
			order.setSkipOrder(c.getInt(c.getColumnIndexOrThrow(SKIP_ORDER)) != 0);
			order.setSkipNr(c.getString(c.getColumnIndexOrThrow(SKIP_NR)));
			order.setSkipType(c.getString(c.getColumnIndexOrThrow(SKIP_TYPE)));
			order.setSkipTypeDescription(c.getString(c.getColumnIndexOrThrow(SKIP_TYPE_DESCRIPTION)));
			order.setNumberOfSkips(c.getInt(c.getColumnIndexOrThrow(NUMBER_OF_SKIPS)));
			order.setSkipMovementType(c.getString(c.getColumnIndexOrThrow(SKIP_MOVEMENT_TYPE)));
			order.setNumberOfTextLines(c.getInt(c.getColumnIndexOrThrow(NUMBER_OF_TEXTLINES)));
			
			// Decodes the JSON array of text lines with Gson. Gson returns null for a NULL or
			// empty column, and that null is replaced by an empty list; for example, a row whose
			// TEXT is NULL yields an empty list rather than null. A parse failure is only printed,
			// setText is then not called, and the model keeps whatever value it already had.
			try {
				String json = c.getString(c.getColumnIndexOrThrow(TEXT));
				// The anonymous TypeToken subclass keeps the generic type List<String>, so Gson
				// builds a list of strings and not raw objects.
				Type listType = new TypeToken<List<String>>(){}.getType();
				List<String> result = new Gson().fromJson(json, listType);
				if (result == null) result = new ArrayList<String>();
				order.setText(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			order.setNumberOfEfforts(c.getInt(c.getColumnIndexOrThrow(NUMBER_OF_EFFORTS)));
			order.setRepeat(c.getInt(c.getColumnIndexOrThrow(REPEAT)) != 0);
			order.setMaterialDescription(c.getString(c.getColumnIndexOrThrow(MATERIAL_DESCRIPTION)));
			order.setMaterialUnit(c.getString(c.getColumnIndexOrThrow(MATERIAL_UNIT)));
			
			// Same decoding as the text lines. PAYLOAD was added with DEFAULT '', so rows that
			// existed before that step read '' and end up with an empty list.
			try {
				String json = c.getString(c.getColumnIndexOrThrow(PAYLOAD));
				Type listType = new TypeToken<List<String>>(){}.getType();
				List<String> result = new Gson().fromJson(json, listType);
				if (result == null) result = new ArrayList<String>();
				order.setPayload(result);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
			order.setVehicleExists(c.getInt(c.getColumnIndexOrThrow(VEHICLE_EXISTS)) != 0);
			// The int is narrowed to short, so a stored value outside -32768..32767 wraps; 40000,
			// for instance, becomes 40000 - 65536 = -25536. The same narrowing applies to the
			// trailer number, driver number, signature drive-on id and movement count.
			order.setVehicleNr((short)c.getInt(c.getColumnIndexOrThrow(VEHICLE_NR)));
			order.setVehicleDescription(c.getString(c.getColumnIndexOrThrow(VEHICLE_DESCRIPTION)));
			order.setVehiclePoliceNr(c.getString(c.getColumnIndexOrThrow(VEHICLE_POLICE_NR)));
			order.setVehicleInventoryNr(c.getString(c.getColumnIndexOrThrow(VEHICLE_INVENTORY_NR)));
			order.setVehicleType(c.getString(c.getColumnIndexOrThrow(VEHICLE_TYPE)));
			
			order.setTrailerExists(c.getInt(c.getColumnIndexOrThrow(TRAILER_EXISTS)) != 0);
			order.setTrailerNr((short)c.getInt(c.getColumnIndexOrThrow(TRAILER_NR)));
			order.setTrailerDescription(c.getString(c.getColumnIndexOrThrow(TRAILER_DESCRIPTION)));
			order.setTrailerPoliceNr(c.getString(c.getColumnIndexOrThrow(TRAILER_POLICE_NR)));
			
			order.setDriverExists(c.getInt(c.getColumnIndexOrThrow(DRIVER_EXISTS)) != 0);	
			order.setDriverNr((short)c.getInt(c.getColumnIndexOrThrow(DRIVER_NR)));
			order.setDriverForename(c.getString(c.getColumnIndexOrThrow(DRIVER_FORENAME)));
			order.setDriverName(c.getString(c.getColumnIndexOrThrow(DRIVER_NAME)));		
			order.setDriverSignature(c.getString(c.getColumnIndexOrThrow(DRIVER_SIGNATURE)));
			order.setCoDriverName(c.getString(c.getColumnIndexOrThrow(CO_DRIVER_NAME)));
			order.setCoDriver2Name(c.getString(c.getColumnIndexOrThrow(CO_DRIVER2_NAME)));
			order.setCopiedFromOrderNr(c.getInt(c.getColumnIndexOrThrow(COPIED_FROM_ORDER_NR)));
			
			
			// The project integer goes through Project.getProject, the counterpart of the
			// getValue() that orderModelToContentValues stores.
			order.setProject(Project.getProject(c.getInt(c.getColumnIndexOrThrow(PROJECT))));
			order.setPrintLoadTimes(c.getInt(c.getColumnIndexOrThrow(PRINT_LOADTIMES)) != 0);
			order.setPrintUnloadTimes(c.getInt(c.getColumnIndexOrThrow(PRINT_UNLOADTIMES)) != 0);		
			order.setKm(c.getInt(c.getColumnIndexOrThrow(KM)));
			
			
			order.setSignatureConditionally(c.getInt(c.getColumnIndexOrThrow(SIGNATURE_CONDITIONALLY)) != 0);
			order.setSignatureCustomerNotPresent(c.getInt(c.getColumnIndexOrThrow(SIGNATURE_CUSTOMER_NOT_PRESENT)) != 0);
			order.setSignatureReceivingRefused(c.getInt(c.getColumnIndexOrThrow(SIGNATURE_RECEIVING_REFUSED)) != 0);
			order.setSignatureDriveOn(c.getInt(c.getColumnIndexOrThrow(SIGNATURE_DRIVE_ON)) != 0);	
			order.setSignatureDriveOnId((short)c.getInt(c.getColumnIndexOrThrow(SIGNATURE_DRIVE_ON_ID)));
			order.setSignaturePending(c.getInt(c.getColumnIndexOrThrow(SIGNATURE_PENDING)) != 0);
			
			
			order.setSignatureNote(c.getString(c.getColumnIndexOrThrow(SIGNATURE_NOTE)));
			
			
			order.setCopyInvoice(c.getInt(c.getColumnIndexOrThrow(COPY_INVOICE)) != 0);
			order.setCopyInvoiceEmailAddress(c.getString(c.getColumnIndexOrThrow(COPY_INVOICE_EMAIL_ADDRESS)));
			order.setResonsiblePerson(c.getString(c.getColumnIndexOrThrow(RESPONSIBLE_PERSON)));
			
			order.setMandatorNr(c.getInt(c.getColumnIndexOrThrow(MANDATOR_NR)));
			order.setMandatorDescription(c.getString(c.getColumnIndexOrThrow(MANDATOR_DESCRIPTION)));
			
			order.setChargingOfCustomer(c.getInt(c.getColumnIndexOrThrow(CHARGING_OF_CUSTOMER)) != 0);
			order.setNumberOfAxis1029(c.getInt(c.getColumnIndexOrThrow(NUMBER_OF_AXIS_1029)));
			order.setDumpDescription1023(c.getString(c.getColumnIndexOrThrow(DUMP_DESCRIPTION_1023)));
			order.setMaterialtypeDescription1023(c.getString(c.getColumnIndexOrThrow(MATERIAL_TYPE_DESCRIPTION_1023)));
			order.setMaterialtypeUnitDescription1023(c.getString(c.getColumnIndexOrThrow(MATERIAL_TYPE_UNIT_1023)));
			order.setVehicleType1023(c.getString(c.getColumnIndexOrThrow(VEHICLE_TYPE_1023)));
			order.setSpecialAddition1023(c.getString(c.getColumnIndexOrThrow(SPECIAL_ADDITION_1023)));
			order.setNumberOfMovements1023((short)c.getInt(c.getColumnIndexOrThrow(NUMBER_OF_MOVEMENTS_1023)));
			order.setOrderQuantityUnit1023(c.getString(c.getColumnIndexOrThrow(ORDER_QUANTITY_UNIT_1023)));
			order.setOrderQuantity1023(c.getFloat(c.getColumnIndexOrThrow(ORDER_QUANTITY_1023)));
			order.setOrderQuantityTotal1023(c.getFloat(c.getColumnIndexOrThrow(ORDER_QUANTITY_TOTAL_1023)));
			order.setWithoutDump1023(c.getInt(c.getColumnIndexOrThrow(WITHOUT_DUMP_1023)) != 0);
			order.setStartTime1023(c.getLong(c.getColumnIndexOrThrow(START_TIME_1023)));
			order.setEndTime1023(c.getLong(c.getColumnIndexOrThrow(END_TIME_1023)));
			order.setMwstNr1023(c.getString(c.getColumnIndexOrThrow(MWST_NR_1023)));
			order.setLsvaKm1023(c.getInt(c.getColumnIndexOrThrow(LSVA_KM_1023)));
			order.setReference1120(c.getString(c.getColumnIndexOrThrow(REFERENCE_1120)));
			order.setPurchaser1947(c.getString(c.getColumnIndexOrThrow(PURCHASER_1947)));
			
			order.setDumpNr1024(c.getInt(c.getColumnIndexOrThrow(DUMP_NR_1024)));
			order.setDeliveryNoteNr1024(c.getString(c.getColumnIndexOrThrow(DELIVERY_NOTE_NR_1024)));
			order.setDriverNote(c.getString(c.getColumnIndexOrThrow(DRIVER_NOTE)));
			order.setDriverInternalNote(c.getString(c.getColumnIndexOrThrow(DRIVER_INTERNAL_NOTE)));
			order.setMaterialDescription1014(c.getString(c.getColumnIndexOrThrow(MATERIAL_DESCRIPTION_1014)));
			order.setDumpContent1014(c.getFloat(c.getColumnIndexOrThrow(DUMP_CONTENT_1014)));
			// The REAL column is read with getInt and compared to zero, matching the 1 or 0 that
			// the write side puts.
			order.setWeighing1014(c.getInt(c.getColumnIndexOrThrow(WEIGHING_1014)) != 0);
			order.setDeliveryNote1088(c.getString(c.getColumnIndexOrThrow(DELIVERY_NOTE_NR_1088)));
			order.setVehicleGroupDescription1091(c.getString(c.getColumnIndexOrThrow(VEHICLE_GROUP_DESCRIPTION_1091)));
			order.setProMobil1326(c.getInt(c.getColumnIndexOrThrow(PRO_MOBIL_1326)) != 0);
			order.setExecutionText(c.getString(c.getColumnIndexOrThrow(EXECUTION_TEXT)));
			order.setPayload1743(c.getString(c.getColumnIndexOrThrow(PAYLOAD_1743)));
			order.setEvaluation1344(c.getString(c.getColumnIndexOrThrow(EVALUATION_1344)));
			
			order.setCurrentRide(c.getInt(c.getColumnIndexOrThrow(CURRENT_RIDE)));
			// The state and the five detail-state columns are mapped back through
			// OrderState.getOrderState and DetailState.getOrderDetailState.
			order.setState(OrderState.getOrderState(c.getInt(c.getColumnIndexOrThrow(STATE))));
			order.setDetailState(DetailState.getOrderDetailState(c.getInt(c.getColumnIndexOrThrow(DETAIL_STATE))));
			order.setDetailStateBeforeInterruption(DetailState.getOrderDetailState(c.getInt(c.getColumnIndexOrThrow(DETAIL_STATE_BEFORE_INTERRUPTION))));
			order.setDetailStateBeforeWaitTime(DetailState.getOrderDetailState(c.getInt(c.getColumnIndexOrThrow(DETAIL_STATE_BEFORE_WAITTIME))));
			order.setDetailStateBeforePauseTime(DetailState.getOrderDetailState(c.getInt(c.getColumnIndexOrThrow(DETAIL_STATE_BEFORE_PAUSE))));
			order.setDetailStateBeforeCraneTime(DetailState.getOrderDetailState(c.getInt(c.getColumnIndexOrThrow(DETAIL_STATE_BEFORE_CRANETIME))));
			
			order.setLoadFinishedCurrentRun(c.getInt(c.getColumnIndexOrThrow(LOAD_FINISHED_CURRENT_RUN)) != 0);
			order.setUnloadFinishedCurrentRun(c.getInt(c.getColumnIndexOrThrow(UNLOAD_FINISHED_CURRENT_RUN)) != 0);
			order.setDeliveryReciptAfterOrderFinishedSent(c.getInt(c.getColumnIndexOrThrow(DELIVERY_RECEIPT_AFTER_ORDER_FINISHED_SENT)) != 0);
			
			return order;
		}
		
		/**
		 * Builds the values for insert and update from every model field except the row id.
		 * Because it puts every mapped column, an update overwrites the whole row, not only the
		 * fields that changed.
		 */
		private ContentValues orderModelToContentValues(OrderModel order) {
			ContentValues values = new ContentValues();
			
			values.put(NR, order.getNr());
			values.put(TYPE, order.getType());
			
			values.put(CUSTOMER_NR, order.getCustomerNr());
			values.put(CUSTOMER_NAME1, order.getCustomerName1());
			values.put(CUSTOMER_NAME2, order.getCustomerName2());
			values.put(CUSTOMER_STREET, order.getCustomerStreet());
			values.put(CUSTOMER_COUNTRY, order.getCustomerCountry());
			values.put(CUSTOMER_ZIP, order.getCustomerZip());
			values.put(CUSTOMER_PLACE, order.getCustomerPlace());
			values.put(CUSTOMER_CONTACT_PERSON, order.getCustomerContactPerson());
			values.put(CUSTOMER_CONTACT_PHONE, order.getCustomerContactPhone());
			// Enum fields are written through getValue(), so the address types, language, project,
			// state and detail states must be non-null; otherwise a NullPointerException ends the
			// conversion before anything is written.
			values.put(CUSTOMER_ADDRESS_TYPE, order.getCustomerAddressType().getValue());
			values.put(CUSTOMER_LANGUAGE, order.getCustomerLanguage().getValue());
			values.put(CUSTOMER_LATITUDE, order.getCustomerLatitude());
			values.put(CUSTOMER_LONGITUDE, order.getCustomerLongitude());
			
			values.put(PLANNED_START_TIME, order.getPlannedStartTime());
			values.put(PLANNED_END_TIME, order.getPlannedEndTime());
			values.put(EXECUTION_START_TIME, order.getExecutionStartTimeL());
			values.put(EXECUTION_END_TIME, order.getExecutionEndTimeL());
			values.put(EXECUTION_START_TIME_STRING, order.getExecutionStartTimeString());
			values.put(EXECUTION_END_TIME_STRING, order.getExecutionEndTimeString());
			
			values.put(ACTUAL_START_TIME, order.getActualStartTime());
			values.put(ACTUAL_END_TIME, order.getActualEndTime());
			
			values.put(CONSTRUCTIONAREA_OR_OBJECT, order.getConstructionAreaOrObject());
			values.put(CONSTRUCTIONAREA_ID, order.getConstructionAreaId());
			values.put(CONSTRUCTIONAREA_NR, order.getConstructionAreaNr());
			values.put(CONSTRUCTIONAREA_DESCRIPTION, order.getConstructionAreaDescription());
			
			values.put(CONSTRUCTIONAREA_STREET, order.getConstructionAreaStreet());
			values.put(CONSTRUCTIONAREA_COUNTRY, order.getConstructionAreaCountry());
			values.put(CONSTRUCTIONAREA_ZIP, order.getConstructionAreaZip());
			values.put(CONSTRUCTIONAREA_PLACE, order.getConstructionAreaPlace());
			values.put(CONSTRUCTIONAREA_CUSTOMER_REFERENCE, order.getConstructionCustomerReference());
			values.put(CONSTRUCTIONAREA_CONTACT_PERSON, order.getConstructionAreaContactPerson());
			values.put(CONSTRUCTIONAREA_CONTACT_PHONE, order.getConstructionAreaContactPhone());
			values.put(CONSTRUCTIONAREA_LONGITUDE, order.getConstructionAreaLongitude());			
			values.put(CONSTRUCTIONAREA_LATITUDE, order.getConstructionAreaLatitude());
			// Joins the text lines with ';', the same separator that cursorToOrderModel splits on.
			values.put(CONSTRUCTIONAREA_TEXTLINES, Helper.getStringFromList(order.getConstructionAreaTextlines(), ";"));
			values.put(CONSTRUCTIONAREA_ADDRESS_TYPE, order.getConstructionAreaAddressType().getValue());
			
			values.put(DUMP_NR, order.getDumpNr());
			values.put(DUMP_DESCRIPTION, order.getDumpDescription());
			values.put(DUMP_NAME1, order.getDumpName1());
			values.put(DUMP_NAME2, order.getDumpName2());
			values.put(DUMP_STREET, order.getDumpStreet());
			values.put(DUMP_ZIP, order.getDumpZip());
			values.put(DUMP_PLACE, order.getDumpPlace());
			values.put(DUMP_COUNTRY, order.getDumpCountry());
			values.put(DUMP_ADDRESS_TYPE, order.getDumpAddressType().getValue());
			values.put(DUMP_LATITUDE, order.getDumpLatitude());
			values.put(DUMP_LONGITUDE, order.getDumpLongitude());			
			
			// Flags here are converted to 1 or 0 explicitly, matching the getInt != 0 read in
			// cursorToOrderModel.
			values.put(LOAD_ADDRESS_EXISTS, order.isLoadAddressExists() ? 1 : 0);
			values.put(LOAD_ADDRESS_ID, order.getLoadAddressId());
			values.put(LOAD_NAME1, order.getLoadName1());
			values.put(LOAD_NAME2, order.getLoadName2());
			values.put(LOAD_STREET, order.getLoadStreet());
			values.put(LOAD_COUNTRY, order.getLoadCountry());
			values.put(LOAD_ZIP, order.getLoadZip());
			values.put(LOAD_PLACE, order.getLoadPlace());
			values.put(LOAD_ADDRESS_TYPE, order.getLoadAddressType().getValue());
			values.put(LOAD_LATITUDE, order.getLoadLatitude());
			values.put(LOAD_LONGITUDE, order.getLoadLongitude());
			values.put(LOAD_CONTACT_PERSON, order.getLoadContactPerson());
			values.put(LOAD_CONTACT_PHONE, order.getLoadContactPhone());
			
			values.put(UNLOAD_ADDRESS_ID, order.getUnloadAddressId());
			values.put(UNLOAD_NAME1, order.getUnloadName1());
			values.put(UNLOAD_NAME2, order.getUnloadName2());
			values.put(UNLOAD_STREET, order.getUnloadStreet());
			values.put(UNLOAD_COUNTRY, order.getUnloadCountry());
			values.put(UNLOAD_ZIP, order.getUnloadZip());
			values.put(UNLOAD_PLACE, order.getUnloadPlace());	
			values.put(UNLOAD_ADDRESS_TYPE, order.getUnloadAddressType().getValue());
			values.put(UNLOAD_LATITUDE, order.getUnloadLatitude());
			values.put(UNLOAD_LONGITUDE, order.getUnloadLongitude());			
			values.put(UNLOAD_CONTACT_PERSON, order.getUnloadContactPerson());
			values.put(UNLOAD_CONTACT_PHONE, order.getUnloadContactPhone());
			
			values.put(ROUTE_NR, order.getRouteNr());
			values.put(ROUTE_TEXT, order.getRouteText());
			values.put(ROUTE_DESCRIPTION_1, order.getRouteDescription1());
			values.put(ROUTE_DESCRIPTION_2, order.getRouteDescription2());
			
			values.put(SKIP_ORDER, order.isSkipOrder() ? 1 : 0);
			values.put(SKIP_NR, order.getSkipNr());
			values.put(SKIP_TYPE, order.getSkipType());
			values.put(SKIP_TYPE_DESCRIPTION, order.getSkipTypeDescription());
			values.put(NUMBER_OF_SKIPS, order.getNumberOfSkips());
			values.put(SKIP_MOVEMENT_TYPE, order.getSkipMovementType());
			
			values.put(NUMBER_OF_TEXTLINES, order.getNumberOfTextLines());
			// If Gson throws, TEXT is left out of the values. An insert then leaves the column
			// NULL, which reads back as an empty list, and an update keeps the text already
			// stored.
			try {
				values.put(TEXT, new Gson().toJson(order.getText()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			values.put(NUMBER_OF_EFFORTS, order.getNumberOfEfforts());
			values.put(REPEAT, order.isRepeat() ? 1 : 0);
			values.put(MATERIAL_DESCRIPTION, order.getMaterialDescription());
			values.put(MATERIAL_UNIT, order.getMaterialUnit());
			// Same handling as TEXT: on failure PAYLOAD is omitted, so an insert stores the column
			// default and an update keeps the stored payload.
			try {
				values.put(PAYLOAD, new Gson().toJson(order.getPayload()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			values.put(VEHICLE_EXISTS, order.isVehicleExists() ? 1 : 0);
			// The short value is widened back to an integer column; cursorToOrderModel narrows it
			// again on read.
			values.put(VEHICLE_NR, order.getVehicleNr());
			values.put(VEHICLE_DESCRIPTION, order.getVehicleDescription());
			values.put(VEHICLE_POLICE_NR, order.getVehiclePoliceNr());
			values.put(VEHICLE_INVENTORY_NR, order.getVehicleInventoryNr());
			values.put(VEHICLE_TYPE, order.getVehicleType());
			
			values.put(TRAILER_EXISTS, order.isTrailerExists() ? 1 : 0);
			values.put(TRAILER_NR, order.getTrailerNr());
			values.put(TRAILER_DESCRIPTION, order.getTrailerDescription());
			values.put(TRAILER_POLICE_NR, order.getTrailerPoliceNr());
			
			values.put(DRIVER_EXISTS, order.isDriverExists() ? 1 : 0);		
			values.put(DRIVER_NR, order.getDriverNr());
			values.put(DRIVER_FORENAME, order.getDriverForename());
			values.put(DRIVER_NAME, order.getDriverName());
			values.put(DRIVER_SIGNATURE, order.getDriverSignature());
			values.put(CO_DRIVER_NAME, order.getCoDriverName());
			values.put(CO_DRIVER2_NAME, order.getCoDriver2Name());
			values.put(COPIED_FROM_ORDER_NR, order.getCopiedFromOrderNr());
			
			values.put(PROJECT, order.getProject().getValue());
			// These flags are passed straight to ContentValues instead of going through the 1 : 0
			// conversion used elsewhere. cursorToOrderModel reads them with getInt != 0 all the
			// same.
			values.put(PRINT_LOADTIMES, order.isPrintLoadTimes());
			values.put(PRINT_UNLOADTIMES, order.isPrintUnloadTimes());
			values.put(KM, order.getKm());
			
			values.put(SIGNATURE_CONDITIONALLY, order.isSignatureConditionally());
			values.put(SIGNATURE_CUSTOMER_NOT_PRESENT, order.isSignatureCustomerNotPresent());
			values.put(SIGNATURE_RECEIVING_REFUSED, order.isSignatureReceivingRefused());
			values.put(SIGNATURE_DRIVE_ON, order.isSignatureDriveOn());
			values.put(SIGNATURE_DRIVE_ON_ID, order.getSignatureDriveOnId());
			values.put(SIGNATURE_PENDING, order.isSignaturePending());
			
			
			values.put(SIGNATURE_NOTE, order.getSignatureNote());
			
			values.put(COPY_INVOICE, order.isCopyInvoice());
			values.put(COPY_INVOICE_EMAIL_ADDRESS, order.getCopyInvoiceEmailAddress());
			values.put(RESPONSIBLE_PERSON, order.getResonsiblePerson());
			
			values.put(MANDATOR_NR, order.getMandatorNr());
			values.put(MANDATOR_DESCRIPTION, order.getMandatorDescription());
			
			values.put(CHARGING_OF_CUSTOMER, order.isChargingOfCustomer() ? 1 : 0);
			values.put(NUMBER_OF_AXIS_1029, order.getNumberOfAxis1029());
			values.put(DUMP_DESCRIPTION_1023, order.getDumpDescription1023());
			values.put(MATERIAL_TYPE_DESCRIPTION_1023, order.getMaterialtypeDescription1023());
			values.put(MATERIAL_TYPE_UNIT_1023, order.getMaterialtypeUnitDescription1023());
			values.put(VEHICLE_TYPE_1023, order.getVehicleType1023());
			values.put(SPECIAL_ADDITION_1023, order.getSpecialAddition1023());
			values.put(NUMBER_OF_MOVEMENTS_1023, order.getNumberOfMovements1023());
			values.put(ORDER_QUANTITY_UNIT_1023, order.getOrderQuantityUnit1023());
			values.put(ORDER_QUANTITY_1023, order.getOrderQuantity1023());
			values.put(ORDER_QUANTITY_TOTAL_1023, order.getOrderQuantityTotal1023());
			values.put(WITHOUT_DUMP_1023, order.isWithoutDump1023() ? 1 : 0);
			values.put(START_TIME_1023, order.getStartTime1023());
			values.put(END_TIME_1023, order.getEndTime1023());
			values.put(MWST_NR_1023, order.getMwstNr1023());
			values.put(LSVA_KM_1023, order.getLsvaKm1023());
			values.put(REFERENCE_1120, order.getReference1120());
			values.put(PURCHASER_1947, order.getPurchaser1947());
			
			values.put(DUMP_NR_1024, order.getDumpNr1024());
			values.put(DELIVERY_NOTE_NR_1024, order.getDeliveryNoteNr1024());
			values.put(DRIVER_NOTE, order.getDriverNote());
			values.put(DRIVER_INTERNAL_NOTE, order.getDriverInternalNote());
			values.put(MATERIAL_DESCRIPTION_1014, order.getMaterialDescription1014());
			values.put(DUMP_CONTENT_1014, order.getDumpContent1014());
			values.put(WEIGHING_1014, order.isWeighing1014() ? 1 : 0);
			values.put(DELIVERY_NOTE_NR_1088, order.getDeliveryNote1088());
			values.put(VEHICLE_GROUP_DESCRIPTION_1091, order.getVehicleGroupDescription1091());
			values.put(PRO_MOBIL_1326, order.isProMobil1326());
			values.put(EXECUTION_TEXT, order.getExecutionText());
			
			values.put(PAYLOAD_1743, order.getPayload1743());
			values.put(EVALUATION_1344, order.getEvaluation1344());
			
			values.put(CURRENT_RIDE, order.getCurrentRide());
			// The state and detail states are stored as getValue() integers, which are what the
			// query methods compare against in their WHERE clauses.
			values.put(STATE, order.getState().getValue());
			values.put(DETAIL_STATE, order.getDetailState().getValue());
			values.put(DETAIL_STATE_BEFORE_INTERRUPTION, order.getDetailStateBeforeInterruption().getValue());
			values.put(DETAIL_STATE_BEFORE_WAITTIME, order.getDetailStateBeforeWaitTime().getValue());
			values.put(DETAIL_STATE_BEFORE_PAUSE, order.getDetailStateBeforePauseTime().getValue());
			values.put(DETAIL_STATE_BEFORE_CRANETIME, order.getDetailStateBeforeCraneTime().getValue());
			
			values.put(LOAD_FINISHED_CURRENT_RUN, order.isLoadFinishedCurrentRun() ? 1 : 0);
			values.put(UNLOAD_FINISHED_CURRENT_RUN, order.isUnloadFinishedCurrentRun() ? 1 : 0);
			values.put(DELIVERY_RECEIPT_AFTER_ORDER_FINISHED_SENT, order.isDeliveryReciptAfterOrderFinishedSent() ? 1 : 0);
			
			return values;
		}
}
