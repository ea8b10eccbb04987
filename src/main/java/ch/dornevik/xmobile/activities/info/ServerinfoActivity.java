/*
 * Shows a read-only summary of the device configuration kept in Settings, in sections for
 * connection, silent periods, GPS, assignations, time recording, orders, dispotour, remote
 * download and passwords. initViewElements runs on creation and again for each
 * SettingsChangedEvent received between onStart and onStop: it looks up the views, attaches the
 * toolbar, hides sections based on the Helper product checks, and fills every text field. The IMEI
 * text depends on the READ_PHONE_STATE permission, so it is filled right away or later from
 * onRequestPermissionsResult once the user answers the request.
 */
package ch.dornevik.xmobile.activities.info;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.events.SettingsChangedEvent;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows an info about the xmobile application
 * Grouped by connection, gps, assignations, timerecording, orders, dispotour, remotedownload and password
 */
public class ServerinfoActivity extends AppCompatActivity {

    /**
     * Request code passed to PermissionHelper.requestPermission and matched in
     * onRequestPermissionsResult; both places must use this same constant, or the result is never
     * routed to the IMEI handlers.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 1;

    /**
     * Fallback text that getTime returns whenever a stored time string cannot be parsed or
     * formatted.
     */
    private static final String TIME_ZERO = "00:00";

    /**
     * Used only as a key to choose which per-day Settings getters getSilentPeriod and
     * isSilentPeriodSet read; each constant maps to one day row and one pair of from/to settings.
     */
    private enum Weekday {MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};

    // toolbar
    private Toolbar toolbar;

    // connection
    TextView ip, port, roaming, imei, keepAlive, silentPeriod, silentPeriodMonday, silentPeriodTuesday, silentPeriodWednesday, silentPeriodThursday, silentPeriodFriday, silentPeriodSaturday, silentPeriodSunday;
    /**
     * Each wrapper is the whole row for one weekday and is shown or hidden by
     * setVisibilitySilentPeriod, while the matching TextView holds the formatted range.
     */
    RelativeLayout silentPeriodMondayWrapper, silentPeriodTuesdayWrapper, silentPeriodWednesdayWrapper, silentPeriodThursdayWrapper, silentPeriodFridayWrapper, silentPeriodSaturdayWrapper, silentPeriodSundayWrapper;

    // gps
    RelativeLayout gpsWrapper;
    /**
     * gpsWrapper hides the whole GPS section at once; the three TextViews inside it are still
     * filled even when it is hidden.
     */
    TextView gpsRecord, gpsInterval, gpsIntervalRoaming;

    // assignations
    TextView assignationProject, assignationDevice, assignationVehicle, assignationDriver;

    // timerecording
    RelativeLayout timerecordingWrapper;
    /**
     * The wrapper is hidden unless the product checks report xmobile or xtime.
     */
    TextView timerecordingVersion, timerecordingMultiperson, timerecordingExpenses;

    // orders
    RelativeLayout orderWrapper;
    /**
     * The order wrapper is hidden on any product other than xmobile; its four fields each show a
     * yes or no string.
     */
    TextView orderTransmission, orderPrint, orderSignature, orderTimerecording;

    // dispotour
    RelativeLayout dispotourWrapper;
    /**
     * Hidden together with the GPS and order sections when the product is not xmobile.
     */
    TextView dispotourTransmission;

    // remotedownload
    RelativeLayout remotedownloadWrapper;
    /**
     * The card interval label is rewritten in setValuesRemotedownload so it names days or minutes
     * to match the number shown next to it.
     */
    TextView remotedownloadVU, remotedownloadCard, remotedownloadVUIntervall, remotedownloadCardIntervallLabel, remotedownloadCardIntervall, remotedownloadDetailSpeed;

    // password
    TextView timerecordingPassword, settingsPassword, exitPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViewElements, because every findViewById call searches
        // this content view and would return null without it.
        setContentView(R.layout.serverinfo);

