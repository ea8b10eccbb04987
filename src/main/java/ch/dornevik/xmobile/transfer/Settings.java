/*
 * Keeps the app's settings in one private SharedPreferences file and exposes each setting as a
 * pair of static accessors keyed by the string constants declared here. Most getters open the file
 * through getPreferenceFile and read their key with a fixed default that applies whenever the key
 * is absent, including right after clearPreferenceFile. Every setter takes a new editor from
 * getPreferenceFileWriteable, puts one key and calls commit, so each write is its own disk
 * transaction. Settings backed by Project, Edition and TimeType are stored as the enum's int value
 * and mapped back on read. The server user and password getters are the exception to plain
 * reading: on first access they write their default into the file and then read it back.
 */
package ch.dornevik.xmobile.transfer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.timerecording.enums.Edition;
import ch.dornevik.xmobile.module.timerecording.enums.TimeType;

/***
 * This class is used to read/write the contents of the preference file (saved settings)<br/>
 * This class is a central place to read/write the settings<br/>
 * No settings should be read/written directly (e.g. [context].getSharedPreferences(...))<br/>
 */
public class Settings
{
    /**
     * The string values of these constants are the keys written into the file on each device, so
     * changing a value orphans whatever was already saved under the old text, while renaming the
     * Java constant itself is harmless. The two server address keys and the port key are all
     * stored and read as strings.
     */
    public static final String SERVER_IP_1 = "serverip1";
    public static final String SERVER_IP_2 = "serverip2";
    public static final String SERVER_PORT = "serverport";
    /**
     * Both credential keys are read with a null default by their getters, so a stored empty string
     * counts as a saved value and is returned as is.
     */
    public static final String SERVER_AUTH_USER = "serveruser";
    public static final String SERVER_AUTH_PASS = "serverpass";
    /**
     * getServerUser and getServerPass write these constants into the file the first time they find
     * no stored credential. After that first read the key exists, so a later change to these
     * constants does not reach devices that have already read the credential once.
     */
    public static final String SERVER_DEFAULT_USER_AUTH = "SERVER_USER_PLACEHOLDER";
    public static final String SERVER_DEFAULT_PASS_AUTH = "SERVER_PASSWORD_PLACEHOLDER";

