/*
 * Builds the start menu as a grid of feature tiles and opens the screen behind whichever tile is
 * tapped. A fixed master list of item ids is filtered through per-item rules. These rules read the
 * app checks in Helper, the project and feature flags in Settings, the login vehicle, the
 * time-recording person and which navigation apps are installed. The filtered list backs a
 * MainMenuArrayAdapter, and taps are mapped back to an id through that adapter. onCreateView must
 * run before onResume, because onResume refills the very list instance the adapter already holds
 * and then notifies it. While started, the fragment is registered on the default EventBus and
 * rebuilds the grid on settings, order, tour, message and login events.
 */
package ch.dornevik.xmobile.activities.start;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.absences.AbsencesActivity;
import ch.dornevik.xmobile.activities.adapters.MainMenuArrayAdapter;
import ch.dornevik.xmobile.activities.dispo.DispoMainActivity;
import ch.dornevik.xmobile.activities.documentscanner.DocumentScannerActivity;
import ch.dornevik.xmobile.activities.effortssummary.EffortsSummaryActivity;
import ch.dornevik.xmobile.activities.expenses.ExpensesActivity;
import ch.dornevik.xmobile.activities.info.ServerinfoActivity;
import ch.dornevik.xmobile.activities.login.LoginActivity;
import ch.dornevik.xmobile.activities.lsva.LsvaActivity;
import ch.dornevik.xmobile.activities.messages.MessageMainActivity;
import ch.dornevik.xmobile.activities.monitoring.LogsActivity;
import ch.dornevik.xmobile.activities.orders.OrderMainActivity;
import ch.dornevik.xmobile.activities.orders.add.OrderAddActivity;
import ch.dornevik.xmobile.activities.remotedownload.RemotedownloadActivity;
import ch.dornevik.xmobile.activities.settings.SettingsPasswordActivity;
import ch.dornevik.xmobile.activities.storage.StorageMovementActivity;
import ch.dornevik.xmobile.activities.tank.TanksListActivity;
import ch.dornevik.xmobile.activities.timerecording.TimerecordingActivity;
import ch.dornevik.xmobile.activities.timestamplist.TimeStamplistSelectActivity;
import ch.dornevik.xmobile.activities.weighing.WeighingActivity;
import ch.dornevik.xmobile.activities.workshop.WorkshopDamageListActivity;
import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.LoginChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.MessageReceivedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.SettingsChangedEvent;
import ch.dornevik.xmobile.dialogs.ExitDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.remotedownload.RemotedownloadHelper;
import ch.dornevik.xmobile.module.timerecording.Timerecording;
import ch.dornevik.xmobile.navigation.GoogleNavigation;
import ch.dornevik.xmobile.navigation.Navigon;
import ch.dornevik.xmobile.navigation.PTVTruckNavigator;
import ch.dornevik.xmobile.navigation.Sygic;
import ch.dornevik.xmobile.navigation.SygicFleet;
import ch.dornevik.xmobile.navigation.SygicTruck;
import ch.dornevik.xmobile.navigation.TomTom;
import ch.dornevik.xmobile.navigation.ptv.PTVBuddiesActivity;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own grid click listener, so onItemClick receives taps for every tile in the grid
 * it inflates.
 */
