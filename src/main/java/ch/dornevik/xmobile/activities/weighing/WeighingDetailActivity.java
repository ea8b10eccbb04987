/*
 * Loads one weighing from the server, using the number passed in the launching intent, and shows
 * it for editing. The user can change the material type and quantities, save them, change the
 * weighing's state and reach the construction area's excavation status and PDF documents. onCreate
 * wires views, listeners and the result launcher, fills the local material-type table if it is
 * empty, and then requests the weighing. WeighingCallback stores the parsed result in the shared
 * weighing field on the UI thread, and setValues, setVisibility and the options menu all read that
 * field. HttpHelper callbacks run off the UI thread and pass each view change to runOnUiThread.
 * The two quantity fields convert between tonnes and cubic metres using the selected material
 * type's two conversion factors.
 */
package ch.dornevik.xmobile.activities.weighing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.MaterialTypesActivity;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.json.packages.JsonConstructionAreas;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.json.packages.JsonExcavationDocumentInfo;
import ch.dornevik.xmobile.json.packages.JsonMaterialTypes;
import ch.dornevik.xmobile.json.packages.JsonWeighings;
import ch.dornevik.xmobile.json.protocols.JsonExcavationDocumentInfoProtocol;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.weighing.enums.ExcavationStatus;
import ch.dornevik.xmobile.module.weighing.enums.State;
import ch.dornevik.xmobile.module.weighing.models.WeighingModel;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own ActivityResultCallback, so every launch through activityResultLauncher
 * reports back to onActivityResult in this class.
 */