    /**
     * Boolean flag keys: each is read with getBoolean, and every one of these four defaults to
     * false when unset.
     */
    public static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";
    public static final String SHOW_TEAMVIEWER_BUTTON = "show_tamviewer_button";
    public static final String SIGNATURE_OBLIGATORY = "signature_obligatory";
    /**
     * Read by isTLS with a default of false, so a fresh install or a cleared file reports false
     * until setTLS stores true.
     */
    public static final String TLS = "tls";
    /**
     * int
     */
    public static final String GERAETE_VERSION = "geraete_version";
    /**
     * Profile and catalogue version keys are ints like the device version, each read back as 0
     * until something has been stored.
     */
    public static final String PROFIL_VERSION = "profil_version";
    public static final String VERSION_LEISTUNGEN = "version_zusatzleistungen";
    public static final String VERSION_AUFTRAGSARTEN = "version_auftragsarten";
    /**
     * true
     */
    public static final String OHNE_ROAMING = "ohne_roaming";
    /**
     * The language code is stored as an int with default 0, not as a locale string.
     */
    public static final String SPRACHCODE = "sprachcode";
    public static final String IMEI_NUMMER = "imei_nummer";
    /**
     * The constant name and the stored key differ: the file holds this value under "geraete_id",
     * and that text is what must stay stable for saved ids to be found again.
     */
    public static final String DEVICE_ID = "geraete_id";
    /**
     * determines to what mandator the app belongs<br/>
     * 0 if not used
     */
    public static final String MANDATOR = "mandator";
    /***
     * interval for GPS events<br/>
     * default: 30000
     */
    public static final String GPS_INTERVAL = "intervall_gps";
    /**
     * The roaming interval is a separate int key whose getter default is 60000, twice the 30000
     * used by getGPSInterval, so the two defaults differ even though neither key has been set.
     */
    public static final String GPS_INTERVAL_ROAMING = "intervall_gps_roaming";
    /**
     * getIntervallGPRS returns 0 when unset, and setIntervallGPRS only ever puts 0, so through
     * this class's accessors the key reads 0 in every case.
     */
    public static final String INTERVALL_GPRS = "intervall_gprs";
    /**
     * what should be the delay of an alive signal<br/>
     * Default: 3 minutes
     */
    public static final String INTERVALL_KEEP_ALIVE = "intervall_keep_alive";
    public static final String COMPANY_NAME = "company_name";
    /**
     * what project should be used<br/>
     * see Project
     */
    public static final String PROJECT_NR = "projekt_nr";
    /**
     * Module switches for time recording, its list view, absences and expenses; all four read
     * false until set.
     */
    public static final String TIMERECORDING = "timerecording";
    public static final String TIMERECORDING_LIST = "timerecordingList";
    public static final String ABSENCES = "absences";
    public static final String EXPENSES = "expenses";
    /**
     * defines of what type the timerecording will be
     */
    public static final String TIMERECORDING_VERSION = "mobile_zeiterfassung";
    public static final String TIMERECORDING_WITH_MULTI_PERSON = "timerecording_with_multi_person";
    public static final String TIMERECORDING_WITH_PASSWORD = "timerecording_with_password";
    /**
     * The only time-recording option whose getter defaults to true; the mandatory-project flag on
     * the next line still defaults to false, so by default a project is offered but not required.
     */
    public static final String TIMERECORDING_WITH_PROJECT = "timerecording_with_project";
    public static final String TIMERECORDING_WITH_PROJECT_MANDATORY = "timerecording_must_with_project";
    public static final String TIMERECORDING_WITH_GPS = "timerecording_with_gps";
    /**
     * if true the workshop will be enabled<br/>
     */
    public static final String WITH_WORKSHOP = "workshop";
    public static final String WITH_TANKS = "tanks";
    public static final String WITH_WEIGHING = "weighing";
    /**
     * Stored under "ohne_gps"; read by isWithoutGPS with a default of false.
     */
    public static final String WITHOUT_GPS = "ohne_gps";
    public static final String RECORD_DISTANCE = "record_distance";
    /**
     * An int, read back as 0 until getWeighingLastFilter's partner setter has stored a value.
     */
    public static final String WEIGHING_LAST_FILTER = "weighing_last_filter";
    /***
     * nr of the scales
     */
    public static final String SCALES_NR = "scales_nr";
    public static final String ENTWICKLERMODUS = "entwicklermodus";
    public static final String GPS_WAIT_FOR_EVENT = "gps_wait_for_event";
    /**
     * getPushVerbindung defaults to true, one of the few boolean keys in this class that start out
     * enabled.
     */
    public static final String PUSH_VERBINDUNG = "push_verbindung";
    public static final String START_UNSICHTBAR = "start_unsichtbar";
    public static final String START_MITTERNACHT = "start_mitternacht";
    public static final String GPS_OFF_BATTERIE = "gps_off_batterie";
    /**
     * The two plain login keys hold booleans, while the two "_fix" keys below hold ints; the
     * shared prefix does not mean a shared type, and mixing them up would fail with
     * ClassCastException.
     */
    public static final String LOGIN_VEHICLE = "anmeldung_fahrzeug";
    public static final String ANMELDUNG_PERSON = "anmeldung_person";
    public static final String LOGIN_VEHICLE_FIX = "anmeldung_fahrzeug_fix";
    public static final String LOGIN_DRIVER_FIX = "anmeldung_person_fix";
    /**
     * The enabled flags are booleans that default to false, and the two password keys are strings
     * that default to an empty string; the flag and the password are separate keys, written
     * independently.
     */
    public static final String SETTINGS_PASSWORD_ENABLED = "optionen_mit_passwort";
    public static final String EXIT_PASSWORD_ENABLED = "beenden_mit_passwort";
    public static final String SETTINGS_PASSWORD = "optionen_passwort";
    public static final String EXIT_PASSWORD = "beenden_passwort";
    /**
     * An int read back as 0 until a vehicle number has been stored.
     */
    public static final String LAST_LOGIN_FAHRZEUG_NR = "letztes_login_fahrzeug_nr";
    public static final String TIMERECORDING_BALANCE_OVERTIME_VISIBLE = "timerecording_balance_overtime_visible";
    public static final String TIMERECORDING_BALANCE_VACATION_VISIBLE = "timerecording_balance_vacation_visible";
    public static final String NIGHT_MODE_AUTO = "night_mode_auto";
    /**
     * A string read back as empty when no software version has been stored yet.
     */
    public static final String SOFTWARE_VERSION = "softwareversion";
    /**
     * Stores the int value of a TimeType; when unset, the getter maps TimeType.GO's value back
     * through TimeType.getType.
     */
    public static final String STATUS_LETZTE_ZEITERFASSUNG = "status_letzte_zeiterfassung";
    public static final String ZEITERFASSUNG_PROJEKT_NR = "zeiterfassung_projekt_nr";
    /**
     * The stored key text is "auftragserfassung", which is what isOrderAdd and setOrderAdd use.
     */
    public static final String ORDER_ADD = "auftragserfassung";
    public static final String WITH_MANDATOR = "mit_mandant";
    public static final String ORDER_TRANSMISSION_ENABLED = "auftragsuebermittlung";
    /**
     * Some keys use camelCase while most use snake_case; the stored text only has to stay
     * unchanged, and the two styles are never mixed for the same key.
     */
    public static final String ORDER_AFTER_FINISH_NOT_MUTABLE = "orderAfterFinishNotMutable";
    public static final String ORDER_AUTO_EMAIL = "orderAutoEmail";
    public static final String DISPO_TOUR_ENABLED = "dispotour_enabled";
    public static final String PACKAGE_ITEM_CONTROL_ENABLED = "package_item_control_enabled";
    /**
     * Stored under "lieferschein_drucken" and read by isOrderPrintEnabled with a default of false.
     */
    public static final String ORDER_PRINT_ENABLED = "lieferschein_drucken";
    public static final String LIEFERSCHEIN_SOFORT = "lieferschein_sofort";
    public static final String GPRS_EXTERN = "gprs_extern";
    /**
     * The customer signature key is "unterschrift_auftrag", while the driver signature key below
     * is "orderSignatureDriver"; both are booleans defaulting to false.
     */
    public static final String ORDER_SIGNATURE_CUSTOMER = "unterschrift_auftrag";
    public static final String ORDER_SIGNATURE_DRIVER = "orderSignatureDriver";
    /**
     * One general from/to pair followed by seven per-weekday pairs. Every getter for these keys
     * falls back to "00:00", so an unset pair has equal start and end strings.
     */
    public static final String ZEIT_OHNE_SENDEN_VON = "zeit_ohne_senden_von";
    public static final String ZEIT_OHNE_SENDEN_BIS = "zeit_ohne_senden_bis";
    /**
     * The weekday getters are named getSilentperiod<Day>From and getSilentperiod<Day>To, while
     * their setters are named setZeitOhneSenden<Von|Bis><Tag>; each getter and setter pair shares
     * the constant declared here.
     */
    public static final String ZEIT_OHNE_SENDEN_VON_MONTAG = "zeit_ohne_senden_von_montag";
    public static final String ZEIT_OHNE_SENDEN_BIS_MONTAG = "zeit_ohne_senden_bis_montag";
    public static final String ZEIT_OHNE_SENDEN_VON_DIENSTAG = "zeit_ohne_senden_von_dienstag";
    public static final String ZEIT_OHNE_SENDEN_BIS_DIENSTAG = "zeit_ohne_senden_bis_dienstag";
    public static final String ZEIT_OHNE_SENDEN_VON_MITTWOCH = "zeit_ohne_senden_von_mittwoch";
    public static final String ZEIT_OHNE_SENDEN_BIS_MITTWOCH = "zeit_ohne_senden_bis_mittwoch";
    public static final String ZEIT_OHNE_SENDEN_VON_DONNERSTAG = "zeit_ohne_senden_von_donnerstag";
    public static final String ZEIT_OHNE_SENDEN_BIS_DONNERSTAG = "zeit_ohne_senden_bis_donnerstag";
    public static final String ZEIT_OHNE_SENDEN_VON_FREITAG = "zeit_ohne_senden_von_freitag";
    public static final String ZEIT_OHNE_SENDEN_BIS_FREITAG = "zeit_ohne_senden_bis_freitag";
    public static final String ZEIT_OHNE_SENDEN_VON_SAMSTAG = "zeit_ohne_senden_von_samstag";
    public static final String ZEIT_OHNE_SENDEN_BIS_SAMSTAG = "zeit_ohne_senden_bis_samstag";
    public static final String ZEIT_OHNE_SENDEN_VON_SONNTAG = "zeit_ohne_senden_von_sonntag";
    public static final String ZEIT_OHNE_SENDEN_BIS_SONNTAG = "zeit_ohne_senden_bis_sonntag";
    /**
     * An int with default 0, read by getGPSVerzoegerung.
     */
    public static final String GPS_VERZOEGERUNG = "gps_verzoegerung";
    /**
     * A boolean switch read with default false by isAddressCoordinatesSettable.
     */
    public static final String ADDRESS_COORDINATES_SETTABLE = "address_coordinates_settable";
    public static final String ORDERTRANSMISSION_CONSIDER_PERSON_FROM_ORDER = "ordertransmissionConsiderPersonFromOrder";
    /**
     * Stored under "zeiterfassung_aus_auftrag" and read with default false.
     */
    public static final String ORDER_TIMERECORDING_ENABLED = "zeiterfassung_aus_auftrag";
    /**
     * PRINTER holds a string, and each following key keeps one address per printer model; every
     * one of these getters returns an empty string when nothing is saved.
     */
    public static final String PRINTER = "printer";
    public static final String PRINTER_MAC_ADDR_ZEBRA_IMZ320 = "printer_mac_addr_zebra_imz320";
    public static final String PRINTER_MAC_ADDR_ZEBRA_RW420 = "printer_mac_addr_zebra_rw420";
    public static final String PRINTER_MAC_ADDR_ZEBRA_ZQ320 = "printer_mac_addr_zebra_zq320";
    /**
     * The stored key text is "printer_mach_addr_dornevik_printserver". Changing it loses the address
     * already saved on devices.
     */
    public static final String PRINTER_MAC_ADDR_DORNEVIK_PRINTSERVER = "printer_mach_addr_dornevik_printserver";
    public static final String PRINTER_MAC_ADDR_SAMSUNG_MOBILE_PRINTER = "printer_mac_addr_samsung_mobile_printer";
    /**
     * Remote download on/off switches, each a boolean that defaults to false.
     */
    public static final String REMOTEDOWNLOAD_ENABLED = "remotedownload_enabled";
    public static final String REMOTEDOWNLOAD_CARD_ENABLED = "remotedownload_card_enabled";
    public static final String REMOTEDOWNLOAD_DETAILEDSPEED_ENABLED = "remotedownload_detailedspeed_enabled";
    /**
     * The card and VU intervals are ints that are read back as 0 until they are set.
     */
    public static final String REMOTEDOWNLOAD_CARD_INTERVALL = "remotedownload_card_intervall";
    public static final String REMOTEDOWNLOAD_VU_ENABLED = "remotedownload_vu_enabled";
    public static final String REMOTEDOWNLOAD_VU_INTERVALL = "remotedownload_vu_intervall";
    /**
     * The last download, attempt and upload keys from here to the upload-attempt entries are all
     * stored with putLong and read with getLong using default 0.
     */
    public static final String LAST_REMOTEDOWNLOAD_LATEST_VU = "remotedownload_last_vu";
    public static final String LAST_REMOTEDOWNLOAD_ALL_VU = "remotedownload_last_all_vu";
    public static final String LAST_REMOTEDOWNLOAD_CARD = "remotedownload_last_card";
    public static final String LAST_REMOTEDOWNLOAD_ATTEMPT_LATEST_VU = "remotedownload_last_attempt_vu";
    public static final String LAST_REMOTEDOWNLOAD_ATTEMPT_ALL_VU = "remotedownload_last_attempt_all_vu";
    public static final String LAST_REMOTEDOWNLOAD_ATTEMPT_CARD = "remotedownload_last_attempt_card";
    public static final String LAST_REMOTEUPLOAD_CARD = "remoteupload_last_card";
    public static final String LAST_REMOTEUPLOAD_ALL_VU = "remoteupload_last_all_vu";
    public static final String LAST_REMOTEUPLOAD_LATEST_VU = "remoteupload_last_vu";
    public static final String LAST_REMOTEUPLOAD_ATTEMPT_LATEST_VU = "remoteupload_last_attempt_vu";
    public static final String LAST_REMOTEUPLOAD_ATTEMPT_ALL_VU = "remoteupload_last_attempt_all_vu";
    public static final String LAST_REMOTEUPLOAD_ATTEMPT_CARD = "remoteupload_last_attempt_card";
    /**
     * The user-request keys are also longs, read with getLong default 0, not booleans, so they
     * must be written through the long setters below.
     */
    public static final String REMOTEDOWNLOAD_REQUESTED_ALL_VU = "remotedownload_user_request_all_vu";
    public static final String REMOTEDOWNLOAD_REQUESTED_LATEST_VU = "remotedownload_user_request_latest_vu";
    public static final String REMOTEDOWNLOAD_REQUESTED_CARD = "remotedownload_user_request_card";
    /**
     * A string path for one printer model, read back as empty when unset.
     */
    public static final String PRINTER_PATH_MIP480 = "printer_path_mip480";
    /**
     * A string address, read back as empty when unset.
     */
    public static final String DIGIDOWN_T_BLUETOOTH_ADDR = "digidown_t_bluetooth_addr";
    /**
     * Four module switches, each read as false until enabled: LSVA, excavation declaration,
     * unloading control and document scanner.
     */
    public static final String LSVA_ENABLED = "lsva_enabled";
    public static final String AUSHUBDEKLARATION_ENABLED = "aushubdeklaration_enabled";
    public static final String ABLADEKONTROLLE_ENABLED = "abladekontrolle_enabled";
    public static final String DOKUMENTENSCANNER_ENABLED = "dokumentenscanner_enabled";
    public static final String LSVA_VEHICLE_STAMMNR = "lsva_vehicle_stammnr";
    /**
     * Stored under "lsva_emotach_bluetooth_addr"; the accessors refer to it through this constant,
     * so only the string value matters to saved data.
     */
    public static final String LSVA_EMOTACH_BLUETOOT_ADDR = "lsva_emotach_bluetooth_addr";
    /**
     * Kept as a string so leading zeros survive; its getter falls back to "0000".
     */
    public static final String LSVA_EMOTACH_PIN = "lsva_emotach_pin";
    /**
     * A string whose getter supplies a built-in non-empty default address when nothing has been
     * stored.
     */
    public static final String LSVA_DECLARATION_SERVICE_URL = "lsva_declaration_service_url";
    public static final String LSVA_SFTP_USER = "lsva_sftp_user";
    public static final String LSVA_SFTP_PASSWORD = "lsva_sftp_password";
    /**
     * A long read back as 0 until a declaration time has been saved.
     */
    public static final String LAST_LSVA_DECLARATION = "last_lsva_declaration";
    /**
     * Per-catalogue last-update times, all longs with default 0, one key for each data set from
     * mandators to tanks.
     */
    public static final String LAST_UPDATE_MANDATORS = "last_update_mandators";
    public static final String LAST_UPDATE_PERSONS = "last_update_persons";
    public static final String LAST_UPDATE_PROJECTS = "last_update_projects";
    public static final String LAST_UPDATE_CUSTOMERS = "last_update_customers";
    public static final String LAST_UPDATE_CONSTRUCTIONAREAS = "last_update_constructionareas";
    public static final String LAST_UPDATE_VEHICLES = "last_update_vehicles";
    public static final String LAST_UPDATE_DUMPS = "last_update_dumps";
    public static final String LAST_UPDATE_EFFORTS = "last_update_efforts";
    public static final String LAST_UPDATE_SKIPS = "last_update_skips";
    public static final String LAST_UPDATE_MATERIALTYPES = "last_update_materialtypes";
    public static final String LAST_UPDATE_WORKSHOP_REPAIRTYPES = "last_update_workshop_repairtypes";
    public static final String LAST_UPDATE_ORDER_VARIANTS = "last_update_order_variants";
    public static final String LAST_UPDATE_PACKAGEITEMS = "last_update_packageitems";
    public static final String LAST_UPDATE_TIMETYPES = "last_update_timetypes";
    public static final String LAST_UPDATE_COSTTYPES = "last_update_costtypes";
    public static final String LAST_UPDATE_TANKSTATIONS = "last_update_tankstations";
    public static final String LAST_UPDATE_TANKS = "last_update_tanks";
    /**
     * The getter falls back to true, so an empty or cleared file asks for a person password.
     */
    public static final String PERSON_PASSWORD_REQUIRED = "person_password_required";
    /**
     * The last-selected entries hold int ids, each reading 0 when nothing was selected before.
     */
    public static final String LAST_SELECTED_PERSON = "last_selected_person";
    /**
     * Despite sharing the style of the boolean keys, this one is stored and read as a string with
     * an empty default.
     */
    public static final String PERSON_PASSWORD_REMEMBER = "person_password_remember";
    public static final String LAST_SELECTED_TIMETYPE = "last_selected_timetype";
    public static final String LAST_SELECTED_COSTTYPE = "last_selected_costtype";
    public static final String LAST_SELECTED_TANKSTATION = "last_selected_tankstation";
    /**
     * A string that reads as empty until a navigation app has been stored.
     */
    public static final String NAVIGATION_APP = "navigation_app";
    /**
     * A boolean switch with default false and a string secret with an empty default, stored as
     * separate keys.
     */
    public static final String VIALO_API_ENABLED = "vialo_api_enabled";
    public static final String VIALO_API_SECRET = "vialo_api_secret";

