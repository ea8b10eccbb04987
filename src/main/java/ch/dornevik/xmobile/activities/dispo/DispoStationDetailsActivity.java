/*
 * Shows one dispo tour station, looked up by the id passed in the intent, and lets the driver move
 * it through its station states. Every transition calls setState, which updates the station row
 * and the state label, and sendState, which queues an unsent, timestamped state record. Load,
 * unload, wait and pause periods are written by addTimes as time rows that are first opened and
 * later closed. The button view from DispoStationView reports the requested state to
 * stateButtonClicked, which applies the transition table for the current project and then rebuilds
 * the buttons and options menu. Closing a station marks the whole tour done once its stations are
 * all closed, and the remaining buttons open related screens for the same order or station.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoStationStateTable;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.DispoStationStateModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.DispoTour;
import ch.dornevik.xmobile.module.dispo.enums.MovementType;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;
import ch.dornevik.xmobile.module.dispo.enums.TourState;
import ch.dornevik.xmobile.module.dispo.listeners.StationStateButtonClickListener;
import ch.dornevik.xmobile.module.dispo.views.DispoStationView;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.navigation.Navigation;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

public class DispoStationDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra key, read as a long by getDispoTourStationFromIntent; if the extra is absent,
     * id 0 is passed to the table lookup.
     */
    public static final String INTENT_DISPO_STATION_ID = "dispoStationId";

    /**
     * Station shown on screen. It is reloaded from DispoTourStationTable in onCreate and onResume,
     * and every handler changes this instance before writing it back.
     */
    private DispoTourStationModel tourStation;
    private Toolbar toolbar;
    private TextView targetTitle;
    private TextView targetAddress;
    private TextView stateLabel;
    private RelativeLayout stateButtonsWrapper;
    private LinearLayout packageItemsWrapper;
    private LinearLayout packageItemControlsWrapper;
    private LinearLayout timesWrapper;
    private ImageView targetIcon;
    private ImageView targetPhone;
    private LinearLayout signatureWrapper;
    private ImageView signatureImage;

    /**
     * Handed to DispoStationView with the station. It receives the state that the pressed button
     * asks for, and a change happens only when that state is a valid next step from the station's
     * current state; otherwise the station is left as it was.
     */
    private final StationStateButtonClickListener stateButtonClicked = new StationStateButtonClickListener() {
        @Override
        public void onClick(StationState state) {

            if(Settings.getProject(DispoStationDetailsActivity.this) == Project.STUERMSFS) {
                clickedStuermsfs(state);
            } else {
                clickedDefault(state);
            }

            // Runs after every click, even when no transition matched. It rebuilds the buttons and
            // invalidates the options menu, so wait and pause visibility follows the new state.
            fillCurrentState();
        }

        // Shorter flow for the STUERMSFS project: GELESEN goes to WIRD_AUSGEFUEHRT, which goes to
        // ABGESCHLOSSEN. For any other current state the click is passed on to clickedDefault.
        private void clickedStuermsfs(StationState state) {
            switch(tourStation.getState()) {
                case GELESEN:
                    if(state == StationState.WIRD_AUSGEFUEHRT) {
                        // If load stations at earlier positions of the same tour are still open, a
                        // yes/no dialog is shown. The dialog does not block, so the state change
                        // below goes ahead at once, whatever the answer.
                        if(new DispoTourStationTable(DispoStationDetailsActivity.this).getOlderOpenLoadStationsOfATour(tourStation.getTourId(), tourStation.getPosition()).size() > 0) {
                            prepareSetStationsFinishedQuestionDialog(tourStation);
                        }
                        setState(StationState.WIRD_AUSGEFUEHRT);
                        sendState(StationState.WIRD_AUSGEFUEHRT);
                    }
                    break;
                case WIRD_AUSGEFUEHRT:

                    if(state == StationState.ABGESCHLOSSEN) {

                        setState(StationState.ABGESCHLOSSEN);
                        sendState(StationState.ABGESCHLOSSEN);

                        // The tour is reloaded by its id so that its state can be set to done and
                        // written back.
                        DispoTourModel selectedTour = new DispoTourTable(DispoStationDetailsActivity.this).getWithDispoTourId(tourStation.getTourId());

                        boolean allStationsDoneOrWithoutSig = true;


                        // The loop variable shadows the field, so inside the loop tourStation
                        // means each station of the tour, not the one on screen. setState has
                        // already updated the shown station's row, so it is counted with its new
                        // state.
                        for (DispoTourStationModel tourStation : new DispoTourStationTable(DispoStationDetailsActivity.this).getAllOfTour(selectedTour)) {
                            // Compares numeric state values: any state at or above
                            // ABGESCHLOSSEN_OHNE_UNTERSCHRIFT counts as finished, and one station
                            // below that keeps the tour open.
                            if (tourStation.getState().getValue() < StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue()) {
                                allStationsDoneOrWithoutSig = false;
                            }
                        }

                        if (allStationsDoneOrWithoutSig) {
                            selectedTour.setState(TourState.STATE_DONE);
                            new DispoTourTable(DispoStationDetailsActivity.this).update(selectedTour);
                        }

                        // Both activities are started before this one finishes. The signature
                        // screen is opened only when no signature file exists yet for this
                        // station.
                        launchPackageItemControlActivity();
                        if (!isSignatureExists()) {
                            launchSignatureActivity();
                        }
                        finish();
                    }
                    break;
                default:
                    clickedDefault(state);
                    break;
            }
        }

        // Full station flow. Example for a load station: GELESEN, WIRD_AUSGEFUEHRT,
        // FAHRT_ZUM_LADEORT, then LADEORT_ERREICHT, which opens a LOADTIME row. Next comes
        // LADEAUFTRAG_ABGESCHLOSSEN, which closes that row, then optionally IN_KUERZE_FERTIG, and
        // finally ABGESCHLOSSEN.
        private void clickedDefault(StationState state) {
            switch (tourStation.getState()) {
                case GELESEN:
                    if (state == StationState.WIRD_AUSGEFUEHRT) {

                        if (new DispoTourStationTable(DispoStationDetailsActivity.this).getOlderOpenLoadStationsOfATour(tourStation.getTourId(), tourStation.getPosition()).size() > 0) {
                            prepareSetStationsFinishedQuestionDialog(tourStation);
                        }

                        setState(StationState.WIRD_AUSGEFUEHRT);
                        sendState(StationState.WIRD_AUSGEFUEHRT);
                    }
                    break;
                case WIRD_AUSGEFUEHRT:
                    // From WIRD_AUSGEFUEHRT the requested state decides between the drive to the
                    // loading place and the drive to the unloading place.
                    if (state == StationState.FAHRT_ZUM_LADEORT) {
                        setState(StationState.FAHRT_ZUM_LADEORT);
                        sendState(StationState.FAHRT_ZUM_LADEORT);
                    }
                    if (state == StationState.FAHRT_ZUM_ABLADEORT) {
                        setState(StationState.FAHRT_ZUM_ABLADEORT);
                        sendState(StationState.FAHRT_ZUM_ABLADEORT);
                    }
                    break;
                case FAHRT_ZUM_LADEORT:
                    if (state == StationState.LADEORT_ERREICHT) {
                        setState(StationState.LADEORT_ERREICHT);
                        sendState(StationState.LADEORT_ERREICHT);
                        // Start time now and end time 0 make addTimes insert a new open LOADTIME
                        // row. It is closed when the load order is completed.
                        addTimes(TimeTypeDispo.LOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;
                case FAHRT_ZUM_ABLADEORT:
                    if (state == StationState.ABLADEORT_ERREICHT) {
                        setState(StationState.ABLADEORT_ERREICHT);
                        sendState(StationState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeDispo.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;
                case LADEORT_ERREICHT:
                    if (state == StationState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setState(StationState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendState(StationState.LADEAUFTRAG_ABGESCHLOSSEN);
                        // A start time of 0 makes addTimes close the latest open LOADTIME row for
                        // this station instead of inserting a new one.
                        addTimes(TimeTypeDispo.LOADTIME, 0, System.currentTimeMillis());
                    }
                    break;
                case ABLADEORT_ERREICHT:
                    if (state == StationState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setState(StationState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendState(StationState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeDispo.UNLOADTIME, 0, System.currentTimeMillis());
                    }
                    break;
                case WARTEN:
                    if (state == StationState.WARTEZEIT_BEENDEN) {
                        // Goes back to the state saved by onOptionsItemSelected when the wait
                        // began; that value was stored on the station and persisted by the same
                        // update that set WARTEN.
                        setState(tourStation.getStateBeforeWaittime());
                        sendState(tourStation.getStateBeforeWaittime());
                        addTimes(TimeTypeDispo.WAITTIME, 0, System.currentTimeMillis());
                    }
                    break;
                case PAUSE:
                    if (state == StationState.PAUSE_BEENDEN) {
                        setState(tourStation.getStateBeforePause());
                        sendState(tourStation.getStateBeforePause());
                        addTimes(TimeTypeDispo.PAUSETIME, 0, System.currentTimeMillis());
                    }
                    break;
                // The three states share one set of options: mark as almost done, open the
                // signature screen, or close the station.
                case IN_KUERZE_FERTIG:
                case ABLADEAUFTRAG_ABGESCHLOSSEN:
                case LADEAUFTRAG_ABGESCHLOSSEN:
                    if (state == StationState.IN_KUERZE_FERTIG) {
                        setState(StationState.IN_KUERZE_FERTIG);
                        sendState(StationState.IN_KUERZE_FERTIG);
                    }
                    if (state == StationState.UNTERSCHRIEBEN) {
                        // Only opens the signature screen; the station state is not changed here.
                        launchSignatureActivity();
                    }

                    if (state == StationState.ABGESCHLOSSEN) {

                        // An unload station with no signature file closes as
                        // ABGESCHLOSSEN_OHNE_UNTERSCHRIFT. A load station always closes as
                        // ABGESCHLOSSEN, signed or not.
                        if (!isSignatureExists() && tourStation.getMovementType() != MovementType.LOAD) {
                            setState(StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT);
                            sendState(StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT);
                        } else {
                            setState(StationState.ABGESCHLOSSEN);
                            sendState(StationState.ABGESCHLOSSEN);
                        }

                        DispoTourModel selectedTour = new DispoTourTable(DispoStationDetailsActivity.this).getWithDispoTourId(tourStation.getTourId());

                        boolean allStationsDoneOrWithoutSig = true;


                        for (DispoTourStationModel tourStation : new DispoTourStationTable(DispoStationDetailsActivity.this).getAllOfTour(selectedTour)) {
                            // Unlike the STUERMSFS check, this test matches the two closed states
                            // exactly, so any other state, including a higher one, keeps the tour
                            // open.
                            if (tourStation.getState() != StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT && tourStation.getState() != StationState.ABGESCHLOSSEN) {
                                allStationsDoneOrWithoutSig = false;
                            }
                        }

                        if (allStationsDoneOrWithoutSig) {
                            selectedTour.setState(TourState.STATE_DONE);
                            new DispoTourTable(DispoStationDetailsActivity.this).update(selectedTour);
                        }
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_stationsdetails);

        // A null result means no row exists for the intent id. In that case the activity shows a
        // toast and finishes, returning before any view is used.
        tourStation = getDispoTourStation();
        if (tourStation == null) {
            Helper.showToast(this, R.string.station_not_available);
            finish();
            return;
        }

        refViews();
        initToolbar();

        // The first time a received or undefined station is opened, it is marked as read and that
        // state is queued for sending.
        if(tourStation.getState() == StationState.EMPFANGEN || tourStation.getState() == StationState.UNDEFINED) {
            setState(StationState.GELESEN);
            sendState(StationState.GELESEN);
        }

        // Sets the label for the case where no state change happened above; setState sets it
        // otherwise.
        stateLabel.setText(StationState.getTextFromState(this, tourStation.getState()));

        fillValues();
        // Visibility is set only here, not on resume, so changes made elsewhere to package items
        // or settings show up only after the activity is recreated.
        setVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the station so that changes made by the screens launched from here are shown.
        // This replaces the instance used by the listener and the menu.
        tourStation = getDispoTourStation();
        if (tourStation == null) {
            Helper.showToast(this, R.string.station_not_available);
            finish();
            return;
        }
        fillValues();
    }

    /**
     * Changes the state in memory and in the station row, and updates the label. It queues nothing
     * for sending, so callers pair it with sendState.
     */
    private void setState(StationState state) {
        tourStation.setState(state);
        new DispoTourStationTable(this).update(tourStation);
        stateLabel.setText(StationState.getTextFromState(this, state));
    }

    /**
     * Each call appends a new state record marked as not sent, with the current time. Repeated
     * calls queue duplicate records.
     */
    private void sendState(StationState state) {
        DispoStationStateModel stateStateModel = new DispoStationStateModel();
        stateStateModel.setStationId(tourStation.getStationId());
        stateStateModel.setState(state);
        stateStateModel.setTimestamp(System.currentTimeMillis());
        stateStateModel.setSent(false);
        new DispoStationStateTable(this).insert(stateStateModel);

    }

    private void refViews() {

        toolbar = (Toolbar) findViewById(R.id.dispo_stationdetails_toolbar);
        stateButtonsWrapper = (RelativeLayout) findViewById(R.id.dispo_stationdetails_state_buttons_wrapper);
        targetIcon = (ImageView) findViewById(R.id.dispo_stationdetails_target_icon);
        targetPhone = (ImageView) findViewById(R.id.dispo_stationdetails_target_phone);
        targetTitle = (TextView) findViewById(R.id.dispo_stationdetails_target_title);
        targetAddress = (TextView) findViewById(R.id.dispo_stationdetails_target_address);
        stateLabel = (TextView) findViewById(R.id.dispo_stationdetails_state_label);
        packageItemsWrapper = (LinearLayout) findViewById(R.id.dispo_stationdetails_packageitems_wrapper);
        packageItemControlsWrapper = (LinearLayout) findViewById(R.id.dispo_stationdetails_packageitemscontrol_wrapper);
        timesWrapper = (LinearLayout) findViewById(R.id.dispo_stationdetails_times_wrapper);
        signatureWrapper = (LinearLayout) findViewById(R.id.dispo_stationdetails_signature_wrapper);
        signatureImage = (ImageView) findViewById(R.id.dispo_stationdetails_signature_image);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void fillValues() {
        fillCurrentState();
        fillTargetIcon();
        fillTargetTitle();
        fillTargetPhone();
        fillTargetAddress();
        fillSignature();
    }

    private void setVisibility() {
        // The package items section is hidden when the dispo order has no package items.
        if(new OrderPackageItemTable(this).getAllOfOrder(tourStation.getDispoOrderServerId(), OrderOrigin.DISPO_ORDER).size() <= 0) {
            packageItemsWrapper.setVisibility(View.GONE);
        }
        
        if(!Settings.isPackageItemControlsEnabled(this)) {
            packageItemControlsWrapper.setVisibility(View.GONE);
        }

        if(Settings.getProject(this) == Project.STUERMSFS) {
            timesWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons depend on the current state, so the old button view is removed and a new one is
     * built from tourStation.
     */
    private void fillCurrentState() {
        stateButtonsWrapper.removeAllViews();
        stateButtonsWrapper.addView(getButtonView());
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Looks for "<stationId>.png" in the dispo signatures directory. This is used to decide
     * whether a station can close with a signature.
     */
    private boolean isSignatureExists() {
        File file = new File(FileHandler.getDispoSignaturesDir(this), tourStation.getStationId() + ".png");
        return file.exists();
    }

    private View getButtonView() {
        DispoStationView actView = new DispoStationView(this);
        return actView.getView(tourStation, stateButtonClicked);
    }

    /**
     * With startTime > 0, a new time row is inserted with the given start and end. Otherwise the
     * latest row of this type for this tour and station that has no end time gets endTime.
     * Example: arriving at the loading place inserts LOADTIME (now, 0), and completing the load
     * calls (LOADTIME, 0, now), which fills in the end of that row.
     */
    private void addTimes(TimeTypeDispo timeType, long startTime, long endTime) {

        if(startTime > 0) {
            DispoTimesModel times = new DispoTimesModel();
            times.setType(timeType);
            times.setStationId(tourStation.getStationId());
            times.setTourId(tourStation.getTourId());
            times.setStartTime(startTime);
            times.setEndTime(endTime);
            times.setNote("");
            new DispoTimesTable(this).insert(times);
        } else {
            // When no open row is found, nothing is updated and no row is created.
            DispoTimesModel times = new DispoTimesTable(this).getLastWithoutEndTime(timeType, tourStation.getTourId(), tourStation.getStationId());
            if(times != null) {
                times.setEndTime(endTime);
                new DispoTimesTable(this).update(times);
            }
        }

        // Runs in both branches, including when no open row was found, and adds a record for this
        // tour to StatePackageTable.
        new StatePackageTable(this).insert(-50, tourStation.getTourId());
    }

    private void launchSignatureActivity () {
        Intent intent = new Intent(this, DispoSignatureActivity.class);
        intent.putExtra("stationId", tourStation.getStationId());
        startActivity(intent);
    }

    private void fillTargetIcon() {
        if(tourStation.getMovementType() == MovementType.LOAD) {
            targetIcon.setImageResource(R.drawable.load);
        } else {
            targetIcon.setImageResource(R.drawable.unload);
        }
    }

    private void fillTargetTitle() {
        if(tourStation.getMovementType() == MovementType.LOAD) {
            targetTitle.setText(getString(R.string.loadingplace));
        } else {
            targetTitle.setText(getString(R.string.unloadingplace));
        }
    }

    private void fillTargetPhone() {
        // The phone icon is hidden when the station has no phone number; nothing here makes it
        // visible again.
        if(tourStation.getPhone().isEmpty()) {
            targetPhone.setVisibility(View.GONE);
        }
    }

    private void fillTargetAddress() {

        // Builds the address from the name, second name, street, zip, place and country, with
        // lines separated by newlines.
        String address = Helper.getAddress("\n", "", "", tourStation.getName(), tourStation.getName2(), tourStation.getStreet(),
            tourStation.getZip(), tourStation.getPlace(), tourStation.getCountry());
        targetAddress.setText(address);
    }

    private void fillSignature() {

        // Signatures belong only to unload stations, so the whole signature section is hidden for
        // load stations.
        if(tourStation.getMovementType() == MovementType.LOAD) {
            signatureWrapper.setVisibility(View.GONE);
        }

        // The image is cleared before it is set, so a signature saved again under the same file is
        // shown after returning to this screen.
        signatureImage.setImageURI(null);
        File signatureFile = DispoTour.getSignature(this, tourStation);
        if(signatureFile.exists()) {
            signatureImage.setImageURI(Uri.fromFile(signatureFile));
            signatureImage.setVisibility(View.VISIBLE);
        } else {
            signatureImage.setVisibility(View.GONE);
        }

    }



    /**
     * Dispatches clicks by view id; an id that is not listed is ignored.
     */
    public void buttonClicked(View v) {
        switch (v.getId()) {
            case R.id.dispo_stationdetails_dispoorder:
                launchDispoOrderDetailsIntent(tourStation.getDispoOrderServerId());
                break;
            case R.id.dispo_stationdetails_efforts_button:
                launchEffortsActivity();
                break;
            case R.id.dispo_stationdetails_files_button:
                launchFilesActivity();
                break;
            case R.id.dispo_stationdetails_packageitems_button:
                launchPackageItemsActivity();
                break;
            case R.id.dispo_stationdetails_packageitemscontrol_button:
                launchPackageItemControlActivity();
                break;
            case R.id.dispo_stationdetails_signature_show:
                launchSignatureActivity();
                break;
            case R.id.dispo_stationdetails_times_button:
                launchTimesActivity();
                break;
        }
    }

    private void launchDispoOrderDetailsIntent(int dispoOrderId) {
        Intent intent = new Intent(this, DispoOrderDetailsActivity.class);
        // The extra key here is "dispoOrderServerId", while the efforts screen gets the same
        // server id under "dispoOrderId".
        intent.putExtra("dispoOrderServerId", dispoOrderId);
        startActivity(intent);
    }

    private void launchEffortsActivity() {
        Intent intent = new Intent(this, DispoEffortsActivity.class);
        intent.putExtra("dispoOrderId", tourStation.getDispoOrderServerId());
        startActivity(intent);
    }

    private void launchPackageItemsActivity() {
        // Sends the order origin as its int value, together with the station id and the dispo
        // order's server id.
        Intent intent = new Intent(this, OrderPackageItemsActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.DISPO_ORDER.getValue());
        intent.putExtra("dispoStationId", tourStation.getStationId());
        intent.putExtra("orderId", tourStation.getDispoOrderServerId());
        startActivity(intent);
    }

    private void launchPackageItemControlActivity() {
        // Sends the origin and order id but no station id. It is also launched automatically when
        // a STUERMSFS station closes.
        Intent intent = new Intent(this, OrderPackageItemControlActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.DISPO_ORDER.getValue());
        intent.putExtra("orderId", tourStation.getDispoOrderServerId());
        startActivity(intent);
    }

    private void launchFilesActivity() {
        Intent intent = new Intent(this, DispoFilesActivity.class);
        intent.putExtra("stationId", tourStation.getStationId());
        startActivity(intent);
    }

    private void launchTimesActivity() {
        Intent intent = new Intent(this, DispoStationTimesActivity.class);
        intent.putExtra("stationId", tourStation.getStationId());
        startActivity(intent);
    }

    private DispoTourStationModel getDispoTourStation() {
        // Returns null when the table has no row for the id; both lifecycle callers check for
        // that.
        return new DispoTourStationTable(this).get(getDispoTourStationFromIntent());
    }

    private long getDispoTourStationFromIntent() {
        return getIntent().getLongExtra(INTENT_DISPO_STATION_ID, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispo_station_optionsmenu, menu);

        MenuItem waittimeMenuItem = menu.findItem(R.id.dispo_station_optionsmenu_waittime);
        MenuItem pauseMenuItem = menu.findItem(R.id.dispo_station_optionsmenu_pause);

        // Wait and pause are offered only while the station is in progress: state value at least
        // WIRD_AUSGEFUEHRT and below ABGESCHLOSSEN_OHNE_UNTERSCHRIFT, and not already WARTEN or
        // PAUSE. The menu is rebuilt after each fillCurrentState.
        if (tourStation.getState().getValue() < StationState.WIRD_AUSGEFUEHRT.getValue()
            || tourStation.getState().getValue() >= StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue()
            || tourStation.getState() == StationState.WARTEN
            || tourStation.getState() == StationState.PAUSE) {
            waittimeMenuItem.setVisible(false);
            pauseMenuItem.setVisible(false);
        }

        // STUERMSFS hides both items whatever the state.
        if(Settings.getProject(this) == Project.STUERMSFS) {
            waittimeMenuItem.setVisible(false);
            pauseMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.dispo_station_optionsmenu_waittime:
                // The current state is saved before switching to WARTEN, so that WARTEZEIT_BEENDEN
                // can restore it. setState persists the saved value together with the new state.
                tourStation.setStateBeforeWaittime(tourStation.getState());
                setState(StationState.WARTEN);
                sendState(StationState.WARTEN);
                // Opens a WAITTIME row that stays open until the wait ends; the pause branch below
                // does the same with PAUSETIME.
                addTimes(TimeTypeDispo.WAITTIME, System.currentTimeMillis(), 0);
                fillCurrentState();
                break;
            case R.id.dispo_station_optionsmenu_pause:
                tourStation.setStateBeforePause(tourStation.getState());
                setState(StationState.PAUSE);
                sendState(StationState.PAUSE);
                addTimes(TimeTypeDispo.PAUSETIME, System.currentTimeMillis(), 0);
                fillCurrentState();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts navigation from the street, zip, place and country; the name lines shown in the
     * address are not passed.
     */
    public void addressClicked(View view) {
        if(view.getId() == R.id.dispo_stationdetails_target_address) {
            Navigation nav = new Navigation(this);
            nav.startNavigation(tourStation.getStreet(), tourStation.getZip(), tourStation.getPlace(), tourStation.getCountry());
        }
    }

    /**
     * Both buttons use the same listener type, which tells the answers apart by the button
     * constant it receives.
     */
    private void prepareSetStationsFinishedQuestionDialog(DispoTourStationModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.there_are_still_open_loading_stations) + ". " + getString(R.string.do_you_want_to_complete_all_older_loading_stations_question));
        builder.setPositiveButton(getString(R.string.yes), new SetStationsFinishedClickListener(model));
        builder.setNegativeButton(getString(R.string.no), new SetStationsFinishedClickListener(model));

        builder.create();
        builder.show();
    }

    /**
     * Holds the station that triggered the question; its tour id and position define which load
     * stations count as older.
     */
    private class SetStationsFinishedClickListener implements DialogInterface.OnClickListener {
        private DispoTourStationModel tourStation;
        public SetStationsFinishedClickListener(DispoTourStationModel tourStation) {
            this.tourStation = tourStation;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // The older open load stations are queried again when yes is pressed. Each one
                    // is set to ABGESCHLOSSEN, gets a LOADTIME row that starts and ends now, and
                    // has a closed-state record queued for sending.
                    for(DispoTourStationModel model : new DispoTourStationTable(DispoStationDetailsActivity.this).getOlderOpenLoadStationsOfATour(tourStation.getTourId(), tourStation.getPosition())) {
                        model.setState(StationState.ABGESCHLOSSEN);
                        new DispoTourStationTable(DispoStationDetailsActivity.this).update(model);

                        DispoTimesModel times = new DispoTimesModel();
                        times.setTourId(model.getTourId());
                        times.setStationId(model.getStationId());
                        times.setType(TimeTypeDispo.LOADTIME);
                        times.setStartTime(System.currentTimeMillis());
                        times.setEndTime(System.currentTimeMillis());
                        times.setNote("");
                        new DispoTimesTable(DispoStationDetailsActivity.this).insert(times);

                        DispoStationStateModel stateModel = new DispoStationStateModel();
                        stateModel.setStationId(model.getStationId());
                        stateModel.setState(StationState.ABGESCHLOSSEN);
                        stateModel.setTimestamp(System.currentTimeMillis());
                        stateModel.setSent(false);
                        new DispoStationStateTable(DispoStationDetailsActivity.this).insert(stateModel);
                    }
                    // Added once for the tour after the loop, even when the query returned no
                    // stations.
                    new StatePackageTable(DispoStationDetailsActivity.this).insert(-50, tourStation.getTourId());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // No only closes the dialog; no station is changed.
                    dialog.cancel();
                    break;
            }
        }
    }

}