public class MainMenuFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    /**
     * Menu item ids act only as identities in switches and are all distinct, with LOGIN at 3.
     * Display order comes from menuItems, not from these numbers.
     */
    public static final int INFO = 1;
    public static final int MONITORING = 2;
    public static final int TIMERECORDING = 4;
    public static final int EXIT = 5;
    public static final int MESSAGES = 6;
    public static final int NAVIGATION_BUDDIES = 7;
    public static final int NAVIGATION = 8;
    public static final int SETTINGS = 9;
    public static final int ORDERS = 10;
    public static final int ADD_ORDER = 11;
    public static final int EFFORTS_SUMMARY = 12;
    public static final int DISPO_TOURS = 13;
    public static final int TIMERECORDING_LIST = 14;
    public static final int ABSENCES = 15;
    public static final int EXPENSES = 16;
    public static final int WORKSHOP = 17;
    public static final int TANKS = 18;
    public static final int REMOTEDOWNLOAD = 19;
    public static final int LSVA = 20;
    public static final int STORAGE = 21;
    public static final int WEIGHING = 22;
    /**
     * SUPPORT has no rule in isMenuItemVisible and no case in onItemClick. It is listed only
     * through the bypass in getMenuPoints, and a tap on it reaches the default branch of
     * onItemClick.
     */
    public static final int SUPPORT = 23;
    public static final int DOCUMENTSCANNER = 24;
    public static final int LOGIN = 3;

    /**
     * Master tile order. getMenuPoints walks it front to back, so a tile's grid position is its
     * rank among the tiles that pass. For example, if only INFO, SETTINGS, MONITORING and EXIT
     * pass, the grid shows them in that order with EXIT last.
     */
    private static final ArrayList<Integer> menuItems = new ArrayList(Arrays.asList(INFO, SETTINGS, MONITORING, SUPPORT, LOGIN, MESSAGES, ORDERS, ADD_ORDER, EFFORTS_SUMMARY, DISPO_TOURS, STORAGE, WEIGHING, TIMERECORDING, TIMERECORDING_LIST, ABSENCES, EXPENSES, WORKSHOP, TANKS, REMOTEDOWNLOAD, LSVA, NAVIGATION_BUDDIES, NAVIGATION, DOCUMENTSCANNER, EXIT));

    /**
     * Owned by this fragment and shared with the adapter. It is null until onCreateView and is
     * afterwards only cleared and refilled, never replaced, so the adapter keeps pointing at live
     * data.
     */
    private ArrayList<Integer> showMenupoints = null;
    private GridView gridView = null;
    private MainMenuArrayAdapter adapter = null;

    /**
     * Upper bounds for the column count. getMaxColumns picks one by orientation, and initGrid uses
     * it to cap the width-based value.
     */
    private static final int COLUMNS_ORIENTATION_PORTRAIT = 2;
    private static final int COLUMNS_ORIENTATION_LANDSCAPE = 4;

    /**
     * Passed as showAll to getMenuPoints. When it is true, every tile in menuItems is listed
     * whatever the per-item rules say.
     */
    boolean debug = false;


    /**
     * refViews must run first because initGrid sets the columns on the gridView it assigns. The
     * inflated GridView is itself the fragment's root view and is returned directly.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // set defaults for view objects
        refViews(inflater, container);
        // set defaults for views
        initGrid();

        // The only place the list instance is created. onResume and the event handlers reuse this
        // same object.
        showMenupoints = getMenuPoints(debug);
        adapter = new MainMenuArrayAdapter(getActivity(), showMenupoints);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        return gridView;
    }

    /**
     * Referenzes all views of this fragment
     *
     * @param inflater  Layout inflater
     * @param container Container
     */
    private void refViews(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        gridView = (GridView) inflater.inflate(R.layout.main_menu, container, false);
    }

    /**
     * Sets defaults for the menu grid
     */
    private void initGrid() {
        // The metrics come from the default display of the hosting activity, so the fragment must
        // be attached here.
        DisplayMetrics dm = getDisplayMetrics();

        // Integer division of the width in pixels by the dots per inch gives the screen width in
        // whole inches. For example, 1080 px at 420 dpi gives 2 (2.57 truncated), and 2560 px at
        // 320 dpi gives 8.
        int numColumns = dm.widthPixels / dm.densityDpi;
        // Caps the inch-based count. The 8 from a 2560 px landscape screen becomes 4, while the 2
        // from a 1080 px portrait screen stays 2.
        if (numColumns > getMaxColumns()) {
            numColumns = getMaxColumns();
        }

        gridView.setNumColumns(numColumns);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Columns are recomputed because orientation or size may have changed since the view was
        // created. Visibility is rebuilt because settings or login state may have changed while
        // another screen was on top.
        initGrid();
        // Clearing and refilling the shared list, instead of assigning a new one, is what lets
        // notifyDataSetChanged alone redraw the grid.
        showMenupoints.clear();
        showMenupoints.addAll(getMenuPoints(debug));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the menu points for the passed showAll parameter
     *
     * @param showAll If set to true, all menu points are returned
     * @return ArrayList<Integer>
     */
    private ArrayList<Integer> getMenuPoints(boolean showAll) {
        ArrayList<Integer> returnList = new ArrayList<>();

        // Settings.getProject is read again for every item, so the bypass reflects the current
        // project on each rebuild.
        for (Integer menuItem : menuItems) {
            // The DORNEVIK_MESSE project and the showAll flag both bypass every per-item rule, so
            // all entries of menuItems are listed. Otherwise only items passing isMenuItemVisible
            // are kept. Either way the order of menuItems is kept.
            if ((Settings.getProject(getActivity()) == Project.DORNEVIK_MESSE) || (showAll || isMenuItemVisible(menuItem))) {
                returnList.add(menuItem);
            }
        }

        return returnList;
    }

    /**
     * Returns the visibility state of a menu item
     *
     * @param menuItem Int representing a menu item
     * @return The visibility state of the item
     */
    private boolean isMenuItemVisible(int menuItem) {
        // Menu items 'settings', 'monitoring', 'info' and 'exit' are always visible
        switch (menuItem) {
            case SETTINGS:
            case MONITORING:
            case INFO:
            case EXIT:
                return true;
            case MESSAGES:
                return showMessages();
            case ORDERS:
                return showOrder();
            case ADD_ORDER:
                return showAddOrder();
            case EFFORTS_SUMMARY:
                return showEffortsSummary();
            case DISPO_TOURS:
                return showDispoTour();
            case STORAGE:
                return showStorage();
            case WEIGHING:
                return showWeighing();
            case LOGIN:
                return showLogin();
            case TIMERECORDING:
                return showTimerecording();
            case TIMERECORDING_LIST:
                return showTimerecordingList();
            case ABSENCES:
                return showAbsences();
            case EXPENSES:
                return showExpenses();
            case WORKSHOP:
                return showWorkshop();
            case TANKS:
                return showTanks();
            case REMOTEDOWNLOAD:
                return showRemotedownload();
            case LSVA:
                return showLsva();
            case NAVIGATION_BUDDIES:
                return showNavigationBuddies();
            case NAVIGATION:
                return showNavigation();
            case DOCUMENTSCANNER:
                return showDocumentScanner();
            // Ids without a case here, such as SUPPORT, fall through to the false below and stay
            // hidden unless getMenuPoints bypasses the rules.
            default:
        }
        return false;
    }

    /**
     * Hidden when Helper reports either isXtacho or isXtime for the application context, and shown
     * in every other case.
     */
    private boolean showMessages() {
        if (Helper.isXtacho(requireActivity().getApplicationContext())) {
            return false;
        } else if (Helper.isXtime(requireActivity().getApplicationContext())) {
            return false;
        }
        return true;
    }

    /**
     * Needs both isXmobile and order transmission. If either check fails, the orders tile is
     * hidden.
     */
    private boolean showOrder() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.isOrderTransmissionEnabled(getActivity());
    }

    /**
     * Under isXmobile, two projects get the entry unconditionally. Every other project follows
     * Settings.isOrderAdd.
     */
    private boolean showAddOrder() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        else if (Settings.getProject(getActivity()) == Project.BTW || Settings.getProject(getActivity()) == Project.DORNEVIK_MESSE) {
            return true;
        }
        return Settings.isOrderAdd(getActivity());
    }

    /**
     * All three checks must pass: isXmobile, order transmission enabled, and one specific project.
     * Failing any one hides the tile.
     */
    private boolean showEffortsSummary() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        if (!Settings.isOrderTransmissionEnabled(getActivity())) {
            return false;
        }
        return Settings.getProject(getActivity()) == Project.ZIMMERMANN;
    }

    private boolean showDispoTour() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.isDispoTourEnabled(getActivity());
    }

    /**
     * Besides isXmobile, the tile is tied to a single project and has no feature flag of its own.
     */
    private boolean showStorage() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.getProject(getActivity()) == Project.TWERENBOLD;
    }

    private boolean showWeighing() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.isWithWeighing(getActivity());
    }

    /**
     * Shown only when no fixed vehicle is configured (0 or below) and a vehicle is currently
     * logged in (above 0). For example, a fixed value of 0 with vehicle 17 shows the tile, while a
     * fixed value of 5 hides it whatever the vehicle.
     */
    private boolean showLogin() {
        return Settings.getLoginVehicleFix(getActivity()) <= 0 && Login.getVehicleNr() > 0;
    }

    /**
     * Like absences and expenses, the feature flag alone is not enough. Timerecording must also
     * report a valid person.
     */
    private boolean showTimerecording() {
        return Settings.isTimerecording(getActivity()) && Timerecording.isPersonValid(getActivity());
    }

    private boolean showTimerecordingList() {
        // Adds a project exclusion on top of the flag and valid-person checks, so that project
        // never lists this tile through the rules.
        return Settings.isTimerecordingList(getActivity()) && Timerecording.isPersonValid(getActivity()) && Settings.getProject(getActivity()) != Project.TWERENBOLD;
    }

    private boolean showAbsences() {
        return Settings.isAbsences(getActivity()) && Timerecording.isPersonValid(getActivity());
    }

    private boolean showExpenses() {
        return Settings.isExpenses(getActivity()) && Timerecording.isPersonValid(getActivity());
    }

    /**
     * Requires a logged-in vehicle above 0 because onItemClick passes that number to the workshop
     * screen.
     */
    private boolean showWorkshop() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.isWithWorkshop(getActivity()) && Login.getVehicleNr() > 0;
    }

    /**
     * Unlike the workshop tile, there is no isXmobile check here. Only the flag and a vehicle
     * above 0 are needed.
     */
    private boolean showTanks() {
        return Settings.isWithTanks(getActivity()) && Login.getVehicleNr() > 0;
    }

    /**
     * Hidden for isXtime before the enable check is consulted. Otherwise RemotedownloadHelper
     * decides.
     */
    private boolean showRemotedownload() {
        if (Helper.isXtime(requireActivity().getApplicationContext())) {
            return false;
        }
        return RemotedownloadHelper.isRemotedownloadEnabled(getActivity());
    }

    private boolean showLsva() {
        if (Helper.isXtime(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.isLsvaEnabled(getActivity());
    }

    /**
     * Three conditions are needed: isXmobile, the PTVTruckNavigator app installed, and one
     * specific project.
     */
    private boolean showNavigationBuddies() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return PTVTruckNavigator.isPTVInstalled(getActivity()) && Settings.getProject(getActivity()) == Project.BRINER;
    }

    /**
     * Shown if any one of six navigation app checks reports an installed app. Which app a tap
     * launches is decided separately in launchNavigationApp.
     */
    private boolean showNavigation() {
        GoogleNavigation googleNavigation = new GoogleNavigation(requireActivity());
        return (
                googleNavigation.isGoogleNavigationInstalled()
                        || PTVTruckNavigator.isPTVInstalled(getActivity())
                        || SygicFleet.isSygicInstalled(requireActivity())
                        || Sygic.isSygicInstalled(requireActivity())
                        || SygicTruck.isSygicInstalled(requireActivity())
                        || Navigon.isNavigonInstalled(requireActivity()));
    }

    private boolean showDocumentScanner() {
        if (!Helper.isXmobile(requireActivity().getApplicationContext())) {
            return false;
        }
        return Settings.isDokumentenscannerEnabled(getActivity());
    }

    /**
     * The position is resolved through the adapter rather than through menuItems, so a tap still
     * maps to the right id after the list has been filtered or refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent startIntent;

        switch ((int) adapter.getItem(i)) {
            // info settings page
            case INFO:
                startIntent = new Intent(getActivity(), ServerinfoActivity.class);
                startActivity(startIntent);
                break;
            // monitoring page
            case MONITORING:
                startIntent = new Intent(getActivity(), LogsActivity.class);
                startActivity(startIntent);
                break;
            // login page
            case LOGIN:
                startIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(startIntent);
                break;
            // timerecording page
            case TIMERECORDING:
                startIntent = new Intent(getActivity(), TimerecordingActivity.class);
                startActivity(startIntent);
                break;
            // exit the app
            case EXIT:
                // EXIT opens a dialog instead of starting an activity.
                ExitDialog exitDialog = new ExitDialog(getActivity(), getActivity());
                exitDialog.show();
                break;
            // messages page
            case MESSAGES:
                startIntent = new Intent(getActivity(), MessageMainActivity.class);
                startActivity(startIntent);
                break;
            // working team/buddies
            case NAVIGATION_BUDDIES:
                startIntent = new Intent(getActivity(), PTVBuddiesActivity.class);
                startActivity(startIntent);
                break;
            // navigation
            case NAVIGATION:
                // The configured app is read on every tap, so a settings change takes effect
                // without rebuilding the menu. An installed app that cannot be launched is told as
                // a missing one.
                try {
                    launchNavigationApp(Settings.getNavigationApp(getActivity()));
                } catch (ActivityNotFoundException e) {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
            // Settings page
            case SETTINGS:
                startIntent = new Intent(getActivity(), SettingsPasswordActivity.class);
                startActivity(startIntent);
                break;
            // orders page
            case ORDERS:
                startIntent = new Intent(getActivity(), OrderMainActivity.class);
                startActivity(startIntent);
                break;
            case ADD_ORDER:
                startIntent = new Intent(getActivity(), OrderAddActivity.class);
                startActivity(startIntent);
                break;
            case EFFORTS_SUMMARY:
                startIntent = new Intent(getActivity(), EffortsSummaryActivity.class);
                startActivity(startIntent);
                break;
            case DISPO_TOURS:
                startIntent = new Intent(getActivity(), DispoMainActivity.class);
                startActivity(startIntent);
                break;
            case TIMERECORDING_LIST:
                startIntent = new Intent(getActivity(), TimeStamplistSelectActivity.class);
                startActivity(startIntent);
                break;
            case ABSENCES:
                startIntent = new Intent(getActivity(), AbsencesActivity.class);
                startActivity(startIntent);
                break;
            case EXPENSES:
                startIntent = new Intent(getActivity(), ExpensesActivity.class);
                startActivity(startIntent);
                break;
            case WORKSHOP:
                startIntent = new Intent(getActivity(), WorkshopDamageListActivity.class);
                // Passes the current Login vehicle number under the key vehicleNr. showWorkshop
                // lists this tile only when that number is above 0, though the bypass in
                // getMenuPoints can list it regardless.
                startIntent.putExtra("vehicleNr", Login.getVehicleNr());
                startActivity(startIntent);
                break;
            case TANKS:
                startIntent = new Intent(getActivity(), TanksListActivity.class);
                startActivity(startIntent);
                break;
            case REMOTEDOWNLOAD:
                startIntent = new Intent(getActivity(), RemotedownloadActivity.class);
                startActivity(startIntent);
                break;
            case LSVA:
                startIntent = new Intent(getActivity(), LsvaActivity.class);
                startActivity(startIntent);
                break;
            case STORAGE:
                startIntent = new Intent(getActivity(), StorageMovementActivity.class);
                startActivity(startIntent);
                break;
            case WEIGHING:
                startIntent = new Intent(getActivity(), WeighingActivity.class);
                startActivity(startIntent);
                break;
            case DOCUMENTSCANNER:
                startIntent = new Intent(getActivity(), DocumentScannerActivity.class);
                startActivity(startIntent);
                break;
            // Reached for ids that have no case above, such as SUPPORT.
            default:
                Helper.showToast(getContext(), "Activity not found");
        }
    }

    /**
     * Chooses the app by the name stored in Settings. A switch on a String throws
     * NullPointerException for null, so the stored name must be non-null. Each named case checks
     * that its app is installed and either starts it or shows a toast.
     */
    private void launchNavigationApp(String navigationApp) {

        switch (navigationApp) {
            case "Sygic":
                if (Sygic.isSygicInstalled(requireActivity())) {
                    Sygic.startSygic(requireActivity());
                } else {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
            case "Tom Tom":
                if (TomTom.isTomTomInstalled(requireActivity())) {
                    TomTom.startTomTom(requireActivity());
                } else {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
            case "Navigon":
                if (Navigon.isNavigonInstalled(requireActivity())) {
                    Navigon.startNavigon(requireActivity());
                } else {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
              case "PTVTruck":
                  if (PTVTruckNavigator.isPTVInstalled(requireActivity())) {
                      PTVTruckNavigator.startPTVTruckNavigator(requireActivity());
                  } else {
                      Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                  }
                  break;
            case "Google Maps":
                GoogleNavigation googleNavigation1 = new GoogleNavigation(requireActivity());
                if (googleNavigation1.isGoogleNavigationInstalled()) {
                    googleNavigation1.startGoogleNavigation();
                } else {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
            case "SygicTruck":
                if (SygicTruck.isSygicInstalled(requireActivity())) {
                    SygicTruck.startSygic(requireActivity());
                } else {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
            case "SygicFleet":
                if (SygicFleet.isSygicInstalled(requireActivity())) {
                    SygicFleet.startSygic(requireActivity());
                } else {
                    Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                }
                break;
            // Any stored name not matched above lands here. For all but three projects, apps are
            // tried in a fixed priority: SygicFleet, SygicTruck, Sygic, PTVTruckNavigator,
            // Navigon, TomTom, then GoogleNavigation. A toast is shown only when none of them is
            // installed.
            default:
                if (Settings.getProject(getContext()) != Project.MAXMUELLER && Settings.getProject(getContext()) != Project.BRINER && Settings.getProject(getContext()) != Project.ZIMMERMANN) {
                    if (SygicFleet.isSygicInstalled(requireActivity())) {
                        SygicFleet.startSygic(requireActivity());
                    } else if (SygicTruck.isSygicInstalled(requireActivity())) {
                        SygicTruck.startSygic(requireActivity());
                    } else if (Sygic.isSygicInstalled(requireActivity())) {
                        Sygic.startSygic(requireActivity());
                    } else if (PTVTruckNavigator.isPTVInstalled(requireActivity())) {
                        PTVTruckNavigator.startPTVTruckNavigator(requireActivity());
                    } else if (Navigon.isNavigonInstalled(requireActivity())) {
                        Navigon.startNavigon(requireActivity());
                    } else if (TomTom.isTomTomInstalled(requireActivity())) {
                        TomTom.startTomTom(requireActivity());
                    } else {
                        GoogleNavigation googleNavigation2 = new GoogleNavigation(requireActivity());
                        if (googleNavigation2.isGoogleNavigationInstalled()) {
                            googleNavigation2.startGoogleNavigation();
                        } else {
                            Helper.showToast(getContext(), getString(R.string.no_navigation_software_found));
                        }
                    }
                } else {
                    // For those three projects, GoogleNavigation is started without an install
                    // check. An ActivityNotFoundException it raises reaches the catch in
                    // onItemClick.
                    GoogleNavigation googleNavigation2 = new GoogleNavigation(requireActivity());
                    googleNavigation2.startGoogleNavigation();
                }
        }
    }

    /**
     * Returns the max amount of columns the menu should show
     *
     * @return int - The max amount of columns
     */
    private int getMaxColumns() {
        // Any orientation other than portrait, landscape included, gets the larger cap of 4.
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? COLUMNS_ORIENTATION_PORTRAIT : COLUMNS_ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns display metrics of the device
     *
     * @return DisplayMetrics
     */
    private DisplayMetrics getDisplayMetrics() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // may only be called while attached.
        DisplayMetrics dm = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Static access method to determine the correct string for a specific project menu item
     *
     * @param context  App context
     * @param menuItem Menu item index
     * @return String resource id
     */

    public static int getTextOfMenuItem(Context context, int menuItem) {
        // Static and fragment-free, needing only a Context for the project lookup, so text can be
        // resolved without an instance. Unknown ids return 0, which is not a valid string resource
        // id.
        switch (menuItem) {
            case MainMenuFragment.INFO:
                return R.string.serverinfo;
            case MainMenuFragment.SETTINGS:
                return R.string.settings;
            case MainMenuFragment.MONITORING:
                return R.string.monitoring;
            case MainMenuFragment.SUPPORT:
                return R.string.support;
            case MainMenuFragment.LOGIN:
                return R.string.registration;
            case MainMenuFragment.MESSAGES:
                return R.string.messages;
            case MainMenuFragment.ORDERS:
                return R.string.orders;
            case MainMenuFragment.ADD_ORDER:
                return R.string.order_entry;
            case MainMenuFragment.EFFORTS_SUMMARY:
                return R.string.orderefforts;
            case MainMenuFragment.DISPO_TOURS:
                return R.string.tours;
            case MainMenuFragment.STORAGE:
                return R.string.storage;
            case MainMenuFragment.WEIGHING:
                return R.string.scale;
            case MainMenuFragment.TIMERECORDING:
                return R.string.timerecording;
            case MainMenuFragment.TIMERECORDING_LIST:
                return R.string.timerecordings;
            case MainMenuFragment.ABSENCES:
                return R.string.absences;
            case MainMenuFragment.EXPENSES:
                return R.string.expenses;
            case MainMenuFragment.WORKSHOP:
                // The workshop tile is the only one whose label depends on the project.
                return Settings.getProject(context) == Project.DUERING ? R.string.main_menu_workshop_duering : R.string.main_menu_workshop;
            case MainMenuFragment.TANKS:
                return R.string.tanks;
            case MainMenuFragment.REMOTEDOWNLOAD:
                return R.string.remotedownload;
            case MainMenuFragment.LSVA:
                return R.string.lsva;
            case MainMenuFragment.NAVIGATION_BUDDIES:
                return R.string.workingteam;
            case MainMenuFragment.NAVIGATION:
                return R.string.navigation;
            case MainMenuFragment.EXIT:
                return R.string.exit_app;
            case MainMenuFragment.DOCUMENTSCANNER:
                return R.string.documentScanner;
            default:
                return 0;
        }
    }

    /**
     * Static access method to determine the correct image resource for a specific project menu item
     *
     * @param context  App context
     * @param menuItem Menu item index
     * @return int
     */

    public static int getImageResource(Context context, int menuItem) {
        // Mirrors getTextOfMenuItem case for case. Only the navigation icon depends on settings,
        // and unknown ids return 0.
        switch (menuItem) {
            case MainMenuFragment.INFO:
                return R.drawable.menu_icon_einstellungeninfo;
            case MainMenuFragment.SETTINGS:
                return R.drawable.menu_icon_settings;
            case MainMenuFragment.MONITORING:
                return R.drawable.menu_icon_monitoring;
            case MainMenuFragment.SUPPORT:
                return R.drawable.menu_icon_support;
            case MainMenuFragment.LOGIN:
                return R.drawable.menu_icon_anmeldung;
            case MainMenuFragment.MESSAGES:
                return R.drawable.menu_icon_nachrichten;
            case MainMenuFragment.ORDERS:
                return R.drawable.menu_icon_auftraege;
            case MainMenuFragment.ADD_ORDER:
                return R.drawable.menu_icon_add_order;
            case MainMenuFragment.EFFORTS_SUMMARY:
                return R.drawable.menu_icon_summary;
            case MainMenuFragment.DISPO_TOURS:
                return R.drawable.menu_icon_dispo;
            case MainMenuFragment.STORAGE:
                return R.drawable.menu_icon_storage;
            case MainMenuFragment.WEIGHING:
                return R.drawable.menu_icon_weighing;
            case MainMenuFragment.TIMERECORDING:
                return R.drawable.menu_icon_zeiterfassung;
            case MainMenuFragment.TIMERECORDING_LIST:
                return R.drawable.menu_icon_stempelliste;
            case MainMenuFragment.ABSENCES:
                return R.drawable.menu_icon_abwesenheiten;
            case MainMenuFragment.EXPENSES:
                return R.drawable.menu_icon_expenses;
            case MainMenuFragment.WORKSHOP:
                return R.drawable.menu_icon_workshop;
            case MainMenuFragment.TANKS:
                return R.drawable.menu_icon_tank;
            case MainMenuFragment.REMOTEDOWNLOAD:
                return R.drawable.menu_icon_remotedownload;
            case MainMenuFragment.LSVA:
                return R.drawable.menu_icon_lsva;
            case MainMenuFragment.NAVIGATION_BUDDIES:
                return R.drawable.menu_icon_location;
            case MainMenuFragment.NAVIGATION:
                return getNavigationIcon(context);
            case MainMenuFragment.EXIT:
                return R.drawable.menu_icon_appbeenden;
            case MainMenuFragment.DOCUMENTSCANNER:
                return R.drawable.menu_icon_scanner;
            default:
                return 0;
        }
    }

    /**
     * Static access method to determine the correct navigation application logo by the users configuration
     *
     * @param context App context
     * @return int
     */

    private static int getNavigationIcon(Context context) {
        // naviApp must be non-null because equals is called on it.
        String naviApp = Settings.getNavigationApp(context);

        // The three names starting with Sygic share one icon.
        if (naviApp.equals("Sygic") || naviApp.equals("SygicTruck") || naviApp.equals("SygicFleet")) {
            return R.drawable.menu_icon_sygic;
        } else if (naviApp.equals("Navigon")) {
            return R.drawable.menu_icon_navigon;
        } else if (naviApp.equals("PTVTruck")) {
            return R.drawable.menu_icon_ptvtruck;
        }

        // Any other stored name, including ones launchNavigationApp handles with their own case,
        // falls back to the generic maps icon.
        return R.drawable.ic_maps_icon;
    }


    // EVENTBUS EVENTS

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with the unregister in onStop. The default EventBus rejects
        // registering the same subscriber twice, so the two calls must stay symmetric.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no event handler runs once the fragment is no
        // longer started.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which the adapter refresh requires. The
     * refresh goes through onResume, so columns and visible tiles are recomputed from current
     * settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingsChangedEvent event) {
        if (event != null) {
            onResume();
        }
        onResume();
    }

    /**
     * An order change triggers the same full rebuild, re-evaluating every visibility rule instead
     * of only the order-related tiles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderChangedEvent event) {
        if (event != null) {
            onResume();
        }
        onResume();
    }

    /**
     * A tour change refreshes the grid the same way, through onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispoTourChangedEvent event) {
        if (event != null) {
            onResume();
        }
        onResume();
    }

    /**
     * An incoming message rebuilds the grid through onResume, exactly as the other handlers do.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReceivedEvent event) {
        if (event != null) {
            onResume();
        }
        onResume();
    }

    /**
     * A login change can alter the vehicle number, which drives the LOGIN, WORKSHOP and TANKS
     * rules, so the tiles are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginChangedEvent event) {
        if (event != null) {
            onResume();
        }
        onResume();
    }
}