    /**
     * The class holds only static constants and static accessors, so the private constructor keeps
     * it from being instantiated.
     */
    private Settings()
    {
    }

    private static SharedPreferences getPreferenceFile(@NonNull Context context)
    {
        // Uses the application context's package name plus "_preferences", the same file name the
        // platform's default shared preferences use, so any context passed in resolves to one
        // file. Within a process, getSharedPreferences hands back the same instance for a given
        // name, so a value committed by one setter is visible to the next getter call.
        return context.getSharedPreferences(context.getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferenceFileWriteable(@NonNull Context context)
    {
        // Each call creates a fresh editor, so each setter stands alone: two setters called one
        // after the other make two separate commits, and there is no atomic update of several
        // settings through this class.
        return getPreferenceFile(context).edit();
    }

    /**
     ** only used to empty the preference file
     */
    public static void clearPreferenceFile(@NonNull Context context)
    {
        // clear removes every key in the file, not only those declared here, and apply updates the
        // in-memory copy at once while writing to disk in the background. Getters called
        // afterwards therefore see their defaults straight away, for example getOhneRoaming
        // returns true and getGPSInterval returns 30000.
        getPreferenceFileWriteable(context).clear().apply();
    }

    public static String getServerIP1(@NonNull Context context)
    {
        // Returns an empty string rather than null when no first server address has been stored.
        return getPreferenceFile(context).getString(SERVER_IP_1, "");
    }

    public static void setServerIP1(@NonNull Context context, String value)
    {
        // commit writes to disk before returning, unlike the apply call in clearPreferenceFile, so
        // this call blocks the calling thread for the write.
        getPreferenceFileWriteable(context).putString(SERVER_IP_1, value).commit();
    }

    public static String getServerIP2(@NonNull Context context)
    {
        // Same pattern as the first address: an empty string when no second address has been
        // stored.
        return getPreferenceFile(context).getString(SERVER_IP_2, "");
    }

    public static void setServerIP2(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(SERVER_IP_2, value).commit();
    }

    public static String getServerPort(@NonNull Context context)
    {
        // The port is kept as a string, and its default is the text "0", so callers that need a
        // number must parse it themselves.
        return getPreferenceFile(context).getString(SERVER_PORT, "0");
    }

    public static void setServerPort(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(SERVER_PORT, value).commit();
    }

    /**
     ** stores the default user first if none is saved yet
     */
    public static String getServerUser(@NonNull Context context)
    {
        // The null default acts as a marker for an absent key: a stored empty string is not null,
        // so it is kept and returned rather than replaced by the default user.
        if (getPreferenceFile(context).getString(SERVER_AUTH_USER, null) == null)
        {
            // Writing the default here means a plain read also changes the file; for example, the
            // first call on a fresh install stores SERVER_DEFAULT_USER_AUTH and every later call
            // finds it.
            setServerUser(context, SERVER_DEFAULT_USER_AUTH);
        }
        // The value is read back from the file instead of returning the constant, so the result is
        // always what the file now holds.
        return getPreferenceFile(context).getString(SERVER_AUTH_USER, null);
    }

    public static void setServerUser(@NonNull Context context, String value)
    {
        // putString with a null value removes the key, per the SharedPreferences editor contract,
        // so after setServerUser(context, null) the next getServerUser stores the default again.
        getPreferenceFileWriteable(context).putString(SERVER_AUTH_USER, value).commit();
    }

    /**
     ** stores the default password first if none is saved yet
     */
    public static String getServerPass(@NonNull Context context)
    {
        // Same presence check as getServerUser: only a missing key triggers the default, while an
        // empty stored password is returned as is.
        if (getPreferenceFile(context).getString(SERVER_AUTH_PASS, null) == null)
        {
            setServerPass(context, SERVER_DEFAULT_PASS_AUTH);
        }
        // Rereads the file after the possible write, so the caller gets the stored password in
        // both branches.
        return getPreferenceFile(context).getString(SERVER_AUTH_PASS, null);
    }

    public static void setServerPass(@NonNull Context context, String value)
    {
        // As with the user, passing null removes the key, and the next getServerPass writes
        // SERVER_DEFAULT_PASS_AUTH back.
        getPreferenceFileWriteable(context).putString(SERVER_AUTH_PASS, value).commit();
    }

    public static boolean getPrivacyPolicyAccepted(@NonNull Context context)
    {
        // Stays false on a fresh install and again after clearPreferenceFile, until true is
        // stored.
        return getPreferenceFile(context).getBoolean(PRIVACY_POLICY_ACCEPTED, false);
    }

    public static void setPrivacyPolicyAccepted(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(PRIVACY_POLICY_ACCEPTED, value).commit();
    }

    public static boolean getShowTeamViewerButton(@NonNull Context context)
    {
        // Read under the key held by SHOW_TEAMVIEWER_BUTTON, with default false.
        return getPreferenceFile(context).getBoolean(SHOW_TEAMVIEWER_BUTTON, false);
    }

    public static void setShowTeamViewerButton(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(SHOW_TEAMVIEWER_BUTTON, value).commit();
    }

    public static boolean isSignatureObligatory(@NonNull Context context)
    {
        // A boolean with default false; no other setting in this class is consulted.
        return getPreferenceFile(context).getBoolean(SIGNATURE_OBLIGATORY, false);
    }

    public static void setSignatureObligatory(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(SIGNATURE_OBLIGATORY, value).commit();
    }

    public static boolean isTLS(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(TLS, false);
    }

    public static void setTLS(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TLS, value).commit();
    }

    public static int getGeraeteVersion(@NonNull Context context)
    {
        // Returns 0 when no device version has been stored, including after clearPreferenceFile.
        return getPreferenceFile(context).getInt(GERAETE_VERSION, 0);
    }

    public static void setGeraeteVersion(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(GERAETE_VERSION, value).commit();
    }

    public static int getProfilVersion(@NonNull Context context)
    {
        // Returns 0 when no profile version has been stored.
        return getPreferenceFile(context).getInt(PROFIL_VERSION, 0);
    }

    public static void setProfilVersion(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(PROFIL_VERSION, value).commit();
    }

    public static boolean getOhneRoaming(@NonNull Context context)
    {
        // The fallback is true, so this flag reads as on until false is explicitly stored.
        return getPreferenceFile(context).getBoolean(OHNE_ROAMING, true);
    }

    public static void setOhneRoaming(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(OHNE_ROAMING, value).commit();
    }

    public static int getSprachcode(@NonNull Context context)
    {
        // The language code reads as 0 until set.
        return getPreferenceFile(context).getInt(SPRACHCODE, 0);
    }

    public static void setSprachcode(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(SPRACHCODE, value).commit();
    }

    public static String getIMEI(@NonNull Context context)
    {
        // An empty string stands for "not stored"; the getter never returns null because the
        // default is "".
        return getPreferenceFile(context).getString(IMEI_NUMMER, "");
    }

    public static void setIMEI(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(IMEI_NUMMER, value).commit();
    }

    public static int getDeviceId(@NonNull Context context)
    {
        // Returns 0 when no device id has been saved under "geraete_id".
        return getPreferenceFile(context).getInt(DEVICE_ID, 0);
    }

    public static void setDeviceId(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(DEVICE_ID, value).commit();
    }

    public static int getMandator(@NonNull Context context)
    {
        // 0 is both the unset value and the value the field note gives for an unused mandator.
        return getPreferenceFile(context).getInt(MANDATOR, 0);
    }

    public static void setMandator(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(MANDATOR, value).commit();
    }

    public static int getGPSInterval(@NonNull Context context)
    {
        // The fallback 30000 matches the default stated on GPS_INTERVAL.
        return getPreferenceFile(context).getInt(GPS_INTERVAL, 30000);
    }

    public static void setGPSInterval(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(GPS_INTERVAL, value).commit();
    }

    public static int getGPSIntervalRoaming(@NonNull Context context)
    {
        // Falls back to 60000 when unset, independent of whatever the normal GPS interval holds.
        return getPreferenceFile(context).getInt(GPS_INTERVAL_ROAMING, 60000);
    }

    public static void setGPSIntervalRoaming(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(GPS_INTERVAL_ROAMING, value).commit();
    }

    public static int getIntervallGPRS(@NonNull Context context)
    {
        // Reads 0 when the key is absent, which is also the only value its setter writes.
        return getPreferenceFile(context).getInt(INTERVALL_GPRS, 0);
    }

    /**
     * always stores 0, the given value is ignored
     */
    public static void setIntervallGPRS(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(INTERVALL_GPRS, 0).commit();
    }

    public static int getIntervalKeepAlive(@NonNull Context context)
    {
        // Returns 180 when the key is absent; a stored value, including 0, is returned unchanged.
        return getPreferenceFile(context).getInt(INTERVALL_KEEP_ALIVE, 180);
    }

    public static void setIntervallKeepAlive(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(INTERVALL_KEEP_ALIVE, value).commit();
    }

    public static String getCompanyName(@NonNull Context context)
    {
        // An empty string when no company name has been stored.
        return getPreferenceFile(context).getString(COMPANY_NAME, "");
    }

    public static void setCompanyName(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(COMPANY_NAME, value).commit();
    }

    @NonNull
    public static Project getProject(@NonNull Context context)
    {
        // Reads the stored int with 0 as the fallback and lets Project.getProject decide which
        // Project that number maps to; the result carries a @NonNull annotation.
        return Project.getProject(getPreferenceFile(context).getInt(PROJECT_NR, 0));
    }

    public static void setProject(@NonNull Context context, @NonNull Project value)
    {
        // Stores value.getValue(), so a round trip through getProject returns the same project
        // only if Project.getProject maps that int back to it.
        getPreferenceFileWriteable(context).putInt(PROJECT_NR, value.getValue()).commit();
    }

    public static boolean isTimerecording(@NonNull Context context)
    {
        // The time-recording switch reads false until set.
        return getPreferenceFile(context).getBoolean(TIMERECORDING, false);
    }

    public static void setTimerecording(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING, value).commit();
    }