public class WeighingDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
    /**
     * Marker written into the "req" extra of the launch intent; onActivityResult only reacts when
     * the returned intent carries this same value back.
     */
    private final static int INTENT_SELECT_MATERIAL_TYPE = 3;
    /**
     * Created once in refViews and reused for every document list; each multi-document response
     * gives it a new adapter, anchor width and click listener before showing it.
     */
    private ListPopupWindow excavationPdfListPopupWindow;
    private Spinner excavationCodeSpinner;
    private ImageButton excavationPdfButton;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private EditText materialTypeNr;
    private EditText materialTypeDesc;
    private EditText quantityTo;
    private EditText quantityM3;
    private TextView nr;
    private TextView vehicle;
    private TextView material;
    private TextView customer;
    private TextView constructionArea;
    private Toolbar toolbar;
    private LinearLayout quantityWrapper;
    private Button save;
    private LinearLayout shortcutButtons;
    /**
     * Null until WeighingCallback has parsed a server response; the menu, save, visibility and
     * excavation handlers all read it, and it is only assigned on the UI thread.
     */
    private WeighingModel weighing;
    private TextView noTara;

    /**
     * Overlay shown while a request is pending; hidden again by the callbacks, including on
     * failure.
     */
    private RelativeLayout progressBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weighing_detail);

        // refViews must run first, because initToolbar and setListeners use the view fields it
        // assigns.
        refViews();
        initToolbar();
        setListeners();
        // registerForActivityResult has to be called while the activity is being created, before
        // it is started, so the launcher is set up here and not when the user taps the material
        // type.
        initCallback();

        // Material types are fetched only when the local table is empty; that request runs
        // alongside the weighing request, and the quantity conversions find no factors until it
        // has filled the table.
        if (new MaterialTypeTable(this).getAll().isEmpty()) {
            sendHttpWeighingMaterialTypesRequest();
        }

        // A missing intent extra yields 0, so a weighing with number 0 is requested; if the
        // response yields no weighing, setValues closes the screen.
        sendHttpRequest(getWeighingNrFromIntent());
    }

    private void initCallback() {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    private void refViews() {
        toolbar = findViewById(R.id.weighing_detail_toolbar);
        noTara = findViewById(R.id.weighing_detail_no_tara);
        materialTypeNr = findViewById(R.id.weighing_detail_materialtype_nr);
        materialTypeDesc = findViewById(R.id.weighing_detail_materialtype_description);
        quantityWrapper = findViewById(R.id.weighing_detail_quantity_wrapper);
        quantityTo = findViewById(R.id.weighing_detail_quantity_to);
        quantityM3 = findViewById(R.id.weighing_detail_quantity_m3);
        shortcutButtons = findViewById(R.id.weighing_detail_shortcut_buttons);
        save = findViewById(R.id.weighing_detail_save);
        nr = findViewById(R.id.weighing_detail_weighing_nr);
        material = findViewById(R.id.weighing_detail_material);
        vehicle = findViewById(R.id.weighing_detail_vehicle);
        excavationCodeSpinner = findViewById(R.id.weighing_detail_constructionarea_excavationStatus);
        excavationPdfButton = findViewById(R.id.weighing_detail_constructionarea_excavationPdf);
        // The popup is built in code rather than taken from the layout; it is anchored to the PDF
        // button only when a list is shown.
        excavationPdfListPopupWindow = new ListPopupWindow(this);
        constructionArea = findViewById(R.id.weighing_detail_constructionarea_address);
        customer = findViewById(R.id.weighing_detail_customer_address);
        progressBarLayout = findViewById(R.id.weighing_detail_progress);

        //Aushubdeklaration deaktivieren, wenn Einstellung deaktiviert
        if(!Settings.isAushubdeklarationEnabled(this)){
            // Only the views are hidden; setValues still attaches the spinner and button listeners
            // to them.
            View excavationLayout = findViewById(R.id.weighing_detail_excavation_layout);
            View excavationTitle = findViewById(R.id.weighing_contructionarea_excavation_title);
            excavationLayout.setVisibility(View.GONE);
            excavationTitle.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setListeners() {
        // Each watcher writes into the other field; each converts only while its own field has
        // focus, so the programmatic write does not start the reverse conversion and cause a loop.
        quantityM3.addTextChangedListener(new QuantityM3Changed());
        quantityTo.addTextChangedListener(new QuantityToChanged());
        save.setOnClickListener(new SaveClicked());
    }

    /**
     * Each shortcut sets one fixed material type number, recalculates cubic metres from the
     * current tonnes, and then triggers the save listener exactly as a tap would. If the number is
     * not in the local table, handleMaterialType changes nothing, and the save sends the values
     * already shown.
     */
    public void shortcutButtonClicked(@NonNull View view) {
        switch (view.getId()) {
            case R.id.weighing_detail_shortcut_buttons_a:
                handleMaterialType(210);
                save.performClick();
                break;
            case R.id.weighing_detail_shortcut_buttons_b:
                handleMaterialType(211);
                save.performClick();
                break;
            case R.id.weighing_detail_shortcut_buttons_c:
                handleMaterialType(212);
                save.performClick();
                break;
        }
    }

    public void materialTypeClicked(@NonNull View view) {
        // Opens the material type list through the launcher, so its result returns to
        // onActivityResult rather than through the deprecated request-code path.
        launchMaterialTypeActivity();
    }

    private void launchMaterialTypeActivity() {
        Intent intent = new Intent(this, MaterialTypesActivity.class);
        // Sent so the called activity can hand the value back; onActivityResult reads the request
        // code from the returned intent, not from this launch.
        intent.putExtra("req", INTENT_SELECT_MATERIAL_TYPE);
        activityResultLauncher.launch(intent);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        int resultCode = result.getResultCode();
        // A result without data, for example a cancel that returns no intent, is ignored
        // completely, whatever the result code.
        if (data == null) {
            return;
        }
        // Defaults to 0 when the extra is missing, which never equals the material-type marker, so
        // such results are dropped.
        int requestCode = data.getIntExtra("req", 0);
        if (requestCode == INTENT_SELECT_MATERIAL_TYPE) {
            handleMaterialTypeIntent(resultCode, data);
        }
    }

    /**
     * Only RESULT_OK is handled. The row is fetched with the long id extra, which defaults to 0,
     * and its number is then passed to handleMaterialType, which fetches the material type again
     * with that int.
     */
    private void handleMaterialTypeIntent(int resultCode, @NonNull Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            long id = data.getLongExtra("id", 0);
            MaterialTypeModel source = new MaterialTypeTable(this).get(id);
            if (source != null) {
                handleMaterialType(source.getNr());
            }
        }
    }

    /**
     * Shows the material type's number and description and recomputes cubic metres from the tonnes
     * field. Example: 2 t with a kg factor of 1800 and an m3 factor of 1 gives 2 * 1000 / 1800 * 1
     * = 1.111 m3. If either factor is not positive, the m3 field is set to zero with three
     * decimals. The tonnes field is never changed here.
     */
    private void handleMaterialType(int materialTypeNr) {
        MaterialTypeModel source = new MaterialTypeTable(this).get(materialTypeNr);
        if (source != null) {
            this.materialTypeNr.setText(String.valueOf(source.getNr()));
            this.materialTypeDesc.setText(source.getDescription());
            if (source.getConversionFactorM3() > 0 && source.getConversionFactorKg() > 0) {
                float mP3 = getQuantityTo() * 1000 / source.getConversionFactorKg() * source.getConversionFactorM3();
                // Setting the text fires QuantityM3Changed, but that watcher only converts while
                // the m3 field has focus, so tonnes are not rewritten.
                setQuantityM3(Helper.floatToString(mP3, 3));
            } else {
                setQuantityM3(Helper.floatToString(0, 3));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weighing_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull final Menu menu) {
        // All three state items start hidden, so each call rebuilds their visibility from the
        // current weighing alone.
        menu.findItem(R.id.weighing_optionsmenu_accept).setVisible(false);
        menu.findItem(R.id.weighing_optionsmenu_cancel).setVisible(false);
        menu.findItem(R.id.weighing_optionsmenu_complete).setVisible(false);
        // Before the weighing has loaded, weighing is null, so only "accept" is offered;
        // invalidateOptionsMenu in WeighingCallback re-runs this method once the data is in.
        if (this.weighing == null || this.weighing.getDeviceNr() == 0) {
            //eigenes Gerät ist nicht gesetzt, also Waegung abruf
            menu.findItem(R.id.weighing_optionsmenu_accept).setVisible(true);
        } else if (this.weighing.getDeviceNr() == Settings.getDeviceId(this)) {
            //Waegung wurde vom eigenen Gerät gewaehlt
            menu.findItem(R.id.weighing_optionsmenu_cancel).setVisible(true);
        }
        // Only for this one project setting: "complete" is offered when this device holds the
        // weighing.
        if (Settings.getProject(this) == Project.MUELLERKIES) {
            if (this.weighing != null && this.weighing.getDeviceNr() == Settings.getDeviceId(this)) {
                menu.findItem(R.id.weighing_optionsmenu_complete).setVisible(true);
            }
            // The substring "bring" is matched case-insensitively, so it also covers the "bringen"
            // types handled in setVisibility. The title change stays on the menu item, and
            // already-complete weighings of this kind hide the item again.
            if (this.weighing != null && this.weighing.getWeighingType().toLowerCase().contains("bring")) {
                menu.findItem(R.id.weighing_optionsmenu_complete).setTitle("Klassieren");
                if (this.weighing.getState() == State.COMPLETE) {
                    menu.findItem(R.id.weighing_optionsmenu_complete).setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * All three state actions post to the same status URL built from the weighing number and
     * differ only in device number and state. Cancel sends device 0 to release the weighing. The
     * callback remembers the requested state to pick the follow-up action.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try {
            String url;
            JSONObject body;
            switch (item.getItemId()) {
                case R.id.weighing_optionsmenu_accept:
                    url = new JsonCustom(this).getRequestUrl("/Waage/Waegungen/Status/" + weighing.getNr());
                    body = getWeighingStateJSON(Settings.getDeviceId(this), State.ACCEPTED);
                    HttpHelper.sendPostRequest(url, new WeighingStateCallback(State.ACCEPTED), body, this);
                    break;
                case R.id.weighing_optionsmenu_cancel:
                    url = new JsonCustom(this).getRequestUrl("/Waage/Waegungen/Status/" + weighing.getNr());
                    body = getWeighingStateJSON(0, State.OPEN);
                    HttpHelper.sendPostRequest(url, new WeighingStateCallback(State.OPEN), body, this);
                    break;
                case R.id.weighing_optionsmenu_complete:
                    url = new JsonCustom(this).getRequestUrl("/Waage/Waegungen/Status/" + weighing.getNr());
                    body = getWeighingStateJSON(Settings.getDeviceId(this), State.COMPLETE);
                    HttpHelper.sendPostRequest(url, new WeighingStateCallback(State.COMPLETE), body, this);
                    break;
                case R.id.weighing_optionsmenu_attachments:
                    launchWeighingAttachmentsActivity();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending a request is shown as a toast with
            // its message instead of ending the activity.
            Helper.showToast(this, e.getMessage());
        }
        // Returns false for every item, including the ones handled here.
        return false;
    }

    private void launchWeighingAttachmentsActivity() {
        Intent intent = new Intent(this, WeighingAttachmentsActivity.class);
        intent.putExtra("weighingNr", this.weighing.getNr());
        startActivity(intent);
    }

    @NonNull
    private JSONObject getWeighingStateJSON(int deviceId, State weighingState) {
        JSONObject json = new JSONObject();
        try {
            json.put("GeraeteNr", deviceId);
            json.put("GeraeteStatus", weighingState.getValue());
        } catch (JSONException e) {
            XLog.e(this, LogType.JSON, e);
        }
        return json;
    }

    // Width of the widest adapter item, used to size the popup list
    private int measureContentWidth(@NonNull ListAdapter listAdapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        // Unspecified specs let every row report its natural width instead of a width limited by a
        // parent.
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = listAdapter.getCount();
        // An empty adapter skips the loop and returns 0.
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            // A recycled row view is only reused for items of the same view type; when the type
            // changes, the old view is dropped so getView is never given a convertView of the
            // wrong type.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // A throwaway parent is created lazily so getView can build rows with layout params;
            // it is never attached to the window.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(this);
            }

            itemView = listAdapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Runs on the HTTP callback thread. It writes the response body into the excavation files
     * directory and then opens it on the UI thread. requireNonNull throws before anything is
     * written if the body or the content-disposition header is missing.
     */
    private void ViewPdfDocument(@NonNull Response response) {
        InputStream inputStream = Objects.requireNonNull(response.body()).byteStream();
        String contentDisposition = Objects.requireNonNull(response.header("content-disposition"));
        // The regex keeps only the quoted filename, so attachment; filename="plan.pdf" gives
        // plan.pdf. If the pattern does not match, the whole header is kept. getName then drops
        // any directory parts, so the file is always placed directly in the excavation directory.
        String fileName = new File(contentDisposition.replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1")).getName();
        File pdfFile = new File(FileHandler.getExcavationFilesDir(this), fileName);

        try {
            // Empty, "." and ".." do not name a file inside the directory, so they are rejected
            // before copying.
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileUtils.copyInputStreamToFile(inputStream, pdfFile);
        } catch (IOException e) {
            XLog.e(this, LogType.JSON, e);
        }

        runOnUiThread(() -> {
            // Whether the file opens depends on whether it exists after the copy attempt, so a
            // failed copy shows the not-found toast; either way the progress overlay is hidden.
            if (pdfFile.isFile()) {
                Helper.launchOpenFileIntent(this, UriHelper.getIntentUri(this, Uri.fromFile(pdfFile)));
            } else {
                Helper.showToast(this, R.string.file_not_found);
            }
            setProgressBarVisibility(View.GONE);
        });
    }

    private int getWeighingNrFromIntent() {
        Intent intent = getIntent();
        // Returns 0 when the extra is missing; the weighing is requested again with this same
        // number after an accept.
        return intent.getIntExtra("weighingNr", 0);
    }

    private void setValues() {
        if (this.weighing != null) {
            // For this one project, the no-tara notice is shown when there is no vehicle number
            // and no tara weight but a rapport number exists. It is never hidden again here.
            if (Settings.getProject(this) == Project.MUELLERKIES && weighing.getVehicleNr() <= 0 && weighing.getTaraWeight() <= 0 && !weighing.getRapportNr().isEmpty()) {
                noTara.setVisibility(View.VISIBLE);
            }
            // Setting these texts fires the quantity watchers, but they do not convert because
            // neither field has focus yet.
            this.materialTypeNr.setText(String.valueOf(this.weighing.getMaterialNr()));
            this.materialTypeDesc.setText(this.weighing.getMaterialDescription());
            this.quantityTo.setText(Helper.floatToString(this.weighing.getQuantityTo(), 3));
            this.quantityM3.setText(Helper.floatToString(this.weighing.getQuantityM3(), 3));

            String weighingNr = getString(R.string.number) + ": " + weighing.getNr();
            this.nr.setText(weighingNr);

            String material = weighing.getMaterialNr() + ", " + weighing.getMaterialDescription() + " " + weighing.getMaterialUnitShort();
            this.material.setText(material);

            String vehicle;
            // The vehicle number is shown before the plate only when it is positive; otherwise the
            // plate stands alone.
            if (weighing.getVehicleNr() > 0) {
                vehicle = weighing.getVehicleNr() + " - " + weighing.getLicensePlate();
            } else {
                vehicle = weighing.getLicensePlate();
            }
            this.vehicle.setText(vehicle);

            customer.setText(Helper.getAddress("\n",
                    String.valueOf(weighing.getCustomerNr()),
                    "",
                    weighing.getCustomerName(),
                    "",
                    weighing.getCustomerStreet(),
                    weighing.getCustomerZip(),
                    weighing.getCustomerPlace(),
                    weighing.getCustomerCountry()));

            // The listener is attached here rather than in setListeners, because the click handler
            // needs the construction area id from the loaded weighing.
            excavationPdfButton.setOnClickListener(new ExcavationButtonClicked());
            ArrayAdapter<ExcavationStatus> statusArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ExcavationStatus.values());
            statusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            excavationCodeSpinner.setAdapter(statusArrayAdapter);
            // The spinner starts on the weighing's current status. Spinners report their initial
            // selection to the listener later, and the equality check in ExcavationChanged keeps
            // that first report from sending a request.
            excavationCodeSpinner.setSelection(Arrays.asList(ExcavationStatus.values()).indexOf(weighing.getConstructionAreaExcavation()));
            excavationCodeSpinner.setOnItemSelectedListener(new ExcavationChanged());

            constructionArea.setText(Helper.getAddress("\n",
                    weighing.getConstructionAreaNr(),
                    weighing.getConstructionAreaDescription(),
                    "",
                    "",
                    weighing.getConstructionAreaStreet(),
                    weighing.getConstructionAreaZip(),
                    weighing.getConstructionAreaPlace(),
                    weighing.getConstructionAreaCountry()));
        } else {
            // Reached when the response yielded no weighing: a toast is shown and the screen
            // closes.
            Helper.showToast(this, R.string.no_weighing_found);
            finish();
        }
    }

    /**
     * Applies project-specific layout rules once the weighing is known; it does nothing before
     * loading.
     */
    private void setVisibility() {
        if (weighing == null) {
            return;
        }
        if (Settings.getProject(this) == Project.MUELLERKIES) {
            // For "holen" types, quantities are locked only when the state is COMPLETE and isOpen
            // is true; shortcuts are always hidden for these types.
            if (weighing.getWeighingType().toLowerCase().contains("holen")) {
                if (weighing.getState() == State.COMPLETE && weighing.isOpen()) {
                    quantityM3.setEnabled(false);
                    quantityTo.setEnabled(false);
                }
                shortcutButtons.setVisibility(View.GONE);
            }
            // For "bringen" types, the save button is hidden and the shortcut buttons, which save
            // on their own, are shown only while the state is neither OPEN nor COMPLETE.
            if (weighing.getWeighingType().toLowerCase().contains("bringen")) {
                save.setVisibility(View.GONE);
                if (weighing.getState() != State.OPEN && weighing.getState() != State.COMPLETE) {
                    shortcutButtons.setVisibility(View.VISIBLE);
                } else {
                    shortcutButtons.setVisibility(View.GONE);
                }
            }
        }
        // For this other project, the whole quantity block is hidden.
        if (Settings.getProject(this) == Project.ZUERCHER) {
            quantityWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The warning is suppressed because every caller passes the number from the launching intent.
     */
    @SuppressWarnings("SameParameterValue")
    private void sendHttpRequest(int nr) {
        // Shown here and hidden by WeighingCallback on success, on a JSON error and on failure.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(new JsonWeighings(this).getRequestUrlWeighing(nr), new WeighingCallback(), this);
    }

    private void sendHttpWeighingMaterialTypesRequest() {
        // No progress overlay is used; this fill runs in the background alongside the weighing
        // request.
        HttpHelper.sendRequest(new JsonMaterialTypes(this).getRequestUrl(), new WeighingMaterialTypesCallback(), this);
    }

    //# region progressbar
    private void setProgressBarVisibility(int visibility) {
        progressBarLayout.setVisibility(visibility);
    }
    //# endregion

    //# region class
    private class WeighingCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // On a network failure there is nothing to show, so after the toast the screen closes.
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WeighingDetailActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
                finish();
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                // Parsing happens on the callback thread; only the field assignment and view
                // updates move to the UI thread, so readers there see the weighing together with
                // the filled views. setValues may finish the activity when the result is null, and
                // setVisibility then returns early.
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                WeighingModel weighing = new JsonWeighings(WeighingDetailActivity.this).handleResponseObject(json);
                runOnUiThread(() -> {
                    WeighingDetailActivity.this.weighing = weighing;
                    invalidateOptionsMenu();
                    setValues();
                    setVisibility();
                });
            } catch (JSONException e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, Helper.getExceptionString(e)));
            }
            // Queued after either branch and behind the success runnable, so the overlay
            // disappears only after the views are filled; the menu is refreshed again in case
            // parsing failed.
            runOnUiThread(() -> {
                setProgressBarVisibility(View.GONE);
                invalidateOptionsMenu();
            });
        }
    }

    private class WeighingChangesCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WeighingDetailActivity.this, R.string.send_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            try {
                // Any exception while reading or handling the reply is shown as a toast instead of
                // "stored".
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonCustom(WeighingDetailActivity.this).handleResponseObject(json);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, R.string.stored));
            } catch (Exception e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, Helper.getExceptionString(e)));
            }
            runOnUiThread(() -> {
                setProgressBarVisibility(View.GONE);
            });
        }
    }

    private class WeighingMaterialTypesCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                // The parsed array is handed to JsonMaterialTypes with the flag set to true; a
                // JSON error is logged and shown as a toast.
                new JsonMaterialTypes(WeighingDetailActivity.this).handleResponseArray(json, true);
            } catch (JSONException e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, Helper.getExceptionString(e)));
            }
        }
    }

    private class WeighingStateCallback implements Callback {
        /**
         * The state that was requested; it decides what happens after the server confirms.
         */
        private final State state;

        public WeighingStateCallback(State state) {

            this.state = state;
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WeighingDetailActivity.this, R.string.send_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            try {
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonCustom(WeighingDetailActivity.this).handleResponseObject(json);
                runOnUiThread(() -> {
                    // After an accept, the weighing is reloaded so the device number and menu
                    // reflect the new owner; complete and release close the screen.
                    switch (this.state) {
                        case ACCEPTED:
                            Helper.showToast(WeighingDetailActivity.this, R.string.accepted);
                            sendHttpRequest(getWeighingNrFromIntent());
                            break;
                        case COMPLETE:
                            Helper.showToast(WeighingDetailActivity.this, R.string.completed);
                            finish();
                            break;
                        case OPEN:
                            Helper.showToast(WeighingDetailActivity.this, R.string.released);
                            finish();
                            break;
                    }
                });
            } catch (Exception e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, Helper.getExceptionString(e)));
            }
            runOnUiThread(() -> {
                // Skipped for ACCEPTED because the reload queued just before has already shown the
                // overlay again and WeighingCallback will hide it; hiding it here would remove it
                // while the reload is still running.
                if (this.state != State.ACCEPTED) {
                    setProgressBarVisibility(View.GONE);
                }
            });
        }
    }
    //# endregion

    //region Constructionarea
    private class ExcavationButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Requests the list of excavation documents for the weighing's construction area; the
            // reply decides between a direct download and a selection popup.
            HttpHelper.sendRequest(new JsonExcavationDocumentInfo(WeighingDetailActivity.this).getRequestUrlConstructionAreaExcavationAreaPdfList(weighing.getConstructionAreaId()), new ExcavationPdfListCallback(), getApplicationContext());
        }
    }

    private class ExcavationChanged implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only a status different from the one stored on the weighing sends a PUT.
            ExcavationStatus selectedStatus = (ExcavationStatus) parent.getItemAtPosition(position);
            //Nur bei unterschiedlichem Wert einen Request senden
            if (!selectedStatus.equals(weighing.getConstructionAreaExcavation())) {
                String requestUrl = new JsonExcavationDocumentInfo(WeighingDetailActivity.this).getRequestUrlConstructionAreaExcavation(weighing.getConstructionAreaId());
                JSONObject body = new JSONObject();
                try {
                    // The status key must be a decimal integer string; it is sent as a number
                    // under "AushubStatus".
                    body.put("AushubStatus", Integer.parseInt(selectedStatus.getKey()));
                } catch (JSONException e) {
                    XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                }
                // The weighing's stored status is not changed here; only ExcavationChangesCallback
                // updates it from the server's reply.
                HttpHelper.sendPutRequest(requestUrl, new ExcavationChangesCallback(), body, getApplicationContext());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class ExcavationChangesCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, R.string.send_failed));
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // A non-success status is only logged; the body is still parsed, and any parse error
            // then surfaces as a toast.
            if (!response.isSuccessful()) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, "Aushubstatusänderung fehlgeschlagen!");
            }
            try {
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                ConstructionAreaModel model = new JsonConstructionAreas(WeighingDetailActivity.this).handleResponseObject(json);
                // Stores the status the server returned, so the next spinner selection is compared
                // against the confirmed value rather than the one the user picked.
                weighing.setConstructionAreaExcavation(model.getExcavationStatus().getKey());
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, R.string.updated));
            } catch (Exception e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, Helper.getExceptionString(e)));
            }
        }
    }

    private class ExcavationPdfListCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WeighingDetailActivity.this, R.string.fetch_failed);
                setProgressBarVisibility(View.GONE);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            try {
                JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                List<JsonExcavationDocumentInfoProtocol.ExcavationDocumentInfoModel> models = new JsonExcavationDocumentInfo(WeighingDetailActivity.this).handleResponseArray(json);
                // No documents gives a toast, one document is downloaded right away, and several
                // are offered in the popup, where each row downloads its own document by id.
                if (models.isEmpty()) {
                    runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, R.string.excavation_declaration_missing));
                } else if (models.size() == 1) {
                    HttpHelper.sendRequest(new JsonExcavationDocumentInfo(WeighingDetailActivity.this).getFileRequestUrl(models.get(0).getId()), new FileRequestCallback(), getApplicationContext());
                } else {
                    runOnUiThread(() -> {
                        ArrayAdapter<JsonExcavationDocumentInfoProtocol.ExcavationDocumentInfoModel> adapter = new ArrayAdapter<>(WeighingDetailActivity.this, android.R.layout.simple_list_item_1, models);
                        excavationPdfListPopupWindow.setAdapter(adapter);
                        excavationPdfListPopupWindow.setAnchorView(excavationPdfButton);
                        // The popup is sized to its widest row, measured with the adapter it will
                        // show, so long document names are not cut off.
                        excavationPdfListPopupWindow.setContentWidth(measureContentWidth(adapter));
                        excavationPdfListPopupWindow.setOnItemClickListener((parent, view, position, id) ->
                                HttpHelper.sendRequest(new JsonExcavationDocumentInfo(WeighingDetailActivity.this).getFileRequestUrl(models.get(position).getId()), new FileRequestCallback(), getApplicationContext()));
                        excavationPdfListPopupWindow.show();
                    });
                }
            } catch (Exception e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, Helper.getExceptionString(e)));
            }
            // Runs after every branch, including errors, so the overlay never stays on after a
            // list reply.
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }

    private class FileRequestCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            runOnUiThread(() -> Helper.showToast(WeighingDetailActivity.this, R.string.fetch_failed));
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // A non-success reply is closed to release the connection and ends silently, without a
            // toast.
            if (!response.isSuccessful()) {
                response.close();
                return;
            }
            // Hands the open response to ViewPdfDocument, which reads the body on this same
            // background thread.
            ViewPdfDocument(response);
        }
    }
    //#endregion

    //# region 2 textboxes
    private class QuantityToChanged implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // The material type is looked up again on each edit, using the number currently in the
            // field, so a changed type is picked up at once.
            MaterialTypeModel source = new MaterialTypeTable(WeighingDetailActivity.this).get(getMaterialTypeNr());
            // The focus check limits conversion to edits the user makes in the tonnes field; the
            // m3 write that follows does not convert back, because the m3 field lacks focus.
            if (source != null && source.getConversionFactorKg() > 0 && source.getConversionFactorM3() > 0 && quantityTo.hasFocus()) {
                float mP3 = getQuantityTo() * 1000 / source.getConversionFactorKg() * source.getConversionFactorM3();
                setQuantityM3(Helper.floatToString(mP3, 3));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class QuantityM3Changed implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            MaterialTypeModel source = new MaterialTypeTable(WeighingDetailActivity.this).get(getMaterialTypeNr());
            if (source != null && source.getConversionFactorM3() > 0 && source.getConversionFactorKg() > 0 && quantityM3.hasFocus()) {
                // Inverse of the tonnes formula: 1.111 m3 with an m3 factor of 1 and a kg factor
                // of 1800 gives 1.111 / 1 * 1800 / 1000 = 2.000 t. Rounding to three decimals
                // means a round trip can differ in the last digit.
                float tonnes = getQuantityM3() / source.getConversionFactorM3() * source.getConversionFactorKg() / 1000;
                setQuantityTo(Helper.floatToString(tonnes, 3));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class SaveClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing is sent before the weighing has loaded, because the URL needs its number.
            if (weighing == null) {
                return;
            }
            String url = new JsonWeighings(WeighingDetailActivity.this).getRequestUrlWeighing(weighing.getNr());
            JSONObject changes = new JSONObject();
            try {
                // Quantities are sent as strings with three decimals, and the material type as a
                // string number. Fields that cannot be parsed go out as 0, through the getters'
                // fallbacks.
                changes.put("MengeTo", Helper.floatToString(getQuantityTo(), 3));
                changes.put("MengeM3", Helper.floatToString(getQuantityM3(), 3));
                changes.put("MaterialartNr", String.valueOf(getMaterialTypeNr()));
            } catch (JSONException e) {
                XLog.e(WeighingDetailActivity.this, LogType.JSON, e);
            }
            // Posted with the application context; WeighingChangesCallback reports the outcome as
            // a toast.
            HttpHelper.sendPostRequest(url, new WeighingChangesCallback(), changes, getApplicationContext());
        }
    }

    private int getMaterialTypeNr() {
        // An empty or non-numeric field gives 0 instead of throwing, and 0 is used for both the
        // table lookup and the save.
        try {
            return Integer.parseInt(this.materialTypeNr.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private float getQuantityTo() {
        try {
            // Parsed through Helper.parseFloat; a ParseException, for example from an empty field,
            // gives 0 tonnes, which then feeds the conversion and the save.
            return Helper.parseFloat(this.quantityTo.getText().toString());
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setQuantityTo(String value) {
        this.quantityTo.setText(value);
    }

    private float getQuantityM3() {
        try {
            // Same fallback as for tonnes: text that cannot be parsed counts as 0 m3.
            return Helper.parseFloat(this.quantityM3.getText().toString());
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setQuantityM3(String value) {
        // Changing the text fires QuantityM3Changed, which converts back only while this field has
        // focus.
        this.quantityM3.setText(value);
    }
    //# endregion
}