        initViewElements();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits settings refreshes to the time the
        // activity is started; EventBus requires the class to have at least one @Subscribe method,
        // which onEvent provides.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop keeps this pairing with onStart balanced, since
        // registering the same subscriber twice makes EventBus throw.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the view updates below are allowed
     * no matter which thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingsChangedEvent event) {
        // Reruns the whole setup, so views are looked up again, the toolbar is reattached, and the
        // permission request can be shown again if READ_PHONE_STATE is still missing.
        initViewElements();
    }


    /**
     * Inits the references of the view elements, the toolbar and sets the values
     */
    private void initViewElements() {
        // The order matters: the references must be fetched first because every later step reads
        // these fields. Product sections are only ever set to GONE, so once hidden they stay
        // hidden for the life of this activity, while weekday rows are switched both ways.
        refViewElements();
        initToolbar();
        setVisibilityViewElements();
        setValues();
    }


    /**
     * Gets the references of all view elements
     */
    private void refViewElements() {
        // The toolbar reference has to be set here before initToolbar passes it to
        // setSupportActionBar.
        refViewToolbar();
        refViewElementsConnection();
        refViewElementsGPS();
        refViewElementsAssignation();
        refViewElementsTimerecording();
        refViewElementsOrder();
        refViewElementsDispotour();
        refViewElementsRemotedownload();
        refViewElementsPassword();
    }

    /**
     * Gets the reference of the toolbar
     */
    private void refViewToolbar() {
        toolbar = (Toolbar) findViewById(R.id.serverinfo_toolbar);
    }

    /**
     * Creates the toolbar
     */
    private void initToolbar() {
        // Makes the layout's toolbar act as this activity's action bar.
        setSupportActionBar(toolbar);
    }

    /**
     * Gets the references of the view elements of the connection
     */
    private void refViewElementsConnection() {
        ip = (TextView) findViewById(R.id.serverinfo_ip);
        port = (TextView) findViewById(R.id.serverinfo_port);
        imei = (TextView) findViewById(R.id.serverinfo_imei);
        roaming = (TextView) findViewById(R.id.serverinfo_roaming);
        keepAlive = (TextView) findViewById(R.id.serverinfo_keepalive);

        silentPeriod = (TextView) findViewById(R.id.serverinfo_silentperiod);
        silentPeriodMondayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_monday_wrapper);
        silentPeriodMonday = (TextView) findViewById(R.id.serverinfo_silentperiod_monday);
        silentPeriodTuesdayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_tuesday_wrapper);
        silentPeriodTuesday = (TextView) findViewById(R.id.serverinfo_silentperiod_tuesday);
        silentPeriodWednesdayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_wednesday_wrapper);
        silentPeriodWednesday = (TextView) findViewById(R.id.serverinfo_silentperiod_wednesday);
        silentPeriodThursdayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_thursday_wrapper);
        silentPeriodThursday = (TextView) findViewById(R.id.serverinfo_silentperiod_thursday);
        silentPeriodFridayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_friday_wrapper);
        silentPeriodFriday = (TextView) findViewById(R.id.serverinfo_silentperiod_friday);
        silentPeriodSaturdayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_saturday_wrapper);
        silentPeriodSaturday = (TextView) findViewById(R.id.serverinfo_silentperiod_saturday);
        silentPeriodSundayWrapper = (RelativeLayout) findViewById(R.id.serverinfo_silentperiod_sunday_wrapper);
        silentPeriodSunday = (TextView) findViewById(R.id.serverinfo_silentperiod_sunday);
    }

    /**
     * Gets the reference of the view elements of the gps
     */
    private void refViewElementsGPS() {
        gpsWrapper = (RelativeLayout) findViewById(R.id.serverinfo_gps_wrapper);
        gpsRecord = (TextView) findViewById(R.id.serverinfo_gpsrecord);
        gpsInterval = (TextView) findViewById(R.id.serverinfo_intervalgps);
        gpsIntervalRoaming = (TextView) findViewById(R.id.serverinfo_intervalgpsroaming);
    }

    /**
     * Gets the reference of the view elements of the assignations
     */
    private void refViewElementsAssignation() {
        assignationProject = (TextView) findViewById(R.id.serverinfo_assignation_project);
        assignationDevice = (TextView) findViewById(R.id.serverinfo_assignation_device);
        assignationVehicle = (TextView) findViewById(R.id.serverinfo_assignation_vehicle);
        assignationDriver = (TextView) findViewById(R.id.serverinfo_assignation_person);
    }

    /**
     * Gets the reference of the view elements of timerecording
     */
    private void refViewElementsTimerecording() {
        timerecordingWrapper = (RelativeLayout) findViewById(R.id.serverinfo_timerecording_wrapper);
        timerecordingVersion = (TextView) findViewById(R.id.serverinfo_timerecording_version);
        timerecordingMultiperson = (TextView) findViewById(R.id.serverinfo_timerecording_multiperson);
        timerecordingExpenses = (TextView) findViewById(R.id.serverinfo_timerecording_expenses);
    }

    /**
     * Gets the reference of the view elements of orders
     */
    private void refViewElementsOrder() {
        orderWrapper = (RelativeLayout) findViewById(R.id.serverinfo_order_wrapper);
        orderTransmission = (TextView) findViewById(R.id.serverinfo_order_transmission);
        orderPrint = (TextView) findViewById(R.id.serverinfo_order_print);
        orderSignature = (TextView) findViewById(R.id.serverinfo_order_signature);
        orderTimerecording = (TextView) findViewById(R.id.serverinfo_order_timerecording);
    }

    /**
     * Gets the reference of the view elements of dispotour
     */
    private void refViewElementsDispotour() {
        dispotourWrapper = (RelativeLayout) findViewById(R.id.serverinfo_dispotour_wrapper);
        dispotourTransmission = (TextView) findViewById(R.id.serverinfo_dispotour_transmission);
    }

    /**
     * Gets the reference of the view elements of remotedownload
     */
    private void refViewElementsRemotedownload() {
        remotedownloadWrapper = (RelativeLayout) findViewById(R.id.serverinfo_remotedownload_wrapper);
        remotedownloadVU = (TextView) findViewById(R.id.serverinfo_remotedownload_vu);
        remotedownloadCard = (TextView) findViewById(R.id.serverinfo_remotedownload_card);
        remotedownloadVUIntervall = (TextView) findViewById(R.id.serverinfo_remotedownload_vu_intervall);
        remotedownloadCardIntervallLabel = (TextView) findViewById(R.id.serverinfo_remotedownload_card_intervall_label);
        remotedownloadCardIntervall = (TextView) findViewById(R.id.serverinfo_remotedownload_card_intervall);
        remotedownloadDetailSpeed = (TextView) findViewById(R.id.serverinfo_remotedownload_detail_speed);
    }

    /**
     * Gets the reference of the view elements of password
     */
    private void refViewElementsPassword() {
        timerecordingPassword = (TextView) findViewById(R.id.serverinfo_password_timerecording);
        settingsPassword = (TextView) findViewById(R.id.serverinfo_password_settings);
        exitPassword = (TextView) findViewById(R.id.serverinfo_password_exit);
    }


    /**
     * Sets the visibility of the view elements depending of the xmobile product
     */
    private void setVisibilityViewElements() {
        // hide the gps, order and dispotour sections if it's not xmobile
        if(!Helper.isXmobile(getApplicationContext())) {
            // GPS, order and dispotour are hidden together as soon as the product is not xmobile.
            setVisibility(gpsWrapper, View.GONE);
            setVisibility(orderWrapper, View.GONE);
            setVisibility(dispotourWrapper, View.GONE);
        }

        // hide the timerecording section if it's neither xmobile nor xtime
        if(!Helper.isXmobile(this.getApplicationContext()) && !Helper.isXtime(this.getApplicationContext())) {
            // Hidden only when both checks fail, so either xmobile or xtime keeps the time
            // recording section visible.
            setVisibility(timerecordingWrapper, View.GONE);
        }

        // hide the remotedownload section if it's neither xmobile nor xtacho
        if(!Helper.isXmobile(this.getApplicationContext()) && !Helper.isXtacho(this.getApplicationContext())) {
            // Hidden only when the product is neither xmobile nor xtacho.
            setVisibility(remotedownloadWrapper, View.GONE);
        }

        // show only the weekdays which have a silent period
        setVisibilitySilentPeriod();
    }

    /**
     * Sets the values of all sections
     */
    private void setValues() {
        // Connection is filled first; it also fills the silent period texts, and the following
        // call sets the same values again.
        setValuesConnection();
        setValuesSilentPeriod();
        setValuesGPS();
        setValuesAssignations();
        setValuesTimerecording();
        setValuesOrder();
        setValuesDispotour();
        setValuesRemotedownload();
        setValuesPassword();
    }

    /**
     * Sets the values of the section connection
     */
    private void setValuesConnection() {
        // ip with primary url as prefix
        setIp(Settings.getServerIP1(this));
        // A second address of "0" means none: only IP1 is shown. Otherwise IP2 is appended after
        // "; " when it is not empty, so "a" with "b" shows "a; b" and "a" with "" shows "a".
        // getServerIP2 must not return null, because equals is called on it.
        if(!Settings.getServerIP2(this).equals("0")) {
            setIp(Settings.getServerIP1(this) + (Settings.getServerIP2(this).isEmpty() ? "" : "; " + Settings.getServerIP2(this)));
        }

        // port
        setPort(Settings.getServerPort(this));

        // imei
        if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // The request is asynchronous; the IMEI text is filled later in
            // onRequestPermissionsResult if the user grants it.
            PermissionHelper.requestPermission(this, Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_READ_PHONE_STATE);
        } else {
            // With the permission already held, the IMEI is filled at once without a prompt.
            permissionReadPhoneStateGranted();
        }

        // roaming
        setRoaming(getString(Settings.getOhneRoaming(this) ? R.string.no : R.string.yes));

        // keepalive interval
        setKeepAlive(Settings.getIntervalKeepAlive(this) + " " + getString(R.string.seconds_short));

        // silent period
        setValuesSilentPeriod();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the READ_PHONE_STATE request code is handled; results for any other code fall
        // through without action.
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_PHONE_STATE: {
                // An empty grantResults array, which Android returns when the request is
                // cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionReadPhoneStateGranted();
                } else {
                    permissionReadPhoneStateDenied();
                }
			}
		}
	}

	/**
	 * Handles if the needed permission is granted - READ_PHONE_STATE (IMEI)
	 */
	private void permissionReadPhoneStateGranted() {
        // Reads the stored IMEI from Settings and shows it; this is reached only after the
        // permission check or grant.
        setImei(Settings.getIMEI(this));
	}

	/**
	 * Handles if the needed permission is denied - READ_PHONE_STATE (IMEI)
	 */
	private void permissionReadPhoneStateDenied()
    {
        // A denial only shows a toast, so the IMEI field keeps whatever text the layout gives it.
        Helper.showToast(this, R.string.permission_denied);
    }

	/**
	 * Sets the values of the silent periods
	 */
    private void setValuesSilentPeriod() {
	    // Each day's text is filled even when its row is hidden, so a later visibility change
	    // shows current values.
	    setSilentPeriodMonday(getSilentPeriod(Weekday.MONDAY));
	    setSilentPeriodTuesday(getSilentPeriod(Weekday.TUESDAY));
	    setSilentPeriodWednesday(getSilentPeriod(Weekday.WEDNESDAY));
	    setSilentPeriodThursday(getSilentPeriod(Weekday.THURSDAY));
	    setSilentPeriodFriday(getSilentPeriod(Weekday.FRIDAY));
	    setSilentPeriodSaturday(getSilentPeriod(Weekday.SATURDAY));
	    setSilentPeriodSunday(getSilentPeriod(Weekday.SUNDAY));
    }

    /**
     * Sets the values of the section gps
     */
    private void setValuesGPS() {
        // The stored flag is inverted: isWithoutGPS true shows "no", false shows "yes".
        setGPSRecord(getString(Settings.isWithoutGPS(this) ? R.string.no : R.string.yes));
        // The stored interval is divided by 1000 before the seconds suffix is added, so 30000 is
        // shown as 30 followed by the short seconds string.
        setGPSInterval(Settings.getGPSInterval(this)/1000 + " " + getString(R.string.seconds_short));
        setGPSIntervalRoaming(Settings.getGPSIntervalRoaming(this)/1000 + " " + getString(R.string.seconds_short));
    }

    /**
     * Sets the values of the section assignations
     */
    private void setValuesAssignations() {
        // project
        if(Settings.getProject(this) != Project.UNDEFINED) {
            // Shows the project constant followed by its numeric value in brackets.
            setAssignationProject(Settings.getProject(this) + " (" + Settings.getProject(this).getValue() + ")");
        } else {
            // An undefined project is shown as "0", followed by the company name in brackets only
            // when that name is not empty.
            setAssignationProject("0" + (Settings.getCompanyName(this).isEmpty() ? "" : " (" + Settings.getCompanyName(this) + ")"));
        }

        // device
        setAssignationDevice(String.valueOf(Settings.getDeviceId(this)));

        // vehicle
        setAssignationVehicle(getValueAssignationVehicle());

        // person
        setAssignationDriver(getValueAssignationDriver());
    }

    /**
     * Sets the values of the section timerecording
     */
    private void setValuesTimerecording() {
        // version
        switch (Settings.getTimerecordingVersion(this)) {
            // BASIC, STANDARD and ADVANCED each map to their edition string; any other value falls
            // to the default below.
            case BASIC:
                setTimerecordingVersion(getString(R.string.basic_edition));
                break;
            case STANDARD:
                setTimerecordingVersion(getString(R.string.standard_edition));
                break;
            case ADVANCED:
                setTimerecordingVersion(getString(R.string.advanced_edition));
                break;
            // Any version not matched above, such as none configured, is shown as "no".
            default:
                setTimerecordingVersion(getString(R.string.no));
                break;
        }

        // multiperson
        if(Settings.isTimerecordingWithMultiPerson(this)) {
            // Shows "yes" when time recording allows several persons at once, which
            // getValueAssignationDriver also checks.
            setTimerecordingMultiperson(getString(R.string.yes));
        } else {
            setTimerecordingMultiperson(getString(R.string.no));
        }

        // expenses
        if(Settings.isExpenses(this)) {
            // Shows "yes" when expenses are enabled and "no" otherwise.
            setTimerecordingExpenses(getString(R.string.yes));
        } else {
            setTimerecordingExpenses(getString(R.string.no));
        }
    }

    /**
     * Sets the values of the section order
     */
    private void setValuesOrder() {
        // Each order feature flag maps directly to a yes or no string.
        setOrderTransmission(Settings.isOrderTransmissionEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
        setOrderPrint(Settings.isOrderPrintEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
        setOrderSignature(Settings.isOrderSignatureCustomer(this) ? getString(R.string.yes) : getString(R.string.no));
        setOrderTimerecording(Settings.isOrderTimerecordingEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
    }

    /**
     * Sets the values of the section dispotour
     */
    private void setValuesDispotour() {
        // The only dispotour field: whether dispotour transmission is enabled.
        setDispotourTransmission(Settings.isDispoTourEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
    }

    /**
     * Sets the values of the section remotedownload
     */
    private void setValuesRemotedownload() {
        // VU and card flags map to yes or no, and the VU interval is shown as the raw stored
        // number with no unit conversion.
        setRemotedownloadVU(Settings.isRemotedownloadVUEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
        setRemotedownloadCard(Settings.isRemotedownloadCardEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
        setRemotedownloadVUIntervall(String.valueOf(Settings.getRemotedownloadVUIntervall(this)));

        // This raw value is replaced in both branches below, which choose the unit.
        setRemotedownloadCardIntervall(String.valueOf(Settings.getRemotedownloadCardIntervall(this)));
        // 1440 is the number of minutes in a day. An interval that divides evenly is shown in
        // days, for example 2880 becomes 2 with the days label, while 90 stays 90 with the minutes
        // label. A stored 0 also divides evenly and is shown as 0 days.
        if(Settings.getRemotedownloadCardIntervall(this) % 1440 == 0) {
            remotedownloadCardIntervallLabel.setText(R.string.interval_card_days);
            setRemotedownloadCardIntervall(String.valueOf(Settings.getRemotedownloadCardIntervall(this)/1440));
        } else {
            remotedownloadCardIntervallLabel.setText(R.string.interval_card_minutes);
            setRemotedownloadCardIntervall(String.valueOf(Settings.getRemotedownloadCardIntervall(this)));
        }

        // Shows whether detailed speed download is enabled.
        setRemotedownloadDetailSpeed(Settings.isRemotedownloadDetailSpeedEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
    }

    /**
     * Sets the values of the password
     */
    private void setValuesPassword() {
        // timerecording password
        setTimerecordingPassword(Settings.isTimerecordingWithPassword(this) ? getString(R.string.yes) : getString(R.string.no));

        // settings password
        setSettingsPassword(Settings.isSettingsPasswordEnabled(this) ? getString(R.string.yes) : getString(R.string.no));

        // exit password
        setExitPassword(Settings.isExitPasswordEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
    }

    /**
     * Sets the visibility of each weekday depending of the set silent period
     */
    private void setVisibilitySilentPeriod() {
        // A row is VISIBLE only when its from and to differ. VISIBLE is set explicitly so a row
        // can reappear after a settings change, unlike the product sections.
        setVisibility(silentPeriodMondayWrapper, isSilentPeriodSet(Weekday.MONDAY) ? View.VISIBLE : View.GONE);
        setVisibility(silentPeriodTuesdayWrapper, isSilentPeriodSet(Weekday.TUESDAY) ? View.VISIBLE : View.GONE);
        setVisibility(silentPeriodWednesdayWrapper, isSilentPeriodSet(Weekday.WEDNESDAY) ? View.VISIBLE : View.GONE);
        setVisibility(silentPeriodThursdayWrapper, isSilentPeriodSet(Weekday.THURSDAY) ? View.VISIBLE : View.GONE);
        setVisibility(silentPeriodFridayWrapper, isSilentPeriodSet(Weekday.FRIDAY) ? View.VISIBLE : View.GONE);
        setVisibility(silentPeriodSaturdayWrapper, isSilentPeriodSet(Weekday.SATURDAY) ? View.VISIBLE : View.GONE);
        setVisibility(silentPeriodSundayWrapper, isSilentPeriodSet(Weekday.SUNDAY) ? View.VISIBLE : View.GONE);
    }

    /**
     * Helper to get the silent period of a specific weekday
     * @param weekday - the weekday to get the silent period for
     * @return the string represents the silent period
     */
    private String getSilentPeriod(Weekday weekday) {
        // Both ends go through getTime, so when they parse, the result reads like "08:00 - 12:30"
        // followed by a space and the clock string. An unparseable end shows as 00:00.
        switch (weekday) {
            case MONDAY:
                return getTime(Settings.getSilentperiodMondayFrom(this)) + " - " + getTime(Settings.getSilentperiodMondayTo(this)) + " " + getString(R.string.clock);
            case TUESDAY:
                return getTime(Settings.getSilentperiodTuesdayFrom(this)) + " - " + getTime(Settings.getSilentperiodTuesdayTo(this)) + " " + getString(R.string.clock);
            case WEDNESDAY:
                return getTime(Settings.getSilentperiodWednesdayFrom(this)) + " - " + getTime(Settings.getSilentperiodWednesdayTo(this)) + " " + getString(R.string.clock);
            case THURSDAY:
                return getTime(Settings.getSilentperiodThursdayFrom(this)) + " - " + getTime(Settings.getSilentperiodThursdayTo(this)) + " " + getString(R.string.clock);
            case FRIDAY:
                return getTime(Settings.getSilentperiodFridayFrom(this)) + " - " + getTime(Settings.getSilentperiodFridayTo(this)) + " " + getString(R.string.clock);
            case SATURDAY:
                return getTime(Settings.getSilentperiodSaturdayFrom(this)) + " - " + getTime(Settings.getSilentperiodSaturdayTo(this)) + " " + getString(R.string.clock);
            case SUNDAY:
                return getTime(Settings.getSilentperiodSundayFrom(this)) + " - " + getTime(Settings.getSilentperiodSundayTo(this)) + " " + getString(R.string.clock);
            // Every constant is handled above; the default exists because Java needs a return on
            // every path of a switch statement.
            default:
                return "";
        }
    }

    /**
     * Find out if the period of a weekday is set
     * @return true if from and to differ
     */
    private boolean isSilentPeriodSet(Weekday weekday) {
        // Compares the raw stored strings, not parsed times, so a day counts as set exactly when
        // its from and to strings differ.
        switch (weekday) {
            case MONDAY:
                return !Settings.getSilentperiodMondayFrom(this).equals(Settings.getSilentperiodMondayTo(this));
            case TUESDAY:
                return !Settings.getSilentperiodTuesdayFrom(this).equals(Settings.getSilentperiodTuesdayTo(this));
            case WEDNESDAY:
                return !Settings.getSilentperiodWednesdayFrom(this).equals(Settings.getSilentperiodWednesdayTo(this));
            case THURSDAY:
                return !Settings.getSilentperiodThursdayFrom(this).equals(Settings.getSilentperiodThursdayTo(this));
            case FRIDAY:
                return !Settings.getSilentperiodFridayFrom(this).equals(Settings.getSilentperiodFridayTo(this));
            case SATURDAY:
                return !Settings.getSilentperiodSaturdayFrom(this).equals(Settings.getSilentperiodSaturdayTo(this));
            case SUNDAY:
                return !Settings.getSilentperiodSundayFrom(this).equals(Settings.getSilentperiodSundayTo(this));
            default:
                return false;
        }
    }

    /**
     * Gets the string of the vehicle
     * @return vehicle nr
     */
    private String getValueAssignationVehicle() {
        // A fixed vehicle id above zero is looked up in VehicleTable and shown as "title (nr)". If
        // no row is found, the vehicle number from Login is shown instead of the fixed id. Zero or
        // negative ids skip the lookup.
        if (Settings.getLoginVehicleFix(this) > 0) {
            VehicleModel vehicleModel = new VehicleTable(this).get(Settings.getLoginVehicleFix(this));
            if(vehicleModel != null) {
                return vehicleModel.getTitle() + " (" + vehicleModel.getNr() + ")";
            }
            return String.valueOf(Login.getVehicleNr());
        }
        // Without a fixed vehicle, a login-based assignment shows the number currently held by
        // Login.
        if(Settings.isLoginVehicle(this)) {
            return String.valueOf(Login.getVehicleNr());
        }

        // Neither a fixed nor a login vehicle: the "without assignation" string.
        return getString(R.string.without_assignation);
    }

    /**
     * Gets the string of the driver
     * @return driver nr
     */
    private String getValueAssignationDriver() {
        // A fixed driver id above zero is looked up in PersonTable and shown as "forename lastname
        // (nr)". Unlike the vehicle case, a missing row falls back to the fixed id itself.
        if (Settings.getLoginDriverFix(this) > 0) {
            PersonModel personModel = new PersonTable(this).get(Settings.getLoginDriverFix(this));
            if(personModel != null) {
                return personModel.getForename() + " " + personModel.getLastname() + " (" + personModel.getNr() + ")";
            }
            return String.valueOf(Settings.getLoginDriverFix(this));
        }
        // Without a fixed driver, multi-person time recording shows the multiuser string before
        // the default is reached.
        if(Settings.isTimerecordingWithMultiPerson(this)) {
            return getString(R.string.multiuser);
        }

        // Neither a fixed driver nor multi-person recording: the "no person" string.
        return getString(R.string.no_person);
    }

    /**
     * Helper to convert a time string to the format HH:mm
     * @param timeString - the time string
     * @return the time as HH:mm
     */
    private String getTime(String timeString) {
        try {
            // Parses the stored string into a Calendar in UTC, takes its milliseconds and formats
            // them with the pattern HH:mm through Helper.
            return Helper.getMillisAsFormattedString(Helper.getCalFromTimeString(timeString, TimeZone.getTimeZone("UTC")).getTimeInMillis(), "HH:mm");
        } catch (Exception e) {
            // Any exception from parsing or formatting, including a null or malformed string, is
            // turned into "00:00" rather than stopping the screen from loading.
            return TIME_ZERO;
        }
    }

    /**
     * Sets the visibility of a view element
     */
    private void setVisibility(View view, int value) {
        // The view must have been found by the ref methods, since a null reference would throw
        // here.
        view.setVisibility(value);
    }

    /**
     * Sets the ip
     */
    private void setIp(String value) {
        // Receives either one address or both joined by "; ", as built in setValuesConnection.
        ip.setText(value);
    }

    /**
     * Sets the port
     */
    private void setPort(String value) {
        port.setText(value);
    }

    /**
     * Sets the roaming
     */
    private void setRoaming(String value) {
        roaming.setText(value);
    }

    /**
     * Sets the imei
     */
    private void setImei(String value) {
        // Called only through permissionReadPhoneStateGranted, so the field is filled only once
        // READ_PHONE_STATE is held.
        imei.setText(value);
    }

    /**
     * Sets the keepalive
     */
    private void setKeepAlive(String value) {
        keepAlive.setText(value);
    }

    /**
     * Sets the silentperiod for monday
     */
    private void setSilentPeriodMonday(String value) {
        // Receives the full range text from getSilentPeriod, clock string included.
        silentPeriodMonday.setText(value);
    }

    /**
     * Sets the silentperiod for tuesday
     */
    private void setSilentPeriodTuesday(String value) {
        silentPeriodTuesday.setText(value);
    }

    /**
     * Sets the silentperiod for wednesday
     */
    private void setSilentPeriodWednesday (String value) {
        silentPeriodWednesday.setText(value);
    }

    /**
     * Sets the silentperiod for thursday
     */
    private void setSilentPeriodThursday(String value) {
        silentPeriodThursday.setText(value);
    }

    /**
     * Sets the silentperiod for friday
     */
    private void setSilentPeriodFriday(String value) {
        silentPeriodFriday.setText(value);
    }

    /**
     * Sets the silentperiod for saturday
     */
    private void setSilentPeriodSaturday (String value) {
        silentPeriodSaturday.setText(value);
    }

    /**
     * Sets the silentperiod for sunday
     */
    private void setSilentPeriodSunday(String value) {
        silentPeriodSunday.setText(value);
    }

    /**
     * Sets the gps record
     */
    private void setGPSRecord(String value) {
        gpsRecord.setText(value);
    }

    /**
     * Sets the gps interval
     */
    private void setGPSInterval(String value) {
        // Receives the interval already divided by 1000 and suffixed with the seconds string.
        gpsInterval.setText(value);
    }

    /**
     * Sets the gps interval for roaming
     */
    private void setGPSIntervalRoaming(String value) {
        // Same conversion as the normal interval, using the roaming interval setting.
        gpsIntervalRoaming.setText(value);
    }

    /**
     * Sets the project
     */
    private void setAssignationProject(String value) {
        // Receives either "constant (value)" or "0" with an optional company name.
        assignationProject.setText(value);
    }

    /**
     * Sets the device
     */
    private void setAssignationDevice(String value) {
        assignationDevice.setText(value);
    }

    /**
     * Sets the vehicle
     */
    private void setAssignationVehicle(String value) {
        // Receives the text chosen by getValueAssignationVehicle.
        assignationVehicle.setText(value);
    }

    /**
     * Sets the driver
     */
    private void setAssignationDriver(String value) {
        // Receives the text chosen by getValueAssignationDriver.
        assignationDriver.setText(value);
    }

    /**
     * Sets the version
     */
    private void setTimerecordingVersion(String value) {
        // Receives an edition string or "no" from the version switch.
        timerecordingVersion.setText(value);
    }

    /**
     * Sets the multiperson
     */
    private void setTimerecordingMultiperson(String value) {
        timerecordingMultiperson.setText(value);
    }

    /**
     * Sets the expenses
     */
    private void setTimerecordingExpenses(String value) {
        timerecordingExpenses.setText(value);
    }

    /**
     * Sets the timerecording password
     */
    private void setTimerecordingPassword(String value) {
        timerecordingPassword.setText(value);
    }

    /**
     * Sets the order transmission
     */
    private void setOrderTransmission(String value) {
        orderTransmission.setText(value);
    }

    /**
     * Sets the order print
     */
    private void setOrderPrint(String value) {
        orderPrint.setText(value);
    }

    /**
     * Sets the order signature
     */
    private void setOrderSignature(String value) {
        orderSignature.setText(value);
    }

    /**
     * Sets the order timerecording
     */
    private void setOrderTimerecording(String value) {
        orderTimerecording.setText(value);
    }

    /**
     * Sets the dispotour transmission
     */
    private void setDispotourTransmission(String value) {
        dispotourTransmission.setText(value);
    }

    /**
     * Sets the remotedownload VU
     */
    private void setRemotedownloadVU(String value) {
        remotedownloadVU.setText(value);
    }

    /**
     * Sets the remotedownload card
     */
    private void setRemotedownloadCard(String value) {
        remotedownloadCard.setText(value);
    }

    /**
     * Sets the remotedownload VU intervall
     */
    private void setRemotedownloadVUIntervall(String value) {
        // Receives the raw VU interval number, shown without a unit conversion.
        remotedownloadVUIntervall.setText(value);
    }

    /**
     * Sets the remotedownload card intervall
     */
    private void setRemotedownloadCardIntervall(String value) {
        // Receives a day count or a minute count, depending on which label setValuesRemotedownload
        // chose.
        remotedownloadCardIntervall.setText(value);
    }

    /**
     * Displays if detail speed is enabled
     */
    private void setRemotedownloadDetailSpeed(String value) {
        // Receives a yes or no string from the detail speed flag.
        remotedownloadDetailSpeed.setText(value);
    }

    /**
     * Sets the settings password
     */
    private void setSettingsPassword(String value) {
        // Receives a yes or no string only; no password value is shown.
        settingsPassword.setText(value);
    }

    /**
     * Sets the exit password
     */
    private void setExitPassword(String value) {
        // Receives a yes or no string from the exit password flag.
        exitPassword.setText(value);
    }
}