    public static boolean isTimerecordingList(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(TIMERECORDING_LIST, false);
    }

    public static void setTimerecordingList(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_LIST, value).commit();
    }

    public static boolean isAbsences(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(ABSENCES, false);
    }

    public static void setAbsences(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ABSENCES, value).commit();
    }

    public static boolean isExpenses(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(EXPENSES, false);
    }

    public static void setExpenses(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(EXPENSES, value).commit();
    }

    @NonNull
    public static Edition getTimerecordingVersion(@NonNull Context context)
    {
        // When unset, the int handed to Edition.getEdition is Edition.UNDEFINED's own value, so
        // the default is expressed in the enum rather than as a literal number.
        return Edition.getEdition(getPreferenceFile(context).getInt(TIMERECORDING_VERSION, Edition.UNDEFINED.getValue()));
    }

    public static void setTimerecordingVersion(@NonNull Context context, @NonNull Edition value)
    {
        // Only the enum's int is persisted; renumbering Edition values would change what existing
        // files map to.
        getPreferenceFileWriteable(context).putInt(TIMERECORDING_VERSION, value.getValue()).commit();
    }

    public static boolean isTimerecordingWithMultiPerson(@NonNull Context context)
    {
        // A boolean with default false.
        return getPreferenceFile(context).getBoolean(TIMERECORDING_WITH_MULTI_PERSON, false);
    }

    public static void setTimerecordingWithMultiPerson(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_WITH_MULTI_PERSON, value).commit();
    }

    public static boolean isTimerecordingWithPassword(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(TIMERECORDING_WITH_PASSWORD, false);
    }

    public static void setTimerecordingWithPassword(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_WITH_PASSWORD, value).commit();
    }

    public static boolean isTimerecordingWithGPS(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(TIMERECORDING_WITH_GPS, false);
    }

    public static void setTimerecordingWithGPS(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_WITH_GPS, value).commit();
    }

    public static boolean isTimerecordingWithProject(@NonNull Context context)
    {
        // Defaults to true, so project entry is enabled for time recording until false is stored.
        return getPreferenceFile(context).getBoolean(TIMERECORDING_WITH_PROJECT, true);
    }

    public static void setTimerecordingWithProject(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_WITH_PROJECT, value).commit();
    }

    public static boolean isTimerecordingWithProjectMandatory(@NonNull Context context)
    {
        // Defaults to false, so a project is optional unless this flag is stored as true.
        return getPreferenceFile(context).getBoolean(TIMERECORDING_WITH_PROJECT_MANDATORY, false);
    }

    public static void setTimerecordingWithProjectMandatory(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_WITH_PROJECT_MANDATORY, value).commit();
    }

    public static boolean isWithWorkshop(@NonNull Context context)
    {
        // Reads false until the workshop switch is stored.
        return getPreferenceFile(context).getBoolean(WITH_WORKSHOP, false);
    }

    public static void setWithWorkshop(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(WITH_WORKSHOP, value).commit();
    }

    public static boolean isWithTanks(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(WITH_TANKS, false);
    }

    public static void setWithTanks(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(WITH_TANKS, value).commit();
    }

    public static boolean isWithWeighing(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(WITH_WEIGHING, false);
    }

    public static void setWithWeighing(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(WITH_WEIGHING, value).commit();
    }

    public static int getScalesNr(@NonNull Context context)
    {
        // Returns 0 when no scales number has been set.
        return getPreferenceFile(context).getInt(SCALES_NR, 0);
    }

    public static void setScalesNr(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(SCALES_NR, value).commit();
    }

    public static boolean getEntwicklerModus(@NonNull Context context)
    {
        // A boolean with default false.
        return getPreferenceFile(context).getBoolean(ENTWICKLERMODUS, false);
    }

    public static void setEntwicklerModus(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ENTWICKLERMODUS, value).commit();
    }

    public static boolean getGPSWaitForEvent(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(GPS_WAIT_FOR_EVENT, false);
    }

    public static void setGPSWaitForEvent(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(GPS_WAIT_FOR_EVENT, value).commit();
    }

    public static boolean getPushVerbindung(@NonNull Context context)
    {
        // Defaults to true, unlike most boolean getters here.
        return getPreferenceFile(context).getBoolean(PUSH_VERBINDUNG, true);
    }

    public static void setPushVerbindung(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(PUSH_VERBINDUNG, value).commit();
    }

    public static boolean getStartUnsichtbar(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(START_UNSICHTBAR, false);
    }

    public static void setStartUnsichtbar(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(START_UNSICHTBAR, value).commit();
    }

    public static boolean getStartMitternacht(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(START_MITTERNACHT, false);
    }

    public static void setStartMitternacht(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(START_MITTERNACHT, value).commit();
    }

    public static boolean getGPSOffBatterie(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(GPS_OFF_BATTERIE, false);
    }

    public static void setGPSOffBatterie(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(GPS_OFF_BATTERIE, value).commit();
    }

    public static boolean isLoginVehicle(@NonNull Context context)
    {
        // This boolean shares its key prefix with the int read by getLoginVehicleFix, but they are
        // separate keys of different types.
        return getPreferenceFile(context).getBoolean(LOGIN_VEHICLE, false);
    }

    public static void setLoginVehicle(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(LOGIN_VEHICLE, value).commit();
    }

    public static boolean getAnmeldungPerson(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(ANMELDUNG_PERSON, false);
    }

    public static void setAnmeldungPerson(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ANMELDUNG_PERSON, value).commit();
    }

    public static int getLoginVehicleFix(@NonNull Context context)
    {
        // An int with default 0.
        return getPreferenceFile(context).getInt(LOGIN_VEHICLE_FIX, 0);
    }

    public static void setLoginVehicleFix(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LOGIN_VEHICLE_FIX, value).commit();
    }

    public static int getLoginDriverFix(@NonNull Context context)
    {
        // An int with default 0, stored under "anmeldung_person_fix".
        return getPreferenceFile(context).getInt(LOGIN_DRIVER_FIX, 0);
    }

    public static void setLoginDriverFix(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LOGIN_DRIVER_FIX, value).commit();
    }

    public static boolean isWithoutGPS(@NonNull Context context)
    {
        // Reads false until the "ohne_gps" key is stored as true.
        return getPreferenceFile(context).getBoolean(WITHOUT_GPS, false);
    }

    public static void setWithoutGPS(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(WITHOUT_GPS, value).commit();
    }

    public static boolean isSettingsPasswordEnabled(@NonNull Context context)
    {
        // Only reports whether the flag is set; the password itself is held under its own key and
        // read by getSettingsPassword.
        return getPreferenceFile(context).getBoolean(SETTINGS_PASSWORD_ENABLED, false);
    }

    public static void setSettingsPasswordEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(SETTINGS_PASSWORD_ENABLED, value).commit();
    }

    public static boolean isExitPasswordEnabled(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(EXIT_PASSWORD_ENABLED, false);
    }

    public static void setExitPasswordEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(EXIT_PASSWORD_ENABLED, value).commit();
    }

    public static String getSettingsPassword(@NonNull Context context)
    {
        // Returns an empty string when no settings password has been stored.
        return getPreferenceFile(context).getString(SETTINGS_PASSWORD, "");
    }

    public static void setSettingsPassword(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(SETTINGS_PASSWORD, value).commit();
    }

    public static String getExitPassword(@NonNull Context context)
    {
        // Returns an empty string when no exit password has been stored.
        return getPreferenceFile(context).getString(EXIT_PASSWORD, "");
    }

    public static void setExitPassword(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(EXIT_PASSWORD, value).commit();
    }

    public static boolean getNightModeAuto(@NonNull Context context)
    {
        // A boolean with default false.
        return getPreferenceFile(context).getBoolean(NIGHT_MODE_AUTO, false);
    }

    public static void setNightModeAuto(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(NIGHT_MODE_AUTO, value).commit();
    }

    public static boolean getRecordDistance(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(RECORD_DISTANCE, false);
    }

    public static void setRecordDistance(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(RECORD_DISTANCE, value).commit();
    }

    public static boolean isOrderAdd(@NonNull Context context)
    {
        // Reads the "auftragserfassung" key, false when absent.
        return getPreferenceFile(context).getBoolean(ORDER_ADD, false);
    }

    public static void setOrderAdd(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_ADD, value).commit();
    }

    public static boolean isWithMandator(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(WITH_MANDATOR, false);
    }

    public static void setWithMandator(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(WITH_MANDATOR, value).commit();
    }

    public static boolean isOrdertransmissionConsiderPersonFromOrder(@NonNull Context context)
    {
        // A boolean with default false, stored under a camelCase key.
        return getPreferenceFile(context).getBoolean(ORDERTRANSMISSION_CONSIDER_PERSON_FROM_ORDER, false);
    }

    public static void setOrdertransmissionConsiderPersonFromOrder(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDERTRANSMISSION_CONSIDER_PERSON_FROM_ORDER, value).commit();
    }

    public static boolean isOrderTransmissionEnabled(@NonNull Context context)
    {
        // Reads the "auftragsuebermittlung" key, false when absent.
        return getPreferenceFile(context).getBoolean(ORDER_TRANSMISSION_ENABLED, false);
    }

    public static void setOrderTransmissionEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_TRANSMISSION_ENABLED, value).commit();
    }

    public static boolean isOrderAfterFinishNotMutable(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(ORDER_AFTER_FINISH_NOT_MUTABLE, false);
    }

    public static void setOrderAfterFinishNotMutable(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_AFTER_FINISH_NOT_MUTABLE, value).commit();
    }

    public static boolean isOrderAutoEmail(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(ORDER_AUTO_EMAIL, false);
    }

    public static void setOrderAutoEmail(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_AUTO_EMAIL, value).commit();
    }

    public static boolean isDispoTourEnabled(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(DISPO_TOUR_ENABLED, false);
    }

    public static void setDispoTourEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(DISPO_TOUR_ENABLED, value).commit();
    }

    public static boolean isPackageItemControlsEnabled(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(PACKAGE_ITEM_CONTROL_ENABLED, false);
    }

    public static void setPackageItemControlsEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(PACKAGE_ITEM_CONTROL_ENABLED, value).commit();
    }

    public static boolean isOrderPrintEnabled(@NonNull Context context)
    {
        // Reads the "lieferschein_drucken" key, false when absent.
        return getPreferenceFile(context).getBoolean(ORDER_PRINT_ENABLED, false);
    }

    public static void setOrderPrintEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_PRINT_ENABLED, value).commit();
    }

    public static boolean getLieferscheinSofort(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(LIEFERSCHEIN_SOFORT, false);
    }

    public static void setLieferscheinSofort(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(LIEFERSCHEIN_SOFORT, value).commit();
    }

    public static boolean getGPRSExtern(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(GPRS_EXTERN, false);
    }

    public static void setGPRSExtern(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(GPRS_EXTERN, value).commit();
    }

    public static boolean isOrderSignatureCustomer(@NonNull Context context)
    {
        // Reads the "unterschrift_auftrag" key; the driver signature is a separate key.
        return getPreferenceFile(context).getBoolean(ORDER_SIGNATURE_CUSTOMER, false);
    }

    public static void setOrderSignatureCustomer(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_SIGNATURE_CUSTOMER, value).commit();
    }

    public static boolean isOrderSignatureDriver(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(ORDER_SIGNATURE_DRIVER, false);
    }

    public static void setOrderSignatureDriver(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_SIGNATURE_DRIVER, value).commit();
    }

    public static String getZeitOhneSendenVon(@NonNull Context context)
    {
        // Falls back to "00:00"; an unset start and an unset end are therefore the same string.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON, "00:00");
    }

    public static void setZeitOhneSendenVon(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON, value).commit();
    }

    public static String getZeitOhneSendenBis(@NonNull Context context)
    {
        // Also falls back to "00:00", matching the start time's default.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS, "00:00");
    }

    public static void setZeitOhneSendenBis(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS, value).commit();
    }

    public static String getSilentperiodMondayFrom(@NonNull Context context)
    {
        // The English getter name pairs with setZeitOhneSendenVonMontag; both use
        // ZEIT_OHNE_SENDEN_VON_MONTAG.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_MONTAG, "00:00");
    }

    public static void setZeitOhneSendenVonMontag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_MONTAG, value).commit();
    }

    public static String getSilentperiodMondayTo(@NonNull Context context)
    {
        // Pairs with setZeitOhneSendenBisMontag through ZEIT_OHNE_SENDEN_BIS_MONTAG, with "00:00"
        // when unset.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_MONTAG, "00:00");
    }

    public static void setZeitOhneSendenBisMontag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_MONTAG, value).commit();
    }

    public static String getSilentperiodTuesdayFrom(@NonNull Context context)
    {
        // Reads ZEIT_OHNE_SENDEN_VON_DIENSTAG, written by setZeitOhneSendenVonDienstag.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_DIENSTAG, "00:00");
    }

    public static void setZeitOhneSendenVonDienstag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_DIENSTAG, value).commit();
    }

    public static String getSilentperiodTuesdayTo(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_DIENSTAG, "00:00");
    }

    public static void setZeitOhneSendenBisDienstag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_DIENSTAG, value).commit();
    }

    public static String getSilentperiodWednesdayFrom(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_MITTWOCH, "00:00");
    }

    public static void setZeitOhneSendenVonMittwoch(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_MITTWOCH, value).commit();
    }

    public static String getSilentperiodWednesdayTo(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_MITTWOCH, "00:00");
    }

    public static void setZeitOhneSendenBisMittwoch(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_MITTWOCH, value).commit();
    }

    public static String getSilentperiodThursdayFrom(@NonNull Context context)
    {
        // Reads ZEIT_OHNE_SENDEN_VON_DONNERSTAG, written by setZeitOhneSendenVonDonnerstag.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_DONNERSTAG, "00:00");
    }

    public static void setZeitOhneSendenVonDonnerstag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_DONNERSTAG, value).commit();
    }

    public static String getSilentperiodThursdayTo(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_DONNERSTAG, "00:00");
    }

    public static void setZeitOhneSendenBisDonnerstag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_DONNERSTAG, value).commit();
    }

    public static String getSilentperiodFridayFrom(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_FREITAG, "00:00");
    }

    public static void setZeitOhneSendenVonFreitag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_FREITAG, value).commit();
    }

    public static String getSilentperiodFridayTo(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_FREITAG, "00:00");
    }

    public static void setZeitOhneSendenBisFreitag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_FREITAG, value).commit();
    }

    public static String getSilentperiodSaturdayFrom(@NonNull Context context)
    {
        // Reads ZEIT_OHNE_SENDEN_VON_SAMSTAG, written by setZeitOhneSendenVonSamstag.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_SAMSTAG, "00:00");
    }

    public static void setZeitOhneSendenVonSamstag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_SAMSTAG, value).commit();
    }

    public static String getSilentperiodSaturdayTo(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_SAMSTAG, "00:00");
    }

    public static void setZeitOhneSendenBisSamstag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_SAMSTAG, value).commit();
    }

    public static String getSilentperiodSundayFrom(@NonNull Context context)
    {
        // Reads ZEIT_OHNE_SENDEN_VON_SONNTAG, written by setZeitOhneSendenVonSonntag, and falls
        // back to "00:00" like every other day.
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_VON_SONNTAG, "00:00");
    }

    public static void setZeitOhneSendenVonSonntag(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_VON_SONNTAG, value).commit();
    }

    public static String getSilentperiodSundayTo(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(ZEIT_OHNE_SENDEN_BIS_SONNTAG, "00:00");
    }

    public static void setZeitOhneSendenBisSonntag(@NonNull Context context, String value)
    {
        // The value is stored as given, with no check that it has the "HH:mm" shape of the
        // defaults.
        getPreferenceFileWriteable(context).putString(ZEIT_OHNE_SENDEN_BIS_SONNTAG, value).commit();
    }

    public static int getGPSVerzoegerung(@NonNull Context context)
    {
        // An int with default 0.
        return getPreferenceFile(context).getInt(GPS_VERZOEGERUNG, 0);
    }

    public static void setGPSVerzoegerung(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(GPS_VERZOEGERUNG, value).commit();
    }

    public static int getLastLoginFahrzeugNr(@NonNull Context context)
    {
        // Returns 0 when no vehicle number from a previous login has been stored.
        return getPreferenceFile(context).getInt(LAST_LOGIN_FAHRZEUG_NR, 0);
    }

    public static void setLastLoginFahrzeugNr(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LAST_LOGIN_FAHRZEUG_NR, value).commit();
    }

    public static String getSoftwareVersion(@NonNull Context context)
    {
        // Returns an empty string when no software version has been stored.
        return getPreferenceFile(context).getString(SOFTWARE_VERSION, "");
    }

    public static void setSoftwareVersion(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(SOFTWARE_VERSION, value).commit();
    }

    @NonNull
    public static TimeType getStatusLetzteZeiterfassung(@NonNull Context context)
    {
        // When unset, TimeType.GO's value is passed to TimeType.getType, so the default status is
        // expressed through the enum.
        return TimeType.getType(getPreferenceFile(context).getInt(STATUS_LETZTE_ZEITERFASSUNG, TimeType.GO.getValue()));
    }

    public static void setStatusLetzteZeiterfassung(@NonNull Context context, @NonNull TimeType value)
    {
        // Persists only the TimeType's int; the enum object itself is rebuilt on each read.
        getPreferenceFileWriteable(context).putInt(STATUS_LETZTE_ZEITERFASSUNG, value.getValue()).commit();
    }

    public static int getZeiterfassungAktuelleProjektNr(@NonNull Context context)
    {
        // The current time-recording project number reads 0 until set; it is stored under a key
        // separate from PROJECT_NR.
        return getPreferenceFile(context).getInt(ZEITERFASSUNG_PROJEKT_NR, 0);
    }

    public static void setZeiterfassungAktuelleProjektNr(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(ZEITERFASSUNG_PROJEKT_NR, value).commit();
    }

    public static boolean isTimerecordingBalanceOvertimeVisible(@NonNull Context context)
    {
        // Both balance visibility flags default to false.
        return getPreferenceFile(context).getBoolean(TIMERECORDING_BALANCE_OVERTIME_VISIBLE, false);
    }

    public static void setTimerecordingBalanceOvertimeVisible(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_BALANCE_OVERTIME_VISIBLE, value).commit();
    }

    public static boolean isTimerecordingBalanceVacationVisible(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(TIMERECORDING_BALANCE_VACATION_VISIBLE, false);
    }

    public static void setTimerecordingBalanceVacationVisible(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(TIMERECORDING_BALANCE_VACATION_VISIBLE, value).commit();
    }

    public static int getVersionLeistungen(@NonNull Context context)
    {
        // An int with default 0, stored under "version_zusatzleistungen".
        return getPreferenceFile(context).getInt(VERSION_LEISTUNGEN, 0);
    }

    public static void setVersionLeistungen(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(VERSION_LEISTUNGEN, value).commit();
    }

    public static boolean isOrderTimerecordingEnabled(@NonNull Context context)
    {
        // Reads "zeiterfassung_aus_auftrag" with default false.
        return getPreferenceFile(context).getBoolean(ORDER_TIMERECORDING_ENABLED, false);
    }
    public static void setOrderTimerecordingEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ORDER_TIMERECORDING_ENABLED, value).commit();
    }

    public static boolean isAddressCoordinatesSettable(@NonNull Context context)
    {
        // A boolean with default false.
        return getPreferenceFile(context).getBoolean(ADDRESS_COORDINATES_SETTABLE, false);
    }
    public static void setAddressCoordinatesSettable(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ADDRESS_COORDINATES_SETTABLE, value).commit();
    }

    public static int getVersionAuftragsarten(@NonNull Context context)
    {
        // An int with default 0, stored under "version_auftragsarten".
        return getPreferenceFile(context).getInt(VERSION_AUFTRAGSARTEN, 0);
    }

    public static void setVersionAuftragsarten(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(VERSION_AUFTRAGSARTEN, value).commit();
    }

    public static int getWeighingLastFilter(@NonNull Context context)
    {
        // Returns 0 when no weighing filter has been remembered.
        return getPreferenceFile(context).getInt(WEIGHING_LAST_FILTER, 0);
    }

    public static void setWeighingLastFilter(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(WEIGHING_LAST_FILTER, value).commit();
    }


    public static String getPrinter(@NonNull Context context)
    {
        // An empty string when no printer has been chosen.
        return getPreferenceFile(context).getString(PRINTER, "");
    }
    public static void setPrinter(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER, value).commit();
    }

    public static String getPrinterMacAddrZebraImz320(@NonNull Context context)
    {
        // Each printer-model address getter in this block falls back to an empty string, so an
        // empty result means no address has been saved for that model.
        return getPreferenceFile(context).getString(PRINTER_MAC_ADDR_ZEBRA_IMZ320, "");
    }
    public static void setPrinterMacAddrZebraImz320(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER_MAC_ADDR_ZEBRA_IMZ320, value).commit();
    }

    public static String getPrinterMacAddrZebraRw420(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(PRINTER_MAC_ADDR_ZEBRA_RW420, "");
    }
    public static void setPrinterMacAddrZebraRw420(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER_MAC_ADDR_ZEBRA_RW420, value).commit();
    }

    public static String getPrinterMacAddrZebraZq320(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(PRINTER_MAC_ADDR_ZEBRA_ZQ320, "");
    }
    public static void setPrinterMacAddrZebraZq320(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER_MAC_ADDR_ZEBRA_ZQ320, value).commit();
    }

    public static String getPrinterMacAddrDornevikPrintserver(@NonNull Context context)
    {
        // Reads the key whose stored spelling is described on
        // PRINTER_MAC_ADDR_DORNEVIK_PRINTSERVER, with an empty default.
        return getPreferenceFile(context).getString(PRINTER_MAC_ADDR_DORNEVIK_PRINTSERVER, "");
    }
    public static void setPrinterMacAddrDornevikPrintserver(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER_MAC_ADDR_DORNEVIK_PRINTSERVER, value).commit();
    }

    public static String getPrinterMacAddrSamsungMobilePrinter(@NonNull Context context)
    {
        return getPreferenceFile(context).getString(PRINTER_MAC_ADDR_SAMSUNG_MOBILE_PRINTER, "");
    }
    public static void setPrinterMacAddrSamsungMobilePrinter(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER_MAC_ADDR_SAMSUNG_MOBILE_PRINTER, value).commit();
    }

    public static String getPrinterPathMip480(@NonNull Context context)
    {
        // A path string with an empty default.
        return getPreferenceFile(context).getString(PRINTER_PATH_MIP480, "");
    }
    public static void setPrinterPathMip480(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PRINTER_PATH_MIP480, value).commit();
    }

    public static boolean isRemotedownloadEnabled(@NonNull Context context)
    {
        // The general remote download switch; the card and VU switches below are separate keys,
        // and no accessor here links them.
        return getPreferenceFile(context).getBoolean(REMOTEDOWNLOAD_ENABLED, false);
    }
    public static void setRemotedownloadEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(REMOTEDOWNLOAD_ENABLED, value).commit();
    }

    public static boolean isRemotedownloadCardEnabled(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(REMOTEDOWNLOAD_CARD_ENABLED, false);
    }
    public static void setRemotedownloadCardEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(REMOTEDOWNLOAD_CARD_ENABLED, value).commit();
    }

    public static boolean isRemotedownloadVUEnabled(@NonNull Context context)
    {
        // The getter capitalizes VU while its setter uses Vu; both use REMOTEDOWNLOAD_VU_ENABLED.
        return getPreferenceFile(context).getBoolean(REMOTEDOWNLOAD_VU_ENABLED, false);
    }
    public static void setRemotedownloadVuEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(REMOTEDOWNLOAD_VU_ENABLED, value).commit();
    }

    public static int getRemotedownloadCardIntervall(@NonNull Context context)
    {
        // Returns 0 when no card interval is stored.
        return getPreferenceFile(context).getInt(REMOTEDOWNLOAD_CARD_INTERVALL, 0);
    }
    public static void setRemotedownloadCardIntervall(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(REMOTEDOWNLOAD_CARD_INTERVALL, value).commit();
    }

    public static int getRemotedownloadVUIntervall(@NonNull Context context)
    {
        // The getter is spelled with VU and the setter with Vu, both using
        // REMOTEDOWNLOAD_VU_INTERVALL, and the default is 0.
        return getPreferenceFile(context).getInt(REMOTEDOWNLOAD_VU_INTERVALL, 0);
    }
    public static void setRemotedownloadVuIntervall(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(REMOTEDOWNLOAD_VU_INTERVALL, value).commit();
    }

    /**
     * whether the digidown should download detailed speed data
     */
    public static boolean isRemotedownloadDetailSpeedEnabled(@NonNull Context context)
    {
        // Reads "remotedownload_detailedspeed_enabled" with default false.
        return getPreferenceFile(context).getBoolean(REMOTEDOWNLOAD_DETAILEDSPEED_ENABLED, false);
    }
    public static void setRemotedownloadDetailSpeedEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(REMOTEDOWNLOAD_DETAILEDSPEED_ENABLED, value).commit();
    }

    /**
     * @return date of the last download of the latest VU download attempt as time in milliseconds
     */
    public static long getLastRemotedownloadAttemptLatestVU(@NonNull Context context)
    {
        // 0 is returned when no attempt was recorded, so the current time minus this value equals
        // the whole clock value, for example about 1.7 trillion milliseconds, rather than a small
        // gap.
        return getPreferenceFile(context).getLong(LAST_REMOTEDOWNLOAD_ATTEMPT_LATEST_VU, 0);
    }
    public static void setLastRemotedownloadAttemptLatestVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEDOWNLOAD_ATTEMPT_LATEST_VU, value).commit();
    }

    /**
     * @return date of the last download of the all VU download attempt as time in milliseconds
     */
    public static long getLastRemotedownloadAttemptAllVU(@NonNull Context context)
    {
        // Same 0 fallback as the latest-VU attempt, kept under its own key.
        return getPreferenceFile(context).getLong(LAST_REMOTEDOWNLOAD_ATTEMPT_ALL_VU, 0);
    }
    public static void setLastRemotedownloadAttemptAllVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEDOWNLOAD_ATTEMPT_ALL_VU, value).commit();
    }

    /**
     * @return date of the last download of the card download attempt as time in milliseconds
     */
    public static long getLastRemotedownloadAttemptCard(@NonNull Context context)
    {
        // Same 0 fallback for card download attempts.
        return getPreferenceFile(context).getLong(LAST_REMOTEDOWNLOAD_ATTEMPT_CARD, 0);
    }
    public static void setLastRemotedownloadAttemptCard(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEDOWNLOAD_ATTEMPT_CARD, value).commit();
    }

    public static long getLastRemoteuploadAttemptLatestVU(@NonNull Context context)
    {
        // Upload attempts use keys separate from download attempts, each reading 0 when unset.
        return getPreferenceFile(context).getLong(LAST_REMOTEUPLOAD_ATTEMPT_LATEST_VU, 0);
    }
    public static void setLastRemoteuploadAttemptLatestVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEUPLOAD_ATTEMPT_LATEST_VU, value).commit();
    }

    public static long getLastRemoteuploadAttemptAllVU(@NonNull Context context)
    {
        return getPreferenceFile(context).getLong(LAST_REMOTEUPLOAD_ATTEMPT_ALL_VU, 0);
    }
    public static void setLastRemoteuploadAttemptAllVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEUPLOAD_ATTEMPT_ALL_VU, value).commit();
    }

    public static long getLastRemoteuploadAttemptCard(@NonNull Context context)
    {
        return getPreferenceFile(context).getLong(LAST_REMOTEUPLOAD_ATTEMPT_CARD, 0);
    }
    public static void setLastRemoteuploadAttemptCard(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEUPLOAD_ATTEMPT_CARD, value).commit();
    }

    public static long getLastRemotedownloadCard(@NonNull Context context)
    {
        // The last successful card download time in a long, default 0.
        return getPreferenceFile(context).getLong(LAST_REMOTEDOWNLOAD_CARD, 0);
    }
    public static void setLastRemotedownloadCard(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEDOWNLOAD_CARD, value).commit();
    }

    public static long getLastRemotedownloadLatestVU(@NonNull Context context)
    {
        // The last latest-VU download time, default 0.
        return getPreferenceFile(context).getLong(LAST_REMOTEDOWNLOAD_LATEST_VU, 0);
    }
    public static void setLastRemotedownloadLatestVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEDOWNLOAD_LATEST_VU, value).commit();
    }

    public static long getLastRemotedownloadAllVU(@NonNull Context context)
    {
        // The last all-VU download time, default 0.
        return getPreferenceFile(context).getLong(LAST_REMOTEDOWNLOAD_ALL_VU, 0);
    }
    public static void setLastRemotedownloadAllVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEDOWNLOAD_ALL_VU, value).commit();
    }

    public static long getLastRemoteuploadCard(@NonNull Context context)
    {
        // The last card upload time, default 0.
        return getPreferenceFile(context).getLong(LAST_REMOTEUPLOAD_CARD, 0);
    }
    public static void setLastRemoteuploadCard(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEUPLOAD_CARD, value).commit();
    }

    public static long getLastRemoteuploadAllVU(@NonNull Context context)
    {
        return getPreferenceFile(context).getLong(LAST_REMOTEUPLOAD_ALL_VU, 0);
    }
    public static void setLastRemoteuploadAllVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEUPLOAD_ALL_VU, value).commit();
    }

    public static long getLastRemoteuploadLatestVU(@NonNull Context context)
    {
        return getPreferenceFile(context).getLong(LAST_REMOTEUPLOAD_LATEST_VU, 0);
    }
    public static void setLastRemoteuploadLatestVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_REMOTEUPLOAD_LATEST_VU, value).commit();
    }

    public static long getRemotedownloadRequestedAllVU(@NonNull Context context)
    {
        // Stored as a long, not a boolean, so a set request holds a number and an unset one reads
        // 0.
        return getPreferenceFile(context).getLong(REMOTEDOWNLOAD_REQUESTED_ALL_VU, 0);
    }
    public static void setRemotedownloadRequestedAllVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(REMOTEDOWNLOAD_REQUESTED_ALL_VU, value).commit();
    }

    public static long getRemotedownloadRequestedLatestVU(@NonNull Context context)
    {
        // Also a long with default 0, set and read only through the long accessors.
        return getPreferenceFile(context).getLong(REMOTEDOWNLOAD_REQUESTED_LATEST_VU, 0);
    }
    public static void setRemotedownloadRequestedLatestVU(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(REMOTEDOWNLOAD_REQUESTED_LATEST_VU, value).commit();
    }

    public static long getRemotedownloadRequestedCard(@NonNull Context context)
    {
        // A long with default 0.
        return getPreferenceFile(context).getLong(REMOTEDOWNLOAD_REQUESTED_CARD, 0);
    }
    public static void setRemotedownloadRequestedCard(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(REMOTEDOWNLOAD_REQUESTED_CARD, value).commit();
    }

    public static String getDigidownTBluetoothAddr(@NonNull Context context)
    {
        // An empty string when no Bluetooth address has been stored.
        return getPreferenceFile(context).getString(DIGIDOWN_T_BLUETOOTH_ADDR, "");
    }
    public static void setDigidownTBluetoothAddr(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(DIGIDOWN_T_BLUETOOTH_ADDR, value).commit();
    }

    public static boolean isLsvaEnabled(@NonNull Context context)
    {
        // The LSVA switch reads false until set.
        return getPreferenceFile(context).getBoolean(LSVA_ENABLED, false);
    }
    public static void setLsvaEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(LSVA_ENABLED, value).commit();
    }

    public static boolean isAushubdeklarationEnabled(@NonNull Context context)
    {
        // A boolean with default false.
        return getPreferenceFile(context).getBoolean(AUSHUBDEKLARATION_ENABLED, false);
    }
    public static void setAushubdeklarationEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(AUSHUBDEKLARATION_ENABLED, value).commit();
    }

    public static boolean isDokumentenscannerEnabled(@NonNull Context context)
    {
        // A boolean with default false.
        return getPreferenceFile(context).getBoolean(DOKUMENTENSCANNER_ENABLED, false);
    }
    public static void setDokumentenscannerEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(DOKUMENTENSCANNER_ENABLED, value).commit();
    }

    public static String getLsvaEmotachBluetootAddr(@NonNull Context context)
    {
        // Reads the key stored as "lsva_emotach_bluetooth_addr", empty when unset.
        return getPreferenceFile(context).getString(LSVA_EMOTACH_BLUETOOT_ADDR, "");
    }
    public static void setLsvaEmotachBluetootAddr(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(LSVA_EMOTACH_BLUETOOT_ADDR, value).commit();
    }

    public static String getLsvaEmotachPin(@NonNull Context context)
    {
        // Falls back to the four-character string "0000"; stored as text, so a PIN such as "0123"
        // keeps its leading zero.
        return getPreferenceFile(context).getString(LSVA_EMOTACH_PIN, "0000");
    }
    public static void setLsvaEmotachPin(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(LSVA_EMOTACH_PIN, value).commit();
    }

    public static String getLsvaDeclarationServiceUrl(@NonNull Context context)
    {
        // Unlike the other string getters in this block, this falls back to a built-in non-empty
        // address instead of an empty string.
        return getPreferenceFile(context).getString(LSVA_DECLARATION_SERVICE_URL, "lsva.service.example/");
    }
    public static void setLsvaDeclarationServiceUrl(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(LSVA_DECLARATION_SERVICE_URL, value).commit();
    }

    public static String getLsvaSftpUser(@NonNull Context context)
    {
        // An empty string when no SFTP user has been stored.
        return getPreferenceFile(context).getString(LSVA_SFTP_USER, "");
    }
    public static void setLsvaSftpUser(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(LSVA_SFTP_USER, value).commit();
    }

    public static String getLsvaSftpPassword(@NonNull Context context)
    {
        // An empty string when no SFTP password has been stored.
        return getPreferenceFile(context).getString(LSVA_SFTP_PASSWORD, "");
    }
    public static void setLsvaSftpPassword(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(LSVA_SFTP_PASSWORD, value).commit();
    }

    public static String getLsvaVehicleStammnr(@NonNull Context context)
    {
        // An empty string when no vehicle number has been stored.
        return getPreferenceFile(context).getString(LSVA_VEHICLE_STAMMNR, "");
    }
    public static void setLsvaVehicleStammnr(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(LSVA_VEHICLE_STAMMNR, value).commit();
    }

    /**
     * the last time in milliseconds that a lsva declaration was requested by user
     */
    public static long getLastLsvaDeclaration(@NonNull Context context)
    {
        // A long with default 0 when no declaration has been requested.
        return getPreferenceFile(context).getLong(LAST_LSVA_DECLARATION, 0);
    }
    public static void setLastLsvaDeclaration(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_LSVA_DECLARATION, value).commit();
    }

    public static long getLastUpdateMandators(@NonNull Context context)
    {
        // Each last-update getter returns 0 when its catalogue has never been recorded as updated.
        return getPreferenceFile(context).getLong(LAST_UPDATE_MANDATORS, 0);
    }
    public static void setLastUpdateMandators(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_MANDATORS, value).commit();
    }

    public static long getLastUpdatePersons(@NonNull Context context)
    {
        // The persons update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_PERSONS, 0);
    }
    public static void setLastUpdatePersons(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_PERSONS, value).commit();
    }

    public static long getLastUpdateProjects(@NonNull Context context)
    {
        // The projects update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_PROJECTS, 0);
    }
    public static void setLastUpdateProjects(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_PROJECTS, value).commit();
    }

    public static long getLastUpdateCustomers(@NonNull Context context)
    {
        // The customers update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_CUSTOMERS, 0);
    }
    public static void setLastUpdateCustomers(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_CUSTOMERS, value).commit();
    }

    public static long getLastUpdateConstructionAreas(@NonNull Context context)
    {
        // The getter spells ConstructionAreas while the setter below spells Constructionareas;
        // both use LAST_UPDATE_CONSTRUCTIONAREAS.
        return getPreferenceFile(context).getLong(LAST_UPDATE_CONSTRUCTIONAREAS, 0);
    }
    public static void setLastUpdateConstructionareas(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_CONSTRUCTIONAREAS, value).commit();
    }

    public static long getLastUpdateVehicles(@NonNull Context context)
    {
        // The vehicles update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_VEHICLES, 0);
    }
    public static void setLastUpdateVehicles(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_VEHICLES, value).commit();
    }

    public static long getLastUpdateDumps(@NonNull Context context)
    {
        // The dumps update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_DUMPS, 0);
    }
    public static void setLastUpdateDumps(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_DUMPS, value).commit();
    }

    public static long getLastUpdateEfforts(@NonNull Context context)
    {
        // The efforts update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_EFFORTS, 0);
    }
    public static void setLastUpdateEfforts(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_EFFORTS, value).commit();
    }

    public static long getLastUpdateSkips(@NonNull Context context)
    {
        // The skips update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_SKIPS, 0);
    }
    public static void setLastUpdateSkips(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_SKIPS, value).commit();
    }

    public static long getLastUpdateMaterialTypes(@NonNull Context context)
    {
        // The material types update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_MATERIALTYPES, 0);
    }
    public static void setLastUpdateMaterialTypes(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_MATERIALTYPES, value).commit();
    }

    public static long getLastUpdateWorkshopRepairTypes(@NonNull Context context)
    {
        // The workshop repair types update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_WORKSHOP_REPAIRTYPES, 0);
    }
    public static void setLastUpdateWorkshopRepairTypes(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_WORKSHOP_REPAIRTYPES, value).commit();
    }

    public static long getLastUpdateOrderVariants(@NonNull Context context)
    {
        // The order variants update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_ORDER_VARIANTS, 0);
    }
    public static void setLastUpdateOrderVariants(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_ORDER_VARIANTS, value).commit();
    }

    public static long getLastUpdatePackageItems(@NonNull Context context)
    {
        // The package items update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_PACKAGEITEMS, 0);
    }
    public static void setLastUpdatePackageItems(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_PACKAGEITEMS, value).commit();
    }

    public static long getLastUpdateTimeTypes(@NonNull Context context)
    {
        // The time types update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_TIMETYPES, 0);
    }
    public static void setLastUpdateTimeTypes(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_TIMETYPES, value).commit();
    }

    public static long getLastUpdateCostTypes(@NonNull Context context)
    {
        // The cost types update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_COSTTYPES, 0);
    }
    public static void setLastUpdateCostTypes(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_COSTTYPES, value).commit();
    }

    public static long getLastUpdateTankstations(@NonNull Context context)
    {
        // The tank stations update time, default 0.
        return getPreferenceFile(context).getLong(LAST_UPDATE_TANKSTATIONS, 0);
    }
    public static void setLastUpdateTankstations(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_TANKSTATIONS, value).commit();
    }

    public static long getLastUpdateTanks(@NonNull Context context)
    {
        // The tanks update time, default 0; this is the last of the last-update keys.
        return getPreferenceFile(context).getLong(LAST_UPDATE_TANKS, 0);
    }
    public static void setLastUpdateTanks(@NonNull Context context, long value)
    {
        getPreferenceFileWriteable(context).putLong(LAST_UPDATE_TANKS, value).commit();
    }

    /**
     * default: true
     */
    public static boolean isPersonPasswordRequired(@NonNull Context context)
    {
        return getPreferenceFile(context).getBoolean(PERSON_PASSWORD_REQUIRED, true);
    }
    public static void setPersonPasswordRequired(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(PERSON_PASSWORD_REQUIRED, value).commit();
    }

    public static int getLastSelectedPerson(@NonNull Context context)
    {
        // Returns 0 when no person was selected before.
        return getPreferenceFile(context).getInt(LAST_SELECTED_PERSON, 0);
    }
    public static void setLastSelectedPerson(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LAST_SELECTED_PERSON, value).commit();
    }

    public static String getPersonPasswordRemember(@NonNull Context context)
    {
        // Stored and read as a string, with an empty string when nothing is remembered.
        return getPreferenceFile(context).getString(PERSON_PASSWORD_REMEMBER, "");
    }
    public static void setPersonPasswordRemember(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(PERSON_PASSWORD_REMEMBER, value).commit();
    }

    public static int getLastSelectedTimeType(@NonNull Context context)
    {
        // Returns 0 when no time type was selected before.
        return getPreferenceFile(context).getInt(LAST_SELECTED_TIMETYPE, 0);
    }
    public static void setLastSelectedTimeType(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LAST_SELECTED_TIMETYPE, value).commit();
    }

    public static int getLastSelectedCosttype(@NonNull Context context)
    {
        // Returns 0 when no cost type was selected before.
        return getPreferenceFile(context).getInt(LAST_SELECTED_COSTTYPE, 0);
    }
    public static void setLastSelectedCosttype(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LAST_SELECTED_COSTTYPE, value).commit();
    }

    public static int getLastSelectedTankstation(@NonNull Context context)
    {
        // Returns 0 when no tank station was selected before.
        return getPreferenceFile(context).getInt(LAST_SELECTED_TANKSTATION, 0);
    }
    public static void setLastSelectedTankstation(@NonNull Context context, int value)
    {
        getPreferenceFileWriteable(context).putInt(LAST_SELECTED_TANKSTATION, value).commit();
    }

    public static String getNavigationApp(@NonNull Context context)
    {
        // An empty string when no navigation app has been stored.
        return getPreferenceFile(context).getString(NAVIGATION_APP, "");
    }
    public static void setNavigationApp(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(NAVIGATION_APP, value).commit();
    }
    
    public static boolean isVialoApiEnabled(@NonNull Context context)
    {
        // Reads false until the API switch is stored as true.
        return getPreferenceFile(context).getBoolean(VIALO_API_ENABLED, false);
    }
    public static void setVialoApiEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(VIALO_API_ENABLED, value).commit();
    }

    public static String getVialoApiSecret(@NonNull Context context)
    {
        // Returns an empty string when no API secret has been stored; it is kept under its own
        // key, separate from the switch above.
        return getPreferenceFile(context).getString(VIALO_API_SECRET, "");
    }
    public static void setVialoApiSecret(@NonNull Context context, String value)
    {
        getPreferenceFileWriteable(context).putString(VIALO_API_SECRET, value).commit();
    }

    public static boolean isAbladekontrolleEnabled(@NonNull Context context)
    {
        // Reads "abladekontrolle_enabled" with default false, the same fallback as the other
        // module switches declared alongside it.
        return getPreferenceFile(context).getBoolean(ABLADEKONTROLLE_ENABLED, false);
    }
    public static void setAbladekontrolleEnabled(@NonNull Context context, boolean value)
    {
        getPreferenceFileWriteable(context).putBoolean(ABLADEKONTROLLE_ENABLED, value).commit();
    }
}
