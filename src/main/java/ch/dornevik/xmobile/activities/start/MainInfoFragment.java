/*
 * Start screen fragment showing server and GPS connection state, the app version, the last GPS fix
 * and a list of pending setup tasks. onCreateView clears the log, binds the views, adapts them to
 * the app variant, starts the background service, requests runtime permissions and fetches
 * reference data for any empty local table. onStart fills every view once and then registers on
 * the EventBus, so each later event refreshes only its own part of the screen until onStop
 * unregisters. Downloads go through HttpHelper with a DataCallback, which chooses a JSON protocol
 * class by the request's type and hands it the server's answer.
 */
package ch.dornevik.xmobile.activities.start;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.events.GPSConnectionStateChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.GPSLocationChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.GPSModuleStateChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.ServerConnectionStateChangedEvent;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.CustomerTable;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.ExpenseTypeTable;
import ch.dornevik.xmobile.databasehandler.MandatorTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderVariantTable;
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.SkipTable;
import ch.dornevik.xmobile.databasehandler.TimeTypeTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.json.packages.JsonConstructionAreas;
import ch.dornevik.xmobile.json.packages.JsonCustomers;
import ch.dornevik.xmobile.json.packages.JsonDumps;
import ch.dornevik.xmobile.json.packages.JsonEfforts;
import ch.dornevik.xmobile.json.packages.JsonExpenseTypes;
import ch.dornevik.xmobile.json.packages.JsonMandators;
import ch.dornevik.xmobile.json.packages.JsonMaterialTypes;
import ch.dornevik.xmobile.json.packages.JsonOrderVariants;
import ch.dornevik.xmobile.json.packages.JsonPersons;
import ch.dornevik.xmobile.json.packages.JsonSkips;
import ch.dornevik.xmobile.json.packages.JsonTimeTypes;
import ch.dornevik.xmobile.json.packages.JsonVehicles;
import ch.dornevik.xmobile.json.protocols.JsonProtocol;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.Settings;
import ch.dornevik.xmobile.transfer.Transfer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag, used by DataCallback when a request fails.
     */
    public static final String TAG = "MainInfoFragment";
    private ImageView menuIcon;
    private ImageView secureIcon;
    private TextView serverState;
    private TextView gpsState;
    private TextView version;
    private RelativeLayout gpsStateContainer;
    private LinearLayout lastPositionContainer;
    private TextView lastPositionLatitude;
    private TextView lastPositionLongitude;
    private TextView lastPositionTime;
    private TextView taskEnterIpPort;
    private TextView taskActivateGps;
    private TextView taskDownloadLsva;
    private TextView taskEnterIMEI;
    /**
     * Container holding the task lines; it is shown or hidden as a whole in updateTodos.
     */
    private LinearLayout tasks;

    /**
     * Android recreates fragments through a public no-argument constructor, so it has to stay.
     */
    public MainInfoFragment() {}

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceBundle) {

        // The log is cleared each time the view is created, before anything else runs and can log.
        deleteLog();

        RelativeLayout rootView = (RelativeLayout)layoutInflater.inflate(R.layout.main_info, container, false);

        // Views must be bound first, because the next three steps and every update method read
        // these fields.
        refViews(rootView);
        setVisibility();
        setListener();
        startServices();

        // Permissions are requested before getData starts its downloads.
        checkPermissions();
        getData();
        return rootView;
    }

    private void deleteLog() {
        XLog.delete(getActivity());
    }

    /**
     * Looks up every view used later; ids come from the main_info layout, and a missing id leaves
     * its field null.
     */
    private void refViews(View view) {
        secureIcon = view.findViewById(R.id.main_info_state_secure_icon);
        serverState = view.findViewById(R.id.main_info_state_server);
        gpsState = view.findViewById(R.id.main_info_state_gps);
        gpsStateContainer = view.findViewById(R.id.main_info_gps_container);
        version = view.findViewById(R.id.main_info_state_version);
        lastPositionContainer = view.findViewById(R.id.main_info_last_position_container);
        lastPositionLatitude = view.findViewById(R.id.main_info_last_position_latitude);
        lastPositionLongitude = view.findViewById(R.id.main_info_last_position_longitude);
        lastPositionTime = view.findViewById(R.id.main_info_last_position_time);
        tasks = view.findViewById(R.id.main_info_tasks_title);
        taskEnterIpPort = view.findViewById(R.id.main_info_tasks_enter_ip_port);
        taskActivateGps = view.findViewById(R.id.main_info_tasks_activate_gps);
        taskDownloadLsva = view.findViewById(R.id.main_info_tasks_lsva_download);
        taskEnterIMEI = view.findViewById(R.id.main_info_tasks_enter_imei);
        menuIcon = view.findViewById(R.id.main_info_menu_imageview);
    }

    private void setVisibility() {
        // Without the Xmobile variant, the last-position block and the GPS state row are hidden
        // for good; the update methods still write to them.
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            lastPositionContainer.setVisibility(View.GONE);
            gpsStateContainer.setVisibility(View.GONE);
        }
        // This initial state is overwritten on the first updateConnectionStateSocket, which
        // decides the icon from the live socket state.
        if (Settings.isTLS(getActivity()))
            secureIcon.setVisibility(View.GONE);
    }

    private void setListener() {
        menuIcon.setOnClickListener(this);
    }

    /**
     * If PermissionHelper does not report the whole set as granted, the full array is requested
     * again, not just the missing entries.
     */
    private void checkPermissions() {
        if (!PermissionHelper.hasPermission(getActivity(), getPermissions()))
            ActivityCompat.requestPermissions(requireActivity(), getPermissions(), 11112);
    }

    /**
     * Builds the list from the app variant and the SDK level, with each permission added in one
     * place only. Example: the Xmobile variant on SDK 33 gets READ_PHONE_STATE,
     * WRITE_EXTERNAL_STORAGE, fine and coarse location, CAMERA, BLUETOOTH_CONNECT and
     * POST_NOTIFICATIONS, seven in all; another variant on SDK 30 gets only the first two.
     */
    private String[] getPermissions() {
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (Helper.isXmobile(getActivity()) || Helper.isXtime(getActivity())) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // Coarse location is added only from SDK 31 up; below that, fine location is requested
            // alone.
            if (Build.VERSION.SDK_INT >= 31) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            permissions.add(Manifest.permission.CAMERA);
        }

        if (Helper.isXmobile(getActivity()) || Helper.isXtacho(getActivity()) || Helper.isLsva(getActivity())) {
            if (Build.VERSION.SDK_INT >= 31)
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (Build.VERSION.SDK_INT >= 33)
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);


        return permissions.toArray(new String[0]);
    }

    private void startServices() {
        XmobileService.startService(getActivity());
    }

    @Override
    public void onClick(View view) {
        // The host activity must implement OnMainInfoFragmentSelectedListener; if it does not, the
        // ClassCastException is logged and the click does nothing.
        if (view.getId() == R.id.main_info_menu_imageview) {
            try {
                ((OnMainInfoFragmentSelectedListener)requireActivity()).onMenuIconSelected();
            } catch (ClassCastException cce) {
                XLog.e(getActivity(), LogType.GENERAL, cce.getMessage());
            }
        }
    }

    /**
     * Full refresh, run once in onStart; after that each event handler calls just the matching
     * update.
     */
    private void updateViews() {
        updateConnectionStateSocket();
        updateConnectionStateGps();
        updateAppVersion();
        updateCoordinate();
        updateTodos();
    }

    /**
     * The lock icon is visible only when the socket is CONNECTED and TLS is set; CONNECTING and
     * every other state hide it.
     */
    private void updateConnectionStateSocket() {
        switch (Transfer.getInstance().getCurrentSocketState()) {
            case CONNECTING:
                serverState.setTextColor(ContextCompat.getColor(requireContext(), R.color.connecting));
                serverState.setText(R.string.connecting);
                secureIcon.setVisibility(View.GONE);
                break;
            case CONNECTED:
                serverState.setTextColor(ContextCompat.getColor(requireContext(), R.color.connected));
                serverState.setText(R.string.connected);
                secureIcon.setVisibility(Settings.isTLS(getActivity()) ? View.VISIBLE : View.GONE);
                break;
            default:
                serverState.setTextColor(ContextCompat.getColor(requireContext(), R.color.disconnected));
                serverState.setText(R.string.not_connected);
                secureIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void updateConnectionStateGps() {
        // Any state other than CONNECTING or CONNECTED falls to the default branch and is shown as
        // not connected in the disconnected color.
        switch (Transfer.getInstance().getCurrentGpsState()) {
            case CONNECTING:
                gpsState.setTextColor(ContextCompat.getColor(requireContext(), R.color.connecting));
                gpsState.setText(R.string.connecting);
                break;
            case CONNECTED:
                gpsState.setTextColor(ContextCompat.getColor(requireContext(), R.color.connected));
                gpsState.setText(R.string.connected);
                break;
            default:
                gpsState.setTextColor(ContextCompat.getColor(requireContext(), R.color.disconnected));
                gpsState.setText(R.string.not_connected);
                break;
        }
    }

    private void updateAppVersion() {
        // Shows "v." followed by whatever string the helper builds from the app's version name and
        // code.
        version.setText(MessageFormat.format("v.{0}", Helper.getAppVersionNameCode(requireActivity())));
    }

    /**
     * When there is no last location yet, getLatitude throws a NullPointerException, which is
     * logged as a warning; the three fields then keep their previous text.
     */
    private void updateCoordinate() {
        try {
            Location gpsLocation = Transfer.getInstance().getLastGPSLocation();
            // Six decimals with leading digits kept, e.g. a latitude of 47.3769 becomes 47.376900;
            // the decimal separator follows the default locale.
            DecimalFormat df = new DecimalFormat("0.000000");
            lastPositionLatitude.setText(df.format(gpsLocation.getLatitude()));
            lastPositionLongitude.setText(df.format(gpsLocation.getLongitude()));
            lastPositionTime.setText(Helper.getMillisAsFormattedString(gpsLocation.getTime(), "HH:mm:ss"));
        }catch (NullPointerException npe)
        {
            XLog.w(getActivity(), LogType.GPS, "Nicht mit GPS verbunden oder keine GPS Daten.");
        } catch (Exception e) {
            XLog.e(getActivity(), LogType.GPS, e);
        }
    }

    /**
     * Each task line depends on its own check. The task container is shown only when the IP/port,
     * GPS or LSVA check holds, so a missing IMEI alone leaves the container hidden.
     */
    private void updateTodos() {
        taskEnterIpPort.setVisibility(isIpPortMessageRequired() ? View.VISIBLE : View.GONE);
        taskActivateGps.setVisibility(isGPSMessageRequired() ? View.VISIBLE : View.GONE);
        taskDownloadLsva.setVisibility(isLsvaDeclarationRequired() ? View.VISIBLE : View.GONE);
        taskEnterIMEI.setVisibility(isIpImeiMessageRequired() ? View.VISIBLE : View.GONE);

        if (isIpPortMessageRequired() || isGPSMessageRequired() || isLsvaDeclarationRequired()) {
            tasks.setVisibility(View.VISIBLE);
        } else {
            tasks.setVisibility(View.GONE);
        }
    }

    /**
     * Needed exactly when the stored IMEI is an empty string.
     */
    private boolean isIpImeiMessageRequired() {
        return Settings.getIMEI(requireActivity().getApplicationContext()).isEmpty();
    }

    /**
     * True when both server addresses are "0", or when the port is "0". Example: IP1 "0", IP2 set,
     * port "0" gives true through the port; the same with a real port gives false.
     */
    private boolean isIpPortMessageRequired() {
        if (Settings.getServerIP1(getActivity()).equals("0") && Settings.getServerIP2(getActivity()).equals("0"))
            return true;
        return Settings.getServerPort(getActivity()).equals("0");
    }

    private boolean isGPSMessageRequired() {
        // Shown only on the Xmobile variant, when Transfer reports GPS disabled and the settings
        // do not mark the device as running without GPS.
        return Transfer.getInstance().isGpsDisabled() && !Settings.isWithoutGPS(getActivity()) && Helper.isXmobile(requireActivity().getApplicationContext());
    }

    private boolean isLsvaDeclarationRequired() {
        // Frage nur, wenn im Setup freigegeben.
        if (!Settings.isLsvaEnabled(getActivity())) return false;
        // Nicht bei Xtime
        if (Helper.isXtime(getActivity())) return false;
        
        // Compares month and year only. A declaration made on any day of the current month counts
        // as done; one from an earlier month, even the last day of it, makes the task show.
        return !Helper.getMillisAsFormattedString(Settings.getLastLsvaDeclaration(getActivity()),"MM.yyyy").equals(Helper.getMillisAsFormattedString(System.currentTimeMillis(),"MM.yyyy"));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are filled before registering, so later events always find them already
        // initialized.
        updateViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from reaching views while the fragment is
        // stopped; each onStart registers again.
        EventBus.getDefault().unregister(this);
        
        super.onStop();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, where view changes must happen, whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GPSModuleStateChangedEvent e) {
        // A GPS module change only affects the GPS task line, so only the task list is recomputed.
        updateTodos();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServerConnectionStateChangedEvent c) {
        updateConnectionStateSocket();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GPSConnectionStateChangedEvent c) {
        updateConnectionStateGps();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GPSLocationChangedEvent c) {
        updateCoordinate();
    }

    /**
     * Must be implemented by the host activity for the menu icon to work.
     */
    public interface OnMainInfoFragmentSelectedListener {
        void onMenuIconSelected();
    }

    //Get Data
    private class DataCallback implements Callback {
        /**
         * Handles one download. The protocol instance only selects which handler class processes
         * the answer, and the stored context is used to build that handler.
         */
        private final Context context;
        private final JsonProtocol jsonProtocol;

        public DataCallback(Context context, JsonProtocol jsonProtocol) { this.context = context; this.jsonProtocol = jsonProtocol; }

        @Override
        public void onFailure(Call call, IOException e) {
            // A failed request is only logged to Logcat; no retry happens, so the table stays
            // empty until getData runs again on the next view creation.
            Log.e(TAG, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // A null body throws a NullPointerException here, which the catch below does not
                // handle.
                JSONObject jsonResponse = new JSONObject(Objects.requireNonNull(response.body()).string());

                // A fresh instance of the matching class is built to process the answer. A
                // protocol type not listed here is ignored without any logging.
                if (jsonProtocol instanceof JsonOrderVariants) {
                    JsonOrderVariants answer = new JsonOrderVariants(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonMaterialTypes) {
                    JsonMaterialTypes answer = new JsonMaterialTypes(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonMandators) {
                    JsonMandators answer = new JsonMandators(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonCustomers) {
                    JsonCustomers answer = new JsonCustomers(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonConstructionAreas) {
                    JsonConstructionAreas answer = new JsonConstructionAreas(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonDumps) {
                    JsonDumps answer = new JsonDumps(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonEfforts) {
                    JsonEfforts answer = new JsonEfforts(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonSkips) {
                    JsonSkips answer = new JsonSkips(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonVehicles) {
                    JsonVehicles answer = new JsonVehicles(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonExpenseTypes) {
                    JsonExpenseTypes answer = new JsonExpenseTypes(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonTimeTypes) {
                    JsonTimeTypes answer = new JsonTimeTypes(context);
                    answer.handleResponseArray(jsonResponse, true);
                }
                else if (jsonProtocol instanceof JsonPersons) {
                    JsonPersons answer = new JsonPersons(context);
                    answer.handleResponseArray(jsonResponse, true);
                }

            } catch (JSONException jsonException) { XLog.e(getActivity(), LogType.JSON, jsonException); }
        }
    }

    /**
     * Downloads reference data only for features turned on in Settings, and mostly only when the
     * local table is empty (countRecords of zero or less), so filled tables are not fetched again
     * on later starts.
     */
    private void getData() {
        // The application context is given to the protocols and callbacks, so handling a response
        // does not depend on this fragment's activity.
        Context appContext = requireContext().getApplicationContext();

        if (Settings.isOrderTransmissionEnabled(getActivity())) {
            if (new OrderVariantTable(getActivity()).countRecords() <= 0) {
                // Each request builds one protocol instance for the URL and a second one that
                // DataCallback uses to choose how to handle the answer.
                HttpHelper.sendRequest(new JsonOrderVariants(appContext).getRequestUrl(), new DataCallback(appContext, new JsonOrderVariants(appContext)), getContext());
            }

            // Materialarten bei diesem Projekt immer neu laden
            if (Settings.getProject(getActivity()) == Project.GEIGES || new MaterialTypeTable(getActivity()).countRecords() <= 0) {
                // Material types are fetched when the project is GEIGES even if the table is
                // already filled, otherwise only when it is empty.
                HttpHelper.sendRequest(new JsonMaterialTypes(appContext).getRequestUrl(), new DataCallback(appContext, new JsonMaterialTypes(appContext)), getContext());
            }
        }
        // Order entry needs mandators (only if mandators are enabled), customers, construction
        // areas, dumps, efforts, skips and vehicles.
        if (Settings.isOrderAdd(getActivity())) {
            if (Settings.isWithMandator(getActivity()) && new MandatorTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonMandators(appContext).getRequestUrl(), new DataCallback(appContext, new JsonMandators(appContext)), getContext());
            }

            if (new CustomerTable(getActivity()).countRecords() <= 0) {
                // Customers, construction areas and skips pass an extra 120 to sendRequest, which
                // the other requests leave out.
                HttpHelper.sendRequest(new JsonCustomers(appContext).getRequestUrl(), new DataCallback(appContext, new JsonCustomers(appContext)), 120, getContext());
            }
            if (new ConstructionAreaTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonConstructionAreas(appContext).getRequestUrl(), new DataCallback(appContext, new JsonConstructionAreas(appContext)), 120, getContext());
            }
            if (new DumpTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonDumps(appContext).getRequestUrl(), new DataCallback(appContext, new JsonDumps(appContext)), getContext());
            }
            if (new EffortTable(getActivity()).countRecords() <= 0) {
                // Efforts are the only request that passes an argument, 0, to getRequestUrl.
                HttpHelper.sendRequest(new JsonEfforts(appContext).getRequestUrl(0), new DataCallback(appContext, new JsonEfforts(appContext)), getContext());
            }

            if (new SkipTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonSkips(appContext).getRequestUrl(), new DataCallback(appContext, new JsonSkips(appContext)), 120, getContext());
            }

            if (new VehicleTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonVehicles(appContext).getRequestUrl(), new DataCallback(appContext, new JsonVehicles(appContext)), getContext());
            }
        }

        // Expense types and time types are loaded only when expenses are enabled, each checked on
        // its own table.
        if (Settings.isExpenses(getActivity())) {
            if (new ExpenseTypeTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonExpenseTypes(appContext).getRequestUrl(), new DataCallback(appContext, new JsonExpenseTypes(appContext)), getContext());
            }

            if (new TimeTypeTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonTimeTypes(appContext).getRequestUrl(), new DataCallback(appContext, new JsonTimeTypes(appContext)), getContext());
            }

        }
        // Persons are fetched only for time recording with multiple persons, and only while the
        // person table is empty.
        if(Settings.isTimerecordingWithMultiPerson(getActivity())) {
            if (new PersonTable(getActivity()).countRecords() <= 0) {
                HttpHelper.sendRequest(new JsonPersons(appContext).getRequestUrl(), new DataCallback(appContext, new JsonPersons(appContext)), getContext());
            }
        }
    }

}
